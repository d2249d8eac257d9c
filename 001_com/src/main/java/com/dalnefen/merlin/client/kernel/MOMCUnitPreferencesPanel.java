/*
 * Builds a Swing preferences form for unit-of-measure settings: a default resolution, column width
 * and gutter size with unit selectors, two point-size definitions, two pica formats, and crop
 * resampling options. The constructor stores the UI realm first. It then lays out a two-column
 * grid, registers styles and wires the resampling checkbox, in that order, because each widget is
 * built lazily by its getter and most builders read the realm's localizer. Getters return the same
 * instance on later calls, so layout, styling and the listener all act on one shared set of
 * widgets. Two inner panel types arrange a field with its unit widgets in one row, and radio
 * buttons in one column.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOComboBox;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 *
 * MOMCUnitPreferencesPanel hosts graphical view allowing to manipulate default graphical unit of measure
 * options like fonts point size measurement, default graphic resolutions and crop resampling options
 */
public class MOMCUnitPreferencesPanel extends JPanel {
    // Widgets container
    private JCheckBox _allowCropResampleCheckbox;
    /**
     * Each widget field stays null until its getter first builds it, so other code should go
     * through the getters rather than read these fields directly.
     */
    private JComboBox _columnWidthUnits;
    private JTextField _defaultCropResampleRes;
    private JLabel _defaultCropResampleResLabel;
    private JComboBox _defaultCropResampleResUnits;
    private JComboBox _defaultResolutionUnits;
    private JLabel _defaultResolutionLabel;
    private JLabel _dotsPerLabel;
    private JCheckBox _enableCropResampleCheckbox;
    private JComboBox _gutterUnits;
    private JLabel _gutterLabel;
    private JLabel _pointSizeLabel;
    private JLabel _picasLabel;
    private JLabel _columnWidthLabel;
    private JRadioButton _psPointsRadioButton;
    private JRadioButton _traditionalPointsRadioButton;
    private JRadioButton _decimalPicasRadioButton;
    private JRadioButton _picasAndPointsRadioButton;
    private JTextField _columnWidthField;
    private JTextField _defaultResolutionField;
    private JTextField _gutterSizeField;
    // State variables
    private MOUIRealm _realm;

    /**
     * Constructor.
     * @param uiRealm The application UI realm.  Should not be <code>null</code>
     */
    public MOMCUnitPreferencesPanel(MOUIRealm uiRealm) {
        super();
        // All setup runs from here. The realm argument must be non-null because the label,
        // checkbox and radio builders call uiRealm().localizer() while the layout is being added.
        _init(uiRealm);
    }

    /**
    * Returns realm where UI elements in application live
    */
    public MOUIRealm uiRealm() {
        // Holds whatever was passed to the constructor; the create methods read it to localize
        // widget text.
        return _realm;
    }

    /**
     * Lazy getter pattern shared by the getters below: the first call creates and stores the
     * widget, and later calls return the stored one. The widget added to the layout is therefore
     * the same object that is styled and wired elsewhere.
     */
    public JComboBox getColumnWidthUnits() {
        return (this._columnWidthUnits == null)
            ? this._columnWidthUnits = this.createComboBox()
            : this._columnWidthUnits;
    }

    public JComboBox getDefaultResolutionUnits() {
        return (this._defaultResolutionUnits == null)
            ? (this._defaultResolutionUnits = this.createComboBox())
            : this._defaultResolutionUnits;
    }

    public JLabel getDefaultResolutionLabel() {
        return (this._defaultResolutionLabel == null)
            ? (this._defaultResolutionLabel = this.createLabel("Default Resolution:"))
            : this._defaultResolutionLabel;
    }

    /**
     * Used only in the default resolution row; the resampling row builds its own dots label
     * because a Swing component can have only one parent.
     */
    public JLabel getDotsPerLabel() {
        return (this._dotsPerLabel == null)
            ? (this._dotsPerLabel = this.createLabel("dots/"))
            : this._dotsPerLabel;
    }

