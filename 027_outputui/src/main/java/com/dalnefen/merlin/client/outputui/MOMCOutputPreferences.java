package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.m5Service.MOMCServicePrefsConstants;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCOutputManagerInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTarget;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

import java.util.Arrays;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 *  <code>MOMCOutputPreferences</code> is an encapsulation of preferences
 *  for controlling overall client output functionality.
 *
 */
public class MOMCOutputPreferences extends MOUIRealmOwner 
    implements MOMCServicePrefsConstants {
        
    public static final String PREFS_NODE = "MOMCOutputPreferences";
    public static final String LAST_SERVER_TARGET_KEY = "lastServerTarget";
    public static final String CROP_ON_OUTPUT_ENABLED_KEY = "cropOnOutputEnabled";
    public static final String RENAME_ON_OUTPUT_ENABLED_KEY = "renameOnOutputEnabled";
    public static final String OUTPUT_VIEW_MODE_KEY = "outputViewMode";

    /**
     * Constructs a <code>MOMCOutputPreferences</code> instance for the
     * specified MOMC connection and base Preferences object.
     *
     * @param uiRealm a <code>MOUIRealm</code> value
     * @param connection a <code>MOMCConnectionInterface</code> value
     * @param prefs a <code>Preferences</code> value
     */
    public MOMCOutputPreferences(MOUIRealm uiRealm, MOMCConnectionInterface connection, Preferences prefs){
        super(uiRealm);
        _init(connection, prefs);
    }
    
    /**
     * Returns the MOMC connection.
     *
     * @return a <code>MOMCConnectionInterface</code> value
     */
    public MOMCConnectionInterface connection(){ return _connection; }
    
    /**
     * Returns the base node to be used for storing and retrieving
     * these preferences.
     *
     * @return a <code>Preferences</code> value
     */
    public Preferences rootPreferences(){ return _rootPrefs; }
    
    /**
     * Returns the node used for storing and retrieving these preferences.
     *
     * @return a <code>Preferences</code> value
     */
    public Preferences preferences(){
        // The node is created lazily on first use and cached, so later changes to the root
        // preferences do not move it.
        if (_prefs == null){
            String path = PREFS_NODE;
            _prefs = rootPreferences().node(path);
        }
        return _prefs;
    }
    
    /**
     * Flush the underlying preferences object.
     */
    public void flush(){
        try{
            // A BackingStoreException is only printed, so callers cannot tell whether the flush
            // stored anything.
            preferences().flush();
        }
        catch(BackingStoreException bse){bse.printStackTrace();}
    }
    
    
    /**
     * Returns the last server target set on this class.  If there
     * previously was a last server target set, BUT that target is no
     * longer valid, then null will be returned and the underlying value
     * will be set to null for the last server target.
     *
     * @return a <code>MOMCRemoteOutputTargetInterface</code> value
     */
    public MOMCRemoteOutputTargetInterface getLastServerTarget(){
        // Only the name is stored, so the target is rebuilt from it and checked against the
        // server's current target list.
        MOMCRemoteOutputTarget target =  null;
        Preferences prefs = preferences();
        if (prefs != null){
            String targetName = prefs.get(LAST_SERVER_TARGET_KEY, null);
            if (targetName != null) target = new MOMCRemoteOutputTarget(targetName);
            // A stored name the server no longer offers, or no stored name at all, clears the key
            // and returns null.
            if ( !isValidServerTarget(target) ){
                setLastServerTarget(null);
                target = null;
            }
        }
        return target;
    }
    
    /**
     * Sets the last server target used.
     *
     * @param target a <code>MOMCRemoteOutputTargetInterface</code> value
     */
    public void setLastServerTarget(MOMCRemoteOutputTargetInterface target){
        Preferences prefs = preferences();
        if (prefs != null){
            String value = null;
            if (target != null) value = target.getName();
            String oldValue =  prefs.get(LAST_SERVER_TARGET_KEY, null);
            // A write happens only when the value changes, and null removes the key rather than
            // storing an empty value.
            if (value != null){
                if (!value.equals(oldValue)){
                    prefs.put(LAST_SERVER_TARGET_KEY, value);
                }
            }
            else{
                if (oldValue != null){
                    prefs.remove(LAST_SERVER_TARGET_KEY);
                }
            }
        }
    }
    
    /**
     * Returns true if cropping should occur during the output process.
     *
     * @return a <code>boolean</code> value
     */
    public boolean isCropOnOutputEnabled(){
        boolean retVal =  false;
        Preferences prefs = preferences();
        if (prefs != null){
            retVal = prefs.getBoolean(CROP_ON_OUTPUT_ENABLED_KEY, retVal);
        }
        return retVal;
    }
    
    /**
     * Sets whether or not cropping should occur during the output process.
     *
     * @param flag a <code>boolean</code> value
     */
    public void setCropOnOutputEnabled(boolean flag){
        Preferences prefs = preferences();
        if (prefs != null){
            prefs.putBoolean(CROP_ON_OUTPUT_ENABLED_KEY, flag);
        }
    }
    
    /**
     * Returns whether or not renaming of output objects through the output 
     * process is enabled.
     *
     * @return a <code>boolean</code> value
     */
    public boolean isRenameOnOutputEnabled(){
        boolean retVal =  false;
        Preferences prefs = preferences();
        if (prefs != null){
            retVal = prefs.getBoolean(RENAME_ON_OUTPUT_ENABLED_KEY, retVal);
        }
        return retVal;
    }
    
    /**
     * Sets whether or not renaming of output objects through the output
     * process is enabled
     *
     * @param flag a <code>boolean</code> value
     */
    public void setRenameOnOutputEnabled(boolean flag){
        Preferences prefs = preferences();
        if (prefs != null){
            prefs.putBoolean(RENAME_ON_OUTPUT_ENABLED_KEY, flag);
        }
    }
    
    /**
     * Returns the mode for viewing output objects.
     *
     * @return an <code>int</code> value
     */
    public int getOutputViewMode(){
        // The stored value is returned without any range check; SERVER_TARGETS_VIEW is used only
        // when nothing is stored.
        int retVal = MOMCOutputTargetsView.SERVER_TARGETS_VIEW;
        Preferences prefs = preferences();
        if (prefs != null){
            retVal = prefs.getInt(OUTPUT_VIEW_MODE_KEY, retVal);
        }
        return retVal;
    }
    
    /**
     * Sets the mode for viewing output objects.
     *
     * @param mode an <code>int</code> value
     */
    public void setOutputViewMode(int mode){
        Preferences prefs = preferences();
        if (prefs != null){
            prefs.putInt(OUTPUT_VIEW_MODE_KEY, mode);
        }
    }
    
    /**
     * Returns the key that identifies the last used production output
     * service; the one used by default for ad hoc (not destination specific) 
     * production output.  This method may return null if there was never a 
     * previous service used.
     *
     * @return a <code>String</code> value
     */
    public String getProductionOutputServiceKey(){
        Preferences prefsNode = getOutputServicesPreferences();
        if (prefsNode == null) return null;
        return prefsNode.get("productionUiType", null);
    }
    
    
    protected Preferences getOutputServicesPreferences(){
        Preferences prefs = uiRealm().preferencesManager().userPreferences();
        // This node comes from the realm's user preferences, not from rootPreferences, so it is
        // separate from the node used above.
        return prefs.node("services/output");
    }
    
    
    protected boolean isValidServerTarget(MOMCRemoteOutputTargetInterface target){
        boolean retVal =  false;
        MOMCOutputManagerInterface om = connection().outputManager();
        if (om != null){
            MOMCRemoteOutputTargetInterface[] targets = om.getRemoteOutputTargets();
            List targetList = Arrays.asList(targets);
            // Membership relies on indexOf, and so on the targets' equals; a null target or no
            // output manager gives false.
            if (targetList.indexOf(target) >= 0){
                retVal =  true;
            }
        }
        return retVal;
    }

    private void _init(MOMCConnectionInterface connection, Preferences rootPrefs){
        _connection = connection;
        _rootPrefs = rootPrefs;
    }
    
    private Preferences _prefs;
    private Preferences _rootPrefs;
    private MOMCConnectionInterface _connection;
}
