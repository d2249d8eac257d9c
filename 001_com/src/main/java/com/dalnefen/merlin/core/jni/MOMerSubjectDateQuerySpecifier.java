/*
 * Converts between the server's subject-date record (an interpretation code plus one or two date
 * strings) and the condition/value form of a query specifier. The static factory maps codes 3, 4
 * and 5 to equality, less-than and greater-than on date1, and code 6 to a range over both dates.
 * parameterizeQuery maps the stored condition and value back into a fresh MOMerSubjectDate and
 * hands it to the bridged query.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionConstants;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryValue;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;

/**
 * The class used to set the subject date within a particular query.
 * 
 * This specifier creates its own internal {@link com.dalnefen.merlin.core.jni.MOMerSubjectDate} data structure from which the query
 * is parameterized.
 */
class MOMerSubjectDateQuerySpecifier extends MOMerQuerySpecifier
	implements MOMCQueryConditionConstants {

	/**
	 * Returns null for a null subDate and for any code outside 3 to 6, such as 0, because then
	 * neither a condition nor a value is built.
	 */
	public static MOMerSubjectDateQuerySpecifier createSpecifierForMerSubjectDate( MOMCQueryAttributeInterface attr,
																				MOMerSubjectDate subDate ) {
		MOMerSubjectDateQuerySpecifier retVal = null;
		if ( subDate != null ) {
			MOMCQueryConditionInterface cond = null;
			MOMCQueryValueInterface value = null;
			final int dateKind = subDate.dateInterp;
			switch ( dateKind ) {
				case 3:	// equal
				case 4:	// less than
				case 5:	// greater than
					value = new MOMCQueryValue( subDate.date1 );
					if ( dateKind == 4 ) {
						cond = LESS_THAN_CONDITION;
					}
					else if ( dateKind == 5 ) {
						cond = GREATER_THAN_CONDITION;
					}
					else {
						cond = EQUALITY_CONDITION;
					}
					break;

				case 6:	// date range
					// The range value is a two-element String array, which is the shape
					// formatSubjectDateRange reads back.
					value = new MOMCQueryValue( new String[] {subDate.date1, subDate.date2} );
					cond = RANGE_VALUE_CONDITION;
					break;

				default:
					break;
			}
			if ( cond != null || value != null ) {
				retVal = new MOMerSubjectDateQuerySpecifier( attr, cond, value );
			}
		}
		return retVal;
	}

	
	public MOMerSubjectDateQuerySpecifier() {
		super();
		_init();
	}

	public MOMerSubjectDateQuerySpecifier( MOMCQueryAttributeInterface attr,
					  					   MOMCQueryConditionInterface cond,
					  					   MOMCQueryValueInterface value ) {
		super( attr, cond, value );
		_init();
	}

	public void parameterizeQuery( MOMerQuery bridgeQuery ) {
		MOMerSubjectDate subDate = createSubjectDateForConditionAndValue( getCondition(), getValue() );
		bridgeQuery.setSubjectDate( subDate );
	}

	protected MOMerSubjectDate createSubjectDateForConditionAndValue( MOMCQueryConditionInterface cond,
																	  MOMCQueryValueInterface value ) {
		final String wildcardDate = "0000-00-00";
		MOMerSubjectDate retVal = new MOMerSubjectDate();
		retVal.dateInterp = 0;
		
		// A range keeps both ends if either one is a real date. Only when both ends are null or
		// "0000-00-00" does it collapse to code 0 with no dates.
		if ( (cond != null) && cond.equals( RANGE_VALUE_CONDITION ) ) {
			formatSubjectDateRange( value, retVal );
			if ( ((retVal.date1 == null) || retVal.date1.equals( wildcardDate )) &&
				 ((retVal.date2 == null) || retVal.date2.equals( wildcardDate )) ) {
				retVal.date1 = retVal.date2 = null;
				retVal.dateInterp = 0;
			}
		}
		else {
			// A null condition counts as equality. A condition other than equality, less-than or
			// greater-than leaves date1 null, so the check below resets the result to code 0.
			if ( (cond == null) ||
				 cond.equals( EQUALITY_CONDITION ) ) {
				retVal.date1 = formatSingleSubjectDateString( value );
				retVal.dateInterp = 3;
			}
			else if ( cond.equals( LESS_THAN_CONDITION ) ) {
				retVal.dateInterp = 4;
				retVal.date1 = formatSingleSubjectDateString( value );
			}
			else if ( cond.equals( GREATER_THAN_CONDITION ) ) {
				retVal.dateInterp = 5;
				retVal.date1 = formatSingleSubjectDateString( value );
			}
			
			if ( ((retVal.date1 == null) || retVal.date1.equals( wildcardDate )) ) {
				retVal.date1 = null;
				retVal.dateInterp = 0;
			}
		}
		return retVal;
	}
	
	/**
	 * Only a non-empty String value yields a date; an empty string, a non-String object or a null
	 * value all give null.
	 */
	protected String formatSingleSubjectDateString( MOMCQueryValueInterface value ) {
		if ( value == null ) {
			return null;
		}
		Object valueObj = value.getValueObject();
		String retVal = null;
		if ( (valueObj != null) &&
			 (valueObj instanceof String) ) {
			String valStr = (String) valueObj;
			if ( valStr.length() == 0 ) {
				valStr = null;
			}
			retVal = valStr;
		}
		return retVal;
	}
	
	protected void formatSubjectDateRange( MOMCQueryValueInterface value,
										   MOMerSubjectDate outSubjectDateRange ) {
		if ( value == null ) {
			return;
		}
		Object valueObj = value.getValueObject();
		// Non-array values and arrays shorter than two leave the output untouched, at code 0 with
		// null dates.
		if ( valueObj.getClass().isArray() ) {
			Object[]valArray = (Object[])valueObj;
			if ( valArray.length >= 2 ) {
				final int dateRangeKind = 6;
				outSubjectDateRange.dateInterp = dateRangeKind;
				outSubjectDateRange.date1 = valArray[0].toString();
				outSubjectDateRange.date2 = valArray[1].toString();
			}		
		}
	}
	
	private void _init() {
	}

}
