/*
 * Contract for parameter value editors: add and remove action listeners, and read or write a value
 * description map keyed by QUALIFIER_KEY and VALUE_KEY.
 */
package com.dalnefen.views.parameter;

import java.awt.event.ActionListener;
import java.util.Map;

public interface MOParameterValueEditorInterface {
    public static final String QUALIFIER_KEY = "qualifier";
    public static final String VALUE_KEY = "value";

    public abstract void addActionListener(ActionListener listener);

    public abstract void removeActionListener(ActionListener listener);

    public Map getValueDescription();

    public void setValueDescription(Map valueDesc);
    
}
