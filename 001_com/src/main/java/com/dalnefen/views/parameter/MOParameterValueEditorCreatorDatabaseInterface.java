/*
 * Registry contract that maps editor class names to the creators that build value editors.
 */
package com.dalnefen.views.parameter;

public interface MOParameterValueEditorCreatorDatabaseInterface
{

    public abstract MOParameterValueEditorCreatorInterface getCreatorForEditorClassName(String className);

    public abstract void registerCreatorForEditorClassName(MOParameterValueEditorCreatorInterface creator, String className);

    public abstract void unregisterCreatorForEditorClassName(String className);
}
