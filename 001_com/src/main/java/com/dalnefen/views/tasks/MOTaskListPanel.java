/*
 * Header-and-footer view that puts a styled scroll pane in its body and shows a task list inside
 * it. The header text comes from the localized "Background Tasks" label. The list is supplied
 * through setTaskList, and getScrollPane creates the pane on first use.
 */
package com.dalnefen.views.tasks;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOHeaderFooterView;
import com.dalnefen.views.MOHeaderTrimPanel;
import com.dalnefen.views.MOViewRackableAdapter;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JScrollPane;

public class MOTaskListPanel extends MOHeaderFooterView {

  public static final String TASKS_LABEL = "Background Tasks";

  public MOTaskListPanel(MOUIRealm uiRealm) {
    super();
    _init(uiRealm);
  }

  public MOUIRealm uiRealm() {
    return _realm;
  }

  public Container getTaskList() {
    return _taskList;
  }

  /**
   * Replacing the list clears the viewport first; passing null leaves it empty, and passing the
   * current list does nothing.
   */
  public void setTaskList(Container taskList) {
    if (taskList != _taskList) {
      if (_taskList != null) {
        getScrollPane().setViewportView(null);
      }
      _taskList = taskList;
      if (taskList != null) {
        getScrollPane().setViewportView(taskList);
      }
    }
  }

  protected void addChildComponents() {
    Component comp = getScrollPane();
    add(comp, new MOViewRackableAdapter(comp, 1, false));
  }

  /**
   * If the style lookup fails, the trace is printed and the pane is kept unstyled.
   */
  protected JScrollPane getScrollPane() {
    if (_scrollPane == null) {
      _scrollPane = new JScrollPane();
      try {
        MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("scrollpane");
        style.addComponent(_scrollPane);
      } catch (MOStyleException se) {
        se.printStackTrace();
      }
    }
    return _scrollPane;
  }

  /**
   * Children are added before the header text is set; the cast requires the header component to be
   * a MOHeaderTrimPanel.
   */
  private void _init(MOUIRealm uiRealm) {
    _realm = uiRealm;
    addChildComponents();
    ((MOHeaderTrimPanel) headerComponent()).setText(uiRealm().localizer().localize(this, TASKS_LABEL));
  }

  private MOUIRealm _realm;
  private JScrollPane _scrollPane;
  private Container _taskList;

}
