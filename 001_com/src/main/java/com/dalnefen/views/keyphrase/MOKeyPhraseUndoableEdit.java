/*
 * Records the insertion or removal of whole key-phrase elements in a MOKeyPhraseEditorDocument so
 * they can be undone and redone. Each inner edit stores the document, the element and the
 * element's start offset. The added and removed edits call the shared insertElement and
 * removeElement helpers in opposite directions. The outer CompoundEdit groups such edits and
 * remembers the element of the most recent one offered to it.
 */
package com.dalnefen.views.keyphrase;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public class MOKeyPhraseUndoableEdit extends CompoundEdit {

	public static class KeyPhraseUndoableEditBase extends AbstractUndoableEdit {

		public KeyPhraseUndoableEditBase(MOKeyPhraseEditorDocument document, Element element, int offset) {
			super();
			_document = document;
			_element = element;
			_offset = offset;
		}

		public MOKeyPhraseEditorDocument getDocument() {
			return _document;
		}

		public Element getElement() {
			return _element;
		}

		public int getOffset() {
			return _offset;
		}

		/**
		 * Rebuilds the element from its toString text at the stored offset. Undo reporting is
		 * switched off during the insert and set back to its earlier value afterward, so the
		 * replayed change is not reported as a new edit.
		 */
		public void insertElement() throws BadLocationException {
			MOKeyPhraseEditorDocument document = getDocument();
			boolean wasEnabled = document.isUndoEnabled();
			document.setUndoEnabled(false);
			document.insertElementWithString(getOffset(), getElement().toString(), null);
			document.setUndoEnabled(wasEnabled);
		}

		/**
		 * Deletes as many characters as the element's text holds, starting at the stored offset,
		 * so the offset must still be where the element starts.
		 */
		public void removeElement() throws BadLocationException {
			MOKeyPhraseEditorDocument document = getDocument();
			boolean wasEnabled = document.isUndoEnabled();
			document.setUndoEnabled(false);
			document.remove(getOffset(), getElement().toString().length());
			document.setUndoEnabled(wasEnabled);
		}

		private MOKeyPhraseEditorDocument _document;
		private Element _element;
		private int _offset;

	}

	public static class KeyPhraseAddedUndoableEdit extends KeyPhraseUndoableEditBase {

		public KeyPhraseAddedUndoableEdit(MOKeyPhraseEditorDocument document, Element element, int offset) {
			super(document, element, offset);
		}

		public void redo() throws CannotRedoException {
			super.redo();
			try {
				insertElement();
			} catch (BadLocationException ble) {
				throw new CannotRedoException();
			}
		}

		/**
		 * super.undo() runs first so that AbstractUndoableEdit checks and updates its undo/redo
		 * state before the document changes.
		 */
		public void undo() throws CannotRedoException {
			super.undo();
			try {
				removeElement();
			} catch (BadLocationException ble) {
				throw new CannotUndoException();
			}
		}

	}

	public static class KeyPhraseRemovedUndoableEdit extends KeyPhraseUndoableEditBase {

		public KeyPhraseRemovedUndoableEdit(MOKeyPhraseEditorDocument document, Element element, int offset) {
			super(document, element, offset);
		}

		public boolean canRedo() {
			boolean retVal = super.canRedo();
			return retVal;
		}

		public boolean canUndo() {
			boolean retVal = super.canUndo();
			return retVal;
		}

		/**
		 * A removal is redone by removing the element again and undone by inserting it again, the
		 * reverse of KeyPhraseAddedUndoableEdit.
		 */
		public void redo() throws CannotRedoException {
			super.redo();
			try {
				removeElement();
			} catch (BadLocationException ble) {
				throw new CannotRedoException();
			}
		}

		public void undo() throws CannotUndoException {
			super.undo();
			try {
				insertElement();
			} catch (BadLocationException ble) {
				throw new CannotUndoException();
			}
		}

	}

	public MOKeyPhraseUndoableEdit() {
		super();
		_init();
	}

	public Element getElement() {
		return _lastElement;
	}

	/**
	 * The element is recorded before delegating, so getElement reports it even if CompoundEdit
	 * refuses the edit because end() was already called.
	 */
	public boolean addEdit(UndoableEdit edit) {
		if (edit instanceof KeyPhraseUndoableEditBase) {
			_lastElement = ((KeyPhraseUndoableEditBase) edit).getElement();
		}
		return super.addEdit(edit);
	}

	private void _init() {
	}

	private Element _lastElement;

}
