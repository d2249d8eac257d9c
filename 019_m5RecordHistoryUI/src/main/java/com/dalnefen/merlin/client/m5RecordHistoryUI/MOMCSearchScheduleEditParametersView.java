/*
 * An edit-parameters view for searching scheduled records. Its footer is loaded from a dialog
 * resource and holds the execute, try, cancel and saved-search buttons plus a hit-count label.
 * configureStyle builds that footer through configureView before applying styles, and the
 * accessors hand the footer components to callers. Escape clicks the cancel button, and Enter,
 * plain or with the menu shortcut modifier, clicks the execute button.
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
import java.awt.Dimension;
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

public class MOMCSearchScheduleEditParametersView
        extends MOEditParametersView {

    private JButton _executeButton;
    private JButton _cancelButton;
    private JLabel _numHitsField;
    private MOMenuButton _savedButton;
    private JButton _tryButton;

    //**** Accessors **********************************************************
    public String getMessage() {
        // Relies on headerComponent being the MOMCHeaderWithMessageTrimPanel made by
        // createHeaderComponent.
        return ((MOMCHeaderWithMessageTrimPanel) headerComponent()).getMessage();
    }

    public void setMessage(String message) {
        ((MOMCHeaderWithMessageTrimPanel) headerComponent()).setMessage(message);
    }

    public AbstractButton applyButton() {
        // Null until createSearchScheduledControlsFooter has run, as are the other footer button
        // and label accessors.
        return _executeButton;
    }

    public AbstractButton tryButton() {
        return _tryButton;
    }

    public AbstractButton cancelButton() {
        return _cancelButton;
    }

    public MOMenuButton savedButton() {
        return _savedButton;
    }

    public JLabel hitCountLabel() {
        return _numHitsField;
    }

    //**** Overridden Accessors ***********************************************
    public Dimension getPreferredSize() {
        Dimension retVal = super.getPreferredSize();
        // A width floor of 550 pixels applies only when no preferred size was set explicitly. For
        // example, a computed 420 by 300 becomes 550 by 300, while a width of 640 stays 640; the
        // height is never touched.
        if (!this.isPreferredSizeSet()) {
            int w = 550;
            if (retVal.width < w) {
                retVal.width = w;
            }
        }
        return retVal;
    }

    //**** Configuration ******************************************************
    protected void configureKeyBindings() {
        // These bindings fire while focus is on any component inside this view, not only when the
        // view itself has focus.
        int mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        // ***** Gotta hit Cancel!
        String cancelCommand = "cancelEdits";
        this.getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
                0), cancelCommand);
        // The action keeps the button returned at binding time, so the footer must already be
        // built for the key to click a real button.
        this.getActionMap().put(cancelCommand,
                new _DoClickAction(this.cancelButton()));

        // ***** Gotta hit Apply!
        String executeCommand = "applyEdits";
        this.getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
                0), executeCommand);
        // The menu shortcut modifier is the platform's own, such as Command on macOS or Control
        // elsewhere, so that chord also applies.
        int menuModifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(); 
        this.getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
                menuModifier), executeCommand);
        this.getActionMap().put(executeCommand,
                new _DoClickAction(this.applyButton()));
    }

    protected void configureView() {
        // ***** configure footer
        this.setFooterComponent(createSearchScheduledControlsFooter());
    }

    //**** Computed Properties ************************************************
    protected JComponent createSearchScheduledControlsFooter() {
        // The footer layout and its children come from the gui_xml resource beside this class. The
        // lookups below depend on the component names and types declared there.
        JPanel panel = DialogResource.load(this.getClass().getResourceAsStream("SearchScheduleParametersFooter.gui_xml"));

        _executeButton = (JButton) DialogResource.getComponentByName(panel,
                "_executeButton");
        _tryButton = (JButton) DialogResource.getComponentByName(panel,
                "_tryButton");
        _cancelButton = (JButton) DialogResource.getComponentByName(panel,
                "_cancelButton");
        _savedButton = (MOMenuButton) DialogResource.getComponentByName(panel,
                "_saveMenuButton");
        _numHitsField = (JLabel) DialogResource.getComponentByName(panel,
                "_numHitsField");
        // The hit-count text uses the host color profile's alternate background text color.
        _numHitsField.setForeground(uiRealm().hostContext().colorProfile()
                .alternateBackgroundTextColor());

        try {
            // A failure to parse the saved-search menu properties is printed, and the footer is
            // still returned.
            _savedButton.setMenu((JMenu) this.createSavedMenuButtonProperties()
                    .menuItem());
        } catch (MOPropertyParseException ppe) {
            ppe.printStackTrace();
        }

        // Turn off focusability of the container.
        panel.setFocusable(false);
        panel.setOpaque(false);
        // The loaded panel is made transparent and wrapped in a trim panel with a BorderLayout, so
        // it fills the wrapper's center.
        JComponent retVal = new MOTrimPanel();
        retVal.setLayout(new BorderLayout());
        retVal.add(panel);
        return retVal;
    }

    protected MOMenuPropertyNode createSavedMenuButtonProperties() {
        MOMenuPropertyNode retVal = null;

        try {
            Properties properties = new Properties();
            // The properties resource describes a whole menu tree; only its savedsearchscheduled
            // child is returned.
            properties.load(MOMCSearchScheduleEditParametersView.class.getResourceAsStream("searchScheduleSavedMenuButtonMenu.properties"));
            MOMenuPropertyNode propNode;
            propNode = new MOMenuPropertyNode(uiRealm().hostContext(),
                    uiRealm().responderContext());
            propNode.load(properties);
            retVal = (MOMenuPropertyNode) propNode
                    .childWithName("savedsearchscheduled");
        } catch (Exception e) {
            // Any exception while loading or parsing is printed, and the method then returns null.
            e.printStackTrace();
        }
        return retVal;
    }

    protected void configureStyle() {
        // configureView runs first so that the footer, and with it _numHitsField, exists before
        // the label style is applied to it.
        this.configureView();
        super.configureStyle();
        try {
            MOStyleManager manager = MOStyleManager.sharedStyleManager();
            MOStyleInterface style = manager.getStyleForPath("list.control");
            // The parameter form is moved from the list.control style to list.editparameters, and
            // the hit-count label joins the label style.
            style.removeComponent(this.getEditableParameterForm());

            style = manager.getStyleForPath("list.editparameters");
            style.addComponent(this.getEditableParameterForm());

            style = manager.getStyleForPath("label");
            style.addComponent(_numHitsField);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    protected JComponent createHeaderComponent() {
        MOMCHeaderWithMessageTrimPanel retVal;
        retVal = new MOMCHeaderWithMessageTrimPanel(title());
        return retVal;
    }

    //**** Nested Classes *****************************************************
    private class _DoClickAction
            extends AbstractAction {
        private AbstractButton _button;

        public _DoClickAction(AbstractButton b) {
            _button = b;
        }

        /**
         * Clicking programmatically fires the button's own action listeners, as a mouse click
         * would.
         */
        public void actionPerformed(ActionEvent ae) {
            _button.doClick();
        }
    }

    //**** Constructors *******************************************************
    public MOMCSearchScheduleEditParametersView(MOUIRealm uiRealm,
            MOParameterAddRemoveBulkScrollModel scrollModel) {
        super(uiRealm);
        _init();
    }

    private void _init() {
        this.configureKeyBindings();
    }
}
