/*
 * Connects a text editor to a popup of remembered values for one metadata field, kept in a field
 * autocomplete database. A popup can only exist once both a database and a field schema are set.
 * Each setter detaches the listener from the current info and clears the trigger's popup, then
 * rebuilds the popup and reattaches the listener. getAutoCompleteInfo pairs the database with the
 * field and creates an entry when none exists; a listener on that entry rebuilds the popup list
 * whenever an item is added or removed. Users allowed to configure views also get list buttons
 * that remember or forget the editor's current text.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteInfo;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCPrivilegesInterface;
import com.dalnefen.views.MOAutoCompleteDataSourceListModel;
import com.dalnefen.views.MOAutoCompleteJList;
import com.dalnefen.views.MOAutoCompletePopupContainer;
import com.dalnefen.views.MOPopupContainer;
import com.dalnefen.views.MOPopupTriggerButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListModel;
import javax.swing.text.JTextComponent;

public class MOMCMetadataAutoCompletePopupController extends MOUIRealmOwner {
/* properties */

  public static final String ADD_FIELD_VALUE_TEXT = "Remember Field Value";
  /**
   * Both label texts are passed through the realm localizer when the list buttons are built.
   */
  public static final String REMOVE_FIELD_VALUE_TEXT = "Forget Field Value";


/* members */

  private _AutoCompleteInfoListener _autoCompleteListener;
  private JTextComponent _editor;
  /**
   * The database and the field schema together select the autocomplete info.
   */
  private MOMCFieldAutoCompleteDatabase _autoCompleteDb;
  private MOMCFieldSchemaInterface _fieldSchema;
  private MOMCConnectionDocRealm _connectionDocRealm;
  /**
   * Supplied by the three-argument constructor; otherwise created lazily by getPopupTrigger.
   */
  private MOPopupTriggerButton _popupTrigger;


/* constructors */

  public MOMCMetadataAutoCompletePopupController(MOUIRealm uiRealm,
                                                JTextComponent editor) {
    super (uiRealm);
    this._init(editor, null);
  }
  public MOMCMetadataAutoCompletePopupController(MOUIRealm uiRealm,
                                                JTextComponent editor,
                                                MOPopupTriggerButton trigger) {
    super(uiRealm);
    this._init(editor, trigger);
  }


