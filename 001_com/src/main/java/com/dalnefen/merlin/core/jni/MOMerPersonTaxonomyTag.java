/*
 * Taxonomy tag for a person that keeps a modifier beside the person name. The name is split at its
 * last "-[" when it is set, and toString joins the parts back as person-[modifier]. That string
 * serves as the tag's identifier and, lowercased, as its key.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCPersonTaxonomyTagInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;

public class MOMerPersonTaxonomyTag extends MOMerTaxonomyTag implements MOMCPersonTaxonomyTagInterface {

    public MOMerPersonTaxonomyTag(MOMerAbstractTaxonomyHierarchy hierarchy) {
        super(hierarchy);
    }

    public MOMerPersonTaxonomyTag(MOMerAbstractTaxonomyHierarchy hierarchy, String tagName,
                                  MOMCTaxonomyTagInterface parent, boolean allowsChildren)
    {
        super (hierarchy, tagName, parent, allowsChildren);
    }

    @Override
    public String getModifier() {
        return _modifier;
    }

    public void setModifier(String modifier)
    {
        _modifier = modifier;
    }

    @Override
    public String toString() {
        String person = getTag();
        if (person == null) {
            person = "";
        }
        String modifier = getModifier();
        // A missing or empty modifier gives just the person, for example "Smith".
        if ((modifier == null) || (modifier.length() == 0))
            return person;
        // A bare modifier is wrapped, so "Smith" with "Jr" gives "Smith-[Jr]". One already
        // starting with "[" is used as is.
        if (! modifier.startsWith("[")) {
            modifier = '[' + modifier + ']';
        }
        return person +  "-" +  modifier;
    }

    @Override
    protected String getIdentifierString(MOMCTaxonomyTagInterface tag) {
        return tag.toString();
    }

    //
    // Get rid of any modifier text that might be in tagName, remember it and continue on
    //
    @Override
    protected void setTagName(String tagName)
    {
        if (tagName != null) {
            // The modifier is stored before the base name is passed on: "Smith-[Jr]" stores "[Jr]"
            // and passes "Smith". A name without "-[" leaves the stored modifier unchanged.
            int modIndex = tagName.lastIndexOf("-[");
            if (modIndex >= 0) {
                String mod = tagName.substring(modIndex + 1);
                setModifier(mod);
                tagName = tagName.substring(0, modIndex);
            }
        }
        super.setTagName(tagName);
    }

    @Override
    protected String getKeyForTag(MOMCTaxonomyTagInterface tag) {
        // Lowercasing makes keys ignore case, so "Smith-[Jr]" and "smith-[jr]" share one key.
        return tag.toString().toLowerCase();
    }

    private String _modifier;
}
