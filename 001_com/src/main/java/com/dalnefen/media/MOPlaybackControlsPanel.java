package com.dalnefen.media;

import com.dalnefen.views.MOIconButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JPanel;

/**	<p>
	MOPlaybackControlsPanel holds the playback buttons of the media
	controls, left to right: go to start, previous frame, play or pause,
	next frame, go to end.

	<p>
	The play and pause buttons share one place; setPaused shows the one
	that fits the movie's state.  The buttons get their actions from the
	controller that drives the panel; being icon buttons, they keep their
	own icons when an action is set.

 		@see MOMediaControlsPanel#playbackControls()
**/

public class MOPlaybackControlsPanel extends JPanel {

	public MOPlaybackControlsPanel() {
		// A null layout manager leaves button placement to doLayout.
		super((LayoutManager)null);	//  doLayout places the buttons
		_init();
	}

	/** Goes to the start of the movie. */
	public AbstractButton previousButton() {
		if (_previousButton == null)
			_previousButton = createButton(_PREVIOUS);
		return _previousButton;
	}

	/** Steps one frame back. */
	public AbstractButton previousFrameButton() {
		if (_previousFrameButton == null)
			_previousFrameButton = createButton(_PREVIOUS_FRAME);
		return _previousFrameButton;
	}

	public AbstractButton playButton() {
		if (_playButton == null)
			_playButton = createButton(_PLAY);
		return _playButton;
	}

	public AbstractButton pauseButton() {
		if (_pauseButton == null)
			_pauseButton = createButton(_PAUSE);
		return _pauseButton;
	}

	/** Steps one frame forward. */
	public AbstractButton nextFrameButton() {
		if (_nextFrameButton == null)
			_nextFrameButton = createButton(_NEXT_FRAME);
		return _nextFrameButton;
	}

	/** Goes to the end of the movie. */
	public AbstractButton nextButton() {
		if (_nextButton == null)
			_nextButton = createButton(_NEXT);
		return _nextButton;
	}

	/**
	 * Shows the play button while the movie is paused and the pause button while it plays.
	 */
	public void setPaused(boolean flag) {
		// Both buttons stay added and only their visibility changes, so getSlotWidth keeps the
		// slot's width steady.
		playButton().setVisible(flag);
		pauseButton().setVisible(!flag);
		repaint();
	}

	/**
	 * Places the buttons side by side at their preferred size, centred vertically; the play and
	 * pause buttons share one slot as wide as the wider of the two.
	 */
	public void doLayout() {
		Insets insets = getInsets();
		Dimension size = getSize();
		int x = insets.left;
		int height = size.height - (insets.top + insets.bottom);
		// The buttons are created lazily, so each call returns the same buttons in the same slots.
		Component[][] slots = getButtonSlots();

		for (int i = 0; i < slots.length; i++) {
			int slotWidth = getSlotWidth(slots[i]);
			for (int j = 0; j < slots[i].length; j++) {
				Dimension prefSize = slots[i][j].getPreferredSize();
				// Each button is centred in its slot; a 20-wide button in a 24-wide slot is offset
				// by 2.
				Rectangle b = new Rectangle(x + (slotWidth - prefSize.width) / 2, insets.top, 
					prefSize.width, height);
				if (b.height > prefSize.height) {
					b.y += b.height / 2 - prefSize.height / 2;
					b.height = prefSize.height;
				}
				slots[i][j].setBounds(b);
			}
			// The gap after the last slot is harmless because nothing follows it.
			x += slotWidth + _BUTTON_SPACING;
		}
	}

	public Dimension getMinimumSize() {
		// Because minimum equals preferred, an enclosing MOMediaControlsPanel takes width from the
		// scrubber, never from these buttons.
		return getPreferredSize();	//  the buttons don't shrink
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();

		Dimension retVal = new Dimension(0, 0);
		Insets insets = getInsets();
		Component[][] slots = getButtonSlots();

		for (int i = 0; i < slots.length; i++) {
			// Gaps go only between slots. Five slots 20 wide give 100 + 4 * 4 = 116, plus the
			// insets.
			if (i > 0)
				retVal.width += _BUTTON_SPACING;
			retVal.width += getSlotWidth(slots[i]);
			for (int j = 0; j < slots[i].length; j++) {
				int height = slots[i][j].getPreferredSize().height;
				if (height > retVal.height)
					retVal.height = height;
			}
		}
		retVal.width += insets.left + insets.right;
		retVal.height += insets.top + insets.bottom;

		return retVal;
	}

	protected AbstractButton createButton(int kind) {
		// Called during construction through getButtonSlots, so an override runs before the
		// subclass's fields are set.
		MOIconButton retVal = new MOIconButton();
		// The icon keeps the foreground colour it had when created; a later setForeground does not
		// recolour it.
		retVal.setIcon(new _PlaybackIcon(kind, getForeground()));
		retVal.setPressedIcon(new _PlaybackIcon(kind, Color.white));
		retVal.setDisabledIcon(new _PlaybackIcon(kind, _DISABLED_COLOR));
		// Only the normal, pressed and disabled icons are drawn, so rollover is turned off.
		retVal.setRolloverEnabled(false);
		return retVal;
	}

