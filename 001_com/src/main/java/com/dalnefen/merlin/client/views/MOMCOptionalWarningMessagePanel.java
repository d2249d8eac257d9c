/*
 * Warning message panel that adds a "Never show this warning again." checkbox below the standard
 * contents. The checkbox text is localized through the UI realm. The panel's default components
 * and its title and message setters are held back until _init sets _initialized.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOWarningMessagePanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;

public class MOMCOptionalWarningMessagePanel extends MOWarningMessagePanel
{
	public static final String NEVER_SHOW_AGAIN_TEXT = 
		"Never show this warning again.";
	
	public MOMCOptionalWarningMessagePanel(MOUIRealm uiRealm,
		String panelTitle, String messageText,
		String okButtonText)
	{
		// Until _init sets _initialized, the overridden setters and addDefaultComponents do
		// nothing. The title and message are therefore applied again just after it.
		super(uiRealm, panelTitle, messageText, okButtonText);
		_init();
		setTitleText(panelTitle);
		setMessageText(messageText);
	}
	
	public JCheckBox getNeverShowAgainCheckbox()
	{
		if (_neverShowAgainCheckbox == null)
		{
			// Created on first call with localized text and the "checkbox.smalltext" style. A
			// style failure is printed and leaves the checkbox unstyled.
			_neverShowAgainCheckbox = new JCheckBox(uiRealm().localizer().localize(this,
				NEVER_SHOW_AGAIN_TEXT));
			try
			{
				MOStyleInterface style = MOStyleManager
					.sharedStyleManager().getStyleForPath("checkbox.smalltext");
				style.addComponent(_neverShowAgainCheckbox);
			}
			catch (MOStyleException se)
			{ se.printStackTrace(); }
		}
		return _neverShowAgainCheckbox;
	}
	
	/** Ignored until the panel is initialized. */
	public void setMessageText(String text)
	{
		if (_initialized)
			super.setMessageText(text);
	}
	
	/** Ignored until the panel is initialized. */
	public void setTitleText(String text)
	{
		if (_initialized)
			super.setTitleText(text);
	}
	
	protected Object getNeverShowAgainCheckboxConstraints()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		// Places the checkbox in column 1, row 3. It fills horizontally, with a 24-pixel left
		// indent and a 14-pixel right inset.
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = 0;
		gbc.insets.left = 24;
		gbc.insets.right = 14;
		gbc.insets.bottom = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		return gbc;
	}
	
	protected void addDefaultComponents()
	{
		if (_initialized)
		{
			super.addDefaultComponents();
			// The checkbox is added after the superclass's components, using the grid constraints
			// above.
			add(getNeverShowAgainCheckbox(),
				getNeverShowAgainCheckboxConstraints());
		}
	}
	
	private void _init()
	{
		_initialized = true;
		addDefaultComponents();
	}
	
	private boolean _initialized;
	private JCheckBox _neverShowAgainCheckbox;
}
