/*
 * Wraps a form parameter so its value list offers a database field's autocomplete entries
 * alongside the parameter's own values. Every query except getValueDescription is forwarded to the
 * wrapped parameter, and equality and hashing also come from it, so a wrapper compares equal to
 * the parameter it wraps. getValueDescription lazily builds one ValueDescriptionWrapper. It feeds
 * that wrapper the autocomplete info found through the field schema that the configuration manager
 * maps to the parameter's name. The nested wrapper merges and caches the value lists, sorted by
 * text with duplicates dropped, and the lazily loaded Class fields back the type checks in equals
 * and the comparator.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteInfo;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.views.parameter.MOCustomParameterValue;
import com.dalnefen.views.parameter.MODefaultParameterValueDescription;
import com.dalnefen.views.parameter.MOParameterInterface;
import com.dalnefen.views.parameter.MOParameterQualifierDescriptionInterface;
import com.dalnefen.views.parameter.MOParameterValueDescriptionInterface;
import com.dalnefen.views.parameter.MOParameterValueInterface;

import java.awt.event.ActionListener;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.TreeSet;

import javax.swing.JComponent;

public class MOMCDatabaseFieldParameterWrapper extends MOUIRealmOwner implements MOParameterInterface {
    /**
     * Class objects loaded on first use by classForName and then reused; the outer class, the
     * value description wrapper and its comparator all share them.
     */
    static Class parameterInterfaceClass;
    static Class wrapperClass;
    static Class valueDescriptionInterfaceClass;
    static Class valueDescriptionWrapperClass;
    static Class parameterValueInterfaceClass;
    /**
     * Source of autocomplete info, queried with the field schema.
     */
    private MOMCFieldAutoCompleteDatabase _autoCompleteDb;
    private MOParameterInterface _wrappedParam;
    private MOParameterValueDescriptionInterface _valueDescWrapper;
    /**
     * Cached result of getFieldSchema; it stays null until a configured field is found.
     */
    private MOMCFieldSchemaInterface _fieldSchema;
    private MOMCMetadataConfigManagerInterface _configMgr;

    public MOMCDatabaseFieldParameterWrapper(MOMCConnectionDocRealm connectionDocRealm, MOMCFieldAutoCompleteDatabase
            autoCompleteDb, MOParameterInterface wrappedParam, MOMCMetadataConfigManagerInterface configMgr) {
        super(connectionDocRealm);
        _init(autoCompleteDb,wrappedParam,configMgr);
    }

    /**
     * Expects uiRealm() to return the MOMCConnectionDocRealm given to the constructor.
     */
    public MOMCConnectionDocRealm connectionDocRealm() {
        return (MOMCConnectionDocRealm)uiRealm();
    }

    public MOMCConnectionInterface connection() {
        return connectionDocRealm().connection();
    }

    public MOParameterInterface getWrappedParameter() {
        return _wrappedParam;
    }

    public MOMCFieldAutoCompleteDatabase getFieldAutoCompleteDatabase() {
        return _autoCompleteDb;
    }

    /**
     * Yields null when the parameter's name maps to no configured field. That leaves
     * ValueDescriptionWrapper without autocomplete info, so it returns the wrapped values
     * unchanged.
     */
    public MOMCFieldAutoCompleteInfo getFieldAutoCompleteInfo() {
        MOMCFieldSchemaInterface schema = getFieldSchema();

        if(schema != null)
            return getFieldAutoCompleteDatabase().getAutoCompleteInfoForField(schema);

        return null;
    }

    public String getAttribute(String attributeName) {
        return getWrappedParameter().getAttribute(attributeName);
    }

    public int getExtent() {
        return getWrappedParameter().getExtent();
    }

    public boolean isVisible() {
        return getWrappedParameter().isVisible();
    }

    public boolean isInitiallyVisible() {
        return getWrappedParameter().isInitiallyVisible();
    }

    public String getName() {
        return getWrappedParameter().getName();
    }

    public MOParameterQualifierDescriptionInterface getQualifierDescription() {
        return getWrappedParameter().getQualifierDescription();
    }

    public String getText() {
        return getWrappedParameter().getText();
    }

    /**
     * Built once and cached. The autocomplete info is captured at creation, so if no field schema
     * was found at that moment this wrapper never merges autocomplete items. The wrapped
     * description must be a MODefaultParameterValueDescription or the cast throws
     * ClassCastException.
     */
    public MOParameterValueDescriptionInterface getValueDescription() {
        if (_valueDescWrapper == null) {
            _valueDescWrapper = new ValueDescriptionWrapper(connectionDocRealm(),
                    (MODefaultParameterValueDescription)getWrappedParameter().getValueDescription(),
                    getFieldAutoCompleteInfo(), this); // Require *this* MOParameterInterface implementation!
        }
        return _valueDescWrapper;
    }

    public boolean isRequired() {
        return getWrappedParameter().isRequired();
    }

    /**
     * Delegating keeps hashCode consistent with equals, which compares wrapped parameters.
     */
    public int hashCode() {
        return getWrappedParameter().hashCode();
    }

    /**
     * Equal to itself, or to any MOParameterInterface whose unwrapped form equals the wrapped
     * parameter. Another wrapper is unwrapped first, so two wrappers around equal parameters are
     * equal; null and non-parameters fail the isInstance check and give false.
     */
    public boolean equals(Object other) {
        boolean retVal = other == this;

        if(!retVal && ((parameterInterfaceClass == null?
                parameterInterfaceClass = classForName("com.dalnefen.views.parameter.MOParameterInterface"):
                parameterInterfaceClass).isInstance(other))){
            MOParameterInterface otherParam = ((wrapperClass == null?
                    wrapperClass = classForName("com.dalnefen.merlin.client.metadata.MOMCDatabaseFieldParameterWrapper"):
                    wrapperClass).isInstance(other)?
                        ((MOMCDatabaseFieldParameterWrapper)other).getWrappedParameter():
                        (MOParameterInterface)other);
            MOParameterInterface wrapped = getWrappedParameter();

            retVal = wrapped.equals(otherParam);
        }

        return retVal;
    }

    public String toString() {
        return getWrappedParameter().toString();
    }

    /**
     * The field is the one the parameter set's configuration manager configures under this name,
     * so a set of another table (such as picuse) finds its own field. Once a schema is found it is
     * cached, but a null result is looked up again on every call.
     */
    protected MOMCFieldSchemaInterface getFieldSchema() {
        if(_fieldSchema == null) {
            // The lookup key is the wrapped parameter's name, through getName().
            MOMCMetadataFieldConfig config = _configMgr.configurationForField(getName());

            // A parameter that names no configured field has no schema.
            if(config != null)
                _fieldSchema = config.fieldSchema();
        }

        return _fieldSchema;
    }

    /**
     * Stores the collaborators; the field schema and the value description wrapper are resolved
     * lazily later.
     */
    private void _init(MOMCFieldAutoCompleteDatabase autoCompleteDb, MOParameterInterface wrapped,
                       MOMCMetadataConfigManagerInterface configMgr) {
        _autoCompleteDb = autoCompleteDb;
        _wrappedParam   = wrapped;
        _configMgr      = configMgr;
    }

    /**
     * Wraps the default parameter value description in order to merge the existing
     * values with the autocomplete values.
     */
    protected static class ValueDescriptionWrapper extends MOUIRealmOwner
            implements MOParameterValueDescriptionInterface {
        private MODefaultParameterValueDescription _wrappedDesc;
        private MOMCFieldAutoCompleteInfo _autoCompleteInfo;

        /**
         * Weak references to the wrapped values and autocomplete items used for the last merge,
         * and to its result. They let getValues reuse the merged array without keeping any of the
         * three arrays alive.
         */
        private Reference _lastParamValues;
        private Reference _lastItems;
        private Reference _lastReturnedValues;

        public ValueDescriptionWrapper(MOMCConnectionDocRealm connectionDocRealm,
                                       MODefaultParameterValueDescription wrappedDesc,
                                       MOMCFieldAutoCompleteInfo autoCompleteInfo,
                                       MOParameterInterface parameter) {
            super(connectionDocRealm);
            _autoCompleteInfo = autoCompleteInfo;
            _wrappedDesc = wrappedDesc;

            // Set the MODefaultParameterValueDescription's parameter to the wrapper itself rather
            // than to its wrapped parameter.
            _wrappedDesc.setParameter(parameter);
        }

        public MOMCFieldAutoCompleteInfo getAutoCompleteInfo() {
            return _autoCompleteInfo;
        }

        public MODefaultParameterValueDescription getWrappedDescription() {
            return _wrappedDesc;
        }

        public JComponent getEditorComponentForActionListener(ActionListener listener) {
            return getWrappedDescription().getEditorComponentForActionListener(listener);
        }

        /**
         * Because the constructor set the wrapped description's parameter, this returns the outer
         * wrapper that was passed in, not the raw parameter.
         */
        public MOParameterInterface getParameter() {
            return getWrappedDescription().getParameter();
        }

        /**
         * Without autocomplete info the wrapped values are returned as they are. Otherwise the
         * cached merged array is reused only while it is still reachable and both input arrays are
         * the same objects used last time; a new array from either source, or a cleared reference,
         * triggers a fresh merge. An empty item list skips merging and returns the wrapped array
         * itself.
         */
        public MOParameterValueInterface[] getValues() {
            MOParameterValueInterface retVal[] = null;
            MOMCFieldAutoCompleteInfo info = getAutoCompleteInfo();

            if(info != null) {
                if(_lastReturnedValues != null)
                    retVal = (MOParameterValueInterface[])_lastReturnedValues.get();

                MOParameterValueInterface values[] = getWrappedDescription().getValues();
                String items[] = info.getAutoCompleteItems();

                // The comparison is by identity, so a source that builds a new array on each call
                // causes a merge every time.
                if(retVal == null ||
                   (_lastItems == null) ||
                   (_lastParamValues == null)||
                   (values != _lastParamValues.get()) ||
                   (items != _lastItems.get())) {
                    _lastItems = new WeakReference(items);
                    _lastParamValues = new WeakReference(values);

                    retVal = (items.length > 0? _mergeValues(values, items): values);
                    _lastReturnedValues = new WeakReference(retVal);
                }
            } else
                retVal = getWrappedDescription().getValues();

            return retVal;
        }

        public Integer getMaxCharacters() {
            return getWrappedDescription().getMaxCharacters();
        }

        public MOParameterValueInterface getValueWithName(String name) {
            return getWrappedDescription().getValueWithName(name);
        }

        public MOParameterValueInterface[] getInitialValues() {
            return getWrappedDescription().getInitialValues();
        }

        public boolean shouldAllowCustomValues() {
            return getWrappedDescription().shouldAllowCustomValues();
        }

        public boolean shouldAutoSelectFirstValue() {
            return getWrappedDescription().shouldAutoSelectFirstValue();
        }

        public boolean shouldRequireIntegerValues() {
            return getWrappedDescription().shouldRequireIntegerValues();
        }

        public Object getAttributeForKey(Object key) {
            return getWrappedDescription().getAttributeForKey(key);
        }

        public void setAttribute(String attribute, Object value) {
            getWrappedDescription().setAttribute(attribute,value);
        }

        public int hashCode() {
            return getWrappedDescription().hashCode();
        }

        /**
         * Mirrors the outer equals: another ValueDescriptionWrapper is unwrapped before the
         * descriptions are compared, so equality and hashCode both rest on the wrapped
         * description.
         */
        public boolean equals(Object other) {
            boolean retVal = other == this;

            if(!retVal && ((valueDescriptionInterfaceClass == null ?
                valueDescriptionInterfaceClass = classForName("com.dalnefen.views.parameter.MOParameterValueDescriptionInterface"):
                valueDescriptionInterfaceClass).isInstance(other))){
                MOParameterValueDescriptionInterface otherDesc = ((valueDescriptionWrapperClass == null?
                        valueDescriptionWrapperClass = classForName("com.dalnefen.merlin.client.metadata.MOMCDatabaseFieldParameterWrapper$ValueDescriptionWrapper"):
                        valueDescriptionWrapperClass).isInstance(other)?
                            ((ValueDescriptionWrapper)other).getWrappedDescription():
                            (MOParameterValueDescriptionInterface)other);
                MOParameterValueDescriptionInterface wrapped = getWrappedDescription();

                retVal = wrapped.equals(otherDesc);
            }

            return retVal;
        }

        public String toString() {
            return getWrappedDescription().toString();
        }

        /**
         * Marks values that came from the autocomplete list; it adds only a constructor to
         * MOCustomParameterValue.
         */
        private static class _AutoCompleteParameterValue extends MOCustomParameterValue {
            public _AutoCompleteParameterValue(MOUIRealm uiRealm, String item) {
                super(uiRealm, item);
            }
        }

        /**
         * Each autocomplete string becomes a new value object in this wrapper's UI realm.
         */
        private MOParameterValueInterface _createParameterValueFor(String item) {
            return new _AutoCompleteParameterValue(uiRealm(),item);
        }

        /**
         * Orders parameter values by their text with String.compareTo, so the order is
         * case-sensitive and texts that compare equal count as duplicates. A null first text sorts
         * after, two null texts are equal, and non-value objects compare equal only to themselves.
         */
        private static class _ParameterValueComparator implements Comparator {
            public int compare(Object obj1, Object obj2) {
                int retVal = 1;

                if((parameterValueInterfaceClass == null?
                        parameterValueInterfaceClass = classForName("com.dalnefen.views.parameter.MOParameterValueInterface"):
                        parameterValueInterfaceClass).isInstance(obj1) &&
                   (parameterValueInterfaceClass == null?
                        parameterValueInterfaceClass = classForName("com.dalnefen.views.parameter.MOParameterValueInterface"):
                        parameterValueInterfaceClass).isInstance(obj2)) {
                    MOParameterValueInterface f = (MOParameterValueInterface)obj1;
                    MOParameterValueInterface s = (MOParameterValueInterface)obj2;

                    String firstText = f.getText();
                    String secondText = s.getText();

                    if(firstText != secondText)
                        retVal = (firstText == null? retVal: firstText.compareTo(secondText));
                    else
                        retVal = 0;
                }
                else
                    retVal = (obj2 == obj1? 0: retVal);

                return retVal;
            }
        }

        /**
         * Existing values go in first, so when an autocomplete item has the same text as an
         * existing value the TreeSet keeps the existing value and discards the item. For example,
         * values with texts b and a plus items a and c give a, b, c, where a is the original value
         * and c is a new autocomplete value. Duplicates within the values themselves collapse too.
         */
        private MOParameterValueInterface[] _mergeValues(MOParameterValueInterface[] values,String[] autoCompleteItems) {
            TreeSet sortedSet = new TreeSet(new _ParameterValueComparator());

            for(int i = 0;i < values.length;i++)
                sortedSet.add(values[i]);
            for(int i = 0;i < autoCompleteItems.length;i++)
                sortedSet.add(_createParameterValueFor(autoCompleteItems[i]));

            return (MOParameterValueInterface[])sortedSet.toArray(new MOParameterValueInterface[sortedSet.size()]);
        }

    }
    /**
     * Loads a class by name and rethrows a missing class as NoClassDefFoundError, with the
     * original exception as its cause, so callers need no checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
