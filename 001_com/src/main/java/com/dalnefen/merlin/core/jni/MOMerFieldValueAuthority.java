package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCPreferencesCategoryInterface;
import com.dalnefen.merlin.core.MOMCPreferencesManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOHtmlToTextInputStream;
import com.dalnefen.util.MOMutableStyleSheet;
import com.dalnefen.util.MOTextToHtmlInputStream;
import com.dalnefen.util.MOXmlEscapingToTextInputStream;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * MOMerFieldValueAuthority has the implementation of MOMCRecordFieldValueAuthorityInterface.
 */
class MOMerFieldValueAuthority
	implements MOMCRecordFieldValueAuthorityInterface, MOMerAdministrativeFieldConstants
{
	///////////////////////////////////////////////////////////////////////////////
	// Statics

	public static final String CORE_PREFS_NODE = "/CORE";
	public static final String PROTECTORIGINALTEXT_PROP = "PROTECTORIGINALTEXT";
	public static final String FIELD_VALUE_AUTHORITY_PROP = "fieldValueAuthority";

	public static void clearDocumentData(final Document doc) {
		if (doc == null) {
			return;
		}

		Runnable task = new Runnable() {
			public void run() {
				int docLen = doc.getLength();
				if (docLen > 0) {
					MOMerFieldValueDocument fieldValueDoc = null;
					try {
						if (doc instanceof MOMerFieldValueDocument) {
							fieldValueDoc = (MOMerFieldValueDocument)doc;
							fieldValueDoc.clear();
						} else {
							doc.remove(0, docLen);
						}
					} catch (javax.swing.text.BadLocationException ble) {
						ble.printStackTrace();
					}
				}
			}
		};

		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			SwingUtilities.invokeLater(task);
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	// Constructors/initialization

	/**
	 * Constructor providing the record and field name.
	 */
	public MOMerFieldValueAuthority(MOMerDbProxyRecord proxyRec, String fieldName)
	{
		_init(proxyRec, fieldName);
	}


	///////////////////////////////////////////////////////////////////////////////
	// Getters/setters

	/**
	 * Returns the MOMerDbProxy for the database in which this
	 * field value authority exists.
	 */
	public MOMerDbProxy getDatabase()	{
		return getDbProxyRecord().database();
	}

	/**
	 * Returns the MOMerDbProxyRecord for which this field value authority exists.
	 */
	public MOMerDbProxyRecord getDbProxyRecord()	{
		return _dbProxyRec;
	}

	/**
	 * Returns the MOMerConnection related to this object.
	 */
	public MOMerConnection connection()	{
		return getDbProxyRecord().connection();
	}

	/**
	 * Returns the MOMerServerCapabilities instance for this object.
	 */
	public MOMerServerCapabilities getServerCapabilities() {
		return (MOMerServerCapabilities)connection().serverCapabilities();
	}

	/**
	 * Returns the field schema for the 'fieldName' field.
	 */
	public MOMCFieldSchemaInterface getFieldSchema()	{
		return getDbProxyRecord().schemaForField(getFieldName());
	}

	/**
	 * Returns the MOMerFieldValueBlockData associated with field 'fieldName'.
	 */
	public MOMerFieldValueBlockData getBlockData() {
		MOMerFieldValueBlockManager mgr = getDbProxyRecord().getBlockManager();
		String fieldName = getFieldName();
		if (mgr.isBlockDataAvailableForField(fieldName)){
			return mgr.getFieldBlockData(fieldName);
		}
		return null;
	}

	/**
	 * Returns true if this field value should be expressed as HTML
	 * according to the record's datatype.
	 */
	public boolean shouldExpressValueAsHtml() {
		boolean retVal = false;
		MOMerServerCapabilities capabilities = getServerCapabilities();

		if (capabilities != null) {
			try {
				String dataType = getDbProxyRecord().stringValueForField(null, "datatype");
				retVal = capabilities.shouldDatatypeStoreMarkupInField(dataType, getFieldName());
			} catch (MOMCException e)	{
				e.printStackTrace();
			}
		}
		return retVal;
	}

	/**
	 * Returns whether we should discard value document when no longer in use.
	 */
	public boolean shouldReleaseDocumentWhenNotInUse()	{
		// Get preferences
		MOMCPreferencesCategoryInterface prefsCat =
			connection().preferencesManager().categoryWithName("CFG");
		Preferences cfgPrefs = prefsCat.preferences();
		Preferences corePrefs = cfgPrefs.node("core");

		// Invert the meaning of the retainCachedBlocks preference item to determine
		// whether we should release value document when not in use
		return !corePrefs.getBoolean("retainCachedBlocks", false);
	}

	public void setFieldValueText(Object sender, String fieldValueText)
	{
		setFieldValueText(sender, fieldValueText, true);
	}

	/**
	 * Sets content of field value document.
	 */
	public void setFieldValueText(Object sender, String fieldValueText, boolean storeInEditCache)
	{
		final Object finalSender = sender;
		final String finalFieldValueText = fieldValueText;

		Runnable setValueTask = new Runnable()
		{
			public void run()
			{
				try	{
					replaceDocumentContentWithText(finalSender, getFieldValueDocument(), finalFieldValueText);
				} catch (Exception e)	{
					e.printStackTrace();
				}
			}
		};

		// With no displayer nothing is bound to the document on the event thread, so the update
		// runs immediately on the caller's thread; otherwise it is queued on the event thread.
		if (SwingUtilities.isEventDispatchThread() || !(hasDisplayer())) {
			setValueTask.run();
		} else {
			SwingUtilities.invokeLater(setValueTask);
		}

		// The edit cache is updated right away with the new text, even when the document update
		// itself has only been queued and has not run yet.
		if (storeInEditCache)	{
			getDbProxyRecord().storeChangedFieldValue(this, getFieldName(), fieldValueText, storeInEditCache);
		}
	}

	/****************************************************
	begin MOMCRecordFieldValueAuthorityInterface methods
	****************************************************/
	public synchronized MOMCRecordInterface getRecord()
	{
		if (_record == null)	{
			_record = new MOMerRecord(_dbProxyRec);
		}
		return _record;
	}

	/**
	 * Returns the name of the field represented by these field data.
	 */
	public String getFieldName()
	{
		return _fieldName;
	}

	/**
	 * Returns the field value as an object of the appropriate type.
	 */
	public Object getFieldValue()
	{
		HTMLDocument doc = prepDocument();
		if (doc == null)	{
			return null;
		}
		try {
			String retVal = getDocumentContentsAsString(doc);
			return MOMerCoercionUtilities.coerceStringValueToObject(retVal, getFieldSchema());
		} catch (Exception e)	{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the HTMLDocument that displays the value of the field.
	 * The document content may not yet be loaded.
	 */
	public HTMLDocument getFieldValueDocument()	{
		try {
			PropertyChangeListener changeListener = null;
			MOMerFieldValueDocument doc;

			// The document is created and published under the lock, but the database notification
			// runs outside it so the lock is not held while calling into the database; the
			// listener is attached only afterwards, so a "hasChanges" event fired during creation
			// is not delivered twice.
			synchronized (_docLock) {
				if ((doc = _document) != null)	{
					return doc;
				}
				doc = createDocument();
				_document = doc;
				if (_docPropertyChangeListener == null) {
					_docPropertyChangeListener = new _DocumentPropertyChangeListener();
				}
				changeListener = _docPropertyChangeListener;
			}
			notifyDatabaseOfDocumentChanges(doc);
			// Attaching the listener after notifyDatabaseOfDocumentChanges means the database
			// first learns the document's current change state directly, then follows later
			// changes through the listener.
			synchronized (_docLock) {
				if (changeListener != null) {
					doc.addPropertyChangeListener(changeListener);
				}
			}
			return doc;
		} catch (Exception e)	{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns true if the field's value is fully loaded in memory
	 * (is not awaiting additional block data).
	 */
	public boolean isValueLoaded() {
		boolean retVal = false;
		MOMerFieldValueDocument doc;

		synchronized (_docLock) {
			doc = _document;
		}
		if (doc != null) {
			Boolean isLoadingProp = (Boolean)doc.getProperty("isLoading");
			// A missing "isLoading" property counts as not loading.
			if (isLoadingProp == null || !isLoadingProp) {
				retVal = true;
				MOMerFieldValueBlockData block = getBlockData();
				if (block != null) {
					// Any block state other than LOADED means the block data is still pending, so
					// the value is reported as not loaded even though the document exists.
					if (block.getState() != MOMerFieldValueBlockData.BlockState.LOADED) {
						retVal = false;
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns true if the field's value is currently mutable.
	 */
	public boolean isMutableValue() {
		if (!getDbProxyRecord().canEditValueForField(getFieldName()))
			return false;
		MOMerFieldValueDocument doc;

		synchronized (_docLock) {
			doc = _document;
		}
		// Without a document, only the record-level permission above decides mutability.
		if (doc != null)
			return doc.isWritePermittedForObject(null);
		else
			return true;
	}

	/**
	 * Returns true if the field value's document has changed
	 * in a way that has not been stored in the database yet.
	 */
	public boolean hasValueChanged() {
		MOMerFieldValueDocument doc;

		synchronized (_docLock) {
			doc = _document;
		}
		if (doc != null) {
			// Changes in a document locked for writing are not reported as unsaved changes.
			return doc.hasChanges() && !doc.isLockedForWriting();
		} else {
			return false;
		}
	}

	/**
	 * Stores any changes to the underlying document in the database,
	 * so that the changes are committed with the next record store
	 */
	public void commitChanges() {
		Runnable commitTask = new Runnable() {
			public void run() {
				if (hasValueChanged()) {
					try {
						// Runs on the event thread so the document is read while no edit is in
						// progress; the change flag is cleared only after the value was stored, so
						// a failed store leaves it set.
						getDbProxyRecord().storeChangedFieldValue(MOMerFieldValueAuthority.this, getFieldName(),
														getDocumentContentsAsString(_document), true);
						if (_document != null) {
							_document.setHasChanges(false);
						}
					} catch (Exception e)	{
						e.printStackTrace();
					}
				}
			}
		};

		if (SwingUtilities.isEventDispatchThread()) {
			commitTask.run();
		} else {
			SwingUtilities.invokeLater(commitTask);
		}
	}

	/**
	 * Returns true if there are any UI elements that are displaying
	 * the content of this field value.
	 */
	public boolean hasDisplayer() {
		Map displayerMap = getIsDisplayingByDisplayerMap();
		synchronized (displayerMap) {
			if (displayerMap == null)
				return false;
			return displayerMap.size() > 0;
		}
	}

	/**
	 * Adds a displayer to the outstanding list.
	 */
	public void addFieldDisplayer(Object displayer) {
		Map displayerMap = getIsDisplayingByDisplayerMap();
		boolean hasNewDisplayer = false;

		synchronized (displayerMap) {
			// The map is weak-keyed, so a displayer that is garbage collected drops out without
			// calling removeFieldDisplayer. Only the first add of a given displayer triggers
			// doHasDisplayers.
			if (_displayerMap.get(displayer) == null) {
				_displayerMap.put(displayer, Boolean.TRUE);
				hasNewDisplayer = true;
			}
		}
		if (hasNewDisplayer)	{
			doHasDisplayers();
		}
	}

	/**
	 * Removes a displayer from the outstanding list.
	 */
	public void removeFieldDisplayer(Object displayer) {
		boolean hasNoDisplayers = true;
		Map displayerMap = getIsDisplayingByDisplayerMap();
		synchronized (displayerMap) {
			displayerMap.remove(displayer);
			hasNoDisplayers = displayerMap.size() == 0;
		}
		// The document is released only when the last displayer is gone, the preferences allow it,
		// and there are no unstored changes; otherwise edits would be lost.
		if (hasNoDisplayers && shouldReleaseDocumentWhenNotInUse())	{
			MOMerFieldValueDocument doc = _document;
			synchronized (_docLock) {
				doc = _document;
			}
			if (doc != null && !doc.hasChanges()) {
				releaseFieldValueDocument(doc);
			}
		}
	}

	/***************************************************
	end MOMCRecordFieldValueAuthorityInterface methods
	***************************************************/


	///////////////////////////////////////////////////////////////////////////////
	// Protected classes

	protected static class XmlToUTF8InputStream extends MOXmlEscapingToTextInputStream
	{
		/**
		 * Constructor
		 */
		public XmlToUTF8InputStream(InputStream stream) throws IOException	{
			super(stream);
		}
		/**
		 * Provides a way for subclasses to decode escape sequences.
		 * If the subclass was able to handle the input escape sequence, it should return
		 * a string of the characters that it has decoded.  If the subclass does not
		 * handle the input escape sequence, it should return the input escape sequence
		 * without modification.
		 * @param escSeq The full escape sequence to decode (including the '&' and the ';')
		 */
		protected String decodeEscapeSequence(String escSeq)
		{
			String retVal = escSeq;
			// Only numeric character references are decoded; named entities such as &amp; are
			// returned unchanged.
			if (escSeq.startsWith("&#")) {
				int len = escSeq.length();
				// The shortest form that can hold a number is "&#N;" (4 characters); anything of
				// length 3 or less, such as "&#;", is passed through as is.
				if (len > 3)	{
					String numValue = escSeq.substring(2, len - 1);

					char thirdChar = escSeq.charAt(2);
					// Prefixing "0" turns "x41" into "0x41", which Integer.decode reads as
					// hexadecimal; decimal text like "233" is parsed in base 10.
					if (thirdChar == 'x' || thirdChar == 'X')
						numValue = "0" + numValue;

					// A malformed number throws NumberFormatException, which is not caught
					// here.
					int charVal = (thirdChar == 'x' || thirdChar == 'X')
						? Integer.decode(numValue).intValue() : Integer.parseInt(numValue, 10);
					// The cast keeps only the low 16 bits, so a code point above 0xFFFF does not
					// become the matching supplementary character.
					char newChar = (char)charVal;
					// References below 128 stay escaped so that markup-significant ASCII such as
					// '<' (&#60;) or '&' (&#38;) is never turned back into a raw character. For
					// example "&#233;" becomes a single character, while "&#60;" stays "&#60;".
					if (charVal < 128)	{
						retVal = escSeq;
					} else {
						retVal = "" + new Character(newChar);
					}
				}
			}
			return retVal;
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	// Protected statics

	protected static synchronized HTMLEditorKit getEditorKit()
	{
		if (_editorKit == null)	{
			_editorKit = new HTMLEditorKit();
		}
		return _editorKit;
	}

	///////////////////////////////////////////////////////////////////////////////
	// Protected instance methods

	protected MOMerFieldValueDocument createDocument()
	throws MOMCInvalidFieldException, BadLocationException, IOException
	{
		String fieldName = getFieldName();
		String initialValue = getDbProxyRecord().getCachedStringValueForField(fieldName);
		final MOMerFieldValueDocument doc = new MOMerFieldValueDocument(getStyleSheet());
		doc.setShouldWriteProtectWhenProgrammaticallyModifying(
			shouldWriteProtectDocumentWhenProgrammaticallyModifying());
		doc.putProperty(FIELD_VALUE_AUTHORITY_PROP, this);
		if (initialValue != null) {
			if (initialValue.length() > 0) {
				// The record datatype decides whether the cached value is parsed as HTML or
				// inserted as plain text.
				if (shouldExpressValueAsHtml())	{
					loadDocumentHtml(this, doc, initialValue);
				} else {
					doc.insertString(this, 0, initialValue, null);
				}
			}
			MOMCFieldSchemaInterface fieldSchema = getDbProxyRecord().schemaForField(fieldName);
			// The storage limit and the cleared change flag are set only after the initial
			// content is inserted, so loading the stored value is neither limited nor counted
			// as a user change.
			doc.setStorageLimit(new Integer(fieldSchema.getDataSize()));
			doc.setHasChanges(false);
		} else	{	// Value initially loaded empty, but we may be waiting for block load
			Runnable loadDocIfEmptyTask = new Runnable() {
				public void run() {
					// The length is checked again when the task runs, because content may have
					// been loaded after the task was queued.
					if (doc.getLength() == 0)	{
						MOMerFieldValueBlockData block = getBlockData();
						if (block != null)	{
							block.resetBufferedData();
							getDbProxyRecord().getBlockManager().requestBlockFetch(block);
							getDbProxyRecord().getBlockManager().processFetchRequests();
						}
					}
				}
			};
			if (SwingUtilities.isEventDispatchThread() || !(hasDisplayer())) {
				loadDocIfEmptyTask.run();
			} else {
				SwingUtilities.invokeLater(loadDocIfEmptyTask);
			}
		}
		return doc;
	}

	protected void doHasDisplayers()	{
		// Prep document so that it then gets a displayer and
		// can load its block data at the same time as other displayers
		prepDocument();
		MOMerFieldValueBlockData block = getBlockData();
		if (block != null) {
			// Queue up the request, then process requests later on the event thread
			// so that nothing is processed until all others have had a chance to queue
			getDbProxyRecord().getBlockManager().requestBlockFetch(block);
			// Deferring processFetchRequests lets every displayer added in the same event queue
			// its block request first, so they are fetched together.
			SwingUtilities.invokeLater(new Runnable() {
				public void run()	{
					getDbProxyRecord().getBlockManager().processFetchRequests();
				}
			});
		}

	}

	protected String getDocumentContentsAsString(HTMLDocument doc)
		throws BadLocationException, IOException
	{
		if (doc == null)
			return null;
		String retVal;
		if (shouldExpressValueAsHtml())	{
			retVal = getHtmlRepresentationOfDocument(doc);
		} else {
			retVal = doc.getText(0, doc.getLength());
		}
		return retVal;
	}

	protected String getHtmlRepresentationOfDocument(HTMLDocument doc)
	throws IOException, BadLocationException
	{
		// Locking on the document keeps the style sheet disabled for the whole write, and
		// re-enables it only afterwards. If kit.write throws, the style sheet stays disabled.
		synchronized (doc) {
			String retVal;
			HTMLEditorKit kit = getEditorKit();
			if (doc instanceof MOMerFieldValueDocument)
				((MOMerFieldValueDocument)doc).setStyleSheetEnabled(false);
			StringWriter sWriter = new StringWriter(2048);
			kit.write(sWriter, doc, 0, doc.getLength());
			retVal = sWriter.toString();
			try {
				XmlToUTF8InputStream charStream = new XmlToUTF8InputStream(
											new ByteArrayInputStream(retVal.getBytes("UTF-8")));
				retVal = MOXmlEscapingToTextInputStream.createStringFromStream(charStream);
			} catch (IOException ioe)	{
				ioe.printStackTrace();
			}
			if (doc instanceof MOMerFieldValueDocument)
				((MOMerFieldValueDocument)doc).setStyleSheetEnabled(true);
			return retVal;
		}
	}

	protected Map getIsDisplayingByDisplayerMap()
	{
		return _displayerMap;
	}

	protected StyleSheet getStyleSheet()	{
		return _defaultStyleSheet;
	}

	protected void loadDocumentHtml(Object sender, HTMLDocument doc, String htmlText)
		throws IOException, BadLocationException
	{
		Reader textStream = null;
		if (doc instanceof MOMerFieldValueDocument)	{
			// The permission check comes before any parsing, so a sender without write permission
			// leaves the document untouched.
			if (!((MOMerFieldValueDocument)doc).isWritePermittedForObject(sender))	{
				throw new BadLocationException("Cannot load HTML because the given object is " +
												"not permitted to write to the document.", 0);
			}
		}
		// HTML input gets a leading paragraph; plain text is converted to HTML; an empty string
		// becomes an empty paragraph so the document still has a body to edit.
		if (MOHtmlToTextInputStream.isHtml(htmlText))	{
			htmlText = MOTextToHtmlInputStream.ensureBodyTextHasLeadingParagraph(htmlText);
			textStream = new StringReader(htmlText);
		} else if (htmlText.length() > 0) {
			textStream = new InputStreamReader(
				new MOTextToHtmlInputStream(htmlText.getBytes("UTF-8")));
		} else {
			textStream = new StringReader("<html><body><p></p></body></html>");
		}
		getEditorKit().read(textStream, doc, 0);
		textStream.close();
	}

	/**
	 * Prepares the document for use by checking if there is any unloaded block
	 * data and resetting it so that the next time anything needs the data
	 * the underlying field manager will read it from the database again.
	 */
	protected HTMLDocument prepDocument()	{
		boolean wasMissingDocument;
		synchronized (_docLock) {
			wasMissingDocument = (_document == null);
		}
		HTMLDocument doc = getFieldValueDocument();
		if (doc == null)	{
			return null;
		}
		// Only a newly created document resets its block data, so the next reader fetches the
		// field again from the database instead of using stale buffered data.
		if (wasMissingDocument) {
			MOMerFieldValueBlockData block = getBlockData();
			if (block != null && (block.getFieldDataLength() > 0))	{
				block.resetBufferedData();
			}
		}
		return doc;
	}

	protected void replaceDocumentContentWithText(Object sender, HTMLDocument doc, String text)
		throws BadLocationException, IOException
	{
		// The previous "isLoading" value is restored at the end, so nested replacements leave an
		// outer loading state in place; an exception in between leaves it set to true.
		Boolean wasLoadingProp = (Boolean)doc.getProperty("isLoading");
		doc.putProperty("isLoading", Boolean.TRUE);
		if (doc instanceof MOMerFieldValueDocument) {
			((MOMerFieldValueDocument)doc).remove(sender, 0, doc.getLength());
		} else {
			doc.remove(0, doc.getLength());
		}
		if (shouldExpressValueAsHtml())	{
			loadDocumentHtml(sender, doc, text);
		} else {
			if (doc instanceof MOMerFieldValueDocument) {
				((MOMerFieldValueDocument)doc).insertString(sender, 0, text, null);
			} else {
				doc.insertString(0, text, null);
			}
		}
		// Replacing content programmatically is not a user change, so the flag is cleared.
		if (doc instanceof MOMerFieldValueDocument)	{
			((MOMerFieldValueDocument)doc).setHasChanges(false);
		}
		doc.putProperty("isLoading", wasLoadingProp);
	}

	protected boolean shouldWriteProtectDocumentWhenProgrammaticallyModifying() {
		// The preference is read once per instance and cached; later preference changes do not
		// affect this instance.
		if (_writeProtectDocCached != null)
			return _writeProtectDocCached.booleanValue();
		MOMCPreferencesManagerInterface prefsMgr = getDbProxyRecord().connection().preferencesManager();
		boolean retVal = prefsMgr.categoryWithName("UI").preferences().node(CORE_PREFS_NODE).
								getBoolean(PROTECTORIGINALTEXT_PROP, false);
		_writeProtectDocCached = retVal ? Boolean.TRUE : Boolean.FALSE;
		return retVal;
	}

	protected void releaseFieldValueDocument(MOMerFieldValueDocument doc)	{
		synchronized (_docLock) {
			if (doc != null && _docPropertyChangeListener != null) {
				doc.removePropertyChangeListener(_docPropertyChangeListener);
			}
			// Only the reference is cleared; the next call to getFieldValueDocument builds a fresh
			// document from the cached value.
			_document = null;
		}
	}

	protected void notifyDatabaseOfDocumentChanges(MOMerFieldValueDocument doc)	{
		if (!doc.isLockedForWriting()) {
			boolean hasChanges = doc.hasChanges();
			if (hasChanges)
				getDatabase().addChangeFromFieldValueAuthority(this);
			else
				getDatabase().removeChangeFromFieldValueAuthority(this);
		}
	}

	private class _DocumentPropertyChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent pe) {
			String propName = pe.getPropertyName();
			if (propName.equals("hasChanges")) {
				MOMerFieldValueDocument doc = (MOMerFieldValueDocument)pe.getSource();
				notifyDatabaseOfDocumentChanges(doc);
			}
		}
	};

	private static StyleSheet loadDefaultStyleSheet()	{
		StyleSheet retVal = new MOMutableStyleSheet();

		try {
			// The style sheet is loaded from the default.css resource next to HTMLEditorKit; any
			// failure is printed and an empty style sheet is used instead.
			InputStream is = HTMLEditorKit.class.getResourceAsStream("default.css");
			Reader r = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
			retVal.loadRules(r, null);
			r.close();
			is.close();
		} catch (Throwable e)	{
			e.printStackTrace();
		}
		return retVal;
	}


	///////////////////////////////////////////////////////////////////////////////
	// Private statics

	private static StyleSheet _defaultStyleSheet = loadDefaultStyleSheet();
	private static HTMLEditorKit _editorKit = null;


	///////////////////////////////////////////////////////////////////////////////
	// Private instance methods

	private void _init(MOMerDbProxyRecord proxyRec, String fieldName)
	{
		_dbProxyRec = proxyRec;
		_fieldName  = fieldName;
	}



	///////////////////////////////////////////////////////////////////////////////
	// Member variables

	private MOMerDbProxyRecord	_dbProxyRec;

	private Map					_displayerMap = new WeakHashMap(8);

	private Object				_docLock = new Object();
	private PropertyChangeListener _docPropertyChangeListener;
	private MOMerFieldValueDocument	_document; // Access to this synchronized via _docLock
	private MOMCRecordInterface	_record;

	private	String				_fieldName;

	private Boolean				_writeProtectDocCached;
}
