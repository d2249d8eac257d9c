/*
 * Builds a find panel with a collapsible advanced-settings area that sets the scope of a search
 * and shows the current match. The settings choose between looping over all selected items or only
 * the current one, and between searching every metadata field or only the checked ones. They also
 * hold a read-only text view plus record-name and field-name labels for the match. The outer panel
 * lazily builds a DisclosurePanel around a FindInItemsSelector and a FieldSearchSelector, and
 * wraps it in a resizing disclosure view. Its public getters and setters read and write those
 * radio buttons and labels. Components are added only after _init has created the disclosure view,
 * because addDefaultComponents returns early until the _isInitialized flag is set.
 */
package com.dalnefen.merlin.client.m5FindAndReplaceUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.views.MOMCTextView;
import com.dalnefen.util.MOStringUtilities;
import com.dalnefen.views.MOFindPanel;
import com.dalnefen.views.MOResizingDisclosureView;
import com.dalnefen.views.MOViewUtilities;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

public class MOMCClientFindPanel extends MOFindPanel {
    
    /**
     * Created on first use by getFieldsToSearchListController. Its field list view is the JList
     * shown in the field selector, and getFieldsToSearch reads the answer back from it.
     */
    private MOMCFieldsToSearchListController _fieldListController;
    /**
     * Assigned once in _init. It is null while the superclass constructor runs, which is why
     * addDefaultComponents checks _isInitialized before touching it.
     */
    private MOResizingDisclosureView _disclosureView;
    /**
     * Becomes true in _init only after _disclosureView is assigned. Until then
     * addDefaultComponents does nothing.
     */
    private boolean _isInitialized;
    private DisclosurePanel _advancedFindSettingsPanel;
    
    /**
     * Offers two grouped radio buttons: search all selected items, or only this item. Its label
     * and enabled state follow the count given to setSelectedItemCount.
     */
    public static class FindInItemsSelector extends JPanel {

        /**
         * The asterisk is a placeholder that setSelectedItemCount replaces with the number of
         * selected items, for example "Find in 3 selected items" for a count of 3.
         */
        public static final String FIND_IN_ALL_SELECTED_TEXT = "Find in * selected items";
        public static final String FIND_IN_THIS_ITEM_TEXT = "Find in this item";

        private MOUIRealm _uiRealm;
        private ButtonGroup _buttonGroup;
        private JRadioButton _findInAllButton;
        private JRadioButton _findInThisItemButton;

        private String _localizedFindInAllText;
        /**
         * Starts at 0, so setSelectedItemCount(0) as a first call changes nothing. The "all"
         * button then keeps its raw asterisk text and neither button is selected.
         */
        private int _numSelected;

        public FindInItemsSelector(MOUIRealm uiRealm) {
            _uiRealm = uiRealm;
            // The localized template must be set before getFindInAllSelectedButton first runs,
            // because that button takes its initial label from this field.
            _localizedFindInAllText = uiRealm.localizer().localize(this, FIND_IN_ALL_SELECTED_TEXT);
            _buttonGroup = new ButtonGroup();
            _buttonGroup.add(getFindInAllSelectedButton());
            _buttonGroup.add(getFindInThisItemButton());
            // A null background and foreground make Swing take these colours from the parent
            // container.
            setBackground(null);
            setForeground(null);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            add(getFindInAllSelectedButton());
            add(getFindInThisItemButton());
        }

        public MOUIRealm uiRealm() {
            return _uiRealm;
        }

        public JRadioButton getFindInAllSelectedButton() {
            if (_findInAllButton == null) {
                _findInAllButton = new JRadioButton(_localizedFindInAllText);
            }

            return _findInAllButton;
        }

        public JRadioButton getFindInThisItemButton() {
            if (_findInThisItemButton == null) {
                _findInThisItemButton = new JRadioButton(uiRealm().localizer().localize(this, FIND_IN_THIS_ITEM_TEXT));
            }

            return _findInThisItemButton;
        }

        public int getSelectedItemCount() {
            return _numSelected;
        }

