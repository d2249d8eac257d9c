/*
 * An output task for a remote server target that carries a lazily created production parameter set
 * and a crop flag, which the processor may overwrite after the production sheet. getOutputOptions
 * adds the parameter values to the inherited options. requestOutputOperation then sends either the
 * task's video edit or its record to the output manager, together with the output filename and
 * those options.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionDataParameterSet;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCOutputManagerInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;
import com.dalnefen.merlin.core.MOMCVideoEditInterface;
import com.dalnefen.merlin.core.MOMCVideoEditOutputManagerInterface;

import java.util.Map;

public class MOMCServerTargetOutputTask extends MOMCOutputTask 
{
	public MOMCServerTargetOutputTask( MOMCOutputResourcesInterface outputResources,
											MOMCFetchedRecordInfo recordInfo,
											boolean cropOnOutputFlag,
											MOMCRemoteOutputTargetInterface target )
	{
		super( outputResources, recordInfo, cropOnOutputFlag, target );
		// Stores the crop flag in this class's own field so setShouldCropOnOutput can change it
		// later; both constructors do this.
		_init( cropOnOutputFlag );
	}
	
	
	public MOMCServerTargetOutputTask( MOMCOutputResourcesInterface outputResources,
											MOMCFetchedRecordInfo recordInfo,
											boolean cropOnOutputFlag,
											MOMCRemoteOutputTargetInterface target,
											MOMCOutputTaskFilenameAuthorityInterface fnameAuthority,
											Map options)
	{
		super( outputResources, recordInfo, cropOnOutputFlag, target, fnameAuthority, options );
		_init( cropOnOutputFlag );
	}
	

	/**
	 * A hook that returns a new parameter set; getProductionData calls it only when no set has
	 * been stored yet.
	 */
	public MOMCProductionDataParameterSet createProductionData()
	{
		MOMCProductionDataParameterSet retVal = new MOMCProductionDataParameterSet();
		return retVal;
	}
	
	
	public MOMCProductionDataParameterSet getProductionData()
	{
		if (_productionData == null)
		{
			setProductionData( createProductionData() );
		}
		return _productionData;
	}
	

	public void setProductionData( MOMCProductionDataParameterSet data )
	{
		_productionData = data;
	}
	
	
	public void setShouldCropOnOutput( boolean flag )
	{
		_cropOnOutputFlag = flag;
	}

	
	public boolean shouldCropOnOutput()
	{
		return _cropOnOutputFlag;
	}


	public Map getOutputOptions()
	{
		Map retVal = super.getOutputOptions();
		// Because getProductionData creates a set when none exists, the options always carry the
		// "productionParameters" entry.
		retVal.put( "productionParameters", getProductionData().getParameterValueMap() );
		return retVal;
	}

	
	public Object requestOutputOperation() 	throws MOMCConnectionException, MOMCCanceledException,
														MOMCInvalidFieldException
	{
		MOMCOutputManagerInterface outputManager = outputManager();
		MOMCVideoEditInterface videoEdit = getVideoEdit();
		// The video-edit path is taken only when a video edit exists and video edits can be
		// output. It relies on the output manager also being a
		// MOMCVideoEditOutputManagerInterface, or the cast fails.
		if ((videoEdit != null) && canOutputVideoEdits() )
		{
			return ((MOMCVideoEditOutputManagerInterface)outputManager).requestOutputForVideoEditWithName( videoEdit, (MOMCRemoteOutputTargetInterface)target(), getOutputFilename(), getOutputOptions() );
		}
		else
		{
			// Otherwise the task's record is sent.
			return outputManager().requestOutputForRecordWithName( record(), (MOMCRemoteOutputTargetInterface)target(), getOutputFilename(), getOutputOptions() );
		}
	}
	
	
	//**************************************************************
	// PRIVATE
	//**************************************************************
	
	private void _init( boolean cropOnOutputFlag )
	{
		_cropOnOutputFlag = cropOnOutputFlag;
	}
	
	
	private MOMCProductionDataParameterSet _productionData;
	private boolean _cropOnOutputFlag;
}
