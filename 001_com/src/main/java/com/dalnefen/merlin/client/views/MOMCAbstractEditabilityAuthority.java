package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCPrivilegesInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Answers editability questions from the connection's privileges, an application-level enable flag
 * and the current record. Three named fields are decided by their own privilege rather than the
 * general edit rights.
 */
public class MOMCAbstractEditabilityAuthority implements MOMCEditabilityAuthorityInterface{

	public static final String PROTECTED_FIELD = "selectp";
	public static final String LIBRARIAN_CHECKED_FIELD = "librarian";
	public static final String SPECIAL_INSTRUCTIONS_FIELD = "minstr240";


	/**
	 * 
	 * @param connection
	 * @param selectionOwner the (primary) source of the current
	 * 	record we want ot consult for editability computations
	 */
	public MOMCAbstractEditabilityAuthority(
		MOMCConnectionInterface 			connection,
		MOMCSelectionOwnerInterface 	selectionOwner)
	{
		// With no separate authority given, this object reports itself as the source of the events
		// it fires.
		this._init(connection,selectionOwner,this);
	}
	
	/**
	 * 
	 * @param connection
	 * @param selectionOwner the (primary) source of the current
	 * 	record we want ot consult for editability computations
	 */
	public MOMCAbstractEditabilityAuthority(
		MOMCConnectionInterface 			connection,
		MOMCSelectionOwnerInterface 	selectionOwner,
		MOMCEditabilityAuthorityInterface	authority)
	{
		this._init(connection,selectionOwner,authority);
	}
	
	public MOMCConnectionInterface connection()
	{
		return _connection;
	}
	

	public MOMCSelectionOwnerInterface getSelectionOwner()
	{
		return _selectionOwner;
	}
	

	/**
	 * The record set through setCurrentRecord wins while it is still reachable. Once it has been
	 * collected or cleared, the selection owner's selected record is used. Returns null when
	 * neither gives a record.
	 */
	public MOMCRecordInterface getCurrentRecord()
	{
		MOMCRecordInterface 	retVal = null;
		
		/*
		 * check cached record first
		 */
		if (null != this._currentRecordRef){
			retVal = (MOMCRecordInterface)this._currentRecordRef.get();
		}
		
		/*
		 * otherwise fetch from selection owner
		 */
		if (null == retVal){
			MOMCSelectionOwnerInterface selectionOwner = this.getSelectionOwner();
			if (null != selectionOwner){
				MOMCFetchedRecordInfo	recInfo = selectionOwner.getSelectedRecordInfo();
				if (null != recInfo){
					retVal = recInfo.record();
				}
			}
		}
		
		return retVal;
	}
	

	
	/**
	 * @param record
	 */
	public void setCurrentRecord(
		MOMCRecordInterface 		record)
	{
		if (null != record){
			// Held weakly so the authority does not keep a record alive after the view drops it.
			this._currentRecordRef = new WeakReference(record);
		}else{
			this._currentRecordRef = null;
		}
	}
	

	public MOMCEditabilityAuthorityInterface editabilityAuthority()
	{
		return (this._authority);
	}
	
	/**
	 * Enables or disables editing at the application level.  Editing
	 * is still only possible if the current privileges allow access
	 * to edit mode.
	 * 
	 * @param flag
	 */
	public void setEditingEnabled(
		boolean					flag)
	{
		// Fires only on a real change. The very first call always fires, because the flag starts
		// out unset.
		if ((null == _isEditingEnabled) || (flag != _isEditingEnabled.booleanValue())){
			this._isEditingEnabled = (flag) ? Boolean.TRUE : Boolean.FALSE;
			this.fireEditabilityDidChange();
		}
	}
	
	/**
	 * Causes an editability change event to be dispatched to all
	 * registered editability authority listeners.
	 */
	public void fireEditabilityDidChange()
	{
		dispatchEvent(new MOMCEditabilityAuthorityEvent(
			editabilityAuthority(),
			MOMCEditabilityAuthorityEvent.EDITABILITY_DID_CHANGE_EVENT));
	}
	

	
	/**
	 * A field-specific answer, true or false, overrides the general privileges. This method
	 * ignores the application-level enable flag.
	 */
	public boolean hasEditPrivilegesForObject(
		Object			fieldSchema)
	{
		if (fieldSchema instanceof MOMCFieldSchemaInterface){
			MOMCFieldSchemaInterface fSchema = (MOMCFieldSchemaInterface)fieldSchema;
			Boolean	hasTargetedEditability = this.checkFieldForTargetedEditability(fSchema);
			if (null != hasTargetedEditability){
				return hasTargetedEditability.booleanValue();
			}
		}
		return (this.canEditObjects() || this.canEditTextObjects());
	}
	
	public boolean canAccessEditMode()
	{
		MOMCPrivilegesInterface privs = connection().privileges();
		return privs.canEdit() || privs.canEditTextObjects() || privs.canLibrarianCheck() || privs.canProtect() || privs.canUnprotect();
	}
	
