package com.dalnefen.views.parameter;

/** A protocol implemented by all objects interested in providing data and data model 
* functionality for parameter view instances which allow editing. Parameter view instances
* are associated with this object in order to provide data and to report state changes 
* resulting from user edits. This interface also defines the necessary functionality to
* provide access to (as well as information about) parameter view instances managed by the
* model.
*/

public interface MOEditableParameterModelInterface
{

	/*
	** State Information
	*/
	
	/** Returns the number of parameter views managed by this parameter model.
	*/
	
	public int getCountOfViews();
	
	/** Returns the number of generated parameter views which are required.
	*/
		
	public int getCountOfRequiredViews();
	
	/** Returns true if the parameter view passed in is "required", e.g. the auto-generated,
	* required parameter views; returns false if the parameter view passed in not "required",
	* e.g. user added, non-required parameter views.
	*/
	
	public boolean isRequiredView(MOEditableParameterViewInterface paramView);
	
	
	/*
	** Access Methods
	*/
	
	/** Returns the parameter view instance that is managed by this parameter model
	* at the index (component index) specified.
	*/
	
	public MOEditableParameterViewInterface getViewAtIndex(int aRow);
	
	
	/*
	** Managing Parameter View Instances
	*/
	
	/** Creates a new parameter view instance and inserts it at the index indicated.  This method
	* returns a reference to the freshly created parameter view instance inserted.
	*/

	public MOEditableParameterViewInterface createViewAtIndex(int row);
	
	/** Inserts a new parameter view instance at the specified view index.
	*/

	public void insertViewAtIndex(MOEditableParameterViewInterface aParamView, int aRow);

	/** Removes a parameter view instance from the model.
	*/
	
	public void removeView(MOEditableParameterViewInterface aParamView);
	
	
	/*
	** Listener Management Methods
	*/
	
	/** Adds a MOEditableParameterModelListenerInterface instance as a listener to this 
	* parameter model.
	*/
	
	public void addEditableParameterModelListener(MOEditableParameterModelListenerInterface aListener);
	
	/** Removes a MOEditableParameterModelListenerInterface instance as a listener to this
	* parameter model.
	*/
	
	public void removeEditableParameterModelListener(MOEditableParameterModelListenerInterface aListener);

}
