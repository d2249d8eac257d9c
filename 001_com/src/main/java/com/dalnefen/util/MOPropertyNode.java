package com.dalnefen.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/** A utility class that provides the ability to load an arbitrary structure
 * of hierarchical properties, defined using period characters ("."), into
 * a mirroring structure while preserving any common paths present among
 * the source set of properties.
 * <p>
 * Properties which are defined in a flat form, e.g. Java properties
 * (name=value), are structured into a hierarchical representation for
 * more complex processing or loading.
 */

public class MOPropertyNode implements Cloneable {

  public static final char SEPARATOR_CHAR = '.';

  /** Creates and returns a property node whose name is null.
   */
  public MOPropertyNode() {
    super();
    _init(null, null);
  }

  /** Creates and returns a property node whose name is that specified.
   */
  public MOPropertyNode(String nodeName) {
    super();
    _init(nodeName, null);
  }

  /** Loads this property node with the specified properties.
   */
  public MOPropertyNode(Properties parseThese) {
    super();
    _init(null, parseThese);
  }

  /** Returns the parent node, or null if this node has none.
   */
  public MOPropertyNode parent() {
    return _parent;
  }

  /** The name of this node relative to its siblings in the hierarchy.
   */
  public String name() {
    return _name;
  }

  /** The name of this node in the context of its ancestors.  This is
   * the path required to reach this node from the topmost node in its
   * tree.
   */
  public String fullyQualifiedName() {
    MOPropertyNode parent = parent();
    // A nameless ancestor, such as the synthetic root made by load, adds nothing to the path.
    if (parent != null &&
        parent.name() != null &&
        parent.name().length() > 0) {
      return parent.fullyQualifiedName() + SEPARATOR_CHAR + name();
    } else {
      return name();
    }
  }

  /** Returns the set of the keys in this node-specific property
   * database.
   */
  public Set keySet() {
    return _propertyDb.keySet();
  }

  /** Returns the value for the specified property.
   */
  public String get(String propertyName) {
    String retVal = (String)_propertyDb.get(propertyName);
    return retVal;
  }

  /** Adds the specified property name-value pair to the node's internal
   * set of properties; a null value removes the property.
   */
  public void put(String propertyName, String value) {
    if (value == null) {
      _propertyDb.remove(propertyName);
    } else {
      _propertyDb.put(propertyName, value);
    }
  }

  /** Returns the set of child nodes, which may be empty, of this property
   * node.
   */
  public MOPropertyNode[] children() {
    return (MOPropertyNode[])_childrenDb.values().toArray(childrenArrayType());
  }

  /** Looks through the children of this node to find the property node
   * which is the child of the receiver and exists at the specified path.
   * @param path
   *        This is the period-separated set of property node names which
   *        describe the path to the property node, possibly nested within
   *        several intermediate property nodes, from the receiver.
   */
  public MOPropertyNode childAtPath(String path) {
    MOPropertyNode retVal = propertyNodeForStructuredKey(path, false);
    return retVal;
  }

  /** Returns the child node with the specified name if such a property node
   * exists or null if the requested child node was not found.
   */
  public MOPropertyNode childWithName(String childName) {
    MOPropertyNode retVal = (MOPropertyNode)_childrenDb.get(childName);
    return retVal;
  }

  /** Adds the specified property node as a child of this property node.
   */
  public void addChild(MOPropertyNode child) {
    if (child != null) {
      child.setParent(this);
      // Children are keyed by name, so a child whose name is already used replaces the earlier one
      // without clearing that one's parent.
      _childrenDb.put(child.name(), child);
    }
  }

  /** Removes the specified property node as a child of this property node.
   */
  public void removeChild(MOPropertyNode child) {
    if (child != null) {
      _childrenDb.remove(child.name());
      child.setParent(null);
    }
  }

