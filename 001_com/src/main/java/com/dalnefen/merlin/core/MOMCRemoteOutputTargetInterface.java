/*
 * Declares a remote output target that has a name and a string form.
 */
package com.dalnefen.merlin.core;

public interface MOMCRemoteOutputTargetInterface
{
	public String getName();
	
	public String toString();
}
