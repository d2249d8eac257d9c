/*
 * Supplies the neighbour of a reference item in each navigation direction, with null meaning none;
 * the keyboard interpreter walks these step by step.
 */
package com.dalnefen.views.selection;

public interface MOKeyboardSelectableInterface {

    public Object getSelectableAfter (Object referenceObj);

    public Object getSelectableBefore (Object referenceObj);

    public Object getSelectableOnFollowingLine (Object referenceObj);

    public Object getSelectableOnPriorLine (Object referenceObj);

    public Object getSelectableOnFollowingPage (Object referenceObj);

    public Object getSelectableOnPriorPage (Object referenceObj);
    
}
