/*
 * Moves keyboard focus through a window's component tree in container order, choosing only
 * components that are both focusable and enabled. A forward or backward move looks for a candidate
 * among the later or earlier siblings of the current component, descending into each sibling's
 * subtree. When a level has nothing left, the move climbs to the parent. Once the climb leaves the
 * focus cycle root, it wraps to the first or last component. Combo box subtrees are never entered,
 * and subclasses can prune other subtrees through canProvideFocusableComponents.
 */
package com.dalnefen.app;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;

import javax.swing.JComboBox;

/**
 * An implementation of FocusTraversalPolicy.
 *
 * Focus moves through the component hierarchy in container order,
 * skipping disabled components and the children of combo boxes.
 */
public class MOFocusTraversalPolicy extends FocusTraversalPolicy
{
    public MOFocusTraversalPolicy()
    {
        _init();
    }


    /**
     * Each recursive call climbs one level. With child nested three deep, up to three sibling
     * searches run before isAncestorOf fails on the root itself, since it holds only for strict
     * descendants. The search then wraps to getFirstComponent. A null child, or one outside the
     * root, goes straight to the wrap.
     */
    public Component getComponentAfter( Container focusCycleRoot, Component child )
    {
        Component retVal = null;

        if (child != null && focusCycleRoot.isAncestorOf(child)) {
            retVal = getNextFocusableComponentInDirection(child, 1);
            if (retVal == null) {
                retVal = getComponentAfter(focusCycleRoot, child.getParent());
            }
        }
        if (retVal == null) {
            retVal = getFirstComponent(focusCycleRoot);
        }
        return retVal;
    }


    /**
     * Mirrors getComponentAfter but searches earlier siblings and wraps to getLastComponent, so a
     * backward step lands on the deepest last candidate of the previous subtree.
     */
    public Component getComponentBefore( Container focusCycleRoot, Component child )
    {
        Component retVal = null;

        if (child != null && focusCycleRoot.isAncestorOf(child)) {
            retVal = getNextFocusableComponentInDirection(child, -1);
            if (retVal == null) {
                retVal = getComponentBefore(focusCycleRoot, child.getParent());
            }
        }
        if (retVal == null) {
            retVal = getLastComponent(focusCycleRoot);
        }
        return retVal;
    }

    /**
     * The default is the same component that getLastComponent yields, not the first one.
     */
    public Component getDefaultComponent(Container focusCycleRoot) {
        return getLastComponent(focusCycleRoot);
    }


    /**
     * Falls back to the root itself when it has no children or no focusable, enabled descendant,
     * so a non-null root never gives null. The first child's subtree is tried before the siblings
     * after it.
     */
    public Component getFirstComponent(Container focusCycleRoot)
    {
        Component retVal = focusCycleRoot;
        int count = focusCycleRoot.getComponentCount();

        if (count > 0) {
            Component child = null;
            Component first = focusCycleRoot.getComponent(0);
            child = getFirstFocusableComponent(first);
            if (child != null) {
                retVal = child;
            } else {
                child = getNextFocusableComponentInDirection(first, 1);
                if (child != null) {
                    retVal = child;
                }
            }
        }
        return retVal;
    }


    public Component getInitialComponent(Window window) {
        return getFirstComponent(window);
    }


    /**
     * Mirrors getFirstComponent, starting from the last child and searching backwards; an empty
     * root is returned as is.
     */
    public Component getLastComponent(Container focusCycleRoot)
    {
        Component retVal = focusCycleRoot;
        int count = focusCycleRoot.getComponentCount();

        if (count > 0) {
            Component child = null;
            Component last = focusCycleRoot.getComponent(count - 1);
            child = getLastFocusableComponent(last);
            if (child != null) {
                retVal = child;
            } else {
                child = getNextFocusableComponentInDirection(last, -1);
                if (child != null) {
                    retVal = child;
                }
            }
        }
        return retVal;
    }


    /**
     * Override to compare a component to any filter applied.
     */
    protected boolean canFocusComponent(Component component)
    {
        return component.isFocusable();
    }


    /**
     * This is a hook for subclasses: returning false hides a component and its whole subtree from
     * both descent searches.
     */
    protected boolean canProvideFocusableComponents(Component comp) {
        return true;
    }


