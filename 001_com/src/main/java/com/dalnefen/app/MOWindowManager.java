package com.dalnefen.app;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
* The class MOWindowManager is responsible for tracking the
* application windows created by the application, along with the menu
* bars associated with those windows.
* 
*/
public class MOWindowManager {
    //
    // Fields
    //

    private Window _frontWindow = null; // NOT WEAKLY REFERENCED
    /**
     * Front-window history is held weakly so a window that has been deleted and dropped can still
     * be garbage collected; getPreviousFrontWindow() then returns null.
     */
    private MOMenuManager _menuManager;
    private WeakReference _prevFrontWindow;
    private Window _recentlyActivatedWindow;
    private MOResponderContext _responderContext;
    /**
     * The listener holds this manager only through a weak reference, so registering it on windows
     * does not keep the manager alive.
     */
    private _WindowListener _windowListener = new _WindowListener(this);
    private MOWindowMenuManager _windowMenuManager;
    /**
     * Every window built through configureWindow is listed here, in creation order, until
     * deleteWindow removes it.
     */
    private List _windows = new LinkedList();
    /**
     * These Class values are looked up by name the first time they are needed and reused after
     * that; unsynchronized lazy loading can at worst run Class.forName twice for the same class.
     */
    static Class moWindowClass;
    static Class moDialogClass;
    static Class awtDialogClass;
    static Class awtFrameClass;
    static Class swingJFrameClass;
    static Class swingJDialogClass;

    //
    // Constructors
    //

    /**
    * Designated initializer.
    */
    public MOWindowManager(MOResponderContext responderContext,
            MOMenuManager menuManager) {
        super();

        _init(responderContext, menuManager);
    }

    //
    // Accessors
    //

    public MOResponderContext responderContext() {
        return _responderContext;
    }

    public MOMenuManager menuManager() {
        return _menuManager;
    }

    /**
     * The window menu manager is built on first use, so it picks up whatever responder context and
     * menu manager exist at that moment.
     */
    public MOWindowMenuManager windowMenuManager() {
        if (_windowMenuManager == null)
            _windowMenuManager = new MOWindowMenuManager(responderContext(),
                                    menuManager());

        return _windowMenuManager;
    }

    //
    // Creating Windows
    //

    /**
    * Creates an instance of MOWindow.
    */
    public MOWindow newWindow() {
        try {
            // Both newInstance failures are printed and turned into a null result, so callers have
            // to handle null.
            return (MOWindow) newWindowOfClass(moWindowClass == null ? (moWindowClass = loadClass("com.dalnefen.app.MOWindow")) : moWindowClass);
        } catch (InstantiationException ie) {
            ie.printStackTrace();
            return null;
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
            return null;
        }
    }

    /**
    * Creates an instance of MODialog. The owner of this dialog
    * is set to the argument.
    */
    public MODialog newDialogForOwner(Object owner) {
        return newDialogOfClassForOwner(moDialogClass == null ? (moDialogClass = loadClass("com.dalnefen.app.MODialog")) : moDialogClass, owner);
    }

    /**
    * Instantiates a new MODialog subclass by calling newInstance() on
    * the Class argument. The owner of this dialog is set to the
    * argument.
    */
    public MODialog newDialogOfClassForOwner(Class dialogClass, Object owner) {
        // Stays null when reflection fails, so this method returns null rather than throwing.
        MODialog retVal = null;

        // Dialog is tested before Frame, and the dialog class needs a public one-argument
        // constructor of the matching type; any other owner, including null, uses the no-argument
        // constructor.
        try {
            // Instantiate the dialog
            if ((owner != null) && (awtDialogClass == null ? (awtDialogClass = loadClass("java.awt.Dialog")) : awtDialogClass).isInstance(owner)) {
                // Find the right constructor
                Constructor c = dialogClass.getConstructor(new Class[] { awtDialogClass == null ? (awtDialogClass = loadClass("java.awt.Dialog")) : awtDialogClass });
                
                // Instantiate with owner
                retVal = (MODialog)c.newInstance(new Object[] { owner });
            } else if ((owner != null) && (awtFrameClass == null ? (awtFrameClass = loadClass("java.awt.Frame")) : awtFrameClass).isInstance(owner)) {
                // Find the right constructor
                Constructor c = dialogClass.getConstructor(new Class[] { awtFrameClass == null ? (awtFrameClass = loadClass("java.awt.Frame")) : awtFrameClass });
                
                // Instantiate with owner
                retVal = (MODialog)c.newInstance(new Object[] { owner });
            } else {
                // Instantiate with no owner
                retVal = (MODialog)dialogClass.newInstance();
            }
        
            // Configure the window
            configureWindow(retVal);
        } catch (Exception e) {
            // Any failure, such as a missing constructor or a failed cast, is printed; a dialog
            // that was built but failed during configureWindow is still returned.
            e.printStackTrace();
        }
        
        return retVal;
    }