        /**
         * Acts only when the count changes. It rewrites the "all" label with the count and enables
         * that button only for counts above 1. It then selects the matching button by clicking it,
         * which also fires any listeners on that button. For a count of 3 the "all" button becomes
         * enabled, reads "Find in 3 selected items" and is selected. For a count of 1 or 0 it is
         * disabled and "this item" is selected instead.
         */
        public void setSelectedItemCount(int count) {
            if (count != _numSelected) {
                _numSelected = count;
                
                JRadioButton findInAllButton = getFindInAllSelectedButton();
                JRadioButton findInThisItemButton = getFindInThisItemButton();
 
                // Enabling first lets the doClick below take effect, since a click on a disabled
                // button does not change the selection.
                findInAllButton.setEnabled(count > 1);
                findInAllButton.setText(MOStringUtilities.replaceTokenWithStringInText("\\*", "" + count, _localizedFindInAllText));

                if (count > 1) {
                    findInAllButton.doClick();
                }
                else  {
                    findInThisItemButton.doClick();
                }
                
                findInAllButton.setEnabled(count > 1);
            }
        }
    }

    /**
     * Lets the user search all fields or only the fields checked in a supplied JList, placed in a
     * fixed-size scroll pane below the two radio buttons. Choosing "All fields" disables the list
     * and clears its selection. Choosing "checked fields" enables it.
     */
    public static class FieldSearchSelector extends JPanel {
        
        public static final String FIND_IN_CHECKED_TEXT = "Find in checked fields";
        public static final String ALL_FIELDS_TEXT = "All fields";

        private MOUIRealm _uiRealm;
        private ButtonGroup _buttonGroup;
        private JRadioButton _allFieldsButtons;
        private JRadioButton _findInCheckedButton;
        private JList _fieldList;

        public FieldSearchSelector(MOUIRealm uiRealm, JList fieldList) {
            _uiRealm = uiRealm;
            _fieldList = fieldList;
            setBackground(null);
            setForeground(null);
            
            _buttonGroup = new ButtonGroup();
            _buttonGroup.add(getAllFieldsButton());
            _buttonGroup.add(getFindInCheckedFieldsButton());
            // The button's listener is already attached by getAllFieldsButton, so this click
            // disables the list and clears its selection, making "All fields" the starting choice.
            getAllFieldsButton().doClick();    // disable list   

            JScrollPane listSP = createScrollPane(fieldList);
            
            // fix the scroll pane at its current preferred size
            ListModel model = fieldList.getModel();
            DefaultListModel defModel = new DefaultListModel();
            for (int i = 0; i < 8; i++) defModel.add(0, "");
            // The scroll pane's size is read once and then set as both its preferred and minimum
            // size. Later changes to the list contents therefore do not grow or shrink the layout.
            Dimension size = listSP.getPreferredSize();
            listSP.setPreferredSize(size);
            listSP.setMinimumSize(size);
            fieldList.setModel(model);
                
            // Single-column grid: "All fields" in row 0, "checked fields" in row 1, and the list
            // in row 2, which takes any extra height.
            setLayout(new GridBagLayout());
                      
            add(getAllFieldsButton(), getAllFieldsButtonConstraints());
            add(getFindInCheckedFieldsButton(), getFindInCheckedFieldsButtonConstraints());
            add(listSP, getFieldListConstraints());
        }

        public MOUIRealm uiRealm() {
            return _uiRealm;
        }

        /**
         * Created on first use together with its listener, so every caller shares the same button
         * and the same single listener.
         */
        public JRadioButton getAllFieldsButton() {
            if (_allFieldsButtons == null) {
                _allFieldsButtons = new JRadioButton(uiRealm().localizer().localize(this, ALL_FIELDS_TEXT));
                _allFieldsButtons.addActionListener(new _AllFieldsActionListener());
            }

            return _allFieldsButtons;
        }

        public JList getFieldList() { return _fieldList; }

