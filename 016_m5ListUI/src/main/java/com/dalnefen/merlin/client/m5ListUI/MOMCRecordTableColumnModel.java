/*
 * Keeps the Swing column model for a record table: an object type column, a thumbnail column and
 * one field column per displayable metadata field, each backed by a persisted column config that
 * holds an order weight. Apart from the columns the base model shows, every added column is
 * tracked in _allColumns and filed into _visibleColumns or _invisibleColumns; invisible columns
 * are tracked but never given to the base model. A shared listener removes and re-adds a column
 * when its visible property changes. User moves are turned into new order weights through
 * orderColumnBefore, and the constructor fills the model at once.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataGroupConfig;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.util.MOSortedList;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

// ===========================================================================
// Table Column Model for a record table.  
// ===========================================================================

public class MOMCRecordTableColumnModel extends DefaultTableColumnModel
{
    public MOMCRecordTableColumnModel(MOMCDatabaseViewWindowControllerInterface winController, MOMCConnectionInterface connection,
                MOMCMetadataConfigManager mdConfigMgr, MOMCRecordTableColumnModelConfig config)
    {
        super();
        
        _init(winController, connection, mdConfigMgr, config);
    }

    public void dispose()
    {
        // getAllColumns is used rather than getColumns so that invisible columns, which the base
        // model never holds, are disposed too.
        MOMCRecordTableColumn[] cols = getAllColumns();
        for(int i=0; i<cols.length; i++)
            cols[i].dispose();
    }
    
    public MOMCDatabaseViewWindowControllerInterface getWindowController()
        { return _winController; }
        
    public MOUIRealm uiRealm()
        { return getWindowController().uiRealm(); }

    public MOMCConnectionInterface connection()
        { return _connection; }
        
    public MOMCRecordTableColumnModelConfig getColumnModelConfig()
        { return _colModelCfg; }
        
    public MOMCMetadataConfigManager getMetadataConfigManager()
        { return _mdConfigManager; }
        
    public MOMCMetadataFieldConfig[] getFieldConfigsForColumns()
    {
        List list = _getFieldConfigList();
        MOMCMetadataFieldConfig[] retVal = (MOMCMetadataFieldConfig[])list.toArray(new MOMCMetadataFieldConfig[list.size()]);
        return retVal;
    }
    
    /**
        Returns the field column for the given field name. The name is
        lowercased before it is compared with the field config names.
     */
    public TableColumn getColumnForField(String fieldName)
    {
        TableColumn retVal = null;
        // A null name throws here. Only MOMCRecordTableFieldColumn instances in the base model are
        // searched, so the object type and thumbnail columns and any invisible column are never
        // matched, and null is returned then.
        fieldName = fieldName.toLowerCase();

        Enumeration colEnum = getColumns();
        while(retVal==null && colEnum.hasMoreElements())
        {
            TableColumn col = (TableColumn)colEnum.nextElement();
            if(MOMCRecordTableFieldColumn.class.isInstance(col))
            {
                if( fieldName.equals( ((MOMCRecordTableFieldColumn)col).getFieldConfig().fieldName() ) )
                    retVal = col;
            }
        }
        return retVal;
    }

    public TableColumn getColumnWithIdentifier(Object identifier) {
        TableColumn retVal = null;

        // Only columns held by the base model are searched; a null identifier throws on the equals
        // call.
        Enumeration colEnum = getColumns();
        while (retVal == null && colEnum.hasMoreElements()) {
            TableColumn col = (TableColumn) colEnum.nextElement();
            if (identifier.equals(col.getIdentifier()))
                retVal = col;

        }
        return retVal;
    }
    
    public MOMCRecordTableObjectTypeColumn getObjectTypeColumn()
    {
        // Created on first call and cached, so addDefaultColumns and later callers share one
        // instance, with model index 0 and the "_objectType" config node.
        if(_objectTypeCol==null)
        {
            _objectTypeCol = new MOMCRecordTableObjectTypeColumn(uiRealm(), connection(), 0, getColumnModelConfig().getConfigForColumn("_objectType") );
        }
        return _objectTypeCol;
    }
    
    public MOMCRecordTableThumbnailColumn getThumbnailColumn()
    {
        if(_thumbCol==null)
        {
            // Cached like the object type column, with model index 1 and the "_thumbnail" config
            // node.
            _thumbCol = new MOMCRecordTableThumbnailColumn(uiRealm(), connection(), 1, getColumnModelConfig().getConfigForColumn("_thumbnail") );
        }
        return _thumbCol;
    }
    
    /** 
        Returns all columns (visible and invisible) in the column collection.
        
        @see #getInvisibleColumns() 
     */
    public MOMCRecordTableColumn[] getAllColumns()
        { return (MOMCRecordTableColumn[])_allColumns.toArray( new MOMCRecordTableColumn[_allColumns.size()]); }

    /**
        Returns all columns that are invisible in the column collection.   
        
        @see #getAllColumns()   
     */
    public MOMCRecordTableColumn[] getInvisibleColumns()
        { return (MOMCRecordTableColumn[])_invisibleColumns.toArray( new MOMCRecordTableColumn[_invisibleColumns.size()]); }
        
    
    public boolean isInvisibleColumn(TableColumn col)
        { return _invisibleColumns.indexOf(col)>=0; }
       
    /**
        Removes the columns of fields that should not be displayed, according
        to the metadata field configs.
     */ 
    public void removeInvisibleColumns()
    {
        // removeColumn also drops each column from the tracking lists and detaches the listener,
        // so a removed column is not kept as invisible either.
        Iterator colIter = _getFieldConfigList().iterator();
        while(colIter.hasNext())
        {
            MOMCMetadataFieldConfig fieldConfig = (MOMCMetadataFieldConfig)colIter.next();
            if(!fieldConfig.shouldDisplay())
            {
                TableColumn col = getColumnForField(fieldConfig.fieldName());
                if(col!=null) removeColumn(col);
            }
        }        
    }
    
    @Override
    public void addColumn(TableColumn col)
    {
        // A column that is not a MOMCRecordTableColumn goes straight to the base model. A record
        // column that is already tracked is ignored, so adding it twice does nothing. A negative
        // weight is replaced by the current maximum plus _ORDER_GAP, or by 0 in an empty model;
        // with a maximum of 20 the new column gets 30. An invisible column is only tracked and is
        // kept out of the base model.
        boolean shouldAdd = true;
        int colIndex = -1;
        if(MOMCRecordTableColumn.class.isInstance(col))
        {
            if(_allColumns.indexOf(col) < 0)
            {
                MOMCRecordTableColumn recCol = (MOMCRecordTableColumn)col;
                
                if(recCol.getColumnConfig().getOrderWeight()<0)
                {
                    int maxWeight = getMaxColumnWeight();
                    if(maxWeight<0)
                        maxWeight = 0;
                    else
                        maxWeight+=_ORDER_GAP;
                        
                    recCol.getColumnConfig().setOrderWeight(maxWeight);
                }
                
                if(!recCol.isVisible())
                {
                    _invisibleColumns.add(col);
                    shouldAdd = false;
                }
                else
                {
                    _visibleColumns.add(col);
                    // The column's position in _visibleColumns is the target index in the base
                    // model, which relies on the base model showing the visible columns in that
                    // same order.
                    colIndex = _visibleColumns.indexOf(col);
                }
                _allColumns.add(col);
                // The listener is registered only here, on first tracking, and detached in
                // removeColumn.
                recCol.addPropertyChangeListener(_colPropListener);                    
            }
            else
                shouldAdd = false;
        }
        if(shouldAdd)
        {
            super.addColumn(col);
            // If we know the column index then let's reorder it again.
            if(colIndex >= 0)
            {
                // Move the column to its sorted position if it was appended elsewhere.
                int curIndex = getColumnIndex(col.getIdentifier());
                if(curIndex >= 0 && curIndex != colIndex)
                    super.moveColumn(curIndex, colIndex);
            }
        }     
    }
    
    @Override
    public void moveColumn(int curIndex, int targetIndex)
    {
        // Both columns are read before the move because the move shifts the indexes. The casts
        // below require every shown column to be a MOMCRecordTableColumn.
        TableColumn srcCol = getColumn(curIndex);
        TableColumn dstCol = getColumn(targetIndex);
        super.moveColumn(curIndex, targetIndex);
        // Dropping a column on itself changes no weights. Moving left, say from 3 to 1, leaves
        // dstCol directly after srcCol, so srcCol is ordered before it.
        if(srcCol != dstCol) {
            // Moving right places the column after dstCol, so it is ordered before the column that
            // now follows it, or last when there is none.
            if(curIndex < targetIndex) {
                if(targetIndex+1 < getColumnCount())
                    orderColumnBefore( (MOMCRecordTableColumn)(srcCol), (MOMCRecordTableColumn)(getColumn(targetIndex+1)) );
                else
                    _orderColumnLast( (MOMCRecordTableColumn)(srcCol) );
            }
            else
                orderColumnBefore( (MOMCRecordTableColumn)(srcCol), (MOMCRecordTableColumn)(dstCol) );
        }        
    }

    private void _orderColumnLast(MOMCRecordTableColumn col)
    {
        // The column is taken out before its weight changes, so the maximum is read from the other
        // columns (40 gives 50), and it is then re-added with its new weight.
        _allColumns.remove(col);
        col.getColumnConfig().setOrderWeight(getMaxColumnWeight()+_ORDER_GAP);
        _allColumns.add(col);
        _visibleColumns.remove(col);
        _visibleColumns.add(col);
    }
    
    @Override
    public void removeColumn(TableColumn col)
    {
        if(MOMCRecordTableColumn.class.isInstance(col))
            ((MOMCRecordTableColumn)col).removePropertyChangeListener(_colPropListener);
      
        // The column is dropped from all three lists. The base model ignores a column it does not
        // hold, so invisible columns can be removed this way too.
        _allColumns.remove(col);
        _invisibleColumns.remove(col);
        _visibleColumns.remove(col);
        super.removeColumn(col);
    }

    protected void addDefaultColumns() {
        // Field columns are numbered from 2 because indexes 0 and 1 belong to the object type and
        // thumbnail columns; the rest follow the order of the field config list.
        int colId = 0;
        addColumn(getObjectTypeColumn());
        colId++;
        addColumn(getThumbnailColumn());
        colId++;
        MOMCMetadataFieldConfig fConfig;
        Iterator iter = _getFieldConfigList().iterator();
        while(iter.hasNext())
        {
            fConfig = (MOMCMetadataFieldConfig)iter.next();
            addColumn(createColumnForFieldConfig(fConfig, colId));
            colId++;
        }        
    }
    
    protected TableColumn createColumnForFieldConfig( MOMCMetadataFieldConfig fConfig, int colId ) {
        
        MOMCRecordTableFieldColumn retVal = null;
        // The column's settings come from the child config node named after the field.
        retVal = new MOMCRecordTableFieldColumn(getWindowController(), connection(), fConfig, colId,
                                                getColumnModelConfig().getConfigForColumn(fConfig.fieldName()));
        
        try {
            String fieldName = fConfig.fieldName();
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("columnheader." + fieldName);
            style.addComponent(retVal);
        }
        catch(MOStyleException se) {
            // A style failure is only printed, and the column is still returned without the header
            // style.
            se.printStackTrace();
        }

        return retVal;        
    }
    
    protected int getMaxColumnWeight() {
        // -1 means no column is tracked. Otherwise the weight of the last entry in _allColumns is
        // taken as the maximum.
        int retVal = -1;
        int count = _allColumns.size();
        if(count>0)
        {
            MOMCRecordTableColumn col = (MOMCRecordTableColumn)_allColumns.get(count-1);
            retVal = col.getColumnConfig().getOrderWeight();
        }
        return retVal;
    }
    
    /**
        Orders srcCol just before dstCol. When no free order weight is left
        before dstCol, the order weight of dstCol and all columns after it
        is recalculated.
     */
    protected void orderColumnBefore(MOMCRecordTableColumn srcCol, MOMCRecordTableColumn dstCol)
    {
        List colList = _allColumns;
        MOMCRecordTableColumn insertAfter = null;
        int dstIndex = colList.indexOf(dstCol);
        if(dstIndex>0)
        {
            insertAfter = (MOMCRecordTableColumn)colList.get(dstIndex-1);
        }
        
        // With weights 10 before and 20 at dstCol, srcCol gets 15. With 10 and 11, halving gives
        // 10, which is bumped to 11 and collides with dstCol. With no column before dstCol, srcCol
        // takes dstCol's weight directly.
        int dstWeight = dstCol.getColumnConfig().getOrderWeight();
        int newWeight;
        if(insertAfter!=null)
        {
            int beforeWeight = insertAfter.getColumnConfig().getOrderWeight();
            newWeight = beforeWeight + ((dstWeight-beforeWeight)/2);
            if(newWeight==beforeWeight)
                newWeight++;
        }
        else
            newWeight = dstWeight; // Other columns will recalibrate.
            
        srcCol.getColumnConfig().setOrderWeight(newWeight);
        // srcCol is taken out before the renumbering loop, so it keeps its new weight and is
        // re-added afterwards with that weight.
        colList.remove(srcCol);
        
        // On a collision, dstCol and every column after it are spaced from newWeight by
        // _ORDER_GAP: with newWeight 11 they become 21, 31 and so on, which leaves srcCol strictly
        // before dstCol.
        if(newWeight>=dstWeight)
        {
            int count = colList.size();
            int orderWeight = newWeight;
            
            MOMCRecordTableColumn col;
            Iterator iter = colList.iterator();
            boolean foundDst = false;
            while(iter.hasNext())
            {
                col = (MOMCRecordTableColumn)iter.next();
                if(!foundDst)
                    foundDst = col==dstCol;
                    
                if(foundDst)
                {
                    orderWeight += _ORDER_GAP;
                    col.getColumnConfig().setOrderWeight(orderWeight);            
                }
            }
        }
        colList.add(srcCol);
        
        // Reorder visible columns list
        if(srcCol.isVisible())
        {
            _visibleColumns.remove(srcCol);
            _visibleColumns.add(srcCol);
        }
        else
        {
            _invisibleColumns.remove(srcCol);
            _invisibleColumns.add(srcCol);        
        }
    }

    private class _ColumnPropertyChangeListener implements PropertyChangeListener {        
        @Override
        public void propertyChange(PropertyChangeEvent pe) {
            String propName = pe.getPropertyName();
            // Only visible changes are handled, and the new value must be a Boolean. Removing the
            // column detaches the listener; addColumn then re-registers it, files the column into
            // the visible or invisible list by its current state and puts it at its weight
            // position.
            if("visible".equals(propName)) {
                boolean visible = ((Boolean)pe.getNewValue()).booleanValue();
                TableColumn col  = (TableColumn)pe.getSource();                
                
                // One (perhaps temporary) way to insert the column in the proper position -- delete and re-insert.
                removeColumn(col);
                addColumn(col);
            }        
        }    
    }
        
    private void _init(MOMCDatabaseViewWindowControllerInterface winController, MOMCConnectionInterface connection,
                        MOMCMetadataConfigManager mdConfigMgr, MOMCRecordTableColumnModelConfig config)
    {
        // All fields, including the listener, must be set before addDefaultColumns, because
        // creating and adding columns reads the controller, connection, configs and listener.
        _winController = winController;
        _colModelCfg = config;
        _colPropListener = new _ColumnPropertyChangeListener();
        _mdConfigManager = mdConfigMgr;
        _connection = connection;
        addDefaultColumns();
    }
    
    /**
        Returns the list of displayable field configs that represent the
        columns, built on first use.
     */
    private List _getFieldConfigList()
    {
        // The list is built once, so later metadata changes are not reflected. It follows
        // orderedGroups order, then each group's field order, and skips fields that should not be
        // displayed.
        if(_fieldList==null)
        {
            MOMCMetadataConfigManager cfgMgr = getMetadataConfigManager();
            _fieldList = new ArrayList(32);
            
            MOMCMetadataGroupConfig[] groups = cfgMgr.orderedGroups();
            MOMCMetadataGroupConfig group;
            MOMCMetadataFieldConfig fConfig;
            for(int i=0; i<groups.length; i++)
            {
                group = groups[i];
                MOMCMetadataFieldConfig[] fConfigs = cfgMgr.orderedFieldsForGroup(group);
                for(int j=0; j<fConfigs.length; j++)
                {
                    fConfig = fConfigs[j];
                    if(fConfig.shouldDisplay())
                        _fieldList.add(fConfig);
                }
            }        
        }
        
        return _fieldList;
    }
    
    /**
     * The gap between assigned weights leaves room for orderColumnBefore to insert a column by
     * halving before it has to renumber.
     */
    private static final int _ORDER_GAP = 10;
    
    private MOSortedList _allColumns = new MOSortedList();
    private MOMCRecordTableColumnModelConfig _colModelCfg;
    private _ColumnPropertyChangeListener _colPropListener;
    private MOMCConnectionInterface _connection;
    private ArrayList _fieldList;
    private LinkedList _invisibleColumns = new LinkedList();
    private MOMCMetadataConfigManager _mdConfigManager;
    private MOMCRecordTableObjectTypeColumn _objectTypeCol;
    private MOMCRecordTableThumbnailColumn _thumbCol;
    private MOSortedList _visibleColumns = new MOSortedList();
    private MOMCDatabaseViewWindowControllerInterface _winController;
}
