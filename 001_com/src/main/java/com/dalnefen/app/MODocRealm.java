package com.dalnefen.app;

import com.dalnefen.util.MOThreadPool;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * The Merlin document.
 *
 * A new document is constructed with a storage, a type, and a title.
 * The title is a default label used for the document's UI. The storage
 * provides access to backing persistent storage. The type indicates
 * the document type.
 *
 * The parent of MODocRealm is normally a MOAppRealm.
 */
public class MODocRealm extends MOUIRealm
    implements MONotificationConstants, MOMessageValidationInterface
{
    private MOUndoManager _docUndoManager;
    private _DocWindowListener _docWindowListener;
    private MOResponderBehaviorKit _responderKit;
    private URL _storageURL;
    private String _title;
    private String _type;
    private List _windows;
    private static int _contextNumber = 0;


    /**
     * Provides a default name to use for a document based on it's storage URL.
     * This method returns a default suitable for a document named "abc.def"
     * as "abc".
     * @param docUrl the URL for the document's storage
     * @return a suggested name based on the URL
     */
    public static String docNameFromURL(URL docUrl)
    {
        String retVal = null;
        String name;
        int index;

        // A null URL yields null. Only the text after the last dot is dropped, so "a.b.c" gives
        // "a.b" and a name with no dot is returned whole.
        if (docUrl != null) {
            File file = new File(docUrl.getFile());
            name = file.getName();
            // lastIndexOf finds a leading dot too, so ".profile" gives the empty string rather
            // than null.
            index = name.lastIndexOf('.');
            if (index >= 0) {
                retVal = name.substring(0, index);
            } else {
                retVal = name;
            }
        }
        return retVal;
    }


    /**
     * Determines the document type based on the document's storage URL.
     * The document's type is determined by looking at the filename
     * extension. For instance, a file /xyz/abc.def
     * would cause this method to return the type "def".
     * @param docUrl the URL of the document's storage
     * @return the type of document for the storage URL
     */
    public static String docTypeFromURL(URL docUrl)
    {
        String retVal = null;
        String name;
        int index;

        // Null is returned both for a null URL and for a name with no dot; "abc." gives the empty
        // string.
        if (docUrl != null) {
            File file = new File(docUrl.getFile());
            name = file.getName();
            index = name.lastIndexOf('.');
            if (index >= 0) {
                retVal = name.substring(index+1, name.length());
            }
        }
        return retVal;
    }


    /**
     * Constructs a new document.
     * This designated constructor accepts a parent, a storage URL, a title, and
     * a type.
     *
     * The title and type may be null.
     */
    public MODocRealm(MOUIRealm application, URL storage, String title, String type)
    {
        super(application);
        // Fields must exist before the deferred steps run, since presentUI reads the window list.
        _init(storage, type, title);
        // Both steps go to the event queue in this order, so documentWasInitialized is posted
        // before the first window is shown.
        deferPrepareToPresentUI();
        deferPresentUI();
    }


    /**
     * Returns the application realm for the receiver.
     * The application realm is found from realm's parent.
     */
    public MOAppRealm application()
    {
        MOAppRealm retVal = null;
        MOUIRealm parent;

        parent = parent();
        // Null is returned when the parent is not an application realm, so callers must allow for
        // a missing application.
        if (moAppRealmClass().isInstance(parent)) {
            retVal = (MOAppRealm)parent;
        }
        return retVal;
    }


    /**
     * Returns the receiver's storage URL.
     * The storage URL may be null.
     */
    public URL storage()
    {
        return _storageURL;
    }


    public void setStorage(URL location)
    {
        _storageURL = location;
    }


    /**
     * Returns the type of document.
     * The type may be null.
     */
    public String type()
    {
        return _type;
    }


    public void setType(String type)
    {
        _type = type;
    }


    /**
     * Returns the title of the document.
     * The title may be null.
     */
    public String title()
    {
        return _title;
    }


    /**
     * Sets the title for the document and its windows.
     */
    public void setTitle(String name)
    {
        String current = _title;

        // Windows are retitled only on a change; a null title is always pushed through, and so is
        // any name while the current title is null.
        if ((current==null) || (!current.equals(name))) {
            _title = name;
            setTitleOfDocumentWindows(name);
        }
    }


    /**
     * Returns the class object used to make document windows.
     */
    public Class docWindowClass()
    {
        // The class is looked up once and cached in a static field shared by all documents.
        return (moDocWindowClass != null)
            ? moDocWindowClass
            : (moDocWindowClass = classForName("com.dalnefen.app.MODocWindow"));
    }


    public MOWindow createDocWindow()
    {
        return createDocWindowOfClass(docWindowClass());
    }


    /**
     * Constructs a new document window.
     * The window will be an instance of the specified class using the
     * receiver as the window's realm's parent.
     * The documentWindowWasAdded notification is sent
     * indirectly through addDocWindow().
     * @param docWindowClass the class to create a window for
     * @see #addDocWindow
     */
    public MOWindow createDocWindowOfClass(Class docWindowClass)
    {
        MOWindow retVal = null;
        String title;

        try {
            // The window's own realm is created as a child of this document and set before the
            // title is read, so a window can supply its title through its realm.
            retVal = (MOWindow)windowManager().newWindowOfClass(docWindowClass);

            MOUIRealm windowRealm = createWindowRealm();
            retVal.setUIRealm(windowRealm);
            title = retVal.getTitle();
            // The document title is applied only when the window came up with no title of its own.
            if ((title==null) || (title.length() == 0)) {
                retVal.setTitle(title());
            }

            // Adding the window also posts documentWindowWasAdded. On an instantiation failure
            // null is returned and nothing is added or posted.
            addDocWindow(retVal);
        } catch (InstantiationException ie) {
            ie.printStackTrace();
        } catch (IllegalAccessException iacce) {
            iacce.printStackTrace();
        }
        return retVal;
    }


    public MOWindow[] docWindows()
    {
        return (MOWindow[])_windows.toArray(new MOWindow[0]);
    }


    public boolean isDocWindow(MOWindow window)
    {
        return (window != null) && (_windows.indexOf(window) >= 0);
    }


    public MOWindow[] visibleDocWindows() {
        Iterator iterator;
        MOWindow window;
        List list = new LinkedList();

        for (iterator = _windows.iterator(); iterator.hasNext(); ) {
            window = (MOWindow)iterator.next();
            if (window.isVisible()) {
                list.add(window);
            }
        }
        return (MOWindow[])list.toArray(new MOWindow[0]);
    }


    public void addDocWindow(MOWindow window)
    {
        // Null windows and duplicates are ignored, so the listener is attached and the
        // notification posted only once per window.
        if ((window != null) && (_windows.indexOf(window) < 0)) {
            _windows.add(window);
            window.addWindowListener(_docWindowListener);

            Map info = new HashMap();
            info.put("target", window);
            notificationManager().postNotification(
                new MONotification(this, "documentWindowWasAdded", info));
        }
    }


    public void removeDocWindow(MOWindow window)
    {
        MOUIRealm winRealm;

        // The notification goes out before the window is hidden and its realm disposed, so
        // observers still see a live window. Windows not in the list are ignored.
        if (isDocWindow(window)) {
            Map info = new HashMap();
            info.put("target", window);
            notificationManager().postNotification(
                new MONotification(this, "documentWindowWillBeRemoved", info));

            window.setVisible(false);
            winRealm = window.uiRealm();
            if (winRealm instanceof MOWindowRealm) {
                ((MOWindowRealm)winRealm).dispose();
            }
            window.removeWindowListener(_docWindowListener);
            _windows.remove(window);
            windowManager().deleteWindow(window);
        }
    }


    /**
     * Adds the specified responder through the receiver's responder kit.
     */
    public void addResponder(MOResponderInterface responder)
    {
        _responderKit().addResponder(responder);
    }


    public void removeResponder(MOResponderInterface responder)
    {
        _responderKit().removeResponder(responder);
    }


    public void close(Object sender)
    {
        MOWindow[] wins;

        // A document window belonging to another document is passed on to that document to close.
        if (sender instanceof MODocWindow) {
            MODocWindow dwin = (MODocWindow)sender;
            MODocRealm doc = dwin.document();
            if ((doc != this) && (doc != null)) {
                doc.close(sender);
                return;
            }
        }

        wins = visibleDocWindows();
        // The document ends when no windows are visible or the sender is the last visible one;
        // otherwise only the sender window is closed.
        if ((wins.length == 0) ||
            ((wins.length == 1) && (Arrays.asList(wins).indexOf(sender)>=0))) {
            MOAppRealm app = application();
            if (app != null) {
                app.doCloseWindow(sender);
            }
            // Termination removes every window before finalization is queued on the event thread.
            terminate();
            SwingUtilities.invokeLater(new _PerformFinalization());
        }
        else {
            // Unlike the branch above, this assumes the parent is an application realm.
            application().doCloseWindow(sender);
        }
    }


    public void redo(Object sender)
    {
        undoManager().redo();
        // Undo and redo change what validateMessage reports, so the menu items are revalidated.
        menuManager().sharedMenuBar().validateMenuItemsLater();
    }


    public void undo(Object sender)
    {
        undoManager().undo();
        menuManager().sharedMenuBar().validateMenuItemsLater();
    }


    public void prepareToPresentUI()
    {
        notificationManager().postNotification(new MONotification(this, "documentWasInitialized"));
    }


    public void presentUI()
    {
        MOWindow docWin = null;
        MOWindow[] docWindows = docWindows();

        // The first existing window is reused, so a window added before this deferred call
        // prevents a new one being made.
        if (docWindows.length > 0) {
            docWin = docWindows[0];
        } else {
            docWin = createDocWindow();
        }
        docWin.invalidate();
        docWin.validate();
        docWin.setVisible(true);
        _deferValidateMenuItems();
    }


    public void terminate()
    {
        int sz;

        notificationManager().postNotification(
            new MONotification(this, "documentWillTerminate"));
        // Windows are removed from the end of the list, since each removal shrinks the list being
        // walked.
        while ((sz = _windows.size()) > 0) {
            removeDocWindow((MOWindow)_windows.get(sz-1));
        }
        // The superclass runs only after all windows are gone.
        super.terminate();
    }


    public MOUndoManager undoManager()
    {
        // Created lazily on first use, so undo state exists only once it is asked for.
        if (_docUndoManager == null) {
            _docUndoManager = createUndoManager();
        }
        return _docUndoManager;
    }


    //// MOMessageValidationInterface
    public boolean validateMessage(String message)
    {
        boolean retVal = true;

        // Any message other than undo or redo is always valid. A null message throws.
        if (message.equals("undo")) {
            retVal = undoManager().canUndo();
        }
        else if (message.equals("redo")) {
            retVal = undoManager().canRedo();
        }
        return retVal;
    }


    protected MOUIRealm createWindowRealm()
    {
        return new MOWindowRealm(this);
    }


    /**
     * Prepares to present the user interface.
     * This operation is scheduled to take place within the AWT
     * event thread.
     */
    protected void deferPrepareToPresentUI()
    {
        SwingUtilities.invokeLater(new Runnable() { public void run() { prepareToPresentUI(); } });
    }


    /**
     * Presents the user interface.
     * This operation is scheduled to take place within the AWT
     * event thread.
     * It is scheduled to run after the prepareToPresentUI, the order of execution
     * is set based on the time their calls are made.
     */
    protected void deferPresentUI()
    {
        SwingUtilities.invokeLater(new Runnable() { public void run() { presentUI(); } });
    }


    protected void setTitleOfDocumentWindows(String name)
    {
        MOWindow[] docWins = docWindows();
        int i;

        for (i=0; i<docWins.length; i++) {
            docWins[i].setTitle(name);
        }
    }


    /**
     * Overrides super to return responder context for document domain.
     */
    protected MOResponderContext createResponderContext()
    {
        // The counter is static and never reset, so each new context gets a distinct number across
        // all documents.
        _contextNumber++;
        return new MOResponderContext("Document Responder "+_contextNumber);
    }


    private void _init(URL storage, String type, String title)
    {
        // The list and listener must be set before setTitle, which walks the window list.
        _windows = new LinkedList();
        _docWindowListener = new _DocWindowListener();
        setStorage(storage);
        setType(type);
        setTitle(title);
    }


    private void _deferValidateMenuItems()
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // This queues a revalidation that itself is later, so it runs after the window
                // just shown.
                menuManager().sharedMenuBar().validateMenuItemsLater();
            }
        });
    }


    private MOResponderBehaviorKit _responderKit()
    {
        if (_responderKit == null) {
            _responderKit = new MOResponderBehaviorKit(this);
        }
        return _responderKit;
    }


    /**
     * Window listener attached to each of a document's windows.
     */
    private class _DocWindowListener extends WindowAdapter
    {
        public void windowActivated(WindowEvent e) {
        }
    }


    /**
     * Helper performs some runtime cleanup.
     * Runs garbage collection and finalization on the shared thread pool
     * after a document has been closed.
     */
    private static class _PerformFinalization implements Runnable
    {
        /**
         * The collection runs on a pool thread so the event thread is not held up.
         */
        public void run() {
            MOThreadPool tp = MOThreadPool.sharedThreadPool();

            tp.start(new Runnable() {
                public void run() {
                    System.gc();
                    System.runFinalization();
                }
            });
        }
    }


    //// CLASS INIT BLOCK
    static Class moAppRealmClass;
    static Class moDocWindowClass;

    static Class moAppRealmClass() {
        if (moAppRealmClass == null) {
            moAppRealmClass = classForName("com.dalnefen.app.MOAppRealm");
        }
        return moAppRealmClass;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // A missing class is rethrown as an error with the lookup failure as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(cnfe));
        }
    }
}