/* accessors */

  public MOMCConnectionInterface connection() {
    return this.connectionDocRealm().connection();
  } //connection()
  public MOMCConnectionDocRealm connectionDocRealm() {
    // Cached once found; while no ancestor matches, the field stays null and the walk is repeated
    // on the next call.
    if (this._connectionDocRealm == null) {
      MOUIRealm realm = this.uiRealm();
      // Climbs the parent chain from this owner's realm until it reaches a connection document
      // realm or the chain ends.
      while ( ((realm != null) &&
             !MOMCConnectionDocRealm.class.isInstance (realm)) ) {
        realm = realm.parent();
      }
      if (realm != null)
        this._connectionDocRealm = (MOMCConnectionDocRealm)realm;
    }
    return this._connectionDocRealm;
  } //connectionDocRealm()
  public MOMCPrivilegesInterface privileges() {
    return this.connection().privileges();
  } //privileges()
  public JTextComponent getEditor() {
    return this._editor;
  } //getEditor()
  public MOMCFieldAutoCompleteDatabase getFieldAutoCompleteDatabase() {
    return this._autoCompleteDb;
  } //getFieldAutoCompleteDatabase()
  public void setFieldAutoCompleteDatabase(MOMCFieldAutoCompleteDatabase db) {
    // Setting an equal database does nothing; when the current database is null the block always
    // runs, even if the new value is also null.
    if ( (this._autoCompleteDb == null) ||
         !this._autoCompleteDb.equals(db) ) {
      // Listeners are removed before the field is reassigned because _removeListeners looks up the
      // info through the old database.
      if (this._autoCompleteDb != null) {
        this._removeListeners();
        this.getPopupTrigger().setPopup(null); //clear existing
      }
      this._autoCompleteDb = db;
      if (db != null) {
        // Popup creation and listener registration both go through getAutoCompleteInfo, so they
        // only take effect once a field schema is set as well.
        this.createPopupIfNeeded();
        this._addListeners();
      }
    }
  } //setFieldAutoCompleteDatabase()
  public MOMCFieldAutoCompleteInfo getAutoCompleteInfo() {
    MOMCFieldAutoCompleteInfo retVal = null;
    MOMCFieldAutoCompleteDatabase db = this.getFieldAutoCompleteDatabase();
    MOMCFieldSchemaInterface field = this.getFieldSchema();
    // Returns null until both are set; with both set, a missing entry is created here, so even a
    // lookup made while detaching listeners can add an entry to the database.
    if ( (db != null) && (field != null) ) {
      retVal = db.getAutoCompleteInfoForField (field);
      if (retVal == null) { //create info, if none found
        retVal = db.addAutoCompleteInfoForField (field);
      }
    }
    return retVal;
  } //getAutoCompleteInfo()
  public void addAutoCompleteValue(String value) {
    MOMCFieldAutoCompleteInfo info = this.getAutoCompleteInfo();
    // Skips values already remembered, so this path never stores a duplicate.
    if (!info.isAutoCompleteItem (value)) {
      info.addAutoCompleteItem(value);
    }
  } //addAutoCompleteValue()
  public void removeAutoCompleteValue(String value) {
    MOMCFieldAutoCompleteInfo info = this.getAutoCompleteInfo();
    if (info.isAutoCompleteItem(value)) {
      info.removeAutoCompleteItem(value);
    }
  } //removeAutoCompleteValue()
  public MOMCFieldSchemaInterface getFieldSchema() {
    return this._fieldSchema;
  } //getFieldSchema()
  public void setFieldSchema(MOMCFieldSchemaInterface schema) {
    if ( (this._fieldSchema == null) ||
         !this._fieldSchema.equals(schema) ) {
      // Same order as in setFieldAutoCompleteDatabase: detach from the old field's info before the
      // field changes, then rebuild for the new field.
      if (this._fieldSchema != null) {
        this._removeListeners();
        this.getPopupTrigger().setPopup(null); //clear existing
      }
      this._fieldSchema = schema;
      if (schema != null) {
        this.createPopupIfNeeded();
        this._addListeners();
      }
    }
  } //setFieldSchema()
  public MOPopupTriggerButton getPopupTrigger() {
    if (this._popupTrigger == null) {
      this._popupTrigger = this.createPopupTrigger();
    }
    return this._popupTrigger;
  } //getPopupTrigger()


/* public */

  public void addFieldValue (Object sender) {
    // Remembers the editor's whole current text; the sender argument is not used.
    String value = this.getEditor().getText();
    this.addAutoCompleteValue (value);
  } //addFieldValue()
  public void removeFieldValue (Object sender) {
    String value = this.getEditor().getText();
    this.removeAutoCompleteValue (value);
  } //removeFieldValue()


