package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCRecordListInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.util.MOMandatoryLinefeedInputStream;
import com.dalnefen.util.MOMarkupReader;
import com.dalnefen.util.MOMerMLInputStream;
import com.dalnefen.util.MONormalizeEOLInputStream;
import com.dalnefen.util.MOTextSubstitutionInputStream;
import com.dalnefen.util.MOTimeProfiler;
import com.dalnefen.util.MOUnprintableReplacementInputStream;
import com.dalnefen.util.MOUtf8To7BitInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.text.BadLocationException;

/**
 *  MOMerRecordList instances represent lists of MOMerRecord objects.
 *  MOMerRecordList is an internal helper class used by MOMerResultSet
 *  to encapsulate a list of records.
 *  It manages the life cycle of the MOMerRecord objects it creates
 *  to prevent duplicate instances of records.
 *  Clients should use instances of MOMerResultSet directly instead
 *  of using instances of MOMerRecordList.
 */
class MOMerRecordList extends MOMerMLList implements MOMCRecordListInterface, MOMerAdministrativeFieldConstants  {

    /*======================================================================
      STATIC DATA MEMBERS 
      ======================================================================*/


    /**
     * Keyword for the key mapping to the CIMAGEID value in MOMerRecord maps.
     */
    public static final String   ID_KEY  = "id";

    /*======================================================================
      CONSTRUCTORS
      ======================================================================*/

    /**
     * Constructor which parses the MerML contents of a result set to
     * create a list of MOMerRecord objects.
     * This constructor uses the {@link #createListWithReader} method to
     * create the record list.
     *
     * @param owner The MOMerResultSet that will be closely associated with this record list.
     * @param merMLResultSet The MerML XML data to be parsed into a record list.
     * @param connection An instance of MOMCConnectionInterface that can be used to configure any
     *                   record objects created by this instance.
     */
    public   MOMerRecordList(MOMerResultSet owner, byte[] merMLResultSet, MOMerConnection connection) {
        // The superclass gets a null list; list() is overridden to return _list, which _init fills
        // in afterwards.
        super(null, connection);
        // Passing a null id collection makes _init build the list only from the MerML bytes.
        _init(owner, merMLResultSet, null);
    }


    /**
     * Constructor which creates a list with a collection of mapped id values.
     *
     * @param owner The MOMerResultSet that will be closely associated with this record list.
     * @param idCollection The collection of id's, each element is expected to be a properly-wrapped number.
     * @param connection An instance of MOMCConnectionInterface that can be used to configure any
     *                   record objects created by this instance.
     */
    public   MOMerRecordList(MOMerResultSet owner, Collection idCollection, MOMerConnection connection) {
        super(null, connection);
        _init(owner, null, idCollection);
    }


    /*======================================================================
      ACCESS COMPONENT VALUES
      ======================================================================*/

    /**
     * Returns the MOMerResultSet that
     * was closely associated with this record list.
     *
     * @return The MOMerResultSet that was closely associated with this record list.
     */
    public        MOMerResultSet                      resultSet() {
        return _resultSet;
    }

    /**
     * Returns the connection object that is used to complete any record objects in the list.
     *
     * @return An instance of MOMerConnection that provides a connection context to the original
     *         result set that defined the record list.
     */
    public MOMerConnection connection() {
        return resultSet().connection();
    }

    public MOMerDbProxy database() {
        return (MOMerDbProxy)connection().getDatabase();
    }

    /**
     *  Returns the real size of the set that the list reflects.
     *  The size returned should only be considered valid if the list
     *  has been flagged as a tally set.
     *
     *  @return The total number of elements in the entire record set the list reflects.
     */
    public int getRecordSetSize() {
        return _recordSetSize;
    }



    /*======================================================================
      LIST METHODS
      ======================================================================*/

    /**
     * Overridden to prevent the placement of duplicate records.
     *
     * @param object The object (instance of MOMerRecord) to be added to the list.
     * @return true if the object was not already a member of the list.
     *         false if the object was already a member.
     * @exception UnsupportedOperationException if the add operation
     *            is not supported by this list.
     * @exception ClassCastException if the class of the specified element
     *            prevents it from being added to this set.
     * @exception IllegalArgumentException if some aspect of this element
     *            prevents it from being added to this collection.
     */
    @Override
    public boolean add(Object object) {
        /* Prevent duplicate additions. */
        if(  indexOf(object) < 0  ) {
            // Only an object whose indexOf is negative is appended, so an object already present
            // is never added twice; uniqueness rests on the elements' equals.
            return  super.add(object);
        } else {
            return  false;
        }
    }


