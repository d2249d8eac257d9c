/*
 * Assembles one record field's value from blocks that arrive in order, each carrying offset and
 * length attributes. Each block goes either into a local string buffer or onto the end of a Swing
 * HTML document owned by the field's value authority. A state machine (INIT, LOADING, LOADED,
 * ABORTED) in updateState starts loading, replays any stored initial block, detects completion
 * against the metadata field length and releases the buffer. processBlockDataWithReader handles
 * one block and asks the request processor for the next until the field is complete. Document
 * writes and change notifications run on the Swing event dispatch thread. State and the loaded
 * amount each have their own lock object; the buffer and initial-block fields use the instance
 * monitor.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;
import com.dalnefen.util.MOLogger;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

class MOMerFieldValueBlockData implements MOMerConstants
{
	/**
	 * The values are ordered so that a state below LOADED means INIT or LOADING;
	 * processBlockDataWithReader relies on this when it tests getState() < LOADED.
	 */
	public static class BlockState
	{
		public final static int INIT = 0;

		public final static int LOADING = 1;

		public final static int LOADED = 2;

		public final static int ABORTED = 3;
	}

	/**
	 * Both attribute values are read as decimal strings and parsed with Integer.valueOf.
	 */
	public static final String LENGTH_KEY = "length";

	public static final String OFFSET_KEY = "offset";

	public static void clearDocumentData(Document doc)
	{
		MOMerFieldValueAuthority.clearDocumentData(doc);
	}

	/**
	 * Metadata for the field must already exist, because _init dereferences it to find the record.
	 * The state starts at INIT, so updateState runs at once. With no initial block and a field
	 * length of 0, that single call passes INIT, then LOADING, then LOADED.
	 */
	public MOMerFieldValueBlockData(String fieldName, MOMerFieldValueBlockRequestInterface requestProcessor)
	{
		_init(fieldName, requestProcessor);
	}

	/**
	 * Returns the recorded state, except for fields loaded into a document. There, if some bytes
	 * arrived but the field value authority has since gone, the load is turned into ABORTED and
	 * that state is stored. For example, 512 of 4000 bytes loaded with no authority gives ABORTED.
	 */
	public int getState()
	{
		int state;
		synchronized(_stateLock)
		{
			state = _state;
		}
		if (state == BlockState.LOADING && !_shouldStoreInLocalBuffer())
		{
			int amountLoaded;
			synchronized(_amountLoadedLock)
			{
				amountLoaded = _amountLoaded;
			}
			boolean didPartiallyLoad = getFieldDataLength() > 0 && amountLoaded > 0;
			if (didPartiallyLoad && !isDocumentValid())
			{
				state = BlockState.ABORTED;
				setState(state);
			}
		}
		return state;
	}

	/**
	 * Restarts loading from INIT in two cases: a LOADED field whose buffered amount has fallen
	 * below the field length, or an ABORTED field. INIT and LOADING are left alone so that a load
	 * in progress is not disturbed.
	 */
	public void validate()
	{
		int state = getState();
		switch(state)
		{
			case BlockState.LOADED:
			{
				//	check for no loss of block content
				if (getBufferedDataSize() < getFieldDataLength())
				{
					setState(BlockState.INIT);
					updateState();
				}
				break;
			}
			case BlockState.ABORTED:
			{
				setState(BlockState.INIT);
				updateState();
				break;
			}
			default:
			{
				//	don't reinitialize; return without action
			}
		}
	}

	public String getFieldName()
	{
		return _fieldName;
	}

	public MOMerFieldValueMetadata getFieldMetadata()
	{
		return getRequestProcessor().getFieldMetadata(getFieldName());
	}

	public MOMerFieldValueBlockRequestInterface getRequestProcessor()
	{
		return _requestProcessor;
	}

	public MOMerDbProxyRecord getDbProxyRecord()
	{
		return _dbProxyRecord;
	}

	/**
	 * True only when the field is loaded into a document, that is, when metadata exists and the
	 * length is negative or above 1024.
	 */
	public boolean requiresFieldValueAuthority()
	{
		return ! shouldBypassDocument();
	}

	/**
	 * Acquiring the authority has a side effect: a null result marks the block ABORTED.
	 * getDocument and reloadFieldText can therefore abort a load.
	 */
	public MOMCRecordFieldValueAuthorityInterface getFieldValueAuthority()
	{
		MOMCRecordFieldValueAuthorityInterface fva
				=	getDbProxyRecord().acquireFieldValueAuthorityForField(getFieldName());
		if (fva == null)
		{
			setState(BlockState.ABORTED);
		}
		return fva;
	}

	/**
	 * Returns 0 when there is no metadata, which later comparisons treat as a field with nothing
	 * to load.
	 */
	public int getFieldDataLength()
	{
		MOMerFieldValueMetadata md = getFieldMetadata();
		if(md != null)
		{
			return md.getFieldLength();
		}
		return 0;
	}

	//-------------------------------------------------------------------------
	public int getBufferedDataSize()
	{
		boolean resetAmountLoaded = false;
		if (!_shouldStoreInLocalBuffer()
		&&	!isDocumentValid())
		{
			//	data transfer stopped w/o complete delivery
			resetAmountLoaded = true;
		}
		synchronized(_amountLoadedLock)
		{
			synchronized(getLoadLock())
			{
				if (resetAmountLoaded)
				{
					_amountLoaded = 0;
				}
				return _amountLoaded;
			}
		}
	}

	//-------------------------------------------------------------------------
	public Object getLoadLock()
	{
		return _loadLock;
	}

	//-------------------------------------------------------------------------
	public synchronized void resetBufferedData()
	{
		resetBufferedDataImpl();
		notifyFieldValueChanged();
	}

	//-------------------------------------------------------------------------
	public synchronized void clearBufferedData()
	{
		clearBufferedDataImpl();
		notifyFieldValueChanged();
	}

	//-------------------------------------------------------------------------
	public void processBlockDataWithReader(Map blockAttrs, MOMerMLMarkupReader reader, String datatype) throws IOException, NumberFormatException, BadLocationException
	{
		Object offsetObj = blockAttrs.get(OFFSET_KEY);
		Object lengthObj = blockAttrs.get(LENGTH_KEY);
		if (offsetObj != null && lengthObj != null)
		{
			int offset = Integer.valueOf((String) offsetObj).intValue();
			int length = Integer.valueOf((String) lengthObj).intValue();
			// A zero-length block for a field whose metadata claims data clears the metadata and
			// returns before anything is read from the reader.
			if (length == 0 && getFieldDataLength() > 0)
			{
				//	backend has no data for this field
				//	clear the field metadata
				getRequestProcessor().setFieldMetadata(getFieldName(), null);
				return;
			}
			// Offset 0 starts a new sequence: the initial block is discarded and the state goes
			// back through INIT. Any other offset only advances the existing state.
			if (offset == 0)
			{
				clearBufferedDataImpl();
			}
			else
			{
				updateState();
			}
			// Checked again because getState can switch to ABORTED when the document's authority
			// has vanished; an aborted field reads nothing.
			if (getState() < BlockState.LOADED)
			{
				synchronized(this)
				{
					// Reading and appending happen under the instance monitor, so the buffer and
					// initial-block fields stay consistent with the appended data.
					Object data = reader.readNextObjectWithDatatype(datatype);
					if (data instanceof String)
					{
						//	process the block data
						appendStringWithCountOfBytesRead((String) data, offset, length);
					}
					updateState();
				}
				// The state is checked again after the append, because a completing block moves it
				// to LOADED and no more fetches are wanted.
				if (getState() < BlockState.LOADED)
				{
					//	field is not completely loaded -- get next block, if there is one
					MOMerFieldValueBlockRequestInterface reqProcessor = getRequestProcessor();
					if (reqProcessor != null)
					{
						reqProcessor.requestBlockFetch(this);
					}
				}
                // A notification is sent only when the block carried content, even if the block
                // was rejected as out of order.
                if(length>0)
                {
                    notifyFieldValueChanged();
                }
			}
		}
	}

    public void updateFirstBlockCacheWithChangedData(String changedData)
    {
        updateFirstBlockCacheWithChangedData(changedData, this);
    }

    /**
     * Makes changedData the whole value: it becomes the initial block, the loaded amount and the
     * state are set to LOADED, and the metadata length is rewritten to its length. Any later reset
     * replays this string. The notification carries the caller's sender.
     */
    public void updateFirstBlockCacheWithChangedData(String changedData, Object sender)
    {
        String fieldName = getFieldName();
        synchronized(this)
        {
            //	changing the data in the buffer will bypass that data in the document
            int changedLen = changedData.length();
            _firstBlockLen = changedLen;
            _firstBlockStr = changedData;
            _amountLoaded = changedLen;
            setState(BlockState.LOADED);
            getRequestProcessor().setFieldMetadata(fieldName,
                    new MOMerFieldValueMetadata(getDbProxyRecord(), fieldName, _amountLoaded));
        }
        notifyFieldValueChanged(sender);
    }


	/**
	 * Grows only the stored initial block; the buffer, the document and the loaded amount are
	 * untouched until a reset replays the block.
	 */
	public void prependStringToInitialBlock(String text)
	{
		synchronized(this)
		{
			_firstBlockLen += text.length();
			if (_firstBlockStr != null)
			{
				_firstBlockStr = text + _firstBlockStr;
			}
			else
			{
				_firstBlockStr = text;
			}
		}
		notifyFieldValueChanged();
	}

	//-------------------------------------------------------------------------
	public void appendStringToInitialBlockifPossible(String text)
	{
		//	augment the initial block only if all existing content has been delivered to the document
		synchronized(this)
		{
			int amtBuffered = getBufferedDataSize();
			int fieldDataLen = getFieldDataLength();
			int textLen = text.length();
			if (amtBuffered == fieldDataLen
			&&	_firstBlockLen + textLen > fieldDataLen)
			{
				_firstBlockLen += textLen;
				if (_firstBlockStr != null)
				{
					_firstBlockStr = _firstBlockStr + text;
				}
				else
				{
					_firstBlockStr = text;
				}
			}
		}
		notifyFieldValueChanged();
	}

	//====================================
	//	Protected Instance API
	//====================================

	//-------------------------------------------------------------------------
	protected void appendStringWithCountOfBytesRead(String blockStr, int offset, int countOfBytes) throws BadLocationException
	{
		if (countOfBytes <= 0)
		{
			return;
		}
		int curBuffered;
		synchronized(_amountLoadedLock)
		{
			//	get current state of field
			curBuffered = _amountLoaded;
		}
		// Offset 0 restarts the sequence. When processFirstBlock replays the initial block, that
		// block is simply stored back as itself.
		if (offset == 0 && countOfBytes > 0)
		{
			//	offset == 0 means we're confirming a clean slate, and starting fresh
			clearBuffer();
			curBuffered = 0;
			//	also update initial block information to start an entirely new block sequence
			//	NOTE: if a new text value is being processed,
			//	lengths will have been adjusted to the new text already,
			//	which will lead to discrepancies if this is not done
			_firstBlockStr = blockStr;
			_firstBlockLen = countOfBytes;
		}
		if (offset == curBuffered)
		{
			//	block offset matches state, we should add it
			curBuffered += countOfBytes;
			if (_shouldStoreInLocalBuffer())
			{
				addToBuffer(blockStr);
			}
			else
			{
				HTMLDocument doc = getDocument();
				if (doc != null)
				{
					addToDocument(doc, blockStr);
				}
			}
		}
		_dumpInfo(1, blockStr);
		synchronized(_amountLoadedLock)
		{
			//	update recorded field state
			_amountLoaded = curBuffered;
		}
		// Threads waiting on the load lock are woken once the loaded amount covers the field
		// length.
		if (getBufferedDataSize() >= getFieldDataLength())
		{
			Object loadLock = getLoadLock();
			synchronized(loadLock)
			{
				//	unblock any waiters
				loadLock.notifyAll();
			}
		}
	}

	//-------------------------------------------------------------------------
	protected void addToBuffer(String blockStr)
	{
		StringBuffer blockBuffer = _getBlockBuffer();
		if (blockBuffer == null)
		{
			return;
		}
		blockBuffer.append(blockStr);
		if (shouldLoadMarkup())
		{
			//	keep the HTML version of the text updated
			reloadFieldText(blockBuffer.toString());
		}
	}

	//-------------------------------------------------------------------------
	protected void addToDocument(HTMLDocument doc, String blockStr) throws BadLocationException
	{
		_insertDocumentStringOnEDT(doc, blockStr);
	}

	//-------------------------------------------------------------------------
	protected void clearBuffer()
	{
		synchronized(_amountLoadedLock)
		{
			_amountLoaded = 0;
		}
		if (_shouldStoreInLocalBuffer())
		{
			StringBuffer blockBuffer = _getBlockBuffer();
			if (blockBuffer == null)
			{
				return;
			}
			blockBuffer.delete(0, blockBuffer.length());
		}
		else
		{
			clearDocumentData(getDocument());
		}
		_dumpInfo(0, null);
	}

	//-------------------------------------------------------------------------
	protected void clearBufferedDataImpl()
	{
		_firstBlockStr = null;	//	initial block also must be nullified
		_firstBlockLen = 0;
		resetBufferedDataImpl();
	}


	//-------------------------------------------------------------------------
	protected HTMLDocument getDocument()
	{
		MOMCRecordFieldValueAuthorityInterface fva = getFieldValueAuthority();
		if (fva != null)
		{
			return getFieldValueAuthority().getFieldValueDocument();
		}
		else
		{
			return null;
		}
	}

	//-------------------------------------------------------------------------
	protected int getFieldTextLength()
	{
		if (_shouldStoreInLocalBuffer())
		{
			//	length of text stored in local buffer
			StringBuffer buff = _getBlockBuffer();
			if (buff == null)
			{
				return 0;
			}
			else
			{
				return buff.length();
			}
		}
		else if (isDocumentValid())
		{
			//	length of live document text
			return getDocument().getLength();
		}
		else
		{
			return 0;
		}
	}

	//-------------------------------------------------------------------------
	/**
	Utility method to determine if a field value authority is available during block processing.
	<br/>
	Unlike getFieldValueAuthority(), this method will NOT trigger an abort.
	*/
	protected boolean hasFieldValueAuthority()
	{
		MOMCRecordFieldValueAuthorityInterface fva
				=	getDbProxyRecord().fieldValueAuthorityForField(getFieldName());
		if (fva == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	//-------------------------------------------------------------------------
	protected boolean isDocumentValid()
	{
		//	documentValid <==> has fva
		return hasFieldValueAuthority();
	}

	//-------------------------------------------------------------------------
	protected void lockDocument()
	{
		if (!shouldBypassDocument())
		{
			if (SwingUtilities.isEventDispatchThread())
			{
				_lockDocument();
			}
			else
			{
				SwingUtilities.invokeLater(new Runnable(){public void run(){_lockDocument();}});
			}
		}
	}

	//-------------------------------------------------------------------------
	protected Logger logger()
	{
		return MOLogger.sharedLogger();
	}

	//-------------------------------------------------------------------------
	protected void notifyFieldValueChanged()
	{
		notifyFieldValueChanged(this);
	}

	//-------------------------------------------------------------------------
	protected void notifyFieldValueChanged(Object sender)
	{
		final Object sender2 = sender;
		Runnable task = new Runnable()
		{
			public void run()
			{
				_notifyFieldValueChangedImpl(sender2);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
		{
			task.run();
		}
		else
		{
			SwingUtilities.invokeLater(task);
		}
	}

	//-------------------------------------------------------------------------
	protected void processFirstBlock(String firstBlockStr, int firstBlockLen)
	{
		if (firstBlockStr != null)
		{
			try
			{
				appendStringWithCountOfBytesRead(firstBlockStr, 0, firstBlockLen);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	//-------------------------------------------------------------------------
	protected void reloadFieldText(String text)
	{
		MOMCRecordFieldValueAuthorityInterface fva = getFieldValueAuthority();
		if(fva instanceof MOMerFieldValueAuthority )
		{
			//	handle document loading
			((MOMerFieldValueAuthority) fva).setFieldValueText(
				this, text, false);
		}
		else
		{
			//	handle string loading
			try
			{
				getDbProxyRecord().setValueForField(null, this, text, getFieldName());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	//-------------------------------------------------------------------------
	protected void resetBufferedDataImpl()
	{
		//	clear temp buffers if necessary
		clearBuffer();
		//	mark as not loaded
		setState(BlockState.INIT);

		//	restart loading, processing any initial block text
		updateState();
	}

	//-------------------------------------------------------------------------
	protected void setFieldValueBypassingDocument(String fieldValue)
	{
		String fieldName = getFieldName();
		MOMerDbProxyRecord proxyRec = getDbProxyRecord();
		if(proxyRec.releaseFieldValueAuthorityForField(fieldName))
		{
			//	store the value directly in the record
			proxyRec.storeChangedFieldValue(
				this, fieldName, fieldValue, false);
		}
		else
		{
			reloadFieldText(fieldValue);
		}
	}

	//-------------------------------------------------------------------------
	protected void setState(int state)
	{
		synchronized(_stateLock)
		{
			_state = state;
		}
	}

	//-------------------------------------------------------------------------
	/**
	Indicates whether the field is loaded as a String rather than into a document.
	*/
	protected boolean shouldBypassDocument()
	{
		MOMerFieldValueMetadata md = getFieldMetadata();
		if(md == null)
		{
			return true;
		}
		int fieldLen = md.getFieldLength();
		if (fieldLen < 0
		||	fieldLen > 1024)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	//-------------------------------------------------------------------------
	protected boolean shouldLoadMarkup()
	{
		if (!hasFieldValueAuthority())
		{
			return false;
		}
		boolean retVal = false;
		MOMCRecordFieldValueAuthorityInterface fva = getFieldValueAuthority();
		if(	fva instanceof MOMerFieldValueAuthority
		&&	((MOMerFieldValueAuthority) fva).shouldExpressValueAsHtml())
		{
			retVal = true;
		}
		return retVal;
	}

	//-------------------------------------------------------------------------
	protected void unlockDocument()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			_unlockDocument();
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable(){public void run(){_unlockDocument();}});
		}
	}

	//-------------------------------------------------------------------------
	protected void updateState()
	{
		//	use while to update through multiple clean state changes
		int curState;
		do
		{
			curState = _state;
			switch(curState)
			{
				case BlockState.INIT:
				{
					// The amount is reset before the initial-block replay, so the replay's offset
					// 0 matches.
					_amountLoaded = 0;
					//	lock document to avoid DocumentEvents during loading
					lockDocument();
					//	mark as loading
					setState(BlockState.LOADING);
					//	process initial block text, if any
					processFirstBlock(_firstBlockStr, _firstBlockLen);
					break;
				}
				case BlockState.LOADING:
				{
					int bufferdSize = getBufferedDataSize();
					int dataLength = getFieldDataLength();
					// A negative (unknown) field length never completes here, so such a field
					// stays in LOADING.
					if (dataLength >= 0
					&&	bufferdSize >= dataLength)
					{
						setState(BlockState.LOADED);
					}
					break;
				}
				case BlockState.LOADED:
				{
					// Short fields held in the buffer are handed to the record in one step once
					// complete. The buffer is then released, including in markup mode.
					if (shouldBypassDocument()
					&&	_blockBuffer != null)
					{
						setFieldValueBypassingDocument(_blockBuffer.toString());
					}
					//	unlock document
					unlockDocument();
					//	release buffer if no longer needed
					_blockBuffer = null;
					break;
				}
				case BlockState.ABORTED:
				{
					//	release buffer if no longer needed
					_blockBuffer = null;
					break;
				}
			}
		} while (curState != _state);
	}

	//====================================
	//	Private Instance API
	//====================================

	//-------------------------------------------------------------------------
	private void _init(String fieldName, MOMerFieldValueBlockRequestInterface requestProcessor)
	{
		_fieldName = fieldName;
		_requestProcessor = requestProcessor;
		_dbProxyRecord = getFieldMetadata().getDbProxyRecord();
		updateState();
	}

	//-------------------------------------------------------------------------
	private StringBuffer _getBlockBuffer()
	{
		MOMerFieldValueMetadata fieldMeta = getFieldMetadata();
		if(fieldMeta == null)
		{
			return null;
		}
		final int MAX_LEN = 4096;
		int fieldSize = fieldMeta.getFieldLength();
		StringBuffer retVal;
		synchronized(this)
		{
			if (_blockBuffer == null)
			{
				int size = MAX_LEN;
				if (fieldSize >= 0 && fieldSize < MAX_LEN)
				{
					size = fieldSize;
				}
				_blockBuffer = new StringBuffer(size);
			}
			retVal = _blockBuffer;
		}
		return retVal;
	}

	//-------------------------------------------------------------------------
	private void _insertDocumentStringOnEDT(final HTMLDocument doc, final String blockStr) throws BadLocationException
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			_insertDocumentString(doc, blockStr);
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable(){public void run(){try{_insertDocumentString(doc, blockStr);}catch(BadLocationException ble){ble.printStackTrace();}}});
		}
	}

	//-------------------------------------------------------------------------
	private void _insertDocumentString(HTMLDocument doc, String blockStr) throws BadLocationException
	{
		// The field takes the write lock as owner before appending at the end, so the insert is
		// made under the field's ownership.
		if (doc instanceof MOMerFieldValueDocument)
		{
			//	make sure field (not document) owns write-lock
			((MOMerFieldValueDocument) doc).lockForWriting(this);
			((MOMerFieldValueDocument) doc).insertString(this, doc.getLength(), blockStr, null);
		}
		else
		{
			doc.insertString(doc.getLength(), blockStr, null);
		}
	}

	//-------------------------------------------------------------------------
	private void _notifyFieldValueChangedImpl(Object sender)
	{
		MOMerDbProxyRecord proxyRec = getDbProxyRecord();
		String fieldName = getFieldName();
		if (fieldName != null)
		{
			Object valueObj = null;
			if (shouldBypassDocument())
			{
				StringBuffer buff = _getBlockBuffer();
				if (buff == null)
				{
					return;
				}
				valueObj = buff.toString();
			}
			else
			{
				valueObj = getDocument();
			}
			if (valueObj == null)
			{
				return;
			}
			//	fire the change, passing the new value
			proxyRec.fireFieldValueChanged(this, sender, fieldName, valueObj);
		}
	}

	//-------------------------------------------------------------------------
	private void _lockDocument()
	{
		if (!shouldBypassDocument())
		{
			HTMLDocument doc = getDocument();
			if (doc == null)
			{
				return;
			}
			if (doc instanceof MOMerFieldValueDocument)
			{
				//	make sure field (not document) owns write-lock
				((MOMerFieldValueDocument) doc).lockForWriting(this);
			}
			doc.putProperty("isLoading", Boolean.TRUE);
		}
	}

	//-------------------------------------------------------------------------
	private void _dumpInfo(int opCode, String data)
	{
	}

	//-------------------------------------------------------------------------
	private boolean _shouldStoreInLocalBuffer()
	{
		return shouldBypassDocument() || shouldLoadMarkup();
	}

	//-------------------------------------------------------------------------
	private void _unlockDocument()
	{
		if (!shouldBypassDocument())
		{
			MOMCRecordFieldValueAuthorityInterface fva =
				getDbProxyRecord().fieldValueAuthorityForField(getFieldName());
			if (fva == null)
			{
				return;
			}
			HTMLDocument doc = fva.getFieldValueDocument();
			if (doc instanceof MOMerFieldValueDocument)
			{
				//	reset state so we can trap 'real' modifications
				((MOMerFieldValueDocument) doc).setHasChanges(false);
				//	unlock for writing, to release field if field owns lock
				((MOMerFieldValueDocument) doc).unlockForWriting(this);
			}
			doc.putProperty("isLoading", Boolean.FALSE);
		}
	}

	//====================================
	//	Private Instance Structure
	//====================================

	//-------------------------------------------------------------------------
	private int _amountLoaded;

	//-------------------------------------------------------------------------
	private Object _amountLoadedLock = new Object();

	//-------------------------------------------------------------------------
	private StringBuffer _blockBuffer;

	//-------------------------------------------------------------------------
	private MOMerDbProxyRecord _dbProxyRecord;

	//-------------------------------------------------------------------------
	private String _fieldName;

	//-------------------------------------------------------------------------
	private String _firstBlockStr;
	/**
	 * Together with _firstBlockStr, holds the initial block that every restart from INIT replays
	 * as offset 0; its length is used as that block's byte count.
	 */
	private int _firstBlockLen;

	//-------------------------------------------------------------------------
	private Object _loadLock = new Object();

	//-------------------------------------------------------------------------
	private MOMerFieldValueBlockRequestInterface _requestProcessor;

	//-------------------------------------------------------------------------
	private Object _stateLock = new Object();

	//-------------------------------------------------------------------------
	private int _state;

	static private final int _WILL_CLEAR = 0;

	static private final int _WILL_ADD = 1;

}
