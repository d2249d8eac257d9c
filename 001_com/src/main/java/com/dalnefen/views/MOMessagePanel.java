/*
 * Builds a sheet-style message body on a GridBagLayout. An icon taken from the UIManager defaults
 * sits in the left column, with a one-line title and a wrapping, read-only message to its right
 * and a row of action buttons along the bottom right. Each child is created lazily by its getter
 * and placed by a matching constraints method, all during construction through _init and
 * addDefaultComponents. The text setters write straight into those children, and setMessageText
 * also lays the panel out again so the whole wrapped message shows and the panel takes its new
 * preferred size. The first action button serves both as the default button and as the focus
 * target.
 */
package com.dalnefen.views;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class MOMessagePanel
    extends JPanel
{
    /**
     * UIManager default keys for the standard option-pane icons, meant to be passed to
     * setPanelIconKey.
     */
    public static final String ERROR_ICON = "OptionPane.errorIcon";
    public static final String WARNING_ICON = "OptionPane.warningIcon";

    /**
     * Outer margins and the gap between stacked rows, in pixels, applied through the GridBag
     * insets below.
     */
    protected static final int BOTTOM_MARGIN = 14;
    /**
     * Fixed preferred width of the title label, which in turn sets the preferred width of the text
     * column.
     */
    protected static final int FIELD_WIDTH = 280;
    protected static final int LEFT_MARGIN = 24;
    protected static final int RIGHT_MARGIN = 14;
    protected static final int TOP_MARGIN = 14;
    protected static final int SPACING = 8;

    private MOButtonPanel _actionButtonPanel;
    private JLabel _iconContainer;
    private JTextArea _messageArea;
    private JScrollPane _messageAreaScrollPane;
    private Icon _panelIcon;
    /**
     * Key last looked up in UIDefaults, kept so that an unchanged key does no new lookup and a
     * changed key can clear the old icon first.
     */
    private String _panelIconKey;
    private JLabel _title;

    public MOMessagePanel()
    {
        super();
        this._init();
    }

    /**
     * The key is looked up after _init, so the icon label already exists. An AbstractButton array
     * is accepted where JComponent[] is expected by array covariance.
     */
    public MOMessagePanel(String iconPanelKey, AbstractButton[] buttons)
    {
        super();
        this._init();
        this.setPanelIconKey(iconPanelKey);
        this.setActionButtons(buttons);
    }

    public String getPanelIconKey()
    {
        return this._panelIconKey;
    }

    public void setPanelIconKey(String key)
    {
        // Passes when no key was set yet or the key differs. Setting the same non-null key again
        // does nothing.
        if ((this._panelIconKey == null) || (!this._panelIconKey.equals(key)))
        {
            // Dropping the old key's icon first means that switching to a null key leaves no icon
            // behind.
            if (this._panelIconKey != null)
                this.setPanelIcon(null);
            this._panelIconKey = key;
            if (key != null)
            {
                UIDefaults uiDefaults = UIManager.getDefaults();
                // getIcon returns null for a key that UIDefaults does not hold, so the label then
                // shows no icon.
                this.setPanelIcon(uiDefaults.getIcon(key));
            }
        }
    }

    public JComponent[] getActionButtons()
    {
        return this.getActionButtonPanel().getTrailingEdgeButtons();
    }

    /**
     * Returns the first trailing-edge button if it is a JButton. An empty list, or a first entry
     * that is not a JButton, yields null.
     */
    public JButton getDefaultActionButton()
    {
        JComponent[] buttons = this.getActionButtons();
        if (buttons.length > 0)
        {
            JComponent comp = buttons[0];
            if (comp instanceof JButton)
                return (JButton) comp;
        }
        return null;
    }

    public void setActionButtons(JComponent[] buttons)
    {
        this.getActionButtonPanel().setTrailingEdgeButtons(buttons);
    }

    public String getTitleText()
    {
        return this.getTitleLabel().getText();
    }

    public void setTitleText(String text)
    {
        this.getTitleLabel().setText(text);
    }

    public String getMessageText()
    {
        return this.getMessageArea().getText();
    }

    public void setMessageText(String text)
    {
        // A wrapping JTextArea works out its preferred height from its current width, so setting
        // the text alone is not enough. The panel is laid out, the scroll pane is pinned to the
        // full wrapped size, and then the panel is laid out and resized again.
        JTextArea messageArea = this.getMessageArea();
        messageArea.setText(text);

        Dimension prefSizeBefore = this.getPreferredSize();

        // Before the first layout the text area has no width to wrap against. Giving the panel its
        // preferred size and validating under the tree lock gives it one.
        if (!this.isValid())
        {
            this.setSize(prefSizeBefore);
            synchronized (this.getTreeLock())
            {
                this.validateTree();
            }
        }

        JScrollPane sp = this.getMessageAreaScrollPane();
        sp.validate();
        // Scroll bars are never shown, so the pane's preferred and minimum size are set to the
        // viewport's preferred size, which covers every wrapped line. Without this the text could
        // be cut off.
        Dimension vpSize = sp.getViewport().getPreferredSize();
        sp.setPreferredSize(vpSize);
        sp.setMinimumSize(vpSize);
        // Marks the scroll pane and its ancestors invalid so the next validateTree picks up the
        // new sizes.
        sp.invalidate();

        synchronized (this.getTreeLock())
        {
            this.validateTree();
        }

        // The new preferred size now includes the height of the wrapped message.
        Dimension prefSizeAfter = this.getPreferredSize();
        this.setSize(prefSizeAfter);
    }

    public Icon getPanelIcon()
    {
        return this._panelIcon;
    }

    public void setPanelIcon(Icon icon)
    {
        // Compares instances, so the label is touched only on a real change.
        if (this._panelIcon != icon)
        {
            if (this._panelIcon != null)
                this.getIconContainer().setIcon(null);

            this._panelIcon = icon;

            if (icon != null)
                this.getIconContainer().setIcon(icon);
        }
    }

    /**
     * Registers the panel with the shared "panel.sheet" style. On MOStyleException the stack trace
     * is printed and the panel is left unstyled.
     */
    public void configureStyle()
    {
        try
        {
            MOStyleInterface style = MOStyleManager.sharedStyleManager()
                                                   .getStyleForPath("panel.sheet");
            style.addComponent(this);
        }
        catch (MOStyleException se)
        {
            se.printStackTrace();
        }
    }

    /**
     * Sends focus to the default action button so it gets keyboard input, and falls back to the
     * panel itself when there is none.
     */
    public void requestFocus()
    {
        JButton defButton = this.getDefaultActionButton();
        if (defButton != null)
            defButton.requestFocus();
        else
            super.requestFocus();
    }

    /**
     * The icon goes at column 0 spanning rows 0 and 1, the title at (1,0), the message at (1,1)
     * and the buttons at row 10 spanning both columns. Rows 2 to 9 are empty and take no space, so
     * row 10 simply sits below the message.
     */
    protected void addDefaultComponents()
    {
        this.add(this.getIconContainer(),this.getIconContainerConstraints());
        this.add(this.getTitleLabel(), this.getTitleLabelConstraints());
        this.add(this.getActionButtonPanel(),
                 this.getActionButtonPanelConstraints());
        this.add(this.getMessageAreaScrollPane(),
                 this.getMessageAreaConstraints());
    }

    /**
     * Labels are made non-focusable so that focus traversal skips them.
     */
    protected JLabel createLabel()
    {
        JLabel retVal = new JLabel();
        retVal.setFocusable(false);
        return retVal;
    }

    protected MOButtonPanel getActionButtonPanel()
    {
        if (this._actionButtonPanel == null)
            this._actionButtonPanel = new MOButtonPanel();

        return this._actionButtonPanel;
    }

    protected Object getActionButtonPanelConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 10;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;

        // NONE with a LINE_END anchor keeps the buttons at their natural size and right-aligned,
        // with a 16-pixel gap above them.
        gbc.fill = GridBagConstraints.NONE;

        gbc.insets.top = 16;
        gbc.insets.left = 0;
        gbc.insets.right = MOMessagePanel.RIGHT_MARGIN;
        gbc.insets.bottom = MOMessagePanel.BOTTOM_MARGIN;

        gbc.ipadx = 0;
        gbc.ipady = 0;

        gbc.anchor = GridBagConstraints.LINE_END;

        gbc.weightx = 1.0;
        gbc.weighty = 0.0;

        return gbc;
    }

    protected JLabel getIconContainer()
    {
        if (this._iconContainer == null)
        {
            this._iconContainer = this.createLabel();
            this._iconContainer.setHorizontalAlignment(SwingConstants.CENTER);
            this._iconContainer.setVerticalAlignment(SwingConstants.CENTER);
            this._iconContainer.setIconTextGap(0);
            this._iconContainer.setVerticalTextPosition(SwingConstants.BOTTOM);
        }

        return this._iconContainer;
    }

    protected Object getIconContainerConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 2;

        gbc.fill = GridBagConstraints.NONE;

        gbc.insets.top = MOMessagePanel.TOP_MARGIN;
        gbc.insets.left = MOMessagePanel.LEFT_MARGIN;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;

        gbc.ipadx = 0;
        gbc.ipady = 0;

        // A NORTH anchor with weighty 1.0 keeps the icon at the top of its two-row cell when extra
        // height is handed out.
        gbc.anchor = GridBagConstraints.NORTH;

        gbc.weightx = 0.0;
        gbc.weighty = 1.0;

        return gbc;
    }

    protected JTextArea getMessageArea()
    {
        if (this._messageArea == null)
        {
            // The area is read-only, non-focusable and transparent (null colors, non-opaque), so
            // it reads like a label. Word wrapping lets setMessageText grow it downward, and
            // twenty columns give it a starting preferred width before any wrapping width is
            // known.
            this._messageArea = new JTextArea();
            this._messageArea.setLineWrap(true);
            this._messageArea.setWrapStyleWord(true);
            this._messageArea.setFocusable(false);
            this._messageArea.setEditable(false);
            this._messageArea.setBackground(null);
            this._messageArea.setForeground(null);
            this._messageArea.setOpaque(false);
            this._messageArea.setColumns(20);
            try
            {
                MOStyleInterface style = MOStyleManager.sharedStyleManager()
                                                       .getStyleForPath("textfield.smalltext");
                style.addComponent(this._messageArea);
            }
            catch (MOStyleException se)
            {
                se.printStackTrace();
            }
        }

        return this._messageArea;
    }

    protected Object getMessageAreaConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        // This is the only cell weighted in both directions, so it absorbs all extra width and
        // height.
        gbc.fill = GridBagConstraints.BOTH;

        gbc.insets.top = 0;
        gbc.insets.left = MOMessagePanel.LEFT_MARGIN;
        gbc.insets.right = MOMessagePanel.RIGHT_MARGIN;
        gbc.insets.bottom = MOMessagePanel.SPACING;

        gbc.ipadx = 0;
        gbc.ipady = 0;


        gbc.anchor = GridBagConstraints.CENTER;

        gbc.weightx = 1.0;
        gbc.weighty = 1.0;

        return gbc;
    }

    protected JScrollPane getMessageAreaScrollPane()
    {
        if (this._messageAreaScrollPane == null)
        {
            // The pane has no scroll bars or border and only hosts the text area, whose full size
            // setMessageText forces onto it. The null colors let the parent show through.
            this._messageAreaScrollPane = new JScrollPane(this.getMessageArea());
            JScrollPane sp = this._messageAreaScrollPane;
            sp.setBackground(null);
            sp.setForeground(null);
            sp.setBorder(null);
            sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            JViewport vp = sp.getViewport();
            vp.setBackground(null);
            vp.setForeground(null);
        }

        return this._messageAreaScrollPane;
    }

    protected JLabel getTitleLabel()
    {
        if (this._title == null)
        {
            this._title = this.createLabel();
            try
            {
                MOStyleInterface style = MOStyleManager.sharedStyleManager()
                                                       .getStyleForPath("label.sheettitle");
                style.addComponent(this._title);
            }
            catch (MOStyleException se)
            {
                se.printStackTrace();
            }

            // Measures a one-character line in the styled font to get the height, then fixes the
            // width at 280. For example, a 16-pixel-high "W" gives 280 by 16, and the label keeps
            // that size even while its text is empty.
            this._title.setText("W");
            Dimension prefSize = this._title.getPreferredSize();
            prefSize.width = MOMessagePanel.FIELD_WIDTH;
            this._title.setPreferredSize(prefSize);
            this._title.setText("");
        }

        return this._title;
    }

    protected Object getTitleLabelConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.insets.top = MOMessagePanel.TOP_MARGIN;
        gbc.insets.left = MOMessagePanel.LEFT_MARGIN;
        gbc.insets.right = MOMessagePanel.RIGHT_MARGIN;
        gbc.insets.bottom = MOMessagePanel.SPACING;

        gbc.ipadx = 0;
        gbc.ipady = 0;

        gbc.anchor = GridBagConstraints.CENTER;

        gbc.weightx = 1.0;
        gbc.weighty = 0.0;

        return gbc;
    }

    /**
     * Called by the constructors.
     */
    private void _init()
    {
        // The layout must be GridBag before addDefaultComponents, since every child is added with
        // GridBagConstraints. Being a focus cycle root keeps Tab traversal inside the panel.
        this.setLayout(new GridBagLayout());
        this.setFocusable(true);
        this.setFocusCycleRoot(true);

        this.configureStyle();
        this.addDefaultComponents();
    }
}
