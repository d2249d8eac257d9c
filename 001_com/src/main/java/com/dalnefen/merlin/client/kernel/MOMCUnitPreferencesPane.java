/*
 * A preferences pane that shows unit settings: column width, gutter, default resolution, crop
 * resample resolution, the point and pica styles, and two crop resample checkboxes. The
 * constructor only stores a MOMCUnitPreferencesState. The widget panel is built on the first call
 * to getUnitPreferencesPanel, and every widget accessor goes through that method, so touching any
 * accessor builds the panel. At build time the radio buttons are paired into groups and the unit
 * combo boxes get models from the current unit arrays. synchronizeState reads eight keys from the
 * state and pushes each value into its widget, and the unit setters later replace the combo
 * models.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCMeasurementInterface;
import com.dalnefen.merlin.core.MOMCMeasurementUnitInterface;
import com.dalnefen.merlin.core.MOMCPixelMeasurementUnit;
import com.dalnefen.merlin.core.MOMCResolutionInterface;
import com.dalnefen.views.MOComboBoxCellRenderer;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.text.JTextComponent;

public class MOMCUnitPreferencesPane extends MOMCApplyCancelOkPreferencesPane implements MOMCPreferencesPaneInterface {
    public MOMCUnitPreferencesPane(MOUIRealm realm, MOMCUnitPreferencesState state) {
        super(realm);
        _init(state);
    }

    /**
     * Lazily creates the panel once and caches it in _panel. _panel is assigned before the
     * selectors are configured because configureUnitSelectors reaches the combo boxes through
     * accessors that call back into this method, and with _panel still null that call would build
     * a second panel.
     */
    public MOMCUnitPreferencesPanel getUnitPreferencesPanel() {
        if (_panel == null) {
            MOMCUnitPreferencesPanel thePanel = new MOMCUnitPreferencesPanel(uiRealm());

            _panel = thePanel;

            // Each pair of radio buttons goes into its own group, so selecting one button clears
            // the other in the same pair.
            _pointTypeButtonGroup = createButtonGroupForButtons(new AbstractButton[]{
                    thePanel.getPsPointsRadioButton(), thePanel.getTraditionalPointsRadioButton()});
            _picasTypeButtonGroup = createButtonGroupForButtons(new AbstractButton[]{
                    thePanel.getPicasAndPointsRadioButton(), thePanel.getDecimalPicasRadioButton()});

            // The models come from the unit arrays held at build time, which are empty arrays if
            // no setter has run yet.
            configureUnitSelectors(getMeasurementUnits());
            configureResUnitSelectors(getResolutionMeasurementUnits());
        }
        return _panel;
    }

    /**
     * Getter for property measurementUnits.
     * @return Value of property measurementUnits.
     */
    public MOMCMeasurementUnitInterface[] getMeasurementUnits() {
        return _measurementUnits;
    }

    /**
     * Setter for property measurementUnits.
     * @param units New value of property measurementUnits.
     */
    public void setMeasurementUnits(MOMCMeasurementUnitInterface[] units) {
        if (units == null) {
            units = new MOMCMeasurementUnitInterface[0];
        }
        if (units != _measurementUnits) {
            _measurementUnits = units;

            if (units != null) {
                configureUnitSelectors(units);
            }
        }
    }

    /**
     * Getter for property resolution measurement units.
     * @return Value of property resolutionMeasurementUnits.
     */
    public MOMCMeasurementUnitInterface[] getResolutionMeasurementUnits() {
        return _resMeasurementUnits;
    }

    /**
     * Setter for property resolution measurement units.
     * @param units New value of property resMeasurementUnits.
     */
    public void setResolutionMeasurementUnits(MOMCMeasurementUnitInterface[] units) {
        if (units == null) {
            units = new MOMCMeasurementUnitInterface[0];
        }
        if (units != _resMeasurementUnits) {
            _resMeasurementUnits = units;

            if (units != null) {
                configureResUnitSelectors(units);
            }
        }
    }

    public JTextField columnWidthField() {
        return getUnitPreferencesPanel().getColumnWidthField();
    }

    public JComboBox columnWidthUnitsSelector() {
        return getUnitPreferencesPanel().getColumnWidthUnits();
    }

    public JTextField defaultResolutionField() {
        return getUnitPreferencesPanel().getDefaultResolutionField();
    }

    public JComboBox defaultResolutionUnitsSelector() {
        return getUnitPreferencesPanel().getDefaultResolutionUnits();
    }

    public JTextField defaultResampleResolutionField() {
        return getUnitPreferencesPanel().getDefaultCropResampleResolution();
    }

    public JCheckBox allowCropResample() {
        return getUnitPreferencesPanel().getAllowCropResample();
    }

    public JCheckBox defaultEnableCropResample() {
        return getUnitPreferencesPanel().getDefaultEnableCropResamble();
    }

    public JComboBox defaultResampleResolutionUnitsSelector() {
        return getUnitPreferencesPanel().getDefaultCropResampleResolutionUnits();
    }

    public JTextField gutterField() {
        return getUnitPreferencesPanel().getGutterSizeField();
    }

    public JComboBox gutterUnitsSelector() {
        return getUnitPreferencesPanel().getGutterUnits();
    }

    public JRadioButton decimalPicasButton() {
        return getUnitPreferencesPanel().getDecimalPicasRadioButton();
    }

    public JRadioButton picasAndPointsButton() {
        return getUnitPreferencesPanel().getPicasAndPointsRadioButton();
    }

    public JRadioButton postscriptPointsButton() {
        return getUnitPreferencesPanel().getPsPointsRadioButton();
    }

    public JRadioButton traditionalPointsButton() {
        return getUnitPreferencesPanel().getTraditionalPointsRadioButton();
    }

    @Override
    public Icon createIcon() {
        // Loads the icon image from a resource that sits beside this class on the class path.
        ImageIcon retVal = new ImageIcon(MOMCUnitPreferencesPane.class.getResource("RulerIcon.png"));

        return retVal;
    }

    @Override
    public JPanel createPanel() {
        return getUnitPreferencesPanel();
    }

    @Override
    public MOMCPreferencesStateInterface getState() {
        return _state;
    }

    @Override
    public void synchronizeState() {
        MOMCPreferencesStateInterface theState = getState();

        synchronizeColumnWidth((MOMCMeasurementInterface)theState.getCurrentValueForKey("columnWidthMeasurement"));
        synchronizeDefaultResolution((MOMCResolutionInterface)theState.getCurrentValueForKey("defaultResolution"));
        synchronizeGutter((MOMCMeasurementInterface)theState.getCurrentValueForKey("gutterMeasurement"));
        synchronizePointsType((Boolean)theState.getCurrentValueForKey("traditionalPointsType"));
        synchronizePicasType((Boolean)theState.getCurrentValueForKey("decimalPicasType"));
        synchronizeDefaultResampleResolution((MOMCResolutionInterface)theState.getCurrentValueForKey("defaultResampleRes"));
        synchronizeResampleEnabled((Boolean)theState.getCurrentValueForKey("defaultResampleResEnabled"));
        synchronizeResamplePermitted((Boolean)theState.getCurrentValueForKey("cropResampleAllowed"));
    }

    @Override
    public String getName() {
        // PANE_TITLE is passed to the realm's localizer as the lookup key for the displayed title.
        return uiRealm().localizer().localize(this, PANE_TITLE);
    }

    @Override
    public int getPreferredPosition() {
        return 2;
    }

    @Override
    public Component getInitialFocusComponent() {
        // Calling this also builds the panel if it does not exist yet.
        return defaultResolutionField();
    }

    /**
     * Each selector gets its own new DefaultComboBoxModel, so selecting an item in the column
     * width box does not change the gutter box even though both list the same units.
     */
    protected void configureUnitSelectors(MOMCMeasurementUnitInterface[] units) {
        JComboBox cBox;

        if ((cBox = columnWidthUnitsSelector()) != null) {
            cBox.setModel(new DefaultComboBoxModel(units));
        }
        if ((cBox = gutterUnitsSelector()) != null) {
            cBox.setModel(new DefaultComboBoxModel(units));
        }
    }

    /**
     * The renderer is set again each time new units arrive. createRenderer unwraps an existing
     * wrapper first, so repeated calls do not stack wrappers.
     */
    protected void configureResUnitSelectors(MOMCMeasurementUnitInterface[] units) {
        JComboBox cBox;

        if ((cBox = defaultResolutionUnitsSelector()) != null) {
            cBox.setModel(new DefaultComboBoxModel(units));
            cBox.setRenderer(_SingularListCellRenderer.createRenderer(cBox));

        }

        if ((cBox = defaultResampleResolutionUnitsSelector()) != null) {
            cBox.setModel(new DefaultComboBoxModel(units));
            cBox.setRenderer(_SingularListCellRenderer.createRenderer(cBox));

        }

    }

    /**
     * Adds the buttons in array order. An empty array gives an empty group.
     */
    protected ButtonGroup createButtonGroupForButtons(AbstractButton[] buttons) {
        ButtonGroup retVal = new ButtonGroup();
        int i;
        
        for (i=0; i<buttons.length; i++) {
            retVal.add(buttons[i]);
        }
            
        return retVal;
    }

    /**
     * The text field shows the value formatted by the measurement's own unit, and the selector
     * then moves to that same unit.
     */
    protected void synchronizeColumnWidth(MOMCMeasurementInterface measurement) {
        _synchronizeValueField(columnWidthField(), measurement.getValue(), measurement.getUnit());
        synchronizeColumnWidthUnits(measurement.getUnit());
    }

    protected void synchronizeColumnWidthUnits(MOMCMeasurementUnitInterface units) {
        // A null unit leaves the current selection unchanged, while the text field has already
        // been cleared by _synchronizeValueField.
        if (units != null) {
            columnWidthUnitsSelector().setSelectedItem(units);
        }
    }

    protected void synchronizeDefaultResolution(MOMCResolutionInterface res) {
        // The number shown is the pixel count, formatted by a pixel unit built from this
        // resolution. The selector shows res.getUnit(), so the text and the selector describe one
        // resolution in two parts.
        _synchronizeValueField(defaultResolutionField(), res.getPixelCount(), new MOMCPixelMeasurementUnit(res));
        synchronizeDefaultResolutionUnits(res.getUnit());
    }

    protected void synchronizeDefaultResolutionUnits(MOMCMeasurementUnitInterface units) {
        if (units != null) {
            defaultResolutionUnitsSelector().setSelectedItem(units);
        }
    }

    protected void synchronizeDefaultResampleResolution(MOMCResolutionInterface res) {
        // Same as synchronizeDefaultResolution, applied to the crop resample field and its
        // selector.
        _synchronizeValueField(defaultResampleResolutionField(), res.getPixelCount(), new MOMCPixelMeasurementUnit(res));
        synchronizeDefaultResampleResolutionUnits(res.getUnit());
    }

    protected void synchronizeDefaultResampleResolutionUnits(MOMCMeasurementUnitInterface units) {
        if (units != null) {
            defaultResampleResolutionUnitsSelector().setSelectedItem(units);
        }
    }

    protected void synchronizeGutter(MOMCMeasurementInterface measurement) {
        _synchronizeValueField(gutterField(), measurement.getValue(), measurement.getUnit());
        synchronizeGutterUnits(measurement.getUnit());
    }

    protected void synchronizeGutterUnits(MOMCMeasurementUnitInterface units) {
        if (units != null) {
            gutterUnitsSelector().setSelectedItem(units);
        }
    }

    /**
     * A null value counts as decimal picas. Only one button is selected here, and the group clears
     * its partner.
     */
    protected void synchronizePicasType(Boolean isDecimal) {
        boolean isDecimalFlag = true;

        if (isDecimal != null) {
            isDecimalFlag = isDecimal.booleanValue();
        }
        if (isDecimalFlag) {
            decimalPicasButton().setSelected(true);
        } else {
            picasAndPointsButton().setSelected(true);
        }
    }

    /**
     * A null value counts as traditional points. Otherwise true selects traditional points and
     * false selects PostScript points.
     */
    protected void synchronizePointsType(Boolean isTraditional) {
        boolean flag = true;

        if (isTraditional != null) {
            flag = isTraditional.booleanValue();
        }
        if (flag) {
            traditionalPointsButton().setSelected(true);
        } else {
            postscriptPointsButton().setSelected(true);
        }
    }

    /**
     * A null value counts as enabled. doClick is used instead of setSelected, so any listeners on
     * the checkbox run as they would for a user click. It is only clicked when the current state
     * differs from the target, so one click reaches the target value.
     */
    protected void synchronizeResampleEnabled(Boolean isEnabled) {
        boolean isEnabledFlag = true;

        if (isEnabled != null) {
            isEnabledFlag = isEnabled.booleanValue();
        }

        JCheckBox cb = defaultEnableCropResample();
        if (isEnabledFlag != cb.isSelected()) {
            cb.doClick();
        }
    }

    /**
     * Same toggle approach as synchronizeResampleEnabled, applied to the checkbox that permits
     * crop resampling. A null value counts as permitted.
     */
    protected void synchronizeResamplePermitted(Boolean isPermitted) {
        boolean isPermittedFlag = true;

        if (isPermitted != null) {
            isPermittedFlag = isPermitted.booleanValue();
        }

        JCheckBox cb = allowCropResample();
        if (isPermittedFlag != cb.isSelected()) {
            cb.doClick();
        }
    }

    public static final String PANE_TITLE = "Units";

    /**
     * Shows each measurement unit in a combo box by its name, passing all other rendering to the
     * wrapped renderer.
     */
    private static class _SingularListCellRenderer extends MOComboBoxCellRenderer {
        public static _SingularListCellRenderer createRenderer(JComboBox cBox) {
            ListCellRenderer renderer = cBox.getRenderer();

            // If the combo box already uses an MOComboBoxCellRenderer, its inner default renderer
            // is wrapped instead of the wrapper itself. Repeated configuration therefore keeps one
            // layer.
            if (MOComboBoxCellRenderer.class.isInstance(renderer)) {
                renderer = ((MOComboBoxCellRenderer)renderer).defaultRenderer();
            }

            return new _SingularListCellRenderer(cBox, renderer);
        }

        public _SingularListCellRenderer(JComboBox cBox, ListCellRenderer defaultRenderer) {
            super(cBox, defaultRenderer);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            // Swaps the unit object for its name string before delegating. This cast assumes every
            // value in the list implements MOMCMeasurementUnitInterface.
            value = ((MOMCMeasurementUnitInterface)value).getName();

            Component retVal = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            return retVal;
        }
    }
    private void _init(MOMCUnitPreferencesState state) {
        _state = state;
    }

    /**
     * The field gets empty text unless both the value and the unit are present. For example, a
     * null unit clears the field instead of showing an unformatted number.
     */
    private void _synchronizeValueField(JTextComponent field, Number value, MOMCMeasurementUnitInterface unit) {
        String text = "";

        if ((value != null) && (unit != null)) {
            text = unit.formatValue(value);
        }
        field.setText(text);
    }
    /**
     * Starts as an empty array and is never set to null, because the setters turn null into an
     * empty array.
     */
    private MOMCMeasurementUnitInterface[] _measurementUnits = new MOMCMeasurementUnitInterface[0];
    private MOMCUnitPreferencesPanel _panel;
    /**
     * The two groups are kept in fields for the life of the pane. Nothing in this class reads them
     * after creation.
     */
    private ButtonGroup _pointTypeButtonGroup;
    private ButtonGroup _picasTypeButtonGroup;
    private MOMCMeasurementUnitInterface[] _resMeasurementUnits = new MOMCMeasurementUnitInterface[0];
    private MOMCUnitPreferencesState _state;
}
