package com.dalnefen.merlin.client.queryui;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOStateValidationInterface;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewRepopulatorTask;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityEvent;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityInterface;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityListenerInterface;
import com.dalnefen.merlin.client.views.MOMCViewNotificationConstants;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.util.MOThreadPool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Contains all the logic necessary for the auto update functionality in the
 * client query user interface.  This class controls all the auto update state,
 * including the timer logic and the logic that mediates between 
 * user interface state and auto update state.
 * 
 */
public class MOMCAutoUpdateController extends MOUIRealmOwner
	implements MOMessageValidationInterface, MOStateValidationInterface,
	MOMutableDelegateInterface, MOMCViewNotificationConstants
{
	/*----------------------------------------------------------------------
	|   Constants
	+---------------------------------------------------------------------*/
	public final static String AUTO_UPDATE_PENDING_TEXT = "Auto Update";
	public final static String AUTO_UPDATING_TEXT = "Updating...";
	public final static String AUTO_UPDATE_DELAY_PREF = "autoUpdateDelay";
	public final static String AUTO_UPDATE_PREFS = "MOMCAutoUpdateController";
	
	public final static float DEFAULT_DELAY = 30.0f;
	public final static float MIN_DELAY = 5.0f;
	
	
	/*----------------------------------------------------------------------
	|   MOMCAutoUpdateController
	+---------------------------------------------------------------------*/
	public MOMCAutoUpdateController(MOMCDatabaseViewWindowControllerInterface winController,
		MOMCAutoUpdateControl control) {
		super(winController.uiRealm());
		_init(winController, control);
	}
	
	/**
	 * Returns the window controller.
	 * 
	 * @return the window controller.
	 */
	public MOMCDatabaseViewWindowControllerInterface getWindowController() {
		return _winController;
	}
	
	/**
	 * Returns the auto update control.
	 * 
	 * @return the auto update control.
	 */
	public MOMCAutoUpdateControl autoUpdateControl() {
		return _autoUpdateControl;
	}
	
	/**
	 * Returns the database view which can be updated, or null.
	 * 
	 * @return the database view which can be updated, or null.
	 */
	public MOMCDatabaseViewInterface getDatabaseView() {
		return _dbView;
	}
	
	/**
	 * Sets the database view to be updated.
	 * 
	 * @param dbView the view to be refreshed, or null.
	 */
	public void setDatabaseView(MOMCDatabaseViewInterface dbView) {
		if (dbView != _dbView) {
			if (_dbView != null) {
				_dbViewUpdater = null;
			}
			_dbView = dbView;
			if (dbView != null) {
				_dbViewUpdater = createDatabseViewUpdaterForView(dbView);
				resetTimer();
			}
		}
	}
	
	/**
	 * Returns the current refresh delay.
	 * 
	 * @return the refresh delay.
	 */
	public float getUpdateDelay() {
		// Any stored value below MIN_DELAY, including the initial -1, means "not loaded yet", so
		// the delay is read lazily from preferences, with DEFAULT_DELAY as the fallback.
		if (_delaySeconds < MIN_DELAY) {
			Preferences prefs = getPreferences();
			_delaySeconds = prefs.getFloat(AUTO_UPDATE_DELAY_PREF, DEFAULT_DELAY);
		}
		return _delaySeconds;
	}
	
	/**
	 * Sets the update delay.
	 * 
	 * @param delaySeconds time to delay between updates.
	 */
	public void setUpdateDelay(float delaySeconds) {
		// The delay is clamped to at least MIN_DELAY, so getUpdateDelay() never has to reload it
		// from preferences. Preferences are written only when the value actually changes.
		if (delaySeconds < MIN_DELAY) {
			delaySeconds = MIN_DELAY;
		}
		if (delaySeconds != _delaySeconds) {
			Preferences prefs = getPreferences();
			prefs.putFloat(AUTO_UPDATE_DELAY_PREF, delaySeconds);
			_delaySeconds = delaySeconds;
		}
	}
	
	/**
	 * Returns <code>true</code> if automatic updates are enabled.
	 * 
	 * @return <code>true</code> if automatic updates are enabled.
	 */
	public boolean isAutoUpdateEnabled() {
		return _autoUpdateEnabled;
	}
	
	/**
	 * Starts or stops auto updating.
	 * 
	 * @param flag if <code>true</code> start auto updating, otherwise stop.
	 */
	public void setAutoUpdateEnabled(boolean flag) {
		if (flag != _autoUpdateEnabled) {
			_autoUpdateEnabled = flag;
			updateAutoUpdateState();
		}
	}
	
	/**
	 * Cause the receiver to perform an immediate update.
	 */
	public void performUpdate() {
		final AutoUpdateThread thread = getAutoUpdateThread();
		if (thread != null) {
			// The thread is paused first so the countdown cannot reach zero and trigger another
			// update while this one runs. The completion task resets the timer and resumes the
			// thread.
			thread.setPaused(true);
			thread.reset();
			MOMCAutoUpdateControl control = autoUpdateControl();
			control.label().setText(uiRealm().localizer().localize(this, AUTO_UPDATING_TEXT));
			control.editField().setText("");
			final MOMCDatabaseViewRepopulatorTask repopulator = getWindowController().getDatabaseViewRepopulator();
			Runnable timerResetTask = new Runnable() {
				public void run() {
					// This runs on the event thread, after repopulation, when runCompletionTask is
					// used.
					_selectNewestRecord(repopulator.getDatabaseView().getRecordSet());
					resetTimer();
				}
			};
			repopulator.updateWithCompletionTask(timerResetTask);
		}
	}
	
	/**
	 * Cause the timer corresponding to the auto-update delay to reset.
	 * Does nothing if auto updating is not active.
	 */
	public void resetTimer() {
		AutoUpdateThread thread = getAutoUpdateThread();
		if (thread != null) {
			MOMCAutoUpdateControl control = autoUpdateControl();
			control.label().setText(uiRealm().localizer().localize(this, AUTO_UPDATE_PENDING_TEXT));
			thread.reset();
			// Resuming notifies the pause lock, which wakes the run loop from its indefinite wait.
			thread.setPaused(false);
		}
	}
	
	
	/*----------------------------------------------------------------------
	|   MOStateValidationInterface
	+---------------------------------------------------------------------*/
	public boolean validateState(Object sender) {
		boolean retVal = false;
		if (sender instanceof JCheckBoxMenuItem) {
			String message = MOResponderAction.getMessageForSender(sender);
			if (message != null) {
				retVal = true;
				// Only "toggleAutoUpdate" is handled. It syncs the checkbox with the enabled flag.
				// Any other message, or a sender that is not a checkbox, returns false.
				if (message.equals("toggleAutoUpdate")) {
					((JCheckBoxMenuItem) sender).setSelected(isAutoUpdateEnabled());
				} else {
					retVal = false;
				}
			}
		}
		return retVal;
	}

	
	/*----------------------------------------------------------------------
	|   MOMessageValidationInterface
	+---------------------------------------------------------------------*/
	public boolean validateMessage(String message) {
		boolean retVal = true;
		if ("toggleAutoUpdate".equals(message)) {
			// Auto update cannot be toggled while editing is enabled.
			retVal = !getEditabilityAuthority().isEditingEnabled();
		}
		return retVal;
	}

	public void toggleAutoUpdate(Object sender) {
		setAutoUpdateEnabled(! isAutoUpdateEnabled());
	}
	
	
	/*----------------------------------------------------------------------
	|   MOMutableDelegateInterface
	+---------------------------------------------------------------------*/
	public Object delegate() {
		return _delegate;
	}
	
	public void setDelegate(Object delegate) {
		_delegate = delegate;
	}

	
	/*----------------------------------------------------------------------
	|   Other Methods
	+---------------------------------------------------------------------*/
	/**
	 * Called just before this object is to become useless.
	 */
	public void terminate() {
		setAutoUpdateEnabled(false);
		getEditabilityAuthority().removeEditabilityListener(_editModeListener);
	}
	
	/**
	 * This method is called to make the auto update control
	 * active.  This method may be overridden by subclasses
	 * that want to provide some more sophisticated auto-update
	 * display mechanism.
	 */
	protected void activateAutoUpdateControl() {
		MOMCAutoUpdateControl auControl = autoUpdateControl();
		auControl.setVisible(true);
		auControl.label().setText(uiRealm().localizer().localize(this, AUTO_UPDATE_PENDING_TEXT));
	}

	protected void autoUpdateTimeWasEdited(int newSeconds) {
		if (newSeconds < MIN_DELAY) {
			// Cast of MIN_DELAY; with a value of 5.0 this gives 5, so the result still passes
			// setUpdateDelay's clamp.
			newSeconds = (int) MIN_DELAY;
		}
		setUpdateDelay(newSeconds);
		AutoUpdateThread thread = getAutoUpdateThread();
		if (thread != null) {
			thread.reset();
		}
	}
	
	/**
	 * Creates an object that can be used to automatically update
	 * dbView.  By default this method creates a new DatabaseViewUpdater
	 * instance.
	 * 
	 * @param dbView the datbase view to update
	 * @return the database view updater
	 */
	protected DatabaseViewUpdater createDatabseViewUpdaterForView(MOMCDatabaseViewInterface dbView) {
		return new DatabaseViewUpdater(dbView);
	}
	
	/**
	 * This method is called to deactivate the auto update control.
	 * This method may be overridden by subclasses.
	 */
	protected void deactivateAutoUpdateControl() {
		MOMCAutoUpdateControl auControl = autoUpdateControl();
		auControl.setVisible(false);
	}
	
	/**
	 * Returns the auto update thread that performs work
	 * for the receiver - or null if the thread is not running.
	 * 
	 * @return the auto update thread or null.
	 */
	protected AutoUpdateThread getAutoUpdateThread() {
		return _autoUpdateThread;
	}
	
	/**
	 * Returns the object that performs updates of the database view,
	 * as created by createDatabseViewUpdaterForView(), or null.
	 * 
	 * @return a DatabaseViewUpdater instance that can 
	 * 		update the view, or null.
	 */
	protected DatabaseViewUpdater getDatabaseViewUpdater() {
		return _dbViewUpdater;
	}
	
	protected MOMCEditabilityAuthorityInterface getEditabilityAuthority() {
		return getWindowController();
	}
	
	protected Preferences getPreferences() {
		if (_prefs == null) {
			_prefs = uiRealm().preferencesManager().userPreferences().node(AUTO_UPDATE_PREFS);
		}
		return _prefs;
	}
	
	/**
	 * Sets the auto update control.
	 * 
	 * @param control the auto update control.
	 */
	protected void setAutoUpdateControl(MOMCAutoUpdateControl control) {
		if (control != _autoUpdateControl) {
			if (_autoUpdateControl != null) {
				// Listeners are moved from the old control to the new one so edits on a replaced
				// control stop driving this controller.
				_autoUpdateControl.editField().removeActionListener(_actionListener);
				_autoUpdateControl.editField().removeFocusListener(_focusListener);
			}
			_autoUpdateControl = control;
			if (control != null) {
				control.editField().setActionCommand("autoUpdateTimeWasEdited");
				control.editField().addFocusListener(_focusListener);
				control.editField().addActionListener(_actionListener);
			}
		}
	}
	
	protected void setElapsedSeconds(float elapsed) {
		float delay = getUpdateDelay();
		// Example: a delay of 30 with 12.0 seconds elapsed shows 18. Reaching 0 or below shows 0
		// and starts an update, which pauses the thread until the refresh completes.
		int remaining = (int) (delay - elapsed);
		if (remaining <= 0) {
			remaining = 0;
		}
		autoUpdateControl().editField().setText("" + remaining);
		if (remaining == 0) {
			performUpdate();
		}
	}
	
	/**
	 * Calls activateAutoUpdateControl() and starts the auto update
	 * thread.  A class which subclasses MOMCAutoUpdateController
	 * might want to override this to provide a fancier auto update
	 * control or a more sophisticated behavior for the auto-update
	 * control.
	 */
	protected void startAutoUpdate() {
		if (! _isAutoUpdateActive) {
			_isAutoUpdateActive = true;
			activateAutoUpdateControl();
			startAutoUpdateThread();
		}
	}
	
	/**
	 * Creates an AutoUpdateThread and runs it in the threadpool.
	 */
	protected void startAutoUpdateThread() {
		if (_autoUpdateThread != null) {
			// Only one countdown thread exists at a time. The old thread is stopped before the
			// counter is reset to show the full delay.
			stopAutoUpdateThread();
		}
		setElapsedSeconds(0f);
		_autoUpdateThread = new AutoUpdateThread();
		MOThreadPool.sharedThreadPool().start(_autoUpdateThread);
	}
	
	/**
	 * Stops the auto-update thread and deactivates the auto update control.
	 */
	protected void stopAutoUpdate() {
		if (_isAutoUpdateActive) {
			_isAutoUpdateActive = false;
			stopAutoUpdateThread();
			deactivateAutoUpdateControl();
		}
	}
	
	/**
	 * Stops the update thread if it is running.
	 */
	protected void stopAutoUpdateThread() {
		if (_autoUpdateThread != null) {
			_autoUpdateThread.stop();
			_autoUpdateThread = null;
		}
	}
	
	/**
	 * Updates the state of the receiver, if it is in "auto update"
	 * mode, the timer kicks off, otherwise it is stopped.
	 */
	protected void updateAutoUpdateState() {
		boolean isEnabledByUser = isAutoUpdateEnabled();
		boolean isEditModeEnabled = getEditabilityAuthority().isEditingEnabled();
		// Updating runs only when the user enabled it and editing is off. Both the toggle and
		// editability changes come through here.
		if (isEnabledByUser && (! isEditModeEnabled)) {
			startAutoUpdate();
		} else {
			stopAutoUpdate();
		}
	}
	
	
	/*----------------------------------------------------------------------
	|   AutoUpdateThread
	+---------------------------------------------------------------------*/
	protected class AutoUpdateThread
		implements Runnable
	{
		/*----------------------------------------------------------------------
		|   Constants
		+---------------------------------------------------------------------*/
		public final static int DELAY_MS = 1000;
		
		
		/*----------------------------------------------------------------------
		|   AutoUpdateThread
		+---------------------------------------------------------------------*/
		public AutoUpdateThread() {
		}
		
		public void reset() {
			synchronized(_controlLock) {
				_elapsedMs = 0L;
			}
		}
		
		public boolean isPaused() {
			boolean retVal;
			synchronized(_pauseLock) {
				// A stopped thread never reports itself as paused, so the run loop does not block
				// on the pause lock after stop().
				retVal = isRunning() && _isPaused;
			}
			return retVal;
		}
		
		public void setPaused(boolean flag) {
			synchronized(_pauseLock) {
				_isPaused = flag;
				if (! flag) {
					_pauseLock.notify();
				}
			}
		}
		
		public boolean isRunning() {
			boolean retVal;
			synchronized(_controlLock) {
				retVal = _shouldRun;
			}
			return retVal;
		}
		
		public void stop() {
			synchronized(_controlLock) {
				_shouldRun = false;
				// Both locks are notified so the loop wakes from either the tick wait or the pause
				// wait and can see that _shouldRun is false.
				_controlLock.notify();
			}
			synchronized(_pauseLock) {
				_pauseLock.notify();
			}
		}
		
		public void run() {
			do {
				if (isRunning()) {
					boolean isPaused;
					long elapsed;
					synchronized(_controlLock) {
						try {
							// The timed wait doubles as the tick. A notify from stop() ends it
							// early, and the pause check then skips the increment.
							_controlLock.wait(DELAY_MS);
						} catch (InterruptedException intEx) {
						}
						isPaused = isPaused();
						if (! isPaused) {
							_elapsedMs += DELAY_MS;
						}
						elapsed = _elapsedMs;
					}
					if (! isPaused) {
						_performUpdate(elapsed);
					}
				}
				// While paused, the loop blocks until setPaused(false) or stop() notifies the
				// pause lock, so no ticks are counted. The check is made under the pause lock, so
				// a notify cannot come between it and the wait.
				synchronized(_pauseLock) {
					if (isPaused()) {
						try {
							_pauseLock.wait();
						} catch (InterruptedException intEx) {
						}
					}
				}
			} while (isRunning());
		}
		
		private class _SetElapsedTime
			implements Runnable
		{
			private float _elapsedSecs;
			
			public _SetElapsedTime(float elapsedSecs) {
				_elapsedSecs = elapsedSecs;
			}
			
			public void run() {
				setElapsedSeconds(_elapsedSecs);
			}
		}
		
		/**
		 * Called by the run loop to perform the update when appropriate.
		 * 
		 * @param elapsedMs number of milliseconds that have elapsed since
		 * 		the update thread was last reset.
		 */
		private void _performUpdate(long elapsedMs) {
			// Reads the field rather than the parameter. The conversion is milliseconds to
			// seconds, so 3000 becomes 3.0.
			SwingUtilities.invokeLater(new _SetElapsedTime(((float) (_elapsedMs)) / 1000f));
		}
		
		
		/*----------------------------------------------------------------------
		|   Ivars
		+---------------------------------------------------------------------*/
		private Object _controlLock = new Object();
		private long _elapsedMs = 0L;
		private boolean _isPaused;
		private Object _pauseLock = new Object();
		private boolean _shouldRun = true;
	}
	
	/*----------------------------------------------------------------------
	|   DatabaseViewUpdater
	+---------------------------------------------------------------------*/
	protected class DatabaseViewUpdater
	{
		public DatabaseViewUpdater(MOMCDatabaseViewInterface dbView) {
			_dbView = dbView;
		}
		
		public MOMCDatabaseViewInterface getDatabaseView() {
			return _dbView;
		}
		
		public void update(Runnable completionTask) {
			getDatabaseView().repopulateDatabaseView();
			runCompletionTask(completionTask);
		}
		
		protected void runCompletionTask(Runnable completionTask) {
			if (completionTask != null) {
				// The completion task always runs on the event thread, either directly or queued
				// with invokeLater.
				if (SwingUtilities.isEventDispatchThread()) {
					completionTask.run();
				} else {
					SwingUtilities.invokeLater(completionTask);
				}
			}
		}
		
		private MOMCDatabaseViewInterface _dbView;
	}
	
	
	/*----------------------------------------------------------------------
	|   _EditFieldFocusListener
	+---------------------------------------------------------------------*/
	private class _EditFieldFocusListener
		implements FocusListener
	{
		public void focusGained(FocusEvent e) {
			AutoUpdateThread thread = getAutoUpdateThread();
			if (thread != null) {
				// The countdown freezes while the user edits the delay, so the field's text is not
				// overwritten mid-edit.
				thread.setPaused(true);
			}
		}

		public void focusLost(FocusEvent e) {
			AutoUpdateThread thread = getAutoUpdateThread();
			if (thread != null) {
				thread.setPaused(false);
			}
		}
	}
	
	/*----------------------------------------------------------------------
	|   EditFieldActionListener
	+---------------------------------------------------------------------*/	
	private class _EditFieldActionListener
		implements ActionListener
	{
		public void actionPerformed(ActionEvent e) {
			JTextField field = autoUpdateControl().editField();
			String newTime = field.getText();
			try {
				// Non-numeric input is ignored, so the delay stays as it was. Focus is moved away
				// either way, and losing focus resumes the countdown.
				autoUpdateTimeWasEdited(Integer.valueOf(newTime).intValue());
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
			field.transferFocus();
		}
	}
	

	/*----------------------------------------------------------------------
	|	_EditabilityListener
	+---------------------------------------------------------------------*/
	private class _EditabilityListener
		implements MOMCEditabilityAuthorityListenerInterface
	{
		public void editabilityDidChange(MOMCEditabilityAuthorityEvent e) {
			updateAutoUpdateState();
		}
	}
	
	/*----------------------------------------------------------------------
	|   Private Methods
	+---------------------------------------------------------------------*/
	private void _init(MOMCDatabaseViewWindowControllerInterface winController,
		MOMCAutoUpdateControl control) {
		
		_winController = winController;
		_actionListener = new _EditFieldActionListener();
		_editModeListener = new _EditabilityListener();
		_focusListener = new _EditFieldFocusListener();
		setAutoUpdateControl(control);
		// The listener added here is removed in terminate(). Without that call, the authority
		// keeps this controller referenced.
		getEditabilityAuthority().addEditabilityListener(_editModeListener);
	}
	
	private void _selectNewestRecord(MOMCRecordSetInterface rs) {
		boolean autoUpdate = isAutoUpdateEnabled();
		if ((rs != null) && autoUpdate) {
			MOMCDatabaseViewWindowControllerInterface winController = getWindowController();
			int itemNum = 0;
			// The newest record is last in ascending order and first otherwise. An empty ascending
			// set gives -1 and nothing is selected.
			if (winController.isRecordSetOrderedAscending()) {
				itemNum = rs.size() - 1;
			}
			if (itemNum >= 0) {
				MOMCArchiveSelectionManager selMgr = winController.archiveSelectionManager();
				// Clear the current selection before selecting the newest record.
				selMgr.removeSelectedItems(selMgr.selectedItems());
				Object item = new MOMCArchiveSelectionManager.PendingItem(rs, itemNum);
				selMgr.addSelectedItem(item);
				HashMap info = new HashMap(4);
				info.put("target", uiRealm());
				info.put("object", item);
				uiRealm().notificationManager().postNotification(new MONotification(this, "revealRecordRequested", info));
			}
		}
	}
	
	
	/*----------------------------------------------------------------------
	|   Ivars
	+---------------------------------------------------------------------*/
	private ActionListener _actionListener;
	private MOMCAutoUpdateControl _autoUpdateControl;
	private boolean _autoUpdateEnabled;
	private AutoUpdateThread _autoUpdateThread;
	private MOMCDatabaseViewInterface _dbView;
	private DatabaseViewUpdater _dbViewUpdater;
	private Object _delegate;
	private float _delaySeconds = -1f;
	private boolean _isAutoUpdateActive;
	private _EditabilityListener _editModeListener;
	private FocusListener _focusListener;
	private Preferences _prefs;
	private MOMCDatabaseViewWindowControllerInterface _winController;
}
