/*
 * Base for the keyword confirmation panels. After the superclass builds the panel from its
 * resource stream, this class finds the component named "_okButton" and keeps it, so subclasses
 * and controllers can reach OK through okButton().
 */
package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCKeywordPanel;

import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * MOMCConfirmKeywordOperationPanel.java
 *
 */

public abstract class MOMCConfirmKeywordOperationPanel extends MOMCKeywordPanel {  
  
  /**
   * Stays null until the panel has been built from a stream.
   */
  private JButton _okButton;

  public JButton okButton() { return _okButton; }
  
  //############################  Constructor  ###############################/
  /**
   * Creates a new <code>MOMCConfirmKeywordOperationPanel</code> instance.
   *
   */
  public MOMCConfirmKeywordOperationPanel(MOUIRealm uiRealm) {
    super(uiRealm);
    _init();
  }

  protected JComponent reanmiatePanelFromStream(InputStream resourceStream)
  { JComponent panel = super.reanmiatePanelFromStream(resourceStream);
    // The cast raises ClassCastException if the component with that name is not a JButton.
    _okButton = (JButton)DialogResource.getComponentByName(panel, "_okButton");
    return panel;
  }

  //############################  Initialization  ###############################/
  private void _init(){
  }

}
// End of MOMCConfirmKeywordOperationPanel.java
