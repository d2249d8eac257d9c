package com.dalnefen.merlin.core.jni;

/**
 * The record set of a database browse (a query with no conditions beyond object types) on a
 * server that cannot fetch accurately by index, chosen by MOMerRecordSetFactory in place of
 * MOMerAccurateMsoDatabaseBrowseRecordSet. It keeps no anchor at the bottom record: positions
 * are counted from the record set size the server reports, as for any query record set.
 */
class MOMerDatabaseBrowseRecordSet
  extends MOMerQueryRecordSet
{
  public MOMerDatabaseBrowseRecordSet(
    MOMerConnection connection,
    MOMerRecordset bridgedRecordset,
    int orderByDirection,
    int recordSetType)
  {
    // Adds no behaviour of its own. Everything, including counting positions from the reported
    // record set size, comes from MOMerQueryRecordSet.
    super(connection, bridgedRecordset, orderByDirection, recordSetType);
  }
}// end of MOMerDatabaseBrowseRecordSet
