/*
 * A checkbox column editor. It lazily builds one JCheckBox, maps row values to its checked state,
 * and commits through the inherited callback on every toggle. The editing flag is only stored. It
 * claims a mouse event that lands inside the box's bounds, and it is never picked for first focus.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MOMCEditItemFieldEditorCheckbox
    extends MOMCEditItemAbstractFieldEditor
{
    public MOMCEditItemFieldEditorCheckbox(MOUIRealm uiRealm, Object idObj, int colWidth)
    {
        this(uiRealm, idObj, colWidth, null);
    }

    public MOMCEditItemFieldEditorCheckbox(MOUIRealm uiRealm, Object idObj, int colWidth, Object callback)
    {
        super(uiRealm, idObj, colWidth, callback);
    }

    public boolean isEditing()
    {
        return _isEditing;
    }

    public void setEditing(boolean isEditing)
    {
        _isEditing = isEditing;
    }

    public Object getValue()
    {
        // Always returns a Boolean, whatever type setValue was given.
        return new Boolean( getCheckBox().isSelected() );
    }

    public void setValue(Object value)
    {
        // Null gives false and a Boolean is used as is. A Number is true when its long value is
        // nonzero, so 2 gives true and 0.5 gives false. Any other value goes through
        // Boolean.parseBoolean, so only "true" in any case is true and "yes" gives false.
        boolean isSelected = false;
        if (value != null) {
            if (value instanceof Boolean) {
                isSelected = ((Boolean) value).booleanValue();
            } else if (value instanceof Number) {
                isSelected = ((Number) value).longValue() != 0;
            } else {
                isSelected = Boolean.parseBoolean( value.toString() );
            }
        }

        getCheckBox().setSelected(isSelected);
    }

    public JComponent getEditorComponent()
    {
        return getCheckBox();
    }

    protected void configureCheckBox(JCheckBox cb)
    {
        cb.setHorizontalAlignment(SwingConstants.CENTER);
        cb.setIconTextGap(0);
        // With the content area unfilled, the row's background shows behind the box.
        cb.setContentAreaFilled(false);
        // Each toggle commits at once through the callback, whether or not the editor is in
        // editing mode.
        cb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                commitEditsViaCallback();
            }
        });
    }

    protected JCheckBox createCheckBox()
    {
        return new JCheckBox();
    }

    protected JCheckBox getCheckBox()
    {
        // Created and configured only once, so the action listener is never added twice.
        if (_checkbox == null) {
            _checkbox = createCheckBox();
            configureCheckBox(_checkbox);
        }

        return _checkbox;
    }
    
    public boolean shouldBeginEditingFromMouseEvent(MouseEvent me)
    {
        if (me == null) {
            return false;
        }
        
        Component source = (Component) me.getSource();
        Point sourceLoc = me.getPoint();
        Component editor = getEditorComponent();
        // getBounds is in the parent's coordinates, so the event point is converted into the
        // parent and not into the checkbox.
        Point destLoc = SwingUtilities.convertPoint(source, sourceLoc, editor.getParent());
        
        if ( editor.getBounds().contains(destLoc) ) {
            return true;
        }
        
        return false;
    }

    public boolean isEligibleForFirstFocus()
    {
        // Never eligible, so the panel's default start column skips checkbox columns.
        return false;
    }

    private JCheckBox _checkbox;
    private boolean _isEditing;
}
