package com.dalnefen.views.keyphrase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

/**
 * A Document whose text is held in leaf elements under a single lazily built root. All mutations
 * lock the mutation lock, and listeners are notified only after the lock is released.
 */
public class MOMultiElementDocument implements Document {

	protected class MOMultiElementDocumentEvent implements DocumentEvent {

		public MOMultiElementDocumentEvent(int offset, int length, DocumentEvent.EventType type, MOMultiElementDocumentChangeInfo changeInfo) {
			this.offset = offset;
			this.length = length;
			this.type = type;
			_changeInfo = changeInfo;
		}

		public MOMultiElementDocumentChangeInfo getChangeInfo() {
			return _changeInfo;
		}

		public int getOffset() {
			return offset;
		}

		public int getLength() {
			return length;
		}

		public Document getDocument() {
			return MOMultiElementDocument.this;
		}

		public DocumentEvent.EventType getType() {
			return type;
		}

		/**
		 * Only the element recorded in the change info has a change. Every other element, or a
		 * null element, gets null.
		 */
		public DocumentEvent.ElementChange getChange(Element elem) {

			if (_changeInfo == null || elem == null) {
				return null;
			}

			// ottengo il changeInfo relativo all'elemento "elem"
			if (elem.equals(_changeInfo.getElement())) {
				return _changeInfo;
			}
			return null;
		}

		public int offset = 0;
		public int length = 0;
		public DocumentEvent.EventType type = null;
		private MOMultiElementDocumentChangeInfo _changeInfo; // info sull'elemento

	}

	protected static class MOMultiElementDocumentChangeInfo implements DocumentEvent.ElementChange {

		public MOMultiElementDocumentChangeInfo(Element element, int index) {
			_element = element;
			_index = index;
		}

		public MOMultiElementDocumentChangeInfo(Element element, int index, Element removedElements[]) {
			_element = element;
			_index = index;
			_removed = removedElements;
		}

		public MOMultiElementDocumentChangeInfo(Element element, int index, Element removedElements[], Element addedElements[]) {
			_element = element;
			_index = index;
			_removed = removedElements;
			_added = addedElements;
		}

		public Element getElement() {
			return _element;
		}

		public int getIndex() {
			return _index;
		}

		public Element[] getChildrenRemoved() {
			if (_removed == null) {
				return new Element[0];
			}
			return _removed;
		}

		public Element[] getChildrenAdded() {
			if (_added == null) {
				return new Element[0];
			}
			return _added;
		}

		private Element _element;
		private int _index;
		private Element _removed[];
		private Element _added[];
	}

	/**
	 * empty set array used for methods that return element arrays.
	 */
	private final static Element[] NO_ELEMENTS = new Element[0];

	/**
	 * Walks down from the given element, following the child index returned for the offset, until
	 * it reaches a leaf. It returns null when a branch returns a negative index.
	 */
	public static Element getLeafElementForOffsetInElement(int offset, Element element) {

		Element retVal;
		if (element == null) {
			return null;
		}
		retVal = element;
		for (; element != null && element.isLeaf() == false; element = retVal) {
			int retValIdx = element.getElementIndex(offset);
			if (retValIdx >= 0) {
				retVal = element.getElement(retValIdx);
			} else {
				retVal = null;
			}
		}

		return retVal;
	}

	public MOMultiElementDocument() {
	}

	public boolean isUndoEnabled() {
		return _isUndoEnabled;
	}

	public void setUndoEnabled(boolean isEnabled) {
		_isUndoEnabled = isEnabled;
	}

	/**
	 * Returns the first leaf found for the offset among the roots. Null means no root covers the
	 * offset.
	 */
	public Element getLeafElementForOffset(int offset) {
		Element retVal = null;
		Element roots[] = getRootElements();
		for (int i = 0; i < roots.length; i++) {
			retVal = getLeafElementForOffsetInElement(offset, roots[i]);
			if (retVal != null)
				break;
		}

		return retVal;
	}

