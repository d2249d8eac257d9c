/*
 * Builds the batch edit sheet's view from a footer loaded out of a dialog resource (apply, cancel,
 * saved-template menu button and record-count label) and a header panel that can show a message.
 * configureStyle calls configureView, which calls createBatchEditControlsFooter; only that footer
 * step fills the button and label fields the accessors return. configureKeyBindings, run from the
 * constructor through _init, binds Escape and Enter to actions that click those buttons. Each
 * _DoClickAction keeps the button reference it was given at binding time, so the footer's buttons
 * need to exist by then.
 */
package com.dalnefen.merlin.client.batcheditui;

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
import java.io.InputStream;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * This object is used as the editor's view.
 */
public class MOMCBatchEditParametersView extends MOEditParametersView
{
    public MOMCBatchEditParametersView(MOUIRealm uiRealm,
        MOParameterAddRemoveBulkScrollModel parameterModel)
    {
        super(uiRealm);
        _init();
    }
    
    public String getMessage()
    {
        // The cast relies on createHeaderComponent having produced a
        // MOMCHeaderWithMessageTrimPanel; a subclass that overrides it with another type breaks
        // both getMessage and setMessage.
        MOMCHeaderWithMessageTrimPanel header = (MOMCHeaderWithMessageTrimPanel)headerComponent();
        return header.getMessage();
    }
    
    public void setMessage(String message)
    {
        MOMCHeaderWithMessageTrimPanel header = (MOMCHeaderWithMessageTrimPanel)headerComponent();
        header.setMessage(message);
    }
    
    public AbstractButton applyButton()
    {
        return _executeButton;
    }
    
    public AbstractButton cancelButton()
    {
        return _cancelButton;
    }
    
    public MOMenuButton savedButton()
    {
        return _savedButton;
    }
    
    public JLabel numberOfRecordsLabel()
    {
        return _numRecordsField;
    }
    
    /**
     * This method is used to configure this object's responder bindings.
     */
    protected void configureKeyBindings()
    {
        // With this condition the keys fire while focus is on any component inside this view, not
        // only on the view itself.
        int condition = WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        String actionName = "cancelEdits";
        getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
            0), actionName);
        // Escape clicks the cancel button, so it runs whatever action is set on that button rather
        // than a separate handler.
        getActionMap().put(actionName, new _DoClickAction(cancelButton()));
        
        actionName = "applyEdits";
        getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            actionName);
        // Enter with or without the platform's menu shortcut modifier both map to the same apply
        // action.
        int menuModifierMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        getInputMap(condition).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
            menuModifierMask), actionName);
        getActionMap().put(actionName, new _DoClickAction(applyButton()));
    }

    /**
     * Overrides to configure the view appropriately.
     */
    protected void configureView()
    {
        JComponent footer = createBatchEditControlsFooter();
        setFooterComponent(footer);
    }
    
    /**
     * This method is used to create the controls used for configuring the batch
     * edits for this view.
     * 
     * @return the controls for configuring this view's batch edits.
     */
    protected JComponent createBatchEditControlsFooter()
    {
        JPanel retVal = null;
        InputStream footer = getClass().getResourceAsStream("BatchEditParametersFooter.gui_xml");
        // The names looked up below must match component names in the resource file; each cast
        // fails with a ClassCastException if the component there has a different type.
        retVal = DialogResource.load(footer);
        _executeButton = (JButton)DialogResource.getComponentByName(retVal, "_executeButton");
        _cancelButton = (JButton)DialogResource.getComponentByName(retVal, "_cancelButton");
        _savedButton = (MOMenuButton)DialogResource.getComponentByName(retVal, "_savedButton");
        _numRecordsField = (JLabel)DialogResource.getComponentByName(retVal, "_numRecordsField");
        _numRecordsField.setForeground(uiRealm().hostContext().colorProfile().
            alternateBackgroundTextColor());
        try
        {
            // A parse failure in the menu properties is only printed; the rest of the footer is
            // still built.
            _savedButton.setMenu((JMenu)createSavedMenuButtonProperties().menuItem());
        }
        catch (MOPropertyParseException ppe)
        {
            ppe.printStackTrace();
        }
        // The loaded panel takes no focus and paints no background, so keyboard focus skips it and
        // the trim panel's background shows through.
        retVal.setFocusable(false);
        retVal.setOpaque(false);
        MOTrimPanel trimPanel = new MOTrimPanel();
        trimPanel.setLayout(new BorderLayout());
        // The footer panel goes into the center of a BorderLayout trim panel, and that wrapper is
        // what becomes the footer component.
        trimPanel.add(retVal);
        return trimPanel;
    }
    
    /**
     * Returns the menu properties node associated with the 'Save' menu button
     * menu.
     * 
     * @return the menu properties node associated with the 'Save' menu button
     * menu.
     */
    protected MOMenuPropertyNode createSavedMenuButtonProperties()
    {
        MOMenuPropertyNode retVal = null;
        try
        {
            // Any exception while loading or parsing the properties is caught and printed, and
            // null is returned.
            Properties menuProperties = new Properties();
            InputStream propStream = MOMCBatchEditParametersView.class.
                getResourceAsStream("batchEditSavedMenuButtonMenu.properties");
            menuProperties.load(propStream);
            MOMenuPropertyNode root = new MOMenuPropertyNode(
                uiRealm().hostContext(), uiRealm().responderContext());
            root.load(menuProperties);
            // Only the menu subtree named "savedbatchedits" is returned, not the whole loaded
            // root.
            retVal = (MOMenuPropertyNode)root.childWithName("savedbatchedits");
        }
        catch (Exception me)
        {
            me.printStackTrace();
        }
        return retVal;
    }
    
    /**
     * Overrides to style the controls appropriately.
     */
    protected void configureStyle()
    {
        // The footer must be built before styling, because _numRecordsField is created there and
        // is registered with the label style below.
        configureView();
        super.configureStyle();
        try
        {
            MOStyleManager styleManager = MOStyleManager.sharedStyleManager();
            MOStyleInterface style = styleManager.getStyleForPath("list.control");
            // The editable parameter form is moved from the generic list control style to the
            // edit-parameters list style.
            style.removeComponent(getEditableParameterForm());
            style = styleManager.getStyleForPath("list.editparameters");
            style.addComponent(getEditableParameterForm());
            style = styleManager.getStyleForPath("label");
            style.addComponent(_numRecordsField);
        }
        catch (MOStyleException me)
        {
            me.printStackTrace();
        }
    }
    
    /**
     * Creates this view's header component.
     * 
     * @return this view's header component.
     */
    protected JComponent createHeaderComponent()
    {
        // The header must stay a MOMCHeaderWithMessageTrimPanel, since getMessage and setMessage
        // cast to that type.
        MOMCHeaderWithMessageTrimPanel retVal = new MOMCHeaderWithMessageTrimPanel(
            title());
        return retVal;
    }
    
    private void _init()
    {
        configureKeyBindings();
    }
    
    private JButton _executeButton;
    private JButton _cancelButton;
    private JLabel _numRecordsField;
    private MOMenuButton _savedButton;

    private class _DoClickAction extends AbstractAction
    {
        public _DoClickAction(AbstractButton b)
        {
            _button = b;
        }
        
        public void actionPerformed(ActionEvent ae)
        {
            // doClick fires the button's own action, so keyboard use follows the same path as a
            // mouse click.
            _button.doClick();
        }
        
        private AbstractButton _button;
    }
}
