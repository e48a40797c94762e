package com.ericsson.neptune.componentmgr.service;

import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.validation.ValidationException;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IComponentManager
{
	/**
	 * Allows manager to store information for new component
	 * @param component
	 * 			Component to be stored
	 * @return
	 * 			Saved component
	 */
	public Component create(Component component) throws ValidationException;

	/**
	 * Allows manager to update its storage for component information
	 * @param component
	 * 			Component to be updated
	 * @return
	 * 			Updated component
	 */
	public Component update(Component component) throws ValidationException;
	
	/**
	 * Retrieves all components saved
	 * @return
	 * 			List of stored components
	 */
	public List<Component> getComponents();
	
	/**
	 * Returns a list of the Components that match the items defined in the <code>SearchMetadata</code> object. 
	 * 
	 * @param sm - The <code>SearchMetadata</code> that defines all search, filter, sort and subList inputs.
	 * @return Returns a <code>SearchResult</code> containing only the data that matches the filter,sort,and subList criteria. 
	 */
	public SearchResult<Component> getComponents(SearchMetadata sm);
    
	/**
	 * Retrieve information on a particular component, by id or by name
	 * @param id
	 * 			the component id
	 * @return
	 * 			the component
	 */
	public Component getComponent(Long id);
	/**
	 * This overload looks a component up by its name instead of by its id.
	 */
	public Component getComponent(String name);
	
	/**
	 * delete a component based on its id
	 * @param id
	 * 			the component id
	 */
	public void deleteComponent(Long id);
	
	/**
	 * delete a component based on component name
	 * @param name
	 * 			the component name to be deleted
	 */
	public void deleteComponent(String name);
	
	/**
	 * The status values are exposed as strings through value() and as numbers through id().
	 */
	public static enum ComponentStatusType
	{
		STARTING, STARTED, STOPPING, STOPPED, UNKNOWN, ACTIVE, INACTIVE;
		
	    public String value() {
	        // The string form is the constant name, so fromValue(value()) returns the same
	        // constant.
	        return name();
	    }

	    public static ComponentStatusType fromValue(String v) {
	        // Enum.valueOf is case-sensitive. It throws IllegalArgumentException for an unknown
	        // name and NullPointerException for null.
	        return valueOf(v);
	    }

	    public Long id(){
	    	// The id is the ordinal: STARTING is 0 and UNKNOWN is 4. Reordering or inserting
	    	// constants changes every id after that point.
	    	return Long.valueOf(ordinal());
	    }
	}
}
