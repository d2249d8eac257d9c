package com.dalnefen.views;

import java.awt.Dimension;
import java.awt.Insets;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * <p>MOIconButtonBehaviorKit is an attempt to share some - not all - behaviors
 * between icon buttons such as MOIconButton.</p>
 * 
 */
public class MOIconButtonBehaviorKit {

    public MOIconButtonBehaviorKit( AbstractButton button ) {
        this._init( button );
    }
    
    /**
     * <p>button() is an assistant method that returns
     * the _button instance variable.</p>
     * 
     * @return the button associated with this BehaviorKit.
     */
    public AbstractButton button() {
        return this._button;
    }
    
    /**
     * @see MOIconButton#loadIconsForResourcePrefixAndType
     */
    public void loadIconsForResourcePrefixAndType( String prefix, String imageExtension ) {
        this.loadIconsForResourcePrefixAndType( prefix, imageExtension, null );
    }
    
    /**
     * @see MOIconButton#loadIconsForResourcePrefixAndType
     */
    public void loadIconsForResourcePrefixAndType( String prefix, String imageExtension, Class relativeToClass ) {
        // An explicitly passed class is remembered for later calls made with null, such as
        // setResourcePrefix and setResourceType.
        Class rtc = relativeToClass;
        // default relativeToClass to (if present) this class's _relativeToClass or
        // the type of our host button when none is supplied.
        if ( rtc == null ) {
            if ( this._relativeToClass != null ) rtc = this._relativeToClass;
            else rtc = this.button().getClass();
        } else {
            this._relativeToClass = rtc;
        }
        // A null prefix only updates the remembered class and leaves all icons unchanged.
        if ( prefix == null ) return;
        AbstractButton button = this.button();
        String name = button.getName();
        if ( name == null || name.length() == 0 ) {
            // A button without a name takes the prefix as its name.
            button.setName( prefix );
        }
        if ( imageExtension == null ) imageExtension = "png";
        this._resourcePrefix = prefix;
        this._resourceType = imageExtension;
        final String extension = "." + imageExtension;
        button.setIcon( this.loadIconWithResourceName( rtc, prefix + "Enabled" + extension ) );
        button.setPressedIcon( this.loadIconWithResourceName( rtc, prefix + "Pressed" + extension ) );
        Icon rolloverIcon = this.loadIconWithResourceName( rtc, prefix + "Rollover" + extension );
        // Rollover is enabled only when a Rollover image exists; otherwise the rollover-selected
        // image is never loaded.
        if ( rolloverIcon != null ) {
            button.setRolloverIcon( rolloverIcon );
            button.setRolloverSelectedIcon( this.loadIconWithResourceName( rtc, prefix + "RolloverSelected" + extension ) );
            button.setRolloverEnabled(true);
        } else {
            button.setRolloverEnabled(false);
        }
        button.setSelectedIcon( this.loadIconWithResourceName( rtc, prefix + "Selected" + extension ) );
        button.setDisabledIcon( this.loadIconWithResourceName( rtc, prefix + "Disabled" + extension ) );
        button.setDisabledSelectedIcon( this.loadIconWithResourceName( rtc, prefix + "DisabledSelected" + extension ) );
    }

    /**
     * @see MOIconButton#getResourcePrefix
     */
    public String getResourcePrefix() { 
    	return this._resourcePrefix;
    }

    /**
     * @see MOIconButton#setResourcePrefix(String)
     */
    public void setResourcePrefix( String prefix ) { 
    	// No reload happens when the prefix is unchanged. A null prefix throws
    	// NullPointerException.
    	if ( !prefix.equals( this.getResourcePrefix() ) ) {
    		this.loadIconsForResourcePrefixAndType( prefix, this.getResourceType() );
    	}
    }
    
    /**
     * @see MOIconButton#getResourceType()
     */
    public String getResourceType() { 
    	return this._resourceType;
    }

    /**
     * @see MOIconButton#setResourceType(String)
     */
    public void setResourceType( String type ) { 
    	// If no prefix has been set yet, the prefix passed on is null, so only the type is checked
    	// and the icons are left unchanged.
    	if ( !type.equals( this.getResourceType() ) ) {
    		this.loadIconsForResourcePrefixAndType( this.getResourcePrefix(), type );
    	}
    }
    
    /**
     * <p>Sets the minimum and preferred size of the button to the 
     * dimensions of the specified icon.</p>
     * 
     * @see MOIconButton#setIcon(Icon)
     */
    public void setIcon( Icon icon ) {
        if ( icon != null ) {
            Dimension size = new Dimension( icon.getIconWidth(), icon.getIconHeight() );
            this.button().setMinimumSize( size );
            this.button().setPreferredSize( size );
        }
    }
    
    /**
     * @see MOIconButton#getPreferredSize()
     */
    public Dimension getPreferredSize( Dimension buttonPrefSize ) {
    	// Modifies the passed Dimension in place and returns it.
    	Dimension retVal = buttonPrefSize;
    	Border b = this.button().getBorder();
    	if ( b != null ) {
    		Insets i = b.getBorderInsets( this.button() );
    		retVal.width += i.left + i.right;
    		retVal.height += i.top + i.bottom;
    	}
    	return retVal;
    }    
    
    /**
     * <p>Saves the button's text, icon, tool tip and border before the
     * action's properties are applied.</p>
     * 
     * @param a -- the associated action.
     */
    public void beginConfigurePropertiesFromAction( Action a ) {
        AbstractButton b = this.button();
        this._text = b.getText();
        this._icon = b.getIcon();
        this._toolTip = b.getToolTipText();
        this._border = b.getBorder();
    }
    
