package com.dalnefen.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/** An extension to MOPropertyNode that adds the ability to control the order
 * of children within their parent node.  The MOPositionablePropertyNode class
 * uses a property, position, to affect where the node occurs within the
 * parent.  Each MOPositionablePropertyNode may define a positioning
 * command of the form:
 * <dl>
 * <dt>first
 * <dd>The node must occur as the first child of the parent.
 * <dt>last
 * <dd>The node must occur as the last child of the parent.
 * <dt>before NODENAME[ NODENAME]*
 * <dd>The node must occur before the named node found in the parent.
 * <dt>after NODENAME[ NODENAME]*
 * <dd>The node must occur after the named node found in the parent.
 * </dl>
 *
 * The position command consists of an operator which may be preceded or
 * followed by operands; for "before" and "after" only the first following
 * operand is used.  The default position command is "last".  Some examples
 * encompassing the aforementioned operators are:
 *
 * <br>"isr.bds isr.gds last"
 * <br>"last"
 * <br>"after firstName"
 * <br>"last isr.bds isr.gds"
 * <br>"last logging"
 */

public class MOPositionablePropertyNode extends MOPropertyNode {

  public static final String POSITION = "position";

  /* These are the operators that MOPositionablePropertyNode recognizes.
   */
  public static final String AFTER_OP = "after";
  public static final String BEFORE_OP = "before";
  public static final String FIRST_OP = "first";
  public static final String LAST_OP = "last";

  /** Creates and returns a positionable property node whose name is null.
   */
  public MOPositionablePropertyNode() {
    super();
    _init();
  }

  /** Creates and returns a positionable property node whose name is that
   * specified.
   */
  public MOPositionablePropertyNode(
      String nodeName) {
    super(nodeName);
    _init();
  }

  /** Creates and returns a positionable property node using the specified
   * properties as the flat properties from which to load.
   */
  public MOPositionablePropertyNode(Properties properties) {
    super(properties);
    _init();
  }

  /** Returns an array containing the children of this positionable property
   * node as ordered by the child position commands.
   */
  public MOPropertyNode[] orderedChildren() throws MOPropertyParseException {
    HashMap childDb = childrenDatabase();
    List childList = new LinkedList();
    for (Iterator childKeys = childDb.keySet().iterator(); childKeys.hasNext();) {
      String key = (String)childKeys.next();
      MOPropertyNode node = (MOPropertyNode)childDb.get(key);
      // Nodes already placed as a referenced target of an earlier child are skipped so each child
      // appears once.
      if (childList.indexOf(node) < 0) {
        String pos = node.get(POSITION);
        // A missing or empty position is written back into the child as "last", which changes the
        // child's stored properties.
        if (pos == null || pos.length() == 0)
          node.put(POSITION, LAST_OP);

        storePropertyNodeInOrderedList(childDb, node, childList);
      }
    }

    // The array has the element type given by childrenArrayType, so subclasses get arrays of their
    // own type.
    MOPropertyNode[] retVal = (MOPropertyNode[])childList.toArray(childrenArrayType());
    return retVal;
  }

  public String toString() {
    return super.toString() + "[" + name() + "]";
  }

  /** Recurse until the specified MOPropertyNode appears in the specified
   * ordered list of property nodes based on the position command for the
   * node.  Throws a MOPropertyParseException if there is an error parsing
   * the position command or if a node is positioned relative to itself.
   */
  protected void storePropertyNodeInOrderedList(
      HashMap nameHash,
      MOPropertyNode itemNode,
      List orderedList) throws MOPropertyParseException {
    String positionCommand = itemNode.get(POSITION);
    if (positionCommand == null || positionCommand.length() == 0)
      positionCommand = LAST_OP;
    if (positionCommand != null && positionCommand.length() > 0) {
      HashMap opHash = _distillPositionCommand(positionCommand);
      if (opHash != null) {
        String op = (String)opHash.get(_OPERATOR_KEY);
        // Later "first" nodes go in front of earlier ones, so their final order follows the
        // iteration order of the children hash map.
        if (FIRST_OP.equals(op)) {  // insert at the front
          orderedList.add(0, itemNode);
        } else if (LAST_OP.equals(op) || op == null) {  // append to the list
          orderedList.add(itemNode);
        } else if (AFTER_OP.equals(op) || BEFORE_OP.equals(op)) {
          // get the referenced node
          List operands = (List)opHash.get(_OPERANDS_AFTER_KEY);
          if (operands != null && operands.size() > 0) {
            String operand = (String)operands.get(0);
            // The operand is looked up by child name, not by position in the list; an unknown name
            // raises a parse exception instead of falling back to last.
            Object node = nameHash.get(operand);
            if (node != null) {
              int index = orderedList.indexOf(node);
              if (index < 0) {
                // Only direct self-reference is caught here; a cycle through two or more nodes
                // recurses until the stack overflows.
                if (node == itemNode) {  // error, circular reference
                  String msg =
                      "Circular position reference: " + positionCommand +
                      "\nThe position of the node, " + itemNode +
                      ", is specified relative to itself.";
                  throw new MOPropertyParseException(msg);
                } else {
                  // place the referenced node first, then look up its index
                  storePropertyNodeInOrderedList(
                      nameHash, (MOPropertyNode)node, orderedList);
                  index = orderedList.indexOf(node);
                }
              }
              if (AFTER_OP.equals(op)) {
                // Inserting at index+1 puts the node right after its target; nodes placed later
                // can still end up between them.
                orderedList.add(index+1, itemNode);
              } else {
                orderedList.add(index, itemNode);
              }
            } else {
              String msg =
                "Invalid position reference: " + positionCommand +
                "\nCould not determine positon for node, " + itemNode +
                ", using command, " + positionCommand;
              throw new MOPropertyParseException(msg);
            }
          } else {
            String msg =
                "Missing operand for position command: " + op +
                "\nCould not determine positon for node, " + itemNode +
                ", using command, " + positionCommand;
                throw new MOPropertyParseException(msg);
          } // endif - the block for AFTER_OP and BEFORE_OP
        } // endif - the block controlled by op
      } else {
        String msg =
          "Invalid position reference: " + positionCommand +
          "\nCould determine positon for node, " + itemNode +
          ", using command, " + positionCommand;
        throw new MOPropertyParseException(msg);
      }
    }
  }