	/**
	 * Splits in a new leaf next to the leaf at the offset. The new leaf goes after the existing
	 * one when the offset is past the leaf's start, and before it otherwise. A null or empty
	 * string gives an empty leaf.
	 */
	public Element insertElementWithString(int offset, String str, AttributeSet attrs) {
		MOMultiElementDocumentEvent docEvent = null;
		Element newElement = null;

		synchronized (getMutationLock()) {

			if (str == null || str.length() == 0) {
				str = "";
			}
			Element existingElement = getLeafElementForOffset(offset);
			Element parent = existingElement.getParentElement();
			newElement = createElementWithText(parent, attrs, str);
			int eIndex = getIndexOfElement(existingElement);
			Element retElements[];
			if (offset > existingElement.getStartOffset()) {
				retElements = new Element[2];
				retElements[0] = existingElement;
				retElements[1] = newElement;
			} else {
				retElements = new Element[2];
				retElements[0] = newElement;
				retElements[1] = existingElement;
			}
			replaceRangeWithElements(parent, offset, 0, retElements);

			int existingLen = getLengthOfChildrenInParent(existingElement);
			int elementLen = newElement.toString().length();

			// The event is typed REMOVE even though it reports an insertion. Its length covers
			// both the existing text and the new text.
			docEvent = new MOMultiElementDocumentEvent(offset, existingLen + elementLen, DocumentEvent.EventType.REMOVE, new MOMultiElementDocumentChangeInfo(parent, eIndex, new Element[] { existingElement }, retElements));
		}
		if (docEvent != null) {
			fireDocumentEvent(docEvent);
		}
		return newElement;
	}

	public int getLength() {
		synchronized (_mutationLock) {
			Element roots[] = getRootElements();
			int retVal = 0;
			for (int i = 0; i < roots.length; i++) {
				retVal += getLengthOfChildrenInParent(roots[i]);
			}
			return retVal;
		}
	}

	public void addDocumentListener(DocumentListener listener) {

		synchronized (_listenerList) {
			_listenerList.add(DocumentListener.class, listener);
		}
	}

	public void removeDocumentListener(DocumentListener listener) {

		synchronized (_listenerList) {
			_listenerList.remove(DocumentListener.class, listener);
		}
	}

	public void addUndoableEditListener(UndoableEditListener listener) {

		synchronized (_listenerList) {
			_listenerList.add(UndoableEditListener.class, listener);
		}
	}

	public void removeUndoableEditListener(UndoableEditListener listener) {

		synchronized (_listenerList) {
			_listenerList.remove(UndoableEditListener.class, listener);
		}
	}

	public Object getProperty(Object key) {
		synchronized (_properties) {
			return _properties.get(key);
		}
	}

	public void putProperty(Object key, Object value) {
		synchronized (_properties) {
			if (value != null) {
				_properties.put(key, value);
			} else {
				_properties.remove(key);
			}
		}
	}

