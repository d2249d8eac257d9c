/*
 * Callbacks for the start and the termination of a pool task.
 */
package com.dalnefen.util.event;

public interface MOThreadPoolListenerInterface {


public void taskDidStart(MOThreadPoolEvent poolEvent);


public void taskDidTerminate(MOThreadPoolEvent poolEvent);

}