	/** The buttons from left to right; the play and pause buttons share a slot. */
	protected Component[][] getButtonSlots() {
		return new Component[][] {
			{ previousButton() },
			{ previousFrameButton() },
			{ playButton(), pauseButton() },
			{ nextFrameButton() },
			{ nextButton() } };
	}

	/** Every button of the slot counts, shown or not, so the width stays put when play and pause
	 *  trade places. */
	protected int getSlotWidth(Component[] slot) {
		int retVal = 0;
		for (int i = 0; i < slot.length; i++) {
			int width = slot[i].getPreferredSize().width;
			if (width > retVal)
				retVal = width;
		}
		return retVal;
	}

	/**
	 * Draws the button symbols in one colour: bars and triangles within a square of _ICON_SIZE.
	 */
	private static class _PlaybackIcon implements Icon {
		public _PlaybackIcon(int kind, Color color) {
			_kind = kind;
			_color = color;
		}

		public int getIconWidth() {
			return _ICON_SIZE;
		}

		public int getIconHeight() {
			return _ICON_SIZE;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// A copy is used so that the hint, colour and translation do not leak into the
			// caller's Graphics; it is disposed at the end.
			Graphics2D g2d = (Graphics2D)g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(_color);
			g2d.translate(x, y);

			// With s = 16: top 3.2, bottom 12.8, bar 2.24. Every symbol lies between 20% and 80%
			// of the height.
			float s = _ICON_SIZE, top = s * 0.2f, bottom = s * 0.8f, bar = s * 0.14f;
			// An unknown kind draws nothing.
			switch (_kind) {
			case _PLAY:
				// Base at x 4 and tip at x 12.8, pointing right.
				g2d.fill(triangle(s * 0.25f, s * 0.8f, top, bottom));
				break;
			case _PAUSE:
				// Two bars 2.88 wide, at x 4 and x 9.12.
				g2d.fill(new Rectangle2D.Float(s * 0.25f, top, s * 0.18f, bottom - top));
				g2d.fill(new Rectangle2D.Float(s * 0.57f, top, s * 0.18f, bottom - top));
				break;
			case _PREVIOUS_FRAME:	//  triangle pointing left against a bar
				g2d.fill(triangle(s * 0.65f, s * 0.2f, top, bottom));
				g2d.fill(new Rectangle2D.Float(s * 0.7f, top, bar, bottom - top));
				break;
			case _NEXT_FRAME:
				g2d.fill(new Rectangle2D.Float(s * 0.16f, top, bar, bottom - top));
				g2d.fill(triangle(s * 0.35f, s * 0.8f, top, bottom));
				break;
			case _PREVIOUS:	//  bar, then two triangles pointing left
				g2d.fill(new Rectangle2D.Float(s * 0.08f, top, bar, bottom - top));
				g2d.fill(triangle(s * 0.56f, s * 0.22f, top, bottom));
				g2d.fill(triangle(s * 0.9f, s * 0.56f, top, bottom));
				break;
			case _NEXT:
				g2d.fill(triangle(s * 0.1f, s * 0.44f, top, bottom));
				g2d.fill(triangle(s * 0.44f, s * 0.78f, top, bottom));
				g2d.fill(new Rectangle2D.Float(s * 0.78f, top, bar, bottom - top));
				break;
			}
			g2d.dispose();
		}

		/** A triangle with its base at baseX, from top to bottom, and its tip at tipX. */
		private GeneralPath triangle(float baseX, float tipX, float top, float bottom) {
			GeneralPath retVal = new GeneralPath();
			retVal.moveTo(baseX, top);
			// The tip sits at the vertical middle, 8 for a 16-pixel icon.
			retVal.lineTo(tipX, (top + bottom) / 2f);
			retVal.lineTo(baseX, bottom);
			retVal.closePath();
			return retVal;
		}

		private int _kind;
		private Color _color;
	}



	//  Ivars  --  MOPlaybackControlsPanel
	private AbstractButton _previousButton, _previousFrameButton, _playButton, _pauseButton,
		_nextFrameButton, _nextButton;


//	----------------------------  PRIVATE METHODS  ----------------------------

	private void _init() {
		setForeground(new Color(207, 207, 207));
		// A null background makes the panel show its parent's background.
		setBackground(null);
		setOpaque(false);
		setFocusable(false);
		// Must follow setForeground, because createButton colours the icons with the foreground in
		// effect at that moment.
		Component[][] slots = getButtonSlots();
		for (int i = 0; i < slots.length; i++) {
			for (int j = 0; j < slots[i].length; j++)
				add(slots[i][j]);
		}
		setPaused(true);	//  no movie plays yet
	}



	//  Constants  --  MOPlaybackControlsPanel
	private static final int _PREVIOUS = 0, _PREVIOUS_FRAME = 1, _PLAY = 2, _PAUSE = 3,
		_NEXT_FRAME = 4, _NEXT = 5;
	/**
	 * Width and height of every playback icon; all symbol positions are fractions of it.
	 */
	private static final int _ICON_SIZE = 16;
	private static final int _BUTTON_SPACING = 4;
	private static final Color _DISABLED_COLOR = new Color(110, 110, 110);

}
