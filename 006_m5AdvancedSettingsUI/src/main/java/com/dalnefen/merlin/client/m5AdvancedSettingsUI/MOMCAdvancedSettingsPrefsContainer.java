/*
 * Builds the Swing panel for the advanced preferences page: a labelled combo box that chooses
 * between two dialog styles, a smaller note beneath it and a divider line, all placed on a
 * GridBagLayout. Construction stores the UI realm, lays out the components and then applies the
 * "panel.prefs" style. The realm must be set first, because labels and items are localized through
 * it. The label, note and selector are each created once, on first request, and cached, so the
 * instances added to the layout are the same ones the getters later return. When a style lookup
 * fails, the error is printed and the component is left unstyled.
 */
package com.dalnefen.merlin.client.m5AdvancedSettingsUI;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOComboBox;
import com.dalnefen.views.MOLabel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MOMCAdvancedSettingsPrefsContainer extends JPanel {

    public static final String SLIDE_DOWN_SHEET_TEXT = "Slide Down Sheet (pauses current window only)";
    public static final String MODAL_DIALOG_TEXT = "Traditional Dialog (pauses entire application)";

    public static final String SHEET_TYPE_LABEL_TEXT = "Dialog Type:";
    public static final String SHEET_TYPE_NOTE_LABEL_TEXT = "(takes effect on next connection)";

    protected static final int LINE_GAP = 16;
    protected static final int HORIZONTAL_INSET = 20;

    protected static final int LABEL_HORIZONTAL_INSET = 128;
    protected static final int SELECTOR_HORIZONTAL_INSET = 128;

    /**
     * Pairs a localized display name with a numeric sheet type code; the combo box shows the name
     * through toString, while listeners read the code through getValue.
     */
    public static class SheetTypeItem {

        private String _name;
        private Number _value;


        public SheetTypeItem(String name, Number value) {
            _name = name;
            _value = value;
        }

        public Number getValue() {
            return _value;
        }

        public String toString() {
            return _name;
        }

        // override default hash code & equals in order to behave predictably when given spurious models
        public int hashCode() {
            // Equal items always carry equal values, so hashing on the int value stays consistent
            // with equals; a null value throws here.
            return _value.intValue();
        }

        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof SheetTypeItem)) {
                return false;
            }
            // Both the code and the display name must match, so items rebuilt by createSheetTypes
            // compare equal to those already in a model. Number.equals also requires the same
            // class, so an Integer 0 never equals a Long 0.
            if (getValue().equals(((SheetTypeItem)other).getValue()) && toString().equals(other.toString())) {
                return true;
            }
            return false;
        }
    }

    private MOUIRealm _realm;


    private JComponent _spacer;

    private JLabel _sheetTypeLabel;
    private JLabel _sheetTypeNoteLabel;

    private JComboBox _sheetTypeSelector;

    /**
     * The combo box's minimum size falls back to its preferred size, so GridBagLayout, which uses
     * minimum sizes when space runs short, does not squeeze it narrower than its preferred width.
     */
    private static class _SheetTypeSelector extends MOComboBox {

        public _SheetTypeSelector(Object[] items) {
            super(items);
        }

        public Dimension getMinimumSize() {
            Dimension retVal = super.getMinimumSize();
            // An explicit setMinimumSize still wins; only the default minimum is replaced.
            if (!isMinimumSizeSet()) {
                retVal = getPreferredSize();
            }
            return retVal;
        }

    }


    public MOMCAdvancedSettingsPrefsContainer(MOUIRealm uiRealm) {
        super();
        _init(uiRealm);
    }

    public MOUIRealm uiRealm() {
        return _realm;
    }

    public SheetTypeItem[] createSheetTypes() {
        MOLocalizer localizer = uiRealm().localizer();
        // Each call builds new items: code 0 for the slide-down sheet and code 1 for the
        // traditional dialog, with names localized through the realm.
        SheetTypeItem[] items = {
            new SheetTypeItem(localizer.localize(this, SLIDE_DOWN_SHEET_TEXT), new Integer(0)),
            new SheetTypeItem(localizer.localize(this, MODAL_DIALOG_TEXT), new Integer(1))
        };
        return items;
    }

    public JComboBox getSheetTypeSelector() {
        // Created on first use; later calls return the same instance, even after a caller has
        // replaced its model.
        if (_sheetTypeSelector == null) {
            _sheetTypeSelector = createSelector(createSheetTypes());
        }
        return _sheetTypeSelector;
    }

    public JLabel getSheetTypeSelectorLabel() {
        if (_sheetTypeLabel == null) {
            _sheetTypeLabel = createLabel(SHEET_TYPE_LABEL_TEXT);
        }
        return _sheetTypeLabel;
    }

    public JLabel getSheetTypeNoteLabel() {
        if (_sheetTypeNoteLabel == null) {
            _sheetTypeNoteLabel = createSmallFontLabel(SHEET_TYPE_NOTE_LABEL_TEXT);
        }
        return _sheetTypeNoteLabel;
    }

    public void configureStyle() {
        try {
            // A failure is only printed, so the panel is still built without the shared prefs
            // style.
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.prefs");
            style.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    protected void addDefaultComponents() {

        // Row 0 holds two invisible spacers, in columns 1 and 2, that give each column a preferred
        // width of 128 pixels.
        int row = 0;

        add(createHorizontalSpacer(), createSpacerConstraints(1, row));
        add(createHorizontalSpacer(), createSpacerConstraints(2, row));
        ++row;

        // Row 1 gets no components, so the label and selector land on row 2, the note on row 3 and
        // the divider on row 4.
        ++row;

        // A line gap of 0 keeps the note directly under the selector; the note itself uses the
        // default 16-pixel gap below it.
        add(getSheetTypeSelectorLabel(), createSelectorLabelConstraints(row, 0));
        add(getSheetTypeSelector(), createSelectorConstraints(row, 0));
        ++row;

        add(getSheetTypeNoteLabel(), createSelectorConstraints(row));
        ++row;

        add(createDividerLine(), createDividerConstraints(row));
        ++row;

    }

    protected JComponent createDividerLine() {
        JComponent retVal = new JPanel();

        // At 2 pixels tall it draws as a thin rule; the HORIZONTAL fill in its constraints
        // stretches it across both columns.
        retVal.setPreferredSize(new Dimension(8,2));
        retVal.setMinimumSize(new Dimension(8,2));

        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.prefs.divider");
            style.addComponent(retVal);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
        return retVal;
    }


    protected JLabel createLabel(String text) {
        MOUIRealm realm = uiRealm();
        JLabel label = new MOLabel(realm.localizer().localize(this, text));
        label.setFocusable(false);
        return label;
    }

    protected JLabel createSmallFontLabel(String text) {
        JLabel retVal = createLabel(text);
        Font font = retVal.getFont();
        // The font is two points smaller than the label's current size, so 12 becomes 10; the
        // small-text style is applied afterwards.
        font = font.deriveFont((float)(font.getSize() - 2));
        retVal.setFont(font);
        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("label.smalltext");
            style.addComponent(retVal);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }

        return retVal;
    }

    protected JComboBox createSelector(Object[] items) {
        return new _SheetTypeSelector(items);
    }


    protected JComponent createHorizontalSpacer() {
        JComponent retVal = new JPanel();

        // Clearing the background and foreground lets the spacer inherit its parent's colors.
        retVal.setBackground(null);
        retVal.setForeground(null);
        retVal.setFocusable(false);

        Dimension prefSize = new Dimension(SELECTOR_HORIZONTAL_INSET, LINE_GAP);
        retVal.setPreferredSize(prefSize);

        // The minimum of 32 lets a column shrink from 128 down to 32 pixels when the panel is
        // smaller than its preferred size.
        retVal.setMinimumSize(new Dimension(32,LINE_GAP));

        return retVal;
    }


    protected Object createDividerConstraints(int row) {

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.insets.top = 0;
        gbc.insets.left = SELECTOR_HORIZONTAL_INSET;
        gbc.insets.bottom = LINE_GAP;
        gbc.insets.right = SELECTOR_HORIZONTAL_INSET;

        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;

        gbc.weightx = 0;
        gbc.weighty = 0;

        return gbc;
    }

    protected Object createSpacerConstraints(int col, int row) {

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = col;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.bottom = 0;
        gbc.insets.right = 0;

        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;

        gbc.weightx = 0;
        gbc.weighty = 0;

        return gbc;
    }


    protected Object createSelectorConstraints(int row) {
        return createSelectorConstraints(row, LINE_GAP);
    }

    protected Object createSelectorConstraints(int row, int lineGap) {

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 2;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.insets.top = 0;
        gbc.insets.left = 2;
        // This sets the space below the cell; callers pass 0 to stack the next row tightly.
        gbc.insets.bottom = lineGap;
        gbc.insets.right = SELECTOR_HORIZONTAL_INSET;

        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_START;

        // Weight 1 makes column 2 take all extra horizontal space, because every other constraint
        // in this panel uses weight 0.
        gbc.weightx = 1;
        gbc.weighty = 0;

        return gbc;
    }


    protected Object createSelectorLabelConstraints(int row) {
        return createSelectorLabelConstraints(row, LINE_GAP);
    }

    protected Object createSelectorLabelConstraints(int row, int lineGap) {

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // No fill and a LINE_END anchor right-align the label against the selector, with a
        // 128-pixel left margin and a 2-pixel gap before column 2.
        gbc.fill = GridBagConstraints.NONE;

        gbc.insets.top = 0;
        gbc.insets.left = SELECTOR_HORIZONTAL_INSET;
        gbc.insets.bottom = lineGap;
        gbc.insets.right = 2;

        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_END;

        gbc.weightx = 0;
        gbc.weighty = 0;

        return gbc;
    }

    private void _init(MOUIRealm realm) {
        // The realm is set before addDefaultComponents, which localizes text through uiRealm().
        _realm = realm;

        setLayout(new GridBagLayout());

        addDefaultComponents();
        configureStyle();
    }
}
