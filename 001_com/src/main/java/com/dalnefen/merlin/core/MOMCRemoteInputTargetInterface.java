/*
 * Declares a remote input target that has a name and a string form.
 */
package com.dalnefen.merlin.core;

public interface MOMCRemoteInputTargetInterface
{
	public String getName();
	
	public String toString();
}
