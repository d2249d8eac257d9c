/*
 * Read-only access to a specifier's parameter, qualifier and value.
 */
package com.dalnefen.views.parameter;

public interface MOParameterSpecifierInterface
{
	public MOParameterInterface getParameter();
	public MOParameterQualifierInterface getQualifier();
	public MOParameterValueInterface getValue();
}
