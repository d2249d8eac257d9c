/*
 * Holds one fetched record, shown as a 128 by 128 thumbnail, and lets the user drag that record
 * out or drop a record onto the well to replace it. setRecordInfo is the one place the held record
 * changes: it pushes the record's renderable into the lazily built thumbnail component and fires a
 * "recordInfo" property change so listeners can follow the well. The drag adapter works on the
 * thumbnail component's own selection manager, filling it with the held record only for the length
 * of a drag and emptying it afterwards. The drop adapter treats the well's child components as its
 * items, takes the first dropped record through the window controller's fetched-record cache, and
 * turns the thumbnail's highlight on while supported items are dragged over and off when they are
 * dropped or the drag leaves.
 */
package com.dalnefen.merlin.client.m5JoinStoriesUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.app.osnative.MOWindowConfigurationInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCAbstractDragRecordsAdapter;
import com.dalnefen.merlin.client.views.MOMCAbstractDropRecordsAdapter;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCThumbnailComponent;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.InputEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JPanel;

public class MOMCThumbnailWell extends JPanel
{
    public static final String RECORD_INFO_PROP = "recordInfo";

    public MOMCThumbnailWell( MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController )
    {
        _init( uiRealm, winController );
    }

    public MOUIRealm uiRealm( ) { return _uiRealm; }
    public MOMCDatabaseViewWindowControllerInterface getWindowController( ) { return _winController; }
    public MOMCFetchedRecordInfo getRecordInfo( ) { return _recInfo; }
    /**
     * The test is by identity, so setting the same object again does nothing and fires no event.
     * The old renderable is cleared before the new one is set, and passing null leaves the
     * thumbnail with no record; listeners get both the old and the new info.
     */
    public void setRecordInfo ( MOMCFetchedRecordInfo info )
    {
        if ( info != _recInfo )
        {
            MOMCFetchedRecordInfo oldInfo = _recInfo;
            if ( _recInfo != null ) getThumbnailComponent().setRenderableRecord( null );
            _recInfo = info;
            if ( info != null ) getThumbnailComponent().setRenderableRecord( info.getRenderable() );
            firePropertyChange( RECORD_INFO_PROP, oldInfo, info );
        }
    }

    /**
     * Built on first call and cached. The drag adapter's constructor calls this during _init, so
     * the component already exists when addDefaultComponents adds it. Its selection manager is
     * built from the window controller's fetched-record cache, so _winController must be set
     * before the first call.
     */
    public MOMCThumbnailComponent getThumbnailComponent( )
    {
        if ( _thumbComp == null )
        {
            _thumbComp = new MOMCThumbnailComponent
                         (
                             new MOMCArchiveSelectionManager
                             (
                                 uiRealm(),
                                 getWindowController().fetchedRecordCache()
                             ),
                             new MOMCThumbnailComponent.RenderingResourceProvider( )
                             {
                                 // Reads the _thumbComp field each time it is asked, so it always
                                 // reports the window properties for the component this well
                                 // currently holds.
                                 public MOWindowConfigurationInterface.WindowProperties getNativeWindowProperties( )
                                 {
                                     return MOWindowConfigurationFactory.
                                            sharedWindowConfiguration().
                                            getWindowPropertiesForComponent( _thumbComp );
                                 }
                             }
                         );
            // Fixed image area of 128 by 128. Making the thumbnail unfocusable, like the well
            // itself, keeps both out of keyboard focus traversal.
            _thumbComp.setImageAreaSize( new Dimension( 128, 128 ) );
            _thumbComp.setFocusable( false );
        }
        return _thumbComp;
    }

    /**
     * A MOStyleException is printed and otherwise ignored, so the well is still built, just
     * without the "panel.well" style.
     */
    public void configureStyle( )
    {
        try
        {
            MOStyleInterface style =
                    MOStyleManager.sharedStyleManager().
                    getStyleForPath( "panel.well" );
            style.addComponent( this );
        }
        catch (MOStyleException se) { se.printStackTrace(); }
    }

    /**
     * With the BorderLayout set in _init and no constraint given, the thumbnail is placed in the
     * center and fills the well.
     */
    protected void addDefaultComponents( )
    {
        add( getThumbnailComponent() );
    }

