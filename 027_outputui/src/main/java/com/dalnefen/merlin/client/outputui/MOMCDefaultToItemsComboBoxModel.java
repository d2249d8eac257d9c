/*
 * Combo box model that follows a separate shortcuts model. Its field is always read from that
 * model, it offers no value-edit items, and any add, remove or change in the shortcuts model's
 * list calls refreshLater. The constructor reuses the shortcuts model's realm and auto-complete
 * database.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/*
 * An instance of this model takes its field from another
 * model; MOMCFieldShortcutsComboBoxModel, and refreshes itself
 * whenever the items of that shortcuts model change.
 */
public class MOMCDefaultToItemsComboBoxModel
    extends MOMCFieldShortcutsComboBoxModel
{
    public MOMCDefaultToItemsComboBoxModel(MOMCFieldShortcutsComboBoxModel
                                           shortcutsModel)
    {
        super(shortcutsModel.uiRealm(), shortcutsModel.getAutoCompleteDatabase());
        _init(shortcutsModel);
    }
    
    public MOMCFieldShortcutsComboBoxModel getShortcutsModel()
    {
        return _shortcutsModel;
    }

    public MOMCFieldSchemaInterface getField()
    {
        // This throws NullPointerException if the shortcuts model has been set to null.
        return getShortcutsModel().getField();
    }

    public boolean hasValueEditItems()
    {
        return false;
    }
    
    /*
     * non-public
     */
    protected void setShortcutsModel(MOMCFieldShortcutsComboBoxModel model)
    {
        // Passing the current model again does nothing, which prevents the listener from being
        // added twice. Otherwise the single listener moves from the old model to the new one, and
        // null just detaches it.
        if (model != _shortcutsModel) {
            if (_shortcutsModel != null) {
                _shortcutsModel.removeListDataListener(_listListener);
            }
            _shortcutsModel = model;
            if (model != null) {
                model.addListDataListener(_listListener);
            }
        }
    }

    private void _init(MOMCFieldShortcutsComboBoxModel model)
    {
        // The listener must exist before setShortcutsModel runs, because that method registers it.
        _listListener = new _ItemListListener();
        setShortcutsModel(model);
    }

    private class _ItemListListener implements ListDataListener
    {
        public void intervalAdded(ListDataEvent e) { refreshLater(); }
        public void intervalRemoved(ListDataEvent e) { refreshLater(); }
        public void contentsChanged(ListDataEvent e) { refreshLater(); }
    }

    private MOMCFieldShortcutsComboBoxModel _shortcutsModel;
    private _ItemListListener _listListener;

}
