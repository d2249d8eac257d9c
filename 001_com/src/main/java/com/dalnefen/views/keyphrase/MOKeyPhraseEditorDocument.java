package com.dalnefen.views.keyphrase;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.undo.UndoableEdit;

/**
 * Document that splits typed text into key phrase leaf elements at delimiter characters and keeps
 * recognized key phrases from being edited in place.
 */
public class MOKeyPhraseEditorDocument extends MOMultiElementDocument {

	public MOKeyPhraseDataSourceInterface getKeyPhraseDataSource() {
		return _keyPhraseDataSource;
	}

	public void setKeyPhraseDataSource(MOKeyPhraseDataSourceInterface keyPhraseDataSource) {
		_keyPhraseDataSource = keyPhraseDataSource;
	}

	/**
	 * Keeps an editable, unrecognized element at the end so typing after a recognized key phrase
	 * starts a new element instead of being refused.
	 */
	public void ensureUnrecognizedTerminalElement() {
		synchronized(getMutationLock()) {
			int docLen = getLength();
			//doc len reflects up to last char, not MOI
			Element lastElem = getLeafElementForOffset(docLen);
			
			if (lastElem instanceof MOKeyPhraseAtomInterface) {
				if (((MOKeyPhraseAtomInterface)lastElem).isRecognizedKeyPhrase()) {
					// An empty string is enough to create the trailing element; recognition only
					// matters on its own text.
					insertElementWithString(docLen, "", null);
				}
			}
		}
	}

	public int getTextCase() {
		return _textCaseCode;
	}

	public void setTextCase(int textCaseCode) {
		_textCaseCode = textCaseCode;
	}

	/**
	 * Text is dropped without error when the offset falls inside a recognized key phrase, which
	 * makes such phrases read-only to typing.
	 */
	public void insertString(int offset, String string,
			AttributeSet attributeSet) throws BadLocationException {

		if (isRecognizedElementAtPosition(offset)) {
			return;
		}

		// Case is forced before parsing, so the delimiter tests see the converted characters.
		int textCaseCode = getTextCase();
		if (textCaseCode == UPPER_TEXT_CASE_CODE) {
			string = string.toUpperCase();
		} else if (textCaseCode == LOWER_TEXT_CODE_CODE) {
			string = string.toLowerCase();
		}

		int len = string.length();
		StringBuffer buff = new StringBuffer(len);
		//we're going to deal with chars, not one big string, because we need to
		//parse into elements
		int curOffset = offset;
		// Each delimiter ends the pending run; characters between delimiters build up in buff
		// until then.
		for (int i = 0; i < len; i++) {
			char thisChar = string.charAt(i);
			if (isDelimiterChar(thisChar) == true) {
				Element leaf = getLeafElementForOffset(curOffset);
				MOKeyPhraseAtomInterface atom = null;
				if (leaf instanceof MOKeyPhraseAtomInterface) {
					atom = (MOKeyPhraseAtomInterface)leaf;
				}
				int buffLen = buff.length();
				// Inside a recognized element the pending text goes into a new element so 'abc;'
				// splits at the delimiter.
				if (atom != null && atom.isRecognizedKeyPhrase() == true) {
					//make sure if the user typed like 'abc;' we split correctly
					//between 'abc' and ';'
					if (buffLen > 0) {
						Element result = insertElementWithString(curOffset, buff.toString(), attributeSet);
						if (result != null) {
							//result might be a null as we just don't want to split, so just assume desired case
							buffLen = result.toString().length();//operating on the split
						}
					}
				} else if (buffLen > 0) {
					//flush the pending text first, then reprocess the delimiter
					super.insertString(curOffset, buff.toString(), attributeSet);
					// Step back so the same delimiter is seen again once the pending text is in
					// the document; by then buff is empty, so this runs once per delimiter.
					i--;
				} else {
					Element result = insertElementWithString(curOffset, "", attributeSet);
					if (result != null) {
						//result might be a null as we just don't want to split, so just assume desired case
						buffLen = result.toString().length();//operating on the split
					}
				}

				buff.delete(0, buff.length());
				// Moves past the split text; with no split, buffLen is the count of pending
				// characters, or zero.
				curOffset += buffLen;
			} else {
				buff.append(thisChar);
			}
		}

		// Trailing text with no delimiter after it goes in as plain text.
		if (buff.length() > 0) {
			super.insertString(curOffset, buff.toString(), attributeSet);
		}
	}

