/*
 * Creates a Swing value editor for a given parameter.
 */
package com.dalnefen.views.parameter;

import javax.swing.JComponent;

public interface MOParameterValueEditorCreatorInterface
{

    public abstract JComponent createValueEditorForParameter(MOParameterInterface parameter);
}
