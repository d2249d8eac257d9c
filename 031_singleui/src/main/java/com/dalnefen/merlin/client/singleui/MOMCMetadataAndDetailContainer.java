/*
 * Builds an adjustable two-slot rack that holds a metadata container and a detail container, each
 * created on first access and given its own name. Construction stores the realm, sets the
 * adjustment direction, adds both children, then names the rack and applies the user's
 * preferences. Focus requests on the rack are passed on to the detail container.
 */
package com.dalnefen.merlin.client.singleui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCMetadataContainer;
import com.dalnefen.views.MOAdjustableViewRack;
import com.dalnefen.views.MOViewRackableAdapter;

import java.awt.Component;

import javax.swing.JComponent;

public class MOMCMetadataAndDetailContainer extends MOAdjustableViewRack {
	//*********************************************************************
	// Constructors
	//*********************************************************************
	public MOMCMetadataAndDetailContainer(MOUIRealm realm, int adjustmentDirection) {
		super(realm.resourceManager());
		_init(realm, adjustmentDirection);
	}
	
	//*********************************************************************
	// Accessors
	//*********************************************************************
	public MOUIRealm uiRealm() {
		return _realm;
	}
	
	public MOMCMetadataContainer metadataContainer() {
		// Created on first call; the constructor's addDefaultComponents makes that call, so later
		// calls return the instance already placed in the rack.
		if (_metadataContainer == null) {
			_metadataContainer = new MOMCMetadataContainer(uiRealm());
			_metadataContainer.setName("metadata");
		}
		return _metadataContainer;
	}
	
	public MOMCDetailContainer detailContainer() {
		if (_detailContainer == null) {
			_detailContainer = new MOMCDetailContainer(uiRealm());
			_detailContainer.setName("detail");
		}
		return _detailContainer;
	}

	//*********************************************************************
	// implementation
	//*********************************************************************
	public void requestFocus() {
		// Focus goes to the detail view rather than to the rack itself.
		Component comp = detailContainer();
		if (comp != null) 
			comp.requestFocus();
	}
	
	protected void addDefaultComponents() {
		MOMCMetadataContainer container = metadataContainer();
		// Metadata takes rack position 0 and detail takes position 1.
		this.add(container, new MOViewRackableAdapter(container, 0, true));
		JComponent comp = detailContainer();
		this.add(comp, new MOViewRackableAdapter(comp, 1, false));
	}
	
	//*********************************************************************
	// Implementation
	//*********************************************************************
	private void _init(MOUIRealm realm, int adjustmentDirection) {
		// The realm must be stored before addDefaultComponents runs, because the lazy getters pass
		// uiRealm() to the containers they create.
		_realm = realm;
		this.setAdjustmentDirection(adjustmentDirection);
		this.setBackground(null);
		addDefaultComponents();
		setName("singleui_MetadataAndDetail");
		setPreferences(realm.preferencesManager().userPreferences());
	}
	
	//*********************************************************************
	// attributes
	//*********************************************************************
	private MOUIRealm _realm;
	private MOMCMetadataContainer _metadataContainer;
	private MOMCDetailContainer _detailContainer;
}