    /**
     * Shares the thumbnail component's own selection manager and uses the thumbnail as the drag
     * source, so whatever it selects for a drag is also visible on the thumbnail.
     */
    private class _DragAdapter extends MOMCAbstractDragRecordsAdapter
    {
        public _DragAdapter( MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController )
        {
            super
            (
                uiRealm,
                MOMCThumbnailWell.this.getThumbnailComponent().selectionManager(),
                MOMCThumbnailWell.this.getThumbnailComponent(),
                3
            );
            _winController = winController;
        }

        public MOMCDatabaseViewWindowControllerInterface getWindowController( ) { return _winController; }

        public boolean confirmDraggableItem( InputEvent ie )
        {
            // A drag can start only from a gesture on the thumbnail component; gestures on the
            // well's own background are rejected.
            return ie.getSource().equals( MOMCThumbnailWell.this.getThumbnailComponent() );
        }

        public Component acquireDragComponent( )
        {
            // Merely see if there is an item selected, and drag it
            // if there is using the default mechanism, or nothing
            // if not found.

            MOMCFetchedRecordInfo recInfo = MOMCThumbnailWell.this.getRecordInfo();
            // With no record held, null is returned and no drag starts. Otherwise the selection is
            // capped at one item, tied to the window's current record set, and given the held
            // record, so the base class's default drag is built from exactly that record.
            if ( recInfo != null )
            {
                MOMCArchiveSelectionManager selMgr = archiveSelectionManager();
                selMgr.setMaximumNumberOfSelections( 1 );
                selMgr.setRecordSet( getWindowController().recordSet() );
                selMgr.addSelectedItem( recInfo );
                return super.acquireDragComponent( );
            }
            else return null;
        }

        public void releaseDragComponent( Component comp )
        {
            // Simply remove thumbnail component selected
            // items from the selection manager, then repaint
            // the thumbnail component.

            MOMCArchiveSelectionManager selMgr = archiveSelectionManager();
            // Undoes what acquireDragComponent set up: every selected item is removed and the
            // record set detached, so the shared selection manager is empty between drags, and the
            // thumbnail is repainted to drop any selected look.
            selMgr.removeSelectedItems( selMgr.selectedItems() );
            selMgr.setRecordSet( null );
            MOMCThumbnailWell.this.getThumbnailComponent().repaint();
            super.releaseDragComponent( comp );
        }

        private MOMCDatabaseViewWindowControllerInterface _winController;
    }

    private class _DropAdapter extends MOMCAbstractDropRecordsAdapter
    {
        public _DropAdapter( MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController )
        {
            // Unlike the drag side, the drop adapter gets a new selection manager of its own, and
            // the well itself is passed as the drop component.
            super
            (
                uiRealm,
                winController.connection(),
                new MOMCArchiveSelectionManager
                (
                    uiRealm,
                    winController.fetchedRecordCache()
                ),
                MOMCThumbnailWell.this,
                3
            );
            _winController = winController;
            // Insertion markers are switched off, which fits getInsertionMarkerForInsertionAt
            // always returning null.
            setDisplayInsertionMarker( false );
        }

        public MOMCDatabaseViewWindowControllerInterface getWindowController( ) { return _winController; }
        /**
         * The cast holds because the constructor passes the well itself as the drop component.
         */
        public MOMCThumbnailWell getThumnbailWell( ) { return ( MOMCThumbnailWell ) getDropComponent(); }

        public Rectangle getBoundsForItem( Object item )
        {
            // Since the child components of this "drop component" are
            // all thumbnails, this is very easy.

            Rectangle retVal = null;
            Component[] children = getDropComponent().getComponents();
            for ( int i = 0; i < children.length; i++ )
            {
                // Matches by identity against the direct children only; an item that is not one of
                // them yields null. The bounds returned are in the well's coordinates.
                if ( item == children[ i ] )
                {
                    retVal = ( ( Component )item ).getBounds();
                    break;
                }
            }
            return retVal;
        }

        /**
         * findComponentAt returns the deepest visible component at the point, which may be the
         * well itself, and null when the point lies outside the well.
         */
        public Object getItemAtPoint( Point loc )
        {
            // Again, items at a point are very easy.

            return getDropComponent().findComponentAt( loc );
        }

        /**
         * An index outside the range of children makes getComponent throw
         * ArrayIndexOutOfBoundsException rather than return null.
         */
        public Object getItemForIndex( int index )
        {
            // Items by index are just as easy.

            return getDropComponent().getComponent( index );
        }

