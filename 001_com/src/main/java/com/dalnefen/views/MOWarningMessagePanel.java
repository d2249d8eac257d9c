package com.dalnefen.views;

import com.dalnefen.app.MOUIRealm;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * MOWarningMessagePanel displays an application warning message with OK and
 * Cancel actions.
 */
public class MOWarningMessagePanel extends MOMessagePanel
{
  /**
   * Public instance constants
   */
  /**
   * Default cancel button text.
   */
  public static final String CANCEL_BUTTON_TEXT = "Cancel";
  /**
   * Default OK button text.
   */
  public static final String OK_BUTTON_TEXT = "OK";

  /**
   * Private instance variable declarations
   */
  private AbstractButton _cancelButton;
  private AbstractButton _okButton;
  private String _okButtonText;
  private MOUIRealm _realm;

  /**
   * Instantiate a warning message pane, setting the default ok button text.
   * @param uiRealm the ui realm.
   */
  public MOWarningMessagePanel(MOUIRealm uiRealm)
  {
    // Both panels show the look-and-feel's warning icon.
    super("OptionPane.warningIcon", null);

    _init(uiRealm, OK_BUTTON_TEXT);
  }

  /**
   * Instantiate a warning message pane, setting the ok button text.
   * @param uiRealm the ui realm.
   * @param okButtonText the text to use for the OK button.
   */
  public MOWarningMessagePanel(MOUIRealm uiRealm, String okButtonText)
  {
    super("OptionPane.warningIcon", null);

    _init(uiRealm, okButtonText);
  }

  /**
   * Instantiate a warning message pane, setting the ok button text, message,
   * and title text.
   * @param uiRealm the ui realm.
   * @param title the title message text.
   * @param message the display message text.
   * @param okButtonText the text to use for the OK button.
   */
  public MOWarningMessagePanel(MOUIRealm uiRealm, String title, String message,
    String okButtonText)
  {
    super("OptionPane.warningIcon", null);

    _init(uiRealm, okButtonText);
    // Title and message pass through the realm's localizer, as button texts do.
    setTitleText(uiRealm.localizer().localize(this, title));
    setMessageText(uiRealm.localizer().localize(this, message));
  }

  public MOUIRealm uiRealm()
  {
    return _realm;
  }

  public AbstractButton getCancelButton()
  {
    if (_cancelButton == null)
    {
      // Created lazily so _init can run before any button exists; the label is localized.
      _cancelButton = createButton(CANCEL_BUTTON_TEXT);
    }

    return _cancelButton;
  }

  public AbstractButton getOkButton()
  {
    if (_okButton == null)
    {
      _okButton = createButton(_okButtonText);
    }

    return _okButton;
  }

  public void configureKeyBindings()
  {
    // Escape anywhere inside the panel acts as a click on Cancel.
    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "dismiss");
    getActionMap().put("dismiss", new AbstractAction() {
      public void actionPerformed(ActionEvent ae)
      {
        getCancelButton().doClick();
      }
    });
  }

  public JButton getDefaultActionButton()
  {
    // Cancel, not OK, is the default action, so the safe choice is taken by default. The cast
    // needs createButton to return a JButton.
    return (JButton) getCancelButton();
  }

  protected AbstractButton createButton(String text)
  {
    return new JButton(uiRealm().localizer().localize(this, text));
  }

  /**
   * The realm must be set before the buttons are made, because createButton localizes through it.
   */
  private void _init(MOUIRealm uiRealm, String okButtonText)
  {
    _realm = uiRealm;
    _okButtonText = okButtonText;

    // OK comes first and Cancel second.
    setActionButtons(new AbstractButton[] {
      getOkButton(), getCancelButton()
    });
    configureKeyBindings();
  }
}
