package com.dalnefen.merlin.client.metadata;

/** This interface is implemented by field editors that have special needs
 *  regarding their field label display.
 */
public interface MOMCMetadataFieldEditorLabelRequirementsInterface
{
    /** Indicates whether label should always display.  The label will always
     *  display if this method returns true and the label is not empty.
     */
    public boolean shouldAlwaysDisplayLabel();
}
