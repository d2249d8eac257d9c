package com.dalnefen.merlin.client.m5CorrectionsUI;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
    The default UI for allowing the user to enter a correction.
 */
public 
class MOMCCorrectionsPanel 
    extends JPanel
{
    ///////////////////////////////////////
    //  INNER CLASSES
    ///////////////////////////////////////
    public
    static
    class AppendOrPrependPanel
        extends JPanel
    {
        ///////////////////////////////////////
        //  CONSTANTS
        ///////////////////////////////////////
        /** Constant for the text of the select prepend data button */
        public static final String PREPEND_DATA_TEXT = "Insert this correction before any existing data.";
        
        /** Constant for the text of the select append data button */
        public static final String APPEND_DATA_TEXT = "Append this correction following any existing data.";
        
        /** Constant for the text of the overwrite button */
        public static final String REPLACE_DATA_TEXT = "Use this correction text to replace any existing data.";
        ///////////////////////////////////////
        //  INSTANCE DATA
        ///////////////////////////////////////
        /** Button group containing all the buttons */
        private ButtonGroup _buttonGroup;
        
        /** UI realm used by this panel */
        private MOUIRealm _uiRealm;
        
        /** Prepend data button */
        private JRadioButton _prependButton;
        
        /** Append data button */
        private JRadioButton _appendButton;
             
        /** Replace button that overwrites any existing data */
        private JRadioButton _replaceButton;
        ///////////////////////////////////////
        //  ACCESSORS
        ///////////////////////////////////////
        /** UI realm used by this panel */
        public MOUIRealm uiRealm() {
            return _uiRealm;
        }
        
        /** Append button */
        public JRadioButton getAppendButton() {
            if (_appendButton == null) {
                // The labels go through the realm's localizer, so uiRealm must be set before any
                // button getter runs; the constructor assigns it first.
                _appendButton = _createRadioButton(uiRealm().localizer().localize(this, APPEND_DATA_TEXT));
            }
            return _appendButton;
        }
        
        /** Prepend button */
        public JRadioButton getPrependButton() {
            if (_prependButton == null) {
                _prependButton = _createRadioButton(uiRealm().localizer().localize(this, PREPEND_DATA_TEXT));
            }
            return _prependButton;
        }
        
        /** Replace button */
        public JRadioButton getReplaceButton() {
            if (_replaceButton == null) {
                _replaceButton = _createRadioButton(uiRealm().localizer().localize(this, REPLACE_DATA_TEXT));
            }
            return _replaceButton;
        }
        
        ///////////////////////////////////////
        //  CONSTRUCTORS
        ///////////////////////////////////////
        /**
            Creates an instance of this class connected to the supplied
            U/I realm.
        */
        public AppendOrPrependPanel(MOUIRealm uiRealm) {
            super();
            _uiRealm = uiRealm;
            
            // A null background and foreground let the colors of the parent show through, and the
            // radio buttons are made non-opaque to match.
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.setFocusable(false);
            this.setBackground(null);
            this.setForeground(null);
            
            this.add(getPrependButton());
            this.add(getAppendButton());
            this.add(getReplaceButton());
            // The button group makes the three choices mutually exclusive; none is selected
            // initially, so callers must handle the case where nothing has been chosen.
            _buttonGroup = new ButtonGroup();
            _buttonGroup.add(getPrependButton());
            _buttonGroup.add(getAppendButton());
            _buttonGroup.add(getReplaceButton());            
        }
        
       ///////////////////////////////////////
        //  HELPER METHODS
        ///////////////////////////////////////
        private
        JRadioButton
        _createRadioButton(String label)
        {
            JRadioButton retVal = new JRadioButton(label);
            retVal.setOpaque(false);
            
            return retVal;
        }
    }
    
    ///////////////////////////////////////
    //  CONSTANTS
    ///////////////////////////////////////
    /** Constant for the text of the Apply button */
    public static final String APPLY_TEXT = "Apply";
    
    /** Constant for the text of the Cancel button */
    public static final String CANCEL_TEXT = "Cancel";

    
    /** Constant for the text of the shortcut associated with the Apply button */
    public static final String SHORTCUT_TEXT = "Shortcut";
    
    ///////////////////////////////////////
    //  INSTANCE DATA
    ///////////////////////////////////////
    /** UI realm used by this form */
    private MOUIRealm _uiRealm;
    
    /** Editor used to enter text */
    private JScrollPane _editorContainer;

    
    /** Cancel button */
    private JButton _cancelButton;
    
    /** Apply button */
    private JButton _applyButton;
    
    /** Prompt label */
    private JLabel _promptLabel;
    
    /** Panel for the append/prepend and related buttons */
    private AppendOrPrependPanel _appendPrependPanel;
    
    /** Keystroke associated with the apply action */
    private KeyStroke _applyKeystroke;
    
    ///////////////////////////////////////
    //  ACCESSORS
    ///////////////////////////////////////
    /** UI realm used by this form */
    public MOUIRealm uiRealm() {
        return _uiRealm;
    }
    
    /** Apply button */
    public AbstractButton getApplyButton() {
        if (_applyButton == null) {
            MOLocalizer l = uiRealm().localizer();
            
            _applyButton = createButton(l.localize(this, APPLY_TEXT));
            // The Apply button takes the preferred size of Cancel so the pair lines up evenly;
            // this builds Cancel first when it does not yet exist.
            _applyButton.setPreferredSize(getCancelButton().getPreferredSize());
        }
        return _applyButton;
    }
    
    /** Cancel button */
    public AbstractButton getCancelButton() {
        if (_cancelButton == null) {
            _cancelButton = createButton(uiRealm().localizer().localize(this, CANCEL_TEXT));            
        }
        return _cancelButton;
    }    
    
    /** Editor scroll pane */
    public JScrollPane getEditorContainer() {
        if (_editorContainer == null) {
            // Words wrap and horizontal scrolling is off, so long corrections flow down and scroll
            // vertically only.
            JTextArea editor = new JTextArea();
            
            editor.setBorder(new EmptyBorder(0, 4, 0, 4));
            editor.setWrapStyleWord(true);
            editor.setLineWrap(true);
            _editorContainer = new JScrollPane(editor);
            _editorContainer.setFocusable(false);
            _editorContainer.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            _editorContainer.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            // The preferred size of 500 by 400 sets the initial editor area; the grid layout gives
            // it all extra vertical space through weighty 1.0.
            _editorContainer.setPreferredSize(new Dimension(500, 400));
        }    
        return _editorContainer;
    }
    /** Editor used to enter text */
    public JTextArea getEditor() {
        // This cast holds because getEditorContainer always wraps a JTextArea as the viewport
        // view.
        return (JTextArea)getEditorContainer().getViewport().getView();
    }
    
    /** Prompt label */
    public JLabel getPromptLabel() {
        if (_promptLabel == null) {
            _promptLabel = new JLabel();
            _promptLabel.setFocusable(false);
        }
        return _promptLabel;
    }
    
    /** Append/prepend panel */
    public AppendOrPrependPanel getAppendOrPrependPanel() {
        if (_appendPrependPanel == null) {
            _appendPrependPanel = new AppendOrPrependPanel(uiRealm());
        }
        return _appendPrependPanel;
    }
     
    ////////////////////////////////////
    // Overrides javax.swing.JComponent
    ////////////////////////////////////
    /** Sets focus to the text entry area */
    public void requestFocus() {
        // The panel cannot take focus itself, so focus requests pass on to the text area.
        getEditor().requestFocus();
    }
    ///////////////////////////////////////
    //  CONSTRUCTORS
    ///////////////////////////////////////
    /**
        Creates an instance of this class connected to the supplied
        U/I realm.
    */
    public MOMCCorrectionsPanel(MOUIRealm uiRealm) {
        super();
        
        _init(uiRealm);
    }
    
    ///////////////////////////////////////
    //  HELPER METHODS
    ///////////////////////////////////////
    /** Adds the default set of components */
    protected void addDefaultComponents() {
        // Grid rows fix the visual order regardless of the order of adding: prompt 0, choice panel
        // 1, editor 2, buttons 4.
        add(getAppendOrPrependPanel(), getAppendOrPrependPanelConstraints());
        add(getApplyButton(), getApplyButtonConstraints());
        add(getCancelButton(), getCancelButtonConstraints());
        add(getEditorContainer(), getEditorConstraints());
        add(getPromptLabel(), getPromptConstraints()); 
    }
    
    /**
        Configures the key bindings on the panel.
     */
    protected 
    void 
    configureKeyBindings() 
    {
        final String applyMsg = "apply";
        final String cancelMsg = "cancel";
        // Bindings apply while any child has focus, so Escape and the shortcut work from inside
        // the text area.
        InputMap map = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), cancelMsg);
        // Plain Enter is left for new lines in the editor; apply needs Enter with the menu
        // shortcut modifier.
        map.put(getApplyButtonKeyStroke(), applyMsg);
        ActionMap actionMap = getActionMap();
        // The actions just click the buttons, so any listeners attached to Apply and Cancel handle
        // keyboard use too.
        actionMap.put(cancelMsg, new _CancelAction());
        actionMap.put(applyMsg, new _ApplyAction());
    }
    
    /**
        Configures the styles on this form.
     */
    protected 
    void 
    configureStyle() 
    {
        MOStyleManager styleMgr;
        MOStyleInterface style;
        try {
            styleMgr = MOStyleManager.sharedStyleManager();
            
            style = styleMgr.getStyleForPath("panel.sheet");
            style.addComponent(this);
            
            style = styleMgr.getStyleForPath("scrollpane");
            style.addComponent(getEditorContainer());
            
            style = styleMgr.getStyleForPath("textfield.jtextarea");
            style.addComponent(getEditor());
        }
        catch(MOStyleException se) {
            // Style failures are printed and ignored; the panel still builds, using default look.
            se.printStackTrace();
        }        
    } 
    
    /** Customized button creation method */
    protected
    JButton
    createButton(String text)
    {
        // Horizontal margins are raised to at least 12 pixels on each side, for example a margin
        // of 2 becomes 12; larger margins are kept.
        JButton retVal = new _TestButton(text);
        Insets margin = retVal.getMargin();
        int hMargin = 12;
        if (margin.left < hMargin) {
            margin.left = hMargin;
        }
        if (margin.right < hMargin) {
            margin.right = hMargin;
        }
        retVal.setMargin(margin);
        
        return retVal;
    }
    
    
    ////////////////////////////////////
    // Returns the constraints for various components
    ////////////////////////////////////
    /** Constraints for append panel */
    protected 
    Object
    getAppendOrPrependPanelConstraints() 
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 8;
        gbc.insets.left = 20;
        gbc.insets.bottom = 4;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        
        return gbc;    
    }
    
    /** Constraints for the apply button */
    protected 
    Object
    getApplyButtonConstraints() 
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.left = 4;
        gbc.insets.bottom = 4;
        gbc.insets.right = 8;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        
        return gbc;    
    }
    
    /**
     * Returns the key stroke used to trigger the apply action.
     */
    protected
    KeyStroke
    getApplyButtonKeyStroke()
    {
        if (_applyKeystroke == null) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            // Enter with the platform menu modifier, for example Ctrl on Windows or Command on
            // macOS.
            _applyKeystroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, toolkit.getMenuShortcutKeyMask(), false);
        }
        return _applyKeystroke; 
    }
    
    /** Constraints for the cancel button */
    protected 
    Object
    getCancelButtonConstraints() 
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.left = 4;
        gbc.insets.bottom = 4;
        gbc.insets.right = 4;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.EAST;
        // Cancel takes all the spare width in its cell and anchors east, pushing Cancel and Apply
        // together against the right edge.
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        
        return gbc;    
    }
    
    /** Constraints for the editor scroller */
    protected 
    Object
    getEditorConstraints() 
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 4;
        gbc.insets.left = 0;
        gbc.insets.bottom = 4;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        
        return gbc;    
    }
    
    /** Constraints for the prompt label */
    protected 
    Object
    getPromptConstraints() 
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 8;
        gbc.insets.left = 10;
        gbc.insets.bottom = 4;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        
        return gbc;    
    }
    
    ///////////////////////////////////////
    //  PRIVATE METHODS
    ///////////////////////////////////////
    /** Initializes instance data of this instance */
    private 
    void 
    _init(MOUIRealm uiRealm) 
    {
        _uiRealm = uiRealm;
        this.setOpaque(true);
        this.setFocusable(false);
        // A focus cycle root keeps Tab traversal within this panel's own children.
        this.setFocusCycleRoot(true);
        this.setLayout(new GridBagLayout());
        
        // Layout is set before children are added and configureStyle builds the editor first;
        // subclasses overriding these hooks run before instance fields of the subclass are
        // initialized.
        configureKeyBindings();
        configureStyle();
        addDefaultComponents();
    }
    
    ///////////////////////////////////////
    //  INNER CLASSES
    ///////////////////////////////////////
    /** Class for "apply" action */
    private
    class _ApplyAction
        extends AbstractAction
    {
        ////////////////////////////////////
        // Overrides javax.swing.AbstractAction
        ////////////////////////////////////
        public
        void
        actionPerformed(ActionEvent ae)
        {
            // doClick fires the button's action listeners just as a real press would, even though
            // the action itself holds no logic.
            getApplyButton().doClick();
        }
    }
    
    /** Class for "cancel" action */
    private
    class _CancelAction
        extends AbstractAction
    {
        ////////////////////////////////////
        // Overrides javax.swing.AbstractAction
        ////////////////////////////////////
        public
        void
        actionPerformed(ActionEvent ae)
        {
            getCancelButton().doClick();
        }
    }
    
    /** Simple button that allows setting margins */
    private 
    static 
    class _TestButton
        extends JButton
    {
        ////////////////////////////////////
        // Constructors
        ////////////////////////////////////
        /** Creates a new instance with the given text */
        public _TestButton(String label) {
            super(label);
        }
        
        ////////////////////////////////////
        // Overrides javax.swing.AbstractButton
        ////////////////////////////////////
        public 
        void 
        setMargin(Insets margin) 
        {
            super.setMargin(margin);
        }        
    }
}
