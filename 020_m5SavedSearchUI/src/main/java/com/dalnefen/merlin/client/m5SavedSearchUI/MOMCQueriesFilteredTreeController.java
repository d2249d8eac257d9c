package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.merlin.client.m5Collections.MOMCAbstractFilteredTreeController;

/**
 *  Queries-specific implementation of a M5 filtered collections tree controller.
 */
public class MOMCQueriesFilteredTreeController extends MOMCAbstractFilteredTreeController 
{

    /**
     *  Constructs a new  queries specfic filtered tree controller.
     *
     * @param filteredView
     * @param filterController 
     */
    public MOMCQueriesFilteredTreeController(MOMCQueriesEditorController filteredView, 
                                             MOMCQueriesFilterComboBoxController      filterController)
    {
        // Ties the queries editor to its filter combo box through the generic filtered-tree
        // superclass.
        super(filteredView, filterController);
        _init();
    }

    //
    //  -+- Private Methods -+-
    //

    private void _init() {}

}
