package com.dalnefen.views.parameter;

import com.dalnefen.util.event.MOEventObject;

/** A class representing a 'change' event in the state of a MOEditableParameterModelInterface model object.
*/
public class MOEditableParameterModelEvent
	extends MOEventObject 
{
	/*
	** Class Constants
	*/
	
	/** An event 'name' constant used to identify events pertaining to the addition of new
	* views to a  model.
	*/
	
	public static final String EDITABLE_PARAMETER_VIEW_WAS_INSERTED_EVENT = "editableParameterViewWasInserted";
	
	/** An event 'name' constant used to identify events pertaining to the removal of views
	* from a  model.
	*/
	
	public static final String EDITABLE_PARAMETER_VIEW_WAS_REMOVED_EVENT = "editableParameterViewWasRemoved";

	/** An event 'name' constant used to identify events pertaining to the replacement of views
	* in a model.
	*/
	
	public static final String EDITABLE_PARAMETER_VIEWS_WERE_REPLACED_EVENT = "editableParameterViewsWereReplaced";
	
	
	/*
	** Instance variables
	*/
	
	/** An instance variable used to store a reference to the MOEditableParameterViewInterface instance
	* for events which were generated as the result of editable parameter components being added or 
	* removed from an editable parameter model.
	*/
	
	private MOEditableParameterViewInterface _view;
	
	/** An <CODE>int</CODE> instance variable which indicates at which row (component index) a change
	* has been made in an editable parameter model.  This is applicable for events on parameter
	* components added or removed from an editable parameter model.
	*/
	
	private int _row;
	
	
	/*
	** Initialization and Deallocation
	*/


    /** Constructs a new MOEditableParameterModelEvent instance.
     */
	
    public MOEditableParameterModelEvent (Object eventSource, String eventConstant, MOEditableParameterViewInterface aParamView, int aRow) 
	{
		// The event constant names which listener method the event is meant for; the view and row
		// describe the change itself.
		super(eventSource, eventConstant);
		this._init(aParamView, aRow);
	}
	
	
	/*
	** Accessor Methods
	*/

    /** Returns the MOEditableParameterModelInterface instance which is the source of this particular
	* event object.
	*/
	
	public MOEditableParameterModelInterface getModel() 
	{
		// The cast assumes the event was fired by an editable parameter model; a different source
		// makes this throw ClassCastException.
		return (MOEditableParameterModelInterface)this.getSource();
	}

	/** Returns a reference to the MOEditableParameterViewInterface which was added or removed from a
	* parameter model.
	*/
	
	public MOEditableParameterViewInterface getEditableParameterView() 
	{
		// Null for the "replaced" event, which carries no single view.
		return this._view;
    }
	
	/** Returns the index (component index) at which a change has been made in an editable parameter model.  
	* This is applicable for events on parameter components added or removed from an editable parameter model.
	*/

	public int getRow() 
	{
		// The row counts required components first, then user components. It is -1 for the
		// "replaced" event.
		return this._row;
	}

	
	/*
	** Initialization
	*/
	
    /** Performs object initialization for a newly created MOEditableParameterModelEvent instance.
     */
    private void _init (MOEditableParameterViewInterface aParamView, int aRow)
	{
		// The values are only assigned here, so the event cannot be changed once it has been
		// constructed.
		this._view = aParamView;
		this._row = aRow;
	}
    
}
