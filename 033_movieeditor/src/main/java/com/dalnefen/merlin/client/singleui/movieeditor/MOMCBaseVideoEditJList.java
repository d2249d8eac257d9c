/*
 * Keeps a list of video edits that shows a contextual menu built from menu items given by the
 * caller. The constructor stores the items, builds the menu kit from them, then installs a mouse
 * listener. That listener moves the selection to the row under the pointer before the menu
 * appears, so the menu acts on the row that was clicked.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MOUIRealm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JMenuItem;

public class MOMCBaseVideoEditJList extends MOMCEditItemJList
{

    public MOMCBaseVideoEditJList(MOUIRealm uiRealm, JMenuItem[] contextualMenuItems)
    {
        super(uiRealm);

        _init(contextualMenuItems);
    }

    /**
     * Caller-supplied entries for the contextual menu; this may be null, and then the augmentation
     * offers no custom menu.
     */
    private JMenuItem[] _contextualMenuItems;
    private MOContextualMenuKit _contextualMenuKit;

    /**
     * Hands the caller's menu items to the menu kit, building the info object only once, on the
     * first request.
     */
    private class VideoEditContextualMenuAugmentation implements MOContextualMenuKit.ContextualMenuAugmentation
    {
        private MOContextualMenuKit.CustomContextualMenuInfo _menuInfo;
        private JMenuItem[] _menuItems;

        public VideoEditContextualMenuAugmentation(JMenuItem[] contextualMenuItems)
        {
            _menuItems = contextualMenuItems;
        }

        public MOContextualMenuKit.CustomContextualMenuInfo getCustomContextualMenuInfo()
        {
            // Stays null while there are no items, so each call retries and returns null.
            if (_menuInfo == null && _menuItems != null)
                _menuInfo = new MOContextualMenuKit.CustomContextualMenuInfo(_menuItems, -1);

            return _menuInfo;
        }
    }

    /**
     * Protected so a subclass can supply a different kit; it reads the item field, so that field
     * must be set before this is called.
     */
    protected MOContextualMenuKit createContextualMenuKit()
    {
        return new MOContextualMenuKit(uiRealm(), this, "videoEdit",
            new VideoEditContextualMenuAugmentation(_contextualMenuItems), 1L);
    }

    private class _MouseListener extends MouseAdapter
    {
        public _MouseListener()
        {
        }

        public void mousePressed(MouseEvent me)
        {
            if (me.isConsumed())
                return;

            // Select the item under the pointer before the contextual menu is shown.
            if (MOContextualMenuKit.isContextualMenuTrigger(me))
            {
                JList list = (JList)me.getSource();

                int index = list.locationToIndex(me.getPoint());

                // Rows that are already selected are left alone, so right-clicking inside a
                // multiple selection keeps it; -1 (no row) is ignored.
                if (index >= 0 && !list.isSelectedIndex(index))
                    list.setSelectedIndex(index);
            }
        }
    }

    private void _init(JMenuItem[] contextualMenuItems)
    {
        _contextualMenuItems = contextualMenuItems;
        // Must come after the field assignment above, because the kit's augmentation is built from
        // that field.
        _contextualMenuKit = createContextualMenuKit();

        addMouseListener(new _MouseListener());
    }
}
