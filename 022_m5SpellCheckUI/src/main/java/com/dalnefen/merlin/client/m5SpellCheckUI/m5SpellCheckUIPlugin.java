/*
 * Adds a spell-check user interface to document windows: construction loads the plugin's menu
 * definitions, and each window gets a new controller once the third-party spell-check license is
 * activated. All controllers share one background-checker support object, which is found by
 * reflection on first request and cached.
 */
package com.dalnefen.merlin.client.m5SpellCheckUI;

import com.dalnefen.app.MOMenuManager;
import com.dalnefen.app.MOMenuManagerException;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCAbstractDocWindowPlugin;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCInvalidPluginException;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.util.MOPropertyParseException;
import com.wintertree.ssce.LicenseKey;

import java.io.IOException;
import java.lang.reflect.Method;

public class
m5SpellCheckUIPlugin extends MOMCAbstractDocWindowPlugin
{
    /**
     * Set on first activation so the library receives the license key only once per plugin
     * instance.
     */
    private boolean					_didActivate;
    private MOMCBackgroundCheckerSupportInterface	_sharedBgCheckerSupport;
    
    public
    m5SpellCheckUIPlugin(MOUIRealm uiRealm)
    throws
    Exception
    {
        super(uiRealm);
        // Menus load during construction, so menu-loading failures propagate out of the
        // constructor.
        _init();
    }

    public void
    activateThirdPartyLicense()
    {
        if(_didActivate == false) {
            _didActivate = true;
            // Wintertree SSCE license key
            LicenseKey.setKey(0 /* LICENSE_KEY_PLACEHOLDER */);
        }
    }
    
    public MOMCWindowBasedController
    createControllerForWindowInDocument(MOMCConnectionDocWindow docWind,
                                        MOMCConnectionDocRealm  docRealm)
    throws
        Exception
    {
        // Licenses the library before any controller can start checking; repeat calls do nothing.
        activateThirdPartyLicense();
        return new m5SpellCheckUIController(docWind, getSharedBackgroundCheckerSupport());
    }
    
    public void
    loadPluginMenu()
    throws
        MOMenuManagerException,MOPropertyParseException,IOException
    {
        MOMenuManager MMgr = uiRealm().menuManager();

        // The begin and end calls bracket the loading of this plugin's properties file.
        MMgr.beginLoadMenuProperties();
        MMgr.loadMenuPropertiesForObject(this, "m5SpellCheckUI_menu.properties");
        MMgr.endLoadMenuProperties();
    }
    
    protected MOMCBackgroundCheckerSupportInterface
    getSharedBackgroundCheckerSupport()
    {
        if(_sharedBgCheckerSupport == null) {
            try {
                ClassLoader      clsLdr    = this.getClass().getClassLoader();
                // The class is looked up by name at run time; on any failure the trace is printed,
                // the field stays null, the next call retries, and controllers may receive null.
                Class            cls       = clsLdr.loadClass("MOMCBackgroundCheckerSupport");                
                Method           method    = cls.getMethod("sharedBackgroundCheckerSupport");
                Object           checkerSup = null;
                checkerSup = method.invoke(null);
                _sharedBgCheckerSupport    = (MOMCBackgroundCheckerSupportInterface) checkerSup;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        return _sharedBgCheckerSupport;
    }
    
    private void
    _init()
    throws
        MOMCInvalidPluginException,MOMenuManagerException,MOPropertyParseException,IOException
    {
        loadPluginMenu();
    }
}
