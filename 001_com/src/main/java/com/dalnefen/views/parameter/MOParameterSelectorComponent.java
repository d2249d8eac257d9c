package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Generic parameter selector component.
 * Selects a parameter from a control, but does
 * not display the selected parameter value or
 * edit it - you must create a parameter display
 * or editor component for that. 
 */
public class MOParameterSelectorComponent
   extends MOParameterDisplayComponent
{
   public MOParameterSelectorComponent(MOUIRealm uiRealm)
   {
      super(uiRealm);
      _init();
   }
   
   public MOParameterSelectorComponent(MOUIRealm uiRealm,
         MOParameterSetController paramSetController)
   {
      super(uiRealm, paramSetController);
      _init();
   }

   /**
    * Returns the component used to select the parameter
    */
   public MOParameterSetComboBox selectorControl()
   {
      // Built lazily on first call, so every path that needs the combo box (display, selection,
      // configuration) goes through here and gets the same instance.
      if (_selectorControl == null) {
         _selectorControl = createSelectorControl();
         _selectorControl.setOpaque(false);
         add(_selectorControl);
         invalidate();
         revalidate();
      }
      return _selectorControl;
   }

   //
   // ActionListener implementation
   //
   /**
    * Overriden to search the parameter list for matching
    * items
    */
   public void actionPerformed(ActionEvent evt)
   {
      Object source = evt.getSource();
      // Only events from our own selector are handled; the combo box reports typed text as a
      // String, so that case is resolved to a parameter by name below.
      if (source == selectorControl() && 
            JComboBox.class.isInstance(source))
      {
         Object item = ((JComboBox)source).getSelectedItem();
         if (String.class.isInstance(item)) {
            MOParameterSetController pSetController = parameterSetController();
            if (pSetController != null) {
               MOParameterInterface param = 
                  pSetController.getParameterWithName(item.toString());
               if (param != null) {
                  item = param;
               }
            }
         }
         // A String with no matching parameter is ignored, leaving the current selection
         // untouched, while null clears the selection.
         if ((item == null) ||
               MOParameterInterface.class.isInstance(item))
         {
            setSelectedParameter((MOParameterInterface)item);
         }
      }
   }
   
   //
   // MOParameterDisplayComponent implementation
   //
   /**
    * Returns the selector control
    */
   public JComponent parameterDisplayComponent()
   {
      return selectorControl();
   }
   
   /**
    * Ensures the selector control selected item is updated. 
    */
   public void setSelectedParameter(MOParameterInterface param)
   {
      JComboBox selector = selectorControl();
      Object currentItem = selector.getSelectedItem();
      // Skipping an unchanged item avoids a setSelectedItem call, which in a JComboBox fires an
      // action event back into actionPerformed.
      if (currentItem != param) {
         selector.setSelectedItem(param);
      }
      super.setSelectedParameter(param);
   }
   
   /**
    * Creates a new combo box selector for the receiver
    */
   protected MOParameterSetComboBox createComboBoxSelector()
   {
      MOParameterSetComboBox retVal = 
         new MOParameterSetComboBox(parameterSetController());
      retVal.addActionListener(this);
      return retVal;
   }
   
   /**
    * Overriden to create a combo box selector
    */
   protected MOParameterSetComboBox createSelectorControl()
   {
      return createComboBoxSelector();
   }
   
   /**
    * Configures the parameter display component. 
    */
   protected void configureParameterDisplayComponent()
   {
      // Fetched before the superclass call so the selector exists before configuration runs; the
      // active parameter is then pushed to it so it checks the parameter out.
      JComponent comp = parameterDisplayComponent();
      super.configureParameterDisplayComponent();
      if (MOParameterSetComboBox.class.isInstance(comp)) {
         MOParameterInterface param = selectedParameter();
         ((MOParameterSetComboBox)comp).setActiveParameter(param);
      }
   }
   
   private void _init()
   {
   }

   // Member variables   
   private MOParameterSetComboBox _selectorControl;
}
