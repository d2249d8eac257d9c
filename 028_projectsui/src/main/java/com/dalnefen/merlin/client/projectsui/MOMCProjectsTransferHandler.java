package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTransferHandler;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsNodeCollectionInterface;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsPermissionInterface;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Set;

import javax.swing.JComponent;

/** Transfer handler for projects collections. */
public class MOMCProjectsTransferHandler extends MOMCAbstractCollectionsTransferHandler {
    /** Implemented by other objects to indicate whether
     *  the collections heirarchy may be changed.
     */
    public interface AuthorizeHeirarchyChange {
        /** Returns true if the collection heirarchy may be edited at the present time. */
        public boolean canChangeCollectionsHeirarchy();
    }

    /** Implemented by other objects to take delegation of transfer events. */
    public interface TransferHandlerDelegate {

        /**
         * Informs the receiver that a transfer will take place, and that it must
         * make the actual transfer.
         * 
         * @param comp  the component (a tree) displaying a collections heirarchy
         * @param selectedRecordIds  the database identifiers
         * of the records that will be transferred
         * @return true if the transfer may be completed
         */
        public boolean importRecordsToComponent(JComponent comp, Set selectedRecordIds);
    }
    
    private TransferHandlerDelegate _xferDelegate;
    private AuthorizeHeirarchyChange _canChangeHeirarchyObj;
    private DataFlavor _selectionsFlavor;

    public MOMCProjectsTransferHandler(MOUIRealm uiRealm, TransferHandlerDelegate xferDelegate, MOMCCollectionsPermissionInterface permissions, AuthorizeHeirarchyChange canChangeCollectionsHeirarchyObj) throws ClassNotFoundException {
        super(uiRealm, MOMCProjectsCollection.class, permissions);
        _init(xferDelegate, canChangeCollectionsHeirarchyObj);
    }

    /* inherited javadoc */
    public boolean canChangeCollectionsHeirarchy() {
        // Throws NullPointerException if the constructor was given a null authorizer; no null
        // check is made.
        return  _canChangeHeirarchyObj.canChangeCollectionsHeirarchy();
    }
    
    public TransferHandlerDelegate getTransferHandlerDelegate() {
        return _xferDelegate;
    }

    /* inherited javadoc */
    public DataFlavor getSelectedRecordsDataFlavor() {
        // Built once and reused so that later comparisons use the same flavor object.
        if (_selectionsFlavor == null) {
            // A JVM-local flavor, so the selection manager is passed by reference within this JVM
            // and never serialized.
            String mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=" + MOMCArchiveSelectionManager.class.getName();
            _selectionsFlavor = new DataFlavor(mimeType, "Selected Records");
        }
        return _selectionsFlavor;
    }

    /* inherited javadoc */
    public MOMCCollectionsNodeInterface getCollectionsRoot() {
        return connection().getProjectCollectionsRoot();
    }
    
    /* inherited javadoc */
    public MOMCCollectionsNodeCollectionInterface createCollectionsNodeCollection(MOMCCollectionsNodeInterface[] collectionsNodes) {
        return new MOMCProjectsCollection(connection(), collectionsNodes);
    }
    
    /* inherited javadoc */
    public boolean canImport(JComponent comp, DataFlavor[] flavors) {
        boolean retVal = false;
        DataFlavor recordsFlavor = getSelectedRecordsDataFlavor();
        
        // The loop stops at the first compatible flavor. If no flavor matches the MIME type, the
        // superclass decides.
        for (int i = 0; !retVal && i < flavors.length; i++) {
            if (flavors[i].isMimeTypeEqual(recordsFlavor)) {
                retVal = confirmFlavorIsCompatibleWithFlavor(flavors[i], recordsFlavor);
            }
        }
        if (!retVal) {
            retVal = super.canImport(comp, flavors);
        }
        return retVal;
    }
    
    /* inherited javadoc */
    public boolean importData(JComponent comp, Transferable t) {
        // The superclass handles the transfer first. The delegate is consulted only when the
        // superclass refuses the data.
        boolean retVal = super.importData(comp, t);
        if (!retVal) {
            TransferHandlerDelegate delegate = getTransferHandlerDelegate();
            if (delegate == null) {
                // With no delegate, a refused transfer stays refused.
                return retVal;
            }
            try {
                DataFlavor recordsFlavor = getSelectedRecordsDataFlavor();
                if (t.isDataFlavorSupported(recordsFlavor)) {
                    MOMCArchiveSelectionManager selMgr = (MOMCArchiveSelectionManager)t.getTransferData(recordsFlavor);
                    // The delegate gets the selected record ids and performs the import itself;
                    // success is reported only if it returns true.
                    if (delegate.importRecordsToComponent(comp, selMgr.selectedItems())) {
                        retVal = true;
                    }
                }
            } catch (UnsupportedFlavorException ufe) {
                // A flavor or IO failure is logged and the import is reported as failed.
                ufe.printStackTrace();                
            } catch (IOException ioe) {
                ioe.printStackTrace();                
            }
            
        }
        return retVal;
    }

    private void _init(TransferHandlerDelegate xferDelegate, AuthorizeHeirarchyChange canChangeCollectionsHeirarchyObj) {
        _canChangeHeirarchyObj = canChangeCollectionsHeirarchyObj;
        _xferDelegate = xferDelegate;
    }
}
