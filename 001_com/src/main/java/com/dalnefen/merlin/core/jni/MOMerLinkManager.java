/*
 * Performs link operations for one connection by delegating to the MOMerLinkUtils held by the
 * connection's bridged server. Each public operation marks the cancel idler as busy, passes it to
 * the native call so the user can cancel, and clears the flag in a finally block. Linking and
 * unlinking run as tasks on the connection's record-set task processor. createRecordSet wraps the
 * native link recordset together with an updater that rebuilds it for the same record.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCLinkManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

import java.util.Iterator;
import java.util.Set;

class MOMerLinkManager extends MOMerCancelableObject implements MOMCLinkManagerInterface
{
	public MOMerLinkManager( MOMerConnection connection )
	{
		super( connection );

		_init();
	}

	// MOMerLinkManager public instance methods
	//----------------------------------------------------------------------------------------

	public MOMerServer getBridgedServer()
	{
		return connection().getBridgedServer();
	}

	public MOMerLinkUtils getLinkUtils()
	{
		try
		{
			// On MOMCException the stack trace is printed and null is returned; no exception is
			// thrown.
			return getBridgedServer().getLinkUtilsRef();
		}
		catch ( MOMCException ce )
		{
			ce.printStackTrace();
			return null;
		}
	}

	public MOMCRecordSetInterface createRecordSet( MOMCRecordInterface record )
		throws MOMCCanceledException, MOMCException
	{
		MOMCRecordSetInterface retVal = null;

		MOMerCancelIdler idler = cancelIdler();
		try
		{
			// The flag is set before the native call and always reset in finally, even when the
			// call throws.
			idler.setIsPerformingOperation( true );
			MOMerRecordset bridgeRecordset =
				getLinkUtils().getLinkRecordset( record.identifier(), idler, null );

			retVal =
				connection().getRecordSetFactory().createWrappedRecordSet(
					bridgeRecordset, 1, new MOMerLinkRecordSetUpdater( this, record ) );
		}
		finally
		{
			idler.setIsPerformingOperation( false );
		}

		return retVal;
	}

	// MOMCLinkManagerInterface methods
	//----------------------------------------------------------------------------------------

	public MOMCRecordSetInterface getRecordSetForRecord( MOMCRecordInterface record )
		throws MOMCCanceledException, MOMCException
	{
		return createRecordSet( record );
	}

	public void linkRecords( final Set records ) throws MOMCCanceledException, MOMCException
	{
		MOMerCancelIdler idler = cancelIdler();
		try
		{
			idler.setIsPerformingOperation( true );
			MOMerRecordSetTaskProcessor.Task task =
				new MOMerRecordSetTaskProcessor.Task()
				{
					public MOMerRecordSetTaskProcessor.TaskStateInterface getState() { return null; }
					public Object performTask() throws Exception
					{
						getLinkUtils().linkItems( MOMerSelectSet.fromSet( records ), idler, null );
						return null;
					}
				};

			// performTask runs the task; cancellation and MOMCException are rethrown unchanged
			// below.
			connection().getRecordSetTaskProcessor().performTask( task );
		}
		catch ( MOMCCanceledException ce )
		{
			throw ce;
		}
		catch ( MOMCException e )
		{
			throw e;
		}
		catch ( Throwable t )
		{
			t.printStackTrace();
		}
		finally
		{
			idler.setIsPerformingOperation( false );
		}
	}

	public void unlinkRecords( final Set records ) throws MOMCCanceledException, MOMCException
	{
		MOMerCancelIdler idler = cancelIdler();
		try
		{
			idler.setIsPerformingOperation( true );
			MOMerRecordSetTaskProcessor.Task task = new MOMerRecordSetTaskProcessor.Task()
			{
				public MOMerRecordSetTaskProcessor.TaskStateInterface getState()
				{
					return null;
				}

				public Object performTask() throws Exception
				{
					// Several records are unlinked as one selection set, while a single record is
					// unlinked by its identifier. An empty set does nothing.
					if ( records.size() > 1 )
					{
						getLinkUtils().unlinkItems( MOMerSelectSet.fromSet( records ), idler, null );
					}
					else
					{
						Iterator iter = records.iterator();
						if ( iter.hasNext() )
						{
							MOMCRecordInterface rec = (MOMCRecordInterface) iter.next();
							getLinkUtils().unlinkItemWithIdentifier( rec.identifier(), idler, null );
						}
					}

					return null;
				}
			};

			connection().getRecordSetTaskProcessor().performTask( task );
		}
		catch ( MOMCCanceledException ce )
		{
			throw ce;
		}
		catch ( MOMCException e )
		{
			throw e;
		}
		catch ( Throwable t )
		{
			t.printStackTrace();
		}
		finally
		{
			idler.setIsPerformingOperation( false );
		}
	}

	// MOMerLinkManager private instance methods
	//----------------------------------------------------------------------------------------

	private void _init()
	{
	}
}
