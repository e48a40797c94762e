package com.sysavio.neptune.realm.persist;

import java.util.ArrayList;
import java.util.List;

/**
 * A class with a record listing and an accompanying count matching the search metadata in a bounded context.
 * It is typically used when retrieving search results for a subset of 
 * a collection.
 *
 * @param <T> the class used in record listing
 */
public class SearchResult<T> {
	private List<T> records;
	private int count = 0;
	
	public SearchResult(List<T> records, int totalCount) {
		this.records = records;
		// This is the total number of matches, not records.size(). For example, a page of 10 out
		// of 250 matches has a count of 250.
		this.count = totalCount;
		
		// A null list is replaced by an empty one, so getRecords never returns null.
		if(this.records == null)
			this.records = new ArrayList<T>();
	}
	
	/**
	 * The total number of elements matching the provided {@link SearchMetadata}. 
	 * This number does not take into account the records in {@link #getRecords()}.
	 * 
	 * @return the total number of records matching the provided  {@link SearchMetadata}.
	 */
	public int getCount() {
		return this.count;
	}
	
	/**
	 * An ordered list of the records matching the criteria provided in  {@link SearchMetadata}.
	 * 
	 * @return a {@link List} of records, never null
	 */
	public List<T> getRecords() {
		return this.records;
	}
}
