/*
 * A key-phrase node that keeps the taxonomy tag it was built from and carries an "accepted"
 * attribute. Its display text is the tag's getTag(), or text supplied through the three-argument
 * constructor, while its key phrase is always the tag's getTag(). The accepted flag is read from
 * the tag's payload at construction and updated later through changeAccepted.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.merlin.core.MOMCPersonTaxonomyTagInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagAcceptedPayloadInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;
import com.dalnefen.views.keyphrase.hierarchy.MODefaultKeyPhraseHierarchyNode;
import com.dalnefen.views.keyphrase.hierarchy.MOKeyPhraseHierarchyNodeInterface;

import java.util.Map;

public class MOMCTaxonomyKeyPhraseHierarchyNode extends MODefaultKeyPhraseHierarchyNode
    implements MOMCTaxonomyConstants {

    public MOMCTaxonomyKeyPhraseHierarchyNode(
        MOKeyPhraseHierarchyNodeInterface parent,
        MOMCTaxonomyTagInterface taxonomyTag) {

        super(parent, taxonomyTag.getTag());
        _init(taxonomyTag);
    }



    public MOMCTaxonomyKeyPhraseHierarchyNode(
        MOKeyPhraseHierarchyNodeInterface parent, MOMCTaxonomyTagInterface taxonomyTag,
        String tagText) {

        super(parent, tagText);
        _init(taxonomyTag);
    }



    public MOMCTaxonomyTagInterface getTaxonomyTag() {
        return _tag;
    }


    public String getHierarchyNodeKeyPhrase() {
        return getTaxonomyTag().getTag();
    }


    /**
     * Person tags report their toString() text, which matches the display text the data source
     * gives them; other tags use the inherited value.
     */
    public String getKeyPhraseString() {
        MOMCTaxonomyTagInterface tag = getTaxonomyTag();
        if (tag instanceof MOMCPersonTaxonomyTagInterface) {
            return tag.toString();
        }

        return super.getKeyPhraseString();
    }


    /**
     * Writes into the map returned by getKeyPhraseAttributes, so that map must accept puts; the
     * data source calls this when a tag's accepted state changes.
     */
    public void changeAccepted(boolean isAccepted) {
        Map attrs = getKeyPhraseAttributes();
        attrs.put("accepted", isAccepted? Boolean.TRUE : Boolean.FALSE);
    }



    /**
     * A payload without an accepted flag, null included, leaves the node marked not accepted.
     */
    private void _init(MOMCTaxonomyTagInterface taxonomyTag) {
        _tag = taxonomyTag;

        boolean isAccepted = false;
        Object payload = taxonomyTag.getPayload();
        if (payload instanceof MOMCTaxonomyTagAcceptedPayloadInterface) {
            isAccepted = ((MOMCTaxonomyTagAcceptedPayloadInterface)payload).isAccepted();
        }
        changeAccepted(isAccepted);
    }



    private MOMCTaxonomyTagInterface _tag;
}
