/*
 * String message names shared by the query UI classes, which pass them as responder messages or
 * use them as button actions. Both delete constants hold the same string "delete", so a receiver
 * sees one message name for either. The other names are spelled like the command methods that
 * handle them, such as activateQueryTemplate and newQueryTemplate.
 */
package com.dalnefen.merlin.client.queryui;

public interface MOMCQueryResponderMessageConstants
{
    public String NEW_QUERY_MESSAGE =  "newQuery";    
    public String EDIT_QUERY_MESSAGE =  "editQuery";    
    public String SAVE_MESSAGE =  "save";    
    public String CANCEL_MESSAGE =  "cancel";    
    public String NEW_QUERY_TEMPLATE_MESSAGE =  "newQueryTemplate";    
    public String SAVE_QUERY_TEMPLATE_MESSAGE =  "saveQueryTemplate";    
    public String SAVE_QUERY_TEMPLATE_AS_DEFAULT_MESSAGE =  
	               "saveQueryTemplateAsDefault";    
    public String ACTIVATE_QUERY_TEMPLATE_MESSAGE =  "activateQueryTemplate";    
    public String DELETE_QUERY_TEMPLATE_MESSAGE =  "delete";    
    public String EDIT_TEMPLATES_MESSAGE =  "editTemplates";    
    public String ADD_SEARCH_GROUP_MESSAGE =  "addSearchGroup";    
    public String DELETE_SEARCH_MESSAGE =  "delete";    
    public String TOGGLE_AUTO_UPDATE_MESSAGE =  "toggleAutoUpdate";    
    public String FIND_MORE_LIKE_THIS_MESSAGE =  "findMoreLikeThis";    
    public String SELECT_QUERY_TO_SAVE_MESSAGE =  "selectQueryToSave";    
}
