package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOSheetController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.JRootPane;

/**
 * This class is the controller for {@link MOMCSelectUsersPanel}, which
 * acts as an UI for selecting the users that should display their tree when
 * showing a large set of users.<br>
 * <br>
 * It defines an inner {@link Callback} interface which can be implemented to
 * be notified when the user accepts or rejects the changes.
 * 
 * @see #configureListForSubsetNode(MOMCSubsetOfUserCollectionsNodesGroup) configureListForSubsetNode(...)
 */
public class MOMCSelectUsersController extends MOUIRealmOwner {
	/**
	 * Constructs a new instance for {@code uiRealm}.
	 */
	public MOMCSelectUsersController(MOUIRealm uiRealm) {
		super(uiRealm);
		this._init();
	}

	/**
	 * Returns the select user panel configured by this controller.
	 */
	public MOMCSelectUsersPanel getSelectUsersPanel() {
		return this._selectUsersPanel;
	}

	/**
	 * Presents a sheet with {@link #getSelectUsersPanel()} in it, allowing the
	 * user to select a subset of users and then invoke either
	 * {@code cancel(Object)} or {@code accept(Object)}, depending on the user's
	 * choice.
	 */
	public void solicitUsersToDisplay(JRootPane withinRootPane,
			MOMCSubsetOfUserCollectionsNodesGroup subsetNode,
			Callback callWhenDone) throws MOInvalidStateException {
		// A null subset node leaves the sheet unpresented and the callback unrecorded, so neither
		// cancel nor accept will fire for this call.
		if (subsetNode == null) {
			return;
		}
		MOSheetController sheetController = this.getSheetController();
		// The subset node must be set before presenting, because it snapshots the original filter
		// and installs the list model the panel shows.
		this.setSubsetNode(subsetNode);
		this._callback = callWhenDone;
		sheetController.setRootPane(withinRootPane);
		sheetController.presentSheet(this.getSelectUsersPanel());

	}

	/**
	 * Restores the original filter of the subset node and then invokes, on
	 * demand, the associated callback indicated when calling
	 * {@code solicitUsersToDisplay}.
	 */
	public void cancel(Object sender) {
		if (this.isSheetVisible()) {
			// Callback and subset node are captured into locals because hideSheetAndInvoke nulls
			// both fields before the task can run.
			Callback callback = this._callback;
			MOMCSubsetOfUserCollectionsNodesGroup subsetNode = this
					.getSubsetNode();
			Runnable task = null;
			if (callback != null) {
				task = new Runnable() {
					public void run() {
						callback.changesWereRejected(
								MOMCSelectUsersController.this, subsetNode);
					}
				};
			}
			// Restore runs before hideSheetAndInvoke, which clears the subset node; in the other
			// order restoreOriginalFilter would find null and leave the edited filter in place.
			this.restoreOriginalFilter();
			this.hideSheetAndInvoke(task);
		}
	}

	/**
	 * Keeps the filter of the subset node as it was edited in the sheet
	 * presented by {@link #solicitUsersToDisplay}, and then invokes, on
	 * demand, the associated callback indicated when calling
	 * {@code solicitUsersToDisplay}.
	 */
	public void accept(Object sender) {
		if (this.isSheetVisible()) {
			Callback callback = this._callback;
			MOMCSubsetOfUserCollectionsNodesGroup subsetNode = this
					.getSubsetNode();
			Runnable task = null;
			if (callback != null) {
				task = new Runnable() {
					public void run() {
						callback.changesWereAccepted(
								MOMCSelectUsersController.this, subsetNode);
					}
				};
			}
			// The filter was already edited live through the list items, so accepting only needs
			// to close the sheet and notify.
			this.hideSheetAndInvoke(task);
		}
	}

	// ------------------------------------------------------------------------
	// / Nested Classes
	// ------------------------------------------------------------------------
	public interface Callback {
		public void changesWereAccepted(
				MOMCSelectUsersController controller,
				MOMCSubsetOfUserCollectionsNodesGroup subsetNode);

		public void changesWereRejected(
				MOMCSelectUsersController controller,
				MOMCSubsetOfUserCollectionsNodesGroup subsetNode);

	}

	/**
	 * List model whose rows write straight into the subset node's filter; checking a row changes
	 * the filter immediately, not on accept.
	 */
	private class _UsersListModel extends javax.swing.AbstractListModel {
		private MOMCCollectionsGroupInterface[] _allUsersNodes;
		private MOMCSubsetOfUserCollectionsNodesGroup _subsetNode;

		public _UsersListModel(MOMCSubsetOfUserCollectionsNodesGroup subsetNode) {
			super();
			this._subsetNode = subsetNode;
			this._allUsersNodes = subsetNode.getAllUsers();
		}

		public Object getElementAt(int index) {
			// A new wrapper is built on every call, so equality between items rests on equals and
			// hashCode below, not identity.
			return new _UserItem(this._allUsersNodes[index]);
		}

		public int getSize() {
			return this._allUsersNodes.length;
		}

