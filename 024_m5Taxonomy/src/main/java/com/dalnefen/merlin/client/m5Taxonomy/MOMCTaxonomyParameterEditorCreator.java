/*
 * Builds the Swing value editor for a parameter. When the taxonomy resources return an editor
 * controller for the parameter's name, it wires a key phrase editor to that controller's data
 * source; otherwise it hands the parameter to the optional parent creator. The wiring attaches
 * document and list-selection listeners that share the taxonomy data source, forces upper-case
 * text in the editor document, and sets admin and edit modes on a picker enhancement from the
 * connection privileges of the UI realm. The resources are fixed at construction, and the parent
 * creator can be set at any time before editors are requested.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseEditorController;
import com.dalnefen.views.keyphrase.MOKeyPhraseEditorDocument;
import com.dalnefen.views.keyphrase.MOKeyPhraseListModelAdapter;
import com.dalnefen.views.parameter.MOParameterInterface;
import com.dalnefen.views.parameter.MOParameterValueEditorCreatorInterface;
import com.dalnefen.views.parameter.MOParameterValueEditorKeyPhrase;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.Document;

public class MOMCTaxonomyParameterEditorCreator extends MOUIRealmOwner implements
	MOParameterValueEditorCreatorInterface
{ // MOMCTaxonomyParameterEditorCreator
   
   /**
    * Fallback creator for parameters whose name has no taxonomy controller; may be null, in which
    * case such parameters get no editor.
    */
   private MOParameterValueEditorCreatorInterface _parent;
   /**
    * Set once by _init; createValueEditorForParameter calls it without a null check, so it must be
    * non-null before any editor is requested.
    */
   private MOMCTaxonomyResourcesInterface _resources;
    
    public MOMCTaxonomyParameterEditorCreator( MOUIRealm uiRealm, MOMCTaxonomyResourcesInterface resources )
    {
    	super( uiRealm );
        
        _init(resources);
    }
    
    public MOMCTaxonomyResourcesInterface getTaxonomyResources() 
    {
    	return _resources;
    }
    
    public MOParameterValueEditorCreatorInterface getParentCreator() 
    {
    	return _parent;
    }
    
    public void setParentCreator( MOParameterValueEditorCreatorInterface creator )
    {
    	_parent = creator;
    }
    
    /**
     * @see com.dalnefen.views.parameter.MOParameterValueEditorCreatorInterface#createValueEditorForParameter(com.dalnefen.views.parameter.MOParameterInterface)
     */
    public JComponent createValueEditorForParameter( MOParameterInterface parameter )
    {
        // A null parameter is looked up with a null field name, so the resources' answer for null
        // decides between a taxonomy editor and the parent.
        String field = null;
        
        if ( parameter != null )
        {
        	field = parameter.getName();
        }
        
        MOMCTaxonomyResourcesInterface resources = getTaxonomyResources();
        // Lookup is by parameter name only, so parameters with the same name get editors bound to
        // the same controller.
        MOMCTaxonomyEditorController controller = resources.getTaxonomyEditorControllerForField( field );
        
        if ( controller != null )
        {
            return createKeyPhraseEditorWithParameterController( controller, parameter );
        }
        else
        {
            MOParameterValueEditorCreatorInterface parent = getParentCreator();
            
            if ( parent != null )
            {
            	return parent.createValueEditorForParameter( parameter );
            }
        }
        // Reached only when no controller matched and no parent creator is set.
        return null;
    }
    
    // Create a key phrase editor component for the parameter.
    public JComponent createKeyPhraseEditorWithParameterController( MOMCTaxonomyEditorController controller, MOParameterInterface parameter )
    {
        MOParameterValueEditorKeyPhrase valueEditor = new MOParameterValueEditorKeyPhrase( uiRealm(), parameter );
        MOKeyPhraseEditorController editorController = valueEditor.getKeyPhraseEditorController();
        
        // This document is cast to MOKeyPhraseEditorDocument further down to force upper case, so
        // the editor component must supply that document type.
        Document doc       = editorController.getKeyPhraseEditorComponent().getKeyPhraseEditor().getDocument();
        // The data source must be a MOMCTaxonomyKeyPhraseDataSource; any other type throws
        // ClassCastException here, before any listener is attached.
        MOMCTaxonomyKeyPhraseDataSource dataSource = (MOMCTaxonomyKeyPhraseDataSource) controller.getKeyPhraseDataSource();
        doc.addDocumentListener( new MOMCTaxonomyEntryDocumentListener( dataSource ) );
        ((MOKeyPhraseEditorDocument) doc).setTextCase( MOKeyPhraseEditorDocument.UPPER_TEXT_CASE_CODE );
        // The editor reads phrases from the same source the document listener and the list
        // listener below use, so all three stay on one data source.
        editorController.setDataSource( controller.getKeyPhraseDataSource() );
        
        JList list      = editorController.getPickerPanelController().getPickerPanel().getItemList();
        list.addListSelectionListener( new MOMCTaxonomyListSelectionListener( dataSource ) );
        ListModel model = list.getModel();
        
        // The filter listener is added only when the list model is the key phrase adapter; other
        // models get no filter listener.
        if (model instanceof MOKeyPhraseListModelAdapter) 
        {
        	((MOKeyPhraseListModelAdapter)model).addPropertyChangeListener(new MOMCTaxonomyFilterPropertyChangeListener());
        }
        
        // Enhance the picker controller with M5 specific stuff
        MOMCTaxonomyPickerEnhancementController enhancementController = new MOMCTaxonomyPickerEnhancementController( uiRealm(), editorController.getPickerPanelController() );
        // Privileges are read at the moment each editor is built, so a later change in privileges
        // affects only editors created afterwards.
        enhancementController.setAdminMode( isAdministrator() );
        enhancementController.setUserEditableMode( isUserEditable() );
         
        // The enhancement controller is only a local here; the caller receives just the value
        // editor.
        return valueEditor;
    }
	
	/**
	 * Looks up the doc realm for this object's UI realm on every call; both privilege checks below
	 * go through this lookup.
	 */
	protected MOMCConnectionInterface connection()
	{
	    MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm( uiRealm() );
	    return docRealm.connection();
	}

	protected boolean isAdministrator()
	{
		return connection().privileges().isAdministrator();
	}
	
	protected boolean isUserEditable() 
    {
        return connection().privileges().canEdit();
    }
    
    private void _init( MOMCTaxonomyResourcesInterface resources )
    {
    	_resources = resources;
    }
    
} // MOMCTaxonomyParameterEditorCreator
