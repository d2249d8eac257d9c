package com.dalnefen.merlin.thumb;

import java.io.File;
import java.util.ArrayList;

/**
 * Utility methods for thumbnail management.
 */
public class MOMCThumbnailUtils
{
   
   /**
    * Converts a backslash-separated raw path into a relative File. Everything before the first
    * backslash is discarded. For example, "X:\a\b.jpg" becomes a\b.jpg, while "b.jpg" with no
    * backslash becomes b.jpg. Returns null for null input.
    */
   public static File createSubpathFromRawPath( String rawPath )
   {
      if ( null == rawPath )
      {
         return null;
      }
      
      // there may be no backslash.  If so, take the entire thing
      int firstSlash = rawPath.indexOf( '\\' );
      if ( 0 <= firstSlash )
      {
         // copy the main path, creating a hierarchy of 'File's
         File retVal = null;
         int len = rawPath.length();
         int pos = firstSlash + 1;
         int lastPos = pos;
         for( ; pos <= len; pos++ )
         {
            // this works even if there is not a trailing '\' -- it uses the
            // last element as a valid entry
            char thisChar = 0;
            if ( pos < len )
            {
               thisChar = rawPath.charAt( pos );
            }
            // The pos == len pass flushes the last segment. A trailing backslash therefore adds an
            // empty final segment.
            if ( ( pos == len ) || ( thisChar == '\\' ) )
            {
               // create a new directory entry
               String segment = rawPath.substring( lastPos, pos );
               if ( null != retVal )
               {
                  retVal = new File( retVal, segment );
               }
               else
               {
                  retVal = new File( segment );
               }
               
               // Skip the slash
               lastPos = pos + 1;
            }
         }

         // return the last created thing
         return retVal;
      }
      else
      {
         // no backslash -- take the entire string
         return new File( rawPath );
      }
   }

   /**
    * Joins the File's components with '/' regardless of the platform separator. For example,
    * a\b.jpg becomes "a/b.jpg". Returns null for null input.
    */
   public static String createThumbUrlForSubpath( File thumbSubpath )
   {
      if ( null == thumbSubpath )
      {
         return null;
      }
      
      // climb backwards and find each path
      ArrayList<String> pathComponents = new ArrayList<String>();
      do
      {
         pathComponents.add( thumbSubpath.getName() );
         thumbSubpath = thumbSubpath.getParentFile();
      }
      while( null != thumbSubpath );
      
      // now, in reverse order, build a url
      StringBuffer path = new StringBuffer( 256 );
      for( int i = ( pathComponents.size() - 1 ); i >= 0; i-- )
      {
         path.append( pathComponents.get( i ) );
         if ( i > 0 )
         {
            path.append( '/' );
         }
      }
      return path.toString();
   }
   
}