		private class _UserItem implements
				MOMCSelectUsersPanel.CheckableItem {
			private MOMCCollectionsGroupInterface _collectionsNode;

			public _UserItem(MOMCCollectionsGroupInterface cNode) {
				this._collectionsNode = cNode;
			}

			public boolean isChecked() {
				return _UsersListModel.this._subsetNode
						.isMemberOfFilter(this._collectionsNode);
			}

			public void setChecked(boolean isChecked) {
				if (isChecked) {
					_UsersListModel.this._subsetNode
							.addUserNodeToFilter(this._collectionsNode);
				} else {
					_UsersListModel.this._subsetNode
							.removeUserNodeFromFilter(this._collectionsNode);
				}
			}

			public Object getItem() {
				return this;
			}

			public int hashCode() {
				return this._collectionsNode.hashCode();
			}

			public boolean equals(Object other) {
				// Compares the wrapped node with the raw argument, so an item equals its
				// underlying node rather than another item.
				return this._collectionsNode.equals(other);
			}

			public String toString() {
				return this._collectionsNode.getName();
			}

		}
	}

	// ------------------------------------------------------------------------
	// / Internal Support
	// ------------------------------------------------------------------------

	protected MOMCSelectUsersPanel createSelectUsersPanel() {
		return new MOMCSelectUsersPanel(this.uiRealm());
	}

	/**
	 * Called on every new subset node, replacing any earlier model.
	 */
	protected void configureListForSubsetNode(
			MOMCSubsetOfUserCollectionsNodesGroup subsetNode) {
		this.getSelectUsersPanel().getList().setModel(
				new _UsersListModel(subsetNode));
	}

	protected MOSheetController getSheetController() {
		if (this._sheetController == null) {
			this._sheetController = new MOSheetController(this.uiRealm());
		}
		return this._sheetController;
	}

	protected MOMCSubsetOfUserCollectionsNodesGroup getSubsetNode() {
		return this._subsetNode;
	}

	/**
	 * The subset node is cleared first, so isSheetVisible turns false and a second cancel or
	 * accept during hiding does nothing.
	 */
	protected void hideSheetAndInvoke(Runnable task) {
		this.setSubsetNode(null);
		this.getSheetController().hideSheetAndInvoke(task);
		this._callback = null;
	}

	protected boolean isSheetVisible() {
		// Visibility is inferred from a non-null subset node; it does not query the sheet itself.
		return this.getSubsetNode() != null;
	}

	protected void restoreOriginalFilter() {
		MOMCSubsetOfUserCollectionsNodesGroup subsetNode = this
				.getSubsetNode();
		if (subsetNode != null) {
			subsetNode.clearFilter();
			// The snapshot taken when the node was set is re-added after clearing, reverting every
			// check and uncheck made in the sheet.
			subsetNode.addUserNodesToFilter(this._originalFilteredUsers);
		}
	}

	/**
	 * Moves the OK and cancel listeners from the old panel to the new one so only one panel drives
	 * this controller.
	 */
	protected void setSelectUsersPanel(MOMCSelectUsersPanel panel) {
		if (panel != this._selectUsersPanel) {
			if (this._selectUsersPanel != null) {
				this._selectUsersPanel.getCancelButton().removeActionListener(
						this._cancelListener);
				this._selectUsersPanel.getOkButton().removeActionListener(
						this._okListener);
			}
			this._selectUsersPanel = panel;
			if (panel != null) {
				panel.getCancelButton().addActionListener(this._cancelListener);
				panel.getOkButton().addActionListener(this._okListener);
			}
		}
	}

	protected void setSubsetNode(
			MOMCSubsetOfUserCollectionsNodesGroup subsetNode) {
		if (subsetNode != this._subsetNode) {
			if (this._subsetNode != null) {
				this._originalFilteredUsers = null;
			}
			this._subsetNode = subsetNode;
			if (subsetNode != null) {
				// Snapshots the filter before the user edits it, for restoreOriginalFilter to fall
				// back to.
				this._originalFilteredUsers = subsetNode.getFilteredUsers();
				this.configureListForSubsetNode(subsetNode);
			}
		}
	}

	private class _CancelListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			MOMCSelectUsersController.this.cancel(ae.getSource());
		}
	}

	private class _OkListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			MOMCSelectUsersController.this.accept(ae.getSource());
		}
	}

	private void _init() {
		this.setSelectUsersPanel(this.createSelectUsersPanel());
	}

	/**
	 * These are initialized before the constructor body runs, so _init can already register them
	 * on the panel.
	 */
	private ActionListener _cancelListener = new _CancelListener();
	private ActionListener _okListener = new _OkListener();
	private MOMCCollectionsGroupInterface[] _originalFilteredUsers;
	private MOMCSelectUsersPanel _selectUsersPanel;
	private MOSheetController _sheetController;
	private MOMCSubsetOfUserCollectionsNodesGroup _subsetNode;
	private Callback _callback;
}
