package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryRecordSetInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.MOMCTrashRecordSetInterface;

/**
 *  Factory class to create instances of record sets.
 */
class  MOMerRecordSetFactory {



    /*======================================================================
      STATIC DATA MEMBERS 
      ======================================================================*/

    public static final int BROWSE_RECORDSET = 3;
    /**
     * These values select the record set class in createRecordSet; any other value, including
     * PROJECT_RECORDSET, produces a plain MOMerResultSet.
     */
    public static final int QUERY_RECORDSET = 0;
    public static final int PROJECT_RECORDSET = 1;
    public static final int TRASH_RECORDSET = 2;



    /*======================================================================
      CONSTRUCTORS
      ======================================================================*/

    /**
     *  Creates a new factory for use by objects dealing with the
     *  given connection.
     *
     *  @param connection The connection for which this factory will create record sets.
     */
    public  MOMerRecordSetFactory(MOMerConnection connection) {
        _init(connection);
    }



    /*======================================================================
      Attribute Access
      ======================================================================*/

    /**
     *  Returns the connection to which created record sets will be tied.
     */
    public  MOMerConnection  connection() {
        return  _connection;
    }


    /**
     *  Returns the server capabilities object used for the connection
     *  of this factory.  This method then simply does the appropriate
     *  typecast so you do not have to do it.
     *
     *  @return The MOMerServerCapabilities object for the server
     *          connected to the connection this factory was designed
     *          for.
     */
    public  MOMerServerCapabilities  serverCapabilities() {
        return  (MOMerServerCapabilities)connection().serverCapabilities();
    }



    /*======================================================================
      RECORD SET CREATION
      ======================================================================*/

    /**
     * Creates a query recordset with the default fetch direction.
     */
    public MOMCRecordSetInterface createRecordSet(MOMerRecordset recordset){
	// A fetch direction of 1 is the default used by this overload.
	return createRecordSet(recordset, 1, QUERY_RECORDSET);
    }

    /**
     * Alternate creation-method with fetchDirection.
     */
    public MOMCRecordSetInterface createRecordSet(MOMerRecordset recordset, int fetchDirection){
        return createRecordSet(recordset, fetchDirection, QUERY_RECORDSET);
    }

    /**
     * Creates a recordset of the given type.
     * @param recordsetType One of the factory's static member variables.
     */
    public MOMCRecordSetInterface createRecordSet(MOMerRecordset recordset, int fetchDirection, int recordsetType){
        if(recordsetType==BROWSE_RECORDSET){
            // Browse sets pick their class from the server capabilities, which are read on every
            // call.
            if(serverCapabilities().providesAcccurateFetchByIndex()){
                return new MOMerAccurateMsoDatabaseBrowseRecordSet
                    (connection(), recordset, fetchDirection, recordsetType);
            }else{
                return new MOMerDatabaseBrowseRecordSet
                    (connection(), recordset, fetchDirection, recordsetType);
            }
        }else if(recordsetType==TRASH_RECORDSET){
            return new MOMerTrashRecordSet
                (connection(), recordset, fetchDirection, recordsetType);
        }else if(recordsetType==QUERY_RECORDSET){
            return new MOMerQueryRecordSet
                (connection(), recordset, fetchDirection, recordsetType);
        }else{
            return new MOMerResultSet
                (connection(), recordset, fetchDirection, recordsetType);
        }
    }

    /**
     * Creates a recordset, wrapped in a container that will automatically
     * update the recordset as it changes.
     * 
     * @param rsUpdater The updater to register with the wrapped recordset.
     * 
     * @see #createRecordSet(com.dalnefen.merlin.core.jni.MOMerRecordset)
     */
    public MOMCRecordSetInterface createWrappedRecordSet(MOMerRecordset recordset, MOMerRecordSetUpdaterInterface rsUpdater){
        return _wrapRecordSet(this.createRecordSet(recordset), rsUpdater);
    }

    /**
     * Creates a recordset, wrapped in a container that will automatically
     * update the recordset as it changes.
     * 
     * @param rsUpdater The updater to register with the wrapped recordset.
     * 
     * @see #createRecordSet(com.dalnefen.merlin.core.jni.MOMerRecordset,int)
     */
    public MOMCRecordSetInterface createWrappedRecordSet(MOMerRecordset recordset, int fetchDirection, MOMerRecordSetUpdaterInterface rsUpdater){
        return _wrapRecordSet(this.createRecordSet(recordset, fetchDirection), rsUpdater);
    }

    /**
     * Creates a recordset, wrapped in a container that will automatically
     * update the recordset as it changes.
     * 
     * @param rsUpdater The updater to register with the wrapped recordset.
     * 
     * @see 
     *  #createRecordSet(com.dalnefen.merlin.core.jni.MOMerRecordset,
     *                   int,
     *                   int)
     */
    public MOMCRecordSetInterface 
    createWrappedRecordSet(MOMerRecordset recordset, 
			   int fetchDirection, 
			   int recordsetType, 
			   MOMerRecordSetUpdaterInterface rsUpdater){
        return _wrapRecordSet(this.createRecordSet(recordset, fetchDirection, recordsetType), rsUpdater);
    }




    /*======================================================================
      PRIVATE INTERFACE
      ======================================================================*/

    /*----------------------------------------------------------------------
      Initialization
      ----------------------------------------------------------------------*/

    /**
     *  Used to actually perform the initialization behind the constructor.
     */
    private  void  _init(MOMerConnection connection) {
        _connection         = connection;
    }


    /**
     *  Wraps the record set in the wrapper class matching its interface.
     */
    private  MOMCRecordSetInterface _wrapRecordSet(MOMCRecordSetInterface rs, MOMerRecordSetUpdaterInterface rsUpdater){
        MOMCRecordSetInterface retVal;
       // Query is checked before trash, so a record set that implements both interfaces gets the
       // query wrapper.
       if(MOMCQueryRecordSetInterface.class.isInstance(rs)){
           retVal = new MOMerQueryRecordSetWrapper(rs, rsUpdater);
       }else if(MOMCTrashRecordSetInterface.class.isInstance(rs)){
           retVal = new MOMerTrashRecordSetWrapper(rs, rsUpdater);
       }else{
           // Record sets that implement neither interface get the generic wrapper.
           retVal = new MOMerRecordSetWrapper(rs, rsUpdater);
       }
       return retVal;
    }



    /*======================================================================
      DATA MEMBERS 
      ======================================================================*/

    private       MOMerConnection                     _connection;
}
