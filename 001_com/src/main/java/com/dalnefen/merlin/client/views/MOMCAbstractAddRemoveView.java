/*
 * Lays out a vertical rack of three parts: an optional header label, an editor view supplied by a
 * subclass, and a footer holding add and remove icon buttons. Subclasses supply the button
 * actions, tooltips and header text through the abstract methods. The header and footer are built
 * lazily. They are added to the rack only on the first setEditorView call, and the editor is
 * inserted between them. Button states are refreshed whenever validateMessage runs, through
 * updateButtonStates, which guards against re-entry.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOGlassButtonContainer;
import com.dalnefen.views.MOHeaderTrimPanel;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.MOTrimPanel;
import com.dalnefen.views.MOViewRack;
import com.dalnefen.views.MOViewRackableAdapter;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class MOMCAbstractAddRemoveView extends MOViewRack implements MOMessageValidationInterface {

	/**
	 * Serves both as the footer's vertical padding in its minimum-height calculation and as the
	 * top and bottom insets of each button.
	 */
	public static final Insets CONTROL_PANEL_INSETS = new Insets(3, 11, 3, 11);
	
	/**
	 * Minimum preferred height, in pixels, that createHeaderPanel enforces on the header.
	 */
	private static final int MIN_HEADER_PANEL_HEIGHT = 29;
	
	
	private MOUIRealm _realm;
	
	/**
	 * Set once the header and footer have been added, so that later editor swaps do not add them
	 * again.
	 */
	private boolean _didAddViews;
	
	private JComponent _editorView;
	
	private MOHeaderTrimPanel _headerPanel;
	
	private JComponent _footerPanel;
	
	private JButton _addButton;
	
	private JButton _removeButton;
	
	/**
	 * Re-entrancy flag for updateButtonStates.
	 */
	private boolean _isUpdatingButtonStates;
	
	
	public MOMCAbstractAddRemoveView(MOUIRealm realm) {
		_init(realm);
	}
	
	
	public MOUIRealm uiRealm() {
		return _realm;
	}
	
	public JComponent getEditorView() {
		return _editorView;
	}
	
	/**
	 * The first call that changes the editor adds the header and footer, even when the new editor
	 * is null. The editor then goes to index 1, giving the order header, editor, footer. If
	 * headerPanel() returns null, the editor goes to index 0, above the footer.
	 */
	public void setEditorView(JComponent editor) {
		if (editor != _editorView) {
			if (_editorView != null)
				remove(_editorView);
			_editorView = editor;  
			if (!_didAddViews) {
				addDefaultViews();  // lazy!
				_didAddViews = true;
			}
			if (editor != null) {
				int index = 1;
				
				if (headerPanel() == null)
					index = 0;
				add(editor, new MOViewRackableAdapter(editor, 1, false), index);
			}
			// Both calls are made so the rack recomputes its layout after a child is removed or
			// added.
			invalidate();  revalidate();
		}
	}
	
	
	/**
	 * If createFooterPanel returns null, it is tried again on every call and no footer is added.
	 */
	public JComponent footerPanel() {
		if (_footerPanel == null)
			_footerPanel = createFooterPanel();
		return _footerPanel;
	}
	
	public JComponent headerPanel() {
		if (_headerPanel == null)
			_headerPanel = createHeaderPanel();
		return _headerPanel;
	}
	
	public JButton getAddButton() {
		return _addButton;
	}
	
	public JButton getRemoveButton() {
		return _removeButton;
	}
	
	
	public abstract MOResponderAction getAddButtonResponderAction();
	
	public abstract String getAddButtonToolTip();
	
	public abstract MOResponderAction getRemoveButtonResponderAction();
	
	public abstract String getRemoveButtonToolTip();
	
	public abstract String getHeaderLabelText();
	
	
	public void editorStateChanged() {
		checkEnabledState(getAddButton());
		checkEnabledState(getRemoveButton());
	}
	
	
	/**
	 * Minimum height is the button's preferred height plus the top and bottom insets. For a
	 * 20-pixel button, 20 + 3 + 3 gives 26. Passing the buttons to setAddButton and
	 * setRemoveButton also attaches their responder actions.
	 */
	public JComponent createFooterPanel() {
		MOTrimPanel retVal = new MOTrimPanel();
		JButton addButton, removeButton;
		Insets insets;
		
		retVal.setBorder(null);
		retVal.setLayout(new GridBagLayout());
		
		addButton = createAddButton();
		retVal.add(addButton, createAddButtonConstraints());
		removeButton = createRemoveButton();
		retVal.add(removeButton, createRemoveButtonConstraints());
		insets = CONTROL_PANEL_INSETS;
		retVal.setMinimumSize(new Dimension(0, addButton.getPreferredSize().height + insets.top + insets.bottom));
		
		setAddButton(addButton);
		setRemoveButton(removeButton);
		
		return retVal;
	}
	
	public MOHeaderTrimPanel createHeaderPanel() {
		// The header text is localized first and then upper-cased.
		MOHeaderTrimPanel retVal = new MOHeaderTrimPanel(uiRealm().localizer().localize(this, getHeaderLabelText()).toUpperCase());
		Dimension prefSize = retVal.getPreferredSize();
		
		// Only a shorter height is raised. For example, a preferred height of 22 becomes 29, while
		// 32 is left unchanged.
		if (prefSize.height < MIN_HEADER_PANEL_HEIGHT) {
			prefSize.height = MIN_HEADER_PANEL_HEIGHT;
			retVal.setPreferredSize(prefSize);
		}
		
		return retVal;
	}
	
	
	/**
	 * A nested call made during performUpdateButtonStates returns immediately instead of
	 * recursing.
	 */
	public final void updateButtonStates() {
		if (!_isUpdatingButtonStates) {
			_isUpdatingButtonStates = true;
			performUpdateButtonStates();
			_isUpdatingButtonStates = false;
		}
	}
	
	public void performUpdateButtonStates() {
		updateButtonState(getAddButton());
		updateButtonState(getRemoveButton());
	}
	
	/**
	 * Always returns true, so validation never blocks a message.
	 */
	public boolean validateMessage(String message) {
		// Refresh the button states on each validation.
		updateButtonStates();
		return true;
	}
	
	
	/**
	 * Both parts are added at the end of the rack in this order, which puts the header at index 0.
	 * That is the assumption behind the editor's index of 1 in setEditorView.
	 */
	protected void addDefaultViews() {
		Component comp = headerPanel();
		
		if (comp != null)
			add(comp, new MOViewRackableAdapter(comp, 0, false));
		comp = footerPanel();
		if (comp != null)
			add(comp, new MOViewRackableAdapter(comp, 0, false));
	}
	
	
	protected void checkEnabledState(AbstractButton button) {
		Action action;
		
		if (button != null && (action = button.getAction()) != null)
			action.isEnabled();  // give sub-classes override
	}
	
	
	protected JButton createAddButton() {
		MOIconButton retVal = createIconButton();

		// The icon is loaded from the views resource path. If the style lookup fails, the stack
		// trace is printed and the button is returned without a style.
		retVal.loadIconsForResourcePrefixAndType(_getResourcePackage() + "DarkAddIcon", "png");
		retVal.setToolTipText(getAddButtonToolTip());
		
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.add");
			style.addComponent(retVal);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
		
		return retVal;
	}
	
	protected Object createAddButtonConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridx = 0;  gbc.gridy = 0;  gbc.gridwidth = 1;  gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.top = CONTROL_PANEL_INSETS.top;  gbc.insets.left = CONTROL_PANEL_INSETS.top;
		gbc.insets.right = 0;  gbc.insets.bottom = CONTROL_PANEL_INSETS.bottom;
		gbc.ipadx = 0;  gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		// weightx is 0 here and 1.0 on the remove button's column, so any extra width goes to the
		// right of the remove button and both buttons stay packed at the leading edge.
		gbc.weightx = 0.0;  gbc.weighty = 1.0;

		return gbc;
	}
	
	protected JButton createGlassButton(Icon icon, String tooltipText) {
		JButton retVal = (JButton)MOGlassButtonContainer.createIconButton(MOIconButton.class, icon);

		// The tooltip is localized only when it is non-null, and a null tooltip is set unchanged.
		if (tooltipText != null)
			tooltipText = uiRealm().localizer().localize(this, tooltipText);		
		retVal.setToolTipText(tooltipText);
		retVal.setFocusable(false);
		
		return retVal;
	}
	
	protected MOIconButton createIconButton() {
		MOIconButton retVal = new MOIconButton();
		
		// Not focusable, so clicking the button does not take keyboard focus from the editor.
		retVal.setFocusable(false);
		return retVal;
	}
	
	protected JButton createRemoveButton() {
		MOIconButton retVal = createIconButton();

		retVal.loadIconsForResourcePrefixAndType(_getResourcePackage() + "DarkRemoveIcon", "png");
		retVal.setToolTipText(getRemoveButtonToolTip());
		
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.remove");
			style.addComponent(retVal);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
		
		return retVal;
	}
	
	protected Object createRemoveButtonConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridx = 1;  gbc.gridy = 0;  gbc.gridwidth = 1;  gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		// The left inset of 2 pixels sets the gap between the add and remove buttons.
		gbc.insets.top = CONTROL_PANEL_INSETS.top;  gbc.insets.left = 2;
		gbc.insets.right = 0;  gbc.insets.bottom = CONTROL_PANEL_INSETS.bottom;
		gbc.ipadx = 0;  gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.weightx = 1.0;  gbc.weighty = 1.0;

		return gbc;
	}
	
	
	/**
	 * Each new button gets the subclass's responder action, and passing the button already held
	 * does nothing.
	 */
	protected void setAddButton(JButton button) {
		if (button != _addButton) {
			_addButton = button;
			if (button != null) {
				button.setAction(getAddButtonResponderAction());
			}
		}
	}
	
	protected void setRemoveButton(JButton button) {
		if (button != _removeButton) {
			_removeButton = button;
			if (button != null) 
				button.setAction(getRemoveButtonResponderAction());
		}
	}
	
	
	protected void updateButtonState(AbstractButton button) {
		if (button != null) {
			Action action = button.getAction();
			
			if (action != null)
				action.isEnabled();  // give sub-classes override
		}
	}
	
	
	private static class _ActionListener implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			System.err.println("!!! ACTION PERFORMED !!!");
		}
	}
	
	
	private void _init(MOUIRealm realm) {
		_realm = realm;
		// Divider thickness 0 makes the rack's parts abut with no visible divider.
		setDividerThickness(0);
		{
			String name = getClass().getName();
			
			// Names the view after its simple class name: "a.b.FooView" gives "FooView". For a
			// class with no package, lastIndexOf returns -1 and the whole name is kept.
			setName(name.substring(name.lastIndexOf('.') + 1));
		}
	}
	
	
	private String _getResourcePackage() {
		return "/com/dalnefen/merlin/client/views/";
	}
}
