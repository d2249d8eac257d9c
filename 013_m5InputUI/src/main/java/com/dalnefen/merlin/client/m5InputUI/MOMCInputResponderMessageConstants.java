package com.dalnefen.merlin.client.m5InputUI;

/**
 * Message names for sending or replacing files and folders on a Merlin server.
 */
public interface MOMCInputResponderMessageConstants {

    /**
     * These strings are message names, so any sender and receiver must use the exact same text.
     */
    String SEND_FILE_TO_MERLIN_MESSAGE = "sendFileToMerlin";
    String REPLACE_FILE_MESSAGE = "replaceFile";
    String SEND_FOLDER_TO_MERLIN_MESSAGE = "sendFolderToMerlin";
    String REPLACE_FOLDER_MESSAGE = "replaceFolder";
    
}
