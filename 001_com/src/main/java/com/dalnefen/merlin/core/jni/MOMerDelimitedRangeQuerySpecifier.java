/*
 * Wraps a query condition as a specifier and hands it back typed as a delimited range condition
 * when it is one. Both constructors run the same private initializer, the three-argument one after
 * passing attribute, condition and value to the base specifier.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCDelimitedRangeQueryCondition;
import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionConstants;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;

class MOMerDelimitedRangeQuerySpecifier extends MOMerQuerySpecifier
    implements MOMCQueryConditionConstants
{
//  PUBLIC METHODS

    public MOMerDelimitedRangeQuerySpecifier()
    {
        _init();
    }

    
    public MOMerDelimitedRangeQuerySpecifier(
            MOMCQueryAttributeInterface attribute, 
            MOMCQueryConditionInterface condition, 
            MOMCQueryValueInterface value)
    {
        super(attribute, condition, value);
        _init();
    }
    

    /**
     * Returns null when no condition is set or the condition is of another kind; instanceof is
     * false for null, so no separate null check is needed.
     */
    public MOMCDelimitedRangeQueryCondition getDelimitedRangeCondition()
    {
        MOMCDelimitedRangeQueryCondition retVal = null;
        
        MOMCQueryConditionInterface condition = getCondition();
        if (condition instanceof MOMCDelimitedRangeQueryCondition)
        {
            retVal = (MOMCDelimitedRangeQueryCondition)condition;
        }
        
        return retVal;
    }
    

    

//  ABSTRACT METHODS

    
    public void parameterizeQuery(MOMerQuery bridgeQuery)
    {
        getDelimitedRangeCondition();
    }
    
    
    
//  PRIVATE METHODS
    
    
    private void _init()
    {
    }
}
