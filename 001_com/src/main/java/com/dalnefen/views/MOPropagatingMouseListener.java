package com.dalnefen.views;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 *
 * As with MOPropagatingEventListener, this class is a mouse listener that passes received events on to components
 * which are children of the component to which the listener was attached. Events are delivered to the children whose
 * bounds contain the event position and which have mouse listeners of their own. Children without mouse listeners
 * that are containers are searched for descendants that do have them. When forwarding to all children, the bounds
 * are not checked.</p>
 */

public class MOPropagatingMouseListener extends MOPropagatingEventListener implements MouseListener, MouseMotionListener {


    /**
     *
     * Creates a new instance.</p>
     *
     */
    public MOPropagatingMouseListener() {
        super();
        _init();
    }

    /**
     *
     * Creates a new instance using the specified value for the propagate events flag.</p>
     *
     */
    public MOPropagatingMouseListener(boolean propagateEventsFlag) {
        super(propagateEventsFlag);
        _init();
    }


    //**********************************************************************
    // Public methods (ovveridden from superclass)
    //**********************************************************************

    /**
     *
     * Determines which child components should be sent a copy of the event specified. Any child whose bounds match the
     * location of the event and which has a mouse listener is returned. For matching children without mouse listeners,
     * their descendants are searched instead. If no component was found, an empty list is returned.
     *
     */
    public List getAffectedChildComponents(AWTEvent event) {
        // The cast assumes only mouse events reach this listener; any other event type throws
        // ClassCastException here.
        MouseEvent me = (MouseEvent)event;
        LinkedList retVal = new LinkedList();
        Component comp = me.getComponent();

        // Only a container can have children, so any other source yields an empty list.
        if (Container.class.isInstance(comp)) {
            Component comps[] = ((Container)comp).getComponents();
            int i;
            Point loc = me.getPoint();;
            boolean isForwardingToAll = isForwardingToAllChildren();

            for (i = 0;i < comps.length;i++) {
                Component c = comps[i];
                Rectangle b = comps[i].getBounds();

                // When forwarding to all children, the bounds test is skipped and every child is
                // considered whatever the event position.
                if (isForwardingToAll || b.contains(loc)) {
                    // A child with its own mouse listener is taken as the target and its
                    // descendants are not searched.
                    if (c.getMouseListeners().length > 0) {
                        retVal.add(comps[i]);
                    }
                    else if (Container.class.isInstance(c)) {
                        // The event point is in this component's coordinates; subtracting the
                        // child's location gives child coordinates, e.g. point (50,40) with a
                        // child at (10,10) becomes (40,30).
                        Point cl = c.getLocation();
                        List compList =
                            findMouseEnabledDescendant((Container)c,
                                                       new Point(loc.x - cl.x, loc.y - cl.y),
                                                       new LinkedList());

                        // Descendants come back as a flat list, so one event can reach several
                        // nested components.
                        retVal.addAll(compList);
                    }
                }
            }
        }
        return retVal;
    }


    /**
     *
     * Copies the source event but translates it to be relative to the top left corner of the child component specified.
     * If the event specified is not a MouseEvent, or no component is given, the source event is returned unchanged.
     *
     */
    public AWTEvent translateEventForComponent(AWTEvent sourceEvent, Component childComponent, Object routedFrom) {
        AWTEvent retVal = sourceEvent;

        if (MouseEvent.class.isInstance(sourceEvent) && (childComponent != null)) {
            MouseEvent me = (MouseEvent)sourceEvent;
            Point loc = me.getPoint();
            Component eventComp = me.getComponent();
            // Conversion goes through the hierarchy, so it also holds for descendants several
            // levels below the event source.
            Point childLoc = SwingUtilities.convertPoint(eventComp, loc.x, loc.y, childComponent);

            // The original source is carried along so a receiver can tell a routed event from one
            // delivered to it directly.
            retVal =
                new MORoutedMouseEvent(childComponent,
                                       me.getID(),
                                       me.getWhen(),
                                       me.getModifiers(),
                                       childLoc.x, childLoc.y,
                                       me.getClickCount(),
                                       me.isPopupTrigger(),
                                       me.getButton(),
                                       routedFrom,
                                       sourceEvent.getSource());
        }
        return retVal;
    }



    //**********************************************************************
    // Event delivery methods
    //**********************************************************************


    public void mouseClicked(MouseEvent e) {
        conditionallyPropagateEvent(e);
    }


    public void mouseDragged(MouseEvent e) {
        conditionallyPropagateEvent(e);
    }


    /**
     * Enter and exit are left alone because each child already receives its own enter and exit
     * events from AWT.
     */
    public void mouseEntered(MouseEvent e) {
        // Enter events are not propagated.
    }


    public void mouseExited(MouseEvent e) {
        // Exit events are not propagated.
    }


    public void mouseMoved(MouseEvent e) {
        conditionallyPropagateEvent(e);
    }


    public void mousePressed(MouseEvent e) {
        conditionallyPropagateEvent(e);
    }


    public void mouseReleased(MouseEvent e) {
        conditionallyPropagateEvent(e);
    }


    //**********************************************************************
    // Protected methods
    //**********************************************************************

    protected List findMouseEnabledDescendant(Container parentContainer, Point parentLocation, List foundList) {
        Component comps[] = parentContainer.getComponents();
        boolean isForwardingToAll = isForwardingToAllChildren();

        for (int i = 0;i < comps.length;i++) {
            Component c = comps[i];
            Rectangle b = comps[i].getBounds();
            boolean doesContain = b.contains(parentLocation);

            if (isForwardingToAll || doesContain) {
                if (c.getMouseListeners().length > 0) {
                    foundList.add(c);
                }
                else if (Container.class.isInstance(c)) {
                    // Shifts the point into the child's coordinate space before descending one
                    // level.
                    Point cl = c.getLocation();
                    foundList =
                        findMouseEnabledDescendant((Container)c,
                                                   new Point(parentLocation.x - cl.x, parentLocation.y - cl.y),
                                                   foundList);
                }
            }
        }
        return foundList;
    }


    private void _init() {
    }

}
