/*
 * Supplies the drag-and-drop handler for saved searches. It names MOMCQueriesCollection as the
 * collection class, takes the tree root from the connection's query collections root, and wraps
 * dragged nodes in a MOMCQueriesCollection. Classes named by string are resolved once and kept in
 * static fields. A class that cannot be found surfaces as NoClassDefFoundError, with the
 * ClassNotFoundException as its cause.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsTransferHandler;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsNodeCollectionInterface;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsPermissionInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;

import java.awt.datatransfer.DataFlavor;

////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////
public class MOMCQueriesTransferHandler extends MOMCAbstractCollectionsTransferHandler {
    private DataFlavor _selectionsFlavor;
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public MOMCQueriesTransferHandler(MOUIRealm uiRealm, MOMCCollectionsPermissionInterface permissions)
        throws ClassNotFoundException
    {
        // The class is resolved on the first construction only; later handlers reuse the static
        // field.
        super(uiRealm, (queriesCollectionClass == null)
                        ? (queriesCollectionClass =
                            classForName(
                            "com.dalnefen.merlin.client.m5SavedSearchUI.MOMCQueriesCollection"
                            )
                           )
                        : queriesCollectionClass,
                permissions
                );
        _init();
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public DataFlavor getSelectedRecordsDataFlavor() {
        // Built once per handler. The MIME type is the JVM-local object type with the class name
        // appended, giving
        // application/x-java-jvm-local-objectref;class=com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager,
        // so the flavor matches objects passed within the same JVM.
        if (_selectionsFlavor == null) {
            String mimeType = DataFlavor.javaJVMLocalObjectMimeType;
            mimeType = mimeType + ";class=" + ((archiveSelectionManagerClass == null) ?
                  (archiveSelectionManagerClass = classForName(
                                   "com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager"))
                  : archiveSelectionManagerClass).getName();
            _selectionsFlavor = new DataFlavor(mimeType, "Selected Records");
        }
        return _selectionsFlavor;
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public MOMCCollectionsNodeInterface getCollectionsRoot() {
        return connection().getQueryCollectionsRoot();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public MOMCCollectionsNodeCollectionInterface
        createCollectionsNodeCollection(MOMCCollectionsNodeInterface[] collectionsNodes)
    {
        return new MOMCQueriesCollection(connection(), collectionsNodes);
    }
    
    private void _init() {
    }

    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    /// Lazily resolved classes

    private static Class queriesCollectionClass;

    private static Class archiveSelectionManagerClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original as cause, so
     * callers get an Error rather than a checked exception.
     */
    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
