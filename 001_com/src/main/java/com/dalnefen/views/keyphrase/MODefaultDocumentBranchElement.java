/*
 * Keeps a branch element's children in a linked list and finds them by character offset, where
 * each child works out its offsets from its place among its siblings. The replace method drops the
 * children covering a range and splices the new ones in at the same point.
 */
package com.dalnefen.views.keyphrase;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;

public class MODefaultDocumentBranchElement extends MODefaultDocumentElement
{
  public MODefaultDocumentBranchElement(Document doc, Element parent)
  {
    super(doc, parent, "branch", null);
  }

  public MODefaultDocumentBranchElement(Document doc, Element parent,
    String name, AttributeSet attrs)
  {
    super(doc, parent, name, attrs);
  }

  /**
   * Finds the first child whose range holds offset, then removes that child through the last child
   * covering the range. With children [0,5), [5,9) and [9,12), replace(6, 4, x) starts at index 1,
   * gets endIndex 2 and removes both of those children. If no child holds offset, nothing is
   * removed and the new elements go at the end.
   */
  public synchronized void replace(int offset, int length,
    Element[] replaceWith)
  {
    int insertIndex = 0;
    boolean validIter = false;

    Iterator iter = _elementList.iterator();

    while (iter.hasNext())
    {
      Element element = (Element) iter.next();

      int startOffs = element.getStartOffset();
      int endOffs = element.getEndOffset();

      if (offset >= startOffs && offset < endOffs)
      {
        validIter = true;
        break;
      }
      insertIndex++;
    }

    if (validIter)
    {
      int unit = 0;

      if (length > 0)
      {
        unit = 1;
      }

      // Looks up the child holding the last replaced character, offset + length - 1. When length
      // is 0 it looks up offset itself, so the child holding offset is still removed.
      int endIndex = getElementIndex(offset + length - unit);

      for (int curIdx = insertIndex; curIdx <= endIndex; curIdx++)
      {
        iter.remove();

        if (!iter.hasNext())
        {
          break;
        }

        iter.next();
      }
    }

    if (replaceWith != null)
    {
      // Inserting in reverse order at one fixed index leaves replaceWith in its original order.
      for (int i = replaceWith.length - 1; i >= 0; i--)
      {
        _elementList.add(insertIndex, replaceWith[i]);
      }
    }
  }

  /**
   * An offset that no child covers maps to the last index, or to -1 when there are no children.
   */
  public synchronized int getElementIndex(int offset)
  {
    Iterator iter = _elementList.iterator();
    int i = 0;

    while (iter.hasNext())
    {
      Element element = (Element) iter.next();

      if (offset >= element.getStartOffset()
        && offset < element.getEndOffset())
      {
        return i;
      }

      i++;
    }

    return i - 1;
  }

  public synchronized int getElementCount()
  {
    return _elementList.size();
  }

  public synchronized Element getElement(int index)
  {
    Iterator iter = _elementList.iterator();
    int i = 0;

    while (iter.hasNext())
    {
      Element element = (Element) iter.next();

      if (i == index)
      {
        return element;
      }

      i++;
    }

    return null;
  }

  public boolean isLeaf()
  {
    return false;
  }

  private List _elementList = new LinkedList();
  private Element _parent;
  private AttributeSet _attrs;
  private String _name;
  private Document _doc;
}
