package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.util.Collection;

/**
 * A Collection tied to the connection it lives on.
 */
public interface MOMCCollectionsNodeCollectionInterface
        extends Collection
    {
        /**
         * Returns a reference to the MOMCConnectionInterface which
         * this mutable collection lives on.
         *
         * @return the connection of this mutable collection
         */
        public MOMCConnectionInterface connection();
        
    }
