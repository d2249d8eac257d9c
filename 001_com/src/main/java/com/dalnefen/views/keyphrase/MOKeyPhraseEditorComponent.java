/*
 * Lays out a panel with the key-phrase editor in a scroll pane filling the left cell and an icon
 * button in a fixed-size cell to its right, using a GridBagLayout. The editor, scroll pane and
 * button are built lazily through protected factory methods that subclasses can override. The
 * constructor calls _init, so those overrides run before a subclass's own fields are initialized.
 * Enabling and focus requests are passed on to the editor. Shared styles are applied to the button
 * and scroll pane; a missing style is printed and the component is used unstyled.
 */
package com.dalnefen.views.keyphrase;

import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MOKeyPhraseEditorComponent
	extends
		JPanel
{
	// ACCESSING
	public AbstractButton getPickListButton()
	{
		if (_showPickListButton == null)
			_showPickListButton = createIconButton();
		return (_showPickListButton);
	}
	public MOKeyPhraseEditor getKeyPhraseEditor()
	{
		if (_keyphraseEditor == null)
			setKeyPhraseEditor(createKeyPhraseEditor());
		return (_keyphraseEditor);
	}
	public JScrollPane getKeyPhraseEditorScrollPane()
	{
		if (_scrollPane == null)
			_scrollPane = createScrollPane(getKeyPhraseEditor());
		return (_scrollPane);
	}

	// DISPLAYING
	public Dimension getPreferredSize()
	{
		// Without an explicit preferred size, the height is at least the editor's preferred height
		// plus the insets: insets 2 and 2 with an editor of 18 give at least 22. The width comes
		// from the layout.
		Dimension retVal = super.getPreferredSize();
		if (!isPreferredSizeSet())
		{
			Insets i = getInsets();
			Dimension editorPref = getKeyPhraseEditor().getPreferredSize();
			int prefH = i.top + i.bottom + editorPref.height;
			if (retVal.height < prefH)
				retVal.height = prefH;
		}

		return (retVal);
	}

	// ACTIONS
	public void setEnabled(boolean isEnabled)
	{
		super.setEnabled(isEnabled);
		// Enabled state is passed to the editor and the button together, so both match the panel.
		getKeyPhraseEditor().setEnabled(isEnabled);
		getPickListButton().setEnabled(isEnabled);
	}
	public void requestFocus()
	{
		// Focus always goes to the editor; the panel's focus listener calls this override.
		getKeyPhraseEditor().requestFocus();
	}

	// PROTECTED
	protected void addDefaultComponents()
	{
		// Building the scroll pane also creates the editor on first use.
		add(getKeyPhraseEditorScrollPane(), getKeyPhraseEditorConstraints());
		add(getPickListButton(), getPickListButtonConstraints());
	}
	protected FocusListener createFocusListener()
	{ return (new _FocusListener()); }
	protected AbstractButton createIconButton()
	{
		MOIconButton retVal = new MOIconButton();
		// Icons are loaded with this class as the resource anchor.
		retVal.loadIconsForResourcePrefixAndType(
			"DarkKeyPhrasePopup", "png", MOKeyPhraseEditorComponent.class);

		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.keyphrasepicker");
			style.addComponent(retVal);
		}
		catch (MOStyleException se)
		{ se.printStackTrace(); }

		return (retVal);
	}
	protected MOKeyPhraseEditor createKeyPhraseEditor()
	{ return (new MOKeyPhraseEditor()); }
	protected JScrollPane createScrollPane(JComponent comp)
	{
		JScrollPane retVal = new JScrollPane(comp);
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("scrollpane");
			style.addComponent(retVal);
		}
		catch (MOStyleException se)
		{ se.printStackTrace(); }

		return (retVal);
	}
	protected Object getKeyPhraseEditorConstraints()
	{
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// Weights of 1 in both directions give the editor all extra space.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		return (gbc);
	}
	protected Object getPickListButtonConstraints()
	{
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// A weight of 0 keeps the button at its preferred size, anchored to the top of the row.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		return (gbc);
	}
	/**
	 * Only updates the field; a scroll pane that already exists keeps the editor it was built
	 * with, so this must run before getKeyPhraseEditorScrollPane.
	 */
	protected void setKeyPhraseEditor(MOKeyPhraseEditor editor)
	{ _keyphraseEditor = editor; }

	// PRIVATE
	private void _init()
	{
		addFocusListener(createFocusListener());
		setLayout(new GridBagLayout());
		// In Swing, null colors mean the panel takes its parent's colors.
		setBackground(null);
		setForeground(null);

		addDefaultComponents();
	}

	// HELPERS
	public MOKeyPhraseEditorComponent()
	{
		_init();
	}

	// INNER CLASSES
	private class _FocusListener
		extends
			FocusAdapter
	{
		public void focusGained(FocusEvent fe)
		{
			// FORWARD FOCUS TO THE KEY PHRASE EDITOR
			requestFocus();
		}
	}

	// VARIABLES
	private MOKeyPhraseEditor _keyphraseEditor;
	private JScrollPane _scrollPane;
	private AbstractButton _showPickListButton;
}
