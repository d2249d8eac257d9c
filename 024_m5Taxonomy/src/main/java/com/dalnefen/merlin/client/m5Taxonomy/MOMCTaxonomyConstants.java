package com.dalnefen.merlin.client.m5Taxonomy;

/// Constants for conformant Taxonomy management clients
public interface MOMCTaxonomyConstants {

    /**
     * Property name used to signal acceptance.
     */
    public static final String ACCEPTED_PROP = "accepted";

}
