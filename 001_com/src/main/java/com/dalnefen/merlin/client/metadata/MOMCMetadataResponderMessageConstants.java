package com.dalnefen.merlin.client.metadata;

//
// MOMCMetadataResponderMessageConstants - constants for metadata-based responder messages
// ---------------------------------------------------------------------------------------
// This class contains definitions for metadata-based responder message selectors applied
// to decorators of metadata-based objects.
//
//

public interface MOMCMetadataResponderMessageConstants {
    // Selectors for metadata response messages.  Responder messages are
    // sent to the object being decorated by the responder.

    String ADD_METADATA_GROUP_MESSAGE =
        "addMetadataGroup";
    /**
     * Selector strings are matched by value, so renaming one breaks existing senders.
     */
    String REMOVE_METADATA_ITEM_MESSAGE =
        "removeMetadataItem";

}
