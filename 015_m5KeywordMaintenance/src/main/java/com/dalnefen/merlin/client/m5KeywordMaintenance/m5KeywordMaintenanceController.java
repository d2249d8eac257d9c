/*
 * A per-document controller that installs the keyword preferences pane in the document's
 * preferences window and links it to a keyword list manager through a prefs controller. The
 * constructor adds the pane and creates the prefs controller, and through it the list manager with
 * its property listener; terminate removes them again. When the preferences window closes while
 * keyword operations are still running, a wait dialog is shown whose Cancel button cancels those
 * operations. The dialog is hidden when the list manager fires a "performingKeywordOperations"
 * change. Failure notifications carrying a Throwable under "object" are shown in an error sheet on
 * the preferences window.
 */
package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.app.MONotification;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCKeywordErrorSheetController;
import com.dalnefen.views.MOInvalidStateException;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.AbstractAction;

public class m5KeywordMaintenanceController extends MOMCWindowBasedController implements MOMCKeywordNotificationConstants {

  // Member variables
  private MOMCAwaitingKeywordOperationsDialog					_awaitingDialog ;
  private MOMCKeywordErrorSheetController					_kwErrorController ;
  private MOMCKeywordListManager					_listMgr ;
  private MOMCKeywordPrefsController							_prefsController ;
  private MOMCKeywordPrefsPane									_prefsPane ;
  /**
   * One action instance, created in _init, serves every wait dialog, so removeActionListener can
   * detach the same object that addActionListener attached.
   */
  private _CancelKeyworOperationsAction							_cancelKeywordOperationsAction ;

  public m5KeywordMaintenanceController(MOMCConnectionDocWindow window)
        throws Exception {
    // The superclass gets the connection document realm derived from the window's realm, and later
    // uiRealm() calls resolve that same document.
    super(MOMCConnectionDocRealm.connectionDocRealmForRealm(window.uiRealm())) ;
    _init() ;
  }