/* protected */

  protected AbstractButton createAddFieldValueButton() {
    AbstractButton retVal = new JButton(this.uiRealm().localizer().
      localize (this, ADD_FIELD_VALUE_TEXT));
    // The action is built with the method name addFieldValue and this controller, matching the
    // public addFieldValue(Object) above.
    Action action = new MOResponderAction(retVal, "addFieldValue", this);
    retVal.setAction (action);
    return retVal;
  } //createAddFieldValueButton()
  protected ListModel createListModelForInfo(MOMCFieldAutoCompleteInfo info) {
    DefaultListModel retVal = new DefaultListModel();
    // This privilege decides whether the add and remove buttons appear; it is reached through
    // connection(), so a connection document realm must be an ancestor of this realm.
    boolean userCanModify =
      this.privileges().canConfigureViews();
    MOAutoCompleteDataSourceListModel wrapper;
    wrapper = new MOAutoCompleteDataSourceListModel (retVal);
    LinkedList itemList = new LinkedList();
    {  //if user can configure views, include add/remove controls --
      if (userCanModify) {
        AbstractButton addButton = this.createAddFieldValueButton();
        itemList.add(addButton);
        AbstractButton removeButton = this.createRemoveFieldValueButton();
        itemList.add(removeButton);
        // Only the two buttons are passed to the wrapper as ineligible items; the remembered
        // strings are not.
        wrapper.setIneligibleItems (new Object[] {addButton,removeButton});
      } //if (userCanModify)
    }
    String[] items = this.getSortedAutoCompleteItems(info);
    if (items.length > 0) {
      // A separator is added only when buttons sit above the items. Example: a user who can
      // configure views, with stored items b and a, gets Remember, Forget, separator, a, b; a user
      // without that privilege gets just a, b.
      if (userCanModify) //separate add/rem controls, if necessary
        itemList.add(this.createSeparator());
      for (int i=0; i<items.length; i++) {
        itemList.add(items[i]);
      }
    }
    // Example: a user without the privilege and with no stored items gets a list holding a single
    // space.
    if (itemList.size() == 0) { //must have at least one item
      itemList.add(" "); //place a space as default/null value
    }
    Iterator iter = itemList.iterator();
    while (iter.hasNext()) {
      // Items go into the inner DefaultListModel after the wrapper was built over it; the wrapper
      // is what gets returned.
      retVal.addElement(iter.next());
    }
    return wrapper;
  } //createListModelForInfo()
  protected MOAutoCompletePopupContainer createPopupForInfoWithTrigger
  (MOMCFieldAutoCompleteInfo info, MOPopupTriggerButton trigger) {
    MOAutoCompletePopupContainer popup =
      new MOAutoCompletePopupContainer (trigger);
    // The alignment code TRAILING is handed to the popup container as it stands.
    popup.setRelativeToComponentAlignment (MOPopupContainer.TRAILING);
    // Gives the popup container the same editor whose text addFieldValue and removeFieldValue
    // read.
    popup.setEditorComponent (this.getEditor());

    // The list is wrapped in a scroll pane, and getPopupList and updatePopup both expect that
    // scroll pane to be the popup's first child.
    JList list = new _PopupList (this.createListModelForInfo(info));
    JScrollPane scrollPane = new JScrollPane(list);
    // Style failures are printed and ignored; the popup is still returned, just unstyled.
    try {
      MOStyleManager  sMgr = MOStyleManager.sharedStyleManager();
      MOStyleInterface style = sMgr.getStyleForPath("scrollpane");
      style.addComponent (scrollPane);
      style = sMgr.getStyleForPath("list");
      style.addComponent (list);
    } catch (MOStyleException se) {
      se.printStackTrace();
    }
    popup.add(scrollPane);
    return popup;
  } //createPopupForInfoWithTrigger()
  protected void createPopupIfNeeded() {
    MOPopupTriggerButton trigger = this.getPopupTrigger();
    // An existing popup is kept; a new one is only built after a setter has cleared it to null.
    if (trigger.getPopup() == null) {
      MOMCFieldAutoCompleteInfo info = this.getAutoCompleteInfo();
      if (info != null) {
        trigger.setPopup (this.createPopupForInfoWithTrigger (info, trigger));
      }
    }
  } //createPopupIfNeeded()
  protected MOPopupTriggerButton createPopupTrigger() {
    MOPopupTriggerButton retVal = new MOPopupTriggerButton();
    return retVal;
  } //createPopupTrigger()
  protected AbstractButton createRemoveFieldValueButton() {
    AbstractButton retVal = new JButton(this.uiRealm().localizer().
      localize (this, REMOVE_FIELD_VALUE_TEXT));
    Action action = new MOResponderAction(retVal, "removeFieldValue", this);
    retVal.setAction (action);
    return retVal;
  } //createRemoveFieldValueButton()
  protected JSeparator createSeparator() {
    JSeparator sep = new JSeparator();
    Dimension sepSize = sep.getPreferredSize();
    // Only the width is fixed, at 128; the height stays at the separator's own preferred height.
    sepSize.width = 128;
    sep.setPreferredSize (sepSize);
    return sep;
  } //createSeparator()
  protected JList getPopupList() {
    JList retVal = null;
    MOPopupTriggerButton trigger = this.getPopupTrigger();
    if (trigger != null) {
      MOPopupContainer popup = trigger.getPopup();
      if ( (popup != null) &&
           (popup.getComponentCount() > 0) )
      {
        Component first = popup.getComponent(0);
        // Unwraps the scroll pane built by createPopupForInfoWithTrigger; any other first child is
        // cast to JList directly.
        if (first instanceof JScrollPane) { //list is wrapped in a scroll pane
          first = ((JScrollPane)first).getViewport().getView();
        }
        retVal = (JList)first;
      }
    }
    return retVal;
  } //getPopupList()
  protected String[] getSortedAutoCompleteItems
  (MOMCFieldAutoCompleteInfo info) {
    String[] retVal = info.getAutoCompleteItems();
    ///sort alphabetically
    TreeSet sortSet = new TreeSet();
    sortSet.addAll(Arrays.asList(retVal));
    // Passing the source array lets toArray fill it in place, since the set never holds more
    // elements than the array.
    retVal = (String[])sortSet.toArray(retVal);
    return retVal;
  } //getSortedAutoCompleteItems()
  protected void updatePopup() {
    //update the popup to reflect the model data --
    MOMCFieldAutoCompleteInfo info = this.getAutoCompleteInfo();
    if (info != null) {
      MOPopupTriggerButton trigger = this.getPopupTrigger();
      MOAutoCompletePopupContainer acPopupContainer =
        (MOAutoCompletePopupContainer)trigger.getPopup();
      if (acPopupContainer != null) {
        // Expects the popup's first child to be the scroll pane added by
        // createPopupForInfoWithTrigger.
        JScrollPane sp = (JScrollPane)acPopupContainer.getComponent(0);
        JList acList = (JList)sp.getViewport().getView();
        // A fresh model replaces the old one, so the buttons and separator are rebuilt as well;
        // the popup is then hidden and shows the new contents the next time it opens.
        acList.setModel(this.createListModelForInfo(info));
        acPopupContainer.setVisible (false);
      } else { //create from scratch
        trigger.setPopup (this.createPopupForInfoWithTrigger (info, trigger));
      }
    }
  } //updatePopup()


