package com.dalnefen.merlin.client.connectionui.window;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

import javax.swing.AbstractButton;
import javax.swing.JButton;

/**
 * Window to allow users to choose a source of data to
 * connect to.
 */
public class MOMCNewConnectionWindow extends MOWindow {
    private MOMCNewConnectionPanel _newConnectionPanel;
    public static final String WINDOW_TITLE = "New Merlin Connection";

    /**
     * Construct a new connection window.
     */
    public MOMCNewConnectionWindow() {
        setName("MOMCNewConnectionWindow");
    }

    /**
     * Get the new connection panel.
     *
     * @return the content pane converted to a <code>MOMCNewConnectionPanel</code>
     * or <code>null</code> if it could not be converted.
     */
    public MOMCNewConnectionPanel getNewConnectionPanel() {
        Container c = getContentPane();
        // This returns null if the content pane has not yet been replaced by configureForRealm.
        if (c instanceof MOMCNewConnectionPanel) {
            return (MOMCNewConnectionPanel) c;
        }
        return null;
    }

    /**
     * Request focus for one of the components in
     * the new connection panel.
     */
    public void requestFocus() {
        Component c = getContentPane();
        if (c != null) {
            c.requestFocus();
        } else {
            super.requestFocus();
        }
    }

    /**
     * Reimplemented to configure ourself depending on the
     * realm we're being associated with.
     */
    public void setUIRealm(MOUIRealm uiRealm) {
        MOUIRealm lastRealm = uiRealm();
        // The window is rebuilt only when the realm actually changes. Setting the same realm again
        // keeps the current panel and its typed values.
        if (lastRealm == null
                || !(lastRealm.equals(uiRealm))) {
            // This runs before super.setUIRealm, so uiRealm() still returns the previous realm
            // during configuration.
            configureForRealm(uiRealm);
        }
        super.setUIRealm(uiRealm);
    }

    /**
     * Configure the window for the given realm.
     */
    protected void configureForRealm(MOUIRealm realm) {
        setTitle(realm.localizer().localize(this, WINDOW_TITLE));

        // A null realm yields a null panel, and the connect button lookup below will then throw.
        MOMCNewConnectionPanel panel = getNewConnectionPanel(realm);
        setContentPane(panel);

        AbstractButton connectButton = panel.getConnectButton();
        // Making Connect the root pane's default button lets Enter trigger it, together with the
        // panel's own Enter binding.
        getRootPane().setDefaultButton((connectButton instanceof JButton) ? (JButton) connectButton : null);

        // pack() runs first so the window has real insets. The difference between the panel's
        // preferred size and its current size is then added to the window size. For example, a
        // 380-wide panel that prefers 400 grows the window by 20.
        pack();
        // Resize the window so the panel gets its preferred size
        Dimension prefSize = panel.getPreferredSize();
        Dimension curSize = panel.getSize();
        setSize(
                getWidth() + (prefSize.width - curSize.width),
                getHeight() + (prefSize.height - curSize.height)
        );

        Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        // The window is centered on the local graphics environment's center point after its final
        // size is known.
        setLocation(center.x - (getWidth() / 2), center.y - (getHeight() / 2));
    }

    protected MOMCNewConnectionPanel getNewConnectionPanel(MOUIRealm realm) {
        if (realm == null) {
            return null;
        }

        // The panel is reused for the same realm and rebuilt only when the realm differs.
        if (_newConnectionPanel == null
                || !_newConnectionPanel.uiRealm().equals(realm)) {
            _newConnectionPanel = new MOMCNewConnectionPanel(realm);
        }
        return _newConnectionPanel;
    }
}
