/*
 * Drives the list of value-match rows for whichever color code field is active. It builds a
 * MOMCValueMatchModel whose factory turns each MOMCValueMatchConfig into a
 * MOMCValueMatchContainer. It keeps one editing-enabled flag, which it pushes to every container
 * and to the add and remove controls. It permits adding or removing rules only while a color code
 * field is selected. Setting the active field hands it to the model and then refreshes the
 * controls.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCAbstractReorderableItemListController;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemAddRemovePanel;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemContainer;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemList;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemModel;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

public class MOMCValueMatchListController
    extends MOMCAbstractReorderableItemListController
{
    //
    // Life Cycle
    //

    public MOMCValueMatchListController(
        MOUIRealm uiRealm, MOMCConnectionInterface connection
    )
    {
        super(uiRealm, connection);
        _init();
    }


    //
    // Editing Controls
    //

    public boolean isEditingEnabled()
    { return _isEditingEnabled; }

    public void setEditingEnabled(boolean flag)
    {
        // Repeated calls with the same value do nothing, so containers are not reconfigured
        // needlessly.
        if ( flag != _isEditingEnabled )
        {
            _isEditingEnabled = flag;

            setCanAddOrRemoveItems(flag);

            MOMCValueMatchModel model = getValueMatchModel();
            int count = model.getItemCount();
            // Every existing row follows the new state; rows created later get it from the factory
            // instead.
            for ( int i = 0; i < count; i++ )
            {
                MOMCValueMatchContainer container = (
                    MOMCValueMatchContainer
                )model.getItem(i);

                container.setEditingEnabled(flag);
            }

        }
    }


    //
    // MOMCReorderableItemListController Implementation
    //

    public MOMCReorderableItemModel createReorderableItemModel()
    {
        // The factory is an inner class, so each new container can read this controller's current
        // editing state.
        return new MOMCValueMatchModel(
            uiRealm(), connection(), new _ValueMatchContainerFactory()
        );
    }

    public MOMCReorderableItemAddRemovePanel createAddRemoveView()
    {
        // The panel works on the same model instance, so add and remove act on this controller's
        // list.
        MOMCValueMatchModel model = getValueMatchModel();
        MOMCReorderableItemAddRemovePanel retVal =
            new MOMCAddRemoveValueMatchView(uiRealm(), model);
        return retVal;
    }

    public void beginEditingItemContainer(
        MOMCReorderableItemList list, MOMCReorderableItemContainer itemContainer
    )
    {
        super.beginEditingItemContainer(list, itemContainer);

        // The type check guards the cast; other container types receive only the superclass
        // handling.
        if ( valueMatchContainerClass().isInstance(itemContainer) )
            ((MOMCValueMatchContainer)itemContainer).setEditing(true);
    }


    //
    // Accessing
    //

    public MOMCValueMatchModel getValueMatchModel()
    { return (MOMCValueMatchModel)getReorderableItemModel(); }

    public MOMCColorCodeFieldConfig getActiveColorCodeField()
    { return getValueMatchModel().getColorCodeField(); }

    public void setActiveColorCodeField(MOMCColorCodeFieldConfig fieldConfig)
    {
        // The model swaps its items for the new field's criteria before the controls are
        // refreshed, so the button states reflect the new field.
        getValueMatchModel().setColorCodeField(fieldConfig);

        updateStateOfControls();
    }


    //
    // Notifications
    //

    public boolean validateMessage(String message)
    {
        // A message the superclass rejects stays rejected; only accepted add and remove messages
        // are narrowed further.
        boolean retVal = super.validateMessage(message);

        if (retVal == true)
        {
            if ("addItem".equals(message))
            {
                // With no active field there is nothing to attach a rule to, so the action is
                // refused and its button disabled. A later check that finds a field enables the
                // button again.
                retVal = getActiveColorCodeField() != null;
                getAddRemoveView().getAddButton().setEnabled(retVal);
            }
            else if ("removeItem".equals(message))
            {
                retVal = getActiveColorCodeField() != null;
                getAddRemoveView().getRemoveButton().setEnabled(retVal);
            }
        }

        return retVal;
    }


    //
    // Support
    //

    private void _init()
    { }


    //
    // Private
    //

    // Config
    private boolean _isEditingEnabled = true;
    private MOMCColorCodeFieldConfig _activeColorCodeField;


    //
    // Inner Classes
    //

    private class _ValueMatchContainerFactory
        implements MOMCReorderableItemModel.ReorderableItemContainerFactory
    {
        public _ValueMatchContainerFactory()
        { }

        public MOMCReorderableItemContainer createReorderableItemContainerForObject(
            Object reorderableItem
        )
        {
            MOMCValueMatchContainer retVal = new MOMCValueMatchContainer(
                uiRealm(),
                (MOMCValueMatchConfig)reorderableItem
            );
            // New rows start with the controller's current editing state, matching the rows
            // updated by setEditingEnabled.
            retVal.setEditingEnabled(isEditingEnabled());

            return retVal;
        }
    }


    //
    // Aliases
    //

    private static Class valueMatchContainerClass()
    {
        // The class is resolved on first use and cached in the static field.
        if ( valueMatchContainerClass == null )
            valueMatchContainerClass = classForName(
                "com.dalnefen.merlin.client.m5ColorCodeUI.MOMCValueMatchContainer"
            );
        return valueMatchContainerClass;
    }
    private static Class valueMatchContainerClass;

    // Resolves a class by name; a missing class fails like a missing reference.
    private static Class classForName(String className)
    {
        try
        { return Class.forName(className); }
        catch (ClassNotFoundException e)
        {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }
}
