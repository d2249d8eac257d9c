package com.dalnefen.views.selection;

/**
 * An adapter class for the MOKeyboardSelectableInterface. It returns null
 * for all methods.
 */
public class MOKeyboardSelectableAdapter implements MOKeyboardSelectableInterface {

    /**
     * Creates a new instance of MOKeyboardSelectableAdapter
     */
    public  MOKeyboardSelectableAdapter() {
        _init();
    }

    public Object getSelectableAfter(Object referenceObj) {
        return null;
    }

    public Object getSelectableBefore(Object referenceObj) {
        return null;
    }

    public Object getSelectableOnFollowingLine(Object referenceObj) {
        return null;
    }

    public Object getSelectableOnPriorLine(Object referenceObj) {
        return null;
    }

    public Object getSelectableOnFollowingPage(Object referenceObj) {
        return null;
    }

    public Object getSelectableOnPriorPage(Object referenceObj) {
        return null;
    }

    private void _init() {
    }

}
