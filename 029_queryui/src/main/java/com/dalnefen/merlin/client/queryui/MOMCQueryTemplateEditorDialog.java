/*
 * A parameter template editor dialog for search templates: it reports a fixed title and fills its
 * content with a query template editor view, built from the realm and template model it is given.
 * That view in turn creates the search template tree.
 */
package com.dalnefen.merlin.client.queryui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorDialog;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;

import java.awt.Container;

//#######################################################
public class MOMCQueryTemplateEditorDialog extends MOMCParameterTemplateEditorDialog
//#######################################################
{
    /**
     * Returned by getDialogTitle; the value is not passed through a localizer here.
     */
    public static final String DEFAULT_TITLE =  "Edit Search Templates";
    
    //===========================================================
    // constructors
    //===========================================================

    public MOMCQueryTemplateEditorDialog()
    { super(); _init(); }

    //===========================================================
    // overridden public instance methods
    //===========================================================
    public String getDialogTitle()
    { return  DEFAULT_TITLE; }

    public Container createViewsForRealmWithModel(MOUIRealm uiRealm, MOMCParameterTemplateModel model)
        //-- implementation note --
        // Implement to build the views within the dialog.
    {
        // The returned view is the dialog's content; the same model is handed on so the view and
        // its tree show that model's templates.
        MOMCQueryTemplateEditorView retVal = new MOMCQueryTemplateEditorView(uiRealm,model);
        return retVal;
    }

    //===========================================================
    // private instance methods
    //===========================================================
    private void _init()
    {
    }
    
}
