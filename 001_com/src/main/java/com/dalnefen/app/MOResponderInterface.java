/*
 * Gets and sets the object that follows this one in a chain of responders.
 */
package com.dalnefen.app;

public interface MOResponderInterface
{
  public Object	nextResponder();
  public void	setNextResponder(Object responder);
}
