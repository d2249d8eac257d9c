package com.dalnefen.media.impl;

/**
 * provides empty implementations of the
 * MOMovieActionListenerInterface; those interested in listening
 * to only one or two selected events should use this
 * adapter to bypass the need to provide many empty
 * implementations.  */
class MOMovieActionAdapter implements MOMovieActionListenerInterface {

  /** Creates the new adapter.  */
  public MOMovieActionAdapter() {
    _init();
  }

  public void controllerSizeChanged( MOMovieActionEvent evt ) { }

  public void draw( MOMovieActionEvent evt ) { }

  public void movieEdited( MOMovieActionEvent evt ) { }

  public void goToTime( MOMovieActionEvent evt ) { }

  public void idle( MOMovieActionEvent evt ) { }

  public void resume( MOMovieActionEvent evt ) { }

  public void suspend( MOMovieActionEvent evt ) { }

  public void movieFinished( MOMovieActionEvent evt ) { }

  public void activate( MOMovieActionEvent evt ) { }

  public void deactivate( MOMovieActionEvent evt ) { }

  public void volumeChanged( MOMovieActionEvent evt ) { }

  public void movieError ( MOMovieActionEvent evt ) { }

  public void playRateChanged ( MOMovieActionEvent evt ) { }

  /** Initializes this adapter, currently empty.  */
  private void _init() { }

}