    /**
    * Takes a Window subclass, instantiates it, and sets up a menu
    * bar in it. Returns the new instance.
    */
    public Window newWindowOfClass(Class windowClass) throws
            InstantiationException, IllegalAccessException {
        Window retVal = null;

        // A null class yields null, and the window is neither tracked nor given a menu bar.
        if (windowClass != null) {
            // Instantiate the window.
            retVal = (Window) windowClass.newInstance();

            // Initialize the window
            configureWindow(retVal);

            // Create and set the menu bar.
            addMenuBarToWindow(retVal);
        }

        return retVal;
    }

    //
    // Managing Windows
    //

    /**
    * Takes a window and calls setVisible(false) on it, then removes
    * its associated menu if necessary.
    */
    public void closeWindow(Window window) {
        // Hiding alone does not always produce a deactivation event, so the front window is
        // cleared here directly and the window is dropped from the window menu. The window stays
        // tracked and is not disposed.
        window.setVisible(false);
        windowDeactivated(window);
        windowMenuManager().removeWindow(window);
    }

    /**
    * Disposes the given window. This method should be called
    * rather than Window.dispose().
    * 
    * Note that passing a null value has no effect.
    */
    public void deleteWindow(Window windowObj) {
        if (windowObj != null) {
            // Untracked windows skip the listener and menu-bar teardown but are still disposed
            // below.
            if (_windows.indexOf(windowObj) >= 0) {
                windowMenuManager().removeWindow(windowObj);
                
                // Listeners come off before dispose so that the deactivation events dispose sends
                // do not reach this manager for a window it has already dropped.
                windowObj.removeWindowListener(_windowListener);
                windowObj.removeWindowFocusListener(_windowListener);
                
                removeMenuBarFromWindow(windowObj);
                
                _windows.remove(windowObj);
            }
        
            windowObj.dispose();
        }
    }

    /**
    * Passes each window in the given array
    * to deleteWindow(Window).
    */
    public void deleteWindows(Window[] windows) {
        // A null array throws NullPointerException; null elements are ignored by deleteWindow.
        for (int i = 0; i < windows.length; i++)
            deleteWindow(windows[i]);
    }

    //
    // Tracking Windows
    //

    /**
    * Returns all windows created and tracked by this window manager.
    */
    public Window[] windows() {
        return (Window[]) _windows.toArray(new Window[0]);
    }

    //
    // Tracking The Front Window
    //

    /**
    * Returns the window that was set by setFrontWindow(Window).
    */
    public Window frontWindow() {
        return _frontWindow;
    }

    /**
    * Returns a Window previously set by setFrontWindow(Window),
    * or null if no window was not set at the front recently. The
    * previous front window is result of calling setFrontWindow(Window)
    * most recently. If null was set that method, the previous front
    * window is the window that was in front before that.
    * 
    * A return value of null means that the above conditions were
    * never true.
    */
    public Window getPreviousFrontWindow() {
        // Null both when no front window has been replaced yet and when the earlier front window
        // has been collected.
        if (_prevFrontWindow != null)
            return (Window) _prevFrontWindow.get();
        else
            return null;
    }

    /**
    * Updates the state of the window manager to show t
    * he given window as the "front window". The front window is
    * taken to be the most recent window to be activated, and this
    * method should be called whenever a window is activated to
    * allow the manager to respond to any changes in the application
    * state (such as changing menu bars).
    * 
    * Passing a null value in is possible, but not recommended.
    * 
    * The given window is added to the window menu for the application.
    * It should not be necessary to call
    * MOWindowMenuManager.addWindow(Window) in response to
    * a window activation.
    */
    public void setFrontWindow(Window window) {
        // Setting the same window again does nothing, so the responder context is not told twice.
        if (window != _frontWindow) {
            MOResponderContext rContext = responderContext();
        
            // Only a non-null outgoing window is recorded, so a null gap between two windows keeps
            // the last real front window as the previous one.
            if (_frontWindow != null)
                _prevFrontWindow = new WeakReference(_frontWindow);
        
            _frontWindow = window;
        
            if (window != null) {
                // At this point, the front window is guaranteed
                // not be null.
                windowMenuManager().addWindow(window);
            }
        
            // This runs even when window is null, so the context can clear its active window
            // responder.
            rContext.setActiveWindowResponder(window);
        }
    }

    /**
    * Looks through the tracked windows and compiles a list
    * from the visible ones.
    */
    public Window[] openWindows() {
        List openList = new LinkedList();

        int count = _windows.size();

        // Hidden windows are left out but are still tracked in the list.
        for (int i = 0; i < count; i++) {
            Window win = (Window) _windows.get(i);

            if (win.isVisible())
                openList.add(win);
        }

        return (Window[]) openList.toArray(new Window[0]);
    }

    //
    // Handling Window Activation
    //

