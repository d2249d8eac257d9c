package com.dalnefen.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * MOHeaderTrimPanel is a MOTrimPanel which renders only it's label in fixed position.
 * 
 * Note that it is possible to use the trim panel in graphic but non-text modes by additional
 * subclassing or by overriding the methods addDefaultComponents and configureColors.
 *
 * <p>Example: to use a text-less header trim panel colorized by passing color parameters in a
 * view descriptor, the following methods might be used:
 * <code>
 * protected void configureColors() {
 *     if ( this.getForeground() == null ) {
 *         this.setForeground( com.dalnefen.views.MOHeaderTrimPanel.DEFAULT_HEADER_TRIM_FG_COLOR );
 *     }
 *     if ( this.getBackground() == null ) {
 *         this.setBackground( com.dalnefen.views.MOTrimPanel.DEFAULT_TRIM_BG_COLOR );
 *     }
 * }
 * protected void addDefaultComponents() { }
 * </code>
 *
 */
public class MOHeaderTrimPanel extends MOTrimPanel {
	
	/** class variables **/
	
	public static final Color DEFAULT_HEADER_TRIM_FG_COLOR = Color.black;
    /**
     * UIManager key for the label color; when the key is unset, the color falls back to black.
     */
    public static final String HEADER_TRIM_FG_PROPERTY = "com.dalnefen.app.alternateBackgroundTextColor";
	
	/** instance variables **/
	
	private JLabel _headerLabel;
	
	/** constructors **/
	
	public MOHeaderTrimPanel() {
		super();
		this._init(null);
	}
	
	public MOHeaderTrimPanel( String text ) {
		super();
		this._init( text );
	}
	
	/** public instance accessors **/
	
	public JLabel headerLabel() {
		if ( this._headerLabel == null ) {
			this._headerLabel = new JLabel();
            this._headerLabel.setFocusable(false);
			this._headerLabel.setHorizontalAlignment( SwingConstants.LEADING );
			this._headerLabel.setVerticalAlignment( SwingConstants.CENTER );
		}
		return this._headerLabel;
	}

	public String getText() {
		return this.headerLabel().getText();
	}
	
	public void setText( String text ) {
		// Title text is always shown upper-cased. A null argument throws NullPointerException.
		this.headerLabel().setText( text.toUpperCase() );
	}
	
	/**
	 * The superclass constructor may call setFont before the fields are set; headerLabel() creates
	 * the label lazily, so this call still works.
	 */
	public void setFont( Font font ) {
		super.setFont( font );
		this.headerLabel().setFont( font );
	}
	
	protected void addDefaultComponents() {
		JLabel label = this.headerLabel();
		this.setLayout( new GridBagLayout() );
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 0;
		gbc.gridwidth = 1; gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		// Leaves a 6-pixel margin above and below the label and an 11-pixel margin on each side.
		gbc.insets.top = 6; gbc.insets.left = 11; gbc.insets.bottom = 6; gbc.insets.right = 11;
		gbc.ipadx = 0; gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		this.add( label, gbc );
	}
	
	protected void configureColors() {
        final UIDefaults defaults = UIManager.getDefaults();
        JLabel label = this.headerLabel();
        // The label foreground is set after super.configureColors, so it overrides any color the
        // superclass applies.
        super.configureColors();
        Color color = defaults.getColor(HEADER_TRIM_FG_PROPERTY);
        if ( color == null ) {
            color = DEFAULT_HEADER_TRIM_FG_COLOR;
        }
        label.setForeground(color);
        MOStyleManager mgr;
        try {
            // A style failure is only printed. The label still keeps the foreground color set
            // above.
            mgr = MOStyleManager.sharedStyleManager();
            MOStyleInterface style = mgr.getStyleForPath( "label.heading" );
            style.addComponent( this.headerLabel() );
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
	}
	
	/**
	 * Components are added before the text is set. A null text leaves the label empty.
	 */
	private void _init( String text ) {
		this.addDefaultComponents();
		if ( text != null ) this.setText( text );
	}
	

}
