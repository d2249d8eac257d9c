/*
 * Holds a leaf's text in a Segment whose stored content always ends in a single newline. The end
 * offset is the start plus the character count, and toString caches the text until setString
 * replaces it.
 */
package com.dalnefen.views.keyphrase;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;

public class MODefaultDocumentLeafElement extends MODefaultDocumentElement
{
  public MODefaultDocumentLeafElement(Document doc, Element parent,
    String name, AttributeSet attrs)
  {
    super(doc, parent, name, attrs);
  }

  public synchronized int getEndOffset()
  {
    int retVal;

    synchronized (_text)
    {
      retVal = getStartOffset() + _text.count;
    }

    if (isTerminalLeafElement())
    {
      retVal += 1;
    }

    return retVal;
  }

  /**
   * Null becomes empty, and a newline is appended if missing. Then every other newline is removed.
   * For example, "ab\ncd" becomes "ab\ncd\n" and then "abcd\n" with count 5. Clearing _str forces
   * toString to rebuild the cached text.
   */
  public synchronized void setString(String txt)
  {
    if (txt == null)
    {
      txt = "";
    }

    synchronized (_text)
    {
      _str = null;

      if (!txt.endsWith(TERM_STRING))
      {
        txt = (new StringBuffer(txt)).append(TERM_STRING).toString();
      }

      _text.array = txt.toCharArray();
      _text.offset = 0;
      _text.count = txt.length();
      stripTermChars(_text);
    }
  }

  public String toString()
  {
    String s;

    synchronized (_text)
    {
      if (_str == null)
      {
        _str = _text.toString();
      }

      s = _str;
    }

    return s;
  }

  /**
   * The scan stops before the last character, so the final newline stays. Each match shifts the
   * rest left by one, and i is stepped back so that adjacent newlines are caught too.
   */
  protected void stripTermChars(Segment text)
  {
    if (text.count <= 1)
    {
      return;
    }

    int max = text.offset + _text.count - 1;

    for (int i = text.offset; i < max; i++)
    {
      if (text.array[i] == TERM_CHAR)
      {
        for (int j = i; j < max; j++)
        {
          text.array[j] = text.array[j + 1];
        }

        text.count--;
        max--;
        i--;
      }
    }
  }

  private static char TERM_CHAR = '\n';
  private static String TERM_STRING = (new StringBuffer()).append("").append(MODefaultDocumentLeafElement.TERM_CHAR).toString();
  private Segment _text = new Segment();
  private String _str;
}
