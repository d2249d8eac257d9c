/*
 * Swing panel that stacks a title label, a production target fields panel and a button row (Output
 * button plus status label) in one GridBagLayout column. Each child is created lazily by its
 * getter and kept, so every call returns the same instance and addDefaultComponents just pulls
 * them in. Construction first stores the fields panel, switching off its own scroll pane when it
 * supports that, then adds the children and binds the menu shortcut key plus Enter to clicking the
 * Output button. No action listener is attached to the Output button in this class. The panel
 * itself is not focusable, and requestFocus passes focus on to the fields panel.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.outputui.MOMCAbstractProductionTargetFieldsPanel;
import com.dalnefen.merlin.client.outputui.MOMCEmbeddableOutputFieldsInterface;
import com.dalnefen.views.MOButtonPanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Panel that shows a title, a production target fields panel and a button
 * panel with an "Output" button and a status label. The output button can
 * also be triggered with the menu shortcut key plus Enter.
 */
public class MOMCProductionServicePanel extends JPanel {

    /* CONSTANTS */
    public static final String OUTPUT_TEXT = "Output";

    /**
     * With no fields panel given, a default one is created when addDefaultComponents first calls
     * getFieldsPanel.
     */
    public MOMCProductionServicePanel(MOUIRealm uiRealm) {
        _init(uiRealm, null);
    }

    public MOMCProductionServicePanel(MOUIRealm uiRealm,
                    MOMCAbstractProductionTargetFieldsPanel fieldsPanel) {
        _init(uiRealm, fieldsPanel);
    }

    public MOUIRealm uiRealm() {
        return _realm;
    }


    /**
     * @return MOMCAbstractProductionTargetFieldsPanel
     */
    public MOMCAbstractProductionTargetFieldsPanel getFieldsPanel() {
        if (_fieldsPanel == null) {
            // Created with false so it has no scroll pane of its own, the same state
            // setFieldsPanel puts supplied embeddable panels in; this default does not pass
            // through setFieldsPanel.
            _fieldsPanel = new MOMCProductionTargetFieldsPanel(false);
        }
        return _fieldsPanel;
    }

    /**
     * @return AbstractButton
     */
    public AbstractButton getOutputButton() {
        if (_outputButton == null) {
            _outputButton = createButton(OUTPUT_TEXT);
        }
        return _outputButton;
    }

    /**
     * @return JLabel
     */
    public JLabel getStatusLabel() {
        if (_statusLabel == null) {
            _statusLabel = createLabel();
        }
        return _statusLabel;
    }

    /**
     * @return JLabel
     */
    public JLabel getTitleLabel() {
        if (_titleLabel == null) {
            _titleLabel = createLabel();
        }
        return _titleLabel;
    }

    public void requestFocus() {
        // getFieldsPanel creates the default panel if none was set, so focus goes to a fields
        // panel.
        JComponent comp = getFieldsPanel();
        if (comp != null) {
            comp.requestFocus();
        }else {
            super.requestFocus();
        }
    }

    protected void addDefaultComponents() {
        // Row order comes from gridy (0, 10, 99), not from add order, so a component added later
        // with a gridy between these lands between the rows.
        add(getTitleLabel(), getTitleConstraints());
        add(getFieldsPanel(), getFieldsPanelConstraints());
        add(getButtonPanel(), getButtonPanelConstraints());
    }


