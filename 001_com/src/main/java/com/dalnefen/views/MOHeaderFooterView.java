/*
 * Runs a view rack whose first child is a header and whose last child is a footer, and keeps other
 * added components between them. The constructor builds both through configureViewRack. addImpl
 * shifts insert positions so the header stays at index 0 and the footer at the end. The title
 * lives in a field until the header is a MOHeaderTrimPanel, after which reads and writes go to
 * that panel's label. Focus events are enabled so that handleFocusGained, empty here, can react
 * when focus is gained.
 */
package com.dalnefen.views;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * <p>A view rack which supports a special header component.
 * 
 */
public class MOHeaderFooterView extends MOViewRack {

	public MOHeaderFooterView() {
		super();
		this._init();
	}
	
	/** public methods: accessors **/
	
	public String title() {
        String retVal = _title;
        JComponent h = this.headerComponent();
        // The MOHeaderTrimPanel class is looked up by name once and cached in the static field.
        // When the header is not such a panel, including when it is null (which isInstance
        // rejects), the stored _title is returned instead.
        Class htpClass = headerTrimPanelClass != null ? headerTrimPanelClass
                : (headerTrimPanelClass = MOHeaderFooterView.classForName( "com.dalnefen.views.MOHeaderTrimPanel" ));
        if ( htpClass.isInstance(h) ) {
            retVal = ((MOHeaderTrimPanel)h).getText();
        }
		return retVal;
	}

    /**
     * <p>Set the title to use.  If the header component is an instance 
     * of MOHeaderTrimPanel, the title will be forwarded to it.  Otherwise,
     * the instance variable will be set so that it can be used to
     * build a MOHeaderTrimPanel later (if the header component is changed
     * using setHeaderComponent), or when a MOHeaderFooterView is created.</p>
     * 
     * @param title -- the title of the view.
     */
	public void setTitle( String title ) {
        JComponent h = this.headerComponent();
        Class htpClass = headerTrimPanelClass != null ? headerTrimPanelClass
                : (headerTrimPanelClass = MOHeaderFooterView.classForName( "com.dalnefen.views.MOHeaderTrimPanel" ));
        // A trim-panel header takes the text directly, and the footer is then grown to match the
        // header's new preferred size; _title is left unchanged in this branch.
        if ( htpClass.isInstance(h) ) {
            ((MOHeaderTrimPanel)h).setText(title);
            this.setPreferredSizeOfFooter( this.footerComponent() );
        } else {
            _title = title;
        }
	}
	
	public JComponent headerComponent() { return this._header; }
	public void setHeaderComponent( JComponent comp ) {
        // Setting the same component again does nothing. Otherwise the old header is removed
        // first, and a non-null new one is inserted at index 0 wrapped in a MOViewRackableAdapter.
        // Passing null only removes the current header.
        if ( _header != comp ) {
            if ( _header != null ) {
                super.remove( _header );
            }
            _header = comp;
            if ( comp != null )
                super.add( comp, new MOViewRackableAdapter( comp, 0, false ), 0 );
            this.invalidate();
        }
	}
	
	public JComponent footerComponent() { return this._footer; }
	public void setFooterComponent( JComponent comp ) {
        // Works like setHeaderComponent, but the footer is appended; addImpl leaves it at the end
        // because it is the footer itself.
        if ( this._footer != comp ) {
            if ( this._footer != null ) {
                super.remove( this._footer );
            }
            this._footer = comp;
            if ( comp != null )
                super.add( comp, new MOViewRackableAdapter( comp, 0, false ) );
            this.invalidate();
        }
	}
	
	public void removeAll() {
		JComponent h = this.headerComponent();
		JComponent f = this.footerComponent();
        // Header and footer are cleared first because super.removeAll detaches every child.
        // Without this, re-setting the same components would be skipped by the same-component
        // check and they would not be added back. Only the other children stay removed.
        this.setHeaderComponent(null);
        this.setFooterComponent(null);
		super.removeAll();
        this.setHeaderComponent(h);
        this.setFooterComponent(f);
	}

