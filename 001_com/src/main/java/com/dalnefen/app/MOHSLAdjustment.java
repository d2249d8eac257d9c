/*
 * Holds a hue, saturation and lightness adjustment as three independent ColorChange strategies,
 * each mapping an original component value to a new one. The constructor stores them through
 * _init, and the accessors return them as given.
 */
package com.dalnefen.app;

public class MOHSLAdjustment {
	public abstract static class ColorChange {
		private float _value;
		
		public ColorChange(float value) {
			super();
			this._value = value;
		}
		
		public float getValue() {
			return this._value;
		}
		
		public abstract float applyChangeToValue(float originalValue);
	}
	
	public static class AbsoluteChange extends MOHSLAdjustment.ColorChange {
		public AbsoluteChange(float value) {
			super(value);
		}

		public float applyChangeToValue(float originalValue) {
			// The original value is ignored, so the stored value replaces it outright.
			return getValue();
		}
	}
	
	public static class RelativeChange extends MOHSLAdjustment.ColorChange {
		public RelativeChange(float value) {
			super(value);
		}
		
		public float applyChangeToValue(float originalValue) {
			// Adds the stored value without clamping or wrapping: a value of 0.1 applied to 0.95
			// gives 1.05.
			return originalValue + getValue();
		}
	}
	
	public MOHSLAdjustment(ColorChange hueChange, ColorChange saturationChange, ColorChange lightnessChange) {
		super();
		_init(hueChange, saturationChange, lightnessChange);
	}
	
	public ColorChange hueChange() {
		return _hue;
	}
	
	public ColorChange saturationChange() {
		return _saturation;
	}
	
	public ColorChange lightnessChange() {
		return _lightness;
	}
	
	private void _init(ColorChange hueChange, ColorChange saturationChange, ColorChange lightnessChange) {
		_hue = hueChange;
		_saturation = saturationChange;
		_lightness = lightnessChange;
	}
	
	private MOHSLAdjustment.ColorChange _hue;
	private MOHSLAdjustment.ColorChange _lightness;
	private MOHSLAdjustment.ColorChange _saturation;
}
