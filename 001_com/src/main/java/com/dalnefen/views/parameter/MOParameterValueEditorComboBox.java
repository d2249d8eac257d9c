/*
 * Edits a parameter's value with a combo box that lists the values from the parameter's value
 * description. The constructor runs _init, then configureView, then createComboBoxIfNeeded, which
 * creates one ValueComboBox backed by an MOPVECBComboBoxModel; that model reads its values from
 * parameter() on every call. Setting a different parameter reconfigures the box for custom values,
 * integer-only input and a character limit. The combo box becomes the displayed child only when
 * the "Equals" qualifier is selected, and only then do getValueDescription and setValueDescription
 * use the map's "value" entry.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOAutoCompleteComboBox;
import com.dalnefen.views.MOComboBox;

import java.awt.Dimension;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class MOParameterValueEditorComboBox extends MOParameterValueContainer
{

    public MOParameterValueEditorComboBox(MOUIRealm uiRealm, MOParameterInterface parameter)
    {
        super(uiRealm, parameter);
        _init();
    }

    /**
     * Returns the combo box's current selection, or null when nothing is selected; getComboBox
     * creates the box first if it does not exist yet.
     */
    public Object getValueFromEditor()
    {
        Object retVal = null;
        JComboBox child = getComboBox();
        if(child != null)
            retVal = child.getSelectedItem();
        return retVal;
    }

    /**
     * Reconfigures only when the new parameter is a different object (compared by identity) and is
     * not null, so setting the same parameter again keeps the editor's current settings.
     */
    public void setParameter(MOParameterInterface param)
    {
        MOParameterInterface oldParam = parameter();
        super.setParameter(param);
        if(param != oldParam && param != null)
        {
            MOParameterValueDescriptionInterface valueDesc = param.getValueDescription();
            configureEditorForValueDescription(valueDesc);
        }
    }

    /**
     * Puts the selection under "value" in the map that super returns, and only while the combo box
     * is the displayed child; a null selection leaves whatever super put there.
     */
    public Map getValueDescription()
    {
        Map retVal = super.getValueDescription();
        if(childComponent() == getComboBox())
        {
            Object valueObj = getValueFromEditor();
            if(valueObj != null)
                retVal.put("value", valueObj);
        }
        return retVal;
    }

    /**
     * Any qualifier other than "Equals" leaves the child component as super set it.
     */
    public void setSelectedQualifier(Object qualifier)
    {
        super.setSelectedQualifier(qualifier);
        if(MOParameterQualifierInterface.class.isInstance(qualifier))
        {
            MOParameterQualifierInterface q = (MOParameterQualifierInterface)qualifier;
            if(isSpecificValueQualifier(q))
                setChildComponent(getComboBox());
        }
    }

    /**
     * Super applies the map first; the map's "value" entry is then selected, but only while the
     * combo box is the displayed child.
     */
    public void setValueDescription(Map valueDesc)
    {
        super.setValueDescription(valueDesc);
        if(childComponent() == getComboBox())
        {
            JComboBox child = (JComboBox)childComponent();
            if(valueDesc != null && child != null)
                child.setSelectedItem(getValueFromValueDescription(valueDesc));
        }
    }

    /**
     * Creates the box lazily; every later call returns the same instance, so all methods here
     * share one box and one model.
     */
    protected JComboBox createComboBoxIfNeeded()
    {
        if(_comboBox == null)
            _comboBox = new ValueComboBox(createComboBoxModel());
        return _comboBox;
    }

    protected ComboBoxModel createComboBoxModel()
    {
        return new MOPVECBComboBoxModel();
    }

    /**
     * Only MOAutoCompleteComboBox instances are configured, and ValueComboBox is one. The
     * validator and the editable type are cleared first so that integer settings from a previous
     * parameter do not carry over. A null character limit leaves the box's existing limit in
     * place.
     */
    protected void configureEditorForValueDescription(MOParameterValueDescriptionInterface valueDesc)
    {
        JComponent comp = createComboBoxIfNeeded();
        if(valueDesc != null && MOAutoCompleteComboBox.class.isInstance(comp))
        {
            MOAutoCompleteComboBox cBox = (MOAutoCompleteComboBox)comp;
            if(cBox != null)
            {
                cBox.setValueValidator(null);
                cBox.setEditableValueType(null);
                if(valueDesc.shouldAllowCustomValues())
                {
                    // The preferred width is only ever widened: a width of 250 becomes 400, while
                    // 500 stays at 500.
                    Dimension prefSize = cBox.getPreferredSize();
                    if(prefSize.width < CUSTOM_VALUE_PREF_WIDTH)
                        prefSize.width = CUSTOM_VALUE_PREF_WIDTH;
                    cBox.setPreferredSize(prefSize);
                    cBox.setShouldAllowCustomValues(true);
                } else
                {
                    cBox.setShouldAllowCustomValues(false);
                }
                cBox.setShouldAutoSelectFirstItem(valueDesc.shouldAutoSelectFirstValue());
                if(valueDesc.shouldRequireIntegerValues())
                {
                    cBox.setEditableValueType(Integer.class);
                    cBox.setValueValidator(new MOComboBox.IntegerValueValidator());
                }
                Integer limit = valueDesc.getMaxCharacters();
                if(limit != null)
                    cBox.setCharacterLimit(limit);
            }
        }
    }

    protected void configureView()
    {
        createComboBoxIfNeeded();
    }

    protected JComboBox getComboBox()
    {
        return createComboBoxIfNeeded();
    }

    protected Object getValueFromValueDescription(Map valueDesc)
    {
        return valueDesc.get("value");
    }

    /**
     * Matches "Equals" in any letter case, such as "EQUALS" or "equals".
     */
    protected boolean isSpecificValueQualifier(MOParameterQualifierInterface qualifier)
    {
        return qualifier.getName().equalsIgnoreCase("Equals");
    }

    private void _init()
    {
        configureView();
    }

    /**
     * Minimum preferred width, in pixels, given to the box when custom values are allowed.
     */
    public static final int CUSTOM_VALUE_PREF_WIDTH = 400;
    private JComboBox _comboBox;

    /**
     * Reads its values from the current parameter's value description on every call, so it always
     * reflects the parameter now set. The selection is kept apart from the values, in _selected.
     */
    protected class MOPVECBComboBoxModel extends AbstractListModel
        implements ComboBoxModel
    {

        /**
         * Expects index to be below getSize(); with no values it returns null.
         */
        public Object getElementAt(int index)
        {
            MOParameterValueInterface values[] = parameter().getValueDescription().getValues();
            if(values != null)
                return values[index];
            else
                return null;
        }

        public int getSize()
        {
            MOParameterValueInterface values[] = parameter().getValueDescription().getValues();
            if(values != null)
                return values.length;
            else
                return 0;
        }

        public Object getSelectedItem()
        {
            return _selected;
        }

        public void setSelectedItem(Object item)
        {
            // Stores the item and tells the listeners, as a combo box model must.
            _selected = item;
            fireContentsChanged(this, -1, -1);
        }

        private Object _selected;

        public MOPVECBComboBoxModel()
        {
            _selected = null;
        }
    }


    protected static class ValueComboBox extends MOAutoCompleteComboBox
    {

        public void setSelectedItem(Object item)
        {
            // A custom value holding an array is reduced to its first element
            if(item instanceof MOCustomParameterValue)
            {
                MOCustomParameterValue customVal = (MOCustomParameterValue)item;
                Object value = customVal.getValue();
                if(value != null && value.getClass().isArray())
                {
                    Object array[] = (Object[])value;
                    // A non-empty array becomes a new custom value in the same realm, so wrapping
                    // {"10", "20"} selects a wrapper of "10"; an empty array clears the selection.
                    if(array.length > 0)
                        item = new MOCustomParameterValue(customVal.uiRealm(), array[0]);
                    else
                        item = null;
                }
            }
            super.setSelectedItem(item);
        }

        public ValueComboBox(ComboBoxModel model)
        {
            super(model);
        }
    }

}
