package com.dalnefen.views;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Simple panel essentially made up of a line of buttons
 * sized equally.
 */

public class MOButtonPanel extends JPanel {

    /**
     * Floor in pixels for the preferred width of any AbstractButton, applied by
     * ensureMinimumPreferredWidths.
     */
    public static final int MIN_BUTTON_WIDTH = 80;

    public MOButtonPanel() {
        super();
        _init(null,null);
    }

    public MOButtonPanel( JComponent[] trailingEdgebuttons) {
        super();
        _init(trailingEdgebuttons, null);
    }

    public MOButtonPanel( JComponent[] trailingEdgebuttons, JComponent[] leadingEdgeButtons) {
        super();
        _init(trailingEdgebuttons, leadingEdgeButtons);
    }

    /**
     * Returns the array of buttons added to this panel.
     * The buttons are displayed to the right of the center area.
     *
     * @return the list of buttons, or an empty array if none are set
     */
    public JComponent[] getTrailingEdgeButtons() {
        JComponent[] retVal = _trailingEdgeButtons;
        if( retVal != null ) return retVal;
        // Callers always receive an array, never null, so length checks such as getGridWidth need
        // no null test.
        return new AbstractButton[0];
    }

    /**
     * Sets the buttons this panel should present.
     * The buttons are displayed to the right of the center area.
     *
     * @param buttons are the buttons that the button panel should present.
     */
    public void setTrailingEdgeButtons(JComponent[] buttons) {
        if (buttons != _trailingEdgeButtons) {
            _trailingEdgeButtons = buttons;
            // The panel is rebuilt before the sizes are adjusted; preferred sizes are only changed
            // afterwards and only for a non-null array.
            reconfigureView();
            if( buttons != null ) {
                // The minimum width is raised first so that equalizing then spreads it to every
                // trailing button.
                this.ensureMinimumPreferredWidths(_trailingEdgeButtons);
                MOViewUtilities.equalizeComponentPreferredSize(_trailingEdgeButtons);
            }
        }
    }

    /**
     * Gets the buttons placed to the left of the center area.
     * The first button in the array is the left-most button.
     *
     * @return the list of buttons anchored opposite of the normal trailing edge buttons
     */
    public JComponent[] getLeadingEdgeButtons() {
        JComponent[] retVal = _leadingEdgeButtons;
        if( retVal != null ) return retVal;
        return new AbstractButton[0];
    }

    /**
     * Places a list of buttons to the left of the center area of the panel.
     * The first button in the array is the left-most button.
     *
     * @param buttons are the buttons to set as the leading edge buttons
     */
    public void setLeadingEdgeButtons(JComponent[] buttons) {
        if( buttons != _leadingEdgeButtons) {
            _leadingEdgeButtons = buttons;
            reconfigureView();
            // Unlike trailing buttons, leading buttons get no minimum width.
            if( buttons != null ) MOViewUtilities.equalizeComponentPreferredSize(buttons);
        }
    }

    /**
     * Makes sure that all the buttons in the array are at least a certain width; somewhat arbitrarily
     * they should be atleast 80 pixels wide.  The buttons must be "AbstractButtons" to receive the guarantee.
     *
     * @param buttons are the buttons to make atleast as wide as MIN_BUTTON_WIDTH by setting a stronger preferred size
     */
    public void ensureMinimumPreferredWidths( JComponent[] buttons ) {
        // Throws NullPointerException on a null array; components that are not AbstractButtons
        // keep their preferred size.
        for(int i = 0; i < buttons.length; i++) {
            JComponent comp = buttons[i];
            if( comp instanceof AbstractButton ) {
                Dimension prefSize = comp.getPreferredSize();
                if( prefSize.width < MIN_BUTTON_WIDTH) {
                    prefSize.width = MIN_BUTTON_WIDTH;
                    comp.setPreferredSize(prefSize);
                }
            }
        }
    }

    public Dimension getMaximumSize() {
        // This panels maximum height should be no more than its preferredHeight (a button is either always there, or never there.)
		
        Dimension sz = super.getMaximumSize();
        
        // A maximum size set explicitly wins, and it is not clamped to the preferred height.
        if( isMaximumSizeSet() ) {
            return sz;
        } else {
            Dimension prefSize = getPreferredSize();
            if (sz.height > prefSize.height) {
                sz.height = prefSize.height;
            }
            return sz;
        }
    }

    public Dimension getMinimumSize() {
        // This panels minimum height should be no less than its preferredHeight (a button is always there, or never there.)

        Dimension sz = super.getMinimumSize();

        if (isMinimumSizeSet()) {
            return sz;
        } else {
            Dimension prefSize = getPreferredSize();
            // Min and max are both pinned to the preferred height, so the layout never stretches
            // or squashes the panel vertically.
            if (sz.height < prefSize.height) {
                sz.height = prefSize.height;
            }
            return sz;
        }
    }

