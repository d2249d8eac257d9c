/*
 * Holds the widgets of the spell-check dialog at fixed pixel positions with no layout manager, in
 * an area of 497 x 337. Each widget has a lazy getter that creates it once through an overridable
 * factory method, sets its tooltip and action command, and gives it its bounds, so every caller
 * gets the same instance. addDefaultComponents adds all widgets and wraps the suggestion list, the
 * context text area and the user-dictionary list in scroll panes placed on the panel. Every label
 * and almost every tooltip go through localize(), which returns its input unchanged unless a
 * subclass overrides it.
 */
package com.dalnefen.merlin.client.m5SpellCheckUI;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * The panel for the spell check.
 */
public class MOMCSpellCheckPanel extends JPanel {
    /**
     * Constructor, calls _init().
     */
    public MOMCSpellCheckPanel() {
        _init();
    }

    /**
     * Lazy getter for "Not in dictionary" label.
     */
    public JLabel getProblemLabel() {
        if (_problemLabel == null) {
            _problemLabel = createLabel("Not in dictionary:");
            // With a null layout these bounds are the only placement the label gets; they are set
            // once, when it is created.
            _problemLabel.setBounds(8, 8, 288, 12);
        }

        return _problemLabel;
    }

    /**
     * Lazy getter for "problem" text field.
     */
    public JTextField getProblemTextField() {
        if (_problemTextField == null) {
            // Built through createTextField, so overriding that factory affects this field.
            _problemTextField = createTextField();
            _problemTextField.setToolTipText(localize("The misspelled word"));
            _problemTextField.setBounds(8, 24, 372, 24);
        }

        return _problemTextField;
    }

    /**
     * Lazy getter for "Suggestions:" label.
     */
    public JLabel getSuggestionsLabel() {
        if (_suggestionsLabel == null) {
            _suggestionsLabel = createLabel("Suggestions:");
            _suggestionsLabel.setBounds(8, 96, 372, 16);
        }

        return _suggestionsLabel;
    }

    /**
     * Lazy getter for "Add words to:" label.
     */
    public JLabel getAddWordsToDictLabel() {
        if (_addWordsToDictLabel == null) {
            _addWordsToDictLabel = createLabel("Add words to:");
            _addWordsToDictLabel.setBounds(8, 176, 372, 24);
        }

        return _addWordsToDictLabel;
    }

    /**
     * Lazy getter for "Undo" button.
     */
    public AbstractButton getUndoButton() {
        if (_undoButton == null) {
            _undoButton = createButton("Undo");
            // The action command is the fixed English title, so it stays the same even when
            // localize() changes the button's text.
            _undoButton.setActionCommand("Undo");
            _undoButton.setToolTipText(localize("Undo the last change"));
            _undoButton.setBounds(392, 200, 96, 24);
        }

        return _undoButton;
    }

    /**
     * Lazy getter for "Ignore" button.
     */
    public AbstractButton getIgnoreButton() {
        if (_ignoreButton == null) {
            _ignoreButton = createButton("Ignore");
            _ignoreButton.setActionCommand("Ignore");
            _ignoreButton.setToolTipText(localize("Ignore this occurrence of the word."));
            // The buttons share a column at x = 392, 96 wide, spaced 32 pixels apart: Ignore 8,
            // Ignore All 40, Change 72, Change All 104, Suggest 136, Add 168, Undo 200, Cancel
            // 232.
            _ignoreButton.setBounds(392, 8, 96, 24);
        }

        return _ignoreButton;
    }

    /**
     * Lazy getter for "Ignore All" button.
     */
    public AbstractButton getIgnoreAllButton() {
        if (_ignoreAllButton == null) {
            _ignoreAllButton = createButton("Ignore All");
            _ignoreAllButton.setActionCommand("Ignore All");
            _ignoreAllButton.setToolTipText(localize("Ignore this and all further occurrences of the word."));
            _ignoreAllButton.setBounds(392, 40, 96, 24);
        }

        return _ignoreAllButton;
    }

