package com.dalnefen.media.impl;

import com.dalnefen.media.MOMediaException;
import com.dalnefen.media.MOMovieInterface;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 *  An instance of <code>MOMovie</code> represents a particular
 *  movie, backed by a native movie.
 */
public class MOMovie implements MOMovieInterface
{

  /**
   * Create a new movie instance
   */
  public MOMovie ( MONativeMovieInterface quickTimeMovie ) throws MOMediaException
  {
    _init( quickTimeMovie );
  }




  /* Public Methods
  // --------------------------------------------------- */

  
  /**
   * Determine the bounds of this movie.  A bounds rectangle
   * with zero height is treated as an error and replaced by
   * a default 160x120 rectangle.
   *
   * @return movie bounds in movie coordinates, never with
   * a zero height.
   */
  public Rectangle2D getMovieBounds () {
    // Bounds are looked up from the native movie, and a fallback is used when none are available.
    Rectangle retVal = null;
    MONativeMovieInterface movie = quickTimeMovie();
    if (movie != null) {
      retVal = movie.getNaturalBoundsRect();
    }

    // If the height is zero, we get a bad scale.
    if (retVal == null || retVal.height == 0) {
      // The default 160x120 keeps a 4:3 shape and avoids dividing by a zero height.
      retVal = new Rectangle( 0, 0, 160, 120 );
    } 

    return retVal;
  } // getMovieBounds() 
  

  /** If possible, set the movie's bounds rect in movie
   * coordinates.
   */
  public void setMovieBounds (Rectangle2D bounds) {
    if (bounds == null) {
      return;
    }
    
    MONativeMovieInterface movie = quickTimeMovie();
    if (movie == null) {
      return;
    }
    
    // Fractional coordinates are truncated toward zero, e.g. 10.9 becomes 10.
    movie.setNaturalBoundsRect( new Rectangle(
                                             (int) bounds.getX(), 
                                             (int) bounds.getY(), 
                                             (int) bounds.getWidth(), 
                                             (int) bounds.getHeight() ));
  } // setMovieBounds(Rectangle2D)



  /** Given the movie bounds, return the aspect ratio of the
   * video.  */
  public float getAspectRatio () {
    Rectangle2D b = getMovieBounds();
    // The height is never zero here since getMovieBounds replaces such bounds, e.g. 160x120 gives
    // about 1.333.
    return ((float) b.getWidth() / (float) b.getHeight());
  }


  /**
   * Return the duration of this movie, in seconds.
   */
  public float getDuration () {
    // This throws NullPointerException once destroyMovie has cleared the native movie.
    return (float)quickTimeMovie().getDuration();
  } // getDuration
  

  /**
   * Returns a constant which is the number of 
   * frames per second.  Our video is 29.97,
   * which is 30 with the NTSC drop-frame scheme.
   * 
   * @return 29.97
   */
  public float getFramesPerSecond () {
     return 29.97f;
  }


  /**
   * Is this an NTSC movie?  This movie is NTSC if its
   * frame rate is not a whole number, such as NTSC's 29.97.
   */
  public boolean isNtsc() {
    float fps = getFramesPerSecond();
    int roundedFps = Math.round( fps );
    // Returns true for 29.97, which rounds to 30.
    return fps != roundedFps;
  } 


  /** 
   * Releases the native movie.  Required by the MOMovieInterface.  
   */
  public void terminate() {
    try {
      destroyMovie();
    }
    catch ( Exception qte ) {
      qte.printStackTrace();
    }
  }

  
  /**
   * Releases the native movie when this object is collected.
   */
  protected void finalize() throws Throwable {
    destroyMovie();
    super.finalize();
  }


  /** Releases the reference to the native movie.
   */
  protected void destroyMovie () throws Exception {
    // Only the Java reference is dropped; freeing the native movie is left to that object.
    _quickTimeMovie = null;
  } // destroyMovie


  /** <code>quickTimeMovie</code> provides access to the actual
   * native movie behind the scenes.
   */
  public MONativeMovieInterface quickTimeMovie() {
    return _quickTimeMovie;
  } 



  /* Private Methods
  // --------------------------------------------------- */

  /**
   * Stores the native movie, which must not be null.
   */
  private void _init (MONativeMovieInterface quickTimeMovie)
    throws MOMediaException
  {
    // A null movie is refused here so the other methods can rely on one being present.
    if (quickTimeMovie == null) {
      throw new MOMediaException("The quickTimeMovie parameter cannot be" +
                  " null.");
    }

    _quickTimeMovie = quickTimeMovie;
  }


/* Instance Variables
	// --------------------------------------------------- */

  private MONativeMovieInterface _quickTimeMovie;
	
} // MOMovie
