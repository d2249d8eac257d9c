package com.dalnefen.merlin.client.m5QuerySupport;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManagerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDate;
import com.dalnefen.merlin.core.MOMCDelimitedRangeQueryCondition;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCFieldSearchDescriptorInterface;
import com.dalnefen.merlin.core.MOMCQueryAttribute;
import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryConditionConstants;
import com.dalnefen.merlin.core.MOMCQueryConditionInterface;
import com.dalnefen.merlin.core.MOMCQueryException;
import com.dalnefen.merlin.core.MOMCQueryFieldAttribute;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQuerySpecifierInterface;
import com.dalnefen.merlin.core.MOMCQueryValue;
import com.dalnefen.merlin.core.MOMCQueryValueDateRange;
import com.dalnefen.merlin.core.MOMCQueryValueInterface;
import com.dalnefen.merlin.core.MOMCQueryValueLimitedScope;
import com.dalnefen.merlin.core.MOMCQueryValueRange;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;
import com.dalnefen.util.MODateFormat;
import com.dalnefen.views.parameter.MOCustomParameterValue;
import com.dalnefen.views.parameter.MOParameterInterface;
import com.dalnefen.views.parameter.MOParameterPropertyNode;
import com.dalnefen.views.parameter.MOParameterQualifierDescriptionInterface;
import com.dalnefen.views.parameter.MOParameterQualifierInterface;
import com.dalnefen.views.parameter.MOParameterSetController;
import com.dalnefen.views.parameter.MOParameterSpecifier;
import com.dalnefen.views.parameter.MOParameterSpecifierInterface;
import com.dalnefen.views.parameter.MOParameterValueDescriptionInterface;
import com.dalnefen.views.parameter.MOParameterValueInterface;
import com.dalnefen.views.parameter.MOTimeValue;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * MOMCQueryParametersTranslator provides a mechanism for converting a
 * MOMCQueryInterface object into a list of MOParameterSpecifierInterface
 * objects via the <code>getParameterSpecifiers</code> method, and back from
 * MOParameterSpecifierInterface objects to MOMCQueryInterace objects, via
 * the <code>addQueryParameter</code> and <code>addQueryParameters</code>
 * methods. 
 */
public class MOMCQueryParametersTranslator {
    static Class propertyNodeClass;

    static Class calendarClass;

    static Class dateClass;

    static Class numberClass;

    static Class queryFieldAttributeClass;

    static Class queryValueClass;

    static Class stringClass;

    static Class queryValueLimitedScopeClass;

    static Class dateRangeObjectClass;

    static Class rangeObjectClass;

    static Class timeValueClass;

    static Class delimitedRangeQueryConditionClass;

    static Class customParameterValueClass;

    static Class parameterValueInterfaceClass;

    /** "summarize" = "summarize". If this attribute of a parameter is "false", then the parameter specifier is left out of the human readable representation.
     */
    public static final String SHOULD_SUMMARIZE_ATTR = "summarize";

    public static final String BATESNUMBERS_NAME = "BatesNumbers";

    public static final String FULL_TEXT_SEARCH_NAME = "FullTextSearch";

    public static final String KEYWORD_SEARCH_NAME = "KeywordSearch";

    public static final String MORE_LIKE_THIS_NAME = "MoreLikeThis";

    public static final String OBJECT_TYPE_NAME = "ObjectType";

    public static final String PRODUCTION_OUTPUT_DAYS_FILTER_NAME = "ProductionOutputDaysFilter";

    public static final String ROOT_SEARCH_NAME = "RootSearch";

    public static final String SEARCH_MODE_NAME = "SearchMode";

    public static final String SORT_DIRECTION_NAME = "SortDirection";

    public static final String SORT_FIELD_NAME = "SortField";

    public static final String SUBJECT_DATE_SEARCH_NAME = "_SubjectDateSearch";

    public static final String THESAURUS_NAME = "Thesaurus";

    public static final String ANY_QUALIFIER = "any";

    public static final String DELIMITED_RANGE_QUALIFIER = "delimitedrange";

    public static final String EQUALS_QUALIFIER = "equals";

    public static final String EXCLUDE_RELATIVE_QUALIFIER = "excluderelative";

    public static final String GREATER_THAN_QUALIFIER = "greaterthan";

    public static final String GREATER_THAN_OR_EQUAL_QUALIFIER = "greaterthanorequal";

    public static final String IGNORE_QUALIFIER = "ignore";

    public static final String INEQUALITY_QUALIFIER = "notequal";

    public static final String LESS_THAN_QUALIFIER = "lessthan";

    public static final String LESS_THAN_OR_EQUAL_QUALIFIER = "lessthanorequal";

    public static final String LIMIT_SCOPE_QUALIFIER = "limitscope";

    public static final String NONE_QUALIFIER = "none";

    public static final String RANGE_QUALIFIER = "range";

    public static final String RELATIVE_QUALIFIER = "relative";

    public static final String TODAY_QUALIFIER = "today";

    public static final String TOMORROW_QUALIFIER = "tomorrow";

    public static final String YESTERDAY_QUALIFIER = "yesterday";

    protected static final MOParameterValueInterface EMPTY_SET = new _EmptySetParameterValue();

    private static final MOMCQueryValueInterface[] _EMPTY_QUERY_VALUE_ARRAY = new MOMCQueryValueInterface[0];

    private MOMCConnectionInterface _connection;

    private MOMCMetadataConfigManagerInterface _metadataCfgManager;

    private MOParameterSetController _parameterSetController;

    private MOMCQueryInterface _query;

    private MOMCTableSchemaInterface _tableSchema;

    public MOMCQueryParametersTranslator(
            MOMCConnectionInterface connection,
            MOParameterSetController pSetController,
            MOMCQueryInterface query) {
        _init(connection, pSetController, query, null);
    }

    /** Initializes a new MOMCQueryParametersTranslator with the passed connection, parameter set controller, query interface, and metadata configuration manager.
     * @param connection The MOMCConnectionInterface to associate with this
     * translator.
     * @param pSetController The MOParameterSetController associated with or which
     * should be associated with this translator.
     * @param query The MOMCQueryInterface object <code>pSetController</code> is
     * to be associated, and any which contains/specifies any parameters which
     * <code>pSetController</code> would have to comprehend or generated to
     * interface with a query.
     * @param cfgMgr The MOMCMetadataConfigManagerInterface which provides the
     * field configurations used to perform particular transformations for some
     * fields with special properties.
     */
    public MOMCQueryParametersTranslator(
            MOMCConnectionInterface connection,
            MOParameterSetController pSetController,
            MOMCQueryInterface query,
            MOMCMetadataConfigManagerInterface cfgMgr) {
        _init(connection, pSetController, query, cfgMgr);
    }

    public MOUIRealm uiRealm() {
        return parameterSetController().uiRealm();
    }

    /** Returns the MOMCConnectionInterface object associated with this
     * MOMCQueryParametersTranslator.
     *  @return The MOMCConnectionInterface associated with this
     * MOMCQueryParametersTranslator.
     * @see #uiRealm
     */
    public MOMCConnectionInterface connection() {
        return _connection;
    }

