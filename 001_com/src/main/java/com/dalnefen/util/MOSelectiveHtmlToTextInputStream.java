/*
 * Converts HTML to text through the parent stream but passes chosen tags through unchanged:
 * decodeTag returns a tag as is when its name is in a set, and otherwise hands it to the
 * superclass. Names are lowercased when added, removed and extracted, so matching ignores case.
 */
package com.dalnefen.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

public class MOSelectiveHtmlToTextInputStream extends MOHtmlToTextInputStream {

  public MOSelectiveHtmlToTextInputStream(File file) throws IOException {
    // Call super class
    super(file);
    _init();
  }

  public MOSelectiveHtmlToTextInputStream(InputStream stream)
      throws IOException {
    super(stream);
    _init();
  }

  public MOSelectiveHtmlToTextInputStream(byte[] data) {
    super(data);
    _init();
  }

  public String[] getPreservedTags() {
    return (String[])
      _preserveTagSet.toArray(new String[_preserveTagSet.size()]);
  }

  public void addPreservedTag(String tag) {
    if (tag != null) {
      tag = tag.toLowerCase();
      _preserveTagSet.add(tag);
    }
  }

  public void removePreservedTag(String tag) {
    if (tag != null) {
      tag = tag.toLowerCase();
      _preserveTagSet.remove(tag);
    }
  }

  /**
   * Skips one character, or two for "</", then reads letters, digits, '_' and '-' up to the first
   * other character. Example: "</Table class=x>" gives "table".
   */
  protected String getNameOfTag(String tag) {
    String retVal = "";
    int startIndex;
    int len, endIndex;

    startIndex = 1;
    if (tag.startsWith("</"))
      startIndex = 2;
    len = tag.length();
    endIndex = startIndex;
    while (endIndex < len && isValidTagCharacter(tag.charAt(endIndex)))
      endIndex++;
    if (endIndex > startIndex)
      retVal = tag.substring(startIndex, endIndex).toLowerCase();
    return retVal;
  }

  protected boolean isValidTagCharacter(char theChar)  {
    if (
      (theChar == '_') ||
        (theChar == '-') ||
        ((theChar >= '0') && (theChar <= '9')) ||
        ((theChar >= 'a') && (theChar <= 'z')) ||
        ((theChar >= 'A') && (theChar <= 'Z')))
      return true;
    return false;
  }

  protected String decodeTag(String tag) {
    // If we're preserving this tag, then we won't handle it here
    if (_preserveTagSet.contains(getNameOfTag(tag)))
      return tag;
    return super.decodeTag(tag);
  }

  private void _init() {
  }

  private HashSet _preserveTagSet = new HashSet();
}
