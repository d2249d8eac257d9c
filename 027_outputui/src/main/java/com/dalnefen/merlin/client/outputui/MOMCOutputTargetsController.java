package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOFileChooserInterface;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCSidebarController;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.MOViewRackableAdapter;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;

public class MOMCOutputTargetsController extends MOUIRealmOwner {

/**
 * MOLocalized String: Select an Application 
 */
    public static final String NEW_APPLICATION_TARGET_PROMPT = "Select an Application";
/**
 * MOLocalized String: Select a Folder 
 */
    public static final String NEW_FOLDER_TARGET_PROMPT = "Select a Folder";

public MOMCOutputTargetsController(MOMCConnectionDocWindow docWindow,
                                   MOMCApplicationTargetTreeModel appTargetsModel,
                                   MOMCFolderTargetTreeModel folderTargetsModel,
                                   MOMCServerTargetTreeModel serverTargetsModel) {
    // The realm comes from the window, so docWindow must be non-null. It is stored only later, in
    // _init().
    super(docWindow.uiRealm());
    _init(docWindow, appTargetsModel, folderTargetsModel, serverTargetsModel);
}

public MOMCDatabaseViewWindowControllerInterface getWindowController() {
    return connectionDocWindow().getWindowController();
}

public MOMCConnectionDocWindow connectionDocWindow() {
    return _connectionDocWindow;
}

public MOMCConnectionInterface connection() {
    return getWindowController().connection();
}

public MOMCSidebarController getSidebarController() {
    return connectionDocWindow().getSidebarController();
}

public MOMCApplicationTargetTreeModel applicationTargetsModel() {
    return _appTargetsModel;
}

public MOMCFolderTargetTreeModel folderTargetsModel() {
    return _folderTargetsModel;
}

public MOMCServerTargetTreeModel serverTargetsModel() {
    return _serverTargetsModel;
}

/**
 * Lazily creates the output targets view and registers the tree listener on it.
 */
public MOMCOutputTargetsView outputTargetsView() {
    if(_outputTargetsView == null) {
        // The view is built once and shares this controller's three models. Later calls return the
        // same instance.
        _outputTargetsView = new MOMCOutputTargetsView(uiRealm(),
                                                       applicationTargetsModel(),
                                                       folderTargetsModel(),
                                                       serverTargetsModel());
        _outputTargetsView.outputTargetTreeView().addOutputTargetTreeListener(_outputTargetsListener);
    }
    return _outputTargetsView;
}

public void selectNewApplicationTargetAsChildOf(Object parent) {
    // Create the file chooser, configure it accordingly, and show it...
    MOFileChooserInterface chooser = getFileChooser();
    if(uiRealm().hostContext().osShortName().equals("mac")) {
        // Directory selection is enabled on the Mac only.
        chooser.setDirectorySelectionEnabled(true);
    }
    File defaultDir = getApplicationDirectory();
    if(defaultDir != null) {
        chooser.setWorkingDirectory(defaultDir);
    }
    chooser.setFileFilter(getApplicationTargetFileFilter());
    int result = chooser.showOpenFileChooserWithTitle(connectionDocWindow().getRootPane(),
                                                      uiRealm().localizer().localize(this, NEW_APPLICATION_TARGET_PROMPT));
    // Any result other than APPROVE_OPTION leaves the model untouched.
    if(result == MOFileChooserInterface.APPROVE_OPTION) {
        // The user clicked approve, so add the specified target to the tree model...
        File selection = chooser.getSelectedFile();
        applicationTargetsModel().addNewFilesystemTarget(parent, selection);
        // The reload comes after the add so that views on this model pick up the new node.
        applicationTargetsModel().reload();
    }
}

public MOFileChooserInterface getFolderTargetFileChooser() {
    MOFileChooserInterface chooser = getFileChooser();
    // This falls back to the current directory "." when the "user.home" property is not set.
    chooser.setWorkingDirectory(new File(System.getProperty("user.home", ".")));
    chooser.setDirectorySelectionEnabled(true);
    chooser.setFileSelectionEnabled(false);
    chooser.setFileFilter(getFolderTargetFileFilter());
    return chooser;
}

public void selectNewFolderTargetAsChildOf(Object parent) {
    // Create the file chooser, configure it accordingly, and show it...
    MOFileChooserInterface chooser = getFolderTargetFileChooser();
    int result = chooser.showOpenFileChooserWithTitle(connectionDocWindow().getRootPane(),
                                                      uiRealm().localizer().localize(this, NEW_FOLDER_TARGET_PROMPT));
    if(result == MOFileChooserInterface.APPROVE_OPTION) {
        // The user clicked approve, so add the specified target to the tree model...
        File selection = chooser.getSelectedFile();
        folderTargetsModel().addNewFilesystemTarget(parent, selection);
        // The reload comes after the add so that views on this model pick up the new node.
        folderTargetsModel().reload();
    }
}

public void deleteApplicationTarget(MOMCApplicationTarget target) {
    applicationTargetsModel().deleteTarget(target);
    // The model is reloaded after every delete so that the tree reflects the removal.
    applicationTargetsModel().reload();
}

public void deleteFolderTarget(MOMCFolderTarget target) {
    folderTargetsModel().deleteTarget(target);
    // The model is reloaded after every delete so that the tree reflects the removal.
    folderTargetsModel().reload();
}

public void terminate() {
    this.removeViewFromSidebar(outputTargetsView(), getSidebarController());
    // The listener is unregistered after the view leaves the sidebar, so this controller stops
    // receiving tree events.
    if(_outputTargetsView != null) {
        _outputTargetsView.outputTargetTreeView().removeOutputTargetTreeListener(_outputTargetsListener);
    }
}


//::                        M O P R O T E C T E D   I N T E R F A C E                       ::
//::..............................................................................................::

protected void addViewToSidebar(JComponent view,
                     MOMCSidebarController sidebar) {
    // An index of -1 is passed through to the sidebar unchanged.
    sidebar.addSidebarView(view, -1, new MOViewRackableAdapter(view, 0, true));
}

protected File getApplicationDirectory() {
    File retVal = null;
    if(isMacintoshHost()) {
        // We are running on an OS X machine, so open the folder browser to the '/Applications' folder...
        retVal = new File("/Applications");
    } else if(isWindowsHost()) {
        // We are running on a Windows machine, so open the folder browser to the '\Program Files' folder...
        retVal = new File("\\Program Files");
    }
    // A missing default folder gives null, so the caller leaves the chooser's own starting
    // directory unchanged.
    if(retVal != null && !retVal.exists()) {
        // The file that we have selected doesn't exist, so just set it to null to indicate this fact...
        retVal = null;
    }
    return retVal;
}

protected FileFilter getApplicationTargetFileFilter() {
    return new _ApplicationTargetFileFilter();
}

protected MOFileChooserInterface getFileChooser() {
    MOFileChooserInterface retVal = uiRealm().hostContext().createFileChooser();
    return retVal;
}

protected FileFilter getFolderTargetFileFilter() {
    return new _FolderTargetFileFilter();
}

protected boolean isMacintoshHost() {
    // The host is matched on the exact short name "mac". The Windows check below uses "win".
    return uiRealm().hostContext().osShortName().equals("mac");
}

public boolean isWindowsHost() {
    return uiRealm().hostContext().osShortName().equals("win");
}

protected void removeViewFromSidebar(JComponent view,
                     MOMCSidebarController sidebar) {
    sidebar.removeSidebarView(view);
}

//::                          M O P R I V A T E   I N T E R F A C E                         ::
//::..............................................................................................::

/**
 * Accepts directories and, depending on the host, '.app' or '.exe' files.
 */
private class _ApplicationTargetFileFilter extends FileFilter {

