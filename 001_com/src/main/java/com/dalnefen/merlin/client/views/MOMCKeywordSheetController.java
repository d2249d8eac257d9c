/*
 * Abstract controller for a keyword sheet whose panel must be an MOMCKeywordPanel. On construction
 * it stores the connection, asks the subclass for the panel, and installs it; installing wires the
 * panel's cancel button to cancel(Object), which hides the sheet and tells listeners that the
 * keyword operation failed. The keyword itself lives in the panel, and listeners receive
 * KeywordSheetEvents that carry a keyword, an optional other keyword and an optional error.
 * showErrorAndInvoke presents an error sheet, created on first use, on the root pane the sheet was
 * last shown on, hiding this sheet first if it is visible. Background work is queued on a task
 * runner created on first use.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.util.event.MOEventListenerTracker;
import com.dalnefen.util.event.MOEventObject;
import com.dalnefen.views.MOInvalidStateException;

import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public abstract class MOMCKeywordSheetController extends MOMCSheetController
{
  public interface KeywordSheetListener
  {
    public void keywordOperationFailed(KeywordSheetEvent ksEvent_);
    
    public void keywordWasAdded(KeywordSheetEvent ksEvent_);
    
    public void keywordWasRemoved(KeywordSheetEvent ksEvent_);
    
    public void keywordWasReplaced(KeywordSheetEvent ksEvent_);
  }
  
  
  /**
   * Event carrying the sheet controller as source, one of the four event names below, the keyword,
   * and optionally a second keyword and an error.
   */
  public static class KeywordSheetEvent extends MOEventObject
  {
    public static final String KEYWORD_OPERATION_FAILED = "keywordOperationFailed";
    
    public static final String KEYWORD_WAS_ADDED = "keywordWasAdded";
    
    public static final String KEYWORD_WAS_REMOVED = "keywordWasRemoved";
    
    public static final String KEYWORD_WAS_REPLACED = "keywordWasReplaced";
    
    
    public KeywordSheetEvent(MOMCKeywordSheetController source_, String eventName_, String keyword_)
    {
      this(source_, eventName_, keyword_, null);
    }
    
    
    public KeywordSheetEvent(MOMCKeywordSheetController source_, String eventName_, String keyword_, String otherKeyword_)
    {
      this(source_, eventName_, keyword_, otherKeyword_, null);
    }
    
    
    /**
     * The shorter constructors pass null for the other keyword and the error.
     */
    public KeywordSheetEvent(MOMCKeywordSheetController source_, String eventName_, String keyword_, String otherKeyword_, Throwable error_)
    {
      super(source_, eventName_);
      
      _error = error_;
      _keyword = keyword_;
      _otherKeyword = otherKeyword_;
    }
    
    
    public MOMCKeywordSheetController getKeywordSheetController()
    {
      return (MOMCKeywordSheetController)getSource();
    }
    
    
    public Throwable getError()
    {
      return _error;
    }
    
    
    public String getKeyword()
    {
      return _keyword;
    }
    
    
    public String getOtherKeyword()
    {
      return _otherKeyword;
    }
    
    private Throwable _error;
    
    private String _keyword;
    
    private String _otherKeyword;
  } // class KeywordSheetEvent
  
  
  public MOMCKeywordSheetController(MOUIRealm uiRealm_, MOMCConnectionInterface connection_)
  {
    super(uiRealm_);
    
    // Field initializers such as _listenerTracker have already run by the time super(...) returns,
    // so the listener tracker exists before _init installs the panel.
    _init(connection_);
  }
  
  
  public MOMCConnectionInterface connection()
  {
    return _connection;
  }
  
  
  public MOMCKeywordPanel getKeywordPanel()
  {
    // The cast holds because setSheetPanel accepts only MOMCKeywordPanel instances.
    return (MOMCKeywordPanel)sheetPanel();
  }
  
  
  public String getKeyword()
  {
    return getKeywordPanel().getKeyword();
  }
  
  
  public void setKeyword(String keyword_)
  {
    getKeywordPanel().setKeyword(keyword_);
  }
  
  
  /**
   * Sets the given keyword in the sheet and then presents the sheet
   * to the user.
   *
   * @param rootPane_  The root pane on which to present the sheet.
   *
   * @param keyword_  The keyword to use in the sheet's description.
   *
   * @exception MOInvalidStateException  Thrown if the sheet cannot be
   *                                     presented.
   */
  public void presentSheetForKeyword(JRootPane rootPane_, String keyword_)
    throws MOInvalidStateException
  {
    // The keyword is set before presenting, so the description is already filled in when the sheet
    // appears.
    setKeyword(keyword_);
    presentSheet(rootPane_);
  }
  
  
  public void showErrorAndInvoke(Throwable error_, Runnable runAfterAcknowledge_)
  {
    // A visible sheet is hidden first and the error sheet is presented once hiding completes;
    // otherwise the error sheet is presented straight away on the calling thread.
    if (isSheetVisible())
    {
      // The root pane is read now, when the task is built. It may be null if no sheet was ever
      // presented with a pane or if the pane has since been garbage-collected.
      hideSheetAndInvoke(new PresentErrorSheetTask(getLastRootPane(),
                                                   getErrorSheetController(),
                                                   error_,
                                                   runAfterAcknowledge_));
    }
    else
    {
      new PresentErrorSheetTask(getLastRootPane(),
                                getErrorSheetController(),
                                error_,
                                runAfterAcknowledge_).run();
    }
  }
  
  
  public void addKeywordSheetListener(KeywordSheetListener l_)
  {
    _listenerTracker.addListener(l_);
  }
  
  
  public void removeKeywordSheetListener(KeywordSheetListener l_)
  {
    _listenerTracker.removeListener(l_);
  }
  
  
  public void fireKeywordOperationFailed(String keyword_, String oldKeyword_, Throwable error_)
  {
    dispatchEvent(new KeywordSheetEvent(this, KeywordSheetEvent.KEYWORD_OPERATION_FAILED, keyword_, oldKeyword_, error_));
  }
  
  
  public void fireKeywordWasAdded(String keyword_)
  {
    dispatchEvent(new KeywordSheetEvent(this, KeywordSheetEvent.KEYWORD_WAS_ADDED, keyword_));
  }
  
  
  public void fireKeywordWasRemoved(String keyword_)
  {
    dispatchEvent(new KeywordSheetEvent(this, KeywordSheetEvent.KEYWORD_WAS_REMOVED, keyword_));
  }
  
  
  public void fireKeywordWasReplaced(String oldKeyword_, String newKeyword_)
  {
    // The new keyword becomes the event's keyword and the old one becomes the other keyword, which
    // is the reverse of the parameter order.
    dispatchEvent(new KeywordSheetEvent(this, KeywordSheetEvent.KEYWORD_WAS_REPLACED, newKeyword_, oldKeyword_));
  }
  
  
  /**
   * Closes the sheet, notifying listeners that the keyword operation failed.
   *
   * @param sender_  The object that requested the sheet be canceled.
   */
  public void cancel(Object sender_)
  {
    // The keyword is read before hiding, so the failure event carries the keyword the sheet
    // showed.
    hideSheetAndInvoke(new KeywordOperationFailedTask(getKeyword()));
  }
  
  
  public void presentSheet(JRootPane rootPane_)
    throws MOInvalidStateException
  {
    // A null pane leaves the earlier remembered pane in place.
    if (rootPane_ != null)
    {
      // A weak reference, so this controller does not keep the root pane alive after its window is
      // gone.
      _lastRootPane = new WeakReference(rootPane_);
    }
    
    super.presentSheet(rootPane_);
  }
  
  
  public void setSheetPanel(JPanel panel_)
  {
    // Anything other than an MOMCKeywordPanel, including null, is rejected, so sheetPanel() can
    // always be cast to MOMCKeywordPanel.
    if (MOMCKeywordPanel.class.isInstance(panel_))
    {
      super.setSheetPanel(panel_);
      
      configurePanel((MOMCKeywordPanel)panel_);
    }
    else
    {
      throw new IllegalArgumentException("The specified panel must inherit from MOMCKeywordPanel.");
    }
  }
  
  
  protected abstract MOMCKeywordPanel createSheetPanel();
  
  
  protected class KeywordOperationFailedTask
    implements Runnable
  {
    public KeywordOperationFailedTask(String keyword_)
    {
      _keyword = keyword_;
    }
    
    public void run()
    {
      // Listeners get a null other keyword and an MOMCCanceledException as the error.
      fireKeywordOperationFailed(_keyword, null, new MOMCCanceledException("User canceled the keyword operation."));
    }
    
    private String _keyword;
  } // class KeywordOperationFailedTask
  
  
  /**
   * Task that presents and initializes a <code>MOMCKeywordErrorSheetController</code>.
   */
  protected class PresentErrorSheetTask
    implements Runnable
  {
    public PresentErrorSheetTask(JRootPane rootPane_, MOMCKeywordErrorSheetController errorSheetController_, Throwable error_, Runnable runAfterAcknowledge_)
    {
      _rootPane = rootPane_;
      _errorSheetController = errorSheetController_;
      _error = error_;
      _runAfterAcknowledge = runAfterAcknowledge_;
    }
    
    public void run()
    {
      try {
        // The error and the acknowledge task are set before presenting so the error sheet has them
        // when it is shown. If presenting fails, the error is printed and nothing further happens
        // here.
        _errorSheetController.setError(_error);
        _errorSheetController.setAcknowledgeTask(_runAfterAcknowledge);
        _errorSheetController.presentSheet(_rootPane);
      }
      catch (MOInvalidStateException ise)
      {
        ise.printStackTrace();
      }
    }
    
    private JRootPane _rootPane;
    
    private MOMCKeywordErrorSheetController _errorSheetController;
    
    private Throwable _error;
    
    private Runnable _runAfterAcknowledge;
  } // class PresentErrorSheetTask
  
  
  /**
   * Attaches this object as the target for the <code>cancelButton()</code>
   * of <code>panel_</code>.  This method is called for you when the panel
   * is set using <code>setSheetPanel()</code>.  The button invokes
   * <code>cancel(Object)</code>.
   */
  protected void configurePanel(MOMCKeywordPanel panel_)
  {
    AbstractButton b = panel_.cancelButton();
    
    // MOResponderAction targets the method named "cancel" on this controller, so renaming
    // cancel(Object) would break both the cancel button and the Escape binding.
    b.setAction(new MOResponderAction(b, "cancel", this));
  }
  
  
  protected void dispatchEvent(KeywordSheetEvent e_)
  {
    _listenerTracker.dispatchEvent(e_);
  }
  
  
  protected MOMCKeywordErrorSheetController getErrorSheetController()
  {
    // Created on first use and then reused for every later error.
    if (_errorSheetController == null)
    {
      _errorSheetController = new MOMCKeywordErrorSheetController(uiRealm());
    }
    
    return _errorSheetController;
  }

  
  protected JRootPane getLastRootPane()
  {
    JRootPane retVal = null;
    
    if (_lastRootPane != null)
    {
      retVal = (JRootPane)_lastRootPane.get();
    }
    
    return retVal;
  }
  
  
  protected MOTaskRunner getTaskRunner()
  {
    if (_taskRunner == null)
    {
      // Created on first use; its name includes this controller's toString() so it can be told
      // apart from other controllers' runners.
      _taskRunner = new MOTaskRunner("Keyword Sheet Controller: " + this.toString());
    }
    
    return _taskRunner;
  }
  
  
  protected void startBackgroundTask(Runnable task_)
  {
    // Tasks are queued on this controller's single runner.
    getTaskRunner().addTask(task_);
  }
  
  
  private void _init(MOMCConnectionInterface connection_)
  {
    _connection = connection_;
    
    // Runs after the connection is stored, so createSheetPanel and configurePanel can use
    // connection().
    setSheetPanel(createSheetPanel());
  }
  
  
  private MOMCConnectionInterface _connection;
  
  private MOEventListenerTracker _listenerTracker = new MOEventListenerTracker(KeywordSheetListener.class);
  
  private MOTaskRunner _taskRunner;
  
  /**
   * Weak reference to the last non-null root pane passed to presentSheet; null until then.
   */
  private WeakReference _lastRootPane;

  private MOMCKeywordErrorSheetController _errorSheetController;
} // MOMCKeywordSheetController
