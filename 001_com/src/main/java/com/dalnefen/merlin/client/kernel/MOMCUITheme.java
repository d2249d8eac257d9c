package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.views.laf.MOShinyLafIntegration;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Client-side data structure that represents a MERLIN user theme.
 */
public class MOMCUITheme
    extends MOUIRealmOwner {

    /**
     * Information properties node key.
     */
    public static final String INFO_NODE = "info";
    
    /** Default font property name. */
    public static final String DEFAULT_FONT_NAME_PROP = "defaultFontName";
    
    /** LAF integration class property name. */
    public static final String LAF_INTEGRATION_CLASS_PROP = "lafIntegrationClass";
    
    /** Screen ICC profile path property name. */
    public static final String SCREEN_ICC_PROFILE_PROP = "screenIccProfile";
    
    /**
     * Theme name property.
     */
    public static final String THEMENAME_PROP = "themeName";
    
    /**
     * Theme details node key.
     */
    public static final String THEME_NODE = "theme";

    /**
     * Creates a new MOMCUITheme with the given arguments.
     *@param uiRealm the MOUIRealm to which this MOMCUITheme instance belongs.
     *@param resourcePath the client or server resource path for the theme.
     *If this is a client resource, then this argument should begin with a
     *slash ('/') character, like Class.getResource(getResourcePath())
     *if the theme is local; it should specify a valid URL otherwise, like
     *new URL(getResourcePath()) if the theme is remote.
     *@param themeName the descriptive localizable name of the theme.
     */
    public MOMCUITheme(MOUIRealm uiRealm,
                       String resourcePath,
                       String themeName) {
        super(uiRealm);
        _init(resourcePath,
              themeName);
    }

    /**
     * Returns the resource path for this MOMCUITheme.<p>
     *@return the client or server resource path for the theme.
     *If this is a client resource, then it should begin with a
     *slash ('/') character, like Class.getResource(getResourcePath())
     *if the theme is local, and should specify a valid URL otherwise,
     *like new URL(getResourcePath()) if the theme is remote.
     */
    public String getResourcePath() {
        return _resourcePath;
    }

    /**
     * Returns a resource name for this MOMCUITheme, excluding the user-
     * readable theme name but including the file extension.
     *@return a resource name for this MOMCUITheme.
     */
    public String getResourceName() {
        // With no slash, lastIndexOf returns -1 and the whole path is returned; e.g.
        // "/themes/video_theme.properties" gives "video_theme.properties".
        String path = getResourcePath();
        int lastSlash = path.lastIndexOf('/');
        return path.substring(lastSlash + 1);
    }

    /**
     * Returns a user-readable theme name for this MOMCUITheme.<p>
     *@return a user-readable theme name for this MOMCUITheme.
     */
    public String getThemeName() {
        String retVal;
        if (_themeName != null) {
            retVal = _themeName;
        } else {
            retVal = getResourceName();
        }
        // The chosen name is always passed through the realm's localizer, so the stored name acts
        // as a localization key as well as a fallback label.
        retVal = uiRealm().localizer().localize(this,
                                                retVal);
        return retVal;
    }

    /**
     * Sets the user-readable theme name for this MOMCUITheme.<p>
     *@param name the user-readable theme name for this MOMCUITheme, which
     *is localized when read through getThemeName(). If null, the resource
     *name is used instead.
     */
    public void setThemeName(String name) {
        _themeName = name;
    }

    /**
     * Loads style properties into the local style manager using
     *loadStylePropertiesFromStream(java.io.InputStream, java.lang.Class),
     *reading from this object's resource path, either relative to this
     *object's class or as a URL.
     *@throws MOStyleException
     *@throws IOException
     */
    public void loadStyleProperties()
        throws MOStyleException,
               IOException {
        String path = getResourcePath();
        Class classObj = getClass();
        // A class-relative lookup is tried first; only when it yields no stream is the path
        // treated as a URL, so a plain resource path that is missing ends in MalformedURLException
        // from new URL.
        InputStream stream = classObj.getResourceAsStream(path);
        try {
            if (stream == null) {
                URL url = new URL(path);
                stream = url.openStream();
                if (stream == null) {
                    throw new FileNotFoundException("Could not open an InputStream relative to " +
                                                    classObj +
                                                    " for the resource path: " +
                                                    path);
                }
            }
            // Passing null makes the stream loader resolve icon resource paths relative to this
            // object's class.
            loadStylePropertiesFromStream(stream,
                                          null);
        } finally {
            // The stream is closed here whichever branch opened it, including when loading throws.
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Loads style properties into the local style manager, using the
     *given InputStream itself.
     *This method is used internally by loadStyleProperties().
     *@param stream the InputStream from which we load the style properties.
     *@param relativeToClass a Class object to which we defer in order to
     *load {@link com.dalnefen.views.style.MOStyleIcon MOStyleIcon} values
     *from any referenced resource paths. If this is null, then we use the
     *return value of this object's getClass() method as the base reference.
     *@throws MOStyleException
     *@throws IOException
     */
    public void loadStylePropertiesFromStream(InputStream stream,
                                              Class relativeToClass)
        throws MOStyleException,
               IOException {
        if (relativeToClass == null) {
            relativeToClass = getClass();
        }

        String lafIntegrationClass = null;
        String defaultFontName = null;
        String screenIccProfilePath = null;

        Properties rawProps = loadPropertiesFromStream(stream);
        // Raw properties are merged into the existing definition container, so keys from an
        // earlier load stay unless overwritten.
        getThemeDefinitionProperties().putAll(rawProps);

        MOPropertyNode styleProps = new MOPropertyNode(rawProps);
        MOPropertyNode themeNode = styleProps.childWithName(MOMCUITheme.THEME_NODE);
        if (themeNode != null) {
            MOPropertyNode themeInfo = themeNode.childWithName(INFO_NODE);
            if (themeInfo != null) {
                // This overwrites the constructor's name; a theme file with an info node but no
                // themeName sets it to null, and getThemeName then falls back to the resource
                // name.
                setThemeName(themeInfo.get(THEMENAME_PROP));
                // Each of these reads prefers an OS-specific key such as "<os>_defaultFontName"
                // over the plain key.
                defaultFontName = getPropertyFromNode(themeInfo,
                                                      DEFAULT_FONT_NAME_PROP);
                lafIntegrationClass = getPropertyFromNode(themeInfo,
                                                          LAF_INTEGRATION_CLASS_PROP);
                screenIccProfilePath = getPropertyFromNode(themeInfo,
                                                           SCREEN_ICC_PROFILE_PROP);
            }
        }

        if (defaultFontName != null) {
            // The font name and colour space go to static state on the LAF integration, so they
            // affect every theme loaded afterwards in the process, not just this one.
            MOShinyLafIntegration.setDefaultFontName(defaultFontName);
        }
        if (screenIccProfilePath != null) {
            try {
                // A missing profile resource makes the helper return null, which is passed on as
                // the colour space; only read failures are caught and printed here.
                MOShinyLafIntegration.setScreenColorSpace(createColorSpaceWithProfilePath(screenIccProfilePath));
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
        // Styles must be loaded before the LAF integration is enabled, because the integration may
        // itself populate the style manager.
        sMgr.loadStylePropertiesWithClass(styleProps,
                                          relativeToClass);

        // Load any LAF integration specified in the style properties.
        // (Do this after styles load in case your LAF integration
        // populates the style manager.)
        if (lafIntegrationClass != null) {
            // An empty class name is treated like an absent one and no integration is enabled.
            if (lafIntegrationClass.length() > 0) {
                try {
                    // Any reflection or invocation failure is printed and swallowed so a bad
                    // integration class does not abort theme loading.
                    enableLookAndFeelWithIntegrationClass(lafIntegrationClass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a container for the raw properties loaded for this
     * MOMCUITheme.<p>
     *@return an editable container for the raw theme definition properties.
     */
    public Properties getThemeDefinitionProperties() {
        // Created lazily so callers always receive a non-null, editable Properties object that
        // later loads add to.
        if (_rawProps == null) {
            _rawProps = new Properties();
        }
        return _rawProps;
    }

    /**
     * Provides a default hash code, which is the hash-code of
     * getResourceName().
     *@return the hash-code of getResourceName().
     */
    public int hashCode() {
        // Hash and equality use only the file name, so themes at different directories or URLs
        // with the same file name count as equal; the two methods must stay consistent.
        return getResourceName().hashCode();
    }

    /**
     * Provides a default equivalence method that compares the
     * return values of getResourceName(). If the <var>other</var>
     * argument is not a MOMCUITheme, this method returns false.
     *@param other the Object instance to which to equate this MOMCUITheme.
     *@return true if o is a MOMCUITheme that is equivalent to this one.
     */
    public boolean equals(Object other) {
        // Identity short-circuits; null is never an instance of MOMCUITheme, so equals(null) is
        // false.
        boolean retVal = this == other;
        if (retVal == false) {
            if (other instanceof MOMCUITheme) {
                MOMCUITheme otherTheme = (MOMCUITheme) other;
                retVal = getResourceName().equals(otherTheme.getResourceName());
            }
        }
        return retVal;
    }

    /**
     * Returns getThemeName().
     *@return getThemeName().
     */
    public String toString() {
        return getThemeName();
    }

    /**
     * Creates a ColorSpace with the ICC profile specified by
     *the supplied path.
     *@param screenIccProfilePath a relative path to a resource in the
     *classpath from which to read an ICC profile.
     *@return a ColorSpace with the ICC profile specified by
     *the supplied path.
     *@throws IOException
     */
    protected ColorSpace createColorSpaceWithProfilePath(String screenIccProfilePath)
        throws IOException {
        if (screenIccProfilePath == null) {
            return null;
        }
        // The profile path is resolved relative to this object's class, not as a URL, unlike the
        // theme resource itself.
        InputStream stream = getClass().getResourceAsStream(screenIccProfilePath);
        if (stream == null) {
            return null;
        }
        // ICC_Profile.getInstance reads the stream; an invalid profile can surface as
        // IllegalArgumentException rather than IOException.
        ColorSpace cs = new ICC_ColorSpace(ICC_Profile.getInstance(stream));
        return cs;
    }

    /**
     * Enables the look and feel by calling the static setLafEnabled(boolean)
     *method of the named LAF integration class.
     *@param className the LAF integration class name.
     *@throws Exception
     */
    protected void enableLookAndFeelWithIntegrationClass(String className)
        throws Exception {
        // The class must be on the classpath and declare a public static setLafEnabled(boolean);
        // invoke receives null as the target because the method is static.
        Class lafClass = Class.forName(className);
        Method setLafEnabled = lafClass.getMethod("setLafEnabled",
                                                  new Class[] { boolean.class });
        setLafEnabled.invoke(null,
                             new Object[] { Boolean.TRUE });
    }

    /**
     * Returns the value of the given MOPropertyNode and property, using
     * the host's short OS name as a key prefix.
     *@param node the MOPropertyNode from which to return the value of the
     *given property.
     *@param property the property whose value to return.
     *@return the value of the given MOPropertyNode and property, using
     *the host's short OS name as a key prefix, or the unprefixed value.
     */
    protected String getPropertyFromNode(MOPropertyNode node,
                                         String property) {
        String platform = uiRealm().hostContext().osShortName();
        // For example, with OS short name "mac", "mac_screenIccProfile" is tried before
        // "screenIccProfile".
        String retVal = node.get(platform +
                                 "_" +
                                 property);
        if (retVal == null) {
            retVal = node.get(property);
        }
        return retVal;
    }

    /**
     * Loads a Properties instance from the given InputStream.
     *@param stream the InputStream from which to load properties.
     *@return a Properties instance from the given InputStream.
     *@throws IOException
     */
    protected Properties loadPropertiesFromStream(InputStream stream)
        throws IOException {
        Properties rawProps = new Properties();
        // Properties.load reads ISO 8859-1 text and leaves the stream open; the caller owns
        // closing it.
        rawProps.load(stream);
        return rawProps;
    }

    /**
     * Validates the given fontName against the installed fonts, ignoring case.
     *@param fontName the font name to validate.
     *@return the installed font's name matching fontName, or null.
     */
    protected String validateFontName(String fontName) {
        if (fontName == null) {
            return null;
        }
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Font[] fonts = ge.getAllFonts();
        // Keyed by lower-cased name so lookup ignores case; if two installed fonts differ only in
        // case, the later one in the array wins.
        Map fontNamesByLower = new HashMap(fonts.length);
        for (int i = 0; i < fonts.length; i++) {
            String name = fonts[i].getFontName();
            fontNamesByLower.put(name.toLowerCase(),
                                 name);
        }
        // Returns the installed spelling, not the argument's, or null when no installed font
        // matches.
        return (String) fontNamesByLower.get(fontName.toLowerCase());
    }

    private Properties _rawProps;
    private String _resourcePath,
        _themeName;

    private void _init(String resourcePath,
                       String themeName) {
        _themeName = themeName;
        _resourcePath = resourcePath;
    }
}
