/*
 * Supplies the taxonomy entry for a preferences window: a localized name, an icon loaded from a
 * resource beside the class, a fixed preferred position, and a tabbed panel that the preferences
 * controller fills. The icon, the panel and the state object are each made on first request and
 * then reused. Commit on the state always reports success and synchronizeState does nothing, so
 * the pane saves no values of its own. The connection and the owning controller are stored by the
 * constructor and exposed through getters.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCAbstractPreferencesState;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesPaneInterface;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesStateInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class MOMCTaxonomyPreferencesPane extends MOUIRealmOwner
        implements MOMCPreferencesPaneInterface
{ // MOMCTaxonomyPreferencesPane
    /**
     * Serves as the key passed to the localizer in getName.
     */
    public static final String TAXONOMY_PREFS_TEXT = "Taxonomy";

    private MOMCConnectionInterface _connection;
    private MOMCTaxonomyPreferencesController _owner;
    private Icon _prefsIcon;
    /**
     * Created on first getState call and named after the pane's runtime class.
     */
    private MOMCPreferencesStateInterface _prefsState;
    private JComponent _prefsPanel;

    public MOMCTaxonomyPreferencesPane( MOUIRealm realm, MOMCConnectionInterface connection, MOMCTaxonomyPreferencesController owner )
    {
        super( realm );

        _init( connection, owner );
    }

    public MOMCConnectionInterface connection()
    {
        return _connection;
    }

    public MOMCTaxonomyPreferencesController getTaxonomyPreferencesController()
    {
        return _owner;
    }

    /**
     * @see com.dalnefen.merlin.client.kernel.MOMCPreferencesPaneInterface#getState()
     */
    public MOMCPreferencesStateInterface getState()
    {
        if ( _prefsState == null )
        {
            // getClass() gives the runtime class, so a subclass gets a state named after itself.
            _prefsState = new MOMCAbstractPreferencesState( getClass().getName() )
            {

                /**
                 * @see com.dalnefen.merlin.client.kernel.MOMCPreferencesStateInterface#commitCurrentValues()
                 */
                public boolean commitCurrentValues()
                {
                    // Commit always succeeds, because this pane keeps no values to write.
                    return true;
                }
            };
        }

        return _prefsState;
    }

    /**
     * @see com.dalnefen.merlin.client.kernel.MOMCPreferencesPaneInterface#synchronizeState()
     */
    public void synchronizeState()
    {}

    /**
     * @see com.dalnefen.merlin.client.kernel.MOMCPreferencesPaneInterface#getIcon()
     */
    public Icon getIcon()
    {
        if ( _prefsIcon == null )
        {
            _prefsIcon = createPrefsIcon();
        }

        return _prefsIcon;
    }

    /**
     * @see com.dalnefen.merlin.client.kernel.MOMCPreferencesPaneInterface#getName()
     */
    public String getName()
    {
        // Localized on every call; the result is not cached.
        return uiRealm().localizer().localize( this, TAXONOMY_PREFS_TEXT );
    }

    /**
     * @see com.dalnefen.merlin.client.kernel.MOMCPreferencesPaneInterface#getPanel()
     */
    public Component getPanel()
    {
        // The first call creates the view and later calls return that same instance, which the
        // controller's tab add and remove depend on.
        if ( _prefsPanel == null )
        {
            _prefsPanel = createPrefsPanel();
        }

        return _prefsPanel;
    }

    /**
     * @see com.dalnefen.merlin.client.kernel.MOMCPreferencesPaneInterface#getPreferredPosition()
     */
    public int getPreferredPosition()
    {
        return 20;
    }

    /**
     * @see com.dalnefen.merlin.client.kernel.MOMCPreferencesPaneInterface#getInitialFocusComponent()
     */
    public Component getInitialFocusComponent()
    {
        // Null means no particular component receives focus first.
        return null;
    }

    /**
     * @see com.dalnefen.merlin.client.kernel.MOMCPreferencesPaneInterface#isResizable()
     */
    public boolean isResizable()
    {
        return true;
    }

    protected Icon createPrefsIcon()
    {
        // The image is found relative to this class's package; if it is missing, getResource
        // returns null and the ImageIcon constructor throws NullPointerException.
        ImageIcon retVal = new ImageIcon( MOMCTaxonomyPreferencesPane.class.getResource( "TaxonomyPrefsIcon.png" ) );
        return retVal;
    }

    protected JComponent createPrefsPanel()
    {
        // This is the concrete type that the preferences controller casts getPanel to.
        return new MOMCTaxonomyPreferencesView();
    }

    private void _init( MOMCConnectionInterface connection, MOMCTaxonomyPreferencesController owner )
    {
        _owner = owner;
        _connection = connection;
    }

} // MOMCTaxonomyPreferencesPane
