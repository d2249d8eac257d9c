package com.dalnefen.merlin.client.metadata;

import com.dalnefen.merlin.client.kernel.MOMCNotificationConstants;

//
// MOMCMetadataNotificationConstants
// ----------------------------
// Provides constants used for MOUINotificationCenter notifications that
// are relevant to MOMCMetadataObjects and MOMCMetadataConfigs.
//
//

public interface MOMCMetadataNotificationConstants extends MOMCNotificationConstants {
    /**
     * Notification name posted when metadata configuration changes; observers must match this
     * exact string.
     */
    String nMetadataConfigurationDidChange =
        "metadataConfigurationDidChange";

}
