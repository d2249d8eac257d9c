/*
 * Confirmation panel for replacing a keyword. It loads its layout from
 * ConfirmReplaceKeyword.gui_xml next to this class and adds an R key binding that presses OK.
 */
package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.app.MOUIRealm;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class MOMCConfirmReplaceKeywordPanel extends MOMCConfirmKeywordOperationPanel {

  public MOMCConfirmReplaceKeywordPanel(MOUIRealm uiRealm) {
    super(uiRealm);
    _init();
  }

  public InputStream getPanelResource()
  { return getClass().getResourceAsStream("ConfirmReplaceKeyword.gui_xml");
  }
  
  public void configureKeyBindings()
  { super.configureKeyBindings();
    String deleteCommand = "replace";
    // Plain R with no modifiers fires the binding whenever focus is anywhere inside this panel.
    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_R, 0), deleteCommand);
    getActionMap().put(deleteCommand, new AbstractAction() {
      public void actionPerformed(ActionEvent ae) {
	// doClick runs OK's action listeners exactly as a mouse click would.
	okButton().doClick();
      }
    });
  }
  //############################  Initialization  ###############################/
  private void _init(){
  }
}
