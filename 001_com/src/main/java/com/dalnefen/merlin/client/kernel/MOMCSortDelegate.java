package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOStateValidationInterface;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCQueryAttributeInterface;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQuerySpecifierInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

import javax.swing.JCheckBoxMenuItem;

/**
 * The <i>MOMCSortDelegate</i> handles requests sent by view objects to sort,
 * or change the sort order of a set of records. This delegate uses a lock to
 * prevent multiple simultaneous sort requests against the same record set from
 * taking place.<p>
 * 
 * This delegate implements <i>MOStateValidationInterface</i> to set the selection
 * state of check box menu items for sort preferences.
 */

public class MOMCSortDelegate
  extends MOUIRealmOwner
  implements MOMessageValidationInterface, MOStateValidationInterface,
             MOMutableDelegateInterface, MOMCResponderMessageConstants,
             MOResponderInterface
{

  /**
   * These are database field names stored as the record set's sort field. sortMessageForField maps
   * each of them back to its menu message, so adding a field here means adding a branch there too.
   */
  public static final String BYLINE_FIELD = "cbyline280";
  public static final String CREATION_DATE_FIELD = "datecr255";
  public static final String INPUT_DATE_FIELD = "cimageid";
  public static final String OBJECT_FIELD = "cobject205";
  public static final String PAGE_FIELD = "page";
  public static final String PUBLISHED_DATE_FIELD = "pubdate";
  public static final String RELEVANCE_FIELD = "relevance";
  public static final String SECTION_FIELD = "section";

  /**
   * Constructor
   */
  public MOMCSortDelegate(MOMCDatabaseViewWindowControllerInterface winController)
  {
    // The realm is taken from the window controller, so the controller must be non-null before
    // this delegate exists.
    super(winController.uiRealm());
    _init(winController);
  }

  /**
   * The window controller associated with this delegate. The window
   * controller monitors state and notifications for a given window.
   */
  public MOMCDatabaseViewWindowControllerInterface getWindowController()
  {
    return(_winController);
  }

  /**
   * Returns the active query associated with the current view.
   */
  public MOMCQueryInterface getActiveQuery()
  {
    MOMCQueryInterface retVal = null;
    MOMCDatabaseViewInterface dbView = getWindowController().getDatabaseView();

    // Only query views carry a query. A browse view or a null view gives null, which disables
    // relevance sorting.
    if (MOMCQueryDatabaseView.class.isInstance(dbView))
      retVal = ((MOMCQueryDatabaseView)dbView).getQuery();

    return(retVal);
  }

  /**
   * Returns the active record set displayed by the current view.
   */
  public MOMCRecordSetInterface recordSet()
    { return(getWindowController().recordSet()); }

  /**
   * Returns the synchronization lock used to serialize sort requests
   * against this record set.
   */
  public Object getRecordSetSortLock()
    { return(_sortLock); }

  /**
   * Validates whether a message should be sent to the delegate. The user
   * interface validator uses inputs from this method to determine
   * validation states.
   */
  public boolean validateMessage(String message)
  {
    boolean retVal = true;

    // Each order item is enabled only when the opposite order is active, so the current order
    // can't be chosen again.
    if ("orderAscending".equals(message))
      // Enabled when order is set to descending
      retVal = !getWindowController().isRecordSetOrderedAscending();
    else if ("orderDescending".equals(message))
      // Enabled when order is set to ascending
      retVal = getWindowController().isRecordSetOrderedAscending();
    else if (message.startsWith("sortBy"))
    {
      // Menu item validation for sort options
      if ("sortByRelevance".equals(message))
      {
        // Relevance sort requires an active query
        MOMCQueryInterface query = getActiveQuery();
        // Relevance needs a query to rank against. With no query the same relevance field is
        // offered as custom order instead.
        retVal = (query != null);
      }
      else if ("sortByCustomOrder".equals(message))
      {
        // A database view must be present and 'sortable by custom order' for this to be true
        MOMCDatabaseViewInterface dbView = getWindowController().getDatabaseView();
        // Custom order also needs the view's consent. A null view leaves it disabled.
        retVal = (dbView != null && dbView.isSortableByCustomOrder());
      }
      else if ("sortByInputDate".equals(message))
      {
        // Sort by input date is always available
        retVal = true;
      }
      else
        // All other sorts are unavailable while browsing the database
        retVal = !(getWindowController().isBrowsingDatabase());
      
      // The sort that is already selected is disabled
      MOMCRecordSetInterface rs = recordSet();

      // This runs after every branch above and overrides them: the sort already in effect is
      // always disabled. For example, when the sort field is "page", "sortByPage" validates false.
      if (rs != null && message != null && message.equals(sortMessageForField(rs.getSortField())))
        retVal = false;
    }

    return(retVal);
  }

  /**
   * Validates check boxes associated with items supported by this
   * delegate.
   */
  public boolean validateState(Object sender)
  {
    // A sender that is not a check box menu item, or has no message, reports false and its
    // selection is left untouched.
    boolean retVal = false;

    if (JCheckBoxMenuItem.class.isInstance(sender))
    {
      String message = MOResponderAction.getMessageForSender(sender);

      if (message != null)
      {
        retVal = true;

        if ("orderAscending".equals(message))
          ((JCheckBoxMenuItem)sender).setSelected(getWindowController().isRecordSetOrderedAscending());
        else if ("orderDescending".equals(message))
          ((JCheckBoxMenuItem)sender).setSelected(!getWindowController().isRecordSetOrderedAscending());
        else if (message.startsWith("sortBy"))
        {
          MOMCRecordSetInterface rs = recordSet();

          // With no record set, the item's selection state stays as it was, but the method still
          // returns true.
          if (rs != null)
          {
            String sortField = rs.getSortField();
            ((JCheckBoxMenuItem)sender).setSelected(message.equals(sortMessageForField(sortField)));
          }
        }
        else
          retVal = false;
      }
    }

    return(retVal);
  }

  /**
   * Called in response to a change in window state. It sets the record set
   * sorting order to ascending.
   * 
   * @see #orderDescending
   */
  public void orderAscending(Object sender)
  {
    // This takes the same lock as setRecordSetSortField, so a change of order cannot interleave
    // with a change of sort field.
    synchronized (getRecordSetSortLock())
      { getWindowController().setRecordSetOrderedAscending(true); }
  }

  /**
   * Called in response to a change in window state. It sets the record set
   * sorting order to descending.
   * 
   * @see #orderAscending
   */
  public void orderDescending(Object sender)
  {
    synchronized (getRecordSetSortLock())
      { getWindowController().setRecordSetOrderedAscending(false); }
  }

  /**
   * Called in response to the user choosing a sorting constraint. This
   * method instructs the delegate to set the record set sort field to
   * the Byline field.
   * 
   * @see #sortByObject(Object)
   */
  public void sortByByline(Object sender)
    { setRecordSetSortField(BYLINE_FIELD); }

  /**
   * Called in response to the user choosing a sorting constraint. This
   * method instructs the delegate to set the record set sort field to
   * the Creation Date field.
   * 
   * @see #sortByInputDate(Object)
   */
  public void sortByCreationDate(Object sender)
    { setRecordSetSortField(CREATION_DATE_FIELD); }

  /**
   * Called in response to the user choosing a sorting constraint. This
   * method sorts by the relevance field, which holds the custom order
   * when no query is active.
   * 
   * @see #sortByRelevance(Object)
   */
  public void sortByCustomOrder(Object sender)
    { sortByRelevance(sender); }

  /**
   * Called in response to the user choosing a sorting constraint. This
   * method instructs the delegate to set the record set sort field to
   * the Image Input Date field.
   * 
   * @see #sortByCreationDate(Object)
   */
  public void sortByInputDate(Object sender)
    { setRecordSetSortField(INPUT_DATE_FIELD); }

  /**
   * Called in response to the user choosing a sorting constraint. This
   * method instructs the delegate to set the record set sort field to
   * the Object field.
   * 
   * @see #sortByByline(Object)
   */
  public void sortByObject(Object sender)
    { setRecordSetSortField(OBJECT_FIELD); }

  /**
   * Called in response to the user choosing a sorting constraint. This
   * method instructs the delegate to set the record set sort field to
   * the Page field.
   * 
   * @see #sortBySection(Object)
   */
  public void sortByPage(Object sender)
    { setRecordSetSortField(PAGE_FIELD); }

  /**
   * Called in response to the user choosing a sorting constraint. This
   * method instructs the delegate to set the record set sort field to
   * the Publish Date field.
   * 
   * @see #sortByCreationDate(Object)
   */
  public void sortByPublishDate(Object sender)
    { setRecordSetSortField(PUBLISHED_DATE_FIELD); }

  /**
   * Called in response to the user choosing a sorting constraint. This
   * method instructs the delegate to set the record set sort field to
   * the Relevance.
   */
  public void sortByRelevance(Object sender)
    { setRecordSetSortField(RELEVANCE_FIELD); }

  /**
   * Called in response to the user choosing a sorting constraint. This
   * method instructs the delegate to set the record set sort field to
   * the Section field.
   * 
   * @see #sortByPage(Object)
   */
  public void sortBySection(Object sender)
    { setRecordSetSortField(SECTION_FIELD); }

  //
  // MOMutableDelegateInterface Implementation Requirement
  //

  /**
   * Returns the associated delegate.
   */
  public Object delegate()
    { return(_delegate); }

  /**
   * Allows an object to become associated with this delegate.
   */
  public void setDelegate(Object delegate)
    { _delegate = delegate; }

  //
  // MOResponderInterface Implementation Requirement
  //

  /**
   * Returns the next responder.
   */
  public Object nextResponder()
    { return(_nextResponder); }

  /**
   * Sets the next responder.
   */
  public void setNextResponder(Object responder)
    { _nextResponder = responder; }

  /**
   * Returns true if the given query contains a Full Text clause; otherwise
   * false is returned.
   */
  protected boolean isFullTextQuery(MOMCQueryInterface query)
  {
    boolean retVal = false;
    MOMCQuerySpecifierInterface[] specs = query.getSpecifiers();

    // The loop stops at the first full-text specifier. A query with no specifiers returns false.
    for (int i = 0; !retVal && i < specs.length; i++)
    {
      MOMCQueryAttributeInterface attr = specs[i].getAttribute();

      if ("FullTextSearch".equals(attr.getName()))
        retVal = true;
    }

    return(retVal);
  }

  /**
   * Sets the record set field to the field specified by <i>field</i>.
   * Access to the field sort order is mutually exclusive.
   */
  protected void setRecordSetSortField(String field)
  {
    // This does not check recordSet() for null, so it must only be called while the window has a
    // record set.
    synchronized(getRecordSetSortLock())
      { getWindowController().recordSet().setSortField(field); }
  }

  /**
   * Returns the sort message required for the specified field.
   */
  protected String sortMessageForField(String field)
  {
    // An unknown or null field yields null. Because null never equals a message, no sort item is
    // shown as selected or disabled for it.
    String retVal = null;

    if (BYLINE_FIELD.equals(field))
      retVal = "sortByByline";
    else if (CREATION_DATE_FIELD.equals(field))
      retVal = "sortByCreationDate";
    else if (INPUT_DATE_FIELD.equals(field))
      retVal = "sortByInputDate";
    else if (OBJECT_FIELD.equals(field))
      retVal = "sortByObject";
    else if (PAGE_FIELD.equals(field))
      retVal = "sortByPage";
    else if (PUBLISHED_DATE_FIELD.equals(field))
      retVal = "sortByPublishDate";
    else if (SECTION_FIELD.equals(field))
      retVal = "sortBySection";
    else if (RELEVANCE_FIELD.equals(field))
    {
      // With an active query the relevance field means relevance sorting;
      // otherwise it means custom order, if the view supports it
      MOMCQueryInterface query = getActiveQuery();

      // The relevance field maps to two different messages depending on whether a query is active.
      // Validation and check marks therefore follow the view, not the field alone.
      if (query != null)
        retVal = "sortByRelevance";
      else
      {
        MOMCDatabaseViewInterface dbView = getWindowController().getDatabaseView();

        if (dbView != null && dbView.isSortableByCustomOrder())
          retVal = "sortByCustomOrder";
      }
    }

    return(retVal);
  }

  //
  // Private instance methods
  //

  private Object _sortLock = new Object();
  private MOMCDatabaseViewWindowControllerInterface _winController;
  private Object _delegate;
  private Object _nextResponder;

  private void _init(MOMCDatabaseViewWindowControllerInterface winController)
    { _winController = winController; }
}
