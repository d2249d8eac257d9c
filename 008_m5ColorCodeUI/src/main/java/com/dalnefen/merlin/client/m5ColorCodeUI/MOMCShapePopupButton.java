/*
 * A small button that opens a popup list of shape icons and shows the chosen shape as its own
 * icon. Construction builds the ShapeListModel first and then the popup list on that model.
 * setShapeIcons swaps the model's array, and the first shape becomes the button's icon if it has
 * none yet. Choosing a list entry copies that entry label's icon onto the button and fires an
 * action event to the button's listeners. The model caches one label per shape, so the list hands
 * back the same label each time.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.views.MOPopupContainer;
import com.dalnefen.views.MOPopupJList;
import com.dalnefen.views.MOPopupJListContainer;
import com.dalnefen.views.MOPopupTriggerButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.WeakHashMap;

import javax.swing.AbstractListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.border.LineBorder;

public class MOMCShapePopupButton extends MOPopupTriggerButton {

    public MOMCShapePopupButton() {
        super();
        _init();
    }

    /**
     * Returns the first child of the popup container, or null when no popup has been set.
     */
    public JList getPopupList()
    {
        MOPopupJListContainer    cont;
        JList                    retVal = null;

        cont = (MOPopupJListContainer  )getPopup();
        if (cont != null) {
            retVal = ( JList  )cont.getComponent(0);
        }
        return retVal;
    }

    /**
     * Never returns null: a model holding no array gives an empty one.
     */
    public MOMCShapeIcon[] getShapeIcons() {
        MOMCShapeIcon[]    retVal;

        retVal = ((ShapeListModel  )getPopupList().getModel()).getShapeIcons();
        if (retVal == null) {
            retVal = new MOMCShapeIcon[0];
        }

        return retVal;
    }

    public void setShapeIcons(MOMCShapeIcon[] shapes) {
        // The test is by identity, and getShapeIcons never returns null, so a null argument always
        // reaches the model. The icon is set only when the button has none, so later lists keep
        // the current choice.
        if (shapes != getShapeIcons()) {
            ((ShapeListModel  )getPopupList().getModel()).setShapeIcons(shapes);
            if (shapes != null && shapes.length > 0 && getIcon() == null) {
                setIcon(shapes[0]);
                repaint();
            }
        }
    }

    /**
     * Reads _shapeModel, so the model must already be assigned; _init sets it before calling this.
     */
    protected MOPopupContainer createPopupContainer() {
        MOPopupJListContainer    retVal;
        JList    selPopup;

        retVal = new MOPopupJListContainer(this);
        selPopup = new MOPopupJList(_shapeModel);
        selPopup.setBorder(new LineBorder(Color.black));
        retVal.add(selPopup);
        retVal.addActionListener(new _SelectionActionListener());

        return retVal;
    }

    protected void loadIconResources() {
    }

    private class _SelectionActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ae)
        {
            MOPopupJListContainer    listContainer;
            Object selection;

            listContainer = (MOPopupJListContainer  )ae.getSource();
            selection = listContainer.getLastSelectedItem();
            // isInstance is false for null, so an empty selection or one that is not a label
            // changes nothing and fires no event.
            if (JLabel .class.isInstance(selection)) {
                Icon selIcon;

                selIcon = ((JLabel  )selection).getIcon();
                setIcon(selIcon);
                fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, getActionCommand()));
            }
        }
    }

    /**
     * The model must come before the popup, because createPopupContainer builds its list on
     * _shapeModel.
     */
    private void _init()
    {
        _shapeModel = new ShapeListModel();
        setPreferredSize(new Dimension(24, 16));
        setPopup(createPopupContainer());
    }

    private ShapeListModel    _shapeModel;

    public static class ShapeListModel extends AbstractListModel {
        public MOMCShapeIcon[]    getShapeIcons() {
            return _icons;
        }

        /**
         * A swap first removes the old range, then adds the new one; for example, replacing 3
         * icons with 5 fires removed 0..2, then added 0..4.
         */
        public void setShapeIcons(MOMCShapeIcon[] icons) {
            if (icons != _icons) {
                if (_icons != null) {
                    fireIntervalRemoved(this, 0, _icons.length - 1);
                }
                _icons = icons;
                if (icons != null) {
                    fireIntervalAdded(this, 0, icons.length - 1);
                }
            }
        }

        public Object getElementAt(int index) {
            MOMCShapeIcon    shape;

            // No null guard: with no icons set getSize is 0, so no index is asked for.
            shape = getShapeIcons()[index];
            return getLabelForShape(shape);
        }

        public int getSize() {
            return getShapeIcons() == null ? 0 : getShapeIcons().length;
        }

        /**
         * The same shape always maps to the same cached label, an opaque label 32 by 16 that shows
         * the shape as its icon.
         */
        public JLabel getLabelForShape(MOMCShapeIcon shape) {
            JLabel    retVal;

            retVal = ( JLabel  )_labelsByShape.get(shape);
            if (retVal == null) {
                retVal = new JLabel(shape);
                retVal.setPreferredSize(new Dimension(32, 16));
                retVal.setOpaque(true);
                _labelsByShape.put(shape, retVal);
            }
            return retVal;
        }

        private MOMCShapeIcon []    _icons;
        private WeakHashMap    _labelsByShape = new WeakHashMap();

    };
}
