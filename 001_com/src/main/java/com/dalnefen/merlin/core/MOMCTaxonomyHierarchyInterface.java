package com.dalnefen.merlin.core;

import com.dalnefen.merlin.core.event.MOMCTaxonomyHierarchyListenerInterface;

import java.util.Collection;

/**
 * A MOMCTaxonomyHierarchyInterface represents a hierarchical tree of taxonomy
 * tags. Each node may contain any number of child nodes.
 */
public interface MOMCTaxonomyHierarchyInterface
  extends MOMCCancelOperationInterface {

  /**
   * The result of converting tag strings to MOMCTaxonomyTagInterface objects.
   */
  public interface TagConversionInterface {
    /**
     * Returns the tags that were recognized as valid taxonomy tags.
     *
     * @return the recognized taxonomy tags
     */
    public MOMCTaxonomyTagInterface[] getRecognizedTags();

    /**
     * Returns the tag strings that were not recognized as valid taxonomy tags.
     *
     * @return the unrecognized tag strings
     */
    public Object[] getUnrecognizedTags();
  } 

  /**
   * Search modes for searchTaxonomy; any other value is not one of the two modes defined here.
   */
  public static final int	SEARCH_LEFT_TO_RIGHT_MODE = 0;
  public static final int	SEARCH_ANY_MODE = 1;


  /** Return the maximum permissible hierarchy depth.
   */
  public int 		getMaxHierarchyDepth();

  /**
   * Returns the taxonomy tag root for this hierarchy.
   *
   * @return the taxonomy tag root for this hierarchy
   */
  public MOMCTaxonomyTagInterface getTaxonomyRoot();

  /**
   * Searches the server taxonomy.
   *
   * @param searchString the search string
   * @param searchMode SEARCH_LEFT_TO_RIGHT_MODE or SEARCH_ANY_MODE
   * @return an array of found taxonomy tags, which may be empty
   */
  public MOMCTaxonomyTagInterface[] 	searchTaxonomy
    (String searchString, int searchMode)
    throws MOMCCanceledException, MOMCConnectionException;

  /**
   * Loads the child nodes of a taxonomy tag.
   *
   * @param parentNode the parent node whose child nodes should be loaded
   * @param filterString a filter for the child nodes to load
   */
  public void	loadChildTaxonomyTags( MOMCTaxonomyTagInterface parentNode, String filterString )
    throws MOMCException, MOMCCanceledException;

  /** 
   * Discards the data contained by this taxonomy hierarchy.
   */
  public void 		reset();

  /**
   * Adds a new tag as a child of parentTag.
   *
   * @param parentTag the parent of the new tag
   * @param tagName the new tag name (just the tag name, not the path)
   * @param isPersonal if true, add the tag to the personal taxonomy
   * @return the newly defined tag
   */
  public MOMCTaxonomyTagInterface 	defineTaxonomyTag
    (MOMCTaxonomyTagInterface parentTag, String tagName, boolean isPersonal)
    throws MOMCException, MOMCCanceledException;

  /**
   * Renames a tag.
   *
   * @param tag the tag to change
   * @param newName the new tag name
   * @param isPersonal if true, change the tag in the personal taxonomy
   * @return the newly named tag
   */
  public MOMCTaxonomyTagInterface 	changeTaxonomyTag
    (MOMCTaxonomyTagInterface tag, String newName, boolean isPersonal)
    throws MOMCException, MOMCCanceledException;

  /**
   * Deletes the specified tag.
   *
   * @param tag the tag to delete
   */
  public void deleteTaxonomyTag
    (MOMCTaxonomyTagInterface tag)
    throws MOMCException, MOMCCanceledException;

  /** 
   * Adds a tag path to this taxonomy hierarchy.
   *
   * @param tagString the tag path
   * @param isPersonal if true, add the path to the personal taxonomy
   * @return the tag for the path
   */
  public MOMCTaxonomyTagInterface
    addTagPath(String tagString, boolean isPersonal);

  /** 
   * Converts the given taxonomy tag strings to MOMCTaxonomyTag objects.
   *
   * @param tagStrings the tag strings
   */
  public TagConversionInterface
    convertTagStringsToTaxonomyTags(Collection tagStrings);

  /** 
   * Converts the given taxonomy tags to a Collection of tag strings.
   *
   * @param taxonomyTags an array of taxonomy tags
   */
  public Collection
    convertTaxonomyTagsToTagStrings(MOMCTaxonomyTagInterface[] taxonomyTags);


  /**
   * Registers a listener for events about this taxonomy hierarchy.
   */
  public void addTaxonomyHierarchyListener(MOMCTaxonomyHierarchyListenerInterface listener);


  /**
   * Unregisters a listener added with addTaxonomyHierarchyListener.
   */
  public void removeTaxonomyHierarchyListener(MOMCTaxonomyHierarchyListenerInterface listener);


}
