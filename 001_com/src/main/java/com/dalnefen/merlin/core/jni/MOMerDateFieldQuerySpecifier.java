package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionConstants;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryFieldAttribute;
import com.dalnefen.merlin.core.MOMCQueryValue;
import com.dalnefen.merlin.core.MOMCQueryValueDateRange;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;

import java.util.Calendar;

/**
 * The class used to search a date field within a particular query.
 * 
 * The condition and value are turned into a {@link com.dalnefen.merlin.core.jni.MOMerQueryDate}, which is added to
 * the query as the field's date parameter; {@link #createSpecifierForMerQueryDate} does the reverse.
 */
class MOMerDateFieldQuerySpecifier extends MOMerQuerySpecifier
	implements MOMCQueryConditionConstants {

	/**
	 * Reads the kind of the date back into a condition and value of the forms the query parameter
	 * translator uses: a Calendar for on, before and after, a MOMCQueryValueDateRange for between,
	 * the count of units for in the last (the unit is in the condition), and no value for the
	 * rest. A date that is not valid, or whose kind is kDateDontCare, gives null.
	 */
	public static MOMerDateFieldQuerySpecifier createSpecifierForMerQueryDate( MOMCQueryAttributeInterface attr,
																				MOMerQueryDate queryDate ) {
		MOMerDateFieldQuerySpecifier retVal = null;
		// An invalid date gives null even when its kind would map to a condition.
		if ( (queryDate != null) && queryDate.isValid() ) {
			MOMCQueryConditionInterface cond = null;
			MOMCQueryValueInterface value = null;
			switch ( queryDate.kind() ) {
				case MOMerQueryDate.kDateNever:
					cond = NO_VALUE_CONDITION;
					break;
				case MOMerQueryDate.kDateAny:
					cond = ANY_VALUE_CONDITION;
					break;
				case MOMerQueryDate.kDateOn:
					cond = EQUALITY_CONDITION;
					value = new MOMCQueryValue( queryDate.getOnBeforeAfterDate() );
					break;
				case MOMerQueryDate.kDateBefore:
					cond = LESS_THAN_CONDITION;
					value = new MOMCQueryValue( queryDate.getOnBeforeAfterDate() );
					break;
				case MOMerQueryDate.kDateAfter:
					cond = GREATER_THAN_CONDITION;
					value = new MOMCQueryValue( queryDate.getOnBeforeAfterDate() );
					break;
				case MOMerQueryDate.kDateBetween:
					// Both days go into a MOMCQueryValueDateRange, whose bounds
					// createQueryDateForRange reads back on the way into a query.
					MOMerDateRange range = queryDate.getBetweenDateRange();
					cond = RANGE_VALUE_CONDITION;
					value = new MOMCQueryValueDateRange( range.startDate(), range.endDate() );
					break;
				case MOMerQueryDate.kDateInLast:
					// The unit is carried by the condition and the value holds only the count. For
					// example, "in the last 3 months" gives RELATIVE_MONTHS_CONDITION with the
					// value 3.
					cond = relativeConditionForUnit( queryDate.getInLastUnit(), false );
					value = new MOMCQueryValue( Integer.valueOf( queryDate.getInLastValue() ) );
					break;
				case MOMerQueryDate.kDateExcludeInTheLast:
					cond = relativeConditionForUnit( queryDate.getInLastUnit(), true );
					value = new MOMCQueryValue( Integer.valueOf( queryDate.getInLastValue() ) );
					break;
				case MOMerQueryDate.kDateToday:
					cond = TODAY_CONDITION;
					break;
				case MOMerQueryDate.kDateYesterday:
					cond = YESTERDAY_CONDITION;
					break;
				case MOMerQueryDate.kDateTomorrow:
					cond = TOMORROW_CONDITION;
					break;

				// kDateDontCare, or a kind this class does not know, puts no condition on the field.
				default:
					break;
			}
			// No condition means no specifier, so the caller gets null rather than a specifier
			// with a null condition.
			if ( cond != null ) {
				retVal = new MOMerDateFieldQuerySpecifier( attr, cond, value );
			}
		}
		return retVal;
	}

	/**
	 * The relative conditions for the kInLast units; an undefined or unknown unit gives the
	 * condition without a unit.
	 */
	protected static MOMCQueryConditionInterface relativeConditionForUnit( int unit, boolean isExcluding ) {
		switch ( unit ) {
			case MOMerQueryDate.kInLastUnitHours:
				return isExcluding ? EXCLUDE_RELATIVE_HOURS_CONDITION : RELATIVE_HOURS_CONDITION;
			case MOMerQueryDate.kInLastUnitDays:
				return isExcluding ? EXCLUDE_RELATIVE_DAYS_CONDITION : RELATIVE_DAYS_CONDITION;
			case MOMerQueryDate.kInLastUnitMonths:
				return isExcluding ? EXCLUDE_RELATIVE_MONTHS_CONDITION : RELATIVE_MONTHS_CONDITION;
			case MOMerQueryDate.kInLastUnitYears:
				return isExcluding ? EXCLUDE_RELATIVE_YEARS_CONDITION : RELATIVE_YEARS_CONDITION;
			default:
				return isExcluding ? EXCLUDE_RELATIVE_VALUE_CONDITION : RELATIVE_VALUE_CONDITION;
		}
	}

	
	public MOMerDateFieldQuerySpecifier() {
		super();
	}

	public MOMerDateFieldQuerySpecifier( MOMCQueryAttributeInterface attr,
										 MOMCQueryConditionInterface cond,
										 MOMCQueryValueInterface value ) {
		super( attr, cond, value );
	}

	/**
	 * Only field attributes produce a parameter. A condition date fields cannot be searched with,
	 * or a missing or unreadable date or count, throws IllegalArgumentException, which the query
	 * builder reports and skips.
	 */
	public void parameterizeQuery( MOMerQuery bridgeQuery ) {
		MOMCQueryAttributeInterface attr = getAttribute();
		// Attributes of any other kind add nothing to the query.
		if ( MOMCQueryFieldAttribute.class.isInstance( attr ) ) {
			MOMCQueryFieldAttribute fieldAttr = (MOMCQueryFieldAttribute) attr;
			// This throws before anything is added, so a bad condition or value never leaves a
			// partial parameter on the query.
			MOMerQueryDate queryDate = createQueryDateForConditionAndValue( getCondition(), getValue() );
			bridgeQuery.addDateFieldParameter( fieldAttr.getFieldName(), queryDate );
		}
	}

	/**
	 * Equality, less than and greater than become on, before and after the day; "or equal" moves
	 * the day by one so that it is included. A range becomes between its two days, or on-or-after
	 * / on-or-before when one end is missing. The relative conditions become in the last (or
	 * excluding the last) count of units; a relative condition without a unit counts days.
	 */
	protected MOMerQueryDate createQueryDateForConditionAndValue( MOMCQueryConditionInterface cond,
																  MOMCQueryValueInterface value ) {
		MOMerQueryDate retVal;
		int inLastUnit;

		// A null condition is treated as equality.
		if ( (cond == null) || cond.equals( EQUALITY_CONDITION ) ) {
			retVal = createQueryDateForDay( MOMerQueryDate.kDateOn, requireDateForValue( value ), 0 );
		}
		else if ( cond.equals( LESS_THAN_CONDITION ) ) {
			retVal = createQueryDateForDay( MOMerQueryDate.kDateBefore, requireDateForValue( value ), 0 );
		}
		else if ( cond.equals( LESS_THAN_OR_EQUAL_CONDITION ) ) {
			// "On or before" the day becomes "before the next day". For example, <= 5 March
			// becomes before 6 March.
			retVal = createQueryDateForDay( MOMerQueryDate.kDateBefore, requireDateForValue( value ), 1 );
		}
		else if ( cond.equals( GREATER_THAN_CONDITION ) ) {
			retVal = createQueryDateForDay( MOMerQueryDate.kDateAfter, requireDateForValue( value ), 0 );
		}
		else if ( cond.equals( GREATER_THAN_OR_EQUAL_CONDITION ) ) {
			// "On or after" the day becomes "after the previous day". For example, >= 5 March
			// becomes after 4 March.
			retVal = createQueryDateForDay( MOMerQueryDate.kDateAfter, requireDateForValue( value ), -1 );
		}
		else if ( cond.equals( RANGE_VALUE_CONDITION ) ) {
			retVal = createQueryDateForRange( value );
		}
		else if ( (inLastUnit = inLastUnitForCondition( cond, false )) >= 0 ) {
			retVal = createQueryDateForInLast( MOMerQueryDate.kDateInLast, inLastUnit, value );
		}
		else if ( (inLastUnit = inLastUnitForCondition( cond, true )) >= 0 ) {
			retVal = createQueryDateForInLast( MOMerQueryDate.kDateExcludeInTheLast, inLastUnit, value );
		}
		else if ( cond.equals( TODAY_CONDITION ) ) {
			retVal = new MOMerQueryDate( MOMerQueryDate.kDateToday );
		}
		else if ( cond.equals( YESTERDAY_CONDITION ) ) {
			retVal = new MOMerQueryDate( MOMerQueryDate.kDateYesterday );
		}
		else if ( cond.equals( TOMORROW_CONDITION ) ) {
			retVal = new MOMerQueryDate( MOMerQueryDate.kDateTomorrow );
		}
		else if ( cond.equals( ANY_VALUE_CONDITION ) ) {
			retVal = new MOMerQueryDate( MOMerQueryDate.kDateAny );
		}
		else if ( cond.equals( NO_VALUE_CONDITION ) ) {
			retVal = new MOMerQueryDate( MOMerQueryDate.kDateNever );
		}
		else {
			throw new IllegalArgumentException( "A date field cannot be searched with the condition \"" + cond + "\"." );
		}
		return retVal;
	}

	/**
	 * The kInLast unit of a relative condition (or of an excluding one), kInLastUnitDays for the
	 * condition without a unit, and -1 for any other condition.
	 */
	protected int inLastUnitForCondition( MOMCQueryConditionInterface cond, boolean isExcluding ) {
		if ( cond.equals( isExcluding ? EXCLUDE_RELATIVE_HOURS_CONDITION : RELATIVE_HOURS_CONDITION ) ) {
			return MOMerQueryDate.kInLastUnitHours;
		}
		// The unitless relative condition counts as days. Read back through
		// relativeConditionForUnit, it therefore returns as RELATIVE_DAYS_CONDITION, not
		// RELATIVE_VALUE_CONDITION.
		if ( cond.equals( isExcluding ? EXCLUDE_RELATIVE_DAYS_CONDITION : RELATIVE_DAYS_CONDITION ) ||
			 cond.equals( isExcluding ? EXCLUDE_RELATIVE_VALUE_CONDITION : RELATIVE_VALUE_CONDITION ) ) {
			return MOMerQueryDate.kInLastUnitDays;
		}
		if ( cond.equals( isExcluding ? EXCLUDE_RELATIVE_MONTHS_CONDITION : RELATIVE_MONTHS_CONDITION ) ) {
			return MOMerQueryDate.kInLastUnitMonths;
		}
		if ( cond.equals( isExcluding ? EXCLUDE_RELATIVE_YEARS_CONDITION : RELATIVE_YEARS_CONDITION ) ) {
			return MOMerQueryDate.kInLastUnitYears;
		}
		// Callers treat any negative result as "not a relative condition".
		return -1;
	}

	protected MOMerQueryDate createQueryDateForDay( int kind, Calendar day, int dayShift ) {
		MOMerQueryDate retVal = new MOMerQueryDate( kind );
		retVal.setOnBeforeAfterDate( shiftedDay( day, dayShift ) );
		return retVal;
	}

	/**
	 * The range value is a MOMCQueryValueDateRange, or an array whose first two elements are
	 * dates or date texts.
	 */
	protected MOMerQueryDate createQueryDateForRange( MOMCQueryValueInterface value ) {
		Calendar lower = null;
		Calendar upper = null;
		Object valueObj = (value != null) ? value.getValueObject() : null;

		if ( valueObj instanceof MOMCQueryValueDateRange.DateRangeObject ) {
			lower = ((MOMCQueryValueDateRange.DateRangeObject) valueObj).lowerBound();
			upper = ((MOMCQueryValueDateRange.DateRangeObject) valueObj).upperBound();
		}
		else if ( (valueObj instanceof Object[]) && (((Object[]) valueObj).length >= 2) ) {
			Object[] valArray = (Object[]) valueObj;
			// A bound dateForValue cannot read stays null, which leaves the range open on that
			// side.
			lower = dateForValue( new MOMCQueryValue( valArray[0] ) );
			upper = dateForValue( new MOMCQueryValue( valArray[1] ) );
		}

		MOMerQueryDate retVal;
		if ( (lower != null) && (upper != null) ) {
			retVal = new MOMerQueryDate( MOMerQueryDate.kDateBetween );
			retVal.setBetweenDateRange( lower, upper );
		}
		else if ( lower != null ) {
			// With only a lower bound, the search is "after the day before", so the lower day
			// itself is included. For example, from 5 March becomes after 4 March.
			retVal = createQueryDateForDay( MOMerQueryDate.kDateAfter, lower, -1 );
		}
		else if ( upper != null ) {
			// With only an upper bound, the search is "before the day after". For example, up to 5
			// March becomes before 6 March.
			retVal = createQueryDateForDay( MOMerQueryDate.kDateBefore, upper, 1 );
		}
		else {
			throw new IllegalArgumentException( "No date range to search the field with: " + value );
		}
		return retVal;
	}

	protected MOMerQueryDate createQueryDateForInLast( int kind, int unit, MOMCQueryValueInterface value ) {
		int count = integerForValue( value );
		// Zero is accepted; only a negative count is refused.
		if ( count < 0 ) {
			throw new IllegalArgumentException( "No count of units to search the field with: " + value );
		}
		MOMerQueryDate retVal = new MOMerQueryDate( kind );
		retVal.setInLast( unit, count );
		return retVal;
	}

	protected Calendar requireDateForValue( MOMCQueryValueInterface value ) {
		Calendar retVal = dateForValue( value );
		if ( retVal == null ) {
			throw new IllegalArgumentException( "No date to search the field with: " + value );
		}
		return retVal;
	}

	/**
	 * A copy moved by the given number of days, so the caller's calendar is never changed.
	 */
	protected Calendar shiftedDay( Calendar day, int dayShift ) {
		Calendar retVal = (Calendar) day.clone();
		if ( dayShift != 0 ) {
			// The add rolls over month and year. For example, 31 January + 1 gives 1 February, and
			// 1 January - 1 gives 31 December of the year before.
			retVal.add( Calendar.DAY_OF_MONTH, dayShift );
		}
		return retVal;
	}

}
