package com.dalnefen.merlin.client.m5Taxonomy;

/**
 * @see MOMCTaxonomyEditorController
 */
public interface MOMCTaxonomyResourcesInterface
{ // MOMCTaxonomyResourcesInterface
   
    /**
     * Returns the taxonomy editor controller for the field
     * @return MOMCTaxonomyEditorController
     */
    public MOMCTaxonomyEditorController getTaxonomyEditorControllerForField( String field );

} // MOMCTaxonomyResourcesInterface
