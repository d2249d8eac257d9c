/*
 * Shows one checkbox per spelling-session option listed in OPTION_DESC_MAP, with OK and Cancel
 * buttons below them, in a GridBagLayout. loadOptionsFromSession copies the session's flags into
 * the checkboxes, and storeOptionsToSession writes the checked states back. Checkboxes are created
 * lazily and cached by option code, so loading, storing and layout all share the same instances.
 * The owner attaches its own listeners to the OK and Cancel buttons, and Escape clicks Cancel.
 */
package com.dalnefen.merlin.client.m5SpellCheckUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOButtonPanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;
import com.wintertree.ssce.SpellingSession;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * MOMCSpellCheckOptionsPanel is used to show the end user set of checkboxes
 * that can be used to set session specific options for spelling sessions.
 *
 */
public class MOMCSpellCheckOptionsPanel extends JPanel {
    /**
     * The realm has to be stored in _init before the first button or checkbox is built, because
     * their labels are localized through uiRealm().localizer().
     */
    public MOMCSpellCheckOptionsPanel(MOUIRealm realm) {
        _init(realm);
    }

    /**
     * Returns the UI realm passed to the constructor.
     */
    public MOUIRealm uiRealm() {
        return _realm;
    }

    public AbstractButton getCancelButton() {
        if (_cancelButton == null) {
            // The first call comes from addDefaultComponents through getActionButtonPanel, so
            // later callers that add listeners get the same button that is on screen.
            _cancelButton = createButton("Cancel");
        }

        return _cancelButton;
    }

    public AbstractButton getOkButton() {
        if (_okButton == null) {
            _okButton = createButton("OK");
        }

        return _okButton;
    }

    /**
     * Load options contained in session into option panels.
     */
    public void loadOptionsFromSession(SpellingSession session) {
        // for all option controls
        for (int i = 0; i < OPTION_DESC_MAP.length; i = i + 2) {
            // Even indices of OPTION_DESC_MAP hold the Integer codes and odd indices hold their
            // descriptions, which is why the loop steps by 2.
            Integer optionCode = (Integer) OPTION_DESC_MAP[i];
            boolean optionSet = session.getOption(optionCode);

            JCheckBox optionControl = getOptionControlForCode(optionCode);

            // getOptionControlForCode returns null only when a code has no description in
            // OPTION_DESC_MAP.
            if (optionControl != null) {
                optionControl.setSelected(optionSet);
            }
        }
    }

    /**
     * Stores options that may have been changed by the user to the session.
     */
    public void storeOptionsToSession(SpellingSession session) {
        // for all option controls
        for (int i = 0; i < OPTION_DESC_MAP.length; i = i + 2) {
            Integer optionCode = (Integer) OPTION_DESC_MAP[i];

            JCheckBox optionControl = getOptionControlForCode(optionCode);

            if (optionControl != null) {
                // Only checkboxes that exist are written back, each under the same code that was
                // read in loadOptionsFromSession.
                boolean optionSet = optionControl.isSelected();

                session.setOption(optionCode, optionSet);
            }
        }
    }

