/*
 * Warning dialog for a refused server connection. It loads its content from a resource at
 * construction and shows the look-and-feel error icon. Whenever a non-null realm is set, it
 * retitles itself with the localized title.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOUIRealm;

public class MOMCDenyServerConnectionDialog extends MOMCWarningDialog
{
    public static final String DENY_CONNECTION_TITLE = "Invalid Server";
    
    public MOMCDenyServerConnectionDialog()
    {
        super();
        
        this._init();
    }
    
    public void setUIRealm(MOUIRealm realm)
    {
        super.setUIRealm(realm);
        
        if(realm != null)
            this.setTitle(realm.localizer().localize(this, DENY_CONNECTION_TITLE));
    }
    
    protected String getIconDefaultsKey()
    {
        return "OptionPane.errorIcon";
    }

    private void _init()
    {
        this.loadContentPaneFromResource("RestrictedConnectionPanel.gui_xml");
    }
}
