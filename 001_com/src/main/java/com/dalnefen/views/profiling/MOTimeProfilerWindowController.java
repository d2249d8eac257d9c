/*
 * Owns the profiler window: a lazily built window holding a MOTimeProfilerPanel, whose tree a
 * MOTimeProfilerTreeController fills from the shared time profiler. The constructor disables
 * profiling and wires up the tree controller at once, while the window itself is only created on
 * first access. Showing the window enables profiling and hiding it disables it again. The window's
 * close message comes back here because this controller is its delegate.
 */
package com.dalnefen.views.profiling;

import com.dalnefen.app.MOAppRealm;
import com.dalnefen.app.MOMessageRejectionInterface;
import com.dalnefen.app.MOResponderMessageConstants;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.MOWindow;
import com.dalnefen.util.MOTimeProfiler;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class MOTimeProfilerWindowController extends MOUIRealmOwner implements MOMessageRejectionInterface, MOResponderMessageConstants {
    public static final String WINDOW_TITLE = "Time Profile";

    public MOTimeProfilerWindowController(MOUIRealm uiRealm) {
        super(uiRealm);
        _init();
    }

    public MOTimeProfiler getTimeProfiler() {
        return MOTimeProfiler.sharedTimeProfiler();
    }

    public boolean isTimeProfilerWindowVisible() {
        return getTimeProfilerWindow().isVisible();
    }

    public void setTimeProfilerWindowVisible(boolean isVisible) {
        // Acts only on an actual change. The profiler is enabled before the window is shown and
        // disabled only after the app realm closes the window; the realm root must be an
        // MOAppRealm for that cast.
        if (isVisible != isTimeProfilerWindowVisible()) {
            MOTimeProfiler profiler = getTimeProfiler();

            if (isVisible) {
                profiler.setEnabled(true);
                getTimeProfilerWindow().setVisible(true);
            } else {
                ((MOAppRealm)uiRealm().root()).close(getTimeProfilerWindow());
                profiler.setEnabled(false);
            }
        }
    }

    public MOTimeProfilerPanel getTimeProfilerPanel() {
        if (_profilerPanel == null) {
            _profilerPanel =  new MOTimeProfilerPanel(uiRealm());
        }
        return _profilerPanel;
    }

    public MOWindow getTimeProfilerWindow() {
        if (_profilerWindow == null) {
            _profilerWindow = createProfilerWindow();

            // Title, content pane and delegate are set once, when the window is created.
            _profilerWindow.setTitle(getWindowTitle());
            _profilerWindow.setContentPane(getTimeProfilerPanel());
            _profilerWindow.setDelegate(this);
        }
        return _profilerWindow;
    }

    public MOTimeProfilerTreeController getTimeProfilerTreeController() {
        return _treeController;
    }

    public boolean isRejectedMessage(Object sender, String message) {
        // Rejects "close" from any sender except the profiler window; every other message passes.
        if ("close".equals(message)) {
            return sender != getTimeProfilerWindow();
        } else {
            return false;
        }
    }

    public void close(Object sender) {
        // Hides the window and stops profiling only when the sender is this window; other senders
        // are ignored.
        if (sender == getTimeProfilerWindow()) {
            setTimeProfilerWindowVisible(false);
        }
    }

    protected MOWindow createProfilerWindow() {
        MOWindow win = uiRealm().windowManager().newWindow();

        GraphicsConfiguration gc = GraphicsEnvironment.
            getLocalGraphicsEnvironment().getDefaultScreenDevice().
            getDefaultConfiguration();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        Rectangle bounds = gc.getBounds();
        // Places the window 10 pixels inside the top and right usable edges of the default screen.
        int y = bounds.y + insets.top + 10;
        // For example, a 1920-pixel-wide screen at x 0 with no right inset gives x = 1920 - 10 -
        // 320 = 1590.
        int x = bounds.x + bounds.width - insets.right - 10 - 320;
        win.setBounds(x, y, 320, 400);

        win.setName(getClass().getName());
        win.setUIRealm(uiRealm());

        return win;
    }

    protected MOTimeProfilerTreeController createTimeProfilerTreeController() {
        // Building the tree controller forces the panel and its tree into existence and registers
        // a listener on the shared profiler.
        return new MOTimeProfilerTreeController(uiRealm(),
                                                getTimeProfiler(),
                                                getTimeProfilerPanel().getProfileDataView());
    }

    protected String getWindowTitle() {
        // WINDOW_TITLE is passed to the realm's localizer together with this controller.
        return uiRealm().localizer().localize(this, WINDOW_TITLE);
    }

    protected void setTimeProfilerTeeController(MOTimeProfilerTreeController controller) {
        if (_treeController != controller) {
            _treeController = controller;
        }
    }

    private void _init() {
        // Profiling starts disabled, so nothing is recorded until the window is first shown.
        getTimeProfiler().setEnabled(false);
        setTimeProfilerTeeController(createTimeProfilerTreeController());
    }

    private MOTimeProfilerPanel _profilerPanel;

    private MOWindow _profilerWindow;
    private MOTimeProfilerTreeController _treeController;
}