	/**
	 * Deletion across several leaves removes the leaves in between and merges the remaining head
	 * and tail text into the start leaf. Deletion inside one leaf edits that leaf's text. Undo
	 * edits and events are dispatched only after the lock is released.
	 */
	public void remove(int offs, int len) throws BadLocationException {
		if (len <= 0) {
			return;
		}

		// puo' succedere che per cancellare una stringa di caratteri sia necessario
		// generare piu' eventi. Questa lista conterra' gli eventi generati.
		List eventList = new LinkedList();
		UndoableEdit[] undoEdits = null;

		synchronized (_mutationLock) {
			Element startElement = getLeafElementForOffset(offs);
			if (startElement == null) {
				return;
			}

			// The end leaf is looked up at the last deleted character, offs + len - 1, not at the
			// end offset. For example, offs 3 and len 2 looks up offset 4.
			Element endElement = getLeafElementForOffset(offs + len - 1);
			if (endElement == null) {
				return;
			}

			Element parent = startElement.getParentElement();
			int index = getIndexOfElement(startElement);
			int charOffs = offs - startElement.getStartOffset();

			// Here we have two cases:
			// 1) the target string consists of the text contained in
			// several consecutive elements. In this case I'll remove
			// the elements from the startElement to the endElement.
			// 2) The target string is a substring of the text that is
			// contained in a single element. In this case I'll strip
			// each char from the string, consolidating the string content.
			if (startElement != endElement) {

				// From the startElement to (and including) the endElement,
				// the elements should be removed.
				List removedElems = new ArrayList();
				int eCount = parent.getElementCount();
				// Collects the siblings from the start leaf up to and including the end leaf. This
				// assumes both leaves share the same parent.
				for (int i = index; i < eCount; i++) {
					Element curElem = parent.getElement(i);
					removedElems.add(curElem);
					if (curElem.equals(endElement)) {
						break;
					}
				}

				// at this point "removedElems" contains a list of all the elements
				// that must be removed.
				Element removed[] = (Element[]) removedElems.toArray(new Element[removedElems.size()]);
				undoEdits = createRemoveUndoableEditsForElements(removedElems);
				int startOffs = startElement.getStartOffset();

				// Remove the formatting characters from the startElement string
				// and save it.
				String beginTxt = getElementText(startElement).substring(0, charOffs);
				int beginTxtLen = beginTxt.length();
				// The length is taken before stripping so the event length can count the original
				// characters.
				beginTxt = stripFormatting(beginTxt);

				// Remove the formatting characters from the endElement string
				// and save it.
				int endCharOffs = (offs + len) - endElement.getStartOffset();
				String endTxt = getElementText(endElement).substring(endCharOffs);
				int endTxtLen = endTxt.length();
				endTxt = stripFormatting(endTxt);

				if (endTxt.length() + beginTxt.length() > 0) {

					// now let's remove all the elements from start to end element.
					replaceRangeWithElements(parent, offs, len, new Element[] { startElement });

					// set the startElement's text to the concatenation of
					// the text from startElement and from endElement.
					setElementText(startElement, beginTxt + endTxt);

					// Generate the document event and add it to the event list.
					DocumentEvent docEvent = new MOMultiElementDocumentEvent(startOffs, len + endTxtLen, DocumentEvent.EventType.REMOVE, new MOMultiElementDocumentChangeInfo(parent, index, removed, new Element[] { startElement }));
					eventList.add(docEvent);

				} else {
					// This means that the concatenation of start part of the string
					// in the first element to the end part of the string in the last
					// element is empty. In this case we'll have to replace the start
					// element with an empty one.
					Element adding[] = null;
					// When every child would be removed, the start leaf is kept with empty text so
					// the parent never becomes childless.
					if (removedElems.size() == parent.getElementCount()) {
						// here we replace the start element with an element that
						// contains an empty string.
						adding = new Element[] { startElement };
						replaceRangeWithElements(parent, offs, len, adding);
						setElementText(startElement, "");
						// These values are overridden so that the event length formula below
						// reflects an emptied start leaf rather than a removed tail.
						endCharOffs = 1;
						endTxtLen = 0;
					} else {
						replaceRangeWithElements(parent, offs, len, null);
					}
					DocumentEvent docEvent = new MOMultiElementDocumentEvent(startOffs, (len + (beginTxtLen - charOffs)) + (endTxtLen - endCharOffs), DocumentEvent.EventType.REMOVE, new MOMultiElementDocumentChangeInfo(parent, index, removed, adding));
					eventList.add(docEvent);
				}
			} else {
				// Second case: this means that the entire string
				// to delete is contained in a single element: in
				// this case I'll strip the formatting characters
				// and generate a new string for the element.

				String txt = getElementText(startElement);
				String newTxt = txt.substring(0, charOffs);
				if ((charOffs + len) < txt.length())
					newTxt = String.valueOf(newTxt) + txt.substring(charOffs + len);
				// A single leftover newline, carriage return or tab counts as empty.
				if (newTxt.length() == 1 && isStrippableChar(newTxt.charAt(0)))
					newTxt = "";

				// if after removing the text from the element, the string
				// length is >0 or the parent contains only the startElement,
				// I'll simply update the element.
				DocumentEvent docEvent;
				// A leaf is removed only when it becomes empty and has siblings. The only child is
				// kept even when empty.
				if (newTxt.length() > 0 || parent.getElementCount() == 1) {
					setElementText(startElement, newTxt);
					docEvent = new MOMultiElementDocumentEvent(offs, len, DocumentEvent.EventType.REMOVE, new MOMultiElementDocumentChangeInfo(parent, index));
				} else {
					// if nothing but strippable characters is left,
					// here we remove all the start element contents
					// (even if some of its content will fall outside
					// the range [offset, offset + length) ).
					Element removed[] = { startElement };
					undoEdits = createRemoveUndoableEditsForElements(Arrays.asList(removed));
					int txtLen = txt.length();
					// The whole leaf's text length is removed, which can go beyond the requested
					// range.
					replaceRangeWithElements(parent, offs, txtLen, null);
					docEvent = new MOMultiElementDocumentEvent(offs, txtLen, DocumentEvent.EventType.REMOVE, new MOMultiElementDocumentChangeInfo(parent, index, removed));
				}
				eventList.add(docEvent);
			}
		}
		if (undoEdits != null && undoEdits.length > 0) {
			for (int i = 0; i < undoEdits.length; i++) {
				processUndoableRemove(undoEdits[i]);
			}
		}
		Iterator iter = eventList.iterator();
		while (iter.hasNext()) {
			MOMultiElementDocumentEvent event = (MOMultiElementDocumentEvent) iter.next();
			fireDocumentEvent(event);
		}
	}

