/*
 * Lets the user choose a text file and writes every keyword held by the list manager into it, one
 * keyword per line. solicitKeywordsFileAndSaveKeywords drives the flow: it opens the host's save
 * chooser, which lists only ".txt" names, and writes the keywords if a file is approved. An
 * IOException raised while writing is not rethrown; it becomes a "keywordOperationFailed"
 * notification on the realm's notification manager. The chooser is anchored to the root pane of
 * the realm's front window.
 */
package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.app.MOFileChooserInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.filechooser.FileFilter;

public class MOMCSaveKeywordsController extends MOUIRealmOwner implements MOMCKeywordNotificationConstants {

  // Constants
  public static final String SAVE_KEYWORD_FILE_PROMPT					= "Save Keywords" ;
  public static final String TEXT_FILE_DESCRIPTION					= "Text files" ;
  
  // Member variables
  private MOMCKeywordListManager					_listMgr ;

  public MOMCSaveKeywordsController(MOMCKeywordListManager listMgr) {
    // The realm is the list manager's connection document realm, so the chooser, the localizer and
    // the notifications all belong to that document.
    super(listMgr.connectionDocRealm()) ;
    _init(listMgr) ;
  }

  public MOMCKeywordListManager getKeywordListManager() {
    return _listMgr ;
  }

  public File solicitKeywordsFile() {
    File retVal = null ;
    MOFileChooserInterface chooser = uiRealm().hostContext().createFileChooser() ;
    chooser.setFileFilter(new FileFilter() {
      public boolean accept(File f) {
        // The match ignores case, so "KEYS.TXT" is listed. It only filters what the chooser shows,
        // and the returned file is not given an extension.
        return f.getName().toLowerCase().endsWith(".txt") ;
      }
      
      public String getDescription() {
        // Inside this anonymous filter, "this" is the FileFilter, not the controller, so the
        // filter is what is passed to localize.
        return uiRealm().localizer().localize(this, TEXT_FILE_DESCRIPTION) ;
      }
    }) ;

    if(chooser.showSaveFileChooserWithTitle(getRootPane(), uiRealm().localizer().localize(this, SAVE_KEYWORD_FILE_PROMPT)) ==
            MOFileChooserInterface.APPROVE_OPTION) {
      // Stays null when the dialog returns anything other than APPROVE_OPTION, which callers treat
      // as "nothing to save".
      retVal = chooser.getSelectedFile() ;
    }
    return retVal ;
  }

  public void saveKeywordsToFile(File targetFile) throws java.io.IOException {
    FileWriter fWriter = new FileWriter(targetFile) ;
    BufferedWriter bWriter = new BufferedWriter(fWriter) ;
    MOMCKeywordListManager listMgr = getKeywordListManager() ;
    // The count is read once and keywords are written in index order, each ending in '\n'. For
    // example, ["alpha","beta"] gives "alpha\nbeta\n", and an empty list leaves an empty file.
    // FileWriter truncates an existing file.
    int count = listMgr.getKeywordCount() ;
    for(int i = 0 ; i < count ; i++) {
      String kw = listMgr.getKeywordAtIndex(i) ;
      bWriter.write(kw) ;
      bWriter.write('\n') ;
    }
    
    // Closing the BufferedWriter flushes its buffer to the FileWriter beneath it.
    bWriter.close() ;
    fWriter.close() ;
  }
  
  public void solicitKeywordsFileAndSaveKeywords(Object sender) {
    File targetFile = solicitKeywordsFile() ;
    if(targetFile != null) {
      try {
        saveKeywordsToFile(targetFile) ;
      } catch(java.io.IOException ioe) {
        // A null file from the chooser skips the save entirely, so only a real write failure
        // reaches this point.
        notifyKeywordSaveError(ioe) ;
      }
    }
  }
  
  /* Helpers */
  protected JRootPane getRootPane() {
    // A JDialog in front gives its own root pane; any other front window is cast to JFrame.
    Window win = uiRealm().windowManager().frontWindow();
    if(win instanceof JDialog) return ((JDialog)(win)).getRootPane();
    else return ((JFrame)(win)).getRootPane();
  }
  
  /* Notification support */
  protected void notifyKeywordSaveError(Throwable e) {
    MOUIRealm uiRealm = uiRealm() ;
    Map info = new HashMap() ;
    info.put("target", uiRealm) ;
    info.put("object", e) ;
    // The exception is stored under "object" and the realm under "target". The
    // keywordOperationFailed method in m5KeywordMaintenanceController reads the Throwable back
    // from "object".
    uiRealm.notificationManager().postNotification(new MONotification(this, "keywordOperationFailed", info)) ;
  }

  private void _init(MOMCKeywordListManager listMgr) {
    _listMgr = listMgr ;
  }
}
