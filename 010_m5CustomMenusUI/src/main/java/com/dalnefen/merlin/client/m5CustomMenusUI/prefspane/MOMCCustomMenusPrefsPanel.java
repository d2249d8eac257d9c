/*
 * A preferences panel that shows custom menu definitions in a list and edits the selected one in
 * place. A single editor row is added as a child of the JList and moved over the selected cell,
 * while a separate copy of the same row component, held by the cell renderer, paints every other
 * row. Each selection change first writes the editor's values into the item that was being edited,
 * if that item is mutable, and then loads the newly selected item into the editor. Dragging to
 * reorder hides the editor through a client property that the selection listener also reads. A
 * custom focus traversal policy routes Tab from the list into the editor's controls and back to
 * the list.
 */
package com.dalnefen.merlin.client.m5CustomMenusUI.prefspane;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5CustomMenusUI.MOMCCustomMenuDefinitionInterface;
import com.dalnefen.merlin.client.m5CustomMenusUI.MOMCDefaultCustomMenuDefinition;
import com.dalnefen.merlin.client.m5CustomMenusUI.MOMCMutableCustomMenuDefinitionInterface;
import com.dalnefen.views.MOAddRemoveButtonPanel;
import com.dalnefen.views.MODragToReorderJListHandler;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Builds the whole pane lazily through its getters, so each getter both creates and caches its
 * component; callers must use the getters rather than the fields, which stay null until first
 * asked for.
 */
class MOMCCustomMenusPrefsPanel extends JPanel {

    // INSTANCE VARIABLES
    //

    private JList _customMenusList; // List for rendering menu items
    private JLabel _customMenusListLabel; // label above the list of menu items
    private JScrollPane _customMenusListScrollPane; // scroll pane for _customMenusList
    /** _uiRealm - The MOUIRealm instance for this UI. */
    private MOUIRealm _uiRealm;
    /**
     * The one live editor row, parented to the list itself so that its bounds can be set to a cell
     * rectangle; it is hidden whenever there is no valid selection or a drag is in progress.
     */
    private CustomMenuListItem _listItemEditor;
    /**
     * Holds the add and remove buttons, which the keyboard shortcuts press through doClick.
     */
    private MOAddRemoveButtonPanel _addRemoveButtonPanel;
    /**
     * The list element whose values the editor currently shows; setEditorItem writes the editor's
     * values back into it before switching to another item, so it must always be the element the
     * editor was loaded from.
     */
    private Object _editorItem;

    // CLASS VARIABLES
    //
    public static final String CUSTOM_MENUS_LIST_LABEL_TEXT = "Custom Menu Items";
    /**
     * Client property key, built as the panel's class name followed by ".isDragging", set on the
     * editor row by the drag handler and read by the selection listener; the class is found
     * through loadClass and cached in panelClass.
     */
    private static final String IS_DRAGGING_PROP = new StringBuffer().append((MOMCCustomMenusPrefsPanel.panelClass == null ? (MOMCCustomMenusPrefsPanel.panelClass = loadClass("com.dalnefen.merlin.client.m5CustomMenusUI.prefspane.MOMCCustomMenusPrefsPanel")) : MOMCCustomMenusPrefsPanel.panelClass).getName()).append(".isDragging").toString();

    /**
     * Builds the pane.
     */
    public MOMCCustomMenusPrefsPanel(MOUIRealm uiRealm) {
        // The realm is stored first because every getter called below localizes text through it.
        _uiRealm = uiRealm;
        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel");

            // Styling failures are only printed, so the panel still builds with default looks.
            style.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
        // build the preferences UI
        setFocusable(false);
        // Grid rows are: 0 for the label, 1 for the scrolling list, which takes all extra height,
        // and 2 for the add and remove buttons.
        setLayout(new GridBagLayout());
        add(getCustomMenusListLabel(), getCustomMenusListLabelConstraints());
        add(getCustomMenusListScrollPane(), getCustomMenusListConstraints());

        add(getAddRemoveButtonPanel(), getAddRemoveButtonPanelConstraints());

        // Make sure editor control is created
        getListItemEditor();
        // Key bindings need the list to exist, so they are configured last.
        configureKeyBindings();
    }

    /**
     * Flushes pending edits: setEditorItem(null) copies the editor's values into the current item
     * and forgets it, then clearing the selection fires the listener, which calls
     * setEditorItem(null) again; because _editorItem is now null that second call writes nothing
     * and only hides the editor.
     */
    public void commitEdits() {
        setEditorItem(null);
        getCustomMenusList().clearSelection();
    }

