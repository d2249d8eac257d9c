package com.dalnefen.merlin.client.views;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Shows an error sheet built from ErrorPanel.gui_xml, with the look and feel's error icon, a
 * title, a message and an OK button as the default button.
 */
public class MOMCErrorSheetController extends MOMCSheetController {


    /**
     * The sheet controller's title.
     */
    public String titleText() {
        return _messageTitle.getText();
    }


    /**
     * Sets the sheet controller's title to <i>text</i>.
     */
    public void setTitleText(String text) {
        _messageTitle.setText(text);
    }


    /**
     * The sheet controller's message.
     */
    public String messageText() {
        return _messageText.getText();
    }


    /**
     * Sets the sheet controller's message to <i>text</i>.
     */
    public void setMessageText(String text) {
        _messageText.setText(text);
    }


    /**
     * The "OK" button that the user must press to close the sheet.
     */
    @Override
    public JButton defaultButton() {
        return _okButton;
    }


    protected void configureIcon(JLabel label, String iconDefaultsKey) {
        UIDefaults uiDefaults = UIManager.getDefaults();

        // Clears any text the layout gave the label so that only the icon shows. A key with no
        // icon leaves the label blank.
        label.setText("");
        label.setIcon(uiDefaults.getIcon(iconDefaultsKey));
    }


    protected void configureStyle() {
        MOStyleInterface style;
        MOStyleManager sMgr;

        // Clears explicit foreground colours so the styles applied below decide the colours
        // instead.
        _messageTitle.setForeground(null);
        _messageText.setForeground(null);

        try {
            sMgr = MOStyleManager.sharedStyleManager();

            style = sMgr.getStyleForPath("panel.sheet");
            style.addComponent(sheetPanel());

            style = sMgr.getStyleForPath("label");
            style.addComponent(_messageTitle);

            style = sMgr.getStyleForPath("label.smalltext");
            style.addComponent(_messageText);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }


    /**
     * Initializes the error sheet controller with <i>uiRealm</i>, which
     * contains the user interface elements (and their corresponding actions)
     * used to control user interaction with the sheet controller.
     *
     * @see MOUIRealm
     */
    public MOMCErrorSheetController(MOUIRealm uiRealm) {
        super(uiRealm);
        _init();
    }


    // loads the error panel, looks up its components and applies
    // the icon and style
    private void _init() {
        // The layout is loaded from a resource next to this class. The component names looked up
        // below must match the names in that file, or the casts and later calls fail.
        JPanel panel = DialogResource.load(MOMCErrorSheetController.class.
                getResourceAsStream("ErrorPanel.gui_xml"));

        _okButton = (JButton) DialogResource.
                getComponentByName(panel, "_okButton");
        _panelIcon = (JLabel) DialogResource.
                getComponentByName(panel, "_panelIcon");
        _messageTitle = (JLabel) DialogResource.
                getComponentByName(panel, "_messageTitle");
        _messageText = (JTextPane) DialogResource.
                getComponentByName(panel, "_messageText");

        configureIcon(_panelIcon, ICON_DEFAULTS_KEY);
        // The panel is set before configureStyle because that method styles sheetPanel().
        setSheetPanel(panel);
        configureStyle();
    }


   // the default button, which closes the sheet
    private JButton _okButton;

    // the panel icon
    private JLabel _panelIcon;

    // the sheet controller's title
    private JLabel _messageTitle;

    // the user message describing the error
    private JTextPane _messageText;


    // key used to retrieve icon
    protected static final String ICON_DEFAULTS_KEY = "OptionPane.errorIcon";
}
