/*
 * Gives a parameter value a name and display text.
 */
package com.dalnefen.views.parameter;

public interface MOParameterValueInterface {

    public String getName();
    public String getText();

}
