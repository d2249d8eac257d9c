/*
 * Base controller that shows a panel as a sheet on a root pane, through a lazily created
 * MOSheetController. Presenting a sheet remembers the root pane's current default button and, once
 * the sheet is up, installs the subclass's defaultButton(). Hiding restores the remembered button
 * before the sheet starts to hide and then forgets it. Subclasses supply the panel through
 * setSheetPanel and override defaultButton.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOFirstResponderAction;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOSheetController;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JTextField;

public class MOMCSheetController extends MOUIRealmOwner {
	public MOMCSheetController(MOUIRealm uiRealm) {
		super(uiRealm);
		_init();
	}
	
	/**
	 * A sheet counts as visible exactly when the sheet controller currently holds a sheet.
	 */
	public boolean isSheetVisible() {
		return sheetController().sheet() != null;
	}
	
	/**
	 * The root pane's default button is recorded before presenting, so processHideSheet can
	 * restore it. The sheet's own default button is set in the completion runnable, after the
	 * sheet appears.
	 */
	public void presentSheet(JRootPane rootPane) throws MOInvalidStateException {
		MOSheetController sController = sheetController();
		sController.setRootPane(rootPane);
		setLastDefaultButton(rootPane.getDefaultButton());
		sController.presentSheetAndInvoke(sheetPanel(), new Runnable() {
			public void run() {
				sheetController().rootPane().setDefaultButton(defaultButton());
			}
		});
	}
	public void hideSheet() {
		hideSheetAndInvoke(null);
	}
	/**
	 * Hides without animation; the sheet controller is given no follow-up task.
	 */
	public void hideSheetImmediately() {
		processHideSheet(null, false);
	}
	public void hideSheetAndInvoke(Runnable task) {
		processHideSheet(task, true);
	}
	public JButton defaultButton() {
		return null;
	}
	public JComponent sheetPanel() {
		return _sheetPanel;
	}
	public void setSheetPanel(JComponent panel) {
		_sheetPanel = panel;
	}
	
	/**
	 * setAction copies the action's properties onto the button, including its text, so the
	 * original label is saved first and put back afterwards.
	 */
	protected void configureButtonAction(AbstractButton button, String actionMessage) {
		if (button != null) {
			String orgText = button.getText();
			button.setAction(new MOResponderAction(actionMessage, this));
			button.setText(orgText);
		}
	}
	
	/**
	 * Like configureButtonAction, but the message goes to the first responder from the root
	 * context instead of to this controller.
	 */
	protected void configureFirstResponderButtonAction(AbstractButton button, String actionMessage) {
		if (button != null) {
			String orgText = button.getText();
			button.setAction(new MOFirstResponderAction(actionMessage, uiRealm().responderContext().rootContext()));
			button.setText(orgText);
		}
	}
	protected void configureTextFieldAction(JTextField field, String actionMessage) {
		if (field != null) {
			String orgText = field.getText();
			field.setAction(new MOResponderAction(actionMessage, this));
			field.setText(orgText);
		}
	}
	
	protected JButton lastDefaultButton() {
		return _lastDefaultButton;
	}
	
	/**
	 * The previous default button is restored before hiding, whether or not the hide is animated,
	 * and the remembered button is then cleared.
	 */
	protected void processHideSheet(Runnable task, boolean animate) {
		MOSheetController sController = sheetController();
		sController.rootPane().setDefaultButton(lastDefaultButton());
		if (animate) {
			sController.hideSheetAndInvoke(task);
		}else{
			sController.hideSheetImmediately();
		}
		setLastDefaultButton(null);
	}
	protected void setLastDefaultButton(JButton button) {
		_lastDefaultButton = button;
	}
	/**
	 * Created on first use; every later call returns the same instance.
	 */
	protected MOSheetController sheetController() {
		if (_sheetController == null) {
			_sheetController = new MOSheetController(uiRealm());
		}
		return _sheetController;
	}

	private void _init() {
	}
	private JComponent _sheetPanel;
	private MOSheetController _sheetController;
	private JButton _lastDefaultButton;
}