    protected void configureKeyBindings() {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the shortcut fire while focus is on any
        // descendant, such as a field in the fields panel, even though this panel itself is never
        // focused.
        InputMap map = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // The platform menu shortcut modifier, for example Ctrl on Windows or Command on macOS.
        int menuModifierKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, menuModifierKey), "output");

        getActionMap().put("output", new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // Goes through the shared button, so the shortcut reaches the same listeners as a
                // mouse click.
                getOutputButton().doClick();
            }
        });
    }

    /**
     * @param text java.lang.String
     * @return javax.swing.AbstractButton
     */
    protected AbstractButton createButton(String text) {
        return new JButton(text);
    }

    /**
     * @return JLabel
     */
    protected JLabel createLabel() {
        JLabel label = new JLabel();
        // LEADING follows the component orientation, so text starts at the left in left-to-right
        // layouts.
        label.setHorizontalAlignment(JLabel.LEADING);
        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("label.smalltext");
            style.addComponent(label);
        } catch (MOStyleException se) {
            // A missing or failing style only prints the trace, and the label is returned
            // unstyled.
            se.printStackTrace();
        }
        return label;
    }


    /**
     * @return com.dalnefen.views.MOButtonPanel
     */
    protected MOButtonPanel getButtonPanel() {
        if (_buttonPanel == null) {
            // Built from the lazy getters, so the button and status label here are the same
            // objects callers get from getOutputButton and getStatusLabel.
            _buttonPanel = new MOButtonPanel(new AbstractButton[] {getOutputButton()}, new JComponent[] {getStatusLabel()});
        }
        return _buttonPanel;
    }

    /**
     * @return java.lang.Object
     */
    protected Object getButtonPanelConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // Row 99 keeps the button row below the title (0) and the fields (10).
        gbc.gridy = 99;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 4;
        gbc.insets.left = 4;
        gbc.insets.right = 4;
        gbc.insets.bottom = 4;
        gbc.ipadx = 0; // preferredWidth - minimumWidth
        gbc.ipady = 0; // preferredHeight - minimumHeight
        gbc.anchor = GridBagConstraints.CENTER;
        // With weighty 0 this row takes no extra height, so all spare vertical space goes to the
        // fields panel.
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        return gbc;
    }


    /**
     * @return java.lang.Object
     */
    protected Object getFieldsPanelConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 10;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // BOTH fill with weightx and weighty 1.0 lets the fields panel absorb every change in the
        // panel's size.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 2;
        gbc.insets.right = 2;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0; // preferredWidth - minimumWidth
        gbc.ipady = 0; // preferredHeight - minimumHeight
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        return gbc;
    }

    /**
     * @return java.lang.Object
     */
    protected Object getTitleConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The top and left insets of 8 indent the title, against 2 for the fields panel and 4 for
        // the button row.
        gbc.insets.top = 8;
        gbc.insets.left = 8;
        gbc.insets.right = 0;
        gbc.insets.bottom = 2;
        gbc.ipadx = 0; // preferredWidth - minimumWidth
        gbc.ipady = 0; // preferredHeight - minimumHeight
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        return gbc;
    }

    /**
     * @param fieldsPanel com.dalnefen.merlin.client.outputui.MOMCAbstractProductionTargetFieldsPanel
     */
    protected void setFieldsPanel(MOMCAbstractProductionTargetFieldsPanel fieldsPanel) {
        // Identity check: passing the current panel again changes nothing.
        if (fieldsPanel != _fieldsPanel) {
            _fieldsPanel = fieldsPanel;
            // The fields panel is shown without its own scroll pane:
            if (fieldsPanel instanceof MOMCEmbeddableOutputFieldsInterface) {
                ((MOMCEmbeddableOutputFieldsInterface)fieldsPanel).setShouldEmbedScrollPane(false);
            }
        }
    }


    private void _init(MOUIRealm uiRealm, MOMCAbstractProductionTargetFieldsPanel fieldsPanel) {
        _realm = uiRealm;
        // Must run before addDefaultComponents so that the supplied panel, not a default one, is
        // the one laid out.
        setFieldsPanel(fieldsPanel);
        // Null foreground, background and font make Swing return the parent's values, so the panel
        // blends with its container.
        setForeground(null);
        setBackground(null);
        setFont(null);
        setLayout(new GridBagLayout());
        // Not focusable, so focus traversal skips the container and goes to its children.
        setFocusable(false);
        addDefaultComponents();
        // Bound after the components are added, so the action finds the Output button already in
        // place.
        configureKeyBindings();
    }

    /*
     * Instance Variables
     */
    private MOButtonPanel _buttonPanel;
    private MOMCAbstractProductionTargetFieldsPanel _fieldsPanel;
    private AbstractButton _outputButton;
    private MOUIRealm _realm;
    private JLabel _statusLabel;
    private JLabel _titleLabel;

}
