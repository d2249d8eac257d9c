/*
 * Swing list over a task model that drops its own background and registers itself with the shared
 * style manager under the "list" style path; if that lookup throws, the trace is printed and the
 * list keeps its default look.
 */
package com.dalnefen.views.tasks;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import javax.swing.JList;
import javax.swing.ListModel;

public class MOTaskList extends JList {

  public MOTaskList(ListModel model) {
    super(model);
    _init();
  }

  private void _init() {
    setBackground(null);
    _configureStyle();
  }

  private void _configureStyle() {
    try {
      MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("list");
      style.addComponent(this);
    } catch (MOStyleException se) {
      se.printStackTrace();
    }
  }

}
