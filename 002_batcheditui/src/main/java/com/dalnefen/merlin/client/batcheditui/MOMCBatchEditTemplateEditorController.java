package com.dalnefen.merlin.client.batcheditui;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderMessageConstants;
import com.dalnefen.app.MOUIRealmOwner;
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

/**
 * Controller for the batch edit template editor dialog. This controller acts as a responder in the
 * responder chain. Most of the basic actions of adding and removing templates are handled on the
 * controller. Operations passed to the embedded views are handled more directly by this class.
 * 
 */

public class MOMCBatchEditTemplateEditorController extends MOUIRealmOwner implements MOMessageValidationInterface,
    MOResponderMessageConstants, MOMCBatchEditResponderMessageConstants {
  
  public static final String NEW_TEMPLATE_NAME = "untitled";
  
  private MOMCBatchEditTemplateEditorDialog _dialog;
  private boolean _didCreateDialog;
  private MOMCBatchEditParameterSheetController _paramEditorController;
  private MOMCParameterTemplateModel _ptModel;
  private MOMCDatabaseViewWindowControllerInterface _winController;

  public MOMCBatchEditTemplateEditorController(MOMCDatabaseViewWindowControllerInterface winController,
      MOMCParameterTemplateModel ptModel, MOMCBatchEditParameterSheetController paramEditor) {
    super(winController.uiRealm());
    _init(winController, ptModel, paramEditor);
  }

  /**
   * Returns the parent window's controller.
   */
  public MOMCDatabaseViewWindowControllerInterface getWindowController() {
    return _winController;
  }

  /**
   * Returns the controller responsible for the edit parameter sheet. Mainly this accessor is provided
   * for use within MOActions
   */
  public MOMCBatchEditParameterSheetController batchEditParameterController() {
    return _paramEditorController;
  }

  /**
   * Returns the dialog instance. The dialog instance for this controller is lazy loaded as it is
   * created the first time it is referenced.
   */
  public MOMCBatchEditTemplateEditorDialog batchEditTemplateEditorDialog() {
    // The dialog is built on first use and again after every close, since the window listener
    // clears the field when the dialog closes.
    if (_dialog == null) {
      _dialog = createTemplateEditorDialog();
      _dialog.setUIRealm(uiRealm());
      _dialog.setParameterTemplateModel(batchEditTemplateModel());
      // Without this listener a closed dialog would stay cached and later calls would hand back a
      // dead window.
      _dialog.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent we) {
          // the dialog is gone, so clear our reference to it
          _dialog = null;
        }
      });
      // set ourselves as delegate on the tree..
      _dialog.parameterTemplateEditorView().parameterTemplateTreeView().setDelegate(this);
      // Positioning happens after the view and model are set, so the size read inside reflects the
      // filled dialog.
      positionTemplateEditorDialog(_dialog);
      // Records that this controller made the dialog, so finalize only disposes a dialog it
      // created itself.
      _didCreateDialog = true;
    }
    return _dialog;
  }

  /**
   * Returns the template model to be presented within editor dialogs. This is a description of the
   * batch parameter templates.
   */
  public MOMCParameterTemplateModel batchEditTemplateModel() {
    return _ptModel;
  }

  /**
   * Returns the ParameterTemplateEditorView stored within the dialog. This view houses the entire
   * editor contents visible to the users desktop.
   */
  public MOMCParameterTemplateEditorView batchEditTemplateEditorView() {
    return batchEditTemplateEditorDialog().parameterTemplateEditorView();
  }

  /** Returns the tree instance of a batch edit parameter template tree. */
  public MOMCParameterTemplateEditorTree batchEditTemplateEditorTree() {
    return batchEditTemplateEditorDialog().parameterTemplateEditorView().parameterTemplateTreeView();
  }

  // ----------------------------------------------------------
  // MOMessageValidationInterface
  // ----------------------------------------------------------

  public boolean validateMessage(String message) {
    // Every message is accepted; validation is only used as a hook to refresh the buttons.
    boolean retVal = true;

    /* every message is accepted; only the button states are refreshed */
    batchEditTemplateEditorView().updateButtonStates();
    return retVal;
  }

  public void activateBatchEditTemplate(Object sender) {
    MOMCParameterTemplate template = batchEditTemplateModel().selectedParameterTemplateInTree(
        batchEditTemplateEditorTree());

    if (template != null) {
      // The editor is closed before the template is handed over, so it is gone before the
      // parameter sheet takes the new template.
      batchEditTemplateEditorDialog().closeWindow();
      // just pass the selected template to the parameterbatcheditcontroller...
      MOMCBatchEditParameterSheetController controller = batchEditParameterController();
      controller.setActiveTemplate(template);
      if (!controller.isShowingEditParametersView()) {
        // push on message to responder chain..
        SwingUtilities.invokeLater(new Runnable() {

          public void run() {
            // Sent from the root context, not from this controller, so the message is not handled
            // inside the editor dialog's own responder chain.
            uiRealm().responderContext().rootContext().passMessageFrom("modifyBatchEditRecords", this);
          }
        });
      }
    }
  }

  public void addItem(Object sender) {
    newTemplate(sender);
  }

  public MOMCParameterTemplate newBatchEditTemplate(Object sender) {
    return newTemplate(sender);
  }

  public MOMCParameterTemplate newTemplate(Object sender) {
    MOMCParameterTemplate template = null;
    MOMCParameterTemplateModel model = batchEditTemplateModel();
    // The template is added to the model first; if storing the specifiers fails, it stays in the
    // model under its new name without entering rename mode.
    template = model.addParameterTemplateNamed(newTemplateName());

    try {
      // taken from parameter edit controller
      template.storeParameterSpecifiers(batchEditParameterController().getParameterSpecifiers());

      MOMCParameterTemplateEditorTree tree = batchEditTemplateEditorTree();

      // set the entry into rename mode
      tree.autoEditNode(model.treeNodeForParameterTemplateInModel(template, tree.getModel()));
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }

    return template;
  }

  // ----------------------------------------------------------
  // High Level Protocol Methods
  // ----------------------------------------------------------
  /**
   * Removes the dialog from the doc realm.
   */

  public void terminate() {
    // Only removes the dialog from the doc realm; it is not disposed here, and a null dialog is
    // skipped.
    deleteDialog(_dialog);
  }

  /**
   * Cleans up everything.
   */
  @Override
  protected void finalize() throws Throwable {
    // A dialog that this controller did not create is not disposed here.
    if (_dialog != null && _didCreateDialog) {
      _dialog.dispose();
    }
    _dialog = null;
    _paramEditorController = null;
    _ptModel = null;
    super.finalize();
  }

  // ----------------------------------------------------------
  // Instance Methods
  // ----------------------------------------------------------
  /**
   * Creates a new template editor dialog through the doc window recycler.
   */
  protected MOMCBatchEditTemplateEditorDialog createTemplateEditorDialog() {
    MOMCBatchEditTemplateEditorDialog retVal = (MOMCBatchEditTemplateEditorDialog) MOMCConnectionDocRealm
        .connectionDocRealmForRealm(uiRealm())
        .createDocWindowOfClass(MOMCBatchEditTemplateEditorDialog.class);
    return retVal;
  }

  /**
   * Deletes the specified dialog from being recycled by the doc realm manager.
   * @param dialog The dialog to remove.
   */
  protected void deleteDialog(MOWindow dialog) {
    if (dialog != null) {
      MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()).removeDocWindow(dialog);
    }
  }

  /**
   * Searches the template model for a template with the localized name NEW_TEMPLATE_NAME, if not
   * found, this method returns that name which is fine for a new template. If found this
   * method appends a number until there is no template name collision.
   */
  protected String newTemplateName() {
    // The base name is localized, so collisions are checked against the localized text and not the
    // constant.
    String retVal = uiRealm().localizer().localize(this, NEW_TEMPLATE_NAME);
    MOMCParameterTemplate[] templates = batchEditTemplateModel().orderedParameterTemplates();
    int count = 1;
    String original = retVal;
    boolean foundMatch = false;
    do {
      foundMatch = false;
      // Comparison ignores case, so "Untitled" also blocks "untitled". When a match is found the
      // loop restarts over all templates with the next candidate, e.g. "untitled", then "untitled
      // 2", then "untitled 3". An empty model returns the base name.
      for (int i = 0; !foundMatch && i < templates.length; i++) {
        String name = templates[i].templateName();
        if (name.equalsIgnoreCase(retVal)) {
          foundMatch = true;
          count++;
          // The suffix starts at 2; the bare name counts as the first.
          retVal = new StringBuffer().append(original).append(" ").append(count).toString();
        }
      }
    } while (foundMatch);
    return retVal;
  }

  /**
   * Positions the passed dialog centered over the database view window
   */
  protected void positionTemplateEditorDialog(MOMCBatchEditTemplateEditorDialog dialog) {
    JRootPane pane = getWindowController().getConnectionDocWindow().getRootPane();

    if (pane != null) {
      Dimension dSize = dialog.getSize();
      Rectangle pBounds = pane.getBounds();
      Point dLoc = new Point(pBounds.getLocation());
      // Converts the pane origin to screen coordinates, because setLocation on a dialog takes
      // screen coordinates.
      SwingUtilities.convertPointToScreen(dLoc, pane);

      // Offsets by half the size difference to centre the dialog, e.g. an 800-wide pane and a
      // 300-wide dialog give an offset of 250. A dialog larger than the pane gets a negative
      // offset.
      dLoc.x += pBounds.width / 2 - dSize.width / 2;
      dLoc.y += pBounds.height / 2 - dSize.height / 2;
      dialog.setLocation(dLoc);
    }
  }

  // ----------------------------------------------------------
  // Private Helper Methods
  // ----------------------------------------------------------
  /**
   * Instance initializer for private use.
   */
  private void _init(MOMCDatabaseViewWindowControllerInterface winController,
      MOMCParameterTemplateModel ptModel, MOMCBatchEditParameterSheetController paramEditor) {
    _winController = winController;
    _ptModel = ptModel;
    _paramEditorController = paramEditor;
  }
}