    /**
    * @hidden
    * 
    * Similar to windowActivated(WindowEvent) but takes a window
    * (the event source) as argument.
    */
    public void windowActivated(Window win) {
        // Call setFrontWindow(Window)
        setFrontWindow(win);
        
        // Cleared after two trips through the event queue, so it outlives any events already
        // queued behind this activation, such as a stale follow-up event that would set an old
        // front window.
        _recentlyActivatedWindow = win;
        
        // HACK FOR JAVA RACE CONDITION
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _recentlyActivatedWindow = null;
                    }
                });
            }
        });
    }

    /**
    * Returns the window that was made active most recently
    * (see windowActivated(Window)).
    * 
    * Note: This method is only provided as a work-around for a race
    * condition when the front window is changed by the operating
    * sytsem or by another application. When any Java window in the
    * virtual machine is made active, a windowActivated event is
    * delivered in response. The trouble with this is that an
    * another window event is sent immediately, setting the
    * front window back to a stale value. The essence of "front" 
    * versus "current" window is not yet worked out, so this
    * method does not solve any general problems that arise from such
    * race conditions.
    * 
    * That said, if the current window is activated, it will become
    * the new front window. This seems natural and intuitive.
    */
    public Window recentlyActivatedWindow() {
        return _recentlyActivatedWindow;
    }

    /**
    * @hidden
    * 
    * Similar to windowDeactivated(WindowEvent) but takes a window
    * (the event source) as argument.
    */
    public void windowDeactivated(Window win) {
        // A deactivation event for a window that is not in front is ignored, so an out-of-order
        // event cannot clear a newer front window.
        if (win == frontWindow())
            setFrontWindow(null);
    }

	protected void addMenuBarToWindow(Window window) {
        // A managed bar is always created first; non-Swing windows hand it straight back, so each
        // window leaves no orphaned managed bars.
        JMenuBar mBar = menuManager().sharedMenuBar()
                            .newManagedMenuBar();
        
        if ((swingJFrameClass == null ? (swingJFrameClass = loadClass("javax.swing.JFrame")) : swingJFrameClass).isInstance(window))
            ((JFrame) window).setJMenuBar(mBar);
        else if ((swingJDialogClass == null ? (swingJDialogClass = loadClass("javax.swing.JDialog")) : swingJDialogClass).isInstance(window))
            ((JDialog) window).setJMenuBar(mBar);
        else
            // Not a Swing window; discard the unused menu bar.
            menuManager().sharedMenuBar().deleteManagedMenuBar(mBar);
	}

    protected void configureWindow(Window newWindow) {
        if (newWindow != null) {
            // The window is tracked before any listener is added, so deleteWindow can always find
            // a window whose events arrive here.
            _windows.add(newWindow);
      
            newWindow.addWindowListener(_windowListener);
            newWindow.addWindowFocusListener(_windowListener);
        }
    }

    protected void removeMenuBarFromWindow(Window window) {
        JMenuBar mBar = null;

        // Both the AWT and the Swing menu bar are cleared on a JFrame; a JDialog has only the
        // Swing one.
        if ((swingJFrameClass == null ? (swingJFrameClass = loadClass("javax.swing.JFrame")) : swingJFrameClass).isInstance(window)) {
            mBar = ((JFrame) window).getJMenuBar();
            
            ((JFrame) window).setMenuBar(null);
            ((JFrame) window).setJMenuBar(null);
        } else if ((swingJDialogClass == null ? (swingJDialogClass = loadClass("javax.swing.JDialog")) : swingJDialogClass).isInstance(window)) {
            mBar = ((JDialog) window).getJMenuBar();

            ((JDialog) window).setJMenuBar(null);
        }
      
        // mBar is null for a window that is not a Swing frame or dialog, and it is passed through
        // as null.
        menuManager().sharedMenuBar().deleteManagedMenuBar(mBar);
    }

    //
    // Private Method
    //

    /**
    * The designated initializer.
    */
    private void _init(MOResponderContext responderContext,
            MOMenuManager menuManager) {
        _menuManager = menuManager;
        _responderContext = responderContext;
    }

    //
    // Class Loading
    //

    /**
    * @hidden
    * For internal use only.
    */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A class that cannot be found is turned into an Error, so the reflective lookups
            // above do not need a checked exception; the cause is kept.
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }

    //
    // Inner Classes
    //

    private static class _WindowListener extends WindowAdapter {
        private WeakReference _windowManager;

        public _WindowListener(MOWindowManager winManager) {
            super();

            // Weak, so a manager that is no longer referenced can still be collected while windows
            // keep this listener.
            _windowManager = new WeakReference(winManager);
        }

        public MOWindowManager getWindowManager() {
            if (_windowManager != null)
                return (MOWindowManager) _windowManager.get();
            else
                return null;
        }

        public void windowActivated(WindowEvent we) {
            if (!_validateWindowManager(we))
                return;

            getWindowManager().windowActivated(we.getWindow());
        }

        public void windowDeactivated(WindowEvent we) {
            if (!_validateWindowManager(we))
                return;

            getWindowManager().windowDeactivated(we.getWindow());
        }

        private boolean _validateWindowManager(WindowEvent we) {
            // Once the manager is gone, the listener removes itself from the window's focus
            // listeners and ignores the event.
            if (getWindowManager() == null) {
                // Remove this listener; it's useless now.
                ((Window) we.getSource()).removeWindowFocusListener(this);

                return false;
            } else
                return true;
        }
    } // End class _WindowListener
} // End class MOWindowManager
