package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.util.prefs.Preferences;

/**
 * Stores and accesses user-preference-specific attributes for the media
 * controller panel.
 */
public class MOMCMovieControllerPreferences extends MOUIRealmOwner
{
    /**
     * Preference storage key for movie volume.
     */
    public static final String MOVIE_VOLUME_ATTR = "movieVolume";
    
    /**
     * The prefs node for this class.
     */
    public static final String MOVIE_CONTROLLER_PREFS = "MOMCMovieControllerPreferences";
    
    /**
     * Initializes and stores references for the object.
     *
     * @param   realm   the user instance associated with these properties.
     */
    public MOMCMovieControllerPreferences(MOUIRealm realm)
    {
        super(realm);
        _init();
    }
    
    /**
     * Returns the media volume.
     *
     * @return  the media volume.
     */
    public float getMovieVolume()
    {
        // Defaults to half volume when nothing has been stored.
        return getPreferences().getFloat(MOVIE_VOLUME_ATTR, 0.5f);
    }

    /**
     * Sets the media volume, clamped to the range 0 to 1.
     *
     * @param   volume  the new media volume.
     */
    public void setMovieVolume(float volume)
    {
        // For example, -0.2 is stored as 0 and 1.5 as 1.
        if (volume < 0.0f)
        {
            volume = 0.0f;
        }
        else if (volume > 1.0f)
        {
            volume = 1.0f;
        }
        
        // Writes only on change, avoiding needless preference store updates.
        if (volume != getMovieVolume())
        {
            getPreferences().putFloat(MOVIE_VOLUME_ATTR, volume);
        }
    }

    /**
     * Returns the preferences node for this, creating it under the realm's
     * user preferences if it is not already established.
     *
     * @return  the preferences for this.
     */
    protected Preferences getPreferences()
    {
        if (_prefs == null)
        {
            // The node path is fixed by the class constant, so renaming it loses stored settings.
            _prefs = uiRealm().preferencesManager()
                                  .userPreferences().node(MOVIE_CONTROLLER_PREFS);
        }
    
        return _prefs;
    }

    /**
     * Initializes and configures the object.
     */
    private void _init()
    {
    }
    
    // Inst Vars.
    private Preferences _prefs;
}
