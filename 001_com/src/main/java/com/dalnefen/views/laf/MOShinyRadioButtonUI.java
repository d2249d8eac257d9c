/*
 * Paints radio buttons as the inherited toggle-button texture, with an image drawn on top only
 * when the button is selected. createUI returns one shared instance for every radio button.
 * installUI resets the border, alignment and icons of each button and registers it with the
 * "button.radiobutton" style. The enabled and disabled images are loaded on first use from
 * resources beside this class and cached in the shared instance, so all buttons get the same Icon
 * objects. paintIcon chooses between them by the button's enabled state.
 */
package com.dalnefen.views.laf;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;

public class MOShinyRadioButtonUI extends MOShinyToggleButtonUI {

    // How much space between the text and the button.
    public static final Insets MARGIN_INSETS = new Insets( 2, 2, 2, 4 );
    /**
     * Created on the first createUI call and returned for every later component.
     */
    private static MOShinyButtonUI _sharedInstance;
    private Icon _disabledIcon;
    private Icon _icon;
     
    // Cached class object, looked up lazily by name.
    static Class _thisClass;

    /**
     * All radio buttons share this one UI, so per-button state has to live on the button itself.
     */
    public static ComponentUI createUI( JComponent c ) {
        if ( _sharedInstance == null ) {
            _sharedInstance = new MOShinyRadioButtonUI();
            }
        return _sharedInstance;
        }

    public static void useAsDefault() {
        MOShinyLafIntegration.registerComponentUI(
          "RadioButtonUI",
          ( _thisClass == null ?
              ( _thisClass = classForName("com.dalnefen.views.laf.MOShinyRadioButtonUI" ) ) : _thisClass ).
                                           getName() );
        }

    public MOShinyRadioButtonUI() {
        _init();
        }

    public boolean isSelected( AbstractButton b ) {
        return b.getModel().isSelected();
        }
    
    public boolean isPressed( AbstractButton b ) {
        return b.getModel().isPressed();
        }
    
    public void installUI( JComponent c ) {
        AbstractButton b = ( AbstractButton ) c;
        super.installUI( c );
        // Same values as MARGIN_INSETS, leaving 4 pixels on the trailing side.
        b.setBorder( new EmptyBorder( 2, 2, 2, 4 ) );
        // With the content area unfilled, only the painted indicator texture and the text show.
        b.setContentAreaFilled( false );
        b.setHorizontalAlignment( SwingConstants.LEADING );
        b.setVerticalAlignment( SwingConstants.CENTER );
        b.setVerticalTextPosition( SwingConstants.CENTER );
        b.setHorizontalTextPosition( SwingConstants.TRAILING );
        // Any icons set on the button before this point are replaced each time the UI is
        // installed.
        b.setIcon( createEnabledIcon() );
        b.setDisabledIcon( createDisabledIcon() );
        try {
            MOStyleInterface style =
              MOStyleManager.sharedStyleManager().getStyleForPath( "button.radiobutton" );
            style.addComponent( c );
            }
        catch( MOStyleException se ) {
            se.printStackTrace();
            }
        }

    protected Icon createDisabledIcon( ) {
        if( _disabledIcon == null ) {
            _disabledIcon = new ImageIcon( createDisabledIconURL() );
            }
        return _disabledIcon;
        }
        
    protected Icon createEnabledIcon( ) {
        if( _icon == null ) {
            _icon = new ImageIcon( createIconURL() );
            }
        return _icon;
        }

    /**
     * getResource resolves the name relative to this class's package.
     */
    protected URL createIconURL() {
        URL retVal = ( _thisClass == null ?
				( _thisClass = classForName("com.dalnefen.views.laf.MOShinyRadioButtonUI" ) ) : _thisClass ).
						  getResource( "LightRadioIcon.png" );
        return retVal;
        }

    protected URL createDisabledIconURL() {
        URL retVal =
          ( _thisClass == null ?
                ( _thisClass = classForName("com.dalnefen.views.laf.MOShinyRadioButtonUI" ) ) : _thisClass ).
                                      getResource( "LightRadioIconDisabled.png" );
        return retVal;
        }

    protected void paintIcon( Graphics g, JComponent c,
                              Rectangle iconBounds ) {
        AbstractButton b = ( AbstractButton ) c;
        // The texture is always drawn, so an unselected button shows an empty indicator.
        paintButtonTexture( g, c, iconBounds );
        if( isSelected( b ) ) {
            Icon icon;
            if ( b.isEnabled() ) {
                // Reads the button's icon property rather than the cached field, so an icon set
                // after installUI is the one painted.
                icon = b.getIcon();
                }
            else {
                icon = b.getDisabledIcon();
                }
            icon.paintIcon( c, g, iconBounds.x, iconBounds.y );
            }
        }
        
    private void _init() {
        }
    
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with its cause, so the class lookup can
     * stay inside the conditional expressions that cache _thisClass.
     */
    static Class classForName( String className ) {
        try {
            return Class.forName( className );
            }
        catch( ClassNotFoundException cnfe ) {
            throw ( NoClassDefFoundError ) new NoClassDefFoundError().initCause( cnfe );
            }
        }
    }
