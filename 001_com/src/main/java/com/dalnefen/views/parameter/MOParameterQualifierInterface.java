package com.dalnefen.views.parameter;

/**
 * The MOParameterQualifierInterface interface describes a qualifier
 * applied to a parameter value in a parameter specifier.  For example,
 * a qualifier can be used to specify clearance in the parameter value
 * "3.5 clearance" where the specifier "lessThan 3.5 clearance" is
 * satisfied whenever the clearance is below the value 3.5.
 **/
public interface MOParameterQualifierInterface {

	/**
	 * A parameter qualifier hints identifier string that specifies
	 * hints for this qualifier.
	 */
	public static final String HINTS_KEY = "hints";
	
	/**
	 * This attribute contains the name of the parameter that is
	 * is be shown in GUI elements that define the lower bound of the value.
	 */
	public static final String LOWER_BOUND_FIELD_KEY = "lowerboundfield"; 

	/**
	 * A parameter qualifier units identifier string that specifies
	 * the units for this qualifier.
	 */
	public static final String UNITS_KEY = "units";

	/**
	 * This attribute contains the name of the parameter that is
	 * is be shown in GUI elements that define the upper bound of the value.
	 */
	public static final String UPPER_BOUND_FIELD_KEY = "upperboundfield";

	/**
	 * Returns the name of the parameter qualifier.
	 */
	public String getName();

	/**
	 * Returns the text of the parameter qualifier.
	 */
	public String getText();

	/**
	 * Returns the attribute of the qualifier. 
	 */
	public Object getAttributeForKey(Object key);

}
