/*
 * Controls a reorderable list of color-code fields, capped at four, and links it to a value-match
 * list controller. The model it creates wraps each config in a MOMCColorCodeFieldContainer through
 * an inner factory. A selection listener on the add/remove view reports the selected field to the
 * value-match controller, which holds the active field that this controller reads back. The
 * editing flag is applied to the add/remove controls, to every existing container and to
 * containers created later.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCAbstractReorderableItemListController;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemAddRemovePanel;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemContainer;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemList;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemModel;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;

/**
 *  Controller class used to manage a reorderable list of color-code fields.
 */
public class MOMCColorCodeFieldListController extends MOMCAbstractReorderableItemListController
{
    /**
     * Once the model holds this many items, the addItem message is refused.
     */
    public static final int MAX_COLOR_CODE_FIELDS = 4;

    private boolean _isEditingEnabled;
    private MOMCValueMatchListController _valueMatchController;


    /** Constructor. */
    public MOMCColorCodeFieldListController(MOUIRealm uiRealm,
                                            MOMCConnectionInterface connection,
                                            MOMCValueMatchListController valueMatchController) {
        super(uiRealm, connection);

        _isEditingEnabled = true;
        _init(valueMatchController);
    }

    /** Return whether editing of color-code fields is allowed. */
    public boolean isEditingEnabled() {
        return _isEditingEnabled;
    }

    /** Enable or disable editing of color-code fields. */
    public void setEditingEnabled(boolean flag) {
        if (flag != _isEditingEnabled) {
            _isEditingEnabled = flag;
            // Each model item is cast to a field container, so the model must hold only containers
            // made by the factory below.
            setCanAddOrRemoveItems(flag);

            // propagate to model items
            MOMCColorCodeFieldModel fieldModel = getColorCodeFieldModel();
            int count = fieldModel.getItemCount();
            for (int i = 0; i < count; i++) {
                MOMCColorCodeFieldContainer fieldContainer =
                    (MOMCColorCodeFieldContainer) fieldModel.getItem(i);
                fieldContainer.setEditingEnabled(flag);
            }
        }
    }

    /** Return the context object that manages persistence of the color-code
        field configurations. */
    public MOMCColorCodeConfigContext getColorCodeConfigContext() {
        return getColorCodeFieldModel().getColorCodeConfigContext();
    }

    /** Set the context object that manages persistence of the color-code
        field configurations. */
    public void setColorCodeConfigContext(MOMCColorCodeConfigContext context) {
        // Work is done only when the context changes; the active field is cleared first so the
        // value-match controller does not keep a field from the previous context.
        if (context != getColorCodeFieldModel().getColorCodeConfigContext()) {
            setActiveField(null);
            getColorCodeFieldModel().setColorCodeConfigContext(context);
        }
    }

    /** Return the matching-values controller for color-code field value match
        configurations. */
    public MOMCValueMatchListController getValueMatchListController() {
        return _valueMatchController;
    }

    // MOMCAbstractReorderableItemListController overrides

    public MOMCReorderableItemModel createReorderableItemModel() {
        // The factory lets the model wrap each config in a container that starts with the current
        // editing flag.
        return new MOMCColorCodeFieldModel(uiRealm(),
                                           connection(),
                                           new _ColorCodeFieldContainerFactory());
    }

    public MOMCReorderableItemAddRemovePanel createAddRemoveView() {
        MOMCColorCodeFieldModel model = getColorCodeFieldModel();
        MOMCAddRemoveFieldsView retVal = new MOMCAddRemoveFieldsView(uiRealm(), model);

        // Selections in the list view set the active field of the value-match controller.
        retVal.getListView().selectionManager().addSelectionListener(new _SelectionListener());

        return retVal;
    }

    public void beginEditingItemContainer(MOMCReorderableItemList list, MOMCReorderableItemContainer itemContainer) {
        super.beginEditingItemContainer(list, itemContainer);

        // After the base class begins editing, only color-code containers are switched into
        // editing mode.
        if ((_MOMCColorCodeFieldContainer_class_ != null ? _MOMCColorCodeFieldContainer_class_ : (_MOMCColorCodeFieldContainer_class_ = MOMCColorCodeFieldListController.classForName("com.dalnefen.merlin.client.m5ColorCodeUI.MOMCColorCodeFieldContainer"))).isInstance(itemContainer)) {
            ((MOMCColorCodeFieldContainer) itemContainer).setEditing(true);
        }
    }

    /** Return the item model as a color-code field model. */
    public MOMCColorCodeFieldModel getColorCodeFieldModel() {
        return (MOMCColorCodeFieldModel) getReorderableItemModel();
    }

    /** Check adding a new field to see if the maximum number of fields
        has been reached. */
    public boolean validateMessage(String message) {
        boolean retVal = super.validateMessage(message);

        // For addItem, the base result is narrowed by the field cap and the add button is enabled
        // to match. For example, with 4 fields, 4 >= 4, so the result is false and the button is
        // disabled. Other messages pass through unchanged.
        if (retVal && "addItem".equals(message)) {
            retVal = ! didAllocateMaximumNumberOfFields();

            getAddRemoveView().getAddButton().setEnabled(retVal);
        }

        return retVal;
    }

    /** Return true if the maximum number of color code fields have been defined. */
    protected boolean didAllocateMaximumNumberOfFields() {
        return getColorCodeFieldModel().getItemCount() >= MAX_COLOR_CODE_FIELDS;
    }

    /** Return the currently selected color code field. */
    protected MOMCColorCodeFieldConfig getActiveField() {
        // The active field is stored only in the value-match controller; this controller keeps no
        // copy of its own.
        return getValueMatchListController().getActiveColorCodeField();
    }

    /** Tell the value match controller that a color code field was selected. */
    protected void setActiveField(MOMCColorCodeFieldConfig field) {
        getValueMatchListController().setActiveColorCodeField(field);
    }

    private void _init(MOMCValueMatchListController valueMatchController) {
        _valueMatchController = valueMatchController;
    }

    private class _ColorCodeFieldContainerFactory
                                implements MOMCReorderableItemModel.ReorderableItemContainerFactory
    {

        public MOMCReorderableItemContainer createReorderableItemContainerForObject(Object reorderableItem) {
            MOMCColorCodeFieldContainer retVal =
                new MOMCColorCodeFieldContainer(uiRealm(), (MOMCColorCodeFieldConfig)reorderableItem);
            // New containers copy the current flag, since setEditingEnabled only reaches
            // containers that already exist.
            retVal.setEditingEnabled(isEditingEnabled());
            return retVal;
        }
    }

    private class _SelectionListener implements MOSelectionListenerInterface
    {

        public void	componentWasSelected(MOSelectionEvent se) {
            MOMCColorCodeFieldContainer fieldContainer = (MOMCColorCodeFieldContainer) se.getTarget();
            // A selection with no target leaves the active field as it was, while any deselection
            // clears it.
            if (fieldContainer != null) {
                setActiveField(fieldContainer.getColorCodeFieldConfig());
            }
        }

        public void	componentWasDeselected(MOSelectionEvent se) {
            setActiveField(null);
        }

        /**
         * Selection updates are ignored.
         */
        public void	componentSelectionDidUpdate(MOSelectionEvent se) {
        }

    }

    static Class _MOMCColorCodeFieldContainer_class_;

    /**
     * A missing class is rethrown as NoClassDefFoundError with the original exception as its
     * cause.
     */
    static Class classForName(String className) {
        try {
        return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
        throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(cnfe);
        }
    }
}
