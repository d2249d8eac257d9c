package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordTypeDescriptor;
import com.dalnefen.merlin.core.MOMCServerCapabilitiesInterface;
import com.dalnefen.util.MOVersion;

/**
 * An implementation of {@link com.dalnefen.merlin.core.MOMCServerCapabilitiesInterface}.
 * This implementation is basically a facade for the various Merlin Server objects and their Java
 * implementations.  It adapts the {@link com.dalnefen.merlin.core.MOMCServerCapabilitiesInterface}
 * and {@link com.dalnefen.merlin.core.MOMCRecordTypeDescriptor} interfaces to whatever the
 * particular underlying Merlin Enterprise Server version provides.
 */
class MOMerServerCapabilities implements MOMCServerCapabilitiesInterface {
	
	/**
	 * The minimum version which sends XML-escaped strings.
	 */
	public static final String	SERVER_USES_XML_ESCAPING_VERSION	= "4.81";

	/**
	 * The minimum version which performs output staging.
	 */
	public static final String SERVER_PERFORMS_OUTPUT_STAGING_VERSION	= "4.83";

	/**
	 * The minimum version which supports block loading of records.
	 */
	public static final String SERVER_SUPPORTS_BLOCK_LOADING_VERSION	= "4.97";

	/**
	 * The minimum version in which accurate record retrieval by index
	 * is possible.
	 */
	public static final String SERVER_SUPPORTS_ACCURATE_FETCH_BY_INDEX_VERSION = "4.99";

	/**
	 * The minimum version which allows a client to enumerate all the fields in a
	 * database.
	 */
	public static final String SERVER_SUPPORTS_ENUMERATING_FIELDS_VERSION = "4.97";

	/**
	 * The minimum version which accepts feedback data.
	 */
	public static final String SERVER_SUPPORTS_FEEDBACK_VERSION = "5.00";

	/**
	 * The minimum version in which the Merlin Server clips video field data
	 * for use in output styles.
	 */
	public static final String SERVER_SUPPORTS_VIDEO_CLIPPING_OUTPUT_VERSION	= "5.00";

	/**
	 * The minimum version which supports matchhits searches and formatting.
	 */
	public static final String SERVER_SUPPORTS_MATCHHITS_VERSION	= "5.50";

	/**
	 * The datatype code for movie (video) data.
	 */
	public static final String MOVIE_DATATYPE	= "VIDE";	

	/**
	 * The {@link com.dalnefen.util.MOVersion} object for the SERVER_USES_XML_ESCAPING_VERSION.
	 * Cached here to avoid unnecessary reallocations.
	 */
	private static MOVersion	_serverGeneratesXmlEscapesVer = null;
	
	/**
	 * The {@link com.dalnefen.util.MOVersion} object for SERVER_PERFORMS_OUTPUT_STAGING_VERSION.
	 * Cached here to avoid unnecessary reallocations.
	 */
	private static MOVersion	_serverPerformsOutputStaging = null;
	
	/**
	 * The {@link com.dalnefen.util.MOVersion} object for the SERVER_SUPPORTS_ENUMERATING_FIELDS_VERSION.
	 * Cached here to avoid unnecessary reallocations.
	 */
	private static MOVersion	_serverSupportsEnumeratingFields = null;
		
	/**
	 * The {@link com.dalnefen.util.MOVersion} object for the SERVER_SUPPORTS_BLOCK_LOADING_VERSION.
	 * Cached here to avoid unnecessary reallocations.
	 */
	private static MOVersion	_serverSupportsBlockLoading = null;
	
	/**
	 * The {@link com.dalnefen.util.MOVersion} object for the SERVER_SUPPORTS_ACCURATE_FETCH_BY_INDEX_VERSION
	 * Cached here to avoid unnecessary reallocations.
	 */
	private static MOVersion	_serverSupportsAccurateFetchByIndex	= null;

	/**
	 * The {@link com.dalnefen.util.MOVersion} object for the SERVER_SUPPORTS_FEEDBACK_VERSION
	 * Cached here to avoid unnecessary reallocations.
	 */
	private static MOVersion	_serverSupportsFeedback	= null;

	/**
	 * The {@link com.dalnefen.util.MOVersion} object for the SERVER_SUPPORTS_MATCHHITS_VERSION
	 * Cached here to avoid unnecessary reallocations.
	 */
	private static MOVersion	_serverSupportsMatchhits	= null;

	/**
	 * The {@link com.dalnefen.util.MOVersion} object for the SERVER_SUPPORTS_VIDEO_CLIPPING_OUTPUT_VERSION
	 * Cached here to avoid unnecessary reallocations.
	 */
	private static MOVersion	_serverSupportsVideoClippingOutput	= null;

