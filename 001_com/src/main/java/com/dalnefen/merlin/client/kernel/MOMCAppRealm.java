package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOAppRealm;
import com.dalnefen.app.MODefaultDocFactory;
import com.dalnefen.app.MOMenuManagerException;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUrlSpecifierInterface;
import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCConnectionManagerInterface;
import com.dalnefen.merlin.core.MOMCNullConnection;
import com.dalnefen.merlin.core.MOMCServerInfoInterface;
import com.dalnefen.util.MOLogger;
import com.dalnefen.util.MOPropertyParseException;
import com.dalnefen.util.MOThreadPool;
import com.dalnefen.views.profiling.MOTimeProfilerWindowController;
import com.dalnefen.views.tasks.MOTaskListWindowController;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 *  Default application realm.
 */
public class MOMCAppRealm extends MOAppRealm
        implements MOMCResponderMessageConstants, MOMessageValidationInterface {
    
    //########################################################################
    // CLASS METHODS
    //########################################################################
    
    //========================================================================
    // PUBLIC METHODS
    //========================================================================
    
    /**
     * Constructs the application realm for the command line program.
     */
    public MOMCAppRealm(MOMCCliProgram program)
            throws MOMenuManagerException,
                   MOPropertyParseException,
                   IOException
    {
        super(new MODefaultDocFactory(MOMCConnectionDocRealm.class),
              "menus.properties");
        _init(program);
    }
    
    //========================================================================
    // PUBLIC INSTANCE METHODS
    //========================================================================
    
    /**
     * Returns the command line program we use to control the operation of the application.
     */
    public MOMCCliProgram cliProgram() {
        return _cliProgram;
        }
    
    /**
     * Adds a task to be executed when the application's user interface is being presented.
     * 
     * @param task A task to be executed when the application's user
     * interface is being presented.
     */
    public void addPresentationTask(Runnable task) {
        // Null tasks are ignored. The list is created lazily and set back to null after
        // prepareToPresentUI runs it.
        if (task == null) return;
        if (_presentationTasks == null) {
            _presentationTasks = new ArrayList(8);
            }
        _presentationTasks.add(task);
        }
    
    /**
     * Returns the aboutController.
     */
    public MOMCAboutController aboutController() {
        if (_aboutController == null) {
            _aboutController = new MOMCAboutController(this);
            }
        return _aboutController;
        }
    
    /**
     * Returns the program's manager of our connections to servers.
     */
    public MOMCConnectionManagerInterface connectionManager() {
        return cliProgram().connectionManager();
        }
    
    /**
     * Returns the pluginManager.
     */
    public MOMCPluginManager pluginManager() {
        if (_pluginManager == null) {
            _pluginManager = createPluginManager();
            }
        return _pluginManager;
        }
    
    /**
     * Returns the uiThemeManager.
     */
    public MOMCUIThemeManager uiThemeManager() {
        if (_uiThemeManager == null) {
            _uiThemeManager = createUIThemeManager();
            }
        return _uiThemeManager;
        }
    
    /**
     * Returns the appUpdater.
     */
    public MOMCAppUpdater applicationUpdater() {
        return _appUpdater;
        }
    
    /**
     * Sets the appUpdater to newAppUpdater.
     */
    public void setApplicationUpdater(MOMCAppUpdater newAppUpdater) {
        _appUpdater = newAppUpdater;
        }
    
    /**
     * Returns all windows associated with the application.
     */
    public Window[] getAllWindows() {
        // Only windows that belong to tracked connection documents are gathered.
        List winList = new ArrayList(32);
        //-- add windows from the documents
        MOMCConnectionDocRealm[] docs = getDocuments();
        for (int i = 0; i < docs.length; i++) {
            MOMCConnectionDocRealm doc = docs[i];
            MOWindow[] wins = doc.docWindows();
            for (int j = 0; j < wins.length; j++) {
                MOWindow win =
                        wins[j];
                winList.add(win);
                }
              }
        Window[] retVal =
                (Window[])winList.toArray(new Window[winList.size()]);
        return retVal;
        }
    
    /**
     * Returns the windows on the screen device.
     */
    public Window[] getWindowsForDevice(GraphicsDevice dev) {
        Window[] wins = getAllWindows();
        List list = new ArrayList(wins.length);
        for (int i = 0; i < wins.length; i++) {
            Window win = wins[i];
            // Windows are grouped by the screen device of their current graphics configuration.
            if (win.getGraphicsConfiguration().getDevice().equals(dev)) {
                list.add(win);
                }
            }
        Window[] retVal =
                (Window[])list.toArray(new Window[list.size()]);
        return retVal;
        }
    
    /**
     * Returns the rightward and downward offset for the cascading window
     * associated with the window.
     */
    public Dimension getCascadeOffsetForWindow(Window win) {
        //-- assign a default value
        Dimension retVal = new Dimension(32, 32);
        //-- determine the downward amount based on the window's near corner in relation to its root pane's near corner
        JRootPane rootPane = null;
        if (win instanceof JFrame) {
            rootPane = ((JFrame)win).getRootPane();
            }
        else if (win instanceof JDialog) {
            rootPane = ((JDialog)win).getRootPane();
            }
        if (rootPane != null) {
            Point p;
            p = SwingUtilities.convertPoint(rootPane, 0, 0, win);
            retVal.height = p.y;
            }
        return retVal;
        }
    
    /**
     * Returns a new array of the documents that are still live.
     */
    public MOMCConnectionDocRealm[] getDocuments() {
        return _docTracker.toArray();
        }
    
    /**
     * Creates a MOMCConnectionDocRealm and registers it.
     *
     * @throws MOMCUnauthorizedServerException if the connection represents an unauthorized server for a demo.
     */
    public final MOMCConnectionDocRealm createConnectionDocument(MOMCConnectionInterface connection) throws MOMCUnauthorizedServerException {
        MOMCConnectionDocRealm retVal = null;
        //-- do not allow connections for non-licensed servers in demo release
        if (_validateConnection(connection)) {
            MOMCServerInfoInterface serverInfo = connection.serverInfo();
            MOMCConnectionDocRealm docRealm =
                    (MOMCConnectionDocRealm)createDocumentOfType(null, serverInfo.toString(), null);
            docRealm.setConnection(connection);
            _docTracker.add(docRealm);
            retVal = docRealm;
            }
        else {
            throw new MOMCUnauthorizedServerException(
                    "This is demonstration software and it is not intended to be used with production servers.");
        }
        return retVal;
        }
    
    /**
     * Makes a MOMCConnectionDocRealm for the connection and presents its UI.
     */
    public final MOMCConnectionDocRealm presentDocumentForConnection(MOMCConnectionInterface connection) throws MOMCUnauthorizedServerException {
        MOMCConnectionDocRealm retVal = createConnectionDocument(connection);
        if (retVal != null) {
            // The document's UI is presented later on the event dispatch thread, so this method
            // returns before any window is shown and can be called from any thread.
            SwingUtilities.invokeLater(new _PresentDocument(retVal));
            }
        return retVal;
        }
    
    public boolean shouldQuitOnLastWindowClose() {
        return _shouldQuitOnLastWindowClose;
        }
    
    /**
     * Returns the standard amount of time (in seconds) to wait for a UI action
     * to timeout.
     */
    public float getUIOperationTimeout() {
        return 30.0f;
        }
    
    /**
     * Returns the taskListWindowController.
     */
    public MOTaskListWindowController activeTasksWindowController() {
        if (_activeTasksWindowController == null) {
            _activeTasksWindowController =
                    new MOTaskListWindowController(this, MOThreadPool.sharedThreadPool());
            }
        return _activeTasksWindowController;
        }
    
    public void setExitCode(int code) {
        _exitCode = code;
    }
    
    public final boolean isDemo()
    {
        return false;
    }
    
    public MOTimeProfilerWindowController getTimeProfilerWindowController()
    {
        if (_timeProfilerWindowController == null) {
            _timeProfilerWindowController = new MOTimeProfilerWindowController(this);
        }
        return _timeProfilerWindowController;
    }
    
    public void connectionWasEstablished(MONotification notification)
    {
        // Expects the established connection under the "target" key of the notification info.
        MOMCConnectionInterface connection = (MOMCConnectionInterface)notification.info().get("target");
        try {
            presentDocumentForConnection(connection);
            }
        catch (MOMCUnauthorizedServerException use) {
            use.printStackTrace();
            new _DenyConnectionDialogController().presentDialog();
            }
        }
    
    //====================================================================
    // PUBLIC INSTANCE METHODS: MOMessageValidationInterface
    //====================================================================
    
    public boolean validateMessage(String message)
    {
        boolean retVal = true;
        // message must not be null. Every message except "cascadeWindows" is always valid.
        // Cascading is valid only while the tracker still holds a live, unterminated document.
        if (message.equals("cascadeWindows"))
        {
            //-- only validate the message if there are windows to cascade
            retVal = (_docTracker.size() > 0);
        }
        return retVal;
    }
    
    //========================================================================
    // PUBLIC INSTANCE ACTIONS
    //========================================================================
    
    /**
     * Shows the active tasks list window.
     */
    public void showActiveTasks(Object sender) {
        //-- initializes the window, if necessary
        activeTasksWindowController().window().setVisible(true);
        }
    
    public void showTimeProfiler(Object sender) {
        getTimeProfilerWindowController().setTimeProfilerWindowVisible(true);
        }
    
    /**
     * Cascades all the application's windows.
     */
    public void cascadeWindows(Object sender) {
        //-- get all application windows and offsets
        GraphicsDevice[] scrnDevs =
                GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (int i = 0; i < scrnDevs.length; i++) {
            GraphicsDevice dev = scrnDevs[i];
            Window[] wins = getWindowsForDevice(dev);
            cascadeWindowsOnScreen(dev, wins);
            }
        }
    
    /**
     * Overrides the default close [application] action, so that we may know if to quit after the last window closes.
     */
    public void close(Object sender) {
        //-- set the property that indicates if we should quit when the last window closes
        _shouldQuitOnLastWindowClose = (children().length == 0);
        super.close(sender);
        }
    
    /**
     * Proxies an openURL message to the command line interpreter.
     */
    public void openURL(Object sender) {
        if (MOUrlSpecifierInterface.class.isInstance(sender)) {
            MOUrlSpecifierInterface spec =
                    (MOUrlSpecifierInterface)sender;
            String url = spec.specifiedURL();
            logger().info("MOMCAppRealm.openURL(): Processing URL: " + url);
            if (url != null) {
                //-- build arguments array
                String[] args = { "--url", url };
                //-- process the URL
                cliProgram().run(args);
                }
            }
        }
    
    /**
     * Returns the exit code set for the application.
     */
    public int getExitCode() {
        return _exitCode;
        }
    
    /**
     * Overrides the superclass implementation to end the application only if a QUIT is valid, given the arguments in the invocation.
     */
    public void performLastWindowClosedOperation(Object sender) {
        // If the quit flag is not set, closing the last window asks for a new connection instead
        // of ending the application.
        if (shouldQuitOnLastWindowClose()) {
            super.performLastWindowClosedOperation(sender);
            }
        else {
            responderContext().rootContext().passMessageFrom("newConnection", this);
            }
        }
    
    /**
     * Overrides the superclass implementation to call the {@link MOMCAppRealm#loadDocumentWindowClasses} method
     * and execute any tasks in the pending presentation tasks.
     */
    public void prepareToPresentUI() {
        // The superclass preparation runs first, then the GUI classes are preloaded, then the
        // queued tasks run. Tasks run once in the order they were added, and the list is then
        // dropped. Tasks added afterwards go into a new list and run only if this method is called
        // again.
        super.prepareToPresentUI();
        loadDocumentWindowClasses();
        if (_presentationTasks != null) {
            Iterator iter =
                    _presentationTasks.iterator();
            while (iter.hasNext()) {
                Runnable task = (Runnable)iter.next();
                task.run();
                }
            _presentationTasks = null;
            }
        }
    
    /**
     * Displays the disclaimer.
     */
    public void presentUI() {
        if (isDemo()) {
            try {
                new _DisclaimerController().presentDisclaimer();
                }
            catch (Exception e) {
                e.printStackTrace();
                System.exit(-1);
                }
            }
        }
    
    /**
     * Shows the about box for the application.
     */
    public void showAbout(Object sender) {
        aboutController().showAbout(sender);
        }
    
    /**
     * Overrides the superclass implementation to terminate other resources (i.e. worker threads).
     */
    public void terminate() {
        terminateChildren();
        //-- unload the plugins
        pluginManager().unloadPlugins(pluginManager().plugins());
        connectionManager().terminate();
        super.terminate();
        //-- allow any worker threads to terminate or have termination timeout expire, then continue
        waitForWorkerThreadsToTerminate();
        }
    
    //========================================================================
    // PACKAGE INSTANCE METHODS
    //========================================================================
    
    //========================================================================
    // PROTECTED INSTANCE METHODS
    //========================================================================
    
    /**
     * Arranges the set of windows into cascading stacks on the screen beginning in the near corner.
     */
    protected void cascadeWindowsOnScreen(GraphicsDevice scrn, Window[] wins) {
        GraphicsConfiguration gc = scrn.getDefaultConfiguration();
        Rectangle scrnBounds = gc.getBounds();
        //-- take out the dock (if there is one) and the menu screen insets
        Insets scrnInsets =
                Toolkit.getDefaultToolkit().getScreenInsets(gc);
        scrnBounds.x +=
                scrnInsets.left;
        scrnBounds.y +=
                scrnInsets.top;
        scrnBounds.width -=
                (scrnInsets.left + scrnInsets.right);
        scrnBounds.height -=
                (scrnInsets.top + scrnInsets.bottom);
        /*---------------------------------------------------------------------
        Set the minimum window size (half the width and height of the screen)...    
        ---------------------------------------------------------------------*/
        Dimension minSize =
                new Dimension(scrnBounds.width / 2,
                              scrnBounds.height / 2);
        Rectangle nextArea =
                new Rectangle(scrnBounds.x,
                               scrnBounds.y,
                               scrnBounds.width,
                               scrnBounds.height);
        Dimension lastOffset =
                new Dimension(32, 32);
        /*---------------------------------------------------------------------
        Cascade the windows...    
        ---------------------------------------------------------------------*/
        for (int i = 0; i < wins.length; i++) {
            /*---------------------------------------------------------------------
            Loop variables...    
            ---------------------------------------------------------------------*/
            Window win = wins[i];
            // Hidden windows are skipped and do not move the cascade along.
            if (win.isVisible()) {
                Rectangle curBounds =
                        win.getBounds();
                //-- relocate at the next area's origin
                curBounds.x = nextArea.x;
                curBounds.y = nextArea.y;
                //-- try to resize to fit within the next area's bounds
                int w = curBounds.width;
                int h = curBounds.height;
                if (curBounds.getMaxX() > nextArea.getMaxX()) {
                    w = (int)(nextArea.getMaxX() - curBounds.x);
                    }
                if (curBounds.getMaxY() > nextArea.getMaxY()) {
                    h = (int)(nextArea.getMaxY() - curBounds.y);
                    }
                //-- if the window is too small, restart the area near the screen origin
                if ((w < minSize.width)
                        || (h < minSize.height)) {
                    //-- but only move half the last offset
                    int offs = lastOffset.height / 2;
                    nextArea =
                            new Rectangle(scrnBounds.x + offs,
                                           scrnBounds.y + offs,
                                           scrnBounds.width,
                                           scrnBounds.height);
                    curBounds.x = nextArea.x;
                    curBounds.y = nextArea.y;
                    //-- try to resize again, using the new area origin
                    w = curBounds.width;
                    h = curBounds.height;
                    if (curBounds.getMaxX() > nextArea.getMaxX()) {
                        w = (int)(nextArea.getMaxX() - curBounds.x);
                        }
                    if (curBounds.getMaxY() > nextArea.getMaxY()) {
                        h = (int)(nextArea.getMaxY() - curBounds.y);
                        }
                    }
                //-- now resize
                curBounds.width = w;
                curBounds.height = h;
                //-- relocate and bring to the front
                win.setBounds(curBounds);
                win.toFront();
                //-- update the cascade offset based on the window's up-left corner
                //   (unless this is the last window and we don't need the next area)
                if ((i + 1) < wins.length) {
                    Dimension offset =
                            getCascadeOffsetForWindow(win);
                    nextArea.x +=
                            offset.width;
                    nextArea.y +=
                            offset.height;
                    nextArea.width -=
                            offset.width;
                    nextArea.height -=
                            offset.height;
                    //-- keep track of the last offset for restarting the cascade
                    lastOffset = offset;
                    }
                }
            }
        }
    
    /**
     * Configures <code>this</code> application (i.e. sets the icons and theme).
     */
    protected void configureApplication() {
        setApplicationIcon(
                resourceManager().getImageResourceWithName(this,"MerlinIcon-large128"));
        setMiniApplicationIcon(
                resourceManager().getImageResourceWithName(this,"MerlinIcon-small16"));
        loadDefaultTheme();
        }
    
    /**
     * Creates a new instance of the MOMCPluginManager. Override to customize
     * your {@link #pluginManager} implementation.
     *
     *@return MOMCPluginManager The customized plugin manager.
     */
    protected MOMCPluginManager createPluginManager() {
        return new MOMCPluginManager(this);
        }
    
    /**
     * Creates a new instance of the MOMCUIThemeManager. Override to customize
     * your {@link #uiThemeManager} implementation.
     *
     *@return MOMCUIThemeManager The customized UI theme manager.
     */
    protected MOMCUIThemeManager createUIThemeManager() {
        return new MOMCUIThemeManager(this);
        }
    
    /**
     * Loads the default UI theme.
     */
    protected void loadDefaultTheme() {
        try {
            uiThemeManager().setActiveTheme(
                    uiThemeManager().getPreferredTheme()
                    );
            }
        catch (Exception e) {
            e.printStackTrace();
            }
        }
    
    /**
     * Forces the loading of the primary GUI classes in order to optimize the display of the GUI.
     */
    protected void loadDocumentWindowClasses()
    {
        _ForceGuiClassesToLoad task = new _ForceGuiClassesToLoad(aboutController());
        try
        {
            task.load();
            }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            }
        }
    
    /**
     * Returns the shared logger.
     */
    protected Logger logger() {
        return MOLogger.sharedLogger();
        }
    
    /**
     * Waits until the shared thread pool has no active threads or the timeout expires.
     */
    protected void waitForWorkerThreadsToTerminate() {
        System.err.println("Waiting for worker threads to finish....");
        long startTime = System.currentTimeMillis();
        long timeoutTime = 30000L;
        MOThreadPool pool = MOThreadPool.sharedThreadPool();
        while (pool.getActiveThreadCount() > 0 && System.currentTimeMillis() - startTime < timeoutTime) {
            try {
                Thread.sleep(100L);
                }
            catch (InterruptedException e) {
                }
            }
        if (pool.getActiveThreadCount() == 0) {
            System.err.println("Worker threads terminated.");
            }
        else {
            System.err.println("Timed out waiting for worker threads to terminate.");
            }
        }
    
    /**
     * Sets default values for application system properties not already set.
     */
    protected void configureSystemProperties() {
        if (System.getProperty("com.dalnefen.app.id") == null) {
            System.setProperty("com.dalnefen.app.id", "com.dalnefen.merlin");
            }
        if (System.getProperty("com.dalnefen.app.hostContextFactory") == null) {
            System.setProperty("com.dalnefen.app.hostContextFactory", MOMCHostContextFactory.class.getName());
            }
        if (System.getProperty("com.dalnefen.merlin.client.DefaultTheme") == null) {
            System.setProperty("com.dalnefen.merlin.client.DefaultTheme", "mac_native_theme.properties");
            }
        super.configureSystemProperties();
        }
    
    //========================================================================
    // PRIVATE INSTANCE CLASSES
    //========================================================================
    
    private class _DenyConnectionDialogController {
        private MOMCDenyServerConnectionDialog _dialog;
        
        public _DenyConnectionDialogController() {
            super();
            _dialog = new MOMCDenyServerConnectionDialog();
            _dialog.setUIRealm(MOMCAppRealm.this);
            JButton button = _dialog.cancelButton();
            button.setAction(
                    new MOResponderAction(button, "cancel", this));
            }
        
        public void cancel(Object sender) {
            _dialog.dispose();
            }
        
        /**
         * The new-connection request is sent only after setVisible returns.
         */
        public void presentDialog() {
            _dialog.setVisible(true);
            MOMCAppRealm.this._passNewConnectionMessage();
            }
        }
    
    private class _DisclaimerController {
        private MOMCDisclaimerDialog _dialog;
        
        public _DisclaimerController() throws Exception {
            super();
            _dialog = new MOMCDisclaimerDialog();
            _dialog.setUIRealm(MOMCAppRealm.this);
            JButton button = _dialog.agreeButton();
            button.setAction(
                    new MOResponderAction(button, "agreeToDisclaimer", this));
            button = _dialog.cancelButton();
            button.setAction(
                    new MOResponderAction(button, "cancelDisclaimer", this));
            }
        
        public void agreeToDisclaimer(Object sender) {
            _dialog.dispose();
            }
        
        /**
         * Declining the disclaimer sends a request to quit the whole application.
         */
        public void cancelDisclaimer(Object sender) {
            _dialog.dispose();
            //-- send the application the request to quit
            responderContext().rootContext().passMessageFrom("requestQuit", this);
            }
        
        public void presentDisclaimer() {
            _dialog.setVisible(true);
            }
        }
    
    /**
     * Holds documents only through weak references, so it never keeps a document alive. size, add
     * and toArray first drop entries that were collected or have terminated. remove does not
     * prune; it drops every entry that refers to the given document.
     */
    private static class _DocumentTracker {
        
        public _DocumentTracker() {
            }
        
        public int size() {
            _pruneDocs(_docRefs);
            return _docRefs.size();
            }
        
        public void add(MOMCConnectionDocRealm doc) {
            // Pruning happens before the null check, so add(null) still clears out stale entries.
            _pruneDocs(_docRefs);
            if (doc == null) return;
            _docRefs.add(new WeakReference(doc));
            }
        
        public void remove(MOMCConnectionDocRealm doc) {
            //-- remove all references to the document
            Iterator iter = _docRefs.iterator();
            while (iter.hasNext()) {
                Reference ref =
                        (Reference)iter.next();
                if (ref.get() == doc) {
                    iter.remove();
                    }
                }
            }
        
        public MOMCConnectionDocRealm[] toArray() {
            _pruneDocs(_docRefs);
            MOMCConnectionDocRealm[] retVal =
                    new MOMCConnectionDocRealm[_docRefs.size()];
            Iterator iter = _docRefs.iterator();
            int i = 0;
            while (iter.hasNext()) {
                Reference ref = (Reference)iter.next();
                retVal[i] = (MOMCConnectionDocRealm)ref.get();
                i++;
                }
            return retVal;
            }
        
        /**
         * Takes the list as a parameter, but every caller passes _docRefs.
         */
        private void _pruneDocs(List docRefs) {
            Iterator iter = docRefs.iterator();
            while (iter.hasNext()) {
                Reference ref =
                        (Reference)iter.next();
                MOMCConnectionDocRealm doc =
                        (MOMCConnectionDocRealm)ref.get();
                //-- if the doc is null or terminated, remove it
                if ((doc == null) || doc.hasTerminated()) {
                    iter.remove();
                    }
                }
            }
        
        private List _docRefs =
                new LinkedList();
        
        //-- END CLASS: MOMCAppRealm._DocumentTracker
        }
    
    private class _ForceGuiClassesToLoad implements Runnable {
        public _ForceGuiClassesToLoad(MOMCAboutController aboutController) {
            super();
            _aboutController = aboutController;
            }
        
        /**
         * Borrows the about window's content pane as a splash screen, starts a worker thread, then
         * shows the modal dialog. setVisible(true) blocks here until the worker hides the dialog,
         * but the modal loop keeps dispatching events, so the queued runnables below still run on
         * the event dispatch thread.
         */
        public void load() throws InterruptedException {
            _dialog = _createSplashDialog(_aboutController);
            Thread thread = new Thread(this);
            thread.start();
            // Queued only after the dialog exists, so it runs once the modal loop is pumping. It
            // paints the splash at once and only then releases the worker, which keeps the loading
            // below from running before the splash is drawn.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    //-- repaint the dialog
                    JComponent pane =
                            (JComponent)_dialog.getContentPane();
                    Dimension size = pane.getSize();
                    pane.paintImmediately(0, 0, size.width, size.height);
                    //-- unblock _ForceGuiClassesToLoad
                    synchronized (_startLock) {
                        _startThreadProcessing =
                                true;
                        _startLock.notifyAll();
                        }
                    }
                });
            _dialog.setVisible(true);
            }
        
        /**
         * Runs on the worker thread. It waits for the start flag, which avoids a lost wakeup if
         * notifyAll came before wait; loop checks also cover spurious wakeups.
         */
        public void run() {
            try {
                //-- wait for a chance to proceed
                synchronized (_startLock) {
                    while (!_startThreadProcessing) {
                        _startLock.wait();
                        }
                    }
                //-- load the document classes (this may take a while)
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        _loadConnectionDocumentClasses();
                        }
                    });
                /*---------------------------------------------------------------------
                Have the event dispatch thread close the dialog    
                ---------------------------------------------------------------------*/
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        _dialog.setVisible(false);
                        _aboutController.aboutWindow()
                                .setContentPane(_dialog.getContentPane());
                        _dialog.dispose();
                        _dialog = null;
                        }
                    });
                }
            catch (Throwable t) {
                t.printStackTrace();
                }
            finally {
                if (_dialog != null) {
                    _dialog.dispose();
                    _dialog = null;
                    }
                }
            }
        
        private JDialog _createSplashDialog(MOMCAboutController abtController) {
            JDialog retVal = new JDialog();
            retVal.setContentPane(abtController.aboutWindow().getContentPane());
            retVal.setModal(true);
            retVal.setUndecorated(true);
            retVal.setResizable(false);
            retVal.pack();
            GraphicsConfiguration gc =
                    retVal.getGraphicsConfiguration();
            Rectangle bounds = gc.getBounds();
            Dimension dlgSize = retVal.getSize();
            retVal.setLocation(bounds.x + ((bounds.width / 2) - (dlgSize.width / 2)),
                                bounds.y + ((bounds.height / 2) - (dlgSize.height / 2)));
            return retVal;
            }
        
        /**
         * Builds a throw-away document on a null connection and asks for its main window, so the
         * window classes are loaded before the first real connection. The document is terminated
         * and taken out of the tracker, so it is never counted or cascaded.
         */
        private void _loadConnectionDocumentClasses() {
            try {
                MOMCConnectionDocRealm docRealm =
                        createConnectionDocument(new MOMCNullConnection());
                docRealm.mainWindow();
                docRealm.terminate();
                _docTracker.remove(docRealm);
                }
            catch (Throwable t) {
                t.printStackTrace();
                }
            }
        
        private MOMCAboutController _aboutController;
        private Object _threadLock = new Object();
        private Object _startLock = new Object();
        private volatile boolean _startThreadProcessing = false;
        private JDialog _dialog;
        
        //-- END CLASS: MOMCAppRealm._ForceGuiClassesToLoad
        }
    
    private class _PresentDocument implements Runnable {
        public _PresentDocument(MOMCConnectionDocRealm realm) {
            super();
            _docRealm = realm;
            }
        
        public void run() {
            //-- produce UI
            _docRealm.presentUI();
            }
        
        private MOMCConnectionDocRealm _docRealm;
        
        //-- END CLASS: MOMCAppRealm._PresentDocument
        }
    
    private class _FocusPropertyChangeListener implements PropertyChangeListener {
        public _FocusPropertyChangeListener() {
            super();
            }
        
        /**
         * Logs every focus-manager property change to standard error. When the permanent focus
         * owner becomes a Swing component, it is scrolled into view.
         */
        public void propertyChange(PropertyChangeEvent pe) {
            String propName = pe.getPropertyName();
            Object fromObj = pe.getOldValue();
            Object toObj = pe.getNewValue();
            String from = null;
            String to = null;
            if (fromObj != null) {
                from = fromObj.getClass().getName();
                }
            if (toObj != null) {
                to = toObj.getClass().getName();
                }
            if (_shouldCheckForScrollToReveal(propName, toObj)) {
                _checkScrollToReveal((JComponent)toObj);
                }
            System.err.println("Property '" + propName + "' is changing from " + from + " to " + to);
            }
        
        /**
         * Scrolls the focus cycle root when that root is a Swing component, so the component's
         * bounds, converted into the root's coordinates, become visible. Otherwise the component
         * scrolls its own bounds into view.
         */
        private void _checkScrollToReveal(JComponent comp) {
            if (comp == null) return;
            Container fcRoot = comp.getFocusCycleRootAncestor();
            if (fcRoot instanceof JComponent) {
                Point fcRootLoc =
                        SwingUtilities.convertPoint(comp, 0, 0, fcRoot);
                ((JComponent)fcRoot).scrollRectToVisible(
                        new Rectangle(fcRootLoc.x, fcRootLoc.y, comp.getWidth(), comp.getHeight())
                        );
                }
            else {
                comp.scrollRectToVisible(
                        new Rectangle(0, 0, comp.getWidth(), comp.getHeight()));
                }
            }
        
        private boolean _shouldCheckForScrollToReveal(String propName, Object obj) {
            if (obj != null) {
                if (propName.equalsIgnoreCase("permanentFocusOwner")) {
                    if (obj instanceof JComponent) return true;
                    return false;
                    }
                return false;
                }
            return false;
            }
        
        //-- END CLASS: MOMCAppRealm._FocusPropertyChangeListener
        }
    
    //========================================================================
    // PRIVATE INSTANCE METHODS
    //========================================================================
    
    private void _init(MOMCCliProgram program)
    {
        _cliProgram = program;
        setApplicationName(localizer().localize(this, program.programName()));
        
        KeyboardFocusManager fMgr =
                KeyboardFocusManager.getCurrentKeyboardFocusManager();
        fMgr.addPropertyChangeListener(
                new _FocusPropertyChangeListener());
        
        //-- configure the application
        configureApplication();
        
        // register for connection was established notification
        notificationManager().addListener(this);
        
        //-- Create the Time Profiler
        getTimeProfilerWindowController();
    }
    
    /**
     * Returns a new string whose every character is the input character XOR-ed with 73; applying
     * it twice gives back the original, so the same method both encodes and decodes.
     */
    private final String _getModeSymbol(char[] mode) {
        String retVal = null;
        //-- XOR each character with the operand
        int op = 73;
        char[] buffer = new char[mode.length];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (char)(op ^ mode[i]);
            }
        retVal = new String(buffer);
        return retVal;
        }
    
    private final String _getModeValue(String mode) {
        String retVal = null;
        retVal = System.getProperty(mode, null);
        return retVal;
        }
    
    private void _passNewConnectionMessage() {
        responderContext().rootContext().passMessageFrom("newConnection", this);
        }
    
    /**
     * In demo mode a server is allowed only if its unique name, ignoring case, contains "merlin"
     * together with "demo" or "video". Outside demo mode every server is allowed. isDemo() always
     * returns false, so this method always returns true here.
     */
    private final boolean _validateConnection(MOMCConnectionInterface connection) {
        boolean retVal = false;
        if (isDemo()) {
            MOMCServerInfoInterface serverInfo = connection.serverInfo();
            String uniqueName = serverInfo.uniqueName().toLowerCase();
            if ((((uniqueName.indexOf("merlin") >= 0) && (uniqueName.indexOf("demo") >= 0))
                    || ((uniqueName.indexOf("merlin") >= 0) && (uniqueName.indexOf("video") >= 0)))) {
                retVal = true;
                }
            }
        else {
            //-- All Merlin Servers Allowed.
            retVal = true;
            }
        return retVal;
        }
    
    //========================================================================
    // PRIVATE INSTANCE VARIABLES
    //========================================================================
    
    /**
     * The command line program controlling the application's operation.
     */
    private MOMCCliProgram _cliProgram;
    /**
     * The active task list window controller.
     */
    private MOTaskListWindowController _activeTasksWindowController;
    /**
     * The about window controller.
     */
    private MOMCAboutController _aboutController;
    /**
     * The active plugin manager.
     */
    private MOMCPluginManager _pluginManager;
    /**
     * The active UI theme manager.
     */
    private MOMCUIThemeManager _uiThemeManager;
    /**
     * A reference of type MOMCAppUpdater to the app updater instance.
     */
    private MOMCAppUpdater _appUpdater;
    /**
     * The collection of presentation tasks to be executed when the application's user interface is being presented.
     */
    private Collection _presentationTasks;
    /**
     * A document tracker.
     */
    private _DocumentTracker _docTracker =
            new _DocumentTracker();
    /**
     * Whether the application should quit when its last window is closed.
     */
    private boolean _shouldQuitOnLastWindowClose;
    private MOTimeProfilerWindowController _timeProfilerWindowController;
    
    private int _exitCode = 0;
    
    //========================================================================
    // PRIVATE CLASS VARIABLES
    //========================================================================
    
    /**
     * The encoded mode identifier.
     */
    private static final char[] MODE_ID =
            {
                42, 38, 36, 103, 36, 44, 59, 37, 32, 39,
                38, 39, 44, 103, 36, 44, 59, 37, 32, 39,
                103, 42, 37, 32, 44, 39, 61, 103, 59,
                60, 39, 36, 38, 45, 44
                };
    /**
     * The encoded mode 0 value.
     */
    private static final char[] MODE0 =
            { 47, 60, 37, 37 };
    /**
     * Not read by any shown method.
     */
    private static final int MODEOP = -74;
    
    //========================================================================
    // PUBLIC CLASS CONSTANTS
    //========================================================================
    
    /**
     * The default system property name for the package theme.
     */
    public static final String DEFAULT_THEME_PROPERTY =
            "com.dalnefen.merlin.client.DefaultTheme";
    
    
    
    //-- END CLASS: MOMCAppRealm
}
