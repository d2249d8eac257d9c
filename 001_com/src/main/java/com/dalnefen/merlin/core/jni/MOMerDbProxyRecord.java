/*
 * Keeps a client-side proxy for one row of the "arch1" table: fetched field values are cached by
 * lower-case field name, local edits are layered over them, and a missing value is fetched through
 * the record set, blocking the caller. Fetched maps enter through configureFromValueMap, edits
 * through setValueForField and storeChangedFieldValue, and commitFieldValueChanges fills in
 * derived administrative fields and starts a short expiry on each committed edit. Until that
 * expiry passes, fetched values never replace the edit. Large fields are served through field
 * value authorities held by soft reference. Listener events are sent through dispatchEvent, mostly
 * from tasks queued on the Swing event thread. Three pieces of state are shared across threads:
 * the value storage, the change tracker and the authority map.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCDateTime;
import com.dalnefen.merlin.core.MOMCEditManagerInterface;
import com.dalnefen.merlin.core.MOMCFailureToSaveException;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCImmutableException;
import com.dalnefen.merlin.core.MOMCInsufficientPrivilegesException;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCLinkDescriptorInterface;
import com.dalnefen.merlin.core.MOMCPrivilegesInterface;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.MOMCRecordStatusInterface;
import com.dalnefen.merlin.core.MOMCServerCapabilitiesInterface;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;
import com.dalnefen.merlin.core.event.MOMCFieldValueEvent;
import com.dalnefen.merlin.core.event.MOMCFieldValueListenerInterface;
import com.dalnefen.util.MOHtmlToTextInputStream;
import com.dalnefen.util.MOStringUtilities;
import com.dalnefen.util.MOSubjectDateValueFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/**
 * Instances are reference-counted through retain and release, and equality and hashing depend only
 * on the record identifier.
 */
class MOMerDbProxyRecord implements MOMerAdministrativeFieldConstants {
	/**
	 * Length limit for strings: the value storage holds longer strings through soft references,
	 * and areValuesEqual compares strings of at least this length by hash code.
	 */
	public static final int BLOCK_SIZE = 16384;
	
	/**
	 * Administrative field names; changedValueOfFieldFromTo and canEditValueForField test them
	 * with case-sensitive equals, so callers pass lower-case names.
	 */
	public static final String ARCHIVIST_FIELD = "archivist";
	public static final String ARCHIVEDDT_FIELD = "archiveddt";
	public static final String CIMAGEID_FIELD = "cimageid";
	public static final String LASTEDITOR_FIELD = "lasteditor";
	public static final String LASTEDTIME_FIELD = "lastedtime";
	public static final String LIBRARIAN_FIELD = "librarian";
	public static final String RIGHTS1_FIELD = "rights1";
	public static final String PROTECTED_FIELD = "selectp";

	/**
	 * The retain count starts at zero, so the first release after one retain brings it back to
	 * zero and drops the proxy from its database.
	 */
	public MOMerDbProxyRecord(MOMerDbProxy db, long recID) {
		super();

		_init(db, recID);
	}

	public MOMerDbProxy database() {
		return _database;
	}

	public MOMerConnection connection() {
		return database().connection();
	}

	/**
	 * Checks run in a fixed order: cimageid is always refused, then any field whose schema cannot
	 * be committed, then single fields opened by narrow privileges, then general edit. For
	 * example, a user who has canLibrarianCheck but lacks canEdit may edit "librarian" but not
	 * "caption".
	 */
	public boolean canEditValueForField(String fieldName) {
		// NOTE: this is a very, very coarse way to determine whether the user
		// has permission to edit the field value for the record.

		if (CIMAGEID_FIELD.equals(fieldName)) {
			return false;
		}

		MOMCFieldSchemaInterface fieldSchema = schemaForField(fieldName);

		if (!fieldSchema.canCommitToDatabase()) {
			return false;
		}

		// These narrow privileges grant one field each, even when the general edit privilege below
		// is missing.
		MOMCPrivilegesInterface privs = privileges();
		if (privs.canEditSpecialInstructions()) {
			if (fieldName.equals("minstr240")) {
				return true;
			}
		}

		if (privs.canLibrarianCheck()) {
			if (fieldName.equals(LIBRARIAN_FIELD)) {
				return true;
			}
		}

		if (privs.canProtect() || privs.canUnprotect()) {
			if (fieldName.equals("selectp")) {
				return true;
			}
		}

		// General edit covers every field that passed the schema check above.
		if (privs.canEdit()) {
			return true;
		}

		return false;
	}

	public long identifier() {
		return _identifier;
	}

	/**
	 * May return null, and refetchFields then fetches nothing.
	 */
	public MOMCRecordSetInterface getRecordSet() {
		MOMCRecordSetInterface recordSet;

		synchronized (_recordSetLock) {
			recordSet = _recordSet;
		}

		return recordSet;
	}

	public void setRecordSet(MOMCRecordSetInterface rs) {
		synchronized (_recordSetLock) {
			_recordSet = rs;
		}
	}

	public int retainCount() {
		int i;

		synchronized (_retainLock) {
			i = _retainCount;
		}

		return i;
	}

	public void retain() {
		synchronized (_retainLock) {
			_retainCount++;
		}
	}

	/**
	 * The database removes the proxy while _retainLock is still held, so no retain on this object
	 * can slip in between the decrement and the removal.
	 */
	public void release() {
		synchronized (_retainLock) {
			_retainCount--;

			if (_retainCount == 0) {
				database().remove(this);
			}
		}
	}

