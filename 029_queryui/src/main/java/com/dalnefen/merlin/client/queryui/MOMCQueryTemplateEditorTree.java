/*
 * Tree of search templates in the template editor. Activating a selection does not act on the
 * template here; it passes the activate-template message into the realm's responder context,
 * starting from this tree. Renderer setup keeps the superclass configuration and then gives leaf
 * nodes a search template icon from the realm's resource manager.
 */
package com.dalnefen.merlin.client.queryui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCParameterTemplateEditorTree;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

//#####################################################################################
public class MOMCQueryTemplateEditorTree
   extends MOMCParameterTemplateEditorTree implements
               MOMCQueryResponderMessageConstants
//#####################################################################################
{
    //===========================================================
    // constructors
    //===========================================================
    public MOMCQueryTemplateEditorTree(MOUIRealm realm, DefaultTreeModel treeModel)
        { super(realm,treeModel); _init(); }

    //================================================================
    // implementation of MOResponderMessageConstants protocol
    //================================================================
    public void activateSelection(Object sender)
    {
        // The message name equals the controller's activateQueryTemplate command, and this tree is
        // given as the sender where the message starts.
        uiRealm().responderContext().
            passMessageFrom(ACTIVATE_QUERY_TEMPLATE_MESSAGE,this);
    }

    //================================================================
    // overridden instance methods
    //================================================================
    public void configureTreeCellRenderer(TreeCellRenderer tcr)
    {
        // Superclass configuration runs first, so the leaf icon set below is applied after it.
        super.configureTreeCellRenderer(tcr);
        configureCellRendererIcons(tcr);
    }
    
    protected void configureCellRendererIcons(TreeCellRenderer tcr)
    {
        // Only a DefaultTreeCellRenderer gets the icon; any other renderer is left as the
        // superclass configured it.
        if (tcr instanceof DefaultTreeCellRenderer) {
            DefaultTreeCellRenderer dr = (DefaultTreeCellRenderer) tcr;
            // Every call loads the image again and makes a new ImageIcon; the lookup is made
            // through the realm's resource manager with this tree as the requester.
            dr.setLeafIcon(new ImageIcon(uiRealm().resourceManager().
                getImageResourceWithName(this,
                    "/com/merlinone/merlin/client/queryui/SearchTemplateIcon16")));
        }
    }

    //===========================================================
    // private instance methods
    //===========================================================
    private void _init()
    {
        
    }
    
}
