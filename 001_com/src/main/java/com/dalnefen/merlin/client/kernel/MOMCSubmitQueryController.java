/*
 * Runs one query in the background while a cancelable progress sheet covers the window.
 * Construction presents the sheet and then hands the query to the shared thread pool. The worker
 * submits the query through the connection's query manager and records either the record set or
 * the error. It then queues the outcome onto the Swing event thread, where the sheet is hidden and
 * the callback is told. The sheet's Cancel button calls cancelSubmitQuery, which asks the same
 * query manager to cancel its operation.
 */
package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.client.views.MOMCCancelableProgressSheetController;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCMutableRecordSetInterface;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.util.MOThreadPool;
import com.dalnefen.views.MOInvalidStateException;

import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * The <i>MOMCSubmitQueryController</i> class provides a subclassable control
 * on the running query. It presents a progress sheet with a cancel button
 * allowing the user to cancel the running operation.
 */

public class MOMCSubmitQueryController
  extends MOUIRealmOwner
{

  /**
   * Selects the low 31 bits, which is every bit except the one used by
   * PRESENT_IN_NEW_WINDOW_OPTION.
   */
  public static final int LOCAL_FLAGS_BITS_MASK     = 0x7FFFFFFF;

  /**
   * The sign bit is cleared before the flags reach submitQueryWithOptions. It is still present in
   * the flags passed to the success callback, so the callback can see it.
   */
  public static final int PRESENT_IN_NEW_WINDOW_OPTION  = 0x80000000;

  public static final String QUERY_PROGRESS_MESSAGE = "Searching...";

  /**
   * The runner reaches both methods through SwingUtilities.invokeLater, so they run on the event
   * thread after the sheet has been hidden.
   */
  public interface SubmitQueryCallback
  {

    public void queryWasSubmittedSuccessfully(MOMCQueryInterface query, MOMCRecordSetInterface recordSet, int optionFlags);
    public void querySubmissionFailed(MOMCQueryInterface query, Throwable error);

  }

  /**
   * Constructor
   */
  public MOMCSubmitQueryController(MOUIRealm uiRealm, MOMCConnectionInterface connection, MOWindow window, MOMCQueryInterface query, int optionFlags, SubmitQueryCallback callback)
  {
    super(uiRealm);
    _init(connection, window.getRootPane(), query, optionFlags, callback);
  }

  public MOMCConnectionInterface connection()
    { return(_connection); }

  public MOMCQueryInterface getQuery()
    { return(_activeQuery); }

  public MOMCCancelableProgressSheetController queryProgressSheetController()
  {
    // The sheet is built on first use, and _init's call to processStartOfQuery is that first use.
    // The label and the cancel action are therefore set up once, before the worker starts.
    if (_queryProgressController == null)
    {
      _queryProgressController = new MOMCCancelableProgressSheetController(uiRealm(), "CancelableProgressSheet.gui_xml");
      _queryProgressController.operationLabel().setText(uiRealm().localizer().localize(this, QUERY_PROGRESS_MESSAGE));

      // Routes the Cancel button's action to cancelSubmitQuery on this
      // controller.
      JButton cancelButton = _queryProgressController.cancelButton();
      cancelButton.setAction(new MOResponderAction(cancelButton, "cancelSubmitQuery", this));
    }

    return(_queryProgressController);
  }

  /**
   * getQuery is null only when startQueryThread received a null query, in which case there is no
   * operation to cancel.
   */
  public void cancelSubmitQuery(Object sender)
  {
    // Cancels the running query operation, if a query was submitted
    if (getQuery() != null)
      connection().queryManager().cancelOperation();
  }

  protected void processStartOfQuery(JRootPane presentWithinView)
  {
    // A sheet that cannot be presented is only logged; the query is still started afterwards.
    try
      { queryProgressSheetController().presentSheet(presentWithinView); }
    catch (MOInvalidStateException ise)
      { ise.printStackTrace(); }
  }

  protected void processEndOfQuery()
    { queryProgressSheetController().hideSheet(); }

  protected void querySubmissionFailed(MOMCQueryInterface query, Throwable e, SubmitQueryCallback callback)
  {
    processEndOfQuery();

    if (callback != null)
      callback.querySubmissionFailed(query, e);
  }

  protected void queryWasSubmittedSuccessfully(MOMCQueryInterface query, MOMCRecordSetInterface recordSet, int optionFlags, SubmitQueryCallback callback)
  {
    // The sheet is hidden before the callback runs, so the callback may open new UI without the
    // sheet still covering it.
    processEndOfQuery();

    // Record sets that can be changed are reset to fetch FROM_BOTTOM before being handed to the
    // callback.
    if (MOMCMutableRecordSetInterface.class.isInstance(recordSet))
      ((MOMCMutableRecordSetInterface)recordSet).setFetchDirection(MOMCRecordSetInterface.FROM_BOTTOM);

    if (callback != null)
      callback.queryWasSubmittedSuccessfully(query, recordSet, optionFlags);
  }

  protected void startQueryThread(MOMCConnectionInterface connection, MOMCQueryInterface query, int optionFlags, SubmitQueryCallback callback)
  {
    if (query != null)
    {
      _activeQuery = query;
      // The runner is given its own copies of the arguments and never reads this controller's
      // fields, apart from calling its notification methods.
      _submitRunner = new _SubmitQueryRunner(connection, query, optionFlags, callback);
      MOThreadPool.sharedThreadPool().start(_submitRunner);
    }
    else
      _submitRunner = null;
  }

  //
  // Private instance methods
  //

  private MOMCConnectionInterface _connection;
  private Runnable _submitRunner;
  private MOMCQueryInterface _activeQuery;
  private MOMCCancelableProgressSheetController _queryProgressController;

  private class _SubmitQueryRunner
    implements Runnable
  {

    private SubmitQueryCallback _callback;
    private MOMCConnectionInterface _connection;
    private int _optionFlags;
    private MOMCQueryInterface _query;
    private MOMCRecordSetInterface _recordSet;
    private Throwable _error;

    public _SubmitQueryRunner(MOMCConnectionInterface connection, MOMCQueryInterface query, int optionFlags, SubmitQueryCallback callback)
    {
      _callback = callback;
      _connection = connection;
      _query = query;
      _optionFlags = optionFlags;
    }

    public void run()
    {
      boolean success = false;

      try
      {
        // The flags are masked here, for example 0x80000001 becomes 0x00000001, so the query
        // manager never receives the window-presentation bit.
        _recordSet = _connection.queryManager().submitQueryWithOptions(_query, (_optionFlags & ~PRESENT_IN_NEW_WINDOW_OPTION));
	// Success is tracked by this flag rather than by a non-null record set. A null result returned
	// without an exception is therefore still reported as success.
	success = true;
      }
      catch (Throwable qe)
        { _error = qe; }

      // Both outcomes are queued with invokeLater, so the sheet and callbacks are only touched on
      // the event thread.
      if (success)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
            { queryWasSubmittedSuccessfully(_query, _recordSet, _optionFlags, _callback); }
        });
      }
      else
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
            { querySubmissionFailed(_query, _error, _callback); }
        });
      }
    }

  }

  private void _init(MOMCConnectionInterface connection, JRootPane rootPane, MOMCQueryInterface query, int optionFlags, MOMCSubmitQueryController.SubmitQueryCallback callback)
  {
    // The connection is stored before the worker starts, because cancelSubmitQuery reads it
    // through connection(). The sheet is presented before the thread starts, so it exists before
    // any completion handler tries to hide it.
    _connection = connection;
    processStartOfQuery(rootPane);
    startQueryThread(connection, query, optionFlags, callback);
  }

}