    /**
     * Lazy getter for "Change" button.
     */
    public AbstractButton getChangeButton() {
        if (_changeButton == null) {
            _changeButton = createButton("Change");
            _changeButton.setActionCommand("Change");
            _changeButton.setToolTipText(localize("Change this occurrence of the word."));
            _changeButton.setBounds(392, 72, 96, 24);
        }

        return _changeButton;
    }

    /**
     * Lazy getter for "Change All" button.
     */
    public AbstractButton getChangeAllButton() {
        if (_changeAllButton == null) {
            _changeAllButton = createButton("Change All");
            _changeAllButton.setActionCommand("Change All");
            _changeAllButton.setToolTipText(localize("Change this and all further occurrences of the word."));
            _changeAllButton.setBounds(392, 104, 96, 24);
        }

        return _changeAllButton;
    }

    /**
     * Lazy getter for "Suggest" button.
     */
    public AbstractButton getSuggestButton() {
        if (_suggestButton == null) {
            _suggestButton = createButton("Suggest");
            _suggestButton.setActionCommand("Suggest");
            _suggestButton.setToolTipText(localize("Suggest possible corrections for this item."));
            _suggestButton.setBounds(392, 136, 96, 24);
        }

        return _suggestButton;
    }

    /**
     * Lazy getter for "Add" button.
     */
    public AbstractButton getAddButton() {
        if (_addButton == null) {
            _addButton = createButton("Add");
            _addButton.setActionCommand("Add");
            _addButton.setToolTipText(localize("Add this word to the selected user dictionary."));
            _addButton.setBounds(392, 168, 96, 24);
        }

        return _addButton;
    }

    /**
     * Lazy getter for "Cancel" button.
     */
    public AbstractButton getCancelButton() {
        if (_cancelButton == null) {
            _cancelButton = createButton("Cancel");
            _cancelButton.setActionCommand("Cancel");
            _cancelButton.setToolTipText("Stop the spelling check.");
            _cancelButton.setBounds(392, 232, 96, 24);
        }

        return _cancelButton;
    }

    /**
     * Lazy getter for "Change to:" label.
     */
    public JLabel getChangeToLabel() {
        if (_changeToLabel == null) {
            _changeToLabel = createLabel("Change to:");
            _changeToLabel.setBounds(8, 48, 368, 24);
        }

        return _changeToLabel;
    }

    /**
     * Lazy getter of "change to" text field.
     */
    public JTextField getChangeToField() {
        if (_changeToField == null) {
            // Built directly instead of through createTextField, so overriding that factory does
            // not affect this field.
            _changeToField = new JTextField();
            _changeToField.setToolTipText(localize("The word to replace the misspelled word."));
            _changeToField.setBounds(8, 72, 369, 25);
        }

        return _changeToField;
    }

    /**
     * Lazy getter for suggestion list.
     */
    public JList getSuggestionList() {
        if (_suggestionList == null) {
            _suggestionList = createList();
            _suggestionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _suggestionList.setToolTipText(localize("Suggested replacements for the misspelled word"));
            // The origin is 0,0 because the list is the view of a scroll pane, and
            // addDefaultComponents gives that scroll pane its place on the panel.
            _suggestionList.setBounds(0, 0, 367, 67);
        }

        return _suggestionList;
    }

    /**
     * Lazy getter for "context" text view.
     */
    public JTextArea getContextTextArea() {
        if (_contextTextArea == null) {
            _contextTextArea = new JTextArea();
            // Lines wrap at word boundaries, which fits the scroll pane's horizontal scrollbar
            // being disabled; the context text is read-only.
            _contextTextArea.setLineWrap(true);
            _contextTextArea.setAutoscrolls(false);
            _contextTextArea.setWrapStyleWord(true);
            _contextTextArea.setEditable(false);
            _contextTextArea.setBounds(0, 0, 480, 60);
        }

        return _contextTextArea;
    }

