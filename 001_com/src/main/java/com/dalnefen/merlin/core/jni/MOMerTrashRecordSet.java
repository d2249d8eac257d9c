/*
 * Adds undelete to a result set over trashed records. undelete packages the work as a task bound
 * to the set's execution context and passes it to executeTask. When the task runs, it converts the
 * given records to a select set and asks the archiver to undelete them, with the cancel idler
 * flagged as busy during the work.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCTrashRecordSetInterface;

import java.util.Set;

class MOMerTrashRecordSet
		extends MOMerResultSet implements MOMCTrashRecordSetInterface
	{
	public MOMerTrashRecordSet(MOMerConnection connection, MOMerRecordset recordset)
		{
		super(connection, recordset);
		_init();
		}
		
	
	public MOMerTrashRecordSet(MOMerConnection conn, MOMerRecordset recordset, int fetchDirection)
			{
			super(conn, recordset, fetchDirection);
			_init();
			}
			
	
	public MOMerTrashRecordSet(MOMerConnection conn, MOMerRecordset recordset, int fetchDirection, int recordsetType)
			{
			super(conn, recordset, fetchDirection, recordsetType);
			_init();
			}
			
	
	/**
	 * The anonymous task captures records and context, so both must be effectively final.
	 */
	public void undelete(Set records) throws MOMCCanceledException, MOMCException
		{
		// wrapper for this, passing in all dependancies now being held...
		MOMerRecordSetTaskProcessor.TaskStateInterface context = getExecutionContext();
		MOMerRecordSetTaskProcessor.Task task = 
										new MOMerRecordSetTaskProcessor.Task() {
				      	    	public MOMerRecordSetTaskProcessor.TaskStateInterface getState() { return context; }
				        			
				        			public Object performTask() throws Exception
				        				{
				        				// Local for convenience...
				        				MOMerArchiver archiver = getBridgedArchiver();
				        				// The archiver and idler are read when the task runs, not
				        				// when undelete is called.
				        				MOMerCancelIdler idler = cancelIdler();

				        				try
				        					{
				        					MOMerSelectSet selectSet = MOMerSelectSet.fromSet(records);

				        					// The busy flag is set only after the select set is
				        					// built; the finally block clears it on every exit,
				        					// including when fromSet or the archiver throws.
				        					idler.setIsPerformingOperation(true);
				        					archiver.undeleteRecords(selectSet, idler, null);

				        					// The task has no result; undelete reports failure
				        					// only through exceptions.
				        					return null;
				        					}
				        				finally
				        					{
				        					idler.setIsPerformingOperation(false);
				        					}
				        				}
				        			};
				        			
		executeTask(task);
		}
		
	
//
//////////////////////////////////////////////////////////////////// 
// private...
//////////////////////////////////////////////////////////////////// 
//
	private void _init()
		{
		}
		
	
	};
