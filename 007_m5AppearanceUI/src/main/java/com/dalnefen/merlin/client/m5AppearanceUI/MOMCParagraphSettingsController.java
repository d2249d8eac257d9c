/*
 * Stores the chosen paragraph style suite under the user preference node "editor/paragraph" and
 * applies it by setting the "presentationStyle" property of the shared "textfield.editor" style.
 * The constructor applies the stored suite at once. The suites come from a fixed list of three
 * entries, each pairing a localized display name with a style name. Reads map a stored style name
 * back to its suite, and writes store the name before applying it.
 */
package com.dalnefen.merlin.client.m5AppearanceUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.util.prefs.Preferences;

public class MOMCParagraphSettingsController
	extends MOUIRealmOwner
{
	public static final String EDITOR_PREFS_NODE = "editor";
	public static final String PARAGRAPH_PREFS_NODE = "paragraph";
	
	public static final String STYLE_NAME_PREFS_PROP = "styleName";
	
	/**
	 * The display name is localized once at construction, and toString returns it so that a
	 * selector list shows it directly.
	 */
	public static class StyleSuite
	{
		public StyleSuite( MOUIRealm uiRealm, String displayName, String styleName )
		{
			_displayName = uiRealm.localizer().localize(this, displayName);
			_styleName = styleName;
		}
		
		public String getStyleName()
		{
			return _styleName;
		}

		public String toString()
		{
			return _displayName;
		}
		
		private String _displayName;
		private String _styleName;
	
	}

	public MOMCParagraphSettingsController(MOMCConnectionDocRealm docRealm)
	{
		super(docRealm);
		_init();
	}

	public Preferences getParagraphPreferences()
	{
		// The path is relative to the user preferences root, so the stored key lives at
		// "editor/paragraph/styleName".
		return uiRealm().preferencesManager().userPreferences().node(EDITOR_PREFS_NODE + "/" + PARAGRAPH_PREFS_NODE);
	}
	
	public StyleSuite[] getStyleSuites()
	{
		// The array is static, so the first instance builds it with its own realm's localizer and
		// every later instance shares those objects.
		if (_styleSuites == null)
		{
			_styleSuites = new StyleSuite[] {
				new StyleSuite(uiRealm(), "Normal", "plainTextStyle"),
				new StyleSuite(uiRealm(), "Interparagraph Spacing", "paragraphSpacingStyle"),
				new StyleSuite(uiRealm(), "Interparagraph Spacing With Indent", "paragraphSpacingWithIndentStyle"),
			};
		}
		return _styleSuites;
	}
	
	public StyleSuite getStyleSuite()
	{
		// With nothing stored, the default "plainTextStyle" resolves to the "Normal" suite. A
		// stored name that is not in the list yields null.
		String styleName = getParagraphPreferences().get(STYLE_NAME_PREFS_PROP, "plainTextStyle");
		return getStyleSuiteForStyleName(styleName);
	}
	
	public void setStyleSuite(StyleSuite suite)
	{
		// A null suite is ignored. Otherwise the name is stored first and then applied, so a style
		// failure still leaves the choice saved.
		if (suite != null)
		{
			getParagraphPreferences().put(STYLE_NAME_PREFS_PROP, suite.getStyleName());
			activatePresentationStyle(suite.getStyleName());
		}
	}

	protected void activatePresentationStyle(String styleName)
	{
		try
		{
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield.editor");
			style.setProperty("presentationStyle", styleName);
		}
		catch (MOStyleException se)
		{
			// A style lookup failure is only printed, and the style keeps its previous
			// presentation style.
			se.printStackTrace();
		}
	}
	
	protected StyleSuite getStyleSuiteForStyleName(String styleName)
	{
		StyleSuite[] suites = getStyleSuites();
		for (int i = 0; i < suites.length; i++)
		{
			// The match is exact and case-sensitive, so "PlainTextStyle" would not find the Normal
			// suite.
			if (suites[i].getStyleName().equals(styleName))
			{
				return suites[i];
			}
		}
		return null;
	}
	
	/**
	 * An unknown stored style name makes getStyleSuite return null, and this then falls back to
	 * plainTextStyle.
	 */
	private void _init()
	{
		StyleSuite suite = getStyleSuite();
		activatePresentationStyle(suite != null ? suite.getStyleName() : "plainTextStyle");
	}

	/**
	 * Shared across all instances and never rebuilt once it is set.
	 */
	private static StyleSuite[] _styleSuites;
}
