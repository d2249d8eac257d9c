/*
 * Modal warning dialog with no owner whose content panel is built from a dialog resource. Loading
 * the panel picks out the cancel button, icon label and message pane by component name and sets
 * the icon from the look-and-feel defaults. It then applies the shared "panel" style, packs the
 * dialog and places it on screen.
 */
package com.dalnefen.merlin.client.kernel;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MODialog;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class MOMCWarningDialog extends MODialog {
    public MOMCWarningDialog() {
	super((JFrame) null,true);
	_init();
    }

    /**
     * pack must come before positionDialog, which places the dialog using its packed size.
     */
    public void loadContentPaneFromResource(String resourceName) {
	setContentPane(createContentPane(resourceName));
	configureStyle();
	pack();
        positionDialog();
    }

    public JButton cancelButton() {
	return _cancelButton;
    }
    public JLabel iconLabel() {
	return _panelIcon;
    }
    public JTextPane messageText() {
	return _messageText1;
    }
    protected void configureIcon(String iconDefaultsKey) {
	JLabel label = iconLabel();
	UIDefaults uiDefaults = UIManager.getDefaults();
	label.setText("");
	label.setIcon(uiDefaults.getIcon(iconDefaultsKey));
    }

    protected void configureStyle() {
	try { 
	    MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
	    MOStyleInterface style = sMgr.getStyleForPath("panel");

	    style.addComponent(this);
	    style.addComponent(getContentPane());

	    // In Swing a null foreground makes the message pane inherit its parent's colour instead of
	    // keeping its own.
	    _messageText1.setForeground(null);
	}
	catch (MOStyleException se) {
	    se.printStackTrace();
	}
    }

    protected JPanel createContentPane(String panelResource) {
        JPanel panel = DialogResource.load(getClass().getResourceAsStream(panelResource));

	// These names must match the component names in the resource, and the casts assume those
	// components have these types.
	_cancelButton = (JButton) DialogResource.getComponentByName(panel, "_cancelButton");
	_panelIcon = (JLabel) DialogResource.getComponentByName(panel, "_panelIcon");
	_messageText1 = (JTextPane) DialogResource.getComponentByName(panel, "_messageText1");
	configureIcon(getIconDefaultsKey());

	return panel;
    }
    protected String getIconDefaultsKey() {
	return "OptionPane.warningIcon";
    }

    /**
     * Centres the dialog on the screen's upper-left quarter when it fits within half the screen,
     * otherwise on the whole screen. For example, a 400 by 200 dialog on a 1920 by 1080 screen
     * lands at 280, 170.
     */
    protected void positionDialog() {
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension size = getSize();
	Point loc = new Point(0, 0);

	if (screenSize.width/2 > size.width)
	    loc.x = screenSize.width/4 - size.width/2;
	else
	    loc.x = screenSize.width/2 - size.width/2;

	if (screenSize.height/2 > size.height)
	    loc.y = screenSize.height/4 - size.height/2;
	else
	    loc.y = screenSize.height/2 - size.height/2;

	setLocation(loc);
    }

    private void _init() {
	setResizable(false);
    }

    private JButton _cancelButton;
    private JLabel _panelIcon;
    private JTextPane _messageText1;
}
