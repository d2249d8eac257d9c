/*
 * Keeps one key phrase picker for each taxonomy editor controller and shows each picker as a tab
 * in the taxonomy preferences view, titled with the controller's field display name. Adding a
 * controller builds a picker on its data source, wires selection and filter listeners, and applies
 * admin and edit modes from the connection privileges. Clearing removes every tab and map entry.
 * The lazily made map from controller to picker is the state that add and clear share. The
 * constructor creates the pane that owns the view, so getTaxonomyPreferencesView works from the
 * first add.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseDataSourceInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseListModelAdapter;
import com.dalnefen.views.keyphrase.MOKeyPhrasePickerController;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JList;
import javax.swing.ListModel;

public class MOMCTaxonomyPreferencesController extends MOUIRealmOwner
{ // MOMCTaxonomyPreferencesController

    private MOMCConnectionInterface _connection;
    /**
     * Maps each MOMCTaxonomyEditorController to its MOKeyPhrasePickerController; it is created
     * lazily, so read it only through getEditorsByEditorControllers.
     */
    private Map _editors;
    private MOMCTaxonomyPreferencesPane _prefsPane;

    public MOMCTaxonomyPreferencesController( MOUIRealm uiRealm, MOMCConnectionInterface connection )
    {
        super( uiRealm );

        _init( connection );
    }

    public MOMCConnectionInterface connection()
    {
        return _connection;
    }

    public MOMCTaxonomyPreferencesPane getTaxonomyPreferencesPane()
    {
        return _prefsPane;
    }
    
    public MOMCTaxonomyPreferencesView getTaxonomyPreferencesView()
    {
    	// The cast holds as long as the pane's createPrefsPanel returns a
    	// MOMCTaxonomyPreferencesView, as it does in MOMCTaxonomyPreferencesPane.
    	return (MOMCTaxonomyPreferencesView) getTaxonomyPreferencesPane().getPanel();
    }

    public void clearTaxonomyEditorControllers()
    {
		Map editors = getEditorsByEditorControllers();
		// Keys are copied to an array first, so entries can be removed inside the loop without a
		// ConcurrentModificationException.
		MOMCTaxonomyEditorController[] keys = (MOMCTaxonomyEditorController[])editors.keySet().toArray( new MOMCTaxonomyEditorController[ 0 ] );
		
		for ( int i = 0; i < keys.length; i++ )
		{
			MOMCTaxonomyEditorController editorController = keys[ i ];
			MOKeyPhrasePickerController pickerPanelController = (MOKeyPhrasePickerController) editors.get( editorController );
			
			// Update the tabbed pane
			getTaxonomyPreferencesView().removeEditorTab( editorController.getFieldConfig().displayName() );
			
			// Tabs are removed by display name; if two controllers share a name, each removal
			// takes the first tab with that title.
			editors.remove( editorController );
		}
    }

    public void addTaxonomyEditorController( MOMCTaxonomyEditorController editorController )
    {
        if ( editorController == null )
        {
            return;
        }

		Map editors = getEditorsByEditorControllers();
		// A controller already in the map is ignored, so adding it twice still gives one tab;
		// sameness follows the controller's equals and hashCode.
		if ( editors.get( editorController ) != null)
		{
			return;
        }
        
        // Create the picker controller
        MOKeyPhrasePickerController pickerPanelController = createPickerController( editorController.getKeyPhraseDataSource() );
        
		// The map entry is made before the tab is added, so the tab and the entry share one
		// picker.
		editors.put( editorController, pickerPanelController );
        
        // Update the tabbed pane
		getTaxonomyPreferencesView().addEditorTab( editorController.getFieldConfig().displayName(), pickerPanelController.getPickerPanel() );
    }

    protected MOKeyPhrasePickerController createPickerController( MOKeyPhraseDataSourceInterface dataSource )
    {
        MOKeyPhrasePickerController pickerPanelController = new MOKeyPhrasePickerController( uiRealm(), null );
        pickerPanelController.setDataSource( dataSource );
        
        JList list = pickerPanelController.getPickerPanel().getItemList();
        // The data source must be a MOMCTaxonomyKeyPhraseDataSource, or this cast throws
        // ClassCastException.
        list.addListSelectionListener( new MOMCTaxonomyListSelectionListener( (MOMCTaxonomyKeyPhraseDataSource) dataSource ) );
        ListModel model = list.getModel();
        
        if (model instanceof MOKeyPhraseListModelAdapter) 
        {
        	((MOKeyPhraseListModelAdapter)model).addPropertyChangeListener(new MOMCTaxonomyFilterPropertyChangeListener());
        }
        
        // Enhance the picker controller with M5 specific stuff
        MOMCTaxonomyPickerEnhancementController enhancementController = new MOMCTaxonomyPickerEnhancementController( uiRealm(), pickerPanelController, -2 );
        // The modes reflect the privileges at the time the picker is built, not later changes.
        enhancementController.setAdminMode( isAdministrator() );
        enhancementController.setUserEditableMode( isUserEditable() );
        
        return pickerPanelController;
    }
    
    protected Map getEditorsByEditorControllers()
    {
    	if ( _editors == null )
    	{
    		// Initial capacity 8; the map grows when more controllers are added.
    		_editors = new HashMap( 8 );
    	}
    	
		return _editors;
    }

    protected boolean isAdministrator()
    {
        return connection().privileges().isAdministrator();
    }

    protected boolean isUserEditable()
    {
        return connection().privileges().canEdit();
    }

    protected void setTaxonomyPreferencesPane( MOMCTaxonomyPreferencesPane pane )
    {
        _prefsPane = pane;
    }

    private void _init( MOMCConnectionInterface connection )
    {
        _connection = connection;

        // Passing this lets the pane reach back to its controller; the pane exists before any tab
        // is added.
        setTaxonomyPreferencesPane( new MOMCTaxonomyPreferencesPane( uiRealm(), connection, this ) );
    }

} // MOMCTaxonomyPreferencesController
