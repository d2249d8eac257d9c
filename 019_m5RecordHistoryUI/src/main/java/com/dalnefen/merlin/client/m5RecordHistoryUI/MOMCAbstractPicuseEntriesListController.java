package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCResponderMessageConstants;
import com.dalnefen.merlin.client.views.MOMCViewResponderMessageConstants;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *	This class is the base class for objects that control the behavior of the editor
 * panel that displays a list of PICUSE history entries.
 *
 *		The entry list should be displayed in the editor panel returned
 * by $FN:#getEditorPanel$.
 *		Subclasses implement $FN:#configureEntriesList$ to perform additional
 * configuration of the data list object when it is set as the active list.
 */
public abstract class MOMCAbstractPicuseEntriesListController extends
	MOUIRealmOwner implements
	MOMessageValidationInterface,
	MOMCResponderMessageConstants,
	MOMCViewResponderMessageConstants
{
  /**
   * Creates a controller using the passed parameters.
   */
  public MOMCAbstractPicuseEntriesListController(
	  MOUIRealm								  realm,
		MOMCDatabaseViewWindowControllerInterface winController,
		MOMCHistoryPrefsManager				    prefsMgr,
		MOMCAbstractPicuseEditorPanel					    editorPanel,
		MOMCCroppedThumbnail					            thumbnailView)
  {
   // The superclass constructor finishes before _init, so an override of setEditorPanel or
   // configureEntriesList runs before subclass fields are initialized.
   super(realm);
   this._init(winController, prefsMgr, editorPanel, thumbnailView);
  }

  /**
   * @return	The database connection to be used by this controller
   */
  public MOMCConnectionInterface connection()
  {
    return this.getWindowController().connection();
  }
  /**
   *	Returns the window controller passed to $FN:#MOMCAbstractPicuseEntriesListController$
   */
  public MOMCDatabaseViewWindowControllerInterface getWindowController()
  {
    return this._winController;
  }
  /**
   * Returns the PICuse history prefs manager that was passed to $FN:#MOMCAbstractPicuseEntriesListController$
   */
  public MOMCHistoryPrefsManager getHistoryPrefsManager()
  {
    return this._prefsMgr;
  }

  /**
   * Returns the editor panel object that was passed to $FN:#MOMCAbstractPicuseEntriesListController$
   */
  public MOMCAbstractPicuseEditorPanel getEditorPanel()
  {
    return this._editorPanel;
  }
  /**
   * Returns the thumbnail view object that was passed to $FN:#MOMCAbstractPicuseEntriesListController$
   */
  public MOMCCroppedThumbnail getThumbnailView()
  {
    return this._thumbnailView;
  }
  /**
   * @return	If $MTV:true$ then items can be added or removed from the list. Else
   *		the add / remove buttons should be disabled.
   */
  public boolean canAddOrRemoveItems()
  {
    return _canAddOrRemove;
  }
  /**
   * Sets the flag as to if items can be added or removed from the picuse history list.
   */
  public void setCanAddOrRemoveItems(boolean flag)
  {
    // Skips the control update when the flag does not change.
    if (flag == this.canAddOrRemoveItems())
      return;

    this._canAddOrRemove = flag;
    this.updateStateOfControls();
  }
  /**
   * Creates the detail controller object that shows the details of the selected
   * history entry.
   */
  public abstract MOMCAbstractPicuseDetailController createDetailController();

  /**
   * @return	The detail controller object for this editor panel.
   */
  public MOMCAbstractPicuseDetailController getDetailController()
  {
    // Created lazily once and then reused; _init calls this at construction so the detail
    // controller exists early.
    if (_detailController == null)
      _detailController = this.createDetailController();
    return _detailController;
  }

  /**
   * This method is called before the current record is released. This method gives
   * an editor a chance to suspend or postpone any editing of the record.
   */
  public abstract void suspendEditing();
  //
  // MOMessageValidationInterface interface
  //
  public boolean validateMessage(String message)
  {
    boolean retVal = true;

    if ("addItem".equals(message))
    {
      // Validating a message also enables or disables the matching button, so buttons follow the
      // value returned here.
      retVal = this.canAddOrRemoveItems();
      this.getEntriesPanel().getAddButton().setEnabled(retVal);
    } else
    if ("removeItem".equals(message))
    {
      // Remove is allowed only when editing is permitted and the lead index points at a model
      // element.
      retVal = (this.canAddOrRemoveItems() && (this.getSelectedItem() != null));
      this.getEntriesPanel().getRemoveButton().setEnabled(retVal);
    }
    return retVal;
  }
  public void addItem(Object sender)
  {
   this.getEntriesPanel().getAddButton().doClick();
    return;
  }
  public void removeItem(Object sender)
  {
   this.getEntriesPanel().getRemoveButton().doClick();
    return;
  }

  protected abstract void	configureEntriesList(JList aList);
  protected abstract void unconfigureEntriesList(JList aList);

  /**
   * @return	The entries panel that holds the entries list.
   */
  protected MOMCAbstractPicuseEntriesPanel getEntriesPanel()
  {
   MOMCAbstractPicuseEditorPanel editorPanel=this.getEditorPanel();

   // Null when no editor panel is set; callers below dereference the result without checking, so
   // they need a panel.
   return (editorPanel != null)?editorPanel.getEntriesPanel():null;
  }
  /**
   * Returns the selected entry item in the entries list.
   */
  protected Object getSelectedItem()
  {
    JList entriesList = this.getEntriesPanel().getList();
    // Uses the lead index, not the first selected index, and checks it against the model size
    // because the lead can be -1 or stale after removals.
    int   lead        = entriesList.getLeadSelectionIndex();

    if ((lead >= 0) && (lead < entriesList.getModel().getSize()))
    {
      return entriesList.getModel().getElementAt(lead);
    }
    return null;
  }
  /**
   * Selects the item at the indicated index.
   */
  protected void	selectItemAtIndex(int index)
  {
   JList list=this.getEntriesPanel().getList();

   // Only indexes past the end are ignored; a negative index goes to setSelectedIndex.
   if (index >= list.getModel().getSize())
     return;

   list.setSelectedIndex(index);
    return;
  }

  /**
   * Sets the editor panel to the passed panel.
   * Subclasses may override this method to perform further configuration of the edit panel.
   */
  protected void setEditorPanel(MOMCAbstractPicuseEditorPanel panel)
  {
    // Same panel again is a no-op, which keeps listeners from being added twice.
    if (panel == this._editorPanel)
      return;

    // Listeners and list configuration are removed from the old panel before the new panel is
    // hooked up, so events from the old list stop reaching this controller.
    if (this._editorPanel != null)
    {
      /* Unhook from the list */
      MOMCAbstractPicuseEntriesPanel entriesPanel = this._editorPanel.getEntriesPanel();

      entriesPanel.getAddButton().removeActionListener(_addEntryActionListener);
      entriesPanel.getRemoveButton().removeActionListener(_removeEntryActionListener);

      JList	list = entriesPanel.getList();

      this.unconfigureEntriesList(list);
      list.removeListSelectionListener(_listSelectionListener);
    }
    this._editorPanel = panel;
    if (this._editorPanel != null)
    {
      MOMCAbstractPicuseEntriesPanel	entriesPanel = panel.getEntriesPanel();


      entriesPanel.getAddButton().addActionListener(_addEntryActionListener);
      entriesPanel.getRemoveButton().addActionListener(_removeEntryActionListener);

      JList	list = entriesPanel.getList();

      // The listener is attached before configureEntriesList so selection changes made during
      // configuration update the detail and thumbnail views.
      list.addListSelectionListener(_listSelectionListener);
      configureEntriesList(list);
    }
    return;
  }

  /**
   * This method is called to update the active history entry whenever the user selects
   * a new history entry in the list. This method should take care of updating any controls that show the
   * current entry information, including the picture controls and any of this editor panel
   * detail panels.
   */
  protected void  updateActiveHistoryEntry(
  MOMCAbstractPicuseEntriesModel.ElementInterface element)
  {
    MOMCRecordHistoryInterface entry = null;

    // A null element clears the detail and thumbnail views by passing them a null entry.
    if (element != null)
      entry = element.getPicuseEntry();
    this.getDetailController().setHistoryEntry(entry);

    this.getThumbnailView().setHistoryEntry(entry);

    return;
  }
  /** Updates the state of the controls on this panel. This method is called whenever any
   * properties of the controller changes that should trigger the update of the state
   * of the editor panel. All controls on this component are updated.
   */
  protected void  updateStateOfControls()
  {
    this.validateMessage("addItem");

    this.validateMessage("removeItem");
    return;
  }
  //
  //	Inner classes
  //
  private class _AddEntryAction extends AbstractAction
  {
    public void actionPerformed(ActionEvent ae)
    {
     JList list = MOMCAbstractPicuseEntriesListController.this.getEntriesPanel().getList();

      // Focus moves to the list first so the selected row is drawn with the focused selection
      // colors.
      list.requestFocus();

      ListModel model = list.getModel();

      // Add and remove do nothing unless the model is a MOMCAbstractPicuseEntriesModel, since only
      // it can create or delete elements.
      if (!(model instanceof MOMCAbstractPicuseEntriesModel))
        return;

      ((MOMCAbstractPicuseEntriesModel)model).createElement();

      // Selects index 0, so this relies on createElement putting the new element at the top.
      list.setSelectedIndex(0);
      return;
    }
  }

  private class _RemoveEntryAction extends	AbstractAction
  {
  public void actionPerformed(ActionEvent ae)
  {
    JList	list=MOMCAbstractPicuseEntriesListController.this.getEntriesPanel().getList();

    list.requestFocus();

    ListModel model=list.getModel();

    if (!(model instanceof MOMCAbstractPicuseEntriesModel))
      return;

    // Saved before deleting so the selection can stay near the same position afterwards.
    int idx=list.getSelectedIndex();
    Object[] selected = list.getSelectedValues();

    // The selected values are copied into an array before the loop, so deleting elements does not
    // change what the loop visits.
    for (int i = (selected.length - 1); i >= 0; i -= 1)
    {
    MOMCAbstractPicuseEntriesModel.ElementInterface element =
        (MOMCAbstractPicuseEntriesModel.ElementInterface)selected[i];

    ((MOMCAbstractPicuseEntriesModel)model).deleteElement(element);
    }

    // Clamps to the new last row; e.g. removing rows 3 and 4 of 5 makes idx 2. An empty model
    // gives -1, which clears the selection.
    if (idx >= model.getSize())
       idx = model.getSize() - 1;

     list.setSelectedIndex(idx);

      return;
    }
  }
  //  _EntriesListSelectionListener
  //
private class _EntriesListSelectionListener implements ListSelectionListener
{
 public void	valueChanged(ListSelectionEvent e)
  {
     // Reads the lead item instead of using the event's indexes, so every change, including a
     // cleared selection, shows the current lead.
     Object curSelection = MOMCAbstractPicuseEntriesListController.this.getSelectedItem();

     if (curSelection != null)
     {
        MOMCAbstractPicuseEntriesListController.this.updateActiveHistoryEntry(
        (MOMCAbstractPicuseEntriesModel.ElementInterface)curSelection);
     } else
     {
        MOMCAbstractPicuseEntriesListController.this.updateActiveHistoryEntry(null);
     }
     return;
  }
 }
  //
  //	Private methods
  //
  private void  _init(
	  MOMCDatabaseViewWindowControllerInterface            winController,
		MOMCHistoryPrefsManager               prefsMgr,
		MOMCAbstractPicuseEditorPanel         editorPanel,
		MOMCCroppedThumbnail                  thumbnailView)
  {

    this._winController=winController;

    // Fields are set before setEditorPanel because configureEntriesList and the selection listener
    // may use them.
    this._thumbnailView=thumbnailView;
    this._prefsMgr=prefsMgr;

    this.setEditorPanel(editorPanel);
    this.getDetailController();
    return;
  }
  //
  //	Properties
  //
  private   MOMCHistoryPrefsManager _prefsMgr;
  private   MOMCAbstractPicuseEditorPanel       _editorPanel;
  private   boolean         _canAddOrRemove=true;
  private   MOMCDatabaseViewWindowControllerInterface _winController;
  private   MOMCCroppedThumbnail   _thumbnailView;
  private   _AddEntryAction       _addEntryActionListener = new _AddEntryAction();
  private   _RemoveEntryAction    _removeEntryActionListener = new _RemoveEntryAction();
  private   _EntriesListSelectionListener   _listSelectionListener=new    _EntriesListSelectionListener();
  private   MOMCAbstractPicuseDetailController                _detailController;
}
