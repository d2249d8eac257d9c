package com.dalnefen.views;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.Border;

/**
 * <p>MOIconButton is JButton subclass which has a number of user-interactive
 * states, each of which is depicted using an icon.</p>
 * 
 * <p>This class is most useful for small buttons which do something interesting.
 * 
 */
public class MOIconButton extends JButton {

	/** instance variables **/

    // behavior kit: affords this class and others like it the ability to
    // share behaviors without having to inherit from a common root.
    private MOIconButtonBehaviorKit _behaviorKit;
    
    /** construction, initialization **/
    
    public MOIconButton() {
        super();
        this._init();
    }
    
    public MOIconButton( Action action ) {
        super( action );
        this._init();
    }
    
    /** Public instance methods **/
    
    /**
     * <p>loadIconsForResourcePrefixAndType( <i>prefix</i>, <i>type</i> ) loads the standard set of 
     * image resources for buttons built using this class, and sets the
     * icons accordingly.  This method is preferable to prefix and type
     * manipulation methods for most applications.</p>
     * 
     * <p>When follows <code>prefix</code>, the contract looks like this...</p><pre>
		<prefix>Enabled.<type>			// icon image when the button is enabled and not selected and not in a rollover state
		<prefix>Pressed.<type>			// icon image when the button is being pressed
		<prefix>Selected.<type>			// icon image when the button is enabled, selected, and not in a rollover state
		<prefix>Disabled.<type>			// icon image when the button is disabled and not selected
		<prefix>DisabledSelected.<type> // icon image when the button is disabled and selected
		<prefix>Rollover.<type>			// icon image when the button is not selected and is in a rollover state
                                        //   if this image is not available, it is assumed the button
                                        //   will have only two application states and disables the
                                        //   rollover functionality (button lacks a rolloverIcon)
		<prefix>RolloverSelected.<type> // icon image when the button is selected and in a rollover state
                                        //   only loaded when the Rollover image is available
	 * </pre>
	 * 
     * @param prefix -- the prefix of the icon files as described above.
     * @param imageExtension -- the extension to use.  Default is "png".
     */
    public void loadIconsForResourcePrefixAndType( String prefix, String imageExtension ) {
        // Passing null as the class makes the overload use this button's runtime class for
        // resource lookup.
        this.loadIconsForResourcePrefixAndType( prefix, imageExtension, null );
    }

    /**
     * <p>Like loadIconsForResourcePrefixAndType( <i>prefix</i>, <i>type</i> ), this
     * method loads the standard set of image resources for buttons built using 
     * this class, and sets the images accordingly.</p>
     * 
     * <p>Unlike the above, this method searches the path indicated by 
     * the relative class.</p>
     * 
     * @param prefix -- the prefix of the icon files as described above.
     * @param imageExtension -- the extension to use.  Default is "png".
     * @param relativeToClass -- the class whose package to search (default is this.getClass())
     * @see getResourcePrefix(), getResourceType(), setResourcePrefix(String), setResourceType(String), loadIconsForResourcePrefixAndType( String, String )
     */
    public void loadIconsForResourcePrefixAndType( String prefix, String imageExtension, Class relativeToClass ) {
        if ( relativeToClass == null ) relativeToClass = this.getClass();
        this.behaviorKit().loadIconsForResourcePrefixAndType( prefix, imageExtension, relativeToClass );
    }

    /**
     * <p>Return the prefix of the icon file resources associated with 
     * this button.
     * 
     * @return a String containing whatever was set by the most recent
     * call to loadIconsForResourcePrefixAndType() or setResourcePrefix().
     * @see loadIconsForResourcePrefixAndType( String, String, Class ).
     */
    public String getResourcePrefix() { 
        return this.behaviorKit().getResourcePrefix();
    }
    
