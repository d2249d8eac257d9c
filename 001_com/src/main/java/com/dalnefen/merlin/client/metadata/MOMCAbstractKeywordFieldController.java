package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCAddKeywordSheetController;
import com.dalnefen.merlin.client.views.MOMCKeywordEditorListModel;
import com.dalnefen.merlin.client.views.MOMCKeywordListModel;
import com.dalnefen.merlin.client.views.MOMCKeywordSheetController;
import com.dalnefen.merlin.client.views.MOMCRemoveKeywordSheetController;
import com.dalnefen.merlin.client.views.MOMCReplaceKeywordSheetController;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.util.MOStringUtilities;
import com.dalnefen.views.MOAutoCompleteJList;
import com.dalnefen.views.MOAutoCompletePopupContainer;
import com.dalnefen.views.MOExpandableTextArea;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOPopupContainer;
import com.dalnefen.views.MOPopupTriggerButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Controller for a text component that manages a MOMCKeywordEditorListModel
 */
public abstract class MOMCAbstractKeywordFieldController extends MOUIRealmOwner {

	/**
	 * String property that stores the MOMCAddKeywordSheetController
	 */
	public static final String ADD_KEYWORD_SHEET_CONTROLLER_PROP = "com.dalnefen.merlin.client.metadata.MOMCAbstractKeywordFieldController.addKeywordSheetController";
	/**
	 * String property that stores the MOMCRemoveKeywordSheetController
	 */
	public static final String REMOVE_KEYWORD_SHEET_CONTROLLER_PROP = "com.dalnefen.merlin.client.metadata.MOMCAbstractKeywordFieldController.removeKeywordSheetController";
	/**
	 * String property that stores the MOMCReplaceKeywordSheetController
	 */
	public static final String REPLACE_KEYWORD_SHEET_CONTROLLER_PROP = "com.dalnefen.merlin.client.metadata.MOMCAbstractKeywordFieldController.replaceKeywordSheetController";

	private _ActionListener _actionListener; // Our action listener created and added to the editor
	private MOMCConnectionDocRealm _connectionDocRealm; // Shared connection
	private _DocumentListener _docListener; // Our document listener
	private JTextComponent _editor; // The editor
	private PropertyChangeListener _editorPropChangeListener; // Listens for changes on the editor
	private String _initialValue; // The last committed value, used to restore the editor when an edit fails
	private MOPopupContainer _popup; // The container that will be shown as a popup
	private MOAutoCompleteJList _popupList; // The keyword list component. Created lazily.
	private MOPopupTriggerButton _popupTrigger; // The component that triggers the display of the popup
	private JRootPane _rootPane;
	private Object _valueBeingProcessed; // The value of the user's edit that is being processed by the KeywordList machinery
	private MOMCDatabaseViewWindowControllerInterface _winController; // The window controller

	/**
	 * Create a new MOMCAbstractKeywordFieldController
	 *
	 * @param winController The window controller. Not null.
	 * @param editor The editor. Not null.
	 * @param popupTrigger The popup trigger. Not null.
	 */
	public MOMCAbstractKeywordFieldController(MOMCDatabaseViewWindowControllerInterface winController, JTextComponent editor,
			MOPopupTriggerButton popupTrigger) {
		// The root pane is read once, here. If the editor is not in a window yet this gives null,
		// and getRootPane falls back to a lookup at call time.
		super(winController.uiRealm());
		_init(winController, editor, popupTrigger, editor.getRootPane());
	}

	public MOMCAbstractKeywordFieldController(MOMCDatabaseViewWindowControllerInterface winController, JTextComponent editor,
			MOPopupTriggerButton popupTrigger, JRootPane rootPane) {
		super(winController.uiRealm());
		_init(winController, editor, popupTrigger, rootPane);
	}

	/**
	 * Returns the current value. What the value is depends on the controller's implementation.
	 *
	 * @return The current value
	 */
	public abstract Object getValue();

	/**
	 * Sets the current value to the specified value. What the value is depends on the controller's implementation.
	 *
	 * @param val The value to set
	 */
	public abstract void setValue(Object val);

