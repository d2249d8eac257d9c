package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A default taxonomy tag
 * 
 */
public class MOMerTaxonomyTag implements MOMCTaxonomyTagInterface {
	/**
	 * Breaks a path of elements down into a string array.
	 * 
	 * @param path The path to break down into elements.
	 * @param separatorChar The character to use to separate the path elements.
	 * 
	 * @return A string array of path elements from <I>path</I>.
	 */
	public static String[] getElementsOfPath(String path, char separatorChar) {
		// Splits on every separator, so empty elements are kept: "a--b" gives "a", "", "b". A
		// trailing separator adds no empty last element, and an empty path gives an empty array.
		final List list = new LinkedList();
		final StringBuffer buff = new StringBuffer(256);

		int len = path.length();
		for (int i = 0; i < len; i++) {
			char aChar = path.charAt(i);

			if (aChar == separatorChar) {
				list.add(buff.toString());
				buff.delete(0, buff.length());
			} else {
				buff.append(aChar);
			}
		}
		if (buff.length() > 0) { list.add(buff.toString()); }

		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Creates a Taxonomy Tag without a name
	 * 
	 * @param hierarchy The hierarchy which maintains the taxonomy.
	 */
	public MOMerTaxonomyTag(MOMerAbstractTaxonomyHierarchy hierarchy) {
		this(hierarchy, null, null, true);
	}

	/**
	 * Creates a Taxonomy Tag
	 * 
	 * @param hierarchy The hierarchy which maintains the taxonomy.
	 * @param tagName The name of the tag.
	 * @param parent The parent of the tag.
	 * @param allowsChildren Flag indicating if this tag can have children.
	 */
	public MOMerTaxonomyTag(MOMerAbstractTaxonomyHierarchy hierarchy, String tagName, MOMCTaxonomyTagInterface parent,
			boolean allowsChildren) {
		_init(hierarchy, tagName, parent, allowsChildren);
	}

	/**
	 * @return Returns the hierarchy.
	 */
	public MOMerAbstractTaxonomyHierarchy getHierarchy() {
		return _hierarchy;
	}

	/**
	 * Gets the path separator character used by the taxonomy tag.
	 * 
	 * @return The path separator character used by the taxonomy tag.
	 */
	public synchronized char getPathSeparatorChar() {
		return _pathSeparator;
	}

	/**
	 * Sets the path separator character for the taxonomy tag.
	 * 
	 * @param separator The path separator character for the taxonomy tag.
	 */
	public synchronized void setPathSeparatorChar(char separator) {
		_pathSeparator = separator;
	}

	/**
	 * @param parent The parent to set.
	 */
	public synchronized void setParent(MOMerTaxonomyTag parent) {
		_parent = parent;
	}

	/**
	 * Gets a child tag using the specified tag name.
	 * 
	 * @param tagName The name of the child tag to return.
	 * 
	 * @return The tag object for the specified tag name, or <B>null</B> if no
	 *         such tag exists.
	 */
	public synchronized MOMCTaxonomyTagInterface getChildTag(String tagName) {
		if (tagName == null) { return null; }

		if (canHaveChildTags()) {
			// Child keys are lower-cased, so lookup ignores case. This matches getKeyForTag.
			tagName = tagName.toLowerCase();
			final Map c = getChildrenCollection();

			MOMCTaxonomyTagInterface retVal = (MOMCTaxonomyTagInterface) c.get(tagName);

			return retVal;
		}

		return null;
	}

	/**
	 * Adds a child path to this tag, creating any tags along the path which
	 * do not exist yet.
	 * 
	 * @param path The path of the child tag. The path is be represented by the
	 *        path separator for the tag.
	 * 
	 * @return The tag for the last element of the path.
	 */
	public synchronized MOMCTaxonomyTagInterface addChildPath(String path) {
		MOMCTaxonomyTagInterface retVal = null;

		// See if we already have the first path element...
		final String[] pathElements = getElementsOfPath(path, getPathSeparatorChar());
		MOMCTaxonomyTagInterface tag = null;
		String tagName = null;
		if (pathElements.length > 0) {
			tagName = pathElements[0];
			tag = getChildTag(tagName);
		}

		// Create the first level tag if we don't have it yet...
		if (tag == null) {
			// A new tag may have children only while its level below the root is less than the
			// maximum depth.
			tag = new MOMerTaxonomyTag(getHierarchy(), tagName, this, getHierarchy().canChildOfTagHaveChildren(this));
			((MOMerTaxonomyTag) tag).setPathSeparatorChar(getPathSeparatorChar());
			addChildTag(tag);
		}

		// So far so good. We now have the first level tag. Return it unless
		// there are more tags in the path...
		retVal = tag;
		// The rest of the path is rejoined with the child's separator, which the child splits on.
		if (pathElements.length > 1) {
			// Build up a new tag path for the remaining components in the path...
			final StringBuffer subPath = new StringBuffer(path.length());
			for (int i = 1; i < pathElements.length; i++) {
				subPath.append(pathElements[i]);
				if (i + 1 < pathElements.length) {
					subPath.append(tag.getPathSeparatorChar());
				}
			}

			retVal = ((MOMerTaxonomyTag) tag).addChildPath(subPath.toString());
		}

		return retVal;
	}

	/**
	 * This method clears out the children of this tag.
	 */
	public synchronized void clearChildren() {
		getChildrenCollection().clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalnefen.merlin.core.MOMCTaxonomyTagInterface#getParent()
	 */
	public synchronized MOMCTaxonomyTagInterface getParent() {
		return _parent;
	}

	/**
	 * Gets the tag name.
	 * 
	 * @return The tag name.
	 */
	public String getTag() {
		return _tag;
	}

	/**
	 * Tests if the specified object refers to the same tag path as this object.
	 * (Ignores case differences).
	 * 
	 * @return true if the tag paths are the same, false otherwise.
	 */
	public synchronized boolean isSamePath(MOMCTaxonomyTagInterface otherTag) {
		if (otherTag == null) { return false; }

		return this.toString().equalsIgnoreCase(otherTag.toString());
	}

	/**
	 * Gets an arbitrary payload object set on the tag.
	 * 
	 * @return An arbitrary payload object set on the tag, or <B>null</B> if no
	 *         object has been set.
	 */
	public synchronized Object getPayload() {
		return _payload;
	}

	/**
	 * Sets an arbitrary payload object set on the tag. This object can be used
	 * by the developer to hold references to other taxonomy items or complex
	 * data structures.
	 * 
	 * @param payload An arbitrary payload object to set on the tag.
	 */
	public synchronized void setPayload(Object payload) {
		_payload = payload;
	}

	/**
	 * Gets a flag indicating if child tags can be added to the tag.
	 * 
	 * @return true if child tags can be added to this tag, false otherwise.
	 */
	public boolean canHaveChildTags() {
		return _allowsChildren;
	}

	/**
	 * Gets the count of child tags for this tag.
	 * 
	 * @return The count of child tags for this tag.
	 */
	public synchronized int getChildTagsCount() {
		return getChildrenCollection().size();
	}

	/**
	 * Gets all the immediate child tags of this tag.
	 * 
	 * @return A String array of Taxonomy tag objects. An empty array is
	 *         returned if the taxonomy tag has no children.
	 */
	public synchronized MOMCTaxonomyTagInterface[] getChildTags() {
		if (canHaveChildTags()) {
			final Map c = getChildrenCollection();

			// Children come back in the TreeMap's key order, which is their lower-cased names.
			return (MOMCTaxonomyTagInterface[]) c.values().toArray(new MOMCTaxonomyTagInterface[c.size()]);
		}

		return new MOMCTaxonomyTagInterface[0];
	}

	/**
	 * Returns the tag that the specified path names below this tag, or null
	 * if one of the path's components has no matching child.
	 * 
	 * @param tag The path of the tag which we are trying to find in this
	 *        hierarchy and which we will return.
	 */
	public synchronized MOMCTaxonomyTagInterface getChildTagForString(String tag) {
		if (tag == null) { return null; }
		MOMCTaxonomyTagInterface retVal = null;

		// Break up the tag name into its path components...
		final String[] pathComps = getElementsOfPath(tag, getPathSeparatorChar());
		if (pathComps.length > 0) {

			// Look up each path component among the children of the tag
			// found for the one before it.
			MOMCTaxonomyTagInterface parent = this;
			for (int i = 0; i < pathComps.length; i++) {
				String pathComp = pathComps[i].toLowerCase();

				Map childrenMap = ((MOMerTaxonomyTag) parent).getChildrenCollection();
				MOMCTaxonomyTagInterface child = (MOMCTaxonomyTagInterface) childrenMap.get(pathComp);
				if (child != null) {
					parent = child;
					retVal = child;
				} else {
					return null;
				}
			}
		}

		return retVal;
	}

	/**
	 * Adds the specified child tag to this tag.
	 * 
	 * @param tag The child tag to add.
	 */
	public synchronized void addChildTag(MOMCTaxonomyTagInterface tag) {
		if (tag == null) { return; }

		if (canHaveChildTags()) {
			// The child's parent is set before the duplicate check, so a duplicate still takes
			// this tag as its parent even though it is not stored.
			if (tag instanceof MOMerTaxonomyTag) {
				((MOMerTaxonomyTag) tag).setParent(this);
			}
			final Map c = getChildrenCollection();
			final String tagName = getKeyForTag(tag);

			// Add the child only if we don't already have it...
			if (!c.keySet().contains(tagName)) {
				c.put(tagName, tag);
			}
		}
	}

	/**
	 * Removes the specified tag from the list of children for this tag.
	 * 
	 * @param tag The tag to remove.
	 */
	public synchronized void removeChildTag(MOMCTaxonomyTagInterface tag) {
		if (tag == null) { return; }

		if (canHaveChildTags()) {
			final String tagName = getKeyForTag(tag);
			getChildrenCollection().remove(tagName);
		}
	}

	public String toString() {
		// Get the parent...
		MOMCTaxonomyTagInterface parent = getParent();
		// The topmost tag's name is left out of the path. A direct child of the root prints only
		// its own name.
		if (parent != null && parent.getParent() != null) {
			return parent.toString() + TAG_PATH_SEPARATOR_CHAR + getTag();
		}

		final String tag = this.getTag();
		return tag == null ? "" : tag;
	}

	/**
	 * The path separator character
	 */
	public static final char TAG_PATH_SEPARATOR_CHAR = '-';

	/**
	 * The hierarchy for the taxonomy tag
	 */
	private MOMerAbstractTaxonomyHierarchy _hierarchy;

	/**
	 * The path separator character for the tag.
	 */
	private char _pathSeparator = '\0';

	/**
	 * A flag indicating if the tag can have child tags.
	 */
	private boolean _allowsChildren;

	/**
	 * A collection of child tags.
	 */
	private Map _children;

	/**
	 * The tag name.
	 */
	private String _tag;

	/**
	 * An arbitrary tag payload object.
	 */
	private Object _payload;

	/**
	 * The parent tag
	 */
	private MOMCTaxonomyTagInterface _parent;

	/**
	 * Gets the collection of children, creating an empty one on first use.
	 * 
	 * @return The collection of children.
	 */
	protected Map getChildrenCollection() {
		if (_children == null) {
			// A TreeMap keeps the children sorted by key.
			_children = new TreeMap();
		}

		return _children;
	}

	/**
	 * Gets a string representation of the specifed tag's identifier. Does not
	 * check to see if the tag is valid. By default, the tag's tag string is
	 * returned. Subclasses can override this to implement some other
	 * identifying string for the specified tag's tag.
	 * 
	 * @param tag An object to get the identifier string for.
	 * 
	 * @return The object's identifier string. By default, this is the tag
	 *         object's tag string. However, subclasses can override the
	 *         implementation to provide some other identifying string.
	 */
	protected String getIdentifierString(MOMCTaxonomyTagInterface tag) {
		return tag.getTag();
	}

	/**
	 * Gets a string key for the specifed tag. This is used for sorting the
	 * collection of a tag's children, and by default is the lowercase of the
	 * tag's tag string.
	 * 
	 * @param tag An object to get the key for.
	 * 
	 * @return The object's key.
	 */
	protected String getKeyForTag(MOMCTaxonomyTagInterface tag) {
		// A tag with a null name throws a NullPointerException here.
		return tag.getTag().toLowerCase();
	}

	/**
	 * Gets the max hierarchy depth allowed for tags.
	 * 
	 * @return The max hierarchy depth allowed for tags.
	 */
	protected int getMaxHierarchyDepth() {
		return getHierarchy().getMaxHierarchyDepth();
	}

	/**
	 * Sets the name of the tag.
	 * 
	 * @param tagName The name of the tag.
	 */
	protected void setTagName(String tagName) {
		_tag = tagName;
	}

	/**
	 * Initailizaion
	 */
	private void _init(MOMerAbstractTaxonomyHierarchy hierarchy, String tagName, MOMCTaxonomyTagInterface parent,
			boolean allowsChildren) {
		_hierarchy = hierarchy;
		_allowsChildren = allowsChildren;
		setTagName(tagName);
		// The cast means a parent of any other tag type throws a ClassCastException at
		// construction.
		setParent((MOMerTaxonomyTag) parent);
	}
}
