package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;

/**
 * A private class that specifies whether the thesaurus is used for a query.
 */
class MOMerThesaurusQuerySpecifier extends MOMerQuerySpecifier
    {
// Implementation
    /**
     * Passes this specifier's value, read as a boolean, to the bridged
     * query as its thesaurus flag.<p>
     */
    public void parameterizeQuery(
        MOMerQuery bridgeQuery )
        {
        Object value = getValue();
        if( !(Boolean.class.isInstance(value)) )
            {
            try
                {
                // Boolean.valueOf(String) never throws, so any text other than a case-insensitive
                // "true" becomes false; a null value throws NullPointerException here.
                value = Boolean.valueOf(value.toString());
                }
            catch( NumberFormatException nfe )
                { nfe.printStackTrace(); value = null; }
            }

        // Only null if the catch ran; otherwise the flag is always applied.
        if( value != null )
            {
            boolean flag = ((Boolean) value).booleanValue();
            bridgeQuery.setUseThesaurus( flag );
            }
        }
// Implementation


// Initialization
    public MOMerThesaurusQuerySpecifier ()
        {
        super();
        _init();
        }


    public MOMerThesaurusQuerySpecifier(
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
