/*
 * Swing container that shows one color-code field config in a reorderable list, with a name label,
 * an auto-complete combo box for choosing the metadata field, and a popup button for choosing the
 * shape. Setting the item swaps its shape for one of this container's shared icons, refreshes the
 * controls and subscribes to the config's property changes, which refresh the controls again
 * later. The two action listeners push user choices into the config and mark it dirty when the
 * value changed. Edits therefore go from the controls into the config and come back through the
 * property listener.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.views.MOAutoCompleteComboBox;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.text.JTextComponent;

/**
 *  Container used to display a reorderable color-code field.
 */
public class MOMCColorCodeFieldContainer extends MOMCAbstractModelItemContainer
{
    /**
     * A single listener instance is kept so it can be removed from the old config when the item is
     * replaced.
     */
    private _ConfigPropertyChangeListener _configPropListener;
    private MOMCColorCodeFieldConfig _field;
    /**
     * Icon set and its name index, both built lazily; shapes on configs held here are swapped for
     * these instances.
     */
    private MOMCShapeIcon [] _shapeIcons;
    private HashMap _shapeIconByName;


    /** Return the default array of shape icons for color code fields. */
    public static MOMCShapeIcon [] createShapeIcons() {
        // Icons are created in the order circle, square, triangle, diamond, each with a dark
        // foreground on a mid-gray background, and this order is handed to the shape selector.
        MOMCShapeIcon [] retVal = new MOMCShapeIcon[4];

        Color bg = new Color(96, 96, 96),
              fg = new Color(16, 16, 16);

        int i = 0;
        retVal[i++] = new MOMCCircleIcon(fg, bg);
        retVal[i++] = new MOMCSquareIcon(fg, bg);
        retVal[i++] = new MOMCTriangleIcon(fg, bg);
        retVal[i++] = new MOMCDiamondIcon(fg, bg);
        return retVal;
    }


    /** Constructor. */
    public MOMCColorCodeFieldContainer(MOUIRealm uiRealm,
                                       MOMCColorCodeFieldConfig field) {
        super(uiRealm);

        // The listener must exist before setReorderableItem subscribes it to the config.
        _init();

        setReorderableItem(field);
    }

    /** Return the color code field object that this container holds. */
    public MOMCColorCodeFieldConfig getColorCodeFieldConfig() {
        return (MOMCColorCodeFieldConfig) getReorderableItem();
    }

    // superclass overrides

    public Object getReorderableItem() {
        return _field;
    }

    public void setReorderableItem(Object item) {
        // The class is looked up by name once and cached in a static field. A null item is
        // accepted and clears the container; any other object that is not a color-code config is
        // rejected.
        if (   (item != null) &&
             (!(_MOMCColorCodeFieldConfig_class_ != null ? _MOMCColorCodeFieldConfig_class_ : (_MOMCColorCodeFieldConfig_class_ = MOMCColorCodeFieldContainer.classForName("com.dalnefen.merlin.client.m5ColorCodeUI.MOMCColorCodeFieldConfig"))).isInstance(item))) {
            throw new IllegalArgumentException(
"setReorderableItem() must receive an " +
"MOMCColorCodeFieldConfig instance.");
        }
        else if (item != _field) {
            // Detaching from the old config stops its later changes from refreshing this
            // container.
            if (_field != null) {
                _field.removePropertyChangeListener(_configPropListener);
            }

            _field = (MOMCColorCodeFieldConfig) item;

            if (item != null) {
                MOMCColorCodeFieldConfig config = (MOMCColorCodeFieldConfig) item;
                MOMCShapeIcon shape = config.getShape();
                // The shape is looked up by name among this container's four icons; a name not
                // among them yields null, which is then set on the config.
                if (shape != null) {
                    // replace with normalized instance
                    config.setShape(getShapeIconForName(shape.shapeName()));
                }

                // The listener is added only after the shape swap and this direct refresh, so the
                // swap does not also trigger a refresh through the listener.
                updateContainerState(config);

                config.addPropertyChangeListener(_configPropListener);
            }
        }
    }

    public JComponent createNameEditorComponent() {
        MOAutoCompleteComboBox retVal = new MOAutoCompleteComboBox();

        // The box is editable for typing with auto-complete, but only existing entries are
        // accepted.
        retVal.setEditable(true);
        retVal.setShouldAllowCustomValues(false);

        // The default renderer is wrapped so list entries are drawn in this container's font.
        retVal.setRenderer(new _CustomListCellRenderer(retVal.getRenderer()));

        retVal.addActionListener(new _FieldSelectedActionListener());

        // A styling failure is printed and ignored; the combo box is still returned.
        try {
            MOStyleInterface style =
                MOStyleManager.sharedStyleManager().getStyleForPath("textfield.reorderableitem.comboeditor");
            style.addComponent(retVal.getEditor().getEditorComponent());
        }
        catch (MOStyleException se) {
            se.printStackTrace();
        }

        return retVal;
    }

