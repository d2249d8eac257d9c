package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MOPropertyNode;

/**
 * A parameter qualifier describes a quality applied to
 * one or more numeric values.  A qualifier knows how to
 * combine a set of numeric values to evaluate its quality
 * as a true or false value, and how to present the condition
 * as a fragment of text.  For example, a clearance
 * qualifier can be configured with three values representing
 * X, Y, and Z components.  The clearance qualifier uses all
 * three values to evaluate the quality "clearance" as a
 * floating point value.  The quality can be applied to
 * a value with a relationship, which in this case can be
 * something like "less than 10".  A parameter qualifier allows
 * a client to use a value input controller to obtain any
 * appropriate input value.  For example, a clearance qualifier
 * needs a value controller that allows one, three, or N
 * values.  But a qualifier applied just to an X component
 * requires a value controller that allows just one value.
 **/
public class MOParameterQualifierPropertyNode extends MOAbstractParameterQualifier {

	/***** Constants *****/
	
	public static final String TEXT_ATTRIBUTE = "text";


	/***** Variables *****/

	private MOPropertyNode _node;

	/***** Constructors *****/
	
	/**
	 * Creates an instance of a parameter qualifier using specified configuration parameters.
	 */
	public MOParameterQualifierPropertyNode(MOUIRealm uiRealm, MOPropertyNode propertyNode) {
		super(uiRealm);
		_init(propertyNode);
	}

	/***** Accessing *****/

	/**
	 * Returns the property node upon which this qualifier is based.
	 */
	public MOPropertyNode propertyNode() {
		return _node;
	}

	/**
	 * Returns the name of the qualifier, which is the name of its property node.
	 */
	public String getName() {
		// The qualifier name is the property node's name, not an attribute of the node.
		return propertyNode().name();
	}

	/**
	 * Returns the localized text of the qualifier.
	 */
	public String getText() {
		// The raw text attribute, which may be null, is passed to the localizer with this
		// qualifier as its context.
		return uiRealm().localizer().localize(this, propertyNode().get(TEXT_ATTRIBUTE));
	}

	/**
	 * Returns the attribute of the qualifier. 
	 */
	public Object getAttributeForKey(Object key) {
		// Any key is converted to a string for the lookup; a null key throws NullPointerException.
		return propertyNode().get(key.toString());
	}

	private void _init(MOPropertyNode node) {
		_node = node;
	}
}
