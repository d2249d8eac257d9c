/*
 * Stores the editor font face and size code in the user "style" preference node, and applies them
 * by rewriting every ".font" property of the active theme in the shared style manager. The size
 * codes 0, 1 and 2 pick an offset key through KEY_SUFFIXES. configureStyle fills the offset map
 * with 0, 2 and 5. The constructor runs configureStyle and then applies the stored face and size.
 * While the fonts are applied, the un-offset "textfield.editor" font is kept as the baseline that
 * getEditorFontForCode uses to build preview fonts.
 */
package com.dalnefen.merlin.client.m5AppearanceUI;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCAppRealm;
import com.dalnefen.merlin.client.kernel.MOMCUITheme;
import com.dalnefen.merlin.client.kernel.MOMCUIThemeManager;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class MOMCStyleSettingsController
	extends MOUIRealmOwner
{
	public static final String STYLE_NODE = "style";
	public static final String EDITOR_FONT_FACE_PROP = "editorFontFace";
	public static final String EDITOR_FONT_SIZE_CODE_PROP = "editorFontSizeCode";
	
	/**
	 * The code serves as an index into both KEY_SUFFIXES and the array from getFontSizeCodes, so
	 * it must stay within 0 to 2.
	 */
	public static class FontSizeCode
	{
		public FontSizeCode( MOUIRealm uiRealm, String displayName, int code )
		{
			_displayName = uiRealm.localizer().localize(this, displayName);
			_code = code;
		}
		
		public int getCode()
		{
			return _code;
		}

		public String toString()
		{
			return _displayName;
		}
		
		private String _displayName;
	    private int _code;
	
	}

	public MOMCStyleSettingsController(MOUIRealm uiRealm)
	{
		super(uiRealm);
		_init();
	}
	
	public MOMCAppRealm getAppRealm()
	{
		// The realm root must be an MOMCAppRealm, or the cast throws.
		return (MOMCAppRealm)uiRealm().root();
	}

	public MOMCUIThemeManager getThemeManager()
	{
		return getAppRealm().uiThemeManager();
	}

	public Preferences getStylePreferences()
	{
		return uiRealm().root().preferencesManager().userPreferences().node(STYLE_NODE);
	}
	
	public FontSizeCode[] getFontSizeCodes()
	{
		if (_fontSizeCodes == null)
		{
			_fontSizeCodes = new FontSizeCode[] {
				new FontSizeCode(uiRealm(), "Normal", 0),
				new FontSizeCode(uiRealm(), "Large", 1),
				new FontSizeCode(uiRealm(), "Huge", 2),
			};
		}
		return _fontSizeCodes;
	}
	
	public String getEditorFontFace()
	{
		Preferences stylePrefs = getStylePreferences();
		// Null means no face has been chosen, so the theme's own face stays in use.
		String face = stylePrefs.get(EDITOR_FONT_FACE_PROP, null);
		return face;
	}
	
	public FontSizeCode getEditorFontSizeCode()
	{
		Preferences stylePrefs = getStylePreferences();
		// A stored index that is out of range falls back to Normal. For example, a stored 7 or -1
		// becomes 0.
		int index = stylePrefs.getInt(EDITOR_FONT_SIZE_CODE_PROP, 0);
		FontSizeCode[] codes = getFontSizeCodes();
		if (index < 0 || index >= codes.length)
		{
			index = 0;
		}
		return codes[index];
	}
	
	/**
	 * The font is applied before the preferences are written, so if the store fails, the new font
	 * stays active for this session.
	 */
	public void setEditorFont(String faceOrNull, FontSizeCode fontSizeCode)
	{
		if (fontSizeCode == null)
		{
			return;
		}
		Preferences stylePrefs = getStylePreferences();
		int code = fontSizeCode.getCode();
		activateEditorFont(faceOrNull, getFontSizeOffsetForCode(EDITOR_PREFIX, code));
		try
		{
			if (faceOrNull != null)
			{
				stylePrefs.put(EDITOR_FONT_FACE_PROP, faceOrNull);
			}
			else
			{
				// Removing the key rather than storing null makes getEditorFontFace return null
				// again.
				stylePrefs.remove(EDITOR_FONT_FACE_PROP);
			}
			stylePrefs.putInt(EDITOR_FONT_SIZE_CODE_PROP, code);
			// The flush forces the write to the backing store. On failure, the error is printed
			// and posted as a general error notification to the realm.
			stylePrefs.flush();
		}
		catch (BackingStoreException bse)
		{
			bse.printStackTrace();
			MOUIRealm uiRealm = uiRealm();
			MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, bse.getMessage());
		}
	}
	
	public Font getBaselineEditorFont()
	{
		return _baselineEditorFont;
	}
	
	/**
	 * Worked example: with a 12-point baseline and the Large offset of 2, this returns a 14-point
	 * font. It returns null until activation has set a baseline, or when no offset exists for the
	 * code.
	 */
	public Font getEditorFontForCode(String faceOrNull, FontSizeCode code)
	{
		Font baselineFont = getBaselineEditorFont();
		Number offs = getFontSizeOffsetForCode(EDITOR_PREFIX, code.getCode());
		if (offs != null && baselineFont != null)
		{
			// Only the integer part of the offset is used, because intValue truncates.
			float sz = baselineFont.getSize() + offs.intValue();
			
			if (faceOrNull != null)
			{
				// An explicit face builds a PLAIN font, so the baseline's bold or italic style is
				// dropped here, unlike in activateEditorFont.
				return new Font(faceOrNull, Font.PLAIN, (int)sz);
			}
			else
			{
				return baselineFont.deriveFont(sz);
			}
		}
		else
		{
			return null;
		}
	}
	
	public Number getEditorNormalFontSizeOffset()
	{
		return getFontSizeOffset(EDITOR_NORMAL_FONT_OFFSET_KEY);
	}
	
	public void setEditorNormalFontSizeOffset(Number offset)
	{
		setFontSizeOffset(EDITOR_NORMAL_FONT_OFFSET_KEY, offset);
	}
	
	public Number getEditorLargeFontSizeOffset()
	{
		return getFontSizeOffset(EDITOR_LARGE_FONT_OFFSET_KEY);
	}
	
	public void setEditorLargeFontSizeOffset(Number offset)
	{
		setFontSizeOffset(EDITOR_LARGE_FONT_OFFSET_KEY, offset);
	}
	
	public Number getEditorHugeFontSizeOffset()
	{
		return getFontSizeOffset(EDITOR_HUGE_FONT_OFFSET_KEY);
	}
	
	public void setEditorHugeFontSizeOffset(Number offset)
	{
		setFontSizeOffset(EDITOR_HUGE_FONT_OFFSET_KEY, offset);
	}
	
	/**
	 * The face is first replaced by the installed font's exact name, or by null when no installed
	 * font matches, and null keeps the theme's face. Nothing is applied when the offset is null or
	 * no theme is active.
	 */
	protected void activateEditorFont(String face, Number fontSizeOffset)
	{
		face = validateFontFace(face);
		MOMCUITheme theme = getThemeManager().getActiveTheme();
		if (fontSizeOffset == null || theme == null)
		{
			return;
		}
		int offset = fontSizeOffset.intValue();
		try
		{
			// The prefix "" matches every key, so this keeps every theme definition whose key ends
			// with ".font".
			Properties fontProps = getThemeDefinitionsAtPathForProperty(theme, new String[]{""}, new String[]{".font"});
			// The fonts are parsed from the theme definitions in a separate manager, not read from
			// the shared one, so applying the font again does not add the offset twice.
			MOStyleManager fontStyleMgr = new MOStyleManager();
			fontStyleMgr.loadStyleProperties(new MOPropertyNode(fontProps));
			MOStyleManager sharedStyleManager = MOStyleManager.sharedStyleManager();
			for (Iterator pathIter = fontProps.keySet().iterator(); pathIter.hasNext();)
			{
				String path = (String)pathIter.next();
				// Trims the property name from the key, so "textfield.editor.font" becomes the
				// style path "textfield.editor".
				path = path.substring(0, path.lastIndexOf('.'));
				MOStyleInterface style = fontStyleMgr.getStyleForPath(path);
				Font baselineFont = style.getFont("font");
				if (baselineFont != null)
				{
					if (face != null)
					{
						baselineFont = new Font(face, baselineFont.getStyle(), baselineFont.getSize());
					}
					if (path.equals("textfield.editor"))
					{
						// The baseline is recorded after the face is substituted but before the
						// offset is added.
						setBaselineEditorFont(baselineFont);
					}
					style = sharedStyleManager.getStyleForPath(path);
					Font offsetFont = baselineFont;
					// Only a positive offset resizes the font. Zero or a negative offset leaves
					// the baseline size unchanged.
					if (offset > 0)
					{
						int sz = baselineFont.getSize() + offset;
						offsetFont = baselineFont.deriveFont((float)sz);
					}
					style.setProperty("font", offsetFont);
				}
			}
		}
		catch (MOStyleException se)
		{
			se.printStackTrace();
		}
	}
	
	protected void configureStyle()
	{
		// The defaults are set on every construction and replace any offsets set earlier on this
		// instance.
		setFontSizeOffset(EDITOR_NORMAL_FONT_OFFSET_KEY, DEFAULT_EDITOR_NORMAL_FONT_OFFSET);
		setFontSizeOffset(EDITOR_LARGE_FONT_OFFSET_KEY, DEFAULT_EDITOR_LARGE_FONT_OFFSET);
		setFontSizeOffset(EDITOR_HUGE_FONT_OFFSET_KEY, DEFAULT_EDITOR_HUGE_FONT_OFFSET);
		try
		{
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("$standard.style");

			style.addComponent(this);
		}
		catch (MOStyleException se)
		{
			se.printStackTrace();
		}
	}
	
	protected Number getFontSizeOffset(String key)
	{
		return (Number)_fontSizeOffsetsByKey.get(key);
	}

	protected Number getFontSizeOffsetForCode(String keyPrefix, int code)
	{
		// The code must be 0, 1 or 2. For example, code 1 with "editor" gives the key
		// "editorLargeFontSizeOffset", whose default value is 2.
		Number retVal = getFontSizeOffset(keyPrefix +  KEY_SUFFIXES[code]);
		return retVal;
	}
	
	/**
	 * Keeps a key only if it starts with one of pathPrefixes and ends with one of properties. An
	 * empty array for either one removes every key.
	 */
	protected Properties getThemeDefinitionsAtPathForProperty(MOMCUITheme theme, String[] pathPrefixes, String[] properties)
	{
		// The work is done on a copy, so the theme's own definition properties are never modified.
		Properties propsCopy = new Properties();
		propsCopy.putAll(theme.getThemeDefinitionProperties());
		// The keys are taken as an array first, so entries can be removed from the copy while
		// looping.
		Object[] keys = propsCopy.keySet().toArray();
		for (int i = 0; i < keys.length; i++)
		{
			String key = (String)keys[i];
			boolean startsWithPrefix = false;
			boolean shouldRemove = true;
			if (pathPrefixes.length > 0)
			{
				for (int j = 0; j < pathPrefixes.length; j++)
				{
					if (key.startsWith(pathPrefixes[j]))
					{
						startsWithPrefix = true;
						break;
					}
				}
			}
			if (startsWithPrefix && properties.length > 0)
			{
				for (int j = 0; j < properties.length; j++)
				{
					if (key.endsWith(properties[j]))
					{
						shouldRemove = false;
						break;
					}
				}
			}
			if (shouldRemove)
			{
				propsCopy.remove(key);
			}
		}
		return propsCopy;
	}
	
	protected void setBaselineEditorFont(Font f)
	{
		_baselineEditorFont = f;
	}
	
	
	protected void setFontSizeOffset(String key, Number offset)
	{
		if (offset != null)
		{
			_fontSizeOffsetsByKey.put(key, offset);
		}
		else
		{
			_fontSizeOffsetsByKey.remove(key);
		}
	}
	
	protected String validateFontFace(String face)
	{
		if (face == null)
		{
			return null;
		}
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Font[] fonts = ge.getAllFonts();
		// The map is keyed by lower-cased font name and holds the real name, so the lookup ignores
		// case. If two names differ only in case, the last one wins.
		Map fontNamesByLower = new HashMap(fonts.length);
		for (int i = 0; i < fonts.length; i++)
		{
			String name = fonts[i].getFontName();
			fontNamesByLower.put(name.toLowerCase(), name);
		}
		return (String)fontNamesByLower.get(face.toLowerCase());
	}
	
	private void _init()
	{
		configureStyle();
		// configureStyle runs first because the offset lookup here reads from the map it fills.
		activateEditorFont(getEditorFontFace(), getFontSizeOffsetForCode(EDITOR_PREFIX, getEditorFontSizeCode().getCode()));
	}

	protected static final Number DEFAULT_EDITOR_NORMAL_FONT_OFFSET = new Integer(0);
	protected static final Number DEFAULT_EDITOR_LARGE_FONT_OFFSET = new Integer(2);
	protected static final Number DEFAULT_EDITOR_HUGE_FONT_OFFSET = new Integer(5);

	protected static final String EDITOR_PREFIX = "editor";
	protected static final String EDITOR_NORMAL_FONT_OFFSET_KEY = EDITOR_PREFIX + "NormalFontSizeOffset";
	protected static final String EDITOR_LARGE_FONT_OFFSET_KEY = EDITOR_PREFIX + "LargeFontSizeOffset";
	protected static final String EDITOR_HUGE_FONT_OFFSET_KEY = EDITOR_PREFIX + "HugeFontSizeOffset";
	protected static final String[] KEY_SUFFIXES = new String[] {
		"NormalFontSizeOffset",
		"LargeFontSizeOffset",
		"HugeFontSizeOffset"
	};

	private Font _baselineEditorFont;

	/**
	 * Maps an offset key to its Number offset in points, and exists only for this instance.
	 */
	private Map _fontSizeOffsetsByKey = new HashMap();
	private FontSizeCode[] _fontSizeCodes;
}
