/*
 * Runs the editor dialog for batch-publish parameter templates and answers the messages it sends.
 * The dialog is created on first request, centered over the connection window and given this
 * controller as the tree's delegate. A window listener clears the cache on close, so the next
 * request builds a new dialog. Activating a template closes the dialog and hands the template to
 * the parameter sheet controller. New templates get a unique localized name and a copy of the
 * sheet's current parameter specifiers.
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

public class MOMCBatchPublishTemplateEditorController
    implements MOMessageValidationInterface, MOResponderMessageConstants, MOMCRecordHistoryResponderMessageConstants
{
    public static final String NEW_TEMPLATE_NAME = "untitled";
    private MOMCBatchPublishTemplateEditorDialog _dialog;
    /**
     * Set once a dialog is created; finalize disposes the dialog only when this flag is true.
     */
    private boolean _didCreateDialog;
    private MOMCConnectionDocRealm _docRealm;
    private MOMCBatchPublishParameterSheetController _paramEditorController;
    private MOMCParameterTemplateModel _ptModel;
    private MOMCDatabaseViewWindowControllerInterface _winController;

    public MOMCBatchPublishTemplateEditorController(
        MOMCDatabaseViewWindowControllerInterface winController,
        MOMCParameterTemplateModel ptModel,
        MOMCBatchPublishParameterSheetController paramEditor)
    {
        _init(winController, ptModel, paramEditor);
    }

    public MOUIRealm uiRealm()
    {
        return(getWindowController().uiRealm());
    }

    public MOMCDatabaseViewWindowControllerInterface getWindowController()
    {
        return(_winController);
    }

    public MOMCBatchPublishParameterSheetController batchPublishParameterController()
    {
        return(_paramEditorController);
    }

    /**
     * Every accessor that reaches the view or tree goes through here, so calling any of them
     * creates the dialog if none is cached.
     */
    public MOMCBatchPublishTemplateEditorDialog batchPublishTemplateEditorDialog()
    {
        if (_dialog == null) {
            _dialog = createTemplateEditorDialog();
            _dialog.setUIRealm(uiRealm());
            _dialog.setParameterTemplateModel(batchPublishTemplateModel());
            _dialog.addWindowListener(new WindowAdapter()
            {
                public void windowClosed(WindowEvent we)
                {
                    _dialog = null;
                }
            });
            _dialog.parameterTemplateEditorView().parameterTemplateTreeView().setDelegate(this);
            positionTemplateEditorDialog(_dialog);
            _didCreateDialog = true;
        }

        return(_dialog);
    }

    public MOMCParameterTemplateModel batchPublishTemplateModel()
    {
        return(_ptModel);
    }

    public MOMCParameterTemplateEditorView batchPublishTemplateEditorView()
    {
        return(batchPublishTemplateEditorDialog().parameterTemplateEditorView());
    }

    public MOMCParameterTemplateEditorTree batchPublishTemplateEditorTree()
    {
        return(batchPublishTemplateEditorDialog().parameterTemplateEditorView()
                                                 .parameterTemplateTreeView());
    }

    /**
     * Always returns true. Its only effect is refreshing the editor's button states, which also
     * creates the dialog if none exists.
     */
    public boolean validateMessage(String message)
    {
        boolean retVal = true;
        batchPublishTemplateEditorView().updateButtonStates();
        return(retVal);
    }

    public void activateBatchPublishTemplate(Object sender)
    {
        // Null when nothing is selected, in which case the method does nothing.
        MOMCParameterTemplate template = batchPublishTemplateModel().selectedParameterTemplateInTree(batchPublishTemplateEditorTree());
        if (template != null)
        {
            batchPublishTemplateEditorDialog().closeWindow();
            MOMCBatchPublishParameterSheetController controller = batchPublishParameterController();
            controller.setActiveTemplate(template);

            // If the edit parameters view is not showing, batchPublishRecords is posted through
            // invokeLater. It then reaches the root responder after the current event, once the
            // dialog has closed.
            if (! controller.isShowingEditParametersView() )
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        uiRealm().responderContext().rootContext().passMessageFrom("batchPublishRecords", this);
                    }
                });
            }
        }
    }

    public void addItem(Object sender)
    {
        newTemplate(sender);
    }

    public MOMCParameterTemplate newBatchPublishTemplate(Object sender)
    {
        return(newTemplate(sender));
    }

    /**
     * Adds the template, stores the sheet controller's current parameter specifiers in it and
     * starts in-place editing of its tree node. On an IOException the template stays in the model
     * and is still returned.
     */
    public MOMCParameterTemplate newTemplate(Object sender)
    {
        MOMCParameterTemplate template = null;
        MOMCParameterTemplateModel model = batchPublishTemplateModel();
        template = model.addParameterTemplateNamed(newTemplateName());

        try
        {
            template.storeParameterSpecifiers(batchPublishParameterController().getParameterSpecifiers());
            MOMCParameterTemplateEditorTree tree = batchPublishTemplateEditorTree();
            tree.autoEditNode(model.treeNodeForParameterTemplateInModel(template, tree.getModel()));
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

        return template;
    }

    public void terminate()
    {
        // The dialog is passed as is, so a null cache makes this a no-op.
        deleteDialog(_dialog);
    }

    protected void finalize()
        throws Throwable
    {
        if ((_dialog != null) && _didCreateDialog)
            _dialog.dispose();
        _dialog = null;
        _docRealm = null;
        _paramEditorController = null;
        _ptModel = null;

        super.finalize();
    }

    protected MOMCBatchPublishTemplateEditorDialog createTemplateEditorDialog()
    {
        MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
        MOMCBatchPublishTemplateEditorDialog retVal =
            (MOMCBatchPublishTemplateEditorDialog)docRealm.createDocWindowOfClass(MOMCBatchPublishTemplateEditorDialog.class);
        return(retVal);
    }

    protected void deleteDialog(MOWindow dialog)
    {
        if (dialog != null)
        {
            MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
            docRealm.removeDocWindow(dialog);
        }
    }

    /**
     * Appends an increasing number until no existing name matches, ignoring case. If localization
     * yields "untitled" and templates "Untitled" and "untitled 2" exist, the first pass matches
     * and tries "untitled 2". The next pass matches that and tries "untitled 3", and the last pass
     * finds no match.
     */
    protected String newTemplateName()
    {
        String retVal = uiRealm().localizer().localize(this, NEW_TEMPLATE_NAME);
        MOMCParameterTemplate[] templates = batchPublishTemplateModel().orderedParameterTemplates();

        boolean foundMatch;
        int count = 1;
        String original = retVal;

        do
        {
            foundMatch = false;
            // The scan stops at the first match and the do-while restarts from the first template,
            // because the renamed candidate may equal a name already passed.
            for (int i=0; ( !foundMatch && (i < templates.length) ); i++)
            {
                String name = templates[i].templateName();
                if ( name.equalsIgnoreCase(retVal) )
                {
                    foundMatch = true;
                    count++;
                    retVal = original + " " + count;
                }
            }
        }
        while (foundMatch);

        return retVal;
    }

    /**
     * Centers the dialog over the window's root pane in screen coordinates. For an 800x600 pane
     * and a 400x300 dialog, 200 and 150 are added to the converted pane origin. With no root pane
     * the dialog keeps its current location.
     */
    protected void positionTemplateEditorDialog(MOMCBatchPublishTemplateEditorDialog dialog)
    {
        JRootPane pane = getWindowController().getConnectionDocWindow().getRootPane();

        if (pane != null)
        {
            Dimension dSize = dialog.getSize();
            Rectangle pBounds = pane.getBounds();
            Point dLoc = new Point(pBounds.getLocation());
    
            SwingUtilities.convertPointToScreen(dLoc, pane);
            dLoc.x += ((pBounds.width / 2) - (dSize.width / 2));
            dLoc.y += ((pBounds.height / 2) - (dSize.height / 2));
            dialog.setLocation(dLoc);
        }
    }

    private void _init(MOMCDatabaseViewWindowControllerInterface winController,
        MOMCParameterTemplateModel ptModel,
        MOMCBatchPublishParameterSheetController paramEditor)
    {
        _ptModel = ptModel;
        _paramEditorController = paramEditor;
        _winController = winController;
    }
}
