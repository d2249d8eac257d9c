/*
 * Connects the rights-alert panel's two color selectors to the current config context. Setting a
 * context loads its alert colors into the selectors, and a selector action writes the chosen color
 * back into the config and marks it dirty when the color changed. The panel is created lazily on
 * first access, and its listeners are attached at that point.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MOMCRightsAlertController extends MOUIRealmOwner {
	
	public MOMCRightsAlertController(MOUIRealm uiRealm, MOMCConnectionInterface connection) {
		super(uiRealm);
		_init(connection);
	}
	
	public MOMCConnectionInterface connection() {
		return _connection;
	}
	
	public boolean isEditingEnabled() {
		return getRightsAlertPanel().isEditingEnabled();
	}
	
	/**
	 * Delegates to the panel, so calling it creates the panel if it does not exist yet.
	 */
	public void setEditingEnabled(boolean flag) {
		getRightsAlertPanel().setEditingEnabled(flag);
	}
	
	public MOMCColorCodeConfigContext getConfigContext() {
		return _context;
	}
	
	/**
	 * Nothing happens when the same context is set again. A replaced context first has its colors
	 * cleared from the selectors, and the new context's colors are then loaded; setting null
	 * leaves the selectors cleared.
	 */
	public void setConfigContext(MOMCColorCodeConfigContext context) {
		if (context != _context) {
			if (_context != null) {
				getRightsAlertPanel().getIfRightsCheckedControl().setSelectedColor(null);
				getRightsAlertPanel().getIfRightsNotCheckedControl().setSelectedColor(null);
			}
			_context = context;
			if (context != null) {
				MOMCRightsAlertConfig config = context.getRightsAlertConfig();
				getRightsAlertPanel().getIfRightsCheckedControl().setSelectedColor(config.getRightsCheckedBackground());
				getRightsAlertPanel().getIfRightsNotCheckedControl().setSelectedColor(config.getRightsNotCheckedBackground());
			}
		}
	}
	
	/**
	 * Returns null when no context is set.
	 */
	public MOMCRightsAlertConfig getRightsAlertConfig() {
		MOMCRightsAlertConfig retVal = null;
		MOMCColorCodeConfigContext context = getConfigContext();
		if (context != null) {
			retVal = context.getRightsAlertConfig();
		}
		return retVal;
	}
	
	/**
	 * The panel is built once, and each selector gets exactly one listener here, so repeated calls
	 * do not stack listeners.
	 */
	public MOMCRightsAlertPanel getRightsAlertPanel() {
		if (_rightsAlertPanel == null) {
			_rightsAlertPanel = new MOMCRightsAlertPanel(uiRealm());
			_rightsAlertPanel.getIfRightsCheckedControl().getColorSelector().addActionListener(new _RightsCheckedListener());
			_rightsAlertPanel.getIfRightsNotCheckedControl().getColorSelector().addActionListener(new _RightsNotCheckedListener());
		}
		return _rightsAlertPanel;
	}
	
	// private
	
	private void _init(MOMCConnectionInterface connection) {
		_connection = connection;
	}
	
	// Actions
	
	private class _RightsCheckedListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			// Expects a context to be set, since the config is read from it.
			MOMCRightsAlertConfig config = getRightsAlertConfig();
			Color newColor = getRightsAlertPanel().getIfRightsCheckedControl().getSelectedColor();
			Color oldColor = config.getRightsCheckedBackground(); 
			config.setRightsCheckedBackground(newColor);
			// The dirty flag is sticky: once set, later edits cannot clear it, even if they
			// restore the original color.
			config.setDirty(config.isDirty() || MOMCAbstractModelItemContainer.areValuesDifferent(oldColor, newColor));
		}
	}
	
	private class _RightsNotCheckedListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			// Mirrors _RightsCheckedListener for the not-checked background.
			MOMCRightsAlertConfig config = getRightsAlertConfig();
			Color newColor = getRightsAlertPanel().getIfRightsNotCheckedControl().getSelectedColor();
			Color oldColor = config.getRightsNotCheckedBackground(); 
			config.setRightsNotCheckedBackground(newColor);
			config.setDirty(config.isDirty() || MOMCAbstractModelItemContainer.areValuesDifferent(oldColor, newColor));
		}
	}
	
	// members
	
	private MOMCConnectionInterface _connection;
    /**
     * The context whose rights-alert config the selectors edit; it is null until setConfigContext
     * is called.
     */
    private MOMCColorCodeConfigContext _context;
	/**
	 * Created lazily by getRightsAlertPanel; read it only through that method.
	 */
	private MOMCRightsAlertPanel _rightsAlertPanel;
	
}
