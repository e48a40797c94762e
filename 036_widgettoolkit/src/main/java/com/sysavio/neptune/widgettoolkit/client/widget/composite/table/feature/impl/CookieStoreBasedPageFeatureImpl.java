package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;

import java.util.Date;

/**
 * Paging state whose page number and page size are also stored in cookies named prefix plus
 * suffix, so they persist between visits to the table. The getters prefer the cookie values over
 * the in-memory ones, the way {@link CookieStoreBasedSortFeatureImpl} does for sorting.
 */
public class CookieStoreBasedPageFeatureImpl implements PageFeature {

	private static final int DEFAULT_PAGE_SIZE = 20;
	private static final int[] PAGE_SIZES = { 10, 20, 50, 100 };

	private static final String PAGE_NUMBER_SUFFIX = "_pageNumber";
	private static final String PAGE_SIZE_SUFFIX = "_pageSize";

	private final String cookieNamePrefix;
	private boolean writeToCookie = true;
	private Date expiryDate;

	private int pageNumber = 1;
	private int pageSize = DEFAULT_PAGE_SIZE;
	private int recordCount = 0;
	private boolean hasMorePages = false;
	private boolean showTotalCount = false;

	public CookieStoreBasedPageFeatureImpl(String cookieNamePrefix) {
		this.cookieNamePrefix = cookieNamePrefix;
		// The cookies expire 100 years after construction, like those of the sort feature.
		expiryDate = new Date();
		CalendarUtil.addMonthsToDate(expiryDate, 100 * 12);
	}

	@Override
	public int getDefaultPageSize() {
		return DEFAULT_PAGE_SIZE;
	}

	@Override
	public int getPageNumber() {
		int value = getPositiveIntFromCookie(cookieNamePrefix + PAGE_NUMBER_SUFFIX);
		return value > 0 ? value : pageNumber;
	}

	@Override
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
		if (writeToCookie) {
			Cookies.setCookie(cookieNamePrefix + PAGE_NUMBER_SUFFIX, Integer.toString(pageNumber), expiryDate);
		}
	}

	@Override
	public int getPageSize() {
		int value = getPositiveIntFromCookie(cookieNamePrefix + PAGE_SIZE_SUFFIX);
		return value > 0 ? value : pageSize;
	}

	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		if (writeToCookie) {
			Cookies.setCookie(cookieNamePrefix + PAGE_SIZE_SUFFIX, Integer.toString(pageSize), expiryDate);
		}
	}

	@Override
	public int getRecordCount() {
		return recordCount;
	}

	@Override
	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	@Override
	public int[] getPageSizes() {
		return PAGE_SIZES;
	}

	@Override
	public boolean hasMorePages() {
		return hasMorePages;
	}

	@Override
	public void setHasMorePages(boolean hasMorePages) {
		this.hasMorePages = hasMorePages;
	}

	@Override
	public boolean showTotalCount() {
		return showTotalCount;
	}

	@Override
	public void setShowTotalCount(boolean showTotalCount) {
		this.showTotalCount = showTotalCount;
	}

	/**
	 * Goes back to page 1 at the default size in memory. The cookies are left as they are, so the
	 * stored choice still applies, as with the sort feature.
	 */
	@Override
	public void reset() {
		writeToCookie = false;
		setPageNumber(1);
		setPageSize(DEFAULT_PAGE_SIZE);
		writeToCookie = true;
		recordCount = 0;
		hasMorePages = false;
	}

	/**
	 * Gives 0 when the cookie is missing or does not hold a positive number.
	 */
	private int getPositiveIntFromCookie(String cookieName) {
		String value = Cookies.getCookie(cookieName);
		if (value == null) {
			return 0;
		}
		try {
			int number = Integer.parseInt(value);
			return number > 0 ? number : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