  public MOMCKeywordListManager getKeywordListManager() {
    // Created lazily on first use, so the property listener is attached exactly once per
    // controller.
    if(_listMgr == null) {
      MOMCConnectionDocRealm thisDocRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()) ;
      _listMgr = new MOMCKeywordListManager(thisDocRealm) ;
      _listMgr.addPropertyChangeListener(new _ListManagerPropertyChangeListener()) ;
    }
    return _listMgr ;
  }

  public MOMCKeywordPrefsPane getKeywordPrefsPane() {
    if(_prefsPane == null) {
      _prefsPane = new MOMCKeywordPrefsPane(uiRealm()) ;
    }
    return _prefsPane ;
  }

  public MOMCKeywordPrefsController getKeywordPrefsController() {
    if(_prefsController == null) {
      // Creating the prefs controller also creates the list manager and the pane if they do not
      // exist yet. The pane's panel must be a MOMCKeywordPrefsContainer or this cast fails.
      _prefsController = new MOMCKeywordPrefsController(getKeywordListManager(), (MOMCKeywordPrefsContainer)(getKeywordPrefsPane().getPanel())) ;
    }
    return _prefsController ;
  }

  public MOMCKeywordErrorSheetController getKeywordErrorSheetController() {
    if(_kwErrorController == null) {
      _kwErrorController = new MOMCKeywordErrorSheetController(uiRealm()) ;
    }
    return _kwErrorController ;
  }

  /* Support for keyword operations */
  public void presentKeywordError(Throwable t) {
    MOMCKeywordErrorSheetController sheetController = getKeywordErrorSheetController() ;
    // The error is set before presenting, so the sheet shows the error being reported.
    sheetController.setError(t) ;
    try {
      MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()) ;
      // The sheet is attached to the preferences window's root pane. If the realm reports an
      // invalid state, the exception is printed and no sheet is shown.
      sheetController.presentSheet(docRealm.preferencesWindowController().getPreferencesWindow().getRootPane()) ;
    } catch(MOInvalidStateException ivse) {
      ivse.printStackTrace() ;
    }
  }

  /* Notification support */
  public void keywordOperationFailed(MONotification notification) {
    // Notifications that belong to other documents are ignored, so each document's controller
    // reports only its own failures.
    if(isNotificationForDocument(notification)) {
      Map info = notification.info() ;
      Throwable t = (Throwable)(info.get("object")) ;
      presentKeywordError(t) ;
    }
  }

  public void preferencesWindowDidClose(MONotification notification) {
    if(isNotificationForDocument(notification)) {
      /*
       * If keyword operations are underway, display a "please wait" dialog until
       * the operations are complete.
       */
      MOMCKeywordListManager listMgr = getKeywordListManager() ;
      if(listMgr.isPerformingKeywordOperations()) {
        setAwaitingKeywordOperationsDialog(createAwaitingKeywordOperationsDialog()) ;
        // Once show() returns, passing null detaches the cancel listener, then hides and disposes
        // the dialog, so no dialog outlives this call.
        getAwaitingKeywordOperationsDialog().show() ;
        setAwaitingKeywordOperationsDialog(null) ;
      }
    }
  }

  /* Termination */
  public void terminate() {
    // Remove the listeners
    setAwaitingKeywordOperationsDialog(null) ;
    getKeywordPrefsController().terminate() ;
    
    // Remove our preferences pane
    MOMCConnectionDocRealm thisDocRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()) ;
    // Removes the same lazily created pane instance that _init added, because the getter returns
    // the cached pane.
    thisDocRealm.preferencesWindowController().removePreferencesPane(getKeywordPrefsPane()) ;
    super.terminate() ;
  }

  /* Keyword-operations support */
  protected MOMCAwaitingKeywordOperationsDialog createAwaitingKeywordOperationsDialog() {
    MOMCConnectionDocRealm thisDocRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()) ;
    return new MOMCAwaitingKeywordOperationsDialog(thisDocRealm, connectionDocWindow()) ;
  }

  protected MOMCAwaitingKeywordOperationsDialog getAwaitingKeywordOperationsDialog() {
    return _awaitingDialog ;
  }

  protected void setAwaitingKeywordOperationsDialog(MOMCAwaitingKeywordOperationsDialog dialog) {
    // Passing the current dialog again does nothing, so the cancel listener is never attached
    // twice to one dialog.
    if(dialog != _awaitingDialog) {
      if(_awaitingDialog != null) {
        // The old dialog loses the shared cancel action before it is hidden and disposed.
        _awaitingDialog.getCancelButton().removeActionListener(_cancelKeywordOperationsAction) ;
        _awaitingDialog.hide() ;
        _awaitingDialog.dispose() ;
      }
      _awaitingDialog = dialog ;
      if(dialog != null) {
        dialog.getCancelButton().addActionListener(_cancelKeywordOperationsAction) ;
      }
    }
  }
  
  /* Keyword-operations dialog cancel action */
  private class _CancelKeyworOperationsAction extends AbstractAction {

    public void actionPerformed(ActionEvent ae) {
      getKeywordListManager().cancelKeywordOperations() ;
    }
  }

  /* Keyword list manager property change listener */
  private class _ListManagerPropertyChangeListener implements PropertyChangeListener {

    public void propertyChange(PropertyChangeEvent pe) {
      String propName = pe.getPropertyName() ;
      // Any change event for this property hides the current wait dialog, whatever its new value.
      // When no dialog is showing, the event has no effect.
      if(propName.equals("performingKeywordOperations")) {
        MOMCAwaitingKeywordOperationsDialog dialog = m5KeywordMaintenanceController.this.getAwaitingKeywordOperationsDialog() ;
        if(dialog != null) dialog.hide() ;
      }
    }
  }

  /* Initialization */
  private void _init() {
    // The action must exist before any wait dialog is set, because
    // setAwaitingKeywordOperationsDialog attaches it to the dialog's Cancel button.
    _cancelKeywordOperationsAction = new _CancelKeyworOperationsAction() ;
    
    // Add the preferences pane
    MOMCConnectionDocRealm thisDocRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()) ;
    // The getter creates the pane here, and terminate later removes that same instance.
    thisDocRealm.preferencesWindowController().addPreferencesPane(getKeywordPrefsPane()) ;
    
    // This will force the keyword preferences controller to initialize itself
    getKeywordPrefsController() ;
  }
}
