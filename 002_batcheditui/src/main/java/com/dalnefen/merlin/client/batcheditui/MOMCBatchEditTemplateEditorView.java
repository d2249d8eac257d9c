package com.dalnefen.merlin.client.batcheditui;

import com.dalnefen.app.MOFirstResponderAction;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorTree;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorView;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;

/**
 * Overrides its superclass to set some specialized behaviors for this application. The add button
 * uses a MOFirstResponderAction bound to the responder context of the configured UIRealm, and the
 * header label text is specific to batch edit templates.
 * 
 */

public class MOMCBatchEditTemplateEditorView extends MOMCParameterTemplateEditorView implements
    MOMCBatchEditResponderMessageConstants {

  public static final String HEADER_LABEL = "Templates";

  /**
   * Designated constructor. Do not allow an instance to be constructed without first specifying the
   * UIRealm or model it should use.
   * @param uiRealm The uiRealm of the application.
   * @param beModel The parameter template model this view will display.
   */
  public MOMCBatchEditTemplateEditorView(MOUIRealm uiRealm, MOMCParameterTemplateModel beModel) {
    super(uiRealm, beModel);
    _init();
  }

  /**
   * Overrides the super class and creates a MOFirstResponderAction instance that always uses the
   * responderContext from the configured uiRealm() property. See the MOFirstResponderAction class
   * documentation for more details.
   */
  public MOResponderAction getAddButtonResponderAction() {
    // The add button's message goes to the first responder in the realm's context, which reaches
    // the controller's newBatchEditTemplate. A new action object is made on each call.
    return new MOFirstResponderAction(getAddButton(), "newBatchEditTemplate", uiRealm()
        .responderContext());
  }

  /**
   * Provide a responder action that uses the parameter tree view as the targetObject. This
   * creates some coupling, but this is only getting used by the remove button anyway.
   */
  public MOResponderAction getRemoveButtonResponderAction() {
    // Delete is sent straight to the tree view, not through the responder chain, so removal only
    // works on the template selected in this tree.
    return new MOResponderAction(getRemoveButton(), "delete", parameterTemplateTreeView());
  }

  /**
   * Returns the header label text for batch edit templates.
   */
  public String getHeaderLabelText() {
    return HEADER_LABEL;
  }

  /**
   * Returns a MOMCBatchEditTemplateEditorTree instance.
   */
  protected MOMCParameterTemplateEditorTree createParameterEditorTemplateTree() {
    // Supplies the batch tree subclass so leaves get the edit template icon and double-click
    // activation sends activateBatchEditTemplate.
    return new MOMCBatchEditTemplateEditorTree(uiRealm(), parameterTemplateModel().parameterTemplateTreeModel());
  }

  /** No Op */
  private void _init() {

  }
}
