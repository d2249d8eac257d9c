/*
 * Places a clip scrubber container over the scrubber slider. The container's left edge sits at the
 * horizontal center of the knob position for the clip's in time, at y 0, and it takes its
 * preferred size. Nothing happens when there is no slider.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCTimeCodeInterface;
import com.dalnefen.views.MOTranslucentPaletteSlider;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

@SuppressWarnings("serial")
public class MOMCEditClipLayout extends MOMCEditScrubberLayout {

	public MOMCEditClipLayout() {
		_init();
	}

	@Override
	public void layoutScrubberContainer(MOMCEditVideoScrubberContainer sc) {
		MOTranslucentPaletteSlider slider = getScrubberSlider();
		if (slider != null) {
			MOMCEditClipScrubberContainer clipCont = (MOMCEditClipScrubberContainer) sc;
			MOMCTimeCodeInterface inTime = clipCont.getInTime();
			// The slider value is in milliseconds, so an in time of 2.5 seconds is 2500.
			int inTimeMs = (int) (inTime.getOffsetSeconds() * 1000f);
			Rectangle inKnob = slider.getKnobBoundsForValue(inTimeMs);
			Rectangle sb = slider.getBounds();
			Dimension size = clipCont.getPreferredSize();
			// The knob bounds are relative to the slider, so the slider's own x is added to place
			// the container in the slider's parent coordinates.
			Point clipLoc = new Point(inKnob.x + inKnob.width / 2 + sb.x,
					0);
			if (clipLoc.x < 0 || clipLoc.y < 0) {
				// Look up the knob bounds again
				inKnob = slider.getKnobBoundsForValue(inTimeMs);
			}
			clipCont.setBounds(clipLoc.x, clipLoc.y, size.width, size.height);
		}
	}

	private void _init() {
		// Intentional
	}
}
