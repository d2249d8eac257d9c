/*
 * Builds and drives the combo box that picks which collections group is shown, and reports each
 * pick as a selectedCollectionsGroup property change. Subclasses supply the shared root, this
 * user's root and the other users' roots. The box lists two localized menu items for the first two
 * roots, then the other users' roots once a pool thread has fetched them. A pick reaches
 * setSelectedCollectionsGroup either directly, for a group entry, or through the clicked menu
 * item's action, and that method in turn moves the box's selection to the matching entry.
 */
package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOThreadPool;
import com.dalnefen.views.MOComboBox;
import com.dalnefen.views.MOPropertyOwner;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

/*
This controller creates an instance of MOComboBox and the model used to
choose which collections group is shown: the current user's nodes, the
shared nodes, or the root nodes of other users.
 */


public abstract class MOMCAbstractFilterComboBoxController extends MOPropertyOwner {
    
    /**
     * Listeners registered by name use this key; the old and new values are groups, never the menu
     * items that stand for them.
     */
    public static final String SELECTED_COLLECTIONS_GROUP = "selectedCollectionsGroup";
	/**
	 * These two strings are localization keys, passed with this controller to the localizer when
	 * the model is built.
	 */
	public static final String THIS_USER_PRIVATE_NODES_TEXT = "this user";
	public static final String SHARED_NODES_TEXT = "shared";
	
    private JComboBox _comboBox; 
    /**
     * Created in createComboBoxModel, so they stay null until the combo box is first built;
     * setSelectedCollectionsGroup builds the box first for that reason.
     */
    private javax.swing.JMenuItem _filterForSharedItem; 
    private javax.swing.JMenuItem _filterForThisUserItem;
    private MOMCCollectionsGroupInterface _selectedCollectionsGroup;
    
    public MOMCAbstractFilterComboBoxController(MOUIRealm realm) {
        super(realm);
        _init();
    }
    
    public abstract MOMCCollectionsGroupInterface getRootNodeForShared();
    public abstract MOMCCollectionsGroupInterface getRootNodeForThisUser();
    public abstract MOMCCollectionsGroupInterface[] getOtherUserRootNodes();
    
    /**
     * Built lazily on first call; the renderer wraps the box's own renderer so separators, menu
     * items and nodes draw differently, and up to 24 rows show before the list scrolls.
     */
    public JComboBox getCollectionsGroupComboBox() {
        if (_comboBox == null) {
            _comboBox = new MOComboBox(createComboBoxModel());
            _comboBox.addActionListener(new _ComboBoxActionListener());
            _comboBox.setRenderer(
                    new _CellRenderer(_comboBox.getRenderer()));
            _comboBox.setMaximumRowCount(24);
        }
        return _comboBox;
    }
    
    public MOMCCollectionsGroupInterface getSelectedCollectionsGroup() {
        return _selectedCollectionsGroup;
    }
    
    public void setSelectedCollectionsGroup(MOMCCollectionsGroupInterface aMOMCCollectionsGroupInterface) {
        if (aMOMCCollectionsGroupInterface != _selectedCollectionsGroup) {
            MOMCCollectionsGroupInterface oldAMOMCCollectionsGroupInterface = _selectedCollectionsGroup;
            // The field is set before the box's selection changes, so a re-entrant call through
            // the box's action listener and a menu item's doClick sees the stored group and
            // returns without firing a second event.
            _selectedCollectionsGroup = aMOMCCollectionsGroupInterface;
            // Built before the mapping below, because building it makes the two menu items.
            JComboBox cBox = getCollectionsGroupComboBox();
            Object item = aMOMCCollectionsGroupInterface;
            // Matching is by identity against what the getters return now, while each menu item's
            // action holds the group fetched when the model was built.
            if (aMOMCCollectionsGroupInterface == getRootNodeForShared()) {
                item = _filterForSharedItem;
            } else if (aMOMCCollectionsGroupInterface == getRootNodeForThisUser()) {
                item = _filterForThisUserItem;
            }
            cBox.setSelectedItem(item);
            cBox.repaint();
            firePropertyChange(
                    SELECTED_COLLECTIONS_GROUP,
                    oldAMOMCCollectionsGroupInterface,
                    aMOMCCollectionsGroupInterface);
        }
    }
    
    protected MOMCAbstractFilterComboBoxModel
            createComboBoxModel() {
        // Each menu item's action is bound to the root group fetched here, so clicking the item
        // selects that group through setSelectedCollectionsGroup.
        MOLocalizer l = uiRealm().localizer();
        
        _filterForSharedItem = new javax.swing.JMenuItem(
                l.localize(this, SHARED_NODES_TEXT));
        _filterForSharedItem.addActionListener(new _SpecialCollectionsGroupAction(getRootNodeForShared()));
        _filterForThisUserItem = new javax.swing.JMenuItem(
                l.localize(this, THIS_USER_PRIVATE_NODES_TEXT));
        _filterForThisUserItem.addActionListener(new _SpecialCollectionsGroupAction(getRootNodeForThisUser()));
        
        // The model takes this user's item first and the shared item second, which fixes their
        // order in the list.
        MOMCAbstractFilterComboBoxModel retVal = new MOMCAbstractFilterComboBoxModel(_filterForThisUserItem, _filterForSharedItem);
        // Other users' roots load on a pool thread, so the model returned here first holds only
        // the two menu items and gains the separator and roots later.
        MOThreadPool.sharedThreadPool().start(new _LoadOtherUserRootNodes(retVal));
        
        return retVal;
    }
    
