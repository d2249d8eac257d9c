/*
 * Drives a sheet that replaces one keyword with another across the records reachable through a
 * fetched-record cache. The user enters the old keyword in the panel's combo box and the new one
 * in the inherited keyword field. Pressing replace hides the sheet and then starts a background
 * task. That task shows a progress sheet, calls the keyword manager, and then refreshes the record
 * cache and notifies listeners on the Swing event thread. The progress sheet and the combo box
 * model are each created lazily on first use and then reused.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCKeywordManagerInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.views.MOInvalidStateException;

import java.awt.Toolkit;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class MOMCReplaceKeywordSheetController extends MOMCKeywordSheetController {
	public static final String REPLACING_KEYWORD_TXT = "Replacing keyword";
	public static final String WITH_KEYWORD_TXT = "with keyword";

	/**
	 * The superclass receives the cache's connection, so connection() and the stored cache always
	 * refer to the same source.
	 */
	public MOMCReplaceKeywordSheetController(MOUIRealm uiRealm, MOMCFetchedRecordCache recordCache) {
		super(uiRealm, recordCache.connection());
		_init(recordCache);
	}
	
	public MOMCFetchedRecordCache getFetchedRecordCache() {
		return _recordCache;
	}

	public MOMCReplaceKeywordPanel getReplaceKeywordPanel() {
		return (MOMCReplaceKeywordPanel) sheetPanel();
	}

	/**
	 * Reads the live text of the combo box's editor rather than its selected item, so typed but
	 * uncommitted text counts; returns null only when the combo box has no editor.
	 */
	public String getKeywordToReplace() {
		String retVal = null;
		
		ComboBoxEditor editor = getReplaceKeywordPanel().keywordToReplaceField().getEditor();
		if (editor != null) {
			retVal = ((JTextComponent) editor.getEditorComponent()).getText();
		}
		
		return retVal;
	}
	
	/**
	 * Target of the progress sheet's cancel button; it asks the manager to cancel only while an
	 * operation is running.
	 */
	public void cancelReplaceOperation(Object sender){
		MOMCKeywordManagerInterface kwMgr = connection().keywordManager();
		if (kwMgr.isPerformingOperation()) {
			kwMgr.cancelOperation();
		}
	}

	/**
	 * Beeps instead of starting when the old keyword is null, empty or equal to the new one
	 * ignoring case, so "Red" replaced with "red" beeps. Otherwise the sheet is hidden first and
	 * the start task runs after the hide completes.
	 */
	public void replaceKeyword(Object sender) {
		String replaceWord = getKeywordToReplace();
		String kw = getKeyword();
		
		if ((replaceWord == null) || (replaceWord.length() <= 0) 
				|| replaceWord.equalsIgnoreCase(kw)) {
			Toolkit.getDefaultToolkit().beep();
		}else{
			hideSheetAndInvoke(new _StartReplaceKeywordTask(getKeywordToReplace(), kw));
		}
	}

	public JButton defaultButton() {
		return (JButton) ((MOMCReplaceKeywordPanel) sheetPanel()).replaceButton();
	}
	
	protected MOMCKeywordComboBoxModel getKeywordComboBoxModel() {
		if (_keywordComboBoxModel == null) {
			_keywordComboBoxModel = new MOMCKeywordComboBoxModel(connection());
		}
		return _keywordComboBoxModel;
	}
	
	/**
	 * The cancel button is wired once, when the sheet is created, so it always sends
	 * cancelReplaceOperation to this controller.
	 */
	protected MOMCReplaceKeywordProgressSheetController getProgressSheetController() {
		if (_progressSheet == null) {
			_progressSheet = new MOMCReplaceKeywordProgressSheetController(uiRealm());
			JButton b = _progressSheet.cancelButton();
			b.setAction(new MOResponderAction(b, "cancelReplaceOperation", this));
		}
		return _progressSheet;
	}
	
	/**
	 * Builds the progress text from the two panel fields. For example, if the localizer returns
	 * its input unchanged, replacing "old" with "new" gives: Replacing keyword, "old", with
	 * keyword, "new".
	 */
	protected String getReplaceOperationDescription() {
		String retVal = null;
		
		MOLocalizer localizer = uiRealm().localizer();
		String replacingKeyword = localizer.localize(this, REPLACING_KEYWORD_TXT);
		String withKeyword = localizer.localize(this, WITH_KEYWORD_TXT);
		String replaceWith = getKeyword();
		String kw = getKeywordToReplace();
		
		retVal = replacingKeyword + ", \"" + kw + "\", " + withKeyword + ", \"" + replaceWith + "\"";
		
		return retVal;
	}
	/**
	 * Does nothing unless both keywords are non-empty. The description is built here, on the
	 * calling thread, and passed to the task together with the current root pane, so the task does
	 * not read the panel later.
	 */
	protected void replaceKeywordWithKeyword(String keyword, String replaceWithKeyword) {
		if ((keyword != null) && (keyword.length() > 0)
				&& (replaceWithKeyword != null) && (replaceWithKeyword.length() > 0)) {
			String operationDescription = getReplaceOperationDescription();
			startBackgroundTask(new _ReplaceKeywordTask(uiRealm(), getFetchedRecordCache(), connection().keywordManager(), keyword, replaceWithKeyword, getProgressSheetController(), getLastRootPane(), operationDescription));
		}
	}
	private class _ReplaceKeywordTask extends MORunnable {
		public _ReplaceKeywordTask(MOUIRealm uiRealm, MOMCFetchedRecordCache recordCache, MOMCKeywordManagerInterface kwMgr, String keyword, String replaceWithKeyword, MOMCReplaceKeywordProgressSheetController sheetController, JRootPane rootPane, String operationDescription) {
			_realm = uiRealm;
			_recCache = recordCache;
			_kwManager = kwMgr;
			_keyword = keyword;
			_operationDescription = operationDescription;
			_progressSheet = sheetController;
			_replaceWithKeyword = replaceWithKeyword;
			_rootPane = rootPane;
		}
		
		/**
		 * Runs only while the task is marked running. invokeAndWait blocks until the progress
		 * sheet is shown, so it is on screen before the blocking replace call starts on this
		 * thread.
		 */
		public void run() {
			if (isRunning()) {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							// Sends "saveDocument" through the responder chain from the root
							// context before the keyword replacement starts.
							_realm.responderContext().rootContext().passMessageFrom("saveDocument", this);
							try {
								_progressSheet.operationField().setText(_operationDescription);
								_progressSheet.presentSheet(_rootPane);
							} catch (MOInvalidStateException ise) {
								ise.printStackTrace();
							}
						}
					});
					// Blocking call on the background thread; a cancel from the progress sheet
					// surfaces as MOMCCanceledException.
					_kwManager.replaceKeywordWith(_keyword, _replaceWithKeyword);
					
					// These two runnables are queued before the one from the finally block, so the
					// cache refresh and the listener notification run before the progress sheet is
					// hidden.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							_recCache.databaseCache().refresh();
						}
					});
					
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							fireKeywordWasReplaced(_keyword, null);
							// Clearing the model cache makes the combo box reload its keywords,
							// which no longer include the replaced one.
							getKeywordComboBoxModel().clearCache();
						}
					});
				} catch(MOMCCanceledException ce) {
					ce.printStackTrace();
				} catch(Throwable t) {
					t.printStackTrace();
					// The error is kept in a field so the final task can show it and pass it to
					// the failure listeners after the progress sheet hides.
					_error = t;
					_finalTask = new Runnable() {
						public void run() {
							showErrorAndInvoke(_error, new Runnable() {
								public void run() {
									fireKeywordOperationFailed(_keyword, _replaceWithKeyword, _error);
								}
							});
						}
					};
				} finally {
					// Runs on success, cancel and failure alike, so the progress sheet is always
					// hidden on the event thread; _finalTask is null unless an error occurred.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							_progressSheet.hideSheetAndInvoke(_finalTask);
						}

					});
				} 
			}
		}
		
		private MOUIRealm _realm;
		private MOMCFetchedRecordCache _recCache;
		private MOMCKeywordManagerInterface _kwManager;
		private String _keyword;
		private String _replaceWithKeyword;
		private String _operationDescription;
		private MOMCReplaceKeywordProgressSheetController _progressSheet;
		private Throwable _error = null;
		private JRootPane _rootPane;
		private Runnable _finalTask = null;
	}
	/**
	 * Holds the two keywords as they were when replace was pressed and starts the replacement only
	 * after the sheet has finished hiding.
	 */
	private class _StartReplaceKeywordTask implements Runnable {
		public _StartReplaceKeywordTask(String replaceKeyword, String replaceWith) {
			_replaceKeyword = replaceKeyword;
			_replaceWith = replaceWith;
		}
		public void run() {
			if (_replaceKeyword != null) {
				replaceKeywordWithKeyword(_replaceKeyword, _replaceWith);
			}
		}
		private String _replaceKeyword;
		private String _replaceWith;
	}
	
	protected MOMCKeywordPanel createSheetPanel() {
		return new MOMCReplaceKeywordPanel(uiRealm());
	}

	/**
	 * Routes the replace button to replaceKeyword on this controller and gives the combo box the
	 * shared lazily created keyword model.
	 */
	protected void configurePanel(MOMCKeywordPanel panel) {
		super.configurePanel(panel);
		MOMCReplaceKeywordPanel replacePanel = (MOMCReplaceKeywordPanel) panel;
		AbstractButton b = replacePanel.replaceButton();
		b.setAction(new MOResponderAction(b, "replaceKeyword", this));
		JComboBox cBox = replacePanel.keywordToReplaceField();
		cBox.setModel(getKeywordComboBoxModel());
	}
	
	private void _init(MOMCFetchedRecordCache recordCache) {
		_recordCache = recordCache;
	}

	private MOMCFetchedRecordCache _recordCache;
	private MOMCKeywordComboBoxModel _keywordComboBoxModel;
	private MOMCReplaceKeywordProgressSheetController _progressSheet;
}
