package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCRecordFieldValueDocumentInterface;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Provides a Document instance that is suitable for the display of large data field values.
 */
class MOMerFieldValueDocument extends HTMLDocument
	implements MOMCRecordFieldValueDocumentInterface
	{
	public MOMerFieldValueDocument()
		{
		super();
		_init();
		}
	public MOMerFieldValueDocument(StyleSheet styles)
		{ super(styles); }
	public MOMerFieldValueDocument(AbstractDocument.Content c, StyleSheet styles)
		{ super(c,styles); }

	/**
	 * Clears the document.
	 */
	public synchronized void clear()
		{ 
		setHasChanges(false);
		try {
			// Removal passes false, so clearing leaves hasChanges false instead of setting it.
			_doRemove(0,getLength(),false);
			} 
		catch (BadLocationException ble)
			{ ble.printStackTrace(); }
		}
	
	/**
	 * Returns whether changes have been made to the document.
	 */
	public synchronized boolean hasChanges()
		{ return _didModify; }
	public synchronized void setHasChanges(boolean hasChanges)
		{
		// An event fires only on a real transition, so setting the same value twice notifies no
		// one.
		if (hasChanges != _didModify)
			{
			Boolean oldValue = (_didModify) ? Boolean.TRUE : Boolean.FALSE;
			Boolean newValue = (hasChanges) ? Boolean.TRUE : Boolean.FALSE;
			_didModify = hasChanges;
			firePropertyChange(HAS_CHANGED_PROP,oldValue,newValue);
			}
		}
	
	/**
	 * Returns whether programmatic modifications will, after changes, 
	 * cause the document to be locked for writing.  A forced linefeed
	 * insertion makes isLockedForWriting() return true when this is set.
	 */
	public boolean shouldWriteProtectWhenProgrammaticallyModifying()
		{ return _shouldProtectAfterModification; }
	public void setShouldWriteProtectWhenProgrammaticallyModifying(
		boolean shouldProtect)
		{ _shouldProtectAfterModification = shouldProtect; }
	
	/**
	 * Returns {@code true} if the document's field value is locked for writing.
	 */
	public boolean isLockedForWriting()
		{
		// A forced linefeed with write protection enabled locks the document for every writer,
		// whatever the locker map holds.
		if (shouldWriteProtectWhenProgrammaticallyModifying() &&
			didInsertLinefeed())
			{ return true; }
		else
			{
			synchronized (_lockStateByLockers)
				{
				return (_lockStateByLockers.size() > 0);
				}
			}
		}
	
	/**
	 * Returns {@code true} if {@code theObj} can write to this document.
	 */
	public boolean isWritePermittedForObject(Object theObj)
		{
		boolean retVal = false;
		
		synchronized (_lockStateByLockers)
			{
			int lockCount = _lockStateByLockers.size();
			// With no lockers, anyone may write unless a forced linefeed has made the document
			// write protected.
			if (lockCount == 0)
				{
				if (shouldWriteProtectWhenProgrammaticallyModifying())
					{ return !didInsertLinefeed(); }
				return true;
				}
			// Once any lock is held, a null writer, which includes the plain Document insert and
			// remove methods, is always refused; a non-null writer may write only if it holds a
			// lock.
			if (theObj == null)
				{ return false; }
			if (theObj != null)
				{
				Boolean isLockedObj = (Boolean)(_lockStateByLockers.get(theObj));
				if (isLockedObj != null)
					{ retVal = isLockedObj.booleanValue(); }
				}
			else if (shouldWriteProtectWhenProgrammaticallyModifying())
				{ retVal = !didInsertLinefeed(); }
			else
				{ retVal = true; }
			return retVal;
			}
		}
	
	/**
	 * Puts a lock on this document for {@code locker}.
	 */
	public void lockForWriting(Object locker)
		{
		// Lockers are weakly keyed, so a locker that is garbage collected releases its lock
		// without calling unlockForWriting.
		synchronized (_lockStateByLockers)
			{ _lockStateByLockers.put(locker,Boolean.TRUE); }
		}
	
	/**
	 * Removes a lock on this document for {@code unlocker}.
	 */
	public void unlockForWriting(Object unlocker)
		{
		synchronized (_lockStateByLockers)
			{ _lockStateByLockers.remove(unlocker); }
		}

	/**
	 * Inserts a string into the document.
	 * 
	 * @param	writer		instance that is asking document to write string
	 * @param	offset		offset in Document to add string
	 * @param	str 		string to insert
	 * @param	attributes	attributes associated with inserted content.
	 * @see com.dalnefen.merlin.core.MOMCRecordFieldValueDocumentInterface#insertString(Object, int, String, AttributeSet)
	 */
	public void insertString(Object writer, int offset, String str, AttributeSet attributes)
		throws BadLocationException
		{
		if (isWritePermittedForObject(writer))
			{
			try {
				//apply the changes
				_doInsertString(offset,str,attributes);
				} 
			catch (InterruptedException ie)
				{ throw new BadLocationException(ie.getMessage(),offset); }
			}
		else
			{
			throw new BadLocationException(
				"The document is not currently mutable.",offset);
			}
		}
	
	/**
	 * Deletes a region of text from the document.
	 * 
	 * @param	writer	instance that is asking document to remove text
	 * @param	offset	offset in Document to remove content
	 * @param	length	number of characters to remove
	 * @see com.dalnefen.merlin.core.MOMCRecordFieldValueDocumentInterface#remove(Object, int, int)
	 */
	public void remove(Object writer, int offset, int length)
		throws BadLocationException
		{
		if (isWritePermittedForObject(writer))
			{ _doRemove(offset,length,true); }
		else
			{
			throw new BadLocationException(
				"The document is not currently mutable.",offset);
			}
		}
	
	/**
	 * Returns a Number object that saves the maximum capacity of the document.
	 * The actual limit will be based on the capabilities of the host VM: the underlying 
	 * data stored by the Document is an array of chars.
	 */
	public synchronized Number getStorageLimit()
		{
		if (_limit != null)
			{ return _limit; }
		else
			{ return _MAX_INT; }
		}
	
	/**
	 * Sets the maximum capacity of the document. This must be set at a value equal to <i>or less</i> than 
	 * Integer.MAX_VALUE. We do not, however, enforce these restrictions.
	 */
	public synchronized void setStorageLimit(Number limit)
		{ _limit = limit; }

	/**
	 * Indicates whether the field value represented by this document can use 
	 * the document's style sheet (the default).
	 */
	public synchronized boolean isStyleSheetEnabled()
		{ return !_isStyleSheetDisabled; }
	public synchronized void setStyleSheetEnabled(boolean isEnabled)
		{ _isStyleSheetDisabled = !isEnabled; }
	
	/**
	 * Adds a listener for receiving document property change events.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l)
		{
		synchronized (_listenerList)
			{ _listenerList.add(PropertyChangeListener.class,l); }
		}
	
	/**
	 * Removes a previously registered listener for receiving document property change events.
	 */
	public void removePropertyChangeListener(PropertyChangeListener l)
		{
		synchronized (_listenerList)
			{ _listenerList.remove(PropertyChangeListener.class,l); }
		}
	
	/**
	 * Inserts a string into the document.
	 * 
	 * @param	offset		offset in Document to add string
	 * @param	str 		string to insert
	 * @param	attributes	attributes associated with inserted content.
	 */
	public void insertString(int offset, String str, AttributeSet attributes)
		throws BadLocationException
		{
		if (isWritePermittedForObject(null))
			{
			try {
				//apply the changes
				_doInsertString(offset,str,attributes);
				} 
			catch (InterruptedException ie)
				{ throw new BadLocationException(ie.getMessage(),offset); }
			}
		else
			{
			throw new BadLocationException(
				"The document is not currently mutable.",offset);
			}
		}
	
	/**
	 * Returns the document's style sheet, or null if the style sheet
	 * isn't enabled.
	 * 
	 * @see	#setStyleSheetEnabled
	 */
	public StyleSheet getStyleSheet()
		{ return (isStyleSheetEnabled()) ? super.getStyleSheet() : null; }
	
	/**
	 * Deletes a region of text from the document.
	 * 
	 * @param	offset	offset in Document to remove content
	 * @param	length	number of characters to remove
	 */
	public void remove(int offset, int length)
		throws BadLocationException
		{
		if (isWritePermittedForObject(null))
			{ _doRemove(offset,length,true); }
		else
			{
			throw new BadLocationException(
				"The document is not currently mutable.",offset);
			}
		}
	
	/**
	 * Returns {@code true} if a linefeed was inserted because the
	 * maximum allowed line length was exceeded.
	 */
	protected synchronized boolean didInsertLinefeed()
		{ return _didInsertLinefeed; }
	
	/**
	 * Fires a notification that the specified property has changed.
	 */
	protected void firePropertyChange(
		String propertyName,Object oldValue,Object newValue)
		{
		Object[] listeners;
		synchronized (_listenerList)
			{ listeners = _listenerList.getListenerList(); }
		PropertyChangeEvent event = null;
		// The listener list holds class/listener pairs, walked from the end in steps of 2; one
		// event is built lazily and shared by every listener.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			{
			if (listeners[i] == PropertyChangeListener.class)
				{
				if (event == null)
					{
					event = new PropertyChangeEvent
						(this,propertyName,oldValue,newValue);
					}
				((PropertyChangeListener)(listeners[i + 1])).
					propertyChange(event);
				}
			}
		}
	
	/**
	 * Sets whether a linefeed was inserted because the maximum
	 * allowed line length was exceeded.
	 */
	protected synchronized void setDidInsertLinefeed(boolean didInsert)
		{ _didInsertLinefeed = didInsert; }
	
	private void _init()
		{
		}

	/**
	 * Checks if run in the EDT.
	 */
	public boolean _checkIfRunningOnEDT()
		{
		boolean retVal = SwingUtilities.isEventDispatchThread();
		if (retVal)
			{ }
		else
			{ retVal = false; }
		return retVal;
		}
	
	/**
	 * Inserts a string into the document, forcing a linefeed whenever a line
	 * would exceed MANDATORY_LINEFEED_INTERVAL characters.
	 * 
	 * @param	offset		offset in Document to add string
	 * @param	str 		string to insert
	 * @param	attributes	attributes associated with inserted content.
	 */
	private void _doInsertString(int offset, String str, AttributeSet attributes)
		throws BadLocationException, InterruptedException
		{
		if (str == null)
			{ }
		else
			{
			_checkIfRunningOnEDT();
			try {
				writeLock();
				int strLen = str.length();
				if (strLen > 0)
					{
					String remainder = null;
					
					// keep a copy before we go synchronized
					int lastLfPos;
					// The last linefeed position is read into a local and written back below, so
					// the scan does not hold the monitor.
					synchronized(this)
						{
						lastLfPos = _lastLinefeedPos;
						}
					
					int lenRemaining = strLen;
					int lfPos = -1;
					
					//only try to insert a LF if we are inserting at or after the last linefeed position.
					if (offset >= lastLfPos)
						{
						// Linefeeds that came in other than through here (an HTML load) are not
						// tracked, so the start of the paragraph holding the offset counts too.
						lastLfPos = Math.max(lastLfPos, getParagraphElement(offset).getStartOffset() - 1);
						do	{
							lfPos = str.indexOf('\n',lfPos + 1);
							int lfDistance;
							if (lfPos >= 0)
								{
								int docLfPos = offset + lfPos;
								// lfDistance is the length of the line ending at this linefeed,
								// measured from the previous tracked linefeed.
								lfDistance = docLfPos - lastLfPos;
								lenRemaining = strLen - lfPos - 1; //for the next pass, if needed
								}
							else //no more linefeeds: the line runs to the end of the inserted text
								{
								lfDistance = offset + strLen - lastLfPos;
								lenRemaining = 0;
								}
							// When a line would exceed MANDATORY_LINEFEED_INTERVAL characters, the
							// text is split at lastLfPos + MANDATORY_LINEFEED_INTERVAL, a linefeed
							// is added to the first part, and the remainder is inserted recursively
							// after it. For example, with lastLfPos 0, offset 0 and a
							// 5000-character string with no linefeeds, 4096 characters plus a
							// newline go in first, then 904 characters at offset 4097.
							if (lfDistance > MANDATORY_LINEFEED_INTERVAL)
								{
								//we have a new locked-down LF position
								int newLfPos = lastLfPos + MANDATORY_LINEFEED_INTERVAL;
								
								/* 
								* first point of attack is to substring everything from
								* the offset to newLfPos
								*/
								int insertPos = newLfPos - offset;
								// The split point is clamped to the string so substring cannot
								// throw when the limit lies outside the inserted text.
								if (insertPos < 0)
									{ insertPos = 0; }
								else if (insertPos > strLen)
									{ insertPos = strLen; }
								String firstPart = str.substring(0,insertPos);
								
								/* 
								* resubmit the second part as a new request
								* (and note: we need to append a linefeed to firstPart!):
								* this will be rechecked at newLfPos's neighbourhood
								* for instances of LF
								*/
								remainder = str.substring(insertPos);
								str = firstPart + "\n";
								strLen = insertPos + 1; //appended one
								setDidInsertLinefeed(true);

								lastLfPos = newLfPos;
								break;
								}
							else //LF is ok to apply: store it and keep going through the substring if there's anything left
								{
								if (lfPos >= 0) // a safety net so we don't stamp the last LF position with a -1 ...
									{ lastLfPos = offset + lfPos; }
								}
							} while (lenRemaining > 0);
						}
					
					// store the updated linefeed position before the super's insert
					synchronized(this)
						{
						_lastLinefeedPos = lastLfPos;
						}

					// strLen includes any added linefeed. The insert is refused when the total
					// reaches the limit, so the usable size is one less than the limit.
					int docLen = getLength() + strLen;
					if (docLen >= getStorageLimit().intValue())
						{ throw new BadLocationException("Maximum length exceeded: " + docLen,offset); }

					//dump it
					setHasChanges(true);
					super.insertString(offset,str,attributes);
					
					//this is non-null if a linefeed had to be forced
					if (remainder != null)
						{ _doInsertString(offset + strLen,remainder,attributes); }
					}
				} 
			finally 
				{ writeUnlock(); }
			}
		}

	/**
	 * Deletes a region of text from the document.
	 * 
	 * @param	offset	offset in Document to remove content
	 * @param	length	number of characters to remove
	 */
	private void _doRemove(int offset, int length, boolean hasChanges)
		throws BadLocationException
		{
		if (length > 0)
			{
			_checkIfRunningOnEDT();
			try {
				writeLock();
				int docLen = getLength();
				super.remove(offset,length);
				setHasChanges(hasChanges);
				
				//did the user just remove the entire thing?
				if (length == docLen)
					{
					//yes, so clear the linefeed position
					synchronized(this)
						{ _lastLinefeedPos = 0; }
					setDidInsertLinefeed(false);
					}
				//a removal before the last linefeed moves it back; a removal of it leaves none tracked
				synchronized(this)
					{
					if (offset + length <= _lastLinefeedPos)
						{ _lastLinefeedPos -= length; }
					else if (offset <= _lastLinefeedPos)
						{ _lastLinefeedPos = 0; }
					}
				} 
			finally 
				{ writeUnlock(); }
			}
		}
	
	/**
	 * The maximum allowed capacity for this document. This value must be equal to or less than
	 * that represented by Java's Integer.MAX_VALUE (2147483647 (~2.1B)). No enforcement is applied to this.
	 */
	private Number _limit;

	/**
	 * Indicates whether a style sheet is used by this document.
	 */
	private boolean _isStyleSheetDisabled;

	/**
	 * Indicates whether a linefeed was inserted that exceeded the max allowed sequence for the document.
	 */
	private boolean _didInsertLinefeed;

	/**
	 * Indicates whether we've modified this document.
	 */
	private boolean _didModify;
	
	/**
	 * The lock state of each client locking this document for writing, weakly keyed by locker.
	 */
	private WeakHashMap _lockStateByLockers = new WeakHashMap();
	
	/**
	 * Indicates whether a forced linefeed insertion should render the document write protected.
	 */
	private boolean _shouldProtectAfterModification = true;
	
	/**
	 * The Document's property listener list.
	 */
	private EventListenerList _listenerList = new EventListenerList();
	
	/**
	 * The object used to represent MAX_INT.
	 */
	private static final Integer _MAX_INT = new Integer(Integer.MAX_VALUE);
	
	/**
	 * Internal storage of _lastLinefeedPos. Used only for doc. offset tracking.
	 */
	private int _lastLinefeedPos = 0;
	/**
	 * The maximum number of characters allowed between linefeeds.
	 */
	public static final int MANDATORY_LINEFEED_INTERVAL = 4096;
	/**
	 * The property name fired on "hasChanges" notifications of
	 * this document.
	 */
	public static final String HAS_CHANGED_PROP = "hasChanges";
	}
