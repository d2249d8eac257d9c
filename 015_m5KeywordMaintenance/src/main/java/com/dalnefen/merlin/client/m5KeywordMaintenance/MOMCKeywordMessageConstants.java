/*
 * Message name strings for printing keywords and saving them to a file.
 */
package com.dalnefen.merlin.client.m5KeywordMaintenance;

public interface MOMCKeywordMessageConstants {
  
  public static final String PRINT_KEYWORDS_MESSAGE = "printKeywords";
  public static final String SAVE_KEYWORDS_TO_FILE_MESSAGE =
    "saveKeywordsToFile";

}
