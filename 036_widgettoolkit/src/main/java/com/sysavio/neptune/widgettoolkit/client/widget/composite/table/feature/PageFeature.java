package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

/**
 * Paging feature
 *
 */
public interface PageFeature extends Feature {

	/**
	 * Gets the default page size for this table.
	 * @return default page size
	 */
	public int getDefaultPageSize();

	/**
	 * Gets the current page number.
	 * @return current page number
	 */
	public int getPageNumber();

	/**
	 * Sets the current page number
	 * @param pageNumber
	 */
	public void setPageNumber(int pageNumber);

	/**
	 * Gets the current page size
	 * @return current page size
	 */
	public int getPageSize();

	/**
	 * Sets the page size
	 * @param pageSize
	 */
	public void setPageSize(int pageSize);

	/**
	 * Gets the total available number of records
	 * @return the total available number of records
	 */
	public int getRecordCount();

	/**
	 * Sets the total available number of records
	 * @param recordCount
	 */
	public void setRecordCount(int recordCount);
	
	/**
	 * Gets the available page sizes
	 * 
	 * @return the available page sizes
	 */
	public int[] getPageSizes();

	/**
	 * Gets whether the table has more pages (after the current page number) 
	 * @return whether the table has more pages
	 */
	public boolean hasMorePages();

	/**
	 * Sets whether the table has more pages (after the current page number)
	 * @param hasMorePages
	 */
	public void setHasMorePages(boolean hasMorePages);

	/**
	 * Gets whether the paging should show total count of records found
	 * @return true if total count of records should be shown
	 */
    public boolean showTotalCount();
    
    /**
     * Sets whether the paging should show total count of records found
     * @param showTotalCount
     */
    public void setShowTotalCount(boolean showTotalCount);
	
}
