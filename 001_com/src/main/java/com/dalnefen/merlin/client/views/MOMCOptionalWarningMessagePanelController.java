package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOMessagePanel;
import com.dalnefen.views.MOMessagePanelController;
import com.dalnefen.views.MOWarningMessagePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JRootPane;

/**
 * Shows a warning with a "never show again" checkbox whose state is kept in a preferences node
 * under NEVER_SHOW_PROP, defaulting to false when absent.
 */
public class MOMCOptionalWarningMessagePanelController extends MOMessagePanelController
{

  public static final String NEVER_SHOW_PROP = "neverShow";

  public MOMCOptionalWarningMessagePanelController(MOUIRealm uiRealm, Preferences prefsNode,
                                                   String warningTitle,
                                                   String warningMessage, String okButtonText)
  {
    super(uiRealm);
    // The preferences node must be stored before setMessagePanel runs, because the overridden
    // setMessagePanel reads the never-show flag from it to seed the checkbox.
    _init(prefsNode);
    MOMCOptionalWarningMessagePanel panel = new MOMCOptionalWarningMessagePanel(uiRealm,
                                                 warningTitle, warningMessage, okButtonText);
    setMessagePanel(panel);
  }

  public Preferences getPreferencesNode()
  {
    return _prefsNode;
  }

  public boolean isNeverShowAgainSet()
  {
    return getPreferencesNode().getBoolean(MOMCOptionalWarningMessagePanelController.NEVER_SHOW_PROP, false);
  }

  public void setNeverShowAgain(boolean neverShowFlag)
  {
    // Writes the flag to preferences first, then mirrors it into the panel's checkbox so the
    // stored and shown states agree.
    getPreferencesNode().putBoolean(MOMCOptionalWarningMessagePanelController.NEVER_SHOW_PROP, neverShowFlag);
    MOMCOptionalWarningMessagePanel panel = (MOMCOptionalWarningMessagePanel) getMessagePanel();
    if (panel != null) {
      panel.getNeverShowAgainCheckbox().setSelected(neverShowFlag);
    }
  }

  /**
    Convenience method to show the warning only if "never show again" is not set. Same as
    {@link #showWarningForTaskWithCancelHandler(JRootPane, Runnable, Runnable) showWarningForTaskWithCancelHandler(rootPane, task, null)}

    @see #showWarningForTaskWithCancelHandler(JRootPane, Runnable, Runnable)
  */
  public void showWarningForTask(JRootPane rootPane, Runnable task)
  {
    showWarningForTaskWithCancelHandler(rootPane, task, null);
  }

  /**
    Convenience method to show the warning only if "never show again" is not set.
    If it is set, the task is run immediately.

    @param rootPane An instance of JRootPane to display the warning relative to.
    @param task The task that will be run when the OK button is pressed. If null,
    nothing is done.
    @param cancelHandler The task that will be run when the cancel button is pressed,
    if non-null.

    @see #showWarningForTask(JRootPane, Runnable)
  */
  public void showWarningForTaskWithCancelHandler(JRootPane rootPane, Runnable task,
                                                  Runnable cancelHandler)
  {
    // A null task returns at once, so neither the warning nor the cancel handler is ever shown or
    // run.
    if (task == null) {
      return;
    }
    // When the flag is set the task runs synchronously on the caller's thread and no panel is
    // shown.
    if (isNeverShowAgainSet()) {
      task.run();
    } else {
      MOMCOptionalWarningMessagePanel panel = (MOMCOptionalWarningMessagePanel)
                                              getMessagePanel();
      // The checkbox is cleared before each showing, so a stale tick from a cancelled earlier
      // showing is not carried over.
      panel.getNeverShowAgainCheckbox().setSelected(false);
      // Listeners are added per showing; the returned cleanup removes them so repeated showings do
      // not stack up OK or cancel handlers.
      showMessageRelativeToWithCleanup(rootPane, configureForTaskAndReturnCleanup(panel,
                                                                                  task, cancelHandler));
    }
  }

  /**
    Additionally maintains checkbox state if the panel is changed.
  */
  public void setMessagePanel(MOMessagePanel panel)
  {
    final MOMessagePanel oldPanel = getMessagePanel();
    // Reassigning the same panel is a no-op, so the checkbox is not reset from preferences.
    if (oldPanel != panel) {
      super.setMessagePanel(panel);
      if (panel instanceof MOMCOptionalWarningMessagePanel) {
        JCheckBox cb = ((MOMCOptionalWarningMessagePanel) panel).getNeverShowAgainCheckbox();
        cb.setSelected(isNeverShowAgainSet());
      }
    }
  }

  protected Runnable configureForTaskAndReturnCleanup(MOMCOptionalWarningMessagePanel panel,
                                                      Runnable task, Runnable cancelHandler)
  {
    ActionListener okAction = new _OkActionListener(task);
    panel.getOkButton().addActionListener(okAction);
    ActionListener cancelAction = new _CancelActionListener(cancelHandler);
    panel.getCancelButton().addActionListener(cancelAction);
    Runnable cleanupTask = new Runnable()
    {
      public void run()
      {
        // Removes the listeners from whatever panel is current at cleanup time, not necessarily
        // the one they were added to.
        MOWarningMessagePanel panel = (MOWarningMessagePanel) getMessagePanel();
        panel.getOkButton().removeActionListener(okAction);
        panel.getCancelButton().removeActionListener(cancelAction);
      }
    };
    return cleanupTask;
  }


  private class _CancelActionListener implements ActionListener
  {
    private Runnable _task;

    public _CancelActionListener(Runnable task)
    {
      _task = task;
    }

    public void actionPerformed(ActionEvent ae)
    {
      if (_task != null) {
        _task.run();
      }
    }
  }
  private class _OkActionListener implements ActionListener
  {
    private Runnable _task;

    public _OkActionListener(Runnable task)
    {
      _task = task;
    }

    public void actionPerformed(ActionEvent ae)
    {
      MOMCOptionalWarningMessagePanel panel = (MOMCOptionalWarningMessagePanel)
                                              getMessagePanel();
      // The checkbox state is persisted only on OK; cancelling leaves the stored flag unchanged.
      setNeverShowAgain(panel.getNeverShowAgainCheckbox().isSelected());
      if (_task != null) {
        _task.run();
      }
    }
  }

  private void _init(Preferences prefsNode)
  {
    _prefsNode = prefsNode;
  }

  private Preferences _prefsNode;

}
