/*
 * Builds a new demand-based database cache for each connection passed in.
 */
package com.dalnefen.merlin.core;

public class MOMCDatabaseCacheFactory {
    public static MOMCDatabaseCacheInterface createDatabaseCacheForConnection (MOMCConnectionInterface connection) {
        return new MOMCDemandBasedDatabaseCache (connection);
    }
}
