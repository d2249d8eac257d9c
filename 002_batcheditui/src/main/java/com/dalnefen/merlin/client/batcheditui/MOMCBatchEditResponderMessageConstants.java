package com.dalnefen.merlin.client.batcheditui;

/**
 * This interface defines the message constants used by the batch edit UI handling
 * responders.
 */
public interface MOMCBatchEditResponderMessageConstants
{
    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to modify all of the currently selected recordss.
     */
    public static final String MODIFY_BATCH_EDIT_RECORDS_MESSAGE = "modifyBatchEditRecords";
    
    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to modify all of the currently selected recordss.
     */
    public static final String BATCH_EDIT_RECORDS_MESSAGE = "batchEditRecords";

    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to save the specified batch edit templates.
     */
    public static final String SAVE_BATCH_EDIT_TEMPLATE_MESSAGE = "saveBatchEditTemplate";
    
    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to save the specified batch edit template with a new
     * name.
     */
    public static final String SAVE_BATCH_EDIT_TEMPLATE_AS_MESSAGE = "saveBatchEditTemplateAs";

    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to save the specified batch edit template, while
     * indicating that the template is to become the default set of parameters
     * for the metadata type.
     */
    public static final String SAVE_BATCH_EDIT_TEMPLATE_AS_DEFAULT_MESSAGE = "saveBatchEditTemplateAsDefault";
    
    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to load the appropriate default metadata type batch
     * edit parameter set.
     */
    public static final String LOAD_DEFAULT_BATCH_EDIT_TEMPLATE_MESSAGE = "loadDefaultBatchEditTemplate";
    
    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to delete the specified batch edit template.
     */
    public static final String DELETE_BATCH_EDIT_TEMPLATE_MESSAGE = "delete";
    
    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to edit the set of batch edit templates.
     */
    public static final String EDIT_BATCH_EDIT_TEMPLATES_MESSAGE = "editBatchEditTemplates";
    
    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to create a new, empty batch edit template.
     */
    public static final String NEW_BATCH_EDIT_TEMPLATE_MESSAGE = "newBatchEditTemplate";

    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to activate the specified batch edit template object.
     */
    public static final String ACTIVATE_BATCH_EDIT_TEMPLATE_MESSAGE = "activateBatchEditTemplate";

    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to clear the protected field for the selected records.
     */
    public static final String CLEAR_PROTECTED_FOR_SELECTED_RECORDS_MESSAGE = "clearProtectedForSelectedRecords";
    
    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to set the protected field for the selected records.
     */
    public static final String SET_PROTECTED_FOR_SELECTED_RECORDS_MESSAGE = "setProtectedForSelectedRecords";
    
    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to clear the right's field for the user's taxonomy.
     */
    public static final String CLEAR_RIGHTS_FOR_SELECTED_RECORDS_MESSAGE = "clearRightsForSelectedRecords";

    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to set the right's field for the user's taxonomy.
     */
    public static final String SET_RIGHTS_FOR_SELECTED_RECORDS_MESSAGE = "setRightsForSelectedRecords";

    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to clear the librarian-checked field for the user's 
     * taxonomy.
     */
    public static final String CLEAR_LIBRARIAN_CHECKED_FOR_SELECTED_RECORDS_MESSAGE = "clearLibrarianCheckedForSelectedRecords";

    /**
     * This message is sent to responders that contain methods that respond to
     * the user's request to set the librarian-checked field for the user's 
     * taxonomy.
     */
    public static final String SET_LIBRARIAN_CHECKED_FOR_SELECTED_RECORDS_MESSAGE = "setLibrarianCheckedForSelectedRecords";
}