    public JLabel getCustomMenusListLabel() {
        if (_customMenusListLabel == null) {
            _customMenusListLabel = new JLabel();
            _customMenusListLabel.setText(_uiRealm.localizer().localize(this, MOMCCustomMenusPrefsPanel.CUSTOM_MENUS_LIST_LABEL_TEXT));

            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("label");

                style.addComponent(_customMenusListLabel);
            } catch (MOStyleException se) {
                se.printStackTrace();
            }
        }
        return _customMenusListLabel;
    }

    public JList getCustomMenusList() {
        if (_customMenusList == null) {
            // The list starts with four plain strings; the renderer and setEditorItem act only on
            // menu definitions, so these rows are drawn by the row component without being
            // configured from a definition until a real model is set.
            _customMenusList = new JList(new Object[]{"1", "2", "3", "4"}) {

                public void setModel(ListModel model) {
                    // Keeps the lead index across a model swap. For example, with lead 2 and a new
                    // model of size 3, row 2 is reselected; with a new model of size 2, the
                    // selection stays cleared and the listener hides the editor.
                    int selIndex = getLeadSelectionIndex();

                    super.setModel(model);
                    // Clearing before reselecting makes the selection listener fire for the new
                    // model, so the editor is reloaded from the new element even when the index
                    // does not change.
                    clearSelection();
                    if (selIndex >= 0 && selIndex < model.getSize()) {
                        setSelectedIndex(selIndex);
                    }

                }

                // Makes the list as wide as the viewport so each row, and the editor laid over it,
                // fills the visible width with no horizontal scrolling.
                public boolean getScrollableTracksViewportWidth() {
                    return true;
                }

            };
            // The renderer has its own row component, separate from the live editor, so painting
            // other cells never disturbs the editor's state.
            _customMenusList.setCellRenderer(new CustomMenuCellRenderer(_uiRealm));
            _customMenusList.getSelectionModel().addListSelectionListener(
                    createEditorSelectionListener(_customMenusList));

            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("list.control.jlist");

                style.addComponent(_customMenusList);
            } catch (MOStyleException se) {
                se.printStackTrace();
            }

            // Making the list a focus cycle root keeps Tab inside the list and the editor row that
            // is its child.
            _customMenusList.setFocusCycleRoot(true);
            // The handler is not stored; the code relies on its constructor attaching it to the
            // list.
            new MODragToReorderJListHandler(_customMenusList) {

                protected void didStartDragging(MODragToReorderJListHandler.ValueObjectInfo valueInfo) {
                    CustomMenuListItem editor = getListItemEditor();

                    // The flag is set before hiding so that selection changes made while dragging
                    // keep the editor hidden; the listener reads it through isDragging.
                    editor.putClientProperty(MOMCCustomMenusPrefsPanel.IS_DRAGGING_PROP, Boolean.TRUE);
                    editor.setVisible(false);
                }

                protected void didStopDragging(MODragToReorderJListHandler.ValueObjectInfo valueInfo) {
                    CustomMenuListItem editor = getListItemEditor();

                    editor.putClientProperty(MOMCCustomMenusPrefsPanel.IS_DRAGGING_PROP, Boolean.FALSE);
                    // After the drop, the editor reappears only if some row is still the lead,
                    // since the listener may have skipped showing it during the drag.
                    int lead = valueInfo.list.getLeadSelectionIndex();
                    editor.setVisible(lead >= 0);
                }
            };
        }
        return _customMenusList;
    }

    public AbstractButton getAddButton() {
        return getAddRemoveButtonPanel().getAddButton();
    }

    public AbstractButton getRemoveButton() {
        return getAddRemoveButtonPanel().getRemoveButton();
    }

    protected void configureKeyBindings() {
        final String addItemCmd = "addItem";
        final String removeItemCmd = "removeItem";
        // Uses the platform menu shortcut modifier, so the bindings become that modifier with = to
        // add and that modifier with - to remove.
        int modifierMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        // Because the editor's fields are children of the list, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        // lets the shortcuts work while typing in the editor as well as when the list itself has
        // focus.
        InputMap iMap = getCustomMenusList().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, modifierMask), addItemCmd);
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, modifierMask), removeItemCmd);
        ActionMap aMap = getCustomMenusList().getActionMap();

        aMap.put(addItemCmd, new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // doClick runs whatever listeners are on the add button, so the keyboard path and
                // the mouse path do the same work.
                getAddButton().doClick();
            }
        });
        aMap.put(removeItemCmd, new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                getRemoveButton().doClick();
            }

        });
    }

    /**
     * The listener reads the lead index from the selection model that sent the event, not from the
     * list, so it works with whichever model fired.
     */
    protected ListSelectionListener createEditorSelectionListener(final JList list) {
        return new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                int index = ((ListSelectionModel) e.getSource()).getLeadSelectionIndex();
                CustomMenuListItem editor = getListItemEditor();
                Boolean isDraggingVal = (Boolean) editor.getClientProperty(MOMCCustomMenusPrefsPanel.IS_DRAGGING_PROP);
                boolean isDragging = isDraggingVal != null && isDraggingVal.booleanValue();
                ListModel model = list.getModel();
                // An empty selection, or an index beyond the model, such as one left over after
                // items were removed, commits the current edits and hides the editor.
                if (index < 0 || index >= model.getSize()) {
                    setEditorItem(null);
                    editor.setVisible(false);
                } else {
                    // The editor is given the exact cell rectangle, so it sits over the rendered
                    // row; the selection colors match what the renderer uses for a selected row.
                    Rectangle bounds = list.getCellBounds(index, index);
                    Object item = model.getElementAt(index);

                    // Committing and loading happen before the bounds change, so the old item
                    // receives the old values before the editor shows the new ones.
                    setEditorItem(item);
                    editor.setBounds(bounds);
                    editor.setForeground(list.getSelectionForeground());
                    editor.setBackground(list.getSelectionBackground());
                    editor.setEnabled(true);
                    // During a drag the editor is moved and loaded but stays hidden;
                    // didStopDragging shows it again.
                    editor.setVisible(!isDragging);
                }
            }

        };
    }

    protected MOAddRemoveButtonPanel getAddRemoveButtonPanel() {
        if (_addRemoveButtonPanel == null) {
            _addRemoveButtonPanel = new MOAddRemoveButtonPanel();
            // A 4-pixel gap above and to the left of the buttons separates them from the list.
            _addRemoveButtonPanel.setBorder(new EmptyBorder(4, 4, 0, 0));
        }
        return _addRemoveButtonPanel;
    }

    protected Object getAddRemoveButtonPanelConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        // All zero, so the button row sits flush against the list; it fills horizontally but takes
        // no extra height.
        Insets insets = new Insets(0, 0, 0, 0); // ??? make this localize or class a constant

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = insets.top;
        gbc.insets.left = insets.left;
        gbc.insets.bottom = insets.bottom;
        gbc.insets.right = insets.right;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 1.0;
        gbc.weighty = 0;

        return gbc;
    }

    /**
     * Creating the editor also adds it to the list, which in turn creates the list if it does not
     * yet exist.
     */
    protected CustomMenuListItem getListItemEditor() {
        if (_listItemEditor == null) {
            _listItemEditor = new CustomMenuListItem(_uiRealm);
            _listItemEditor.setVisible(false);
            getCustomMenusList().add(_listItemEditor);
        }
        return _listItemEditor;
    }

    protected Object getCustomMenusListConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        // BOTH fill with both weights at 1.0 makes this the only cell that grows when the panel is
        // resized.
        Insets insets = new Insets(0, 0, 0, 0); // ??? make this localize or class a constant

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = insets.top;
        gbc.insets.left = insets.left;
        gbc.insets.bottom = insets.bottom;
        gbc.insets.right = insets.right;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;

        return gbc;
    }

    protected Object getCustomMenusListLabelConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        // 8 pixels above and below and 16 on the left indent the heading away from the list's
        // edge.
        Insets insets = new Insets(8, 16, 8, 0); // ??? make this localize or class a constant

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = insets.top;
        gbc.insets.left = insets.left;
        gbc.insets.bottom = insets.bottom;
        gbc.insets.right = insets.right;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 1.0;
        gbc.weighty = 0;

        return gbc;
    }

    protected JScrollPane getCustomMenusListScrollPane() {
        if (_customMenusListScrollPane == null) {
            JList customMenusList = getCustomMenusList();

            // The scroll pane wraps the list created by getCustomMenusList, so building the scroll
            // pane first still yields a single list.
            _customMenusListScrollPane = new JScrollPane(customMenusList);

            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("scrollpane");

                style.addComponent(_customMenusListScrollPane);
            } catch (MOStyleException se) {
                se.printStackTrace();
            }

            // The scroll pane can take focus and is its own focus cycle root, with the custom
            // policy deciding where Tab goes inside it.
            _customMenusListScrollPane.setFocusable(true);
            _customMenusListScrollPane.setFocusCycleRoot(true);
            _customMenusListScrollPane.setFocusTraversalPolicy(new ListFocusTraversalPolicy(_customMenusListScrollPane, customMenusList, getListItemEditor()));

            // The preferred size is fixed once, here, as the list's preferred size at this moment
            // plus the scroll pane's border insets; later changes to the list's contents do not
            // change it.
            Insets insets = _customMenusListScrollPane.getInsets();
            Dimension prefSize = customMenusList.getPreferredSize();

            prefSize.width += insets.left + insets.right;
            prefSize.height += insets.top + insets.bottom;
            _customMenusListScrollPane.setPreferredSize(prefSize);
        }
        return _customMenusListScrollPane;
    }

    /**
     * Commit and load in one step: if the previously edited item is mutable, the editor's current
     * values are copied into it; then the new item is remembered and, if it is a menu definition,
     * loaded into the editor. A null or non-definition item leaves the editor showing its old
     * values, which is harmless because the callers hide it in that case.
     */
    protected void setEditorItem(Object item) {
        CustomMenuListItem editor = getListItemEditor();

        if (_editorItem instanceof MOMCMutableCustomMenuDefinitionInterface) {
            // A fresh snapshot from the editor's controls, so every field written below reflects
            // what the user last entered.
            MOMCCustomMenuDefinitionInterface mDef = editor.getMenuDefinition();
            MOMCMutableCustomMenuDefinitionInterface mutableItem = (MOMCMutableCustomMenuDefinitionInterface) _editorItem;

            mutableItem.setEnabled(mDef.isEnabled());
            mutableItem.setActiveMode(mDef.getActiveMode());
            mutableItem.setMenuShortcut(mDef.getMenuShortcut());
            mutableItem.setMenuText(mDef.getMenuText());
            // The editor has no parent menu path, so the item keeps its own.
            mutableItem.setUrlFormatString(mDef.getUrlFormatString());
        }
        _editorItem = item;
        // A non-definition item is still remembered, but nothing is loaded into the editor for it.
        if (item instanceof MOMCCustomMenuDefinitionInterface) {
            editor.configureFromMenuDefinition((MOMCCustomMenuDefinitionInterface) item);
        }
    }


    // INNER CLASSES
    //
    protected static class CustomMenuCellRenderer implements ListCellRenderer {
        private CustomMenuListItem _listItemComponent;

        public CustomMenuCellRenderer(MOUIRealm uiRealm) {
            _listItemComponent = new CustomMenuListItem(uiRealm);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            CustomMenuListItem listItemComp = _listItemComponent;

            if (value instanceof MOMCCustomMenuDefinitionInterface) {
                listItemComp.configureFromMenuDefinition((MOMCCustomMenuDefinitionInterface) value);
            }

            // Row colors come from the list's normal or selection colors; the row's subcomponents
            // have null colors, so they inherit these.
            if (!isSelected) {
                listItemComp.setForeground(list.getForeground());
                listItemComp.setBackground(list.getBackground());
            } else {
                listItemComp.setForeground(list.getSelectionForeground());
                listItemComp.setBackground(list.getSelectionBackground());
            }
            // Only the selected row is enabled, which gives its text fields their borders and
            // colors; all other rows draw their fields flat.
            listItemComp.setEnabled(isSelected);

            return listItemComp;
        }
    }

    /**
     * One row of the custom menu editor: an enable checkbox with the menu text on the first line,
     * then the enable mode, URL format and keyboard shortcut lines below it. The same class serves
     * as both the live editor and the renderer's painted row.
     */
    protected static class CustomMenuListItem extends JPanel {
        // INSTANCE VARIABLES
        //
        private JCheckBox _isEnabled;
        private JLabel _menuTextLabel;
        private MOUIRealm _uiRealm;
        private JTextComponent _menuText;
        private JLabel _urlFormatLabel;
        private JTextComponent _urlFormat;
        private KeyStrokeEditor _shortcutEditor;
        private JLabel _shortcutLabel;
        private EnableModeSelector _enableModeControl;
        private JLabel _enableModeLabel;
        private Color _defaultTextCompFg;
        private Color _defaultTextCompBg;
        private Insets _defaultTextCompInsets;
        private Border _defaultTextCompBorder;
        // CLASS VARIABLES
        //
        public static final String IS_ENABLED_TOOLTIP = "Appears in menu when selected.";
        public static final String IS_ENABLED_TEXT = "Display in File menu:";
        public static final String MENU_TEXT_TEXT = "Menu text:";
        public static final String ENABLE_MODE_TEXT = "Enabled for:";
        public static final String SHORTCUT_TEXT = "Keyboard Shortcut:";
        public static final String URL_FORMAT_TEXT = "URL format:";
        /**
         * Labels are indented by LEFT_MARGIN plus INTER_LINE_INSETS.left, that is 44 + 4 = 48
         * pixels.
         */
        private static final int LEFT_MARGIN = 44;
        private static final Insets LINE_ITEM_INSETS = new Insets(4, 2, 4, 2);
        private static final Insets INTER_LINE_INSETS = new Insets(0, 4, 0, 0);

        public CustomMenuListItem(MOUIRealm uiRealm) {
            _uiRealm = uiRealm;
            // Null colors make the row inherit its colors from the list until the renderer or the
            // selection listener sets them explicitly.
            setForeground(null);
            setBackground(null);
            // The outer border draws a 1-pixel line along the bottom in the row's foreground color
            // at alpha 32 out of 255, separating rows; the inner empty border adds the line item
            // padding of 4 pixels vertically and 2 horizontally.
            setBorder(new CompoundBorder(new Border() {
                        private Insets INSETS = new Insets(0, 0, 1, 0);

                        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                            Color fg = CustomMenuListItem.this.getForeground();
                            g.setColor(new Color(fg.getRed(), fg.getGreen(), fg.getBlue(), 32));
                            g.drawLine(x, y + height - 1, x + width, y + height - 1);
                        }

                        public Insets getBorderInsets(Component c) {
                            return INSETS;
                        }

                        public boolean isBorderOpaque() {
                            return true;
                        }
                    }, new EmptyBorder(LINE_ITEM_INSETS)));
            // The grid has two columns, labels or the checkbox in column 0 and controls in column
            // 1, with rows 0 to 3 matching the constraint getters below.
            setLayout(new GridBagLayout());
            setFocusable(true);
            setOpaque(true);
            add(getIsEnabledControl(), getIsEnabledControlConstraints());
            add(getMenuTextControl(), getMenuTextControlConstraints());
            add(getEnableModeLabel(), getEnableModeLabelConstraints());
            add(getEnableModeControl(), getEnableModeControlConstraints());
            add(getUrlFormatLabel(), getUrlFormatLabelConstraints());
            add(getUrlFormatControl(), getUrlFormatControlConstraints());
            add(getShortcutLabel(), getShortcutLabelConstraints());
            add(getShortcutControl(), getShortcutControlConstraints());

            // Update subcomponent enabled state for current state
            setEnabled(false);
        }

        /**
         * Snapshot of the editor controls as a new definition. The parent menu path is always null
         * here, so setEditorItem keeps the edited item's own parent path.
         */
        public MOMCCustomMenuDefinitionInterface getMenuDefinition() {
            // Each control is read at call time, so the result reflects the user's latest entries,
            // including an unparseable shortcut, which comes back as null.
            boolean isEnabled = getIsEnabledControl().isSelected();
            MOMCCustomMenuDefinitionInterface.ActiveMode activeMode = getEnableModeControl().getMode();
            String menuText = getMenuTextControl().getText();
            String urlFormat = getUrlFormatControl().getText();
            KeyStroke shortcut = getShortcutControl().getKeyStroke();
            MOMCDefaultCustomMenuDefinition mDef = new MOMCDefaultCustomMenuDefinition(null, isEnabled, activeMode, menuText, urlFormat, shortcut);

            return mDef;
        }

        /**
         * The reverse of getMenuDefinition: pushes each property of the definition into its
         * control; the parent menu path has no control here and is not touched.
         */
        public void configureFromMenuDefinition(MOMCCustomMenuDefinitionInterface mDef) {
            getIsEnabledControl().setSelected(mDef.isEnabled());
            getEnableModeControl().configureFromMode(mDef.getActiveMode());
            getMenuTextControl().setText(mDef.getMenuText());
            getUrlFormatControl().setText(mDef.getUrlFormatString());
            getShortcutControl().configureFromKeyStroke(mDef.getMenuShortcut());
        }

        public JCheckBox getIsEnabledControl() {
            if (_isEnabled == null) {
                _isEnabled = new JCheckBox();
                _isEnabled.setText(_uiRealm.localizer().localize(this, IS_ENABLED_TEXT));
                // Null colors make the checkbox inherit the row's foreground and background.
                _isEnabled.setForeground(null);
                _isEnabled.setBackground(null);
                _isEnabled.setToolTipText(_uiRealm.localizer().localize(this, IS_ENABLED_TOOLTIP));
            }
            return _isEnabled;
        }

        public JLabel getMenuTextLabel() {
            if (_menuTextLabel == null) {
                _menuTextLabel = createLabel(MENU_TEXT_TEXT);
            }
            return _menuTextLabel;
        }

        public JTextComponent getMenuTextControl() {
            if (_menuText == null) {
                _menuText = createTextControl();
            }
            return _menuText;
        }

        public JLabel getEnableModeLabel() {
            if (_enableModeLabel == null) {
                _enableModeLabel = createLabel(ENABLE_MODE_TEXT);
            }
            return _enableModeLabel;
        }

        public EnableModeSelector getEnableModeControl() {
            if (_enableModeControl == null) {
                _enableModeControl = new EnableModeSelector(_uiRealm);
            }
            return _enableModeControl;
        }

        public JLabel getShortcutLabel() {
            if (_shortcutLabel == null) {
                _shortcutLabel = createLabel(SHORTCUT_TEXT);
            }
            return _shortcutLabel;
        }

        public KeyStrokeEditor getShortcutControl() {
            if (_shortcutEditor == null) {
                _shortcutEditor = new KeyStrokeEditor(_uiRealm);
            }
            return _shortcutEditor;
        }

        public JLabel getUrlFormatLabel() {
            if (_urlFormatLabel == null) {
                _urlFormatLabel = createLabel(URL_FORMAT_TEXT);
            }
            return _urlFormatLabel;
        }

        public JTextComponent getUrlFormatControl() {
            if (_urlFormat == null) {
                _urlFormat = createTextControl();
            }
            return _urlFormat;
        }

        /**
         * Switching between the editable and the flat look: when enabled, the text fields get back
         * the border and colors captured from the styled field in createTextControl; when
         * disabled, they get an empty border of the same insets, so the text does not shift, and
         * null colors, so they blend into the row.
         */
        public void setEnabled(boolean isEnabled) {
            super.setEnabled(isEnabled);

            Color fg = getForeground();
            JTextComponent menuTextControl = getMenuTextControl();
            JTextComponent urlFormatControl = getUrlFormatControl();
            // Both text fields use the same captured defaults, which hold the values of whichever
            // field createTextControl built last.
            Border border = isEnabled ? _defaultTextCompBorder : new EmptyBorder(_defaultTextCompInsets);

            menuTextControl.setBorder(border);
            menuTextControl.setForeground(isEnabled ? _defaultTextCompFg : null);
            menuTextControl.setBackground(isEnabled ? _defaultTextCompBg : null);

            urlFormatControl.setBorder(border);
            urlFormatControl.setForeground(isEnabled ? _defaultTextCompFg : null);
            urlFormatControl.setBackground(isEnabled ? _defaultTextCompBg : null);

            if (fg != null) {
                // The labels get the row's foreground at alpha 192 out of 255, slightly faded;
                // this runs only when a foreground is known.
                Color disabledColor = new Color(fg.getRed(), fg.getGreen(), fg.getBlue(), 192);

                getMenuTextLabel().setForeground(disabledColor);
                getEnableModeLabel().setForeground(disabledColor);
                getUrlFormatLabel().setForeground(disabledColor);
                getShortcutLabel().setForeground(disabledColor);
            }

            // Keystroke editor traps preexisting foregrounds.
            getShortcutControl().setEnabled(isEnabled);
        }

        public void setVisible(boolean isVisible) {
            super.setVisible(isVisible);
        }


        protected Object getIsEnabledControlConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();
            // Only a right inset, taken from INTER_LINE_INSETS.right, so the checkbox sits against
            // the menu text field in the same row.
            Insets insets = new Insets(0, 0, 0, INTER_LINE_INSETS.right);

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = insets.top;
            gbc.insets.left = insets.left;
            gbc.insets.bottom = insets.bottom;
            gbc.insets.right = insets.right;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.weightx = 0;
            gbc.weighty = 0;

            return gbc;
        }

        protected Object getMenuTextLabelConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = INTER_LINE_INSETS.top;
            gbc.insets.left = LEFT_MARGIN + INTER_LINE_INSETS.left;
            gbc.insets.bottom = INTER_LINE_INSETS.bottom;
            gbc.insets.right = INTER_LINE_INSETS.right;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.weightx = 0;
            gbc.weighty = 0;

            return gbc;
        }

        /**
         * Row 0 and column 1 put the menu text field beside the enable checkbox; weight 1.0 lets
         * it take the extra width.
         */
        protected Object getMenuTextControlConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets.top = INTER_LINE_INSETS.top;
            gbc.insets.left = INTER_LINE_INSETS.left;
            gbc.insets.bottom = INTER_LINE_INSETS.bottom;
            gbc.insets.right = INTER_LINE_INSETS.right;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 1.0;
            gbc.weighty = 0;

            return gbc;
        }

        protected Object getEnableModeLabelConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = INTER_LINE_INSETS.top;
            gbc.insets.left = LEFT_MARGIN + INTER_LINE_INSETS.left;
            gbc.insets.bottom = INTER_LINE_INSETS.bottom;
            gbc.insets.right = INTER_LINE_INSETS.right;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.weightx = 0;
            gbc.weighty = 0;

            return gbc;
        }

        protected Object getEnableModeControlConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets.top = INTER_LINE_INSETS.top;
            gbc.insets.left = INTER_LINE_INSETS.left;
            gbc.insets.bottom = INTER_LINE_INSETS.bottom;
            gbc.insets.right = INTER_LINE_INSETS.right;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 1.0;
            gbc.weighty = 0;

            return gbc;
        }

        protected Object getUrlFormatLabelConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = INTER_LINE_INSETS.top;
            gbc.insets.left = LEFT_MARGIN + INTER_LINE_INSETS.left;
            gbc.insets.bottom = INTER_LINE_INSETS.bottom;
            gbc.insets.right = INTER_LINE_INSETS.right;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.weightx = 0;
            gbc.weighty = 0;

            return gbc;
        }

        protected Object getUrlFormatControlConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 1;
            gbc.gridy = 2;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets.top = INTER_LINE_INSETS.top;
            gbc.insets.left = INTER_LINE_INSETS.left;
            gbc.insets.bottom = INTER_LINE_INSETS.bottom;
            gbc.insets.right = INTER_LINE_INSETS.right;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 1.0;
            gbc.weighty = 0;

            return gbc;
        }

        /**
         * Zero horizontal weight keeps the shortcut editor at its preferred width; its own spacer
         * panel handles any extra width inside it.
         */
        protected Object getShortcutControlConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 1;
            gbc.gridy = 3;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets.top = INTER_LINE_INSETS.top;
            gbc.insets.left = INTER_LINE_INSETS.left;
            gbc.insets.bottom = INTER_LINE_INSETS.bottom;
            gbc.insets.right = INTER_LINE_INSETS.right;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.weightx = 0;
            gbc.weighty = 0;

            return gbc;
        }

        protected Object getShortcutLabelConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 0;
            gbc.gridy = 3;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = INTER_LINE_INSETS.top;
            gbc.insets.left = LEFT_MARGIN + INTER_LINE_INSETS.left;
            gbc.insets.bottom = INTER_LINE_INSETS.bottom;
            gbc.insets.right = INTER_LINE_INSETS.right;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.weightx = 0;
            gbc.weighty = 0;

            return gbc;
        }

        /**
         * Labels are not focusable, so the focus policy's searches among focusable children skip
         * them; null colors let them follow the row's colors.
         */
        private JLabel createLabel(String labelText) {
            JLabel label = new JLabel();

            label.setFocusable(false);
            label.setText(_uiRealm.localizer().localize(this, labelText));
            label.setForeground(null);
            label.setBackground(null);

            return label;
        }

        /**
         * The field is styled first so that its styled colors, border and insets can be captured
         * for setEnabled, and then it is stripped so that it starts flat and inherits the row's
         * colors.
         */
        private JTextComponent createTextControl() {
            JTextField field = new JTextField();

            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield");

                style.addComponent(field);
            } catch (MOStyleException se) {
                se.printStackTrace();
            }

            _defaultTextCompFg = field.getForeground();
            _defaultTextCompBg = field.getBackground();
            _defaultTextCompBorder = field.getBorder();
            _defaultTextCompInsets = field.getInsets();
            field.setBorder(null);
            field.setForeground(null);
            field.setBackground(null);

            return field;
        }
    }

    /**
     * Defines the Tab order inside the scroll pane's focus cycle: from the list into the editor's
     * menu text, then through the enable mode buttons, the URL field and the shortcut controls,
     * and back to the list. Moving backward reverses this path, and when the editor is hidden the
     * list keeps focus.
     */
    private class ListFocusTraversalPolicy extends FocusTraversalPolicy {
        // INSTANCE VARIABLES
        //
        private JList _list;
        private CustomMenuListItem _editor;
        private JScrollPane _scrollPane;

        public ListFocusTraversalPolicy(JScrollPane listScrollPane, JList list, CustomMenuListItem editor) {
            _editor = editor;
            _list = list;
            _scrollPane = listScrollPane;
        }

        public java.awt.Component getComponentAfter(Container aContainer, java.awt.Component aComponent) {
            // Tab out of the list enters the editor at its default component, the menu text field,
            // but only while the editor is shown; otherwise focus stays on the list.
            if (aComponent == _list || aComponent == _scrollPane) {
                CustomMenuListItem editor = _editor;

                return editor.isVisible() ? getDefaultComponent(editor) : _list;
            } else if (aComponent.getParent() instanceof CustomMenuListItem) {
                // Editor hierarchy
                if (aComponent == _editor.getMenuTextControl()) {
                    return getFirstComponent(_editor.getEnableModeControl());
                }

                // Any other editor child moves to its next focusable sibling in add order; past
                // the last one, focus goes into the shortcut editor.
                java.awt.Component comp =
                        getFocusableComponentRelativeTo(aComponent.getParent(), aComponent, 1);

                if (comp != null) {
                    return comp;
                }

                return getDefaultComponent(_editor.getShortcutControl());
            } else if (aComponent.getParent() instanceof EnableModeSelector) {
                java.awt.Component comp =
                        getFocusableComponentRelativeTo(aComponent.getParent(), aComponent, 1);

                if (comp != null) {
                    return comp;
                }

                return _editor.getUrlFormatControl();
            } else if (aComponent.getParent() instanceof KeyStrokeEditor) {
                java.awt.Component comp =
                        getFocusableComponentRelativeTo(aComponent.getParent(), aComponent, 1);

                if (comp != null) {
                    return comp;
                }

                return _list;
            }

            // Components outside these known containers get no successor from this policy.
            return null;
        }

        public java.awt.Component getComponentBefore(Container aContainer, java.awt.Component aComponent) {
            if (aComponent == _list || aComponent == _scrollPane) {
                CustomMenuListItem editor = _editor;

                // Shift-Tab from the list enters the editor at its last control, which
                // getLastComponent resolves to the shortcut editor's last focusable child.
                return editor.isVisible() ? getLastComponent(editor) : _list;
            } else if (aComponent.getParent() instanceof CustomMenuListItem) {
                // Editor hierarchy
                if (aComponent == _editor.getUrlFormatControl()) {
                    return getLastComponent(_editor.getEnableModeControl());
                }

                java.awt.Component comp =
                        getFocusableComponentRelativeTo(aComponent.getParent(), aComponent, -1);

                if (comp != null) {
                    return comp;
                }

                // Before the first focusable editor child, focus returns to the list.
                return _list;
            } else if (aComponent.getParent() instanceof EnableModeSelector) {
                java.awt.Component comp =
                        getFocusableComponentRelativeTo(aComponent.getParent(), aComponent, -1);

                if (comp != null) {
                    return comp;
                }

                return _editor.getMenuTextControl();
            } else if (aComponent.getParent() instanceof KeyStrokeEditor) {
                java.awt.Component comp =
                        getFocusableComponentRelativeTo(aComponent.getParent(), aComponent, -1);

                if (comp != null) {
                    return comp;
                }

                // From the first shortcut control, focus goes to the shortcut editor's previous
                // focusable sibling in the row; this returns null if there is none.
                KeyStrokeEditor shortcutEditor = (KeyStrokeEditor) aComponent.getParent();

                return getFocusableComponentRelativeTo(shortcutEditor.getParent(), shortcutEditor, -1);
            }

            return null;
        }

        public java.awt.Component getFirstComponent(Container aContainer) {
            if (aContainer == _list || aContainer == _scrollPane) {
                return _list;
            } else if (
                    aContainer instanceof CustomMenuListItem ||
                    aContainer instanceof EnableModeSelector ||
                    aContainer instanceof KeyStrokeEditor) {
                // Only direct children are scanned, so a control nested one level deeper, such as
                // a radio button inside the selector, is reached only through the special cases
                // above.
                List focusableComps = getFocusableComponents(aContainer);

                if (focusableComps.size() > 0) {
                    return (Component) focusableComps.get(0);
                }
            }

            return null;
        }

        public java.awt.Component getLastComponent(Container aContainer) {
            if (aContainer == _list || aContainer == _scrollPane) {
                return _list;
            } else if (aContainer instanceof CustomMenuListItem) {
                // The last component of an editor row is the last focusable child of its shortcut
                // editor.
                return getLastComponent(((CustomMenuListItem) aContainer).getShortcutControl());
            } else if (
                    aContainer instanceof KeyStrokeEditor ||
                    aContainer instanceof EnableModeSelector) {
                List focusableComps = getFocusableComponents(aContainer);

                if (focusableComps.size() > 0) {
                    return (Component) focusableComps.get(focusableComps.size() - 1);
                }
            }

            return null;
        }

        public java.awt.Component getDefaultComponent(Container aContainer) {
            if (aContainer == _list || aContainer == _scrollPane) {
                return _list;
            } else if (aContainer instanceof CustomMenuListItem) {
                // Entering an editor row starts at the menu text field rather than at the checkbox
                // that comes before it.
                return ((CustomMenuListItem) aContainer).getMenuTextControl();
            } else {
                return getFirstComponent(aContainer);
            }
        }


        // PRIVATE METHODS
        private List getFocusableComponents(Container aContainer) {
            // Children are returned in add order, which is the order used for Tab; those that are
            // not focusable, such as labels and spacers, are left out.
            int count = aContainer.getComponentCount();
            ArrayList comps = new ArrayList(count);

            for (int i = 0; i < count; i++) {
                Component comp = aContainer.getComponent(i);

                if (comp.isFocusable()) {
                    comps.add(comp);
                }
            }
            return comps;
        }

        /**
         * Returns the focusable neighbor step places away, with +1 for next and -1 for previous,
         * or null when the component is not focusable in that container or the neighbor would fall
         * outside the list. For example, at index 2 of 3 with step +1, the result is null.
         */
        private java.awt.Component getFocusableComponentRelativeTo(Container aContainer, Component aComponent, int step) {
            List comps = getFocusableComponents(aContainer);
            int idx = comps.indexOf(aComponent);

            if (idx >= 0) {
                idx += step;
                if (idx >= 0 && idx < comps.size()) {
                    return (Component) comps.get(idx);
                }
            }

            return null;
        }
    }

    /**
     * Edits a keyboard shortcut as Shift, Control and Alt checkboxes plus a key name field. The
     * key name must be the name of a KeyEvent VK_ constant without its prefix, and getKeyStroke
     * joins the parts into the text form accepted by KeyStroke.getKeyStroke(String).
     */
    protected static class KeyStrokeEditor extends JPanel {
        // INSTANCE VARIABLES
        //
        private JCheckBox _shiftCheckbox;
        private MOUIRealm _uiRealm;
        private JCheckBox _controlCheckbox;
        private JCheckBox _altCheckbox;
        private JTextComponent _keyField;
        private Color _defaultTextCompFg;
        private Color _defaultTextCompBg;
        // CLASS VARIABLES
        private static final Map KEY_NAMES_BY_CODE;
        private static final Set VALID_KEY_NAMES;
        private static final Insets CONTROL_INSETS;
        public static final String SHIFT_TEXT = "Shift";
        public static final String KEY_FIELD_TOOLTIP = "The name of the shortcut key (e.g. \"F6\",\"V\", \"9\", etc.)";

        static {
            // Reflection over every public KeyEvent field builds two tables: key code to name, for
            // showing an existing shortcut, and the set of valid names, for checking typed input.
            Field[] keyEventFields = (keyEventClass == null ? (MOMCCustomMenusPrefsPanel.keyEventClass = MOMCCustomMenusPrefsPanel.loadClass("java.awt.event.KeyEvent")) : MOMCCustomMenusPrefsPanel.keyEventClass).getFields();
            HashSet keyNames = new HashSet(keyEventFields.length);
            HashMap keyNamesByCode = new HashMap(keyEventFields.length);

            for (int i = 0; i < keyEventFields.length; i++) {
                Field keyEventField = keyEventFields[i];
                String name = keyEventField.getName();

                // Only VK_ constants are key codes; the prefix is dropped, so VK_F6 becomes F6.
                if (name.startsWith("VK_")) {
                    name = name.substring(3);
                    try {
                        // get(null) reads the static field as a boxed Integer, matching the
                        // Integer used for the lookup in configureFromKeyStroke. If two fields
                        // share a code, the one that getFields lists later wins.
                        keyNamesByCode.put(keyEventField.get(null), name);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace(); // Should not occur (field is static)
                    } catch (IllegalAccessException e) {
                        e.printStackTrace(); // Should not occur (field is public)
                    }

                    keyNames.add(name);
                }
            }
            KEY_NAMES_BY_CODE = keyNamesByCode;
            VALID_KEY_NAMES = keyNames;
            // 8 pixels to the right of each control spaces the checkboxes and the key field apart.
            CONTROL_INSETS = new Insets(0, 0, 0, 8);
        }

        // INSTANCE METHODS
        public KeyStrokeEditor(MOUIRealm uiRealm) {
            _uiRealm = uiRealm;
            setForeground(null);
            setBackground(null);
            setOpaque(true);
            setLayout(new GridBagLayout());
            // Columns 0 to 3 hold the controls at their natural size; the spacer in column 4 takes
            // all extra width so the controls stay packed at the left.
            add(getShiftCheckbox(), getControlConstraints(0));
            add(getControlCheckbox(), getControlConstraints(1));
            add(getAltCheckbox(), getControlConstraints(2));
            add(getKeyField(), getControlConstraints(3));

            JPanel spacer = new JPanel();

            spacer.setOpaque(true);
            spacer.setBackground(null);
            spacer.setForeground(null);
            spacer.setFocusable(false);
            add(spacer, getSpacerConstraints(4));
        }

        /**
         * Loads a shortcut into the controls; null, or a key code with no VK_ name, clears the
         * checkboxes and leaves the key field empty.
         */
        public void configureFromKeyStroke(KeyStroke keyStroke) {
            boolean shiftSelected = false;
            boolean altSelected = false;
            boolean controlSelected = false;
            String name = null;

            if (keyStroke != null) {
                shiftSelected = (keyStroke.getModifiers() & InputEvent.SHIFT_DOWN_MASK) != 0;
                altSelected = (keyStroke.getModifiers() & InputEvent.ALT_DOWN_MASK) != 0;
                // Either Meta or Ctrl checks the Control box, so one checkbox stands for both
                // modifiers here.
                controlSelected = (keyStroke.getModifiers() & (InputEvent.META_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)) != 0;

                Integer keyCode = new Integer(keyStroke.getKeyCode());

                name = (String) KEY_NAMES_BY_CODE.get(keyCode);
            }
            if (name == null) {
                name = "";
            }
            getShiftCheckbox().setSelected(shiftSelected);
            getAltCheckbox().setSelected(altSelected);
            getControlCheckbox().setSelected(controlSelected);
            getKeyField().setText(name.toUpperCase());
        }

        public KeyStroke getKeyStroke() {
            // Upper-cased and trimmed; an empty field means no shortcut and yields null.
            String keyName = getKeyField().getText().toUpperCase().trim();

            if (keyName.isEmpty()) {
                return null;
            }

            // For example, Shift and Control checked with key F6 produce "shift control F6".
            // KeyStroke.getKeyStroke(String) returns null for text it cannot parse, so an unknown
            // name also ends up as no shortcut.
            StringBuffer keyStrokeName = new StringBuffer();

            if (getShiftCheckbox().isSelected()) keyStrokeName.append("shift ");
            if (getControlCheckbox().isSelected()) keyStrokeName.append("control ");
            if (getAltCheckbox().isSelected()) keyStrokeName.append("alt ");

            keyStrokeName.append(keyName);

            return KeyStroke.getKeyStroke(keyStrokeName.toString());
        }

        public JCheckBox getShiftCheckbox() {
            if (_shiftCheckbox == null) {
                _shiftCheckbox = createCheckbox("shift", SHIFT_TEXT);
            }
            return _shiftCheckbox;
        }

        public JCheckBox getAltCheckbox() {
            if (_altCheckbox == null) {
                // The visible label depends on the host OS, while the component name stays "alt";
                // the same holds for the Control checkbox.
                _altCheckbox = createCheckbox("alt", getAltKeyName());
            }
            return _altCheckbox;
        }

        public JCheckBox getControlCheckbox() {
            if (_controlCheckbox == null) {
                _controlCheckbox = createCheckbox("control", getControlKeyName());
            }
            return _controlCheckbox;
        }

        public JTextComponent getKeyField() {
            if (_keyField == null) {
                _keyField = createTextControl();
                _keyField.setToolTipText(_uiRealm.localizer().localize(this, KEY_FIELD_TOOLTIP));
                // The verifier runs when focus tries to leave the field: empty text or an exact
                // key name passes, and anything else beeps and, by the InputVerifier contract,
                // keeps focus in the field.
                _keyField.setInputVerifier(new InputVerifier() {
                    public boolean verify(JComponent input) {
                        String curText = ((JTextComponent) input).getText();

                        if (curText.isEmpty()) {
                            return true;
                        }
                        if (VALID_KEY_NAMES.contains(curText)) {
                            return true;
                        } else {
                            Toolkit.getDefaultToolkit().beep();
                            return false;
                        }
                    }

                });

                // Filters typing character by character: the inserted text is upper-cased and kept
                // only while the whole field is a valid key name or the start of one. For example,
                // typing F and then 6 gives F6, which is kept; an insertion that makes the text
                // the start of no name is removed again and beeps.
                _keyField.setDocument(new PlainDocument() {
                    public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
                        // Always insert all uppercase.
                        text = text.toUpperCase();
                        super.insertString(offs, text, attributes);
                        String curText = getText(0, getLength());

                        // Don't beep on valid texts.
                        if (VALID_KEY_NAMES.contains(curText)) {
                            return;
                        }

                        // Don't beep if we match a prefix.
                        Iterator iter = VALID_KEY_NAMES.iterator();

                        while (iter.hasNext()) {
                            String keyName = iter.next().toString();

                            if (keyName.startsWith(curText)) {
                                return;
                            }
                        }

                        // Beep and reject on illegal chars
                        remove(offs, text.length());
                        Toolkit.getDefaultToolkit().beep();
                    }

                });
            }
            return _keyField;
        }

        /**
         * Enabled restores the styled colors captured in createTextControl; disabled sets null so
         * the field inherits the row's colors. The checkboxes keep their null colors in both
         * cases.
         */
        public void setEnabled(boolean isEnabled) {
            super.setEnabled(isEnabled);

            JTextComponent keyControl = getKeyField();

            if (isEnabled) {
                keyControl.setForeground(_defaultTextCompFg);
                keyControl.setBackground(_defaultTextCompBg);
            } else {
                keyControl.setForeground(null);
                keyControl.setBackground(null);
            }
        }

        protected JCheckBox createCheckbox(String controlName, String text) {
            JCheckBox cb = new JCheckBox();

            cb.setOpaque(true);
            cb.setName(controlName);
            cb.setText(_uiRealm.localizer().localize(this, text));
            cb.setForeground(null);
            cb.setBackground(null);

            return cb;
        }

        protected JTextComponent createTextControl() {
            JTextField field = new JTextField();

            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield");

                style.addComponent(field);
            } catch (MOStyleException se) {
                se.printStackTrace();
            }

            _defaultTextCompFg = field.getForeground();
            _defaultTextCompBg = field.getBackground();
            // Measuring the field with the text ENTER fixes its preferred width to fit a name of
            // that length, so the empty field is not drawn zero-width; the text is then cleared.
            field.setText("ENTER");
            field.setPreferredSize(field.getPreferredSize());
            field.setText("");
            field.setForeground(null);
            field.setBackground(null);

            return field;
        }

        protected String getAltKeyName() {
            // Only the OS short name "mac" switches the labels to that platform's key names.
            if (_uiRealm.hostContext().osShortName().equals("mac")) {
                return "Option";
            } else {
                return "Alt";
            }
        }

        protected String getControlKeyName() {
            if (_uiRealm.hostContext().osShortName().equals("mac")) {
                return "Command";
            } else {
                return "Control";
            }
        }

        protected Object getControlConstraints(int controlNum) {
            GridBagConstraints gbc = new GridBagConstraints();
            Insets insets = CONTROL_INSETS;

            gbc.gridx = controlNum;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = insets.top;
            gbc.insets.left = insets.left;
            gbc.insets.bottom = insets.bottom;
            gbc.insets.right = insets.right;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.weightx = 0;
            gbc.weighty = 0;

            return gbc;
        }

        /**
         * The spacer's weightx of 1.0 absorbs any extra width, which keeps the controls
         * left-aligned.
         */
        protected Object getSpacerConstraints(int num) {
            GridBagConstraints gbc = new GridBagConstraints();
            Insets insets = new Insets(0, 0, 0, 0);

            gbc.gridx = num;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets.top = insets.top;
            gbc.insets.left = insets.left;
            gbc.insets.bottom = insets.bottom;
            gbc.insets.right = insets.right;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.weightx = 1.0;
            gbc.weighty = 0;

            return gbc;
        }
    }

    /**
     * A row of three radio buttons, Any, Lead Selection and Multiple Selections, that maps to and
     * from a menu definition's active mode; all three share one ButtonGroup, so selecting one
     * deselects the others.
     */
    protected static class EnableModeSelector extends JPanel {
        // INSTANCE VARIABLES
        //
        private AbstractButton _alwaysButton;
        /**
         * Every radio button made by createRadioButton is added to this group, so the group must
         * exist before the constructor calls the button getters, which the field initializer
         * ensures.
         */
        private ButtonGroup _buttonGroup = new ButtonGroup();
        private AbstractButton _leadSelectionButton;
        private AbstractButton _multipleSelectionsButton;
        private MOUIRealm _uiRealm;
        // CLASS VARIABLES
        //
        public static final String LEAD_SELECTION_BUTTON_TEXT = "Lead Selection";
        public static final String MULTIPLE_SELECTIONS_BUTTON_TEXT = "Multiple Selections";
        public static final String ALWAYS_BUTTON_TEXT = "Any";
        private static final Insets CONTROL_INSETS = new Insets(0, 0, 0, 8);

        // INSTANCE METHODS
        //
        public EnableModeSelector(MOUIRealm uiRealm) {
            _uiRealm = uiRealm;
            setForeground(null);
            setBackground(null);
            setOpaque(true);
            setLayout(new GridBagLayout());
            add(getAlwaysButton(), getControlConstraints(0));
            add(getLeadSelectionButton(), getControlConstraints(1));
            add(getMultipleSelectionsButton(), getControlConstraints(2));

            JPanel spacer = new JPanel();

            spacer.setOpaque(true);
            spacer.setBackground(null);
            spacer.setForeground(null);
            spacer.setFocusable(false);
            add(spacer, getSpacerConstraints(3));
        }

        /**
         * A null mode is treated as active for all. The mode's flags are checked in the order all,
         * lead and then multiple, and the first one that is true picks the button.
         */
        public void configureFromMode(MOMCCustomMenuDefinitionInterface.ActiveMode mode) {
            mode = mode != null ? mode : MOMCCustomMenuDefinitionInterface.ACTIVE_FOR_ALL_MODE;
            AbstractButton alwaysButton = getAlwaysButton();
            AbstractButton leadButton = getLeadSelectionButton();
            AbstractButton multipleButton = getMultipleSelectionsButton();

            alwaysButton.setSelected(false);
            leadButton.setSelected(false);
            multipleButton.setSelected(false);
            if (mode.isEnabledForAll()) {
                alwaysButton.setSelected(true);
            } else if (mode.isEnabledForLeadSelection()) {
                leadButton.setSelected(true);
            } else if (mode.isEnabledForMultipleSelections()) {
                multipleButton.setSelected(true);
            }
        }

        /**
         * The reverse mapping checks lead first, then multiple; when neither is selected,
         * including the case of no selection at all, the result is the all mode.
         */
        public MOMCCustomMenuDefinitionInterface.ActiveMode getMode() {
            if (getLeadSelectionButton().isSelected()) {
                return MOMCCustomMenuDefinitionInterface.ACTIVE_FOR_LEAD_SELECTION_MODE;
            } else if (getMultipleSelectionsButton().isSelected()) {
                return MOMCCustomMenuDefinitionInterface.ACTIVE_FOR_MULTIPLE_SELECTIONS_MODE;
            } else {
                return MOMCCustomMenuDefinitionInterface.ACTIVE_FOR_ALL_MODE;
            }
        }

        public AbstractButton getAlwaysButton() {
            if (_alwaysButton == null) {
                _alwaysButton = createRadioButton("always", ALWAYS_BUTTON_TEXT);
            }
            return _alwaysButton;
        }

        public AbstractButton getLeadSelectionButton() {
            if (_leadSelectionButton == null) {
                _leadSelectionButton = createRadioButton("lead", LEAD_SELECTION_BUTTON_TEXT);
            }
            return _leadSelectionButton;
        }

        public AbstractButton getMultipleSelectionsButton() {
            if (_multipleSelectionsButton == null) {
                _multipleSelectionsButton = createRadioButton("multiple", MULTIPLE_SELECTIONS_BUTTON_TEXT);
            }
            return _multipleSelectionsButton;
        }

        protected AbstractButton createRadioButton(String name, String text) {
            JRadioButton button = new JRadioButton();

            button.setOpaque(true);
            button.setName(name);
            button.setForeground(null);
            button.setBackground(null);
            button.setText(_uiRealm.localizer().localize(this, text));
            _buttonGroup.add(button);

            return button;
        }

        protected Object getControlConstraints(int controlNum) {
            GridBagConstraints gbc = new GridBagConstraints();
            Insets insets = CONTROL_INSETS;

            gbc.gridx = controlNum;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = insets.top;
            gbc.insets.left = insets.left;
            gbc.insets.bottom = insets.bottom;
            gbc.insets.right = insets.right;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.weightx = 0;
            gbc.weighty = 0;

            return gbc;
        }

        protected Object getSpacerConstraints(int num) {
            GridBagConstraints gbc = new GridBagConstraints();
            Insets insets = new Insets(0, 0, 0, 0);

            gbc.gridx = num;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets.top = insets.top;
            gbc.insets.left = insets.left;
            gbc.insets.bottom = insets.bottom;
            gbc.insets.right = insets.right;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.weightx = 1.0;
            gbc.weighty = 0;

            return gbc;
        }
    }

    /**
     * Resolves a class by name, wrapping ClassNotFoundException in a NoClassDefFoundError with the
     * original as its cause; any throwable is passed on through rethrow without being declared.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to the type parameter is unchecked and erased at run time, so the throwable
     * propagates unchanged without a checked-exception declaration; the RuntimeException return
     * type only lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Caches for classes loaded by name on first use: panelClass by the IS_DRAGGING_PROP
     * initializer and keyEventClass by KeyStrokeEditor's static block.
     */
    static Class panelClass, keyEventClass;

}