    /**
     * Overridden to prevent the placement of duplicate records.
     *
     * @param index The position at which to add the specified element.
     * @param object The object (instance of MOMerRecord) to be added to the list.
     * @exception ClassCastException if the class of the specified element
     *            prevents it from being added to this list.
     * @exception IndexOutOfBoundsException if the index is out of range
     *            (<tt>index &lt; 0 || index &gt; size()</tt>).
     */
    @Override
    public void add(int index, Object object) {
        /* Prevent duplicate additions. */
        if(  indexOf(object) < 0  ) {
            // A duplicate is dropped silently: the list and its size stay the same and nothing is
            // thrown.
            super.add(index, object);
        }
    }


    /*======================================================================
      PRIVATE INTERFACE
      ======================================================================*/

    /*----------------------------------------------------------------------
      Creating the List
      ----------------------------------------------------------------------*/

    /**
     *  Creates and returns the result list in it's entirety.
     *
     *  @param idCollection The collection of mapped id values, each element is expected to be a wrapped number.
     *  @return An array list populated with records for the id's and representing the entire result list.
     */
    protected List createListWithIdCollection(Collection idCollection)  {

        /* Build the list. */
        ArrayList  retVal  = new ArrayList(idCollection.size());
        // Each element must be a Number, or the cast throws ClassCastException. Records are added
        // in the collection's iteration order.
        for(  Iterator iter = idCollection.iterator();
              iter.hasNext();  ) {

            /* Get the next id. */
            Number idObj = (Number)iter.next();

            /* Get the corresponding record and store it. */
            MOMerRecord rec  = getRecordForId(idObj.longValue(), null);
            // No duplicate check is made here, so an id that repeats in the collection gives two
            // entries in the returned list.
            retVal.add(rec);
        }

        return  retVal;
    }


    /**
     *  Creates and returns the result list in it's entirety.
     *
     *  @param reader The reader from which to pull the MerML data.
     *  @return An array list populated with records representing the entire result list.
     */
    protected List createListWithReader(InputStream reader)
        throws IOException
    {
        // Open a MerML markup reader for the result set MerML data.
        ArrayList  retVal  = new ArrayList(16);
        // The outer reader comes first in the stack walk; nested non-recordset markup readers are
        // entered depth first.
        MOMerMLMarkupReader markupReader = new MOMerMLMarkupReader(reader, connection());

        // Parse the MerML result set.
        Stack      readerStack = new Stack();
        do {

            // Retrieve the object for the next markup.
            Object nextObj = markupReader.readNextObject();

            // Descend into nested markup until a 'recordset'
            // markup is reached, then load its rows.
            if(  nextObj instanceof MOMerMLMarkupReader  ) {
                // Since the object just read from the markup reader is another
                // markup reader, we need to switch to it unless it is a recordset
                // object.
                MOMerMLMarkupReader nextReader = (MOMerMLMarkupReader)nextObj;
                // A 'recordset' markup is read fully by loadRowsToList, so it is never pushed onto
                // the stack and the current reader stays active.
                if(  nextReader.getTagName().equals("recordset")  ) {
                    // We have a 'recordset' wrapper.
                    // Parse the wrapper contents but stay focused on the current markup reader.
                    loadRowsToList(nextReader, retVal);

                } else {
                    // Switch to the next markup reader.
                    readerStack.push(markupReader);
                    // The enclosing reader is saved so parsing resumes there when the nested
                    // markup runs out.
                    markupReader = (MOMerMLMarkupReader)nextObj;
                }

            } else if(  nextObj == null  ) {

                // The current reader is exhausted; return to the enclosing one, if any.
                if(  !readerStack.empty()  ) {
                    markupReader = (MOMerMLMarkupReader)readerStack.pop();

                } else {
                   // A null reader with an empty stack ends the loop; objects that are neither
                   // markup readers nor null are skipped.
                   markupReader = null;
                }
            }

        } while(  markupReader != null  );

        return  retVal;
    }



    /**
     * A data structure like a struct.
     *
     * Used only as the return value of {@link #createNormalizedString(String)}
     */
    static protected class NormalizedValueData
    {
        MOTextSubstitutionInputStream.IndexTransformation indexTransform;
        String transformedString;
    }


