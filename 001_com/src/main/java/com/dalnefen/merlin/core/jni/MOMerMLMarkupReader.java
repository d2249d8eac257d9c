package com.dalnefen.merlin.core.jni;

import com.dalnefen.util.MOExpandableRingBuffer;
import com.dalnefen.util.MOMarkupReader;
import com.dalnefen.util.MOMarkupRepairInputStream;
import com.dalnefen.util.MOTextSubstitutionInputStream;
import com.dalnefen.util.MOXmlEscapingToTextInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/** 
 * This is a variant of MOMarkupReader that knows about Merlin/MerML - particularly with regard
 * to field values that store markup.  When it encounters a field that stores markup, it uses a
 * MOMarkupRepairInputStream to fix up the markup to be well-formed.  It also knows about the
 * datatypes that aren't considered to store markup and thus should not have their field
 * values repaired.
 */
class MOMerMLMarkupReader extends MOMarkupReader {

	private MOMerConnection _connection;

	public MOMerMLMarkupReader (InputStream inSource,MOMerConnection inConnection) {
		super(inSource);
		_init(inConnection);		
	}

	public MOMerConnection connection () {
		return _connection;
	}

	public MOMerServerCapabilities serverCapabilities () {
		return (MOMerServerCapabilities)connection().serverCapabilities();
	}

	/**
	 * If the object to read is markup we will escape any markup chars in its string attributes.
	 * 
	 * @param inDatatype The datatype for the object we want to read.  Ex: "ParagraphData".
	 */
	public Object readNextObjectWithDatatype (String inDatatype) throws IOException {
		return readNextObjectWithDatatype(inDatatype,null);
	}
	public static class DecodeInfo {
		MOTextSubstitutionInputStream.IndexTransformation indexTransform;
	}
	public Object readNextObjectWithDatatype (String inDatatype,DecodeInfo outDecodeInfo) throws IOException {

		// The loopback buffer is both sink and source: the reader writes raw field text into it,
		// and the stream chain built below reads it back out decoded.
		Filter filter = new Filter();
		// An index transformation is only built when the caller asked for decode info, so no
		// offset bookkeeping is done otherwise.
		MOTextSubstitutionInputStream.IndexTransformation indexXform = (outDecodeInfo != null) ?
			MOTextSubstitutionInputStream.createIndexTransformation() : null;
		InputStream filterStream = new MOXmlEscapingToTextInputStream (filter.getLoopbackInputStream(),indexXform);

		String fieldName = getTagName();
		// Markup-storing fields get a second unescape pass and then markup repair; every other
		// field is only unescaped once.
		if (serverCapabilities().shouldDatatypeStoreMarkupInField(inDatatype,fieldName)) {

			// Each added stream gets its own transformation concatenated onto the previous one, so
			// the final transformation maps through every stage in order.
			indexXform = (indexXform != null) ? MOTextSubstitutionInputStream.createConcatenatedIndexTransformation(indexXform) : null;
			filterStream = new MOXmlEscapingToTextInputStream (filterStream,indexXform);

			indexXform = (indexXform != null) ? MOTextSubstitutionInputStream.createConcatenatedIndexTransformation(indexXform) : null;
			filterStream = new MOMarkupRepairInputStream (filterStream,indexXform);
		}
		
		filter.setFilterInputStream(filterStream);
		// The chain must be installed before reading, because reading pulls decoded text through
		// getFilterOutput.
		Object retVal = readNextObjectThroughFilter(filter.getFilterInput(),filter.getFilterOutput());
		// Callers receive the outermost transformation, which covers every stage that ran for this
		// field.
		if (outDecodeInfo != null) outDecodeInfo.indexTransform = indexXform;
		return retVal;
	}

	/**
	 * Pairs a write end with a read end: text written to getFilterInput comes back decoded from
	 * getFilterOutput once setFilterInputStream has been called.
	 */
	protected static class Filter {

		private OutputStream _filterInput;
		private InputStream _filterOutput;
		private MOExpandableRingBuffer _loopback;

		public Filter () throws UnsupportedEncodingException {
			super();

			_loopback = new MOExpandableRingBuffer();
			_filterInput = _loopback.getWriter();
		}

		public InputStream getLoopbackInputStream () {
			return _loopback.getReader();
		}

		public void setFilterInputStream (InputStream inInputStream) throws UnsupportedEncodingException {
			_filterOutput = inInputStream;
		}

		public OutputStream getFilterInput () {
			return _filterInput;
		}

		public InputStream getFilterOutput () {
			return _filterOutput;
		}

	}

	protected MOMerMLMarkupReader (MOMarkupReader inParent,String inTagName,MOMerConnection inConnection) {
		super (inParent,inTagName);
		_init(inConnection);
	}

	/**
	  * Override of method in MOMarkupReader to return sub-MerMLMarkupReaders.
	  */
	protected MOMarkupReader createChildMarkupReaderWithOpenTag (String inTagName) {
		// Children are built with this connection so nested tags also know which datatypes store
		// markup.
		return new MOMerMLMarkupReader(this,inTagName,connection());
	}

	private void _init (MOMerConnection inConnection) {
		_connection = inConnection;
	}
}