        public JRadioButton getFindInCheckedFieldsButton() {
            if (_findInCheckedButton == null) {
                _findInCheckedButton = new JRadioButton(uiRealm().localizer().localize(this, FIND_IN_CHECKED_TEXT));
                _findInCheckedButton.addActionListener(new _FindInFieldsActionListener());
            }

            return _findInCheckedButton;
        }

        /**
         * Scrolling is vertical only, and the vertical bar always shows, so the list width does
         * not change when a scroll bar appears. If the "scrollpane" style cannot be found, the
         * error is only printed and the pane is returned without that style.
         */
        protected JScrollPane createScrollPane(JComponent comp) {
            JScrollPane retVal = new JScrollPane(comp);
            
            retVal.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            retVal.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            
            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("scrollpane");
                style.addComponent(retVal);
            } catch (MOStyleException se) {
                se.printStackTrace();
            }
            
            
            return retVal;
        }
        
        protected Object getAllFieldsButtonConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;

            gbc.fill = GridBagConstraints.HORIZONTAL;

            gbc.insets.top = 0;
            gbc.insets.left = 0;
            gbc.insets.right = 0;
            gbc.insets.bottom = 0;

            gbc.ipadx = 0;
            gbc.ipady = 0;

            gbc.anchor = GridBagConstraints.LINE_START;

            gbc.weightx = 1.0f;
            gbc.weighty = 0.0f;

