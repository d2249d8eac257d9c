package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.merlin.client.outputui.MOMCAbstractProductionTargetFieldsPanel;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

/**
 * Connects a production target's fields panel to the field resources of the task being edited and
 * decides when output may proceed.
 */
public interface MOMCProductionTargetFieldsControllerInterface {

    /**
     * @return com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface
     */
    public MOMCRemoteOutputTargetInterface getServerTarget();

    /**
     * @return com.dalnefen.merlin.client.outputui.MOMCAbstractProductionTargetFieldsPanel
     */
    public MOMCAbstractProductionTargetFieldsPanel getFieldsPanel();

    /**
     * @return com.dalnefen.merlin.client.outputui.production.MOMCProductionDataConfigManager
     */
    public MOMCProductionDataConfigManager getProductionDataConfigManager();

    /**
     * @return com.dalnefen.merlin.client.outputui.production.MOMCProductionTaskFieldResourcesInterface
     */
    public MOMCProductionTaskFieldResourcesInterface getProductionTaskFieldResources();

    /**
     * @param taskFieldResources the field resources of the production task to edit, or null
     */
    public void setProductionTaskFieldResources(MOMCProductionTaskFieldResourcesInterface taskFieldResources);

    /**
     * Pushes pending editor values into the task's production data without unbinding the editors.
     */
    public void commitFieldValuesToCache();

    /**
     * @param callWhenReadyOrNull callback to notify, or null
     */
    public boolean isReadyToOutput(ReadyToOutputCallback callWhenReadyOrNull);


    public interface ReadyToOutputCallback {

        /**
         * Defines the callback method that this
         * MOMCProductionTargetFieldsControllerInterface can invoke asynchronously
         * when it becomes ready to output.
         *
         * @param sender
         *            this MOMCProductionTargetFieldsControllerInterface
         */
        void readyToOutput(MOMCProductionTargetFieldsControllerInterface sender);

        /**
         * Defines the callback method that this
         * MOMCProductionTargetFieldsControllerInterface can invoke asynchronously when it has
         * been determined that this component will never be ready to output. A
         * component may respond to this message by prompting the user to retry
         * with new field values, etc.
         *
         * @param sender
         *            this MOMCProductionTargetFieldsControllerInterface
         */
        void notReadyToOutput(MOMCProductionTargetFieldsControllerInterface sender);
    }

}
