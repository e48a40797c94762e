package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

import java.util.List;

/**
 * Detail feature allows the user to view the table record details and edit them.
 * In addition, an user can create new records or delete existing records.
 *
 * @param <K> primary key type
 * @param <R> record type
 */
public interface DetailFeature<K, R extends Record<K>> extends Feature {

	/**
	 * Gets {@link DetailView} for a given record.
	 * 
	 * @param record
	 * @param detailViewCallback
	 * @return detail view for the given record
	 */
	public DetailView<K, R> getView(R record, DetailViewCallback<K, R> detailViewCallback);
	
	/**
	 * Checks if the given column's cell renderer should have a "Click to view/edit record details" link/icon
	 * 
	 * @param column
	 * @return true if the column should have a detail view link
	 */
	public boolean hasDetailLink(Column<?, R> column);
	
	/**
	 * Gets a new record.
	 * 
	 * @param callback
	 */
	public void getNew(AsyncCallback<R> callback);
	
	/**
	 * Saves changes made to an existing record or a new record to the datastore.
	 * 
	 * @param record
	 * @param callback
	 */
	public void save(R record, AsyncCallback<Void> callback);
	
	/**
	 * Deletes given records from the datastore
	 * 
	 * @param records
	 * @param callback
	 */
	public void delete(List<R> records, AsyncCallback<Void> callback);
	
	/**
	 * Should an item create button be showed
	 * 
	 * @return true if create button should be showed
	 */
	public boolean showCreateButton();
	
	/**
	 * Should an item delete button be showed
	 * 
	 * @return true if delete button should be showed
	 */
	public boolean showDeleteButton();
	
	/**
	 * Gets key serializer
	 * 
	 * @return key serializer
	 */
	public KeySerializer<K> getKeySerializer();
	
}