	public void insertString(int offset, String str, AttributeSet attrs) throws BadLocationException {

		DocumentEvent docEvent = null;
		// Formatting characters are dropped before insertion, and if nothing is left after
		// stripping, no event is fired.
		str = stripFormatting(str);
		if (str == null || str.length() == 0) {
			return;
		}

		synchronized (_mutationLock) {
			Element element = getLeafElementForOffset(offset);
			if (element != null) {
				int eDelta = offset - element.getStartOffset();
				String eTxt = element.toString();
				int strLen = str.length();
				StringBuffer buff = new StringBuffer(eTxt.length() + strLen);
				if (eDelta > 0) {
					int eTxtLen = eTxt.length();
					// Clamps the insertion point to the end of the leaf's text, for offsets that
					// resolve to a leaf shorter than the delta.
					if (eDelta > eTxtLen)
						eDelta = eTxtLen;
					buff.append(eTxt.substring(0, eDelta));
					buff.append(str);
					buff.append(eTxt.substring(eDelta));
				} else {
					buff.append(str);
					buff.append(eTxt);
				}

				if (element instanceof MODefaultDocumentLeafElement) {
					((MODefaultDocumentLeafElement) element).setString(buff.toString());
				}

				int eIndex = element.getParentElement().getElementIndex(element.getStartOffset());
				docEvent = new MOMultiElementDocumentEvent(offset, strLen, DocumentEvent.EventType.INSERT, new MOMultiElementDocumentChangeInfo(element, eIndex));
			}
		}
		if (docEvent != null) {
			fireDocumentEvent(docEvent);
		}
	}

	public String getText(int offset, int length) throws BadLocationException {

		Segment retVal = new Segment(new char[length], 0, 0);
		getText(offset, length, retVal);
		return retVal.toString();
	}