    /** Returns the object which manages the metadata configurations used to
     * perform special translations for some fields.
     *  @return
     * The metadata configuration manager associated with this translator.
     */
    public MOMCMetadataConfigManagerInterface getMetadataConfigManager() {
        // When no manager was given, the one for the realm is looked up on every call and is never
        // cached.
        if (_metadataCfgManager != null) {
            return _metadataCfgManager;
        }
        return MOMCMetadataPrefsManager.getMetadataConfigManagerForRealm(
                uiRealm());
    }

    /** Returns the query interface object associated with this
     * MOMCQueryParametersTranslator.
     *  @return The query interface object associated with this
     * MOMCQueryParametersTranslator.
     */
    public MOMCQueryInterface query() {
        return _query;
    }

    /** Returns this MOMCQueryParametersTranslator's MOParameterSetController.
     * @return This MOMCQueryParametersTranslator's MOParameterSetController.
     */
    public MOParameterSetController parameterSetController() {
        return _parameterSetController;
    }

    /** Adds a parameter specifier to this object's query.
     */
    public void addQueryParameter(MOParameterSpecifierInterface spec)
            throws MOMCQueryException {
        addQuerySpecification(query(), spec);
    }

    /** Adds the specified parameter specifiers to this object's query.
     */
    public void addQueryParameters(MOParameterSpecifierInterface[] specs)
            throws MOMCQueryException {
        for (int i = 0; i < specs.length; i++) {
            addQueryParameter(specs[i]);
        }
    }

    /** Returns an array of parameter specifier objects interpreted from the
     * query specifiers of this translator's query interface object. If the
     * specifier array is empty, the translator will return an array of
     * specifiers for the required parameters.
     *  @return An array of parameter specifiers representing the query
     * specifiers of this this translator's query interface object.
     * @see #getHumanReadableRepresentation
     */
    public MOParameterSpecifierInterface[] getParameterSpecifiers() {
        List specList = new LinkedList();
        MOMCQuerySpecifierInterface[] qSpecs = query().getSpecifiers();
        for (int i = 0; i < qSpecs.length; i++) {
            MOParameterSpecifierInterface pSpec
                    = createParameterSpecifierForQuerySpecifier(qSpecs[i]);
            if (pSpec != null) {
                addOrConsolidateParameterSpecifierToList(pSpec, specList);
            }
        }
        // An empty query still shows the required parameters, so the form always has entries.
        if (specList.size() == 0) {
            specList.addAll(Arrays.asList(createRequiredParameterSpecifiers()));
        }
        return (MOParameterSpecifierInterface[])specList.toArray(new MOParameterSpecifierInterface[0]);
    }

    /** Common code to determine if a parameter specifier indicates it should be
     * summarized as a criteria of a executed query. 
     *@param spec The parameter specifier whose parameter should be evaluated.
     *@return <code>true</code> if the parameter specifier should be
     * summarized, and <code>false</code> otherwise.
     *@see #getHumanReadableRepresentation
     *@see #SHOULD_SUMMARIZE_ATTR
     */
    public boolean shouldSummarize(MOParameterSpecifierInterface spec) {
        boolean retVal = true;
        MOParameterInterface param = spec.getParameter();
        // The class object is loaded lazily and cached in a static field; loadClass throws
        // NoClassDefFoundError if the name cannot be found.
        if ((propertyNodeClass == null
                ? (propertyNodeClass = loadClass(
                "com.dalnefen.views.parameter.MOParameterPropertyNode"))
                : propertyNodeClass).isInstance(param)) {
            MOParameterPropertyNode prop = (MOParameterPropertyNode)param;
            String value = prop.getAttribute(SHOULD_SUMMARIZE_ATTR);
            // Only an explicit "false", in any case, suppresses the summary; a missing attribute
            // means the specifier is summarized.
            if (value != null && value.equalsIgnoreCase("false")) {//$NON-NLS-1$
                retVal = false;
            }
        }
        return retVal;
    }

    /** Returns a human readable representation ofthe receiving translator's
     * query.
     *  @return A human readable representation of the receiving translator's
     * query, or an empty string if the query cannot be converted. An empty
     * string may be returned even if a criteria summary is desired, such as if
     * the user has not provided any querying parameters for a search.
     * @see #getParameterSpecifiers
     * @see #shouldSummarize
     */
    public String getHumanReadableRepresentation() {
        String retVal = ""; //$NON-NLS-1$
        MOParameterSpecifierInterface[] specs = getParameterSpecifiers();
        if (specs != null && specs.length > 0) {
            StringBuffer queryName = new StringBuffer(256);
            int summaryCount = 0;
            for (int i = 0; i < specs.length; i++) {
                if (shouldSummarize(specs[i])) {
                    // Entries are joined with "; ", and specifiers that are not summarized leave
                    // no empty separators.
                    if (summaryCount > 0) {
                        queryName.append("; ");//$NON-NLS-1$
                    }
                    queryName.append(specs[i].toString());
                    summaryCount++;
                }
            }
            retVal = queryName.toString();
        }
        return retVal;
    }

    /** Utility for building the list of parameter specifiers. Checks the extent of the parameter associated with <code>pSpec</code>. If the extent is not variable (-1) and the list already holds that number of specifiers with the same parameter and qualifier, then the last of those specifiers is merged with <code>pSpec</code> into a single specifier, which replaces it in the list.
     *@param pSpec The parameter specifier object which should be added to <code>specList</code>.
     *@param specList The list of parameter specifiers to which <code>pSpec</code> should be added.
     */
    protected void addOrConsolidateParameterSpecifierToList(
            MOParameterSpecifierInterface pSpec, List specList) {
        MOParameterInterface addParam = pSpec.getParameter();
        MOParameterQualifierInterface addQual = pSpec.getQualifier();
        int extent = addParam.getExtent();
        // An extent of -1 means the parameter takes any number of specifiers, so it is never
        // merged. For example, with extent 2, when a second specifier matches one already listed,
        // the two are merged into one specifier holding both values.
        if (extent != -1) {
            Iterator iter = specList.iterator();
            int matchCount = 0;
            MOParameterSpecifierInterface curSpec;
            MOParameterInterface curParam;
            MOParameterQualifierInterface curQual;
            boolean done = false;
            while (!done && iter.hasNext()) {
                curSpec = (MOParameterSpecifierInterface)iter.next();
                curParam = curSpec.getParameter();
                curQual = curSpec.getQualifier();
                // A match needs both the same parameter and the same qualifier; equals on these is
                // assumed to define identity.
                if (curParam.equals(addParam) && curQual.equals(addQual)) {
                    matchCount++;
                    // Scanning stops at the extent-th match; that entry is removed and its values
                    // are folded into the new specifier, which is appended at the end of the list.
                    if (matchCount >= extent) {
                        // pSpec comes first, so the merged specifier uses its parameter and
                        // qualifier, and its values come before curSpec's values.
                        pSpec = mergeParameterSpecifiers(pSpec, curSpec);
                        iter.remove();
                        done = true;
                    }
                }
            }
        }
        specList.add(pSpec);
    }

