/*
 * Edits a key-phrase parameter through one lazily built MOKeyPhraseEditorComponent and a
 * controller created on first request. Construction builds the component and then the controller.
 * Any qualifier shows that same component as the child. getValueDescription copies the editor's
 * text into VALUE_KEY, and setValueDescription writes the map's value back as text. setParameter
 * titles the controller's picker window when it is a JFrame and then applies the parameter's value
 * description.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.keyphrase.MOKeyPhraseEditorComponent;
import com.dalnefen.views.keyphrase.MOKeyPhraseEditorController;

import java.awt.Container;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

public class MOParameterValueEditorKeyPhrase extends MOParameterValueContainer {
    
    /**
     * Preferred editor width; createEditorIfNeeded pairs it with a height of 84.
     */
    public static final int CUSTOM_VALUE_PREF_WIDTH = 400;
    
    private MOKeyPhraseEditorComponent _editorComp;

    private MOKeyPhraseEditorController _editorController;


    private JScrollPane _scrollPane;


    public MOParameterValueEditorKeyPhrase(MOUIRealm uiRealm, MOParameterInterface parameter) {
        super(uiRealm, parameter);
        _init();
    }


    /**
     * Built on first request through the overridable createKeyPhraseEditorController, so a
     * subclass can supply its own controller.
     */
    public MOKeyPhraseEditorController getKeyPhraseEditorController() {
        if (_editorController == null) {
            setKeyPhraseEditorController(createKeyPhraseEditorController());
        }
        return _editorController;
    }


    /**
     * Returns the editor's current text, or null if the component has no text editor.
     */
    public Object getValueFromEditor() {
        JTextComponent editor = getTextEditor();
        if (editor != null) {
            return editor.getText();
        }
        return null;
    }


    public int getPreferredLineCount() {
        return 6;
    }


    /**
     * Acts only when the parameter changes by identity and the new one is not null. The picker
     * title is set only when its container is a JFrame.
     */
    public void setParameter(MOParameterInterface param) {
        MOParameterInterface oldParam = parameter();
        super.setParameter(param);
        if (param != oldParam) {
            if (param != null) {
                Container pickerContainer = getKeyPhraseEditorController()
                        .getPickerPanelContainer();
                if (pickerContainer instanceof JFrame) {
                    ((JFrame) pickerContainer).setTitle(param.getText());
                }
                MOParameterValueDescriptionInterface valueDesc = param.getValueDescription();
                configureEditorForValueDescription(valueDesc);
            }
        }
    }


    /**
     * VALUE_KEY is added only while the key-phrase component is the current child and its text is
     * not null. Otherwise the superclass map is returned unchanged.
     */
    public Map getValueDescription() {
        Map retVal = super.getValueDescription();
        if (childComponent() == getKeyPhraseEditorComponent()) {
        	Object valueObj = getValueFromEditor();
        	if(valueObj != null)
        	{
            retVal.put(VALUE_KEY, valueObj);
        	}
        }
        return retVal;
    }


    /**
     * Every qualifier shows the same component. Objects that are not qualifiers leave the child
     * unchanged.
     */
    public void setSelectedQualifier(Object qualifier) {
        super.setSelectedQualifier(qualifier);
        if (MOParameterQualifierInterface.class.isInstance(qualifier)) {
            setChildComponent(getKeyPhraseEditorComponent());
        }
    }


    /**
     * A null value clears the editor to an empty string. Nothing happens unless the key-phrase
     * component is the current child.
     */
    public void setValueDescription(Map valueDesc) {
        super.setValueDescription(valueDesc);
        if (childComponent() == getKeyPhraseEditorComponent()) {

            JTextComponent child  = getTextEditor();
            if (valueDesc != null && child != null) {
                String text = "";
                Object value = getValueFromValueDescription(valueDesc);
                if (value != null) {
                    text = value.toString();
                }
                child.setText(text);
            }
        }
    }


    protected void commitFieldValue() {
        return;
    }


    protected void configureEditorForValueDescription(
            MOParameterValueDescriptionInterface valueDesc) {
        boolean shouldConsumeEnter = false;
        Object shouldConsumeEnterObj = valueDesc
                .getAttributeForKey("consumesEnter");
        if (shouldConsumeEnterObj != null) {
            shouldConsumeEnter = Boolean.valueOf(shouldConsumeEnterObj.toString());
        }
        return;
    }


    protected void configureView() {
        createEditorIfNeeded();
    }


    /**
     * Every accessor goes through this method, so the component exists after any call. The
     * pick-list button gets 6 pixels of top padding.
     */
    protected MOKeyPhraseEditorComponent createEditorIfNeeded() {
        if (_editorComp == null) {
            _editorComp = new MOKeyPhraseEditorComponent();
            _editorComp.setPreferredSize(new Dimension(CUSTOM_VALUE_PREF_WIDTH, 84));

            AbstractButton b = _editorComp.getPickListButton();
            if (b instanceof JComponent) {
                b.setBorder(new EmptyBorder(6, 0, 0, 0));
            }

        }
        return _editorComp;
    }


    protected MOKeyPhraseEditorController createKeyPhraseEditorController() {
        return new MOKeyPhraseEditorController(uiRealm(), getKeyPhraseEditorComponent(), null);
    }


    protected MOKeyPhraseEditorComponent getKeyPhraseEditorComponent() {
        return createEditorIfNeeded();
    }


    protected JScrollPane getScrollPane() {
        return createEditorIfNeeded().getKeyPhraseEditorScrollPane();
    }


    protected JTextComponent getTextEditor() {
        return createEditorIfNeeded().getKeyPhraseEditor();
    }


    protected Object getValueFromValueDescription(Map valueDesc) {
        return valueDesc.get(VALUE_KEY);
    }


    /**
     * Matches "Equals" ignoring case.
     */
    protected boolean isSpecificValueQualifier(MOParameterQualifierInterface qualifier) {
        return qualifier.getName().equalsIgnoreCase("Equals");
    }


    protected void setKeyPhraseEditorController(MOKeyPhraseEditorController controller) {
        _editorController = controller;
    }


    /**
     * Creates the view first and then forces the controller into existence, so both are ready once
     * the constructor returns.
     */
    private void _init() {
        configureView();
        MOKeyPhraseEditorController controller = getKeyPhraseEditorController();

    }
}
