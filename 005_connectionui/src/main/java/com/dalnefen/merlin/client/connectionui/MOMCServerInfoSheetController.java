/*
 * Drives an editing sheet for one server's connection settings: name, host address, HTTP port with
 * an HTTPS switch, FTP port and FTP passive mode. setServerInfo makes a new MOMCServerInfo from
 * the given info, and all edits go to that object, not to the caller's. Text fields write to it
 * when they lose focus, and checkboxes write when toggled. Writes from the port fields and the
 * passive checkbox reload every control from the model through synchronizeControls. Save stays
 * disabled until both the name and the address field hold text. getServerInfo commits whatever is
 * still only in the controls before returning the edited object.
 */
package com.dalnefen.merlin.client.connectionui;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCSheetController;
import com.dalnefen.merlin.core.MOMCServerInfo;
import com.dalnefen.merlin.core.MOMCServerInfoInterface;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class MOMCServerInfoSheetController extends MOMCSheetController {

    public static final Number DEFAULT_HTTP_PORT = MOMCServerInfoInterface.DEFAULT_HTTP_PORT;
    public static final Number DEFAULT_HTTPS_PORT = MOMCServerInfoInterface.DEFAULT_HTTPS_PORT;

    private JButton _saveButton;
    private JButton _cancelButton;
    private JCheckBox _ftpPassiveModeButton;
    private JLabel _ftpPortLabel;
    private JTextField _serverNameField;
    private JTextField _hostAddressField;
    private JLabel _hostAddressLabel;
    private JTextField _httpPortField;
    private JLabel _httpPortLabel;
    private JTextField _ftpPortField;
    private JLabel _serverNameLabel;
    private JCheckBox _useHttpsButton;

    private FocusListener _fieldFocusListener;

    private MOMCServerInfoInterface _serverInfo;

    /**
     * Builds and wires the whole panel during construction, so the controls exist before
     * setServerInfo or any do* method runs.
     */
    public MOMCServerInfoSheetController(MOUIRealm uiRealm) {
        super(uiRealm);
        _init();
    }
    
    /**
     * Each do* call dereferences getEditingServerInfo(), so this needs a non-null info from
     * setServerInfo first. The FTP text is saved first because the HTTP-port and passive-mode
     * handlers call synchronizeControls. That call overwrites the FTP field with the model's port,
     * so an uncommitted edit there would be lost unless restored before doFtpPortEntered.
     */
    public MOMCServerInfoInterface getServerInfo() {

        // We need to manually synchronize the server info with what's in the
        // UI controls.
        // Explicitly signal all fields to update their coresponding
        // data model.

        String ftpPortText = _ftpPortField.getText();
        // Name and address are committed before any call that runs synchronizeControls, since that
        // call would reset these fields to the model's old values.
        doServerNameEntered(_serverNameField);
        doHostAddressEntered(_hostAddressField);
        doHttpPortEntered(_httpPortField);
        // Passing the checkbox itself meets doHttpsModeSet's cast of the sender to AbstractButton.
        doHttpsModeSet(_useHttpsButton);
        doFtpPassiveModeSet(_ftpPassiveModeButton);
        _ftpPortField.setText(ftpPortText);
        doFtpPortEntered(_ftpPortField);

        return _serverInfo;
    }

    public boolean isSheetVisible() {
        return sheetController().sheet() != null;
    }

    /**
     * The model and controls are updated at once, while the sheet itself is shown on a later pass
     * of the event queue.
     */
    public void presentSheetWithServerInfo(final JRootPane rootPane,
                                           MOMCServerInfoInterface info)
            throws MOInvalidStateException {

        setServerInfo(info);

        // Invoke later, so that this request is queued at the end of the event
        // dispatching queue.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // Calls the superclass presentSheet directly, so any override in this class is
                    // bypassed. A failure is only printed, because the caller has already
                    // returned.
                    MOMCServerInfoSheetController.super.presentSheet(rootPane);
                } catch (MOInvalidStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public AbstractButton getCancelButton() {
        return _cancelButton;
    }

    public AbstractButton getSaveButton() {
        return _saveButton;
    }


    /**
     * Only forwards a message to the responder chain; the edited info is left as it is.
     */
    public void doCancelServerInfo(Object sender) {
        uiRealm().responderContext().rootContext().passMessageFrom("cancelServerInfo", this);
    }

    public void doFtpPassiveModeSet(Object sender) {
        getEditingServerInfo().setUseFtpPassiveMode(_ftpPassiveModeButton.isSelected());
        synchronizeControls();
    }
    
    /**
     * Integer.valueOf rejects empty text, surrounding spaces and values outside the int range. For
     * "abc" the model keeps its old port, the field is set to "21", and then synchronizeControls
     * rewrites the field from the model. Any int, including a negative one, is stored as given.
     */
    public void doFtpPortEntered(Object sender) {
        
        try {
            getEditingServerInfo().setFtpPort(Integer.valueOf(_ftpPortField.getText()));
        } catch (NumberFormatException nfe) {
            replaceInvalidEntryWithString(_ftpPortField, "21");
        }
        synchronizeControls();
    }

    public void doHostAddressEntered(Object sender) {

        String text = _hostAddressField.getText();

        // An empty address is stored as null rather than "", so the model cannot tell a cleared
        // field from one never filled in.
        if ((text != null) && (text.length() == 0)) {
            text = null;
        }
        getEditingServerInfo().setNetworkAddress(text);
    }

    /**
     * Same flow as doFtpPortEntered: on bad text the field gets "80" and a beep, then every
     * control is reloaded from the model.
     */
    public void doHttpPortEntered(Object sender) {

        try {
            getEditingServerInfo().setHttpPort(Integer.valueOf(_httpPortField.getText()));
        } catch (NumberFormatException nfe) {
            replaceInvalidEntryWithString(_httpPortField, "80");
        }
        synchronizeControls();
    }

    /**
     * Swaps the port only when it is exactly the default for the protocol being left. For example,
     * 80 becomes the HTTPS default when HTTPS is ticked, but a custom port such as 8080 is kept.
     * kProtocolHttps means HTTPS and kProtocolHttp means HTTP, which matches the test in
     * synchronizeControls.
     */
    public void doHttpsModeSet(Object sender) {

        // The decision is based on the model's stored port, not on the field's text, so an
        // uncommitted port edit is not considered here. For standard wrapper types, equals also
        // compares the type, so a port held as a different Number subclass does not match.
        boolean useHttps = ((AbstractButton) sender).isSelected();
        Number httpPort = getEditingServerInfo().httpPort();
        if (useHttps) {
            if (DEFAULT_HTTP_PORT.equals(httpPort)) {
                _httpPortField.setText(DEFAULT_HTTPS_PORT.toString());
                getEditingServerInfo().setHttpPort(DEFAULT_HTTPS_PORT);
            }
            getEditingServerInfo().setProtocol(MOMCServerInfoInterface.kProtocolHttps);
        } else {
            if (DEFAULT_HTTPS_PORT.equals(httpPort)) {
                _httpPortField.setText(DEFAULT_HTTP_PORT.toString());
                getEditingServerInfo().setHttpPort(DEFAULT_HTTP_PORT);
            }
            getEditingServerInfo().setProtocol(MOMCServerInfoInterface.kProtocolHttp);
        }
    }

    /**
     * The sender becomes first responder before the save message is passed.
     */
    public void doSaveServerInfo(Object sender) {
        uiRealm().responderContext().setFirstResponder(sender);
        uiRealm().responderContext().rootContext().passMessageFrom("saveServerInfo", this);
    }

    public void doServerNameEntered(Object sender) {
        getEditingServerInfo().setServerName(_serverNameField.getText());
    }

    public JButton defaultButton() {
        return _saveButton;
    }

    /**
     * Fires the focused text component's "notify-field-accept" action, the key under which
     * JTextField registers its action-firing action. This delivers any action listeners on that
     * field as if Enter had been pressed. Focus owners that are not text components, or that lack
     * the action, are left alone.
     */
    protected void acceptTextFieldData() {
        
        KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Component comp = focusManager.getPermanentFocusOwner();
        if (comp instanceof JTextComponent) {
            JTextComponent textField = (JTextComponent) comp;
            ActionMap aMap = textField.getActionMap();
            String cmd = "notify-field-accept";
            Action action = aMap.get(cmd);
            if (action != null) {
                action.actionPerformed(new ActionEvent(textField, ActionEvent.ACTION_PERFORMED, cmd));
            }
        }
    }

    protected void configureKeyBindings(JComponent panel) {

        final String saveSettings = "saveSettings";
        final String cancel = "cancel";

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Enter and Escape work while any control inside
        // the panel has focus, not only the panel.
        InputMap iMap = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), saveSettings);
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancel);

        ActionMap aMap = panel.getActionMap();

        aMap.put(saveSettings, new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // Going through doClick keeps Enter tied to the button's state; with the default
                // button model a disabled Save button does not fire.
                getSaveButton().doClick();
            }
        });
        aMap.put(cancel, new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                getCancelButton().doClick();
            }
        });
    }

    protected void configureStyle() {

        try {
            MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
            MOStyleInterface style = sMgr.getStyleForPath("panel.sheet");

            // Registration stops at the first style lookup that throws, so the remaining
            // components in this method keep their loaded look.
            style.addComponent(sheetPanel());

            style = sMgr.getStyleForPath("textfield.control");
            style.addComponents(new Object[]{_serverNameField, _hostAddressField, _httpPortField, _ftpPortField});

            // A null foreground makes each label take its parent's foreground, so the labels
            // follow the sheet panel's style.
            _serverNameLabel.setForeground(null);
            _hostAddressLabel.setForeground(null);
            _httpPortLabel.setForeground(null);
            _ftpPortLabel.setForeground(null);

        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    protected MOMCServerInfoInterface getEditingServerInfo() {
        return _serverInfo;
    }


    /**
     * Sets the field's text directly without touching the model; callers decide whether to
     * re-synchronize afterwards.
     */
    protected void replaceInvalidEntryWithString(JTextField field, String replacement) {

        Toolkit.getDefaultToolkit().beep();
        field.setText(replacement);
    }
    
    
    protected void setServerInfo(MOMCServerInfoInterface info) {
        // A null info leaves nothing to edit, and synchronizeControls then disables the inputs.
        _serverInfo = (info != null) ? new MOMCServerInfo(info) : null;
        synchronizeControls();
    }    

    
    /**
     * Copies the model into every control. Setting the field texts fires document events, so the
     * Save button's enabled state is recomputed from the new name and address.
     */
    protected void synchronizeControls() {
        
        MOMCServerInfoInterface info = getEditingServerInfo();
        
        String serverName = null;
        String netAddr = null;
        Number httpPort = null;
        Number ftpPort = null;
        boolean usePassiveFtp = false;
        boolean readyFlag = false;
        
        if (info != null) {
            serverName = info.serverName();
            netAddr = info.networkAddress();
            httpPort = info.httpPort();
            ftpPort = info.ftpPort();
            usePassiveFtp = info.useFtpPassiveMode();
            
            readyFlag = true;
        }
        
        // Missing ports fall back to the defaults, so for info with no FTP port set the field
        // shows DEFAULT_FTP_PORT.
        if (httpPort == null) {
            httpPort = MOMCServerInfoInterface.DEFAULT_HTTP_PORT;
        }
        if (ftpPort == null) {
            ftpPort = MOMCServerInfoInterface.DEFAULT_FTP_PORT;
        }
        
        _serverNameField.setText(serverName);
        _hostAddressField.setText(netAddr);
        // intValue drops any fraction, so a port stored as 443.5 would display as "443".
        _httpPortField.setText(new Integer(httpPort.intValue()).toString());
        _ftpPortField.setText(new Integer(ftpPort.intValue()).toString());
        _ftpPassiveModeButton.setSelected(usePassiveFtp);
        
        boolean isHttps = (info != null && info.protocol() == MOMCServerInfoInterface.kProtocolHttps);
        _useHttpsButton.setSelected(isHttps);
        
        // All inputs are enabled only when there is a model to edit; Save is left to the document
        // listener.
        _serverNameField.setEnabled(readyFlag);
        _hostAddressField.setEnabled(readyFlag);
        _httpPortField.setEnabled(readyFlag);
        _ftpPortField.setEnabled(readyFlag);
        _ftpPassiveModeButton.setEnabled(readyFlag);
        _useHttpsButton.setEnabled(readyFlag);
    }    

    
    private void _init() {

        // Each control is looked up by name in the loaded resource. A component of another type
        // makes the cast throw, and a missing name leaves the field null.
        JPanel panel = DialogResource.load(getClass().getResourceAsStream("ServerInfoPanel.gui_xml"));

        _saveButton = (JButton) DialogResource.getComponentByName(panel, "_saveButton");
        _cancelButton = (JButton) DialogResource.getComponentByName(panel, "_cancelButton");
        
        _ftpPassiveModeButton = (JCheckBox) DialogResource.getComponentByName(panel, "_ftpPassiveModeButton");
        
        _serverNameField = (JTextField) DialogResource.getComponentByName(panel, "_serverNameField");
        _hostAddressField = (JTextField) DialogResource.getComponentByName(panel, "_hostAddressField");
        _httpPortField = (JTextField) DialogResource.getComponentByName(panel, "_httpPortField");
        _ftpPortField = (JTextField) DialogResource.getComponentByName(panel, "_ftpPortField");
        
        _serverNameLabel = (JLabel) DialogResource.getComponentByName(panel, "_serverNameLabel");
        _hostAddressLabel = (JLabel) DialogResource.getComponentByName(panel, "_hostAddressLabel");
        _httpPortLabel = (JLabel) DialogResource.getComponentByName(panel, "_httpPortLabel");
        _ftpPortLabel = (JLabel) DialogResource.getComponentByName(panel, "_ftpPortLabel");
        
        _useHttpsButton = (JCheckBox) DialogResource.getComponentByName(panel, "_useHttpsButton");
        
        panel.addFocusListener(new _MOMCSISMPanelFocusListener());

        // The panel must be registered before configureStyle, which reaches it through
        // sheetPanel().
        setSheetPanel(panel);

        configureStyle();

        _fieldFocusListener = new _MOMCSISMFieldFocusListener();

        _serverNameField.addFocusListener(_fieldFocusListener);
        _hostAddressField.addFocusListener(_fieldFocusListener);
        _httpPortField.addFocusListener(_fieldFocusListener);
        _ftpPortField.addFocusListener(_fieldFocusListener);

        configureButtonAction(_cancelButton, "doCancelServerInfo");
        configureButtonAction(_ftpPassiveModeButton, "doFtpPassiveModeSet");
        configureButtonAction(_useHttpsButton, "doHttpsModeSet");

        // Save starts disabled; only the document listener added below can enable it.
        _saveButton.setEnabled(false);

        _saveButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                doSaveServerInfo(ae.getSource());
            }
        });

        // One listener watches both documents, so an edit in either field re-checks both.
        DocumentListener enableListener = new _SaveButtonEnableTextChangeListener(_saveButton,
                                                                                  _serverNameField.getDocument(),
                                                                                  _hostAddressField.getDocument());
        _hostAddressField.getDocument().addDocumentListener(enableListener);
        _serverNameField.getDocument().addDocumentListener(enableListener);


        configureKeyBindings(panel);
    }

    /**
     * Keeps Save enabled exactly when both documents are non-empty; whitespace counts as content.
     */
    private class _SaveButtonEnableTextChangeListener implements DocumentListener {

        private Document _netAddrDoc;
        private AbstractButton _saveButton;
        private Document _serverNameDoc;

        public _SaveButtonEnableTextChangeListener(AbstractButton saveButton,
                                                   Document serverNameDoc, Document netAddrDoc) {
            _saveButton = saveButton;
            _serverNameDoc = serverNameDoc;
            _netAddrDoc = netAddrDoc;
        }

        /**
         * Left empty because attribute changes do not alter document length, the only thing
         * checked.
         */
        public void changedUpdate(DocumentEvent de) {
        }

        public void insertUpdate(DocumentEvent de) {
            enableSaveButtonIfFieldsNotEmpty();
        }

        public void removeUpdate(DocumentEvent de) {
            enableSaveButtonIfFieldsNotEmpty();
        }

        private void enableSaveButtonIfFieldsNotEmpty() {

            AbstractButton saveButton = _saveButton;

            // For example, name "Main" with an empty address gives false, and typing one address
            // character makes it true.
            boolean enabled = ((_netAddrDoc.getLength() > 0) && (_serverNameDoc.getLength() > 0));

            // The setter is called only when the state really changes.
            if (enabled != saveButton.isEnabled()) {
                saveButton.setEnabled(enabled);
            }
        }
    }

    private class _MOMCSISMPanelFocusListener implements FocusListener {

        /**
         * Sends focus from the bare panel to the name field, so typing lands in a text field as
         * soon as the sheet is focused.
         */
        public void focusGained(FocusEvent fe) {
            
            // Make sure at least one text component is the
            // focus owner when this sheet is presented to the user.
            _serverNameField.requestFocus();
        }

        public void focusLost(FocusEvent fe) {
            
        }
    }

    private class _MOMCSISMFieldFocusListener implements FocusListener {

        /**
         * Selecting all lets new typing replace the old value at once.
         */
        public void focusGained(FocusEvent fe) {

            Object source = fe.getSource();

            if (JTextField.class.isInstance(source)) {
                ((JTextField) source).selectAll();
            }
        }

        /**
         * Losing focus is how typed text reaches the model; the port fields also reload every
         * control through synchronizeControls at this point.
         */
        public void focusLost(FocusEvent fe) {

            Object source = fe.getSource();

            if (source == _serverNameField) {
                doServerNameEntered(source);
            } else if (source == _hostAddressField) {
                doHostAddressEntered(source);
            } else if (source == _httpPortField) {
                doHttpPortEntered(source);
            } else if (source == _ftpPortField) {
                doFtpPortEntered(source);
            }
        }
    }
}