	/**
	 * Fills the segment from consecutive leaves until length characters are copied or a leaf
	 * returns nothing. A missing leaf stops early, leaving a partial count.
	 */
	public void getText(int offset, int length, Segment txt) throws BadLocationException {

		synchronized (_mutationLock) {
			if (length == 2)
				length = 2;
			Element element = null;
			// rinizializzo il Segment passato in input
			if (txt.array == null || txt.array.length < length) {
				txt.array = new char[length];
				txt.offset = 0;
			}
			txt.offset = 0;
			txt.count = 0;
			int curOffset = offset;
			int numCopied;
			do {
				element = getLeafElementForOffset(curOffset);
				if (element == null) {
					return;
				}
				int offs = 0;
				// The in-leaf offset is computed from the original offset rather than curOffset,
				// so later leaves are read from their start.
				if (offset > element.getStartOffset()) {
					offs = offset - element.getStartOffset();
				}

				// I'll try to get all the characters contained in
				// the element, starting from the specified index
				// to the index specified by (length - txt.count).
				numCopied = copyElementTextToSegment(element, txt, offs, length - txt.count);
				curOffset += numCopied;

			} while (numCopied != 0 && txt.count < length);
		}
	}

	public Position getStartPosition() {
		Position retVal = null;
		try {
			retVal = createPosition(0);
		} catch (BadLocationException ble) {
			ble.printStackTrace();
			return null;
		}
		return retVal;
	}

	public Position getEndPosition() {
		Position retVal = null;
		try {
			retVal = createPosition(getLength());
		} catch (BadLocationException ble) {
			ble.printStackTrace();
			return null;
		}
		return retVal;
	}

	/**
	 * Positions are fixed numbers and do not move as text is inserted or removed.
	 */
	public Position createPosition(final int offs) throws BadLocationException {
		return new Position() {
			public int getOffset() {
				return offs;
			}
		};
	}

	public Element[] getRootElements() {
		return new Element[] { getDefaultRootElement() };
	}

	/**
	 * Builds the root on first use with one empty leaf, so offset lookups always find at least one
	 * leaf.
	 */
	public Element getDefaultRootElement() {
		synchronized (this) {
			if (_root == null) {
				MODefaultDocumentBranchElement element = new MODefaultDocumentBranchElement(this, null);
				Element first = createElementWithText(element, null, null);
				Element children[] = { first };
				element.replace(0, 0, children);
				_root = element;
			}
			return _root;
		}
	}

	public void render(Runnable r) {
		synchronized (_mutationLock) {
			r.run();
		}
	}

	protected Element createElementWithText(Element parent, AttributeSet attrs, String txt) {
		MODefaultDocumentLeafElement retVal = new MODefaultDocumentLeafElement(this, parent, null, attrs);
		retVal.setString(txt);
		return retVal;
	}

	protected UndoableEdit[] createRemoveUndoableEditsForElements(Collection elems) {
		List undoables = new ArrayList(elems.size());
		Iterator iter = elems.iterator();
		for (; iter.hasNext();) {
			Element curElem = (Element) iter.next();
			UndoableEdit curEdit = createRemoveUndoableEditForElement(curElem);
			if (curEdit != null) {
				undoables.add(curEdit);
			}
		}

		return (UndoableEdit[]) undoables.toArray(new UndoableEdit[undoables.size()]);
	}

	/**
	 * The base returns null, so no removal undo edits are produced unless a subclass overrides
	 * this.
	 */
	protected UndoableEdit createRemoveUndoableEditForElement(Element elem) {
		return null;
	}

	protected void fireDocumentEvent(DocumentEvent docEvent) {
		Object eventListeners[] = _listenerList.getListenerList();
		DocumentEvent.EventType type = docEvent.getType();

		// EventListenerList stores class/listener pairs, so it is walked two at a time from the
		// end, and the last added listener is notified first.
		for (int i = eventListeners.length - 2; i >= 0; i -= 2) {
			if (eventListeners[i] == DocumentListener.class) {
				if (type == DocumentEvent.EventType.INSERT) {
					((DocumentListener) eventListeners[i + 1]).insertUpdate(docEvent);
				} else if (type == DocumentEvent.EventType.REMOVE) {
					((DocumentListener) eventListeners[i + 1]).removeUpdate(docEvent);
				} else if (type == DocumentEvent.EventType.CHANGE) {
					((DocumentListener) eventListeners[i + 1]).changedUpdate(docEvent);
				}
			}
		}
	}

