/*
 * Supplies the keyboard focus order for the record history panel, cycling between its add/remove
 * panel and the detail panel's info panels, with the publication panel first and the output panel
 * last. Moving forward or backward from inside the add/remove panel jumps into the first or last
 * detail info panel. Moves inside the detail panel search the child's own group first, then the
 * whole detail panel, and wrap back to the add/remove panel when nothing follows. Each lookup
 * re-reads the panels through the history panel given at construction, so the policy follows
 * whatever editor view that panel holds at call time. All container searches share one recursive
 * child walk that carries a found-reference flag.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.views.MOTextComponentGroupFocusTraversalPolicy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JComponent;

public class MOMCHistoryPanelFocusTraversalPolicy
   extends MOTextComponentGroupFocusTraversalPolicy
{
   // +++++
   // +++++ CONSTRUCTORS
   // +++++

   public MOMCHistoryPanelFocusTraversalPolicy(MOMCRecordHistoryPanel historyPanel) {
      _init(historyPanel);
   }

   // +++++
   // +++++ ACCESSING
   // +++++

   public MOMCRecordHistoryPanel getHistoryPanel() {
      return _historyPanel;
   }

   public JComponent getHistoryAddRemovePanel() {
      // Precondition: the history panel's ancillary editor view must be a
      // MOMCAbstractPicuseEditorPanel, otherwise the cast throws ClassCastException; the detail
      // panel lookup below also requires that editor's detail panel to be a
      // MOMCHistoryDetailPanel.
      return ((MOMCAbstractPicuseEditorPanel)getHistoryPanel().getAncillaryDataEditorView()).getAddRemovePanel();
   }

   public MOMCHistoryDetailPanel getHistoryDetailPanel() {
      return (MOMCHistoryDetailPanel)((MOMCAbstractPicuseEditorPanel)getHistoryPanel().getAncillaryDataEditorView()).getDetailPanel();
   }

   public MOMCAbstractDetailInfoPanel getFirstDetailInfoPanel() {
      MOMCHistoryDetailPanel detailPanel = this.getHistoryDetailPanel();
      // The publication panel comes first in the cycle, and the output panel stands in only when
      // there is no publication panel; null is returned when neither exists, and callers check for
      // that.
      MOMCAbstractDetailInfoPanel retVal = detailPanel.getPublicationInfoPanel();

      if (retVal == null) {
         retVal = detailPanel.getOutputInfoPanel();
      }

      return retVal;
   }

   public MOMCAbstractDetailInfoPanel getLastDetailInfoPanel() {
      MOMCHistoryDetailPanel detailPanel = this.getHistoryDetailPanel();
      // Mirror of the first-panel lookup: the output panel is last, and the publication panel is
      // the fallback.
      MOMCAbstractDetailInfoPanel retVal = detailPanel.getOutputInfoPanel();

      if (retVal == null) {
         retVal = detailPanel.getPublicationInfoPanel();
      }

      return retVal;
   }

   // +++++
   // +++++ OVERRIDDEN (FocusTraversalPolicy)
   // +++++

   public Component getComponentAfter(Container focusCycleRoot,
                                      Component  child)
   {
      Component retVal = this.getDefaultComponent(focusCycleRoot);

      Component focusComp = null;
      JComponent addRemovePanel = this.getHistoryAddRemovePanel();

      // Leaving the add/remove panel forward enters the first focusable component of the first
      // detail info panel; the null reference component means any focusable component qualifies.
      if (addRemovePanel.isAncestorOf(child)) {
         Container detailInfo = this.getFirstDetailInfoPanel();

         if (detailInfo != null) {
            focusComp = this.getComponentInPanelAfter(detailInfo, null);
         }
      } else {
         MOMCHistoryDetailPanel detailPanel = this.getHistoryDetailPanel();

         if (detailPanel.isAncestorOf(child)) {
            // The child's own parent is searched first so focus stays within its group. When the
            // child is the last focusable component there, the whole detail panel is walked from
            // the top with a fresh flag, so the reference is met again and the next focusable
            // component after it anywhere in the panel is taken.
            focusComp = this.getComponentInPanelAfter(child.getParent(), child);
            if (focusComp == null) {
               focusComp = this.getComponentInPanelAfter(detailPanel, child);
            }
         }
      }

      if (focusComp != null) {
         retVal = focusComp;
      } else {
         // When nothing follows the child, or the child is in neither panel, focus wraps to the
         // start of the add/remove panel.
         retVal = this.getFirstFocusableComponent(addRemovePanel);
      }

      return this.verifyEnabledTextComponent(retVal);
   }

   public Component getComponentBefore(Container focusCycleRoot,
                                       Component  child)
   {
      Component retVal = this.getDefaultComponent(focusCycleRoot);

      Component focusComp = null;
      JComponent addRemovePanel = this.getHistoryAddRemovePanel();

      if (addRemovePanel.isAncestorOf(child)) {
         Container detailInfo = this.getLastDetailInfoPanel();

         if (detailInfo != null) {
            focusComp = this.getComponentInPanelBefore(detailInfo, null);
         }
      } else {
         MOMCHistoryDetailPanel detailPanel = this.getHistoryDetailPanel();

         if (detailPanel.isAncestorOf(child)) {
            // Same two-stage search as the forward case, with each container's children walked
            // from the end.
            focusComp = this.getComponentInPanelBefore(child.getParent(), child);
            if (focusComp == null) {
               focusComp = this.getComponentInPanelBefore(detailPanel, child);
            }
         }
      }

      if (focusComp != null) {
         retVal = focusComp;
      } else {
         // The backward fallback also lands on the first focusable component of the add/remove
         // panel, not its last.
         retVal = this.getFirstFocusableComponent(addRemovePanel);
      }

      return this.verifyEnabledTextComponent(retVal);
   }

   public Component getDefaultComponent(Container focusCycleRoot) {
      JComponent addRemovePanel = this.getHistoryAddRemovePanel();
      Component editor;

      // When the add/remove panel is a MOMCHistoryAddRemovePanel, its editor view receives focus
      // first; a null editor view falls back to the panel itself.
      if (addRemovePanel instanceof MOMCHistoryAddRemovePanel) {
         editor = ((MOMCHistoryAddRemovePanel)addRemovePanel).getEditorView();
      } else {
         editor = addRemovePanel;
      }

      return (editor != null) ? editor : addRemovePanel;
   }

   public Component getFirstComponent(Container focusCycleRoot) {
      return this.getDefaultComponent(focusCycleRoot);
   }

   public Component getInitialComponent(Window window) {
      return this.getDefaultComponent(window);
   }

   public Component getLastComponent(Container focusCycleRoot) {
      // With no detail info panel, the cycle root itself is returned.
      Component retVal = focusCycleRoot;
      MOMCAbstractDetailInfoPanel lastPanel = this.getLastDetailInfoPanel();

      if (lastPanel != null) {
         retVal = this.getComponentInPanelBefore(lastPanel, null);
      }

      return this.verifyEnabledTextComponent(retVal);
   }

   // +++++
   // +++++ PROTECTED METHODS
   // +++++

   protected Component getComponentInPanelAfter(Container panel,
                                                Component afterComp)
   {
      // A one-element array, so the recursive walk can report across nesting levels that the
      // reference component has already been passed.
      boolean[] foundRefComp = new boolean[1];
      return this._findFocusableComponentInContainerRelativeTo(panel,
                                                               afterComp,
                                                               0, // start at beginning
                                                               1, // parse forward
                                                               foundRefComp);
   }

   protected Component getComponentInPanelBefore(Container panel,
                                                 Component beforeComp)
   {
      boolean[] foundRefComp = new boolean[1];
      // An empty panel gives -1, so the walk does not run and null comes back.
      int lastCompIndex = panel.getComponentCount() - 1;
      return this._findFocusableComponentInContainerRelativeTo(panel,
                                                               beforeComp,
                                                               lastCompIndex, // start at end
                                                               -1, // parse backward
                                                               foundRefComp);
   }

   // +++++
   // +++++ PRIVATE METHODS
   // +++++

   private void _init(MOMCRecordHistoryPanel historyPanel) {
      _historyPanel = historyPanel;
   }

   private Component _findFocusableComponentInContainerRelativeTo(Container panel,
                                                                  Component refComp,
                                                                  int startIndex,
                                                                  int increment,
                                                                  boolean[] outFoundRefComp)
   {
      Component retVal = null;
      int compCount = panel.getComponentCount();

      for (
         ;
         (retVal == null) && (startIndex >= 0) && (startIndex < compCount);
         startIndex += increment
      ) {
         Component comp = panel.getComponent(startIndex);

         // Walk rule: the reference component only sets the flag, and a focusable component counts
         // only when there is no reference or the reference was already passed. A non-focusable
         // container is descended, starting from its last child when walking backward; focusable
         // containers and the reference itself are never descended. Example, walking forward with
         // reference B over children [L, B, C], where L is a non-focusable container with no
         // children: L is descended and yields null, B sets the flag, and C is focusable and
         // returned.
         if ((refComp != null) && (comp == refComp)) {
            outFoundRefComp[0] = true;
         } else if (comp.isFocusable()) {
            if ((refComp == null) || outFoundRefComp[0]) {
               retVal = comp;
            }
         } else if (Container.class.isInstance(comp)) {
            int childStartIndex = 0;

            if (increment < 0) {
               int childCount = ((Container)comp).getComponentCount();
               childStartIndex = childCount - 1;
            }

            // A hit inside the nested container also ends this loop, because the loop condition
            // stops as soon as retVal is set.
            retVal = this._findFocusableComponentInContainerRelativeTo((Container)comp,
                                                                       refComp,
                                                                       childStartIndex,
                                                                       increment,
                                                                       outFoundRefComp);
         }
      }

      return retVal;
   }

   // +++++
   // +++++ FIELDS
   // +++++

   // initialized by constructor;
   // accessed using accessors
   private MOMCRecordHistoryPanel _historyPanel;
}
