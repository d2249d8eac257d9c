/*
 * Names the database fields that the core layer treats as administrative, as string constants
 * grouped into arrays: every known administrative field, those that hold user names, those that
 * may be written, and picture-use fields mirrored in archive #1. Interface fields are implicitly
 * public static final, but the arrays themselves stay mutable, so each array is one shared
 * instance seen by every class that reads it.
 */
package com.dalnefen.merlin.core.jni;

import java.util.Arrays;
import java.util.Collection;

/**
 * A list of field names associated with internal administrative fields.
 */
interface MOMerAdministrativeFieldConstants
{
  public static final String ARCHIVEDDT_FIELD = "archiveddt";
  
  /**
   * Listed in USERNAME_FIELDS but not in ALL_ADMINISTRATIVE_FIELDS.
   */
  public static final String ARCHIVIST_FIELD = "archivist";
  
  public static final String BITFLAGS_FIELD = "bitflags";
 
  public static final String BLOCK_FIELD = "block";
 
  /**
   * Like the other underscore-prefixed names here, this value appears in none of the arrays below.
   */
  public static final String BLOCKS_FIELD = "_blocks";
  
  /**
   * MOMerAccurateMsoDatabaseBrowseRecordSet requests only this field when it locates the bottom of
   * a record set, which keeps that one-record fetch light.
   */
  public static final String CIMAGEID_FIELD = "cimageid";
  
  public static final String COBJET205_FIELD = "cobject205";

  public static final String CORRECTED_FIELD = "corrected";

  public static final String CORRECTION_FIELD = "correction";
  
  public static final String CROPFLAG_FIELD = "cropflag";
  
  public static final String CROPSPEC_FIELD = "cropspec";
  
  public static final String DATATYPE_FIELD = "datatype";
  
  public static final String FIELD_FIELD = "field";
  
  public static final String FIELDMETA_FIELD = "_fieldmeta";
  
  public static final String HEADCD_FIELD = "headcd";
  
  public static final String HIRES_FIELD = "hires";
  
  public static final String LASTEDITOR_FIELD = "lasteditor";
  
  public static final String LASTEDTIME_FIELD = "lastedtime";
  
  public static final String LIBRARIAN_FIELD = "librarian";

  public static final String LINES330_FIELD = "lines330";
  
  public static final String LOCKDATE_FIELD = "lockdate";
  
  public static final String LOCKEDBY_FIELD = "lockedby";
 
  public static final String MATCHHITS_FIELD = "_matchhits";
  
  public static final String MATCHRANGES_FIELD = "_matchranges";

  public static final String MUSEAGE_FIELD = "museage";

  public static final String OUTTIMEDAT_FIELD = "outtimedat";
  
  public static final String OUTDATE_FIELD = "outdate";
  
  public static final String PERSON_FIELD = "person";

  public static final String PIXELS320_FIELD = "pixels320";
  
  public static final String PROXYURL_FIELD = "proxyurl";
  
  public static final String PROXYURLHTTP_FIELD = "proxyurlhttp";
 
  public static final String PUBDATE_FIELD = "pubdate";
  
  public static final String REF2103_FIELD = "ref2103";
 
  public static final String REVCOUNT_FIELD = "revcount";
  
  public static final String SCROUNGEID_FIELD = "scroungeid";
  
  public static final String SUBJDATE_FIELD = "_subjdate";
  
  /**
   * The day, month and year parts are separate fields, and none of them is in the arrays below.
   */
  public static final String SUBJDAY_FIELD = "subjday";
  public static final String SUBJMONTH_FIELD = "subjmonth";
  public static final String SUBJYEAR_FIELD = "subjyear";

  public static final String TAXONMY_FIELD = "taxonomy";
  
  public static final String THUMBWEB_FIELD = "thumbweb";
 
  public static final String THUMB512_FIELD = "thumb512";
  
  /* special sets of fields ***************************************************/
  public static final String[] ALL_ADMINISTRATIVE_FIELDS= {
    BITFLAGS_FIELD,
    CIMAGEID_FIELD,
    COBJET205_FIELD,
    CORRECTED_FIELD,
    CROPSPEC_FIELD,
    DATATYPE_FIELD,

    HIRES_FIELD,
    LINES330_FIELD,
    LOCKDATE_FIELD,
    LOCKEDBY_FIELD,
    MUSEAGE_FIELD,
    PERSON_FIELD,
    PIXELS320_FIELD,
    REF2103_FIELD,
    REVCOUNT_FIELD,
    TAXONMY_FIELD,
    THUMBWEB_FIELD,
    THUMB512_FIELD
  };
  /**
   * Arrays.asList gives a fixed-size list backed by the array above, so add or remove throws
   * UnsupportedOperationException, and any element written into that array shows through here.
   */
  public static final Collection ALL_ADMINISTRATIVE_FIELDS_COLLECTION=
                                      Arrays.asList(ALL_ADMINISTRATIVE_FIELDS);
  /**
   * Fields that hold user names.
   */
  public static final String[] USERNAME_FIELDS= {
  	ARCHIVIST_FIELD,
  	LASTEDITOR_FIELD
  };
  
  /**
   * Includes CROPFLAG_FIELD, which ALL_ADMINISTRATIVE_FIELDS and its collection do not, so
   * membership in one list does not imply membership in the other.
   */
  public static final String[] WRITABLE_ADMINISTRATIVE_FIELDS= {
    BITFLAGS_FIELD,
    COBJET205_FIELD,
    CORRECTED_FIELD,
    CROPSPEC_FIELD,
    CROPFLAG_FIELD,
    MUSEAGE_FIELD,
    LOCKDATE_FIELD,
    LOCKEDBY_FIELD,
    PERSON_FIELD,
    REVCOUNT_FIELD,
    TAXONMY_FIELD
  };


  /**
   * Picture-use field names; all of them except PRINTWHEN_FIELD are gathered in
   * PICUSE_MIRRORED_IN_ARCH1_FIELDS.
   */
  public static final String EDITION_FIELD= "edition";
  
  public static final String PAGE_FIELD= "page";
  public static final String PRINTWHEN_FIELD= "printwhen";
  
  public static final String PUBLICATION_FIELD= "publication";
  
  public static final String SECTION_FIELD= "section";
  
  public static final String ZONE_FIELD= "zone";
  
  
  /**
   * Picture use fields that are mirrored in administrative archive #1.
   */
  public static final String[] PICUSE_MIRRORED_IN_ARCH1_FIELDS= {
    PAGE_FIELD,
    SECTION_FIELD,
    EDITION_FIELD,
    ZONE_FIELD,
    PUBLICATION_FIELD
  };

}// end of MOMerAdministrativeFieldConstants
