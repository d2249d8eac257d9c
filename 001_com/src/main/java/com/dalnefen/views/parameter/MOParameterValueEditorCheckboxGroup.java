/*
 * Edits a parameter as a row of check boxes, one per allowed value, placed in an inner component
 * that becomes the container's child. When that inner component is built, the parameter's value
 * description supplies the boxes and the values checked at start. getValueDescription reads the
 * checked boxes back as no value, one value or an array. setValueDescription writes a value map
 * back onto the boxes. Both reach a box through a map from value object to check box.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MOParameterValueEditorCheckboxGroup
   extends MOParameterValueContainer
   implements MOParameterNotificationConstants
{
   public MOParameterValueEditorCheckboxGroup(
      MOUIRealm uiRealm,
      MOParameterInterface parameter)
   {
      super(uiRealm, parameter);
      _init();
   }

   /**
    * Walks the possible values in description order, so selected values keep that order. For
    * example, with a, b, c and boxes a and c checked, "value" holds [a, c]. With only b checked it
    * holds b alone, and with none checked the key is removed from the superclass's map.
    */
   public Map getValueDescription()
   {
      Map retVal = super.getValueDescription();
      MOPVECCheckboxGroup control =
         (MOPVECCheckboxGroup)childComponent();
      List valueList = new LinkedList();
      MOParameterValueInterface[] possibleValues =
         parameter().getValueDescription().getValues();

      for (int i = 0; i < possibleValues.length; i++)
      {
         JCheckBox checkbox =
            control.checkboxForValue(possibleValues[i]);

         if ((checkbox != null)
            && checkbox.isSelected())
            valueList.add(possibleValues[i]);
      }

      if (valueList.size() > 1)
         retVal.put(
            "value",
            (MOParameterValueInterface[])valueList.toArray(
               new MOParameterValueInterface[0]));
      else if (valueList.size() == 1)
         retVal.put("value", valueList.get(0));
      else
         retVal.remove("value");

      return retVal;
   }

   /**
    * Accepts a single value, an array of values, no value (clears every box), or a custom value
    * whose payload is an array of values. All boxes are
    * cleared first, then matching ones checked; a custom value whose payload is not an array
    * clears every box.
    */
   public void setValueDescription(Map valueDesc)
   {
      MOPVECCheckboxGroup control =
         (MOPVECCheckboxGroup)childComponent();

      super.setValueDescription(valueDesc);
      Object valueObj = valueDesc.get("value");
      parameterValueInterfaceClass =
         (parameterValueInterfaceClass == null)
            ? classForName(
                 "com.dalnefen.views.parameter."
                    + "MOParameterValueInterface")
            : parameterValueInterfaceClass;

      // A value that is neither null, an array nor a parameter value skips this whole block and
      // leaves the boxes as they were.
      if ((valueObj == null)
         || (valueObj instanceof Object[])
         || parameterValueInterfaceClass.isInstance(valueObj))
      {
         Object[] array =
            (valueObj instanceof Object[]) ? (Object[])valueObj : null;
         MOParameterValueInterface paramValue =
            (valueObj instanceof Object[])
               ? null
               : (MOParameterValueInterface)valueObj;
         customParameterValueClass =
            (customParameterValueClass == null)
               ? classForName(
                    "com.dalnefen.views.parameter."
                       + "MOCustomParameterValue")
               : customParameterValueClass;

         // isInstance is false for null, so a null value skips both branches and leaves array
         // null; every box is then cleared below.
         if (customParameterValueClass.isInstance(paramValue))
         {
            Object custom =
               ((MOCustomParameterValue)paramValue).getValue();

            if (custom.getClass().isArray())
               array = (Object[])custom;
         }
         else if (paramValue != null)
         {
            array = new Object[1];
            array[0] = paramValue;
         }

         // Clearing first makes the call a full replacement, so boxes not named in array end up
         // unchecked.
         control.setCheckboxesSelected(false);
         if (array != null)
            for (int i = 0; i < array.length; i++)
            {
               parameterValueInterfaceClass =
                  (parameterValueInterfaceClass == null)
                     ? classForName(
                          "com.dalnefen.views.parameter."
                             + "MOParameterValueInterface")
                     : parameterValueInterfaceClass;

               // Elements that are not parameter values, or that have no box in this group, are
               // skipped.
               if (parameterValueInterfaceClass.isInstance(array[i]))
               {
                  JCheckBox checkbox =
                     control.checkboxForValue(
                        (MOParameterValueInterface)array[i]);

                  if (checkbox != null)
                  {
                     checkbox.setSelected(true);
                  }
               }
            }
      }
   }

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
    * Built once, from the value description as it is at that moment. Nothing here rebuilds it, so
    * later changes to the description's values add or remove no boxes.
    */
   protected JComponent getCheckboxGroupControl()
   {
      if (_checkboxGroupView == null)
         _checkboxGroupView =
            new MOPVECCheckboxGroup(
               parameter().getValueDescription());
      return _checkboxGroupView;
   }

   private void _init()
   {
      setChildComponent(getCheckboxGroupControl());
   }

   protected class MOPVECCheckboxGroup
      extends JComponent
      implements FocusListener, ChangeListener
   {
      public MOPVECCheckboxGroup(MOParameterValueDescriptionInterface valueDesc)
      {
         // A null foreground makes Swing inherit the parent's colour. The boxes do the same and
         // are non-opaque so the parent's background shows through.
         setForeground(null);
         _addCheckboxesForValues(valueDesc.getValues());
         _setInitialValues(valueDesc.getInitialValues());
         addFocusListener(this);

         //
         // Have the control itself be skipped
         // in the focus traversal...
         setFocusable(false);
      }

      /**
       * Lookup uses the values' equals and hashCode, so only values equal to those the boxes were
       * built from are found; any other value gives null.
       */
      public JCheckBox checkboxForValue(MOParameterValueInterface value)
      {
         return (JCheckBox)_checkboxByValueMap.get(value);
      }

      /**
       * Touches only direct JCheckBox children, and the group adds its boxes as direct children.
       */
      public void setCheckboxesSelected(boolean flag)
      {
         Component[] components = getComponents();

         for (int i = 0; i < components.length; i++)
         {
            checkBoxClass =
               (checkBoxClass == null)
                  ? classForName("javax.swing.JCheckBox")
                  : checkBoxClass;

            if (checkBoxClass.isInstance(components[i]))
               ((JCheckBox)components[i]).setSelected(flag);
         }
      }

      public void stateChanged(ChangeEvent e)
      {
      }

      /**
       * When the previous focus owner is one of the group's own boxes, focus moves backward past
       * the group. From anywhere else it moves forward, deferred with invokeLater so the transfer
       * runs after this focus event is handled.
       */
      public void focusGained(final FocusEvent fe)
      {
         //
         // If focus comes from one of our own checkboxes, pass it
         // backward; otherwise pass it forward...
         if (isAncestorOf(fe.getOppositeComponent()))
            transferFocusBackward();
         else
            SwingUtilities.invokeLater(
               new Runnable()
               {
                  @Override
                  public void run()
                  {
                     transferFocus();
                  }
               });
      }

      public void focusLost(FocusEvent fe)
      {
      }

      private void _addCheckboxesForValues(MOParameterValueInterface[] values)
      {
         setLayout(_createLayout(values.length));
         for (int i = 0; i < values.length; i++)
            add(_createCheckboxForValue(values[i]));
      }

      private JCheckBox _createCheckboxForValue(MOParameterValueInterface value)
      {
         JCheckBox retVal = new JCheckBox(value.getText());

         retVal.setOpaque(false);
         retVal.setForeground(null);
         _checkboxByValueMap.put(value, retVal);
         return retVal;
      }

      /**
       * Leading-edge flow with 4 pixels between boxes and no vertical gap; boxes wrap onto further
       * rows when the width runs out.
       */
      private LayoutManager _createLayout(int numValues)
      {
         FlowLayout retVal = new FlowLayout();

         retVal.setAlignment(FlowLayout.LEADING);
         retVal.setHgap(4);
         retVal.setVgap(0);
         return retVal;
      }

      /**
       * Checks the boxes for the description's initial values; values without a box are ignored.
       */
      private void _setInitialValues(MOParameterValueInterface[] values)
      {
         for (int i = 0; i < values.length; i++)
         {
            JCheckBox checkbox =
               checkboxForValue(values[i]);

            if (checkbox != null)
               checkbox.setSelected(true);
         }
      }

      /**
       * Filled as each box is created and keyed by the value object.
       */
      private Map _checkboxByValueMap = new HashMap();
   }

   private JComponent _checkboxGroupView;
   /**
    * Class objects resolved by name on first use and shared by all instances.
    */
   static Class parameterValueInterfaceClass;
   static Class customParameterValueClass;
   static Class checkBoxClass;
}