    /**
     * <p>Set the prefix of the icon file resources to be associated with 
     * this button.  This is equivalent to a call to 
     * loadIconsForResourcePrefixAndType( <i>prefix</i>, [current result of getResourceType()] )</p>
     * 
     * @param prefix -- the prefix of the icon file resource names.
     * @see getResourcePrefix(), getResourceType(), setResourceType(String), loadIconsForResourcePrefixAndType( String, String )
     */
    public void setResourcePrefix( String prefix ) { 
        this.behaviorKit().setResourcePrefix( prefix );
    }
    
    /**
     * <p>Return the extension of the icon file resources associated with 
     * this button.
     * 
     * @return a String containing whatever was set by the most recent
     * call to loadIconsForResourcePrefixAndType() or setResourceType().
     * @see loadIconsForResourcePrefixAndType( String, String, Class ).
     */
    public String getResourceType() { 
        return this.behaviorKit().getResourceType();
    }

    /**
     * <p>Set the extension of the icon file resources to be associated with 
     * this button.  This is equivalent to a call to 
     * loadIconsForResourcePrefixAndType( [current result of getResourcePrefix()], <i>type</i> )</p>
     * 
     * @param type -- the resource extension to use.
     * @see getResourcePrefix(), setResourcePrefix(String), getResourceType(), loadIconsForResourcePrefixAndType( String, String )
     */
    public void setResourceType( String type ) { 
        this.behaviorKit().setResourceType( type );
    }

    /**
     * <p>Over-ridden to resize the button after setting the icon.
     */
    public void setIcon( Icon icon ) {
        super.setIcon( icon );
        // The superclass call runs first. The kit then sets the minimum and preferred sizes to the
        // icon's dimensions, and only when the icon is not null.
        this.behaviorKit().setIcon( icon );
    }
    
    /**
     * <p>Over-ridden so that, when a border is present, its insets are
     * added to the preferred size.</p>
     */
    public Dimension getPreferredSize() {
    	Dimension retVal = super.getPreferredSize();
        // The kit adds the border insets to the size the superclass computed, which grows the
        // button by the border's width and height.
        retVal = this.behaviorKit().getPreferredSize( retVal );
    	return retVal;
    }
    
    /**
     * <p>Over-ridden to check the border upon assignment.  Sometimes
     * the Java runtime conjures up Apple (OSX) specific borders.
     */
    public void setBorder( Border b ) {
        // setBorder can run during JButton construction, before the kit exists, so the border
        // cannot be checked at that point and is applied unchanged.
        if ( this._behaviorKit != null ) {
            super.setBorder( this._behaviorKit.validateBorder( b ) );            
        } else {
            super.setBorder(b);
        }
    }    

    /** Protected methods **/
    
    /**
     * <p>Lazy instantiation guaranteed.</p>
     * 
     * @return the behavior kit for this instance.
     */
    protected MOIconButtonBehaviorKit behaviorKit() {
        // Built lazily because the superclass constructor can call overridden methods such as
        // setIcon before _init runs.
        if ( this._behaviorKit == null ) {
            this._behaviorKit = new MOIconButtonBehaviorKit( this );
        }
        return this._behaviorKit;
    }
    
    /**
     * <p>Over-ridden so that the action does not replace the button's
     * text, icon, and toolTipText: they are saved before this method is
     * passed on up and restored afterwards, and the border is cleared.</p>
     */
    protected void configurePropertiesFromAction( Action a ) {
        // The kit saves the text, icon, tooltip and border first, then the action applies its
        // properties, and then the saved values are restored. Changing this order would let the
        // action's values stick.
        MOIconButtonBehaviorKit kit = this.behaviorKit();
        kit.beginConfigurePropertiesFromAction( a );
        super.configurePropertiesFromAction( a );
        kit.endConfigurePropertiesFromAction( a );
    }
    
    /**
     * <p>Passes the event on unchanged.</p>
     * 
     * @param me -- a MouseEvent.
     */
    protected void processMouseEvent( MouseEvent me ) {
        super.processMouseEvent( me );
    }

    /** private methods **/
    
    private void _init() {
        // Creates the kit here so the button's text, opacity, border and focus settings are
        // configured at construction time.
        this.behaviorKit();
    }

}