	/**
	 * The {@link com.dalnefen.merlin.core.jni.MOMerConnection} through which
	 * all our capabilities answers are routed.
	 */
	private MOMerConnection		_connection;
	
	
	/**
	 * Constructs a {@link com.dalnefen.merlin.core.jni.MOMerServerCapabilities} 
	 * object associated with a given connection.
	 * 
	 * @param	connect		the connection with which we will be associated.
	 */
	public MOMerServerCapabilities( MOMerConnection connect ) {
		// The static version thresholds are built here, so every capability query below depends on
		// at least one instance having been constructed first.
		_init( connect );
	}
	
	
	/**
	 * Does the given field name contain marked up text?
	 * 
	 * @param fldName		the name of the field to test
	 * @return				true if the field is definitely markup text
	 */
	public boolean isMarkupStorageField( String fldName ) {
		// Only a field literally named "text", in any letter case, counts as markup storage; a
		// null name throws NullPointerException.
		return fldName.equalsIgnoreCase( "text" );
	}

	
	/**
	 * Does the given datatype (when stored in the given field) store HTML markup?
	 * 
	 * @param dataType		the datatype being tested
	 * @param fieldName		the fieldname to test
	 * @return				true if markup is stored for this datatype and field
	 */
	public boolean shouldDatatypeStoreMarkupInField( String dataType, 
											 		 String fieldName ) {
		// While wantsHtmlText() returns false this shortcut never fires, and the answer depends on
		// the version, the field name and the movie datatype together.
		if ( wantsHtmlText() ) return true;
		return
			 ( canExchangeMarkup() &&
  			   isMarkupStorageField( fieldName ) &&
  			   ( (MOVIE_DATATYPE.equalsIgnoreCase( dataType )) ));
	}
	
	
	/**
	 * Does the given type descriptor store HTML markup in the given (named) field?
	 * 
	 * @param typeDescriptor	the descriptor to query information about
	 * @param fieldName			the field we're asking about
	 * @return					true if this type stores marked text in the field
	 * 							name we provided
	 */
	public boolean shouldStoreMarkupInField( MOMCRecordTypeDescriptor typeDescriptor,
											 String					  fieldName ) {
		boolean retVal = false;
		if ( typeDescriptor != null ) {
			boolean isMarkupStorage = isMarkupStorageField( fieldName );
			// Unlike shouldDatatypeStoreMarkupInField, the wantsHtmlText() branch here still
			// requires a markup storage field, and a null descriptor always yields false.
			retVal =
				wantsHtmlText() && isMarkupStorage
				|| ( canExchangeMarkup() && isMarkupStorage && typeDescriptor.isMovieData() );
		}
		return retVal;
	}

	  /**
	   * Returns the MOMerConnection associated with this server capabilities object.
	   */
	  public MOMerConnection connection( ) {
		  return _connection;
	  }
	  
	  /**
	   * Convenience method to return the MOVersion for this Server connection.
	   * 
	   * @return	the version associated with this connection, of which this capabilites
	   * 			is a facade.
	   */
	  public MOVersion serverVersion( ) {
		  return connection().serverVersion();
	  }

	  
	  /**
	   * Does this server support the block oriented record loading subsystem?
	   * 
	   * @return	true if this server can take advantage of block loading. false,
	   * 			if not.
	   */
	  public boolean supportsBlockLoading( ) {
		  // Version checks are inclusive: a server reporting exactly 4.97 qualifies. If _init
		  // swallowed a parse failure, the threshold stays null and the result depends on how
		  // MOVersion.compareTo treats null.
		  return serverVersion().compareTo( _serverSupportsBlockLoading ) >= 0;
	  }

	  
	/**
	 * True when the server version is at least 4.99.
	 */
	public boolean providesAcccurateFetchByIndex( ) {
		return serverVersion().compareTo( _serverSupportsAccurateFetchByIndex ) >= 0;
	}
	  
	/**
	 * Does this server accept feedback data?
	 * 
	 * @return	true if the server can accept feedback from users. false otherwise
	 */
	public boolean supportsFeedback( ) {
		return serverVersion().compareTo( _serverSupportsFeedback ) >= 0;
	}
	
	/**
	 * Does this server support clipping video field data
	 * for incorporation into output styles?
	 * 
	 * @return	true if the server can clip video data. false
	 * 			otherwise.
	 */
	public boolean supportsVideoClippingOutput( ) {
		return serverVersion().compareTo( _serverSupportsVideoClippingOutput ) >= 0;
	}
	

