/*
 * Carries one tree action to its listeners: the tree as source, an event ID, the output target
 * and, for send-records events, the records. The fields are set once in the constructor and only
 * read afterwards.
 */
package com.dalnefen.merlin.client.outputui;

import java.util.Collection;
import java.util.EventObject;

import javax.swing.tree.TreeModel;

/*

 MOMCOutputTargetTreeEvent.java

 This class encapsulates an event dispatched from MOMCOutputTargetTree.

 */

public class MOMCOutputTargetTreeEvent extends EventObject
{
	/**
	 * The dispatcher compares these IDs to choose the listener method. Any other value is
	 * delivered to no method.
	 */
	public static final int SEND_RECORDS_TO_TARGET_EVENT = 1;
	public static final int DELETE_TARGET_EVENT = 2;
	public static final int NEW_TARGET_EVENT = 3;
	
	public MOMCOutputTargetTreeEvent(
		MOMCOutputTargetTree tree,
		int eventID,
		Object outputTarget,
		Collection records
	)
	{
		super(tree);
		this._init(eventID,outputTarget,records);
	} /* MOMCOutputTargetTreeEvent() */
	
	public MOMCOutputTargetTree getTree()
	{
		return (MOMCOutputTargetTree)this.getSource();
	} /* End getTree() */
	
	public int getID()
	{
		return _eventID;
	} /* End getID() */
	
	public MOMCOutputTargetTreeModel getModel()
	{
		MOMCOutputTargetTreeModel retVal = null;
		// Read from the tree at call time, so it reflects the model installed now rather than at
		// event creation. It is null when that model is not a MOMCOutputTargetTreeModel.
		TreeModel model = this.getTree().getModel();
		
		if (MOMCOutputTargetTreeModel.class.isInstance(model))
		{
			retVal = (MOMCOutputTargetTreeModel)model;
		}
		return retVal;
	} // End getModel()
	
	public Object getOutputTarget()
	{
		return _outputTarget;
	} /* End getOutputTarget() */
	
	public Collection getRecords()
	{
		return _records;
	} /* End getRecords() */
	
	/**** Private methods ****/
	
	private void _init(int eventID,Object outputTarget,Collection records)
	{
		_eventID = eventID;
		_outputTarget = outputTarget;
		_records = records;
	} /* End _init() */

	/**** Private member variables ****/
	
	private int _eventID;
	private Object _outputTarget;
	private Collection _records;
} /* End MOMCOutputTargetTreeEvent */
