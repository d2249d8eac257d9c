/*
 * Lazily builds an add/remove panel around a reorderable item list, connects it to a lazily
 * created item model, and turns button clicks, double-clicks and the Enter key into add, remove
 * and begin-editing actions. The first call to getAddRemoveView registers every listener: a
 * selection listener, a mouse listener, a model listener, button actions, the list delegate and a
 * key binding. Each selection change runs updateStateOfControls, which calls validateMessage for
 * "addItem" and "removeItem" so the buttons follow the add/remove permission and the current
 * selection. Subclasses supply the model and the panel through the two factory methods.
 */
package com.dalnefen.merlin.client.views.reorderableitem;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.views.MOMCViewResponderMessageConstants;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.MOBulkScrollListenerInterface;
import com.dalnefen.views.MOBulkScrollModelEvent;
import com.dalnefen.views.MOBulkScrollView;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;
import com.dalnefen.views.selection.MOSelectionManager;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class MOMCAbstractReorderableItemListController extends MOUIRealmOwner
	implements MOMessageValidationInterface, MOMCViewResponderMessageConstants
{
	public MOMCAbstractReorderableItemListController(MOUIRealm uiRealm, MOMCConnectionInterface connection)
	{
		super(uiRealm);
		_init(connection);
	}

	/**
	 * Called by getReorderableItemModel only while no model is held, so the returned object
	 * becomes the data source the list and the controller share.
	 */
	abstract public MOMCReorderableItemModel createReorderableItemModel();
	/**
	 * Called once, from getAddRemoveView. Its editor view must be a MOMCReorderableItemList,
	 * because several casts in this class assume it.
	 */
	abstract public MOMCReorderableItemAddRemovePanel createAddRemoveView();

	/**
	 * Initiate or begin the editing mode of the requested item. The default
	 * implementation selects the item. Subclasses can override this to change
	 * the way edits are initiated.
	 * 
	 * @param itemContainer
	 *            the reorderable item container to initiate editing for
	 */
	public void beginEditingItemContainer(MOMCReorderableItemList list, MOMCReorderableItemContainer itemContainer)
	{
		list.selectionManager().addSelectedItem(itemContainer);
	}

	public boolean canAddOrRemoveItems()
	{
		return(_canAddOrRemove);
	}

	public void setCanAddOrRemoveItems(boolean flag)
	{
		// Buttons refresh only when the value really changes. The refresh goes through
		// getAddRemoveView, so it builds and wires the panel if it does not exist yet.
		if (flag != canAddOrRemoveItems()) {
			_canAddOrRemove = flag;
			updateStateOfControls();
		}
	}

	public MOMCConnectionInterface connection()
	{
		return(_connection);
	}

	public MOMCReorderableItemModel getReorderableItemModel()
	{
		if (_model == null) {
			setReorderableItemModel(createReorderableItemModel());
		}
		return(_model);
	}

	public void setReorderableItemModel(MOMCReorderableItemModel model)
	{
		if (_model != model) {
			_model = model;
			// The list receives the model only when the panel already exists. On first
			// construction, _addRemoveView is assigned before getAddRemoveView asks for the model,
			// so a lazily created model reaches the list through this branch.
			if (_addRemoveView != null) {
				getReorderableItemList().setModel(model);
			}
		}
	}

	public MOMCReorderableItemList getReorderableItemList()
	{
		return ((MOMCReorderableItemList)getAddRemoveView().getEditorView());
	}

	public MOMCReorderableItemAddRemovePanel getAddRemoveView()
	{
		if (_addRemoveView == null) {
			_addRemoveView = createAddRemoveView();
			MOMCReorderableItemList list = (MOMCReorderableItemList)_addRemoveView.getEditorView();
			list.selectionManager().addSelectionListener(new _SelectionListener());
			list.addMouseListener(new _ListMouseListener());

			_fieldListListener = new _ListListener(list);
			getReorderableItemModel().addBulkScrollListener(_fieldListListener);

			// Both buttons start disabled even though _canAddOrRemove starts true. They are
			// enabled only once updateStateOfControls runs, for example on the first selection
			// change.
			_addRemoveView.getAddButton().setEnabled(false);
			_addRemoveView.getAddButton().addActionListener(new _AddFieldActionListener());
			_addRemoveView.getRemoveButton().setEnabled(false);
			_addRemoveView.getRemoveButton().addActionListener(new _RemoveFieldActionListener());
			
			list.setDelegate(this);
			addKeyBindingsForList(list);
		}
		return (_addRemoveView);
	}

	public MOMCReorderableItemContainer getSelectedReorderableItemContainer()
	{
		MOMCReorderableItemContainer retVal = null;
		// An empty model reports no selection, even if the selection manager still holds an item.
		if (getReorderableItemModel().getItemCount() > 0) {
			retVal = (MOMCReorderableItemContainer)getReorderableItemList().selectionManager().lastSelectedItem();
		}
		return (retVal);
	}

	public void updateStateOfControls()
	{
		// Both validations run only for their side effect of enabling or disabling the buttons,
		// and their results are ignored.
		validateMessage("addItem");
		validateMessage("removeItem");
	}

	// MOMessageValidationInterface

	public boolean validateMessage(String message)
	{
		boolean retVal = true;
		// Any message other than these two leaves the buttons untouched and returns true.
		if ("addItem".equals(message)) {
			retVal = canAddOrRemoveItems();
			getAddRemoveView().getAddButton().setEnabled(retVal);
		}
		else if ("removeItem".equals(message)) {
			// Remove needs both permission and a selected item, so deselecting the last item
			// disables the button.
			retVal = canAddOrRemoveItems() && getSelectedReorderableItemContainer() != null;
			getAddRemoveView().getRemoveButton().setEnabled(retVal);
		}
		return (retVal);
	}

	// Commands

	public void addItem(Object sender)
	{
		if (canAddOrRemoveItems()) {
			MOMCReorderableItemContainer newItem = addNewItemContainer();
			// By default beginEditingItemContainer selects the new item, which fires the selection
			// listener and refreshes both buttons.
			beginEditingItemContainer((MOMCReorderableItemList)getAddRemoveView().getEditorView(), newItem);
		}
	}

	public void removeItem(Object sender)
	{
		if (canAddOrRemoveItems()) {
			MOMCReorderableItemContainer itemContainer = getSelectedReorderableItemContainer();
			if (itemContainer != null) {
				removeItemContainer(itemContainer);
			}
		}
	}

	protected void addKeyBindingsForList(MOMCReorderableItemList list)
	{
		// map shortcut commands
		int mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
		String beginEditingCmd = "beginEditingCmd";
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires while focus is anywhere inside the list.
		// _BeginEditingListItem narrows this to the list itself.
		list.getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), beginEditingCmd);
		list.getActionMap().put(beginEditingCmd, new _BeginEditingListItem(list));
	}

	protected MOMCReorderableItemContainer addNewItemContainer()
	{
		MOMCReorderableItemModel model = getReorderableItemModel();
		model.addItem();
		// Takes the item at the last index as the new one, so it relies on model.addItem appending
		// to the end.
		MOMCReorderableItemContainer newItem = (MOMCReorderableItemContainer)model.getItem(model.getItemCount() - 1);
		return (newItem);
	}

	protected void removeItemContainer(MOMCReorderableItemContainer itemContainer)
	{
		MOMCReorderableItemModel model = getReorderableItemModel();
		int index = model.getIndexOfItemContainer(itemContainer);
		int itemCount = model.getItemCount();
		// The index is computed before removal so that a neighbour can be reselected afterwards.
		// With 5 items, removing index 4 gives 3, the new last item; removing index 1 keeps 1, the
		// item that followed. Removing the only item gives -1, and nothing is selected.
		if (index >= itemCount - 2) {
			index = itemCount - 2;
		}

		model.removeItem(itemContainer);
		MOSelectionManager selMgr = getReorderableItemList().selectionManager();
		// Clearing and then reselecting fires the selection listener, which updates the remove
		// button for the new selection.
		selMgr.removeSelectedItems(selMgr.selectedItems());
		if (index >= 0) {
			selMgr.addSelectedItem(model.getItem(index));
		}
	}

	private class _BeginEditingListItem extends AbstractAction
	{
		private MOMCReorderableItemList _list = null;

		public _BeginEditingListItem(MOMCReorderableItemList list)
		{
			_list = list;
		}

		public void actionPerformed(ActionEvent ae)
		{
			// Check to see if the target object has the keyboard focus before handling this
			// callback!!!
			Component focussed = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
			// Only the list itself may own focus here, so Enter pressed while a child component
			// inside it holds focus does not start editing.
			if (focussed == _list) {
				MOMCReorderableItemContainer itemContainer = (MOMCReorderableItemContainer)_list.selectionManager()
				    .lastSelectedItem();
				beginEditingItemContainer(_list, itemContainer);
			}
		}
	}

	private class _ListListener implements MOBulkScrollListenerInterface
	{
		public _ListListener(MOBulkScrollView listView)
		{
			_listView = listView;
		}

		public MOMCReorderableItemContainer getAutoEditItem()
		{
			return (_autoEditItem);
		}

		public void setAutoEditItem(MOMCReorderableItemContainer item)
		{
			_autoEditItem = item;
		}

		public void bulkScrollModelDataSourceDidChange(MOBulkScrollModelEvent e)
		{
			_revalidateList((MOMCReorderableItemModel)e.getSource());
		}

		public void bulkScrollModelDidUpdate(MOBulkScrollModelEvent e)
		{
			_revalidateList((MOMCReorderableItemModel)e.getSource());
		}

		private void _revalidateList(MOMCReorderableItemModel listModel)
		{
			MOBulkScrollView bsv = _listView;
			// Any data-source change or update re-lays out and repaints the list so added, removed
			// or reordered containers show at once.
			bsv.invalidate();
			bsv.revalidate();
			bsv.repaint();

			// Clear any pending auto-edit item
			if (getAutoEditItem() != null) {
				setAutoEditItem(null);
			}
		}

		private MOBulkScrollView _listView;
		private MOMCReorderableItemContainer _autoEditItem;
	}

	private class _ListMouseListener extends MouseAdapter
	{
		public void mouseClicked(MouseEvent me)
		{
			if (!me.isPopupTrigger() && me.getClickCount() == 2) {
				// getComponentAt returns the direct child under the click, so only a click that
				// lands on an item container starts editing.
				Component child = me.getComponent().getComponentAt(me.getPoint());
				if (MOMCReorderableItemContainer.class.isInstance(child)) {
					beginEditingItemContainer((MOMCReorderableItemList)me.getComponent(),
					    (MOMCReorderableItemContainer)child);
				}
			}
		}
	}

	private class _SelectionListener implements MOSelectionListenerInterface
	{
		public void componentSelectionDidUpdate(MOSelectionEvent se)
		{
			// ignore
		}

		public void componentWasDeselected(MOSelectionEvent se)
		{
			_update();
		}

		public void componentWasSelected(MOSelectionEvent se)
		{
			_update();
		}

		private void _update()
		{
			updateStateOfControls();
		}
	}

	private class _AddFieldActionListener implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent ae)
		{
			addItem(ae.getSource());
		}
	}

	private class _RemoveFieldActionListener implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent ae)
		{
			removeItem(ae.getSource());
		}
	}

	private void _init(MOMCConnectionInterface connection)
	{
		_connection = connection;
	}

	/**
	 * Starts true, so add and remove are allowed until setCanAddOrRemoveItems(false) is called.
	 */
	private boolean _canAddOrRemove = true;
	private MOMCConnectionInterface _connection;
	private _ListListener _fieldListListener;
	private MOMCReorderableItemModel _model;
	private MOMCReorderableItemAddRemovePanel _addRemoveView;
}
