/*
 * Holds the value-match rules of one color code field as a reorderable item list. Setting a field
 * loads that field's criteria as the items. Adding, removing or moving a rule marks the field
 * dirty. Through setReorderableItemsFeaturing, the current item array is written back to the field
 * as its criteria. With no field set, createItem returns null and no rule can be added.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemContainer;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemModel;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MOMCValueMatchModel
    extends MOMCReorderableItemModel
{
    //
    // Life Cycle
    //

    public MOMCValueMatchModel(
        MOUIRealm uiRealm, MOMCConnectionInterface connection,
        ReorderableItemContainerFactory factory
    )
    {
        super(factory);
        _init(uiRealm, connection);
    }


    //
    // Accessing
    //

    public MOUIRealm uiRealm()
    { return _realm; }

    public MOMCConnectionInterface connection()
    { return _connection; }

    public MOMCColorCodeFieldConfig getColorCodeField()
    { return _colorCodeField; }

    public void setColorCodeField(MOMCColorCodeFieldConfig field)
    {
        // Setting the same field again does nothing; a null field passes this check while none is
        // set, but then changes nothing.
        if ( _colorCodeField == null ||
             !_colorCodeField.equals(field) )
        {
            MOMCColorCodeFieldConfig oldField = _colorCodeField;
            // The field is cleared before the items, so getColorCodeField returns null while the
            // old items are removed. As a result, this class's write-back and dirty marking skip
            // the old field.
            _colorCodeField = null;

            if ( oldField != null )
                setReorderableItems(null);

            _colorCodeField = field;

            if ( field != null )
                setReorderableItems(field.getValueMatchCriteria());
        }
    }


    //
    // Accessing Value Match Criteria
    //

    public Object createItem()
    {
        MOMCColorCodeFieldConfig field = getColorCodeField();
        if ( field != null )
            return new MOMCValueMatchConfig(field);
        else
            return null;
    }

    public void addItem(boolean beginEditing)
    {
        Object newItem = createItem();
        // With no field there is no new item, so the call is silently ignored.
        if (newItem != null)
        {
            // The list is a copy; changes reach the model only through
            // setReorderableItemsFeaturing, which also features the new item.
            List itemList = getReorderableItemsAsList();
            itemList.add(newItem);
            setDirtyField();
            setReorderableItemsFeaturing(
                itemList.toArray(new MOMCValueMatchConfig[itemList.size()]),
                newItem
            );
        }

    }

    public void removeItem(MOMCReorderableItemContainer eic)
    {
        if (eic != null)
        {
            List itemList = getReorderableItemsAsList();
            itemList.remove(eic.getReorderableItem());
            // For a MOMCValueMatchContainer, clearing its item removes its listeners from the
            // removed config.
            eic.setReorderableItem(null);
            setDirtyField();
            setReorderableItems(
                itemList.toArray(new MOMCValueMatchConfig[itemList.size()])
            );
        }
    }

    public void setIndexOfItem(int index, MOMCReorderableItemContainer eic)
    {
        super.setIndexOfItem(index, eic);
        setDirtyField();
    }

    public void setReorderableItemsFeaturing(
        Object[] items, Object featured
    )
    {
        super.setReorderableItemsFeaturing(items, featured);

        MOMCColorCodeFieldConfig fieldConfig = getColorCodeField();

        if ( fieldConfig != null )
        {
            // The write-back uses the superclass's current array rather than the argument.
            items = getReorderableItems();

            // The field takes a MOMCValueMatchConfig[], so a general Object[] is copied into one;
            // an element of any other type would raise ArrayStoreException.
            if ( !valueMatchConfigArrayClass().isInstance(items) )
                items = (
                    Arrays.asList(items).toArray(
    new MOMCValueMatchConfig[items.length]
                    )
                );

            fieldConfig.setValueMatchCriteria(
                (MOMCValueMatchConfig[])items
            );
        }
    }


    //
    // Support
    //

    protected List getReorderableItemsAsList()
    {
        Object[] items = getReorderableItems();

        // One spare slot leaves room for the element that addItem appends.
        ArrayList list = new ArrayList(items.length + 1);
        list.addAll(Arrays.asList(items));

        return list;
    }

    protected void setDirtyField()
    {
        MOMCColorCodeFieldConfig field = getColorCodeField();
        if ( field != null )
            field.setDirty(true);
    }

    //
    // Private
    //

    // Model
    private MOMCColorCodeFieldConfig _colorCodeField;

    private MOUIRealm _realm;
    private MOMCConnectionInterface _connection;


    //
    // Support
    //

    private void _init(MOUIRealm uiRealm, MOMCConnectionInterface connection)
    {
        _realm = uiRealm;
        _connection = connection;
    }


    //
    // Aliases
    //

    private static Class valueMatchConfigArrayClass()
    {
        if ( valueMatchConfigArrayClass == null )
            valueMatchConfigArrayClass =
classForName("[Lcom.dalnefen.merlin.client.m5ColorCodeUI.MOMCValueMatchConfig;")
            ;
        return valueMatchConfigArrayClass;
    }
    private static Class valueMatchConfigArrayClass;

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
