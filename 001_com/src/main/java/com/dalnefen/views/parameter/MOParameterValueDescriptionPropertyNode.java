/*
 * Describes a parameter's allowed values and editor settings by reading them from a property node,
 * with attributes stored in the superclass taking priority. Each child of the property node
 * becomes one parameter value. getValues builds these values on first use and caches them until
 * setValues replaces them. Initial values are picked from that list by space-separated name.
 * Editors are made on demand, first through a creator found in the creator database by editor
 * class name, then by reflection, and each editor is remembered per action listener. Flag and size
 * attributes may be stored as typed objects or as text, which is parsed when read.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MOPositionablePropertyNode;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOPropertyParseException;
import com.dalnefen.util.MOStringUtilities;

import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

@SuppressWarnings("rawtypes")
public class MOParameterValueDescriptionPropertyNode
   extends MODefaultParameterValueDescription
{
   public static final String ALLOWS_CUSTOM_ATTRIBUTE =
      "allowsCustom";
   public static final String AUTO_SELECT_ATTRIBUTE =
      "autoSelect";
   public static final String INITIAL_VALUE_ATTRIBUTE =
      "initialValue";
   public static final String MAX_CHARACTERS_ATTRIBUTE =
      "maxCharacters";
   public static final String VALUE_EDITOR_CLASS_ATTRIBUTE =
      "editorClass";
   public static final String SHOULD_REQUIRE_INTEGER_VALUES_ATTRIBUTE =
      "shouldRequireIntegerValues";
   /**
    * Loaded by name when the class loads and also kept in comboBoxEditorClass; used only when no
    * editorClass attribute is set.
    */
   protected static final Class DEFAULT_VALUE_EDITOR_CLASS =
      comboBoxEditorClass =
         (MOParameterValueDescriptionPropertyNode.comboBoxEditorClass == null)
            ? classForName(
                  "com.dalnefen.views.parameter."
                     + "MOParameterValueEditorComboBox")
            : MOParameterValueDescriptionPropertyNode.comboBoxEditorClass;

   public MOParameterValueDescriptionPropertyNode(
      MOUIRealm uiRealm,
      MOParameterValueEditorCreatorDatabaseInterface creatorDb,
      MOParameterInterface owner,
      MOPropertyNode valueNode)
   {
      super(uiRealm, owner);
      _init(creatorDb, valueNode);
   }

   public MOParameterValueEditorCreatorDatabaseInterface valueEditorCreatorDatabase()
   {
      return _creatorDb;
   }

   public MOPropertyNode propertyNode()
   {
      return _node;
   }

   /**
    * A component already made for this listener is returned as is, so repeated calls with the same
    * listener share one editor. A null listener is never stored, so each call with null builds a
    * fresh component.
    */
   public JComponent getEditorComponentForActionListener(
      ActionListener listener)
   {
      JComponent component =
         componentForListener(listener);

      if (component == null)
      {
         //
         // Try first by using any registered
         // creator instances...
         component =
            createEditorWithCreator(
               valueEditorCreatorDatabase()
                  .getCreatorForEditorClassName(
                     getEditorComponentClassName()));

         // Reflection runs when no creator is registered or the creator returns null. If that also
         // gives null, nothing is cached and the next call tries again.
         if (component == null)
            component =
               newInstanceOfClass(
                  getEditorComponentClass());

         setComponentForListener(component, listener);
      }

      return component;
   }

   /**
    * Accepts an Integer or text. Text is trimmed, so " 40 " gives 40. A blank or missing attribute
    * gives null, and text that does not parse, such as "forty", gives 0 after the stack trace is
    * printed.
    */
   public Integer getMaxCharacters()
   {
      Integer retVal = null;
      Object value =
         getAttributeForKey(MAX_CHARACTERS_ATTRIBUTE);

      if (value != null)
      {
         if (value instanceof Integer)
            return (Integer)value;

         String strValue = value.toString();

         //
         // Trim whitespace from the ends of the text.
         strValue = MOStringUtilities.trim(strValue);
         if (strValue.length() > 0)
            try
            {
               retVal = Integer.valueOf(strValue);
            }
            catch (NumberFormatException nfe)
            {
               retVal = new Integer(0);
               nfe.printStackTrace();
            }
      }

      return retVal;
   }

   /**
    * Wraps the checked ClassNotFoundException in NoClassDefFoundError, keeping it as the cause, so
    * the lazy lookups and static initializers need no try block.
    */
   static Class classForName(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      }
   }

   /**
    * Rebuilt whenever the cache is null, either because it was never built or because setValues
    * cleared it. Any path that yields no children caches an empty array, so the result is never
    * null.
    */
   public MOParameterValueInterface[] getValues()
   {
      if (_values == null)
      {
         MOPropertyNode node = propertyNode();
         MOPropertyNode[] children = null;

         if (node != null)
         {
            positionablePropertyNodeClass =
               (positionablePropertyNodeClass == null)
                  ? classForName(
                        "com.dalnefen.util.MOPositionablePropertyNode")
                  : positionablePropertyNodeClass;

            //
            // If it's possible, try to get an ordered list of children.
            if (positionablePropertyNodeClass.isInstance(node))
               try
               {
                  // A parse failure while ordering is printed and leaves children null, so the
                  // code drops through to the node's native order below.
                  children =
                     ((MOPositionablePropertyNode)node).orderedChildren();
               }
               catch (MOPropertyParseException pe)
               {
                  pe.printStackTrace();
               }

            //
            // Otherwise fall back on the native order of children. Do this
            // even if we tried to get an ordered list then failed.
            if (children == null)
               children = node.children();

            _values = createParameterValueArray(children);
         }

         if (_values == null)
            _values = new MOParameterValueInterface[0];
      }

      return _values;
   }

   /**
    * Replaces the cache outright, and passing null makes the next getValues rebuild from the
    * property node. getInitialValues and getValuesByNameMap see the replacement because they read
    * through getValues.
    */
   public void setValues(MOParameterValueInterface[] values)
   {
      _values = values;
   }

   /**
    * Splits initialValue on single spaces and keeps, in the given order, each name that matches a
    * value's getName. Unknown names are dropped, and a repeated name appears twice. For example,
    * with values a, b, c and the text "c x a", the result is [c, a].
    */
   @SuppressWarnings("unchecked")
   public MOParameterValueInterface[] getInitialValues()
   {
      MOParameterValueInterface[] retVal =
         new MOParameterValueInterface[0];
      Object attrValue =
         getAttributeForKey(INITIAL_VALUE_ATTRIBUTE);

      if (attrValue != null)
      {
         String value = attrValue.toString();
         MOParameterValueInterface[] values = getValues();
         if (values != null && values.length > 0)
         {
            // Match up the initial value names to the real value objects,
            // skipping names that don't match any value
            Map valuesMap = getValuesByNameMap();
            String[] valueNames = value.split(" ");
            List initialValues = new LinkedList();
            for (int i = 0; i < valueNames.length; i++)
            {
               MOParameterValueInterface valueObj =
                  (MOParameterValueInterface)valuesMap.get(valueNames[i]);
               if (valueObj != null)
                  initialValues.add(valueObj);
            }
            retVal = (MOParameterValueInterface[])initialValues.toArray(retVal);
         }
      }
      return retVal;
   }

   /**
    * Text is read with Boolean.valueOf, so only "true" in any letter case counts; "yes" or "1"
    * read as false. A missing attribute is false. The two methods below follow the same rule.
    */
   public boolean shouldAllowCustomValues()
   {
      boolean retVal = false;
      Object value = getAttributeForKey(ALLOWS_CUSTOM_ATTRIBUTE);

      if (value != null)
      {
         if (!(value instanceof Boolean))
            value = Boolean.valueOf(value.toString());

         retVal = ((Boolean)value).booleanValue();
      }

      return retVal;
   }

   public boolean shouldAutoSelectFirstValue()
   {
      boolean retVal = false;
      Object value = getAttributeForKey(AUTO_SELECT_ATTRIBUTE);

      if (value != null)
      {
         booleanClass =
            (booleanClass == null)
               ? classForName("java.lang.Boolean")
               : booleanClass;

         if (!booleanClass.isInstance(value))
            value = Boolean.valueOf(value.toString());

         retVal = ((Boolean)value).booleanValue();
      }

      return retVal;
   }

   public boolean shouldRequireIntegerValues()
   {
      boolean retVal = false;
      Object value = getAttributeForKey(SHOULD_REQUIRE_INTEGER_VALUES_ATTRIBUTE);

      if (value != null)
      {
         booleanClass =
            (booleanClass == null)
               ? classForName("java.lang.Boolean")
               : booleanClass;

         if (!booleanClass.isInstance(value))
            value = Boolean.valueOf(value.toString());

         retVal = ((Boolean)value).booleanValue();
      }

      return retVal;
   }

   /**
    * Only when the superclass gives null is the key's string form looked up on the property node,
    * so the node supplies defaults for every attribute key above. The property node must therefore
    * be non-null whenever a key is missing from the superclass.
    */
   public Object getAttributeForKey(Object key)
   {
      Object retVal = super.getAttributeForKey(key);

      if (retVal == null)
         // Attempt to get property from default property node
         retVal = propertyNode().get(key.toString());

      return retVal;
   }

   /**
    * Returns null when no creator is registered, which makes getEditorComponentForActionListener
    * fall back to reflection.
    */
   protected JComponent createEditorWithCreator(
      MOParameterValueEditorCreatorInterface creator)
   {
      if (creator != null)
         return creator.createValueEditorForParameter(getParameter());

      return null;
   }

   protected MOParameterValueInterface createParameterValue(
      MOPropertyNode node)
   {
      return new MOParameterValuePropertyNode(uiRealm(), node);
   }

   /**
    * Keeps the input order and length. A null array gives null, which getValues turns into an
    * empty array.
    */
   protected MOParameterValueInterface[] createParameterValueArray(
      MOPropertyNode[] nodes)
   {
      MOParameterValueInterface[] retVal = null;

      if (nodes != null)
      {
         retVal = new MOParameterValueInterface[nodes.length];
         for (int i = 0; i < retVal.length; i++)
            retVal[i] = createParameterValue(nodes[i]);
      }

      return retVal;
   }

   protected JComponent componentForListener(ActionListener listener)
   {
      return (JComponent)_componentByListenerHash.get(listener);
   }

   /**
    * A null component removes the listener's entry instead of storing null, so a null result from
    * componentForListener always means a component must be built.
    */
   protected void setComponentForListener(
      JComponent component,
      ActionListener listener)
   {
      if (listener != null)
      {
         if (component != null)
            _componentByListenerHash.put(listener, component);
         else
            _componentByListenerHash.remove(listener);
      }
   }

   /**
    * With no editorClass attribute the combo box default is used. A name that cannot be loaded
    * prints the exception and returns null instead of the default.
    */
   protected Class getEditorComponentClass()
   {
      Class retVal = null;
      String className = getEditorComponentClassName();

      if (className != null)
      {
         try
         {
            retVal = Class.forName(className);
         }
         catch (ClassNotFoundException cnfe)
         {
            cnfe.printStackTrace();
         }
      }
      else
         retVal = DEFAULT_VALUE_EDITOR_CLASS;

      return retVal;
   }

   protected String getEditorComponentClassName()
   {
      return (String)getAttributeForKey(VALUE_EDITOR_CLASS_ATTRIBUTE);
   }

   /**
    * Keyed by getName. If two values share a name, the later one in getValues order wins.
    */
   protected Map getValuesByNameMap()
   {
      Map retVal = new HashMap();
      MOParameterValueInterface[] values = getValues();
      for (int i = 0; i < values.length; i++)
         retVal.put(values[i].getName(), values[i]);
      return retVal;
   }

   /**
    * Prefers a public constructor taking (MOUIRealm, MOParameterInterface) and passes it this
    * description's realm and parameter. If the class lacks that constructor, the no-argument
    * constructor is used. Reflective failures are printed and give null, and a null class also
    * gives null.
    */
   protected JComponent newInstanceOfClass(Class classObj)
   {
      JComponent retVal = null;
      uiRealmClass =
         (uiRealmClass == null)
            ? classForName("com.dalnefen.app.MOUIRealm")
            : uiRealmClass;
      parameterInterfaceClass =
         (parameterInterfaceClass == null)
            ? classForName(
                 "com.dalnefen.views.parameter."
                    + "MOParameterInterface")
            : parameterInterfaceClass;
      Class[] constArgTypes =
         { uiRealmClass, parameterInterfaceClass };

      if (classObj != null)
         try
         {
            try
            {
               Object[] args =
                  { uiRealm(), getParameter() };
               Constructor constructor =
                  classObj.getConstructor(constArgTypes);
               retVal = (JComponent)constructor.newInstance(args);
            }
            catch (NoSuchMethodException nsme)
            {
               retVal = (JComponent)classObj.newInstance();
            }
         }
         catch (SecurityException se)
         {
            se.printStackTrace();
         }
         catch (InstantiationException ie)
         {
            ie.printStackTrace();
         }
         catch (IllegalAccessException iacce)
         {
            iacce.printStackTrace();
         }
         catch (InvocationTargetException ite)
         {
            ite.printStackTrace();
         }

      return retVal;
   }

   private void _init(
      MOParameterValueEditorCreatorDatabaseInterface creatorDb,
      MOPropertyNode node)
   {
      _creatorDb = creatorDb;
      _node = node;
   }

   private Map _componentByListenerHash =
      new HashMap();
   private MOParameterValueEditorCreatorDatabaseInterface _creatorDb;
   private MOPropertyNode _node;
   private MOParameterValueInterface[] _values;
   /**
    * Class objects looked up by name on first use and then shared by all instances.
    */
   static Class positionablePropertyNodeClass;
   static Class booleanClass;
   static Class uiRealmClass;
   static Class parameterInterfaceClass;
   static Class comboBoxEditorClass;
}
