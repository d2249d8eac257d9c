package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.views.keyphrase.MOKeyPhraseDataInterface;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JCheckBox;
import javax.swing.JList;

/**
 * Adds the Accepted check box to each row of a list. Clicks on the box are handled here, and
 * changes are reported through a callback instead of being applied directly.
 */
public class MOMCTaxonomyListEnhancements extends MOUIRealmOwner implements MOMCTaxonomyConstants
{
   public static final String ACCEPTED_TOOLTIP_TEXT = "Accepted?";

   private String _acceptedToolTip;
   private OptionChangeCallback _callback;
   private MOMCTaxonomyListCellRenderer _cellRenderer;
   private JList _list;


   public MOMCTaxonomyListEnhancements(MOUIRealm uiRealm, JList list, OptionChangeCallback callback)
   {
      super(uiRealm);

      _list = list;
      _callback = callback;
      configureListEnhancements(list);
   }


   public OptionChangeCallback getOptionChangeCallback()
   {
      return _callback;
   }


   public JList getList()
   {
      return _list;
   }


   public JCheckBox getAcceptedCheckBox()
   {
      return getListCellRenderer().getAcceptedCheckBox();
   }


   public boolean isAdminMode()
   {
      return getListCellRenderer().isAdminMode();
   }


   public void setAdminMode(boolean isAdminMode)
   {
      getListCellRenderer().setAdminMode(isAdminMode);
   }


   // *********************** INNER CLASSES   ***********************
   
   protected class ListMouseListener extends MouseAdapter implements MouseMotionListener
   {
      public void mouseClicked(MouseEvent me)
      {
         // A check box was clicked....consume all of the clicks, but we
         // are only concerned with mouse up.
         if (_getIndexForAcceptedCheckBoxHit(me, getAcceptedCheckBox()) >= 0) {
            me.consume();
         }
      }


      public void mouseDragged(MouseEvent me)
      {
      }


      public void mouseMoved(MouseEvent me)
      {
         // We MUST check to see if this event has been 'consumed' by other 
         // mouse listeners.
         if (me.isConsumed()) {
            return;
         }

         JList list = (JList) me.getSource();
         if (_getIndexForAcceptedCheckBoxHit(me, getAcceptedCheckBox()) >= 0) {
            list.setToolTipText(getAcceptedToolTip());
         } else {
            list.setToolTipText(null);
         }
      }


      public void mousePressed(MouseEvent me)
      {
      }


      public void mouseReleased(MouseEvent me)
      {
         // Only an unconsumed left-button release toggles the state.
         if (me.isConsumed() || me.getButton() != MouseEvent.BUTTON1) {
            return;
         }

         JCheckBox cb = getAcceptedCheckBox();
         int acceptedIndex = _getIndexForAcceptedCheckBoxHit(me, cb);
         if (acceptedIndex >= 0) {
            // Only handle left click events while
            // the JCheckBox is both ENABLED and VISIBLE.
            if (!cb.isEnabled() || !cb.isVisible()) {
               return;
            }
            
            JList list = (JList)me.getSource();
            // This assumes the list model holds MOKeyPhraseDataInterface items. The cast fails
            // otherwise.
            MOKeyPhraseDataInterface kpData = 
               (MOKeyPhraseDataInterface)list.getModel().getElementAt(acceptedIndex);
            toggleAcceptedStateForItem(kpData);

            // Only the changed row is repainted.
            list.repaint(list.getCellBounds(acceptedIndex, acceptedIndex));
            me.consume();
         }
      }


      /**
       * Returns the row index when the point falls inside the check box's horizontal span, and -1
       * otherwise. The bounds are taken from the shared render panel, so they hold the same for
       * every row. Only x is tested against the box; the row comes from locationToIndex and its
       * cell bounds must contain the point.
       */
      private int _getIndexForAcceptedCheckBoxHit(MouseEvent me, JCheckBox cb)
      {
         int retVal = -1;

         // Were we over the check box?!!!?
         JList list = (JList)me.getSource();
         Point p = me.getPoint();
         int index = list.locationToIndex(p);
         if (index < 0 || !list.getCellBounds(index, index).contains(p)) {
            return retVal;
         }

         Rectangle b = cb.getBounds();
         if (p.x >= b.x && p.x < b.getMaxX()) {
            // We hit an index.
            retVal = index;
         }

         return retVal;
      }
   }


   // *********************** INTERFACES   ***********************


   public interface OptionChangeCallback
   {
      public void optionDidChange(MOKeyPhraseDataInterface kpData, 
                                  Object key, 
                                  Object curValue, 
                                  Object newValue);
   }


   // *********************** PROTECTED    ***********************


   protected void configureListEnhancements(JList list)
   {
      _cellRenderer = new MOMCTaxonomyListCellRenderer(list.getCellRenderer());
      list.setCellRenderer(_cellRenderer);
      registerMouseListener(list, new ListMouseListener());
   }
               

   protected String getAcceptedToolTip()
   {
      if (_acceptedToolTip == null) {
         // Localized once and then cached.
         _acceptedToolTip = uiRealm().localizer().localize(this, ACCEPTED_TOOLTIP_TEXT);
      }

      return _acceptedToolTip;
   }


   protected MOMCTaxonomyListCellRenderer getListCellRenderer()
   {
      return _cellRenderer;
   }


   protected void registerMouseListener(JList list, ListMouseListener listener)
   {
      // We need our mouse listener to be notified before others. 
      MouseListener[] listeners = list.getMouseListeners();
      for (int i = 0; i < listeners.length; i++) {
         list.removeMouseListener(listeners[i]);
      }

      list.addMouseListener(listener);
      list.addMouseMotionListener(listener);

      for (int i = 0; i < listeners.length; i++) {
         list.addMouseListener(listeners[i]);
      }
   }


   protected void toggleAcceptedStateForItem(MOKeyPhraseDataInterface kpData)
   {
      Boolean accepted = (Boolean)kpData.getKeyPhraseAttributes().get("accepted");
      if (accepted == null) {
         accepted = Boolean.FALSE;
      }
      Object newVal;
      // A missing attribute is treated as false, so the first toggle sets it to true.
      if (accepted) {
         newVal = Boolean.FALSE;
      } else {
         newVal = Boolean.TRUE;
      }

      OptionChangeCallback callback = getOptionChangeCallback();
      // Without a callback the toggle has no effect.
      if (callback != null) {
         callback.optionDidChange(kpData, "accepted", accepted, newVal);
      }
   }

}
