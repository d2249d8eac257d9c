/*
 * Writes len bytes of buffer, starting at offset, to file and replaces its contents; an
 * IOException is printed to standard error instead of being thrown.
 */
package com.dalnefen.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class MOUtilityMethods
{
  public static void dumpBufferToFile(byte[] buffer, int offset, int len, File file)
  {
    try
    {
      FileOutputStream fos = new FileOutputStream(file);
      fos.write(buffer, offset, len);
      fos.close();
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
    }
  }
}
