/*
 * Holds one value-match rule of a colour-code field: its condition text, its colour, a whole-words
 * flag and a dirty flag. Each setter except setDirty fires a property change only when the value
 * differs. A new rule starts with the field shape's background colour as its unassigned colour.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import java.awt.Color;

public class MOMCValueMatchConfig extends MOMCAbstractReorderableItemConfig
{
    public MOMCValueMatchConfig(MOMCColorCodeFieldConfig fieldConfig)
    {
        super();
        _init(fieldConfig);
    }
    
    /**
     * _init first sets the unassigned colour, and the copied colour then replaces it with a second
     * change event. The field is taken from the argument, not from copyFrom.
     */
    public MOMCValueMatchConfig(MOMCColorCodeFieldConfig fieldConfig, MOMCValueMatchConfig copyFrom)
    {
        super();
        _init(fieldConfig);
        setDirty(copyFrom.isDirty());
        setConditionText(copyFrom.getConditionText());
        setMatchWholeWords(copyFrom.getMatchWholeWords());
        setColor(copyFrom.getColor());
    }
    
    public boolean    isDirty()
    {
        return _dirty;
    }
    
    public void    setDirty(boolean flag)
    {
        _dirty = flag;
    }
    
    public MOMCColorCodeFieldConfig    getColorCodeField()
    {
        return _colorCodeField;
    }
    
    public String    getConditionText()
    {
        return _condition;
    }
    
    /**
     * The text is upper-cased before the comparison, so "abc" and "ABC" count as equal and fire
     * nothing. While the current value is null, any argument is stored and fires.
     */
    public void    setConditionText(String condition)
    {
        if (condition != null) condition = condition.toUpperCase();
        if (_condition == null || !_condition.equals(condition)) {
            String    oldCondition;
            
            oldCondition = getConditionText();
            _condition = condition;
            firePropertyChange(CONDITION_PROP, oldCondition, condition);
        }
    }
    
    public Color    getColor()
    {
        return _color;
    }
    
    /**
     * The comparison is by identity, so an equal but distinct Color object still counts as a
     * change.
     */
    public void    setColor(Color color)
    {
        if (color != _color) {
            Color    oldColor;
            
            oldColor = getColor();
            _color = color;
            firePropertyChange(COLOR_PROP, oldColor, color);
        }
    }
    
    public boolean    getMatchWholeWords()
    {
        return _matchWholeWords;
    }
    
    public void    setMatchWholeWords(boolean flag)
    {
        if (_matchWholeWords != flag) {
            boolean    oldFlag;
            
            oldFlag = _matchWholeWords;
            _matchWholeWords = flag;
            firePropertyChange(MATCH_WHOLE_WORDS_PROP, new Boolean(oldFlag), new Boolean(flag));
        }
    }
    
    /**
     * fieldConfig must be non-null, because this dereferences it through getShape.
     */
    protected Color    getUnassignedColor()
    {
        return getColorCodeField().getShape().getBackground();
    }
    
    private void    _init(MOMCColorCodeFieldConfig fieldConfig)
    {
        _colorCodeField = fieldConfig;
        setColor(getUnassignedColor());
    }
    
    /**
     * Changes to this flag fire no property event.
     */
    private boolean    _dirty;
    private MOMCColorCodeFieldConfig    _colorCodeField;
    private String    _condition;
    private Color    _color;
    private boolean    _matchWholeWords;
    
    public static final String    CONDITION_PROP = "condition";
    public static final String    COLOR_PROP = "color";
    public static final String    MATCH_WHOLE_WORDS_PROP = "matchWholeWords";
}