    private void _init() {
    }
    
/* --====--====-- INNER CLASSES --====--====-- */    
    private class _ComboBoxActionListener implements ActionListener {
        public _ComboBoxActionListener() {
            /* Intentionally blank */
        }
        /**
         * Runs on the box's action events, which can also follow the setSelectedItem call in
         * setSelectedCollectionsGroup; an enabled menu item runs its own action, a group entry is
         * selected directly, and separators or null are ignored.
         */
        public void actionPerformed(ActionEvent ae) {
            JComboBox cb = (JComboBox) ae.getSource();
            Object selected = cb.getSelectedItem();
            if (selected != null) {
                if (AbstractButton.class.isInstance(selected)) {
                    if (((javax.swing.AbstractButton) selected).isEnabled()) {
                        ((javax.swing.AbstractButton) selected).doClick();
                    }
                } else if (MOMCCollectionsGroupInterface.class.isInstance(selected)) {
                    setSelectedCollectionsGroup((MOMCCollectionsGroupInterface) selected);
                }
            }
        }
    }
    private class _SpecialCollectionsGroupAction
            implements ActionListener {
        private MOMCCollectionsGroupInterface _group;
        
        public _SpecialCollectionsGroupAction(MOMCCollectionsGroupInterface group) {
            _group = group;
        }
        
        public void actionPerformed(ActionEvent ae) {
            setSelectedCollectionsGroup(_group);
        }
    }
    /**
     * Separators are returned as their own components, menu items are drawn in italics with their
     * enabled state, nodes by name, and anything else by toString.
     */
    private class _CellRenderer implements ListCellRenderer {
        private ListCellRenderer _defaultRenderer;
        private Font _standardFont;
        private Font _italicFont;
        
        public _CellRenderer(ListCellRenderer defaultRenderer) {
            _defaultRenderer = defaultRenderer;
        }
        
        public Component getListCellRendererComponent(JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean hasFocus)
            {
                Component retVal = null;
                if (JSeparator.class.isInstance(value)) {
                    retVal = (JSeparator) value;
                } else {
                    boolean enabled = true;
                    String text = null;
                    if (AbstractButton.class.isInstance(value)) {
                        AbstractButton b = (AbstractButton) value;
                        text = b.getText();
                        enabled = b.isEnabled();
                        // A disabled menu item is never drawn highlighted, even when it is the
                        // selected row.
                        isSelected = isSelected && enabled;
                    } else if (MOMCCollectionsNodeInterface.class.isInstance(value)) {
                        text = ((MOMCCollectionsNodeInterface) value).getName();
                    }
                    if (text == null && value != null) {
                        text = value.toString();
                    }
                    retVal = _defaultRenderer.getListCellRendererComponent(list, text, index, isSelected, hasFocus);
                    // The standard font is taken once from the first rendered component, or from
                    // the combo box if that has none; the italic variant is derived from it on
                    // first need.
                    if (_standardFont == null) {
                        _standardFont = retVal.getFont();
                        if (_standardFont == null) {
                            _standardFont = getCollectionsGroupComboBox().getFont();
                        }
                    }
                    Font font = _standardFont;
                    if (AbstractButton.class.isInstance(value)) {
                        if (_italicFont == null && _standardFont != null) {
                            _italicFont = _standardFont.deriveFont(Font.ITALIC);
                        }
                        font = _italicFont;
                    }
                    retVal.setFont(font);
                    retVal.setEnabled(enabled);
                }
                return retVal;
            }
    }
    private class _LoadOtherUserRootNodes extends MORunnable {
        private MOMCAbstractFilterComboBoxModel _model;
        
        public _LoadOtherUserRootNodes(MOMCAbstractFilterComboBoxModel model) {
            _model = model;
        }
        
        /**
         * The abstract fetch runs on the pool thread, away from the event thread; the model update
         * is posted with invokeLater because it fires list events to Swing listeners. A null or
         * empty result leaves the model untouched.
         */
        public void run() {
            if (isRunning()) {
                final MOMCCollectionsGroupInterface[] otherUserNodes = getOtherUserRootNodes();
                if (otherUserNodes != null && otherUserNodes.length > 0) {
                    SwingUtilities.invokeLater(
                            new Runnable() {
                                public void run() {
                                    _model.setOtherUserRootNodes(
                                            otherUserNodes);
                                }
                            }
                        );
                }
            }
        }
    }
}