            return gbc;
        }
        
        /**
         * The 4-pixel bottom inset separates the "checked fields" button from the list beneath it.
         */
        protected Object getFindInCheckedFieldsButtonConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;

            gbc.fill = GridBagConstraints.HORIZONTAL;

            gbc.insets.top = 0;
            gbc.insets.left = 0;
            gbc.insets.right = 0;
            gbc.insets.bottom = 4;

            gbc.ipadx = 0;
            gbc.ipady = 0;

            gbc.anchor = GridBagConstraints.LINE_START;

            gbc.weightx = 1.0f;
            gbc.weighty = 0.0f;

            return gbc;
        }
        
        /**
         * Of the three rows this is the only one with weighty 1 and fill BOTH, so the list takes
         * all extra vertical space and stretches to fill it.
         */
        protected Object getFieldListConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;

            gbc.fill = GridBagConstraints.BOTH;

            gbc.insets.top = 0;
            gbc.insets.left = 0;
            gbc.insets.right = 0;
            gbc.insets.bottom = 0;

            gbc.ipadx = 0;
            gbc.ipady = 0;

            gbc.anchor = GridBagConstraints.LINE_START;

            gbc.weightx = 1.0f;
            gbc.weighty = 1.0f;

            return gbc;
        }
            
        private class _FindInFieldsActionListener implements ActionListener {
            public void actionPerformed(ActionEvent ae) {
                JList fieldList = getFieldList();
                fieldList.setEnabled(true);
            }
        }
        
        /**
         * Besides disabling the list, it clears the selection so that no earlier selection is left
         * highlighted while all fields are searched.
         */
        private class _AllFieldsActionListener implements ActionListener {
            public void actionPerformed(ActionEvent ae) {
                JList fieldList = getFieldList();
                fieldList.setEnabled(false);
                fieldList.clearSelection();                
            }
        }
    }

    /**
     * Content of the disclosure view, laid out on a two-column grid. The item selector is in row 0
     * and the field selector in row 1, each spanning both columns. The "Matches" label is in row 3
     * and the match text view in row 4. The record-name label (column 0) and field-name label
     * (column 1) share row 5.
     */
    public static class DisclosurePanel extends JPanel {

        public static final String MATCHES_TEXT = "Matches";

        private MOUIRealm _uiRealm;
        private FieldSearchSelector _fieldSearchSelector;
        private FindInItemsSelector _findInItemsSelector;
        private JLabel _matchRecordNameLabel;
        private JLabel _matchFieldNameLabel;
        private MOMCTextView _matchTextView;
        private JLabel _matchLabel;
        
        /**
         * The field selector is built right away from the list supplied by the caller. The item
         * selector and labels are created lazily by their getters when the layout code below adds
         * them.
         */
        public DisclosurePanel(MOUIRealm uiRealm, JList fieldSearchList) {
            _uiRealm = uiRealm;
            _fieldSearchSelector = new FieldSearchSelector(uiRealm, fieldSearchList);
            _matchTextView = createMatchTextView();
            setBackground(null);
            setForeground(null);
            
            // If the "panel.findadvancedsettings" style is missing, the panel is still built; the
            // error is only printed.
            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.findadvancedsettings");
                style.addComponent(this);
            } catch (MOStyleException se) {
                se.printStackTrace();
            }
            
            setLayout(new GridBagLayout());

            add(getFindInItemsSelector(), getFindInItemsSelectorConstraints());
            add(getFieldSearchSelector(), getFieldSearchSelectorConstraints());
            add(getMatchAreaLabel(), getMatchAreaLabelConstraints());
            add(_matchTextView, getMatchTextComponentConstraints());
            // The field-name label must be created before the record-name label, because
            // getMatchRecordNameLabel uses this label's preferred size as its own minimum.
            add(getMatchFieldNameLabel(), getMatchFieldNameLabelConstraints());
            add(getMatchRecordNameLabel(), getMatchRecordNameLabelConstraints());
        }

        public MOUIRealm uiRealm() {
            return _uiRealm;
        }

        public FieldSearchSelector getFieldSearchSelector() {
            return _fieldSearchSelector;
        }

        public FindInItemsSelector getFindInItemsSelector() {
            if (_findInItemsSelector == null) {
                _findInItemsSelector = new FindInItemsSelector(uiRealm());
            }

            return _findInItemsSelector;
        }

        public JLabel getMatchAreaLabel() {
            if (_matchLabel == null) {
                _matchLabel = new JLabel(uiRealm().localizer().localize(this, MATCHES_TEXT));
                _matchLabel.setFocusable(false);
            }

            return _matchLabel;
        }

        /**
         * The label is sized while it holds "A", so its minimum size keeps one line of text
         * height. The text is then set to a blank so nothing shows until a match sets a field
         * name.
         */
        public JLabel getMatchFieldNameLabel() {
            if (_matchFieldNameLabel == null) {
                _matchFieldNameLabel = new JLabel("A");
                _matchFieldNameLabel.setFocusable(false);
                _matchFieldNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
                _matchFieldNameLabel.setMinimumSize(_matchFieldNameLabel.getPreferredSize());
                _matchFieldNameLabel.setText(" ");
            }

            return _matchFieldNameLabel;
        }

        public JLabel getMatchRecordNameLabel() {
            if (_matchRecordNameLabel == null) {
                _matchRecordNameLabel = new JLabel(" ");
                _matchRecordNameLabel.setFocusable(false);
                _matchRecordNameLabel.setHorizontalAlignment(SwingConstants.LEADING);
                // Borrows the field-name label's current preferred size as its minimum, so both
                // labels in row 5 keep the same minimum height. This needs getMatchFieldNameLabel
                // to have run first.
                _matchRecordNameLabel.setMinimumSize(_matchFieldNameLabel.getPreferredSize());
            }

            return _matchRecordNameLabel;
        }

        public JTextComponent getMatchTextComponent() {
            return _matchTextView.getTextEditor();
        }

        /**
         * Fills the read-only editor with six line breaks (seven lines), measures that, and sets
         * the result as both preferred and minimum size. The match area therefore keeps a
         * seven-line height whatever text is shown later.
         */
        protected MOMCTextView createMatchTextView() {
            MOMCTextView retVal = new MOMCTextView(uiRealm());
            JTextComponent textComp = retVal.getTextEditor();

            textComp.setEditable(false);
            textComp.setText("\n\n\n\n\n\n");
            
            Dimension size = retVal.getPreferredSize();

            retVal.setPreferredSize(size);
            retVal.setMinimumSize(size);
            
            return retVal;
        }

        protected Object getFieldSearchSelectorConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 2;
            gbc.gridheight = 1;

            gbc.fill = GridBagConstraints.HORIZONTAL;

            gbc.insets.top = 0;
            gbc.insets.left = 0;
            gbc.insets.right = 0;
            gbc.insets.bottom = 8;

            gbc.ipadx = 0;
            gbc.ipady = 0;

            gbc.anchor = GridBagConstraints.LINE_START;

            gbc.weightx = 1.0f;
            gbc.weighty = 0.0f;

            return gbc;
        }

        /**
         * The 18-pixel bottom inset sets the item selector apart from the field selector below it.
         * Spanning two columns lets it use the full width above the two row-5 labels.
         */
        protected Object getFindInItemsSelectorConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 2;
            gbc.gridheight = 1;

            gbc.fill = GridBagConstraints.HORIZONTAL;

            gbc.insets.top = 0;
            gbc.insets.left = 0;
            gbc.insets.right = 0;
            gbc.insets.bottom = 18;

            gbc.ipadx = 0;
            gbc.ipady = 0;

            gbc.anchor = GridBagConstraints.LINE_START;

            gbc.weightx = 1.0f;
            gbc.weighty = 0.0f;

            return gbc;
        }

        protected Object getMatchAreaLabelConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 3;
            gbc.gridwidth = 2;
            gbc.gridheight = 1;

            gbc.fill = GridBagConstraints.HORIZONTAL;

            gbc.insets.top = 0;
            gbc.insets.left = 0;
            gbc.insets.right = 0;
            gbc.insets.bottom = 4;

            gbc.ipadx = 0;
            gbc.ipady = 0;

            gbc.anchor = GridBagConstraints.LINE_START;

            gbc.weightx = 1.0f;
            gbc.weighty = 0.0f;

            return gbc;
        }

        /**
         * Column 1 of row 5, anchored to the top, with a 14-pixel bottom margin. Its weights of 1
         * give it a share of any extra width and height, like the record-name label beside it.
         */
        protected Object getMatchFieldNameLabelConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 1;
            gbc.gridy = 5;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;

            gbc.fill = GridBagConstraints.HORIZONTAL;

            gbc.insets.top = 0;
            gbc.insets.left = 0;
            gbc.insets.right = 0;
            gbc.insets.bottom = 14;

            gbc.ipadx = 0;
            gbc.ipady = 0;

            gbc.anchor = GridBagConstraints.NORTH;

            gbc.weightx = 1.0f;
            gbc.weighty = 1.0f;

            return gbc;
        }

        protected Object getMatchRecordNameLabelConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 5;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;

            gbc.fill = GridBagConstraints.HORIZONTAL;

            gbc.insets.top = 0;
            gbc.insets.left = 0;
            gbc.insets.right = 0;
            gbc.insets.bottom = 14;

            gbc.ipadx = 0;
            gbc.ipady = 0;

            gbc.anchor = GridBagConstraints.NORTH;

            gbc.weightx = 1.0f;
            gbc.weighty = 1.0f;

            return gbc;
        }

        /**
         * The text view spans both columns and fills its cell, but weighty 0 keeps it from taking
         * extra height beyond its fixed seven-line size.
         */
        protected Object getMatchTextComponentConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 4;
            gbc.gridwidth = 2;
            gbc.gridheight = 1;

            gbc.fill = GridBagConstraints.BOTH;

            gbc.insets.top = 0;
            gbc.insets.left = 0;
            gbc.insets.right = 0;
            gbc.insets.bottom = 2;

            gbc.ipadx = 0;
            gbc.ipady = 0;

            gbc.anchor = GridBagConstraints.LINE_START;

            gbc.weightx = 1.0f;
            gbc.weighty = 0.0f;

            return gbc;
        }
    }
    
    /**
     * _init must run after super(realm) because it needs uiRealm() and the find field and buttons
     * that the superclass provides.
     */
    public MOMCClientFindPanel(MOUIRealm realm, Container resizeTarget) {
        super(realm);
        _init(resizeTarget);
    }
    
    public MOResizingDisclosureView getDisclosureView() {
        return _disclosureView;
    }

    /**
     * Creating the panel also creates the field list controller, whose field list view becomes the
     * JList in the field selector. The panel and the controller therefore share one list.
     */
    public DisclosurePanel getAdvancedFindSettingsPanel() {
        if (_advancedFindSettingsPanel == null) {
            _advancedFindSettingsPanel = new DisclosurePanel(uiRealm(), getFieldsToSearchListController().getFieldListView());
        }
        
        return _advancedFindSettingsPanel;
    }

    public JTextComponent getMatchTextComponent() {
        return getAdvancedFindSettingsPanel().getMatchTextComponent();
    }

    public MOMCFieldsToSearchListController getFieldsToSearchListController() {
        if (_fieldListController == null) {
            _fieldListController = new MOMCFieldsToSearchListController(uiRealm());
        }
        
        return _fieldListController;
    }

    /**
     * Returns the last count given to setSelectedItemCount, which is 0 until one is given.
     */
    public int getSelectedItemCount() {
        return getAdvancedFindSettingsPanel().getFindInItemsSelector().getSelectedItemCount();
    }
    
    public void setSelectedItemCount(int numItems) {
        getAdvancedFindSettingsPanel().getFindInItemsSelector().setSelectedItemCount(numItems);
    }
    
    /**
     * Reports whether the settings panel is currently in this panel's component tree. This depends
     * on how the disclosure view attaches its content when revealed or hidden.
     */
    public boolean isAdvancedFindSettingsVisible() {
        return isAncestorOf(getAdvancedFindSettingsPanel());
    }
    
    public void setAdvancedFindSettingsVisible(boolean isVisible) {

        if (isVisible) {
            getDisclosureView().revealContent(this);
        } else {
            getDisclosureView().hideContent(this);
        }        
    }

    /**
     * @return true if the &quot;all items&quot; button is selected (i.e. we should loop over all 
     * selected objects) or false if searching only
     * the current item (i.e. don't loop over all selected objects)
     */
    public boolean shouldSearchAllSelectedRecords() {
        return getAdvancedFindSettingsPanel().getFindInItemsSelector().getFindInAllSelectedButton().isSelected();
    }
    
    /**
     * When "All fields" is selected, returns every field from the controller. Otherwise returns
     * the controller's checked fields.
     */
    public MOMCMetadataFieldConfig[] getFieldsToSearch() {
        if (getAdvancedFindSettingsPanel().getFieldSearchSelector().getAllFieldsButton().isSelected()) {
            return getFieldsToSearchListController().getAllFields();
        } else {
            return getFieldsToSearchListController().getFieldsToSearch();
        }
    }
    
    public String getMatchRecordName() {
        return getAdvancedFindSettingsPanel().getMatchRecordNameLabel().getText();
    }
    
    /**
     * A null name is turned into an empty string before it reaches the label, so
     * getMatchRecordName then returns "" rather than null.
     */
    public void setMatchRecordName(String name) {
        if ((name == null) || (name.length() == 0)) {
            name = "";
        }
        
        getAdvancedFindSettingsPanel().getMatchRecordNameLabel().setText(name);
    }
    
    public String getMatchFieldName() {
        return getAdvancedFindSettingsPanel().getMatchFieldNameLabel().getText();
    }
    
    /**
     * Same null-to-empty handling as setMatchRecordName, applied to the field-name label in column
     * 1 of row 5.
     */
    public void setMatchFieldName(String name) {
        if ((name == null) || (name.length() == 0)) {
            name = "";
        }
        
        getAdvancedFindSettingsPanel().getMatchFieldNameLabel().setText(name);
    }
    
    public void doLayout() {
        super.doLayout();
        
        // indent the selectors so they line up with the find field
        JComponent advSettings = getAdvancedFindSettingsPanel();
        
        // The parent is null until the settings panel is placed in a container. Until then there
        // is no position to align with, and no border is set.
        if (advSettings instanceof DisclosurePanel) {
            Container parent = advSettings.getParent();
            
            if (parent != null) {
                JComponent itemSelector = ((DisclosurePanel)advSettings).getFindInItemsSelector();
                JComponent fieldsSelector = ((DisclosurePanel)advSettings).getFieldSearchSelector();
                JComponent findField = getFindField();

                // The offset is measured from the settings panel's parent to the find field and
                // used for both the left and right border. For example, with the find field at
                // x=80 and the parent at x=14, both selectors get a border of 66 pixels on each
                // side.
                int x = findField.getX() - parent.getX();
                EmptyBorder b = new EmptyBorder(0, x, 0, x);
                Insets bInsets = b.getBorderInsets();
                Insets curInsets = itemSelector.getInsets();
                
                // The border is reset only when the current insets differ. Revalidating schedules
                // another layout, so without this check every layout would trigger the next one.
                if (!curInsets.equals(bInsets)) {
                    itemSelector.setBorder(b);
                    itemSelector.invalidate();
                    itemSelector.revalidate();
                }

                curInsets = fieldsSelector.getInsets();
                
                if (!curInsets.equals(bInsets)) {
                    fieldsSelector.setBorder(b);
                    fieldsSelector.invalidate();
                    fieldsSelector.revalidate();
                }
            }
        }
    }
    
    /**
     * Builds the disclosure view around the settings panel, so calling it also creates that panel
     * and the field list controller. It resizes the given target container as the view opens and
     * closes. Background, foreground and font are set to null so the parent's values or the
     * "panel.findsettingsdisclosure" style supply them. If that style is missing, the error is
     * only printed.
     */
    protected MOResizingDisclosureView createDisclosureViewWithResizeTarget(Container target) {
        MOResizingDisclosureView retVal = new MOResizingDisclosureView(target) {
            protected void paintComponent(Graphics g) {
                System.err.println("MOMCClientFindPanel.createDisclosureViewWithResizeTarget: bg color = "+getBackground().toString());
                super.paintComponent(g);
            }
        };
        
        retVal.setContentView(getAdvancedFindSettingsPanel());
        retVal.setBackground(null);
        retVal.setForeground(null);
        retVal.setFont(null);
        retVal.setOpaque(true);
        
        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.findsettingsdisclosure");
            style.addComponent(retVal);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
        
        return retVal;
    }
    
    /**
     * Grid row 5, spanning four columns and stretched horizontally, with 14-pixel side insets.
     * Weighty 0 means the view takes no extra vertical space from the grid.
     */
    protected Object getDisclosureViewConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 4;
        gbc.gridheight = 1;

        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.insets.top = 0;
        gbc.insets.left = 14;
        gbc.insets.right = 14;
        gbc.insets.bottom = 4;

        gbc.ipadx = 0;
        gbc.ipady = 0;

        gbc.anchor = GridBagConstraints.CENTER;

        gbc.weightx = 1.0f;
        gbc.weighty = 0.0f;

        return gbc;
    }
    
    /**
     * While _isInitialized is false, _disclosureView is still null, so returning here keeps a null
     * component out of the layout. Once _init has run, the superclass's components are added first
     * and the disclosure view after them.
     */
    protected void addDefaultComponents() {
        // needed by super ctor and this ctor
        // just return if not initialized
        if (!_isInitialized) {
            return;
        }
        
        // call super first, then add the disclosure view
        super.addDefaultComponents();
        add(getDisclosureView(), getDisclosureViewConstraints());

        // give paired buttons the same preferred size
        MOViewUtilities.equalizeComponentPreferredSize(new JComponent[] { getReplaceAllButton(), getReplaceButton() });
        MOViewUtilities.equalizeComponentPreferredSize(new JComponent[] { getPreviousButton(), getNextButton() });
    }
    
    private void _init(Container resizeTarget) {
        // The disclosure view must exist before the flag is set and addDefaultComponents is
        // called, because that method adds it directly.
        _disclosureView = createDisclosureViewWithResizeTarget(resizeTarget);
        
        // the super ctor runs addDefaultComponents before the disclosure view exists,
        // so mark as initialized and add the components again now
        _isInitialized = true;
        addDefaultComponents();
    }
}
