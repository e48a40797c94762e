package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

/**
 * Describes which subset of a collection is wanted: the first record, the maximum number of
 * records, and the field and order to sort by. A null start or maximum means no bound; a null
 * sort field leaves the order to the service.
 */
public class SearchMetadata implements Serializable {
	private static final long serialVersionUID = -4377650209640962071L;

	/**
	 * The sort direction.
	 */
	public enum SortOrder {
		Ascending,
		Descending
	}

	private Integer startRecord;
	private Integer maximumRecordCount;
	private String sortField;
	private SortOrder sortOrder;

	public SearchMetadata() {
		this(null, null, null, null);
	}

	/**
	 * @param startRecord index of the first record to return, starting at 0, or null
	 * @param maximumRecordCount the maximum number of records to return, or null
	 * @param sortField the name of the field to sort by, or null
	 * @param sortOrder the sort direction, or null for ascending
	 */
	public SearchMetadata(Integer startRecord, Integer maximumRecordCount, String sortField, SortOrder sortOrder) {
		this.startRecord = startRecord;
		this.maximumRecordCount = maximumRecordCount;
		this.sortField = sortField;
		this.sortOrder = sortOrder;
	}

	public Integer getStartRecord() {
		return startRecord;
	}
	public void setStartRecord(Integer startRecord) {
		this.startRecord = startRecord;
	}

	public Integer getMaximumRecordCount() {
		return maximumRecordCount;
	}
	public void setMaximumRecordCount(Integer maximumRecordCount) {
		this.maximumRecordCount = maximumRecordCount;
	}

	public String getSortField() {
		return sortField;
	}
	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public String toString() {
		return "SearchMetadata[startRecord=" + startRecord + ", maximumRecordCount=" + maximumRecordCount
				+ ", sortField=" + sortField + ", sortOrder=" + sortOrder + "]";
	}
}
