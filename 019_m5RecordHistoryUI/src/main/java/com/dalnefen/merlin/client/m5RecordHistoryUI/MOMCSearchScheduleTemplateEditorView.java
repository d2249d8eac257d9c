/*
 * Specializes the generic parameter template editor for search schedule templates by supplying its
 * add and remove button actions, its header text and its tree subclass. The add action is resolved
 * through the realm's responder context, while the remove action is bound straight to the editor's
 * tree view.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOFirstResponderAction;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorTree;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorView;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;

/**
 * Editor view for search schedule parameter templates.
 */
public class MOMCSearchScheduleTemplateEditorView extends MOMCParameterTemplateEditorView 
    implements MOMCSearchScheduleResponderMessageConstants
{
    public MOMCSearchScheduleTemplateEditorView( MOUIRealm uiRealm, 
                                                 MOMCParameterTemplateModel ssModel )
    {
        super( uiRealm, ssModel );
        _init();
    }


    public MOResponderAction getAddButtonResponderAction( )
    {
        // The add button sends "newSearchScheduledTemplate", and the receiver is found through the
        // realm's responder context rather than being a fixed object as in the remove action
        // below.
        return new MOFirstResponderAction( getAddButton(),
                                           "newSearchScheduledTemplate",
                                           uiRealm().responderContext() );
    }

    public MOResponderAction getRemoveButtonResponderAction( )
    {
        // The remove button sends "delete" directly to this editor's parameter template tree view.
        return new MOResponderAction( getRemoveButton(),
                                      "delete",
                                      parameterTemplateTreeView() );
    }

    public String getHeaderLabelText( )
    {
        return HEADER_LABEL;
    }


    /**
     * Inserts an appropriate specialized MOMCParameterTemplateEditorTree
     * subclass when necessary.
     */
    protected MOMCParameterTemplateEditorTree createParameterEditorTemplateTree( )
    {
        // Builds the search-schedule-specific tree over the tree model held by this view's
        // parameter template model.
        return new MOMCSearchScheduleTemplateEditorTree( uiRealm(), parameterTemplateModel().parameterTemplateTreeModel() );
    }


    private void _init( )
    {
        // nothing...for now
    }


    public static final String HEADER_LABEL = "Search Schedule Templates";
}


/* end MOMCSearchScheduleTemplateEditorView.java */
