package com.dalnefen.media.impl;

/** A MOMovieActionListenerInterface is sent the various messages
 *  that it needs to control how things go for it.    */
interface MOMovieActionListenerInterface {

  public void activate ( MOMovieActionEvent evt );

  public void controllerSizeChanged( MOMovieActionEvent evt );

  public void deactivate( MOMovieActionEvent evt );

  public void draw ( MOMovieActionEvent evt );

  public void goToTime ( MOMovieActionEvent evt );

  public void idle ( MOMovieActionEvent evt );

  public void movieEdited ( MOMovieActionEvent evt );

  public void movieError ( MOMovieActionEvent evt );

  public void movieFinished ( MOMovieActionEvent evt );

  public void playRateChanged ( MOMovieActionEvent evt );

  public void resume ( MOMovieActionEvent evt );

  public void suspend ( MOMovieActionEvent evt );

  public void volumeChanged ( MOMovieActionEvent evt );

}
