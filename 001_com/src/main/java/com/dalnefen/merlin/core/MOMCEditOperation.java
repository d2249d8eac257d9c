/*
 * Holds one field edit: a field name, an operation code from MOMCEditOperationInterface and an
 * optional value. There is one static factory for each code, and nothing changes the fields after
 * construction.
 */
package com.dalnefen.merlin.core;

public class MOMCEditOperation 
        implements MOMCEditOperationInterface {

    public static MOMCEditOperation createReplaceValue(
            String fieldName, Object value)
    {
        return new MOMCEditOperation(fieldName, value, REPLACE_OP);
    }

    public static MOMCEditOperation createPrependValue(
            String fieldName, Object value)
    {
        return new MOMCEditOperation(fieldName, value, PREPEND_OP);
    }

    public static MOMCEditOperation createAppendValue(
            String fieldName, Object value)
    {
        return new MOMCEditOperation(fieldName, value, APPEND_OP);
    }

    /**
     * The today and yesterday operations take no value, so getValue returns null for edits built
     * by this factory and by the yesterday factory.
     */
    public static MOMCEditOperation createReplaceWithToday(String fieldName) {
        return new MOMCEditOperation(fieldName, null, TODAY_OP);
    }

    public static MOMCEditOperation createReplaceWithYesterday(
            String fieldName)
    {
        return new MOMCEditOperation(fieldName, null, YESTERDAY_OP);
    }

    /**
     * The code is stored as given and is not checked, so an int outside 0 to 4 is kept just like
     * the five constants.
     */
    public MOMCEditOperation(String fieldName, Object value, int editOp) {
        _init(fieldName, value, editOp);
    }

    public int getOperation() {
        return _opcode;
    }

    public String getField() {
        return _fieldName;
    }

    public Object getValue() {
        return _value;
    }
    
    /**
     * This is the only place the three fields are assigned, and it is called once, from the
     * constructor.
     */
    private void _init(String fieldName, Object value, int editOp) {
        _fieldName = fieldName;
        _value = value;
        _opcode = editOp;
    }

    private String _fieldName;
    private int _opcode;
    private Object _value;
}
