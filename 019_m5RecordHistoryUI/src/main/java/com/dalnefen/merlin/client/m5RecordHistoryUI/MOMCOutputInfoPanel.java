package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A class that contains the components that convey
 *  to the user information about the output of a record history item.
 */
public class MOMCOutputInfoPanel
   extends MOMCAbstractDetailInfoPanel
{
   // +++++
   // +++++ CONSTANTS
   // +++++

   public static final String OUTPUT_TITLE = "Output";

   // +++++
   // +++++ CONSTRUCTOR
   // +++++

   public MOMCOutputInfoPanel(MOUIRealm uiRealm) {
      super(uiRealm);

      // any further initialization goes here...
      this._init();
   }

   // +++++
   // +++++ ACCESSING
   // +++++

   public JComponent getTitlePanel() {
      if (_titleLabel == null) {
         // The title is localized with this panel as the context, using OUTPUT_TITLE as the key.
         String title = this.uiRealm().localizer().localize(this, OUTPUT_TITLE);
         _titleLabel = new JLabel(title);
         _titleLabel.setFocusable(false);
      }
      return _titleLabel;
   }

   public Dimension getPreferredSize() {
      Dimension retVal = super.getPreferredSize();

      // Enforces a minimum height of 128 only when no explicit preferred size was set. The
      // returned Dimension is adjusted in place.
      if (!this.isPreferredSizeSet() && (retVal.height < 128)) {
         retVal.height = 128;
      }

      return retVal;
   }

   // +++++
   // +++++ PRIVATE METHODS
   // +++++

   private void _init() {
      // any further initialization goes here...
   }

   // +++++
   // +++++ FIELDS
   // +++++

   // lazily retrieved, created;
   // accessed via accessors
   private JLabel   _titleLabel;
}