    /**
     * Transform a string into one which has been normalized for
     * searching.  This includes things like normalizing line endings
     * and replacing unprintable characters.
     *
     * @param value The value to transform.
     * @return The new string value, 
     *          and the index translation object for
     *          matching the original position to the 
     *          transformed position.
     */
    protected NormalizedValueData createNormalizedString(String value)
        throws IOException
    {
        NormalizedValueData retVal = new NormalizedValueData();
        // A null value gives a result whose two fields are both null; callers check for null
        // before using them.
        if( value == null )
            return retVal;

        String transformed = null;

        // This transform records only the UTF-8 to 7-bit substitutions, and it is checked later to
        // decide whether the tracked result can be kept.
        MOTextSubstitutionInputStream.IndexTransformation singleByteTransform =
            MOTextSubstitutionInputStream.createIndexTransformation();

        // Supress unicode characters that can be made single byte...
        InputStream stream = new MOUtf8To7BitInputStream
            ( new ByteArrayInputStream( value.getBytes("UTF-8") ),
              singleByteTransform );

        MOTextSubstitutionInputStream.IndexTransformation indexTransform;
        indexTransform = MOTextSubstitutionInputStream.createIndexTransformation();

        // Each later stage gets a transform concatenated onto the previous one, so the final
        // transform maps positions through all three stages in order.
        stream = new MONormalizeEOLInputStream(stream, indexTransform );

        indexTransform = MOTextSubstitutionInputStream.createConcatenatedIndexTransformation(indexTransform);
        stream = new MOUnprintableReplacementInputStream ( stream, indexTransform );

        indexTransform = MOTextSubstitutionInputStream.createConcatenatedIndexTransformation(indexTransform);
        stream = new MOMandatoryLinefeedInputStream ( stream, indexTransform );

        transformed = MOTextSubstitutionInputStream.createStringFromStream(stream);


        // The transform is returned even when the tracked string is discarded below, so callers
        // may get a transform together with the fallback string.
        retVal.indexTransform = indexTransform;

        // Once characters have been reduced to single bytes, positions in the tracked result no
        // longer line up with the original characters.
        if( !singleByteTransform.isEmpty() ){

            // Discard the result when characters were reduced to single bytes.
            transformed = null;

        }

        // Fall back to normalizing without tracking the transforms.
        if( transformed == null ){
            // The fallback skips the 7-bit reduction, so the original characters are kept while
            // line endings and unprintables are still normalized.
            stream = new MONormalizeEOLInputStream( new ByteArrayInputStream( value.getBytes("UTF-8") ) );

            stream = new MOUnprintableReplacementInputStream ( stream );
            stream = new MOMandatoryLinefeedInputStream     ( stream );
            transformed = MOTextSubstitutionInputStream.createStringFromStream(stream); 
        }

        retVal.transformedString = transformed;

        return retVal;
    }


    /**
     * Selects the record with the corresponding identifier or returns
     * a new MOMerRecord instance injected with the specified row data.
     * Used only be other methods in this class.
     *
     * @param cimageid The image id (id field/column) of the record in the database.
     * @param valuesByFields The row data to be injected into the returned view object.
     * @return The MOMerRecord object representing the selected record.
     */
    protected MOMerRecord  getRecordForId(long cimageid, Map valuesByFields) {

        // Check to see if we already have a view of this record.
        MOMerDbProxy         db       = database();
        MOMerDbProxyRecord   rec      = db.getProxyRecordWithIdentifier(cimageid);

        if( rec == null ){

             // Didn't find it, so create a new table proxy record to intercept record data of the MOMerRecords we create.
             rec = db.newRecordFromRecordSetWithIdentifier(resultSet(), cimageid);

        } else {

             MOMCRecordSetInterface rs = resultSet();
             // Records already held by the database proxy are moved to the root record set, not
             // this list's own result set.
             if(rs instanceof MOMerResultSet) {
                 // Store the root record set on the record.
                 rs = ((MOMerResultSet)rs).getRootRecordSet();
             }
             rec.setRecordSet(rs);
        }

        // Configure the table proxy record with returned field values if necessary.
        if( valuesByFields != null ){

            // The markup entries are taken out before configureFromValueMap, so they are never
            // stored as ordinary field values.
            String fieldMetadata = (String) valuesByFields.get("_fieldmeta");
            if( fieldMetadata != null )
                valuesByFields.remove("_fieldmeta");

            String fieldBlockData = (String) valuesByFields.get("_blocks");
            if( fieldBlockData != null )
                valuesByFields.remove("_blocks");

            // Field values must be configured before the metadata and block data that refer to
            // them are loaded.
            rec.configureFromValueMap( valuesByFields );

            try {
                if ( fieldMetadata != null )
                    loadFieldMetadata(rec, fieldMetadata);

                // The datatype is read after configuration; the "datatype" key stays in the map
                // because only the two markup keys were removed.
                if ( fieldBlockData != null )
                    loadBlockData(rec, fieldBlockData, (String) valuesByFields.get("datatype"));

            } catch(Exception e) {
                // Note: for now we can safely swallow
                //       this exception.  If we get to the 
                //       point where we make a MerML
                //       request for anything other than
                //       record listings then this might
                //       not be the best way to handle this
                //       exception. 
                e.printStackTrace();
            }
        }

        // Create and return a MOMerRecord instance using the table proxy.
        return  new  MOMerRecord(rec);
    }


