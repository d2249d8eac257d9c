/*
 * Connects a unit-preferences pane to one lazily created preferences state. Text fields paired
 * with unit combo boxes, radio-button pairs and two checkboxes all write into that state through
 * listeners. Text fields are committed when they lose focus and again before apply or accept; the
 * input is parsed in the selected unit and stored only when it differs from the stored value.
 * Choosing another unit converts the stored value through inches and rewrites the field.
 * Resolutions are shown as pixel counts through a pixel unit built from the resolution.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCCentimeterMeasurementUnit;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCInchMeasurementUnit;
import com.dalnefen.merlin.core.MOMCMeasurement;
import com.dalnefen.merlin.core.MOMCMeasurementInterface;
import com.dalnefen.merlin.core.MOMCMeasurementPrefsInterface;
import com.dalnefen.merlin.core.MOMCMeasurementUnitInterface;
import com.dalnefen.merlin.core.MOMCPicaMeasurementUnit;
import com.dalnefen.merlin.core.MOMCPixelMeasurementUnit;
import com.dalnefen.merlin.core.MOMCPointMeasurementUnit;
import com.dalnefen.merlin.core.MOMCResolution;
import com.dalnefen.merlin.core.MOMCResolutionInterface;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * The {@code MOMCUnitPreferencesController} class implements a <i>MOUI</i> preference controller
 * for the measurement unit and resolution preferences.
 *
 **/

public class MOMCUnitPreferencesController extends MOMCApplyCancelOkPreferencesController {
	/**
	 * Units offered for resolution fields, built on first request and reused after that.
	 */
	private MOMCMeasurementUnitInterface[] _resUnits;
	/**
	 * The shared state that every listener and the pane read and write, created by
	 * getPreferencesState.
	 */
	private MOMCUnitPreferencesState _state;
	/**
	 * Units offered for length fields, built on first request and reused after that.
	 */
	private MOMCMeasurementUnitInterface[] _units;

	/**
	 * Creates a new controller for the given realm and connection.
	 */
	public MOMCUnitPreferencesController(MOUIRealm realm, MOMCConnectionInterface connection) {
		super(realm, connection);
		this._init();
	}

	/**
	 * Creates the state on the first call only, so the pane, the listeners and the commit code all
	 * see the same instance.
	 */
	public MOMCUnitPreferencesState getPreferencesState() {
		if (_state == null) {
			_state = new MOMCUnitPreferencesState(uiRealm(), connection());
		}
		return _state;
	}

	public MOMCApplyCancelOkPreferencesPane createPreferencesPane() {
		return new MOMCUnitPreferencesPane(uiRealm(), getPreferencesState());
	}

