package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOTranslucentPalettePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/*
    Floating palette panel that shows an annotation panel for the edit of a video scrubber container.
    The panel lives on the palette layer of the root pane and follows the scrubber container when it
    moves or is resized.  Pressing escape, clicking the close button, or moving focus out of the panel
    commits the annotation and fires a "cancel" action on the annotation panel.
*/
public class MOMCEditFloatingPanel extends MOTranslucentPalettePanel {

    /** 
     * Minimum width of the floating panel, unless a minimum size was set explicitly.
     */
    private static final int _MIN_EDIT_PANEL_HEADER_ELEMENTS_WIDTH = 128;

    /**
     * Minimum height of the floating panel, unless a minimum size was set explicitly.
     */
    private static final int _MIN_EDIT_PANEL_HEADER_PLUS_ONE_ROW_OF_TEXT_HEIGHT = 54;  


    public MOMCEditFloatingPanel(MOUIRealm uiRealm, JRootPane rootPane, MOMCEditVideoScrubberContainer vsc) {
        super(uiRealm);
        _init(rootPane, vsc);
    }

    public JRootPane getRootPane() {
        return _rootPane;
    }

    public JLayeredPane getLayeredPane() {
        return getRootPane().getLayeredPane();
    }

    public MOMCEditVideoScrubberContainer getScrubberContainer() {
        return _editContainer;
    }

    public MOMCEditItemElement getVideoEdit() {
        return getScrubberContainer().getVideoEdit();
    }

    // Convenience type-narrowing accessor.  Use with caution.
    public MOMCEditAnnotationPanel getAnnotationPanel() {
        return (MOMCEditAnnotationPanel) getContentComponent();
    }

    // Move the floating panel so that its top left corner lies just below the provided component:
    // under its horizontal center, or under its left edge for marker scrubber containers.
    // The result is kept inside the layered pane where possible.
    public void positionRelativeTo(Component comp) {
        if (comp != null) {
            JLayeredPane lp = getLayeredPane();
            Dimension compSize = comp.getSize();
            // Origin of the target in layered-pane coordinates; comp's own location is relative to
            // its parent, so the parent chain is summed.
            Point compLoc = getPointInLayeredPane(comp, comp.getLocation());
            Dimension prefSize = getPreferredSize();
            Rectangle b;
            if (MOMCEditMarkerScrubberContainer.class.isInstance(comp)) {  // marker scrubber container
                // Marker containers get the panel under their left edge, 2 pixels below the bottom
                // edge.
                b = new Rectangle(compLoc.x, 
                                  compLoc.y + compSize.height + 2, 
                                  prefSize.width, prefSize.height);
            } else {
                // Other containers anchor at their horizontal center, e.g. a 200-wide container at
                // x=40 puts the panel's left edge at x=140.
                b = new Rectangle(compLoc.x + (compSize.width/2), 
                                  compLoc.y + compSize.height + 2, 
                                  prefSize.width, prefSize.height);
            }

            Dimension lpSize = lp.getSize();
            // Shrinking first keeps the panel at its anchor when it fits; only if the minimum size
            // still overflows is it moved.
            if (b.y + b.height > lpSize.height) {
                // shrink so that we don't get clipped by the bottom
                b.height = lpSize.height - b.y;
            }
            if (b.x + b.width > lpSize.width) {
                // shrink so that we don't get clipped by the right side
                b.width = lpSize.width - b.x;
            }
            // The minimum size wins over the shrink, so a panel near an edge may stay larger than
            // the free space and be shifted instead.
            Dimension minSize = getMinimumSize();
            if (b.width < minSize.width) {
                b.width = minSize.width;
            }
            if (b.height < minSize.height) {
                b.height = minSize.height;
            }
            // Shifting can make y negative when the layered pane is shorter than the minimum
            // height.
            if (b.getMaxY() > lpSize.height) {
                // Still too tall: align with the bottom.
                b.y = lpSize.height - b.height;
            }
            if (b.getMaxX() > lpSize.width) {
                // Still too wide: align with the right side.
                b.x = lpSize.width - b.width;
            }
            setBounds(b);
        }
    }

