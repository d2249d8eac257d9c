package com.dalnefen.merlin.core;

public interface MOMCSchemaManagerInterface extends MOMCSchemaInterface
{
    /**
     * Table names accepted by getSchemaForTableWithName.
     */
    public static final String ARCH1_TABLE = "arch1";
    public static final String PICUSE_TABLE = "picuse";
    public static final String COLLECTIONS_TABLE = "collections";
    public static final String MPREFS_TABLE = "mprefs";
    public static final String UITERMS_TABLE = "uiterms";
    public static final String SUBJECTS_TABLE = "subjects";
    public static final String JB_TABLE = "jb";
    public static final String PROJMEMBERS_TABLE = "projmembers";
    public static final String THES_TABLE = "thes";


    // ====------------------------------------------------------------------
    // ====------------------------------------------------------------------
    // Public Instance API
    // ====------------------------------------------------------------------
    // ====------------------------------------------------------------------

    /**
    * Return schemas for all the tables this object manages.
    *
    * @see #getSchemaForTableWithName(String)
    */
    public MOMCTableSchemaInterface[] getSchemasForAllTables();


    /**
    * Fetches the schema for a specified table name; see the
    * MOMCSchemaManagerInterface constants for possible values.
    */
    public MOMCTableSchemaInterface getSchemaForTableWithName( String tableName );
    
    
}
