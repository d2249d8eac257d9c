package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.merlin.client.outputui.MOMCServerTargetOutputTask;

/**
 * Interface of an object providing access to all the field 
 * resources (schema, current values, etc.) of a production output task.
 * 
 *
 */
public interface MOMCProductionTaskFieldResourcesInterface {

	/** 
	 * Commits all cached values.
	 */
	public void commitCachedValues();
	
	/**
	 * Returns the task whose fields these resources describe.
	 */
	public MOMCServerTargetOutputTask getOutputTask();

	/** Returns field-level resources for the field with the specified name
	 * (if there is such a field, i.e., if there is a field with the specified name
	 * in the production profile).
	 * @param fieldName
	 * @return null if there is no field with the specified name
	 */
	public MOMCProductionDataFieldResources getProductionDataFieldResourcesForField(String fieldName);
	
	
	/**
	 * Returns an array of production field resources for the override fields
	 * (custom fields) defined in the profile of this task.
	 */
	public MOMCProductionDataFieldResources[] getProductionDataFieldResources();
	
}