    /** Create the UI component used to display and select the displayed
        shape for the color code field. */
    public MOMCShapePopupButton createShapeSelectorComponent() {
        MOMCShapePopupButton retVal = new MOMCShapePopupButton();

        retVal.setShapeIcons(getShapeIcons());
        retVal.addActionListener(new _ShapeSelectedActionListener());

        return retVal;
    }

    /** Return the default array of shape icons. */
    protected  MOMCShapeIcon [] getShapeIcons() {
        if (_shapeIcons == null) {
            _shapeIcons = createShapeIcons();
        }
        return _shapeIcons;
    }

    /** Return the shape icon with the given name. */
    protected MOMCShapeIcon getShapeIconForName(String shapeName) {
        // The name map is built once from getShapeIcons, keyed by shapeName(); unknown or null
        // names return null.
        if (_shapeIconByName == null) {
            MOMCShapeIcon [] icons = getShapeIcons();
            _shapeIconByName = new HashMap(icons.length);
            for (int i = 0; i < icons.length; i++) {
                MOMCShapeIcon icon = icons[i];
                _shapeIconByName.put(icon.shapeName(), icon);
            }
        }

        return (MOMCShapeIcon) _shapeIconByName.get(shapeName);
    }

    /** Update the displayed color-code field controls from the given
        configuration object. */
    protected void updateContainerState(MOMCColorCodeFieldConfig config) {
        ((JLabel)getNameDisplayComponent()).setText(config.getDisplayName());
        ((JComboBox)getNameEditorComponent()).setSelectedItem(config.getFieldConfig());
        getShapeSelectorComponent().setIcon(config.getShape());
    }

    private void _init() {
        _configPropListener = new _ConfigPropertyChangeListener();
    }

    private class _ConfigPropertyChangeListener
                                        implements PropertyChangeListener
    {
        /** Refresh the displayed controls when the field or shape changes. */
        public void propertyChange(PropertyChangeEvent pe) {
            String prop = pe.getPropertyName();
            Object newValue = pe.getNewValue();

            // Only non-null changes to fieldConfig or shape refresh the controls; other properties
            // and cleared values are ignored.
            if (   (newValue != null) &&
                 (  (prop.equals("fieldConfig")) ||
                    (prop.equals("shape"))
                 )
               ) {
                updateContainerState(getColorCodeFieldConfig());
            }
        }

    }

    private class _ShapeSelectedActionListener
                                        implements ActionListener
    {

        public void actionPerformed(ActionEvent ae) {
            MOMCColorCodeFieldConfig config =
                                    getColorCodeFieldConfig();
            MOMCShapePopupButton button = (MOMCShapePopupButton) ae.getSource();
            MOMCShapeIcon oldValue = config.getShape(),
                            newValue = (MOMCShapeIcon) button.getIcon();
            config.setShape(newValue);
            // A config that is already dirty stays dirty; otherwise it becomes dirty only when the
            // chosen shape differs from the previous one.
            config.setDirty(
                config.isDirty() ||
                areValuesDifferent(oldValue, newValue)
            );
        }
    }

    private class _FieldSelectedActionListener implements ActionListener
    {

        public void actionPerformed(ActionEvent ae) {
            JComboBox fieldSelector = (JComboBox) ae.getSource();
            MOMCMetadataFieldConfig mdConfig =
                (MOMCMetadataFieldConfig) fieldSelector.getSelectedItem();

            MOMCColorCodeFieldConfig config = getColorCodeFieldConfig();

            MOMCMetadataFieldConfig oldValue = config.getFieldConfig();
            config.setFieldConfig(mdConfig);
            // Same dirty rule as for shapes: set when it was already set or when the chosen
            // metadata field differs from the old one.
            config.setDirty(
                config.isDirty() ||
                areValuesDifferent(oldValue, mdConfig)
            );

            JTextComponent editor =
                (JTextComponent) fieldSelector.getEditor().getEditorComponent();
            if (editor.hasFocus()) {
                // move focus off the editor once a field has been chosen
                editor.transferFocus();
            }
        }
    }

    private class _CustomListCellRenderer implements ListCellRenderer {
        private ListCellRenderer _defaultRenderer;

        public _CustomListCellRenderer(ListCellRenderer defaultRenderer) {
            _defaultRenderer = defaultRenderer;
        }

        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {

            // All drawing is left to the wrapped renderer, and only the font is replaced with the
            // enclosing container's font.
            Component retVal =
                _defaultRenderer.getListCellRendererComponent(list, value, index,
                                                   isSelected, cellHasFocus);
            retVal.setFont(getFont());
            return retVal;
        }
    }

    /**
     * Cached class used for the instance check in setReorderableItem.
     */
    static Class _MOMCColorCodeFieldConfig_class_;

    /**
     * A missing class is rethrown as NoClassDefFoundError with the original exception as its
     * cause.
     */
    static Class classForName(String className) {
        try {
        return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
        throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(cnfe);
        }
    }
}
