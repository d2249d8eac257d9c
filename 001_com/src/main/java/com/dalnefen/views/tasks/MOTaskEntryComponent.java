/*
 * Shows one running task as a panel holding a single small label whose text is the task's
 * toString. The constructor stores the realm and task before addChildComponents runs, so
 * getTaskNameLabel can read getTask when it builds the label.
 */
package com.dalnefen.views.tasks;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOLabel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MOTaskEntryComponent extends JPanel {

  public MOTaskEntryComponent(MOUIRealm uiRealm, Runnable task) {
    super();
    _init(uiRealm, task);
  }

  public MOUIRealm uiRealm() {
    return _realm;
  }

  public Runnable getTask() {
    return _task;
  }

  protected void addChildComponents() {
    add(getTaskNameLabel(), getTaskNameLabelConstraints());
  }

  /**
   * Built once and cached; the font is the label's own font re-derived at 10 points, so family and
   * style are kept.
   */
  protected JLabel getTaskNameLabel() {
    if (_nameLabel == null) {
      _nameLabel = new MOLabel(getTask().toString());
      Font font = _nameLabel.getFont();
      _nameLabel.setFont(font.deriveFont(10.0f));
    }
    return _nameLabel;
  }

  /**
   * Returns a fresh object on each call: one cell at column 0, row 0. It is stretched across the
   * width by weightx 1.0 and the horizontal fill, with no insets or padding.
   */
  protected Object getTaskNameLabelConstraints() {
    GridBagConstraints retVal = new GridBagConstraints();
    retVal.gridx = 0;
    retVal.gridy = 0;
    retVal.gridwidth = 1;
    retVal.gridheight = 1;
    retVal.fill = GridBagConstraints.HORIZONTAL;
    retVal.insets.top = 0;
    retVal.insets.left = 0;
    retVal.insets.right = 0;
    retVal.insets.bottom = 0;
    retVal.ipadx = 0;
    retVal.ipady = 0;
    retVal.anchor = GridBagConstraints.LINE_START;
    retVal.weightx = 1.0;
    retVal.weighty = 0.0;
    return retVal;
  }

  private void _init(MOUIRealm uiRealm, Runnable task) {
    _realm = uiRealm;
    _task = task;
    setLayout(new GridBagLayout());
    // A null background makes the panel take its parent's background.
    setBackground(null);
    addChildComponents();
  }

  private MOUIRealm _realm;
  private Runnable _task;
  private JLabel _nameLabel;

}
