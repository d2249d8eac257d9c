/*
 * Wraps a Swing frame so that its responder chain, delegate, UI realm, name, resize-handle flag
 * and saved-bounds flags all live in one lazily created MOWindowBehaviorKit, which the accessors
 * forward to. The kit is built during construction, which also installs its layered pane and close
 * handling. Attaching a realm with setUIRealm lets the kit restore saved bounds and lets this
 * frame take its icons from the realm's application root. Close requests and titles also go
 * through the realm, and dispose tears the kit down before the frame itself.
 */
package com.dalnefen.app;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class MOWindow extends JFrame
        implements MODelegateInterface, MOUIRealmViewInterface,
        MOResponderInterface, MOResponderMessageConstants {
    public final static int WIN_PREFS_FLAG_CAN_LOAD_PREFS = 0x0001;
    public final static int WIN_PREFS_FLAG_CAN_SAVE_PREFS = 0x0002;
    private MOWindowBehaviorKit _winBehavior;
    private boolean _wasVisible;

    public MOWindow() {
        super();
        _init();
    }

    public MOWindow(GraphicsConfiguration gc) {
        super(gc);
        _init();
    }

    /**
     * Sends "close" from the root responder context only while a realm is attached and the window
     * is showing; otherwise the call does nothing.
     */
    public void closeWindow() {
        MOUIRealm realm = uiRealm();

        if (realm != null  &&  isVisible())
            uiRealm().responderContext().rootContext()
                    .passMessageFrom("close", this);
    }

    public boolean shouldDrawResizeHandle() {
        return winBehavior().shouldDrawResizeHandle();
    }
    
    public void setShouldDrawResizeHandle(boolean flag) {
        winBehavior().setShouldDrawResizeHandle(flag);
    }
    
    public int getPreferencesBehaviorFlags() {
        return winBehavior().getPreferencesBehaviorFlags();
    }

    public void setPreferencesBehaviorFlags(int winPrefsFlags) {
        winBehavior().setPreferencesBehaviorFlags(winPrefsFlags);
    }

    public Object delegate() {
        return winBehavior().delegate();
    }

    public void setDelegate(Object delegate) {
        winBehavior().setDelegate(delegate);
    }

    public MOUIRealm uiRealm() {
        return winBehavior().uiRealm();
    }
    
    public void setUIRealm(MOUIRealm realm) {
        winBehavior().setUIRealm(realm);

        if (realm != null)
            configureWindowWithRealm(realm);
    }

    public void addResponder(MOResponderInterface responder) {
        winBehavior().addResponder(responder);
    }
    
    public void removeResponder(MOResponderInterface responder) {
        winBehavior().removeResponder(responder);
    }

    public Object nextResponder() {
        return winBehavior().nextResponder();
    }
    
    public void setNextResponder(Object responder) {
        winBehavior().setNextResponder(responder);
    }

    /**
     * The kit's dispose still needs the window's size and location to save preferences, so it runs
     * before super.dispose, and the listener is removed so no further window events reach it. A
     * later call to any forwarding accessor would lazily build a fresh kit.
     */
    public void dispose() {
        if (_winBehavior != null) {
            Container contPane = new JPanel();

            setContentPane(contPane);
            _winBehavior.dispose();
            removeWindowListener(_winBehavior);
            _winBehavior = null;
        }

        setJMenuBar(null);
        super.dispose();
    }

    public String getName() {
        // The window's constructor already asks for the name (in a FINER log line, shown with
        // --verbose) before the root pane exists, when no behavior kit can be made yet.
        return (getRootPane() == null) ? super.getName() : winBehavior().getName();
    }

    /**
     * The kit is updated first because a changed name drops its cached preferences and restores
     * bounds from the new ones.
     */
    public void setName(String name) {
        winBehavior().setName(name);
        super.setName(name);
    }
    
    /**
     * Assumes the realm's root is an MOAppRealm; with the host option on, an application name
     * "Editor" and title "Notes" give "Editor - Notes".
     */
    public void setTitle(String title) {
        MOUIRealm realm = uiRealm();

        if (realm != null) {
            MOAppRealm appRealm = (MOAppRealm)realm.root();

            if (appRealm.hostContext().shouldDisplayApplicationNameInWindowTitle()) {
                String appName = appRealm.getApplicationName();

                if (appName != null)
                    title = appName    + " - " + title;
            }
        }

        super.setTitle(title);
    }

    /**
     * On a re-show the frame is packed so its layout is redone, then given back its old size; a
     * hidden frame whose width or height is 0 takes its preferred size instead.
     */
    public void setVisible(boolean isVisible) {
        if (isVisible  &&  !isVisible()  &&  _wasVisible) {
            Dimension size = getSize();

            if (size.width == 0  ||  size.height == 0) {
                size = getPreferredSize();
            }
            
            /*
             * The window was shown before; repack it and keep its
             * previous size.
             */
            pack();
            setSize(size);
        }

        super.setVisible(isVisible);

        // Only set after the first show, so the very first display keeps whatever size the caller
        // arranged.
        if (isVisible)
            _wasVisible = true;
    }

    /**
     * Sets the mini icon first, then offers both icons through setIconImages, large first. Any
     * failure in that lookup or call leaves just the mini icon in place.
     */
    protected void configureWindowWithRealm(MOUIRealm realm) {
        MOAppRealm appRealm = (MOAppRealm)realm.root();

        if (appRealm != null) {
            Image miniIcon = appRealm.getMiniApplicationIcon();
            
            if (miniIcon != null)
                setIconImage(miniIcon);
            
            Image appIcon = appRealm.getApplicationIcon();
            
            if (appIcon != null) {
                try {
                    // Looked up reflectively so it is only used where available
                    Method setIconsMeth = Window.class.getMethod("setIconImages", new Class[] {List.class});
                    List<Image> iconList = new ArrayList<Image>(2);
                    
                    iconList.add(appIcon);
                    
                    if (miniIcon != null)
                        iconList.add(miniIcon);
                
                    setIconsMeth.invoke(this, new Object[] { iconList });
                } catch (Exception ex) {}
            }
        }
    }
    
    /**
     * Lazily creates the kit, which needs the root pane to exist because its setup replaces the
     * layered pane.
     */
    protected MOWindowBehaviorKit winBehavior() {
        if (_winBehavior == null)
            _winBehavior = new MOWindowBehaviorKit(this);

        return _winBehavior;
    }

    private void _init() {
        winBehavior(); // This makes sure the behavior's instantiated

        Container contPane = getContentPane();
        setContentPane(contPane);
    }
}
