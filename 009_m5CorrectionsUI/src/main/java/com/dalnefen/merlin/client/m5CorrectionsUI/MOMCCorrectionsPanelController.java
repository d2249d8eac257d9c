/*
 * Collects correction text for one or more records in a panel and writes it back, either directly
 * to a single record or as a queued batch edit. startCollectingCorrectionsDataForRecords must run
 * first, because setCorrectionsRecords decides between single and multiple mode and fills in the
 * prompt, the editor text and the selected insertion-mode button. Apply stores the text and then
 * stops collecting, and Cancel only stops; stopping clears the record state so the next start
 * reloads the panel. The multiple-record insertion mode is kept in user preferences and read again
 * each time, so the panel and the batch edit both see the last button clicked.
 */
package com.dalnefen.merlin.client.m5CorrectionsUI;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCBatchEditManagerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCEditOperation;
import com.dalnefen.merlin.core.MOMCEditOperationInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MODateFormat;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.prefs.Preferences;

public class MOMCCorrectionsPanelController extends MOUIRealmOwner
		implements MOMCCorrectionsConstants {

	/**
	 * Preferences node, relative to the realm's user preferences, that holds the insertion mode.
	 */
	public static final String CORRECTIONS_PANEL_PREFS_PATH = "corrections/panel";

	public static final String INSERTION_MODE_PROP = "insertionMode";

	public static final int APPEND_MODE = 2;

	public static final int PREPEND_MODE = 1;

	public static final int REPLACE_MODE = 0;

	public static final String EDITING_SINGLE_PROMPT = "Editing correction data for 1 item.";

	public static final String EDITING_MULTIPLE_PROMPT = "Editing correction data for";

	public static final String ID = "ID";

	public static final String RECORD_SINGULAR = "item";

	public static final String RECORD_PLURAL = "items";

	/**
	 * Stores before calling super, because super clears the records that
	 * storeCollectedCorrectionsData reads.
	 */
	private class _ApplyActionListener extends _EditingCompleteListener {
		public void actionPerformed(ActionEvent ae) {
			storeCollectedCorrectionsData();
			super.actionPerformed(ae);
		}
	}

	/**
	 * Queued batch edit that adds one "correction" edit operation to every record in a private
	 * copy of the collection. Copying into a HashSet keeps the task independent of later changes
	 * to the controller's records.
	 */
	private class _BatchEditCorrection extends MORunnable {
		public _BatchEditCorrection(
				MOMCBatchEditManagerInterface editMgr,
				MOMCFetchedRecordCache recordCache, Collection records,
				String correctionText, int insertMode) {
			_editMgr = editMgr;
			_recordCache = recordCache;
			_recSet = new HashSet(records.size());
			_recSet.addAll(records);
			_correctionText = correctionText;
			_insertMode = insertMode;
		}

		/**
		 * Runs only while isRunning() is true. Any exception is printed and posted as a general
		 * error notification with its message, so a failed batch does not propagate out of the
		 * task.
		 */
		public void run() {
			try {
				if (isRunning()) {
					// Prepend puts the new text before the old, so the text must end with a
					// newline followed by a blank-line gap. For example "abc" becomes "abc\n" and
					// then "abc\n\n\n". Replace mode leaves the text as it is.
					if (_insertMode == PREPEND_MODE) {
						if (!_correctionText.endsWith("\n")) {
							_correctionText =
									new StringBuffer().append(_correctionText)
											.append("\n").toString();
						}
						_correctionText = new StringBuffer()
								.append(_correctionText)
								.append("\n\n")
								.toString();
					} else if (_insertMode == APPEND_MODE) {
						// Append puts the new text after the old, so the gap goes in front: "abc"
						// becomes "\n\nabc".
						_correctionText = new StringBuffer().append("\n\n")
								.append(_correctionText).toString();
					}
					MOMCEditOperation editOp =
							new MOMCEditOperation("correction",
									_correctionText, _insertMode);
					_editMgr
							.processEditsForRecords(new MOMCEditOperationInterface[] { editOp }, _recSet);
					// Refreshes the database cache after the edits so that fetched records show
					// the new correction.
					_recordCache.databaseCache().refresh();
				}
			} catch (Exception e) {
				e.printStackTrace();
				MONotificationManager.postGeneralErrorNotification(uiRealm(), uiRealm(), e.getMessage());
			}
		}

		private String _correctionText;

		private MOMCBatchEditManagerInterface _editMgr;

		private int _insertMode;

		private MOMCFetchedRecordCache _recordCache;

		private Set _recSet;

	}

	private class _CancelActionListener extends _EditingCompleteListener {
	}

	private class _EditingCompleteListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			stopCollectingCorrectionsData();
		}
	}

	/**
	 * Maps whichever radio button fired to its insertion mode and persists it. Sources that are
	 * not one of the three buttons are ignored.
	 */
	private class _InsertionModeListener implements ActionListener {
		public _InsertionModeListener(
				MOMCCorrectionsPanel.AppendOrPrependPanel panel) {
			_panel = panel;
		}

		private MOMCCorrectionsPanel.AppendOrPrependPanel _panel;

		public void actionPerformed(ActionEvent ae) {
			Object source = ae.getSource();

			if (source == _panel.getAppendButton()) {
				setMultipleRecordsInsertionMode(APPEND_MODE);
			} else if (source == _panel.getPrependButton()) {
				setMultipleRecordsInsertionMode(PREPEND_MODE);
			} else if (source == _panel.getReplaceButton()) {
				setMultipleRecordsInsertionMode(REPLACE_MODE);
			}
		}
	}

	public MOMCCorrectionsPanelController(
			MOMCDatabaseViewWindowControllerInterface winController) {
		super(winController.uiRealm());
		_init(winController);
	}

	public MOMCDatabaseViewWindowControllerInterface getWindowController() {
		return _winController;
	}

	public MOMCConnectionInterface connection() {
		return getWindowController().connection();
	}

	/**
	 * Builds the panel lazily on first use and wires the Apply, Cancel and insertion-mode buttons
	 * once. One listener instance serves all three mode buttons.
	 */
	public MOMCCorrectionsPanel getCorrectionsPanel() {
		if (_correctionsPanel == null) {
			_correctionsPanel = new MOMCCorrectionsPanel(uiRealm());
			_correctionsPanel.getApplyButton()
					.addActionListener(new _ApplyActionListener());
			_correctionsPanel.getCancelButton()
					.addActionListener(new _CancelActionListener());
			MOMCCorrectionsPanel.AppendOrPrependPanel appendPrependPanel =
					_correctionsPanel.getAppendOrPrependPanel();
			_InsertionModeListener insertListener =
					new _InsertionModeListener(appendPrependPanel);
			appendPrependPanel.getAppendButton()
					.addActionListener(insertListener);
			appendPrependPanel.getPrependButton()
					.addActionListener(insertListener);
			appendPrependPanel.getReplaceButton()
					.addActionListener(insertListener);
		}
		return _correctionsPanel;
	}

	/**
	 * Today's date in the locale's short format followed by a blank line. setMultipleRecordsMode
	 * uses this length as the caret position, so typing starts just after the date.
	 */
	public String getDefaultCorrectionText() {
		DateFormat formatter =
				new MODateFormat(DateFormat.getDateInstance(DateFormat.SHORT));
		String retVal =
				new StringBuffer()
						.append(formatter.format(
								Calendar.getInstance().getTime()))
						.append("\n\n")
						.toString();
		return retVal;
	}

	public void startCollectingCorrectionsDataForRecords(Collection records) {
		setCorrectionsRecords(records);
	}

	/**
	 * For a single record the text is written straight to "correction", and "corrected" is set to
	 * true only when the text is non-empty. For several records the work is queued on the task
	 * runner in the current insertion mode. A failed single-record write is only printed.
	 */
	public void storeCollectedCorrectionsData() {
		MOMCRecordInterface singleRec = getEditingSingleRecord();
		String correctionText = getCorrectionsPanel().getEditor().getText();
		if (singleRec != null) {
			try {
				singleRec.setValueForField(this, correctionText, "correction");
				singleRec.setValueForField(this,
						new Boolean(correctionText.length() > 0), "corrected");
			} catch (MOMCException e) {
				e.printStackTrace();

				// todo: display error dialog
			}
		} else {
			Collection editRecs = getCorrectionsRecords();
			getTaskRunner().addTask(
					new _BatchEditCorrection(connection().batchEditManager(),
							getWindowController().fetchedRecordCache(),
							editRecs,
							correctionText,
							getMultipleRecordInsertionMode()));
		}
	}

	public void stopCollectingCorrectionsData() {
		setCorrectionsRecords(null);
	}

	/**
	 * Defaults to PREPEND_MODE when the preference has never been stored.
	 */
	public int getMultipleRecordInsertionMode() {
		int retVal =
				getCorrectionsPanelPrefs().getInt(INSERTION_MODE_PROP,
						PREPEND_MODE);
		return retVal;
	}

	/**
	 * Writes only on a change, to avoid redundant preference writes.
	 */
	public void setMultipleRecordsInsertionMode(int mode) {
		if (mode != getMultipleRecordInsertionMode()) {
			getCorrectionsPanelPrefs().putInt(INSERTION_MODE_PROP, mode);
		}
	}

	/**
	 * For a count of 3 this gives the localized "Editing correction data for", then " 3 ", then
	 * the localized "items", then ".". A count of 1 uses the fixed singular sentence instead.
	 */
	protected String createLocalizedPromptForRecordCount(int count) {
		MOLocalizer l = uiRealm().localizer();
		if (count == 1) {
			return l.localize(this, EDITING_SINGLE_PROMPT);
		}
		return new StringBuffer()
				.append(l.localize(this, EDITING_MULTIPLE_PROMPT))
				.append(" ")
				.append(count)
				.append(" ")
				.append(l.localize(this, RECORD_PLURAL))
				.append(".")
				.toString();
	}

	protected Collection getCorrectionsRecords() {
		return _records;
	}

	protected MOMCRecordInterface getEditingSingleRecord() {
		return _record;
	}

	protected boolean isMultipleRecordsMode() {
		return _isEditingMultiple;
	}

	/**
	 * Cached after the first lookup, so later reads and writes go to the same node.
	 */
	protected Preferences getCorrectionsPanelPrefs() {
		if (_panelPrefs == null) {
			_panelPrefs =
					uiRealm().preferencesManager()
							.userPreferences()
							.node(CORRECTIONS_PANEL_PREFS_PATH);
		}
		return _panelPrefs;
	}

	/**
	 * Created lazily and named after the runtime class. All batch corrections from this controller
	 * share it.
	 */
	protected MOTaskRunner getTaskRunner() {
		if (_taskRunner == null) {
			_taskRunner = new MOTaskRunner(getClass().getName());
		}
		return _taskRunner;
	}

	/**
	 * Reference comparison only, so passing the same collection again does nothing. Replacing a
	 * non-null collection, including with null on stop, clears the single record. A null
	 * collection leaves the panel contents untouched.
	 */
	protected void setCorrectionsRecords(Collection records) {
		if (_records != records) { // only
			// bother if
			// changed
			if (_records != null) {
				_record = null;
			}
			_records = records;
			if (records != null) {
				// Zero or one record counts as single mode, and more than one counts as multiple.
				boolean isMultiple = records.size() > 1;
				setMultipleRecordsMode(isMultiple);
			}
		}
	}

	protected void setEditingSingleRecord(MOMCRecordInterface rec) {
		_record = rec;
	}

	/**
	 * Requires a non-null record collection, since its size is read. In multiple mode, the button
	 * matching the stored insertion mode is selected and the mode panel is shown. In single mode,
	 * the first record becomes the editing record, the prompt gains its identifier, for example
	 * "... (ID: 42)", and the editor starts with the date, a blank line and the record's existing
	 * correction. The identifier stays 0 when the collection is empty.
	 */
	protected void setMultipleRecordsMode(boolean isEditingMultiple) {
		_isEditingMultiple = isEditingMultiple;
		MOLocalizer l = uiRealm().localizer();
		Collection recs = getCorrectionsRecords();
		int recCount = recs.size();
		MOMCCorrectionsPanel panel = getCorrectionsPanel();
		String prompt = createLocalizedPromptForRecordCount(recCount);
		String initialText = getDefaultCorrectionText();
		int newTextLen = initialText.length();
		if (isEditingMultiple) {
			int mode = getMultipleRecordInsertionMode();
			if (mode == APPEND_MODE) {
				panel.getAppendOrPrependPanel()
						.getAppendButton()
						.setSelected(true);
			} else if (mode == PREPEND_MODE) {
				panel.getAppendOrPrependPanel()
						.getPrependButton()
						.setSelected(true);
			} else if (mode == REPLACE_MODE) {
				panel.getAppendOrPrependPanel()
						.getReplaceButton()
						.setSelected(true);
			}
		} else {
			Iterator iter = recs.iterator();
			long identifier = 0L;
			MOMCRecordInterface rec = null;
			if (iter.hasNext()) {
				rec = (MOMCRecordInterface) iter.next();
				identifier = rec.identifier();
			}
			prompt =
					new StringBuffer()
							.append(prompt)
							.append(" (")
							.append(l.localize(this, ID))
							.append(": ")
							.append(identifier)
							.append(")")
							.toString();
			if (rec != null) {
				setEditingSingleRecord(rec);
				try {
					String existingCorrectionText =
							rec.stringValueForField("correction");
					initialText =
							new StringBuffer().append(initialText)
									.append("\n\n")
									.append(existingCorrectionText)
									.toString();
				} catch (MOMCException e) {
					// If the existing correction cannot be read, the editor keeps only the default
					// date text.
					e.printStackTrace();
				}
			}
		}
		panel.getAppendOrPrependPanel().setVisible(isEditingMultiple);
		panel.getPromptLabel().setText(prompt);
		panel.getEditor().setText(initialText);
		// Places the caret after the default date line, ahead of any existing correction text.
		panel.getEditor().setCaretPosition(newTextLen);
		panel.invalidate();
		panel.revalidate();
	}

	/**
	 * Controller state: the lazily built panel, the cached prefs and runner, and the current
	 * record or records, set by setCorrectionsRecords and cleared on stop.
	 */
	private MOMCCorrectionsPanel _correctionsPanel;

	private boolean _isEditingMultiple;

	private Preferences _panelPrefs;

	private MOMCRecordInterface _record;

	private Collection _records;

	private MOTaskRunner _taskRunner;

	private MOMCDatabaseViewWindowControllerInterface _winController;

	private void _init(
			MOMCDatabaseViewWindowControllerInterface winController) {
		_winController = winController;
	}
}