    /** Main mechanism for converting a MOParameterSpecifierInterface object into
     * a MOMCQuerySpecifierInterface object. Creates any query attributes,
     * conditions, and values dictated by <code>spec</code>, and adds a
     * specifier with the attributes, condition, and values to <code>query</code>
     * .
     */
    protected void addQuerySpecification(MOMCQueryInterface query,
            MOParameterSpecifierInterface spec) throws MOMCQueryException {
        MOParameterInterface param = spec.getParameter();
        MOMCQueryAttributeInterface attr = null;
        // Get the query attribute.
        attr = getQueryAttributeForParameter(param);
        if (attr != null) {
            MOMCQueryConditionInterface cond = null;
            // Get the query condition.
            cond = getQueryConditionForParameterQualifier(attr,
                    spec.getQualifier(),
                    spec.getValue());
            if (cond != null) {
                // Get the query value.
                MOMCQueryValueInterface[] values
                        = getQueryValuesForParameterValue(
                                attr, cond, spec.getQualifier(), spec.getValue());
                if (values.length > 0) {
                    for (int i = 0; i < values.length; i++) {
                        query.addSpecification(attr, cond, values[i]);
                    }
                }
            }
        }
    }

    protected MOParameterSpecifierInterface createParameterSpecifierForQuerySpecifier(
            MOMCQuerySpecifierInterface qSpec) {
        MOParameterSpecifierInterface retVal = null;
        MOParameterInterface param
                = getParameterForQueryAttribute(qSpec.getAttribute());
        if (param != null) {
            MOMCQueryConditionInterface qCond = qSpec.getCondition();
            MOParameterQualifierInterface qualifier
                    = getParameterQualifierForQueryCondition(param, qCond);
            // Single-element array used as an in/out slot so that the value lookup can change the
            // qualifier.
            MOParameterQualifierInterface[] qualifierRef
                    = new MOParameterQualifierInterface[]{qualifier};
            MOParameterValueInterface value
                    = getParameterValueForQueryValue(qCond,
                            qSpec.getValue(),
                            param,
                            qualifierRef);

            if (value != null) {
                // EMPTY_SET only signals that the specifier should exist without a value; it is
                // swapped for null so that the sentinel never reaches a parameter specifier.
                if (value == EMPTY_SET) {
                    value = null;
                }
                // getParameterValueForQueryValue may have replaced the qualifier, for example with
                // today when the stored date equals the current day, so the qualifier is read back
                // from the array.
                qualifier = qualifierRef[0];
                retVal = new MOParameterSpecifier(param, qualifier, value);
            }
        }
        return retVal;
    }

    protected MOParameterSpecifierInterface[] createRequiredParameterSpecifiers() {
        MOParameterSetController pSetController = parameterSetController();
        MOParameterInterface[] required = pSetController.requiredParameters();
        MOParameterSpecifierInterface[] retVal
                = new MOParameterSpecifierInterface[required.length];
        MOParameterInterface param;
        for (int i = 0; i < required.length; i++) {
            param = required[i];
            MOParameterValueInterface value = null;
            MOParameterValueInterface[] initValues
                    = param.getValueDescription().getInitialValues();
            if (initValues != null && initValues.length > 0) {
                value = initValues[0];
            } else {
                // A single space stands in for a blank value when no initial value exists; the
                // equals qualifier is used even if the parameter does not define it, in which case
                // the qualifier may be null.
                value = new MOCustomParameterValue(uiRealm(), " ");
            }

            MOParameterQualifierInterface qual
                    = param.getQualifierDescription().getQualifierWithName(
                            EQUALS_QUALIFIER);
            MOParameterSpecifierInterface spec
                    = new MOParameterSpecifier(param, qual, value);
            retVal[i] = spec;
        }
        return retVal;
    }

