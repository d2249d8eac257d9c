/*
 * A raw ArrayList of collections nodes that also remembers the connection the nodes came from.
 * Either constructor stores the connection through _init, and connection() hands it back to
 * callers of the collection interface.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsNodeCollectionInterface;
import com.dalnefen.merlin.core.MOMCCollectionsNodeInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.util.ArrayList;
import java.util.Arrays;

public class MOMCProjectsCollection
                            extends ArrayList
                            implements MOMCCollectionsNodeCollectionInterface {
    private MOMCConnectionInterface _connection;

    public MOMCProjectsCollection(MOMCConnectionInterface connection) {
        super();
        _init(connection);
    }

    public MOMCProjectsCollection(
            MOMCConnectionInterface connection,
            MOMCCollectionsNodeInterface [] nodes) {
        // The list's capacity is set to nodes.length so every node in the array can be appended in
        // array order without growing the list. A null array fails here with a
        // NullPointerException.
        super(nodes.length);
        _init(connection);
        this.addAll(Arrays.asList(nodes));
    }

    public MOMCConnectionInterface connection() {
        return _connection;
    }

    private void _init(MOMCConnectionInterface connection) {
        _connection = connection;
    }
}
