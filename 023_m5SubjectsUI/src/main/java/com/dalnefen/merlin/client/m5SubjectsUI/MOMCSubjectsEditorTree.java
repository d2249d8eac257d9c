/*
 * Shows the subjects as a tree that can only be browsed and activated, since it has no
 * drag-and-drop handler. A double-click with the first mouse button, or Enter while the tree has
 * focus, leads to activateSelection. That method passes ACTIVATE_SUBJECT_QUERY_MESSAGE up the
 * responder chain with the tree as its source. The tree joins the "subjectstree" style, and its
 * icon accessors work only when the cell renderer is a DefaultTreeCellRenderer.
 */
package com.dalnefen.merlin.client.m5SubjectsUI;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTree;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class MOMCSubjectsEditorTree extends MOMCAbstractCollectionsTree implements MOMCSubjectsResponderMessageConstants
{
    /**
     * Built with the "query" name in _init; the field keeps a reference to the menu kit for the
     * tree's lifetime.
     */
    private MOContextualMenuKit _contextKit;
    /**
     * Stays false during the superclass constructor, so its call to initialize is skipped until
     * _init has built the menu kit.
     */
    private boolean _isInitialized;

    public MOMCSubjectsEditorTree( MOUIRealm uiRealm )
    {
        super( uiRealm );

        _init();
    }

    /**
     * With no transfer handler, nodes cannot be dragged or pasted, in line with the controller's
     * disabled moves.
     */
    public TransferHandler createTransferHandler()
    { return null; }

    // Only has an effect when the cell renderer is a DefaultTreeCellRenderer
    public Icon getLeafIcon()
    {
        final TreeCellRenderer cellRenderer = this.getCellRenderer();
        if( cellRenderer instanceof DefaultTreeCellRenderer )
        {
            return ( (DefaultTreeCellRenderer)cellRenderer ).getLeafIcon();
        }
        return null;
    }

    // Only has an effect when the cell renderer is a DefaultTreeCellRenderer
    public void setLeafIcon( Icon icon )
    {
        final TreeCellRenderer cellRenderer = this.getCellRenderer();
        if( cellRenderer instanceof DefaultTreeCellRenderer )
        {
            ( (DefaultTreeCellRenderer)cellRenderer ).setLeafIcon( icon );
        }
    }

    // Only has an effect when the cell renderer is a DefaultTreeCellRenderer
    public Icon getGroupIcon()
    {
        final TreeCellRenderer cellRenderer = this.getCellRenderer();
        if( cellRenderer instanceof DefaultTreeCellRenderer )
        {
            // The closed icon is returned as the group icon because setGroupIcon sets the open and
            // closed icons to the same value.
            return ( (DefaultTreeCellRenderer)cellRenderer ).getClosedIcon();
        }
        return null;
    }

    // Only has an effect when the cell renderer is a DefaultTreeCellRenderer
    public void setGroupIcon( Icon icon )
    {
        final TreeCellRenderer cellRenderer = this.getCellRenderer();
        if( cellRenderer instanceof DefaultTreeCellRenderer )
        {
            ( (DefaultTreeCellRenderer)cellRenderer ).setOpenIcon( icon );
            ( (DefaultTreeCellRenderer)cellRenderer ).setClosedIcon( icon );
        }
    }

    /**
     * The sender argument is ignored; the message always names the tree itself as its source.
     */
    public void activateSelection( Object sender )
    {
        // COMMENT: sends 'activate query' message up through the responder chain
        uiRealm().responderContext().rootContext().passMessageFrom( ACTIVATE_SUBJECT_QUERY_MESSAGE, this );
    }

    /**
     * Left empty so the renderer keeps whatever icons it already has; setLeafIcon and setGroupIcon
     * can change them later.
     */
    public void configureCellRendererIcons( TreeCellRenderer renderer )
    { }

    public void configureStyle()
    {
        super.configureStyle();

        try
        {
            // Adds this style after the superclass styling. A failed lookup is printed and the
            // tree keeps only the superclass styling.
            final MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath( "subjectstree" );

            style.addComponent(this);
        }
        catch( MOStyleException se )
        { se.printStackTrace(); }
    }

    protected Icon createIconForResource( String rsrc )
    { return new ImageIcon( getClass().getResource(rsrc) ); }

    protected void handleDoubleClick( MouseEvent me )
    { activateSelection(this); }

    protected void configureKeyboardShortcuts()
    {
        // Enter while focused maps to an action key that is the same string as the responder
        // message.
        getInputMap( JComponent.WHEN_FOCUSED ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), ACTIVATE_SUBJECT_QUERY_MESSAGE );
        // The action passes itself as sender, which does no harm because activateSelection ignores
        // its argument.
        getActionMap().put( ACTIVATE_SUBJECT_QUERY_MESSAGE, new AbstractAction()
            {
                public void actionPerformed( ActionEvent ae )
                { activateSelection(this); }
            });
    }

    protected void initialize()
    {
        if( _isInitialized )
        {
            super.initialize();
        }
    }

    protected void processMouseEvent( MouseEvent me )
    {
        // Only an unconsumed double-click with the first button is intercepted. A second press
        // activates the selection, and the matching click is dropped, so the superclass never sees
        // either. The release, and every other mouse event, still go to the superclass below.
        if( !me.isConsumed() && (me.getClickCount() == 2 && me.getButton() == MouseEvent.BUTTON1 ) )
        {
            final int eventID = me.getID();
            if( eventID == MouseEvent.MOUSE_PRESSED )
            {
                handleDoubleClick(me);
                return;
            }
            else if( eventID == MouseEvent.MOUSE_CLICKED )
            {
                return;
            }
        }
        super.processMouseEvent(me);
    }

    private void _init()
    {
        // The menu kit is built before the flag is set, so it exists when initialize runs next.
        _contextKit = new MOContextualMenuKit( uiRealm(), this, "query" );

        _isInitialized = true;

        initialize();
    }
}
