package com.dalnefen.views.parameter;

/**
 * A parameter represents a piece of data.  Parameters can be
 * used to abstract MROs or their properties.  A concrete
 * MOParameter can be configured to act like the parameter for
 * a single MO element, or if to act as a parameter for
 * more than one MO element.  Parameters can act as an
 * MO element property editor in a parameter view.  Each parameter
 * knows how to get a UI component (called a value editor) that
 * can act as an editor in the parameter view editor pane.  A
 * parameter value editor (see MOParameterValueEditorInterface)
 * knows how to convert itself into a parameter
 * specifier (see MOParameterSpecifierInterface).
 **/
public interface MOParameterInterface {
	
	/**
	 * Indicates that a parameter can hold an arbitrary
	 * number of values.
	 */
	public static final int MANY = -1;

	/**
	 * Returns the value of the attribute with the specified name.
	 */
	public String getAttribute(String attributeName);
	
	/**
	 * Returns 1 if the parameter can hold only on value, or
	 * some positive integer N if the parameter can hold up to
	 * N different values.  The parameter can hold only a single value
	 * if this method returns 1.  The parameter can hold
	 * an arbitrary number of values if this method returns 
	 * MOParameterInterface.MANY.
	 */
	public int getExtent();

	/**
	 * Returns true if this parameter is visible.
	 */
	public boolean isVisible();

	/**
	 * Returns true if this parameter is initially visible.
	 */
	public boolean isInitiallyVisible();

	/**
	 * Returns the name of this parameter.
	 */
	public String getName();

	/**
	 * Returns the parameter qualifier description for this parameter.    
	 * The qualifier description explains to a client how to configure a 
	 * qualifier for a numeric value.  If the value is known to be non-numeric,
	 * then it may be appropriate to return no qualifier.
	 * No qualifier is returned by returning a qualifier
	 * description that return null from its MOParameterDescription method
	 * "getQualifiers()".
	 */
	public MOParameterQualifierDescriptionInterface getQualifierDescription();

	/**
	 * Returns the name that is be shown in GUI elements.
	 */
	public String getText();

	/**
	 * Returns the parameter value description for this parameter.  
	 * The value description describes how to create editor/setter 
	 * components for this parameter.
	 */
	public MOParameterValueDescriptionInterface getValueDescription();

	/**
       * Returns true if this parameter is required.
	 */
	public boolean isRequired();

}
