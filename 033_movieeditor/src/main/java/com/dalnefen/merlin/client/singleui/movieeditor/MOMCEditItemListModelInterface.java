package com.dalnefen.merlin.client.singleui.movieeditor;

import java.util.Map;

import javax.swing.ListModel;

/**
 * A ListModel that can also create, remove and commit elements using maps of field editor values
 * keyed by editor id.
 */
public interface MOMCEditItemListModelInterface extends ListModel
{
    //
    // public methods
    //
    
    /**Creates a new element for the provided list of field editor values.
     *Its current implementation is a hint that the values provided represent
     *exactly what the model would store.  However, since the editor map may
     *contain any number of fields, be prepared for graceful failure.
     *NOTE that if successful, one of the list model events should be fired. */
    public Object createNewElement(Map editorValues);
    
    /**Removes the supplied element objects that implement (or are wrapped so that
     * they implement) the methods needed to coordinate table updates.
     *NOTE that if successful, the database table will be updated and an update
     *event will be fired on this list model.*/
	public void removeElements(Object[] elements);
	
	/** called when an element has finished being edited.  Implementations of this
	 *  interface are responsible for taking the edited values and storing them in
	 *  the underlying table.*/
	public void commitElement(Object element, Map editorValues);
    
    /** called when any updates to the underlying table's records have been committed
     * and updates to the current element should be reloaded into memory.*/
	public void updateElements();
}
