/*
 * Wraps one bridged history record as a record-history entry that caches column values and a crop
 * box in memory and writes them back when the entry is submitted. Reads check _valueMap first. On
 * a miss they load the character column from the bridged record, coerce it to the picuse field's
 * type, decode XML escapes and cache the result, with NULL_VALUE standing for null.
 * setValueForColumn updates the same cache and fires property changes, which are delivered on the
 * Swing event thread. Submit and delete run the bridged call through the connection's record-set
 * task processor while the cancel idler is marked busy, and they may then copy printwhen and the
 * mirrored fields into the owning record.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCCropBoxInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCTableSchemaInterface;
import com.dalnefen.util.MOXmlEscapingToTextInputStream;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

class MOMerRecordHistory
	extends MOMerCancelableObject
	implements MOMCRecordHistoryInterface,
			   MOMerAdministrativeFieldConstants
{
	// Marks a column whose value has been loaded or set as null, so
	// that it is not loaded again.
	protected static final String NULL_VALUE =
		"null";

	/**
	 * Op codes for reflectHistoryEditsInRecordFieldsIfNeeded: EDITED_OP copies the history values
	 * into the record, and any other code clears the mirrored fields.
	 */
	public static final int EDITED_OP =
		1;
	public static final int DELETED_OP =
		2;

	/**
	 * Returns quietly if either argument is null. The record is updated only when it has no
	 * pubdate, or when printwhen is on or after pubdate. For example, pubdate 10 March with
	 * printwhen 12 March gives compareTo >= 0, so pubdate becomes 12 March and each mirrored field
	 * is stored. A printwhen of 5 March, or a null printwhen with a pubdate present, changes
	 * nothing. Values go in as changed field values on the database proxy record.
	 */
	public static void reflectHistoryEditsInRecordFieldsIfNeeded(
		MOMerRecordHistory historyRecord,
		MOMCRecordInterface record,
		int editOpCode)
		throws MOMCInvalidFieldException
	{
		if (historyRecord == null ||
			record == null)
		{
			return;
		}

		Calendar
			pubdate =
				null;
		// pubdate is read only when the record reports a value for it; otherwise it stays null,
		// which forces the update below.
		if (record.hasValuesForFields(_PUBDATE_ARRAY)) {
			pubdate =
				(Calendar)record.valueForField("pubdate");
		}
		Calendar
			printWhen =
				(Calendar)historyRecord.getValueForColumn("printwhen");
		if (pubdate == null ||
			(printWhen != null &&
			 printWhen.compareTo(pubdate) >= 0))
		{
			// Set ArchiveOne pubdate (in PICUSE) from printwhen
			// value in CHIST.
			((MOMerRecord)record).
				databaseProxyRecord().
				storeChangedFieldValue(MOMerRecordHistory.class,
									   "pubdate",
									   coerceValueToString(
										   printWhen,
										   record.schemaForField("pubdate")),
									   false);
			for (int i = 0; i < PICUSE_MIRRORED_IN_ARCH1_FIELDS.length; i++) {
				final String
					picuseField =
						PICUSE_MIRRORED_IN_ARCH1_FIELDS[i];
				Object
					valueObj;
				
				valueObj =
					null;
				// For DELETED_OP valueObj stays null, so the field is stored as an empty string.
				if(editOpCode == MOMerRecordHistory.EDITED_OP) {
					valueObj =
						historyRecord.getValueForColumn(picuseField);
				}
				String
					valueStr;
				
				if (valueObj == null) {
					valueStr =
						"";		// Set PICUSE field to null value.
				} else {
					valueStr =
						coerceValueToString(
							valueObj,
							record.schemaForField(picuseField));
				}
				((MOMerRecord)record).
					databaseProxyRecord().
					storeChangedFieldValue(
						MOMerRecordHistory.class,
						picuseField,
						valueStr,
						false);
			}
		}
	}

	/**
	 * One-element field list passed to hasValuesForFields.
	 */
	private static final String[]
		_PUBDATE_ARRAY =
			{
			 "pubdate",
			};
	
	
	/**
	 * Holds a snapshot of the listener array and the event values, so the same notification can
	 * run inline or later from the Swing queue.
	 */
	private static class _PropertyEventDispatcher
		implements Runnable
	{
		private Object[]
			_listeners;
		private Object
			_newValue;
		private Object
			_oldValue;
		private String
			_propName;
		private Object
			_source;

		public _PropertyEventDispatcher(
			Object source,
			Object[] listeners,
			String propName,
			Object oldValue,
			Object newValue)
		{
			_source =
				source;
			_listeners =
				listeners;
			_propName =
				propName;
			_oldValue =
				oldValue;
			_newValue =
				newValue;
		}

		public void run()
		{
			PropertyChangeEvent
				pe =
					null;
			// EventListenerList stores alternating class and listener entries, so the loop steps
			// by two from the end and notifies listeners in reverse order of registration. The
			// event is built lazily, only once a PropertyChangeListener is found.
			for (int i = _listeners.length - 2; i >= 0; i -= 2) {
				if (_listeners[i] == PropertyChangeListener.class) {
					if (pe == null) {
						pe =
							new PropertyChangeEvent(
								_source,
								_propName,
								_oldValue,
								_newValue);
					}
					((PropertyChangeListener)_listeners[i + 1]).
						propertyChange(pe);
				}
			}
		}
	}

	/**
	 * _init resolves the owning record and the hash code at once from the bridged record's ids.
	 */
	public MOMerRecordHistory(
		MOMerConnection connection,
		MOMerHistoryList owningList,
		MOMerHistoryRecord bridgedHistoryRec)
	{
		super(connection);

		_init(
			owningList,
			bridgedHistoryRec);
	}

	public MOMerHistoryList bridgedHistoryList()
	{
		return _bridgedHistoryList;
	}
	
	public MOMerHistoryRecord bridgedHistoryRecord()
	{
		return _bridgedHistoryRec;
	}
	
	/**
	 * The picuse schema is fetched once and then reused for every column coercion.
	 */
	public MOMCTableSchemaInterface getPicuseTableSchema()
	{
		if (_picuseSchema == null) {
			_picuseSchema =
				connection().schemaManager().
				getSchemaForTableWithName("picuse");
		}

		return _picuseSchema;
	}

	/**
	 * History columns take their types from the picuse table by name. A column with no picuse
	 * schema cannot be coerced once it has a value.
	 */
	public MOMCFieldSchemaInterface getSchemaForField(String fieldName)
	{
		return getPicuseTableSchema().getSchemaForFieldWithName(fieldName);
	}

	/**
	 * Copies the crop box and the value map under this object's lock, then writes them to the
	 * bridged record outside it. It returns true in every case, so the early returns in the submit
	 * methods are not taken.
	 */
	public boolean commitValues()
	{
		MOMCCropBoxInterface
			cropBox;
		Map
			valueMap;
		
		synchronized(this) {
			cropBox =
				_cropBox;
			valueMap =
				new HashMap();
			valueMap.putAll(_valueMap);
		}

		storeCropBox(cropBox);
		storeValuesForColumns(valueMap);

		return true;
	}
	
	public MOMCRecordInterface record()
	{
		return _record;
	}

	/**
	 * A cached value is coerced again on each read; this does nothing when it already has the
	 * schema's type. For example, a first read of "printed" finds no entry, loads the column
	 * string, coerces it to the field's type and caches the result, and later reads return that
	 * cached object.
	 */
	public Object getValueForColumn(String columnName)
	{
		Object
			retVal =
				null,
			value;
		
		synchronized(this) {
			value =
				_valueMap.get(columnName);
		}
		// The sentinel is matched by identity.
		if (value == NULL_VALUE) {
			return null;
		}
		
		if (value != null) {
			retVal =
				coerceValueToObjectType(
					value,
					getSchemaForField(columnName));
		} else {
			value =
				loadValueForColumn(columnName);
			value =
				coerceValueToObjectType(
					value,
					getSchemaForField(columnName));
			// Decoding applies only to freshly loaded strings. Values put in through
			// setValueForColumn are returned undecoded.
			if (value instanceof String) {
				value =
					decodeMarkup((String)value);
			}
			retVal =
				value;
			// Caching the sentinel stops a null column from being loaded again on every read.
			if (value == null) {
				value =
					NULL_VALUE;
			}
			synchronized(this) {
				_valueMap.put(
					columnName,
					value);
			}
		}
		
		return retVal;
	}
	
	/**
	 * Reads the current value first, which may load it from the bridged record. The map is updated
	 * only when the new value differs. A null old value always counts as a change, so null over
	 * null stores the sentinel, but firePropertyChange then sends no event because both values are
	 * the same.
	 */
	public void setValueForColumn(String columnName, Object value)
	{
		Object
			oldValue,
			newValue;
		
		oldValue =
			getValueForColumn(columnName);
		if (oldValue == null ||
			!oldValue.equals(value))
		{
			newValue =
				value;
			
			if (value == null) {
				value =
					NULL_VALUE;
			}
			synchronized (this) {
				_valueMap.put(
					columnName,
					value);
			}
			firePropertyChange(
				columnName,
				oldValue,
				newValue);
		}
	}
	
	// MOMCRecordHistoryInterface implemenatation

	public boolean isPublished()
	{
		boolean
			retVal;
		Boolean
			isPublished;

		retVal =
			false;
		isPublished =
			(Boolean)getValueForColumn("printed");
		// A missing printed value counts as unpublished.
		if(isPublished != null) retVal = isPublished.booleanValue();

		return retVal;
	}

	public void setPublished(boolean flag)
	{
		setValueForColumn("printed",
						  new Boolean(flag));
	}
	
	public boolean isScheduled()
	{
		// An unpublished entry counts as scheduled only if its
		// schedule flag is set and its schedstate is 0.
		
		boolean
			retVal;
		Boolean
			isScheduledObj;
		
		retVal =
			false;
		if (!isPublished()) {
			isScheduledObj =
				(Boolean)getValueForColumn("scheduled");
			if (isScheduledObj != null) {
				retVal =
					isScheduledObj.booleanValue();
			}
			if (retVal) {
				Number
					schedState =
						(Number)getValueForColumn("schedstate");
				// A null schedstate leaves the result set by the scheduled flag.
				if (schedState != null) {
					retVal =
						schedState.intValue() == 0;
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Scheduling also clears printed, because isScheduled is false for a published entry.
	 * Unscheduling leaves printed as it is.
	 */
	public void setScheduled(boolean flag)
	{
		if (flag) {
			setPublished(false);
		}
		setValueForColumn("scheduled",
						  new Boolean(flag));
	}
	
	/**
	 * Asks the bridged record directly, so a crop box set through setCropBox affects this only
	 * after it is committed.
	 */
	public boolean isCropped()
	{
		return bridgedHistoryRecord().isCropped();
	}

	/**
	 * The crop box is loaded outside the lock. A null result is not cached, so the next call loads
	 * again.
	 */
	public MOMCCropBoxInterface getCropBox()
	{
		MOMCCropBoxInterface
			retVal;

		synchronized(this) {
			if (_cropBox != null) {
				return _cropBox;
			}
		}
		
		retVal =
			loadCropBox();
		synchronized(this) {
			_cropBox =
				retVal;
		}

		return retVal;
	}

	/**
	 * Held in memory only; commitValues writes it to the bridged record.
	 */
	public void setCropBox(MOMCCropBoxInterface cropBox)
	{
		synchronized(this) {
			_cropBox =
				cropBox;
		}
	}
	
	/**
	 * Commits the cached values, submits the bridged record under its lock through the task
	 * processor, then reflects the edits with EDITED_OP. A MOMCInvalidFieldException from that
	 * reflection is swallowed. The finally block clears the idler's busy flag even on cancel or
	 * connection errors.
	 */
	public void submitAsHistoryEntry()
		throws MOMCConnectionException,
			   MOMCCanceledException
	{
		if (!commitValues()) {
			return;
		}
		
		MOMerHistoryRecord
			bridgedRec =
				bridgedHistoryRecord();
		MOMerCancelIdler
			idler =
				cancelIdler();

		try {
			idler.setIsPerformingOperation(true);
			synchronized (bridgedRec) {
				MOMerRecordSetTaskProcessor.Task
					task =
						new MOMerRecordSetTaskProcessor.Task() {
						public MOMerRecordSetTaskProcessor.
							TaskStateInterface getState()
						{
							return null;
						}
						public Object performTask()
							throws Exception
						{
							bridgedRec.submit(idler,
											  null);
							return null;
						}
					};
				executeConnectionExceptionTask(task);
			}
			reflectHistoryEditsInRecordFieldsIfNeeded(
				this,
				record(),
				EDITED_OP);
		} catch (MOMCInvalidFieldException ife) {
		} finally {
			idler.setIsPerformingOperation(false);
		}
	}

	/**
	 * Same commit and submit sequence as a history entry, but the owning record is not updated.
	 */
	public void submitAsScheduleEntry()
		throws MOMCConnectionException,
			   MOMCCanceledException
	{
		if (!commitValues()) {
			return;
		}
		
		MOMerHistoryRecord
			bridgedRec =
				bridgedHistoryRecord();
		MOMerCancelIdler
			idler =
				cancelIdler();

		try {
			idler.setIsPerformingOperation(true);
			synchronized (bridgedRec) {
				MOMerRecordSetTaskProcessor.Task
					task =
						new MOMerRecordSetTaskProcessor.Task() {
						public MOMerRecordSetTaskProcessor.
							TaskStateInterface getState()
						{
							return null;
						}
						public Object performTask()
							throws Exception
						{
							bridgedRec.submitSchedule(idler,
													  null);
							return null;
						}
					};
				executeConnectionExceptionTask(task);
			}
		} finally {
			idler.setIsPerformingOperation(false);
		}
	}
	
	/**
	 * No values are committed before deleting. After the bridged delete, a published entry clears
	 * the mirrored fields through DELETED_OP. isPublished then reads the cached printed value, or
	 * loads it from the bridged record.
	 */
	public void delete()
		throws MOMCConnectionException,
			   MOMCCanceledException
	{
		MOMerHistoryRecord
			bridgedRec =
				bridgedHistoryRecord();
		MOMerCancelIdler
			idler =
				cancelIdler();

		try {
			idler.setIsPerformingOperation(true);
			synchronized (bridgedRec) {
				MOMerRecordSetTaskProcessor.Task
					task =
						new MOMerRecordSetTaskProcessor.Task() {
						public MOMerRecordSetTaskProcessor.
							TaskStateInterface getState()
						{
							return null;
						}
						public Object performTask()
							throws Exception
						{
							bridgedRec.delete(idler, null);
							return null;
						}
					};
				executeConnectionExceptionTask(task);
			}
			if (isPublished()) {
				reflectHistoryEditsInRecordFieldsIfNeeded(
					this,
					record(),
					DELETED_OP);
			}
		} catch (MOMCInvalidFieldException ife) {
		} finally {
			idler.setIsPerformingOperation(false);
		}
	}

	// MOMerRecordHistory impl.
	
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		synchronized(_listenerList) {
			_listenerList.add(
				PropertyChangeListener.class,
				l);
		}
	}
	
	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		synchronized(_listenerList) {
			_listenerList.remove(
				PropertyChangeListener.class,
				l);
		}
	}
	
	/**
	 * Returns without an event when both values are the same object, including when both are null.
	 * The listener array is captured under its lock, and dispatch runs inline on the event
	 * dispatch thread or is queued there, so listeners always run on that thread.
	 */
	public void firePropertyChange(
		String property,
		Object oldValue,
		Object newValue)
	{
		Object[]
			listeners;

		if (oldValue == newValue) {
			return;
		}
		synchronized(_listenerList) {
			listeners =
				_listenerList.getListenerList();
		}
		Runnable
			dispatcher =
				new _PropertyEventDispatcher(
					this,
					listeners,
					property,
					oldValue,
					newValue);
		if (EventQueue.isDispatchThread()) {
			dispatcher.run();
		} else {
			SwingUtilities.invokeLater(dispatcher);
		}
	}
	
	/**
	 * Fixed in _init from the history entry id cast to int, so two entries that equals matches by
	 * id share a hash code.
	 */
	public int hashCode()
	{
		return _hashCode;
	}

	/**
	 * Equality compares the full history entry ids of the bridged records.
	 */
	public boolean equals(Object other)
	{
		if (other == this) {
			return true;
		} else if (other instanceof MOMerRecordHistory) {
			 return
				 (bridgedHistoryRecord().getHistoryEntryId() ==
				  ((MOMerRecordHistory)other).
				  bridgedHistoryRecord().getHistoryEntryId());
		} else {
			return false;
		}
	}
	
	/**
	 * Null maps to null, and a value already of the schema's type is returned unchanged. Any other
	 * value is converted through its toString form; for example, a String "42" for a numeric field
	 * is parsed, while an existing Long passes through.
	 */
	protected static Object coerceValueToObjectType(
		Object value,
		MOMCFieldSchemaInterface schema)
	{
		Object
			retVal;
		Class
			dataType;
		
		retVal =
			null;
		if (value != null) {
			dataType =
				schema.getDataType();
			if(!dataType.isInstance(value)) {
				return
					MOMerCoercionUtilities.
					coerceStringValueToObject(
						value.toString(),
						schema);
			} else {
				retVal =
					value;
			}
		}

		return retVal;
	}

	protected static String coerceValueToString(
		Object value,
		MOMCFieldSchemaInterface schema)
	{
		return
			MOMerCoercionUtilities.coerceValueObjectToString(
				value,
				schema);
	}

	/**
	 * Turns XML-escaped text into plain text by streaming the string's UTF-8 bytes. On failure it
	 * prints the stack trace and returns the input unchanged.
	 */
	protected String decodeMarkup(String str)
	{
		if (str == null) {
			return null;
		}
		
		if (str.length() == 0) {
			return str;
		}
		
		try {
			MOXmlEscapingToTextInputStream
				is;
			is =
				new MOXmlEscapingToTextInputStream(str.getBytes("UTF-8"));
			return MOXmlEscapingToTextInputStream.createStringFromStream(is);
		} catch (Exception ex) {
		    ex.printStackTrace();
		}

		return str;
	}

	protected Object executeConnectionExceptionTask(
		MOMerRecordSetTaskProcessor.Task task)
		throws MOMCConnectionException,
			   MOMCCanceledException
	{
		// Cancel and connection errors are rethrown; any other failure is printed and rethrown unchecked.
		try {
			// RuntimeException and Error are rethrown as they are, and other checked throwables
			// are wrapped in RuntimeException. Connection errors are printed before they are
			// rethrown, but cancellations are not.
			return connection().getRecordSetTaskProcessor().performTask(task);
		} catch (MOMCCanceledException cne) {
			throw cne;
		} catch (MOMCConnectionException ce) {
			ce.printStackTrace();
			throw ce;
		} catch (Throwable t) {
			t.printStackTrace();
			if (t instanceof RuntimeException) {
				throw (RuntimeException)t;
			}
			if (t instanceof Error) {
				throw (Error)t;
			}
			throw new RuntimeException(t);
		}
	}

	/**
	 * Needs the owning record. It reads pixels320, lines330 and bitflags from that record and asks
	 * the bridged record to fill a new crop box. It returns null if there is no record, if the
	 * bridged call returns null, or if a connection or invalid-field exception is printed.
	 */
	protected MOMCCropBoxInterface loadCropBox()
	{
		MOMCCropBoxInterface
			retVal;
		MOMCRecordInterface
			rec;
		
		retVal =
			null;
		rec =
			record();
		if (rec != null) {

			MOMerHistoryRecord
				bridgedRec =
					bridgedHistoryRecord();

			try {
				synchronized (bridgedRec) {
					MOMerCropBox
						bridgedCrop;
					bridgedCrop =
						new MOMerCropBox(
							connection().getBridgedServer().
							getMeasurementPrefsRef());
					
					Number
						pixels320 =
							(Number)rec.valueForField("pixels320"),
						lines330 =
							(Number)rec.valueForField("lines330"),
						bitFlags =
							(Number)rec.valueForField("bitflags");
					
					if (bridgedRec.getCropBox(bridgedCrop,
											  pixels320.longValue(), 
											  lines330.longValue(),
											  bitFlags.longValue()) !=
						null)
					{
						retVal =
							new MOMerCropBoxImpl(
								connection(),
								bridgedCrop);
					}
				}
			} catch (MOMCConnectionException ce) {
				ce.printStackTrace();
			} catch (MOMCInvalidFieldException ife) {
				ife.printStackTrace();
			}
		}
		
		return retVal;
	}

	protected Boolean loadPublished()
	{
		MOMerHistoryRecord
			bridgedRec =
				bridgedHistoryRecord();
		synchronized (bridgedRec) {
			return new Boolean(bridgedRec.isPublished());
		}
	}

	protected String loadValueForColumn(String columnName)
	{
		String
			retVal;
		MOMerHistoryRecord
			bridgedRec =
				bridgedHistoryRecord();
		synchronized (bridgedRec) {
			retVal =
				bridgedRec.getCharColumn(columnName);
		}
		
		return retVal;
	}

	protected void storeCropBox(MOMCCropBoxInterface cropBox)
	{
		if (cropBox != null) {
			MOMerHistoryRecord
				bridgedRec =
					bridgedHistoryRecord();
			synchronized (bridgedRec) {
				MOMerCropBox
					bridgedCrop =
						((MOMerCropBoxImpl)cropBox).bridgedCropBox();
				bridgedRec.setCropBox(bridgedCrop);
			}
		}
	}

	/**
	 * The printed flag is written through setPublished rather than as a plain boolean column.
	 */
	protected void storePublished(Boolean flag)
	{
		if (flag != null) {
			MOMerHistoryRecord
				bridgedRec =
					bridgedHistoryRecord();
			synchronized (bridgedRec) {
				bridgedHistoryRecord().setPublished(flag.booleanValue());
			}
		}
	}

	/**
	 * Writes every entry in the map, not just changed ones. A null value or the sentinel becomes
	 * an empty string. Booleans go to boolean columns, except "printed" (matched ignoring case),
	 * which goes through storePublished. Any other value is written as its toString, so a Long 42
	 * is stored as "42".
	 */
	protected void storeValuesForColumns(Map valueMap)
	{
		MOMerHistoryRecord
			bridgedRec =
				bridgedHistoryRecord();

		synchronized (bridgedRec) {
			Iterator
				iter =
					valueMap.keySet().iterator();
			while (iter.hasNext()) {
				String
					columnName =
						(String)iter.next();
				Object
					value =
						valueMap.get(columnName);
				if (value == null ||
					value == NULL_VALUE)
				{
					value =
						"";	// Null values are stored as empty
							// strings.
				}
				if (Boolean.class.isInstance(value)) {
					if (columnName.equalsIgnoreCase("printed")) {
						storePublished((Boolean)value);
					} else {
					bridgedHistoryRecord().setBooleanColumn(
						columnName,
						((Boolean)value).booleanValue());
					}
				} else {
					bridgedHistoryRecord().setCharColumn(
						columnName,
						value.toString());
				}
			}
		}
	}
	
	/**
	 * Requires the connection's database to be a MOMerDbProxy; the owning record is looked up by
	 * the bridged record's record id.
	 */
	private void _init(
		MOMerHistoryList owningList,
		MOMerHistoryRecord bridgedRec)
	{
		_bridgedHistoryList =
			owningList;
		_bridgedHistoryRec =
			bridgedRec;
		_hashCode =
			(int)bridgedRec.getHistoryEntryId();
		_record =
			((MOMerDbProxy)connection().getDatabase()).
			getRecordWithIdentifier(bridgedRec.getRecordId());
	}
	
	/**
	 * Null for entries created by MOMerRecordHistoryManager.createHistoryEntry.
	 */
	private MOMerHistoryList
		_bridgedHistoryList;
	private MOMerHistoryRecord
		_bridgedHistoryRec;
	/**
	 * Null until a crop box is loaded or set.
	 */
	private MOMCCropBoxInterface
		_cropBox;
	private int
		_hashCode;
	private EventListenerList
		_listenerList =
			new EventListenerList();
	private MOMCTableSchemaInterface
		_picuseSchema;
	private MOMCRecordInterface
		_record;
	/**
	 * Guarded by this object's lock. It holds both loaded and edited values, and it is not cleared
	 * on commit, so every cached column is written again at each commit.
	 */
	private HashMap
		_valueMap =
			new HashMap();
}