	/**
	 * Returns the initial value. At construction time this value is null. It is set to the current value each time an edit is
	 * committed. This allows a mechanism for resetting the state of the text component if an edit fails.
	 *
	 * @return The initial value of the component
	 */
	public String getInitialValue() {
		return _initialValue;
	}

	/**
	 * Sets the initial value to the specified value
	 *
	 * @param value The new initial value
	 */
	public void setInitialValue(Object value) {
		// Only the string form is kept, so the value comes back as a String from getInitialValue.
		if (value != null) _initialValue = value.toString();
		else _initialValue = null;
	}

	/**
	 * Detaches the controller from the editor and the popup trigger
	 */
	public void dispose() {
		// The editor's listeners and the trigger's popup are both released; the popup and the list
		// themselves are kept.
		setEditor(null);
		setPopupTrigger(null);
	}

	/**
	 * Returns the editor
	 *
	 * @return The editor
	 */
	public JTextComponent getEditor() {
		return _editor;
	}

	/**
	 * Returns the popup trigger
	 *
	 * @return The popup trigger
	 */
	public MOPopupTriggerButton getPopupTrigger() {
		return _popupTrigger;
	}

	/**
	 * Returns the root pane to use
	 *
	 * @return The root pane to use
	 */
	public JRootPane getRootPane() {
		JRootPane retVal = _rootPane;
		if (retVal == null) {
			// The root pane given at construction wins. Otherwise it is looked up from the editor
			// on each call, and that lookup returns null while the editor is not in a window.
			retVal = getEditor().getRootPane();
		}
		return retVal;
	}

	/**
	 * Returns the connection of the window controller
	 *
	 * @return The connection
	 */
	public MOMCConnectionInterface connection() {
		return getWindowController().connection();
	}

	/**
	 * Returns the window controller
	 *
	 * @return The window controller. Not null.
	 */
	MOMCDatabaseViewWindowControllerInterface getWindowController() {
		return _winController;
	}

	/*
	 * ================================================================ Actions ================================================================
	 */

	/**
	 * Returns the container that should be shown as the "popup." Created lazily.
	 *
	 * @return The popup component. Not null.
	 */
	public MOPopupContainer getPopup() {
		if (_popup == null) {
			_popup = createPopup();
		}
		return _popup;
	}

	/**
	 * Indicates if the user is currently editing the keyword list, that is if any of the add, remove or replace sheets is
	 * visible.
	 *
	 * @return <code>true</code> if the user is currently editing the keyword list; <code>false</code> if otherwise.
	 */
	public boolean isEditingKeywordList() {
		return getRemoveKeywordSheetController().isSheetVisible() || getAddKeywordSheetController().isSheetVisible()
				|| getReplaceKeywordSheetController().isSheetVisible();
	}

	/**
	 * Starts adding the keyword
	 *
	 * @param keyword The keyword to add
	 */
	public void startAddingKeyword(String keyword) {
		try {
			MOMCAddKeywordSheetController controller = getAddKeywordSheetController();
			// A fresh listener is registered on every call; _KeywordSheetListener._finish
			// unregisters it again.
			controller.addKeywordSheetListener(new _KeywordSheetListener());
			controller.presentSheetForKeyword(getRootPane(), keyword);
		} catch (MOInvalidStateException ivs) {
			ivs.printStackTrace();
		}
	}