    /** Creates a date value object representing the current day (with respect to
     * the system clock at the time this method was run).
     *  @return A date value object representing the current day.
     */
    protected Calendar createTodayValue() {
        Calendar date = Calendar.getInstance();
        // Resets the time to midnight while keeping today's year, month and day, so the result can
        // be compared exactly with stored date values.
        date.set(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DATE),
                0,
                0,
                0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    /** Creates a date value representing yesterday's date (with respect to the system clock at the time this method was run). The calendar is made lenient so that going back one day from the first of a month rolls over into the previous month.
     *@return A date value representing yesterday's date (with respect to the system clock at the time this method is run).
     */
    protected Calendar createYesterdayValue() {
        Calendar date = Calendar.getInstance();
        date.setLenient(true); // force date to be lenient
        // Day minus one may be 0; a lenient calendar normalizes that to the last day of the
        // previous month.
        date.set(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DATE) - 1,
                0,
                0,
                0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    /** Returns a calendar object for <code>valueObj</code>.
     *@param valueObj The value object to be converted. Must be a value with a
     * clear conversion to a date, such as a <code>Calendar</code> object (which
     * is returned unmodified) or a <code>Date</code> object.
     *@return A Calendar object, or <code>null</code> if <code>valueObj</code>
     * cannot be converted to a calendar object.
     */
    protected Calendar getCalendarForValue(Object valueObj) {
        Calendar retVal = null;
        if ((calendarClass == null ? (calendarClass = loadClass(
                "java.util.Calendar")) : calendarClass).isInstance(valueObj)) {
            retVal = (Calendar)valueObj;
        } else if ((dateClass == null ? (dateClass = loadClass("java.util.Date")) : dateClass).isInstance(valueObj)) {
            retVal = Calendar.getInstance();
            retVal.setTimeInMillis(((Date)valueObj).getTime());
        }
        return retVal;
    }

    /** Returns a Number object representing <code>value</code>.
     * Non-numeric values are parsed from their string form.
     *@param value The value to be converted into a Number object.
     * @return A Number object representing the provided value, or
     * <code>null</code> if it cannot be parsed.
     */
    protected Number getNumberForValue(Object value) {
        Number retVal = null;
        if ((numberClass == null
                ? (numberClass = loadClass("java.lang.Number")) : numberClass).isInstance(
                value)) {
            retVal = (Number)value;
        } else {
            try {
                // Anything else is parsed from its string form as a Float, so large integers lose
                // precision. A null value would throw a NullPointerException rather than return
                // null.
                retVal = Float.valueOf(value.toString());
            } catch (NumberFormatException e) {
            }
        }
        return retVal;
    }

    /** Returns the parameter corresponding to the query attribute indicated by <code>queryAttr</code>.
     *@param queryAttr The attribute for which the corresponding parameter is needed.
     *@return The MOParameterInterface object which provides for the attribute represented by <code>queryAttr</code>.
     */
    protected MOParameterInterface getParameterForQueryAttribute(
            MOMCQueryAttributeInterface queryAttr) {
        MOParameterInterface retVal = null;
        String qName = queryAttr.getName();
        if (qName != null) {
            MOParameterSetController pSetController
                    = parameterSetController();
            if (qName.equals(FULL_TEXT_SEARCH_NAME)) {
                retVal = pSetController.getParameterWithName(
                        FULL_TEXT_SEARCH_NAME);
            } else if (qName.equals(SUBJECT_DATE_SEARCH_NAME)) {
                retVal = pSetController
                        .getParameterWithName(SUBJECT_DATE_SEARCH_NAME);
            } else if (qName.equals(OBJECT_TYPE_NAME)) {
                retVal = pSetController.getParameterWithName(OBJECT_TYPE_NAME);
            } else if (qName.equals(PRODUCTION_OUTPUT_DAYS_FILTER_NAME)) {
                retVal = pSetController
                        .getParameterWithName(PRODUCTION_OUTPUT_DAYS_FILTER_NAME);
            } else if (qName.equals(KEYWORD_SEARCH_NAME)) {
                retVal = pSetController.getParameterWithName(
                        KEYWORD_SEARCH_NAME);
            } else if (qName.equals(MORE_LIKE_THIS_NAME)) {
                retVal = pSetController.getParameterWithName(
                        MORE_LIKE_THIS_NAME);
            } else if (qName.equals(SORT_DIRECTION_NAME)) {
                retVal = pSetController.getParameterWithName(
                        SORT_DIRECTION_NAME);
            } else if (qName.equals(SORT_FIELD_NAME)) {
                retVal = pSetController.getParameterWithName(
                        SORT_FIELD_NAME);
            } else if (qName.equals(ROOT_SEARCH_NAME)) {
                retVal = pSetController.getParameterWithName(
                        ROOT_SEARCH_NAME);
            } else if (qName.equals("Thsaurus")) {
                retVal = pSetController.getParameterWithName(
                        THESAURUS_NAME);
            } else if ((queryFieldAttributeClass == null
                    ? (queryFieldAttributeClass = loadClass(
                            "com.dalnefen.merlin.core.MOMCQueryFieldAttribute")) : queryFieldAttributeClass).isInstance(
                    queryAttr)) {
                MOMCQueryFieldAttribute attr
                        = (MOMCQueryFieldAttribute)queryAttr;
                retVal = pSetController
                        .getParameterWithName(attr.getFieldName());
            } else if (qName.equals(SEARCH_MODE_NAME)) {
                // Search mode is not mapped to a parameter.
            }
        }
        return retVal;
    }

    /** Returns the parameter qualifier whose qualifying behavior is similar to
     * that of the query condition represented by <code>queryCondition</code>.
     *@param parameter The parameter from which the returned qualifier should be
     * selected.
     *@param queryCondition The query condition whose corresponding qualifier is
     * needed.
     *@return The parameter qualifier which is closest to representing
     * <code>queryCondition</code>.
     */
    protected MOParameterQualifierInterface getParameterQualifierForQueryCondition(
            MOParameterInterface parameter,
            MOMCQueryConditionInterface queryCondition) {
        MOParameterQualifierInterface retVal = null;
        String qualifierName = null;

        // A missing condition is read as equality.
        if (queryCondition == null) { // default is equality
            queryCondition = MOMCQueryConditionConstants.EQUALITY_CONDITION;
        }

        if (queryCondition.equals(MOMCQueryConditionConstants.EQUALITY_CONDITION)) {
            qualifierName = EQUALS_QUALIFIER;
        } else if (queryCondition.equals(
                MOMCQueryConditionConstants.ANY_VALUE_CONDITION)) {
            qualifierName = ANY_QUALIFIER;
        } else if (queryCondition.equals(
                MOMCQueryConditionConstants.GREATER_THAN_CONDITION)) {
            qualifierName = GREATER_THAN_QUALIFIER;
        } else if (queryCondition.equals(
                MOMCQueryConditionConstants.GREATER_THAN_OR_EQUAL_CONDITION)) {
            qualifierName = GREATER_THAN_OR_EQUAL_QUALIFIER;
        } else if (queryCondition.equals(
                MOMCQueryConditionConstants.INEQUALITY_CONDITION)) {
            qualifierName = INEQUALITY_QUALIFIER;
        } else if (queryCondition.equals(
                MOMCQueryConditionConstants.LESS_THAN_CONDITION)) {
            qualifierName = LESS_THAN_QUALIFIER;
        } else if (queryCondition.equals(
                MOMCQueryConditionConstants.LESS_THAN_OR_EQUAL_CONDITION)) {
            qualifierName = LESS_THAN_OR_EQUAL_QUALIFIER;
        } else if (queryCondition.equals(
                MOMCQueryConditionConstants.LIMIT_SCOPE_CONDITION)) {
            qualifierName = LIMIT_SCOPE_QUALIFIER;
        } else if (queryCondition.equals(
                MOMCQueryConditionConstants.NO_VALUE_CONDITION)) {
            qualifierName = NONE_QUALIFIER;
        } else if (queryCondition.equals(
                MOMCQueryConditionConstants.RANGE_VALUE_CONDITION)) {
            qualifierName = RANGE_QUALIFIER;
        } else if (queryCondition.equals(
                MOMCQueryConditionConstants.RELATIVE_VALUE_CONDITION) || queryCondition
                .equals(
                        MOMCQueryConditionConstants.RELATIVE_HOURS_CONDITION)
                || queryCondition.equals(MOMCQueryConditionConstants.RELATIVE_DAYS_CONDITION)
                || queryCondition.equals(MOMCQueryConditionConstants.RELATIVE_MONTHS_CONDITION)
                || queryCondition.equals(
                        MOMCQueryConditionConstants.RELATIVE_YEARS_CONDITION)) {
            qualifierName = RELATIVE_QUALIFIER;
        } else if (queryCondition.equals(
                MOMCQueryConditionConstants.EXCLUDE_RELATIVE_VALUE_CONDITION) || queryCondition
                .equals(
                        MOMCQueryConditionConstants.EXCLUDE_RELATIVE_HOURS_CONDITION)
                || queryCondition.equals(
                        MOMCQueryConditionConstants.EXCLUDE_RELATIVE_DAYS_CONDITION)
                || queryCondition.equals(
                        MOMCQueryConditionConstants.EXCLUDE_RELATIVE_MONTHS_CONDITION)
                || queryCondition.equals(
                        MOMCQueryConditionConstants.EXCLUDE_RELATIVE_YEARS_CONDITION)) {
            qualifierName = EXCLUDE_RELATIVE_QUALIFIER;
        } else if (queryCondition.equals(
                MOMCQueryConditionConstants.TODAY_CONDITION)) {
            qualifierName = TODAY_QUALIFIER;
        } else if (queryCondition.equals(
                MOMCQueryConditionConstants.TOMORROW_CONDITION)) {
            qualifierName = TOMORROW_QUALIFIER;
        } else if (queryCondition.equals(
                MOMCQueryConditionConstants.YESTERDAY_CONDITION)) {
            qualifierName = YESTERDAY_QUALIFIER;
        } else {
            String symbol = queryCondition.getSymbol();
            // The delimited-range condition is matched by its symbol because its instances carry
            // per-use bound fields. An unmatched condition leaves the name null, and the lookup
            // then receives null.
            if (symbol.equals("[...]")) {//$NON-NLS-1$
                qualifierName = DELIMITED_RANGE_QUALIFIER;
            }
        }

        MOParameterQualifierDescriptionInterface qualifierDesc
                = parameter.getQualifierDescription();
        retVal = qualifierDesc.getQualifierWithName(qualifierName);

        return retVal;
    }

    /** Returns the appropriate parameter value for the provided query value, query condition, and parameter.
     *@param queryCond The query condition associated with <code>queryValue</code>.
     *@param queryValue The query value which a parameter value is to represent.
     *@param parameter The parameter which the returned parameter value is for.
     *@param qualifierRef A single-element array of parameter qualifier reference, which functions an in/out parameter to the method. The initial qualifier in the array is used by the method, but may be modified. If <code>queryValue</code> causes the parameter value to be a mere qualifier change, then the <code>qualifierRef</code> array will be modified to refer to the correct parameter qualifier.
     *@return An appropriate parameter value representation of <code>queryValue</code>.
     */
    protected MOParameterValueInterface getParameterValueForQueryValue(
            MOMCQueryConditionInterface queryCond,
            MOMCQueryValueInterface queryValue,
            MOParameterInterface parameter,
            MOParameterQualifierInterface[] qualifierRef) {
        MOParameterValueInterface retVal = null;
        Object value = null;
        Object rangeValue = null; // Will be [lower, upper] if a range.
        // get value.
        if (queryValue != null) {
            if ((queryValueClass == null
                    ? (queryValueClass = loadClass(
                            "com.dalnefen.merlin.core.MOMCQueryValue"))
                    : queryValueClass).isInstance(queryValue)) {
                value = ((MOMCQueryValue)queryValue).getValueObject();
                if (value == null
                        || ((stringClass == null
                        ? (stringClass = loadClass(
                                "java.lang.String")) : stringClass).isInstance(value) && ((String)value).length() == 0)) {
                    value = null;
                }
            }
            // Tested against value, not queryValue, because the limited-scope object arrives as
            // the value object of an MOMCQueryValue; if queryValue is not an MOMCQueryValue, value
            // stays null and none of these type tests match.
            if ((queryValueLimitedScopeClass == null
                    ? (queryValueLimitedScopeClass = loadClass(
                            "com.dalnefen.merlin.core.MOMCQueryValueLimitedScope")) : queryValueLimitedScopeClass).isInstance(
                    value)) {
                MOMCMetadataFieldConfig fConfig
                        = getMetadataConfigManager().configurationForField((String)((MOMCQueryValueLimitedScope)value).getScopeContext());
                if (fConfig != null) {
                    // Index 0 is the field config and index 1 is the raw value.
                    // getQueryValuesForParameterValue depends on this order when rebuilding the
                    // limited-scope value.
                    value = new Object[]{
                        fConfig,
                        ((MOMCQueryValueLimitedScope)value).getValueObject()
                    };
                } else {
                    value = null;
                }
            } else if ((dateRangeObjectClass == null
                    ? (dateRangeObjectClass = loadClass(
                            "com.dalnefen.merlin.core.MOMCQueryValueDateRange$DateRangeObject")) : dateRangeObjectClass).isInstance(
                    value)) {
                MOMCQueryValueDateRange.DateRangeObject drObj
                        = (MOMCQueryValueDateRange.DateRangeObject)value;
                // Both bounds are cut to ShortDate, so any time of day is dropped and the range
                // shows only year, month and day.
                rangeValue = new Calendar[]{
                    new ShortDate(drObj.lowerBound()),
                    new ShortDate(drObj.upperBound())
                };
            } else if ((rangeObjectClass == null
                    ? (rangeObjectClass = loadClass(
                            "com.dalnefen.merlin.core.MOMCQueryValueRange$RangeObject")) : rangeObjectClass).isInstance(
                    value)) {
                MOMCQueryValueRange.RangeObject range
                        = (MOMCQueryValueRange.RangeObject)value;
                rangeValue = new Number[]{range.lowerBound(),
                                          range.upperBound()};
            } else if ((calendarClass == null ? (calendarClass = loadClass(
                    "java.util.Calendar"))

                    : calendarClass).isInstance(value)) {
                String qualifierName = null;
                // Calendar.equals compares the instant and the calendar settings, so only a value
                // at exactly midnight, in the same time zone and calendar kind as
                // Calendar.getInstance, turns into the today or yesterday qualifier.
                if (value.equals(createTodayValue())) {
                    qualifierName = TODAY_QUALIFIER;
                } else if (value.equals(createYesterdayValue())) {
                    qualifierName = YESTERDAY_QUALIFIER;
                }
                if (qualifierName != null) {
                    MOParameterQualifierDescriptionInterface qDesc
                            = parameter.getQualifierDescription();
                    if (qDesc != null) {
                        MOParameterQualifierInterface q = qDesc
                                .getQualifierWithName(qualifierName);
                        if (q != null) {
                            qualifierRef[0] = q;
                            // The date is now expressed entirely by the qualifier, so value is
                            // cleared and EMPTY_SET keeps the specifier from being dropped.
                            value = null;
                            retVal = EMPTY_SET;
                        }
                    }
                }
            } else if (queryCond != null) {
                // Time units: 0 = hours, 1 = days, 2 = months, 3 = years.
                if (queryCond.equals(
                        MOMCQueryConditionConstants.RELATIVE_HOURS_CONDITION)
                        || queryCond
                        .equals(
                                MOMCQueryConditionConstants.EXCLUDE_RELATIVE_HOURS_CONDITION)) {
                    // The cast fails if the stored value is not a Number; a null value produces an
                    // MOTimeValue wrapping null.
                    value = new MOTimeValue(
                            uiRealm(),
                            (Number)value,
                            0);
                } else if (queryCond.equals(MOMCQueryConditionConstants.RELATIVE_DAYS_CONDITION)
                        || queryCond
                        .equals(
                                MOMCQueryConditionConstants.EXCLUDE_RELATIVE_DAYS_CONDITION)) {
                    if (value != null) {
                        value = new MOTimeValue(
                                uiRealm(),
                                (Number)value,
                                1);
                    } else {
                        // Only the days condition guards against a null count; it then keeps the
                        // specifier with no value.
                        retVal = EMPTY_SET;
                    }
                } else if (queryCond.equals(
                        MOMCQueryConditionConstants.RELATIVE_MONTHS_CONDITION)
                        || queryCond
                        .equals(
                                MOMCQueryConditionConstants.EXCLUDE_RELATIVE_MONTHS_CONDITION)) {
                    value = new MOTimeValue(
                            uiRealm(),
                            (Number)value,
                            2);
                } else if (queryCond.equals(
                        MOMCQueryConditionConstants.RELATIVE_YEARS_CONDITION)
                        || queryCond
                        .equals(
                                MOMCQueryConditionConstants.EXCLUDE_RELATIVE_YEARS_CONDITION)) {
                    value = new MOTimeValue(
                            uiRealm(),
                            (Number)value,
                            3);
                } else if (queryCond
                        .equals(MOMCQueryConditionConstants.ANY_VALUE_CONDITION)) {
                    // The any condition needs no operand, so the specifier keeps only its
                    // qualifier.
                    retVal = EMPTY_SET;
                }
            }
        } else if (queryCond != null
                && (queryCond.equals(MOMCQueryConditionConstants.TODAY_CONDITION)
                || queryCond.equals(MOMCQueryConditionConstants.YESTERDAY_CONDITION)
                || queryCond.equals(MOMCQueryConditionConstants.TOMORROW_CONDITION))) {
            // Date qualifiers need no value.
            retVal = EMPTY_SET;
        }

        // Look up the value name/index pair.

        if (rangeValue != null) {
            // We have a range.
            retVal = new MOCustomParameterValue(uiRealm(), rangeValue);
        } else if (value != null) {
            MOParameterValueDescriptionInterface valueDesc
                    = parameter.getValueDescription();
            // A value the parameter already knows by name is reused, so its display text is the
            // defined one; otherwise it is wrapped as a custom value.
            retVal = valueDesc.getValueWithName(value.toString());
            if (retVal == null) {
                retVal = new MOCustomParameterValue(uiRealm(), value);
            }
        }

        return retVal;
    }

    /** Returns the appropriate query attribute describing the field represented by <code>fieldSchema</code>.
     *@param fieldSchema The field schema whose attribute representation is needed.
     *@return An appropriate query attribute for <code>fieldSchema</code>.
     */
    protected MOMCQueryAttributeInterface getQueryAttributeForFieldSchema(
            MOMCFieldSchemaInterface fieldSchema) {
        MOMCQueryAttributeInterface retVal = null;
        MOMCFieldSearchDescriptorInterface descriptor
                = fieldSchema.getSearchDescriptor();
        if (descriptor.isDateSearchable()) {
            retVal = new MOMCQueryFieldAttribute("DateField", fieldSchema
                    .getName());
        } else if (descriptor.isIntegerRangeSearchable()) {
            retVal = new MOMCQueryFieldAttribute(
                    "NumericRangeField",
                    fieldSchema.getName());
        } else if (descriptor.isThreeStateSearchable()) {
            retVal = new MOMCQueryFieldAttribute(
                    "ThreeStateField",
                    fieldSchema.getName());
        } else {
            retVal = new MOMCQueryFieldAttribute(
                    "CharacterField",
                    fieldSchema.getName());
        }

        return retVal;
    }

    /** Returns the appropriate query attribute for the provided parameter.
     *@param parameter The parameter whose attribute representation is needed.
     *@return The attribute which occupies the same role as the provided
     * parameter, as that relation is defined by the method implementation.
     */
    protected MOMCQueryAttributeInterface getQueryAttributeForParameter(
            MOParameterInterface parameter) {
        MOMCQueryAttributeInterface retVal = null;
        String paramName = parameter.getName();
        if (paramName != null) {
            MOMCMetadataFieldConfig fConfig = getMetadataConfigManager().configurationForField(
                    paramName);
            MOMCFieldSchemaInterface fieldSchema = null;
            if (fConfig != null) {
                fieldSchema = fConfig.fieldSchema();
            }
            // A configured field schema takes precedence over the fixed parameter names.
            if (fieldSchema != null) {
                retVal = getQueryAttributeForFieldSchema(fieldSchema);
            } else if (paramName.equals(FULL_TEXT_SEARCH_NAME)) {
                retVal = new MOMCQueryAttribute(FULL_TEXT_SEARCH_NAME);
            } else if (paramName.equals(SUBJECT_DATE_SEARCH_NAME)) {
                retVal = new MOMCQueryAttribute(SUBJECT_DATE_SEARCH_NAME);
            } else if (paramName.equals(OBJECT_TYPE_NAME)) {
                retVal = new MOMCQueryAttribute(OBJECT_TYPE_NAME);
            } else if (paramName.equals(PRODUCTION_OUTPUT_DAYS_FILTER_NAME)) {
                retVal = new MOMCQueryAttribute(
                        PRODUCTION_OUTPUT_DAYS_FILTER_NAME);
            } else if (paramName.equals(KEYWORD_SEARCH_NAME)) {
                retVal = new MOMCQueryAttribute(KEYWORD_SEARCH_NAME);
            } else if (paramName.equals(MORE_LIKE_THIS_NAME)) {
                retVal = new MOMCQueryAttribute(MORE_LIKE_THIS_NAME);
            } else if (paramName.equals(SORT_DIRECTION_NAME)) {
                retVal = new MOMCQueryAttribute(SORT_DIRECTION_NAME);
            } else if (paramName.equals(SORT_FIELD_NAME)) {
                retVal = new MOMCQueryAttribute(SORT_FIELD_NAME);
            } else if (paramName.equals(BATESNUMBERS_NAME)) {
                // BatesNumbers maps to an attribute named differently from the parameter, and
                // getParameterForQueryAttribute has no reverse mapping for it.
                retVal = new MOMCQueryAttribute("DelimitedRangeSearch");
            } else if (paramName.equals(ROOT_SEARCH_NAME)) {
                retVal = new MOMCQueryAttribute(ROOT_SEARCH_NAME);
            } else if (paramName.equals(THESAURUS_NAME)) {
                retVal = new MOMCQueryAttribute("Thsaurus");
            } else if (paramName.equals(SEARCH_MODE_NAME)) {
                // Search mode is not mapped to a query attribute.
            }
        }
        return retVal;
    }

    /** Returns an appropriate query condition that corresponds to the provided query attribtue, parameter query, and parameter value.
     *@param queryAttr The attribute of a certain/imaginary query which the query condition to be returned should apply.
     *@param paramQualifier The parameter qualifier which should be represented by the returned query condition.
     *@param paramValue The parameter value which qualifies the behavior of <code>paramQualifier</code> and is represents to a criteria value in a certain/imaginary query.
     *@return The appropriate query condition for the provided arguments, or <code>null</code> if the parameter is to be ignored.
     */
    protected MOMCQueryConditionInterface getQueryConditionForParameterQualifier(
            MOMCQueryAttributeInterface queryAttr,
            MOParameterQualifierInterface paramQualifier,
            MOParameterValueInterface paramValue) {
        // Default for a null qualifier, or for an unknown qualifier name, is equality.
        MOMCQueryConditionInterface retVal = MOMCQueryConditionConstants.EQUALITY_CONDITION;
        if (paramQualifier != null) {
            // Matching ignores case because the name is lowered here; a null qualifier name would
            // throw.
            String qName = paramQualifier.getName().toLowerCase();
            String excludeRelative = EXCLUDE_RELATIVE_QUALIFIER;
            if ("equals".equals(qName)) {//$NON-NLS-1$
                retVal = MOMCQueryConditionConstants.EQUALITY_CONDITION;
            } else if ("any".equals(qName)) {//$NON-NLS-1$
                retVal = MOMCQueryConditionConstants.ANY_VALUE_CONDITION;
            } else if ("delimitedrange".equals(qName)) {//$NON-NLS-1$
                // The bound field names come from qualifier attributes and are cast to String;
                // missing attributes pass null.
                retVal = new MOMCDelimitedRangeQueryCondition(
                        (String)paramQualifier
                        .getAttributeForKey("lowerboundfield"),
                        (String)paramQualifier
                        .getAttributeForKey("upperboundfield"));
            } else if ("greaterthan".equals(qName)) {//$NON-NLS-1$
                retVal = MOMCQueryConditionConstants.GREATER_THAN_CONDITION;
            } else if ("greaterthanorequal".equals(qName)) {//$NON-NLS-1$
                retVal = MOMCQueryConditionConstants.GREATER_THAN_OR_EQUAL_CONDITION;
            } else if ("notequal".equals(qName)) {//$NON-NLS-1$
                retVal = MOMCQueryConditionConstants.INEQUALITY_CONDITION;
            } else if ("lessthan".equals(qName)) {//$NON-NLS-1$
                retVal = MOMCQueryConditionConstants.LESS_THAN_CONDITION;
            } else if ("lessthanorequal".equals(qName)) {//$NON-NLS-1$
                retVal = MOMCQueryConditionConstants.LESS_THAN_OR_EQUAL_CONDITION;
            } else if ("limitscope".equals(qName)) {//$NON-NLS-1$
                retVal = MOMCQueryConditionConstants.LIMIT_SCOPE_CONDITION;
            } else if ("none".equals(qName)) {//$NON-NLS-1$
                retVal = MOMCQueryConditionConstants.NO_VALUE_CONDITION;
            } else if ("range".equals(qName)) {//$NON-NLS-1$
                retVal = MOMCQueryConditionConstants.RANGE_VALUE_CONDITION;
            } else if ("relative".equals(qName)) {//$NON-NLS-1$
                // Without an MOTimeValue, or with a unit code other than HOURS, DAYS, MONTHS or
                // YEARS, the generic relative condition is kept.
                retVal = MOMCQueryConditionConstants.RELATIVE_VALUE_CONDITION;
                Object value = getValueObjectForWrapper(paramValue);
                if ((timeValueClass == null
                        ? (timeValueClass = loadClass(
                                "com.dalnefen.views.parameter.MOTimeValue")) : timeValueClass).isInstance(
                        value)) {
                    int unitCode = ((MOTimeValue)value).units();
                    if (unitCode == MOTimeValue.HOURS) {
                        retVal = MOMCQueryConditionConstants.RELATIVE_HOURS_CONDITION;
                    } else if (unitCode == MOTimeValue.DAYS) {
                        retVal = MOMCQueryConditionConstants.RELATIVE_DAYS_CONDITION;
                    } else if (unitCode == MOTimeValue.MONTHS) {
                        retVal = MOMCQueryConditionConstants.RELATIVE_MONTHS_CONDITION;
                    } else if (unitCode == MOTimeValue.YEARS) {
                        retVal
                                = MOMCQueryConditionConstants.RELATIVE_YEARS_CONDITION;
                    }
                }
            } else if (excludeRelative.equalsIgnoreCase(qName)) {
                retVal = MOMCQueryConditionConstants.EXCLUDE_RELATIVE_VALUE_CONDITION;
                Object value = getValueObjectForWrapper(paramValue);
                if ((timeValueClass == null
                        ? (timeValueClass = loadClass(
                                "com.dalnefen.views.parameter.MOTimeValue")) : timeValueClass).isInstance(
                        value)) {
                    int unitCode = ((MOTimeValue)value).units();
                    if (unitCode == MOTimeValue.HOURS) {
                        retVal = MOMCQueryConditionConstants.EXCLUDE_RELATIVE_HOURS_CONDITION;
                    } else if (unitCode == MOTimeValue.DAYS) {
                        retVal = MOMCQueryConditionConstants.EXCLUDE_RELATIVE_DAYS_CONDITION;
                    } else if (unitCode == MOTimeValue.MONTHS) {
                        retVal = MOMCQueryConditionConstants.EXCLUDE_RELATIVE_MONTHS_CONDITION;
                    } else if (unitCode == MOTimeValue.YEARS) {
                        retVal = MOMCQueryConditionConstants.EXCLUDE_RELATIVE_YEARS_CONDITION;
                    }
                }
            } else if ("today".equals(qName)) {//$NON-NLS-1$
                retVal = MOMCQueryConditionConstants.TODAY_CONDITION;
            } else if ("yesterday".equals(qName)) {//$NON-NLS-1$
                retVal = MOMCQueryConditionConstants.YESTERDAY_CONDITION;
            } else if ("tomorrow".equals(qName)) {//$NON-NLS-1$
                retVal = MOMCQueryConditionConstants.TOMORROW_CONDITION;
            } else if ("ignore".equals(qName)) {//$NON-NLS-1$
                // Ignored parameters produce no query specification.
                retVal = null;
            }
        }
        return retVal;
    }

    /** Returns an array of one or more appropriate query values which correspond to the query attribute, query condition, parameter qualifier, parameter value.
     *@param queryAttr The attribute of a certain/imaginary query which the query condition represents.
     *@param queryCond The query condition in a certain/imaginary query, to which the returned query value relates.
     *@param paramQualifier The parameter qualifier which should be represented by the returned query condition.
     *@param paramValue The parameter value which further define <code>paramQualifier</code> and which should be represented by the returned query conditions.
     *@return One or more query values which sufficiently represent the behavior of <code>paramQualifier</code> and the value represented in <code>paramValue</code>.
     */
    protected MOMCQueryValueInterface[] getQueryValuesForParameterValue(
            MOMCQueryAttributeInterface queryAttr,
            MOMCQueryConditionInterface queryCond,
            MOParameterQualifierInterface paramQualifier,
            MOParameterValueInterface paramValue) {
        MOMCQueryValueInterface[] retVal = _EMPTY_QUERY_VALUE_ARRAY;
        Object valueObj = null;
        // get value.
        valueObj = getValueObjectForWrapper(paramValue);
        // The today, tomorrow and yesterday qualifiers carry no value, so they are marked with
        // EMPTY_SET instead of falling through to the empty-string default.
        if (valueObj == null && paramQualifier != null) {
            // Date qualifiers need no value.
            String qName = paramQualifier.getName().toLowerCase();
            if (("today").equals(qName) || ("tomorrow").equals(qName)
                    || ("yesterday").equals(qName)) {
                valueObj = EMPTY_SET;
            }
        }
        if (valueObj == null) {
            // A missing value becomes the empty string so that the attribute and condition still
            // reach the query; only EMPTY_SET produces a null query value.
            valueObj = ""; //$NON-NLS-1$
        }
        if (valueObj != null) {
            if (valueObj == EMPTY_SET) {
                // EMPTY_SET yields a one-element array whose only slot is null, so
                // addQuerySpecification still adds exactly one specification, with a null value,
                // for value-less qualifiers such as today.
                retVal = new MOMCQueryValueInterface[1];
            } else if (paramQualifier != null && LIMIT_SCOPE_QUALIFIER
                    .equalsIgnoreCase(paramQualifier.getName())) {
                // With the limitscope qualifier the value must be the two-element array built by
                // getParameterValueForQueryValue, holding the field config at index 0 and the raw
                // value at index 1; any other shape fails the cast here.
                Object[] array = (Object[])valueObj;
                retVal = new MOMCQueryValueInterface[]{
                    new MOMCQueryValueLimitedScope(
                            ((MOMCMetadataFieldConfig)array[0]).fieldName(),
                            array[1])
                };
            } else {
                List interpretedValues
                        = getQueryValuesForValueObject(
                                queryAttr, queryCond, valueObj);
                retVal
                        = (MOMCQueryValueInterface[])interpretedValues
                        .toArray(_EMPTY_QUERY_VALUE_ARRAY);
            }
        }
        return retVal;
    }

    /** Returns an array of query value objects interpreted from the provided value object.
     *@param queryAttr The attribute of a certain/imaginary query which the value object represents.
     *@param queryCond The query condition associated with the certain/imaginary query represented by <code>queryAttr</code>.
     *@param valueObj The value object to interpret as one or more query values.
     *@return A list of query value objects appropriate for <code>valueObj</code>, given <code>queryAttr</code> and <code>queryCond</code>.
     */
    protected List getQueryValuesForValueObject(
            MOMCQueryAttributeInterface queryAttr,
            MOMCQueryConditionInterface queryCond,
            Object valueObj) {
        List retVal = new LinkedList();
        if (valueObj != null) {
            if (MOMCQueryConditionConstants.RANGE_VALUE_CONDITION
                    .equals(queryCond)) {
                // A range needs an Object array of at least two elements; anything else adds no
                // value, and the specification is then silently dropped.
                if (valueObj.getClass().isArray()) {
                    Object[] array = (Object[])valueObj;
                    if (array.length >= 2) {
                        // The kind of range is chosen from the first bound only; a date first
                        // bound with a non-date second bound gives a null upper calendar.
                        if ((calendarClass == null
                                ? (calendarClass = loadClass(
                                        "java.util.Calendar"))

                                : calendarClass).isInstance(array[0])
                                || (dateClass == null
                                ? (dateClass = loadClass("java.util.Date"))

                                : dateClass).isInstance(array[0])) {
                            retVal.add(
                                    new MOMCQueryValueDateRange(
                                            getCalendarForValue(array[0]),
                                            getCalendarForValue(array[1])));
                        } else {
                            Number val1 = getNumberForValue(array[0]);
                            Number val2 = getNumberForValue(array[1]);
                            if (val1 != null && val2 != null) {
                                retVal.add(new MOMCQueryValueRange(val1, val2));
                            } else {
                                // Not numeric; pass the raw bounds through.
                                retVal.add(new MOMCQueryValue(array));
                            }
                        }
                    }
                }
            } else if ((delimitedRangeQueryConditionClass == null
                    ? (delimitedRangeQueryConditionClass = loadClass(
                            "com.dalnefen.merlin.core.MOMCDelimitedRangeQueryCondition")) : delimitedRangeQueryConditionClass).isInstance(
                    queryCond)) {
                // don't try to do anything with the value...
                retVal.add(new MOMCQueryValue(valueObj));
            } else if (valueObj.getClass().isArray()) {
                Object[] array = (Object[])valueObj;
                for (int i = 0; i < array.length; i++) {
                    retVal
                            .add(
                                    new MOMCQueryValue(
                                            getValueObjectForWrapper(array[i])));
                }
            } else {
                Object actualValue = getValueObjectForWrapper(valueObj);
                if ((timeValueClass == null
                        ? (timeValueClass = loadClass(
                                "com.dalnefen.views.parameter.MOTimeValue")) : timeValueClass).isInstance(
                        actualValue)) {
                    // A relative time value is sent as its bare amount; the unit is already
                    // encoded in the condition.
                    actualValue = ((MOTimeValue)actualValue).time();
                }
                retVal.add(new MOMCQueryValue(actualValue));
            }
        }
        return retVal;
    }

    /** Returns the object wrapped by <code>wrapper</code>.
     *@param wrapper The object to unwrap, if necessary.
     *@return If <code>wrapper</code> is a <code>MOCustomParameterValue</code> object then the encapsulated object is returned; if it is any other parameter value, its name is returned; otherwise <code>wrapper</code> is returned unmodified.
     */
    protected Object getValueObjectForWrapper(Object wrapper) {
        Object retVal = null;
        if (wrapper != null) {
            // A custom value is checked before the general interface because it also implements
            // it, and it must be unwrapped rather than replaced by its name.
            if ((customParameterValueClass == null
                    ? (customParameterValueClass = loadClass(
                            "com.dalnefen.views.parameter.MOCustomParameterValue")) : customParameterValueClass).isInstance(
                    wrapper)) {
                retVal = ((MOCustomParameterValue)wrapper).getValue();
            } else if ((parameterValueInterfaceClass == null
                    ? (parameterValueInterfaceClass = loadClass(
                            "com.dalnefen.views.parameter.MOParameterValueInterface"))

                    : parameterValueInterfaceClass).isInstance(wrapper)) {
                retVal = ((MOParameterValueInterface)wrapper).getName();
            } else {
                retVal = wrapper;
            }
        }
        return retVal;
    }

    /** Creates a new parameter specifier for the parameter of <code>spec1</code> whose value combines the values of <code>spec1</code> and <code>spec2</code>.
     *@param spec1 The first specifier to merge. The parameter and qualifier of <code>spec1</code> will be used for the returned specifier.
     *@param spec2 The second specifier to merge.
     *@return The merged specifier.
     */
    protected MOParameterSpecifierInterface mergeParameterSpecifiers(
            MOParameterSpecifierInterface spec1,
            MOParameterSpecifierInterface spec2) {
        MOParameterInterface param = spec1.getParameter();
        MOParameterQualifierInterface qual = spec1.getQualifier();
        MOParameterValueInterface value1 = spec1.getValue();
        MOParameterValueInterface value2 = spec2.getValue();
        List valueList = new ArrayList(8);
        _addParameterAggregateToList(value1, valueList);
        _addParameterAggregateToList(value2, valueList);
        MOParameterValueInterface value
                = new MOCustomParameterValue(
                        uiRealm(),
                        (MOParameterValueInterface[])valueList
                        .toArray(new MOParameterValueInterface[valueList
                        .size()]));
        return new MOParameterSpecifier(param, qual, value);
    }

    private void _init(MOMCConnectionInterface connection,
            MOParameterSetController pSetController,
            MOMCQueryInterface query,
            MOMCMetadataConfigManagerInterface cfgMgr) {
        _connection = connection;
        _metadataCfgManager = cfgMgr;
        _query = query;
        _parameterSetController = pSetController;
    }

    private void _addParameterAggregateToList(MOParameterValueInterface value,
            List list) {
        Object valueObj = null;
        if ((customParameterValueClass == null
                ? (customParameterValueClass
                = loadClass("com.dalnefen.views.parameter.MOCustomParameterValue")) : customParameterValueClass).isInstance(
                value)) {
            valueObj = ((MOCustomParameterValue)value).getValue();
            // Array contents are flattened so that repeated merges build one flat list instead of
            // nested arrays.
            if (valueObj != null && valueObj.getClass().isArray()) {
                Object[] valueArray = (Object[])valueObj;
                for (int i = 0; i < valueArray.length; i++) {
                    list.add(valueArray[i]);
                }
            } else {
                list.add(value);
            }
        } else {
            list.add(value);
        }
    }

    // Loads a class by name, turning a missing class into NoClassDefFoundError.
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is treated as a fatal linkage error rather than a checked exception.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Sentinel that is compared by identity only; its name is not a real parameter value.
     */
    private static class _EmptySetParameterValue
            implements MOParameterValueInterface {
        public String getName() {
            return "EMPTY_SET";//$NON-NLS-1$
        }

        public String getText() {
            return getName();
        }
    }

    /**
     * A date holding only the day, shown in the default locale's short date format.
     */
    public static class ShortDate extends MOMCDate {
        public ShortDate() {
            super();
        }

        public ShortDate(Calendar calObj) {
            super(calObj.get(Calendar.YEAR),
                    calObj.get(Calendar.MONTH),
                    calObj.get(Calendar.DATE));
        }

        public String toString() {
            DateFormat formatter = new MODateFormat(DateFormat.getDateInstance(DateFormat.SHORT));
            formatter.setCalendar(this);
            return formatter.format(getTime());
        }
    }
}
