package com.dalnefen.merlin.client.views.reorderableitem;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.selection.MOSelectionManager;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * 
 * Controller for a reorderable item list.
 *
 */

public abstract class MOMCReorderableItemController
extends MOUIRealmOwner
implements MOMCReorderableItemModel.ReorderableItemContainerFactory {
	/**
	 * Create the reorderable item list to be created by
	 * createEditorView()
	 * @param uiRealm session
	 * @param model model for the reorderable item list
	 * @return reorderable item list
	 */
	
	public MOMCReorderableItemList createReorderableItemList(
			MOUIRealm uiRealm, MOMCReorderableItemModel model) {
		return new MOMCReorderableItemList(uiRealm, model);
	}
	
	public abstract MOMCReorderableItemAddRemovePanel createReorderableItemView();
	public abstract MOMCReorderableItemContainer createReorderableItemContainerForObject(
			Object obj);
	/**
	 * @return the list model
	 */
	public MOMCReorderableItemModel getListModel() {
		return _model;
	}
	/**
	 * @param model the list model to set
	 */
	public void setListModel(MOMCReorderableItemModel model) {
		// A model equal to the current one is ignored, so setting the same model twice does not
		// rebuild the editor or clear its items.
		if ((_model == null) || !_model.equals(model)) {
			if (_model != null) {
				// The old editor is detached before the model changes, so the previous list is no
				// longer shown.
				getReorderableItemView().setEditorView(null);
				_model.removeModelListener(_modelListener);
			}
			_model = model;
			if (model != null) {
				// The editor is built after _model is assigned, because createEditorView reads
				// getListModel and returns null while no model is set.
				getReorderableItemView().setEditorView(createEditorView());
				// The listener lays out and reselects on the model's events; it needs the editor above.
				model.addModelListener(_modelListener);
				// A newly set model always starts with no items, even if it already held some.
				model.setReorderableItems(new Object[0]);
				model.update();
			}
		}
	}
	/**
	 * Create the editor component for the list view.
	 * @return editor component
	 */
	
	public JComponent createEditorView() {
		MOMCReorderableItemList retVal = null;
		MOMCReorderableItemModel model = getListModel();
		// With no model set, this returns null, and the view gets a null editor.
		if (model != null) {
			retVal = createReorderableItemList(uiRealm(),model);
			retVal.setOpaque(false);
			retVal.setBorder(new EmptyBorder(2,4,2,4));
			retVal.setCellSize(new Dimension(18, 18));
			retVal.setMaximumItemsPerLine(1);
			retVal.setLineSpacing(1);
			retVal.setFixedCellSize(false);
		}
		return retVal;
	}
	/**
	 * @return the reorderable item view, created on first use
	 */
	public MOMCReorderableItemAddRemovePanel
	getReorderableItemView() {
		// The view is created once by the subclass and reused, so createReorderableItemView is not
		// called again after the first use.
		if (_itemView == null) {
			_itemView = createReorderableItemView();
		}
		return _itemView;
	}
	/**
	 * Obtain the reorderable item list shown as the editor
	 * of the item view.
	 * @return reorderable item list
	 */
	
	public MOMCReorderableItemList getReorderableItemList() {
		MOMCReorderableItemAddRemovePanel view = getReorderableItemView();
		if (view != null) {
			return (MOMCReorderableItemList)view.getEditorView();
		}
		return null;
	}
	/** 
	 * Obtain the reorderable item container displaying the given
	 * reorderable item.
	 * @param comp component in the reorderable item list
	 * @return reorderable item container
	 */
	
	public MOMCReorderableItemContainer
	getReorderableItemContainerForReorderableItem(Component comp) {
		// Throws NullPointerException if no list model has been set; addItem and removeItem below
		// have the same requirement.
		return getListModel().getReorderableItemContainerForObject(comp);
	}
	/** 
	 * Adds a new reorderable item to the list model.
	 * @param beginEditing whether editing of the new item should begin
	 */
	
	public void addItem(boolean beginEditing) {
		getListModel().addItem(beginEditing);
	}
	/**
	 * Remove the given reorderable item container
	 * from the list model.
	 * @param eic reorderable item container
	 */
	
	public void removeItem(MOMCReorderableItemContainer eic) {
		getListModel().removeItem(eic);
	}
	/**
	 * Obtain the container that is currently selected
	 * within the reorderable item list.
	 * @return selected reorderable item container
	 */

	public MOMCReorderableItemContainer getSelection() {
		MOMCReorderableItemList list = getReorderableItemList();
		if (list != null) {
			// The list allows at most one selection, so the last selected item is the only one.
			return
			(MOMCReorderableItemContainer)list.selectionManager().
			lastSelectedItem();
		}
		return null;
	}
	/**
	 * Add the given container to the list's selection.
	 * @param eic reorderable item container to select
	 * 
	 */

	public void setSelection(MOMCReorderableItemContainer eic) {
		MOMCReorderableItemList list = getReorderableItemList();
		if (list != null) {
			// The container is added to the selection, and with the one-selection limit it takes
			// the place of the previous one.
			list.selectionManager().addSelectedItem(eic);
		}
	}
	/*
	 * Private section
	 */
	private class _ReorderableItemModelListener
	implements MOMCReorderableItemModelListenerInterface {
		_ReorderableItemModelListener() {
			//no op
		}
		
		public void reorderableItemDidUpdate(MOMCReorderableItemModelEvent me) {
			//no op
		}
		
		public void reorderableItemWasCreated(MOMCReorderableItemModelEvent me) {
			_layoutDisplay();
			// The created or deleted event names the item to select afterwards; after a delete
			// this is usually a neighbour of the removed item.
			_selectActiveItem(me.getModel(), me.getActiveReorderableItem());
		}
		
		public void reorderableItemWasDeleted(MOMCReorderableItemModelEvent me) {
			_layoutDisplay();
			_selectActiveItem(me.getModel(), me.getActiveReorderableItem());
		}
		
		public void reorderableItemWillBeCreated(MOMCReorderableItemModelEvent me) {
			//no op
		}
		
		public void reorderableItemsDidChange(MOMCReorderableItemModelEvent me) {
			// The selection is remapped before the layout, because the model may now show the same
			// items in different containers.
			_updateSelectedItems();
			_layoutDisplay();
		}
		/**
		 * Resize the item view to its preferred height if needed.
		 */
	
		private void _layoutDisplay() {
			JComponent comp = getReorderableItemView();
			if (comp != null) {
				Dimension prefSize = comp.getPreferredSize();
				// Only the height follows the preferred size and the width is kept, so the panel
				// grows or shrinks vertically as items change.
				if (!prefSize.equals(comp.getSize())) {
					comp.setSize(
							comp.getWidth(),
							prefSize.height);
					comp.invalidate();
					comp.revalidate();
				}
			}
		}
		private void _selectActiveItem(
				MOMCReorderableItemModel model, Object item) {
			MOMCReorderableItemList list = getReorderableItemList();
			// A null list here throws NullPointerException, so these events need the editor to be
			// installed.
			list.selectionManager().addSelectedItem(
					model.getReorderableItemContainerForObject(item));
		}
		
		/**
		 * Reselect the containers now displaying the previously
		 * selected items.
		 */
	
		private void _updateSelectedItems() {
			MOMCReorderableItemList list = getReorderableItemList();
			MOSelectionManager selMgr = list.selectionManager();
			// The containers are read before the set is cleared, since the loop still needs their
			// items afterwards.
			Set items = selMgr.selectedItems();
			MOMCReorderableItemModel model = getListModel();
			selMgr.removeSelectedItems(items);
			Iterator iter = items.iterator();
			while (iter.hasNext()) {
				MOMCReorderableItemContainer eic =
					(MOMCReorderableItemContainer)iter.next();
				// The set read above must still be valid after removeSelectedItems, or the loop
				// misses items or fails.
				selMgr.addSelectedItem(
					model.getReorderableItemContainerForObject(
							eic.getReorderableItem()));
			}
		}
	}
	private MOMCReorderableItemAddRemovePanel _itemView;
	/**
	 * The listener is registered with the model given to setListModel.
	 */
	private _ReorderableItemModelListener _modelListener;
	private MOMCReorderableItemModel _model;
	@SuppressWarnings("unused")
	private MOMCRecordInterface _record;
	
	public MOMCReorderableItemController(MOUIRealm realm) {
		super(realm);
		// The listener exists before any model can be set.
		_init();
	}
	private void _init() {
		_modelListener = new _ReorderableItemModelListener();
	}
}
