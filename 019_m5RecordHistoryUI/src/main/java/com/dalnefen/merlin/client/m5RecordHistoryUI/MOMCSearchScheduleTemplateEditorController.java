/*
 * Manages the dialog for editing scheduled-search templates and links it to the parameter sheet
 * controller. The dialog is built on first request, centred over the connection window and made
 * the delegate target of the template tree. Closing the dialog sets the field to null, so the next
 * request builds a new one. Activating a template closes the dialog and applies the template to
 * the sheet, and if the sheet is hidden it later posts the scheduled-search message. New templates
 * get unique names and start with the sheet's current specifiers.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderMessageConstants;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCParameterTemplate;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorTree;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorView;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class MOMCSearchScheduleTemplateEditorController implements MOMessageValidationInterface,
                                                               MOResponderMessageConstants, MOMCSearchScheduleResponderMessageConstants {

    //This variable name must be the same as the variable name in the resources file corresponding to the localization of
    //"New Template"
    public static final String NEW_TEMPLATE_NAME = "untitled";



    /**
     * Only stores the collaborators; the dialog is not created until
     * searchScheduleTemplateEditorDialog() is first called.
     */
    public MOMCSearchScheduleTemplateEditorController(MOMCDatabaseViewWindowControllerInterface winController,
                                              MOMCParameterTemplateModel ptModel,
                                              MOMCSearchScheduleParameterSheetController paramEditor) {
        _init(winController, ptModel, paramEditor);
    }

    public MOUIRealm uiRealm() {
        return getWindowController().uiRealm();
    }



    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
        return _winController;
    }



    public MOMCSearchScheduleParameterSheetController searchScheduleParameterController () {
        return _paramEditorController;
    }



    public MOMCSearchScheduleTemplateEditorDialog searchScheduleTemplateEditorDialog() {
        // Every accessor for the editor view or tree goes through here, so touching either one
        // builds the dialog if it is absent.
        if (_dialog == null) {
            _dialog = createTemplateEditorDialog();
            _dialog.setUIRealm(uiRealm());
            _dialog.setParameterTemplateModel(searchScheduleTemplateModel());
            _dialog.addWindowListener( new WindowAdapter() {
                public void windowClosed(WindowEvent we) {
                    // Clearing the field when the window closes makes the next request build and
                    // position a new dialog.
                    _dialog = null;
                }
            } );
            // Since this will be passed messages.  We want it to delegate the messages as they arrive.
            _dialog.parameterTemplateEditorView().parameterTemplateTreeView()
                .setDelegate(this);

            // After we set the delegate, position the dialog.

            positionTemplateEditorDialog(_dialog);
            // Marks that this controller built a dialog, which finalize uses to decide on
            // disposal; the flag is never reset.
            _didCreateDialog = true;
        }

        return _dialog;
    }



    public MOMCParameterTemplateModel searchScheduleTemplateModel() {
        return _ptModel;
    }



    public MOMCParameterTemplateEditorView searchScheduleTemplateEditorView() {
        return searchScheduleTemplateEditorDialog().parameterTemplateEditorView();
    }



    public MOMCParameterTemplateEditorTree searchScheduleTemplateEditorTree() {
        return searchScheduleTemplateEditorDialog().parameterTemplateEditorView().parameterTemplateTreeView();
    }



    /**
     * Always returns true, so no message is ever refused; the call is used only to refresh the
     * editor's button states.
     */
    public boolean validateMessage(final String message) {
        boolean retVal = true;

        searchScheduleTemplateEditorView().updateButtonStates();

        return retVal;
    }



    public void activateSearchScheduledTemplate(Object sender) {
        MOMCParameterTemplate template = searchScheduleTemplateModel()
            .selectedParameterTemplateInTree(searchScheduleTemplateEditorTree());
        // Nothing happens when no template is selected in the tree.
        if ( template != null ) {
            searchScheduleTemplateEditorDialog().closeWindow();
            MOMCSearchScheduleParameterSheetController controller = searchScheduleParameterController();
            controller.setActiveTemplate(template);
            // If the sheet is already showing, setActiveTemplate has already reloaded its
            // specifiers. Otherwise the scheduled-search message is posted after the current event
            // handler returns, with the anonymous Runnable as its sender.
            if ( !controller.isShowingEditParametersView() ) {
                // Pass the message after this event handler has returned.
                SwingUtilities.invokeLater( new Runnable() {
                    public void run()
                    {
                        uiRealm().responderContext().rootContext().passMessageFrom(
                            SEARCH_SCHEDULED_MESSAGE, this );
                    }
                } );
            }
        }
    }



    /**
     * A message entry point that returns nothing; it shares newTemplate with
     * newSearchScheduledTemplate.
     */
    public void addItem(Object sender) {
        newTemplate(sender);
    }



    public MOMCParameterTemplate newSearchScheduledTemplate(Object sender) {
        return newTemplate(sender);
    }



    public MOMCParameterTemplate newTemplate(Object sender) {
        MOMCParameterTemplate template = null;

        MOMCParameterTemplateModel model = searchScheduleTemplateModel();
        // The template is added to the model first, so it stays there even if storing its
        // specifiers fails.
        template = model.addParameterTemplateNamed(newTemplateName());
        try {
            // The new template starts with the sheet's current specifiers, and its tree node is
            // then opened for in-place editing.
            template.storeParameterSpecifiers(searchScheduleParameterController().getParameterSpecifiers());
            MOMCParameterTemplateEditorTree tree = searchScheduleTemplateEditorTree();
            tree.autoEditNode(model.treeNodeForParameterTemplateInModel(template, tree.getModel()));
        } catch ( IOException ioe ) {
            ioe.printStackTrace();
        }

        return template;
    }



    /**
     * Close the window in which we are presenting
     */
    public void terminate() {
        // Removes the dialog from the document realm; _dialog itself is cleared only by the
        // window-closed listener.
        deleteDialog(_dialog);
    }



    ////////////////////////////////////////////////////////////
    // Overrides of Object
    ////////////////////////////////////////////////////////////
    protected void finalize() throws Throwable {
        // Disposes the dialog only if it still exists and this controller created one, then drops
        // every reference.
        if ( _dialog != null ) {
            if (_didCreateDialog) {
                _dialog.dispose();
            }
        }
        _dialog = null;
        _winController = null;
        _paramEditorController = null;
        _ptModel = null;
        super.finalize();
    }



    ////////////////////////////////////////////////////////////
    // Protected interface
    ////////////////////////////////////////////////////////////
    protected MOMCSearchScheduleTemplateEditorDialog createTemplateEditorDialog() {
        // The dialog is created as a document window of the realm, and deleteDialog removes it
        // from the same realm.
        MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
        MOMCSearchScheduleTemplateEditorDialog retVal = (MOMCSearchScheduleTemplateEditorDialog) docRealm
            .createDocWindowOfClass(MOMCSearchScheduleTemplateEditorDialog.class);
        return retVal;
    }



    protected void deleteDialog(MOWindow dialog) {
        if ( dialog != null ) {
            MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
            docRealm.removeDocWindow(dialog);
        }
    }



    protected String newTemplateName() {
        // Starts from the localized base name and adds " 2", " 3" and so on until no existing name
        // matches, ignoring case.
        String retVal = uiRealm().localizer().localize(this, NEW_TEMPLATE_NAME);

        MOMCParameterTemplate[] templates = searchScheduleTemplateModel().orderedParameterTemplates();
        String original = retVal;
        int count = 1;
        boolean foundMatch;

        do {
            foundMatch = false;
            // The scan stops at the first match and restarts, because the new candidate may match
            // a template earlier in the list. Example: with base B and existing names "b" and "B
            // 2", the first pass gives "B 2", the second gives "B 3", and the third pass finds no
            // match.
            for (int i = 0; foundMatch != true && i < templates.length; i++) {
                String name = templates[i].templateName();
                if (name.equalsIgnoreCase(retVal)) {
                    foundMatch = true;
                    count++;
                    retVal = original + " " + count;
                }
            }
        } while (foundMatch == true);

        return retVal;
    }



    protected void positionTemplateEditorDialog(MOMCSearchScheduleTemplateEditorDialog dialog) {
        // Center the dialog over the connection window
        JRootPane pane = getWindowController().getConnectionDocWindow().getRootPane();
        // Without a root pane, the dialog keeps its current location.
        if (pane != null) {
            Dimension dSize = dialog.getSize();
            Rectangle pBounds = pane.getBounds();
            Point dLoc = new Point(pBounds.getLocation());
            SwingUtilities.convertPointToScreen(dLoc, pane);
            // The pane's location is converted to screen space, then shifted by half the size
            // difference. Example: if that gives (100,50), an 800x600 pane and a 400x300 dialog
            // put the dialog at (300,200).
            dLoc.x += pBounds.width / 2 - dSize.width / 2;
            dLoc.y += pBounds.height / 2 - dSize.height / 2;
            dialog.setLocation(dLoc);
        } 
    }



    ////////////////////////////////////////////////////////////
    // Private implementation
    ////////////////////////////////////////////////////////////

    private void _init(MOMCDatabaseViewWindowControllerInterface winController, MOMCParameterTemplateModel ptModel,
                       MOMCSearchScheduleParameterSheetController paramEditor) {
        _winController = winController;
        _ptModel = ptModel;
        _paramEditorController = paramEditor;
    }





    private MOMCSearchScheduleParameterSheetController _paramEditorController;
    private boolean _didCreateDialog;
    private MOMCSearchScheduleTemplateEditorDialog _dialog;
    private MOMCParameterTemplateModel _ptModel;
    private MOMCDatabaseViewWindowControllerInterface _winController;
}
