package com.dalnefen.merlin.client.metadata;

import com.dalnefen.merlin.core.MOMCDate;

import java.util.Calendar;

public interface MOMCMetadataConstants {

/** Earliest date users are allowed to enter for a date field. **/
public final Calendar MIN_DATE = new MOMCDate(1753, 0, 1);

/**
 * The limit of the overall amount of information that can be used as an
 * undo action for the MetadataViewer.
 **/
public final int MAX_UNDO_DOC_LENGTH = 32000;

}
