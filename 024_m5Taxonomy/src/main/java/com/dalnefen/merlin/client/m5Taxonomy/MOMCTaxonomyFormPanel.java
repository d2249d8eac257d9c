/*
 * A sheet-style form panel, laid out with a GridBagLayout, that ends in a row of OK and Cancel
 * buttons. Subclasses can add labelled text prompts, each a PromptPanel placed on its own grid row
 * by number, above the button row at row 10. The buttons and their panel are created lazily, and
 * their labels are localized through the UI realm when one is set. Escape and Enter are bound to
 * clicking Cancel and OK, so keyboard and mouse reach the same button listeners. Panel styling
 * comes from the shared style manager.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOButtonPanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class MOMCTaxonomyFormPanel extends JPanel {
    public MOMCTaxonomyFormPanel(MOUIRealm uiRealm) {
        _init(uiRealm);
    }

    public MOUIRealm uiRealm() {
        return (_realm);
    }

    public AbstractButton getCancelButton() {
        if (_cancelButton == null) {
            _cancelButton = createCancelButton();
        }
        return (_cancelButton);
    }

    public AbstractButton getOkButton() {
        if (_okButton == null) {
            _okButton = createOkButton();
        }
        return (_okButton);
    }

    public MOButtonPanel getButtonPanel() {
        if (_buttonPanel == null) {
            _buttonPanel = createButtonPanel();
        }
        return (_buttonPanel);
    }

    /**
     * The 290 minimum applies only while no explicit preferred size is set: a computed width of
     * 200 becomes 290, while 350 stays 350.
     */
    public Dimension getPreferredSize() {
        Dimension retVal = super.getPreferredSize();
        if (!isPreferredSizeSet()) {
            if (retVal.width < PREF_WIDTH) {
                retVal.width = PREF_WIDTH;
            }
        }
        return (retVal);
    }

    public static final int PREF_WIDTH = 290;

    /**
     * A label on grid row 0 above a text field on row 1, both stretched across the full width.
     * Null background, foreground and font make it use its parent's values.
     */
    protected static class PromptPanel extends JPanel {
        public PromptPanel(String promptText) {
            setFocusable(false);
            setLayout(new GridBagLayout());
            setOpaque(true);
            setBackground(null);
            setForeground(null);
            setFont(null);
            _label = new JLabel(promptText);
            _label.setFocusable(false);

            _field = new JTextField();
            // If the "textfield" style cannot be found, the error is printed and the field stays
            // unstyled.
            try {
                MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield");
                style.addComponent(_field);
            } catch (MOStyleException se) {
                se.printStackTrace();
            }
            addDefaultComponents();
        }

        public JLabel getLabel() {
            return (_label);
        }

        public JTextComponent getField() {
            return (_field);
        }

        protected void addDefaultComponents() {
            add(getLabel(), getLabelConstraints());
            add(getField(), getFieldConstraints());
        }

        protected Object getFieldConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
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
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;

            return (gbc);
        }

        protected Object getLabelConstraints() {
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
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;

            return (gbc);
        }

        private JLabel _label;
        private JTextComponent _field;
    }

    protected void addDefaultComponents() {
        add(getButtonPanel(), getButtonPanelConstraints());
    }

    protected void addPromptPanel(JComponent panel, int promptNum) {
        add(panel, getPromptPanelConstraints(promptNum));
    }

    /**
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes these keys work while focus is anywhere inside the
     * panel. doClick fires the button's action listeners exactly as a mouse click would.
     */
    protected void configureKeyBindings() {
        String cancel = "cancelCmd";
        String ok = "okCmd";
        InputMap iMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancel);
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ok);

        ActionMap aMap = getActionMap();
        aMap.put(cancel, new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                MOMCTaxonomyFormPanel.this.getCancelButton().doClick();
            }
        });
        aMap.put(ok, new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                MOMCTaxonomyFormPanel.this.getOkButton().doClick();
            }
        });
    }

    /**
     * A style lookup failure is printed and the panel keeps its default look.
     */
    protected void configureStyle() {
        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.sheet");
            style.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    /**
     * With no realm the text is used as it is; otherwise the realm's localizer may replace it.
     */
    protected AbstractButton createButton(String text) {
        MOUIRealm realm = uiRealm();
        if (realm != null) {
            text = realm.localizer().localize(this, text);
        }
        AbstractButton retVal = new JButton(text);
        return (retVal);
    }

    protected MOButtonPanel createButtonPanel() {
        // OK is passed before Cancel, which fixes their order in the button panel.
        MOButtonPanel retVal = new MOButtonPanel(new AbstractButton[]{getOkButton(), getCancelButton()});
        return (retVal);
    }

    protected AbstractButton createCancelButton() {
        return (createButton("Cancel"));
    }

    protected AbstractButton createOkButton() {
        return (createButton("OK"));
    }

    protected PromptPanel createPromptPanel(String promptText) {
        PromptPanel panel = new PromptPanel(promptText);
        return (panel);
    }

    /**
     * Row 10 keeps the buttons below prompt rows numbered under 10, since the layout orders rows
     * by gridy and leaves out empty rows. There is a 10-pixel margin on every side.
     */
    protected Object getButtonPanelConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 10;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 10;
        gbc.insets.left = 10;
        gbc.insets.right = 10;
        gbc.insets.bottom = 10;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;

        return (gbc);
    }

    /**
     * The bottom inset is 0, so the next row's 10-pixel top inset alone sets the gap between
     * stacked prompts. Two prompts given the same number would share one grid cell.
     */
    protected Object getPromptPanelConstraints(int promptNum) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = promptNum;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 10;
        gbc.insets.left = 10;
        gbc.insets.right = 10;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;

        return (gbc);
    }

    private MOButtonPanel _buttonPanel;
    private AbstractButton _cancelButton;
    private AbstractButton _okButton;
    private MOUIRealm _realm;

    /**
     * The realm is stored before addDefaultComponents, because creating the buttons there
     * localizes their labels through uiRealm(). Making the panel a focus cycle root keeps Tab
     * traversal inside the form.
     */
    private void _init(MOUIRealm uiRealm) {
        _realm = uiRealm;
        setFocusable(true);
        setFocusCycleRoot(true);
        setLayout(new GridBagLayout());
        addDefaultComponents();
        configureKeyBindings();
        configureStyle();
    }
}