    public JComboBox getGutterUnits() {
        return (this._gutterUnits == null)
            ? (this._gutterUnits = this.createComboBox())
            : this._gutterUnits;
    }

    public JLabel getGutterLabel() {
        return (this._gutterLabel == null)
            ? (this._gutterLabel = this.createLabel("Gutter:"))
            : this._gutterLabel;
    }

    public JLabel getPointSizeLabel() {
        return (this._pointSizeLabel == null)
            ? (this._pointSizeLabel = this.createLabel("Point Size:"))
            : this._pointSizeLabel;
    }

    public JLabel getPicasLabel() {
        return (this._picasLabel == null)
            ? (this._picasLabel = this.createLabel("Picas:"))
            : this._picasLabel;
    }

    public JLabel getColumnWidthLabel() {
        return (this._columnWidthLabel == null)
            ? (this._columnWidthLabel = this.createLabel("Column Width:"))
            : this._columnWidthLabel;
    }

    /**
     * Radio texts act as localization keys as well as fallback display text, since
     * createRadioButton passes them through the localizer.
     */
    public JRadioButton getPsPointsRadioButton() {
        return (this._psPointsRadioButton == null)
            ? (this._psPointsRadioButton = this.createRadioButton("Postscript Points (72 points/inch)"))
            : this._psPointsRadioButton;
    }

    public JRadioButton getTraditionalPointsRadioButton() {
        return (this._traditionalPointsRadioButton == null)
            ? (this._traditionalPointsRadioButton =
                this.createRadioButton("Traditional Points (72.27 points/inch)"))
            : this._traditionalPointsRadioButton;
    }

    public JRadioButton getDecimalPicasRadioButton() {
        return (this._decimalPicasRadioButton == null)
            ? (this._decimalPicasRadioButton = this.createRadioButton("Decimal Picas"))
            : this._decimalPicasRadioButton;
    }

    public JRadioButton getPicasAndPointsRadioButton() {
        return (this._picasAndPointsRadioButton == null)
            ? (this._picasAndPointsRadioButton = this.createRadioButton("Picas and Points"))
            : this._picasAndPointsRadioButton;
    }

    public JTextField getColumnWidthField() {
        return (this._columnWidthField == null)
            ? (this._columnWidthField = this.createTextField())
            : this._columnWidthField;
    }

    public JTextField getDefaultResolutionField() {
        return (this._defaultResolutionField == null)
            ? (this._defaultResolutionField = this.createTextField())
            : this._defaultResolutionField;
    }

    public JTextField getGutterSizeField() {
        return (this._gutterSizeField == null)
            ? (this._gutterSizeField = this.createTextField())
            : this._gutterSizeField;
    }

    public JCheckBox getAllowCropResample() {
        return (this._allowCropResampleCheckbox == null)
            ? (this._allowCropResampleCheckbox = this.createCheckBox("Permit Crop Resampling"))
            : this._allowCropResampleCheckbox;
    }

    /**
     * Unlike the permit checkbox, which createCheckBox leaves selected, this one is cleared after
     * creation, so resampling starts permitted but not enabled by default.
     */
    public JCheckBox getDefaultEnableCropResamble() {
        if (this._enableCropResampleCheckbox == null) {
            this._enableCropResampleCheckbox = this.createCheckBox("Resample Resolution Enabled by Default");
            this._enableCropResampleCheckbox.setSelected(false);
        }

        return this._enableCropResampleCheckbox;
    }

    public JTextField getDefaultCropResampleResolution() {
        return (this._defaultCropResampleRes == null)
            ? (this._defaultCropResampleRes = this.createTextField())
            : this._defaultCropResampleRes;
    }

    public JComboBox getDefaultCropResampleResolutionUnits() {
        return (this._defaultCropResampleResUnits == null)
            ? (this._defaultCropResampleResUnits = this.createComboBox())
            : this._defaultCropResampleResUnits;
    }

