package com.dalnefen.views;

import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * JList subclass that knows about MOAutoCompleteDataSourceInterface.
 */

public class MOAutoCompleteJList extends MOPopupJList implements MOAutoCompleteDataSourceInterface {

    /**
     * Public constructors.
     */

    public MOAutoCompleteJList() {
        super();

        // Every constructor ends here so that whatever model the superclass installed is replaced
        // by one that implements the auto-complete interface before the list is used.
        this._init();
    }

    public MOAutoCompleteJList(ListModel model) {
        super(model);

        this._init();
    }

    public MOAutoCompleteJList(Object[] listData) {
        super(listData);

        this._init();
    }

    public MOAutoCompleteJList(Vector listData) {
        super(listData);

        this._init();
    }

    /**
     * Implementation of MOAutoCompleteDataSourceInterface interface methods...
     *
     * Forwards these methods to the model, which always implements the interface.
     */

    public void retrieveBestMatchAndNotify(final String partialText, final BestMatchCallback notifyObj) {
        // The cast holds because getModel() wraps any model that lacks the interface, so the model
        // returned here always implements it.
        final MOAutoCompleteDataSourceInterface ds = ((MOAutoCompleteDataSourceInterface)this.getModel());

        ds.retrieveBestMatchAndNotify(partialText, notifyObj);
    }

    /**
     * Returns the data model for this JList. If the *actual* model doesn't already
     * implement MOAutoCompleteDataSourceInterface, an auto-complete wrapper model is installed...
     */

    public ListModel getModel() {
        ListModel retVal = super.getModel();

        // A superclass constructor can call getModel() before _init() runs, so the wrapper is
        // installed lazily here too.
        if ( ! MOAutoCompleteDataSourceInterface.class.isInstance(retVal) ) {
            // Install the autocomplete model wrapper around the current model...

            final MOAutoCompleteDataSourceListModel autoCompleteModel = this.getAutoCompleteListModelWrapper();

            // The same wrapper instance is reused for every wrap, so wrapping a second model
            // replaces the one wrapped before.
            autoCompleteModel.setModel(retVal);

            retVal = autoCompleteModel;

            // setModel() reads super.getModel() to unregister the old listener, so the raw model
            // is still installed at that point and gets detached.
            this.setModel(retVal);  // <-- will call getListChangeListener()
        }

        return retVal;
    }

    /**
     * Sets the data model for this JList, wrapping it if necessary...
     */

    public void setModel(ListModel model) {
        // Clear old model, if necessary...

        final ListModel oldModel = super.getModel();

        // The listener is taken off before the swap so that the replaced model stops notifying
        // this list.
        if ( oldModel != null ) {
            // Unregister listener...

            oldModel.removeListDataListener(this.getListChangeListener());
        }

        if ( MOAutoCompleteDataSourceInterface.class.isInstance(model) ) {
            // No wrap necessary...

            this.changeModel(model);
        }
        else {
            // Install the autocomplete model wrapper around the supplied model...

            final MOAutoCompleteDataSourceListModel autoCompleteModel = this.getAutoCompleteListModelWrapper();

            autoCompleteModel.setModel(model);

            model = autoCompleteModel;

            this.changeModel(model);
        }

        // A model that also implements ListSelectionModel (the wrapper or a model passed in) is
        // installed as the selection model as well.
        if ( ListSelectionModel.class.isInstance(model) ) {
            // The model also implements ListSelectionModel,
            // so install it as the selection model as well...

            this.setSelectionModel((ListSelectionModel)model);
        }

        // Make sure to clear out our largest cell size "cache"...

        this.setLargestCellSize(null);

        // Need a ListDataListener to attach to this model, to listen for changes...

        model.addListDataListener(this.getListChangeListener());
    }

    /**
     * Returns the autocomplete list model wrapper.
     *
     * @return The list model wrapper, creating it if necessary...
     */

    protected MOAutoCompleteDataSourceListModel getAutoCompleteListModelWrapper() {
        // If the _autoCompleteListModel ivar hasn't been set, go ahead and set it...

        if ( this._autoCompleteListModel == null ) {
            // Created once and kept, so repeated wrapping never allocates a new wrapper.
            this._autoCompleteListModel = new MOAutoCompleteDataSourceListModel();
        }

        return this._autoCompleteListModel;
    }

    /**
     * Private helper methods - instance initialization.
     */

    private void _init() {
        //  Slam in correct model...

        this.setModel(this.getModel());
    }

    // Private attr

    private MOAutoCompleteDataSourceListModel _autoCompleteListModel;
}
