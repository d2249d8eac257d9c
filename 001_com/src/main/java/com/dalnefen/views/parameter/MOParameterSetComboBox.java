package com.dalnefen.views.parameter;

import com.dalnefen.views.MOAutoCompleteComboBox;

import java.awt.Dimension;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * Wraps an auto-completing combo box so that only
 * the parameter names used by a parameter set are
 * displayed by the combo box.
 * 
 */
public class MOParameterSetComboBox
   extends MOAutoCompleteComboBox
{
   /**
    * Returns 0x0 when params is null or every text is null or empty. Ties keep the first parameter
    * reached. Elements must not be null.
    */
   public static Dimension getPreferredSizeOfLongestParameter(
         MOParameterInterface[] params)
   {
      Dimension retVal = new Dimension(0, 0);
      if (params != null) {
         // If we have parameters, work out which is longest
         String longest = null;
         int longestLen = 0;
         for(int i = 0; i < params.length; i++) {
            String text = params[i].getText();
            int textLen = 0;
            if (text != null) {
               textLen = text.length();
            }
            if (textLen > longestLen) {
               longestLen = textLen;
               longest = text;
            }
         }
         if (longest != null) {
            // Create an array containing the longest
            // string and ask an auto complete combo
            // box for its preferred size 
            String[] longestArray = {longest};
            // A throwaway combo box holding only the longest text is measured, so the width
            // includes the arrow button and borders, not just the text.
            JComboBox cBox = new MOAutoCompleteComboBox(longestArray);
            Dimension cBoxSize = cBox.getPreferredSize();
            retVal.width = cBoxSize.width;
            retVal.height = cBoxSize.height;
         }
      }
      return retVal;
   }
   
   public MOParameterSetComboBox()
   {
      _init(null);
   }
   
   public MOParameterSetComboBox(MOParameterSetController paramSet)
   {
      _init(paramSet);
   }
   
   /**
    * Returns the parameter set created for the receiver
    */
   public MOParameterSetController parameterSetController()
   {
      return _paramSetController;
   }
   
   /**
    * Sets the parameter set created for the receiver
    */
   public void setParameterSetController(
         MOParameterSetController paramSet)
   {
      // Setting the same controller again is a no-op, so the preferred size is only recalculated
      // on a real change.
      if (paramSet != _paramSetController) {
         _paramSetController = paramSet;
         if (paramSet != null) {
            // Set the size to the largest parameter preferred size
            setPreferredSizeForLongestParameter(paramSet.allParameters());
         }
      }
   }
   
   /**
    * Returns the active parameter
    */
   public MOParameterInterface activeParameter()
   {
      return _activeParam;
   }
   
   /**
    * Sets the active parameter for this combo box to
    * the following parameter.
    * NOTE: if you need to set this combo box so that it
    * does NOT have an active parameter, call this method
    * with null as the parameter
    */
   public void setActiveParameter(MOParameterInterface param)
   {
      // Checks the old parameter in before checking the new one out, so this box holds at most one
      // slot at a time. A non-null parameter needs a controller, since the controller is not
      // null-checked.
      if (_activeParam != param) {
         MOParameterSetController paramSet = parameterSetController();
         if (_activeParam != null) {
            paramSet.checkInParameterForObject(_activeParam, this);
         }
         _activeParam = param;
         if (_activeParam != null) {
            paramSet.checkOutParameterForObject(param, this);
         }
      }
      
   }
   
   //
   // Javax.swing.JComboBox implementation
   //
   /**
    * Overriden to return a null object when the text of
    * the returned object is the empty string
    */
   public Object getSelectedItem()
   {
      // An empty editor text counts as no selection, so callers never see "" as a parameter name.
      Object retVal = super.getSelectedItem();
      if ((retVal != null) &&
            (EMPTY_STRING.equals(retVal.toString())) )
      {
         retVal = null;
      }
      return retVal;
   }
   
   /**
    * Overriden to ensure the parameter set is updated when the
    * item is changed.
    */
   public void setSelectedItem(Object item)
   {
      // Only parameter objects change the active parameter; a plain String selection leaves the
      // check-out untouched.
      super.setSelectedItem(item);
      if (MOParameterInterface.class.isInstance(item)) {
         setActiveParameter((MOParameterInterface)item);
      }
   }
   
   /**
    * Sets the preferred size of the receiver to the preferred size
    * of the combo box when the longest parameter name is in it.
    *  
    * If the existing preferred size is bigger than the
    * preferred size for a combo with the longest parameter
    * name in it, the existing preferred size is kept.
    */
   protected void setPreferredSizeForLongestParameter(
         MOParameterInterface[] params)
   {
      // Copied so that changing the width does not alter the Dimension returned by
      // getPreferredSize. The width only ever grows; the height is kept.
      Dimension prefSize = new Dimension(getPreferredSize());
      Dimension longestSize = getPreferredSizeOfLongestParameter(params);
      if (prefSize.width < longestSize.width) {
         prefSize.width = longestSize.width;
      }
      setPreferredSize(prefSize);
   }
   
   /**
    * Returns the lower-cased name of the active parameter if it
    * starts with the given string (ignoring case).
    * Failing that, passes the search on to our superclass
    */
   protected String findAutoCompleteString(String startsWithString)
   {
      String retVal = null;
      MOParameterInterface activeParam = activeParameter();
      if (activeParam != null) {
         String paramName = activeParam.getName().toLowerCase();
         // Lower-casing both sides makes the prefix test case-insensitive, and the lower-cased
         // input is also what the superclass search receives.
         startsWithString = startsWithString.toLowerCase();
         if (paramName.startsWith(startsWithString)) {
            retVal = paramName;
         }
      }
      if (retVal != null) {
         return retVal;
      }
      return super.findAutoCompleteString(startsWithString);
   }
   
   /**
    * Overriden to check the active parameter first, and then
    * the superclass if that fails
    */
   protected Object findModelItemMatching(String itemName)
   {
      Object retVal = null;
      MOParameterInterface activeParam = activeParameter();
      // The active parameter may already be checked out and so missing from the available list, so
      // it is tested before the superclass model search. The match is on its text, not its name.
      if ((activeParam != null) &&
            itemName.equalsIgnoreCase(activeParam.getText()) )
      {
         retVal = activeParam;
      }
      if (retVal == null) {
         retVal = super.findModelItemMatching(itemName);
      }
      return retVal;
   }
   
   /**
    * Overriden to properly set the active parameter for this
    * component if the call is successful
    */
   protected boolean processBestMatchForString(String bestMatch,
         String forString, JTextComponent textComp)
   {
      boolean retVal = super.processBestMatchForString(bestMatch, forString, textComp);
      if (retVal) {
         // bestMatch is looked up by name; if no parameter has that name, null is passed and the
         // active parameter is cleared.
         setActiveParameter(parameterSetController().getParameterWithName(bestMatch));
      }
      return retVal;
   }
   
   /**
    * The controller is set before the model, because the model reads its size and elements from
    * it.
    */
   private void _init(MOParameterSetController paramSet)
   {
      setParameterSetController(paramSet);
      setModel(new _MOPSCBComboBoxModel());
      // Custom values are refused while the box stays editable; typing only picks among existing
      // parameters.
      setShouldAllowCustomValues(false);
      // Stays editable so that autocompletion works
      setEditable(true);
   }

   // Member variable implementations
   private MOParameterInterface _activeParam;
   private MOParameterSetController _paramSetController;
   
   // Inner class implementations
   /**
    * Clears the active parameter when the text no longer matches it.
    */
   private class _MOPSCBRunCheckActiveParameter
      implements Runnable
   {
      public _MOPSCBRunCheckActiveParameter(
            JTextComponent textComp)
      {
         _textComp = textComp;
      }
      
      //
      // java.lang.Runnable implementation
      //
      public void run()
      {
         MOParameterInterface activeParam = activeParameter();
         // Intended to be queued after an edit; a change of text that no longer equals the active
         // parameter's text releases it and closes the popup.
         if ((activeParam != null) &&
               ! _textComp.getText().equalsIgnoreCase(activeParam.getText()) )
         {
            setActiveParameter(null);
            setPopupVisible(false);
         }
      }
      
      private JTextComponent _textComp;
   }
   
   /**
    * Implementation of ComboBoxModel which returns
    * info from the MOParameterSetController.
    */
   private class _MOPSCBComboBoxModel
      extends AbstractListModel
      implements ComboBoxModel
   {
      public _MOPSCBComboBoxModel()
      {
      }

      //
      // Javax.swing.ListModel implementation
      //
      public Object getElementAt(int index)
      {
         MOParameterSetController controller = 
            parameterSetController();
         if (controller != null) {
            return controller.getElementAt(index);
         }
         return null;
      }

      public int getSize()
      {
         MOParameterSetController controller = 
            parameterSetController();
         if (controller != null) {
            return controller.getSize();
         }
         return 0;
      }

      //
      // Javax.swing.ComboBoxModel implementation
      //
      public Object getSelectedItem()
      {
         return _selected;
      }

      public void setSelectedItem(Object item)
      {
         _selected = item;
      }
      
      private Object _selected = null;
   }
   
   // Class variables
   protected static final String EMPTY_STRING = "";
}
