/*
 * A document leaf that works out, on demand, whether its text is a key phrase known to the data
 * source of its owning document. Recognition is switched off while editing is marked in progress.
 * When that mark is cleared and the text is recognized, an added-phrase undoable edit is sent to
 * the document.
 */
package com.dalnefen.views.keyphrase;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;

public class MOKeyPhraseEditorLeafElement extends MODefaultDocumentLeafElement implements MOKeyPhraseAtomInterface {

	public MOKeyPhraseEditorLeafElement(Document doc, Element parent, String name, AttributeSet attrs) {
		super(doc, parent, name, attrs);
	}

	public MOKeyPhraseDataSourceInterface getKeyPhraseDataSource() {
		Document doc = getDocument();
		if (doc instanceof MOKeyPhraseEditorDocument) {
			return ((MOKeyPhraseEditorDocument)doc).getKeyPhraseDataSource();
		}
		return null;
	}

	/**
	 * The last character of the element's string is dropped before it is wrapped, so "abc;" gives
	 * the phrase "abc". The result is cached until setString clears it.
	 */
	public synchronized MOKeyPhraseDataInterface getKeyPhraseData() {
		if (_keyPhrase == null) {
			String str = toString();
			//chop the ending character
			str = str.substring(0, str.length() - 1);
			_keyPhrase = new MOKeyPhraseStringData(str);
		}
		return _keyPhrase;
	}

	/**
	 * Asks the source for its closest match and compares the texts ignoring case. For example,
	 * text "java" against a stored "Java" matches, the hash codes differ, and the element's text
	 * is rewritten to "Java". Without a data source the result is false.
	 */
	public synchronized boolean couldRecognizeKeyPhrase() {
		MOKeyPhraseDataSourceInterface source = getKeyPhraseDataSource();
		if (source != null) {
			boolean retVal = false;
			MOKeyPhraseDataInterface thisData = getKeyPhraseData();
			MOKeyPhraseDataInterface existing = source.closestMatchForKeyPhrase(thisData);
			String ucThis = thisData.getKeyPhraseString();
			String ucThat = null;
			if (existing != null) {
				ucThat = existing.getKeyPhraseString();
			}
			if (ucThis.equalsIgnoreCase(ucThat)) {
				retVal = true;
				if (ucThis.hashCode() != ucThat.hashCode()) {
					//the case of one of the strings must be wrong, so we fix it on the fly
					setString(ucThat);
				}
			}
			return retVal;
		}
		return false;
	}

	public synchronized boolean isRecognizedKeyPhrase() {
		if (isEditingInProgress() == true) {
			return false;
		}
		return couldRecognizeKeyPhrase();
	}

	public synchronized boolean isEditingInProgress() {
		return _isEditing;
	}

	/**
	 * Acts only when the flag actually changes. An undoable edit is raised only on the change to
	 * not editing, because recognition was suppressed until then.
	 */
	public synchronized void setEditingInProgress(boolean isEditing) {
		if (isEditing != _isEditing) {
			_isEditing = isEditing;
			//when editing ends, recognition is no longer suppressed, so a
			//now recognized element is reported as added
			if (_isEditing == false) {
				if (isRecognizedKeyPhrase() == true) {
					fireElementAdded();
				}
			}
		}
	}

	public synchronized void setString(String string) {
		_keyPhrase = null;
		super.setString(string);
	}


	/**
	 * The edit goes through the document's processUndoableInsert, which drops it when undo is
	 * disabled. The cast requires that the owning document is an MOKeyPhraseEditorDocument.
	 */
	protected void fireElementAdded() {
		MOKeyPhraseEditorDocument doc = (MOKeyPhraseEditorDocument)getDocument();
		doc.processUndoableInsert(new MOKeyPhraseUndoableEdit.KeyPhraseAddedUndoableEdit(doc, this, getStartOffset()));
	}

	private boolean _isEditing = false;
	private MOKeyPhraseDataInterface _keyPhrase;
}
