package com.dalnefen.merlin.core;

/**
 * A MOMCTaxonomyTag object represents a tag in a taxonomy hierarchy.  Tags
 * form a tree: each tag has a parent and may have child tags, and can carry a
 * client-specific payload.
 */

public interface 	MOMCTaxonomyTagInterface {

  /**
   * The parent of this tag.
   *
   * @return the MOMCTaxonomyTag object of which this tag is child
   */
  public MOMCTaxonomyTagInterface 	getParent();

  /**
   * The name of this tag alone; the full path is formed from the parents, joined by
   * getPathSeparatorChar.
   */
  public String 	getTag();

  /**
   * Compares tags by their path rather than by object identity.
   */
  public boolean 	isSamePath(MOMCTaxonomyTagInterface other);

  /**
   * The client-specific payload carried by this tag, which may implement
   * MOMCTaxonomyTagAcceptedPayloadInterface.
   */
  public Object 	getPayload();

  public boolean 	canHaveChildTags();

  public char 		getPathSeparatorChar();

  /**
   * Looks up the tag that a tag string, a path of child names, names below this tag.
   */
  public MOMCTaxonomyTagInterface 	getChildTagForString(String tagString);

  public int 		getChildTagsCount();

  public MOMCTaxonomyTagInterface[] 	getChildTags();

  public void addChildTag(MOMCTaxonomyTagInterface tag);

  public void removeChildTag(MOMCTaxonomyTagInterface tag);
}
