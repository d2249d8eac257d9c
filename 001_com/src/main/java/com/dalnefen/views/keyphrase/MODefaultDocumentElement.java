/*
 * Implements a Swing text Element whose offsets are computed on each call instead of stored. An
 * element starts where its previous sibling ends, or where its parent starts if it is the first
 * child. It ends at the largest end of its children. The last leaf of the whole tree adds one
 * extra position at the end. A plain instance has no children, so it acts as an empty leaf.
 */
package com.dalnefen.views.keyphrase;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;

public class MODefaultDocumentElement implements Element
{
  public MODefaultDocumentElement(Document doc, Element parent, String name,
    AttributeSet attrs)
  {
    _attrs = attrs;
    _doc = doc;
    _parent = parent;
    _name = name;
  }

  public Document getDocument()
  {
    return _doc;
  }

  public Element getParentElement()
  {
    return _parent;
  }

  public String getName()
  {
    return _name;
  }

  /**
   * The empty attribute set is created lazily, so a null attrs argument still yields a usable set.
   */
  public AttributeSet getAttributes()
  {
    if (_attrs == null)
    {
      _attrs = new SimpleAttributeSet();
    }

    return _attrs;
  }

  /**
   * Walks the parent's children to find this one, matching by identity. A root, or an element its
   * parent does not list, starts at 0. Because each call asks the previous sibling for its end,
   * the cost grows with the number of siblings before it.
   */
  public synchronized int getStartOffset()
  {
    int retVal = 0;

    Element parent = getParentElement();

    if (parent != null)
    {
      int elementCount = parent.getElementCount();
      Element prevChild = null;

      for (int i = 0; i < elementCount; i++)
      {
        Element child = parent.getElement(i);

        if (child == this)
        {
          if (prevChild != null)
          {
            retVal = prevChild.getEndOffset();

            return retVal;
          }
          else
          {
            retVal = parent.getStartOffset();

            return retVal;
          }
        }
        
        prevChild = child;
      }
    }

    return retVal;
  }

  /**
   * With no children the result is 0, or 1 for the terminal leaf.
   */
  public synchronized int getEndOffset()
  {
    int retVal = 0;

    for (int i = 0, max = getElementCount(); i < max; i++)
    {
      Element child = getElement(i);
      int endOffset = child.getEndOffset();

      if (endOffset > retVal)
      {
        retVal = endOffset;
      }
    }

    if (isTerminalLeafElement())
    {
      retVal += 1;
    }
    
    return retVal;
  }

  public synchronized int getElementIndex(int offset)
  {
    for (int i = 0, max = getElementCount(); i < max; i++)
    {
      Element child = getElement(i);

      if (offset >= child.getStartOffset() && offset < child.getEndOffset())
      {
        return i;
      }
    }

    return -1;
  }

  public int getElementCount()
  {
    return 0;
  }

  public Element getElement(int index)
  {
    return null;
  }

  public boolean isLeaf()
  {
    return true;
  }

  public String toString()
  {
    return "";
  }

  /**
   * Matches with equals rather than by identity, and returns -1 if the parent does not list the
   * element.
   */
  protected int getElementIndexForParent(Element elem, Element parent)
  {
    int count = parent.getElementCount();

    for (int i = 0; i < count; i++)
    {
      if (elem.equals(parent.getElement(i)))
      {
        return i;
      }
    }

    return -1;
  }

  /**
   * True only for a childless leaf that is the last child at every level up to the root, so
   * exactly one element in a well-formed tree adds the trailing position.
   */
  protected boolean isTerminalLeafElement()
  {
    if (!isLeaf())
    {
      return false;
    }

    if (getElementCount() > 0)
    {
      return false;
    }

    Element elem = this;
    Element parent = elem.getParentElement();

    for (; parent != null; parent = elem.getParentElement())
    {
      if (getElementIndexForParent(elem, parent) != parent.getElementCount() - 1)
      {
        return false;
      }

      elem = parent;
    }

    return true;
  }

  private AttributeSet _attrs;
  private Document _doc;
  private Element _parent;
  private String _name;
}
