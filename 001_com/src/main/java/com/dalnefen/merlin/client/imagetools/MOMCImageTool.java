/*
 * Abstract base for image-editing tools that work on the view inside a scroll pane. Subclasses
 * supply the toolbar button, the activation hooks and the cursor resources. The lazily created
 * button holds the tool's enabled state, and changing it notifies property change listeners with
 * an "enabled" event. setActive switches the active state and calls the subclass's activate or
 * deactivate hook. The tool cursor is built once from an image resource and then cached.
 */
package com.dalnefen.merlin.client.imagetools;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public abstract class MOMCImageTool
                implements MOMCImageEditorToolInterface
{
    public MOMCImageTool(JScrollPane imageScrollPane) {
        _init(imageScrollPane);
    }

    public JScrollPane getImageScrollPane() {
        return _imageScrollPane;
    }

    /**
     * Returns the component shown in the scroll pane's viewport, or null when there is no scroll
     * pane.
     */
    public Component getImageComponent() {
        Component retVal = null;
        JScrollPane sp = getImageScrollPane();
        if (sp != null) {
            retVal = sp.getViewport().getView();
        }
        return retVal;
    }

    /**
     * The enabled state lives only on the toolbar button, so calling this creates the button
     * through createButton if needed. Listeners get old and new values as Boolean objects.
     */
    public void setEnabled(boolean flag) {
        boolean curValue = isEnabled();
        if (flag != curValue) {
            Boolean oldValue = new Boolean(curValue);
            getToolbarButton().setEnabled(flag);
            firePropertyChangeEvent(
                "enabled",
                oldValue,
                new Boolean(flag));
        }
    }

    /**
    The subclass should remove all listeners when deactivated,
    and install all listeners when activated.
    */
    public abstract void activateTool();
    public abstract void deactivateTool();

    public abstract AbstractButton createButton();

    /**
     * Listeners are copied into an array before dispatch, so a listener may add or remove
     * listeners while an event is delivered.
     */
    public PropertyChangeListener[] getPropertyChangeListeners() {
        return (PropertyChangeListener[])(
            _listeners.toArray(new PropertyChangeListener[_listeners.size()])
        );
    }

    /**
     * New listeners go to the front, so the most recently added is notified first; the same
     * listener may be added more than once.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        if (l != null) {
            _listeners.add(0, l);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        if (l != null) {
            _listeners.remove(l);
        }
    }

    public void firePropertyChangeEvent(
        String propertyName,
        Object oldValue,
        Object newValue)
    {
        if (_listeners.size() > 0) {
            dispatchEvent(
                new PropertyChangeEvent(
                    this,
                    propertyName,
                    oldValue,
                    newValue
                )
            );
        }
    }


    public abstract KeyStroke getActivationKeystroke();
    public KeyStroke getTemporaryActivationKeystroke() {
        return null;
    }

    public AbstractButton getToolbarButton() {
        if (_button == null) {
            _button = createButton();
        }
        return _button;
    }

    public abstract int getToolbarButtonPosition();

    public boolean isEnabled() {
        return getToolbarButton().isEnabled();
    }

    public boolean isExclusive() {
        return true;
    }

    public boolean isActive() {
        return _isActive;
    }

    public boolean isActivationStateTemporary() {
        return _isTemporaryState;
    }

    /**
     * isTemporary is stored only when the state actually changes; repeating the current state with
     * a different flag is ignored.
     */
    public void setActive(boolean state, boolean isTemporary) {
        if (state != _isActive) {
            _isActive = state;
            _isTemporaryState = isTemporary;
            if (state) {
                activateTool();
            } else {
                deactivateTool();
            }
        }
    }

    public Cursor getMouseOverCursor() {
        return getCursorForTool();
    }

    public abstract String getMacCursorResourceForTool();
    public abstract String getDefaultCursorResourceForTool();

    /**
     * A set mrj.version system property selects the Mac resource; otherwise the default resource
     * is used.
     */
    public String getCursorResourceForTool() {
        String
            cursorResource = null,
            mrjVersion = System.getProperty("mrj.version");

        if (mrjVersion != null) {
            cursorResource = getMacCursorResourceForTool();
        } else {
            cursorResource = getDefaultCursorResourceForTool();
        }
        return cursorResource;
    }

    /**
     * Starts from the default cursor, so a null resource or any exception while loading keeps it.
     * The hotspot is the icon's center: a 32x32 image gives (16,16). The result is cached after
     * the first call.
     */
    public Cursor getCursorForTool() {
        if (_toolCursor == null) {
            _toolCursor = Cursor.getDefaultCursor();
            String resource = getCursorResourceForTool();
            if (resource != null) {
                try {
                    ImageIcon imgIcon = new ImageIcon(getClass().getResource(resource));
                    Point hotSpot =
                        new Point(
                            imgIcon.getIconWidth() / 2,
                            imgIcon.getIconHeight() / 2);
                    _toolCursor =
                        Toolkit.getDefaultToolkit().createCustomCursor(
                            imgIcon.getImage(),
                            hotSpot,
                            this.getClass().getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return _toolCursor;
    }

    protected void dispatchEvent(PropertyChangeEvent pe) {
        PropertyChangeListener[] listeners = getPropertyChangeListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].propertyChange(pe);
        }
    }

    protected void setImageScrollPane(JScrollPane imageScrollPane) {
        if (imageScrollPane != _imageScrollPane) {
            _imageScrollPane = imageScrollPane;
        }
    }

    private void _init(JScrollPane imageScrollPane) {
        setImageScrollPane(imageScrollPane);
    }

    private LinkedList
        _listeners = new LinkedList();

    private AbstractButton
        _button;
    private JScrollPane
        _imageScrollPane;
    private boolean
        _isActive,
        _isTemporaryState;
    private Cursor _toolCursor;
}
