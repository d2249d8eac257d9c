package com.dalnefen.merlin.client.metadata;

//
// MOMCMetadataViewOptionsInterface - preferences for viewing metadata-based objects
// ----------------------------------------------------------------------------------
// This interface is used to convey display preferences relating to metadata-based
// objects.
//
//

public interface MOMCMetadataViewOptionsInterface {

    /**
     * True when metadata field names should be shown in lowercase.
     */
    boolean shouldUseLowerCaseDisplayNames();

}
