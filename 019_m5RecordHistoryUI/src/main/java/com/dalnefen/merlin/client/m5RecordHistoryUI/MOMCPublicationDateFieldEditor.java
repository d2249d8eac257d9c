package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCExpandableDateFieldEditor;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.AbstractButton;

/**
 * An editor for fields that specifically
 * represent publication dates.
 * 
 * <p>Extends the expandable date editor with a button that
 * sets the value to tomorrow's date.
 */
public class MOMCPublicationDateFieldEditor
   extends MOMCExpandableDateFieldEditor
{
   // +++++
   // +++++ CONSTANTS
   // +++++

   /** The localizable tooltip string for the tomorrow button */
   public static final String TOMORROW_BUTTON_TOOLTIP
      = "Insert tomorrow's date";

   // +++++
   // +++++ CONSTRUCTORS
   // +++++

   /**
    * Creates a new publication date editor.
    */
   public MOMCPublicationDateFieldEditor() {
      super();
      _init();
   }

   // +++++
   // +++++ ACCESSING
   // +++++

   /**
    * Returns the button that sets the editor's value to tomorrow's date.
    */
   public AbstractButton getTomorrowButton() {
      if (_tomorrowButton == null) {
         // The empty anonymous subclass gives the button its own concrete class. The style path
         // below applies to this button.
         _tomorrowButton = new MOIconButton() {};

         _tomorrowButton.setEnabled(this.isEnabled());
         _tomorrowButton.addActionListener(new _TomorrowAction());

         try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.tomorrowbutton");
            style.addComponent(_tomorrowButton);
         } catch (MOStyleException se) {
            // just unstylized icon button
            se.printStackTrace();
         }
      }

      return _tomorrowButton;
   }

   // +++++
   // +++++ OVERRIDDEN (MOMCExpandableDateFieldEditor)
   // +++++

   public Component getOptionalEditorControl() {
      return this.getTomorrowButton();
   }

    /** 
     * Sets the window controller for this editor.
     *
     * @param winController the new window controller for this editor
     */
   public void setWindowController(MOMCDatabaseViewWindowControllerInterface winController) {
      super.setWindowController(winController);
      if (winController != null) {
         // Localizing needs uiRealm(), which the null check guards against, so the tooltip is set
         // only for a non-null controller.
         this.getTomorrowButton().setToolTipText(this.uiRealm().localizer().localize(this, TOMORROW_BUTTON_TOOLTIP));
      }
   }

   public void setEnabled(boolean isEnabled) {
      super.setEnabled(isEnabled);
      // Enabled only when the editor is enabled and the value is editable, matching the check in
      // updatePopupTriggerState.
      this.getTomorrowButton().setEnabled(this.isEnabled() && this.confirmEditability(this.isValueEditable()));
   }

   protected void updatePopupTriggerState() {
      super.updatePopupTriggerState();
      this.getTomorrowButton().setEnabled(this.isEnabled() && this.confirmEditability(this.isValueEditable()));
   }

   // +++++
   // +++++ INNER CLASSES
   // +++++

   /**
    * Implements the logic for actuating the tomorrow selection button.
    */
   private class _TomorrowAction
      implements ActionListener
   {
      public void actionPerformed(ActionEvent ae) {
         MOMCPublicationDateFieldEditor.this.setValue(this._getTorrrowDate());
         MOMCPublicationDateFieldEditor.this.editingDidComplete();
      }

      private Calendar _getTorrrowDate() {
         Calendar retVal = Calendar.getInstance();

         // Lenient mode rolls day 32 into the next month, so adding one to the last day of a month
         // or year gives the following first day. For example, 31 Dec becomes 1 Jan of the next
         // year. The current time of day is kept.
         retVal.setLenient(true);
         retVal.set(Calendar.DATE, retVal.get(Calendar.DATE) + 1);

         return retVal;
      }
   }

   // +++++
   // +++++ PRIVATE METHODS
   // +++++

   private void _init() {
   }

   // +++++
   // +++++ FIELDS
   // +++++

   // initialized lazily upon call to accessors;
   // accessed using accessors
   private AbstractButton   _tomorrowButton;
}