	/**
	 * Widens the removal so a recognized key phrase that the range touches at either end is
	 * removed whole, never in part.
	 */
	public void remove(int offs, int len) throws BadLocationException {
		// Expand the removal so recognized key phrases at either end are removed whole
		synchronized(getMutationLock()) {
			Element startElement = getLeafElementForOffset(offs);
			// An offset with no leaf removes nothing.
			if (startElement == null) {
				return;
			}
			// offs + len - 1 is the last removed character; with len 0 it looks at the leaf before
			// offs.
			Element endElement = getLeafElementForOffset(offs + len - 1);
			if (endElement == null) {
				return;
			}
			if (startElement instanceof MOKeyPhraseAtomInterface) {
				MOKeyPhraseAtomInterface atom = (MOKeyPhraseAtomInterface)startElement;
				if (atom.isRecognizedKeyPhrase()) {
					int startStart = startElement.getStartOffset();
					// Pulls the start back to the phrase start; for example offs 5 inside a phrase
					// starting at 3 gives offs 3 and len + 2.
					int delta = offs - startStart;
					offs = startStart;
					len += delta;
				}
			}
			if (endElement instanceof MOKeyPhraseAtomInterface) {
				MOKeyPhraseAtomInterface atom = (MOKeyPhraseAtomInterface)endElement;
				if (atom.isRecognizedKeyPhrase()) {
					int endStart = endElement.getStartOffset();
					// Trims the range to the end phrase's start and then adds its full length, so
					// the range ends at that phrase's end.
					int delta = (offs + len) - endStart;
					len -= delta;
					len += getLengthOfChildrenInParent(endElement);
				}
			}
		}
		// This runs outside the mutation lock, so the widened range is worked out under the lock
		// but applied after it is released.
		super.remove(offs, len);
		//redundant but useful to compensate
		//for the rare and unlikely circumstance that
		//the user navigates into the last, unrecognized
		//element using an 'absolute' position move
		//and manages to first select and then delete and
		//empty selection from that last, unrecognized element
		ensureUnrecognizedTerminalElement();
	}

	protected UndoableEdit createRemoveUndoableEditForElement(Element elem) {
		return new MOKeyPhraseUndoableEdit.KeyPhraseRemovedUndoableEdit(this, elem, elem.getStartOffset());
	}

	protected Element createElementWithText(Element parent, AttributeSet attributeSet, String string) {
		MODefaultDocumentLeafElement retVal = new MOKeyPhraseEditorLeafElement(this, parent, null, attributeSet);
		retVal.setString(string);
		return retVal;
	}

	/**
	 * Delimiters are the same characters the base document treats as strippable.
	 */
	protected boolean isDelimiterChar(char theChar) {
		return isStrippableChar(theChar);
	}

	protected boolean isRecognizedElementAtPosition(int offset) {
		Element leaf = MOMultiElementDocument.getLeafElementForOffsetInElement(offset, getDefaultRootElement());
		if (leaf instanceof MOKeyPhraseAtomInterface) {
			return ((MOKeyPhraseAtomInterface)leaf).isRecognizedKeyPhrase();
		}
		return false;
	}

	/**
	 * Insert and remove edits are passed on only while undo is enabled; a null edit is ignored.
	 */
	protected void processUndoableInsert(UndoableEdit edit) {
		if (isUndoEnabled() == false) {
			return;
		}
		if (edit == null) {
			return;
		}
		fireUndoableEvent(new UndoableEditEvent(this, edit));
	}

	protected void processUndoableRemove(UndoableEdit edit) {
		if (isUndoEnabled() == false) {
			return;
		}
		if (edit == null) {
			return;
		}
		fireUndoableEvent(new UndoableEditEvent(this, edit));
	}

	private MOKeyPhraseDataSourceInterface _keyPhraseDataSource;
	public static final int EITHER_TEXT_CASE_CODE = 0;
	public static final int UPPER_TEXT_CASE_CODE = 1;
	public static final int LOWER_TEXT_CODE_CODE = 2;
	private int _textCaseCode;
}