    /**
     * Configure key bindings like Esc for Cancel, etc.
     */
    public void configureKeyBindings() {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Escape work while any child has focus; the panel
        // itself is not focusable.
        InputMap  inMap     = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = this.getActionMap();

        // Connect the escape key to the cancel button
        inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        actionMap.put("cancel", new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // doClick runs whatever listeners the owner attached to Cancel, so Escape behaves
                // exactly like pressing the button.
                getCancelButton().doClick();
            }
        });
    }

    /**
     * Configure style.
     */
    public void configureStyle() {
        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.sheet");
            style.addComponent(this);
        } catch (MOStyleException se) {
            // If no style is found for "panel.sheet", the error is only printed and the panel
            // stays unstyled.
            se.printStackTrace();
        }
    }

    /**
     * Implements Component::requestFocus().
     */
    public void requestFocus() {
        // Delegates to the first child, which is the first option checkbox added by
        // addDefaultComponents, because the panel is set non-focusable.
        getComponent(0).requestFocus();
    }

    // Used by getOptionControlForCode() to map options to descriptions
    public static final Object[] OPTION_DESC_MAP = {
            new Integer(1), "Case sensitive spell checking",
            new Integer(2), "Ignore all-caps words (e.g. ASAP)",
            new Integer(4), "Ignore capitalized words (e.g. Canada)",
            new Integer(0x10000), "Ignore domain names (e.g. sample-site.example)",
            new Integer(8), "Ignore words with mixed case (e.g. SuperBase)",
            new Integer(16), "Ignore words that incorporate numbers (e.g. Y2K)",
            new Integer(64), "Report doubled words (e.g. the the)",
            new Integer(0x8000), "Suggest split words"
    };

    // Default panel layout constants
    protected static final int BOTTOM_MARGIN  = 14;
    /**
     * Pixel gaps used as GridBag insets by the two constraint methods.
     */
    protected static final int BUTTON_MARGIN  = 14;
    protected static final int LEFT_MARGIN    = 32;
    protected static final int RIGHT_MARGIN   = 32;
    protected static final int SPACING        = 0;
    protected static final int TOP_MARGIN     = 14;

    /**
     * Add Cancel/OK buttons, etc.
     */
    protected void addDefaultComponents() {
        // add option buttons
        int curRow = 0;

        for (int i = 0; i < OPTION_DESC_MAP.length; i = i + 2) {
            Integer optionCode = (Integer) OPTION_DESC_MAP[i];
            // Each code pair gets its own row, so the eight options fill rows 0 to 7 and curRow
            // ends at 8, the row given to the button panel.
            add(getOptionControlForCode(optionCode), getConstraintsForOptionAtRow(curRow++));
        }

        // add button panel
        add(getActionButtonPanel(), getActionButtonPanelConstraints(curRow));
    }

    protected AbstractButton createButton(String title) {
        // The visible title is passed through the realm's localizer.
        return new JButton(uiRealm().localizer().localize(this, title));
    }

    protected JCheckBox createOptionCheckbox(Integer optionCode, String optionDesc) {
        JCheckBox retVal = new JCheckBox(uiRealm().localizer().localize(this, optionDesc));
        // The component name is the code in decimal, for example "16".
        retVal.setName(optionCode.toString());

        return retVal;
    }

    protected MOButtonPanel getActionButtonPanel() {
        if (_actionButtonPanel == null) {
            // OK comes before Cancel in the button panel.
            _actionButtonPanel = new MOButtonPanel(new JComponent[] { getOkButton(), getCancelButton() });
        }

        return _actionButtonPanel;
    }

    /**
     * Compute and retrieve constraints for button panel.
     */
    protected GridBagConstraints getActionButtonPanelConstraints(int curRow) {
        GridBagConstraints c = new GridBagConstraints();

        c.gridx      = 0;
        c.gridy      = curRow;

        c.gridwidth  = 1;
        c.gridheight = 1;

        c.fill       = GridBagConstraints.BOTH;

        // Both the top and bottom insets are 14 pixels.
        c.insets.top    = BOTTOM_MARGIN;
        c.insets.left   = SPACING;
        c.insets.right  = BUTTON_MARGIN;
        c.insets.bottom = BOTTOM_MARGIN;

        c.ipadx      = 0;
        c.ipady      = 0;

        // weighty 1.0 gives this row all the extra height, while the option rows use 0; together
        // with the SOUTHEAST anchor this keeps the buttons at the bottom right.
        c.anchor     = GridBagConstraints.SOUTHEAST;

        c.weightx    = 1.0d;
        c.weighty    = 1.0d;

        return c;
    }

    /**
     * Calculate and retrieve layout constraints for option checkbox control
     * located at row.
     */
    protected GridBagConstraints getConstraintsForOptionAtRow(int row) {
        GridBagConstraints c = new GridBagConstraints();

        c.gridx      = 0;
        c.gridy      = row;

        c.gridwidth  = 1;
        c.gridheight = 1;

        c.fill       = GridBagConstraints.HORIZONTAL;

        c.insets.top    = SPACING;
        c.insets.left   = LEFT_MARGIN;
        c.insets.right  = RIGHT_MARGIN;
        c.insets.bottom = SPACING;

        c.ipadx      = 0;
        c.ipady      = 0;

        c.anchor     = GridBagConstraints.CENTER;

        c.weightx    = 1.0d;
        // Option rows do not grow vertically; only the button panel row does.
        c.weighty    = 0.0d;

        // last row special case, need extra bottom margin
        int lastRow = OPTION_DESC_MAP.length - 1;

        if (row == lastRow) {
            c.insets.bottom = BOTTOM_MARGIN;
        } else {
            // first row!  top margin added
            if (row == 0) {
                // For row 0 this gives a top inset of 14 and a bottom inset of 0; a middle row
                // such as row 3 keeps 0 on both.
                c.insets.top = TOP_MARGIN;
            }

            if ((row + 1) < lastRow) {
                c.insets.bottom = SPACING;
            }
        }

        return c;
    }

    protected JCheckBox getOptionControlForCode(Integer optionCode) {
        // A cache hit returns at once. On a miss, the even indices are searched for the code, and
        // a checkbox is built and cached only if a description is found. An unknown code returns
        // null and caches nothing, so every later call searches again.
        JCheckBox retVal = (JCheckBox) _optionsByCode.get(optionCode);

        if (retVal == null) {
            String optionDesc = null;

            // look up option description
            for (int j = 0; j < OPTION_DESC_MAP.length; j = j + 2) {
                if (optionCode.equals(OPTION_DESC_MAP[j])) {
                    optionDesc = (String) OPTION_DESC_MAP[j + 1];
                    break;
                }
            }

            // found it?
            if (optionDesc != null) {
                retVal = createOptionCheckbox(optionCode, optionDesc);
                _optionsByCode.put(optionCode, retVal);
            }

            return retVal;
        } else {
            return retVal;
        }
    }

    /**
     * Initializes the panel.  Sets a GridBagLayout, then calls
     * configureStyle(), addDefaultComponents(), configureKeyBindings().
     */
    private void _init(MOUIRealm realm) {
        _realm = realm;

        // Needed before addDefaultComponents, because the constraint objects it passes are
        // GridBagConstraints.
        setLayout(new java.awt.GridBagLayout());

        setFocusable(false);
        // Makes Tab and Shift-Tab cycle among the checkboxes and buttons inside this panel.
        setFocusCycleRoot(true);

        configureStyle();
        addDefaultComponents();
        configureKeyBindings();
    }

    private MOUIRealm         _realm;

    private MOButtonPanel     _actionButtonPanel;
    private AbstractButton    _cancelButton;
    private AbstractButton    _okButton;

    /**
     * Maps an Integer option code to its JCheckBox; filled by getOptionControlForCode.
     */
    private HashMap _optionsByCode = new HashMap();

    // Default option text
    public static final String CASE_SENSITIVE_TEXT        = "Case sensitive spell checking";
    /**
     * These are the same strings as the descriptions in OPTION_DESC_MAP, but the map keeps its own
     * literals, so changing a constant here does not change a checkbox label.
     */
    public static final String IGNORE_ALL_CAPS_TEXT       = "Ignore all-caps words (e.g. ASAP)";
    public static final String IGNORE_CAPITALIZED_TEXT    = "Ignore capitalized words (e.g. Canada)";
    public static final String IGNORE_DOMAIN_NAMES_TEXT   = "Ignore domain names (e.g. sample-site.example)";
    public static final String IGNORE_MIXED_CASE_TEXT     = "Ignore words with mixed case (e.g. SuperBase)";
    public static final String IGNORE_WORDS_WITH_NUMBERS_TEXT   = "Ignore words that incorporate numbers (e.g. Y2K)";
    public static final String REPORT_DOUBLED_TEXT        = "Report doubled words (e.g. the the)";
    public static final String SUGGEST_SPLIT_WORDS_TEXT   = "Suggest split words";
}