    public JLabel getDefaultCropResampleResolutionLabel() {
        return (this._defaultCropResampleResLabel == null)
            ? (this._defaultCropResampleResLabel = this.createLabel("Resample Resolution:"))
            : this._defaultCropResampleResLabel;
    }

    /**
    * Requests keyboard focus for the default resolution field
    */
    public void requestFocus() {
        // Overrides the panel's own focus request so a caller focusing the panel lands in the
        // default resolution field instead.
        this.getDefaultResolutionField().requestFocus();
    }

    // -- inner classes --
    protected class ComponentWithUnitsPanel extends JPanel {
        /**
         * Two-widget row: the left component fills its cell and its column takes the extra width
         * (weight 1). The right one keeps its preferred size at the west of its cell. Both use
         * 2-pixel vertical and 4-pixel horizontal insets.
         */
        public ComponentWithUnitsPanel(JComponent leftComp, JComponent rightComp) {
            super();
            this.init();

            Insets insets = new Insets(2, 4, 2, 4);
            this.add(leftComp, this.createConstraints(0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 1,
                insets));
            this.add(rightComp, this.createConstraints(1, GridBagConstraints.WEST, GridBagConstraints.NONE, 1,
                insets));
        }
        /**
         * Three-widget row: the middle component has weight 0, so extra width is shared between
         * the cells of the left field and the right selector, while the middle one stays at its
         * preferred size.
         */
        public ComponentWithUnitsPanel(JComponent leftComp, JComponent midComp, JComponent rightComp) {
            super();
            this.init();
            Insets insets = new Insets(2, 4, 2, 4);
            this.add(leftComp, this.createConstraints(0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, 1,
                insets));
            this.add(midComp, this.createConstraints(1, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, insets));
            this.add(rightComp, this.createConstraints(2, GridBagConstraints.WEST, GridBagConstraints.NONE, 1,
                insets));
        }
         /**
          * Four-widget row with a leading label: only the label cell uses the insets argument,
          * falling back to the 2/4 defaults when it is null, and the other three cells always use
          * the defaults. For example, the resampling row passes a left inset of 24 and zero
          * elsewhere, which indents just its label.
          */
         public ComponentWithUnitsPanel(Insets insets, JComponent label, JComponent leftComp, JComponent midComp,
                                        JComponent rightComp) {
            super();
            this.init();

            Insets defInsets = new Insets(2, 4, 2, 4);
            if (insets == null) {
                insets = defInsets;
            }
            // These locals supply the anchor and fill for the label cell: east anchor, no
            // stretching, and weight 0 in the call below.
            int labelColWeight = GridBagConstraints.EAST;
            int labelFillX = GridBagConstraints.NONE;
            this.add(label,
                this.createConstraints(0, labelColWeight, labelFillX, 0, insets));
            int mainCompColWeight = GridBagConstraints.CENTER;
            int mainCompFillX = GridBagConstraints.HORIZONTAL;
            this.add(leftComp,
                this.createConstraints(1, mainCompColWeight, mainCompFillX, 1, defInsets));
            this.add(midComp, this.createConstraints(2, GridBagConstraints.EAST, GridBagConstraints.NONE, 0, defInsets));
            this.add(rightComp,
                this.createConstraints(3, GridBagConstraints.WEST, GridBagConstraints.NONE, 1, defInsets));
        }

        /**
         * Widens the row to at least 240 pixels unless a preferred size was set explicitly. For
         * example, a computed width of 180 becomes 240, while 300 is returned unchanged.
         */
        public Dimension getPreferredSize() {
            Dimension retVal = super.getPreferredSize();
            if (this.isPreferredSizeSet())
                return retVal;
            int minWidth = 240;
            if (retVal.width < minWidth) {
                retVal.width = minWidth;
            }
            return retVal;
        }

        /**
         * Nulling background, foreground and font makes Swing take these values from the parent,
         * so the row follows the styled outer panel.
         */
        private void init() {
            this.setFocusable(false);
            this.setLayout(new GridBagLayout());
            this.setBackground(null);
            this.setForeground(null);
            this.setFont(null);
        }