	/**
	 * Starts removing the given keyword
	 *
	 * @param keyword The keyword to remove
	 */
	public void startRemovingKeyword(String keyword) {
		MOMCKeywordListModel model = getKeywordListModel();
		String existing = model.findKeywordForPrefix(keyword);
		// Only an exact match, ignoring case, may be removed. A bare prefix such as "par" for
		// "Paris" just beeps.
		if (keyword.equalsIgnoreCase(existing)) {
			try {
				MOMCRemoveKeywordSheetController controller = getRemoveKeywordSheetController();
				controller.addKeywordSheetListener(new _KeywordSheetListener());
				controller.presentSheetForKeyword(getRootPane(), keyword);
			} catch (MOInvalidStateException ivs) {
				ivs.printStackTrace();
			}
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/**
	 * Starts replacing the given keyword
	 *
	 * @param keyword The keyword to replace
	 */
	public void startReplacingKeyword(String keyword) {
		MOMCKeywordListModel model = getKeywordListModel();
		String existing = model.findKeywordForPrefix(keyword);
		// Same rule as removal: the keyword must exist exactly, ignoring case, or the call only
		// beeps.
		if (keyword.equalsIgnoreCase(existing)) {
			try {
				MOMCReplaceKeywordSheetController controller = getReplaceKeywordSheetController();
				controller.addKeywordSheetListener(new _KeywordSheetListener());
				controller.presentSheetForKeyword(getRootPane(), keyword);
			} catch (MOInvalidStateException ivs) {
				ivs.printStackTrace();
			}
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/*
	 * ================================================================ Overridables ================================================================
	 */

	/**
	 * Commits the editor's text. Called when the editor fires an action event, and processes the trimmed text of the editor.
	 */
	public void commitEditedText() {
		JTextComponent editor = getEditor();
		String value = editor.getText();
		// The text is trimmed before processing, so "  cat " is processed as "cat".
		processProvidedText(MOStringUtilities.trim(value));
	}

	/**
	 * Allows the subclass to take whatever action it wants after a text edit has been committed via a call to
	 * <code>commitEditedText()</code>. Generally this method is called when the keyword from the list has been validated
	 * and/or updated.
	 */
	public void editedTextWasCommitted() {
		_clearValueBeingProcessed();
		setInitialValue(getValue());
	}

	/**
	 * Adds the action listener to the editor. The method is looked up by reflection, since not every text component has an
	 * <code>addActionListener</code> method.
	 *
	 * @param l The listener to add
	 * @param edt The editor to act on
	 * @return <code>true</code> if the listener was added successfully; <code>false</code> if otherwise.
	 */
	protected boolean addActionListenerToEditor(ActionListener l, JTextComponent edt) {
		// Any failure, whether no such method or the call throwing, is swallowed and reported only
		// through the false return value.
		boolean retVal = false;
		try {
			Method addActionListenerMethod = edt.getClass()
					.getMethod("addActionListener", ActionListener.class);
			addActionListenerMethod.invoke(edt, l);
			retVal = true;
		} catch (Exception e) {
		}
		return retVal;
	}

	/**
	 * Indicates if the current connection has permissions to edit the keyword list
	 *
	 * @return <code>true</code> if the connection has permissions to edit the keyword list, <code>false</code> if otherwise.
	 */
	protected boolean canEditKeywords() {
		return connection().privileges().canMaintainKeywordList();
	}

	/**
	 * Creates the keyword list component. For the generic implementation this is a JScrollPane wrapping the popup list.
	 *
	 * @return The keyword list component. Not null
	 */
	protected Component createKeywordListComponent() {
		JScrollPane scrollPane = new JScrollPane(getPopupList());
		try {
			MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface style = sMgr.getStyleForPath("scrollpane");
			style.addComponent(scrollPane);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
		return scrollPane;
	}

	/**
	 * Creates the popup that will be shown when the trigger button is pressed. By default this returns a
	 * <code>MOAutoCompletePopupContainer</code>.
	 *
	 * @return The popup to show when the trigger button is pressed. Not null.
	 */
	protected MOPopupContainer createPopup() {
		MOPopupTriggerButton trigger = getPopupTrigger();
		JTextComponent editor = getEditor();
		MOAutoCompletePopupContainer retVal = new MOAutoCompletePopupContainer(trigger);
		retVal.setEditorComponent(editor);
		retVal.setRelativeToComponentAlignment(MOPopupContainer.TRAILING);
		retVal.add(createKeywordListComponent());
		retVal.addComponentListener(new _PopupComponentListener());
		return retVal;
	}

	/**
	 * Creates the "popup list." This is the JList in the popup. The model's "Remove" item starts removing the editor's keyword,
	 * and its "Replace" item commits the edited text and then starts replacing the editor's keyword.
	 *
	 * @return The popup list. Not null.
	 */
	protected MOAutoCompleteJList createPopupList() {
		MOMCKeywordEditorListModel model = new MOMCKeywordEditorListModel(uiRealm(), connection());
		model.addListDataListener(new _KeywordListListener());
		AbstractButton b = model.getRemoveKeywordListItem();
		b.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				// This keeps a second sheet from opening while one of the add, remove or replace
				// sheets is visible.
				if (!isEditingKeywordList()) {
					startRemovingKeyword(getEditor().getText());
				}
			}
		});
		b = model.getReplaceKeywordListItem();
		b.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				// The text is committed first, so the replace sheet gets the resolved keyword
				// rather than the raw typing.
				commitEditedText();
				if (!isEditingKeywordList()) {
					startReplacingKeyword(getEditor().getText());
				}
			}
		});
		MOAutoCompleteJList list = new MOAutoCompleteJList(model);
		try {
			MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface style = sMgr.getStyleForPath("list");
			style.addComponent(list);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns the MOMCAddKeywordSheetController which is used to present a sheet for adding a keyword to the KeywordList. The
	 * controller is stored in the root pane as a client property.
	 *
	 * @return The controller
	 */
	protected MOMCAddKeywordSheetController getAddKeywordSheetController() {
		MOMCAddKeywordSheetController retVal = null;
		JRootPane rootPane = getRootPane();
		if (rootPane != null) {
			// The sheet controllers live on the root pane, so every keyword field in the same
			// window shares one instance of each. When no root pane can be found, the getter
			// returns null.
			retVal = (MOMCAddKeywordSheetController) rootPane.getClientProperty(ADD_KEYWORD_SHEET_CONTROLLER_PROP);
			if (retVal == null) {
				retVal = new MOMCAddKeywordSheetController(uiRealm(), connection());
				rootPane.putClientProperty(ADD_KEYWORD_SHEET_CONTROLLER_PROP, retVal);
			}
		}
		return retVal;
	}

	/**
	 * Returns the document connected to the editor. In the case of a JTextComponent this is the immediate document, but for
	 * the expandable text area this is its value document.
	 *
	 * @param editor The editor
	 * @return The document connected to the editor
	 */
	protected Document getDocumentForEditor(JTextComponent editor) {
		if (editor instanceof MOExpandableTextArea) {
			return ((MOExpandableTextArea) editor).getValueDocument();
		}
		return editor.getDocument();
	}

	/**
	 * Returns the MOMCRemoveKeywordSheetController which is used to present a sheet for removing a keywords from a keyword
	 * list. The controller is stored in the root pane as a client property.
	 *
	 * @return The controller
	 */
	protected MOMCRemoveKeywordSheetController getRemoveKeywordSheetController() {
		MOMCRemoveKeywordSheetController retVal = null;
		JRootPane rootPane = getRootPane();
		if (rootPane != null) {
			retVal = (MOMCRemoveKeywordSheetController) rootPane.getClientProperty(REMOVE_KEYWORD_SHEET_CONTROLLER_PROP);
			if (retVal == null) {
				retVal = new MOMCRemoveKeywordSheetController(uiRealm(), connection());
				rootPane.putClientProperty(REMOVE_KEYWORD_SHEET_CONTROLLER_PROP, retVal);
			}
		}
		return retVal;
	}

	/**
	 * Returns the MOMCReplaceKeywordSheetController which is used to present a sheet for replacing a keywords from a keyword
	 * list. The controller is stored in the root pane as a client property.
	 *
	 * @return The controller
	 */
	protected MOMCReplaceKeywordSheetController getReplaceKeywordSheetController() {
		MOMCReplaceKeywordSheetController retVal = null;
		JRootPane rootPane = getRootPane();
		if (rootPane != null) {
			retVal = (MOMCReplaceKeywordSheetController) rootPane.getClientProperty(REPLACE_KEYWORD_SHEET_CONTROLLER_PROP);
			if (retVal == null) {
				// Unlike the add and remove controllers, this one is built from the fetched record
				// cache, not the connection.
				retVal = new MOMCReplaceKeywordSheetController(uiRealm(), getWindowController().fetchedRecordCache());
				rootPane.putClientProperty(REPLACE_KEYWORD_SHEET_CONTROLLER_PROP, retVal);

			}
		}
		return retVal;
	}

	/**
	 * Returns the model being managed by the popup list. Sub-classes will know what to do with the keywords that are selected.
	 *
	 * @return The model
	 */
	protected MOMCKeywordEditorListModel getKeywordListModel() {
		// The popup list is created here if needed, so the model is available even before the
		// popup has been shown.
		return (MOMCKeywordEditorListModel) getPopupList().getModel();
	}

	/**
	 * Returns the popup list, creating it on first use.
	 *
	 * @return The popup list. Not null.
	 */
	protected MOAutoCompleteJList getPopupList() {
		if (_popupList == null) {
			_popupList = createPopupList();
		}
		return _popupList;
	}

	/**
	 * Asks the controller to process the given text and whatever keywords are found in the keyword list model.
	 *
	 * @param text The text being processed by the list model.
	 */
	protected void processProvidedText(String text) {
		String initialValue = getInitialValue();
		if (initialValue == null) {
			initialValue = "";
		}
		// Nothing happens when the text equals the last committed value or the value already in
		// flight. A null initial value counts as "", so committing an empty field that was never
		// set is a no-op. The in-flight check stops the same text from being processed twice while
		// a sheet from the first pass is still open.
		if (!text.equals(initialValue) && !text.equals(_getValueBeingProcessed())) {
			boolean shouldCommit = true; // Indicates if we are to commit (do the work for the editor). If we show the
			// keyword add sheet this should be false.
			_setValueBeingProcessed(text);
			MOMCKeywordListModel model = getKeywordListModel();
			String keyword = null;
			if (canEditKeywords()) {
				keyword = model.findKeywordForPrefix(text);
				// Only non-empty text that matches no keyword opens the add sheet. The match
				// ignores case, so "paris" against a stored "Paris" does not open the sheet; the
				// next branch rewrites the editor to "Paris" instead.
				if (text.length() > 0 && !text.equalsIgnoreCase(keyword)) { // Show add sheet. We will pick up the changes
					// when it goes away.
					startAddingKeyword(text);
					// The commit is deferred: _KeywordSheetListener calls editedTextWasCommitted
					// when the sheet reports success or failure. Until then _valueBeingProcessed
					// keeps the text.
					shouldCommit = false;
				} else if (!text.equals(keyword)) {
					getEditor().setText(keyword);
				}
			} else {
				// Without edit rights the text cannot become a new keyword, so the closest
				// existing keyword is used instead.
				keyword = model.findClosestKeywordForPrefix(text);
				if (keyword == null) {
					// We can't edit keywords in this model.
					Toolkit.getDefaultToolkit().beep();
					// With no match, the editor goes back to the last committed value, which may
					// be null.
					getEditor().setText(getInitialValue());
				} else if (!keyword.equals(text)) {
					setValue(keyword);
				}
			}
			if (shouldCommit) {
				editedTextWasCommitted();
			}
		}
	}

	/**
	 * Removes the action listener from the editor. The method is looked up by reflection, since not every text component has
	 * a <code>removeActionListener</code> method.
	 *
	 * @param l The listener to remove
	 * @param edt The editor to act on
	 * @return <code>true</code> if the listener was removed successfully; <code>false</code> if otherwise.
	 */
	protected boolean removeActionListenerFromEditor(ActionListener l, JTextComponent edt) {
		boolean retVal = false;
		try {
			// Same lookup as in addActionListenerToEditor; any failure simply yields false.
			Method addActionListenerMethod = edt.getClass()
					.getMethod("removeActionListener", ActionListener.class);
			addActionListenerMethod.invoke(edt, l);
			retVal = true;
		} catch (Exception e) {
		}
		return retVal;
	}

	/**
	 * Updates the editor for the controller
	 *
	 * @param edt The new editor to set
	 */
	protected void setEditor(JTextComponent edt) {
		if (edt != _editor) {
			if (_editor != null) {
				// Detaching reverses setEditor. The document listener is removed from the same
				// document getDocumentForEditor picked when it was added, which for
				// MOExpandableTextArea is the value document.
				_editor.removePropertyChangeListener("document", _editorPropChangeListener);
				removeActionListenerFromEditor(_actionListener, _editor);
				getDocumentForEditor(_editor).removeDocumentListener(_docListener);
			}
			_editor = edt;
			if (edt != null) {
				Document doc = getDocumentForEditor(edt);
				doc.addDocumentListener(_docListener);
				addActionListenerToEditor(_actionListener, edt);
				// When the editor swaps its document, _EditorPropertyChangeListener moves the
				// document listener to the new document.
				edt.addPropertyChangeListener("document", _editorPropChangeListener);
			}
		}
	}

	/**
	 * Updates the popup trigger used by the controller
	 *
	 * @param trigger The new trigger to set
	 */
	protected void setPopupTrigger(MOPopupTriggerButton trigger) {
		if (trigger != _popupTrigger) {
			if (_popupTrigger != null) {
				_popupTrigger.setPopup(null);
			}
			_popupTrigger = trigger;
			if (trigger != null) {
				// The first trigger to be set creates the popup. Later triggers reuse that same
				// popup instance.
				trigger.setPopup(getPopup());
			}
		}
	}

	/*
	 * ================================================================ Utilities ================================================================
	 */

	/**
	 * Initialize the object
	 *
	 * @param win The window controller. Not null.
	 * @param editor The editor. Not null.
	 * @param trigger The popup trigger. Not null.
	 */
	private void _init(MOMCDatabaseViewWindowControllerInterface win, JTextComponent editor, MOPopupTriggerButton trigger,
			JRootPane rootPane) {
		_winController = win;
		// The listeners must exist before setEditor and setPopupTrigger, because those methods
		// register them.
		_actionListener = new _ActionListener();
		_docListener = new _DocumentListener();
		_editorPropChangeListener = new _EditorPropertyChangeListener();
		_rootPane = rootPane;
		// The editor must be set before the trigger: setPopupTrigger builds the popup lazily, and
		// createPopup reads both the editor and the trigger.
		setEditor(editor);
		setPopupTrigger(trigger);
	}

	/**
	 * Removes the value being processed
	 */
	private void _clearValueBeingProcessed() {
		_valueBeingProcessed = null;
	}

	/**
	 * Returns the value being processed
	 */
	private Object _getValueBeingProcessed() {
		return _valueBeingProcessed;
	}

	/**
	 * Sets the value being processed
	 */
	private void _setValueBeingProcessed(Object value) {
		_valueBeingProcessed = value;
	}

	/*
	 * ================================================================ Listeners ================================================================
	 */

	// Popup behavior listener. Cause the popup text to be processed on showing
	private class _PopupComponentListener extends ComponentAdapter {
		public void componentShown(ComponentEvent ce) {
			MOPopupContainer popup = getPopup();
			if (popup instanceof MOAutoCompletePopupContainer) {
				((MOAutoCompletePopupContainer) popup).processInputText();
			}
		}
	}

	// Listener for the keyword management sheet controllers
	private class _KeywordSheetListener implements MOMCKeywordSheetController.KeywordSheetListener {
		public void keywordOperationFailed(MOMCKeywordSheetController.KeywordSheetEvent event) {
			// On failure the field goes back to the last committed value.
			setValue(getInitialValue());
			_finish();
		}

		public void keywordWasAdded(MOMCKeywordSheetController.KeywordSheetEvent event) {
			MOMCKeywordListModel model = getKeywordListModel();
			// Reloading with the editor's text makes the newly added keyword appear in the list.
			model.reloadWithPrefix(getEditor().getText());
			_finish();
		}

		public void keywordWasRemoved(MOMCKeywordSheetController.KeywordSheetEvent event) {
			getKeywordListModel().clearCache();
			try {
				Document doc = getDocumentForEditor(getEditor());
				// The removed keyword is cleared from the field. The model cache was dropped first
				// so the removed entry no longer shows up in the list.
				doc.remove(0, doc.getLength());
			} catch (BadLocationException ble) {
				ble.printStackTrace();
			}
			_finish();
		}

		public void keywordWasReplaced(MOMCKeywordSheetController.KeywordSheetEvent event) {
			// Dropping the cache forces the next lookup to fetch the list again, so the
			// replacement shows up.
			getKeywordListModel().clearCache();
			_finish();
		}

		private void _finish() {
			getAddKeywordSheetController().removeKeywordSheetListener(this);
			getRemoveKeywordSheetController().removeKeywordSheetListener(this);
			getReplaceKeywordSheetController().removeKeywordSheetListener(this);
			editedTextWasCommitted();
		}
	}

	// Listener for the keyword list - cause the popup to update visually if the list changes
	private class _KeywordListListener implements ListDataListener {
		// Changed some or all of the data
		public void contentsChanged(ListDataEvent e) {
			_updatePopup();
		}

		// Added new items
		public void intervalAdded(ListDataEvent e) {
			_updatePopup();
		}

		// Removed data from the list
		public void intervalRemoved(ListDataEvent e) {
			_updatePopup();
		}

		// Force the popup to update (only if it is visible)
		private void _updatePopup() {
			MOPopupContainer p = getPopup();
			// Hidden popups are not refreshed; showing the popup processes the input again through
			// _PopupComponentListener.
			if (p.isVisible()) p.updatePopup();
		}
	}

	// Listener for changes on the editor
	private class _EditorPropertyChangeListener implements PropertyChangeListener {
		// Update the document listener to listen for changes on the new document
		public void propertyChange(PropertyChangeEvent pe) {
			String prop = pe.getPropertyName();
			if (prop.equalsIgnoreCase("document")) {
				Document oldDoc = (Document) pe.getOldValue();
				Document newDoc = (Document) pe.getNewValue();
				if (oldDoc != null) {
					oldDoc.removeDocumentListener(_docListener);
				}
				if (newDoc != null) {
					newDoc.addDocumentListener(_docListener);
				}
			}
		}
	}

	// Listener for changes on the document
	private class _DocumentListener implements DocumentListener {
		private Timer _timer;

		// Attribute changes stop the timer
		public void changedUpdate(DocumentEvent de) {
			_stopTimer();
		}

		// We only want to process text if the user is deleting text
		public void insertUpdate(DocumentEvent de) {
			_stopTimer();
		}

		// Each deletion resets the timer
		public void removeUpdate(DocumentEvent de) {
			// Only deletions schedule processing, and it runs 1000 ms after the last one. For
			// example, three deletions 200 ms apart fire about 1000 ms after the third. Any
			// insertion or attribute change cancels the pending run.
			_resetTimer();
		}

		// Action listener for the timer
		private class _ProcessInputAction implements ActionListener {
			public void actionPerformed(ActionEvent ae) {
				// The timer is cleared before processing, so the next deletion starts a new
				// one-shot timer rather than restarting a finished one.
				_timer = null;
				MOPopupContainer popup = getPopup();
				if (popup instanceof MOAutoCompletePopupContainer) {
					((MOAutoCompletePopupContainer) popup).processInputText();
				}
			}
		}

		// Reset the one-shot timer
		private void _resetTimer() {
			if (_timer != null) {
				_timer.restart();
			} else {
				_timer = new Timer(1000, new _ProcessInputAction());
				// The timer is one-shot, so each burst of deletions processes the input at most
				// once.
				_timer.setRepeats(false);
				_timer.start();
			}
		}

		// Stop the timer.
		private void _stopTimer() {
			if (_timer != null) {
				_timer.stop();
				_timer = null;
			}
		}
	}

	// Listener for actions performed on the editor
	private class _ActionListener implements ActionListener {
		private boolean _isPerformingAction; // Set to true while we are responding to an action
		// Commit the edited text, unless we are already responding to an action
		public void actionPerformed(ActionEvent ae) {
			// commitEditedText may call setText or open a sheet, which can fire another action on
			// the editor. This flag stops that nested action from committing again.
			if (!_isPerformingAction) {
				_isPerformingAction = true;
				commitEditedText();
				_isPerformingAction = false;
			}
		}
	}
}
