/*
 * Describes what a value editor needs to know about one parameter: its values, its initial values,
 * a character limit and flags for custom, integer and auto-selected values. It also holds
 * string-keyed attributes, with two predefined keys, and the editor component that serves a given
 * ActionListener.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public interface MOParameterValueDescriptionInterface {
    String SCOPE_IDENTIFIERS_KEY = "scopeIdentifiers";
    String CONSUMES_ENTER_KEY = "consumesEnter";

    MOUIRealm uiRealm();

    JComponent getEditorComponentForActionListener(ActionListener listener);

    MOParameterInterface getParameter();

    Integer getMaxCharacters();

    MOParameterValueInterface[] getValues();

    MOParameterValueInterface getValueWithName(String name);

    MOParameterValueInterface[] getInitialValues();

    boolean shouldAllowCustomValues();

    boolean shouldAutoSelectFirstValue();

    boolean shouldRequireIntegerValues();

    Object getAttributeForKey(Object key);

    void setAttribute(String key, Object value);
}
