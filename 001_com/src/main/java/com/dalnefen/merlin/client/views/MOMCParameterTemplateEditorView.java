/*
 * Supplies the editor area of an add/remove view: a borderless scroll pane around a lazily built
 * tree over the model's template tree model. The tree is created on first request, registered as
 * the delegate and wired so each selection change calls editorStateChanged. _init stores the model
 * before building the scroll pane, since building the tree reads the model.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;

import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
  Add/remove view for parameter templates; calls setDelegate with the tree.
*/
public abstract class MOMCParameterTemplateEditorView extends MOMCAbstractAddRemoveView
{
  public static final String ADD_BUTTON_TOOLTIP = "Save New Template";
  public static final String REMOVE_BUTTON_TOOLTIP = "Delete Template";
  public static final String HEADER_LABEL = "Saved Templates";

  public MOMCParameterTemplateEditorView(MOUIRealm uiRealm, MOMCParameterTemplateModel ptModel)
  {
    super(uiRealm);
    _init(ptModel);
  }

  public MOMCParameterTemplateModel parameterTemplateModel()
  {
    return _ptModel;
  }

  public MOMCParameterTemplateEditorTree parameterTemplateTreeView()
  {
    // The listener and delegate are attached only when the tree is first built, so repeated calls
    // add no duplicates.
    if (_treeView == null) {
      _treeView = createParameterEditorTemplateTree();
      _treeView.addTreeSelectionListener(new _TreeSelectionListener());
      setDelegate(_treeView);
    }
    return _treeView;
  }

  public JScrollPane parameterTemplateTreeScrollPane()
  {
    if (_treeScrollPane == null) {
      _treeScrollPane = new JScrollPane(parameterTemplateTreeView());
      _treeScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
    }
    return _treeScrollPane;
  }

  public String getAddButtonToolTip()
  {
    return ADD_BUTTON_TOOLTIP;
  }

  public String getRemoveButtonToolTip()
  {
    return REMOVE_BUTTON_TOOLTIP;
  }

  public String getHeaderLabelText()
  {
    return HEADER_LABEL;
  }

  private class _TreeSelectionListener implements TreeSelectionListener
  {
    public void valueChanged(TreeSelectionEvent e)
    {
      // Any selection change, including clearing the selection, tells the add/remove view to
      // refresh its state.
      editorStateChanged();
    }
  }

  protected MOMCParameterTemplateEditorTree createParameterEditorTemplateTree()
  {
    // Requires a non-null model, since the tree is built from its template tree model.
    return new MOMCParameterTemplateEditorTree(uiRealm(), parameterTemplateModel().parameterTemplateTreeModel());
  }

  private void _init(MOMCParameterTemplateModel ptModel)
  {
    _ptModel = ptModel;
    // Must follow the model assignment: the scroll pane builds the tree, which calls
    // parameterTemplateModel.
    setEditorView(parameterTemplateTreeScrollPane());
    // The view itself takes no focus; the dialog moves focus to the tree when shown.
    setFocusable(false);
  }

  private MOMCParameterTemplateModel _ptModel;
  private JScrollPane _treeScrollPane;
  private MOMCParameterTemplateEditorTree _treeView;
}
