package com.dalnefen.views.parameter;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/** A protocol implemented by generic MVC view components representing the editable parameter
* GUI entities. These generic views provide the basic structure for a "parameter".
* There are basically two types of "parameter" view components which are a result of two major
* use-cases, a pre-defined parameter use-case where user edits of the appropriate components
* yield a parameter qualifed by a particular value qualifier with an associated value.  A custom
* parameters case where users can "enter" an arbitrary parameter specifier (both pre-defined 
* parameters and custom are defined in terms of a parameter view component).
*/

public interface MOEditableParameterViewInterface 
{
	/// Constants ///////////////////////////////////////////////////////////

	/** Constant used to identify a parameter view's selected parameter property
	*/
	
	public final static String SELECTED_PARAMETER_PROP = "selectedParameter";
	
	
	/** Constant used to identify a parameter view's selected parameter view property
	*/
	
	public final static String SELECTED_PARAMETER_VIEW_PROP = "selectedParameterView";
	
	/** Constant used to identify a parameter view's value qualifier view property
	*/
	
	public final static String VALUE_QUALIFIER_VIEW_PROP = "valueQualifierView";

	/** Constant used to identify a parameter view's value qualifier property
	*/
	
	public final static String SELECTED_VALUE_QUALIFIER_PROP = "selectedValueQualifier";

	/** Constant used to identify a parameter view's value editor view property
	*/
	
	public final static String VALUE_EDITOR_VIEW_PROP = "valueEditorView";
	
	
	/// Access Methods //////////////////////////////////////////////////////

	/** Returns the MOParameterInterface instance currently "displayed" by this generic
	* MVC parameter view.
	*/
	
	public MOParameterInterface	getSelectedParameter ();	

	/** Returns a MVC view component ("parameter view") representing either the default
	* parameter selector component or a custom parameter specifier component.
	*/
	
	public JComponent getSelectedParameterView();
		
	/** Returns the value qualifier view which displays the currently selected value 
	* qualifier.
	*/
	
	public JComponent getValueQualifierView();	
	
	/** Returns a MVC view component ("value view") representing either the default
	* parameter value editor component or a custom value editor/specifier component.
	*/
	
	public JComponent getValueEditorView();


	/// Listener Support Methods ////////////////////////////////////////////
	
	/** Adds an PropertyChangeListener instance as a listener to this generic MVC parameter
	* view.
	*/
	
	public void	addPropertyChangeListener (PropertyChangeListener aListener);
	
	/** Removes an PropertyChangeListener instance as a listener to this generic MVC parameter
	* view.
	*/
	
	public void	removePropertyChangeListener (PropertyChangeListener aListener);
}