  /** Overridden to return instances of the same class as the receiver.
   */
  protected Object[] childrenArrayType() {
    return new MOPositionablePropertyNode[] {};
  }

  /** Overridden to return instances of the same class as the receiver.
   */
  protected MOPropertyNode createPropertyNodeWithName(String name) {
    return new MOPositionablePropertyNode(name);
  }

  /* Keys of the hash table built from a position command.
   */
  protected static final String _OPERATOR_KEY = "operator";
  protected static final String _OPERANDS_BEFORE_KEY = "operandsBefore";
  protected static final String _OPERANDS_AFTER_KEY = "operandsAfter";
  protected static final String[] _POSITION_OPERATORS = {
    AFTER_OP, BEFORE_OP, FIRST_OP, LAST_OP
  };

  private void _init() {
  }

  /* Returns the index of word in text where it stands as a whole,
   * space-delimited word, or -1 if it does not.
   */
  private static int _indexOfWord(String text, String word) {
    int index = text.indexOf(word);
    while (index >= 0) {
      int end = index + word.length();
      if ((index == 0 || text.charAt(index-1) == ' ') &&
          (end == text.length() || text.charAt(end) == ' '))
        return index;
      index = text.indexOf(word, index + 1);
    }
    return -1;
  }
  
  /* Construct a hash table holding the position operator found in the
   * positionCommand under _OPERATOR_KEY, the operands preceding it (in
   * reverse order) under _OPERANDS_BEFORE_KEY and the operands following
   * it under _OPERANDS_AFTER_KEY.
   */
  private HashMap _distillPositionCommand(String positionCommand) {
    HashMap retVal = new HashMap();
    if (positionCommand != null) {
      int index = -1;
      // Operators are tried in array order and the first whole-word hit wins, so "after" is found
      // before "last" even when both appear; an operand like "lastName" is not read as the "last"
      // operator.
      for (int i=0; i < _POSITION_OPERATORS.length && index < 0; i++) {
        index = _indexOfWord(positionCommand, _POSITION_OPERATORS[i]);
        if (index >= 0)
          retVal.put(_OPERATOR_KEY, _POSITION_OPERATORS[i]);
      }
      StringBuffer cmdBuff = new StringBuffer(positionCommand);
      int len = cmdBuff.length();
      int startOp = 0;
      // With no operator found, the whole command is scanned as leading operands and the operator
      // key stays unset, which the caller treats as "last".
      if (index < 0) {
        index = len;
      }
      List opList = new LinkedList();
      int i;
      // Words before the operator are pushed at the front of the list, so "a b last" yields
      // operands before of [b, a].
      for (i=0; i<index; i++) {
        if (cmdBuff.charAt(i) == ' ') {
          if (i > startOp) {
            opList.add(0, cmdBuff.substring(startOp, i));
            // startOp is left on the space itself, so each later substring starts with a space,
            // e.g. "x  y" yields " y"; the else branch only skips runs of spaces.
            startOp = i;
          } else {
            startOp++;
          }
        }
      }
      if (i > startOp)
        opList.add(0, cmdBuff.substring(startOp, i));

      retVal.put(_OPERANDS_BEFORE_KEY, opList);
      if (index < len) {  // more stuff!
        // Scanning resumes at the first space after the operator start; with nothing after the
        // operator, no operands-after list is stored and before/after then fail with a missing
        // operand.
        index = cmdBuff.indexOf(" ", index);
        if (index >= 0) {
          startOp = index;
          opList = new LinkedList();
          for (i=index; i<len; i++) {
            if (cmdBuff.charAt(i) == ' ') {
              if (i > startOp) {
                // These operands keep the same leading space, so "after firstName" yields "
                // firstName", which is then looked up as a child name in the caller.
                opList.add(cmdBuff.substring(startOp, i));
                startOp = i;
              } else {
                startOp++;
              }
            }
          }
          if (i > startOp)
            opList.add(cmdBuff.substring(startOp, i));

          retVal.put(_OPERANDS_AFTER_KEY, opList);
        }
      }
    }
    return retVal;
  }
}
