/*
 * A keyword panel for reporting an operation error. It is built from the KeywordOperationError
 * layout resource and shows the look-and-feel error icon. Its cancel button also serves as its OK
 * button, and Enter is bound to the cancel command.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;

import java.awt.event.KeyEvent;
import java.io.InputStream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class MOMCKeywordErrorPanel
    extends MOMCKeywordPanel
  {
  public MOMCKeywordErrorPanel(MOUIRealm realm) {
    super(realm);
    _init();
  }
  
  ///////////////////////////////  Overrides  ///////////////////////////////
  public InputStream getPanelResource() {
    return getClass().getResourceAsStream("KeywordOperationError.gui_xml");
  }
  /**
   * OK and Cancel are the same button, so a listener added to either one fires for both.
   */
  public AbstractButton okButton() {
    return cancelButton();
  }
  public void configureKeyBindings()
  {
    super.configureKeyBindings();
    int           mapType = WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
    String        command = "cancel";
    // Enter joins the superclass bindings, sending "cancel" to whatever action the action map
    // holds under that name.
    this.getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), command);
  }
  protected JComponent reanmiatePanelFromStream(InputStream resourceStream)
  {
    JPanel       dsctnPanel = (JPanel) super.reanmiatePanelFromStream(resourceStream);
    
    // Runs after the superclass rebuilds the panel, so the icon container is available to receive
    // the error icon.
    configureIcon(iconContainer(),
        "OptionPane.errorIcon");
    return dsctnPanel;
  }

  ///////////////////////////////  PRIVATE  ///////////////////////////////
  private void _init() {
    
  }
}