    /**
     * <p>Restores the text, icon and tool tip saved by
     * beginConfigurePropertiesFromAction() and clears the border.</p>
     * 
     * @param a -- the associated action.
     */
    public void endConfigurePropertiesFromAction( Action a ) {
        AbstractButton b = this.button();
        b.setToolTipText( this._toolTip );
        b.setIcon(this._icon);
        b.setText(this._text);
        // The border saved earlier is not restored; the border is cleared instead.
        b.setBorder(null);    // explicitly clear the border
        this._toolTip = null;
        this._icon = null; 
        this._text = null;
    }
    
    /**
     * <p>Some button look and feels add or replace a button's 
     * border during the button rendering process.  Care should 
     * be taken to remove these.  This method returns the input 
     * unless its class name starts with "apple", 
     * in which case null is returned.</p>
     *    
     */
    public Border validateBorder( Border b ) {
    	Border retVal = b;
    	if ( b != null ) {
	    	String className = b.getClass().getName();
	    	// Only the class name is checked, so every border class whose name starts with "apple"
	    	// is dropped.
	    	if ( className.startsWith("apple") ) {
	    		retVal = null;
	    	}
    	}
    	return retVal;
    }
    
    /**
     * <p>Puts button into opaque false, content area filled false, border painted false,
     * border set to empty border of zero size, horizontal and vertical alignment 
     * (i.e of the content) set to center, icon text gap of zero, margin of zero.  
     * The button is also made non-focusable.</p>
     */
    protected void configureButton() {
        AbstractButton button = this.button();
        button.setOpaque( false );
        button.setContentAreaFilled( false );
        button.setBorderPainted( false );
        button.setBorder( new EmptyBorder(0, 0, 0, 0) );
        button.setHorizontalAlignment( SwingConstants.CENTER );
        button.setVerticalAlignment( SwingConstants.CENTER );
        button.setIconTextGap(0);
        button.setMargin( new Insets(0, 0, 0, 0 ) );
        button.setFocusable( false );
    }
    
    /**
     * Cache lookup uses double-checked locking. The map lock is held only for the lookup or
     * insert, and the load happens under a per-key lock, so other resources are not blocked. A
     * failed lookup is cached as well and is not retried.
     */
    protected Icon loadIconWithResourceName( Class relativeToClass, String resourceName ) {
    	_IconResourceKey key = new _IconResourceKey( relativeToClass, resourceName );
    	_IconResourceValue val;
    	// sync on the class-level map for a moment
    	synchronized (_cachedIconsByResource) {
    		val = (_IconResourceValue)_cachedIconsByResource.get(key);
    		Icon retVal = val != null ? val.getIcon() : null;
    		if ( retVal != null ) return retVal;
    		// create an unpopulated value object if we need one
    		if ( val == null ) {
    			val = new _IconResourceValue();
    			_cachedIconsByResource.put( key, val );
    		}
    	}
    	// sync on the value object for the key
    	synchronized (val) {
    		Icon retVal = val.getIcon();
    		// didAttemptLoad separates a resource that is known to be missing from one that has
    		// not been tried yet.
    		if ( retVal != null || val.didAttemptLoad ) return retVal;
    		// both of the above conditions are false, so load the resource or attempt to load it...
    		URL imageUrl = relativeToClass.getResource( resourceName );
    		if ( imageUrl != null ) {
    			retVal = new ImageIcon( imageUrl );
    		}
    		val.setIcon( retVal ); // may set an image, set a null image, or simply store that we attempted a load
    		return retVal;
    	}
    }

    
    private static class _IconResourceKey {
        public ClassLoader classLoader;
        public String path;
        public _IconResourceKey( Class relativeTo, String path ) {
            // The key uses the class loader, not the class, so classes sharing a loader share
            // entries. The getResource lookup, however, is relative to the class, so a relative
            // name can resolve differently for classes in different packages.
            this.classLoader = relativeTo.getClassLoader();
            this.path = path;
        }
        public int hashCode() {
        	return this.classLoader.hashCode() ^ this.path.hashCode();
        }
        public boolean equals( Object other ) {
        	if ( other == this ) return true;
        	if ( !(other instanceof _IconResourceKey) ) return false;
        	if ( !((_IconResourceKey)other).classLoader.equals(this.classLoader) ) return false;
        	if ( !((_IconResourceKey)other).path.equals(this.path)) return false;
        	return true;
        }
    }
    
    public static class _IconResourceValue {
    	private Icon _icon;
    	public boolean didAttemptLoad = false;
    	public synchronized Icon getIcon() { return this._icon; }
    	public synchronized void setIcon( Icon icon ) {
    		this.didAttemptLoad = true;
    		this._icon = icon;
    	}
    }


    private void _init( AbstractButton button ) {
        this._button = button;
        // Text is cleared when the kit is attached, so these buttons show only icons.
        button.setText("");
        this.configureButton();
    }
    
	private AbstractButton _button;
    private String _resourcePrefix;
    private String _resourceType;
    private String _toolTip;
    private String _text;
    private Icon _icon;
    private Border _border;
    private Class _relativeToClass;
    /**
     * A static cache shared by all kits and protected by synchronizing on the map itself. Entries
     * are never evicted.
     */
    private static Map _cachedIconsByResource = new HashMap();
    
}
