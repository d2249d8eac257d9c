/*
 * Builds a checkbox list of editable metadata fields for choosing which fields a find-and-replace
 * searches, and keeps each field's checked state in a map keyed by field name. The list model is
 * filled once, sorted and filtered, from the realm's metadata configuration manager, and one
 * shared checkbox renderer paints every row. The key and mouse listeners work out the target row,
 * name the checkbox after that row's field and replay the event on it, so the checkbox's action
 * listener can toggle the named field. getAllFields and getFieldsToSearch turn the list or the
 * checked names into configurations, widening any keyword field to the full keyword set.
 */
package com.dalnefen.merlin.client.m5FindAndReplaceUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCFieldSearchDescriptorInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

public class MOMCFieldsToSearchListController extends MOUIRealmOwner {
    public MOMCFieldsToSearchListController(MOUIRealm uiRealm) {
        super( uiRealm );
        _init();
    }
    
    /**
     * Looked up on every call rather than cached, so callers get whatever manager the preferences
     * manager holds for this realm at that moment.
     */
    public MOMCMetadataConfigManager getMetadataConfigManager() {
        return MOMCMetadataPrefsManager.getMetadataConfigManagerForRealm( uiRealm() );
    }
    
    /**
     * Built on the first call; later calls return the same list, so the renderer and listeners are
     * attached only once.
     */
    public JList getFieldListView() {
        if( _fieldList == null ) {
            _fieldList = createFieldList();
            _ListCellRenderer cellRenderer = new _ListCellRenderer();
            // The checkbox fires only when the listeners below replay an event on it, after naming
            // it for the row's field. Toggling goes through the map, not the checkbox's own
            // selected state, which the renderer resets from the map on the next repaint.
            cellRenderer.getCheckBox().addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent ae ) {
                    JComponent comp = (JComponent) ae.getSource();
                    String name = comp.getName();
                    setFieldChecked( name, ! isFieldChecked( name ) );
                }
            } );
            _fieldList.setCellRenderer( cellRenderer );
            _fieldList.addKeyListener( new _KeyListener() );
            _fieldList.addMouseListener( new _MouseListener() );
        }
        return _fieldList;
    }
    
    /**
     * Names with no entry read as unchecked, so unknown or never-checked fields give false.
     */
    public boolean isFieldChecked( String fieldName ) {
        boolean retVal = false;
        Boolean value = (Boolean) _checksByFieldName.get( fieldName );
        if( value != null ) {
            retVal = value.booleanValue();
        }
        return retVal;
    }
    
    /**
     * Only checked fields are stored; unchecking removes the entry, so the map's keys are exactly
     * the checked names. The repaint makes the shared renderer redraw rows from the new state, and
     * builds the list first if it does not exist yet.
     */
    public void setFieldChecked( String fieldName, boolean isChecked ) {
        if( isChecked ) {
            _checksByFieldName.put( fieldName, Boolean.TRUE );
        } else {
            _checksByFieldName.remove( fieldName );
        }
        getFieldListView().repaint();
    }

    /**
     * Walks the model in its sorted order. Each keyword row is replaced by the keyword set, which
     * is moved to the end on every keyword hit, so it appears once. For example, rows A, K1, B, K2
     * with K1 and K2 keywords give A, keyword set, then B, and K2 moves the set to the end: A, B,
     * keyword set.
     */
    public MOMCMetadataFieldConfig[] getAllFields() {
        MOMCMetadataConfigManager cfgMgr = getMetadataConfigManager();
        ListModel model = getFieldListView().getModel();
        int count = model.getSize();
        ArrayList list = new ArrayList( count+10 );
        for( int i = 0;  i < count;  ++i ) {
            MOMCMetadataFieldConfig fieldConfig = (MOMCMetadataFieldConfig) model.getElementAt( i );
            if( ! _didJustAddFieldsForKeywords( cfgMgr, fieldConfig, list ) ) {
                list.add( fieldConfig );
            }
        }
        return (MOMCMetadataFieldConfig[]) list.toArray( new MOMCMetadataFieldConfig[list.size()] );
    }
    
    /**
     * Iterates the map's keys, so the result follows HashMap order, not the list's sorted order.
     * Names are resolved through the configuration manager, and keyword fields widen to the
     * keyword set as in getAllFields.
     */
    public MOMCMetadataFieldConfig[] getFieldsToSearch() {
        ArrayList list = new ArrayList( _checksByFieldName.size() );
        MOMCMetadataConfigManager cfgMgr = getMetadataConfigManager();
        Set keys = _checksByFieldName.keySet();
        Iterator iter = keys.iterator();
        while( iter.hasNext() ) {
            String fieldName = (String) iter.next();
            if( isFieldChecked( fieldName ) ) {
                MOMCMetadataFieldConfig fieldConfig = cfgMgr.configurationForField( fieldName );
                if( ! _didJustAddFieldsForKeywords( cfgMgr, fieldConfig, list ) ) {
                    list.add( fieldConfig );
                }
            }
        }
        return (MOMCMetadataFieldConfig[]) list.toArray( new MOMCMetadataFieldConfig[list.size()] );
    }
    
    
    /**
     * Each call makes a new list with a fresh model that reads the configurations as they are
     * then. A styling failure is printed, and the list is still returned without the style.
     */
    protected JList createFieldList() {
        JList retVal;
        
        retVal = new JList();
        retVal.setModel( new _ListModel( getMetadataConfigManager() ) );
        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath( "list.control.jlist" );
            style.addComponent( retVal );
        } catch( MOStyleException se ) {
            se.printStackTrace();
        }
        return retVal;
    }
    
    /**
     * The checkbox's current size has no tie to the row being acted on. So it is set to its
     * preferred size for the dispatch, to keep event coordinates inside its bounds, then restored
     * from _lastSize. Key events go through forceKeyEvent, which calls processKeyEvent directly
     * instead of the normal dispatch path.
     */
    protected void dispatchEventToRenderComponent( AWTEvent event, Component renderComp ) {
        renderComp.getSize( _lastSize );
        renderComp.setSize( renderComp.getPreferredSize() );
        if( event instanceof KeyEvent && renderComp instanceof _ListCellRenderer.CustomCheckBox ) {
            ((_ListCellRenderer.CustomCheckBox) renderComp).forceKeyEvent( (KeyEvent) event );
        } else {
            renderComp.dispatchEvent( event );
        }
        renderComp.setSize( _lastSize.width, _lastSize.height );
    }
    
    protected MOMCMetadataFieldConfig getFieldAtIndex( int index ) {
        MOMCMetadataFieldConfig retVal = null;
        return retVal;
    }
    
    /**
     * Forwards every key event to the checkbox for the row holding the lead selection, so keys the
     * checkbox reacts to toggle that row's field.
     */
    private class _KeyListener implements KeyListener {
        public void keyPressed( KeyEvent ke ) {
            _forwardEventToRendererComponent( ke );
        }
        
        public void keyReleased( KeyEvent ke ) {
            _forwardEventToRendererComponent( ke );
        }
        
        public void keyTyped( KeyEvent ke ) {
            _forwardEventToRendererComponent( ke );
        }
        
        private void _forwardEventToRendererComponent( KeyEvent ke ) {
            JList list = (JList) ke.getSource();
            if( list.isEnabled() ) {
                AbstractButton renderComp = ((_ListCellRenderer) list.getCellRenderer()).getCheckBox();
                int index = list.getLeadSelectionIndex(); // This is index of keyboard-selected row.
                // Guards against no lead row (-1) and against an index past the model's end.
                if( index >= 0 && index < list.getModel().getSize() ) {
                    ListModel model = list.getModel();
                    MOMCMetadataFieldConfig fieldConfig = (MOMCMetadataFieldConfig) model.getElementAt( index );
                    renderComp.setName( fieldConfig.fieldName() );
                    
                    // A copy whose source is the checkbox, because the action listener reads the
                    // field name from its event source.
                    KeyEvent compEvent = new KeyEvent( renderComp, ke.getID(), ke.getWhen(),
                            ke.getModifiersEx(), ke.getKeyCode(), ke.getKeyChar(),
                            ke.getKeyLocation() );
                    dispatchEventToRenderComponent( compEvent, renderComp );
                }
            }
        }
    }
    
    /**
     * One checkbox stamps every row. Each call reconfigures it from the row's field and from the
     * list's colours, font and enabled state.
     */
    private class _ListCellRenderer implements ListCellRenderer {
        private JCheckBox _checkbox;
        
        /**
         * Exposes processKeyEvent so replayed key events reach the checkbox's key handling
         * directly.
         */
        public class CustomCheckBox extends JCheckBox {
            public void forceKeyEvent( KeyEvent ke ) {
                processKeyEvent( ke );
            }
        }
        
        public JCheckBox getCheckBox() {
            if( _checkbox == null ) {
                _checkbox = new CustomCheckBox();
                // Opaque so the background set for selected and unselected rows is actually
                // painted.
                _checkbox.setOpaque( true );
            }
            return _checkbox;
        }
        
        public Component getListCellRendererComponent( JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus ) {
            JCheckBox checkbox = getCheckBox();
            Object item = value;
            // Values that are not field configurations keep the text, check and name left by the
            // previous row, since the checkbox is shared.
            if( item instanceof MOMCMetadataFieldConfig ) {
                MOMCMetadataFieldConfig fieldConfig = (MOMCMetadataFieldConfig) item;
                checkbox.setText( fieldConfig.displayName() );
                checkbox.setSelected( isFieldChecked( fieldConfig.fieldName() ) );
                // The name lets the action listener map a toggle back to this field.
                checkbox.setName( fieldConfig.fieldName() );
            }
            if( isSelected ) {
                checkbox.setForeground( list.getSelectionForeground() );
                checkbox.setBackground( list.getSelectionBackground() );
            } else {
                checkbox.setForeground( list.getForeground() );
                checkbox.setBackground( list.getBackground() );
            }
            checkbox.setFont( list.getFont() );
            checkbox.setEnabled( list.isEnabled() );
            return checkbox;
        }
    }
    
    /**
     * Holds the eligible editable fields taken once at construction. It fires no change events, so
     * the list does not show later configuration changes.
     */
    private class _ListModel extends AbstractListModel {
        private MOMCMetadataFieldConfig[] _items;
    
        public _ListModel( MOMCMetadataConfigManager cfgMgr ) {
            MOMCMetadataFieldConfig[] editable = cfgMgr.configurationsForEditableFields();
            // The TreeSet sorts case-insensitively by toString and drops any item that compares
            // equal to one already added, so two fields with the same text ignoring case keep only
            // the first.
            TreeSet set = new TreeSet( new _ItemComparator() );
            for( int i = 0;  i < editable.length;  ++i ) {
                MOMCMetadataFieldConfig fieldConfig = editable[i];
                if( isEligibleField( fieldConfig ) ) {
                    set.add( fieldConfig );
                }
            }
            _items = (MOMCMetadataFieldConfig[]) set.toArray( new MOMCMetadataFieldConfig[set.size()] );
        }
        
        public Object getElementAt( int index ) {
            return _items[index];
        }
        
        public int getSize() {
            return _items.length;
        }
        
        /**
        Default implementation checks to see if the given field qualifies
        to be in the list.
        */
        protected boolean isEligibleField( MOMCMetadataFieldConfig fieldConfig ) {
            // A null configuration, schema or search descriptor counts as eligible; only fields
            // whose descriptor reports taxonomy searchable are left out.
            boolean retVal;
            MOMCFieldSchemaInterface fieldSchema = null;
            MOMCFieldSearchDescriptorInterface searchDescriptor = null;
            
            retVal = true;
            if( fieldConfig != null ) {
                fieldSchema = fieldConfig.fieldSchema();
                if( fieldSchema != null ) {
                    searchDescriptor = fieldSchema.getSearchDescriptor();
                }
            }
            if( searchDescriptor != null ) {
                if( searchDescriptor.isTaxonomySearchable() ) {
                    retVal = false;
                }
            }
            return retVal;
        }
        
        private class _ItemComparator implements Comparator {
            /**
             * Two non-null items compare by lowercase toString, so "Title" and "title" give 0. Two
             * nulls give 0, and a null against a non-null gives -1 whichever side it is on.
             */
            public int compare( Object first, Object second ) {
                int retVal = -1;
                if( first != null && second != null ) {
                    String firstText = first.toString().toLowerCase();
                    String secondText = second.toString().toLowerCase();
                    retVal = firstText.compareTo( secondText );
                } else if( first == second ) {
                    retVal = 0;
                }
                return retVal;
            }
        }
    }
    
    /**
     * Forwards clicks, presses and releases to the checkbox after mapping the point to a row and
     * into that row's coordinates.
     */
    private class _MouseListener extends MouseAdapter {
        public void mouseClicked( MouseEvent me ) {
            _forwardEventToRendererComponent( me );
        }
        
        public void mousePressed( MouseEvent me ) {
            _forwardEventToRendererComponent( me );
        }
        
        public void mouseReleased( MouseEvent me ) {
            _forwardEventToRendererComponent( me );
        }
        
        private void _forwardEventToRendererComponent( MouseEvent me ) {
            JList list = (JList) me.getSource();
            if( list.isEnabled() ) {
                Insets insets = list.getInsets();
                _ListCellRenderer renderer = (_ListCellRenderer) list.getCellRenderer();
                JCheckBox checkBox = renderer.getCheckBox();
                AbstractButton renderComp = (AbstractButton) checkBox;
               
                // Every row is taken to be as tall as the checkbox's preferred height.
                Dimension prefSize = renderComp.getPreferredSize();
                Point loc = me.getPoint();
                loc.x -= insets.left;
                loc.y -= insets.top;
                // Points inside the top or left inset are ignored.
                if( loc.x >= 0 && loc.y >= 0 ) {
                    //1. Lookup the index of the item being touched.
                    int itemNum = loc.y / prefSize.height;
                    // Make the point relative to the touched row.
                    loc.y -= itemNum * prefSize.height;
                    // For example, with a top inset of 2 and rows 20 high, y=47 becomes 45, which
                    // is row 2 and 5 pixels into that row.
                    ListModel model = list.getModel();
                    if( itemNum < model.getSize() ) { // avoid bogus read outside the list
                        MOMCMetadataFieldConfig fieldConfig = (MOMCMetadataFieldConfig) model.getElementAt( itemNum );
                        renderComp.setName( fieldConfig.fieldName() );
                        // Sourced at the checkbox so its action listener sees the field name set
                        // just above.
                        MouseEvent compEvent = new MouseEvent( renderComp, me.getID(), me.getWhen(),
                                me.getModifiersEx(), loc.x, loc.y, me.getClickCount(),
                                me.isPopupTrigger(), me.getButton() );
                        dispatchEventToRenderComponent( compEvent, renderComp );
                    }
                }
            }
        }
    }
    
    private void _init() {
    }
    
    
    private void _addKeywordConfigurationToList( MOMCMetadataConfigManager cfgMgr, String fieldName, List list ) {
        // Names the manager does not resolve to a configuration are skipped.
        MOMCMetadataFieldConfig fieldConfig = cfgMgr.configurationForField( fieldName );
        if( fieldConfig != null ) {
            // Move the configuration to the end of the list so it appears only once.
            list.remove( fieldConfig );
            list.add( fieldConfig );
        }
    }
    
    /**
     * Returns true when the field is a keyword and the keyword set went in its place, telling the
     * caller not to add the field itself. The resolved names end up at the list's end in the order
     * written.
     */
    private boolean _didJustAddFieldsForKeywords( MOMCMetadataConfigManager cfgMgr, MOMCMetadataFieldConfig fieldConfig, List list ) {
        boolean retVal = false;
        if( fieldConfig.isKeyword() ) {
            // A keyword field stands for the whole set of keyword fields.
            _addKeywordConfigurationToList( cfgMgr, "ckey225", list );
            _addKeywordConfigurationToList( cfgMgr, "ckey1", list );
            _addKeywordConfigurationToList( cfgMgr, "ckey2", list );
            _addKeywordConfigurationToList( cfgMgr, "ckey3", list );
            _addKeywordConfigurationToList( cfgMgr, "ckey4", list );
            _addKeywordConfigurationToList( cfgMgr, "ckey5", list );
            _addKeywordConfigurationToList( cfgMgr, "ckey6", list );
            _addKeywordConfigurationToList( cfgMgr, "ckey7", list );
            _addKeywordConfigurationToList( cfgMgr, "ckey8", list );
            _addKeywordConfigurationToList( cfgMgr, "ckey9", list );
            retVal = true;
        }
        return retVal;
    }
    
    
    /**
     * Holds only TRUE values; unchecked fields are removed rather than set to FALSE.
     */
    private HashMap _checksByFieldName = new HashMap(); // key is field name, value is Boolean
    /**
     * Created on first use by getFieldListView; go through that accessor rather than reading this
     * field.
     */
    private JList _fieldList;
    /**
     * Scratch storage for the checkbox's size while an event is replayed at its preferred size.
     */
    private Dimension _lastSize = new Dimension(0,0);
}