    public boolean accept(File f) {
        // Directories always pass, so the user can still browse into them. On a host that is
        // neither "mac" nor "win", every file passes too.
        boolean retVal = true;
        if(!f.isDirectory()) {
            // Check the file name's suffix...
            String name = f.getName();
            // If the name has no dot, lastIndexOf returns -1 and the +1 makes the "extension" the
            // whole name. For example "Safari.app" gives "app", while "README" gives "README",
            // which matches neither suffix.
            String extension = name.substring(name.lastIndexOf('.') + 1);
            if(isMacintoshHost()) {
                // We are running on an OS X machine, so show '.app' files...
                retVal = extension.equalsIgnoreCase("app");
            } else if(isWindowsHost()) {
                // We are running on a Windows machine, so show '.exe' files...
                retVal = extension.equalsIgnoreCase("exe");
            }
        }
        return retVal;
    }

    public String getDescription() {
        return uiRealm().localizer().localize(this, "Applications");
    }
}

/**
 * Accepts directories only, excluding '.app' bundles on the Mac.
 */
private class _FolderTargetFileFilter extends FileFilter {

    public boolean accept(File f) {
        // Only directories can pass. On hosts other than "mac", every directory passes.
        boolean retVal = f.isDirectory();
        if(retVal && isMacintoshHost()) {
            // We are running on an OS X machine and the file is a directory, so check the file's
            // name's suffix...
            String name = f.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1);
            // We are running on an OS X machine, so show all directory names except for those ending in '.app'...
            if(isMacintoshHost()) {
                retVal = !extension.equalsIgnoreCase("app");
            }
        }
        return retVal;
    }

