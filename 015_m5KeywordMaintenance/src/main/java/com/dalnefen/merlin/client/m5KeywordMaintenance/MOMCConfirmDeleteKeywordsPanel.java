package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.app.MOUIRealm;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Confirmation sheet for deleting keywords. The D key confirms by clicking the ok button.
 */
public class MOMCConfirmDeleteKeywordsPanel extends MOMCConfirmKeywordOperationPanel {

  public static final String MULTIPLE_KEYWORDS_MESSAGE = "Are you sure you want to remove all of the selected keywords from every item in the database?";
  /**
   * Creates a new <code>MOMCConfirmDeleteKeywordsPanel</code> instance.
   */
  public MOMCConfirmDeleteKeywordsPanel(MOUIRealm uiRealm) {
    super(uiRealm);
    _init();
  }

  public InputStream getPanelResource()
  { return getClass().getResourceAsStream("ConfirmDeleteKeyword.gui_xml");
  }
  
  public void configureKeyBindings()
  { super.configureKeyBindings();
    String deleteCommand = "delete";
    // A plain D with no modifiers confirms, as long as focus is anywhere inside this panel.
    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), deleteCommand);
    getActionMap().put(deleteCommand, new AbstractAction() {
      public void actionPerformed(ActionEvent ae) {
	okButton().doClick();
      }
    });
  }
  
  /**
   * Overridden to change the message to indicate that the operation
   * will involve every selected keyword if more than one keyword is provided.
   * <code>super</code> is called first, and then the message
   * is changed if there is more than one keyword in the array.
   */
  public void setKeywords(String[] keywords)
  { super.setKeywords(keywords);
    // The one-keyword message set by super is kept. For a null array or a single keyword, nothing
    // is replaced.
    if (keywords != null && keywords.length > 1)
    { descriptionField().setText(uiRealm().localizer().localize(this, MULTIPLE_KEYWORDS_MESSAGE));
    }
  }

  //############################  Initialization  ###############################/
  private void _init(){
  }

}
// End of MOMCConfirmDeleteKeywordsPanel.java
