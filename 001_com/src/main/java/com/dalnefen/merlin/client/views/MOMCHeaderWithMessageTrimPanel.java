/*
 * Adds a right-aligned message label next to the header of a header trim panel. The message label
 * is built on first access and copies the header label's colour and font, so the header label must
 * already exist by then. addDefaultComponents places the label in the panel's grid. Every
 * constructor ends in _init, which sets the message text, so a null or missing message shows as
 * empty text.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.views.MOHeaderTrimPanel;
import com.dalnefen.views.MOLabel;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Specialized trim panel that contains a header label along with a message label
 */
public class MOMCHeaderWithMessageTrimPanel extends MOHeaderTrimPanel {
  ///////////////////////////////  Ivars  ///////////////////////////////
  private JLabel  _messageLabel;
  
  ///////////////////////////////  Constructors & Initializers  ///////////////////////////////
  public MOMCHeaderWithMessageTrimPanel()
    { _init(null);}
  public MOMCHeaderWithMessageTrimPanel(String title)
    { super(title); _init(null); }
  public MOMCHeaderWithMessageTrimPanel(String title, String message)
    { super(title); _init(message); }

  ///////////////////////////////  Accesssing  ///////////////////////////////
  public String getMessage() { return messageLabel().getText();}
  public void setMessage(String message) {
    // Null is stored as empty text, so after any set getMessage returns "" rather than null.
    if (message == null)
      message = "";
    messageLabel().setText(message);
  }
  public JLabel messageLabel() {
    // Built lazily, so the first caller creates it, whether that is setMessage from _init or
    // addDefaultComponents.
    if (_messageLabel == null) {
      JLabel header = this.headerLabel();
      
      _messageLabel = new MOLabel();
      _messageLabel.setFocusable(false);
      _messageLabel.setForeground(header.getForeground());
      _messageLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      
      Font headerFont = header.getFont();
      
      // The message font is plain and two points smaller than the header's: a 14-point bold header
      // gives a 12-point plain message.
      _messageLabel.setFont(
                  headerFont.deriveFont(Font.PLAIN, headerFont.getSize()-2.0f));
    }
    return _messageLabel;
  }
  
  ///////////////////////////////  Protected & Private   ///////////////////////////////
  protected void addDefaultComponents() {
    super.addDefaultComponents();
    // Cell (1, 0) with weightx 2.0 gives the label twice the share of spare width of any cell
    // weighted 1.0, and fill BOTH lets it take that width. The 6-pixel top and bottom insets and
    // the 11-pixel right inset keep it off the edges.
    GridBagConstraints    gbc = new GridBagConstraints();
    gbc.gridx      = 1;
    gbc.gridy      = 0;
    gbc.gridwidth  = 1;
    gbc.gridheight = 1;
    gbc.fill       = GridBagConstraints.BOTH;
    gbc.insets.top = 6;
    gbc.insets.left = 0;
    gbc.insets.bottom = 6;
    gbc.insets.right = 11;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor  = GridBagConstraints.LINE_END;
    gbc.weightx = 2.0;
    gbc.weighty = 1.0;
    add(messageLabel(), gbc);
  }
  
  private void _init(String message) {
    this.setMessage(message);
  }
}