	/**
	 * Configure the proxy record from the specified data map.
	 * 
	 * @param dataMap
	 *            the data map
	 */
	public void configureFromValueMap(Map dataMap) {
		// A null map is ignored and nothing is notified. Otherwise the fetched values are merged,
		// then authorities and block metadata are updated for every key, then one kind of
		// notification is queued.
		if (dataMap != null) {
			FieldValueChangeTracker valueChangeTracker = getFieldValueChangeTracker();

			// Serializes whole configurations, so two fetched maps never interleave their merges
			// or notifications.
			synchronized (_configureFromXmlLock) {
				ArrayList fieldList = null;

				// An empty storage means a first load, which ends in a single allFieldsDidUpdate
				// event. A non-empty storage means an update, which records each changed field for
				// a per-field event.
				if (_fieldValueStorage.size() > 0) {
					fieldList = new ArrayList(16);
				}

				synchronized (_fieldValueStorage) {
					identifier();
					hasThumbFetchInfo();

					Iterator keyIter = dataMap.keySet().iterator();
					while (keyIter.hasNext()) {
						String field = (String) keyIter.next();

						String newValue;

						// Locally edited values take precedence over fetched ones
						if (valueChangeTracker.getFieldValueChange(field) == null) {
							// The tracker returns null once a committed edit has been held for its
							// two-second expiry, so from then on fetched values are accepted
							// again.
							newValue = (String) dataMap.get(field);

							if (fieldList != null) {
								String curValue = (String) _fieldValueStorage.get(field);
								// Only fields whose value actually differs are stored and
								// reported; for example, a cached "abc" followed by a fetched
								// "abc" produces no event.
								if (curValue == null || !areValuesEqual(curValue, newValue)) {
									_fieldValueStorage.put(field, transformFieldValue(field, newValue));

									fieldList.add(field);
								}
							}
							else {
								_fieldValueStorage.put(field, transformFieldValue(field, newValue));
							}

							// stringValueForFieldWithAutoFetch names the field before it fetches,
							// and the raw value that arrives here is what its waiting caller
							// returns. A field that has a local edit is not captured.
							if (field.equals(_refetchFieldName)) {
								_refetchFieldValue = newValue;
							}
						}
					}
				}

				// Configure each field
				Iterator keyIter = dataMap.keySet().iterator();
				// This pass covers every key, including the ones the merge skipped because of
				// local edits.
				while (keyIter.hasNext()) {
					String field = (String) keyIter.next();

					MOMerFieldValueBlockManager blockMgr = getBlockManager();

					// Lose the cached metadata
					if (blockMgr.isBlockDataAvailableForField(field)) {
						// Drops the block metadata so that it is loaded again for the new value.
						blockMgr.setFieldMetadata(field, null);
					}

					// Notify interested parties (if any)
					final MOMCRecordFieldValueAuthorityInterface fva = fieldValueAuthorityForField(field);
					// Only authorities of the concrete class receive the text. The task object
					// write-locks the authority's document around the set, and the finally block
					// releases the lock even when the set throws.
					if (fva instanceof MOMerFieldValueAuthority) {
						final String newValue = (String) dataMap.get(field);
						Runnable setValueTask = new Runnable() {
							public void run() {
								Document doc = fva.getFieldValueDocument();
								if (doc instanceof MOMerFieldValueDocument) {
									((MOMerFieldValueDocument) doc).lockForWriting(this);
								}
								else {
									doc = null;
								}

								try {
									((MOMerFieldValueAuthority) fva).setFieldValueText(this,
											newValue, false);
								}
								finally {
									if (doc != null) {
										((MOMerFieldValueDocument) doc).unlockForWriting(this);
									}
								}
							}
						};
						// A shown document is changed on the event thread only.
						if (SwingUtilities.isEventDispatchThread()) {
							// On the event thread the update happens now; from any other thread it
							// is queued, so it may land after this method returns.
							setValueTask.run();
						}
						else {
							SwingUtilities.invokeLater(setValueTask);
						}
					}
				}

				// fieldList is null only when storage was empty at the start, which is the
				// first-load case.
				if (fieldList != null) {
					if (fieldList.size() > 0) {
						final ArrayList changedFields = fieldList;
						// Fire the fieldValuesDidChange event during the
						// next pass of the event loop
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								Iterator iter = changedFields.iterator();
								while (iter.hasNext()) {
									try {
										String field = (String) iter.next();
										// The value is read back when the event runs, so it
										// reflects the cache at that moment, including any local
										// edit. A failure on one field is printed, and the loop
										// goes on with the next field.
										Object value = valueForField(null, field);
										fireFieldValueChanged(this, connection(), field, value);
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
					}
				}
				else {
					// Schedule notification of complete update
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							fireAllFieldsDidUpdate(this, connection());
						}
					});

				}
			}
		}
	}

	public MOMCRecordStatusInterface getStatus() {
		return null;
	}

	/**
	 * Codes matched against the "datatype" field; IMAGE_CODE is four spaces and is compared by
	 * exact equals.
	 */
	public static final String IMAGE_CODE = "    ";
	public static final String OTHER_CODE = "BLOB";
	public static final String TEXT_CODE = "TEXT";

	public int getTypeOfData() {
		// UNKNOWN_DATATYPE is returned for unknown types and when the datatype field cannot be
		// read; isFieldEditable then uses the photo rule.
		int retVal = MOMCRecordInterface.UNKNOWN_DATATYPE;

		try {
			// The read may block on a fetch when "datatype" is not cached. For example, "text"
			// gives TEXT, "blob" gives OTHER, "" gives IMAGE and two spaces give UNKNOWN.
			String type = stringValueForField(null, "datatype");
			if (TEXT_CODE.equalsIgnoreCase(type)) {
				retVal = MOMCRecordInterface.TEXT_DATATYPE;
			}
			else if (OTHER_CODE.equalsIgnoreCase(type)) {
				retVal = MOMCRecordInterface.OTHER_DATATYPE;
			}
			else if (IMAGE_CODE.equals(type) || (type != null && type.length() == 0)) {
				retVal = MOMCRecordInterface.IMAGE_DATATYPE;
			}
		}
		catch (MOMCInvalidFieldException ife) {
			ife.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Privileges are checked first, then the schema flag for the record's data type. IMAGE and
	 * UNKNOWN both use the photo flag.
	 */
	public boolean isFieldEditable(String fieldName) {
		if (!canEditValueForField(fieldName)) {
			return false;
		}

		boolean retVal = false;
		MOMCFieldSchemaInterface schema = schemaForField(fieldName);

		int dataType = getTypeOfData();
		if (dataType == MOMCRecordInterface.OTHER_DATATYPE) {
			retVal = schema.isEditableForOtherObjects();
		}
		else if (dataType == MOMCRecordInterface.TEXT_DATATYPE) {
			retVal = schema.isEditableForTextObjects();
		}
		else {
			retVal = schema.isEditableForPhotoObjects();
		}

		if (retVal) {
			// canEditValueForField refuses only the exact lower-case name, while this check also
			// refuses a name such as "CIMAGEID".
			retVal = !fieldName.equalsIgnoreCase(CIMAGEID_FIELD);
		}

		return retVal;
	}

	public MOMCFieldSchemaInterface schemaForField(String fieldName) {
		// Returns whatever the table schema gives for the name. stringValueForFieldWithAutoFetch
		// treats a null schema as an unknown field that must not be fetched.
		return arch1Table().getSchemaForFieldWithName(fieldName);
	}

	/**
	 * Created once per proxy, under this object's lock, with PERMANENT_DISPLAY_FIELDS passed in as
	 * a set.
	 */
	public synchronized MOMerFieldValueBlockManager getBlockManager() {
		if (_blockManager == null) {
			HashSet permanentDisplayFields = new HashSet(PERMANENT_DISPLAY_FIELDS.length);
			permanentDisplayFields.addAll(Arrays.asList(PERMANENT_DISPLAY_FIELDS));

			_blockManager = new MOMerFieldValueBlockManager(this, permanentDisplayFields);
		}

		return _blockManager;
	}

	public MOMerRecordCropManager getCropManager() {
		// Unlike the edit manager and the video proxy description, the crop, history and link
		// objects are created anew on each call.
		return new MOMerRecordCropManager(connection(), new MOMerRecord(this));
	}

	public MOMCRecordHistoryManagerInterface getHistoryManager() {
		return new MOMerRecordHistoryManager(connection(), this);
	}

	public MOMCLinkDescriptorInterface getLinkDescriptor() {
		return new MOMerLinkDescriptor(new MOMerRecord(this));
	}

	public MOMCEditManagerInterface getEditManager() {
		MOMerEditManager manager;

		synchronized (_editManagerLock) {
			// Created on first use and shared by every later caller.
			if (_editManager == null) {
				_editManager = new MOMerEditManager(connection(), new MOMerRecord(this));
			}

			manager = _editManager;
		}

		return manager;
	}

	public MOMerVideoProxyDescription getVideoProxyDescription() {
		MOMerVideoProxyDescription description;
		synchronized (_videoProxyDescLock) {
			if (_videoProxyDesc == null) {
				_videoProxyDesc = new MOMerVideoProxyDescription(new MOMerRecord(this));
			}

			description = _videoProxyDesc;
		}

		return description;
	}

	public static final String PERMANENT_DISPLAY_FIELDS[] = { "museage" };

	/**
	 * Looks only at the value cache and at block data: local edits are not consulted and nothing
	 * is fetched. Names are not lower-cased here. An empty array returns true. The lock order
	 * (this, then storage) matches clearValueForField and getCachedStringValueForField.
	 */
	public boolean hasValuesForFields(String[] fieldNames) {
		MOMerFieldValueBlockManager blockMgr = getBlockManager();

		synchronized (this) {
			synchronized (_fieldValueStorage) {
				// This check doesn't do as much work as the stringValueForField
				// method but they can be folded together if needed.
				for (int i = 0; i < fieldNames.length; i++) {
					String fieldName = fieldNames[i];
					if ((_fieldValueStorage.get(fieldName) == null)
							&& (!blockMgr.isBlockDataAvailableForField(fieldName))) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public Object valueForField(MOMCRecordInterface requester, String fieldName)
			throws MOMCInvalidFieldException {
		Object retVal = null;
		// Fetching and the null handling come from stringValueForField. A null string gives null,
		// and a coercion IOException is printed and also gives null.
		String value = stringValueForField(requester, fieldName);

		if (value != null) {
			try {
				MOMCFieldSchemaInterface fieldSchema = schemaForField(fieldName);
				retVal = coerceStringValueToObject(requester, fieldSchema, value);
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		return retVal;
	}

	public String stringValueForField(MOMCRecordInterface requester, String fieldName)
			throws MOMCInvalidFieldException {
		return stringValueForFieldWithAutoFetch(requester, fieldName, true);
	}

	public String stringValueForFieldWithAutoFetch(MOMCRecordInterface requester, String fieldName,
			boolean shouldAutoFetchIfMissing) throws MOMCInvalidFieldException {
		String retVal = null;

		// Lower-casing keeps every key used with the storage, the tracker and the authority map in
		// one form.
		fieldName = fieldName.toLowerCase();

		// Override the block data if required
		MOMCRecordFieldValueAuthorityInterface fva = fieldValueAuthorityForField(fieldName);
		// Without a mapped authority, block data that requires one causes an authority to be
		// created, so such a field is always read through an authority.
		if (fva == null) {
			MOMerFieldValueBlockManager blockMgr = getBlockManager();
			if (blockMgr.isBlockDataAvailableForField(fieldName)) {
				MOMerFieldValueBlockData blockData = blockMgr.getFieldBlockData(fieldName);
				if (blockData.requiresFieldValueAuthority()) {
					fva = acquireFieldValueAuthorityForField(fieldName);
				}
			}
		}

		if (fva != null) {
			retVal = coerceValueObjectToString(requester, schemaForField(fieldName),
					fva.getFieldValue());
		}
		else {
			// Returns a local edit if one is live, otherwise the fetched cache value, which can be
			// null because it was never fetched or because a soft reference was cleared.
			retVal = getCachedStringValueForField(fieldName);

			if (retVal == null) {
				// Don't refetch unknown fields
				if (shouldAutoFetchIfMissing) {
					// A field with no schema, other than the two proxy URL names, returns null
					// without fetching and without throwing.
					MOMCFieldSchemaInterface schema = schemaForField(fieldName);

					// To distinguish between schema-stored fields and proxy/url
					// fields
					boolean isSpecificField = "proxyurl".equals(fieldName)
							|| "proxyurlhttp".equals(fieldName);

					// Refetch on cache miss; this blocks until the fetch completes
					if (schema != null || isSpecificField) {
						// Only one fetch for missing values runs at a time for each record. A
						// thread that waited here checks the storage again first, because the
						// fetch it waited on may already hold its value.
						synchronized (_valueFaultLock) {
							// Attempt to find a value again as we may have just
							// been waiting for another thread to complete a fault.
							synchronized (_fieldValueStorage) {
								retVal = (String) _fieldValueStorage.get(fieldName);
							}

							if (retVal == null) {
								try {
									synchronized (_fieldValueStorage) {
										// Tells configureFromValueMap which arriving value to
										// capture into _refetchFieldValue.
										_refetchFieldName = fieldName;
									}

									// Small fields are fetched in batches
									if (isSmallField(fieldName)) {
										refetchFields(getSmallFieldNameBatchForField(fieldName));
									}
									else {
										refetchFields(new String[] { fieldName });
									}

									// Retrieve the value for the specified field
									synchronized (_fieldValueStorage) {
										// Stays null when there is no record set, when the fetch
										// returned nothing for the field, or when the field has a
										// live local edit.
										retVal = _refetchFieldValue;
									}
								}
								// If we were cancelled, that's ok
								catch (MOMCCanceledException ce) {
								}
								catch (MOMCConnectionException ce) {
									ce.printStackTrace();
								}
								finally {
									_refetchFieldName = null;
									_refetchFieldValue = null;
								}

								// Cancellation and connection failure also end here as
								// MOMCInvalidFieldException, because both leave the value null.
								if (retVal == null) {
									throw new MOMCInvalidFieldException(
											"The a value for the specified field could not be acquired: "
													+ fieldName);
								}
							}
						}
					}
				}
			}

			// Check for a value that explicitly is set to null
			if (retVal == _FieldValueStorage.NULL_VALUE) {
				// The test is by identity, so only the NULL_VALUE instance turns into null; any
				// other empty string is returned as "".
				retVal = null;
			}
		}

		return retVal;
	}

	public String plainTextValueForField(MOMCRecordInterface requester, String fieldName)
			throws MOMCInvalidFieldException {
		String retVal = null;

		String stringData = stringValueForField(requester, fieldName);
		if (stringData != null) {
			final int BLOCK_SIZE = 1024;
			char[] buffer = new char[BLOCK_SIZE];
			int len = stringData.length();

			if (len == 0) {
				return "";
			}

			// Markup is recognised only when the first word begins with "<html>", ignoring case.
			// For example, "  <HTML><b>x</b>" is converted, and "x <html>" is returned unchanged.
			int firstWordIndex = MOStringUtilities.findOffsetOfNextWordStart(stringData, 0);
			if (firstWordIndex >= 0
					&& stringData.regionMatches(true, firstWordIndex, "<html>", 0, 6)) {
				// The bytes and the reader both use the platform default charset, so the text
				// round-trips through the same encoding.
				byte[] strBytes = stringData.getBytes();

				stringData = null;

				StringBuffer strBuffer = new StringBuffer(strBytes.length);

				try {
					InputStream is = new MOHtmlToTextInputStream(strBytes);
					InputStreamReader reader = new InputStreamReader(is);

					int numRead;

					// Reads in 1024-character chunks until read returns -1.
					do {
						numRead = reader.read(buffer);
						if (numRead > 0) {
							strBuffer.append(buffer, 0, numRead);
						}
					} while (numRead >= 0);

					retVal = strBuffer.toString();

					reader.close();
					is.close();
				}
				catch (IOException ioe) {
					// If conversion fails, retVal is never set and the method returns null.
					ioe.printStackTrace();
				}
			}
			else {
				retVal = stringData;
			}
		}

		return retVal;
	}

	public void clearValueForField(String fieldName) {
		fieldName = fieldName.toLowerCase();

		synchronized (this) {
			// Nuke the cached value
			synchronized (_fieldValueStorage) {
				// Putting null removes the key from the storage. The change tracker and the edit
				// cache are left alone, so a live local edit still wins in
				// getCachedStringValueForField.
				_fieldValueStorage.put(fieldName, null);
			}

			// Clear the value in any open document
			MOMCRecordFieldValueAuthorityInterface fva = fieldValueAuthorityForField(fieldName);
			if (fva != null) {
				MOMerFieldValueAuthority.clearDocumentData(fva.getFieldValueDocument());
			}

			// Clear any buffered block data
			MOMerFieldValueBlockManager blockMgr = getBlockManager();
			if (blockMgr != null) {
				if (blockMgr.isBlockDataAvailableForField(fieldName)) {
					MOMerFieldValueBlockData blockData = blockMgr.getFieldBlockData(fieldName);
					blockData.clearBufferedData();
				}
			}
		}
	}

	public void setValueForField(MOMCRecordInterface record, Object sender, Object value,
			String fieldName) throws MOMCInvalidFieldException,
			MOMCInsufficientPrivilegesException, MOMCImmutableException {
		setValueForField(record, sender, value, fieldName, true);
	}

	public void setValueForField(MOMCRecordInterface record, Object sender, Object value,
			String fieldName, boolean shouldAddToEditCache) throws MOMCInvalidFieldException,
			MOMCInsufficientPrivilegesException, MOMCImmutableException {
		// Privileges are checked only for user edits. Updates that bypass the edit cache, with
		// shouldAddToEditCache false, skip the check. The check runs before the name is
		// lower-cased.
		if (shouldAddToEditCache && !canEditValueForField(fieldName)) {
			throw new MOMCInsufficientPrivilegesException("The user is not permitted to edit the field: "
					+ fieldName);
		}

		fieldName = fieldName.toLowerCase();

		MOMCFieldSchemaInterface fieldSchema = schemaForField(fieldName);
		MOMCRecordFieldValueAuthorityInterface fva = fieldValueAuthorityForField(fieldName);

		if (fva == null) {
			// The no-change test runs only when there is no authority, and it compares values
			// after coercion. For example, a cached "5" for an integer field and a new Integer 5
			// return early with no event.
			try {
				Object currentVal = coerceStringValueToObject(record, fieldSchema,
						getCachedStringValueForField(fieldName));

				// Nothing to do if the value is unchanged
				if ((currentVal != null && currentVal.equals(value))
						|| (currentVal == null && value == null)) {
					return;
				}
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		String strValue = coerceValueObjectToString(record, fieldSchema, value);

		// Null values get type-specific defaults: "0" for numbers, "NULL" for dates and "" for
		// other types. A null Boolean has already become "false"-style text in
		// coerceValueObjectToString.
		if (Number.class.isAssignableFrom(fieldSchema.getDataType())) {
			if (strValue == null) {
				strValue = "0";
			}
		}
		else {
			if (strValue == null) {
				if (Calendar.class.isAssignableFrom(fieldSchema.getDataType())) {
					strValue = "NULL";
				}
				else {
					strValue = "";
				}
			}
		}

		boolean shouldCacheNewValue = true;

		if (fva != null) {
			// Clobbering immutable values is not permitted
			if (fva.isMutableValue() && (fva instanceof MOMerFieldValueAuthority)) {
				((MOMerFieldValueAuthority) fva).setFieldValueText(sender, strValue);
				shouldCacheNewValue = false;

				// Setting the value on the authority directly fires no
				// notification, so notify listeners here
				notifyFieldValueDidChange(sender, fieldName, strValue);

			}
			else {
				throw new MOMCImmutableException("Could not set " + fieldName + " to " + value
						+ " because the field is currently immutable");
			}
		}

		if (shouldCacheNewValue) {
			// The user-edit path and the server-update path split inside storeChangedFieldValue.
			storeChangedFieldValue(sender, fieldName, strValue, shouldAddToEditCache);
		}
	}

	public void commitFieldValueChanges() {
		FieldValueChangeTracker fieldValueChangeTracker = getFieldValueChangeTracker();
		List additionalChangesList = new ArrayList(16);

		synchronized (fieldValueChangeTracker) {
			// First collect all of the field name/value pairs so we can resolve
			// whether secondary fields are required
			Iterator keyIter = fieldValueChangeTracker.getKeysForNonExpiringFields().iterator();
			while (keyIter.hasNext()) {
				String fieldName = (String) keyIter.next();
				String value = fieldValueChangeTracker.getFieldValueChange(fieldName);

				// Keep the local edit for a short while after the commit
				fieldValueChangeTracker.startExpirationTimerForField(fieldName);

				FieldValueTuple changedAdditionalFields[];

				synchronized (_fieldValueStorage) {
					// Update the local copy to reflect the change
					String oldValue = (String) _fieldValueStorage.get(fieldName);
					_fieldValueStorage.put(fieldName, transformFieldValue(fieldName, value));

					// Change information for secondary fields. We need to
					// manually expose these changes because they are committed
					// as a side-effect of the original change
					changedAdditionalFields = changedValueOfFieldFromTo(fieldName, oldValue, value);
				}

				if (changedAdditionalFields.length > 0) {
					for (int j = 0; j < changedAdditionalFields.length; j++) {
						FieldValueTuple tuple = changedAdditionalFields[j];
						String tupleField = tuple.getFieldName();
						Object valueObj = tuple.getValue();
						String valueStr = "";

						if (valueObj != null) {
							valueStr = valueObj.toString();
						}

						// Derived fields are cached right away so that reads match what the server
						// will hold. Their expiry timers take effect only where the tracker holds
						// an edit for that field.
						_fieldValueStorage.put(tupleField, transformFieldValue(tupleField,
								valueStr));

						if (tuple.requiresExpirationTimer()) {
							fieldValueChangeTracker.startExpirationTimerForField(tuple.getFieldName());
						}

						// The copy carries the value as a string; for example, the lastedtime
						// MOMCDateTime becomes its toString form.
						additionalChangesList.add(new FieldValueTuple(tupleField, valueStr, tuple.requiresExpirationTimer()));
					}
				}
			}
		}

		// Add additional changes to the queue
		boolean didAddChanges = false;
		Iterator tupleIter = additionalChangesList.iterator();
		while (tupleIter.hasNext()) {
			FieldValueTuple tuple = (FieldValueTuple) tupleIter.next();

			// Only changes that don't require an expiration timer are
			// stored as edits here
			if (!tuple.requiresExpirationTimer()) {
				didAddChanges = true;

				storeChangedFieldValue(this, tuple.getFieldName(), (String) tuple.getValue(), true);
			}
		}

		// Ask the parent database to commit the changes it knows about
		if (didAddChanges) {
			try {
				database().commitFieldChanges();
			}
			catch (MOMCFailureToSaveException fts) {
				fts.printStackTrace();
			}
		}

		// Notify the world
		this.notifyFieldValuesDidChange(this,
				(FieldValueTuple[]) additionalChangesList.toArray(new FieldValueTuple[additionalChangesList.size()]));
	}

	public MOMCFieldValueListenerInterface[] fieldValueListeners() {
		List list = fieldListenersList();
		MOMCFieldValueListenerInterface[] listeners;

		synchronized (list) {
			// Dispatch works on this snapshot, so listeners may add or remove listeners while an
			// event is being delivered.
			listeners = (MOMCFieldValueListenerInterface[]) list.toArray(new MOMCFieldValueListenerInterface[0]);
		}

		return listeners;
	}

	public void addFieldValueListener(MOMCFieldValueListenerInterface listener) {
		List list = fieldListenersList();

		synchronized (list) {
			if (listener != null) {
				// Null is ignored. A listener added twice is called twice per event, and one
				// removal takes out one entry.
				list.add(listener);
			}
		}
	}

	public void removeFieldValueListener(MOMCFieldValueListenerInterface listener) {
		List list = fieldListenersList();

		synchronized (list) {
			if (listener != null) {
				list.remove(listener);
			}
		}
	}

	public MOMCRecordFieldValueAuthorityInterface fieldValueAuthorityForField(String fieldName) {
		// Large fields always get an authority, created if needed. Other fields only look one up,
		// and the lookup never creates the map.
		if (isLargeField(fieldName)) {
			return acquireFieldValueAuthorityForField(fieldName);
		}

		MOMCRecordFieldValueAuthorityInterface retVal = null;

		if (hasFieldValueAuthoritiesMap()) {
			Map fvaMap = fieldValueAuthoritiesMap();

			synchronized (fvaMap) {
				retVal = (MOMCRecordFieldValueAuthorityInterface) _fvasByFieldName.get(fieldName.toLowerCase());
			}
		}

		return retVal;
	}

	public MOMCRecordFieldValueAuthorityInterface acquireFieldValueAuthorityForField(
			String fieldName) {
		MOMCRecordFieldValueAuthorityInterface retVal = null;
		MOMerFieldValueAuthority newFva = null;

		Map fvaMap = fieldValueAuthoritiesMap();

		synchronized (fvaMap) {
			// The map holds authorities through soft references, so an authority no longer
			// referenced elsewhere can be collected, and the next call then creates a fresh one.
			retVal = (MOMCRecordFieldValueAuthorityInterface) fvaMap.get(fieldName.toLowerCase());

			if (retVal == null) {
				MOMCFieldSchemaInterface schema = schemaForField(fieldName);

				// A field without a schema gets no authority, and the method returns null.
				if (schema != null) {
					newFva = new MOMerFieldValueAuthority(this, fieldName);
					fvaMap.put(fieldName, newFva);
					retVal = newFva;
				}
			}
		}

		if (newFva != null) {
			MOMerFieldValueBlockData blockData = newFva.getBlockData();

			if (blockData != null) {
				synchronized (blockData) {
					// A new authority whose block data is at state LOADED or higher starts from
					// reset buffered data.
					if (blockData.getState() >= MOMerFieldValueBlockData.BlockState.LOADED) {
						blockData.resetBufferedData();
					}
				}
			}
		}

		return retVal;
	}

	public boolean releaseFieldValueAuthorityForField(String fieldName) {
		boolean retVal = true;

		Map fvaMap = fieldValueAuthoritiesMap();

		synchronized (fvaMap) {
			// Reports false only while a mapped authority still has a displayer. The map entry
			// itself is not removed here.
			MOMCRecordFieldValueAuthorityInterface fva = (MOMCRecordFieldValueAuthorityInterface) fvaMap.get(fieldName.toLowerCase());

			if (fva != null) {
				if (fva.hasDisplayer()) {
					retVal = false;
				}
			}
		}

		return retVal;
	}

	public void fireAllFieldsDidUpdate(Object source, Object sender) {
		List list = fieldListenersList();

		if (list != null) {
			// ALL_FIELDS_DID_UPDATE carries no schema and no value.
			dispatchEvent(new MOMCFieldValueEvent(source, MOMCFieldValueEvent.ALL_FIELDS_DID_UPDATE,
					sender, new MOMerRecord(this), null, null));
		}
	}

	public void fireFieldValueChanged(Object source, Object sender, String fieldName, Object newValue) {
		List list = fieldListenersList();

		if (list != null) {
			MOMCFieldSchemaInterface schema = schemaForField(fieldName);
			// Fields without a schema, such as "proxyurl", produce no event.
			if (schema != null) {
				dispatchEvent(new MOMCFieldValueEvent(source,
						MOMCFieldValueEvent.FIELD_VALUE_CHANGED, sender, new MOMerRecord(this),
						schema, newValue));
			}
		}
	}

	public int hashCode() {
		// The identifier is truncated to int, so ids that differ only in their upper 32 bits share
		// a hash code while equals still tells them apart.
		return (int) identifier();
	}

	public boolean equals(Object other) {
		boolean retVal = other == this;
		// isInstance also accepts subclasses, which compare equal to this proxy when the
		// identifiers match.
		if (!retVal && MOMerDbProxyRecord.class.isInstance(other)) {
			retVal = this.identifier() == ((MOMerDbProxyRecord) other).identifier();
		}
		return retVal;
	}

	private static final FieldValueTuple[] _EMPTY_TUPLE_ARRAY = new FieldValueTuple[0];

	private long _identifier;

	private MOMCRecordSetInterface _recordSet;

	/** Object for serializing access to _recordSet */
	private Object _recordSetLock = new Object();

	private int _retainCount = 0;

	/** Object for serializing access to _retainCount */
	private Object _retainLock = new Object();

	/**
	 * The "arch1" table schema, looked up on first use by arch1Table.
	 */
	private MOMCTableSchemaInterface _arch1Table;

	/**
	 * Object for serializing configuration; synchronized in
	 * configureFromValueMap()
	 */
	private Object _configureFromXmlLock = new Object();

	private MOMerFieldValueBlockManager _blockManager;

	private MOMerDbProxy _database;

	private MOMerEditManager _editManager;

	/** Object for serializing access to _editManager */
	private Object _editManagerLock = new Object();

	private FieldValueChangeTracker _fieldValueChangeTracker;

	/** Cached field values by field name */
	private _FieldValueStorage _fieldValueStorage = new _FieldValueStorage();

	/** Field value authorities by field name */
	private Map _fvasByFieldName;

	/** Eventing ivars */
	private List _listenersList;

	/** Name of the field currently being refetched and the value received for it */
	private String _refetchFieldName;

	private String _refetchFieldValue;

	/** Object for serializing value faults */
	private Object _valueFaultLock = new Object();

	private MOMerVideoProxyDescription _videoProxyDesc;

	/** Object for serializing access to _videoProxyDesc */
	private Object _videoProxyDescLock = new Object();

	/**
	 * Refetch the given fields for the record
	 * 
	 * @return false if the record has no record set
	 */
	protected boolean refetchFields(String[] fieldNames) throws MOMCConnectionException,
			MOMCCanceledException {
		// Returns false and fetches nothing when the proxy has no record set.
		MOMCRecordSetInterface rs = getRecordSet();

		if (rs == null) {
			return false;
		}

		try {
			// Fetch options and the fetch itself run inside one execution context, which the
			// finally block always ends.
			rs.beginExecutionContext();

			// Only retrieve the minimum data for the specified fields
			MOMerServerCapabilities serverCapabilities = (MOMerServerCapabilities) connection().serverCapabilities();
			if (serverCapabilities.supportsBlockLoading()) {
				MOMerRecordsetFetchQualifier qualifiers = new MOMerRecordsetFetchQualifier();
				HashMap settings = new HashMap(1);

				// For servers that support block loading, the "_fieldmeta" option is set to
				// INCLUDE FALSE.
				settings.put("INCLUDE", "FALSE");
				qualifiers.putOption("_fieldmeta", settings);
				((MOMerRecordsetFetchQualifierOwnerInterface) rs).setFetchQualifiers(qualifiers);
			}

			rs.setShouldFetchDetailedHitData(true);
			rs.setFieldsToFetch(null);
			// Requests a single record, at offset 0, relative to this record's identifier.
			rs.fetchRelativeTo(this.identifier(), 0, 1);
		}
		finally {
			rs.endExecutionContext();
		}

		return true;
	}

	/** Update record data and dispatch any associated events */
	protected void storeChangedFieldValue(Object sender, String fieldName,
			String fieldValueString, boolean shouldAddToEditCache) {
		boolean didChange = true;

		// A new composite subject date replaces the cached year, month and day fields, so
		// getCachedStringValueForField cannot rebuild the date from old parts. This runs on both
		// the edit path and the server-update path.
		if (fieldName != null && fieldName.equalsIgnoreCase("_subjdate")) {
			synchronized (_fieldValueStorage) {
				_fieldValueStorage.put("_subjdate", fieldValueString);
				_fieldValueStorage.put("subjyear", null);
				_fieldValueStorage.put("subjmonth", null);
				_fieldValueStorage.put("subjday", null);
			}
		}

		// On the user-edit path, the value cache stays unchanged until commitFieldValueChanges.
		// The edit goes to the server edit cache, the tracker and the first block cache, and the
		// record is registered with the database for a batch commit.
		if (shouldAddToEditCache) {
			long identifier = this.identifier();
			FieldValueChangeTracker fieldValueChangeTracker = getFieldValueChangeTracker();
			MOMerEditCache editCache = getEditCache();
			MOMerFieldValueBlockData blockData = null;

			// Update the appropriate block data if applicable so that any
			// references to the current block are current
			MOMerFieldValueBlockManager blockMgr = getBlockManager();
			if (blockMgr.isBlockDataAvailableForField(fieldName)) {
				blockData = blockMgr.getFieldBlockData(fieldName);
			}

			synchronized (this) {
				if (editCache != null) {
					synchronized (editCache) {
						// Replace any pending edit for the field
						if (editCache.hasEdit(identifier, fieldName)) {
							editCache.removeEdit(identifier, fieldName);
						}

						editCache.addEdit(identifier, fieldName, fieldValueString);
					}
				}

				// Update the change tracker
				fieldValueChangeTracker.setFieldValueChange(fieldName, fieldValueString);

				// Update the block data if it's available
				if (blockData != null) {
					blockData.updateFirstBlockCacheWithChangedData(fieldValueString, sender);
				}
			}

			// Add ourselves to the list of updated records for use in
			// committing all the changes at once
			database().addUpdatedRecord(this);
		}
		else {
			synchronized (_fieldValueStorage) {
				String lastValueString = (String) _fieldValueStorage.get(fieldName);

				// A missing previous value counts as a change; only an equal string suppresses the
				// event.
				if (lastValueString != null && lastValueString.equals(fieldValueString)) {
					didChange = false;
				}

				_fieldValueStorage.put(fieldName, transformFieldValue(fieldName, fieldValueString));
			}
		}

		// Provide the value as the field's data type in the notification
		if (didChange) {
			Object value = fieldValueString;
			// The event carries the value in the schema's type; for example, "42" for a numeric
			// field arrives as a number object.
			value = MOMerCoercionUtilities.coerceStringValueToObject(fieldValueString,
					schemaForField(fieldName));

			notifyFieldValueDidChange(sender, fieldName, value);
		}
	}

	/* Private helper functions */
	private void _init(MOMerDbProxy database, long identifier) {
		_database = database;
		_identifier = identifier;
	}

	/**
	 * Applies the database's user name case transformation to user name
	 * fields.
	 */
	protected Object transformFieldValue(String field, Object value) {
		if (field == null) {
			return value;
		}

		if (value == null) {
			return null;
		}

		if (__usernameFields.contains(field)) {
			String xformType = _getUserNameTransformationType();

			if (xformType != null) {
				if (xformType.startsWith("lower")) {
					value = value.toString().toLowerCase();
				}
				else if (xformType.startsWith("upper")) {
					value = value.toString().toUpperCase();
				}
			}
		}

		return value;
	}

	private String _getUserNameTransformationType() {
		return database().getUserNameTransformationType();
	}

	private static List __usernameFields = java.util.Arrays.asList(USERNAME_FIELDS);

	/**
	 * Identical references, including two nulls, are equal, while one null or differing lengths
	 * are not. Strings shorter than BLOCK_SIZE are compared by content, and longer ones of equal
	 * length only by hash code.
	 */
	protected boolean areValuesEqual(String s1, String s2) {
		boolean retVal = (s1 == s2);
		if (!retVal && s1 != null && s2 != null) {
			int len1 = s1.length();
			int len2 = s2.length();
			if (len1 == len2) {
				if (len1 < BLOCK_SIZE && len2 < BLOCK_SIZE) {
					retVal = s1.equals(s2);
				}
				else {
					retVal = s1.hashCode() == s2.hashCode();
				}
			}
		}
		return retVal;
	}

	/**
	 * selectp and rights1 yield no derived fields. librarian sets archivist and archiveddt to the
	 * current user and time when the new value parses as true, ignoring case, and clears both
	 * otherwise. Any other field yields lasteditor and lastedtime, plus "corrected" for
	 * "correction"; for example, a non-empty correction gives corrected TRUE.
	 */
	protected FieldValueTuple[] changedValueOfFieldFromTo(String fieldName, String oldValue,
			String newValue) {
		FieldValueTuple additionalChanges[] = _EMPTY_TUPLE_ARRAY;

		// Return the set of tuples for field change +
		// associated date fields
		if (PROTECTED_FIELD.equals(fieldName) || RIGHTS1_FIELD.equals(fieldName)
				|| LIBRARIAN_FIELD.equals(fieldName)) {
			if (LIBRARIAN_FIELD.equals(fieldName)) {
				Boolean checked = Boolean.valueOf(newValue);
				String user;
				String nowStr;

				if (checked.booleanValue()) {
					user = this.getUsername();
					MOMCDateTime now = new MOMCDateTime();
					nowStr = now.toString();
				}
				else {
					user = "";
					MOMCDateTime now = null;
					nowStr = "";
				}

				additionalChanges = new FieldValueTuple[] {
						new FieldValueTuple(ARCHIVIST_FIELD, user),
						new FieldValueTuple(ARCHIVEDDT_FIELD, nowStr) };
			}
		}
		else {
			List additionalList = new ArrayList();

			String user = getUsername();
			MOMCDateTime now = new MOMCDateTime();

			additionalList.add(new FieldValueTuple(LASTEDITOR_FIELD, user));
			additionalList.add(new FieldValueTuple(LASTEDTIME_FIELD, now));

			if ("correction".equals(fieldName)) {
				Boolean corrected = (newValue != null && newValue.length() > 0) ? Boolean.TRUE
						: Boolean.FALSE;

				additionalList.add(new FieldValueTuple("corrected", corrected, false));
			}

			additionalChanges = (FieldValueTuple[]) additionalList.toArray(new FieldValueTuple[additionalList.size()]);
		}

		return additionalChanges;
	}

	/** Field name/value pair for an auxiliary field change */
	protected static class FieldValueTuple {
		/**
		 * The two-argument form marks the tuple as needing an expiry timer.
		 */
		public FieldValueTuple(String fieldName, Object value) {
			this(fieldName, value, true);
		}

		public FieldValueTuple(String fieldName, Object value, boolean requiresExpirationTimer) {
			_fieldName = fieldName;
			_value = value;
			_useTimer = requiresExpirationTimer;
		}

		public boolean requiresExpirationTimer() {
			return _useTimer;
		}

		public String getFieldName() {
			return _fieldName;
		}

		public Object getValue() {
			return _value;
		}

		private String _fieldName;
		private Object _value;
		private boolean _useTimer;
	}

	/**
	 * Tracks locally edited field values, optionally expiring them after a
	 * short delay.
	 */
	protected static class FieldValueChangeTracker {
		public FieldValueChangeTracker() {
			super();
		}

		/** Set of field name keys for which no expiration timer has been set */
		public synchronized Set getKeysForNonExpiringFields() {
			// Returns a copy, so callers can iterate it while the tracker changes.
			HashSet keys = new HashSet(_valueInfoByField.size());
			Iterator iter = _valueInfoByField.keySet().iterator();

			while (iter.hasNext()) {
				String fieldName = (String) iter.next();
				_ValueInfo info = (_ValueInfo) _valueInfoByField.get(fieldName);

				if (!info.hasExpiration()) {
					keys.add(fieldName);
				}
			}

			return keys;
		}

		/**
		 * Returns the locally edited value for the specified field if its
		 * expiration time is unset or has not yet passed.
		 */
		public synchronized String getFieldValueChange(String fieldName) {
			_ValueInfo info = (_ValueInfo) _valueInfoByField.get(fieldName);

			if (info != null) {
				// Expired entries are removed lazily here, when they are read.
				if (!info.isExpired()) {
					return info.getValue();
				}
				else {
					// Dump the reference
					_valueInfoByField.remove(fieldName);
				}
			}

			return null;
		}

		/**
		 * Store the specified value for the given field; no expiration period
		 * is set automatically.
		 */
		public synchronized void setFieldValueChange(String fieldName, String changedValue) {
			// Clear the expiration timer if one exists
			_ValueInfo info = (_ValueInfo) _valueInfoByField.get(fieldName);
			// An existing entry is reused: a non-null value clears its expiry, while a null value
			// leaves the expiry as it was with no value, so the entry then counts as expired.
			if (info != null) {
				info.setValue(changedValue);
			}
			else {
				info = new _ValueInfo(changedValue);
				_valueInfoByField.put(fieldName, info);
			}
		}

		/**
		 * Set an expiry time for the given change if it exists.
		 */
		public synchronized void startExpirationTimerForField(String fieldName) {
			// Starts a timer only when a live edit exists; for a field with no edit it does
			// nothing.
			if (getFieldValueChange(fieldName) != null) {
				_ValueInfo info = (_ValueInfo) _valueInfoByField.get(fieldName);

				if (info != null) {
					info.resetExpirationTimer();
				}
			}
		}

		/** Information about a single value for a field */
		private static class _ValueInfo {
			/** Duration for a small number of ms */
			private static final int EXPIRATION_DURATION_MS = 2000;
			/**
			 * Zero marks "no expiry", so an entry with this value never expires by time.
			 */
			private static final long NO_EXPIRATION = 0;

			public _ValueInfo(String value) {
				this.setValue(value);
			}

			public boolean isExpired() {
				if (getValue() == null) {
					return true;
				}

				if (_expiresAt == NO_EXPIRATION) {
					return false;
				}

				// For example, a commit at time 1000 sets the expiry to 3000: a read at 2999 still
				// returns the edit, and a read at 3000 drops it.
				return System.currentTimeMillis() >= _expiresAt;
			}

			public String getValue() {
				if (_valueRef == null) {
					return null;
				}

				return (String) _valueRef.get();
			}

			public void setValue(String value) {
				if (value != null) {
					_valueRef = new SoftReference(value);
					_expiresAt = NO_EXPIRATION;
				}
				else {
					_valueRef = null;
				}
			}

			public boolean hasExpiration() {
				return _expiresAt != NO_EXPIRATION;
			}

			public void resetExpirationTimer() {
				_expiresAt = System.currentTimeMillis() + EXPIRATION_DURATION_MS;
			}

			private long _expiresAt = NO_EXPIRATION;
			private Reference _valueRef;
		}

		private Map _valueInfoByField = new HashMap();
	}

	/** Storage class that default soft-refs huge data */
	private static class _FieldValueStorage {
		public _FieldValueStorage() {
			super();
		}

		public synchronized int size() {
			return _valuesByField.size();
		}

		public synchronized Object get(String fieldName) {
			Object retVal = null;
			Object ref = _valuesByField.get(fieldName);

			if (ref instanceof Reference) {
				retVal = ((Reference) ref).get();
			}
			else {
				retVal = ref;
			}

			return retVal;
		}

		public synchronized void put(String fieldName, Object value) {
			if (value != null) {
				if (value instanceof String) {
					String str = (String) value;

					// Only strings longer than BLOCK_SIZE are held softly, so a string of exactly
					// 16384 characters is held strongly.
					if (str.length() > BLOCK_SIZE) {
						value = new SoftReference(value);
					}
				}

				_valuesByField.put(fieldName, value);
			}
			else {
				_valuesByField.remove(fieldName);
			}
		}

		/**
		 * Created with new so that its identity differs from the literal "", which lets the
		 * identity test tell it apart.
		 */
		public static final String NULL_VALUE = new String("");

		private HashMap _valuesByField = new HashMap(64);
	}

	/**
	 * Map that holds its values through soft references; removed values are
	 * kept through weak references
	 */
	private static class _ValueAuthorityMap extends HashMap {
		public _ValueAuthorityMap() {
			super();
		}

		public Object get(Object key) {
			Object retVal = super.get(key);

			if (retVal != null) {
				Reference ref = (Reference) retVal;
				retVal = ref.get();

				if (retVal == null) {
					super.remove(key);
				}
			}

			return retVal;
		}

		public Object put(Object key, Object value) {
			Reference ref = new SoftReference(value);
			return super.put(key, ref);
		}

		public Object remove(Object key) {
			Object retVal = get(key);

			if (retVal != null) {
				super.put(key, new WeakReference(retVal));
			}

			return retVal;
		}

		/**
		 * Returns only values still reachable, as a new list.
		 */
		public Collection values() {
			Collection values = super.values();
			ArrayList retVal = new ArrayList(values.size());
			Iterator iter = values.iterator();

			while (iter.hasNext()) {
				Reference ref = (Reference) iter.next();
				Object value = ref.get();

				if (value != null) {
					retVal.add(value);
				}
			}

			return retVal;
		}
	}

	protected Map fieldValueAuthoritiesMap() {
		// Lazily allocate the fva map
		synchronized (this) {
			if (_fvasByFieldName == null) {
				_fvasByFieldName = new _ValueAuthorityMap();
			}
		}

		return _fvasByFieldName;
	}

	protected FieldValueChangeTracker getFieldValueChangeTracker() {
		// Lazily allocate the change tracker if required
		synchronized (this) {
			if (_fieldValueChangeTracker == null) {
				_fieldValueChangeTracker = new FieldValueChangeTracker();
			}
		}

		return _fieldValueChangeTracker;
	}

	/** Get value for the specified field, checking the cache if appropriate */
	protected synchronized String getCachedStringValueForField(String fieldName) {
		String retVal = null;
		long identifier = this.identifier();

		// Check the edit cache for the field value
		MOMerEditCache editCache = getEditCache();

		if (editCache != null) {
			synchronized (editCache) {
				if (editCache.hasEdit(identifier, fieldName)) {
					retVal = editCache.getEdit(identifier, fieldName);
				}
			}
		}

		// Get value from change tracker if a local edit exists
		FieldValueChangeTracker tracker = getFieldValueChangeTracker();
		retVal = tracker.getFieldValueChange(fieldName);

		// Retrieve the value for the specified field
		if (retVal == null) {
			synchronized (_fieldValueStorage) {
				if (fieldName.equalsIgnoreCase("_subjdate")) {
					retVal = createSubjectDateValue(_fieldValueStorage.get("subjyear"),
							_fieldValueStorage.get("subjmonth"),
							_fieldValueStorage.get("subjday"));
					if (retVal == null) {
						retVal = (String) _fieldValueStorage.get(fieldName);
					}
					else {
						_fieldValueStorage.put("_subjdate", retVal);
						_fieldValueStorage.put("subjyear", null);
						_fieldValueStorage.put("subjmonth", null);
						_fieldValueStorage.put("subjday", null);
					}
				}
				else {
					retVal = (String) _fieldValueStorage.get(fieldName);
				}
			}
		}

		return retVal;
	}

	/** Creates a value for "_subjdate" from the subjyear, subjmonth and subjday fields */
	protected String createSubjectDateValue(Object year, Object month, Object day) {
		String retVal = null;
		// Gives null if any part is missing. A part that is not numeric is parsed as 0; for
		// example, a month of "abc" becomes 0.
		if (year != null && month != null && day != null) {
			MOSubjectDateValueFormat format = new MOSubjectDateValueFormat();
			format.setYear(_getIntValueOfString(year.toString()));
			format.setMonth(_getIntValueOfString(month.toString()));
			format.setDay(_getIntValueOfString(day.toString()));

			retVal = format.getValue().toString();
		}
		return retVal;
	}

	private int _getIntValueOfString(String str) {
		int retVal = 0;
		try {
			retVal = Integer.parseInt(str);
		}
		catch (NumberFormatException exc) {
		}
		return retVal;
	}

	/**
	 * Returns null when there is no bridged server or when getting the edit cache fails.
	 */
	protected MOMerEditCache getEditCache() {
		MOMerEditCache retVal = null;

		MOMerServer server = connection().getBridgedServer();
		if (server != null) {
			try {
				retVal = server.getEditCacheRef();
			}
			catch (MOMCConnectionException ce) {
				ce.printStackTrace();
			}
		}
		return retVal;
	}

	protected String[] getSmallFieldNameBatchForField(String fieldName) {
		MOMerDbProxy db = database();
		if (db.getCountOfSmallFieldBatches() > 1) {
			return new String[0];
		}

		// When the database has no batch for the field, only the field itself is returned.
		Collection batch = database().getSmallFieldBatchForField(fieldName);
		if (batch != null) {
			return (String[]) batch.toArray(new String[batch.size()]);
		}

		return new String[] { fieldName };
	}

	protected synchronized boolean hasFieldValueAuthoritiesMap() {
		return _fvasByFieldName != null;
	}

	/** Listener/eventing */
	protected void dispatchEvent(MOMCFieldValueEvent event) {
		MOMCFieldValueListenerInterface[] listeners = fieldValueListeners();

		int eventID = event.getID();

		// Listeners are called on the caller's thread, newest first. Event IDs other than the two
		// handled here are ignored.
		for (int i = listeners.length - 1; i >= 0; --i) {
			if (eventID == MOMCFieldValueEvent.FIELD_VALUE_CHANGED) {
				listeners[i].fieldValueChanged(event);
			}
			else if (eventID == MOMCFieldValueEvent.ALL_FIELDS_DID_UPDATE) {
				listeners[i].allFieldsDidUpdate(event);
			}
		}
	}

	protected synchronized List fieldListenersList() {
		if (_listenersList == null) {
			_listenersList = new LinkedList();
		}

		return _listenersList;
	}

	protected String getUsername() {
		return connection().serverInfo().username();
	}

	/**
	 * True only when revcount, bitflags and thumbweb are all cached and non-empty.
	 */
	protected boolean hasThumbFetchInfo() {
		synchronized (_fieldValueStorage) {
			boolean retVal = false;

			String revcount = (String) _fieldValueStorage.get("revcount");
			if (revcount != null && revcount.length() > 0) {
				String bitflags = (String) _fieldValueStorage.get("bitflags");
				if (bitflags != null && bitflags.length() > 0) {
					String thumbweb = (String) _fieldValueStorage.get("thumbweb");
					if (thumbweb != null && thumbweb.length() > 0) {
						retVal = true;
					}
				}
			}

			return retVal;
		}
	}

	protected boolean isLargeField(String fieldName) {
		return database().isLargeField(fieldName);
	}

	protected boolean isSmallField(String fieldName) {
		return database().isSmallField(fieldName);
	}

	protected void notifyFieldValueDidChange(Object sender, String fieldName, Object value) {
		this.fireFieldValueChanged(this, sender, fieldName, value);
	}

	protected void notifyFieldValuesDidChange(Object sender, FieldValueTuple changes[]) {
		for (int i = 0; i < changes.length; ++i) {
			FieldValueTuple tuple = changes[i];

			this.notifyFieldValueDidChange(sender, tuple.getFieldName(), tuple.getValue());
		}
	}

	protected String coerceValueObjectToString(MOMCRecordInterface record,
			MOMCFieldSchemaInterface schema, Object value) {

		// Null becomes null, except for Boolean fields, where it is treated as FALSE.
		if (value == null) {
			if (!Boolean.class.equals(schema.getDataType())) {
				return null;
			}

			value = Boolean.FALSE;
		}

		String stringValue = MOMerCoercionUtilities.coerceValueObjectToString(value, schema);

		// Markup is converted to plain text unless the server stores markup
		// in this field
		if (record != null && MOHtmlToTextInputStream.isHtml(stringValue)) {
			MOMCServerCapabilitiesInterface serverCapabilities = connection().serverCapabilities();
			if (serverCapabilities.shouldStoreMarkupInRecordField(record, schema.getName())) {
				return stringValue;
			}

			try {
				stringValue = MOHtmlToTextInputStream.convertToPlainText(stringValue);
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		return stringValue;
	}

	protected Object coerceStringValueToObject(MOMCRecordInterface record,
			MOMCFieldSchemaInterface fieldSchema, String stringValue) throws IOException {
		return MOMerCoercionUtilities.coerceStringValueToObject(stringValue, fieldSchema);
	}

	protected MOMCPrivilegesInterface privileges() {
		return connection().privileges();
	}

	protected MOMCTableSchemaInterface arch1Table() {
		if (_arch1Table == null) {
			// Looked up once and cached for later calls.
			_arch1Table = connection().schemaManager().getSchemaForTableWithName("arch1");
		}

		return _arch1Table;
	}
}
