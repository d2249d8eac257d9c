/*
 * Declares shared MOMCQueryCondition instances, each pairing a display name with a query-syntax
 * symbol. As interface fields they are implicitly public, static and final, so each is created
 * once when the interface is initialized. A class that implements the interface can use them
 * without qualification.
 */
package com.dalnefen.merlin.core;

/**
 Descriptions of some common query conditions.
 Implement to use these descriptions.
 */

public interface MOMCQueryConditionConstants {
  public static final MOMCQueryConditionInterface EQUALITY_CONDITION = new MOMCQueryCondition("equals", "=");
  public static final MOMCQueryConditionInterface INEQUALITY_CONDITION = new MOMCQueryCondition("not equal", "!=");
  /**
   * The symbol "<" is a prefix of "<=" and ">" is a prefix of ">=", so telling these conditions
   * apart from the or-equal forms needs the whole symbol, not a prefix match.
   */
  public static final MOMCQueryConditionInterface LESS_THAN_CONDITION = new MOMCQueryCondition("less than", "<");
  public static final MOMCQueryConditionInterface GREATER_THAN_CONDITION = new MOMCQueryCondition("greater than", ">");
  public static final MOMCQueryConditionInterface LESS_THAN_OR_EQUAL_CONDITION = new MOMCQueryCondition("less than or equal to", "<=");
  public static final MOMCQueryConditionInterface GREATER_THAN_OR_EQUAL_CONDITION = new MOMCQueryCondition("greater than or equal to", ">=");
  public static final MOMCQueryConditionInterface NO_VALUE_CONDITION = new MOMCQueryCondition("none", "0");
  public static final MOMCQueryConditionInterface ANY_VALUE_CONDITION = new MOMCQueryCondition("any", "*");
  public static final MOMCQueryConditionInterface RANGE_VALUE_CONDITION = new MOMCQueryCondition("range", "...");
  public static final MOMCQueryConditionInterface LIMIT_SCOPE_CONDITION = new MOMCQueryCondition("limit scope", "{}");
  public static final MOMCQueryConditionInterface YESTERDAY_CONDITION = new MOMCQueryCondition("yesterday", "y");
  public static final MOMCQueryConditionInterface TODAY_CONDITION = new MOMCQueryCondition("today", "t");
  public static final MOMCQueryConditionInterface TOMORROW_CONDITION = new MOMCQueryCondition("tomorrow", "tm");
  /**
   * Each relative symbol is "+-" followed by one of the letters H, D, M or Y, while the plain
   * relative condition below carries no letter.
   */
  public static final MOMCQueryConditionInterface RELATIVE_HOURS_CONDITION = new MOMCQueryCondition("relativeHours", "+-H");
  public static final MOMCQueryConditionInterface RELATIVE_DAYS_CONDITION = new MOMCQueryCondition("relativeDays", "+-D");
  public static final MOMCQueryConditionInterface RELATIVE_MONTHS_CONDITION = new MOMCQueryCondition("relativeMonths", "+-M");
  public static final MOMCQueryConditionInterface RELATIVE_YEARS_CONDITION = new MOMCQueryCondition("relativeYears", "+-Y");  
  public static final MOMCQueryConditionInterface RELATIVE_VALUE_CONDITION = new MOMCQueryCondition("relative", "+-");
  
  /**
   * The exclude variants mirror the five relative conditions and insert X after "+-", so "+-" is a
   * prefix of all ten relative and exclude symbols.
   */
  public static final MOMCQueryConditionInterface EXCLUDE_RELATIVE_HOURS_CONDITION = new MOMCQueryCondition("excludeRelativeHours", "+-XH");
  public static final MOMCQueryConditionInterface EXCLUDE_RELATIVE_DAYS_CONDITION = new MOMCQueryCondition("excludeRelativeDays", "+-XD");
  public static final MOMCQueryConditionInterface EXCLUDE_RELATIVE_MONTHS_CONDITION = new MOMCQueryCondition("excludeRelativeMonths", "+-XM");
  public static final MOMCQueryConditionInterface EXCLUDE_RELATIVE_YEARS_CONDITION = new MOMCQueryCondition("excludeRelativeYears", "+-XY");  
  public static final MOMCQueryConditionInterface EXCLUDE_RELATIVE_VALUE_CONDITION = new MOMCQueryCondition("excludeRelative", "+-X");
}
