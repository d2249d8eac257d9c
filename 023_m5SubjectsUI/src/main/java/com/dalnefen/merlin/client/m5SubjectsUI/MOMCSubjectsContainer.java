/*
 * Builds the subjects sidebar panel on top of the shared collections container. It supplies a
 * MOMCSubjectsEditorTree, a localized "Subjects" header, no footer and no tooltips for the add and
 * remove buttons. It also moves the editor's tree from the "panel.tree" style to the
 * "panel.sidebar" style.
 */
package com.dalnefen.merlin.client.m5SubjectsUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainer;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTree;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;

public class MOMCSubjectsContainer extends MOMCAbstractCollectionsContainer
{
    /**
     * Stays false while the superclass constructor runs, so a call to initialize from there does
     * nothing; _init sets it and then runs initialize exactly once.
     */
    private boolean _isInitialized;

    public MOMCSubjectsContainer( MOUIRealm uiRealm )
    {
        super( uiRealm );

        _init();
    }

    public MOMCAbstractCollectionsTree createCollectionsTree()
    {
        return new MOMCSubjectsEditorTree( uiRealm() );
    }

    public String getHeaderLabelText()
    {
        return uiRealm().localizer().localize( this, "Subjects" );
    }

    public String getAddButtonToolTip()
    {
        // Null tooltips here and in the next two methods mean these buttons get no tooltip text
        // from this class.
        return null;
    }

    public String getRemoveButtonToolTip()
    {
        return null;
    }

    public String getAddGroupButtonToolTip()
    {
        return null;
    }

    public JComponent createEditorView()
    {
        JComponent retVal = super.createEditorView();

        if ( retVal instanceof JScrollPane )
        {
            JScrollPane sp = (JScrollPane) retVal;
            sp.setVerticalScrollBarPolicy( javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
        }

        // The cast assumes the view is a JScrollPane whose viewport holds a JTree; any other
        // component throws ClassCastException, since the instanceof check above only guards the
        // scroll policy.
        JTree tree = (JTree) ((JScrollPane) retVal).getViewport().getView();

        try
        {
            MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();

            // The tree is removed from one style before it is added to the other. If the second
            // lookup fails, the tree belongs to neither style, and the error is only printed.
            MOStyleInterface style = styleMgr.getStyleForPath( "panel.tree" );
            style.removeComponent( tree );

            style = styleMgr.getStyleForPath( "panel.sidebar" );
            style.addComponent( tree );
        }
        catch(MOStyleException se)
        {
            se.printStackTrace();
        }

        return retVal;
    }

    public JComponent createFooterPanel()
    { return null; }

    protected void initialize()
    {
        if( _isInitialized )
        {
            super.initialize();
        }
    }

    private void _init()
    {
        _isInitialized = true;

        initialize();
    }
}
