/*
 * Shows output targets in a Swing tree and turns user actions on them into listener events. A drag
 * over a node goes through the private drop listener. It checks the user's output privilege, the
 * model's flavor rules and the node under the pointer, then hands the Transferable to the model's
 * import. If the model does not take the drop, a send-records event is fired instead. Delete and
 * add commands read the selected node and fire delete or new-target events, which dispatchEvent
 * passes to each registered listener. The leaf icon, tooltip listener and contextual menu kit are
 * held on the tree and kept in step with the model and the renderer.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.core.MOMCPrivilegesInterface;
import com.dalnefen.views.MOTree;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class MOMCOutputTargetTree extends MOTree
{
	public MOMCOutputTargetTree(MOUIRealm uiRealm,TreeModel model)
	{
		// _init runs after the superclass constructor, so the menu kit and drop target are built
		// on a tree that already has its realm and model.
		super(uiRealm,model); _init();
	} /* End MOMCOutputTargetTree() */

	public MOMCConnectionDocRealm connectionDocRealm()
	{
		// Walks up the realm chain from this tree's realm until it finds a MOMCConnectionDocRealm,
		// and caches it. If none is found the result is null. A null is not cached, so the next
		// call searches again.
		if (_connectionDocRealm == null)
		{
			MOUIRealm retVal;
			
			// The loop body is empty because the header does all the work. It stops at the first
			// matching realm, or at null once the top of the chain is passed.
			for (
				retVal = uiRealm();
				retVal != null &&
				!MOMCConnectionDocRealm.class.isInstance(retVal);
				retVal = retVal.parent()
			)
			{
			}
			_connectionDocRealm = (MOMCConnectionDocRealm)retVal;
		}
		return _connectionDocRealm;
	} /* End connectionDocRealm() */
	
	public boolean canThisUserOutput()
	{
		// Depends on connectionDocRealm() finding a connection realm above this tree's realm.
		return (connectionDocRealm().connection().privileges().canOutput());
	} /* End canThisUserOutput() */
	
	public Icon getOutputTargetIcon()
	{
		return _outputTargetIcon;
	} /* End getOutputTargetIcon() */
	
	public void setOutputTargetIcon(Icon icon)
	{
		// The renderer is reconfigured only when the icon really changes to a non-null value.
		// Setting null stores null but leaves whatever leaf icon the renderer already has.
		if (icon != _outputTargetIcon)
		{
			_outputTargetIcon = icon;
			if (icon != null) this.configureCellRendererIcons(this.getCellRenderer());
		}
	} /* End setOutputTargetIcon() */
	
	public int getDropActions()
	{
		// Fixed at move or copy by the field initializer. The same value is used to create the
		// DropTarget and to accept drags and drops.
		return _dropActions;
	} /* End getDropActions() */
	
	public DataFlavor[] getAcceptsDataFlavors()
	{
		DataFlavor[] retVal = null;
		MOMCOutputTargetTreeModel model = this.getOutputTargetTreeModel();
		
		if (model != null) retVal = model.getAcceptsDataFlavors();
		// Never returns null. With no output-target model, or a model that returns null, callers
		// get an empty array, so their loops accept nothing.
		if (retVal == null) retVal = new DataFlavor[0];
		
		return retVal;
	} /* End getAcceptsDataFlavors() */
	
	public boolean acceptsDataFlavor(DataFlavor flavor)
	{
		boolean retVal = false;
		DataFlavor[] validFlavors = this.getAcceptsDataFlavors();
		
		// Stops at the first accepted flavor that flavor is compatible with, as judged by
		// isFlavorCompatibleWithFlavor.
		for (int i = 0; (!retVal && i < validFlavors.length); i++)
		{
			if (this.isFlavorCompatibleWithFlavor(flavor,validFlavors[i])) retVal = true;
		}
		return retVal;
	} /* End acceptsDataFlavor() */
	
	public DataFlavor getAppropriateDataFlavor(DataFlavor[] flavors)
	{
		DataFlavor retVal = null;
		
		// Returns the first offered flavor, in the caller's order, that the tree accepts. It
		// returns null for an empty array or when no offered flavor is accepted.
		for (int i = 0; (retVal == null && i < flavors.length); i++)
		{
			if (this.acceptsDataFlavor(flavors[i]))
			{
				retVal = flavors[i];
			}
		}
		return retVal;
	} /* End getAppropriateDataFlavor() */
	
	public boolean canAcceptDropAtLocation(Point location, DataFlavor[] dropFlavors)
	{
		// Privilege is checked first, so a user without output rights gets no drop even on a valid
		// node.
		if (!this.canThisUserOutput()) return false;
		
		boolean retVal = false;
		MOMCOutputTargetTreeModel model = this.getOutputTargetTreeModel();
	
		if (model != null)
		{
			// A point that is not on a row gives a null path and so a null target. The model's
			// canTargetAcceptDataFlavor returns false for a null target, so empty space rejects
			// the drop.
			TreePath path = this.getPathForLocation(location.x,location.y);
			Object outputTarget = this.getOutputTargetAtPath(path);
			
			for (int i = 0; (!retVal && i < dropFlavors.length); i++)
			{
				retVal = model.canTargetAcceptDataFlavor(outputTarget,dropFlavors[i]);
			}
		}
		return retVal;
	} /* End canAcceptDropAtLocation() */
	
	public boolean isToolTipActive()
	{
		return _isToolTipActive;
	} /* End isToolTipActive() */
	
	public void setToolTipActive(boolean isActive)
	{
		// The listener is attached or detached only on a real change, so repeated calls do not add
		// it twice.
		if (_isToolTipActive != isActive)
		{
			_isToolTipActive = isActive;
			if (isActive)
			{
				this.addMouseMotionListener(_toolTipMouseListener);
			} else
			{
				// The current text is cleared before the listener is removed, so no stale tooltip
				// stays after turning tooltips off.
				this.setToolTipText(null);
				this.removeMouseMotionListener(_toolTipMouseListener);
			}
		}
	} /* End setToolTipActive() */
	
	public MOMCOutputTargetTreeListenerInterface[] getOutputTargetTreeListeners()
	{
		// Returns a copy, so dispatchEvent loops over a snapshot that is not changed by listeners
		// added or removed during dispatch.
		return (MOMCOutputTargetTreeListenerInterface[])_listeners.toArray(new MOMCOutputTargetTreeListenerInterface[_listeners.size()]);
	} /* End getOutputTargetTreeListeners() */
	
	public void addOutputTargetTreeListener(MOMCOutputTargetTreeListenerInterface l)
	{
		// Null is ignored. Duplicates are kept, so a listener added twice is called twice per
		// event. Removal drops one occurrence at a time.
		if (l != null) _listeners.add(l);
	} /* End addOutputTargetTreeListener() */
	
	public void removeOutputTargetTreeListener(MOMCOutputTargetTreeListenerInterface l)
	{
		if (l != null) _listeners.remove(l);
	} /* End removeOutputTargetTreeListener() */
	
	public void addOutputTarget(Object sender)
	{
		Object parent = null;
		TreeNode node = this.getSelectedTreeNode();
		
		// Parent stays null when nothing is selected or the selected node is not a server or
		// filesystem target node. The new-target event is still fired with that null parent.
		if (node != null) parent = this.getOutputTargetForNode(node);
		this.fireNewTarget(parent);
	} /* End addOutputTarget() */
	
	public MOContextualMenuKit getContextualMenuKit()
	{
		return _contextKit;
	} /* End getContextualMenuKit() */
	
	public void setContextualMenuKit(MOContextualMenuKit menuKit)
	{
		if (_contextKit != menuKit)
		{
			// The replaced kit is disposed. Passing null disposes the current kit and leaves none.
			if (_contextKit != null) _contextKit.dispose();
			_contextKit = menuKit;
		}
	} /* End setContextualMenuKit() */
	
	public MOContextualMenuKit createContextualMenuKit()
	{
		return (new MOContextualMenuKit(this.uiRealm(),this,"outputtarget"));
	} /* End createContextualMenuKit() */
	
	public void fireDeleteTarget(Object target)
	{
		// Each fire method builds an event with this tree as source, and records only for the
		// send-records event, then dispatches it at once on the calling thread.
		this.dispatchEvent(new MOMCOutputTargetTreeEvent(this,MOMCOutputTargetTreeEvent.DELETE_TARGET_EVENT,target,null));
	} /* End fireDeleteTarget() */
	
	public void fireNewTarget(Object parentTarget)
	{
		this.dispatchEvent(new MOMCOutputTargetTreeEvent(this,MOMCOutputTargetTreeEvent.NEW_TARGET_EVENT,parentTarget,null));
	} /* End fireNewTarget() */
	
	public void fireSendRecordsToTarget(Collection records, Object target)
	{
		this.dispatchEvent(new MOMCOutputTargetTreeEvent(this,MOMCOutputTargetTreeEvent.SEND_RECORDS_TO_TARGET_EVENT,target,records));
	} /* End fireSendRecordsToTarget() */
	
	public boolean canDelete()
	{
		boolean retVal = false;
		TreeNode node = this.getSelectedTreeNode();
		
		if (node != null)
		{
			MOMCOutputTargetTreeModel model = this.getOutputTargetTreeModel();

			// With the model shown here, canDeleteNode always returns false, so delete is never
			// offered unless the model's behaviour differs.
			if (model != null) retVal = model.canDeleteNode(node);
		}
		return retVal;
	} /* End canDelete() */
	
	public void configureTreeCellRenderer(TreeCellRenderer renderer)
	{
		super.configureTreeCellRenderer(renderer);
		// The leaf icon is applied after the superclass configuration, so it is set last on the
		// renderer.
		this.configureCellRendererIcons(renderer);
	} /* End configureTreeCellRenderer() */
	
	public void delete(Object sender)
	{
		TreeNode node = this.getSelectedTreeNode();
		
		if (node != null)
		{
			Object target = this.getOutputTargetForNode(node);
			
			// Fires only when the selected node maps to a server or filesystem target. Other nodes
			// do nothing.
			if (target != null) this.fireDeleteTarget(target);
		}
	} /* End delete() */
	
	public void setModel(TreeModel model)
	{
		super.setModel(model);
		if (MOMCOutputTargetTreeModel.class.isInstance(model))
		{
			// The model's leaf icon is copied onto the tree each time a MOMCOutputTargetTreeModel
			// is installed. Other model types leave the current icon as it is.
			this.setOutputTargetIcon(((MOMCOutputTargetTreeModel)model).getLeafIcon());
		}
	} /* End setModel() */
	
	/**** Protected methods ****/
	
	protected void configureCellRendererIcons(TreeCellRenderer renderer)
	{
		// Only a DefaultTreeCellRenderer has its leaf icon set. Other renderers are left alone.
		if (DefaultTreeCellRenderer.class.isInstance(renderer))
		{
			DefaultTreeCellRenderer dr = (DefaultTreeCellRenderer)renderer;
			
			dr.setLeafIcon(this.getOutputTargetIcon());
		}
	} /* End configureCellRendererIcons() */
	
	protected DropTarget createDropTarget()
	{
		// The last argument makes the drop target active at once, with _DropTargetListener
		// handling drag and drop events.
		return (new DropTarget(this,this.getDropActions(),new _DropTargetListener(),true));
	} /* End createDropTarget() */
	
	protected DataFlavor createLocalVMFlavorForClass(Class classObj)
	{
		String repType = "application/x-java-jvm-local-objectref";
				
		// For example, String.class gives
		// "application/x-java-jvm-local-objectref;class=java.lang.String", and the class name is
		// also used as the human-readable name.
		repType += ";class=" + classObj.getName();
		return (new DataFlavor(repType,classObj.getName()));
	} /* End createLocalVMFlavorForClass() */
	
	protected void dispatchEvent(MOMCOutputTargetTreeEvent e)
	{
		MOMCOutputTargetTreeListenerInterface[] listeners = this.getOutputTargetTreeListeners();
		int eventID = e.getID();
		
		for (int i = 0; i < listeners.length; i++)
		{
			// The event ID picks the listener method. An ID other than the three constants reaches
			// no listener. Listeners are called in the order they were added.
			if (eventID == MOMCOutputTargetTreeEvent.SEND_RECORDS_TO_TARGET_EVENT)
			{
				listeners[i].sendRecordsToTarget(e);
			} else if (eventID == MOMCOutputTargetTreeEvent.DELETE_TARGET_EVENT)
			{
				listeners[i].deleteTarget(e);
			} else if (eventID == MOMCOutputTargetTreeEvent.NEW_TARGET_EVENT)
			{
				listeners[i].newTarget(e);
			}
		}
	} /* End dispatchEvent() */
	
	protected Object getOutputTargetAtPath(TreePath path)
	{
		Object retVal = null;
		
		if (path != null)
		{
			// Assumes the model's nodes are TreeNodes. Any other path component would fail the
			// cast.
			TreeNode node = (TreeNode)path.getLastPathComponent();
			
			retVal = this.getOutputTargetForNode(node);
		}
		return retVal;
	} /* End getOutputTargetAtPath() */
	
	protected Object getOutputTargetForNode(TreeNode node)
	{
		Object retVal = null;
		
		// Only server target nodes and filesystem target nodes map to a target. Root and other
		// nodes give null, which makes drops and deletes on them do nothing.
		if (MOMCServerTargetRootTreeNode.ServerTargetTreeNode.class.isInstance(node))
		{
			retVal = ((MOMCServerTargetRootTreeNode.ServerTargetTreeNode)node).serverTarget();
		} else if (MOMCFilesystemTargetRootTreeNode.FilesystemTargetTreeNode.class.isInstance(node))
		{
			retVal = ((MOMCFilesystemTargetRootTreeNode.FilesystemTargetTreeNode)node).filesystemTarget();
		}
		return retVal;
	} /* End getOutputTargetForNode() */
	
	protected MOMCOutputTargetTreeModel getOutputTargetTreeModel()
	{
		MOMCOutputTargetTreeModel retVal = null;
		TreeModel model = this.getModel();
		
		if (MOMCOutputTargetTreeModel.class.isInstance(model))
		{
			retVal = (MOMCOutputTargetTreeModel)model;
		}
		return retVal;
	} /* End getOutputTargetTreeModel() */
	
	protected MOMCPrivilegesInterface getPrivileges()
	{
		return (this.connectionDocRealm().connection().privileges());
	} /* End getPrivileges() */
	
	protected String getTooltipTextForNode(TreeNode node)
	{
		// Only filesystem target nodes get a tooltip, which shows the target's path. Other nodes,
		// or a target or path that is null, give null, which clears the tooltip.
		if (
			node == null ||
			!(node instanceof MOMCFilesystemTargetRootTreeNode.FilesystemTargetTreeNode)
			) return null;

		String tooltipText = null;
		MOMCFilesystemTarget target = ((MOMCFilesystemTargetRootTreeNode.FilesystemTargetTreeNode) node).filesystemTarget();
		if (target != null)
		{
			java.io.File path = target.path();
			if (path != null) tooltipText = path.toString();
		}
		
		return tooltipText;
	} /* End getTooltipTextForNode() */
	
	/* - Note that when comparing flavors, the descriptive string is ignored.  */
	protected boolean isFlavorCompatibleWithFlavor(DataFlavor target,DataFlavor reference)
	{
		// The class test passes when the offered class is the reference class or a subtype of it.
		// For example, an offered java.util.ArrayList against a java.util.Collection reference is
		// compatible, but the reverse is not.
		boolean retVal = false;
		
		if (reference.isMimeTypeEqual(target))
		{
			Class testClass = target.getRepresentationClass();
			Class refClass = reference.getRepresentationClass();
			
			if (refClass.isAssignableFrom(testClass))
			{
				retVal = true;
			}
		}
		return retVal;
	} /* End isFlavorCompatibleWithFlavor() */
	
	protected boolean processImportAtLocation(Transferable t, Point location)
	{
		TreePath path = this.getPathForLocation(location.x,location.y);
		Object target = this.getOutputTargetAtPath(path);
		
		return (this.processImportToTarget(t,target));
	} /* End processImportAtLocation() */

	protected boolean processImportToTarget(Transferable t, Object target)
	{
		boolean retVal = false;
		MOMCOutputTargetTreeModel model = this.getOutputTargetTreeModel();
		
		// The model gets the first try. Only if it returns false does the tree look for the
		// selected-records flavor.
		if (model != null) retVal = model.processImportToTarget(t,target);
		if (!retVal)
		{
			try
			{
				DataFlavor selFlavor = MOMCOutputTargetTreeModel.getSelectedRecordsDataFlavor();

				if (t.isDataFlavorSupported(selFlavor))
				{
					// The flavor's class parameter names MOMCArchiveSelectionManager, so the
					// transfer data is cast to it. Its selected items become the event's records.
					MOMCArchiveSelectionManager selMgr = (MOMCArchiveSelectionManager)t.getTransferData(selFlavor);

					this.fireSendRecordsToTarget(selMgr.selectedItems(),target);
					retVal = true;
				}
			} catch (Exception e)
			{
				// Any failure while reading or casting the transfer data is printed and shown to
				// the user as a general error notification, and the import reports false.
				e.printStackTrace();
				{
					MOUIRealm uiRealm = this.uiRealm();
					
					MONotificationManager.
						postGeneralErrorNotification(uiRealm,uiRealm,e.getMessage());
				}
			}
		}
		return retVal;
	} /* End processImportToTarget() */
	
	protected void selectNodeAtPath(TreePath path)
	{
		if (path != null)
		{
			TreeSelectionModel model = this.getSelectionModel();
			
			// Clearing first leaves exactly one selected path, so during a drag only the node
			// under the pointer is highlighted.
			model.clearSelection();
			model.addSelectionPath(path);
		}
	} /* End selectNodeAtPath() */

	/**** Private inner classes ****/
	
	private class _DropTargetListener extends DropTargetAdapter
	{
		public _DropTargetListener()
		{
			super();
		} /* End _DropTargetListener() */
		
		public void dragExit(DropTargetEvent e)
		{
		} /* End dragExit() */
		
		public void dragOver(DropTargetDragEvent e)
		{
			Point location = e.getLocation();
			DataFlavor[] flavors = e.getCurrentDataFlavors();
	
			// All three checks run on every drag-motion event. When the drag is accepted, the node
			// under the pointer becomes the selection as visual feedback.
			if (
				MOMCOutputTargetTree.this.getPrivileges().canOutput() &&
				MOMCOutputTargetTree.this.canAcceptDropAtLocation(location,flavors) &&
				MOMCOutputTargetTree.this.getAppropriateDataFlavor(flavors) != null
			)
			{
				e.acceptDrag(MOMCOutputTargetTree.this.getDropActions());
				MOMCOutputTargetTree.this.selectNodeAtPath(MOMCOutputTargetTree.this.getPathForLocation(location.x,location.y));
			} else
			{
				e.rejectDrag();
			}
		} /* End dragOver() */
		
		public void drop(DropTargetDropEvent e)
		{
			Point location = e.getLocation();
			DataFlavor[] flavors = e.getCurrentDataFlavors();
			
			if (
				MOMCOutputTargetTree.this.getPrivileges().canOutput() &&
				MOMCOutputTargetTree.this.canAcceptDropAtLocation(location,flavors) &&
				MOMCOutputTargetTree.this.getAppropriateDataFlavor(flavors) != null
			)
			{
				// The drop must be accepted before the transfer data is read. dropComplete then
				// reports whether the import actually succeeded.
				e.acceptDrop(MOMCOutputTargetTree.this.getDropActions());
				e.dropComplete(MOMCOutputTargetTree.this.
					processImportAtLocation(e.getTransferable(),location));
			} else
			{
				e.rejectDrop();
			}
		} /* End drop() */
	} /* End class _DropTargetListener */
	
	private class _ToolTipMouseListener extends MouseMotionAdapter
	{
		public void mouseMoved(MouseEvent me)
		{
			// A consumed event leaves the previous tooltip text in place.
			if (me.isConsumed()) return;
			
			String tooltipText = null;
			Point loc = me.getPoint();
			TreePath path = MOMCOutputTargetTree.this.getPathForLocation(loc.x,loc.y);
			
			if (path != null)
			{
				Object treeNode = path.getLastPathComponent();
				if (treeNode instanceof TreeNode)
				{
					tooltipText = MOMCOutputTargetTree.this.getTooltipTextForNode((TreeNode)treeNode);
				}
			}
			// Set on every move. A null value clears the tooltip when the pointer is off a
			// filesystem target node.
			MOMCOutputTargetTree.this.setToolTipText(tooltipText);
		} /* End mouseMoved() */
	} /* End class _ToolTipMouseListener */
	
	/**** Private methods ****/
	
	private void _init()
	{
		// Field initializers have already run, so _dropActions holds move or copy when
		// createDropTarget reads it. Editing and Swing's built-in drag support are turned off, so
		// the tree acts only as a drop site.
		this.setContextualMenuKit(this.createContextualMenuKit());
		_toolTipMouseListener = new _ToolTipMouseListener();
		this.setEditable(false);
		this.setDragEnabled(false);
		this.setDropTarget(this.createDropTarget());
	} /* End _init() */
	
	/**** Private member variables ****/ 
	
	private MOMCConnectionDocRealm _connectionDocRealm;
	private int _dropActions = DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY;
	/**
	 * Starts false, so tooltips stay off until setToolTipActive(true) attaches the listener that
	 * _init creates.
	 */
	private boolean _isToolTipActive;
	/**
	 * A raw list whose elements are MOMCOutputTargetTreeListenerInterface instances, as the cast
	 * in getOutputTargetTreeListeners expects.
	 */
	private LinkedList _listeners = new LinkedList(); /* @MOI { "type":"MOMCOutputTargetTreeListenerInterface" } */
	private Icon _outputTargetIcon;
	private _ToolTipMouseListener _toolTipMouseListener;
	private MOContextualMenuKit _contextKit;
} /* End MOMCOutputTargetTree */
