package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.views.MOTextComponentGroupFocusTraversalPolicy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JComponent;

/**
 * Focus order for a group made of an add/remove panel and its detail panels: forward goes from the
 * add/remove panel into the first detail panel, through the details, then wraps back to the
 * add/remove panel.
 */
public abstract class MOMCAbstractPicuseFocusTraversalPolicy extends MOTextComponentGroupFocusTraversalPolicy
{
    public MOMCAbstractPicuseFocusTraversalPolicy() {
        _init();
    }

    /**
     * Gets the <CODE>JComponent</CODE> used to display the add/remove componentry
     * for a group of <CODE>MOMCAbstractDetailInfoPanel</CODE>
     * To clients of this class, a group of panels and its add/remove panel is
     * considered a logical entity. A concrete subclass must decide how to associate
     * a panel and its add/remove panel.
     *
     * @return - The <CODE>JComponent</CODE> holding the add/remove componentry.
     */
    public abstract JComponent getPicuseAddRemovePanel();

    /**
     * Gets the container of the detail panels controlled by the add/remove panel.
     */
    public abstract JComponent getDetailInfoPanelContainer();

    /**
     * Gets the first detail panel controlled by the add/remove panel. To clients of this
     * class, a group of panels and its add/remove panel is considered a logical entity.
     * A concrete subclass must decide how to associate a panel and its add/remove panel.
     *
     * @return - A <CODE>MOMCAbstractDetailInfoPanel</CODE> instance if this concrete subclass
     * managed the references its own, or null if there's not a panel.
     */
    public abstract MOMCAbstractDetailInfoPanel getFirstDetailInfoPanel();

    /**
     * Gets the last detail panel controlled by the add/remove panel.
     *
     * @return - A <CODE>MOMCAbstractDetailInfoPanel</CODE> instance if this concrete subclass
     * managed the references its own, or null if there's not a panel.
     */
    public abstract MOMCAbstractDetailInfoPanel getLastDetailInfoPanel();

    /**
     * Inside a detail panel it first looks after the child among its siblings, then across the
     * whole detail container; if nothing is found, focus wraps to the add/remove panel.
     */
    public Component getComponentAfter(Container focusCycleRoot, Component child) {
        // This default is always overwritten below; the result is always the found component or
        // the add/remove panel's first focusable component.
        Component retVal = getDefaultComponent(focusCycleRoot);
        Component focusComp = null;

        JComponent addRemovePanel = getPicuseAddRemovePanel();
        if (addRemovePanel.isAncestorOf(child)) {
            // focus on first focusable component in first detail panel
            Container detailInfo = getFirstDetailInfoPanel();
            if (detailInfo != null)
                focusComp = getComponentInPanelAfter(detailInfo, null);
        } else {
            JComponent detailPanel = getDetailInfoPanelContainer();
            if (detailPanel.isAncestorOf(child)) {
                focusComp = getComponentInPanelAfter(child.getParent(), child);
                if (focusComp == null)
                    focusComp = getComponentInPanelAfter(detailPanel, child);
            }
        }

        if (focusComp != null)
            retVal = focusComp;
        else {
            // otherwise, go back to the top
            retVal = getFirstFocusableComponent(addRemovePanel);
        }

        return verifyEnabledTextComponent(retVal);
    }

    /**
     * Mirror of getComponentAfter, searching backward; from the add/remove panel it goes to the
     * last focusable component of the last detail panel.
     */
    public Component getComponentBefore(Container focusCycleRoot, Component child) {
        Component retVal = getDefaultComponent(focusCycleRoot);
        Component focusComp = null;

        JComponent addRemovePanel = getPicuseAddRemovePanel();
        if (addRemovePanel.isAncestorOf(child)) {
            // focus on last focusable component in last detail panel
            Container detailInfo = getLastDetailInfoPanel();
            if (detailInfo != null)
                focusComp = getComponentInPanelBefore(detailInfo, null);
        } else {
            JComponent detailPanel = getDetailInfoPanelContainer();
            if (detailPanel.isAncestorOf(child)) {
                focusComp = getComponentInPanelBefore(child.getParent(), child);
                if (focusComp == null)
                    focusComp = getComponentInPanelBefore(detailPanel, child);
            }
        }

        if (focusComp != null)
            retVal = focusComp;
        else {
            // otherwise, focus on add button
            retVal = getFirstFocusableComponent(addRemovePanel);
        }

        return verifyEnabledTextComponent(retVal);
    }

    public Component getDefaultComponent(Container focusCycleRoot) {
        return getPicuseAddRemovePanel();
    }

    public Component getFirstComponent(Container focusCycleRoot) {
        return getDefaultComponent(focusCycleRoot);
    }

    public Component getInitialComponent(Window window) {
        return getDefaultComponent(window);
    }

    /**
     * With no detail panel the focus cycle root itself is returned.
     */
    public Component getLastComponent(Container focusCycleRoot) {
        // get last focusable component in last panel
        Component retVal = focusCycleRoot;

        MOMCAbstractDetailInfoPanel lastPanel = getLastDetailInfoPanel();
        if (lastPanel != null) {
            retVal = getComponentInPanelBefore(lastPanel, null);
        }

        return verifyEnabledTextComponent(retVal);
    }

    /**
     * A null reference component means the first focusable component in the panel.
     */
    protected Component getComponentInPanelAfter(Container panel, Component after) {
        // The flag is held in a one-element array so recursive calls can share whether the
        // reference component has been passed.
        final boolean[] foundRefComp = new boolean[] { false };
        return _findFocusableComponentInContainerRelativeTo(panel, after, 0, +1, foundRefComp);
    }

    protected Component getComponentInPanelBefore(Container panel, Component before) {
        final boolean[] foundRefComp = new boolean[] { false };
        int lastCompIndex = panel.getComponentCount() - 1;
        return _findFocusableComponentInContainerRelativeTo(panel, before, lastCompIndex, -1, foundRefComp);
    }

    private void _init() {
    }      

    /**
     * Depth-first walk in the given direction; a focusable component is only returned once
     * relToComp has been seen, or at once when relToComp is null. Non-focusable containers are
     * searched recursively, starting from their last child when walking backward.
     */
    private Component _findFocusableComponentInContainerRelativeTo(Container container, Component relToComp,
        int startIndex, int increment, boolean[] outFoundRelToComp)
    {
        Component retVal = null;
        int compCount = container.getComponentCount();
        while ((retVal == null) && (startIndex >= 0) && (startIndex < compCount)) {
            Component comp = container.getComponent(startIndex);
            
            // The reference component itself is never returned, even if focusable.
            if (relToComp != null && comp == relToComp) {
                outFoundRelToComp[0] = true;
            } else if (comp.isFocusable()) {
                if (relToComp == null || outFoundRelToComp[0]) {
                    retVal = comp;
                }
            } else if (Container.class.isInstance(comp)) {
                int childStartIndex = 0;
                if (increment < 0) {
                    int childCount = ((Container)comp).getComponentCount();
                    childStartIndex = childCount - 1;
                }
                retVal = _findFocusableComponentInContainerRelativeTo((Container)comp, relToComp, childStartIndex,
                    increment, outFoundRelToComp);
            }

            startIndex += increment;
        }
        
        return retVal;
    }
}
