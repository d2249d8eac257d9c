package com.dalnefen.merlin.core;

/**
 * Provides access to different taxonomy hierarchies, such as personalities and
 * subjects, which have the keys PERSONALITIES_TAXONOMY_KEY and
 * SUBJECTS_TAXONOMY_KEY, respectively.
 */
public interface MOMCTaxonomyManagerInterface {

  /**
   * Keys accepted by getTaxonomyHierarchyForKey; getTaxonomyTypes lists the keys actually
   * supported.
   */
  public static final String PERSONALITIES_TAXONOMY_KEY = "person";
  public static final String SUBJECTS_TAXONOMY_KEY = "taxonomy";

  /**
   * Return an array of the keys used to access each supported taxonomy
   * hierarchy.
   */
  public Object[] 	getTaxonomyTypes();

  /**
   * Return an object representing the specified taxonomy hierarchy.  See
   * getTaxonomyTypes() for a list of supported keys.
   */
  public MOMCTaxonomyHierarchyInterface
    getTaxonomyHierarchyForKey(Object taxonomyKey);

}
