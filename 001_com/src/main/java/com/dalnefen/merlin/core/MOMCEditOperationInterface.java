/*
 * Describes one field edit as a field name, a value and an operation code, where the code is one
 * of the constants 0 to 4.
 */
package com.dalnefen.merlin.core;

public interface MOMCEditOperationInterface {
    public static final int REPLACE_OP = 0;
    public static final int PREPEND_OP = 1;
    public static final int APPEND_OP = 2;
    public static final int TODAY_OP = 3;
    public static final int YESTERDAY_OP = 4;

    public int getOperation();
    public String getField();
    public Object getValue();
}
