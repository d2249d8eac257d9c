package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.views.keyphrase.MOKeyPhraseListModelAdapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

// Loads taxonomy terms matching the filter string when the filterString property
// of a MOKeyPhraseListModelAdapter with a Taxonomy data source changes.
public class MOMCTaxonomyFilterPropertyChangeListener implements PropertyChangeListener {

    // Set as listener for filterString property of the MOKeyPhraseListModelAdapter filter string for picker panel
    public void propertyChange(PropertyChangeEvent changeEvent) {
        Object evtObject = changeEvent.getSource();
        if (!(evtObject instanceof MOKeyPhraseListModelAdapter)) {
            return;
        }

        // Only respond to filterString property changes
        String propName = changeEvent.getPropertyName();
        // Property names are compared without regard to case.
        if (propName.equalsIgnoreCase("filterString")) {
            MOKeyPhraseListModelAdapter listModelAdapter = (MOKeyPhraseListModelAdapter)evtObject;
            filterStringDidChange(listModelAdapter, (String)changeEvent.getNewValue());
        }
    }

    /**
     * An empty or null filter only resets the remembered filter to "" without loading anything.
     */
    protected void filterStringDidChange(MOKeyPhraseListModelAdapter listModel, String filterStr) {
        boolean doNotFilter = false;
        if (filterStr == null || filterStr.length() == 0) {
            doNotFilter = true;
        }
        else {
            Object dataSourceObj = listModel.getDataSource();
            if (dataSourceObj instanceof MOMCTaxonomyKeyPhraseDataSource) {

                    // Skip reloading when the filter string was only shortened
                    int lastFilterLen;
                    // Reloads unless the new filter is a strict prefix of the last loaded one. For
                    // example, "auto" after "autom" skips the reload, while "automo" after "autom"
                    // triggers one.
                    if (_lastFilterStr == null || (lastFilterLen = _lastFilterStr.length()) == 0 || 
                        (filterStr.length() >= lastFilterLen) || !_lastFilterStr.startsWith(filterStr)) {
 
                        MOMCTaxonomyKeyPhraseDataSource taxoDataSource = (MOMCTaxonomyKeyPhraseDataSource)dataSourceObj;
                        _lastFilterStr = filterStr;
                        taxoDataSource.loadItemsWithPrefix(filterStr);
                    }
                
            }
            // For a non-empty filter, returning here means the remembered filter changes only when
            // a load happens.
            return;
        }
        if (doNotFilter) {
            if (filterStr == null) {
                filterStr = "";
            }
            _lastFilterStr = filterStr;
        }

    }

    private String _lastFilterStr;
}
