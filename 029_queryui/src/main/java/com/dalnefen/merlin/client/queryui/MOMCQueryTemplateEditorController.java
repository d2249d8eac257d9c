/*
 * Runs the search template editor dialog for one edit-query-parameters sheet controller. The
 * dialog is built lazily, centered over the connection window, and given this controller as its
 * tree's delegate. A close listener drops the dialog so the next request builds a new one.
 * Commands create a template with a unique localized name, seed it with the sheet's current
 * parameter specifiers and start editing its name, or take the selected template, close the dialog
 * and make that template active in the sheet. The model, realm and window all come from the sheet
 * controller passed to the constructor.
 */
package com.dalnefen.merlin.client.queryui;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderMessageConstants;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.views.MOMCParameterTemplate;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorTree;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorView;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;
import com.dalnefen.views.MOInvalidStateException;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

//###############################################################
public class MOMCQueryTemplateEditorController 
    implements MOMessageValidationInterface,
               MOResponderMessageConstants,
               MOMCQueryResponderMessageConstants
//###############################################################
{
    /**
     * Localization key rather than display text: newQueryTemplateName passes it to the realm's
     * localizer to get the base name for new templates.
     */
    public static final String NEW_QUERY_TEMPLATE_NAME =  "untitled";

    //===========================================================
    // instance variables and outlets
    //===========================================================

    private MOMCQueryTemplateEditorDialog _dialog;
    
    /**
     * Set once by the constructor; the UI realm, the template model and the connection window are
     * all reached through it.
     */
    private MOMCEditQueryParametersSheetController _sheetController; // back pointer
    
    //===========================================================
    // constructors
    //===========================================================
    public MOMCQueryTemplateEditorController(MOMCEditQueryParametersSheetController sheetController)
    {
        super();
        _init(sheetController);
    }

    //===========================================================
    // public instance methods
    //===========================================================
    public MOUIRealm uiRealm() 
    { return editQueryParametersController().uiRealm(); }
    
    public MOMCQueryTemplateEditorDialog queryTemplateEditorDialog()
    {
        // Built only on first use; every getter below that goes through this method creates the
        // dialog as a side effect.
        if (_dialog == null) {
            _dialog = createQueryTemplateEditorDialog();
            // Clearing the field when the window closes makes the next call build and configure a
            // fresh dialog instead of returning the closed one.
            _dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent we)
                    { _dialog = null; }
                });
            // The delegate is set only when a dialog is built, so each new dialog's tree gets this
            // controller once.
            _dialog.parameterTemplateEditorView().parameterTemplateTreeView()
                .setDelegate(this);
        }
        
        return _dialog;
    }

    public MOMCEditQueryParametersSheetController editQueryParametersController()
    { return _sheetController; }

    public MOMCParameterTemplateModel queryTemplateModel()
    { return editQueryParametersController().queryTemplateModel(); }

    public MOMCParameterTemplateEditorView queryTemplateEditorView()
    { return queryTemplateEditorDialog().parameterTemplateEditorView(); }

    public MOMCParameterTemplateEditorTree queryTemplateEditorTree()
    { return
          queryTemplateEditorDialog().parameterTemplateEditorView().parameterTemplateTreeView(); }

    //===========================================================
    // implementation of MOMessageValidationInterface protocol
    //===========================================================
    public boolean validateMessage(String message)
    {
        // Every message is accepted; the call exists so the editor view refreshes its button
        // states each time a message is checked.
        boolean retVal = true;
        MOMCParameterTemplateEditorView editorView =  queryTemplateEditorView();
        editorView.updateButtonStates();
        return retVal;
    }
    
    //===========================================================
    // public commands
    //===========================================================
    public void activateQueryTemplate(Object sender)
    {
        // With nothing selected in the tree the template is null and the command does nothing.
        MOMCParameterTemplate template = 
            queryTemplateModel().selectedParameterTemplateInTree(queryTemplateEditorTree());
        if (template != null) {
            // The dialog is closed before the sheet controller switches to the chosen template.
            queryTemplateEditorDialog().closeWindow();
            MOMCEditQueryParametersSheetController controller = 
                editQueryParametersController();
            controller.setActiveQueryTemplate(template);
            // The parameters view is shown only if it is not already showing; a failure to show it
            // is printed, and the template stays active.
            if (!controller.isShowingEditParametersView()) {
                try {
                    controller.showEditParametersView();
                } catch (MOInvalidStateException ise) {
                    ise.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards to newQueryTemplate and drops the returned template.
     */
    public void addItem(Object sender)
      // implementation of MOResponderMessageConstants message
    { newQueryTemplate(sender); }

    /**
     * The template is added to the model before the specifiers are stored, so an IOException while
     * storing leaves it in the model, prints the trace, skips name editing and still returns it.
     */
    public MOMCParameterTemplate newQueryTemplate(Object sender)
    {
        MOMCParameterTemplate retVal =  null;
        MOMCParameterTemplateModel model = queryTemplateModel();
        retVal = model.addParameterTemplateNamed(newQueryTemplateName());
        try {
            retVal.storeParameterSpecifiers(editQueryParametersController()
                 .getParameterSpecifiers());
            // start editing the name of the new template's tree node
             MOMCParameterTemplateEditorTree tree = queryTemplateEditorTree();
             // Finds the new template's node in the tree's own model and starts in-place editing
             // of its name.
             tree.autoEditNode(model.treeNodeForParameterTemplateInModel(retVal,tree.getModel()));

        } catch (IOException ioe)
            { ioe.printStackTrace(); }
        return retVal;
    }

    //===========================================================
    // protected instance methods
    //===========================================================
    protected MOMCQueryTemplateEditorDialog createQueryTemplateEditorDialog()
        //-- implementation note --
        // Return a new query template editor dialog, centered over the
        // connection window, or null if that window has no root pane.
    {
        JRootPane  pane = editQueryParametersController().
                                  getWindowController().getConnectionDocWindow().getRootPane();
        
        if(pane == null)
          return null;

        MOMCQueryTemplateEditorDialog qtDialog =  null;
        MOMCConnectionDocRealm docRealm =
            MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
        // The dialog is made through the connection document realm by class, then given the shared
        // template model.
        qtDialog = (MOMCQueryTemplateEditorDialog)
            docRealm.createDocWindowOfClass(MOMCQueryTemplateEditorDialog.class);
        qtDialog.setParameterTemplateModel(queryTemplateModel());
        // Centering example: pane screen origin (100,50), pane 800x600, dialog 400x300 gives x =
        // 100 + 400 - 200 = 300 and y = 50 + 300 - 150 = 200.
        Dimension  dSize = qtDialog.getSize();
        Rectangle  pBounds = pane.getBounds();
        Point      dLoc = new Point(pBounds.getLocation());
        SwingUtilities.convertPointToScreen(dLoc, pane);
        dLoc.x += ((pBounds.width/2) - (dSize.width/2));
        dLoc.y += ((pBounds.height/2) - (dSize.height/2));
        qtDialog.setLocation(dLoc);
        
        return qtDialog;
    }

    protected String newQueryTemplateName()
    {
        // Example: with existing names "untitled" and "Untitled 2", the first pass matches
        // "untitled" and tries "untitled 2"; the next pass matches "Untitled 2" (case is ignored)
        // and tries "untitled 3"; the third pass finds nothing and returns it. With no templates
        // the localized base name is returned as is.
        String retVal =
            uiRealm().localizer().localize(this,NEW_QUERY_TEMPLATE_NAME);
        // Search for template name <retVal> already in use and
        // make a unique name.
        MOMCParameterTemplate[] templates =
            queryTemplateModel().orderedParameterTemplates();
        boolean foundMatch = false;
        String original = retVal;
        int count = 1;
        do {
            foundMatch = false;
            // The inner loop stops at the first match; the outer loop then rescans the whole list
            // from the start, so the final name is checked against every template.
            for (int i=0; !foundMatch && i<templates.length; i++) {
                String name = templates[i].templateName();
                if (name.equalsIgnoreCase(retVal)) {
                    foundMatch = true;
                    count++;
                    // Suffixes are built from the original base name, not from the last candidate,
                    // giving "untitled 3" rather than "untitled 2 3".
                    retVal = new StringBuffer(original).append(" ").append(count).toString();
                }
            }
        } while (foundMatch);
        return retVal;
    }

    //===========================================================
    // private instance methods
    //===========================================================
    private void _init(MOMCEditQueryParametersSheetController sheetController)
    { _sheetController = sheetController;  }
}
