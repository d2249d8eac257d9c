package com.dalnefen.media.impl;

import java.util.EventObject;

/**
 * represents a basic event that occurs everytime
 * a movie's state changes: frame drawn, movie started,
 * movie finished, etc. */
class MOMovieActionEvent extends EventObject {

  /**
   * Event IDs from 1 to 13 name the movie states; each matches one listener method.
   */
  public static final int CONTROLLER_SIZE_CHANGED = 1;
  public static final int DRAW = 2;
  public static final int MOVIE_EDITED = 3;
  public static final int GO_TO_TIME = 4;
  public static final int IDLE = 5;
  public static final int RESUME = 6;
  public static final int SUSPEND = 7;
  public static final int MOVIE_FINISHED = 8;
  public static final int ACTIVATE = 9;
  public static final int DEACTIVATE = 10;
  public static final int VOLUME_CHANGED = 11;
  public static final int PLAY_RATE_CHANGED = 12;
  public static final int MOVIE_ERROR = 13;



  /** Creates the MOMovieActionEvent to represent an event that
   *  occurs at runtime to indicate a change in movie state. 
   *
   *  @param source the source object that issued the event.
   *  @param eventID identifies which message represents the
   *         event: draw, resume, etc.
   *  @param movie the movie that triggered the event.  The
   *         reference to the movie can be <code>null</code>.
   */
  public MOMovieActionEvent( 
      Object source,
      int eventID, 
      MOMovieContainer movie ) 
  {
    // EventObject needs a non-null source, so construction fails without one.
    super( source );
    // Passes a null argument so both constructors set the event the same way.
    _init( eventID, movie, null );
  }


  /** Creates the MOMovieActionEvent to represent an event that
   *  occurs at runtime to indicate a change in movie state.  
   *
   *  @param source the source object that issued the event.
   *  @param eventID identifies which message represents the
   *         event: draw, resume, etc.
   *  @param movie the movie that triggered the event.  The
   *         reference to the movie can be <code>null</code>.
   *  @param argument any information associated with the
   *         message, or <code>null</code>.
   */
  public MOMovieActionEvent( 
      Object source, 
      int eventID, 
      MOMovieContainer movie, 
      Object argument ) 
  {
    super( source );
    _init( eventID, movie, argument );

  }

  
  /** Returns one of the event ID's defined by this class to
   * represent a phase of movie activity.  */
  public int getID() {
    return _eventID;
  }


  /**
   * Returns the movie container that is fielding the trigger
   * event.
   */
  public MOMovieContainer getMovie() {
    return _movie;
  } // getMovie


  /**
   * Returns the information associated with the message,
   * or <code>null</code>.
   */
  public Object getArgument() {
    return _argument;
  } // getArgument




  /* Private Methods
  // --------------------------------------------------- */

  private void _init( int eventID, MOMovieContainer movie, Object argument ) {
    // The argument and movie may be null; getArgument and getMovie return them unchanged.
    _argument = argument;
    _eventID = eventID;
    _movie = movie;
  } // init


  
/* Instance Variables
	// --------------------------------------------------- */

  private int  _eventID;
  private Object _argument;
  private MOMovieContainer _movie;

} // class MOMovieActionEvent.
