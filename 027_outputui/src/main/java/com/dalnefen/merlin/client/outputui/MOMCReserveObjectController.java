package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOResponderMessageConstants;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCRecordInterfaceSet;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDate;
import com.dalnefen.merlin.core.MOMCFailureToReserveException;
import com.dalnefen.merlin.core.MOMCFailureToUnreserveException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCReservationManagerInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOMessagePanelController;
import com.dalnefen.views.MOWarningMessagePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * The is a delegate object that is intended to host the
 * shared logic and UI for the reservation of objects. It
 * is intended to be used by different
 * connections/gatherers/outputters to support common process and UI presentation.  
 */
public class MOMCReserveObjectController extends MOUIRealmOwner implements MOResponderMessageConstants {
	/**
	 * Initializes with a ui realm and connection.
	 */
	public MOMCReserveObjectController(MOUIRealm uiRealm, MOMCConnectionInterface connection) {
		super(uiRealm);
		_init(connection);
	}
	/**
	 * Returns the connection this object was created with.
	 */
	public MOMCConnectionInterface connection() {
		return _connection;
	}
	/**
	 * Returns true if the current user can overwrite a reservation that was
	 * not atttempted by 'them'.
	 */
	public boolean canOverwriteReservation() {
		return connection().privileges().isAdministrator();
	}
	/**
	 * Returns true if this user is allowed to reserve the fetched record info.
	 */
	public boolean canReserve(MOMCFetchedRecordInfo recInfo) {
		// Test to see whether the user is allowed to affect
		// the record's reservation.
		//
		String reservedBy = null;
		MOMCRecordInterface record = recInfo.record();
		// The holder is only consulted when an expiry date exists; a record with no date is
		// treated as unreserved whatever its stored user.
		if (getReservedUntilDate(record) != null) {
			reservedBy = getReservedByUser(record);
		}
		String thisUser = connection().serverInfo().username();
		// Any one of these grants access: no holder, an administrator, the same user ignoring
		// case, or a holder that is the "none" string or empty.
		boolean retVal = (   (reservedBy == null)
					      || (canOverwriteReservation())
					      || (reservedBy.equalsIgnoreCase(thisUser))
					      || (reservedBy.equals(getNoUserString()))
					      || (reservedBy.length() == 0));
		return retVal;
	}
	/**
	 * Returns true if an object is reserved.
	 */
	public boolean isReserved(MOMCRecordInterface record) {
		return connection().reservationManager().isReserved(record);
	}
	/**
	 * Returns the reserved until date.
	 */
	public MOMCDate getReservedUntilDate(MOMCRecordInterface record) {
		return connection().reservationManager().getReservedUntilDate(record);
	}
	/**
	 * Returns the reserved by in String form.
	 */
	public String getReservedByUser(MOMCRecordInterface record) {
		String retVal = connection().reservationManager().getReservedByUser(record);
		// Null is mapped to the localized "none" string, so callers get a non-null value and
		// compare against getNoUserString() rather than null.
		if (retVal == null) retVal = getNoUserString(); // A null userString means no user (effectively).
		return retVal;
	}
	/**
	 * Displays a message panel relative to the given root pane for reserving the
	 * items specified in items.  
	 * The leadSelection is the first thing in the ordered set that is being 
	 * changed, and is used to initialize the reservation panel.
	 */
	public void showMessageForReservingItems(JRootPane rootPane, MOMCFetchedRecordInfo leadSelection, Collection items) {
		int itemCount = items.size();
		// With an empty collection nothing is shown and _selectedItems keeps its previous value.
		if (itemCount == 0) return;
		MOMessagePanelController controller = getReserveUntilController();
		MOMCReserveObjectInfoPanel panel = (MOMCReserveObjectInfoPanel)controller.getMessagePanel();
		if (itemCount > 1) {
			panel.setMessageText(itemCount+" "+uiRealm().localizer().localize(this,ITEMS_WILL_BE_AFFECTED_TEXT));
		} else {
			Iterator iter = items.iterator();
			MOMCFetchedRecordInfo recInfo = (MOMCFetchedRecordInfo)iter.next();
			panel.setMessageText(uiRealm().localizer().localize(this,RESERVATION_FOR_ITEM_TEXT)+" "+recInfo.record().identifier());
		}
		MOMCRecordInterface rec = leadSelection.record();
		// Only the lead selection sets up the panel, even when other selected items are reserved
		// differently.
		configureReserveUntilPanel(canReserve(leadSelection),getReservedUntilDate(rec),getReservedByUser(rec));
		// This is saved for gatherSettingsAndProcessThem, which runs when OK is pressed after this
		// method returns.
		_selectedItems = items;
		controller.showMessageRelativeTo(rootPane);
	}
	/**
	 * Hides the reserve items message panel if it is being shown.
	 */
	public void hideReservingItemsMessage() {
		MOMessagePanelController controller = getReserveUntilController();
		if ((controller != null) && (controller.isShowingMessage())) {
			controller.hideMessage();
		}
	}
	/**
	 * Shows a message preventing the output of a reserved object.  If the user can override
	 * then a second message is shown allowing the user to override
	 * the reservation.
	 */
	public void showMessagePreventingTheOutputOfAReservedObjectIfNeeded(JRootPane rootPane, Collection recInfos, final Runnable continueTask, final Runnable abortTask) {
		// Examine each object to see if any of them have been reserved
		// by anyone but the current user.
		//
		boolean hasReservedItem = false;
		String thisUser = connection().serverInfo().username();
		Iterator iter = recInfos.iterator();
		MOMCFetchedRecordInfo recInfo = null;
		// The scan stops at the first record held by someone else, so recInfo then points at that
		// record and its holder goes into the message.
		while ((!hasReservedItem) && (iter.hasNext())) {
			Object item = iter.next();
			// Entries that are not fetched record info are skipped, and if none is found recInfo
			// stays null and the output goes ahead.
			if (!(item instanceof MOMCFetchedRecordInfo)) continue;
			recInfo = (MOMCFetchedRecordInfo)item;
			MOMCRecordInterface rec = recInfo.record();
			// Name comparison ignores case, matching canReserve and configureReserveUntilPanel.
			hasReservedItem = ((isReserved(rec)) && (!thisUser.equalsIgnoreCase(getReservedByUser(rec))));
		}
		if ((recInfo == null) || (!hasReservedItem)) {
			// Safe to continue, no overriding needed. If no record info was found, this is just
			// a sloppy safe out.
			//
			continueTask.run();
			return;
		} else if (canOverwriteReservation()) {
			// Test again to see if user can override reservations.  If so, show another controller
			// to allow the user to override the reservation.
			//
			showMessageForOverridingAReservationIfNeeded(rootPane, recInfos,continueTask,abortTask);
		} else {
			// The user cannot override the reservation. Notify the user
			// who has reserved it.  The user must be done at this point (ie. the outputting cannot
			// continue).
			//
			MOMessagePanelController msgController = getOverrideReservationController();
			MOWarningMessagePanel panel = (MOWarningMessagePanel)msgController.getMessagePanel();
			String message;
			if (recInfos.size() > 1) {
				message = uiRealm().localizer().localize(this,UNAUTHORIZED_FOR_MULTIPLE_WARNING_MESSAGE_TEXT);
			} else {
				message = uiRealm().localizer().localize(this,UNAUTHORIZED_FOR_SINGLE_WARNING_MESSAGE_TEXT);
			}
			// recInfo cannot be null here because the first branch handles that case.
			message = message+" "+getReservedByUser(recInfo.record());
			panel.setMessageText(message);
			// Only Cancel is offered, so the abort task is the only way out of this panel.
			ActionListener cancelListener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					abortTask.run();
				}
			};
			AbstractButton cancelButton = panel.getCancelButton();
			cancelButton.setVisible(true);
			cancelButton.addActionListener(cancelListener);
			AbstractButton okButton = panel.getOkButton();
			okButton.setVisible(false);
			// The listeners are removed on cleanup because the panel and its controller are cached
			// and reused; otherwise an older task would run again on later clicks.
			Runnable cleanup = new Runnable() {
				public void run() {
					panel.getCancelButton().removeActionListener(cancelListener);
				}
			};
			msgController.showMessageRelativeToWithCleanup(rootPane,cleanup);
		}
	}

	/**
	 * Shows a message to allow the user to override a reservation if needed, otherwise it
	 * runs the continueTask.
	 */
	public void showMessageForOverridingAReservationIfNeeded(JRootPane rootPane, Collection recInfos, final Runnable continueTask, final Runnable abortTask) {
		// Examine each object to see if any of them have been reserved
		// by anyone but the current user.
		//
		boolean hasReservedItem = false;
		String thisUser = connection().serverInfo().username();
		Iterator iter = recInfos.iterator();
		MOMCFetchedRecordInfo recInfo = null;
		while ((!hasReservedItem) && (iter.hasNext())) {
			Object item = iter.next();
			if (!(item instanceof MOMCFetchedRecordInfo)) continue;
			recInfo = (MOMCFetchedRecordInfo)item;
			MOMCRecordInterface rec = recInfo.record();
			hasReservedItem = ((isReserved(rec)) && (!thisUser.equalsIgnoreCase(getReservedByUser(rec))));
		}
		if ((recInfo != null) && (hasReservedItem)) {
			MOMessagePanelController msgController = getOverrideReservationController();
			MOWarningMessagePanel panel = (MOWarningMessagePanel)msgController.getMessagePanel();
			String message;
			if (recInfos.size() > 1) {
				message = uiRealm().localizer().localize(this,OVERRIDE_MULTIPLE_WARNING_MESSAGE_TEXT);
			} else {
				message = uiRealm().localizer().localize(this,OVERRIDE_SINGLE_WARNING_MESSAGE_TEXT);
			}
			message = message+" "+getReservedByUser(recInfo.record());
			panel.setMessageText(message);
			ActionListener cancelListener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					abortTask.run();
				}
			};
			ActionListener okListener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					continueTask.run();
				}
			};
			AbstractButton cancelButton = panel.getCancelButton();
			cancelButton.setVisible(true);
			cancelButton.addActionListener(cancelListener);
			AbstractButton okButton = panel.getOkButton();
			okButton.setVisible(true);
			okButton.addActionListener(okListener);
			// Both listeners must be removed, or a later prompt would run continue or abort tasks
			// from earlier calls.
			Runnable cleanup = new Runnable() {
				public void run() {
					panel.getCancelButton().removeActionListener(cancelListener);
					panel.getOkButton().removeActionListener(okListener);
				}
			};
			msgController.showMessageRelativeToWithCleanup(rootPane,cleanup);
		} else {
			// No need to override, run this normally.
			//
			continueTask.run();
		}
	}
	
	/**
	 * Configures the reservation panel's check box, user field, date and
	 * buttons from the given reservation state.
	 */
	protected void configureReserveUntilPanel(boolean isReserved, MOMCDate reservedDate, String reservedBy) {
		// A null date, the localized "none" string or an empty name all count as no user, so the
		// checks below only need to test for null.
		if ((reservedDate == null) || (((reservedBy != null) && ((reservedBy.equals(getNoUserString())) || (reservedBy.length() == 0))))) {
			reservedBy = null;  // Means no user.
		}
		MOMCReserveObjectInfoPanel panel = (MOMCReserveObjectInfoPanel)getReserveUntilController().getMessagePanel();
		JCheckBox cb = panel.getReserveCheckBox();
		String thisUser = connection().serverInfo().username();
		JLabel reservedByField = panel.getReservedByField();
		boolean couldReserve = (   (reservedBy == null)
								|| (canOverwriteReservation())
								|| (reservedBy.equalsIgnoreCase(thisUser)));
		if (isReserved) {
			// When the box is checked but nobody holds the reservation, the current user is shown
			// as the one who will hold it.
			if (reservedBy == null) reservedBy = thisUser;
			reservedByField.setEnabled(reservedBy.equalsIgnoreCase(thisUser));
		} else {
			// Unchecking only blanks the name when the current user or nobody held it, so a
			// reservation held by someone else stays visible.
			if ((reservedBy == null) || (reservedBy.equalsIgnoreCase(thisUser))) {
				reservedBy = getNoUserString();
			}
			reservedByField.setEnabled(false);
		}
		if (reservedDate == null) {
			// Set date to tomorrow.
			reservedDate = new MOMCDate();
			reservedDate.setLenient(true);
			// Lenient mode lets the day overflow into the next month or year, e.g. a day of 31
			// plus one becomes the first of the following month, and the last day of December
			// becomes the first of January of the next year.
			reservedDate.set(reservedDate.get(Calendar.YEAR),reservedDate.get(Calendar.MONTH),reservedDate.get(Calendar.DAY_OF_MONTH)+1);
		}
		cb.setEnabled(couldReserve);
		panel.getReservedByLabel().setEnabled(couldReserve);
		panel.getReserveDateSpinner().setEnabled(couldReserve);
		cb.setSelected(isReserved);
		reservedByField.setText(reservedBy);
		panel.getReserveDateSpinner().setValue(reservedDate.getTime());
		panel.getOkButton().setEnabled(couldReserve);
	}
	protected MOMCReserveObjectInfoPanel createReserveUntilPanel() {
		return new MOMCReserveObjectInfoPanel(uiRealm());
	}
	protected MOWarningMessagePanel createOverrideReservationMessagePanel() {
		MOWarningMessagePanel retVal = new MOWarningMessagePanel(uiRealm(),
																 OVERRIDE_WARNING_TITLE_TEXT,
																 OVERRIDE_SINGLE_WARNING_MESSAGE_TEXT,
																 OVERRIDE_BUTTON_TEXT);
		return retVal;
	}
	protected void gatherSettingsAndProcessThem() {
		Map curState = getCurrentReserveState();
		// The selection is copied to an array now, so the background task is not affected if
		// _selectedItems is replaced by a later prompt.
		MOMCFetchedRecordInfo[] items = (MOMCFetchedRecordInfo[])_selectedItems.toArray(new MOMCFetchedRecordInfo[_selectedItems.size()]);
		MOMCReserveObjectInfoPanel panel = (MOMCReserveObjectInfoPanel)getReserveUntilController().getMessagePanel();
		boolean isReserved = panel.getReserveCheckBox().isSelected();
		// The reserve or unreserve call runs on the task runner, off the event thread.
		getTaskRunner().addTask(new _SetReservedStateTask(items,isReserved,curState));
	}
	protected Map getCurrentReserveState() {
		Map retVal = new HashMap(3);
		MOMCReserveObjectInfoPanel panel = (MOMCReserveObjectInfoPanel)getReserveUntilController().getMessagePanel();
		// When unchecked, both keys map to the private NO_VALUE marker, which no caller can match,
		// and which unreserving never reads.
		if (panel.getReserveCheckBox().isSelected()) {
			retVal.put(LOCKEDBY,panel.getUser());
			retVal.put(LOCKDATE,panel.getDate());
		} else {
			retVal.put(LOCKEDBY,NO_VALUE);
			retVal.put(LOCKDATE,NO_VALUE);
		}
		return retVal;
	}
	protected String getNoUserString() {
		// The localized string is computed once and cached, so later comparisons use the same
		// value.
		if (_noUserString == null) {
			_noUserString = uiRealm().localizer().localize(this,NONE_TEXT);
		}
		return _noUserString;
	}
	protected MOMessagePanelController getReserveUntilController() {
		if (_reserveUntilController == null) {
			final MOMCReserveObjectInfoPanel panel = createReserveUntilPanel();
			_reserveUntilController = new MOMessagePanelController(uiRealm(),panel);
			// The listeners are attached only when the controller is first created, so each button
			// has exactly one handler of each kind.
			panel.getOkButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					gatherSettingsAndProcessThem();
				}
			});
			panel.getReserveCheckBox().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					JCheckBox cb = (JCheckBox)ae.getSource();
					// Toggling the box rebuilds the panel from its current date and user, so the
					// enabled state and the shown holder follow the check box.
					configureReserveUntilPanel(cb.isSelected(),panel.getDate(),panel.getUser());
				}
			});
		}
		return _reserveUntilController;
	}
	
	protected MOMessagePanelController getOverrideReservationController() {
		if (_overrideReservationController == null) {
			MOWarningMessagePanel panel = createOverrideReservationMessagePanel();
			_overrideReservationController = new MOMessagePanelController(uiRealm(),panel);
		}
		return _overrideReservationController;
	}
	protected MOTaskRunner getTaskRunner() {
		if (_taskRunner == null) {
			_taskRunner = new MOTaskRunner(getClass().getName());
		}
		return _taskRunner;
	}
	
	
	protected void notifyFailedToReserve(long[] ids) {
		_notifyReservationError(FAILED_TO_RESERVE_TITLE_TEXT,FAILED_TO_RESERVE_MESSAGE_TEXT,FAILED_TO_RESERVE_HINT_TEXT,ids);
	}
	
	protected void notifyFailedToUnreserve(long[] ids) {
		_notifyReservationError(FAILED_TO_UNRESERVE_TITLE_TEXT,FAILED_TO_UNRESERVE_MESSAGE_TEXT,FAILED_TO_UNRESERVE_HINT_TEXT,ids);
	}
	
	private class _SetReservedStateTask extends MORunnable {
		public _SetReservedStateTask(MOMCFetchedRecordInfo[] items, boolean isReserved, Map reservedState) {
			super();
			// The set removes duplicate record infos before the records are passed to the
			// reservation manager.
			HashSet itemSet = new HashSet(items.length);
			itemSet.addAll(Arrays.asList(items));
			_items = new MOMCRecordInterfaceSet(itemSet);
			_isReserved = isReserved;
			_stateMap = reservedState;
		}
		
		public void doWork() throws Exception {
			MOMCReservationManagerInterface resMgr = connection().reservationManager();
			if (_isReserved) {
				// This cast depends on getCurrentReserveState having stored the panel date when
				// the box was checked, which is the only case this branch runs in.
				Calendar resDate = (Calendar)_stateMap.get(LOCKDATE);
				resMgr.reserveObjects(_items,resDate);
			} else {
				resMgr.unreserveObjects(_items);
			}
		}

		/**
		 * Runs the work and reports reservation failures to the user.
		 */
		public void run() {
			try {
				// doWork is skipped unless the runner still reports the task as running.
				if (isRunning()) doWork();
			} catch (MOMCFailureToReserveException re) {
				re.printStackTrace();
				// Failure messages are posted back on the event thread because this runs on the
				// task runner thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						notifyFailedToReserve(re.getErrorIdentifiers());
					}
				});
			} catch (MOMCFailureToUnreserveException ue) {
				ue.printStackTrace();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						notifyFailedToUnreserve(ue.getErrorIdentifiers());
					}
				});
			} catch (Throwable t) {
				t.printStackTrace();
				MOUIRealm uiRealm = uiRealm();
				// Unlike the cases above, this notification is posted from the worker thread.
				MONotificationManager.postGeneralErrorNotification(uiRealm,uiRealm,t.getMessage());
			}
		}
		private Set _items;
		private boolean _isReserved;
		private Map _stateMap;
	}		
	
	
	// User interface strings.
	public static final String FAILED_TO_RESERVE_TITLE_TEXT = "Reservation Failure";
	public static final String FAILED_TO_RESERVE_HINT_TEXT = "Have these items been reserved by another user?";
	public static final String FAILED_TO_RESERVE_MESSAGE_TEXT = "An error occurred while attempting to set the reservation for items with the following IDs: ";
	public static final String FAILED_TO_UNRESERVE_TITLE_TEXT = "Failed to Clear Reservation";
	public static final String FAILED_TO_UNRESERVE_MESSAGE_TEXT = "An error occurred while attempting to clear the reservation for items with the following IDs: ";
	public static final String FAILED_TO_UNRESERVE_HINT_TEXT = "Have these items been reserved by another user?";
	public static final String ITEMS_WILL_BE_AFFECTED_TEXT = "items will be affected.";
	public static final String OVERRIDE_BUTTON_TEXT = "Override";
	public static final String OVERRIDE_MULTIPLE_WARNING_MESSAGE_TEXT = "At least one of the selected objects has been reserved by the following user: ";
	public static final String OVERRIDE_SINGLE_WARNING_MESSAGE_TEXT = "This object has been reserved by the following user: ";
	public static final String OVERRIDE_WARNING_TITLE_TEXT = "Output of Reserved Object";
	public static final String UNAUTHORIZED_FOR_MULTIPLE_WARNING_MESSAGE_TEXT = "At least one of the selected objects has been marked as Reserved and cannot be output. It was reserved by: ";
	public static final String UNAUTHORIZED_FOR_SINGLE_WARNING_MESSAGE_TEXT = "This object cannot be output because it has been marked as Reserved by: ";
	public static final String NONE_TEXT = " none ";
	public static final String RESERVATION_FOR_ITEM_TEXT = "Reservation for item";
	
	// Reservation state keys.
	public static final String LOCKEDBY = "lockedby";
	public static final String LOCKDATE = "lockdate";
	private static final Object NO_VALUE = new Object();
	
	private void _init(MOMCConnectionInterface connection) {
		_connection=connection;
	}
	
	// Notifies the ui to display specified strings 
	// in an information panel.
	private void _notifyReservationError(String titleToLocalize, 
										 String messageToLocalize,
										 String hintToLocalize,
										 long[] ids) {
		MOUIRealm realm = uiRealm(); 
		MOLocalizer l = realm.localizer();
		HashMap info = new HashMap(4);
		StringBuffer idsStr = new StringBuffer(256);
		// The IDs are joined with single spaces and no trailing space, e.g. {12, 40} gives "12
		// 40".
		for (int i=0;i<ids.length;i++) {
			idsStr.append(Long.toString(ids[i]));
			if (i+1 < ids.length) idsStr.append(' ');
		}
		info.put("target",uiRealm());
		info.put("object",l.localize(this,titleToLocalize));
		// The localized message already ends in ": ", so the IDs follow directly, then a blank
		// line and the hint.
		info.put("object2",(l.localize(this,messageToLocalize)
												  +idsStr.toString()
												  +"\n\n"
												  +l.localize(this,hintToLocalize)));
		realm.notificationManager().postNotification(new MONotification(this,"errorOccurred",info));
	}
	private MOMCConnectionInterface _connection;
	private String _noUserString;
	private MOMessagePanelController _overrideReservationController;
	private MOMessagePanelController _reserveUntilController;
	private Collection _selectedItems;
	private MOTaskRunner _taskRunner;
}
