/*
 * Shows a modal, fixed-size dialog while keyword operations finish. It holds a localized message
 * above an indeterminate progress bar, with a Cancel button beside the bar, all in a
 * GridBagLayout. The message, bar and button are created lazily by their getters, and the same
 * instances are shared by the layout, show, hide and the close handler. show() packs the dialog,
 * centres it on its owner and starts the bar animating before it blocks. hide() stops the
 * animation. Closing the window is turned into a click on the Cancel button, so closing and
 * cancelling run the same listeners.
 */
package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class MOMCAwaitingKeywordOperationsDialog extends JDialog {
  //############################## Statics ##############################//
  //######## Constants ########//
  public static final String CANCEL_TEXT = "Cancel";
  public static final String MESSAGE_TEXT = "Completing keyword operations...";

  //############################## Ivars ##############################//
  //######## Critical Ivars ########//
  private MOMCConnectionDocRealm _realm;
  private AbstractButton _cancelButton;
  private JLabel _messageLabel;
  private JProgressBar _progressBar;
  
  //############################## Constructors ##############################//
  public MOMCAwaitingKeywordOperationsDialog(MOMCConnectionDocRealm docRealm, Frame owner)
  { super(owner, true);
    // The super call passes true for modality, so show() does not return until the dialog is
    // hidden.
    _init(docRealm);
  }
  
  //######## Initialization ########//
  private void _init(MOMCConnectionDocRealm realm)
  { _realm = realm;
    setResizable(false);
    // The window system's close request is ignored here and handled by the listener added next,
    // which clicks Cancel instead.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new _WindowListener());
    Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());  
    // Components are added only after the content pane has its GridBagLayout, because the
    // constraints returned below are GridBagConstraints.
    addDefaultComponents(contentPane);
  }
  
  //######## MOMCConnectionDocRealm Accessors ########//
  public MOMCConnectionDocRealm uiRealm() { return _realm; }
  /**
   * This delegates through the realm given to the constructor; a null realm raises a
   * NullPointerException here and in the lazy getters.
   */
  public MOMCConnectionInterface connection() { return uiRealm().connection(); }
  
  //######## Cancel Button ########//
  public AbstractButton getCancelButton()
  { if (_cancelButton == null)
    { _cancelButton = new JButton (uiRealm().localizer().localize(this, CANCEL_TEXT)); 
    }
    // Built once on the first call and reused after that, so every caller and the window-close
    // handler click the same button.
    return _cancelButton;
  }
  
  //######## Message ########//
  public JLabel getMessage()
  { if (_messageLabel == null)
    { _messageLabel = new JLabel(uiRealm().localizer().localize(this, MESSAGE_TEXT));
      // Keeps the label out of focus traversal, so it never takes keyboard focus.
      _messageLabel.setFocusable(false);
    }
    return _messageLabel;
  }
  
  //######## Progress Bar ########//
  public JProgressBar getProgressBar()
  { if (_progressBar == null)
    { _progressBar = new JProgressBar();
      Dimension prefSize = _progressBar.getPreferredSize();
      // Widens the bar to the message's preferred width plus 64 and keeps the default height; a
      // 200-pixel message gives a 264-pixel bar. This also creates the message label if it does
      // not exist yet.
      prefSize.width = getMessage().getPreferredSize().width + 64;
      _progressBar.setPreferredSize(prefSize);
    }
    return _progressBar;
  }
  
  //######## Display ########//
  /** Hides this progress dialog, ensures that the progressBar stops animating, and forwards execution to
   * <code>super</code> to do the AWT work of hiding the dialog.
   */
  public void hide() 
  { getProgressBar().setIndeterminate(false);
    // The animation is stopped before the window hides, so the indeterminate bar does not keep
    // animating while the dialog is hidden.
    super.hide(); 
  }
  /** Packs this progress dialog, moves to be lined up with parent, makes the progressBar start
   * animated, and forwards execution to <code>super</code> to do the AWT work of showing
   * the progressDialog dialog.
   */
  public void show()
  { pack();
    // Center the dialog over its owner.
    Rectangle parentBounds = getOwner().getBounds();
    // pack() has just run, so getSize() is the laid-out size. With the owner at x=100 and width
    // 800, and a dialog 300 wide, x = 100 + 400 - 150 = 350; y is worked out the same way.
    Dimension mySize = getSize();
    setLocation(parentBounds.x + parentBounds.width / 2 - mySize.width / 2,
            parentBounds.y + parentBounds.height / 2 - mySize.height / 2);
    // Animation must start before super.show(), because on a modal dialog that call blocks until
    // hide().
    getProgressBar().setIndeterminate(true);
    super.show();
  }
  
  //######## Layout ########//
  protected void addDefaultComponents(Container pane)
  { pane.add(getMessage(), getMessageConstraints());
    pane.add(getProgressBar(), getProgressBarConstraints());
    pane.add(getCancelButton(), getCancelButtonConstraints());
  }
  protected Object getCancelButtonConstraints()
  { GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    // Cancel stretches to its column's width and sticks to the top of its cell. Its 2-pixel top
    // and 24-pixel bottom insets match the bar's, so the two line up.
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 2;
    gbc.insets.left = 0;
    gbc.insets.bottom = 24;
    gbc.insets.right = 16;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    return gbc;
  }
  protected Object getMessageConstraints()
  { GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.top = 24;
    gbc.insets.left = 24;
    gbc.insets.bottom = 2;
    gbc.insets.right = 8;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    // The message and the bar both have weightx 1.0 and column 1 has 0, so column 0 takes any
    // extra width.
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    return gbc;
  }
  protected Object getProgressBarConstraints()
  { GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.top = 2;
    gbc.insets.left = 16;
    gbc.insets.bottom = 24;
    gbc.insets.right = 8;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    return gbc;
  }  
  
  //############################## Inner Classes ##############################//
  private class _WindowListener extends WindowAdapter
  { public void windowClosing(WindowEvent we)
    { getCancelButton().doClick();
    }
  }
}
// End of MOMCAwaitingKeywordOperationsDialog.java