    /**
     * Must be called to release the panel: the focus manager listener is global and would
     * otherwise keep this panel reachable and reacting to focus changes.
     */
    public void dispose() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                            .removePropertyChangeListener(_propertyChangeListener);
        setRootPane(null);
        // Clearing the container detaches the scrubber listeners and the annotation panel.
        setScrubberContainer(null); // This will remove listeners as well.        
    }

    // Enforce a minimum size unless one was set explicitly.
    public Dimension getMinimumSize() {
        Dimension retVal = super.getMinimumSize();
        if (!isMinimumSizeSet()) {
            if (retVal.width < _MIN_EDIT_PANEL_HEADER_ELEMENTS_WIDTH) {
                retVal.width = _MIN_EDIT_PANEL_HEADER_ELEMENTS_WIDTH;
            }
            if (retVal.height < _MIN_EDIT_PANEL_HEADER_PLUS_ONE_ROW_OF_TEXT_HEIGHT) {
                retVal.height = _MIN_EDIT_PANEL_HEADER_PLUS_ONE_ROW_OF_TEXT_HEIGHT;
            }
        }
        return retVal;
    }

    /**
     * Focus goes straight to the content, since the panel itself is made non-focusable in _init.
     */
    public void requestFocus() {
        getAnnotationPanel().requestFocus();
    }

    protected MOMCEditAnnotationPanel createAnnotationPanel(MOMCEditItemElement edit) {
        MOMCEditAnnotationPanel retVal = new MOMCEditAnnotationPanel(uiRealm(), edit);
        retVal.setBorder(new EmptyBorder(0, 16, 0, 4));
        return retVal;
    }
    private Action _cancelAction;
    /**
     * Created lazily and cached so the close button and the escape key share one action instance.
     */
    protected Action getCancelAction() {
        if (_cancelAction == null) {
            _cancelAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    MOMCEditAnnotationPanel ap = getAnnotationPanel();
                    // Commit runs before the cancel notification so the edited text is saved even
                    // when the panel is dismissed.
                    ap.commit();
                    ap.fireActionPerformed("cancel");
                }
            };
        }
        return _cancelAction;
    }

    protected Point getPointInLayeredPane(Component fromComp, Point point) {
        Point retVal = new Point(point);
        // Stops at the first layered pane; if none is an ancestor, the offsets of the whole chain
        // up to the top are summed.
        while (fromComp != null && !JLayeredPane.class.isInstance(fromComp)) {
            fromComp = fromComp.getParent();
            if (fromComp != null) {
                Point p = fromComp.getLocation();
                retVal.x += p.x;
                retVal.y += p.y;
            }
        }
        return retVal;
    }

    protected void setAnnotationPanel(MOMCEditAnnotationPanel ap) {
        // Before any content is set this is null, so the old-panel step is skipped.
        MOMCEditAnnotationPanel oldPanel = getAnnotationPanel();
        if (oldPanel != null) {
            oldPanel.getAnnotationField().removeComponentListener(_annotationFieldListener);
        }
        // The field listener is attached only after the new panel is installed, so it never
        // watches a field that is not shown.
        setContentComponent(ap);
        revalidate();
        if (ap != null) {
            getAnnotationPanel().getAnnotationField().addComponentListener(_annotationFieldListener);
        }
    }

    protected void setRootPane(JRootPane rootPane) {
        if (rootPane != _rootPane) {
            // Remove ourselves from the old layered pane and repaint the area of the old root pane.
            if (_rootPane != null) {
                JLayeredPane lp = _rootPane.getLayeredPane();
                Rectangle b = _rootPane.getBounds();
                lp.remove(this);
                // The repaint covers the old root pane's bounds so the area the panel occupied is
                // cleared.
                lp.repaint(b.x, b.y, b.width, b.height);
            }
            _rootPane = rootPane;
            if (rootPane != null) {
                JLayeredPane lp = rootPane.getLayeredPane();
                // The palette layer keeps the panel above the default-layer content it annotates.
                lp.add(this, JLayeredPane.PALETTE_LAYER);
            }
        }
    }

    protected void setScrubberContainer(MOMCEditVideoScrubberContainer vsc) {
        if (vsc != _editContainer) {
            if (_editContainer != null) {
                _editContainer.removeComponentListener(_scrubberListener);
                // The parent is read again here; if the container was moved to a different parent
                // since, the listener on the old parent stays attached.
                Component parent = _editContainer.getParent();
                if (parent != null) {
                    parent.removeComponentListener(_scrubberListener);
                }
                setAnnotationPanel(null);
            }
            _editContainer = vsc;
            if (vsc != null) {
                setAnnotationPanel(createAnnotationPanel(vsc.getVideoEdit()));
                // Positioning happens after the annotation panel is installed, so the preferred
                // size used includes the new content.
                positionRelativeTo(vsc);
                _editContainer.addComponentListener(_scrubberListener);
                // Also listen to the parent, so that moving or resizing it
                // repositions the panel.
                Component parent = vsc.getParent();
                if (parent != null) {
                    parent.addComponentListener(_scrubberListener);
                }
            }
        }
    }

    private class _AnnotationFieldListener implements ComponentListener {

        public void componentHidden(ComponentEvent e) { /* Noop */ }
        public void componentMoved(ComponentEvent e) { /* Noop */ }
        public void componentResized(ComponentEvent e) {
            Component c = e.getComponent();
            Rectangle b = c.getBounds();  // bounds of the annotation field within its parent
            // The first resize only records the bounds; repositioning starts from the second event
            // on.
            if (_fieldBounds != null) {
                Dimension prefSize = c.getPreferredSize();
                // Reacts when the field's height changed or it grew beyond its preferred height,
                // i.e. when the text needs more or less room.
                if (b.height != _fieldBounds.height || b.height > prefSize.height) {
                    // Reposition the panel relative to the scrubber container.
                    c.invalidate();  // make sure we revalidate
                    positionRelativeTo(getScrubberContainer());
                    validate();
                    // Now adjust the visibility of the vertical scrollbar.
                    Rectangle cb = c.getBounds();
                    // Expects the field to sit in a viewport inside a scroll pane; any other
                    // parent layout throws a ClassCastException here.
                    JScrollPane sp = (JScrollPane) c.getParent().getParent();
                    JViewport vp = sp.getViewport();
                    Rectangle pb = vp.getBounds();
                    // The scroll bar is shown only when the field is taller than the viewport, so
                    // the panel's own resizing is tried first.
                    if (cb.height > pb.height) {
                        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                    } else {
                        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                    }
                }
            }
            _fieldBounds = b;
        }
        public void componentShown(ComponentEvent e) { /* Noop */ }

        private Rectangle _fieldBounds;
    }

    private class _PropertyChangeListener implements PropertyChangeListener {
        // Dismisses the panel once the permanent focus owner leaves it after having been inside it.
        public void propertyChange(PropertyChangeEvent pe) {
            String prop = pe.getPropertyName();
            // Only permanent focus changes count, so temporary losses such as opening a popup menu
            // do not dismiss the panel.
            if (prop.equals("permanentFocusOwner")) {
                Component owner = (Component) pe.getNewValue();
                // isAncestorOf is false for null, so focus leaving the window also counts as
                // leaving the panel.
                if (isAncestorOf(owner)) {
                    // Something in our panel is getting focus; remember it so we can dismiss
                    // the panel when focus goes to something else.
                    _wasFocussed = true;
                } else if (_wasFocussed) {
                    // Focus has left the panel.  Dismiss it.
                    MOMCEditAnnotationPanel ap = getAnnotationPanel();
                    // While the annotation panel moves focus itself, the dismissal is skipped and
                    // _wasFocussed stays set.
                    if (!ap.isTransferringFocus()) {
                        ap.commit();
                        ap.fireActionPerformed("cancel");
                        _wasFocussed = false;
                    }
                }
            }
        }
        private boolean _wasFocussed = false;
    }

    private class _ScrubberContainerListener implements ComponentListener {
        public void componentHidden(ComponentEvent e) { /* noop */ }
        public void componentMoved(ComponentEvent e) {
            positionRelativeTo(getScrubberContainer());
        }
        public void componentResized(ComponentEvent e) {
            positionRelativeTo(getScrubberContainer());
        }
        public void componentShown(ComponentEvent e) { /* noop */ }
    }

    private JRootPane _rootPane;
    private MOMCEditVideoScrubberContainer _editContainer;
    private _AnnotationFieldListener _annotationFieldListener;
    private _PropertyChangeListener _propertyChangeListener;
    private _ScrubberContainerListener _scrubberListener;

    // Initializer methods
    private void _init(JRootPane rootPane, MOMCEditVideoScrubberContainer vsc) {
        // Listeners are created before setRootPane and setScrubberContainer, which register them.
        _annotationFieldListener = new _AnnotationFieldListener();
        _propertyChangeListener = new _PropertyChangeListener();
        _scrubberListener = new _ScrubberContainerListener();
        setCloseButtonVisible(true);
        getCloseButton().setAction(getCancelAction());
        setRootPane(rootPane);
        setScrubberContainer(vsc);
        setFocusable(false); // the panel itself does not take focus; its content does
        configureKeyboardShortcuts();
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                            .addPropertyChangeListener(_propertyChangeListener);
    }

    private void configureKeyboardShortcuts() {
        // The binding works while any component inside the panel has focus, even though the panel
        // itself is not focusable.
        int mapType = WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        // Escape triggers the cancel action.
        String command = "cancel";
        getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                 command);
        getActionMap().put(command, getCancelAction());
    }
}
