package com.dalnefen.media;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;

/**	<p>
	MOMediaControlsPanel holds the controls of a movie container in one
	row: the playback buttons on the left, the scrubber in the middle,
	taking the width left over, and the volume slider on the right.

	<p>
	The panel only shows the controls; a controller (in media.impl) gives
	the buttons their actions and ties the scrubber and the volume slider
	to the movie.

	<p>
	Movie containers get their panel from createMediaControlsPanel, which
	makes an instance of the configured panel class, so a subclass with a
	public no-argument constructor can stand in for this class.

 		@see MOPlaybackControlsPanel
 		@see MOScrubberPanel
 		@see MOVolumeSlider
**/

public class MOMediaControlsPanel extends JPanel {

	/**
	 * Makes a new panel of the class given by getMediaControlsPanelClass, through its public
	 * no-argument constructor.
	 */
	public static MOMediaControlsPanel createMediaControlsPanel() throws MOMediaException {
		// The class is checked on setting, so the cast below holds for any class that was
		// accepted.
		Class panelClass = getMediaControlsPanelClass();
		try {
			// Needs a public no-argument constructor; a missing one or an abstract class ends in
			// the ReflectiveOperationException branch.
			return (MOMediaControlsPanel)panelClass.getConstructor().newInstance();
		} catch (InvocationTargetException ite) {
			// Reports the panel constructor's own exception rather than the reflection wrapper.
			Throwable cause = (ite.getCause() != null) ? ite.getCause() : ite;
			MOMediaException me = new MOMediaException("Could not create the media controls "
				+ panelClass.getName() + ": " + cause);
			me.initCause(cause);
			throw me;
		} catch (ReflectiveOperationException roe) {
			MOMediaException me = new MOMediaException("Could not create the media controls "
				+ panelClass.getName() + ": " + roe);
			me.initCause(roe);
			throw me;
		}
	}

	/** Returns the class of the panels createMediaControlsPanel makes; by default this class. */
	public static Class getMediaControlsPanelClass() {
		return __mediaControlsPanelClass;
	}

	/**
	 * Sets the class of the panels createMediaControlsPanel makes; null restores this class.
	 *
	 * @throws IllegalArgumentException when the class is not an MOMediaControlsPanel.
	 */
	public static void setMediaControlsPanelClass(Class panelClass) {
		// Rejected here so that createMediaControlsPanel never fails on the cast.
		if (panelClass == null)
			panelClass = MOMediaControlsPanel.class;
		else if (!MOMediaControlsPanel.class.isAssignableFrom(panelClass))
			throw new IllegalArgumentException(panelClass.getName() + " is not a subclass of "
				+ MOMediaControlsPanel.class.getName());
		__mediaControlsPanelClass = panelClass;
	}

	public MOMediaControlsPanel() {
		super((LayoutManager)null);	//  doLayout places the controls
		_init();
	}

	/**
	 * Called from the constructor through _init, so an override runs before the subclass's own
	 * fields are set.
	 */
	public MOPlaybackControlsPanel playbackControls() {
		if (_playbackControls == null)
			_playbackControls = new MOPlaybackControlsPanel();
		return _playbackControls;
	}

	public MOScrubberPanel scrubberPanel() {
		if (_scrubberPanel == null)
			_scrubberPanel = new MOScrubberPanel();
		return _scrubberPanel;
	}

	/** The volume runs from 0 to 100 and starts in the middle. */
	public JSlider volumeSlider() {
		if (_volumeSlider == null)
			_volumeSlider = new MOVolumeSlider(JSlider.HORIZONTAL, 0, 100, 50);
		return _volumeSlider;
	}

