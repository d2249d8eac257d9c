/*
 * Shows one value-match rule of a color code field as an editable row, with a condition text
 * editor, a color swatch popup and a match-whole-words checkbox. User edits flow from Swing
 * listeners into the MOMCValueMatchConfig, and each one sets the config's dirty flag when a value
 * actually changes. _ConfigPropertyChangeListener is attached to both the config and its color
 * code field, and it pushes model changes back into the controls. setReorderableItem owns that
 * listener wiring, so switching or clearing the config first detaches from the old one.
 * ColorGenerator builds the swatch palette of six hues at three shades each, plus three fixed
 * colors.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOHSLColor;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class MOMCValueMatchContainer
    extends MOMCAbstractModelItemContainer
{
    /**
     * An alpha of 1.0 makes the generated HSL colors of the default palette opaque.
     */
    public static final float DEFAULT_MATCH_COLOR_ALPHA = (float)1.0;


    /**
     * Returns a new array of default value match colors.
     *
     */
    public static Color[] createValueMatchColors()
    { return createValueMatchColorsWithAlpha(DEFAULT_MATCH_COLOR_ALPHA); }

    /**
     * Returns a new array of value match colors with the specified alpha
     *      factor.
     *
     */
    public static Color[] createValueMatchColorsWithAlpha(float alpha)
    {
        // A new generator is built on every call, and getColors allocates a new array each time,
        // so callers never share a palette array.
        ColorGenerator generator = new ColorGenerator(alpha);
        return generator.getColors();
    }

    public MOMCValueMatchContainer(MOUIRealm uiRealm, MOMCValueMatchConfig config)
    {
        super(uiRealm);
        _init(config);
    }


    /**
     * Returns the value match config reorderable item for this container.
     *
     */
    public MOMCValueMatchConfig getValueMatchConfig()
    { return (MOMCValueMatchConfig)getReorderableItem(); }


    //
    // MOMCReorderableItemContainer Protocol
    //

    public Object getReorderableItem()
    { return _config; }

    public void setReorderableItem(Object item)
    {
        // Null is allowed and means the row has no config; a non-null item of any other type is
        // rejected before the current config is touched.
        if ( item != null && !valueMatchConfigClass().isInstance(item) )
            throw new IllegalArgumentException(
                "setReorderableItem() must receive an MOMCValueMatchConfig " +
                "instance."
            );


        // Returning early for the same item keeps the listener from being registered twice on one
        // config.
        if ( item == _config ) return;

        // The old config and its color code field were both given the same listener, so both must
        // drop it; otherwise changes to a discarded config would still update this row.
        if ( _config != null )
        {
            _config.getColorCodeField().removePropertyChangeListener(
                _configPropListener
            );
            _config.removePropertyChangeListener(_configPropListener);
        }

        _config = (MOMCValueMatchConfig)item;

        if ( item != null )
        {
            MOMCValueMatchConfig config = (MOMCValueMatchConfig)item;
            updateContainerState(config);

            // Listen for changes on the config:
            config.addPropertyChangeListener(_configPropListener);
            // Events from the field arrive through the same listener as the config's own events,
            // so its property-name switch handles both sources.
            config.getColorCodeField().addPropertyChangeListener(
                _configPropListener
            );
        }
    }

    public JComponent createNameEditorComponent()
    {
        // Pressing Enter and losing focus both commit the condition through
        // takeConditionFromField; a second commit of unchanged text adds no dirty state.
        JTextField retVal = new TextEditor();
        retVal.addActionListener(new _ConditionSpecifiedActionListener());
        retVal.addFocusListener(new _ConditionFieldFocusListener());

        // If the style cannot be found, only a stack trace is printed, and the editor is still
        // returned without styling.
        try
        {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().
                getStyleForPath("textfield.reorderableitem");

            style.addComponent(retVal);
        }
        catch (MOStyleException se)
        { se.printStackTrace(); }

        return retVal;
    }

    public MOMCShapePopupButton createShapeSelectorComponent()
    {
        MOMCShapePopupButton retVal = new MOMCShapePopupButton();
        // The swatches are clones of the current color icon, one per palette color; with no shape
        // selected, the list is null.
        retVal.setShapeIcons(createColorIcons(getColorIcon()));
        retVal.addActionListener(new _ShapeSelectedActionListener());
        return retVal;
    }

    public JCheckBox createMatchWholeWordsCheckbox()
    {
        JCheckBox retVal = new JCheckBox();
        retVal.setOpaque(false);
        retVal.addActionListener(new _MatchWholeWordsActionListener());
        return retVal;
    }

    public JCheckBox getMatchWholeWordsCheckbox()
    {
        // The checkbox is created lazily and only once; its enabled state comes from canEditItem
        // at creation and later changes only through setEditingEnabled.
        if ( _wholeWordsControl == null )
        {
            _wholeWordsControl = createMatchWholeWordsCheckbox();
            _wholeWordsControl.setFocusable(false);
            _wholeWordsControl.setEnabled(canEditItem());
        }
        return _wholeWordsControl;
    }


    //
    // Container Configuration
    //

    public MOMCShapeIcon getColorIcon()
    {
        MOMCShapeIcon retVal = null;

        // The field's shape is cloned rather than recolored in place, so the field's own shape
        // keeps its background; the result is null when no shape is set or cloning fails.
        MOMCShapeIcon selectedIcon = getSelectedShape();

        if ( selectedIcon != null )
        {
            try
            {
                retVal = (MOMCShapeIcon)selectedIcon.clone();
                retVal.setBackground(getValueMatchConfig().getColor());
            }
            catch (CloneNotSupportedException e)
            { e.printStackTrace(); }
        }

        return retVal;
    }

    public void setEditingEnabled(boolean flag)
    {
        // The previous state is captured first, so the checkbox is touched only when the effective
        // state really changes.
        boolean oldValue = isEditingEnabled();

        super.setEditingEnabled(flag);

        // Use the state actually applied by the superclass.
        flag = isEditingEnabled();

        if ( oldValue != flag )
        {
            // The checkbox copies the name editor's tooltip so that both controls show the same
            // hint for the current editing state.
            getMatchWholeWordsCheckbox().setEnabled(flag);
            getMatchWholeWordsCheckbox().setToolTipText(
                getNameEditorComponent().getToolTipText()
            );
        }
    }


    /**
     * Builds one icon per palette color from a clone of masterIcon; returns null if masterIcon is
     * null or cloning fails, so a null palette means no swatches.
     */
    protected MOMCShapeIcon[] createColorIcons(MOMCShapeIcon masterIcon)
    {
        if ( masterIcon == null ) return null;

        // With the default palette this gives 21 icons, in the same order as
        // ColorGenerator.getColors.
        Color[] colors = createValueMatchColors();
        MOMCShapeIcon[] retVal = new MOMCShapeIcon[colors.length];

        try
        {
            for (int i = 0; i < colors.length; i++)
            {
                // masterIcon is known to be non-null here.
                MOMCShapeIcon icon = (MOMCShapeIcon)masterIcon.clone();
                icon.setBackground(colors[i]);
                retVal[i] = icon;
            }
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
            retVal = null;
        }

        return retVal;
    }

    protected void fieldShapeDidChange(MOMCShapeIcon shape)
    {
        // Update icon and selector.
        MOMCShapePopupButton shapeSelector = getShapeSelectorComponent();
        // The shape argument is not used here; the icon is rebuilt from the field's current shape
        // and the config's color through getColorIcon, then the swatch list is regenerated to
        // match.
        MOMCShapeIcon masterIcon = getColorIcon();
        shapeSelector.setIcon(masterIcon);

        shapeSelector.setShapeIcons(createColorIcons(masterIcon));
    }

    protected Object getMatchWholeWordsConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        // The checkbox sits in column 2 of the first row, with 4-pixel side insets; zero weights
        // keep it at its preferred size while the grid grows.
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 4;
        gbc.insets.bottom = 0;
        gbc.insets.right = 4;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        return gbc;
    }

    protected MOMCShapeIcon getSelectedShape()
    {
        MOMCShapeIcon retVal;

        retVal = getValueMatchConfig().getColorCodeField().getShape();

        return retVal;
    }

    protected void takeConditionFromField(JTextField field)
    {
        MOMCValueMatchConfig config = getValueMatchConfig();

        // dirty bit:
        String oldValue = config.getConditionText();
        // The old text is read before the setter runs, so the comparison sees the previous value.
        String newValue = field.getText();

        // Update value:
        config.setConditionText(newValue);

        // Set dirty bit:
        config.setDirty(
            config.isDirty() || areValuesDifferent(oldValue, newValue)
        );
    }

    protected void updateContainerState(MOMCValueMatchConfig config)
    {
        // The display label and the editor both get the condition text, which keeps the two in
        // step.
        String conditionText = config.getConditionText();

        // Set the name field from the config.
        ((JLabel)getNameDisplayComponent()).setText(conditionText);
        ((JTextField)getNameEditorComponent()).setText(conditionText);

        // Update shape:
        getShapeSelectorComponent().setIcon(getColorIcon());

        // Update the match whole words checkbox:
        getMatchWholeWordsCheckbox().setSelected(config.getMatchWholeWords());
    }


    //
    // Component Layout
    //

    protected void addDefaultComponents()
    {
        // Nothing happens until _init sets _initialized, so a call made while the object is still
        // being built adds no components. _init then performs the layout once, with the config and
        // the listener in place.
        if (_initialized == true)
        {
            super.addDefaultComponents();
            add(getMatchWholeWordsCheckbox(), getMatchWholeWordsConstraints());
        }
    }


    //
    // Private
    //

    private MOMCValueMatchConfig _config;
    private _ConfigPropertyChangeListener _configPropListener;
    private JCheckBox _wholeWordsControl;
    private boolean _initialized;

    private void _init(MOMCValueMatchConfig config)
    {
        // The listener must exist before setReorderableItem runs, because that method attaches it
        // to the config.
        _configPropListener = new _ConfigPropertyChangeListener();

        // Set the reorderable item.
        setReorderableItem(config);

        _initialized = true;
        addDefaultComponents();
    }


    //
    // Inner Classes
    //

    protected static class TextEditor
        extends JTextField
    {
        //
        // Life Cycle
        //

        public TextEditor()
        { }


        //
        // Configuration
        //

        public Dimension getPreferredSize()
        {
            Dimension retVal = super.getPreferredSize();

            // Only the height is raised, and only when no explicit preferred size was set. For
            // example, if the field prefers 18 pixels and the reference editor 22, the result is
            // 22 pixels high at the field's own width.
            if (isPreferredSizeSet() == false)
            {
                Dimension refPrefSize = _FIELD_CONFIG_PREF_SIZE;

                if (retVal.height < refPrefSize.height)
                    retVal.height = refPrefSize.height;
            }

            return retVal;
        }

        /**
         * The reference size is measured once, at class initialization, from the name editor of a
         * MOMCColorCodeFieldContainer. This makes value-match editors at least as tall as
         * field-name editors.
         */
        private static Dimension _FIELD_CONFIG_PREF_SIZE =
            (
                new MOMCColorCodeFieldContainer(null, null)
            ).getNameEditorComponent().getPreferredSize()
            ;
    }


    //
    // Inner Classes
    //

    private class _ShapeSelectedActionListener
        implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            MOMCValueMatchConfig config = getValueMatchConfig();
            MOMCShapePopupButton button = (MOMCShapePopupButton)ae.getSource();
            // The popup button's icon is read after a selection; a null icon stores a null color
            // on the config.
            MOMCShapeIcon shape = (MOMCShapeIcon)button.getIcon();


            Color color = null;
            if (shape != null) color = shape.getBackground();

            Color oldValue = config.getColor();
            config.setColor(color);

            // The same sticky dirty rule applies here as for the condition text, comparing the old
            // and new colors.
            config.setDirty(
                config.isDirty() || areValuesDifferent(oldValue, color)
            );
        }
    }

    private class _MatchWholeWordsActionListener
        implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            MOMCValueMatchConfig config = getValueMatchConfig();
            JCheckBox button = (JCheckBox)ae.getSource();
            boolean matchWhole = button.isSelected();

            // Dirty is computed before the setter runs, because the comparison needs the stored
            // value.
            config.setDirty(
                config.isDirty() || matchWhole != config.getMatchWholeWords()
            );

            config.setMatchWholeWords(matchWhole);
        }
    }

    private class _ConfigPropertyChangeListener
        implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent pe)
        {
            String prop = pe.getPropertyName();
            Object newValue = pe.getNewValue();

            // Events whose new value is null are ignored, so clearing a property never changes the
            // controls.
            if ( newValue != null )
            {
                if ( prop.equals("color") )
                {
                    MOMCShapePopupButton button = getShapeSelectorComponent();
                    MOMCShapeIcon shape = (MOMCShapeIcon)button.getIcon();
                    // A color change recolors the icon already shown in the selector instead of
                    // rebuilding it.
                    shape.setBackground((Color)newValue);
                }
                else if ( prop.equals("condition") )
                    updateContainerState(getValueMatchConfig());
                else if ( prop.equals("matchWholeWords") )
                    getMatchWholeWordsCheckbox().setSelected(
                        ((Boolean)newValue).booleanValue()
                    );
                else if ( prop.equals("shape") )
                    fieldShapeDidChange((MOMCShapeIcon)newValue);
            }
        }
    }

    private class _ConditionSpecifiedActionListener
        implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            JTextField field = (JTextField)ae.getSource();
            takeConditionFromField(field);

            // Focus then leaves the field, so the focus listener may commit the same text again,
            // which changes nothing.
            if (field.hasFocus())
                field.transferFocusBackward();
        }
    }

    private class _ConditionFieldFocusListener
        implements FocusListener
    {
        public void focusGained(FocusEvent fe)
        { }

        public void focusLost(FocusEvent fe)
        {
            JTextField field = (JTextField)fe.getSource();
            takeConditionFromField(field);
        }
    }

    public static class ColorGenerator
    {
        public ColorGenerator(float alpha)
        {
            _alpha = new Float(alpha);

            try
            {
                // The generator registers itself with the value-match style. If that style cannot
                // be found, it keeps the given alpha and the default luma factor.
                MOStyleInterface style = MOStyleManager.sharedStyleManager().
                    getStyleForPath("colorgenerator.valuematch");

                style.addComponent(this);
            }
            catch (MOStyleException se)
            { se.printStackTrace(); }
        }

        public Object getAlpha()
        { return _alpha; }

        public Object getLumaFactor()
        {
            // The luma factor lazily defaults to 1.0. This also restores the default after an
            // unparseable value was stored as null.
            if ( _luma == null )
                _luma = new Float((float)1.0);
            return _luma;
        }

        public void setLumaFactor(Object luma)
        {
            // Any non-Number is parsed from its text; for example, the string "0.8" becomes 0.8f.
            // Text that does not parse stores null, so getLumaFactor falls back to 1.0.
            if ( luma != null && !numberClass().isInstance(luma) )
                try
                { luma = Float.valueOf(luma.toString()); }
                catch (NumberFormatException nfe)
                { luma = null; }
            _luma = luma;
        }

        public Color[] getColors()
        {
            int n = 6;
            int numExtraColors = 3;     // Orange, black, and gray.
            // The palette holds 6 hues × 3 shades + 3 extra = 21 colors. They are grouped per hue
            // in this order: full saturation, half saturation, then a lighter full-saturation
            // shade.
            Color retVal[] = new Color[ ( n * 3 ) + numExtraColors ];
            int i = 0;
            float lumFactor = ((Number)getLumaFactor()).floatValue();
            float alpha = ((Number)getAlpha()).floatValue();

            for ( int h = 0; h < n; h++ )
            {
                // Lightness scales with the luma factor; for example, a factor of 0.8 gives 0.4
                // for the two base shades.
                float lum = (float)0.5 * lumFactor;
                float sat = 1.0f;
                // Hues step by 60 degrees on a 0..1 scale, so h = 0..5 gives 0, 1/6, 2/6, up to
                // 5/6.
                float hue = h * 60.0f / 360.0f;
                retVal[i++] = MOHSLColor.newHSLColor(hue, sat, lum, alpha);

                sat = (float)0.5;
                retVal[i++] = MOHSLColor.newHSLColor(hue, sat, lum, alpha);

                sat = 1.0f;
                // With the default factor of 1.0, the lighter shade has a lightness of 0.5 + 2/6 ≈
                // 0.833.
                lum = (float)( 0.5 + 2.0 / 6.0 ) * lumFactor;
                retVal[i++] = MOHSLColor.newHSLColor(hue, sat, lum, alpha);
            }

            retVal[i++] = new Color(255,128,0);
            retVal[i++] = Color.black;
            retVal[i++] = new Color(96,96,96);

            return retVal;
        }

        private Object _alpha;
        private Object _luma;
    }


    //
    // Aliases
    //

    private static Class numberClass()
    {
        // The class is resolved on first use and cached in the static field.
        if ( numberClass == null )
            numberClass = classForName("java.lang.Number");
        return numberClass;
    }
    private static Class numberClass;

    private static Class valueMatchConfigClass()
    {
        if ( valueMatchConfigClass == null )
            valueMatchConfigClass = classForName(
                "com.dalnefen.merlin.client.m5ColorCodeUI.MOMCValueMatchConfig"
            );
        return valueMatchConfigClass;
    }
    private static Class valueMatchConfigClass;

    // Resolves a class by name; a missing class fails like a missing reference.
    static Class classForName(String className)
    {
        // The checked exception is rethrown as an error with the original cause attached, so
        // callers need no try block.
        try
        { return Class.forName(className); }
        catch (ClassNotFoundException e)
        {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }
}
