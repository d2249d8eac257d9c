package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MOPositionablePropertyNode;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOPropertyParseException;

/**
 * An MOParameterQualifierDescriptionPropertyNode object describes
 * the set of parameter qualifiers owned by the same parent parameter.
 * Multiple qualifiers can be configured into this parameter qualifier
 * description.  A parameter qualifier has the responsibility of
 * adjusting a floating point value in  some way so that the value
 * expresses a new physical condition; for example, the value
 * percent can be adjusted by the qualifier clearance to obtain
 * a value that represents a percent clearance.
 **/
public class MOParameterQualifierDescriptionPropertyNode extends MODefaultParameterQualifierDescription {


	/***** Variables *****/

	private MOPropertyNode _node;
	/**
	 * Built lazily by getQualifiers and cached. It stays null while there is no node, so it is
	 * retried on every call.
	 */
	private MOParameterQualifierInterface[] _qualifiers;	// The set of parameter qualifiers.
	
	/***** Constructors *****/
	
	/**
	 * Creates an instance of an MOParameterQualifierDescription using
	 * specified configuration parameters.
	 */
	public MOParameterQualifierDescriptionPropertyNode(MOUIRealm uiRealm, MOParameterInterface owner, MOPropertyNode qualifierNode) {
		super(uiRealm, owner);
		_init(qualifierNode);
	}

	/***** Accessing *****/
	
	public MOPropertyNode propertyNode() {
		return _node;
	}

	/**
	 * Returns an ordered array of parameter qualifiers contained in this
	 * parameter qualifier description.
	 */
	public MOParameterQualifierInterface[] getQualifiers() {
		if (_qualifiers == null) {
			MOPropertyNode node = propertyNode();

			if (node != null) {
				MOPropertyNode children[] = null;
				
				// A positionable node gives the children in their declared order. If parsing fails
				// the trace is printed and node.children() is used instead.
				if ((positionablePropertyNodeClass != null ? positionablePropertyNodeClass : (positionablePropertyNodeClass = classForName("com.dalnefen.util.MOPositionablePropertyNode"))).isInstance(node)) {
					try {
						children = ((MOPositionablePropertyNode)node).orderedChildren();
					}
					catch (MOPropertyParseException pe) {
						pe.printStackTrace();
					}
				}

				if (children == null)
					children = node.children();

				_qualifiers = createParameterQualifierArray(children);
			}
		}

		return _qualifiers;
	}

	protected MOParameterQualifierInterface createParameterQualifier(MOPropertyNode node) {
		return new MOParameterQualifierPropertyNode(uiRealm(), node);
	}

	protected MOParameterQualifierInterface[] createParameterQualifierArray(MOPropertyNode nodes[]) {
		MOParameterQualifierInterface retVal[] = null;

		if (nodes != null) {
			// One qualifier per child node, in the same order. A null children array gives a null
			// result, not an empty array.
			retVal = new MOParameterQualifierInterface[nodes.length];

			for (int i=0; i<retVal.length; i++)
				retVal[i] = createParameterQualifier(nodes[i]);
		}

		return retVal;
	}

	private void _init(MOPropertyNode node) {
		_node = node;
	}
	
	/***** Special methods *****/

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} 
		catch (ClassNotFoundException exception) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(exception);
		}
	}

	private static Class positionablePropertyNodeClass;
	
}
