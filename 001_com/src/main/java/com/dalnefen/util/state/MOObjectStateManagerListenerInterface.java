/*
 * Callbacks for pushes and pops on an MOObjectStateManager's previous-state stack.
 */
package com.dalnefen.util.state;

public interface MOObjectStateManagerListenerInterface {


public void objectStateWasPushed(MOObjectStateManagerEvent changeEvent);

public void objectStateWasPopped(MOObjectStateManagerEvent changeEvent);

}