    public String getDescription() {
        return uiRealm().localizer().localize(this, "Folders");
    }
}

/**
 * Routes tree events to the matching add or delete action.
 */
private class _OutputTargetTreeListener implements MOMCOutputTargetTreeListenerInterface {
    public void deleteTarget(MOMCOutputTargetTreeEvent e) {
        Object target = e.getOutputTarget();
        // Only application and folder targets are handled. Any other target type, or a null
        // target, does nothing.
        if(MOMCApplicationTarget.class.isInstance(target)) {
            deleteApplicationTarget((MOMCApplicationTarget)target);
        } else if(MOMCFolderTarget.class.isInstance(target)) {
            deleteFolderTarget((MOMCFolderTarget)target);
        }
    }

    public void newTarget(MOMCOutputTargetTreeEvent e) {
        MOMCOutputTargetTreeModel model = e.getModel();
        // Models are matched by identity, so an event from any other model, such as the server
        // model, is ignored.
        if(model == applicationTargetsModel()) {
            selectNewApplicationTargetAsChildOf(e.getOutputTarget());
        } else if(model == folderTargetsModel()) {
            selectNewFolderTargetAsChildOf(e.getOutputTarget());
        }
    }

    public void sendRecordsToTarget(MOMCOutputTargetTreeEvent e) {
    }
}

private void _init(MOMCConnectionDocWindow connectionDocWindow,
                   MOMCApplicationTargetTreeModel appTargetsModel,
                   MOMCFolderTargetTreeModel folderTargetsModel,
                   MOMCServerTargetTreeModel serverTargetsModel) {
    _connectionDocWindow = connectionDocWindow;
    _appTargetsModel = appTargetsModel;
    _folderTargetsModel = folderTargetsModel;
    _serverTargetsModel = serverTargetsModel;
    
    // This is the first call to outputTargetsView(), so it creates the view and registers the
    // listener. The model fields above must be assigned before it runs, because the view is built
    // from them.
    addViewToSidebar(outputTargetsView(), getSidebarController());
}

private void _addComponentToStyleAtPath(Object comp,
                                        String path) {
    try {
        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(path);
        // A style lookup failure is only printed. The component is then simply not added to any
        // style.
        style.addComponent(comp);
    } catch(MOStyleException se) {
        se.printStackTrace();
    }
}

//::                         M O P R I V A T E   V A R I A B L E S                          ::
//::..............................................................................................::

// Data fields...
private MOMCApplicationTargetTreeModel _appTargetsModel;
private MOMCFolderTargetTreeModel _folderTargetsModel;
private MOMCServerTargetTreeModel _serverTargetsModel;
private MOMCConnectionDocWindow _connectionDocWindow;
private MOMCOutputTargetsView _outputTargetsView;
// Other fields...
private _OutputTargetTreeListener _outputTargetsListener = new _OutputTargetTreeListener();

}
