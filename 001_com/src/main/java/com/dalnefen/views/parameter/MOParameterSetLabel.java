package com.dalnefen.views.parameter;

import com.dalnefen.views.MOLabel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import javax.swing.SwingConstants;

/**
 * Wraps a label that displays the current parameter
 * name. It can be told to set the name to another
 * parameter.
 */
public class MOParameterSetLabel
   extends MOLabel
{
   public MOParameterSetLabel()
   {
      _init(null);
   }

   public MOParameterSetLabel(MOParameterSetController paramSet)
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
    * Sets the active parameter for this label to
    * the following parameter.
    * NOTE: if you need to set this label so that it
    * does NOT have an active parameter, call this method
    * with null as the parameter
    */
   public void setActiveParameter(MOParameterInterface param)
   {
      if (_activeParam != param) {
         MOParameterSetController paramSet = parameterSetController();
         if (_activeParam != null) {
            paramSet.checkInParameterForObject(_activeParam, this);
            // The text is cleared before the new parameter is set, so a change to null leaves the
            // label empty.
            setText(null);
         }
         _activeParam = param;
         if (_activeParam != null) {
            // Falls back to the parameter name when the display text is null or empty, so the
            // label is never blank for a set parameter.
            String text = param.getText();
            if ((text == null) || (text.length() == 0)) {
               text = param.getName();
            }
            setText(text);
            // Shows the text before the check-out. The label takes a usage slot like any other
            // owner, and a non-null parameter needs a controller.
            paramSet.checkOutParameterForObject(param, this);
         }
         // Text length changes the layout, so revalidate and repaint follow every real change.
         invalidate();
         revalidate();
         repaint();
      }
   }
   
   protected void configureStyle()
   {
      // A missing "label" style is only printed; the label still works, just without the style.
      try {
	      MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(
	         "label");
	      style.addComponent(this);
      }
      catch(MOStyleException se)
      {
    	  se.printStackTrace();
      }
   }
   
   /**
    * Sets the preferred size of the receiver to the preferred size
    * of a combo box when the longest parameter name is in it.
    */
   protected void setPreferredSizeForLongestParameter(
         MOParameterInterface[] params)
   {
      // Uses combo box metrics so a label and a selector for the same set line up at the same
      // width. With no parameters it becomes 0x0.
      setPreferredSize(
         MOParameterSetComboBox.getPreferredSizeOfLongestParameter(params));
   }
   
   private void _init(MOParameterSetController paramSet)
   {
      // The controller is set first so the size is known before the style is applied.
      setParameterSetController(paramSet);
      setFocusable(false);
      setForeground(null);
      setHorizontalAlignment(SwingConstants.CENTER);
      configureStyle();
   }

   // Member variable implementations
   private MOParameterInterface _activeParam;
   private MOParameterSetController _paramSetController;}
