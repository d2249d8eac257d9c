/*
 * Builds, on demand, a window listing a thread pool's active tasks. The window holds a task list
 * panel whose list comes from a task list controller bound to the pool given at construction. Each
 * part is created on first request and cached, so calling window() first also creates the panel
 * and the controller.
 */
package com.dalnefen.views.tasks;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.MOWindow;
import com.dalnefen.util.MOThreadPool;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

public class MOTaskListWindowController extends MOUIRealmOwner {

  public static final String ACTIVE_TASKS_WINDOW_TITLE = "Active Tasks";

  public MOTaskListWindowController(MOUIRealm uiRealm, MOThreadPool pool) {
    super(uiRealm);
    _init(pool);
  }

  public MOThreadPool threadPool() {
    return _threadPool;
  }

  public MOTaskListController taskListController() {
    if (_taskListController == null) {
      _taskListController = new MOTaskListController(uiRealm(), threadPool());
    }
    return _taskListController;
  }

  public MOTaskListPanel taskListPanel() {
    if (_taskListPanel == null) {
      _taskListPanel = new MOTaskListPanel(uiRealm());
      _taskListPanel.setTaskList(taskListController().getTaskList());
    }
    return _taskListPanel;
  }

  /**
   * Any failure during setup is printed, and the method returns whatever was assigned, possibly
   * null. The size is forced to 320 by 240 after pack, before the location is computed from that
   * size.
   */
  public MOWindow window() {
    if (_window == null) {
      try {
        MOUIRealm uiRealm = uiRealm();
        _window = (MOWindow) uiRealm().windowManager().newWindowOfClass(MOWindow.class);
        _window.setUIRealm(uiRealm);
        _window.setTitle(uiRealm.localizer().localize(this, ACTIVE_TASKS_WINDOW_TITLE));
        _window.setContentPane(taskListPanel());
        _window.pack();
        _window.setSize(320, 240);
        _window.setLocation(getDefaultWindowLocation(_window));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return _window;
  }

  protected Point getDefaultWindowLocation(Window windowObj) {
    Point retVal = new Point(0, 0);
    Dimension size = windowObj.getSize();
    GraphicsConfiguration gc = windowObj.getGraphicsConfiguration();
    Rectangle sBounds = gc.getBounds();
    Toolkit tk = Toolkit.getDefaultToolkit();
    Insets sInsets = tk.getScreenInsets(gc);
    // Shrinks the screen bounds by the screen insets the toolkit reports, such as taskbar areas.
    sBounds.x += sInsets.left;
    sBounds.y += sInsets.top;
    sBounds.width -= (sInsets.left + sInsets.right);
    sBounds.height -= (sInsets.top + sInsets.bottom);
    // Place the window near the top-right corner of the usable screen area.
    retVal.x = sBounds.x + sBounds.width - size.width - 16;
    // E.g. a 1920 by 1080 screen with no insets and a 320-wide window gives x = 1920 - 320 - 16 =
    // 1584 and y = 48.
    retVal.y = sBounds.y + 48;
    return retVal;
  }

  private void _init(MOThreadPool pool) {
    _threadPool = pool;
  }

  private MOThreadPool _threadPool;
  private MOTaskListController _taskListController;
  private MOWindow _window;
  private MOTaskListPanel _taskListPanel;

}
