/*
 * Builds an error sheet from a dialog layout resource and exposes its title and message text as
 * simple properties. Initialization looks up the OK button, icon label, title label and message
 * pane by name, then sets the icon from the look-and-feel's error icon. It installs the loaded
 * panel as the sheet panel before applying the "panel.sheet" style, because styling adds
 * sheetPanel() to the style.
 */
package com.dalnefen.merlin.client.outputui;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCSheetController;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

// ----------------------------------------------------------------------
/**
Sheet that shows an output error with a title, a message and an OK button.
*/

public class MOMCOutputErrorSheetController extends MOMCSheetController
{

  /**
   * If the current look and feel has no entry for this key, getIcon returns null and the label
   * shows nothing.
   */
  protected static final String ICON_DEFAULTS_KEY = "OptionPane.errorIcon";


  public MOMCOutputErrorSheetController(MOUIRealm uiRealm)
  {
    super(uiRealm);
    _init();
  }


  //=============================================================================

  public String titleText()
  {
    return(_messageTitle.getText());
  }


  //=============================================================================

  public void setTitleText(String title)
  {
    _messageTitle.setText(title);
  }


  //=============================================================================

  public String messageText()
  {
    return(_messageText.getText());
  }


  //=============================================================================

  public void setMessageText(String message)
  {
    _messageText.setText(message);
  }


  //=============================================================================
  // Subclassing:
  //=============================================================================

  public JButton defaultButton()
  {
    return(_okButton);
  }


  //=============================================================================

  protected void configureIcon(JLabel iconLabel, String ICON_DEFAULTS_KEY) {
    UIDefaults uiDefaults = UIManager.getDefaults();
    // The text is cleared so the label shows only the icon.
    iconLabel.setText("");
    iconLabel.setIcon(uiDefaults.getIcon(ICON_DEFAULTS_KEY));
  }

  protected void configureStyle() {
    try {
      MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
      MOStyleInterface style = sMgr.getStyleForPath("panel.sheet");
      style.addComponent(sheetPanel());
      // Clear the explicit foreground colours:
      _messageTitle.setForeground(null);
      _messageText.setForeground(null);
    } catch(MOStyleException se) {
      // A failure is only printed; the sheet still appears, and if getStyleForPath fails the
      // foregrounds are left as loaded.
      se.printStackTrace();
    }
  }

  //=============================================================================
  // Implementation:
  //=============================================================================


  private void _init() {

    // The layout is read relative to this class's package, so the resource must sit beside it.
    JPanel gui = DialogResource.load(getClass().getResourceAsStream("OutputRecordsErrorPanel.gui_xml"));

    // Each cast throws ClassCastException if the named component in the layout has a different
    // type.
    _okButton = (JButton)DialogResource.getComponentByName(gui, "_okButton");

    _panelIcon = (JLabel)DialogResource.getComponentByName(gui, "_panelIcon");
    _messageTitle = (JLabel)DialogResource.getComponentByName(gui, "_messageTitle");
    _messageText = (JTextPane)DialogResource.getComponentByName(gui, "_messageText");


    configureIcon(_panelIcon, ICON_DEFAULTS_KEY);

    setSheetPanel(gui);

    // Must follow setSheetPanel, since configureStyle styles whatever sheetPanel() returns.
    configureStyle();

  }


  //=============================================================================
  // Instance vars:
  //=============================================================================

  private JButton _okButton;
  private JLabel _panelIcon;
  private JLabel _messageTitle;
  private JTextPane _messageText;


}
// End: class MOMCOutputErrorSheetController
