/*
 * Installs keyboard shortcuts on a Swing component for moving through query results and for asking
 * to see a record's detail. The constructor maps five keystrokes to three action names in the
 * component's input map, then binds those names in its action map. The previous and next actions
 * call the navigation provider, and the detail action posts a notification for the selected
 * record. dispose removes the same entries and drops the component, so calling it a second time
 * does nothing.
 */
package com.dalnefen.merlin.client.singleui;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCNotificationConstants;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCRecordNavigationProviderInterface;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Object used to manage the key bindings that let the user
 * navigate through the result set of a query.
 */
public class MOMCRecordNavigationKeyBindings
	implements MOMCNotificationConstants {

	////
	//// Constants
	////

	// Next and Previous Records
	public static final KeyStroke	DETAIL_REQUEST_KEYSTROKE =
		KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
		LEFT_RECORD_KEYSTROKE =
		KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
		PAGEDOWN_RECORD_KEYSTROKE =
		KeyStroke.getKeyStroke(
						KeyEvent.VK_PAGE_DOWN,
						Toolkit.getDefaultToolkit()
											.getMenuShortcutKeyMask()),
		PAGEUP_RECORD_KEYSTROKE =
		KeyStroke.getKeyStroke(
						KeyEvent.VK_PAGE_UP,
						Toolkit.getDefaultToolkit()
											.getMenuShortcutKeyMask()),
		RIGHT_RECORD_KEYSTROKE =
		KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);

	// Action map keys
	public static final String 
		DETAIL_REQUEST_MESSAGE		=	"detailRequest",
		NEXT_RECORD_MESSAGE			=	"nextRecord",
		PREVIOUS_RECORD_MESSAGE		=	"previousRecord";

	////
	//// Class classes
	////

	private static class _DetailRequestAction
		extends AbstractAction {
			
		public _DetailRequestAction(
						MOMCDatabaseViewWindowControllerInterface winController) {
			super();
			_winController = winController;
		}

		public MOMCArchiveSelectionManager archiveSelectionManager() {
			return _winController.archiveSelectionManager();
		}

		/**
		 * The selection is read when the key is pressed, not when the action is built, so the
		 * action always follows the current selection of the window controller.
		 */
		public void actionPerformed(ActionEvent ae) {
			MOMCArchiveSelectionManager selMgr = archiveSelectionManager();
			notifyDetailRequest(selMgr.selectedRecordInfo());
		}

		/**
		 * A notification is posted only when a record is selected, so Enter with nothing selected
		 * has no effect.
		 */
		private void notifyDetailRequest(MOMCFetchedRecordInfo recInfo) {
			if ( recInfo != null ) {
				Map info = new HashMap();
				MOUIRealm realm = _winController.uiRealm();
				info.put("target", realm);
				info.put("object", recInfo);
				// The notification is named "detailRequestedForObject" and has this action as its
				// sender. Its info map holds the realm under "target" and the record under
				// "object".
				realm.notificationManager()
						.postNotification(new MONotification(this,
									"detailRequestedForObject", info));
			}
		}

		private MOMCDatabaseViewWindowControllerInterface _winController;
	}

	////
	//// Init
	////

	public MOMCRecordNavigationKeyBindings(
						MOMCDatabaseViewWindowControllerInterface winController,
						final MOMCRecordNavigationProviderInterface navProvider,
						JComponent comp) {
		super();
		_component = comp;

		// This input map fires while focus is on comp or on any component inside it, not only when
		// comp itself has focus.
		InputMap iMap = comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		iMap.put(DETAIL_REQUEST_KEYSTROKE, DETAIL_REQUEST_MESSAGE);
		iMap.put(LEFT_RECORD_KEYSTROKE, PREVIOUS_RECORD_MESSAGE);
		iMap.put(RIGHT_RECORD_KEYSTROKE, NEXT_RECORD_MESSAGE);
		// Two keys lead to each navigation action. Left and the menu-shortcut modifier with Page
		// Up both go back, and Right and the menu-shortcut modifier with Page Down both go
		// forward.
		iMap.put(PAGEUP_RECORD_KEYSTROKE, PREVIOUS_RECORD_MESSAGE);
		iMap.put(PAGEDOWN_RECORD_KEYSTROKE, NEXT_RECORD_MESSAGE);
		ActionMap aMap = comp.getActionMap();
		aMap.put(DETAIL_REQUEST_MESSAGE,
						new _DetailRequestAction(winController));
		// navProvider is captured as a final constructor argument, so these actions keep calling
		// the same provider for as long as the bindings stay installed.
		aMap.put(PREVIOUS_RECORD_MESSAGE, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				navProvider.presentPreviousRecord(0);
			}
		});
		aMap.put(NEXT_RECORD_MESSAGE, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				navProvider.presentNextRecord(0);
			}
		});
	}


	////
	//// API
	////

	public void dispose() {
		// The null check makes dispose safe to repeat, because the first call clears _component.
		if ( _component != null ) {
			InputMap iMap = _component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			// Only the keystrokes put in by the constructor are removed. Anything those keystrokes
			// were bound to before construction was replaced by put and does not come back.
			iMap.remove(DETAIL_REQUEST_KEYSTROKE);
			iMap.remove(LEFT_RECORD_KEYSTROKE);
			iMap.remove(RIGHT_RECORD_KEYSTROKE);
			iMap.remove(PAGEDOWN_RECORD_KEYSTROKE);
			iMap.remove(PAGEUP_RECORD_KEYSTROKE);

			_component.getActionMap().remove(DETAIL_REQUEST_MESSAGE);
			_component.getActionMap().remove(NEXT_RECORD_MESSAGE);
			_component.getActionMap().remove(PREVIOUS_RECORD_MESSAGE);
			_component = null;
		}
	}

	////
	//// Properties
	////

	// private ivars
	private JComponent _component;
	private _DetailRequestAction _detailRequest;
}
