/*
 * Offers three output types (application, folder and remote) and sends a collection of objects to
 * one chosen destination through the outputter. Adding a service listener hooks two inner
 * preference listeners onto the application and folder target preferences and pushes the current
 * destinations of all three types at once. Later preference changes flow through those inner
 * listeners, which turn each target into its path before forwarding. outputObjects resolves the
 * destination from its metadata into a target object; when resolution fails, the error is posted
 * as a notification and the call returns false.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCDefaultServiceController;
import com.dalnefen.merlin.client.m5Service.MOMCObjectOutputServiceControllerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.event.EventListenerList;

/**
 *  <code>MOMCOutputObjectsServiceController</code> is an object output service
 *  controller.  This service controller will always get app targets,
 *  folder targets and remote targets based on the current prefs.
 *
 */
public class MOMCOutputObjectsServiceController extends MOMCDefaultServiceController
implements MOMCObjectOutputServiceControllerInterface {
    
    /**
     * Display names returned under the "displayName" metadata key for the application, folder and
     * remote types respectively.
     */
    public static final String APPLICATION_TARGET_TEXT = "Application Target";
    public static final String FOLDER_TARGET_TEXT = "Folder Target";
    public static final String SERVER_TARGET_TEXT = "Server Target";
    
    public MOMCOutputObjectsServiceController(MOUIRealm uiRealm,
                                              MOMCDatabaseViewWindowControllerInterface winController,
                                              MOMCOutputRecordsInterface outputter,
                                              MOMCFolderTargetPreferences folderPrefs,
                                              MOMCApplicationTargetPreferences appPrefs){
        _winController = winController;
        _uiRealm = uiRealm;
        _outputter = outputter;
        _folderPrefs = folderPrefs;
        _appPrefs = appPrefs;
    }
    
    public MOUIRealm uiRealm() {
        return _uiRealm;
    }
    
    MOMCDatabaseViewWindowControllerInterface getWindowController(){
        return _winController;
    }
    
    public MOMCConnectionInterface connection() {
        return getWindowController().connection();
    }
    
    public MOMCOutputRecordsInterface getOutputter(){
        return _outputter;
    }
    
    public MOMCApplicationTargetPreferences getApplicationTargetPreferences(){
        return _appPrefs;
    }
    
    public MOMCFolderTargetPreferences getFolderTargetPreferences(){
        return _folderPrefs;
    }

    /**
     * A listener that is already in the info map is not hooked onto the preferences again, so each
     * registered listener gets one pair of preference listeners.
     */
    public void addOutputServiceListener(OutputServiceListener l) {
        _eventListeners.add(OutputServiceListener.class, l);
        _ListenerInfo info = (_ListenerInfo)_listenerInfoByOutputListener.get(l);
        if (info == null){
            info = new _ListenerInfo();
            info.serviceListener = l;
            MOMCApplicationTargetPreferences appPrefs = getApplicationTargetPreferences();
            info.appTargetListener = new _AppTargetPrefsListener(l);
            info.folderTargetListener = new _FolderTargetPrefsListener(l);
            appPrefs = getApplicationTargetPreferences();
            appPrefs.addListener(info.appTargetListener);
            // Notifying right after adding lets the preferences announce their current targets to
            // the new listener instead of waiting for the next change.
            appPrefs.notifyListeners();
            MOMCFolderTargetPreferences folderPrefs = getFolderTargetPreferences();
            folderPrefs.addListener(info.folderTargetListener);
            folderPrefs.notifyListeners();
            //post server
            info.serviceListener.outputDestinationsChanged
                (new OutputServiceEvent(this, OutputServiceEvent.OUTPUT_DESTINATIONS_CHANGED,
                                        "remote",
                                        Arrays.asList(connection().outputManager().getRemoteOutputTargets())));
            // Remote targets have no preference listener, so their list is taken once from the
            // connection's output manager and posted above. The info is stored only after these
            // posts, and removal uses it to unhook the exact preference listener objects added
            // here.
            _listenerInfoByOutputListener.put(l, info);
        }
    }

    /**
     * A listener that was never added, or was already removed, has no info entry and is ignored.
     */
    public void removeOutputServiceListener(OutputServiceListener l) {
        _ListenerInfo info = (_ListenerInfo)_listenerInfoByOutputListener.get(l);
        if (info != null){
            getApplicationTargetPreferences().removeListener(info.appTargetListener);
            getFolderTargetPreferences().removeListener(info.folderTargetListener);
            _eventListeners.remove(OutputServiceListener.class, l);
            _listenerInfoByOutputListener.remove(l);
        }
    }

    /**
     * This service controller will always get app targets, folder targets and remote targets based on the current prefs
     */
    public Collection getOutputTypeKeys() {
        // The keys are the same strings that outputObjects and the preference listeners use as
        // type keys, always in the order application, folder, remote.
        String[] retVal = new String[3];
        retVal[0] = "application";
        retVal[1] = "folder";
        retVal[2] = "remote";
        return Arrays.asList(retVal);
    }

    /**
     * Matching here ignores case, so "Folder" yields a map holding displayName "Folder Target".
     * Any other key, including null, gives null.
     */
    public Map getOutputTypeMetadata(String outputTypeKey) {
        if ("application".equalsIgnoreCase(outputTypeKey)){
            return getOutputTypeMetadataMap(APPLICATION_TARGET_TEXT);
        }
        else if ("folder".equalsIgnoreCase(outputTypeKey)){
            return getOutputTypeMetadataMap(FOLDER_TARGET_TEXT);
        }
        else if ("remote".equalsIgnoreCase(outputTypeKey)){
            return getOutputTypeMetadataMap(SERVER_TARGET_TEXT);
        }
        return null;
    }

    
    /**
     * The metadata map itself must not be null. A missing type or destination, or an unknown type,
     * gives false. Unlike getOutputTypeMetadata, the type is compared case-sensitively. True only
     * means the resolved target was handed to the outputter, not that the outputter's work
     * succeeded.
     */
    public boolean outputObjects(Collection outputObjs, Map metadata) {
        Object outputType = metadata.get("outputType");
        if (outputType == null) return false;
        Object outputDest = metadata.get("outputDestination");
        if (outputDest == null) return false;
        if (outputType.equals("application")){
            MOMCApplicationTarget appTarget = getAppTargetForDestination(outputDest);
            return outputObjectsToApplicationTarget(outputObjs, appTarget);
        }
        else if (outputType.equals("folder")){
            MOMCFolderTarget folderTarget = getFolderTargetForDestination(outputDest);
            return outputObjectsToFolderTarget(outputObjs, folderTarget);
        }
        else if (outputType.equals("remote")){
            MOMCRemoteOutputTargetInterface remoteTarget = getRemoteOutputTargetForDestination(outputDest);
            return outputObjectsToRemoteTarget(outputObjs, remoteTarget);
        }
        
        return false;
    }
    
    
    /**
     * Accepts either a ready target or a File. Anything else raises a FileNotFoundException that
     * is caught below, posted as a general error notification and turned into a null return.
     */
    protected MOMCApplicationTarget getAppTargetForDestination(Object dest){
        if (dest instanceof MOMCApplicationTarget) return (MOMCApplicationTarget)dest;
        MOMCApplicationTarget retVal = null;
        try{
            File fileObj = null;
            if (dest instanceof File){
                fileObj = (File)dest;
            }
            if (fileObj == null) throw new FileNotFoundException("Could not output to the application: " + dest);
            MOMCApplicationTargetPreferences prefs = getApplicationTargetPreferences();
            // Profiles are keyed by lower-cased executable name, so a File named "Viewer.EXE"
            // looks up "viewer.exe". When nothing matches, the profile is null and is still passed
            // to the target constructor.
            MOMCApplicationProfile profile =  (MOMCApplicationProfile)prefs.getApplicationProfilesByExecutable().get( fileObj.getName().toLowerCase() );
            retVal = new MOMCApplicationTarget(uiRealm(), profile, (File)dest);
        }
        catch(Exception e){e.printStackTrace();
        MOUIRealm uiRealm = uiRealm(); 
        MONotificationManager.postGeneralErrorNotification
            (uiRealm, uiRealm, e.getMessage());}
        return retVal;
    }
    
    /**
     * Same pattern as getAppTargetForDestination. A File is wrapped as given, and no check here
     * confirms that it exists or is a directory.
     */
    protected MOMCFolderTarget getFolderTargetForDestination(Object dest){
        if (dest instanceof MOMCFolderTarget) return (MOMCFolderTarget)dest;
        MOMCFolderTarget retVal = null;
        try{
            File fileObj = null;
            if (dest instanceof File){
                fileObj = (File)dest;
            }
            if (fileObj == null) throw new FileNotFoundException("Could not output to: " + dest);
            retVal = new MOMCFolderTarget(uiRealm(),fileObj);
        }
        catch(Exception e){e.printStackTrace();
        MOUIRealm uiRealm = uiRealm(); 
        MONotificationManager.postGeneralErrorNotification
            (uiRealm, uiRealm, e.getMessage());}
        return retVal;
    }
    
    /**
     * A fresh map is built on every call, so a caller that changes it does not affect later
     * results.
     */
    protected Map getOutputTypeMetadataMap(String displayName){
        Map retVal = new HashMap();
        retVal.put("displayName", displayName);
        return retVal;
    }
    
    /**
     * A String is matched by exact name against the output manager's current target list, and the
     * first match wins.
     */
    protected MOMCRemoteOutputTargetInterface getRemoteOutputTargetForDestination(Object dest){
        if (dest instanceof MOMCRemoteOutputTargetInterface) return (MOMCRemoteOutputTargetInterface)dest;
        MOMCRemoteOutputTargetInterface retVal = null;
        try{
            String targetName = null;
            if (dest instanceof String) targetName = (String)dest;
            if (targetName != null) {
                Collection targets = Arrays.asList(connection().outputManager().getRemoteOutputTargets());
                Iterator iter = targets.iterator();
                MOMCRemoteOutputTargetInterface target;
                while (iter.hasNext()) {
                    target = (MOMCRemoteOutputTargetInterface)iter.next();
                    if (target.getName().equals(targetName)) {
                        retVal = target;
                        break;
                    }
                }
            }
            // Throwing sends the no-match case, and any non-String destination, into the same
            // catch that posts the error and returns null.
            if (retVal == null) throw new Exception("Cannot output to the Server Target: " + dest);
        }
        catch(Exception e){e.printStackTrace();
        MOUIRealm uiRealm = uiRealm(); 
        MONotificationManager.postGeneralErrorNotification
            (uiRealm, uiRealm, e.getMessage());}
        return retVal;
    }
    
    /**
     * A null target means resolution already failed and posted its error, so only false is
     * returned here.
     */
    protected boolean outputObjectsToApplicationTarget(Collection objs, MOMCApplicationTarget appTarget){
        if (appTarget == null) return false;
        getOutputter().outputRecordsTo(objs, appTarget);
        return true;
    }
    
    protected boolean outputObjectsToFolderTarget(Collection objs, MOMCFolderTarget folderTarget){
        if (folderTarget == null) return false;
        getOutputter().outputRecordsTo(objs,folderTarget);
        return true;
    }
    
    protected boolean outputObjectsToRemoteTarget(Collection objs, MOMCRemoteOutputTargetInterface remoteTarget){
        if (remoteTarget == null) return false;
        getOutputter().outputRecordsTo(objs, remoteTarget);
        return true;
    }

    /**
     * Links one service listener to the two preference listeners created for it, so both can be
     * removed together.
     */
    private static class _ListenerInfo {
        OutputServiceListener serviceListener;
        _AppTargetPrefsListener appTargetListener;
        _FolderTargetPrefsListener folderTargetListener;
    }
    
    /**
     * Adapts filesystem preference events into output service events for one fixed type key and
     * one service listener.
     */
    private abstract class _FilesystemPrefsListener implements MOMCFilesystemTargetPreferences.PrefsListener{
        
        public _FilesystemPrefsListener(String outputTypeKey, OutputServiceListener serviceListener){
            _outputTypeKey = outputTypeKey;
            _seviceListener = serviceListener;
        }

        /**
         * The event source is the outer controller, not the preferences object. Targets are
         * reported as their paths, whereas the remote post in addOutputServiceListener passes
         * target objects.
         */
        public void targetsChanged(MOMCFilesystemTargetPreferences.PrefsEvent event) {
            _seviceListener.outputDestinationsChanged
                (new OutputServiceEvent(MOMCOutputObjectsServiceController.this, 
                                        OutputServiceEvent.OUTPUT_DESTINATIONS_CHANGED,
                                        _outputTypeKey,
                                        Arrays.asList(formatTargets(event.getTargets()))));
        }
        
        protected abstract Object formatTarget(Object target);
        
        /**
         * The result keeps the input's order and length, so an empty target array becomes an empty
         * destination list.
         */
        protected Object[] formatTargets(Object[] targets){
            Object[] retVal = new Object[targets.length];
            for (int i = 0; i < targets.length; i++){
                retVal[i] = formatTarget(targets[i]);
            }
            return retVal;
        }
        
        private String _outputTypeKey;
        private OutputServiceListener _seviceListener;
    }
    
    private class _AppTargetPrefsListener extends _FilesystemPrefsListener {
        
        
        public _AppTargetPrefsListener(OutputServiceListener serviceListener){
            super("application", serviceListener);
        }
        
        /**
         * Assumes the application preferences only deliver MOMCApplicationTarget instances; any
         * other type fails with a ClassCastException.
         */
        protected Object formatTarget(Object target){
            MOMCApplicationTarget appTarget = (MOMCApplicationTarget)target;
            return appTarget.path();
        }
        
    }
    
    private class _FolderTargetPrefsListener extends _FilesystemPrefsListener {
        
        public _FolderTargetPrefsListener(OutputServiceListener serviceListener){
            super("folder", serviceListener);
        }
        
        protected Object formatTarget(Object target){
            MOMCFolderTarget folderTarget = (MOMCFolderTarget)target;
            return folderTarget.path();
        }
    }
    
    /**
     * Registrations are held in the listener list, and the map keyed by each service listener
     * holds its _ListenerInfo.
     */
    private EventListenerList _eventListeners = new EventListenerList();
    private Map _listenerInfoByOutputListener = new HashMap();
    private MOUIRealm _uiRealm;
    private MOMCOutputRecordsInterface _outputter;
    private MOMCDatabaseViewWindowControllerInterface _winController;
    private MOMCApplicationTargetPreferences _appPrefs;
    private MOMCFolderTargetPreferences _folderPrefs;
}
