package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryFieldAttribute;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;

/**
 * A private class that specifies three-state field values being set for a query.
 */
class MOMerThreeStateFieldQuerySpecifier extends MOMerQuerySpecifier
    {
// Implementation
    /**
     * Adds a three-state field parameter to the bridged query when the
     * attribute is a field attribute.<p>
     */
    public void parameterizeQuery(
        MOMerQuery bridgeQuery )
        {
        MOMCQueryAttributeInterface attr = getAttribute();

        // Non-field attributes are silently ignored and add no parameter.
        if( MOMCQueryFieldAttribute.class.isInstance( attr ) )
            {
            MOMCQueryFieldAttribute fieldAttr = (MOMCQueryFieldAttribute) attr;
            // integerForValue converts the value into the int form the native side expects for the
            // three states.
            bridgeQuery.addThreeStateFieldParameter( fieldAttr.getFieldName(), integerForValue(getValue()) );
            }
        }
// Implementation

// Initialization
    public MOMerThreeStateFieldQuerySpecifier() 
        {
        super();
        _init();
        }
    

    public MOMerThreeStateFieldQuerySpecifier(
        MOMCQueryAttributeInterface attribute,
        MOMCQueryConditionInterface condition,
        MOMCQueryValueInterface value)
        {
        super( attribute, condition, value );
        _init();
        }

    
    private void _init() {}
// Initialization
    }
