/*
 * Reacts to insertions and attribute changes in a MOKeyPhraseEditorDocument by walking the leaf
 * elements that the edited range covers. For each key phrase atom with a non-empty phrase string,
 * it asks the taxonomy data source to load items with that phrase as prefix. Events from other
 * document types, and all removals, are ignored.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.views.keyphrase.MOKeyPhraseAtomInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseDataInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseEditorDocument;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.Element;

// Loads taxonomy terms for key phrases inserted or changed in a key phrase editor document
public class MOMCTaxonomyEntryDocumentListener implements DocumentListener {

    public MOMCTaxonomyEntryDocumentListener(MOMCTaxonomyKeyPhraseDataSource dataSource) {
        _dataSource = dataSource;
    }

    public MOMCTaxonomyKeyPhraseDataSource getDataSource() {
        return _dataSource;
    }

    public void insertUpdate(DocumentEvent e) {
        taxonomyPhraseChanged(e);
    }

    public void removeUpdate(DocumentEvent e) {
        // Removals are ignored
    }

    public void changedUpdate(DocumentEvent e) {
        taxonomyPhraseChanged(e);
    }

    protected void taxonomyPhraseChanged(DocumentEvent evt) {
        Document doc = evt.getDocument();
        if (!(doc instanceof MOKeyPhraseEditorDocument))
            return ;
        MOKeyPhraseEditorDocument taxoDoc = (MOKeyPhraseEditorDocument)doc;

        // The walk covers offset up to offset plus length. For an insert at 5 of length 10 it
        // starts with the leaf at offset 5 and moves leaf by leaf until one ends at or past 15.
        int startOffset = evt.getOffset();
        int length = evt.getLength();
        int endOffset = startOffset + length;
        int curOffset = startOffset;
        MOKeyPhraseAtomInterface phraseAtom;
        Element lastLeaf = null;
        while (curOffset < endOffset) {
            Element leaf = taxoDoc.getLeafElementForOffset(curOffset);
            // Getting the same leaf twice means curOffset did not move past its end. Stopping the
            // whole walk here keeps the loop from spinning on that leaf.
            if (leaf == lastLeaf)
                return ;  // Bail if no more leaf nodes to process
            if (leaf instanceof MOKeyPhraseAtomInterface) {
                phraseAtom = (MOKeyPhraseAtomInterface)leaf;
                MOKeyPhraseDataInterface kpData = phraseAtom.getKeyPhraseData();
                String keyPhrase = kpData.getKeyPhraseString();
                // Null or empty phrase strings start no load.
                if (keyPhrase != null && keyPhrase.length() > 0) {
                    MOMCTaxonomyKeyPhraseDataSource dataSource = getDataSource();
                    dataSource.loadItemsWithPrefix(keyPhrase);
                }
            }
            curOffset = leaf.getEndOffset(); // Always forward a step after obtaining info for the current edit (changed) node
            lastLeaf = leaf;
        }

    }

    private MOMCTaxonomyKeyPhraseDataSource _dataSource;
}
