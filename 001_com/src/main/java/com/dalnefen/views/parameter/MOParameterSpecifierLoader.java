/*
 * Rebuilds parameter specifiers from Properties entries under the parameterspecifier key,
 * resolving names through the parameter set controller. Files, streams and Properties all funnel
 * into loadFromNode, which walks the numbered children 0, 1, 2 and so on, up to the first gap,
 * turning each into a specifier. Values are looked up by name or built as custom objects, with
 * class conversion, URL decoding and nested numbered arrays handled recursively in
 * createValueObject. Finally the controller's required parameters are moved to, or inserted at,
 * the front in their declared order.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.util.MOPropertyNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class MOParameterSpecifierLoader extends MOUIRealmOwner implements MOParameterSpecifierIOConstants
{
    private MOParameterSetController _psController;

    public MOParameterSpecifierLoader(MOParameterSetController psController)
    {
        super(psController.uiRealm());
        _init(psController);
    }

    /**
     * Always asks the controller, so the loader follows whatever realm the controller reports.
     */
    public MOUIRealm uiRealm()
    {
        return parameterSetController().uiRealm();
    }

    public MOParameterSetController parameterSetController()
    {
        return _psController;
    }

    public MOParameterSpecifierInterface[] loadFromFile(File file) throws IOException
    {
        // close runs only after load returns; an exception from load propagates before that.
        InputStream stream = new FileInputStream(file);
        MOParameterSpecifierInterface[] retVal = load(stream);
        stream.close();
        return retVal;
    }

    public MOParameterSpecifierInterface[] loadFromFileWithName(String fileName) throws IOException
    {
        return loadFromFile(new File(fileName));
    }

    public MOParameterSpecifierInterface[] loadFromNode(MOPropertyNode node)
    {
        // A null child is handled downstream and yields only the required-parameter defaults.
        return createParameterSpecifiersFromPropertyNode(node.childWithName(PARAMETER_SPECIFIER));
    }

    public MOParameterSpecifierInterface[] loadFromProperties(Properties props)
    {
        return loadFromNode(new MOPropertyNode(props));
    }

    public MOParameterSpecifierInterface[] load(InputStream stream) throws IOException
    {
        Properties props = new Properties();
        // Properties.load trims the blanks around the separator, so the saver's key = value lines
        // read back as plain key/value pairs.
        props.load(stream);
        return loadFromProperties(props);
    }

    /**
     * Places required parameter i at index i, moving an existing spec there or inserting a default
     * one. Example: required [A, B] with specs [C, B]. A is missing, so a default A goes to index
     * 0, giving [A, C, B]. B is then found at index 2 and moved to index 1, giving [A, B, C].
     */
    protected void addRequiredParameterSpecifierToList(List specs)
    {
        MOParameterInterface[] reqParams = parameterSetController().requiredParameters();
        for (int i=0; i<reqParams.length; i++)
        {
            MOParameterInterface reqParam = reqParams[i];
            boolean didFindInSpecs = false;
            // The snapshot is retaken for each required parameter so that j matches the list
            // positions after earlier moves and inserts.
            MOParameterSpecifierInterface[] specArray = (MOParameterSpecifierInterface[])specs.toArray(new MOParameterSpecifierInterface[specs.size()]);
            for (int j=0; j<specArray.length; j++)
            {
                MOParameterSpecifierInterface spec = specArray[j];
                if (reqParam.equals(spec.getParameter()))
                {
                    if (i != j)
                    {
                        specs.remove(spec);
                        specs.add(i, spec);
                    }
                    didFindInSpecs = true;
                    // Only the first spec naming this parameter is moved; any later duplicates
                    // stay where they are.
                    break;  // out of spec loop
                }
            }

            if (!didFindInSpecs)
            {
                specs.add(i, MOParameterSpecifier.createDefaultSpecifierForParameter(uiRealm(), reqParam));
            }
        }
    }

    /**
     * Parses Date text in the default locale's short date-and-time style and MOTimeValue text with
     * its own parser. Any other class, or a parse failure (which prints a stack trace), returns
     * the input unchanged.
     */
    protected Object coerceToObjectOfKnownType(Class classObj, Object valueParams)
    {
        Object retVal = valueParams;
        try
        {
            if (Date.class.isAssignableFrom(classObj))
            {
                String dateStr = valueParams.toString();
                retVal = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                            .parse(dateStr);
            }
            else if (MOTimeValue.class.isAssignableFrom(classObj))
            {
                retVal = MOTimeValue.fromValueString(uiRealm(), valueParams.toString());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Prefers a public static valueOf(String) whose return type fits the class; for example,
     * Integer with "42" yields Integer 42. Without such a method it falls back to
     * coerceToObjectOfKnownType. A null class or an invocation failure leaves the raw value.
     */
    protected Object createObjectOfClass(Class classObj, Object valueParams)
    {
        Object retVal = valueParams;
        if (classObj != null)
        {
            try
            {
                Method valueOfMethod = classObj.getMethod("valueOf", String.class);
                if (Modifier.isStatic(valueOfMethod.getModifiers()) &&
                    classObj.isAssignableFrom(valueOfMethod.getReturnType()))
                {
                    retVal = valueOfMethod.invoke(null, valueParams.toString());
                }
                else
                {
                    retVal = coerceToObjectOfKnownType(classObj, valueParams);
                }
            }
            catch (NoSuchMethodException nsme)
            {
                // no such method--not a problem
                retVal = coerceToObjectOfKnownType(classObj, valueParams);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * Returns null, so the entry is skipped, when the parameter name is missing or unknown, or
     * when the value is not a MOParameterValueInterface. An entry with no value name yields a raw
     * custom object and is kept only if that object implements the interface. A missing or unknown
     * qualifier defaults to an equivalence qualifier.
     */
    protected MOParameterSpecifierInterface createParameterSpecifier(MOPropertyNode specNode)
    {
        MOParameterSpecifier retVal = null;
        MOParameterSetController psc = parameterSetController();
        MOParameterInterface parameter = null;
        MOParameterQualifierInterface qualifier = null;
        Object value = null;

        // required parameter
        String pName = specNode.get(PARAMETER_PROPERTY);
        if (pName != null)
        {
            parameter = psc.getParameterWithName(pName);
        }

        if (parameter != null)
        {
            // optional qualifier
            String qName = specNode.get(QUALIFIER_PROPERTY);
            if (qName != null)
            {
                qualifier = parameter.getQualifierDescription()
                            .getQualifierWithName(qName);
            }
            if (qualifier == null)
            {
                qualifier = new MOEquivalenceParameterQualifier(uiRealm());
            }

            // value and optional custom value
            value = createValueObject(parameter, specNode);
            if (MOParameterValueInterface.class.isInstance(value))
            {
                retVal = new MOParameterSpecifier(parameter, qualifier, (MOParameterValueInterface)value);
            }
        }

        return retVal;
    }

    /**
     * Numbering must be contiguous from 0, because the loop stops at the first missing index.
     * Children 0, 1 and 3 load only 0 and 1. Entries dropped by createParameterSpecifier still
     * advance the index.
     */
    protected MOParameterSpecifierInterface[] createParameterSpecifiersFromPropertyNode(MOPropertyNode node)
    {
        List specs = new LinkedList();
        if (node != null)
        {
            MOPropertyNode child = null;
            int index = 0;
            do
            {
                child = node.childWithName(new Integer(index).toString());
                if (child != null)
                {
                    MOParameterSpecifierInterface spec = createParameterSpecifier(child);
                    if (spec != null) specs.add(spec);
                    index++;
                }
            }
            while (child != null);
        }

        // Add parameters required for execution into the list of specs
        // if they aren't present.
        addRequiredParameterSpecifierToList(specs);
        return (MOParameterSpecifierInterface[])specs.toArray(new MOParameterSpecifierInterface[0]);
    }

    /**
     * Resolves a named value from the value description. For "Custom", a missing name, or an
     * unknown name that the description accepts as custom, it builds an object from
     * customvalueclass and customvalue instead. The same method reads array items, which carry no
     * value name.
     */
    protected Object createValueObject(MOParameterInterface parameter, MOPropertyNode node)
    {
        Object retVal = null;
        boolean processCustomValue = false;
        String customClass = null;
        Object customVal = null;

        String vName = node.get(VALUE_PROPERTY);
        // A missing name also means custom, which is how array items are read.
        processCustomValue = vName == null || "Custom".equals(vName);
        if (vName != null && !processCustomValue)
        {
            retVal = parameter.getValueDescription()
                        .getValueWithName(vName);
            // An unknown name becomes custom only if the description allows custom values, and
            // then the name text itself is the custom value. Otherwise the result stays null.
            if (retVal == null && vName != null)
            {
                // no value in the value description for the value specified--
                // check to see if the value description allows custom values
                processCustomValue = parameter.getValueDescription().shouldAllowCustomValues();
                if (processCustomValue) customVal = vName;
            }
        }

        if (processCustomValue)
        {
            // custom value
            Class arrayClass = null;
            if (customClass == null)
            {
                // For a name such as [Ljava.lang.Integer;, getArrayClassForString yields the
                // element class. A missing name defaults to String.
                customClass = node.get(CUSTOM_VALUE_CLASS_PROPERTY);

                if (customClass != null)
                {
                    arrayClass = getArrayClassForString(customClass);
                }
                else
                {
                    customClass = String.class.getName();
                }
            }

            // Keeps the unknown value name set above; otherwise reads customvalue, which array
            // entries may lack.
            if (customVal == null)
            {
                customVal = node.get(CUSTOM_VALUE_PROPERTY);
            }

            if (arrayClass != null)
            {
                // array of other values
                List items = new LinkedList();
                MOPropertyNode valueNode = node.childWithName(CUSTOM_VALUE_PROPERTY);
                if (valueNode != null)
                {
                    MOPropertyNode child;
                    int index = 0;
                    do
                    {
                        child = valueNode.childWithName(new Integer(index).toString());
                        if (child != null)
                        {
                            Object itemVal = createValueObject(parameter, child);
                            if (itemVal != null) items.add(itemVal);
                            index++;
                        }
                    }
                    while (child != null);
                }

                // Items come from customvalue.0, customvalue.1 and so on, up to the first gap.
                // They are copied into an array of the element type: items 1 and 2 with element
                // class Integer give Integer[]{1, 2}. Null items are dropped.
                customVal = items.toArray((Object[])Array.newInstance(arrayClass, items.size()));
            }
            else if (customClass != null)
            {
                try
                {
                    // Decoding precedes class conversion, so the saver's URL-encoded text
                    // round-trips; for example, a+b%2Cc becomes "a b,c".
                    String customValEncoding = node.get(CUSTOM_VALUE_ENCODING_PROPERTY);
                    if (customValEncoding != null && URL_ENCODING_VALUE.equals(customValEncoding))
                    {
                        try
                        {
                            customVal = URLDecoder.decode(customVal.toString(), "UTF-8");
                        }
                        catch (UnsupportedEncodingException uee)
                        {
                            uee.printStackTrace();
                        }
                    }
                    // Loads the class without initializing it, through this class's loader. An
                    // unknown class prints a stack trace and keeps the decoded value.
                    customVal = createObjectOfClass(Class.forName(customClass, false, MOParameterSpecifierLoader.class.getClassLoader()), customVal);
                }
                catch (ClassNotFoundException cnfe)
                {
                    cnfe.printStackTrace();
                }
            }

            // Only entries with a value name are wrapped in MOCustomParameterValue. Nameless array
            // items stay raw so that they fit the typed array.
            if (vName != null)
            {
                retVal = new MOCustomParameterValue(uiRealm(), customVal);
            }
            else
            {
                retVal = customVal;
            }
        }

        return retVal;
    }

    /**
     * Accepts JVM array names of the form [Lname; and returns the element class, so
     * [Ljava.util.Date; gives java.util.Date. Primitive or multi-dimensional array names, or a
     * class that cannot be loaded, give null.
     */
    protected Class getArrayClassForString(String stringVal)
    {
        Class retVal = null;
        if (stringVal != null && stringVal.startsWith("[L"))
        {
            int semi = stringVal.lastIndexOf(';');
            if (semi >= 0)
            {
                String className = stringVal.substring(2, semi);
                try
                {
                    retVal = Class.forName(className, false, MOParameterSpecifierLoader.class.getClassLoader());
                }
                catch (ClassNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return retVal;
    }

    private void _init(MOParameterSetController psController)
    {
        _psController = psController;
    }
}
