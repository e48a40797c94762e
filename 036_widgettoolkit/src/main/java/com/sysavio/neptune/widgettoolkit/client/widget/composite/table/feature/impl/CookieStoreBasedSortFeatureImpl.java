/*
 * Sort feature that also keeps the sort order and sort column in browser cookies whose names start
 * with a given prefix. Each setter updates the superclass state first and then writes the cookie.
 * Each getter prefers a readable cookie value and falls back to the superclass value when the
 * cookie is absent or unusable. reset suspends cookie writes through the writeToCookie flag.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;

import java.util.Date;

public class CookieStoreBasedSortFeatureImpl<K, R extends Record<K>> 
		extends SortFeatureImpl<K, R> {
	
	private final String cookieNamePrefix;
	private boolean writeToCookie = true;
	private Date expiryDate;
	
	private static final String SORT_ORDER_SUFFIX = "_sortOrder";
	private static final String SORT_NAME_SUFFIX = "_sortColumnName";

	public CookieStoreBasedSortFeatureImpl(String cookieNamePrefix,
			Column<?, R> defaultSortColumn,
			SortOrder defaultSortOrder) {
		super(defaultSortColumn, defaultSortOrder);
		this.cookieNamePrefix = cookieNamePrefix;
		// Default expiry is 1200 months, that is 100 years, after construction;
		// setCookieExpiryDate replaces it for later writes.
		expiryDate = new Date();
		CalendarUtil.addMonthsToDate(expiryDate, 100 * 12);
	}
	
	@Override
	public SortOrder getSortOrder() {
		SortOrder sortOrder = getSortOrderFromCookie();
		if (sortOrder != null) {
			return sortOrder;
		} else {
			return super.getSortOrder();
		}
	}

	@Override
	public void setSortOrder(SortOrder sortOrder) {
		super.setSortOrder(sortOrder);
		if (writeToCookie) {
			// Stores the value the superclass reports after the set, not the argument. A null
			// order is written as "", which getSortOrderFromCookie cannot parse and so ignores.
			sortOrder = super.getSortOrder();
			Cookies.setCookie(getSortOrderCookieName(), sortOrder != null ? sortOrder.name() : "", getCookieExpiryDate());
		}
	}

	@Override
	public Column<?, R> getSortColumn() {
		Column<?, R> sortColumn = getSortColumnFromCookie();
		if (sortColumn != null) {
			return sortColumn;
		} else {
			return super.getSortColumn();
		}
	}

	@Override
	public void setSortColumn(Column<?, R> column) {
		super.setSortColumn(column);
		if (writeToCookie) {
			column = super.getSortColumn();
			
			String columnName = column != null ? column.getName() : null;
			if (columnName == null) {
				columnName = "";
			}
			Cookies.setCookie(getSortNameCookieName(), columnName, getCookieExpiryDate());
		}
	}

	@Override
	public void reset() {
		// Any setter calls made inside super.reset() skip the cookie writes, so the stored cookies
		// keep their earlier values; the flag is turned back on afterwards.
		writeToCookie = false;
		super.reset();
		writeToCookie = true;
	}
	
	public Date getCookieExpiryDate() {
		return expiryDate;
	}
	
	public void setCookieExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}
	
	private String getSortOrderCookieName() {
		return cookieNamePrefix + SORT_ORDER_SUFFIX;
	}
	
	private SortOrder getSortOrderFromCookie() {
		try {
			String sortOrder = Cookies.getCookie(getSortOrderCookieName());
			if (sortOrder == null) {
				return null;
			} else {
				return SortOrder.valueOf(sortOrder);
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	private String getSortNameCookieName() {
		return cookieNamePrefix + SORT_NAME_SUFFIX;
	}
	
	/**
	 * Matches the cookie only against getSortableColumns(), so an unknown or non-sortable name, or
	 * any exception, gives null and the superclass column is used.
	 */
	private Column<?, R> getSortColumnFromCookie() {
		try {
			String sortColumnName = Cookies.getCookie(getSortNameCookieName());
			if (sortColumnName != null) {
				for (Column<?, R> column : getSortableColumns()) {
					if (column != null) {
						if (sortColumnName.equals(column.getName())) {
							return column;
						}
					}
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}
	
}