    /**
     * The default implementation of this method returns an empty,
     * non-focusable JLabel instance.
     *
     * @return the JComponent instance that should live in the expandable center area of the panel.
     */
    protected JComponent createCenterExpandable() {
        JLabel retVal = new JLabel();
        retVal.setFocusable(false);
        return retVal;
    }

    /**
     * Returns the central component from the panel.
     * createCenterExpandable is called if it has
     * not yet been set.
     *
     * @return a non-null central component
     */
    protected JComponent getCenterExpandable() {
        if( _centerExpandable == null ) {
            _centerExpandable = createCenterExpandable();
        }
        return _centerExpandable;
    }

    /**
     * Gets the width (number of columns) of the view. The "expandable"
     * area is always 1 column wide; each button adds another column.
     *
     * @return the number of columns in the gridBagLayout the container
     * uses.
     */
    protected int getGridWidth() {
        // Example: 2 leading and 3 trailing buttons give 2 + 3 + 1 = 6 columns.
        return this.getLeadingEdgeButtons().length + this.getTrailingEdgeButtons().length + 1;
    }

    protected GridBagConstraints getConstraintsForCenterExpandable() {
        GridBagConstraints gbc = new GridBagConstraints();

        int offset = 0;
        // The center sits in the column just after the last leading button; it is column 0 when
        // there are none.
        if( _leadingEdgeButtons != null ) offset = _leadingEdgeButtons.length;

        gbc.gridx = offset;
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
        gbc.anchor = GridBagConstraints.CENTER;
        // Only the center has a horizontal weight, so all extra width goes to it and the buttons
        // stay at their preferred widths.
        gbc.weightx = 1.0;
        gbc.weighty = 0;

        return gbc;
    }

    protected GridBagConstraints getConstraintsForLeadingButton(int num) {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = num;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        // A 4-pixel gap is kept on the inner side of each leading button, toward the center.
        gbc.insets.right = 4;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        gbc.weighty = 0;

        return gbc;
    }

    protected GridBagConstraints getConstraintsForTrailingButton(int num) {
        GridBagConstraints gbc = new GridBagConstraints();

        // Trailing columns start one past the center. Example: with 2 leading buttons, trailing
        // button 0 sits at column 3.
        int offset = 1;
        if( _leadingEdgeButtons != null ) offset += _leadingEdgeButtons.length;

        gbc.gridx = num + offset;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 0;
        gbc.insets.left = 4;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        gbc.weighty = 0;

        return gbc;
    }

    /**
     * Lays out the current buttons
     * into the panel.
     */
    protected void reconfigureView() {
        JComponent[] trailing = this.getTrailingEdgeButtons();
        JComponent[] leading = this.getLeadingEdgeButtons();

         // Clear what might be in the panel currently:
        removeAll();

         // put the left components in:
        for(int i = 0; i < leading.length; i++) {
            this.add(leading[i], getConstraintsForLeadingButton(i));
        }

         // put the center in:

        this.add(getCenterExpandable(), getConstraintsForCenterExpandable());

         // We place the buttons in a right-to-left fashion;
         // that is the first buttons in the array
         // will be the right-most buttons.

        int idx = 0;
        // Array index idx counts up while column i counts down, so trailing[0] lands in the
        // right-most column.
        for(int i = trailing.length-1; i >= 0; i--) {
            this.add(trailing[idx], getConstraintsForTrailingButton(i));
            idx++;
        }
    }

    /**
     * Restores the placement of the central expandable
     * element of the panel according to the standard
     * method of configuring it.
     */
    protected void restoreCenterExpandable() {
        JComponent centerExpandable = getCenterExpandable();
        // Removing before adding avoids a duplicate child and puts the constraints back to the
        // standard center placement.
        remove(centerExpandable);				
        add(centerExpandable, getConstraintsForCenterExpandable());
    }

    private void _init(JComponent[] trailingEdgebuttons, JComponent[] leadingEdgeButtons) {

         // this is a button panel, so it does
         // not take keyboard focus
        this.setLayout(new GridBagLayout());
        // The GridBagLayout must be installed before reconfigureView adds children with
        // GridBagConstraints.
        this.setFocusable(false);
		
         // we will be taking our parent's colors
        this.setBackground(null);
        // A null color or font makes Swing inherit it from the parent container.
        this.setForeground(null);
        this.setFont(null);

        _leadingEdgeButtons   = leadingEdgeButtons;
        // Nulls are passed through as given here; equalizeComponentPreferredSize has to cope with
        // a null array.
        MOViewUtilities.equalizeComponentPreferredSize(leadingEdgeButtons);

        _trailingEdgeButtons   = trailingEdgebuttons;
        MOViewUtilities.equalizeComponentPreferredSize(trailingEdgebuttons);

        reconfigureView();
    }			 

    /**
     * Throws NullPointerException on a null array.
     */
    private void _removeButtonsFromPanel(JComponent[] buttons) {
        for(int i = 0; i < buttons.length; i++) {
            this.remove(buttons[i]);
        }
    }

    private JComponent _centerExpandable;

    private JComponent[] _leadingEdgeButtons;
    private JComponent[] _trailingEdgeButtons;

}
