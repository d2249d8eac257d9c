/*
 * Holds the responder message names for scheduled-search templates. These exact strings are sent
 * through the responder chain or given to menu updaters, and they match handler method names such
 * as activateSearchScheduledTemplate.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

public interface MOMCSearchScheduleResponderMessageConstants {
    public static final String DELETE_SEARCH_SCHEDULED_TEMPLATE_MESSAGE = "delete";
    public static final String EDIT_SEARCH_SCHEDULED_TEMPLATES_MESSAGE = "editSearchScheduledTemplates";
    public static final String NEW_SEARCH_SCHEDULED_TEMPLATE_MESSAGE = "newSearchScheduledTemplate";
    public static final String SEARCH_SCHEDULED_MESSAGE = "searchScheduled";
    public static final String SHOW_SCHEDULE_MESSAGE = "showSchedule";
    /**
     * Sent by the template tree and by the templates menu items; the template editor controller's
     * activateSearchScheduledTemplate method handles it.
     */
    public static final String ACTIVATE_SEARCH_SCHEDULED_TEMPLATE_MESSAGE = "activateSearchScheduledTemplate";
    public static final String SAVE_SEARCH_SCHEDULED_TEMPLATE_MESSAGE = "saveSearchScheduledTemplate";
    public static final String SAVE_SEARCH_SCHEDULED_TEMPLATE_AS_MESSAGE = "saveSearchScheduledTemplateAs";

    public static final String LOAD_DEFAULT_SEARCH_SCHEDULED_TEMPLATE_MESSAGE = "loadDefaultSearchScheduledTemplate";
    public static final String SAVE_SEARCH_SCHEDULED_TEMPLATE_AS_DEFAULT_MESSAGE =
        "saveSearchScheduledTemplateAsDefault";
}
