package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemContainer;
import com.dalnefen.views.selection.MOSelectionEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Abstract reorderable item UI container that supports editing display and/or editor values and
 * provides a shape selector control.
 *
 **/
public abstract class MOMCAbstractModelItemContainer
    extends MOMCReorderableItemContainer implements MOMCColorCodeConstants {

    //***************************  Class Methods  ****************************

    /**
     * Returns true iff the two specified objects are different values. Note: considers null values
     * valid:
     * @param obj1 an object to compare. May be null.
     * @param obj2 an object to compare. May be null.
     * @return true iff obj1 and obj2 are different values.
     **/
    public static boolean areValuesDifferent(Object obj1, Object obj2) {

        // The same reference, including two nulls, counts as equal, so null compared with null is
        // never reported as a difference.
        if (obj1 == obj2) {
            return false;
        }
        // When only obj2 is null, equals decides, which is false for it under the equals contract,
        // so the result is true.
        if (obj1 != null) {
            return !obj1.equals(obj2);
        }
        // Only obj1 is null here, and obj2 is not, so the values differ.
        return true;
    }
    

    //*****************************  Constructors  ***************************

    /**
     * Constructs an instance of MOMCAbstractModelItemContainer with the specified UI realm.
     * 
     * @param uiRealm a UI realm for this view.
     **/
    public MOMCAbstractModelItemContainer(MOUIRealm uiRealm) {
        super();
        this._init(uiRealm);
    }

    //******************************  Methods  *******************************


    /**
     * Returns the UI realm for this view.
     * 
     * @return the UI realm for this view.
     **/
    public MOUIRealm uiRealm() {
        return _realm;
    }

    /**
     * Creates and returns an appropriate field name editor component.
     * 
     * @return an appropriate field name editor component.
     **/
    public abstract JComponent createNameEditorComponent();

    /**
     * Creates and returns an appropriate shape selector component.
     * 
     * @return an appropriate shape selector component.
     **/
    public abstract MOMCShapePopupButton createShapeSelectorComponent();

    /**
     * @see #setEditingEnabled(boolean)
     * @see com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemView#canEditItem()
     **/
    public boolean canEditItem() {
        return isEditingEnabled();
    }

    /**
     * @see #canEditItem()
     **/
    public boolean isEditingEnabled() {
        return _isEditingEnabled;
    }

    /**
     * @see #canEditItem()
     **/
    public void setEditingEnabled(boolean isEditingEnabled) {

        // Setting the current value again is a no-op, so the editor and shape selector are not
        // touched and no tooltip is recomputed.
        if (isEditingEnabled != _isEditingEnabled) {
            _isEditingEnabled = isEditingEnabled;
            // Turning editing off while an edit is in progress ends the edit first, so the editor
            // is never left showing with no way to commit.
            if (isEditing()) {
                if (!isEditingEnabled) {
                    this.setEditing(false);
                }
            }
            // A null tooltip clears any disabled tooltip that was set earlier, once editing is
            // enabled again.
            String toolTip = null;

            if (!isEditingEnabled) {
                toolTip = getDisabledTooltip();
            }
            getNameEditorComponent().setEnabled(isEditingEnabled);
            getNameEditorComponent().setToolTipText(toolTip);
            getShapeSelectorComponent().setEnabled(isEditingEnabled);
            getShapeSelectorComponent().setToolTipText(toolTip);
        }
    }

    /**
     * If <var>comp</var> is an instance of JTextField or ComboBox, returns the field editor field
     * for the view. Otherwise returns null.
     * 
     * @param comp a text-fielf-based comonent.
     * @return the field editor field for the view.
     **/
    public JTextField getTextEditorForComponent(JComponent comp) {

        // The class objects are looked up once and cached in static fields that all instances
        // share.
        Class myClass = (_textFieldClass == null)
            ? (_textFieldClass = classForName("javax.swing.JTextField"))
            : _textFieldClass;

        if (myClass.isInstance(comp)) {
            return (JTextField) comp;
        }

        myClass = (_comboBoxClass == null)
            ? (_comboBoxClass = classForName("javax.swing.JComboBox"))
            : _comboBoxClass;

        if (myClass.isInstance(comp)) {
            // For a combo box, the text field is its editor component. The cast assumes the editor
            // is a JTextField and fails otherwise.
            return (JTextField) ((JComboBox) comp).getEditor().getEditorComponent();
        }

        // Callers such as setEditing, addImpl and remove dereference the result without a check,
        // so the name editor must be a text field or a combo box.
        return null;
    }

    /**
     * @return the UI component for displaying the field name.
     **/
    public JComponent getNameDisplayComponent() {

        if (_nameDisplayComp == null) {
            _nameDisplayComp = new JLabel();
            // The label is never focusable, so the focus listener's appearance switching is driven
            // only by the editor and the shape selector.
            _nameDisplayComp.setFocusable(false);
            Font nameDisplayFont = _nameDisplayComp.getFont();

            // The label's font is cleared so that it inherits this container's font, which is set
            // to the label's original font at 11 points.
            _nameDisplayComp.setFont(null);
            this.setFont(nameDisplayFont.deriveFont(11.0F));
        }
        return _nameDisplayComp;
    }

    /**
     * @return the UI component for editing the field name.
     **/
    public JComponent getNameEditorComponent() {
        if (_nameEditorComp == null) {
            _nameEditorComp = createNameEditorComponent();
            // The result is discarded, so this call only checks early that the editor is a text
            // field or combo box, or throws a cast error.
            getTextEditorForComponent(_nameEditorComp);
        }
        return _nameEditorComp;
    }

    /**
     * @return the UI component for selecting a shape.
     **/
    public MOMCShapePopupButton getShapeSelectorComponent() {
        if (_shapeSelector == null) {
            _shapeSelector = createShapeSelectorComponent();
            // The selector starts in the current editing state, because setEditingEnabled only
            // updates it when the state changes.
            _shapeSelector.setEnabled(canEditItem());
        }
        return _shapeSelector;
    }

    /**
     * @see com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemView#isEditing()
     **/
    public boolean isEditing() {

        // The editing state is the focussed appearance itself, so focus changes seen by the focus
        // listener also start and end editing.
        return getFocussedAppearance();
    }

    /**
     * @see com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemView#setEditing(boolean)
     * @see #canEditItem()
     **/
    public void setEditing(boolean isEditing) {

        // A request to edit is turned into a request to stop when editing is disabled.
        if (!canEditItem()) {
            isEditing = false;
        }
        if (isEditing != this.isEditing()) {

            setFocussedAppearance(isEditing);
            if (isEditing) {
                // Focus is requested later on the event thread, after the layout change from
                // setFocussedAppearance, so the editor is visible and can take focus.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        MOMCAbstractModelItemContainer.this
                            .getTextEditorForComponent(
                                MOMCAbstractModelItemContainer.this.getNameEditorComponent())
                            .requestFocus();
                    }
                });
            }
        }
    }

    /**
     * @see com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemView#componentWasDeselected(MOSelectionEvent)
     * @see #setFocussedAppearance(boolean)
     **/
    public void componentWasDeselected(MOSelectionEvent selectionEvent) {

        super.componentWasDeselected(selectionEvent);

        // Events whose target is some other item in the list are ignored here.
        if (selectionEvent.getTarget() == this) {
            this.setFocussedAppearance(false);
            this.getNameDisplayComponent().setForeground(selectionEvent.getForeground());
        }

    }

    /**
     * @see com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemView#componentWasSelected(MOSelectionEvent)
     **/
    public void componentWasSelected(MOSelectionEvent selectionEvent) {

        super.componentWasSelected(selectionEvent);

        if (selectionEvent.getTarget() == this) {
            this.getNameDisplayComponent().setForeground(selectionEvent.getSelectionForeground());
        }
    }

    /**
     * @see java.awt.Component#getPreferredSize()
     **/
    public Dimension getPreferredSize() {
        Dimension retVal = super.getPreferredSize();

        // An explicit preferred size set by the caller is returned unchanged.
        if (!(this.isPreferredSizeSet())) {
            Dimension neededSize = new Dimension(0, 0);
            Insets insets = this.getInsets();

            final JComponent fieldEditor = this.getNameEditorComponent();

            Dimension myPrefSize = fieldEditor.getPreferredSize();
            // The width and height of the name editor plus this container's insets set a lower
            // bound, so the item never shrinks below what the editor needs. For example, an editor
            // 20 high with insets of 2 and 3 needs 25.
            neededSize.height = myPrefSize.height + (insets.top + insets.bottom);
            neededSize.width = myPrefSize.width + (insets.left + insets.right);
            if (neededSize.height > retVal.height) {
                retVal.height = neededSize.height;
            }
            if (neededSize.width > retVal.width) {
                retVal.width = neededSize.width;
            }
        }
        return retVal;
    }

    /**
     * @see java.awt.Container#remove(int)
     **/
    public void remove(int i) {

        // For the name editor, the listener was added to its inner text field in addImpl, so it
        // has to be removed from that same field.
        Component comp = this.getComponent(i);
        if (comp == this.getNameEditorComponent()) {
            this.getTextEditorForComponent((JComponent) comp).removeFocusListener(_focusListener);
        }
        else {
            comp.removeFocusListener(_focusListener);
        }
        super.remove(i);
    }

    /**
     * Hides the name display component and shows the name editor component with its text
     * selected.
     * 
     * @see #deactivateFocussedComponents()
     **/
    protected void activateFocussedComponents() {
        final JComponent displayComp = this.getNameDisplayComponent();

        displayComp.setVisible(false);

        final JComponent editor = this.getNameEditorComponent();

        // The editor takes the display label's font so that switching into edit mode does not
        // change the text size.
        editor.setFont(displayComp.getFont());
        editor.setVisible(true);
        this.getTextEditorForComponent(editor).selectAll();
    }

    /**
     * Adds the initial set of display components.
     **/
    protected void addDefaultComponents() {
        // The display label and the editor share the same grid cell. Only one of them is visible
        // at a time.
        this.add(getShapeSelectorComponent(), getShapeSelectorConstraints());
        this.add(getNameDisplayComponent(), this.getNameConstraints());
        final JComponent editor = getNameEditorComponent();
        // The editor starts hidden, matching the initial state where the view is not focussed.
        editor.setVisible(false);
        this.add(editor, this.getNameConstraints());
    }

    /**
     * Hides the name editor component and shows the name display component.
     * 
     * @see #activateFocussedComponents()
     * @see #setFocussedAppearance(boolean)
     **/
    protected void deactivateFocussedComponents() {

        getNameEditorComponent().setVisible(false);
        getNameDisplayComponent().setVisible(true);
    }

    protected String getDisabledTooltip() {
        // The English text is the localization key and is also the fallback when there is no
        // realm.
        String localizedTip = "This item can only be edited at the server-wide or group-wide level.";

        MOUIRealm uiRealm = this.uiRealm();

        if (uiRealm != null) {
            localizedTip = uiRealm.localizer().localize(this, localizedTip);
        }
        return localizedTip;
    }

    /**
     * Returns the grid bag-layout constraints to be user for the focussable component which displays
     * the list item text.
     * 
     * @return the grid bag-layout constraints to be user for the focussable component which displays
     *         the list item text.
     **/
    protected Object getNameConstraints() {
        GridBagConstraints retVal = new GridBagConstraints();

        retVal.gridx = 1;
        retVal.gridy = 0;
        retVal.gridwidth = 1;
        retVal.gridheight = 1;
        retVal.fill = GridBagConstraints.BOTH;
        retVal.insets.top = 0;
        // A left inset of 8 separates the name column from the shape selector in column 0.
        retVal.insets.left = 8;
        retVal.insets.bottom = 0;
        retVal.insets.right = 0;
        retVal.ipadx = 0;
        retVal.ipady = 0;
        retVal.anchor = GridBagConstraints.LINE_START;
        // The name column takes all extra space. The shape column, with weight 0, keeps its
        // preferred width.
        retVal.weightx = 1.0;
        retVal.weighty = 1.0;
        return retVal;
    }

    /**
     * Returns this view's focussed status.
     * 
     * @return this view's focussed status.
     * @see #setFocussedAppearance(boolean)
     **/
    protected boolean getFocussedAppearance() {
        return _hasFocussedAppearance;
    }

    /**
     * Returns the grid bag-layout constraints to be user for the shape selector component.
     * 
     * @return the grid bag-layout constraints to be user for the shape selector component.
     **/
    protected Object getShapeSelectorConstraints() {
        GridBagConstraints retVal = new GridBagConstraints();

        retVal.gridx = 0;
        retVal.gridy = 0;
        retVal.gridwidth = 1;
        retVal.gridheight = 1;
        retVal.fill = GridBagConstraints.BOTH;
        retVal.insets.top = 0;
        retVal.insets.left = 4;
        retVal.insets.bottom = 0;
        retVal.insets.right = 0;
        retVal.ipadx = 0;
        retVal.ipady = 0;
        retVal.anchor = GridBagConstraints.LINE_START;
        retVal.weightx = 0.0;
        retVal.weighty = 0.0;
        return retVal;
    }

    /**
     * Sets this view's focussed status. If true, shows the components which display this view's
     * name so that they reflect the fact that the view is currently being edited.
     * 
     * @param isFocussed
     *            this view's new focussed status.
     * @see #getFocussedAppearance()
     **/
    protected void setFocussedAppearance(boolean isFocussed) {
        if (isFocussed != _hasFocussedAppearance) {
            _hasFocussedAppearance = isFocussed;

            if (isFocussed) {
                this.activateFocussedComponents();
            }
            else {
                this.deactivateFocussedComponents();
            }
            // The display and editor swap inside the same cell, so the layout is redone and the
            // view repainted.
            this.invalidate();
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * Adds focus listeners to added components (to the text editor of the name editor component)
     * so that this view's focussed appearance can be properly managed.
     * 
     * @see #deactivateFocussedComponents()
     **/
    protected void addImpl(Component comp, Object constraints, int index) {
        // Focus on the name editor is tracked through its inner text field, because that is the
        // component that actually receives focus.
        if (comp == this.getNameEditorComponent()) {
            this.getTextEditorForComponent((JComponent) comp).addFocusListener(_focusListener);
        }
        else {
            comp.addFocusListener(_focusListener);
        }
        super.addImpl(comp, constraints, index);
    }


    /**
     * Initializes this view.
     * 
     * @param uiRealm a UI realm for this view.
     **/
    private void _init(MOUIRealm uiRealm) {
        _realm = uiRealm;

        // The container itself never takes focus, so focus always lands on one of its child
        // controls.
        this.setFocusable(false);
        this.setLayout(new GridBagLayout());
        this.setOpaque(true);
        this.setBackground(null);

        // The listener must exist before addDefaultComponents runs, because addImpl attaches it to
        // each component that is added.
        _focusListener = new _FocusListener();

        this.addFocusListener(_focusListener);

        this.addDefaultComponents();
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            // A lookup failure for a core Swing class is rethrown as an Error with the cause
            // attached, so callers need no checked-exception handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }



    private boolean _isEditingEnabled = true;

    private JComponent _nameDisplayComp;

    private JComponent _nameEditorComp;

    private _FocusListener _focusListener;

    private boolean _hasFocussedAppearance;

    private MOUIRealm _realm;

    private MOMCShapePopupButton _shapeSelector;

    private static Class _textFieldClass;

    private static Class _comboBoxClass;

    /**
     * The focus listener for field controls.
     *
     **/
    private class _FocusListener implements FocusListener {

        public void focusGained(FocusEvent fe) {
            MOMCAbstractModelItemContainer.this.setFocussedAppearance(true);
        }


        /**
         * If the opposite of <var>fe</var> is not a sub-component of this component and the
         * component of <var>fe</var> is not this component, sets the focussed appearance of this
         * view to false.
         * @param fe
         * @see MOMCAbstractModelItemContainer#setFocussedAppearance(boolean)
         **/
        public void focusLost(FocusEvent fe) {
            final Container thisContainer = MOMCAbstractModelItemContainer.this;

            // Moving focus between children of this view keeps the editing appearance, and so do
            // events raised on the container itself. Focus leaving the view ends it. A null
            // opposite component makes isAncestorOf return false.
            if (!(thisContainer.isAncestorOf(fe.getOppositeComponent()))
                && (thisContainer != fe.getComponent())
            ) {
                MOMCAbstractModelItemContainer.this.setFocussedAppearance(false);
            }
        }
    }

}
