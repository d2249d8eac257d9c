/*
 * Wraps a property node as a parameter value. The node's name serves as the value name, and its
 * "text" attribute, passed through the realm's localizer, serves as the display text.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MOPropertyNode;

public class MOParameterValuePropertyNode extends MOAbstractParameterValue {

    public static final String TEXT_ATTRIBUTE = "text";

    private MOPropertyNode _node;


    public MOParameterValuePropertyNode(MOUIRealm uiRealm, MOPropertyNode propertyNode)
    {
        super(uiRealm);

        _init(propertyNode);
    }

    public MOPropertyNode propertyNode() {
        return _node;
    }

    public String getName()
    {
        return propertyNode().name();
    }

    public String getText()
    {
        // The attribute is looked up and localized on every call, not cached.
        return this.uiRealm().localizer().localize(this, propertyNode().get(TEXT_ATTRIBUTE));
    }

    private void _init(MOPropertyNode node) {
        _node = node;
    }
}