	/**
	 * Nothing is delivered while undo is disabled, which is how replayed edits avoid being
	 * recorded again.
	 */
	protected void fireUndoableEvent(UndoableEditEvent undoEvent) {
		if (isUndoEnabled() == false) {
			return;
		}
		Object eventListeners[] = _listenerList.getListenerList();
		for (int i = eventListeners.length - 2; i >= 0; i -= 2) {
			if (eventListeners[i] == UndoableEditListener.class) {
				((UndoableEditListener) eventListeners[i + 1]).undoableEditHappened(undoEvent);
			}
		}
	}

	protected String getElementText(Element elem) {
		return elem.toString();
	}

	protected int getIndexOfElement(Element elem) {
		Element parent = elem.getParentElement();
		if (parent != null) {
			int count = parent.getElementCount();
			for (int i = 0; i < count; i++) {
				if (parent.getElement(i).equals(elem)) {
					return i;
				}
			}
		}
		// An element without a parent, or one that is not found among its parent's children,
		// yields 0 rather than an error.
		return 0;
	}

	/**
	 * Sums leaf text lengths recursively. An element with no children counts as a leaf.
	 */
	protected int getLengthOfChildrenInParent(Element parent) {
		int retVal = 0;
		int count = parent.getElementCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				retVal += getLengthOfChildrenInParent(parent.getElement(i));
			}
		} else {
			String txt = getElementText(parent);
			retVal = txt.length();
		}
		return retVal;
	}

	protected Object getMutationLock() {
		return _mutationLock;
	}

	protected void processUndoableRemove(UndoableEdit edit) {
	}

	protected void replaceRangeWithElements(Element parent, int offs, int len, Element[] replacements) {
		if (parent instanceof MODefaultDocumentBranchElement) {
			((MODefaultDocumentBranchElement) parent).replace(offs, len, replacements);
		}
	}

	protected void setElementText(Element elem, String txt) {
		if (elem instanceof MODefaultDocumentLeafElement) {
			((MODefaultDocumentLeafElement) elem).setString(txt);
		}
	}

	protected boolean isStrippableChar(char aChar) {
		return aChar == '\r' || aChar == '\n' || aChar == '\t';
	}

	/**
	 * The first loop scans for any strippable character and returns the same string when none is
	 * found, so the common case allocates nothing. A null input returns null.
	 */
	public String stripFormatting(String elementTxt) {
		if (elementTxt == null) {
			return null;
		}

		int count = elementTxt.length();
		int i = 0;
		do {
			if (i >= count || isStrippableChar(elementTxt.charAt(i))) {
				break;
			}
			i++;
		} while (true);
		if (i == count) {
			return elementTxt;
		}
		StringBuffer buff = new StringBuffer(count);
		for (i = 0; i < count; i++) {
			char thisChar = elementTxt.charAt(i);
			if (!isStrippableChar(thisChar)) {
				buff.append(thisChar);
			}
		}

		return buff.toString();
	}

	/**
	 * Reads the text contained in an element and copies it to a segment, returning
	 * the number of characters copied. Subclasses can override this method.
	 */
	protected int copyElementTextToSegment(Element element, Segment txt, int strOffset, int desiredLen) {

		int copied = 0;
		String eTxt = element.toString();
		// The copy stops at desiredLen or at the end of the leaf's text, whichever comes first. It
		// assumes the segment array has room for the characters.
		for (int i = 0; i < desiredLen && i + strOffset < eTxt.length(); i++) {
			txt.array[txt.count++] = eTxt.charAt(strOffset + i);
			copied++;
		}

		return copied;
	}

	private boolean _isUndoEnabled = true;
	private Element _root;
	private EventListenerList _listenerList = new EventListenerList();
	private Object _mutationLock = new Object();
	private Map _properties = new HashMap();

}