	/**
	 * The playback buttons are pinned left and the volume slider right, each at its preferred
	 * width; the scrubber fills the space between them, less the spacing, and shrinks to nothing
	 * when there is none.  Each control gets its preferred height, centred vertically.
	 */
	public void doLayout() {
		Insets insets = getInsets();
		Dimension size = getSize();
		// The content area inside the border. With the EmptyBorder from _init, that is 6 pixels in
		// from each side and 3 from top and bottom.
		Rectangle b = new Rectangle(insets.left, insets.top, 
			size.width - (insets.left + insets.right), 
			size.height - (insets.top + insets.bottom));

		Component playback = playbackControls(), volume = volumeSlider();
		int playbackWidth = playback.getPreferredSize().width;
		int volumeWidth = volume.getPreferredSize().width;
		int scrubberX = b.x + playbackWidth + _SPACING;
		// E.g. width 400 with 6 and 6 of insets gives b.width 388. With playback 120 and volume
		// 100, the scrubber gets 388 - (220 + 12) = 156 at x = 6 + 120 + 6 = 132.
		int scrubberWidth = b.width - (playbackWidth + volumeWidth + 2 * _SPACING);
		// Only the scrubber gives way; playback and volume keep their preferred widths even when
		// the panel is narrower than both.
		if (scrubberWidth < 0)
			scrubberWidth = 0;

		playback.setBounds(_boundsCenteredVertically(playback, b.x, playbackWidth, b));
		scrubberPanel().setBounds(
			_boundsCenteredVertically(scrubberPanel(), scrubberX, scrubberWidth, b));
		// Right-aligned to the content edge, whatever the scrubber got.
		volume.setBounds(_boundsCenteredVertically(volume, 
			b.x + b.width - volumeWidth, volumeWidth, b));
	}

	public Dimension getMinimumSize() {
		// An explicit setMinimumSize takes precedence over the computed size; getPreferredSize
		// follows the same rule.
		return isMinimumSizeSet() ? super.getMinimumSize() : _computeSize(true);
	}

	public Dimension getPreferredSize() {
		return isPreferredSizeSet() ? super.getPreferredSize() : _computeSize(false);
	}



	//  Class variables  --  MOMediaControlsPanel
	private static Class __mediaControlsPanelClass = MOMediaControlsPanel.class;

	//  Ivars  --  MOMediaControlsPanel
	private MOPlaybackControlsPanel _playbackControls;
	private MOScrubberPanel _scrubberPanel;
	private JSlider _volumeSlider;


//	----------------------------  PRIVATE METHODS  ----------------------------

	private void _init() {
		setBackground(Color.black);	//  seen when a subclass makes the panel opaque
		setOpaque(false);
		setFocusable(true);	//  receives the keys of the controls; the buttons take no focus
		// This border supplies the insets that doLayout and _computeSize use.
		setBorder(new EmptyBorder(_VERTICAL_PADDING, _SPACING, _VERTICAL_PADDING, _SPACING));
		add(playbackControls());
		add(scrubberPanel());
		add(volumeSlider());
	}

	private Rectangle _boundsCenteredVertically(Component comp, int x, int width, Rectangle b) {
		Rectangle retVal = new Rectangle(x, b.y, width, b.height);
		int prefHeight = comp.getPreferredSize().height;
		if (retVal.height > prefHeight) {
			// E.g. 30 available and 20 preferred gives y += 15 - 10 = 5. When the preferred height
			// is at least the available height, the control gets the full height.
			retVal.y += retVal.height / 2 - prefHeight / 2;
			retVal.height = prefHeight;
		}
		return retVal;
	}

	/**
	 * The widths of the three controls (minimum or preferred) and the spacing between them side
	 * by side; the height of the tallest control.  The insets are added to both.
	 */
	private Dimension _computeSize(boolean isMinimum) {
		Component[] controls = { playbackControls(), scrubberPanel(), volumeSlider() };
		// Starts with the two gaps between the three controls.
		Dimension retVal = new Dimension(2 * _SPACING, 0);
		Insets insets = getInsets();

		for (int i = 0; i < controls.length; i++) {
			Dimension compSize = isMinimum ? controls[i].getMinimumSize() 
				: controls[i].getPreferredSize();
			retVal.width += compSize.width;
			// The height is always the preferred one, so the minimum height equals the preferred
			// height.
			int height = controls[i].getPreferredSize().height;
			if (height > retVal.height)
				retVal.height = height;
		}
		retVal.width += insets.left + insets.right;
		retVal.height += insets.top + insets.bottom;

		return retVal;
	}



	//  Constants  --  MOMediaControlsPanel
	private static final int _SPACING = 6;
	private static final int _VERTICAL_PADDING = 3;

}