  /** Structures the specified set of flat properties into a hierarchy and
   * returns a property node that represents the entire property tree or
   * null if no properties are loaded.
   */
  public MOPropertyNode load(Properties flatProperties) {
    MOPropertyNode retVal = null;
    if (flatProperties != null) {
      Enumeration propKeys = flatProperties.keys();
      List rootNodes = new LinkedList();
      while (propKeys.hasMoreElements()) {
        String key = (String)propKeys.nextElement();

        // Split the key into the node path and the property name
        String nodeName;
        String propName;
        int lastPeriodIndex = key.lastIndexOf(MOPropertyNode.SEPARATOR_CHAR);
        if (lastPeriodIndex >= 0) {
          nodeName = key.substring(0, lastPeriodIndex);
          propName = key.substring(lastPeriodIndex + 1);
        } else {
          nodeName = null;
          propName = key;
        }

        // find or create the property node with the specified name
        MOPropertyNode node = propertyNodeForStructuredKey(nodeName, true);
        // The lookup matches whole segments, so "ab" matches a root named "ab.c" but not one named
        // "abc".
        MOPropertyNode nodeStartsWith = _findNodeThatStartsWith(rootNodes, nodeName);
        // There are two cases for root nodes.  For each new node either:
        // 1.) The name of the node precedes an existing root node name.
        // 2.) The name of the node shares an ancestor with no existing root node name.
        if ( (nodeStartsWith != null || _isNewRootNode(rootNodes, nodeName)) &&
             (nodeStartsWith != node) ) {
          if (nodeStartsWith != null) {
            rootNodes.remove(nodeStartsWith);
          }
          rootNodes.add(node);
        }

        // put the current key-value pair in the node
        node.put(propName, (String)flatProperties.get(key));
      }
      int rootNodeCount = rootNodes.size();
      // With a single root, that node is returned as it stands, including the receiver when every
      // key lacked a period.
      if (rootNodeCount == 1) {
        retVal = (MOPropertyNode)rootNodes.get(0);
      } else if (rootNodeCount > 1) {
        // Several unrelated roots are gathered under a new nameless node, whose children then keep
        // their full names.
        retVal = createPropertyNodeWithName(null);
        for (Iterator iter=rootNodes.iterator(); iter.hasNext();) {
          MOPropertyNode root = (MOPropertyNode)iter.next();
          while (root != this && root.parent() != null && root.parent() != this) {
            root = root.parent();
          }
          try {
            retVal.addChild((MOPropertyNode)root.clone());
          } catch (CloneNotSupportedException cnse) {
            cnse.printStackTrace();
          }
        }
      }
    }
    return retVal;
  }

  /** Returns true if other references the same object as the receiver
   * or if other is a property node with identical structure, name, and
   * values.
   */
  public boolean equals(Object other) {
    boolean retVal = other == this;
    if (!retVal && other instanceof MOPropertyNode) {
      MOPropertyNode otherNode = (MOPropertyNode)other;
      String thisName = name();
      String otherName = otherNode.name();
      if (thisName != null) {
        if (! thisName.equals(otherName))
          return false;
      } else {
        if (otherName != null)
          return false;
      }
      Set ks = keySet();
      if (!ks.equals(otherNode.keySet()))
        return false;

      for (Iterator iter=ks.iterator(); iter.hasNext();) {
        String key = (String)iter.next();
        String thisValue = get(key);
        // keySet equality was checked above and put never stores null, so thisValue is never null
        // here.
        if (!thisValue.equals(otherNode.get(key)))
          return false;
      }

      MOPropertyNode[] children = children();
      MOPropertyNode[] otherChildren = otherNode.children();
      if (children.length != otherChildren.length)
        return false;

      // Children are compared in the order children() returns them from a hash map, so two equal
      // trees built in a different insertion order can compare unequal.
      for (int i=0; i<children.length; i++)
        if (!children[i].equals(otherChildren[i]))
          return false;

      retVal = true;
    }
    return retVal;
  }

  /** Clones the receiver, returns a new property node that is a deep-copy
   * of the receiver's properties and children.
   */
  public Object clone() throws CloneNotSupportedException {
    MOPropertyNode retVal = (MOPropertyNode)super.clone();
    retVal._name = this.name();
    // Fresh maps keep the copy from sharing property or children maps with the receiver; the
    // cloned children are then re-parented to the copy by addChild.
    retVal._childrenDb = new HashMap();
    retVal._propertyDb = new HashMap();
    for (Iterator iterator=keySet().iterator(); iterator.hasNext();) {
      String key = (String)iterator.next();
      retVal.put(key, this.get(key));
    }

    MOPropertyNode[] children = children();
    for (int i=0; i < children.length; i++) {
      try {
        retVal.addChild((MOPropertyNode)children[i].clone());
      } catch (CloneNotSupportedException cnse) {
        // A child that cannot be cloned is left out of the copy rather than failing the whole
        // clone.
        cnse.printStackTrace();
      }
    }
    return retVal;
  }

  //
  // PROTECTED INTERFACE
  //

  /** Returns a reference to the internal hash table of children, it is
   * intended be protected for use by MOPositionablePropertyNode.
   */
  protected HashMap childrenDatabase() {
    return _childrenDb;
  }