    protected Component getFirstFocusableComponent(Component component)
    {
        if (!canProvideFocusableComponents(component)) {
            return null;
        }
        // A focusable component stops the descent, and its children are not examined even when it
        // is disabled. The null result lets the calling loop move on to the next sibling.
        if (component.isFocusable()) {
            if (component.isEnabled()) {
                return component;
            }
            return null;
        }

        int i;
        Component[] children;
        Component retVal = null;

        if (containerClass().isInstance(component)) {
            Container container = (Container)component;
            // A combo box is treated as having no children, so none of its own child components
            // can be chosen.
            boolean disregardChildren =
                (component instanceof JComboBox) ? true : false;
            if (disregardChildren) {
                children = new Component[0];
            } else {
                children = container.getComponents();
            }
            // Stops at the first child whose subtree yields a candidate.
            for (i=0; (retVal == null) && i<children.length; i++) {
                retVal = getFirstFocusableComponent(children[i]);
            }
        }
        return retVal;
    }


    protected Component getLastFocusableComponent(Component component)
    {
        if (!canProvideFocusableComponents(component)) {
            return null;
        }

        int i;
        Component[] children;
        Component retVal = null;

        if (component.isFocusable()) {
            if (component.isEnabled()) {
                return component;
            }
            return null;
        }

        if (containerClass().isInstance(component)) {
            Container container = (Container)component;
            boolean disregardChildren =
                (component instanceof JComboBox) ? true : false;
            if (disregardChildren) {
                children = new Component[0];
            } else {
                children = container.getComponents();
            }
            // Walks the children from last to first, so the deepest last candidate wins.
            for (i=children.length-1; (retVal == null) && (i>=0); i--) {
                retVal = getLastFocusableComponent(children[i]);
            }
        }
        return retVal;
    }


    /**
     * Looks only among start's siblings. With parent children [A, B, C] and start B, direction 1
     * tries C's subtree and -1 tries A's. A null result tells the caller to climb a level. A combo
     * box parent gives null, so focus never moves between its children.
     */
    protected Component getNextFocusableComponentInDirection(Component start, int direction)
    {
        Component retVal = null;
        Container parent = start.getParent();
        Component[] children;
        int i, startIndex;

        if ((parent != null)
            && (!comboBoxClass().isInstance(parent))) {
            children = parent.getComponents();
            // Finds start by identity; if start is not among its parent's children, startIndex
            // ends at children.length and nothing is searched.
            for (startIndex=0; (startIndex<children.length) &&
                     (children[startIndex] != start); startIndex++) {
            }
            if (startIndex < children.length) {
                for (i=startIndex+direction;
                     (retVal == null) && (i>=0) && (i<children.length);
                     i+=direction) {
                    if (direction > 0) {
                        retVal = getFirstFocusableComponent(children[i]);
                    } else {
                        retVal = getLastFocusableComponent(children[i]);
                    }
                    // ensure start is not returned
                    if (retVal == start) {
                        retVal = null;
                    }
                }
            }
        }
        return retVal;
    }


    /**
     * Uses the same climb-and-wrap search as getComponentAfter.
     */
    public Component searchForComponentAfter(
        Component startFrom, Container focusCycleRoot, Component child)
    {
        Component retVal = null;

        if (child != null && focusCycleRoot.isAncestorOf(child)) {
            retVal = getNextFocusableComponentInDirection(child, 1);
            if (retVal == null) {
                retVal = searchForComponentAfter(startFrom, focusCycleRoot, child.getParent());
            }
        }
        if (retVal == null) {
            retVal = getFirstComponent(focusCycleRoot);
        }
        return retVal;
    }


    private void _init() {
    }


    //// CLASS INIT BLOCK
    static Class containerClass;
    static Class comboBoxClass;

    /**
     * The Class objects are loaded by name on first use and then cached in the static fields.
     */
    static Class containerClass() {
        if (containerClass == null) {
            containerClass = classForName("java.awt.Container");
        }
        return containerClass;
    }

    static Class comboBoxClass() {
        if (comboBoxClass == null) {
            comboBoxClass = classForName("javax.swing.JComboBox");
        }
        return comboBoxClass;
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, with the original exception as its
     * cause.
     */
    static Class classForName(String className) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException cnfe) {
                throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(cnfe));
            }
    }
}
