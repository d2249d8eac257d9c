/*
 * Builds integer comparison conditions on a named query field and sends them to the native query.
 * The static factory parses short text such as "ge:10" or "between:1:5" into a specifier holding a
 * condition and either one value or a range. parameterizeQuery later turns a specifier into a
 * single numeric field parameter on the native query, and constrainValue clamps every bound to the
 * int range.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionConstants;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryFieldAttribute;
import com.dalnefen.merlin.core.MOMCQueryValue;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;
import com.dalnefen.merlin.core.MOMCQueryValueRange;

class MOMerNumericRangeFieldQuerySpecifier extends MOMerQuerySpecifier {
        
    /**
     * Returns null for null text, for numbers that Integer.valueOf rejects, and for a between form
     * with nothing after a second colon. Matching runs on a lowercased copy, so the prefixes are
     * case-insensitive.
     */
    public static MOMerNumericRangeFieldQuerySpecifier createSpecifierForIntegerRangeString(MOMCQueryAttributeInterface attr,String intRangeText) {
        
        MOMerNumericRangeFieldQuerySpecifier retVal = null;
        if (intRangeText != null) {
            
            // First get a lower case copy of the range string 
            intRangeText = intRangeText.toLowerCase();
            
            try {
                if (intRangeText.startsWith("between:")) {
                    
                    // Index 8 is just past "between:", so this finds the colon that separates the
                    // bounds. For "between:10:20", divider is 10, loRange is "10" and hiRange is
                    // "20".
                    int divider = intRangeText.indexOf(':',8);
                    
                    if ( (divider >= 0) && (divider + 1 < intRangeText.length()) ) {
                        String loRange = intRangeText.substring(8,divider);
                        String hiRange = intRangeText.substring(divider + 1);
                        
                        retVal = new MOMerNumericRangeFieldQuerySpecifier(
                                attr,
                                MOMCQueryConditionConstants.RANGE_VALUE_CONDITION,
                                new MOMCQueryValueRange(Integer.valueOf(loRange), Integer.valueOf(hiRange))
                                            );
                    }

                } else {
                    
                    MOMCQueryConditionInterface condition = null;
                    if (intRangeText.startsWith("is:")) {
                        condition = MOMCQueryConditionConstants.EQUALITY_CONDITION;
                    } else if (intRangeText.startsWith("gt:")){
                        condition = MOMCQueryConditionConstants.GREATER_THAN_CONDITION;
                    } else if (intRangeText.startsWith("ge:")){
                        condition = MOMCQueryConditionConstants.GREATER_THAN_OR_EQUAL_CONDITION;
                    } else if (intRangeText.startsWith("lt:")){
                        condition = MOMCQueryConditionConstants.LESS_THAN_CONDITION;
                    } else if (intRangeText.startsWith("le:")){
                        condition = MOMCQueryConditionConstants.LESS_THAN_OR_EQUAL_CONDITION;
                    } 
                    
                    // Every recognized prefix is three characters long. With no prefix the
                    // condition stays null and the whole text is parsed: "42" becomes the value 42
                    // with a null condition, while "ne:3" fails to parse and the method returns
                    // null.
                    String valueStr = condition != null ? intRangeText.substring(3) : intRangeText;
                    retVal = new MOMerNumericRangeFieldQuerySpecifier(
                            attr,
                            condition,
                            new MOMCQueryValue(Integer.valueOf(valueStr))
                                        );
                    
                }
                
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } // end catch
        }
            
        return retVal;
    }
    
	public MOMerNumericRangeFieldQuerySpecifier() {
		super();
		_init();
	} // constructor
	
	public MOMerNumericRangeFieldQuerySpecifier(MOMCQueryAttributeInterface attribute,MOMCQueryConditionInterface condition,MOMCQueryValueInterface value) {
		super(attribute,condition,value);
		_init();
	} // constructor
	
	/**
	 * Only field attributes produce a parameter; op codes sent are kEquals, kBetween,
	 * kLessThan, kLessThanOrEquals, kGreaterThanOrEquals and kGreaterThan.
	 */
	public void parameterizeQuery(MOMerQuery bridgeQuery) {
		MOMCQueryAttributeInterface attr = getAttribute();
		MOMCQueryValueInterface value = getValue();
		MOMCQueryConditionInterface condition = getCondition();
		// kEquals is the fallback for a null condition, the equality condition, or any condition
		// not matched below.
		int comparisionOp = MOMerQuery.kEquals;
		
		if (MOMCQueryFieldAttribute.class.isInstance(attr)) {
			MOMCQueryFieldAttribute fieldAttr = (MOMCQueryFieldAttribute)attr;
			MOMCQueryValueRange.RangeObject range = null;
			
			if (MOMCQueryValueRange.class.isInstance(value)) {
				// A range value becomes kBetween whatever condition is stored.
				range = (MOMCQueryValueRange.RangeObject) ((MOMCQueryValueRange)value).getValueObject();
				comparisionOp = MOMerQuery.kBetween;
			} else {
				try {
					// Text that does not parse as a long throws here, which leaves range null, so
					// no parameter is added.
					long val = Long.parseLong(value.toString());
					// A single value is sent as a range with equal bounds; 5000000000 is clamped
					// to 2147483647 for both.
					Integer intVal = new Integer(constrainValue(val));
					range = new MOMCQueryValueRange.RangeObject(intVal, intVal);
					if (MOMCQueryConditionConstants.LESS_THAN_CONDITION.equals(condition)) {
                        comparisionOp = MOMerQuery.kLessThan;
                    } else if (MOMCQueryConditionConstants.LESS_THAN_OR_EQUAL_CONDITION.equals(condition)){
                        comparisionOp = MOMerQuery.kLessThanOrEquals;
                    } else if (MOMCQueryConditionConstants.GREATER_THAN_CONDITION.equals(condition)){
                        comparisionOp = MOMerQuery.kGreaterThan;
                    } else if (MOMCQueryConditionConstants.GREATER_THAN_OR_EQUAL_CONDITION.equals(condition)){
                        comparisionOp = MOMerQuery.kGreaterThanOrEquals;
                    } 
				} catch (NumberFormatException e) {} // end catch
			} // end else

			// Bounds are clamped again because a range's bounds arrive as any Number and are read
			// as long.
			if (range != null)
				bridgeQuery.addNumericFieldParameter(fieldAttr.getFieldName(), 
						constrainValue(range.lowerBound().longValue()),
						constrainValue(range.upperBound().longValue()),
						comparisionOp);
		} // end if
	} // end parameterizeQuery()
	
	/**
	 * Saturates instead of wrapping: -3000000000 returns Integer.MIN_VALUE, whereas a plain int
	 * cast would turn it into 1294967296.
	 */
	protected int constrainValue(long val) {
		long maxVal = Integer.MAX_VALUE, minVal = Integer.MIN_VALUE;
		
		if (val > maxVal)
			val = maxVal;
		else if (val < minVal)
			val = minVal;
		
		return (int)val;
	} // end constrainValue()
	
	private void _init() {
	} // end _init()
} // end class MOMerNumericRangeFieldQuerySpecifier
