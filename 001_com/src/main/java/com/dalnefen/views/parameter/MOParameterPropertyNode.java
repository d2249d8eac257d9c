package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MOPropertyNode;

/**
 * A parameter whose attributes, qualifier description and value
 * description are read from a property node.
 **/

public class MOParameterPropertyNode extends MOAbstractParameter {

	/***** Constants *****/
	
	/**
	 * This attribute contains the maximum extent (how many values fit
	 * into the parameter; e.g. rotation is a scalar parameter, so
	 * its extent is 1, position is a vector, so its extent is 3, and
	 * the extent of the "active cells" set is many) of the parameter.
	 */
	public static final String EXTENT_ATTRIBUTE = "extent";

	/**
	 * This attribute defines whether the parameter is initially 
	 * visible or if it should be hidden.
	 */
	public static final String INITIALLY_VISIBLE_ATTRIBUTE = "initiallyVisible";

	/**
	 * This attribute contains the name of the parameter that is
	 * used in the PI data.
	 */
	public static final String NAME_ATTRIBUTE = "_name";

	/**
	 * This attribute defines whether the parameter is required or
	 * is optional.
	 */
	public static final String REQUIRED_ATTRIBUTE = "required";

	/**
	 * This attribute contains the name of the parameter that is
	 * is be shown in GUI elements.
	 */
	public static final String TEXT_ATTRIBUTE = "text";

	/**
	 * Defines a node descriptor that leads to a parameter qualifier
	 * description for this parameter.
	 */
	public static final String QUALIFIER_PROPERTY = "qualifier";

	/**
	 * Defines a node descriptor that leads to a parameter value
	 * description for this parameter.
	 */
	public static final String VALUE_PROPERTY = "value";

	/**
	 * Indicates that an extent of "many" is desired.
	 */
	public static final String MANY_VALUE = "many";

	/**
	 * This attribute defines whether the parameter is visible or if
	 * it should be hidden.
	 */
	public static final String VISIBLE_ATTRIBUTE = "visible";

	/***** Variables *****/

	private MOParameterValueEditorCreatorDatabaseInterface _creatorDb;
	private String _name;
	private MOPropertyNode _node;
	private MOParameterQualifierDescriptionInterface _qualifier;
	private MOParameterValueDescriptionInterface _value;
	
	/***** Constructors *****/
	
	/**
	 * Creates a new descriptor of a qualified parameter value using the
	 * specified parameter descriptor node.
	 */
	public MOParameterPropertyNode(MOUIRealm uiRealm, MOParameterValueEditorCreatorDatabaseInterface creatorDb, MOPropertyNode paramNode) {
		super(uiRealm);
		_init(creatorDb, paramNode);
	}

	/***** Accessing *****/
	
	public MOParameterValueEditorCreatorDatabaseInterface valueEditorCreatorDatabase() {
		return _creatorDb;
	}

	/**
	 * Returns the property node upon which this parameter is based.
	 */
	public MOPropertyNode propertyNode() {
		return _node;
	}

	/**
	 * Returns the value of the specified attribute of this parameter,
	 * or null if no attribute with the specified name exists.
	 */
	public String getAttribute(String attributeName) {
		// The name attribute is read from the _name override or the node name, never from the
		// node's attributes.
		if (NAME_ATTRIBUTE.equals(attributeName))
			return getName();
			
		return propertyNode().get(attributeName);
	}
	
