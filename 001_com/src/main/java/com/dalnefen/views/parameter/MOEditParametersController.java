/*
 * Controller for a view that edits a list of parameter specifiers. The view and its add/remove
 * model are created lazily on first request and wired together in configureEditParametersView, and
 * the specifiers present at that moment are kept as the initial set. Reading the specifiers first
 * pushes any value still being typed in the focused field into the model. Adding and removing act
 * on the row that has focus in the editable form.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;

public class MOEditParametersController
{
  private MOUIRealm _realm;
  private String _title;
  private MOParameterSpecifierInterface[] _initialParameterSpecs;
  private MOParameterSetController _pSet;
  private MOEditParametersView _editableParamView;
  private MOParameterAddRemoveBulkScrollModel _paramModel;

  public MOEditParametersController(MOUIRealm uiRealm, MOParameterSetController pSet,String title)
  {
    _init(uiRealm,pSet,title);
  }

  public MOUIRealm uiRealm()
  {
    return _realm;
  }

  public MOParameterSetController parameterSetController()
  {
    return _pSet;
  }

  public String title()
  {
    return _title;
  }

  public MOEditParametersView editParametersView()
  {
    if(_editableParamView==null)
    {
      _editableParamView=createEditParametersView();
      configureEditParametersView(_editableParamView);
      // The initial snapshot is taken only on the first call, right after the view is wired to the
      // model, so later calls never refresh it.
      _initialParameterSpecs=getParameterSpecifiers();
    }
    return _editableParamView;
  }

  public MOParameterSpecifierInterface[] getInitialParameterSpecifiers()
  {
    // This is null until editParametersView has been called once.
    return _initialParameterSpecs;
  }

  public MOParameterSpecifierInterface[] getParameterSpecifiers()
  {
    MOParameterAddRemoveBulkScrollModel model=parameterModel();
    // The focused field is committed first, so a value still being typed is included in the
    // returned specifiers.
    commitCurrentValueIfNeeded();
    return model.getParameterSpecifiers();
  }

  public void setParameterSpecifiers(MOParameterSpecifierInterface[] specs)
  {
    MOParameterAddRemoveBulkScrollModel model=parameterModel();
    model.setParameterSpecifiers(specs);
  }

  public void addItem(Object sender)
  {
    MOEditableParameterForm form=editParametersView().getEditableParameterForm();
    // A negative row number means no row has focus, and then nothing is added. Otherwise the new
    // row goes right below the focused one; for example, focus on row 2 inserts at row 3.
    int curRowNum=form.getRowNumberOfFocussedParameterRow();
    if(curRowNum>=0)
      form.newParameterAtRow(curRowNum+1);
  }

  public void removeItem(Object sender)
  {
    MOEditableParameterForm form=editParametersView().getEditableParameterForm();
    MOEditableParameterViewInterface curRow=form.getFocussedParameterRow();
    // Nothing is removed when no row has focus.
    if(curRow!=null)
      form.deleteParameterRow(curRow);
  }

  /**
   * This is an override point, called only from editParametersView and only when no view exists
   * yet.
   */
  protected MOEditParametersView createEditParametersView()
  {
    return new MOEditParametersView(uiRealm());
  }

  protected void commitCurrentValueIfNeeded()
  {
    // The permanent focus owner is not changed by temporary focus changes, so the field the user
    // was editing is still found.
    Component focusOwner=KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
    if(focusOwner instanceof JComponent)
    {
      // Only components that register an action under this key in their action map are committed;
      // all others are left alone.
      String notifyFieldAccept="notify-field-accept";
      Action acceptAction=((JComponent)focusOwner).getActionMap().get(notifyFieldAccept);
      if(acceptAction!=null)
        acceptAction.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,notifyFieldAccept));
    }
  }

  protected void configureEditParametersView(MOEditParametersView editableParamView)
  {
    editableParamView.setTitle(title());
    editableParamView.setDelegate(this);
    editableParamView.getEditableParameterForm().setEditableParameterModel(parameterModel());
  }

  /**
   * This is an override point, called only through parameterModel and at most once per controller.
   */
  protected MOParameterAddRemoveBulkScrollModel createParameterModel()
  {
    return new MOParameterAddRemoveBulkScrollModel(uiRealm(),parameterSetController());
  }

  protected MOParameterAddRemoveBulkScrollModel parameterModel()
  {
    // The model is created once and then shared by the view and by every read and write of the
    // specifiers.
    if(_paramModel==null)
      _paramModel=createParameterModel();
    return _paramModel;
  }

  private void _init(MOUIRealm uiRealm, MOParameterSetController pSet,String title)
  {
    _realm=uiRealm;
    _pSet=pSet;
    _title=title;
  }
}
