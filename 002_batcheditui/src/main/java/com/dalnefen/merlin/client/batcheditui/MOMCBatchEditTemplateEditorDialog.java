package com.dalnefen.merlin.client.batcheditui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorDialog;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateModel;

import java.awt.Container;

/**
 * A subclass of MOMCParameterTemplateEditorDialog that uses a MOMCBatchEditTemplateEditorView as
 * its contents. The view subclass provides some common text for the edit template dialog.
 * 
 */

public class MOMCBatchEditTemplateEditorDialog extends MOMCParameterTemplateEditorDialog {

  /**
   * Fixed, not localized; getDialogTitle always returns this text.
   */
  public static final String DEFAULT_TITLE = "Editing Templates";
  /**
   * Designated constructor creates a new dialog and sets its default name.
   */
  public MOMCBatchEditTemplateEditorDialog() {
    super();
    _init();
  }

  /** Returns the fixed title of the template editor dialog. */
  @Override
  public String getDialogTitle() {
    return DEFAULT_TITLE;
  }

  /**
   * Override, creates a custom MOMCBatchEditTemplateEditorView instance.
   */
  public Container createViewsForRealmWithModel(MOUIRealm realm, MOMCParameterTemplateModel model) {
    // Called by the superclass to build the dialog contents; the batch view supplies the batch
    // tree, its buttons and the header text.
    MOMCBatchEditTemplateEditorView retVal = new MOMCBatchEditTemplateEditorView(realm, model);
    return retVal;
  }

  /**
   * Sets default name.
   */
  private void _init() {
    // Gives the component the name "batchEditTemplateDlg".
    this.setName("batchEditTemplateDlg");
  }
}
