package com.dalnefen.views.parameter;

/** A protocol implemented by listeners interested in being notified of changes to the state of the model.
* It is meant for MVC implementations of editable parameter view instances which are associated with an
* editable parameter model.
*/

public interface MOEditableParameterModelListenerInterface 
{
	/** Invoked by a model upon receiving notification that a parameter view was inserted at row.
	*/

	public void editableParameterViewWasInserted(MOEditableParameterModelEvent anEvent);

	/** Invoked by a model upon receiving notification that a parameter view was removed from row.
	*/
	
	public void editableParameterViewWasRemoved(MOEditableParameterModelEvent anEvent);
	
	/** Invoked by a model upon receiving notification that it's parameter views have been replaced
	* by another set of parameter view instances.
	*/
	
	public void editableParameterViewsWereReplaced(MOEditableParameterModelEvent anEvent);
}
