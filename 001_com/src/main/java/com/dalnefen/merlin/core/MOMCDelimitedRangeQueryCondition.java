/*
 * A query condition whose range is bounded by two named fields rather than by fixed values. It
 * registers with its superclass under the name and symbol constants below.
 */
package com.dalnefen.merlin.core;

public class MOMCDelimitedRangeQueryCondition 
    extends MOMCQueryCondition
{
    public static final String
        SYMBOL = "[...]";
    public static final String
        NAME = "delimited range";
    private String _lowerBoundName;
    private String _upperBoundName;
    
    /**
     * Both field names are stored exactly as given, with no check for null.
     */
    public MOMCDelimitedRangeQueryCondition(String lowerBoundField,String upperBoundField) {
        super(MOMCDelimitedRangeQueryCondition.NAME,MOMCDelimitedRangeQueryCondition.SYMBOL);
        _init(lowerBoundField,upperBoundField);
    }

    public String getLowerBoundFieldName() {
        return this._lowerBoundName;
    }
    
    public String getUpperBoundFieldName() {
        return this._upperBoundName;
    }

    private void _init(String lower,String upper) {
        this._upperBoundName = upper;
        this._lowerBoundName = lower;
    }
}