    /**
     * <p>This method is called by _init() to configure
     * the view rack portion of this view.
     */
	protected void configureViewRack() {
		this.setDividerThickness( 0 );
		// This runs from the constructor, where title() returns _title because no header exists
		// yet.
		this.setHeaderComponent( this.createHeaderComponent() );
		this.setFooterComponent( this.createFooterComponent() );
	}
	
	protected JComponent createHeaderComponent() {
		return new MOHeaderTrimPanel( this.title() );
	}
	
	protected JComponent createFooterComponent() {
		return new MOTrimPanel();
	}
	
	protected void handleFocusGained( FocusEvent fe ) {
		// take no action
	}
	
    /**
     * Grows the footer, never shrinks it, so its size along adjustmentDirection() is at least the
     * header's preferred size. Example, vertical: with a header preferred height of 30, an 80x12
     * footer becomes 80x30. Any other direction compares widths instead, and a null header counts
     * as 0x0.
     */
    protected void setPreferredSizeOfFooter( JComponent footer ) {
        // footer must be at least as large as the header along the adjustment direction
        if ( footer != null ) {
            int adjustment = this.adjustmentDirection();
            Component header = this.headerComponent();
            Dimension headerPrefSize;
            if (header != null) {
                headerPrefSize = header.getPreferredSize();
            } else {
                headerPrefSize = new Dimension(0, 0);
            }
            Dimension prefSize = footer.getPreferredSize();
            if ( adjustment == SwingConstants.VERTICAL ) {
                if (prefSize.height < headerPrefSize.height) {
                    footer.setPreferredSize(new Dimension(prefSize.width, headerPrefSize.height));
                }
            } else { // adjustment == SwingConstants.HORIZONTAL 
                if ( prefSize.width < headerPrefSize.width) {
                    footer.setPreferredSize(new Dimension(headerPrefSize.width, prefSize.height));
                }
            }
        }
    }
    
    /**
     * Keeps other components inside the header/footer pair. Example with header, A, B, footer
     * (count 4): adding at index 0 goes to 1, and adding at -1 or 4 goes to 3, just before the
     * footer. The header and footer themselves pass through unchanged, which setHeaderComponent
     * and setFooterComponent rely on.
     */
    protected void addImpl(Component comp, Object constraints, int index) {
        Component header = this.headerComponent();
        Component footer = this.footerComponent();
        if ( comp != header && comp != footer ) {
            int count = this.getComponentCount();
            if ( header != null && index == 0 ) index = 1;
            if ( footer != null && (index < 0 || index == count) ) index = count - 1;
        }
        super.addImpl(comp, constraints, index);
    }
    
	protected void processFocusEvent( FocusEvent fe ) {
		// Only focus gains reach the hook, while every focus event is still passed to super so
		// registered FocusListeners are notified.
		if ( fe.getID() == FocusEvent.FOCUS_GAINED ) {
			this.handleFocusGained( fe );
		}
		super.processFocusEvent( fe );
	}

	private void _init() {
		this.configureViewRack();
        this.setFocusable(true);
        // Enabling the mask routes focus events to processFocusEvent even when no FocusListener is
        // registered.
        this.enableEvents( AWTEvent.FOCUS_EVENT_MASK );
	}
	
	private JComponent _header;
	private JComponent _footer;
    private String _title;
    private MOHeaderFooterView _self = this;
	
	static Class headerTrimPanelClass;
	/**
	 * Resolves a class by name, rethrowing a ClassNotFoundException as NoClassDefFoundError with
	 * the original exception as its cause.
	 */
	static Class classForName(String name) {
		Class theClass;
		try {
			theClass = Class.forName( name );
		} catch (ClassNotFoundException e) {
			Throwable t = new NoClassDefFoundError();
			t.initCause(e);
			throw (NoClassDefFoundError)t;
		}
		return theClass;
	}
    
}
