/*
 * Base window for query editor dialogs. The constructor gives the content pane a fixed 300x350
 * preferred and minimum size. When the dialog is given a new ui realm, it binds Escape and the
 * platform menu shortcut plus W to a "close" action and sets a localized title taken from the
 * subclass's getDialogTitle.
 */
package com.dalnefen.merlin.client.queryui;

import com.dalnefen.app.MOFirstResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOWindow;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
	Abstract base class for query editor dialogs. Sets up
	keyboard shortcuts and the default size.
 */
public abstract class MOMCQueryEditorDialog extends MOWindow {

	public MOMCQueryEditorDialog() {
		_init();
	}

	/**
	 * Takes its background from the realm's color profile only when a realm is set. The
	 * "panel.window" style is applied to both the content pane and the window, and a style failure
	 * is printed.
	 */
	public void configureStyle() {
		MOUIRealm realm = uiRealm();
		if (realm != null) {
			setBackground(realm.hostContext().colorProfile().alternateBackgroundColor());
		}
		try {
			MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface style = sMgr.getStyleForPath("panel.window");
			style.addComponent(getContentPane());
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	public abstract String getDialogTitle();

	/**
	 * Shortcuts and title are set up only when the realm actually changes to a non-null one,
	 * because both need uiRealm() to reach the responder context and the localizer.
	 */
	public void setUIRealm(MOUIRealm uiRealm) {
		MOUIRealm oldRealm = uiRealm();
		super.setUIRealm(uiRealm);
		if ((uiRealm != oldRealm) && (uiRealm != null)) {
			configureKeyboardShortcuts();
			setTitle(createTitle(uiRealm));
		}
	}

	protected void configureKeyboardShortcuts() {
		int mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
		JComponent pane = getRootPane();
		// escape closes window
		pane.getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0 /*no modifiers*/), "close");
		// ctrl-w
		pane.getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() /* ctrl on PC */), "close");

		// The "close" action is sent through the root realm's responder context rather than
		// closing this window directly.
		pane.getActionMap().put("close", new MOFirstResponderAction("close", uiRealm().root().responderContext()));
	}

	protected String createTitle(MOUIRealm realm) {
		return uiRealm().localizer().localize(this, getDialogTitle());
	}

	// internal methods

	private void _init() {
		// adjust size

		Dimension prefSize = new Dimension(300, 350);
		// Assumes the content pane is a JComponent. The window is then sized to the preferred size
		// produced by the 300x350 pane.
		JComponent pane = (JComponent) getContentPane();
		pane.setPreferredSize(prefSize);
		pane.setMinimumSize(prefSize);
		setSize(getPreferredSize());
	}

}
