/*
 * Scroll pane for thumbnail lists that can place a companion component at the leading and at the
 * trailing end of one of its scroll bars. The companions are added as extra children. doLayout
 * first lets the standard layout place the scroll bars, then shortens the bar chosen by the
 * orientation setting and puts each companion in the freed space, matching the bar's thickness.
 * The pane also registers itself with a shared style when it is built.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

public class MOMCThumbnailListScrollPane extends JScrollPane
{
    
    //
    // -- CTOR --
    //

    
    public MOMCThumbnailListScrollPane() {
        this( null );
    }
    
    
    public MOMCThumbnailListScrollPane(Component compToScroll) {
        super( compToScroll );
        
        // the scroll pane and viewport don't take focus themselves
        setFocusable( false );
        
        JViewport vp = getViewport();
        vp.setFocusable( false );
        // A null background and foreground make the viewport use its parent's colors.
        vp.setBackground( null );
        vp.setForeground( null );
        
        // If the style lookup fails, the error is printed and construction goes on without the
        // style.
        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager()
                                        .getStyleForPath("scrollpane.thumbnail");
            style.addComponent( this );
        } catch(MOStyleException se) {
            se.printStackTrace();
        }
    }

    
    //
    // -- PUBLIC METHODS --
    //

    
    public int getOrientation() { return _orientation; }
    
    
    /**
     * The value is only stored; it picks which scroll bar doLayout shares with the companions.
     * HORIZONTAL picks the horizontal bar, and any other value picks the vertical one. The scroll
     * bar policies are not changed.
     */
    public void setOrientation(int orientationCode) {
        _orientation = orientationCode;
    }
    
    
	/**
	 * Only LEADING and TRAILING are accepted; any other value throws IllegalArgumentException.
	 */
	public JComponent getScrollBarCompanion(int position) {
        if( position == SwingConstants.LEADING ) {
            return _leadingCompanion;
        } else if( position == SwingConstants.TRAILING ) {
            return _trailingCompanion;
        } else
            throw new IllegalArgumentException( "Illegal position value " + 
                                                position );
    }

    
    /**
     * The previous companion at that position is removed from the pane before the new one is
     * added, and passing null just clears the position. An invalid position throws before anything
     * is changed.
     */
    public void setScrollBarCompanion(int position, JComponent companionView) {
        if( position == SwingConstants.LEADING ) {
            if( _leadingCompanion != null )
                remove( _leadingCompanion );
            _leadingCompanion = companionView;
        } else if( position == SwingConstants.TRAILING ) {
            if( _trailingCompanion != null )
                remove( _trailingCompanion );
            _trailingCompanion = companionView;
        } else
            throw new IllegalArgumentException( "Illegal position value " + 
                                                position );
        if( companionView != null )
            add( companionView );
    }
    
    
    @Override
    public void doLayout() {
        // The standard layout runs first so the scroll bar bounds are current; the companions then
        // take their space from the bar.
        super.doLayout();
        
        if( getOrientation() == SwingConstants.HORIZONTAL )
        {
            JScrollBar sBar = getHorizontalScrollBar();
            // Example: a bar at x 0 that is 300 wide and 15 high, with a 40-wide leading
            // companion, ends up at x 40 and 260 wide, and the companion fills x 0 to 40 at the
            // bar's y, 15 high.
            if( _leadingCompanion != null ) {
                Dimension prefSize = _leadingCompanion.getPreferredSize();
                prefSize.height = sBar.getHeight();
                int sBarX = sBar.getX();
                sBar.setBounds( sBarX + prefSize.width, sBar.getY(), 
                                sBar.getWidth() - prefSize.width,
                                sBar.getHeight() );
                _leadingCompanion.setBounds( sBarX, sBar.getY(), 
                                            prefSize.width, prefSize.height );
            }

            // Runs after the leading step, so it shrinks the already shortened bar. Continuing the
            // example, a 30-wide trailing companion leaves the bar 230 wide and sits at x 270.
            if( _trailingCompanion != null ) {
                Dimension prefSize = _trailingCompanion.getPreferredSize();
                prefSize.height = sBar.getHeight();
                int sBarX = sBar.getX();
                int sBarW = sBar.getWidth() - prefSize.width;
                sBar.setBounds( sBarX, sBar.getY(), sBarW, sBar.getHeight() );
                _trailingCompanion.setBounds( sBarX + sBarW, sBar.getY(), 
                                                prefSize.width, prefSize.height );
            }

        } else {
            JScrollBar sBar = getVerticalScrollBar();
            // The vertical case repeats the same steps on y and height, and forces each
            // companion's width to the bar's width.
            if( _leadingCompanion != null ) {
                Dimension prefSize = _leadingCompanion.getPreferredSize();
                prefSize.width = sBar.getWidth();
                int sBarY = sBar.getY();
                sBar.setBounds( sBar.getX(), sBarY + prefSize.height,
                                sBar.getWidth(), 
                                sBar.getHeight() - prefSize.height );
                _leadingCompanion.setBounds( sBar.getX(), sBarY, 
                                                prefSize.width, prefSize.height );
            }

            if( _trailingCompanion != null ) {
                Dimension prefSize = _trailingCompanion.getPreferredSize();
                prefSize.width = sBar.getWidth();
                int sBarY = sBar.getY();
                int sBarH = sBar.getHeight() - prefSize.height;
                sBar.setBounds( sBar.getX(), sBarY, sBar.getWidth(), sBarH );
                _trailingCompanion.setBounds( sBar.getX(), sBarY + sBarH, 
                                                prefSize.width, prefSize.height );
            }
        }
    }

    
    //
    // -- INSTANCE VARIABLES --
    //
    
    
    private JComponent _leadingCompanion;
    private JComponent _trailingCompanion;
    /**
     * Defaults to vertical, so companions share the vertical scroll bar until setOrientation says
     * otherwise.
     */
    private int _orientation = SwingConstants.VERTICAL;

}
