package com.dalnefen.merlin.client.kernel;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 This class is used to display a dialog warning the user that this
 is prerelease software.
**/
public class MOMCDisclaimerDialog extends MOMCWarningDialog {
    
    /** the key in the localized dictionary for the dialog title. **/
    public static final String DISCLAIMER_TITLE = "WARNING: Prerelease Software";

    /** 
      Constructs a new instance of this class.  The dialog's title
      is not explicitly configured.  The title is set through
      the ui realm's localizer with the key
      MOMCDisclaimerDialog.DISCLAIMER_TITLE.
    **/
    public MOMCDisclaimerDialog() {
        this._init();
    }
    
    /** 
      Returns this dialog's agree button.
    **/
    public JButton agreeButton() {
        return this._agreeButton;
    }
    
    /** 
      Sets the ui realm that this dialog came from, and sets the
      dialog's title to the localized string that belongs to
      MOMCDisclaimerDialog.DISCLAIMER_TITLE.
    **/
    public void setUIRealm(MOUIRealm realm) {
        super.setUIRealm(realm);
        if (realm != null) {
            // The constant is a localizer key, not the final title; the localized string replaces
            // it only when a realm is given.
            String title =
              realm.localizer().localize(
                 this,
                 MOMCDisclaimerDialog.DISCLAIMER_TITLE);
            setTitle(title);
        }
    }


    // [[ Protected API ]] //

    protected void configureStyle() {
        super.configureStyle();
        // Clears the foreground set by the superclass style so the second message text uses the
        // text pane's default colour rather than the warning colour.
        this._messageText2.setForeground(null);
    }    

    protected JPanel createContentPane(String panelResource) {
        JPanel tmpWarningPanel =
            super.createContentPane(panelResource);
        // These lookups must run after the superclass builds the panel, since the components exist
        // only in the loaded resource; a missing name leaves the field null.
        this._agreeButton = (JButton)
            DialogResource.getComponentByName(tmpWarningPanel, "_agreeButton");
        this._messageText2 = (JTextPane)
            DialogResource.getComponentByName(tmpWarningPanel, "_messageText2");
        return tmpWarningPanel;
    }    
    
    /**
     * The UI defaults key for the icon shown beside the message.
     */
    protected String getIconDefaultsKey() {
        return "OptionPane.warningIcon";
    }

    // [[ Private API ]] //

    private void _init() {
        // Loading the resource calls createContentPane, which fills the agree button and second
        // message fields.
        this.loadContentPaneFromResource("DemoWarningPanel.gui_xml");
    }

    private JButton _agreeButton;
    private JTextPane _messageText2;
}
