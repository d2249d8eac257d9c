/*
 * Builds a URL-encoded, slash-separated path for a file by encoding its own name and each parent's
 * name in UTF-8, root first. A null file gives null.
 */
package com.dalnefen.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

public class MOUrlUtilities
{

  public static String createUrlEncodedPathForFile(File file)
    throws MalformedURLException, UnsupportedEncodingException
  {
    String retVal = null;
    if (file != null)
    {
      String enc = "UTF-8";

      // URLEncoder writes spaces as '+', which are rewritten here to %20, so "dir/my file.txt"
      // gives "dir/my%20file.txt".
      String urlPath = URLEncoder.encode(file.getName(), enc).replace("+", "%20");
      File parent;
      do
      {
        parent = file.getParentFile();
        if (parent != null)
        {
          // Prepend each encoded parent name, walking up to the root
          urlPath = new StringBuffer().append(URLEncoder.encode(parent.getName(), enc).replace("+", "%20"))
                                      .append('/')
                                      .append(urlPath).toString();
          file = parent;
        }
      } while (parent != null);
      retVal = urlPath;
    }
    return retVal;
  }

  private void _init()
  {
  }
}