	/**
	 * Does this server support Matchhits style searches and formatting?
	 * 
	 * @return	true if the server can accept and interpret matchhit style searches.
	 */
	public boolean supportsMatchhits( ) {
		return serverVersion().compareTo( _serverSupportsMatchhits ) >= 0;
	}


/**
 * Returns the {@link com.dalnefen.util.MOVersion} object associated with this server.
 */
public MOVersion getVersion() {
	  return serverVersion();
}



/**
 * Can markup be exchanged with this server, i.e. does it send XML-escaped strings?
 */
public boolean canExchangeMarkup() {
	// This is the gate for all markup exchange: servers below 4.81 send strings without XML
	// escaping.
	return serverVersion().compareTo( _serverGeneratesXmlEscapesVer ) >= 0;
}


/**
 * Does this server perform output staging?
 * 
 * @return	true if the Server's version supports output staging. False, if not.
 */
public boolean canPerformOutputStaging() {
	return serverVersion().compareTo( _serverPerformsOutputStaging ) >= 0;
}

/**
 * What is the largest number of specific fields in a record that
 * this server can handle?
 *
 * @return 1024 if the server can enumerate fields, 93 otherwise
 */
public int getMaxNumberOfSpecificFields() {
	// The limit follows the field-enumeration threshold (4.97), so a 4.96 server gets 93 and a
	// 4.97 server gets 1024.
	if ( serverVersion().compareTo( _serverSupportsEnumeratingFields ) >= 0 ) {
		return 1024;
	}
	else {
		return 93;
	}
}


/**
 * Should textual field data in a specific record be treated as markup data?
 * 
 * @param rec the record with which we've retrieved this data.
 * @param dataField the name of the data field
 * @return true if markup data should be assumed for the given field. false if not.
 */
public boolean shouldStoreMarkupInRecordField(MOMCRecordInterface rec,
											  String dataField) {
	MOMCRecordTypeDescriptor td = null;
	// A null record passes a null descriptor on, which makes the result false.
	if ( rec != null) {
		td = rec.getTypeDescriptor();
	}
	return shouldStoreMarkupInField( td, dataField );
}



/**
 * Hard-wired to false; the markup-storage decisions above read it.
 */
public boolean wantsHtmlText() {
	return false;
}



/**
 * Associates this object with the given connection and sets up the version objects.
 * 
 * @param connect		the connection through which we were created
 */
private void _init( MOMerConnection connect ) {
	_connection = connect;
	try	{
		_setupServerVersions();
	}
	catch ( NumberFormatException nfe ) {
		// A malformed version constant is only printed, so construction still succeeds and the
		// connection is kept.
		nfe.printStackTrace();
	}
}

/**
 * Generates the static MOVersion objects that have not been created yet.
 * 
 * @throws	java.lang.NumberFormatException if the server version constants were
 * 			altered so that the version numbers are incorrect format.
 */
private void _setupServerVersions()
	throws NumberFormatException {
	
	// Locking on the class makes construction from several threads create each shared version
	// object only once. The null checks also keep objects made by an earlier, partly failed run.
	synchronized ( MOMerServerCapabilities.class ) {
		if ( _serverGeneratesXmlEscapesVer == null) {
			_serverGeneratesXmlEscapesVer = new MOVersion( SERVER_USES_XML_ESCAPING_VERSION );
		}
		if ( _serverPerformsOutputStaging == null ) {
			_serverPerformsOutputStaging = new MOVersion( SERVER_PERFORMS_OUTPUT_STAGING_VERSION );
		}
		if ( _serverSupportsEnumeratingFields == null ) {
			_serverSupportsEnumeratingFields = new MOVersion( SERVER_SUPPORTS_ENUMERATING_FIELDS_VERSION );
		}
		if ( _serverSupportsBlockLoading == null ) {
			_serverSupportsBlockLoading = new MOVersion( SERVER_SUPPORTS_BLOCK_LOADING_VERSION );
		}
		if ( _serverSupportsAccurateFetchByIndex == null ) {
			_serverSupportsAccurateFetchByIndex = new MOVersion( SERVER_SUPPORTS_ACCURATE_FETCH_BY_INDEX_VERSION );
		}
		if ( _serverSupportsFeedback == null ) {
			_serverSupportsFeedback = new MOVersion( SERVER_SUPPORTS_FEEDBACK_VERSION );
		}
		if ( _serverSupportsMatchhits == null ) {
			_serverSupportsMatchhits = new MOVersion( SERVER_SUPPORTS_MATCHHITS_VERSION );
		}
		if ( _serverSupportsVideoClippingOutput == null ) {
			_serverSupportsVideoClippingOutput = new MOVersion( SERVER_SUPPORTS_VIDEO_CLIPPING_OUTPUT_VERSION );
		}
	}
}
}
