/*
 * Shows the batch-publish parameter editor with a footer that holds execute, cancel and saved-menu
 * buttons and a record-count label, and binds keys to those buttons. The constructor calls _init,
 * which calls configureKeyBindings; each binding captures the button reference at that moment, so
 * the footer fields must already be set when it runs. configureStyle calls configureView, which
 * loads the footer from a dialog resource and fills the four fields, and then moves styles onto
 * the parameter form and the label. The header is a message panel that getMessage and setMessage
 * read and write.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOMenuPropertyNode;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCHeaderWithMessageTrimPanel;
import com.dalnefen.util.MOPropertyParseException;
import com.dalnefen.views.MOMenuButton;
import com.dalnefen.views.MOTrimPanel;
import com.dalnefen.views.parameter.MOEditParametersView;
import com.dalnefen.views.parameter.MOParameterAddRemoveBulkScrollModel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class MOMCBatchPublishParametersView extends MOEditParametersView
{
    private JButton _executeButton;
    private JButton _cancelButton;
    private JLabel _numRecordsField;
    private MOMenuButton _savedButton;

    public MOMCBatchPublishParametersView(MOUIRealm uiRealm,
                                          MOParameterAddRemoveBulkScrollModel model)
    {
        super(uiRealm);
        _init();
    }

    public String getMessage()
    {
        // The cast holds only because createHeaderComponent below returns a
        // MOMCHeaderWithMessageTrimPanel; a subclass that overrides it with another type breaks
        // both message accessors.
        return ((MOMCHeaderWithMessageTrimPanel) headerComponent()).getMessage();
    }

    public void setMessage(String message)
    {
        ((MOMCHeaderWithMessageTrimPanel) headerComponent()).setMessage(message);
    }

    public AbstractButton applyButton()
    {
        return(_executeButton);
    }

    public AbstractButton cancelButton()
    {
        return(_cancelButton);
    }

    public MOMenuButton savedButton()
    {
        return(_savedButton);
    }

    public JLabel numberOfRecordsLabel()
    {
        return(_numRecordsField);
    }

    protected void configureKeyBindings()
    {
        // With this map type the keys fire while focus is on any component inside this view, not
        // only on the view itself.
        int mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

        String cancelCommand = "cancelEdits";
        getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancelCommand);
        getActionMap().put(cancelCommand, new _DoClickAction(cancelButton()));

        String executeCommand = "applyEdits";
        getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), executeCommand);
        // The platform menu-shortcut mask (Ctrl on most systems, Command on macOS) gives a second
        // Enter binding, so both plain Enter and shortcut+Enter click the apply button.
        int menuModifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, menuModifier), executeCommand);
        getActionMap().put(executeCommand, new _DoClickAction(applyButton()));
    }

    protected void configureView()
    {
        setFooterComponent(createBatchPublishControlsFooter());
    }

    protected JComponent createBatchPublishControlsFooter()
    {
        // The resource is read next to this class, and each lookup below must match a component
        // name in that file. A renamed component returns something the cast or the following calls
        // cannot use.
        JPanel panel = DialogResource.load(this.getClass().getResourceAsStream("BatchPubParamsFooter.gui_xml"));

        _executeButton = (JButton) DialogResource.getComponentByName(panel, "_executeButton");
        _cancelButton = (JButton) DialogResource.getComponentByName(panel, "_cancelButton");
        _savedButton = (MOMenuButton) DialogResource.getComponentByName(panel, "_savedButton");
        _numRecordsField = (JLabel) DialogResource.getComponentByName(panel, "_numRecordsField");
        _numRecordsField.setForeground(uiRealm().hostContext().colorProfile().alternateBackgroundTextColor());

        // If the menu properties fail to parse, the trace is printed and the saved button stays
        // without a menu; the footer is still built.
        try
        {
            _savedButton.setMenu((JMenu) createSavedMenuButtonProperties().menuItem());
        }
        catch (MOPropertyParseException ppe)
        {
            ppe.printStackTrace();
        }

        // A transparent, non-focusable inner panel lets the MOTrimPanel wrapper paint behind it
        // and keeps focus off the container.
        panel.setFocusable(false);
        panel.setOpaque(false);

        MOTrimPanel retVal = new MOTrimPanel();
        retVal.setLayout(new BorderLayout());
        // Adding with no constraint places the panel in BorderLayout's CENTER, so it fills the
        // wrapper.
        retVal.add(panel);
        return retVal;
    }

    /**
     * Loads the properties file, builds a menu node tree from it and returns only the child named
     * savedbatchpubs. Any exception is printed and null is returned.
     */
    protected MOMenuPropertyNode createSavedMenuButtonProperties()
    {
        MOMenuPropertyNode retVal = null;

        try {
            Properties properties = new Properties();
            properties.load(MOMCBatchPublishParametersView.class.getResourceAsStream(
                "batchPublishSavedMenuButtonMenu.properties"));
            MOMenuPropertyNode propNode = new MOMenuPropertyNode(uiRealm().hostContext(),
                uiRealm().responderContext());
            propNode.load(properties);
            retVal = (MOMenuPropertyNode) propNode.childWithName("savedbatchpubs");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return retVal;
    }

    protected void configureStyle()
    {
        // The footer must be built first, because the style step below registers _numRecordsField,
        // which is assigned only while the footer is created.
        configureView();
        super.configureStyle();

        try {
            MOStyleManager manager = MOStyleManager.sharedStyleManager();
            MOStyleInterface style = manager.getStyleForPath("list.control");
            // Moves the editable parameter form from the list.control style to the
            // list.editparameters style. A failed style lookup prints the trace and skips the
            // remaining steps.
            style.removeComponent(getEditableParameterForm());

            style = manager.getStyleForPath("list.editparameters");
            style.addComponent(getEditableParameterForm());

            style = manager.getStyleForPath("label");
            style.addComponent(_numRecordsField);

        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    protected JComponent createHeaderComponent()
    {
        MOMCHeaderWithMessageTrimPanel retVal = new MOMCHeaderWithMessageTrimPanel(title());
        return retVal;
    }

    /**
     * Key-binding action that calls doClick on its button, so a key press fires the same listeners
     * as a mouse click.
     */
    private class _DoClickAction extends AbstractAction
    {
        private AbstractButton _button;

        public _DoClickAction(AbstractButton b)
        {
            _button = b;
        }

        public void actionPerformed(ActionEvent ae)
        {
            _button.doClick();
        }
    }

    private void _init()
    {
        configureKeyBindings();
    }
}
