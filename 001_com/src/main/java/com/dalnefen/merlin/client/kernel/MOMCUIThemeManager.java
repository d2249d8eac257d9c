package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.views.style.MOStyleException;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Finds, activates and remembers the client's MOMCUITheme instances.<p>
 */
public class MOMCUIThemeManager
    extends MOUIRealmOwner {
    
    /**
     * Theme preferences node key.
     */
    public static final String THEME_NODE = "theme";
    
    /**
     * Default theme preference property.
     */
    public static final String DEFAULT_THEME_PREF_PROP = "defaultTheme";
    
    /**
     * Default theme system property.
     */
    public static final String DEFAULT_THEME_PROPERTY = "com.dalnefen.merlin.client.DefaultTheme";

    /**
     * Fallback shipping theme resource name.
     */
    public static final String FALLBACK_THEME_NAME = "mac_native_theme.properties";

    /**
     * Shipping fonts location.
     */
    public static final String FONTS_DIR = "fonts";
    
    /**
     * Shipping theme resources location.
     */
    public static final String THEMES_RESOURCE_DIR = "themes";

    /**
     * Creates a new MOMCUIThemeManager.
     *@param uiRealm the MOUIRealm to which this MOMCUIThemeManager instance
     *belongs.
     */
    public MOMCUIThemeManager(MOUIRealm uiRealm) {
        super(uiRealm);
        // Bundled fonts are registered at construction so they exist before any theme or LAF tries
        // to use them.
        _init();
    }
    
    /**
     * Returns the theme node of the user preferences.
     *@return the theme node of the user preferences.
     */
    public Preferences getThemePreferences() {
        // Theme preferences live in a "theme" child node of the realm's user preferences.
        return uiRealm().preferencesManager().userPreferences().node(THEME_NODE);
    }

    /**
     * Returns an array of MOMCUITheme instances.<p>
     *@return an array of MOMCUITheme instances.
     */
    public MOMCUITheme[] getThemes() {
        if (_themes == null) {
            // Themes are found once and cached; later calls return the same array, so changes to
            // the resources are not seen afterwards.
            _themes = findThemes();
        }
        return _themes;
    }

    /**
     * Returns the currently-active MOMCUITheme.<p>
     *@return the currently-active MOMCUITheme.
     */
    public MOMCUITheme getActiveTheme() {
        return _activeTheme;
    }

    /**
     * Activates the given MOMCUITheme by loading its resource into the local
     * style manager.
     *@param theme the MOMCUITheme to activate.
     *@throws MOStyleException
     *@throws IOException
     */
    public void setActiveTheme(MOMCUITheme theme)
        throws MOStyleException,
               IOException {
        // Re-activating an equal theme (same resource name) does nothing and does not reload its
        // styles.
        if (_activeTheme == null ||
            _activeTheme.equals(theme) == false) {
            if (theme != null) {
                // If loading throws, _activeTheme keeps its previous value because the assignment
                // below is skipped.
                theme.loadStyleProperties();
            }
            // A null theme clears the active theme without unloading any styles already in the
            // style manager.
            _activeTheme = theme;
        }
    }

    /**
     * Returns the preferred MOMCUITheme, taken from the user preference or,
     *failing that, the system property.<p>
     *
     * The named theme is looked up among the known themes, then in the
     * themes resource location; if it can not be found there, the fallback
     * theme is returned. If no theme is named, or the name is "default",
     * null is returned.
     *@return the preferred MOMCUITheme, or null.
     */
    public MOMCUITheme getPreferredTheme() {
        MOMCUITheme retVal = null;
        String themeProperty = null;
        
        Preferences themePrefs = getThemePreferences();
        // The user preference wins over the system property; the system property is read only when
        // no preference is stored.
        themeProperty = themePrefs.get(DEFAULT_THEME_PREF_PROP,
                                       null);
        if (themeProperty == null) {
            themeProperty = System.getProperty(DEFAULT_THEME_PROPERTY);
        }
        
        // First, try to find the preferred theme in our theme repository or on the classpath
        MOMCUITheme[] themes = getThemes();
        if (themeProperty != null) {
            // Lower-casing makes "default" and the resource path match case-insensitively; the
            // classpath lookup below also uses this lower-cased name.
            themeProperty = themeProperty.toLowerCase();
        }
        
        if (themeProperty != null && themeProperty.equals("default") == false) {
	        for (int i = 0; retVal == null && i < themes.length; i++) {
	            MOMCUITheme theme = themes[i];
	            if (theme.getResourcePath()
	                 .toLowerCase().endsWith(themeProperty)) {
	                retVal = theme;
	            }
	        }
	
	        // We'll give the classpath a chance too
	        if (retVal == null) {
	        	// Try to create the theme from the specified preference
	        	URL rUrl = getClass().getResource(MOMCUIThemeManager.THEMES_RESOURCE_DIR +
                        "/" +
	                    themeProperty);
	        	if (rUrl != null) {
	        		// themeForURL returns null if the resource cannot be read, which leads to the
	        		// fallback theme.
	        		retVal = themeForURL(rUrl);
	        	}
	      
	        	// If not found, try the fall back theme
	        	if(retVal == null) {
	        		// The fallback is used only when a theme was named and could not be found; a
	        		// missing or "default" name still yields null.
	        		rUrl = getClass().getResource(MOMCUIThemeManager.THEMES_RESOURCE_DIR +
                          "/" +
                          MOMCUIThemeManager.FALLBACK_THEME_NAME);
		  	        if (rUrl != null) {
		  	            retVal = themeForURL(rUrl);
		  	        }
	        	}
	        }    	
        }
        
        return retVal;
    }

    /**
     * (Attempts to) flush the given MOMCUITheme as the preferred MOMCUITheme.<p>
     *@param theme the MOMCUITheme to set as the preferred MOMCUITheme.
     */
    public void setPreferredTheme(MOMCUITheme theme) {
        Preferences themePrefs = getThemePreferences();
        // The stored value is the full resource path, which getPreferredTheme matches by suffix.
        if (theme != null) {
        	themePrefs.put(DEFAULT_THEME_PREF_PROP,
                           theme.getResourcePath());
        } else {
        	themePrefs.remove(DEFAULT_THEME_PREF_PROP);
        }
        try {
            // A flush failure is printed and reported to the user through a notification, not
            // thrown; the in-memory change remains.
            themePrefs.flush();
        } catch (BackingStoreException bse) {
            bse.printStackTrace();
            MOUIRealm uiRealm = uiRealm();
            MONotificationManager.postGeneralErrorNotification(uiRealm,
                                                               uiRealm,
                                                               bse.getMessage());
        }
    }

    /**
     * Return an array of the client package's themes, which is useful, for example,
     *if you'd like to offer the client user a choice of themes.<p>
     *
     * To add your own theme, add a line here analogous to the one below:
     *theme = themeForURL(getClass().getResource(THEMES_RESOURCE_DIR +
     *                                           "/my_theme.properties"));
     *then surround that line with a snippet like:
     *if (theme != null) {
     *    themes.add(theme);
     *}
     *@return an array of MOMCUITheme objects loaded from the client's jar.
     */
    protected MOMCUITheme[] findThemes() {
        // Only themes whose resources load are added, so the array may have fewer than two entries
        // or be empty.
        List themeList = new ArrayList(2); // 2: current shipping themes
        URL rUrl;
        MOMCUITheme theme;
        
        // Standard mac gui theme
        rUrl = getClass().getResource(THEMES_RESOURCE_DIR + "/" + "mac_native_theme.properties");
        // getResource returns null for a missing resource; themeForURL is then called with null.
        theme = themeForURL(rUrl);
        if (theme != null) {
            themeList.add(theme);
        }
        
        // "Video theme"
        rUrl = getClass().getResource(THEMES_RESOURCE_DIR + "/" + "video_theme.properties");
        theme = themeForURL(rUrl);
        if (theme != null) {
            themeList.add(theme);
        }
        
        return (MOMCUITheme[]) themeList.toArray(new MOMCUITheme[themeList.size()]);
    }

    /**
     * Registers fonts bundled with the MERLIN client
     *framework. Bundled fonts must be registered to the local GraphicsEnvironment
     *before they are used by a Look and Feel.
     *@see #registerFont(java.awt.GraphicsEnvironment, int, java.io.InputStream)
     */
    protected void registerBundledFonts() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

        // Register the bundled Tahoma font
        registerFont(ge,
                     Font.TRUETYPE_FONT,
                     getClass().getResourceAsStream(MOMCUIThemeManager.FONTS_DIR + "/" + "Tahoma Regular.ttf"));
    }

    /**
     * Loads the given fontType and InputStream to create a Font and Register
     *it with the specified GraphicsEnvironment.<p>
     *@param ge the GraphicsEnvironment in which to register the font.
     *@param fontType the type of font that is being created.
     *@param fStream the InputStream from which to create a font.
     *@return false in every case.
     */
    protected boolean registerFont(GraphicsEnvironment ge, int fontType, InputStream fStream) {
        // Every path returns false, even when registration succeeds, so callers cannot use the
        // result to detect success.
        boolean retVal = false;

        if (fStream == null) {
            return false;
        }
 
        try {
            // The caller's stream is not closed here.
            Font loadedFont = Font.createFont(fontType, fStream);
            ge.registerFont(loadedFont);
            retVal = false;
        } catch(Exception e) {
            e.printStackTrace();
            retVal = false;
        }

        return retVal;
    }
    
    
    /**
     * Creates a new MOMCUITheme object with the URL of the given file resource,
     *reading the theme name from the resource's properties.
     *@param rUrl the URL for the given theme resource
     *@return the newly constructed MOMCUITheme object, or null if the
     *resource could not be read.
     */
    protected MOMCUITheme themeForURL(URL rUrl) {
        try {
            Properties props = new Properties();
            InputStream stream = rUrl.openStream();
            props.load(stream);
            // The name comes from the "theme.info.themeName" key, the same key read later when the
            // theme loads; it may be null.
            String themeName = (String)props.get("theme.info.themeName");
            stream.close();
            props = null;
            
            // Get resource path of theme file
            String uStr = rUrl.toString();
            // For a jar URL such as "jar:file:/a.jar!/themes/x.properties" this keeps
            // "/themes/x.properties", a class-relative path; with no '!', indexOf gives -1 and the
            // whole URL string is kept, so the theme later opens it as a URL.
            int bangIndex = uStr.indexOf('!');
            String rPath = uStr.substring(bangIndex + 1);
            
            // Create theme resource wrapper and return it
            return new MOMCUITheme(uiRealm(),
                                   rPath,
                                   themeName);
            
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return null;
    }

    private MOMCUITheme[] _themes;
    private MOMCUITheme _activeTheme;
    
    private void _init() {
        registerBundledFonts();
    }
}
