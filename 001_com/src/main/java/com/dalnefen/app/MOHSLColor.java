package com.dalnefen.app;

import java.awt.Color;

/**
 *	A convenient Color class that supports Hue, Saturation
 *	and Lightness as well as Red, Green and Blue.
 */
public class MOHSLColor extends Color {

	private static final int _HUE = 0;
	private static final int _SATURATION = 1;
	private static final int _LIGHTNESS = 2;

	private static final int _RED = 0;
	private static final int _GREEN = 1;
	private static final int _BLUE = 2;

	/** 
	 * Static class method. Returns HSL values for supplied floating point 
	 * RGB values in the range [0.0,1.0].
	 */
	public static float[] getHSLForRGB(float red, float green, float blue) {
		float l;
		float max, min;
		float[] hslColor = { 0f, 0f, 0f };

		max = 0.0f;
		min = 0.0f;

		if ((red >= green) && (red >= blue))
			max = red;
		else if ((green >= red) && (green >= blue))
			max = green;
		else if ((blue >= red) && (blue >= green))
			max = blue;

		if ((red <= green) && (red <= blue))
			min = red;
		else if ((green <= red) && (green <= blue))
			min = green;
		else if ((blue <= red) && (blue <= green))
			min = blue;

		// When min equals max (a grey), the hue is set to 0 since the branches below would divide
		// zero by zero.
		if (max == min)
			hslColor[_HUE] = 0.0f;
		else if ((red == max) && (green >= blue))
			hslColor[_HUE] = 60.0f * (green - blue) / (max - min);
		else if ((red == max) && (green < blue))
			hslColor[_HUE] = (60.0f * (green - blue) / (max - min)) + 360.0f;
		else if (green == max)
			hslColor[_HUE] = (60.0f * (blue - red) / (max - min)) + 120.0f;
		else if (blue == max)
			hslColor[_HUE] = (60.0f * (red - green) / (max - min)) + 240.0f;

		// Scales hue from degrees to [0,1); the floor subtraction wraps 1.0 (360 degrees) back to
		// 0.
		hslColor[_HUE] /= 360.0f;
		hslColor[_HUE] -= (float) Math.floor(hslColor[_HUE]);

		l = (max + min) / 2.0f;
		hslColor[_LIGHTNESS] = l;

		// Greys (including black and white) have no saturation, and black and white would divide by
		// zero below, so their saturation is forced to 0.
		if (max == min) {
			hslColor[_SATURATION] = 0.0f;
		} else {
			if ((l > 0.0f) && (l <= 0.5f)) {
				hslColor[_SATURATION] = (max - min) / (2.0f * l);
			} else {
				// For l above one half the divisor shrinks toward 0 as l nears 1.
				hslColor[_SATURATION] = (max - min) / (2.0f - 2.0f * l);
			}
		}
		
		return hslColor;
	}

	/**
	 * Static class method. Returns RGB values (floats in the range [0.0,1.0])
	 * for given HSL values in float representation.
	 */
	public static float[] getRGBForHSL(float h, float s, float l) {
		float[] rgbColor = { 0f, 0f, 0f };

		// if saturation is 0, no need to do additional calculation
		if (s == 0) {
			rgbColor[_RED] = l;
			rgbColor[_GREEN] = l;
			rgbColor[_BLUE] = l;
		}
		else {
			float[] temp3 = { 0f, 0f, 0f };
			float temp2, temp1;

			if (l < 0.5f)
				temp2 = l * (1.0f + s);
			else
				temp2 = (l + s) - (l * s);

			temp1 = 2.0f * l - temp2;

			// Red and blue sample the hue a third of the circle ahead and behind green; e.g. h=0
			// gives red 1/3, green 0, blue -1/3.
			temp3[_RED] = h + (1.0f / 3.0f);
			temp3[_GREEN] = h;
			temp3[_BLUE] = h - (1.0f / 3.0f);

			for (int i = 0; i < rgbColor.length; i++) {
				// Wraps each sample once into [0,1]; this assumes h itself lies in [0,1].
				if (temp3[i] < 0.0f) {
					temp3[i] += 1.0f;
				} else {
					if (temp3[i] > 1.0f) {
						temp3[i] -= 1.0f;
					}
				}

				// Piecewise ramp: rising below 1/6, flat at temp2 until 1/2, falling until 2/3,
				// then flat at temp1.
				if (temp3[i] < (1.0f / 6.0f)) {
					rgbColor[i] = temp1 + (temp2 - temp1) * 6.0f * temp3[i];
				} else {
					if ((temp3[i] >= 1.0f / 6.0f) && (temp3[i] < 0.5f)) {
						rgbColor[i] = temp2;
					} else {
						if ((temp3[i] >= 0.5f) && (temp3[i] < 2.0f / 3.0f)) {
							rgbColor[i] = temp1 + (temp2 - temp1) * (2.0f / 3.0f - temp3[i]) * 6.0f;
						} else {
							rgbColor[i] = temp1;
						}
					}
				}
			}
		}

		return rgbColor;
	}

	/**
	 * Static class method. Returns a new HSL color.
	 */
	public static MOHSLColor newHSLColor(float h, float s, float l, float a) {
		float[] rgbValues = getRGBForHSL(h, s, l);
		// Alpha is passed straight through to the float Color constructor, which expects all four
		// values in [0,1].
		return new MOHSLColor(rgbValues[_RED], rgbValues[_GREEN], rgbValues[_BLUE], a);
	}

	public MOHSLColor(int r, int g, int b) {
		super(r, g, b);
		_init();
	}

	public MOHSLColor(float r, float g, float b) {
		super(r, g, b);
		_init();
	}

	public MOHSLColor(int r, int g, int b, int a) {
		super(r, g, b, a);
		_init();
	}

	public MOHSLColor(float r, float g, float b, float a) {
		super(r, g, b, a);
		_init();
	}

	/** Returns the hue computed by getHSLForRGB. */
	public float getHue() {
		return _h;
	}

	/** Returns the saturation computed by getHSLForRGB. */
	public float getSaturation() {
		return _s;
	}

	/** Returns the lightness computed by getHSLForRGB. */
	public float getLightness() {
		return _l;
	}

	private void _init() {
		// Rounds through the 8-bit stored components, so HSL values read back may differ slightly
		// from those passed to newHSLColor.
		float[] hslColor = getHSLForRGB(getRed() / 255f, getGreen() / 255f, getBlue() / 255f);

		_h = hslColor[_HUE];
		_s = hslColor[_SATURATION];
		_l = hslColor[_LIGHTNESS];
	}

	private float _h;
	private float _s;
	private float _l;
}
