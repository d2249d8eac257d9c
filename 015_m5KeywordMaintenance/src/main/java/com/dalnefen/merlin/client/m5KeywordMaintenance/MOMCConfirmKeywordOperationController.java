/*
 * Connects a keyword confirmation sheet's OK and Cancel buttons to actions that the caller
 * supplies. Each button gets a _HideAction listener that runs the wrapped action, if there is one,
 * and then hides the sheet. The two wrappers are created once and kept, so their wrapped actions
 * can be swapped or cleared without touching the buttons. Setting a different panel moves both
 * listeners from the old panel's buttons to the new one's. presentSheetForKeywords gives the panel
 * its keywords before showing the sheet. dispose clears both actions and detaches the panel.
 */
package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCSheetController;
import com.dalnefen.views.MOInvalidStateException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JRootPane;

public class MOMCConfirmKeywordOperationController extends MOMCSheetController {

  /**
   * Runs the wrapped action, if any, and then hides the sheet.
   */
  private class _HideAction extends AbstractAction {
    /**
     * May be null; then the action only hides the sheet.
     */
    private Action _wrappedAction;
    
    /**
     * Creates a new <code>_HideAction</code> instance.
     */
    public _HideAction() { super(); }
    
    /**
     * Creates a new <code>_HideAction</code> instance.
     */
    public _HideAction(Action wrappedAction)
    { super();
      _wrappedAction = wrappedAction;
    }
    
    public Action getWrapped() { return _wrappedAction; }
    public void setWrapped(Action wrappedAction) { _wrappedAction = wrappedAction; }    

    public void actionPerformed(ActionEvent ae)
    { if (_wrappedAction != null) { _wrappedAction.actionPerformed(ae); }
      // The wrapped action runs first and the sheet hides afterwards, even when no action is set.
      hideSheet();
    }
    
    /**
     * While an action is wrapped, hashCode and equals are delegated to it; otherwise the inherited
     * ones are used.
     */
    public int hashCode()
    { if (_wrappedAction != null) { return _wrappedAction.hashCode(); }
      else { return super.hashCode(); }
    }
    
    public boolean equals(Object other)
    { 
      if (_wrappedAction != null) { return _wrappedAction.equals(other); }
      else { return super.equals(other); }
    }
    
  }

  private _HideAction _okAction;
  private _HideAction _cancelAction;

  /**
   * Passes a null cancel action, so Cancel just hides the sheet.
   */
  public MOMCConfirmKeywordOperationController(MOUIRealm uiRealm, MOMCConfirmKeywordOperationPanel sheetPanel, Action okAction) { this(uiRealm, sheetPanel, okAction, null); }

  public MOMCConfirmKeywordOperationController(MOUIRealm uiRealm, MOMCConfirmKeywordOperationPanel sheetPanel, Action okAction, Action cancelAction)
  { super(uiRealm);
    // The wrappers must exist before setSheetPanel runs, because it registers _okAction and
    // _cancelAction on the panel's buttons; in the other order they would still be null.
    _init(okAction, cancelAction);
    setSheetPanel(sheetPanel);
  }

  public void dispose() 
  { setOkAction(null); 
    // Setting the sheet panel to null after this takes the listeners off the current panel's
    // buttons.
    setCancelAction(null); 
    setSheetPanel(null); 
  }

  /**
   * Returns the wrapped action, which is null when none was given or after dispose.
   */
  public Action getOkAction() { return _okAction.getWrapped(); }
  public void setOkAction(Action okAction) { _okAction.setWrapped(okAction); }

  public Action getCancelAction() { return _cancelAction.getWrapped(); }
  public void setCancelAction(Action cancelAction) { _cancelAction.setWrapped(cancelAction); }

  public MOMCConfirmKeywordOperationPanel getConfirmKeywordOperationPanel()
  { return (MOMCConfirmKeywordOperationPanel)sheetPanel();
  }

  /**
   * Convenience for presenting a sheet and passing it an array of keywords
   * at the same time.
   */
  public void presentSheetForKeywords (JRootPane rootPane, String[] keywords) throws MOInvalidStateException
  { MOMCConfirmKeywordOperationPanel panel = getConfirmKeywordOperationPanel();
    // Keywords are set before presenting, so the panel's text already reflects them when the sheet
    // appears.
    panel.setKeywords(keywords);
    presentSheet(rootPane);
  }
  
  
  /**
   * Moves the ok and cancel listeners from the old panel's buttons to the new panel's buttons.
   */
  public void setSheetPanel(JComponent panel)
  { JComponent oldPanel = sheetPanel();
    super.setSheetPanel(panel);
    if (oldPanel != panel)
    { if (oldPanel instanceof MOMCConfirmKeywordOperationPanel)
      { MOMCConfirmKeywordOperationPanel oldKwPanel = (MOMCConfirmKeywordOperationPanel)oldPanel;
        // Listeners are moved only when a panel is a MOMCConfirmKeywordOperationPanel; any other
        // component, or null, is skipped on that side.
        oldKwPanel.cancelButton().removeActionListener(_cancelAction);
        oldKwPanel.okButton().removeActionListener(_okAction);
      }
      if (panel instanceof MOMCConfirmKeywordOperationPanel)
      { MOMCConfirmKeywordOperationPanel kwPanel = (MOMCConfirmKeywordOperationPanel)panel;
        kwPanel.cancelButton().addActionListener(_cancelAction);
        kwPanel.okButton().addActionListener(_okAction);
      }
    }
  }
  
  //############################# Initialization ##############################//
  private void _init(Action okAction, Action cancelAction)
  { _okAction = new _HideAction(okAction);
    _cancelAction = new _HideAction(cancelAction);
  }
}
// End of MOMCConfirmKeywordOperationController.java