    /**
     *  Returns true when the given field name should
     *  be considered administrative to the database.
     *
     *  @return true if the field name represents a field that
     *          is administrative to the database, false otherwise.
     */
    protected boolean isAdministrativeDbField(String fieldName)
    {
        // The lookup is in lower case, so the constant collection must hold its names in lower
        // case. A null field name throws NullPointerException.
        return ALL_ADMINISTRATIVE_FIELDS_COLLECTION.contains(fieldName.toLowerCase());
    }


    /**
     *  Returns true when the given field name should
     *  be considered administrative to the application.
     *
     *  @return true if the field name represents a field that
     *          is administrative to the application, false otherwise.
     */
    protected boolean isAdministrativeRowField(String fieldName)
    {
        // These are the two markup-bearing keys that getRecordForId removes and parses separately.
        return fieldName.equalsIgnoreCase("_fieldmeta") ||
            fieldName.equalsIgnoreCase("_blocks");
    }




    /*----------------------------------------------------------------------
      List Implementation
      ----------------------------------------------------------------------*/

    /**
     *  Returns the list backing store of the MOMerRecordList object.
     *
     *  @return The list for use by the MOMerRecordList object.
     */
    @Override
    protected  List  list() {
        return _list;
    }


    protected void loadBlockData(MOMerDbProxyRecord dbProxyRec, String blockMarkup, String datatype)
        throws IOException, BadLocationException, NumberFormatException
    {
        // Open a MerML markup reader for the block markup.
        InputStream               stream       = new ByteArrayInputStream(blockMarkup.getBytes("UTF-8"));
        
        MOMerMLMarkupReader       markupReader = new MOMerMLMarkupReader(stream, connection());
        Object                    nextObj      = null;
            
        do {
            nextObj = markupReader.readNextObject();
            if (nextObj instanceof MOMarkupReader) {
                
                String readerForTag = ((MOMarkupReader)nextObj).getTagName();
                if(readerForTag.equals("_blocks")) {
                    // The '_blocks' wrapper becomes the current reader, so its 'block' children
                    // are read next. When it runs out, a null return ends the loop.
                    markupReader = (MOMerMLMarkupReader)nextObj;
                    
                } else if ( readerForTag.equals( "block" ) ){
                    
                    Map attrs = ((MOMarkupReader)nextObj).getTagAttributes();
                    String fieldName = (String)attrs.get("id");
                    MOMerFieldValueBlockManager blockMgr = dbProxyRec.getBlockManager();
                    MOMerFieldValueBlockData    blockData = blockMgr.getFieldBlockData(fieldName);
                    // Blocks whose field has no block data in the manager are ignored.
                    if (blockData != null) {
                        blockData.processBlockDataWithReader(attrs, (MOMerMLMarkupReader)nextObj, datatype);
                    }
                }
            }
            
        } while(nextObj != null);
    }
    
    protected void loadFieldMetadata(MOMerDbProxyRecord dbProxyRec, String fieldMetaMarkup)
        throws IOException
    {
        // Open a markup reader for the field metadata markup.
        InputStream               stream       = new ByteArrayInputStream(fieldMetaMarkup.getBytes("UTF-8"));
        
        MOMarkupReader            markupReader = new MOMarkupReader(stream);
        Object                    nextObj      = null;
        
        do {
            nextObj = markupReader.readNextObject();
            if (nextObj instanceof MOMarkupReader) {
                
                String readerForTag = ((MOMarkupReader)nextObj).getTagName();
                if(readerForTag.equals("_fieldmeta")) {
                    markupReader = (MOMarkupReader)nextObj;
                    
                } else if ( readerForTag.equals( "field" ) ){
                    
                    Map attrs = ((MOMarkupReader)nextObj).getTagAttributes();
                    String fieldName = (String)attrs.get("id");
                    // Administrative database fields never get per-field metadata.
                    if (!isAdministrativeDbField(fieldName)) {
                        MOMerFieldValueMetadata  md = new MOMerFieldValueMetadata( dbProxyRec, fieldName );
                        md.processMarkupWithReader((MOMarkupReader)nextObj);
                        dbProxyRec.getBlockManager().setFieldMetadata(fieldName, md);
                    }
                }
            }
            
        } while(nextObj != null);
    }
    