	/**
	 * The unit lists are handed to the pane before configureTextField attaches the selector
	 * listeners, so those listeners are not yet present while the lists are set.
	 */
	public void configurePreferencesPane(MOMCApplyCancelOkPreferencesPane pane) {
		super.configurePreferencesPane(pane);
		MOMCUnitPreferencesPane p = (MOMCUnitPreferencesPane) pane;
		p.setMeasurementUnits(getMeasurementUnits());
		p.setResolutionMeasurementUnits(getResolutionMeasurementUnits());
		// Each field is bound to its state key and gets both a unit-selector listener and a focus
		// listener that commits typed text.
		configureTextField("columnWidthMeasurement", p.columnWidthField(), p.columnWidthUnitsSelector());
		configureTextField("defaultResolution", p.defaultResolutionField(), p.defaultResolutionUnitsSelector());
		configureTextField("gutterMeasurement", p.gutterField(), p.gutterUnitsSelector());
		// The first button stores TRUE for the key and the second stores FALSE.
		configureBooleanRadioButtons("decimalPicasType", p.decimalPicasButton(), p.picasAndPointsButton());
		configureBooleanRadioButtons("traditionalPointsType", p.traditionalPointsButton(), p.postscriptPointsButton());
		// Checkboxes write their selected flag straight into the state on each action, so they
		// need no separate commit step.
		p.allowCropResample().addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				AbstractButton b = (AbstractButton) ae.getSource();
				getPreferencesState().setCurrentValueForKey("cropResampleAllowed", new Boolean(b.isSelected()));
			}
		});
		p.defaultEnableCropResample().addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				AbstractButton b = (AbstractButton) ae.getSource();
				getPreferencesState().setCurrentValueForKey("defaultResampleResEnabled", new Boolean(b.isSelected()));
			}
		});
		configureTextField("defaultResampleRes", p.defaultResampleResolutionField(), p
				.defaultResampleResolutionUnitsSelector());
	}

	/**
	 * The point and pica units receive the connection's measurement preferences, while inch and
	 * centimeter are built without them. The same array is returned on every call.
	 */
	public MOMCMeasurementUnitInterface[] getMeasurementUnits() {
		if (_units == null) {
			MOMCMeasurementPrefsInterface prefs = connection().measurementPreferences();
			_units = new MOMCMeasurementUnitInterface[] { new MOMCInchMeasurementUnit(),
					new MOMCCentimeterMeasurementUnit(), new MOMCPointMeasurementUnit(prefs),
					new MOMCPicaMeasurementUnit(prefs) };
		}
		return _units;
	}

	/**
	 * Resolution fields offer only inch and centimeter.
	 */
	public MOMCMeasurementUnitInterface[] getResolutionMeasurementUnits() {
		if (_resUnits == null) {
			_resUnits = new MOMCMeasurementUnitInterface[] { new MOMCInchMeasurementUnit(),
					new MOMCCentimeterMeasurementUnit() };
		}
		return _resUnits;
	}

	/**
	 * Text still being edited has not fired a focus loss, so it is committed here before the
	 * superclass accepts.
	 */
	public void acceptPreferences(Object sender) {
		commitTextFieldValues();
		super.acceptPreferences(sender);
	}

	/**
	 * Committed first for the same reason as in acceptPreferences.
	 */
	public void applyPreferences(Object sender) {
		commitTextFieldValues();
		super.applyPreferences(sender);
	}

	/**
	 * Parses the field in the selected unit and compares it with the stored value. It stores a new
	 * measurement or resolution only when the two differ, and beeps and restores the stored value
	 * when the parse fails. In every case the field is rewritten in the display form.
	 */
	protected void commitTextFieldValue(Object valueKey, JTextComponent field, JComboBox unitSelector) {
		MOMCUnitPreferencesState state = getPreferencesState();
		// formatUnit starts as the selected unit and is replaced by a pixel unit when the stored
		// value is a resolution.
		MOMCMeasurementUnitInterface units = (MOMCMeasurementUnitInterface) unitSelector.getSelectedItem(), formatUnit = units;
		Number value;
		Object curMeasurement = state.getCurrentValueForKey(valueKey);
		MOMCMeasurementUnitInterface curUnit;
		Number curValue;
		if (MOMCResolutionInterface.class.isInstance(curMeasurement)) {
			curUnit = ((MOMCResolutionInterface) curMeasurement).getUnit();
			curValue = ((MOMCResolutionInterface) curMeasurement).getPixelCount();
			formatUnit = new MOMCPixelMeasurementUnit((MOMCResolutionInterface) curMeasurement);
		} else {
			curUnit = ((MOMCMeasurementInterface) curMeasurement).getUnit();
			curValue = ((MOMCMeasurementInterface) curMeasurement).getValue();
		}
		// A null result from parsing means the text could not be read as a number.
		if ((value = takeValueFromFieldInUnits(field, units)) != null) {
			// The stored value is round-tripped through its unit's format and parse, so the
			// comparison uses the precision the field shows. If a unit printed two decimals, a
			// stored 1.234 would compare as 1.23, and unchanged text reading 1.23 would store
			// nothing.
			Number curConverted = curUnit.parseValue(curUnit.formatValue(curValue));
			if (!value.equals(curConverted)) {
				MOMCResolutionInterface res;
				if (MOMCResolutionInterface.class.isInstance(curMeasurement)) {
					// The new resolution takes the parsed count in the selected unit, and
					// formatUnit is rebuilt from it so the field shows the new count.
					res = new MOMCResolution(value, units);
					state.setCurrentValueForKey(valueKey, res);
					formatUnit = new MOMCPixelMeasurementUnit(res);
				} else {
					state.setCurrentValueForKey(valueKey, new MOMCMeasurement(value, units));
				}
			}
		} else {
			// Unparseable input: beep and restore the stored value
			Toolkit.getDefaultToolkit().beep();
			// On failure, the stored value is read again and shown in place of the bad text.
			Object scalar = state.getCurrentValueForKey(valueKey);
			if (MOMCResolutionInterface.class.isInstance(scalar)) {
				value = ((MOMCResolutionInterface) scalar).getPixelCount();
			} else {
				value = ((MOMCMeasurementInterface) scalar).getValue();
			}
		}
		// The field is rewritten on every path, which normalizes whatever the user typed.
		field.setText(formatUnit.formatValue(value));
	}

	/**
	 * The pane must be a MOMCUnitPreferencesPane, and the four keys match those bound in
	 * configurePreferencesPane.
	 */
	protected void commitTextFieldValues() {
		MOMCUnitPreferencesPane p = (MOMCUnitPreferencesPane) getPreferencesPane();
		commitTextFieldValue("columnWidthMeasurement", p.columnWidthField(), p.columnWidthUnitsSelector());
		commitTextFieldValue("defaultResolution", p.defaultResolutionField(), p.defaultResolutionUnitsSelector());
		commitTextFieldValue("gutterMeasurement", p.gutterField(), p.gutterUnitsSelector());
		commitTextFieldValue("defaultResampleRes", p.defaultResampleResolutionField(), p
				.defaultResampleResolutionUnitsSelector());
	}

	/**
	 * One listener serves both buttons and tells them apart by the event source.
	 */
	protected void configureBooleanRadioButtons(Object stateKey, AbstractButton trueButton, AbstractButton falseButton) {
		_BooleanActionListener listener = new _BooleanActionListener(getPreferencesState(), stateKey, trueButton,
				falseButton);
		trueButton.addActionListener(listener);
		falseButton.addActionListener(listener);
	}

	protected void configureTextField(Object fieldPrefStateKey, JTextComponent field, JComboBox selector) {
		configureUnitSelector(fieldPrefStateKey, field, selector);
		field.addFocusListener(new _FieldFocusListener(fieldPrefStateKey, field, selector));
	}

	protected void configureUnitSelector(Object stateKey, JTextComponent valueField, JComboBox selector) {
		_UnitSelectorActionListener listener = new _UnitSelectorActionListener(stateKey, valueField,
				getPreferencesState());
		selector.addActionListener(listener);
	}

	/**
	 * Returns null when the text cannot be parsed, which commitTextFieldValue treats as a failure.
	 */
	protected Number takeValueFromFieldInUnits(JTextComponent field, MOMCMeasurementUnitInterface unit) {
		return unit.parseValue(field.getText());
	}

	/**
	 * Static because it uses only the state and buttons it is given.
	 */
	private static class _BooleanActionListener implements ActionListener {
		private Object _key;
		private AbstractButton _falseButton;
		private MOMCPreferencesStateInterface _state;
		private AbstractButton _trueButton;

		public _BooleanActionListener(MOMCPreferencesStateInterface state, Object key, AbstractButton trueButton,
				AbstractButton falseButton) {
			this._state = state;
			this._key = key;
			this._trueButton = trueButton;
			this._falseButton = falseButton;
		}

		/**
		 * Events from any other source leave the state untouched.
		 */
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (_trueButton.equals(source)) {
				_state.setCurrentValueForKey(_key, Boolean.TRUE);
			} else if (_falseButton.equals(source)) {
				_state.setCurrentValueForKey(_key, Boolean.FALSE);
			}
		}
	}

	/**
	 * An inner class so it can call the outer commitTextFieldValue.
	 */
	private class _FieldFocusListener implements FocusListener {
		private Object _stateKey;

		private JTextComponent _textField;

		private JComboBox _unitSelector;

		public _FieldFocusListener(Object fieldPrefStateKey, JTextComponent field, JComboBox fieldUnitSelector) {
			this._stateKey = fieldPrefStateKey;
			this._textField = field;
			this._unitSelector = fieldUnitSelector;
		}

		public void focusGained(FocusEvent fe) {
		}

		public void focusLost(FocusEvent fe) {
			// Reacts only to its own field.
			if (fe.getSource() == _textField) {
				commitTextFieldValue(_stateKey, _textField, _unitSelector);
			}
		}
	}

	private class _UnitSelectorActionListener implements ActionListener {

		private MOMCPreferencesStateInterface _state;

		private Object _valueKey;

		private JTextComponent _valueField;

		public _UnitSelectorActionListener(Object valueKey, JTextComponent valueField, MOMCPreferencesStateInterface state) {
			this._state = state;
			this._valueKey = valueKey;
			this._valueField = valueField;
		}

		/**
		 * Converts the stored value into the newly selected unit while keeping its physical size,
		 * stores the converted value and rewrites the field.
		 */
		public void actionPerformed(ActionEvent e) {
			JComboBox source = (JComboBox) e.getSource();
			Object selectedItem = source.getSelectedItem();
			MOMCMeasurementUnitInterface newUnit = null;
			if (selectedItem instanceof MOMCMeasurementUnitInterface) {
				newUnit = (MOMCMeasurementUnitInterface) selectedItem;
			} else {
				newUnit = null;
			}
			Object curMeasurement = _state.getCurrentValueForKey(_valueKey);
			Number newValue;
			MOMCMeasurementUnitInterface formatUnit;
			boolean isResMeasurement = MOMCResolutionInterface.class.isInstance(curMeasurement);
			if (isResMeasurement) {
				// Convert pixels per current unit to pixels per inch, then to pixels per new unit
				Double one = new Double(1.0);
				// For example, with 300 pixels per inch and a switch to centimeters that report
				// 2.54 for one inch, the result is 300 × 1 ÷ 2.54 ≈ 118.11 pixels per centimeter.
				double curPxPerIn = ((MOMCResolutionInterface) curMeasurement).getPixelCount().doubleValue()
						* ((MOMCResolutionInterface) curMeasurement).getUnit().valueFromInches(one).doubleValue();
				newValue = new Double(curPxPerIn / newUnit.valueFromInches(one).doubleValue());
				MOMCResolutionInterface res = new MOMCResolution(newValue, newUnit);
				_state.setCurrentValueForKey(_valueKey, res);
				formatUnit = new MOMCPixelMeasurementUnit(res);
			} else {
				// Lengths go through inches. If centimeters report 2.54 for one inch, 2 inches
				// becomes 5.08 centimeters.
				newValue = newUnit.valueFromInches(((MOMCMeasurementInterface) curMeasurement).getUnit().valueAsInches(
						((MOMCMeasurementInterface) curMeasurement).getValue()));
				_state.setCurrentValueForKey(_valueKey, new MOMCMeasurement(newValue, newUnit));
				formatUnit = newUnit;
			}
			// The field is formatted with the new unit, or with the pixel unit for resolutions.
			_valueField.setText(formatUnit.formatValue(newValue));
		}
	}

	private void _init() {
	}

}