        /**
         * Builds a single-row constraint at the given column and copies the insets field by field
         * into the constraint's own Insets, so the caller's object is not shared. Weight is an
         * int, so only whole weights such as 0 or 1 are possible.
         */
        private Object createConstraints(int col, int anchor, int fill, int weight, Insets insets) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = col;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = fill;
            gbc.insets.top = insets.top;
            gbc.insets.left = insets.left;
            gbc.insets.bottom = insets.bottom;
            gbc.insets.right = insets.right;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = anchor;
            gbc.weightx = weight;
            gbc.weighty = 0.0;

            return gbc;
        }
    }

    protected class RadioButtonsPanel extends JPanel {
        /**
         * Stacks the given buttons in one column, button i in row i, using the same
         * inherit-from-parent colour and font setup as the row panel.
         */
        public RadioButtonsPanel(JComponent[] buttons) {
            super();
            this.setFocusable(false);
            this.setLayout(new GridBagLayout());
            this.setBackground(null);
            this.setForeground(null);
            this.setFont(null);

            for (int i = 0; i < buttons.length; i++) {
                this.add(buttons[i], this.createConstraints(i));
            }
        }

        /**
         * Zero insets and a baseline-leading anchor left-align the buttons, and weightx 1 lets the
         * column take any extra width.
         */
        private Object createConstraints(int row) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = 0;
            gbc.insets.left = 0;
            gbc.insets.bottom = 0;
            gbc.insets.right = 0;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.BASELINE_LEADING;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;

            return gbc;
        }
    }

    // -- inner classes close --
    protected void addDefaultComponents() {
        // Builds rows 0 to 7 of the grid. Column 0 gets labels only for rows 0 to 4, and every row
        // has an editor in column 1.
        int i = 0;
        int rightMargin = 4;
        int marginTopBottom = 24;
        int defBottomMargin = 2;
        Insets defInsets = new Insets(0, 0, defBottomMargin, rightMargin);
        // Holds one insets entry per row, indexed by i. Rows 0, 2, 3, 4 and 7 end with a 24-pixel
        // gap, and row 0 also starts with one. Rows 1, 5 and 6 keep a 2-pixel gap, and row 6 is
        // indented 24 pixels so the enable checkbox sits under the permit checkbox. Adding a row
        // needs a new entry here, or the index runs past the array.
        Insets[] rowInsets = new Insets[] {
            new Insets(marginTopBottom, 0, marginTopBottom, rightMargin), defInsets,
            new Insets(0, 0, marginTopBottom, rightMargin), new Insets(0, 0, marginTopBottom, rightMargin),
            new Insets(0, 0, marginTopBottom, rightMargin), defInsets,
            new Insets(0, 24, defBottomMargin, rightMargin), new Insets(0, 0, marginTopBottom, rightMargin)
            };
        // A label and the editor for the same row share rowInsets[i], which keeps their baselines
        // and gaps aligned.
        this.add(this.getDefaultResolutionLabel(), this.getFieldLabelConstraints(i, rowInsets[i]));
        i++;
        this.add(this.getColumnWidthLabel(), this.getFieldLabelConstraints(i, rowInsets[i]));
        i++;
        this.add(this.getGutterLabel(), this.getFieldLabelConstraints(i, rowInsets[i]));
        i++;
        this.add(this.getPointSizeLabel(), this.getFieldLabelConstraints(i, rowInsets[i]));
        i++;
        this.add(this.getPicasLabel(), this.getFieldLabelConstraints(i, rowInsets[i]));

        // Resetting i restarts at row 0 for the editor column, so each editor lines up with the
        // label added above for the same index.
        i = 0;
        this.add(new ComponentWithUnitsPanel(this.getDefaultResolutionField(), this.getDotsPerLabel(),
            this.getDefaultResolutionUnits()), this.getFieldEditorConstraints(i, rowInsets[i]));
        i++;
        this.add(new ComponentWithUnitsPanel(this.getColumnWidthField(), this.getColumnWidthUnits()),
            this.getFieldEditorConstraints(i, rowInsets[i]));
        i++;
        this.add(new ComponentWithUnitsPanel(this.getGutterSizeField(), this.getGutterUnits()),
            this.getFieldEditorConstraints(i, rowInsets[i]));
        i++;
        // Row 3 offers the two point definitions and row 4 the two pica formats, each pair in its
        // own RadioButtonsPanel.
        this.add(new RadioButtonsPanel(new JComponent[] {
                    this.getPsPointsRadioButton(), this.getTraditionalPointsRadioButton()
                }), this.getFieldEditorConstraints(i, rowInsets[i]));
        i++;
        this.add(new RadioButtonsPanel(new JComponent[] {
                    this.getDecimalPicasRadioButton(), this.getPicasAndPointsRadioButton()
                }), this.getFieldEditorConstraints(i, rowInsets[i]));
        i++;
        // Rows 5 to 7 have no label in column 0, so the crop resampling controls occupy only the
        // editor column.
        this.add(this.getAllowCropResample(), this.getFieldEditorConstraints(i, rowInsets[i]));
        i++;
        this.add(this.getDefaultEnableCropResamble(), this.getFieldEditorConstraints(i, rowInsets[i]));
        i++;
        // The resampling label sits inside this row rather than in column 0 and is indented by the
        // 24-pixel left inset. A new dots label is created here because the one from
        // getDotsPerLabel already sits in row 0.
        this.add(new ComponentWithUnitsPanel(new Insets(0, 24, 0, 0), this.getDefaultCropResampleResolutionLabel(),
            this.getDefaultCropResampleResolution(), this.createLabel("dots/"),
            this.getDefaultCropResampleResolutionUnits()), this.getFieldEditorConstraints(i, rowInsets[i]));
    }

    protected void configureControlsBehavior() {
        // Action events fire on user clicks or doClick, not on setSelected, so changing the permit
        // checkbox in code leaves the dependent controls in their current enabled state. Those
        // controls start enabled, which matches the permit checkbox starting selected.
        this.getAllowCropResample().addActionListener(new AbstractAction() {
                    public void actionPerformed(ActionEvent ae) {
                        AbstractButton checkbox = (AbstractButton)ae.getSource();
                        boolean isSelected = checkbox.isSelected();

                        // Enabling follows the permit checkbox: clearing it disables the
                        // enable-by-default checkbox, the resolution units selector and the
                        // resolution field together.
                        JCheckBox cb = MOMCUnitPreferencesPanel.this.getDefaultEnableCropResamble();
                        cb.setEnabled(isSelected);

                        JComboBox selector = MOMCUnitPreferencesPanel.this.getDefaultCropResampleResolutionUnits();
                        selector.setEnabled(isSelected);

                        JTextField editor = MOMCUnitPreferencesPanel.this.getDefaultCropResampleResolution();
                        editor.setEnabled(isSelected);
                    }
                });
    }

    /**
     * Registers the panel, its labels and its text fields with the shared style manager by style
     * path. If a call in the block throws MOStyleException, the remaining registrations are
     * skipped and only a stack trace is printed, leaving the panel built but partly styled.
     */
    protected void configureStyle() {
        try {
            MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
            // Each getStyleForPath result is reused for the components that follow until the next
            // path is looked up.
            MOStyleInterface style = sMgr.getStyleForPath("panel");
            style.addComponent(this);
            style = sMgr.getStyleForPath("label");
            style.addComponent(this.getDefaultResolutionLabel());
            style.addComponent(this.getDotsPerLabel());
            style.addComponent(this.getGutterLabel());
            style.addComponent(this.getColumnWidthLabel());
            style.addComponent(this.getPicasLabel());
            style.addComponent(this.getPointSizeLabel());
            style.addComponent(this.getDefaultCropResampleResolutionLabel());
            style = sMgr.getStyleForPath("textfield.control");
            style.addComponent(this.getDefaultResolutionField());
            style.addComponent(this.getColumnWidthField());
            style.addComponent(this.getGutterSizeField());
            style.addComponent(this.getDefaultCropResampleResolution());
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    /**
     * Text is localized with this panel as context. New checkboxes start selected, which
     * getDefaultEnableCropResamble overrides for its own box.
     */
    protected JCheckBox createCheckBox(String text) {
        MOLocalizer l = this.uiRealm().localizer();
        JCheckBox retVal = new JCheckBox(l.localize(this, text));
        retVal.setSelected(true);

        return retVal;
    }

    protected JComboBox createComboBox() {
        // Preferred width is raised to 120 pixels unless it was explicitly set, so a narrow
        // selector still has a usable width; a natural width of 40, for example, becomes 120.
        JComboBox retVal = new MOComboBox() {
                public Dimension getPreferredSize() {
                    Dimension retVal = super.getPreferredSize();

                    if (this.isPreferredSizeSet())
                        return retVal;

                    int minWidth = 120;
                    if (retVal.width < minWidth) {
                        retVal.width = minWidth;
                    }

                    return retVal;
                }
            };
        // Non-editable, so users can only pick from the list.
        retVal.setEditable(false);

        return retVal;
    }

    /**
     * The given text serves as the localization key and is looked up with this panel as context.
     */
    protected JLabel createLabel(String text) {
        MOLocalizer l = this.uiRealm().localizer();
        JLabel retVal = new JLabel(l.localize(this, text));

        return retVal;
    }

    protected JRadioButton createRadioButton(String text) {
        MOLocalizer l = this.uiRealm().localizer();
        JRadioButton retVal = new JRadioButton(l.localize(this, text));

        return retVal;
    }

    /**
     * Fields get at least 60 pixels of preferred width unless a size was set; for example, 20
     * becomes 60.
     */
    protected JTextField createTextField() {
        JTextField retVal = new JTextField() {
            public Dimension getPreferredSize() {
                Dimension retVal = super.getPreferredSize();
                if (this.isPreferredSizeSet()) {
                    return retVal;
                }

                int minWidth = 60;

                if (retVal.width < minWidth) {
                    retVal.width = minWidth;
                }

                return retVal;
            }
        };

        // Trailing alignment puts the text at the right edge in left-to-right layouts.
        retVal.setHorizontalAlignment(JTextField.TRAILING);
        return retVal;
    }

    /**
     * Column 1 constraint: the baseline-leading anchor and no fill keep each editor at its
     * preferred size at the start of its cell, aligned with the baseline of the label in column 0.
     */
    protected Object getFieldEditorConstraints(int row, Insets insets) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = insets.top;
        gbc.insets.left = insets.left;
        gbc.insets.bottom = insets.bottom;
        gbc.insets.right = insets.right;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.BASELINE_LEADING;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;

        return gbc;
    }

    /**
     * Column 0 constraint: the baseline-trailing anchor pushes labels toward their editors. With
     * weightx 1.0 on both columns, extra width is split equally between them.
     */
    protected Object getFieldLabelConstraints(int row, Insets insets) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = insets.top;
        gbc.insets.left = insets.left;
        gbc.insets.bottom = insets.bottom;
        gbc.insets.right = insets.right;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.BASELINE_TRAILING;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;

        return gbc;
    }

    /**
     * The realm must be stored before addDefaultComponents, because that call triggers the lazy
     * getters whose builders read the localizer. Styling and listeners come afterwards so the
     * widgets they touch already exist.
     */
    private void _init(MOUIRealm uiRealm) {
        // setup model variables
        this._realm = uiRealm;

        // -- start constructing views --
        this.setFocusCycleRoot(true); // keyboard traversal stays within this panel
        this.setLayout(new GridBagLayout());

        this.addDefaultComponents();

        // set initial style
        this.configureStyle();

        // configure behavior of default UI components
        this.configureControlsBehavior();
    }
}
