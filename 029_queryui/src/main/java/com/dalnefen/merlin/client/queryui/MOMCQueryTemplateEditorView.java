/*
 * Template editor view for search templates: it replaces the base view's tree with a
 * MOMCQueryTemplateEditorTree and sets what the add and remove buttons send. The add button sends
 * the new-template message through the realm's responder context, where a handler like the
 * controller's newQueryTemplate can take it. The remove button sends the delete message straight
 * to this view's tree. Both trees and buttons are reached through superclass accessors.
 */
package com.dalnefen.merlin.client.queryui;

import com.dalnefen.app.MOFirstResponderAction;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorTree;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorView;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;

//#######################################################################
public class MOMCQueryTemplateEditorView 
    extends MOMCParameterTemplateEditorView
      implements MOMCQueryResponderMessageConstants
//#######################################################################
{
    //===========================================================
    // constructors
    //===========================================================
    public MOMCQueryTemplateEditorView(
                                       MOUIRealm realm,
                                       MOMCParameterTemplateModel queryTemplateModel)
    {
        super(realm,queryTemplateModel);
        _init();
    }
    
    //===========================================================
    // overridden public instance methods
    //===========================================================
    public MOResponderAction getAddButtonResponderAction()
    {
        // A first-responder action is routed through the realm's responder context, not to a fixed
        // target.
        return new MOFirstResponderAction(getAddButton(),
                NEW_QUERY_TEMPLATE_MESSAGE,
                uiRealm().responderContext());
    }
    
    /**
     * This action names the tree view as its target, so "delete" goes straight to the tree rather
     * than through the responder context.
     */
    public MOResponderAction getRemoveButtonResponderAction() 
      { return
          new MOResponderAction(getRemoveButton(),
             DELETE_QUERY_TEMPLATE_MESSAGE,
             parameterTemplateTreeView());
      }
    
    //===========================================================
    // overridden protected instance methods
    //===========================================================
    protected MOMCParameterTemplateEditorTree createParameterEditorTemplateTree()
      {
        // The tree is built on the template model's own tree model, so it shows the templates held
        // by that model.
        return new
           MOMCQueryTemplateEditorTree(uiRealm(),parameterTemplateModel().parameterTemplateTreeModel());
      }
    
    //===========================================================
    // private instance methods
    //===========================================================
    private void _init()
    { }

}