/* private */

  private void _init(JTextComponent editor, MOPopupTriggerButton trigger) {
    // A single listener instance is kept for the controller's lifetime so the same object can
    // later be removed from the info.
    this._autoCompleteListener = new _AutoCompleteInfoListener();
    this._editor = editor;
    // A null trigger is left for getPopupTrigger to create on first use.
    this._popupTrigger = trigger;
  } //_init()

  private void _addListeners() {
    MOMCFieldAutoCompleteInfo info = this.getAutoCompleteInfo();
    if (info != null) {
      info.addFieldAutoCompleteInfoListener (this._autoCompleteListener);
    }
  } //_addListeners()

  private void _removeListeners() {
    MOMCFieldAutoCompleteInfo info = this.getAutoCompleteInfo();
    if (info != null) {
      info.removeFieldAutoCompleteInfoListener (this._autoCompleteListener);
    }
  } //_removeListeners()


/* private inner classes */

  private static class _PopupList extends MOAutoCompleteJList {
    public _PopupList() {
      super();
    } //constructor()
    public _PopupList (ListModel model) {
      super (model);
    } //constructor()
    public _PopupList (Object[] items) {
      super (items);
    } //constructor()
    public void fireItemWasSelected(Object item) {
      super.fireItemWasSelected (item);
      // Clearing the selection right after notifying leaves no row highlighted once a value has
      // been picked.
      this.clearSelection();
    } //fireItemWasSelected()
  } //class _PopupList


  /**
   * A non-static inner class so its callbacks can reach the enclosing controller's updatePopup;
   * both an addition and a removal rebuild the whole list.
   */
  private class _AutoCompleteInfoListener
  implements MOMCFieldAutoCompleteInfo.FieldAutoCompleteInfoListener {
    public void itemWasAdded(MOMCFieldAutoCompleteInfo.FieldAutoCompleteInfoEvent event) { 
      MOMCMetadataAutoCompletePopupController.this.updatePopup();
    } //itemWasAdded()
    public void itemWasRemoved(MOMCFieldAutoCompleteInfo.FieldAutoCompleteInfoEvent event) {
      MOMCMetadataAutoCompletePopupController.this.updatePopup();
    } //itemWasRemoved()
  } //class _AutoCompleteInfoListener

} //MOMCMetadataAutoCompletePopupController
