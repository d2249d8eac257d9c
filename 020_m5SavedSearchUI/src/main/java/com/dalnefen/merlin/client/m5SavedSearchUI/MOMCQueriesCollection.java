package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsNodeCollectionInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.util.ArrayList;
import java.util.Arrays;

// purpose of this class is to provide a generic ArrayList
// wrapper for transferring the pboards between the Query Editor controllers
public class MOMCQueriesCollection
    extends ArrayList
    implements MOMCCollectionsNodeCollectionInterface {

    private MOMCConnectionInterface _connection;

    public MOMCQueriesCollection(MOMCConnectionInterface connection) {
        _init(connection);
    }
    public MOMCQueriesCollection(MOMCConnectionInterface connection,
                                 MOMCCollectionsNodeInterface[] nodes) {
        // Presizes the list to the node count. A null array throws here, while an empty one gives
        // an empty collection.
        super(nodes.length);
        _init(connection);
        // The array is viewed as a list only for copying. Later changes to the array do not affect
        // this collection.
        addAll(Arrays.asList((Object[]) nodes));
    }
    public MOMCConnectionInterface connection() {
        return _connection;
    }
    private void _init(MOMCConnectionInterface connection) {
        _connection = connection;
    }
} // end of MOMCQueriesCollection class
