/*
 * Shows a keyword error sheet and runs an optional task when the user acknowledges it.
 * presentSheet copies the error's message into the panel's description field before showing the
 * sheet. The panel's OK button fires a shared listener that hides the sheet, invoking the
 * acknowledge task if one is set. _init creates the listener and then the panel, in that order.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOInvalidStateException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;

public class MOMCKeywordErrorSheetController
    extends MOMCSheetController
  {
  /**
   * The single listener holds the acknowledge task; the task accessors delegate to it, so they
   * rely on _init having run.
   */
  private _ActionListener _actionListener;
  private Throwable _error;
  
  public MOMCKeywordErrorSheetController(MOUIRealm realm) {
    super(realm);
    _init();
  }
  
  ///////////////////////////////  Accessors  ///////////////////////////////
  public Throwable getError() {return _error;}
  public void setError(Throwable error) {_error = error;}
  
  public Runnable getAcknowledgeTask()
    { return _actionListener.getTask();}
  public void setAcknowledgeTask(Runnable task)
    { _actionListener.setTask(task);}
  
  ///////////////////////////////  Protected  ///////////////////////////////
  public JButton defaultButton() {
    // The cast requires the sheet panel to be a MOMCKeywordErrorPanel; its OK button is its cancel
    // button.
    return (JButton) ((MOMCKeywordErrorPanel) sheetPanel()).okButton();
  }
  public void presentSheet(JRootPane rootPane) throws MOInvalidStateException
    {
    MOMCKeywordErrorPanel  panel = (MOMCKeywordErrorPanel) this.sheetPanel();
    Throwable error = this.getError();
    
    // With a null error the description field keeps whatever text it had before.
    if (error != null) {
      panel.descriptionField().setText(error.getMessage());
    }
    
    super.presentSheet(rootPane);
  }
  public void setSheetPanel(JComponent panel)
    {
    super.setSheetPanel(panel);
    // Each non-null panel gets the shared listener on its OK button.
    if (panel != null) {
      ((MOMCKeywordErrorPanel) panel).okButton().addActionListener(_actionListener);
    }
  }
  protected MOMCKeywordErrorPanel createSheetPanel() {
    return new MOMCKeywordErrorPanel(uiRealm());
  }
  
  ///////////////////////////////  Private  ///////////////////////////////
  private class _ActionListener
    implements ActionListener
    {
    private Runnable _ackTask;
    public Runnable getTask()
      { return _ackTask;}
    public void setTask(Runnable task)
      { _ackTask = task;}
    public void actionPerformed(ActionEvent ae)
      {
      // The task is read when the button is clicked, so a task set after presentation still
      // applies.
      Runnable task = this.getTask();
      if (task != null) {
        hideSheetAndInvoke(task);
      }
      else {
        hideSheet();
      }
    }
  }
  private void _init()
    {
    // The listener must exist before setSheetPanel, because setSheetPanel attaches it to the new
    // panel's OK button.
    _actionListener = new _ActionListener();
    setSheetPanel(createSheetPanel());
  }
}