        /**
         * Returns -1 when the item is not a direct child; with only the thumbnail added, a match
         * gives index 0.
         */
        public int getIndexForItem( Object item )
        {
            // Since the child components of this "drop component" are
            // all thumbnails, this is very easy.

            int retVal = -1;
            Component[] children = getDropComponent().getComponents();
            for ( int i = 0; i < children.length; i++ )
            {
                if ( item == children[ i ] )
                {
                    retVal = i;
                    break;
                }
            }
            return retVal;
        }

        public Image getInsertionMarkerForInsertionAt( Point loc, Object item )
        {
            // Since we don't display insertion marks, return null.

            return null;
        }

        public boolean isDropDestinationReady( )
        {
            // The well is always ready for drops.

            return true;
        }

        /**
         * Only the first record the iterator yields is used and the from argument is ignored; an
         * empty collection leaves the well unchanged. The record is mapped to its fetched info
         * through the window controller's cache before being set, which fires the "recordInfo"
         * property change.
         */
        public void notifyRecordImportRequested( Collection records, MOMCRecordInterface from )
        {
            // If the provided collection has any members, simply
            // grab the first (it should have only one) and make
            // it our record.

            Iterator iter = records.iterator( );
            if ( iter.hasNext( ) )
            {
                // Grab the first member.

                MOMCRecordInterface rec = ( MOMCRecordInterface )iter.next( );
                MOMCFetchedRecordInfo recInfo = getWindowController().fetchedRecordCache().infoForRecord( rec );

                // Set the rec info.

                MOMCThumbnailWell.this.setRecordInfo( recInfo );
            }
        }

        public boolean isDropComponentHighlighted( ) { return _showHighlight; }
        public void setDropComponentHighlighted( boolean isHighlighted )
        {
            // If we're already at this status, no
            // reason to do anything more.

            if ( isHighlighted != _showHighlight )
            {
                // Grab the thumbnail component.

                MOMCThumbnailComponent thumbComp = getThumnbailWell().getThumbnailComponent();

                // Update the state and make the thumbnail
                // component the lead selection, as it will get hilighted.

                _showHighlight = isHighlighted;
                // The highlight is drawn by making the thumbnail look like the focused lead
                // selection and by swapping between its selected and deselected borders.
                thumbComp.setLeadSelection( new Boolean( isHighlighted ) );
                thumbComp.setFocussedAppearance( isHighlighted );
                if ( isHighlighted ) thumbComp.setBorder( thumbComp.selectedBorder() );
                else thumbComp.setBorder( thumbComp.deselectedBorder() );
                thumbComp.repaint();
            }
        }

        // MOMCAbstractDropRecordsAdapter callbacks.

        public void dragOverCanceled( DropTargetEvent e )
        {
            // Turn off any active highlight.

            setDropComponentHighlighted( false );
        }
        public boolean draggedSupportedItemsOver( DropTargetDragEvent e )
        {
            // Illuminate the drop patch.

            setDropComponentHighlighted( true );
            return true;
        }
        public boolean droppedSupportedItems( DropTargetDropEvent e )
        {
            // Once items are dropped, the well is no longer highlighted.

            setDropComponentHighlighted( false );
            return true;
        }

        /**
         * Last highlight state applied to the thumbnail; starts false, so the first
         * draggedSupportedItemsOver call always applies the highlight.
         */
        private boolean _showHighlight = false;
        private MOMCDatabaseViewWindowControllerInterface _winController;
    }

    private MOUIRealm _uiRealm;
    private MOMCDatabaseViewWindowControllerInterface _winController;
    private MOMCThumbnailComponent _thumbComp;
    private MOMCFetchedRecordInfo _recInfo;
    private _DragAdapter _dragAdapter;
    private MOMCAbstractDropRecordsAdapter _dropAdapter;

    private void _init( MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController )
    {
        // Assign our inputs.

        _uiRealm = uiRealm;
        // Must be assigned before the adapters are built, since the drag adapter's constructor
        // creates the thumbnail component, whose selection manager reads the fetched-record cache
        // from this controller.
        _winController = winController;

        // Setup the DnD adapters for this well.

        _dragAdapter = new _DragAdapter( uiRealm, winController );
        _dropAdapter = new _DropAdapter( uiRealm, winController );

        // Setup the panel to be unfocusable.

        setLayout( new BorderLayout( ) );
        // Style is applied and the layout set before addDefaultComponents adds the thumbnail.
        setFocusable( false );
        configureStyle();
        addDefaultComponents( );
    }
}