  /** Returns an empty array of MOPropertyNode, or MOPropertyNode subclass,
   * used as the type of the array returned by children().
   */
  protected Object[] childrenArrayType() {
    return new MOPropertyNode[] {};
  }

  /** Returns a new instance of MOPropertyNode using name as the node's name.
   */
  protected MOPropertyNode createPropertyNodeWithName(String name) {
    return new MOPropertyNode(name);
  }

  /** Looks through the hierarchy of property nodes starting from this node
   * to find the node that corresponds to the structured key specified by
   * nodeName.  The nodeName may indicate a structure of nested property
   * nodes by containing iteratively nested names seperated by the period
   * character (".").  If a node is not found and createMissingFlag is set,
   * then a new node is created based on the name of that node and added as
   * a child of its parent.
   */
  protected MOPropertyNode propertyNodeForStructuredKey(
      String nodeName, boolean createMissingFlag) {
    MOPropertyNode retVal = this;
    if (nodeName != null && nodeName.length() > 0) {
      int periodIndex;
      int startIndex = 0;
      MOPropertyNode curNode;
      do {
        curNode = retVal;
        periodIndex = nodeName.indexOf(MOPropertyNode.SEPARATOR_CHAR, startIndex);
        String partName;
        if (periodIndex >= 0) {
          partName = nodeName.substring(startIndex, periodIndex);
          startIndex = periodIndex + 1;
        } else {
          partName = nodeName.substring(startIndex);
        }
        // Each dotted segment is a single level, so "a.b" takes child "a" and then its child "b";
        // with no create flag a missing level ends the loop with null.
        retVal = curNode.childWithName(partName);
        if (retVal == null && createMissingFlag) {
          // The factory method is called on the receiver, so new nodes take the receiver's class
          // whatever the class of curNode.
          retVal = createPropertyNodeWithName(partName);
          // 1.) add the new property node to the hierarchy
          // 2.) set the parent ivar in the new node
          curNode.addChild(retVal);
        }
      } while (periodIndex >= 0 && retVal != null);
    }
    return retVal;
  }

  /** Sets the parent member variable returned by {@link #parent}.
   */
  protected void setParent(MOPropertyNode newParent) {
    _parent = newParent;
  }

  //
  // PRIVATE INTERFACE
  //
  private void _init(String nodeName, Properties parseThese) {
    _name = nodeName;
    // load returns a separate tree rather than filling this node, so that result is dropped here;
    // keys with no period still land on this node.
    load(parseThese);
  }

  /** Returns true iff name1 and name2 have a common ancestor. */
  private boolean _doNamesShareAncestor(String name1, String name2) {
    boolean retVal = false;
    if (name1 != null && name2 != null) {
      int diffIndex = 
          MOStringUtilities.findOffsetAtWhichStringsDiverge(name1, name2);
      // Names share an ancestor only if they agree through a whole first segment, e.g. "a.b" and
      // "a.c" diverge at 2 and the dot is at 1, so the result is true.
      if (diffIndex > 0) {
        int dotIndex = name1.indexOf('.');
        retVal = (diffIndex == name1.length()) ||
            (dotIndex >= 0 && dotIndex < diffIndex);
        dotIndex = name2.indexOf('.');
        retVal = (retVal && 
            ((diffIndex == name2.length()) ||
            (dotIndex >= 0 && dotIndex <= diffIndex)));
      }
    }
    return retVal;
  }

  private MOPropertyNode _findNodeThatStartsWith(List list, String nodeName) {
    MOPropertyNode retVal = null;
    for (Iterator iter=list.iterator(); retVal == null && iter.hasNext();) {
      MOPropertyNode listNode = (MOPropertyNode)iter.next();
      String name = listNode.fullyQualifiedName();
      if (name != null && nodeName != null &&
          (name.equals(nodeName) || name.startsWith(nodeName + SEPARATOR_CHAR))) {
        retVal = listNode;
      }
    }
    return retVal;
  }

  private boolean _isNewRootNode(List list, String nodeName) {
    boolean retVal = false;
    if (nodeName == null || list.size() == 0) {
      retVal = true;
    } else {
      MOPropertyNode listNode;
      String name;
      Iterator iter = list.iterator();
      for (retVal = true; retVal && iter.hasNext();) {
        listNode = (MOPropertyNode)iter.next();
        name = listNode.fullyQualifiedName();
        retVal = retVal && (name == null || !_doNamesShareAncestor(name, nodeName));
      }
    }
    return retVal;
  }

  private String _name;
  private HashMap _propertyDb = new HashMap();
  private HashMap _childrenDb = new HashMap();
  private MOPropertyNode _parent;
}
