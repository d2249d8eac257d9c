/*
 * Turns scrubber range gestures into clip edits. A gesture either creates a new clip or drags the
 * in or out point of the selected clip. The final times go to the clip controller only when the
 * gesture ends. The controller also takes over the play button and listens to the scrubber slider.
 * Play then jumps to the selected clip's in point, and playback stops when the slider nears that
 * clip's out point. Three fields, _draggingIn, _draggingOut and _newest, decide which container a
 * gesture updates. They are checked in that order, and all three are cleared when the range ends.
 * _lastKeyboardEdit marks a clip added without the mouse, and the stop-at-out-point check skips
 * that clip.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.media.MOAbstractMovieContainer;
import com.dalnefen.media.MOMediaException;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MOMCEditClipOverlayController extends MOMCEditScrubberOverlayController {

	private MOMCEditClipScrubberContainer	_draggingIn;
	private MOMCEditClipScrubberContainer	_draggingOut;
	private _ScrubberChangeListener			_scrubberListener;
	private _PlayAction						_playAction;
	/**
	 * Set by newEditRequested and consumed and reset by processNewEditItem.
	 */
	private boolean							_didRequestNewEdit;
	private MOMCEditItemElement				_lastKeyboardEdit;
	private MOMCEditClipScrubberContainer	_newest;
	
	public MOMCEditClipOverlayController(MOUIRealm realm,
			MOMCEditClipControllerInterface clipController,
			MOMCEditScrubberSelectionBroker sb) {
		super(realm, clipController, sb);
		_init();
	}

	public MOMCEditClipControllerInterface getClipController() {
		return (MOMCEditClipControllerInterface) getEditVideoController();
	}

	@Override
	public MOMCEditScrubberOverlayPanel createScrubberOverlayPanel() {
		return new MOMCEditClipOverlayPanel(getScrubberSelectionBroker());
	}

	@Override
	public MOMCEditScrubberUnderlayPanel createScrubberUnderlayPanel() {
		return new MOMCEditClipUnderlayPanel();
	}

	@Override
	public MOMCEditVideoScrubberContainer createScrubberContainerForEditItem(
			MOMCEditItemElement editItem) {
		return new MOMCEditClipScrubberContainer(editItem,
				getMediaControlsPanel());
	}

	/**
	 * A hit needs both the component under the point and the point lying inside that component's
	 * interior hot zone. Any other component gives null.
	 */
	@Override
	public MOMCEditVideoScrubberContainer getScrubberContainerAt(Point loc) {
		MOMCEditVideoScrubberContainer retVal = null;
		if (loc != null) {
			MOMCEditScrubberUnderlayPanel up = getScrubberUnderlayPanel();
			if (up != null) {
				Component comp = up.getComponentAt(loc);
				if (MOMCEditVideoScrubberContainer.class.isInstance(comp)
						&& ((MOMCEditVideoScrubberContainer) comp)
								.getInteriorHotZone().contains(loc)) {
					retVal = (MOMCEditVideoScrubberContainer) comp;
				}
			}
		}
		return retVal;
	}

	public MOMCEditClipScrubberContainer getSelectedClipScrubberContainer() {
		return (MOMCEditClipScrubberContainer) getSelectedScrubberContainer();
	}

	public AbstractButton getPlayButton() {
		AbstractButton retVal = null;
		MOMCEditMediaControlsPanel controls = getMediaControlsPanel();
		if (controls != null) {
			retVal = controls.playbackControls().playButton();
		}
		return retVal;
	}

	public JSlider getScrubberSlider() {
		JSlider retVal = null;
		MOMCEditMediaControlsPanel controls = getMediaControlsPanel();
		if (controls != null) {
			retVal = controls.scrubberPanel().scrubberSlider();
		}
		return retVal;
	}

	@Override
	public void newEditRequested(MOMCEditScrubberEvent e) {
		// An event carrying a point counts as a mouse request; an event without one does not.
		_didRequestNewEdit = e.getPoint() != null;
		getEditVideoController().addItem(false, e.getTime(), e.getEndTime());
	}

	/**
	 * The new container is selected in both cases. After a mouse request it stays as _newest, so
	 * the following range events size the clip. Otherwise _newest is cleared and the edit is
	 * remembered in _lastKeyboardEdit.
	 */
	@Override
	public void processNewEditItem(MOMCEditItemElement edit) {
		_lastKeyboardEdit = null;
		boolean didUseMouseToRequestEdit = _didRequestNewEdit;
		_didRequestNewEdit = false;
		setNewScrubberContainer((MOMCEditClipScrubberContainer) getScrubberContainerForEditItem(edit));
		MOMCEditVideoScrubberContainer vsc = getScrubberContainerForEditItem(edit);
		getScrubberSelectionBroker().requestSelection(this, vsc, false);
		if (!didUseMouseToRequestEdit) {
			// The edit was made from the keyboard (edit list) rather than
			// with the mouse in the overlay: remember it and drop the
			// new scrubber container.
			_lastKeyboardEdit = edit;
			setNewScrubberContainer(null);
		}
	}

	@Override
	public void setMediaControlsPanel(MOMCEditMediaControlsPanel controls) {
		MOMCEditMediaControlsPanel oldControls = getMediaControlsPanel();
		// Both getPlayButton and getScrubberSlider read the current panel. So the old panel is
		// cleaned up before the super call, and the new one is set up after it.
		if (oldControls != controls) {
			// Clean up in old controls ...
			if (oldControls != null) {
				// Restore original action to play button
				if (_playAction != null) {
					getPlayButton().setAction(_playAction.getOriginalAction());
					_playAction = null;
				}
				// Free up the scrubber slider
				getScrubberSlider().removeChangeListener(_scrubberListener);
			}
			super.setMediaControlsPanel(controls);
			// ... & set up in new ...
			if (controls != null) {
				// Attach our listener to the scrubber
				getScrubberSlider().addChangeListener(_scrubberListener);
				// Slap a new action on the play button
				AbstractButton pb = getPlayButton();
				if (pb != null) {
					_playAction = new _PlayAction(pb);
					pb.setAction(_playAction);
				}
			}
		}
	}

	/**
	 * Only the on-screen container changes while dragging. The end time of the event is the
	 * current drag position; the controller is told in timeRangeSpecificationEnded.
	 */
	@Override
	public void timeRangeSpecificationInProgress(MOMCEditScrubberEvent e) {
		MOMCEditClipScrubberContainer csc = getDraggingInPoint();
		if (csc != null) {
			csc.setInTime(e.getEndTime());
			csc.invalidate();
			csc.revalidate();
			return;
		}
		csc = getDraggingOutPoint();
		if (csc != null) {
			csc.setOutTime(e.getEndTime());
			csc.invalidate();
			csc.revalidate();
			return;
		}
		csc = getNewScrubberContainer();
		if (csc != null) {
			// A new clip dragged right to left still gets an in time no later than its out time.
			InOutTimes times = new InOutTimes(e);
			csc.setInTime(times.getInTime());
			csc.setOutTime(times.getOutTime());
			csc.invalidate();
			csc.revalidate();
			return;
		}
	}

	/**
	 * Only starts a point drag when the press hits the in or out icon of the selected clip's
	 * counterpart. Otherwise the gesture keeps any new container set by processNewEditItem.
	 */
	@Override
	public void timeRangeSpecificationStarted(MOMCEditScrubberEvent e) {
		Point location = e.getPoint();
		MOMCEditClipScrubberContainer csc = getSelectedClipScrubberContainer();
		if (csc != null) {
			MOMCEditClipSelectedScrubberContainer selCont = (MOMCEditClipSelectedScrubberContainer) csc
					.getSelectedCounterpart();
			Point selLoc = selCont.getLocation();
			// The icon bounds are relative to the counterpart, so its location is subtracted from
			// the event point.
			Point locInSel = new Point(location.x - selLoc.x, location.y
					- selLoc.y);
			if (selCont.getInIconBounds().contains(locInSel)) {
				setDraggingInPoint(csc);
				return;
			}
			if (selCont.getOutIconBounds().contains(locInSel)) {
				setDraggingOutPoint(csc);
				return;
			}
		}
	}

	@Override
	public void timeRangeSpecificationEnded(MOMCEditScrubberEvent e) {
		MOMCTimeCodeInterface time = e.getEndTime();
		// The clip controller takes times as float seconds.
		float secs = time.getOffsetSeconds();
		MOMCEditClipScrubberContainer csc = getDraggingInPoint();
		if (csc != null) {
			// Apply IN point change
			csc.setInTime(time);
			getClipController().setEditTime(csc.getClip(), secs);
		} else {
			csc = getDraggingOutPoint();
			if (csc != null) {
				// Apply OUT point change
				csc.setOutTime(time);
				getClipController().setEditEndTime(csc.getClip(), secs);
			} else {
				csc = getNewScrubberContainer();
				if (csc != null) {
					InOutTimes times = new InOutTimes(e);
					time = times.getInTime();
					csc.setInTime(time);
					getClipController().setEditTime(csc.getClip(),
							time.getOffsetSeconds());
					time = times.getOutTime();
					csc.setOutTime(time);
					getClipController().setEditEndTime(csc.getClip(),
							time.getOffsetSeconds());
				}
			}
		}
		// Clearing all three makes the next gesture start with no target.
		setDraggingInPoint(null);
		setDraggingOutPoint(null);
		setNewScrubberContainer(null);
	}
	
	@Override
	public void setSelectedScrubberContainer(MOMCEditVideoScrubberContainer vsc) {
		super.setSelectedScrubberContainer(vsc);
	}

	/**
	 * Keeps _lastKeyboardEdit only while the lead selection still equals it. Moving the selection
	 * elsewhere, or clearing it, drops the mark.
	 */
	protected class ClipSelectionListener extends
			EditListSelectionListener {
		protected ClipSelectionListener() {
			// nothing
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			MOMCEditItemElement selected;
			MOMCEditClipOverlayPanel clipPanel = (MOMCEditClipOverlayPanel) getScrubberOverlayPanel();
			clipPanel.clearKeyboardEdit();
			super.valueChanged(e);
			selected = null;
			JList list = (JList) e.getSource();
			int leadIndex = list.getLeadSelectionIndex();
			ListModel model = list.getModel();
			if (leadIndex >= 0 && leadIndex < model.getSize()) {
				Map element = (Map) model
						.getElementAt(leadIndex);
				// List entries are Maps wrapped as edit items and compared with equals against the
				// remembered edit.
				selected = new MOMCEditItemElement(element);
				if ((selected != null) && !selected.equals(_lastKeyboardEdit)) {
					_lastKeyboardEdit = null;
				}
			} else {
				_lastKeyboardEdit = null;
			}
		}
	}

	protected MOMCEditClipScrubberContainer getDraggingInPoint() {
		return _draggingIn;
	}
	protected MOMCEditClipScrubberContainer getDraggingOutPoint() {
		return _draggingOut;
	}
	protected MOMCEditClipScrubberContainer getNewScrubberContainer() {
		return _newest;
	}
	protected void setDraggingInPoint(MOMCEditClipScrubberContainer csc) {
		_draggingIn = csc;
	}
	protected void setDraggingOutPoint(MOMCEditClipScrubberContainer csc) {
		_draggingOut = csc;
	}
	protected void setNewScrubberContainer(MOMCEditClipScrubberContainer csc) {
		_newest = csc;
	}

	@Override
	protected ListSelectionListener createSelectionListener() {
		return new ClipSelectionListener();
	}

	/**
	 * Orders an event's start and end times as in and out points. Example: a drag from 5 s back to
	 * 2 s gives in 2 s and out 5 s.
	 */
	protected static class InOutTimes {
		private MOMCTimeCodeInterface			_inTime;
		private MOMCTimeCodeInterface			_outTime;

		public InOutTimes(MOMCEditScrubberEvent scrubberEvent) {
			super();
			MOMCTimeCodeInterface inTime = scrubberEvent.getTime();
			MOMCTimeCodeInterface outTime = scrubberEvent.getEndTime();
			if (inTime.compareTo(outTime) > 0) {
				// in is greater than out, swap'em
				MOMCTimeCodeInterface t = outTime;
				outTime = inTime;
				inTime = t;
			}
			_inTime = inTime;
			_outTime = outTime;
		}
		MOMCTimeCodeInterface getInTime() { return _inTime; }
		MOMCTimeCodeInterface getOutTime() { return _outTime; }
	}

	/**
	 * Wraps the button's existing action, copies its action command and forwards each press to it.
	 */
	private class _ControlAction extends AbstractAction {
		private AbstractButton	_button;
		private Action			_originalAction;
		public _ControlAction(AbstractButton b) {
			super();
			_button = b;
			_originalAction = b.getAction();
			putValue(ACTION_COMMAND_KEY, _originalAction
					.getValue(ACTION_COMMAND_KEY));
		}
		public AbstractButton getButton() {
			return _button;
		}
		public Action getOriginalAction() {
			return _originalAction;
		}
		public void actionPerformed(ActionEvent e) {
			Action org = getOriginalAction();
			if (org != null) {
				org.actionPerformed(e);
			}
		}
	}

	/**
	 * Seeks the movie to the selected clip's in point, then runs the original play action. A media
	 * error is printed and play still proceeds. Pressing play also clears _lastKeyboardEdit, so
	 * the out-point stop applies to that clip again.
	 */
	private class _PlayAction extends _ControlAction {
		public _PlayAction(AbstractButton b) {
			super(b);
		}
		public void actionPerformed(ActionEvent e) {
			MOMCEditClipScrubberContainer csc = getSelectedClipScrubberContainer();
			if (csc != null) {
				MOMCEditItemElement clip = csc.getClip();
				MOAbstractMovieContainer m = getMovieContainer();
				if (m != null) {
					try {
						float inTime = clip.getInPoint().getOffsetSeconds();
						m.setPlayTime(inTime);
						_lastKeyboardEdit = null;
					} catch (MOMediaException me) {
						me.printStackTrace();
					}
				}
			}
			super.actionPerformed(e);
		}
	}

	/**
	 * Stops playback once the slider value in milliseconds is within 50 ms of the selected clip's
	 * out point, or past it. Example: an out point of 4.0 s is 4000, so 3950 stops playback and
	 * 3949 does not. Repeated equal values are ignored; _lastValue starts at 0.
	 */
	private class _ScrubberChangeListener implements ChangeListener {
		private int	_lastValue;

		@Override
		public void stateChanged(ChangeEvent e) {
			JSlider slider = (JSlider) e.getSource();
			int value = slider.getValue();
			if (value != _lastValue) {
				MOMCEditClipScrubberContainer csc = getSelectedClipScrubberContainer();
				if (csc != null) {
					MOMCEditItemElement clip = csc.getClip();
					// A clip just added without the mouse is exempt until selection changes or
					// play is pressed.
					if (!clip.equals(_lastKeyboardEdit)) {
						int outTimeMs = (int) (clip.getOutPoint()
								.getOffsetSeconds() * 1000);
						final int PADDING = 50; // milliseconds
						if ((value + PADDING) >= outTimeMs) {
							MOAbstractMovieContainer m = getMovieContainer();
							if (m != null) {
								try {
									m.setPlaying(false);
								} catch (MOMediaException me) {
									me.printStackTrace();
								}
							}
						}
					}
				}
				_lastValue = value;
			}
		}
	}

	/**
	 * One listener instance is kept so setMediaControlsPanel can detach the same object it
	 * attached.
	 */
	private void _init() {
		_scrubberListener = new _ScrubberChangeListener();
	}
}
