/*
 * Holds the appearance preferences (theme, editor font face, font size code and paragraph style
 * suite) as keyed initial and current values, and links them to three settings controllers. The
 * constructor stores the document realm and then loads each initial value from its controller.
 * Each controller is built on first use and kept for the life of this state. commitCurrentValues
 * pushes every current value back through its controller, and the controllers write it to
 * preferences or to the active style.
 */
package com.dalnefen.merlin.client.m5AppearanceUI;

import com.dalnefen.merlin.client.kernel.MOMCAbstractPreferencesState;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCUITheme;

import java.util.prefs.BackingStoreException;

public class MOMCAppearancePrefsState
	extends MOMCAbstractPreferencesState
{

	public static final String IDENTIFIER = MOMCAppearancePrefsState.class.getName();
	public static final String THEME_KEY = "theme";
	public static final String FONT_FACE_KEY = "fontFace";
	public static final String FONT_SIZE_KEY = "fontSize";
	public static final String PARAGRAPH_STYLE_KEY = "paragraphStyle";

	public MOMCAppearancePrefsState(MOMCConnectionDocRealm docRealm)
	{
		// The fully qualified class name serves as the identifier handed to the base preferences
		// state.
		super(IDENTIFIER);
		_init(docRealm);
	}
	
	public MOMCConnectionDocRealm connectionDocRealm()
	{
		return _docRealm;
	}
	
	public MOMCParagraphSettingsController getParagraphSettingsController()
	{
		if (_paraSettingsController == null)
		{
			_paraSettingsController = new MOMCParagraphSettingsController(connectionDocRealm());
		}
		return _paraSettingsController;
	}

	public MOMCThemeSettingsController getThemeSettingsController()
	{
		if (_themeSettingsController == null)
		{
			_themeSettingsController = new MOMCThemeSettingsController(connectionDocRealm());
		}
		return _themeSettingsController;
	}
	
	public MOMCStyleSettingsController getStyleSettingsController()
	{
		if (_styleSettingsController == null)
		{
			_styleSettingsController = new MOMCStyleSettingsController(connectionDocRealm());
		}
		return _styleSettingsController;
	}
	
	/**
	 * The current values must hold the types read back here: a theme, a String or null face, a
	 * FontSizeCode and a StyleSuite. Otherwise the casts throw ClassCastException.
	 */
	public boolean commitCurrentValues()
		throws BackingStoreException
	{
		// A null theme leaves the preferred theme unchanged, because setDefaultTheme returns early
		// on null.
		getThemeSettingsController().setDefaultTheme((MOMCUITheme)getCurrentValueForKey(THEME_KEY));
		String face = (String)getCurrentValueForKey(FONT_FACE_KEY);
		// The selector's localized default entry names no face, so it stands for a null face.
		if (connectionDocRealm().localizer().localize(this, MOMCAppearancePrefsPane.DEFAULT_FONT_ENTRY).equals(face))
		{
			face = null;
		}
		// If the size code is null, setEditorFont returns early, so neither the face nor the size
		// is stored or applied.
		getStyleSettingsController().setEditorFont(face, (MOMCStyleSettingsController.FontSizeCode)getCurrentValueForKey(FONT_SIZE_KEY));
		getParagraphSettingsController().setStyleSuite((MOMCParagraphSettingsController.StyleSuite)getCurrentValueForKey(PARAGRAPH_STYLE_KEY));
		return true;
	}
	
	protected void loadInitialValues()
	{
		setInitialValueForKey(THEME_KEY, getThemeSettingsController().getDefaultTheme());
		setInitialValueForKey(FONT_FACE_KEY, getStyleSettingsController().getEditorFontFace());
		setInitialValueForKey(FONT_SIZE_KEY, getStyleSettingsController().getEditorFontSizeCode());
		setInitialValueForKey(PARAGRAPH_STYLE_KEY, getParagraphSettingsController().getStyleSuite());
	}
	
	private void _init(MOMCConnectionDocRealm docRealm)
	{
		// The realm has to be set before loadInitialValues, because every controller getter builds
		// its controller from connectionDocRealm().
		_docRealm = docRealm;
		loadInitialValues();
	}

	/**
	 * The controllers below stay null until their getters create them, and each one is then
	 * reused.
	 */
	private MOMCConnectionDocRealm _docRealm;
	private MOMCParagraphSettingsController _paraSettingsController;
	private MOMCStyleSettingsController _styleSettingsController;
	private MOMCThemeSettingsController _themeSettingsController;

}