	/**
	 * Returns 1 if the parameter can hold only on value, or
	 * some positive integer N if the parameter can hold up to
	 * N different values.  The parameter can hold only a single value
	 * if this method returns 1.  The parameter can hold
	 * an arbitrary number of values if this method returns 
	 * MOParameterInterface.MANY.
	 */
	public int getExtent() {
		// With no extent attribute the extent is 1. "many" in any case gives MANY (-1). A
		// non-numeric value prints a stack trace and falls back to 1.
		int retVal = 1;
		String value = getAttribute(EXTENT_ATTRIBUTE);

		if (value != null) {
			try {
				if (MANY_VALUE.equalsIgnoreCase(value))
					retVal = MANY;
				else
					retVal = (Integer.valueOf(value)).intValue();
			}
			catch(NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}

		return retVal;
	}
	
	public String getName() {
		// The node name is used until setAttribute sets a name.
		if (_name == null)
			return propertyNode().name();
		else
			return _name;
	}
	
	/**
	 * Returns the parameter qualifier description for this parameter.    
	 * The qualifier description explains to a client how to configure a 
	 * qualifier for a numeric value.  If the value is known to be non-numeric,
	 * then it may be appropriate to return no qualifier.
	 * No qualifier is returned by returning a qualifier
	 * description that return null from its MOParameterDescription method
	 * "getQualifiers()".
	 */
	public MOParameterQualifierDescriptionInterface getQualifierDescription() {
		if (_qualifier == null)
			_qualifier = createQualifierDescriptionForNode(propertyNode().childWithName(QUALIFIER_PROPERTY));

		return _qualifier;
	}

	/**
	 * Returns the name that is be shown in GUI elements.
	 */
	public String getText() {
		String retVal = getAttribute(TEXT_ATTRIBUTE);

		// The localizer receives the raw text attribute, which may be null if the node has none.
		return uiRealm().localizer().localize(this, retVal);
	}

	/**
	 * Returns the parameter value description for this parameter.  
	 * The value description describes how to create editor/setter 
	 * components for this parameter.
	 */
	public MOParameterValueDescriptionInterface getValueDescription() {
		if (_value == null)
			_value = createValueDescriptionForNode(propertyNode().childWithName(VALUE_PROPERTY));

		return _value;
	}
	
	/**
       * Returns true if this parameter is required.
	 */
	public boolean isRequired() {
		boolean retVal = false;
		String value = getAttribute(REQUIRED_ATTRIBUTE);
		
		if (value != null)
			retVal = (Boolean.valueOf(value)).booleanValue();
		
		return retVal;
	}

	/**
	 * Returns true if this parameter is visible.
	 */
	public boolean isVisible() {
		boolean retVal = true;
		String value = getAttribute(VISIBLE_ATTRIBUTE);

		if (value != null)
			retVal = (Boolean.valueOf(value)).booleanValue();

		return retVal;
	}

	/**
	 * Returns true if this parameter is initially visible.
	 */
	public boolean isInitiallyVisible() {
		// Unlike isVisible, which defaults to true, this defaults to false when the attribute is
		// missing.
		boolean retVal = false;
		String value = getAttribute(INITIALLY_VISIBLE_ATTRIBUTE);

		if (value != null)
			retVal = (Boolean.valueOf(value)).booleanValue();

		return retVal;
	}

	/**
	 * Sets the name of this parameter if the attribute is the name
	 * attribute, otherwise stores the value in the property node.
	 */
	public void setAttribute(String attribute, Object value) {
		if (NAME_ATTRIBUTE.equals(attribute))
			_name = value.toString();
		else
			propertyNode().put(attribute, value.toString());
	}

	/**
	 * Creates a parameter qualifier description interface implementation
	 * for the specified qualifier attribute descriptor node.
	 */
	protected MOParameterQualifierDescriptionInterface createQualifierDescriptionForNode(MOPropertyNode qualifierNode) {
		if (qualifierNode != null)
			return new MOParameterQualifierDescriptionPropertyNode(uiRealm(), this, qualifierNode);
		else
	         	return new MODefaultParameterQualifierDescription(uiRealm(), this);
	}

	/**
	 * Creates a parameter value description interface implementation
	 * for the specified value attribute descriptor node.
	 */
	protected MOParameterValueDescriptionInterface createValueDescriptionForNode(MOPropertyNode valueNode) {
		if (valueNode != null)
			return new MOParameterValueDescriptionPropertyNode(uiRealm(), valueEditorCreatorDatabase(), this, valueNode);
		else
	  		return new MODefaultParameterValueDescription(uiRealm(), this);
	}

	private void _init(MOParameterValueEditorCreatorDatabaseInterface creatorDb, MOPropertyNode paramNode) {
		_creatorDb = creatorDb;
		_node = paramNode;
	}

}
