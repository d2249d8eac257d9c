/*
 * Gathers in one interface the string constants naming search, field, type and sort attributes, so
 * other code can refer to each attribute by constant instead of repeating its literal text.
 */
package com.dalnefen.merlin.core;

public interface MOMCAttributeNameConstants {
	public static final String CHARACTER_FIELD_ATTR = "CharacterField";
	public static final String DATE_FIELD_ATTR = "DateField";
	public static final String DELIMITED_RANGE_SEARCH_ATTR = "DelimitedRangeSearch";
	public static final String KEYWORD_SEARCH_ATTR = "KeywordSearch";
	public static final String ID_SET_ATTR = "IdSet";
	public static final String MORE_LIKE_THIS_ATTR = "MoreLikeThis";
	public static final String NUMERIC_RANGE_FIELD_ATTR = "NumericRangeField";
	public static final String OBJECT_TYPE_ATTR = "ObjectType";
	public static final String PRODUCTION_OUTPUT_DAYS_FILTER_ATTR = "ProductionOutputDaysFilter";
	public static final String ROOT_SEARCH_ATTR = "RootSearch";
	public static final String SORT_DIRECTION_ATTR = "SortDirection";
	public static final String SORT_FIELD_ATTR = "SortField";
	/**
	 * The value keeps its leading underscore, so any text compared with this name must include it.
	 */
	public static final String SUBJECT_DATE_SEARCH_ATTR = "_SubjectDateSearch";
	public static final String THESAURUS_ATTR = "Thsaurus";
	/**
	 * The value is FullTextSearch rather than the constant's own name, so text compared with it
	 * must use that exact string.
	 */
	public static final String TEXT_SEARCH_ATTR = "FullTextSearch";
	public static final String THREE_STATE_FIELD_ATTR = "ThreeStateField";
} // MOMCAttributeNameConstants
