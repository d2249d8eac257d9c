/*
 * Maps command strings to Swing actions, keyed by the value each action stores under COMMAND_KEY,
 * so an action can be looked up or removed by that message.
 */
package com.dalnefen.app;

import java.util.HashMap;

import javax.swing.Action;

/**
 * Keeps track of actions in a "logical" action space
 */
public class MOActionTracker {
  private static final String COMMAND_KEY = "ActionCommandKey";

  public MOActionTracker(){
    super();
    this._init();
  }

  public Action[] actions(){
    Action[] actionArrayType = new Action[0];
    // The zero-length array only supplies the element type; toArray returns a new array sized to
    // the map.
    return (Action[])_actionMap.values().toArray( actionArrayType );
  }

  public Action actionForMessage( String message ){
    return (Action)_actionMap.get( message );
  }

  public void addAction( Action action ){
    if ( action != null ){
      // Null actions are ignored; an action with an existing command replaces the earlier one, and
      // one with no command value is stored under a null key.
      _actionMap.put( action.getValue( COMMAND_KEY ), action );
    }
  }

  public void removeAction( Action action ){
    if ( action != null ) {
      this.removeAction( (String)action.getValue( COMMAND_KEY ) );
    }
  }

  public void removeAction( String message ){
    if ( message != null ){
      _actionMap.remove( message );
    }
  }

  private void _init(){

  }

  private HashMap _actionMap = new HashMap();
}
