package com.dalnefen.merlin.client.views;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;

import java.awt.event.KeyEvent;
import java.io.InputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The keyword panel plus an add button, which is looked up by name after the panel is built from
 * its GUI resource.
 */
public class MOMCAddKeywordPanel extends MOMCKeywordPanel{

	/**
	 * A panel designed to prompt the user for a keyword to add to
	 * the keyword list
	 */
	public MOMCAddKeywordPanel(
		MOUIRealm					uiRealm)
	{
		super(uiRealm);
		this._init();
	}

	/* (non-Javadoc)
	 * @see com.dalnefen.merlin.client.views.MOMCKeywordPanel#getPanelResource()
	 */
	public InputStream getPanelResource()
	{
		// Loaded relative to the runtime class, so a subclass needs its own copy of the resource
		// next to it.
		return (this.getClass().getResourceAsStream("AddKeywordPanel.gui_xml"));
	}
	
	/*
	 * local variables
	 */
	private JButton							_addButton;
	
	/*
	 * public, protected and package-scoped instance methods
	 */
	public AbstractButton addButton()
	{
		return this._addButton;
	}
	

	/* (non-Javadoc)
	 * @see com.dalnefen.merlin.client.views.MOMCKeywordPanel#configureKeyBindings()
	 */
	public void configureKeyBindings()
	{
		super.configureKeyBindings();
		int		mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
		// Both the A key and Enter map to the same action, which clicks the add button while any
		// descendant has focus.
		String	addCommand = "addButton";
		(this.getInputMap(mapType)).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_A,0),			// add object
			addCommand); 
		(this.getInputMap(mapType)).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),		// return -> <add> clicked
			addCommand); 
		(this.getActionMap()).put(
			addCommand,
			this.getClickActionForButton(this.addButton()));		// clicks <add>
	}
	
	/* (non-Javadoc)
	 * @see com.dalnefen.merlin.client.views.MOMCKeywordPanel#reanmiatePanelFromStream(java.io.InputStream)
	 */
	protected JComponent reanmiatePanelFromStream(
		InputStream				resourceStream)
	{
		JPanel panel = (JPanel)super.reanmiatePanelFromStream(resourceStream);
		// The name must match the component name in the GUI resource; otherwise the add button
		// stays null.
		this._addButton = (JButton)DialogResource.getComponentByName(panel,"_addButton"); 
		return (panel);
	}

	/*
	 * private methods
	 */
	private void _init()
	{
	}
}
