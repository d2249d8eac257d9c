/*
 * Thumbnail scroll view that passes 1 to setMaximumItemsPerLine and stretches its cells across the
 * content area. doLayout compares the content size (the component size minus insets and a visible
 * scroll bar) with the current cell size, and resizes the cells to fill one dimension. When no
 * explicit size has been set, the size getters limit that dimension to between MIN_CELL_LENGTH and
 * MAX_CELL_LENGTH. A locally stored preferred size is clamped to the maximum size.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOBulkScrollModelInterface;
import com.dalnefen.views.MOComponentFactoryInterface;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollBar;

class MOMCThumbnailLinearScrollView extends MOMCDnDThumbnailBulkScrollView
{

    
    /**
     * Limits on the dimension across the line, used by getMaximumSize and getMinimumSize when no
     * size has been set explicitly.
     */
    public static final int MAX_CELL_LENGTH = 256;
    public static final int MIN_CELL_LENGTH = 32;
    public static final int MIN_THUMB_LENGTH = 32;
    public static final int THUMB_LENGTH_INCREMENT = 16;


    //
    // -- CTOR --
    //
    

    public MOMCThumbnailLinearScrollView(MOUIRealm uiRealm, 
                                          MOBulkScrollModelInterface model,
                                          MOMCArchiveSelectionManager selMgr)
    {
        super( uiRealm, model, selMgr );
        _init();
    }


    public MOMCThumbnailLinearScrollView(MOUIRealm uiRealm, 
                                          MOBulkScrollModelInterface model,
                                          MOComponentFactoryInterface factory,
                                          MOMCArchiveSelectionManager selMgr)
    {
        super( uiRealm, model, factory, selMgr );
        _init();
    }


    public MOMCThumbnailLinearScrollView(MOUIRealm uiRealm, 
                                          MOBulkScrollModelInterface model,
                                          MOMCArchiveSelectionManager selMgr,
                                          int dragActions, int dropActions)
    {
        super( uiRealm, model, selMgr, dragActions, dropActions );
        _init();
    }


    public MOMCThumbnailLinearScrollView(MOUIRealm uiRealm, 
                                          MOBulkScrollModelInterface model,
                                          MOComponentFactoryInterface factory,
                                          MOMCArchiveSelectionManager selMgr, 
                                          int dragActions, int dropActions)
    {
        super( uiRealm, model, factory, selMgr, dragActions, dropActions );
        _init();
    }


    //
    // -- JComponent OVERRIDES --
    //

    @Override
    public Dimension getMaximumSize() {
        // Only the dimension across the line is limited; the other comes from the inherited
        // default, so the view can grow freely along the line.
        if( isMaximumSizeSet() == false ) {
            // ADJUST_VERTICALLY means cells stretch horizontally, so the width is limited;
            // otherwise the height is.
            if( adjustmentDirection() == ADJUST_VERTICALLY )
                return new Dimension( MAX_CELL_LENGTH, DEFAULT_MAX_SIZE.height );
            // else
            return new Dimension( DEFAULT_MAX_SIZE.width, MAX_CELL_LENGTH );
        }
        
        return super.getMaximumSize();
    }


    @Override
    public Dimension getMinimumSize() {
        if( isMinimumSizeSet() == false ) {
            if( adjustmentDirection() == ADJUST_VERTICALLY )
                return new Dimension( MIN_CELL_LENGTH, DEFAULT_MIN_SIZE.height );
            // else
            return new Dimension( DEFAULT_MIN_SIZE.width, MIN_CELL_LENGTH );
        }
        
        return super.getMinimumSize();
    }


    @Override
    public Dimension getPreferredSize() {
        if( isPreferredSizeSet() == false ) {
            // A stored size is copied and clamped to the maximum: for example, 400x100 against a
            // maximum width of 256 becomes 256x100. Without a stored size, the maximum itself is
            // the preferred size.
            Dimension maxSize = getMaximumSize();
            
            Dimension retVal;
            if( _prefSize != null ) {
                retVal = new Dimension(_prefSize);
                
                if( retVal.width > maxSize.width )
                    retVal.width = maxSize.width;
                
                if( retVal.height > maxSize.height )
                    retVal.height = maxSize.height;
                
            } else
                retVal = maxSize;
            
            return retVal; 
        }
        
        return super.getPreferredSize();
    }


    /**
     * Does not call super, so this call never makes isPreferredSizeSet true, and getPreferredSize
     * keeps using the clamped _prefSize path. The size is copied, so later changes the caller
     * makes to its Dimension have no effect.
     */
    @Override
    public void setPreferredSize(Dimension size) { 
        if( size == null )
            _prefSize = null;
        else
            _prefSize = new Dimension( size );
    }


    @Override
    public void doLayout() {
        // try to adjust size of cells to fit the content area
        
        int adjDir = adjustmentDirection();
        
        // When the direction code is 1, the cell width follows the content width; otherwise the
        // cell height follows the content height. For example, content of 300x500 with 256x256
        // cells and code 1 gives 300x256 cells. When the size changes, setCellSize is called
        // instead of the inherited layout for this pass.
        Dimension size = getContentSize();
        Dimension cellSize = cellSize();
        
        Dimension newCellSize = null;
            
        if( adjDir == 1 ) {
            
            if( size.width != cellSize.width )
                newCellSize = new Dimension( size.width, cellSize.height );
                
        } else {

            if( size.height != cellSize.height )
                newCellSize = new Dimension( cellSize.width, size.height );
        }
        
        if( newCellSize != null )
            setCellSize( newCellSize );
        else 
            super.doLayout();
    }


    //
    // -- PROTECTED METHODS --
    //

    protected Dimension getContentSize() {
        // getSize returns a new Dimension, so it can be changed in place. Example: a 300x400 view
        // with insets of 2 on every side, in the ADJUST_VERTICALLY direction, with a visible
        // scroll bar whose preferred width is 15, gives 281x396.
        Dimension retVal = getSize();
        
        Insets insets = getInsets();
        JScrollBar sbar = scrollBar();
        
        retVal.width -= (insets.left + insets.right);
        retVal.height -= (insets.top + insets.bottom);
        
        // The bar's thickness counts only when the bar is shown and actually placed in a
        // container.
        if( sbar.isVisible() && sbar.getParent() != null ) {
            if( adjustmentDirection() == ADJUST_VERTICALLY ) 
                retVal.width -= sbar.getPreferredSize().width;
            else 
                retVal.height -= sbar.getPreferredSize().height;
        }
        
        // A component smaller than its insets and bar would give a negative size, so both
        // dimensions are clamped to 0.
        if( retVal.width < 0 )
            retVal.width = 0;

        if( retVal.height < 0 )
            retVal.height = 0;
        
        return retVal;
    }

    
    
    private void _init() {
        // Runs after the superclass constructor in all four constructors.
        setMaximumItemsPerLine( 1 );
    }


    /**
     * Preferred size kept apart from JComponent's own field; null means none has been set.
     */
    private Dimension _prefSize;
}
