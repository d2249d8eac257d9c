package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
  * A TreeModel subclass that represents a model of a tree browser that
  * displays a list of filesystem-based output targets under a single
  * root tree node.
  * <p>
  * Subclasses should provide a concrete creation method used for creating
  * concrete instances of MOMCFilesystemTarget. This class provides
  * a generic method for creating and adding a new filesystem target of the
  * appropriate class once the filesystem target path is available.
  */
public abstract class MOMCFilesystemTargetTreeModel
  extends MOMCOutputTargetTreeModel {

  //-------------------------------------------------------------------------
  // Creation

  public MOMCFilesystemTargetTreeModel(MOUIRealm uiRealm,
    MOMCFilesystemTargetRootTreeNode root,
    MOMCOutputRecordsInterface outputter) {
    super(uiRealm, root, outputter);
    _init();
  }

  //-------------------------------------------------------------------------
  // Accessing

  /**
    * {@inheritDoc}
    */
  public MOUIRealm uiRealm() {
    return filesystemTargetPreferences().uiRealm();
  }

  public MOMCFilesystemTargetPreferences filesystemTargetPreferences() {
    return ((MOMCFilesystemTargetRootTreeNode)getRoot()).
      filesystemTargetPrefs();
  }

  //-------------------------------------------------------------------------
  // MOMCTreeModel implementation

  /**
    * {@inheritDoc}
    */
  public boolean canDeleteNode(TreeNode node) {
    return true;
  }

  //-------------------------------------------------------------------------
  // Changing

  /**
    * Create and return a MOMCFilesystemTarget instance that uses the file
    * represented by <code>path</code> as its storage location. Subclasses
    * should implement this method to return the appropriate type of
    * filesystem target.
    * <p>
    * Returns the new filesystem target if successful, otherwise throws
    * an InvalidFileException object if <code>path</code> represents an
    * invalid file location for creating a filesystem target.
    */
  public abstract MOMCFilesystemTarget createFilesystemTarget(File path)
    throws MOMCFilesystemTarget.InvalidFileException;

  /**
    * Create a new output target of the appropriate class (a concrete
    * subclass of MOMCFilesystemTarget) for the file indicated by <code>path</code>
    * and add that new filesystem target to the receiver's preferences.
    * <p>
    * The <code>possibleParent</code> argument is ignored for flat
    * filesystem target lists, but can be used by subclasses to allow
    * for nested structure.
    * <p>
    * Returns the new target, or <code>null</code> if it could not be
    * created.
    */
  public MOMCFilesystemTarget addNewFilesystemTarget(Object possibleParent,
    File path) {
    MOMCFilesystemTarget retVal = null;

    try {
      MOMCFilesystemTargetPreferences prefs = filesystemTargetPreferences();
      // A target is added to the preferences only if it was created without error. When creation
      // throws, the preferences are left as they were and null is returned.
      MOMCFilesystemTarget target = createFilesystemTarget(path);

      prefs.addTarget(target);

      retVal = target;
    } catch (MOMCFilesystemTarget.InvalidFileException ive) {
      // Problems reported by createFilesystemTarget() need not be
      // programming errors, so they are reported to the user.
      ive.printStackTrace();
      MOUIRealm uiRealm = uiRealm();
      MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm,
        ive.getMessage());
    }

    return retVal;
  }

  /**
    * {@inheritDoc}
    */
  public boolean deleteNode(TreeNode node) {
    // A node that does not wrap a filesystem target maps to null, and deleteTarget() then does
    // nothing.
    return deleteTarget(getFilesystemTargetForNode(node));
  }

  /**
    * Remove the supplied target from the receiver's preferences if
    * <code>outputTarget</code> is an instance of MOMCFilesystemTarget.
    */
  public boolean deleteTarget(Object outputTarget) {
    boolean retVal = false;

    // isInstance() is false for null, so the null check inside never changes the result.
    if (MOMCFilesystemTarget.class.isInstance(outputTarget)) {
      MOMCFilesystemTarget target = (MOMCFilesystemTarget)outputTarget;

      if (target != null) {
        MOMCFilesystemTargetPreferences prefs = filesystemTargetPreferences();

        prefs.removeTarget(target);
        retVal = true;
      }
    }

    // Returns true only when a filesystem target has been removed.
    return retVal;
  }

  /**
    * Return the filesystem target for <code>node</code> or <code>null</code>
    * if <code>node</code> is not an instance of
    * MOMCFilesystemTargetRootTreeNode.FilesystemTargetTreeNode.
    */
  public MOMCFilesystemTarget getFilesystemTargetForNode(TreeNode node) {
    MOMCFilesystemTarget retVal = null;

    if (MOMCFilesystemTargetRootTreeNode.FilesystemTargetTreeNode.
      class.isInstance(node)) {
      retVal = (
        (MOMCFilesystemTargetRootTreeNode.FilesystemTargetTreeNode)node).
        filesystemTarget();
    }

    return retVal;
  }

  //-------------------------------------------------------------------------
  // MOMCOutputTargetTreeModel overrides

  /**
    * {@inheritDoc}
    */
  public boolean canTargetAcceptDataFlavor(Object target, DataFlavor flavor) {
    boolean retVal = super.canTargetAcceptDataFlavor(target, flavor);

    // File-list drops are accepted on top of whatever flavors the superclass takes.
    if (!retVal && DataFlavor.javaFileListFlavor.equals(flavor)) {
      retVal = true;
    }

    return retVal;
  }

  /**
    * Return an array of data flavors that this class accepts. This
    * implementation returns the result of sending the message
    * <code>getAcceptsDataFlavors()</code> to super, after adding
    * DataFlavor.javaFileListFlavor to the end of that result.
    */
  public DataFlavor[] getAcceptsDataFlavors() {
    DataFlavor[] flavors = super.getAcceptsDataFlavors();
    // The array is sized for one extra entry; the order is the superclass flavors followed by the
    // file-list flavor.
    List retVal = new ArrayList(flavors.length + 1);

    retVal.addAll(Arrays.asList(flavors));
    retVal.add(DataFlavor.javaFileListFlavor);

    return (DataFlavor[])retVal.toArray(new DataFlavor[retVal.size()]);
  }

  /**
    * {@inheritDoc}
    */
  public boolean processImportToTarget(Transferable t, Object target) {
    boolean retVal = super.processImportToTarget(t, target);

    // Already handled by the superclass
    if (retVal) {
      return retVal;
    }

    try {
      // The file-list flavor is tried only when the superclass did not handle the transfer. Each
      // dropped file becomes its own target, and the import succeeds if at least one of them was
      // added.
      if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        List paths = (List)t.getTransferData(DataFlavor.javaFileListFlavor);

        if (paths != null) {
          Iterator iter = paths.iterator();

          while (iter.hasNext()) {
            File path = (File)iter.next();
            MOMCFilesystemTarget newTarget = addNewFilesystemTarget(target, 
              path);

            retVal = (retVal || (newTarget != null));
          }
        }

        if (retVal) {
          // The tree is reloaded only if something was added, so the view picks up the new
          // children from the preferences.
          reload();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      MOUIRealm uiRealm = uiRealm();
      MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm,
        e.getMessage());
    }

    return retVal;
  }

  //-------------------------------------------------------------------------
  // Private

  private void _init() {
  }

}	// MOMCFilesystemTargetTreeModel class
