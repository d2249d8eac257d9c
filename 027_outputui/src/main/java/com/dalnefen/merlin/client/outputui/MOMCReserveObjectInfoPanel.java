/*
 * Builds a Swing panel for reserving a selection. It adds an OK/Cancel pair, an icon, a title and
 * a small grid to the inherited message panel; the grid holds a "Reserve until" checkbox beside a
 * date spinner, and a "Reserved by" label beside a user-name label. Each component is built on the
 * first call to its getter and cached, so every caller gets the same instance. The constructor
 * runs _init, which stores the realm before any component is built, because every piece of visible
 * text is localized through that realm. Callers read the result back through getDate and getUser.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCDate;
import com.dalnefen.views.MODateSpinner;
import com.dalnefen.views.MOMessagePanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class MOMCReserveObjectInfoPanel extends MOMessagePanel
{
    // CONSTANTS
    public static final String CANCEL_BUTTON_TEXT = "Cancel";

    public static final String OK_BUTTON_TEXT = "OK";

    public static final String RESERVE_CHECKBOX_TEXT = "Reserve until:";

    public static final String RESERVED_BY_TEXT = "Reserved by:";

    public static final String TITLE_TEXT = "Reserve Selection";

    // INSTANCE VARIABLES
    // all components are lazily instantiated
    private AbstractButton _cancelButton;

    /**
     * Stays false until _init has stored the realm, so addDefaultComponents adds nothing before
     * then; the components it builds need the realm to localize their text.
     */
    private boolean _initialized;

    /**
     * Right inset in pixels between the "Reserved by" label and the user-name label; null means
     * getReservedLabelToFieldGap falls back to 6.
     */
    private Number _labelToFieldGap;

    private AbstractButton _okButton;

    private JCheckBox _reserveCheckbox;

    private JLabel _reservedByField; // user name label

    private JLabel _reservedByLabel; // 'Reserved by:' label

    private MODateSpinner _reserveSpinner;

    /**
     * Supplies the localizer used for the title and for all button, checkbox and label text.
     */
    private MOUIRealm _realm;



    // METHODS
    public MOMCReserveObjectInfoPanel(MOUIRealm uiRealm)
    {
        super();

        // store ivars
        _init(uiRealm);

        return;
    }


    public MOUIRealm uiRealm()
    {
        return _realm;
    }


    /**
     * Wraps the spinner's current value, cast to Date, in a new MOMCDate; it does not look at the
     * checkbox, so a date comes back even when the box is unchecked and the spinner disabled.
     */
    public MOMCDate getDate()
    {
        return new MOMCDate((Date)getReserveDateSpinner().getValue());
    }


    /**
     * Returns whatever text the user-name label holds, which starts as the localized "USER".
     */
    public String getUser()
    {
        return getReservedByField().getText();
    }


    // GETTERS
    public AbstractButton getCancelButton()
    {
        if (_cancelButton == null)
        {
            _cancelButton = createButton(CANCEL_BUTTON_TEXT);
        }
        return _cancelButton;
    }


    public AbstractButton getOkButton()
    {
        if (_okButton == null)
        {
            _okButton = createButton(OK_BUTTON_TEXT);
        }
        return _okButton;
    }


    public JCheckBox getReserveCheckBox()
    {
        if (_reserveCheckbox == null)
        {
            // The box starts selected, so a reservation date is offered by default.
            _reserveCheckbox = new JCheckBox(uiRealm().localizer().localize(this, RESERVE_CHECKBOX_TEXT));
            _reserveCheckbox.setSelected(true);
            _reserveCheckbox.setHorizontalAlignment(SwingConstants.TRAILING);
            _reserveCheckbox.setMargin(new Insets(0, 0, 0, 0));
            _reserveCheckbox.setHorizontalTextPosition(SwingConstants.TRAILING);
            // Keeps the spinner's enabled state in step with the box. Only user clicks fire an
            // ActionEvent; setSelected called from code does not, so such code must also enable or
            // disable the spinner itself.
            _reserveCheckbox.addActionListener(
                                               new ActionListener()
                                               {
                                                   public void actionPerformed(ActionEvent ae)
                                                   {
                                                       JCheckBox cb = (JCheckBox)ae.getSource();
                                                       getReserveDateSpinner().setEnabled(cb.isSelected());
                                                   }
                                               });
        }
        return _reserveCheckbox;
    }


    public MODateSpinner getReserveDateSpinner()
    {
        if (_reserveSpinner == null)
        {
            _reserveSpinner = new MODateSpinner();
        }
        return _reserveSpinner;
    }


    public JLabel getReservedByLabel()
    {
        if (_reservedByLabel == null)
        {
            _reservedByLabel = createLabel(RESERVED_BY_TEXT);
            _reservedByLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        }
        return _reservedByLabel;
    }


    public JLabel getReservedByField()
    {
        if (_reservedByField == null)
        {
            // Built with createLabel like the "Reserved by" label, so it is not focusable and gets
            // the same "label.reservedby" style.
            _reservedByField = createLabel("USER");
        }
        return _reservedByField;
    }


    public void configureKeyBindings()
    {
        // The WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map makes the binding active while any component
        // inside this panel has focus, not just the panel itself.
        InputMap map = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getActionMap().put("cancel",
                           new AbstractAction()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // doClick runs the Cancel button's own listeners, so Escape and a mouse click on
                // Cancel take the same path.
                getCancelButton().doClick();
            }
        });
        return;
    }


    // ACCESSORS
    public Number getReservedLabelToFieldGap()
    {
        // The gap is read only when getReservedByLabelConstraints runs, which happens while the
        // grid is built during construction. A gap set later has no effect on the grid already
        // laid out.
        return _labelToFieldGap == null ? new Integer(6) : _labelToFieldGap;
    }


    public void setReservedLabelToFieldGap(Number gap)
    {
        _labelToFieldGap = gap;
        return;
    }


    public void configureStyle()
    {
        // The panel style is applied after the superclass styling. If the lookup or addComponent
        // throws MOStyleException, the stack trace is printed and construction goes on with only
        // the superclass styling.
        super.configureStyle();

        try
        {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.reserveobject");
            style.addComponent(this);
        }
        catch (MOStyleException se)
        {
            se.printStackTrace();
        }

        return;
    }


    // SUPPORT
    protected AbstractButton createButton(String text)
    {
        return new JButton(uiRealm().localizer().localize(this, text));
    }


    protected JLabel createLabel(String text)
    {
        // Labels are not focusable, so keyboard focus moves only among the checkbox, spinner and
        // buttons.
        JLabel retVal = new JLabel(uiRealm().localizer().localize(this, text));

        retVal.setFocusable(false);

        try
        {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("label.reservedby");
            style.addComponent(retVal);
        }
        catch (MOStyleException se)
        {
            se.printStackTrace();
        }

        return retVal;
    }


    protected Icon createReserveIcon()
    {
        // Resolves the image relative to the runtime class, so a subclass in another package looks
        // for ReservedIcon64.png next to itself.
        return new ImageIcon(this.getClass().getResource("ReservedIcon64.png"));
    }


    protected JComponent createReserveUntilPanel()
    {
        JPanel retVal = new JPanel();

        // Null background, foreground and font make the inner panel take these values from its
        // parent, so it blends into the message panel.
        retVal.setBackground(null);
        retVal.setForeground(null);
        retVal.setFont(null);
        retVal.setFocusable(false);

        retVal.setLayout(new GridBagLayout());

        // Two-column grid: row 0 holds the checkbox and spinner, row 1 holds the "Reserved by"
        // label and the user name, so the labels in column 0 line up above each other.
        retVal.add(getReserveCheckBox(), getReserveCheckBoxConstraints());
        retVal.add(getReserveDateSpinner(), getReserveDateSpinnerConstraints());

        retVal.add(getReservedByLabel(), getReservedByLabelConstraints());
        retVal.add(getReservedByField(), getReservedByFieldConstraints());

        return retVal;
    }


    protected Object getReserveCheckBoxConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // Cell (0,0), with a 4-pixel gap to the spinner on its right and a 4-pixel gap to the row
        // below.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.right = 4;
        gbc.insets.bottom = 4;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        return gbc;
    }


    protected Object getReserveDateSpinnerConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // Cell (1,0); fill NONE keeps the spinner at its preferred width, anchored to the leading
        // edge.
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        gbc.insets.bottom = 4;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 0;
        gbc.weighty = 0;
        return gbc;
    }


    protected Object getReservedByFieldConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // Cell (1,1), under the spinner, stretched to the column's width.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 0;
        gbc.weighty = 0;
        return gbc;
    }


    protected Object getReservedByLabelConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        // Cell (0,1); with no gap set, the right inset is 6, leaving 6 pixels between "Reserved
        // by:" and the user name.
        gbc.insets.right = getReservedLabelToFieldGap().intValue();
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        return gbc;
    }


    protected Object getReserveUntilPanelConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        // Places the grid at column 1, row 3 of this panel, indented 24 pixels on the left and 14
        // on the right; weightx 1 lets it take extra width.
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.left = 24;
        gbc.insets.right = 14;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 1;
        gbc.weighty = 0;
        return gbc;
    }


    protected void addDefaultComponents()
    {
        // Skipped until _init sets the flag; after that, each call adds the superclass defaults
        // plus a newly built grid panel.
        if (_initialized)
        {
            super.addDefaultComponents();
            add(createReserveUntilPanel(), getReserveUntilPanelConstraints());
        }

        return;
    }


    private void _init(MOUIRealm realm)
    {
        // The realm has to be stored first: addDefaultComponents, the buttons, the title and the
        // labels all localize through it.
        _realm = realm;

        _initialized = true;
        addDefaultComponents();
        // OK is listed before Cancel in the action buttons.
        setActionButtons(new JComponent[]{getOkButton(), getCancelButton()});

        setPanelIcon(createReserveIcon());
        setTitleText(uiRealm().localizer().localize(this, TITLE_TEXT));
        setMessageText("This is placeholder message text.");

        configureKeyBindings();

        return;
    }
}