	public boolean isEditingEnabled()
	{
		// An unset flag counts as disabled. Privileges can only narrow an enabled flag, never
		// widen it.
		boolean	retVal = ((null != this._isEditingEnabled) && this._isEditingEnabled.booleanValue());
		if (retVal){
			retVal = this.canAccessEditMode();
		}
		return retVal;
	}
	
	public boolean isEditingPermittedForObject(
		Object			fieldSchema)
	{
		
		if (!isEditingEnabled()){
			return false;	// editing disabled at app level
		}
		
		/*
		 * check if editing is allowed at the field/object level
		 */
		if (fieldSchema instanceof MOMCFieldSchemaInterface){
			Boolean	hasTargetedEditability = this.checkFieldForTargetedEditability((MOMCFieldSchemaInterface)fieldSchema);
			// A field-level answer, grant or denial, decides here without the record checks.
			if (null != hasTargetedEditability){
				return hasTargetedEditability.booleanValue(); // decided at field level
			}
		}
		
		/*
		 * check if editing is allowed at the record level
		 */
		MOMCRecordInterface	record = this.getCurrentRecord();
		if (null != record){
			// A text record without text-edit rights still falls to the general edit privilege.
			if (record.getTypeDescriptor().isTextData() && this.canEditTextObjects()){
				return true; // can edit records of this kind
			}else if (this.canEditObjects()){
				return true;	// can edit at the record level
			}
		}
		
		return false;	// unable to edit
	}
	

	
	public MOMCEditabilityAuthorityListenerInterface[] editabiltyListeners()
	{
		// Returns a copy, so listeners may add or remove themselves while an event is being
		// dispatched.
		return (MOMCEditabilityAuthorityListenerInterface[])this._listeners.toArray(
			new MOMCEditabilityAuthorityListenerInterface[this._listeners.size()]);
	}
	
	public void addEditabilityListener(
		MOMCEditabilityAuthorityListenerInterface		l)
	{
		if (null != l){
			this._listeners.add(l);
		}
	}
	
	public void removeEditabilityListener(
		MOMCEditabilityAuthorityListenerInterface		l)
	{
		if (null != l){
			this._listeners.remove(l);
		}
	}


	
	protected boolean canEditObjects()
	{
		return this.connection().privileges().canEdit();
	}
	
	protected boolean canEditSpecialInstructions()
	{
		return this.connection().privileges().canEditSpecialInstructions();
	}
	
	public boolean canEditTextObjects()
	{
		return this.connection().privileges().canEditTextObjects();
	}
	
	protected boolean canLibrarianCheck()
	{
		return this.connection().privileges().canLibrarianCheck();
	}
	
	protected boolean canProtectOrUnprotect()
	{
		return this.connection().privileges().canProtect()
			|| this.connection().privileges().canUnprotect();
	}
	
	/**
	 * Returns null for fields without special handling, TRUE or FALSE for the protected, librarian
	 * and special-instructions fields.
	 */
	protected Boolean checkFieldForTargetedEditability(
		MOMCFieldSchemaInterface		fSchema)
	{
		String fName = fSchema.getName();
		if (MOMCAbstractEditabilityAuthority.LIBRARIAN_CHECKED_FIELD.equals(fName)){
			return this.canLibrarianCheck() ? Boolean.TRUE : Boolean.FALSE;
		}else if (MOMCAbstractEditabilityAuthority.PROTECTED_FIELD.equals(fName)){
			return this.canProtectOrUnprotect() ? Boolean.TRUE : Boolean.FALSE;
		}else if (MOMCAbstractEditabilityAuthority.SPECIAL_INSTRUCTIONS_FIELD.equals(fName)){
			return this.canEditSpecialInstructions() ? Boolean.TRUE : Boolean.FALSE;
		}else{
			return null;
		}
	}
	
	protected void dispatchEvent(
		MOMCEditabilityAuthorityEvent		event)
	{
		int		code = event.getID();
		
		MOMCEditabilityAuthorityListenerInterface[] listeners = this.editabiltyListeners();
		for (int i = 0;i < listeners.length;i++){
			// Only EDITABILITY_DID_CHANGE_EVENT is delivered. Other ids reach no listener.
			switch(code){
				case MOMCEditabilityAuthorityEvent.EDITABILITY_DID_CHANGE_EVENT:
						listeners[i].editabilityDidChange(event);
					break;
			}
		}
	}
	
	/*
	 * local variables
	 */
	private MOMCEditabilityAuthorityInterface			_authority;
	private MOMCConnectionInterface						_connection;
	private WeakReference								_currentRecordRef;
	private Boolean										_isEditingEnabled = null;
	private LinkedList									_listeners = new LinkedList();
	private MOMCSelectionOwnerInterface 				_selectionOwner;
	

	/*
	 * private methods
	 */
	
	private void _init(
		MOMCConnectionInterface 			connection,
		MOMCSelectionOwnerInterface 	selectionOwner,
		MOMCEditabilityAuthorityInterface	authority)
	{
		this._connection = connection;
		this._authority = authority;
		this._selectionOwner = selectionOwner;
	}
}