    /**
     * Lazy getter for "user dictionary" list.
     */
    public JList getUserDictList() {
        if (_userDictList == null) {
            _userDictList = createList();
            _userDictList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _userDictList.setToolTipText(localize("Select the user dictionary words will be added to when the Add button is pressed."));
            // The list is sized to show one dictionary row at a time.
            _userDictList.setVisibleRowCount(1);
            _userDictList.setBounds(0, 0, 369, 46);
        }

        return _userDictList;
    }

    /**
     * Factory method - create a new button with a localized title.
     */
    public AbstractButton createButton(String title) {
        // Titles pass through localize(), so a subclass override changes every button text.
        JButton retVal = new JButton(localize(title));

        return retVal;
    }

    /**
     * New factory method - Create a new label.
     */
    public JLabel createLabel(String text) {
        JLabel retVal = new JLabel(localize(text));

        // Labels are taken out of focus traversal, so Tab moves only between fields, lists and
        // buttons.
        retVal.setFocusable(false);

        return retVal;
    }

    /**
     * New factory method - Create a new list.
     */
    public JList createList() {
        return new JList();
    }

    /**
     * New factory method - create a new scroll pane to wrap a view.
     */
    public JScrollPane createScrollPaneForView(JComponent view) {
        JScrollPane retVal = new JScrollPane(view);

        // Wide content wraps or is clipped instead of scrolling sideways.
        retVal.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        retVal.setOpaque(true);

        return retVal;
    }

    /**
     * New factory method - Create a new text field.
     */
    public JTextField createTextField() {
        return new JTextField();
    }

    /**
     * Add default components, if any.
     */
    protected void addDefaultComponents() {
        // add labels
        add(getProblemLabel());
        add(getProblemTextField());
        add(getSuggestionsLabel());
        add(getAddWordsToDictLabel());

        // add buttons
        add(getUndoButton());
        add(getIgnoreButton());
        add(getIgnoreAllButton());
        add(getChangeButton());
        add(getChangeAllButton());
        add(getSuggestButton());
        add(getAddButton());
        add(getCancelButton());

        // add fields, lists
        add(getChangeToLabel());
        add(getChangeToField());

        JScrollPane sp = createScrollPaneForView(getSuggestionList());
        // The suggestion list occupies 8,112 at 370 x 70, the user-dictionary list 8,200 at 372 x
        // 49, and the context area runs along the bottom at 8,264 at 483 x 63, ending at y = 327
        // inside the 337-pixel height.
        sp.setBounds(8, 112, 370, 70);
        add(sp);

        sp = createScrollPaneForView(getContextTextArea());
        sp.setBounds(8, 264, 483, 63);
        add(sp);

        sp = createScrollPaneForView(getUserDictList());
        sp.setBounds(8, 200, 372, 49);
        add(sp);
    }

    /**
     * Localize string here.
     */
    protected String localize(String s) {
        // Returns the string unchanged; subclasses can override it to translate labels, buttons
        // and tooltips.
        return s;
    }

    /**
     * Null out layout, add components, sets preferred size.
     */
    private void _init() {
        // With no layout manager, each child must be given explicit bounds, which is why every
        // getter and the scroll panes set them.
        setLayout(null);

        addDefaultComponents();

        // 497 x 337 is the same size MOMCSpellCheckDialogController gives its dialog before
        // packing.
        setPreferredSize(new java.awt.Dimension(497, 337));
    }

    /**
     * Each widget field stays null until its getter is first called.
     */
    private JLabel _problemLabel;
    private JTextField _problemTextField;
    private JLabel _suggestionsLabel;
    private JLabel _addWordsToDictLabel;
    private AbstractButton _undoButton;
    private AbstractButton _ignoreButton;
    private AbstractButton _ignoreAllButton;
    private AbstractButton _changeButton;
    private AbstractButton _changeAllButton;
    private AbstractButton _suggestButton;
    private AbstractButton _addButton;
    private AbstractButton _cancelButton;
    private JLabel _changeToLabel;
    private JTextField _changeToField;
    private JList _suggestionList;
    private JTextArea _contextTextArea;
    private JList _userDictList;
}