    /**
     *  Loads the rows from the given MerML recordset reader and
     *  adds them to the given list.
     *
     *  @param recordSetReader The MerML reader to process.
     *  @param toList The list to which the records will be added.
     */
    protected void loadRowsToList(MOMerMLMarkupReader recordSetReader, List toList)
        throws IOException
    {
        Object                    nextObj      = null;
        
        // Parse the MerML result set.
        do {
            nextObj = recordSetReader.readNextObject();
            if (nextObj instanceof MOMarkupReader) {

                MOMerMLMarkupReader nextReader = (MOMerMLMarkupReader)nextObj;
                String readerForTag = nextReader.getTagName();
                
                // The record set size is updated from the tally only when a tally markup is
                // present; otherwise it stays unchanged.
                if( readerForTag.equals("tally") ){
                    // Note the size of the record set if the markup reader is a tally record set.
                    setRecordSetSize(loadTallyWithReader(nextReader));

                } else if( readerForTag.equals("row") ){

                    // Parse and add any rows if the markup reader is a table row.
                    toList.add(loadRowWithReader(nextReader));
                    
                } else {

                    // Clean up the reader.
                    nextReader.setFlatteningData(true);
                    // Other markup is read in flattened form so its content is consumed and does
                    // not reach the row loop.
                    nextReader.readNextObject();
                }
            }
        } while(nextObj != null);
    }
    
    
    /**
     *  Builds a map from the markup reader which then builds a new MOMerRecord
     *  view object around a MOMerDbProxyRecord object which is either retrieved
     *  or generated to support the view.
     *
     *  @param rowReader The MerML reader from which to load the record data from.
     *  @return The MOMerRecord view object representing the reader record data.
     */
    protected Object loadRowWithReader(MOMerMLMarkupReader rowReader)
        throws IOException
    {
        // Create a new MOMerRecord with the current map containing
        // any table fields and their values that were returned with
        // the record data request.
        Object                    nextObj      = null;
        long                      cimageid     = -1;
        
        // Store column names and values in a
        // map which we'll use for configuring
        // our new MOMerRecord object.
        HashMap                   valuesByFields = new HashMap(128);
        HashMap                   indexTransformsByFields = new HashMap(32);
        String datatype = null;
        do {

            // Get the next object or close the row.
            nextObj = rowReader.readNextObject();

            // Now stick the pair into a map.
            if (nextObj instanceof MOMarkupReader) {

                MOMerMLMarkupReader          nextReader = (MOMerMLMarkupReader)nextObj;
                // Flattening makes each field's content come back as a single object.
                nextReader.setFlatteningData(true);
                String field      = nextReader.getTagName();
                String value      = null;

                // Administrative fields are read without a datatype.
                if ( isAdministrativeRowField(field) ){
                    value      = (String)nextReader.readNextObject();
                } else {
                    // A field's datatype comes from a 'datatype' field that appears earlier in the
                    // same row; before that field, null is passed.
                    value      = (String)nextReader.readNextObjectWithDatatype(datatype);
                }

                // Null field values become an empty string
                // to avoid null pointer exceptions later on.
                if( value == null )
                    value = "";

                // This check is always true here, because value was cast to String and null has
                // already been replaced by an empty string.
                if( value instanceof String ){
                	try{
                    NormalizedValueData valueData = createNormalizedString( value );
                    if(valueData.indexTransform!=null &&
                       !valueData.indexTransform.isEmpty())
                    {
                        // Only fields whose text actually changed positions keep a transform for
                        // remapping match hits.
                        indexTransformsByFields.put(field, valueData.indexTransform);
                    }
                    if( valueData.transformedString != null )
                        value = valueData.transformedString;
                	} catch(Exception e) {
                        e.printStackTrace();
                	}
                }

                valuesByFields.put(field, value);
                if (field.equalsIgnoreCase("datatype")) {
                    datatype = value;
                }
            }
        } while(nextObj != null);

        // Retrieve any record properties from the data map and send them to a new MOMerRecord object.
        String imgId    = (String)valuesByFields.get( "cimageid" );
        if(imgId != null) {
            try {
                // A malformed id leaves cimageid at -1, so the row is rejected with the
                // IOException below.
                cimageid = Long.valueOf(imgId);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        if( cimageid >= 0 ){
            // Retrieve the record with the image id given in the MerML data.
            MOMerRecord rec = getRecordForId(cimageid, valuesByFields);
            if(rec != null) {

                // Match hits are remapped only when some field's positions changed; otherwise the
                // raw '_matchhits' value set by configureFromValueMap stays.
                String matchHitsMarkup = (String)valuesByFields.get("_matchhits");
                if( matchHitsMarkup != null &&
                    indexTransformsByFields.size() > 0 &&
                    matchHitsMarkup.length() > 0 )
                {

                    MOMerMatchHits matchHits = new MOMerMatchHits(rec.databaseProxyRecord(), matchHitsMarkup);

                    Iterator keyIter = indexTransformsByFields.keySet().iterator();
                    while (keyIter.hasNext()) {
                        String field = (String) keyIter.next();
                        MOTextSubstitutionInputStream.IndexTransformation indexTransform =
                            (MOTextSubstitutionInputStream.IndexTransformation) indexTransformsByFields.get(field);
                        matchHits.processIndexTransformationForField(field, indexTransform);
                    }
                    // The map is cleared so the second configureFromValueMap call sets only the
                    // rewritten match hits.
                    valuesByFields.clear();
                    valuesByFields.put("_matchhits", matchHits.toString());
                    rec.databaseProxyRecord().configureFromValueMap(valuesByFields);
                }

                // Block fetch requests are processed after every row, whether or not match hits
                // were remapped.
                rec.databaseProxyRecord().getBlockManager().processFetchRequests();
            }
            return  rec;
        }

        throw new IOException("Failed to parse MerML row because the CIMAGEID was not available.");
    }

    /**
     *  Returns the size of the record set given by the tally report data in the MerML.
     */
    protected int loadTallyWithReader(MOMarkupReader tallyReader)
        throws IOException
    {
        int retVal=0;
        try {
            Object tally    = tallyReader.readNextObject();
            if(  tally instanceof String  ) {
                String tallyCounts[] = ((String)tally).split("/");
                if(  tallyCounts.length >= 3  ) {
                    // The tally text must split into at least three '/'-separated parts, and the
                    // second part is taken as the size; for example "5/120/7" gives 120. Any other
                    // form gives 0.
                    retVal = Integer.valueOf(tallyCounts[1]).intValue();
                }
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return retVal;
    }


    /**
     *  Sets the size of the record set the list reflects.
     */
    protected void setRecordSetSize(int size)  {
        _recordSetSize = size;
    }


    /*----------------------------------------------------------------------
      Helpers
      ----------------------------------------------------------------------*/

    /**
     *  Initializes all transient instance data.
     */
    private  void  _init(MOMerResultSet owner, byte[] merMLResultSet, Collection idCollection) {

        MOTimeProfiler.ProfileToken profToken
            = MOTimeProfiler.sharedTimeProfiler().startTimer
            ( "MOMerRecordList: Processing MerML..." );

        try {

            // Save the resultset.
            _resultSet = owner;

            // Use the reader to create the initial record list.
            if( merMLResultSet != null ){
                try {
                    // On a parse failure, _list stays null and the raw MerML is written to stderr;
                    // the constructor does not throw.
                    _list = createListWithReader( new MOMerMLInputStream(merMLResultSet) );
                } catch( IOException ioe ){
                    try {
                        String str = new String(merMLResultSet, "UTF-8");
                        System.err.println(str);
                    } catch(UnsupportedEncodingException usee) { }

                    ioe.printStackTrace();
                }

            } else if( idCollection != null ){
                _list = createListWithIdCollection(idCollection);
            }

        } finally {
            // The timer is stopped in finally so that it is stopped even when an exception
            // escapes.
            MOTimeProfiler.sharedTimeProfiler().stopTimer(profToken);
        }
    }



    /*======================================================================
      DATA MEMBERS
      ======================================================================*/

    private       List                                _list                 = null;
    private       int                                 _recordSetSize        = 0;

    private       MOMerResultSet                      _resultSet;

}
