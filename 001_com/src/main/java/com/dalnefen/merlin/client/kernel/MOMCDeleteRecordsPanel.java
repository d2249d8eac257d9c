/*
 * Builds the content of the delete confirmation sheet from a dialog resource. Construction loads
 * the layout named by getPanelResource and looks up the buttons, icon, title and description by
 * component name. It then styles them and adds the result as the panel's single content child.
 * Escape, and the menu shortcut with D, click the cancel and delete buttons while focus is inside.
 * Subclasses override getPanelResource and reanmiatePanelFromStream to load another layout and
 * pick up extra components; both run from this constructor, before the subclass constructor body.
 */
package com.dalnefen.merlin.client.kernel;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class MOMCDeleteRecordsPanel extends JPanel
{
    private JButton _deleteButton;
    private JButton _cancelButton;

    private JLabel  _panelIcon;
    private JLabel  _titleField;
    private JTextArea _descriptionField;
    
    public static final String RECORD_SINGULAR = "record";

    public static final String RECORDS_PLURAL = "records";


    private JComponent _contentPanel;
    private MOUIRealm _realm;

    public MOMCDeleteRecordsPanel(MOUIRealm uiRealm)
    {
        super();

        this._init(uiRealm);
    }

    public MOUIRealm uiRealm()
    {
        return _realm;
    }

    public JButton deleteButton()
    {
        return _deleteButton;
    }

    public JButton cancelButton()
    {
        return _cancelButton;
    }

    public JLabel iconContainer()
    {
        return _panelIcon;
    }

    public JLabel titleField()
    {
        return _titleField;
    }

    public JTextArea descriptionField()
    {
        return _descriptionField;
    }

    /**
     * Focus goes to the cancel button rather than to the panel itself.
     */
    public void requestFocus()
    {
        this.cancelButton().requestFocus();
    }

    protected void configureIcon(JLabel label, String iconDefaultsKey)
    {
        UIDefaults uiDefaults = UIManager.getDefaults();

        label.setText("");
        label.setIcon(uiDefaults.getIcon(iconDefaultsKey));
    }

    /**
     * The bindings use the ancestor-of-focused map, so they fire from any focused child. Each
     * calls doClick, which runs whatever action the controller has set on the button.
     */
    protected void configureKeyBindings()
    {
        int mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        String command;

        command = "cancel";
        this.getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), command);
        this.getActionMap().put(command, new _DoClickAction(this.cancelButton()));

        command = "delete";
        // The modifier is the platform's menu shortcut key, so the same binding adapts across
        // systems.
        this.getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), command);
        this.getActionMap().put(command, new _DoClickAction(this.deleteButton()));
    }

    protected JComponent getContentPanel()
    {
        return _contentPanel;
    }

    protected InputStream getPanelResource()
    {
        return this.getClass().getResourceAsStream("DeleteRecordsConfirmation.gui_xml");
    }

    /**
     * The components are found by their names in the resource and cast to the expected types. A
     * style lookup that fails is printed, and the panel is returned without the remaining styles.
     */
    protected JComponent reanmiatePanelFromStream(InputStream resourceStream)
    {
        JPanel panel = DialogResource.load(resourceStream);

        panel.setFocusable(false);

        _deleteButton = (JButton)DialogResource.getComponentByName(panel, "_deleteButton");
        _cancelButton = (JButton)DialogResource.getComponentByName(panel, "_cancelButton");
        _panelIcon = (JLabel)DialogResource.getComponentByName(panel, "_panelIcon");
        _titleField = (JLabel)DialogResource.getComponentByName(panel, "_titleField");
        _descriptionField = (JTextArea)DialogResource.getComponentByName(panel, "_descriptionField");

        // Clears the label's text and shows the look-and-feel warning icon instead.
        this.configureIcon(_panelIcon, "OptionPane.warningIcon");

        try {
            MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
            MOStyleInterface style = styleMgr.getStyleForPath("panel.sheet");

            style.addComponent(panel);

            style = styleMgr.getStyleForPath("label");
            style.addComponent(_titleField);

            style = styleMgr.getStyleForPath("textfield.smalltext");
            style.addComponent(_descriptionField);
        }
        catch(MOStyleException se) {
            se.printStackTrace();
        }

        return panel;
    }

    /**
     * Swaps the single content child. Passing the current panel again does nothing, and with
     * BorderLayout an unconstrained add places the child in the center.
     */
    protected void setContentPanel(JComponent panel)
    {
        if(panel != _contentPanel) {
            if(_contentPanel != null)
                this.remove(_contentPanel);

            _contentPanel = panel;

            if(panel != null)
                this.add(panel);
        }
    }

    /**
     * Lets a key binding trigger a button exactly as a click would.
     */
    private class _DoClickAction extends AbstractAction
    {
        private AbstractButton _button;

        public _DoClickAction(AbstractButton b)
        {
            super();

            _button = b;
        }

        public void actionPerformed(ActionEvent ae)
        {
            _button.doClick();
        }
    }

    private void _init(MOUIRealm realm)
    {
        _realm = realm;

        this.setOpaque(true);
        this.setBorder(null);
        this.setLayout(new BorderLayout());
        this.setFocusCycleRoot(true);
        // The content must be loaded before configureKeyBindings runs, because the bindings read
        // the button fields.
        this.setContentPanel(this.reanmiatePanelFromStream(this.getPanelResource()));
        this.configureKeyBindings();
    }
}
