/*
 * Holds the match-hit ranges for one record, parsed lazily from a `_matchhits` markup string, and
 * turns them into query-hit objects. getHitMetas parses the markup once through
 * MOMerMLMarkupReader into HitMeta entries, each a field name with offset/length ranges, and then
 * drops the markup. getHits builds and caches one MatchHit per range, first remapping ranges of
 * fields whose datatype stores markup so their offsets index plain text.
 * processIndexTransformationForField and removeHitsForField edit the parsed ranges and clear the
 * cached hits so the next getHits rebuilds them, and toString writes the current ranges back as
 * markup. The public methods that touch these shared lazy caches are synchronized.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCQueryHitInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;
import com.dalnefen.util.MOHtmlMarkupToPlainTextInputStream;
import com.dalnefen.util.MOMarkupReader;
import com.dalnefen.util.MOTextSubstitutionInputStream;
import com.dalnefen.util.MOUtf8To7BitInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.prefs.Preferences;

class MOMerMatchHits implements MOMerAdministrativeFieldConstants {

	/**
	 * Preference category, node path and key read by isTransformationEnabled; a missing key counts
	 * as true.
	 */
	private final static String PREFS_CATEGORY = "UI";
	private final static String HIGHLIGHT_PREFS_NODE = "/hitHighlight";
	private final static String MARKUP_HIGHLIGHT_PROP = "markupHighlight";

	private MOMerDbProxyRecord _dbProxyRec;
	/**
	 * Parsed ranges, null until getHitMetas first runs; after that it is an array, empty if
	 * parsing failed.
	 */
	private HitMeta[] _hitMetas;
	/**
	 * Cached hits; null means getHits must rebuild them from _hitMetas.
	 */
	private MOMCQueryHitInterface[] _hits;
	/**
	 * Raw match-hits markup; set to null once getHitMetas has run, so it is parsed at most once.
	 */
	private String _hitsXml;
	/**
	 * Preference flag read on first use by isTransformationEnabled, then kept for the life of this
	 * object.
	 */
	private Boolean _transformationEnabled;
	
	public final static String FIELD_KEY = "field";

	public MOMerMatchHits (MOMerDbProxyRecord inDbProxyRec,String inMatchHits) {
		super();
		_dbProxyRec = inDbProxyRec;
		_hitsXml = inMatchHits;
	}

	/**
	 * Remaps the offsets of the first HitMeta whose field matches case-insensitively, leaving
	 * lengths unchanged; for example, a range (12,5) whose offset the transform maps to 8 becomes
	 * (8,5). A null field name or a null or empty transform changes nothing.
	 */
	public synchronized void processIndexTransformationForField (String inFieldName,MOTextSubstitutionInputStream.IndexTransformation inIndexTransform) {
		if ((inFieldName != null) && (inIndexTransform != null) && (!inIndexTransform.isEmpty())) {
			HitMeta[] hitMetas = getHitMetas();
			for (int i = 0; i < hitMetas.length; i++) {
				HitMeta hitMeta = hitMetas[i];
				if (inFieldName.equalsIgnoreCase(hitMeta.field())) {
					HitMeta.Range[] ranges = hitMeta.ranges();
					for (int j = 0; j < ranges.length; j++) {
						HitMeta.Range range = ranges[j];
						int newOffset = inIndexTransform.getTransformedIndex(range.offset);
						range.offset = newOffset;
					}
					// MatchHit copies offsets when it is built, so cached hits must be dropped to
					// pick up the new values.
					clearHitsCache();
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds _hitMetas without any entry whose field equals the name case-insensitively, then
	 * drops the cached hits; a null name is ignored.
	 */
	public synchronized void removeHitsForField (String inFieldName) {
		if (inFieldName == null) return;
		HitMeta[] hitMetas = getHitMetas();
		ArrayList adjustedList = new ArrayList(hitMetas.length);
		for (int i = 0; i < hitMetas.length; i++) {
			HitMeta hitMeta = hitMetas[i];
			if (!hitMeta.field().equalsIgnoreCase(inFieldName)) {
				adjustedList.add(hitMeta);
			}
		}
		_hitMetas = (HitMeta[])adjustedList.toArray(new HitMeta[adjustedList.size()]);
		clearHitsCache();
	}

	/**
	 * Produces an array of MOMCQueryHitInterface instances if this object contains a valid
	 * MatchHits.
	 */
	public synchronized MOMCQueryHitInterface[] getHits () {
		// The markup-to-plain-text remapping goes into a new array for each build, so _hitMetas
		// keeps its ranges unchanged and toString writes those rather than the remapped ones.
		if (_hits == null) {
			HitMeta[] hitMetas = getHitMetas();
			hitMetas = transformHitMetasIfNeeded(_dbProxyRec,hitMetas);
			_hits = createMatchHitsForHitMetas(hitMetas);
		}
		return _hits;
	}

	/**
	 * Returns markup for serializing this MOMerMatchHits.
	 */
	public synchronized String toString () {
		return createMarkupForHits(getHitMetas());
	}

	/**
	 * One field's hit ranges, kept in insertion order without duplicates.
	 */
	protected static class HitMeta {

		private String _field;
		private LinkedList _ranges = new LinkedList();

		public static class Range {

			public int offset;
			public int length;

			public Range (int inOffset,int inLength) {
				super();
				offset = inOffset;
				length = inLength;
			}

			/**
			 * Value equality on offset and length, which LinkedList.remove in addRange and
			 * removeRange relies on to find matching ranges.
			 */
			public boolean equals (Object inOther) {
				if (inOther == this) return true;
				if (!(inOther instanceof Range)) {
					return false;
				}
				return (((Range)inOther).offset == offset) && (((Range)inOther).length == length);
			}

			public int hashCode () {
				return offset ^ length;
			}
		}

		public HitMeta (String inField) {
			super();
			_field = inField;
		}

		public String field () {
			return _field;
		}

		/**
		 * The array is new, but the Range objects are the stored ones, so assigning range.offset,
		 * as processIndexTransformationForField does, changes this HitMeta.
		 */
		public Range[] ranges () {
			return (Range[])_ranges.toArray(new Range[_ranges.size()]);
		}

		/**
		 * An equal range already present is removed first and the new one is appended, so adding
		 * (4,2) to [(4,2),(9,1)] gives [(9,1),(4,2)].
		 */
		public Range addRange (int inOffset,int inLength) {
			Range r = new Range(inOffset,inLength);
			_ranges.remove(r);
			_ranges.add(r);
			return r;
		}

		public void removeRange (Range inRange) {
			_ranges.remove(inRange);
		}
	}

	/**
	 * One hit: a field, offset and length, with the matched text read from the record on first
	 * request.
	 */
	protected static class MatchHit implements MOMCQueryHitInterface {

		private String _field;
		private int _offset;
		private int _length;
		private String _text;
		private MOMerDbProxyRecord _dbProxyRec;

		public MatchHit (MOMerDbProxyRecord inDbProxyRec,String inField,int inOffset,int inLength) {
			super();
			_dbProxyRec = inDbProxyRec;
			_field = inField;
			_offset = inOffset;
			_length = inLength;
		}

		public MOMCRecordInterface record () {
			return new MOMerRecord(_dbProxyRec);
		}

		public String getFieldName () {
			return _field;
		}

		/**
		 * Fetches the field value and caches the substring at offset..offset+length; when that end
		 * passes the value's length (say offset 8, length 3 on a 10-character value) nothing is
		 * cached, null is returned and the next call fetches again. An invalid field caches an
		 * empty string.
		 */
		public String getText () {
			if (_text == null) {
				try {
					String fieldVal = _dbProxyRec.stringValueForFieldWithAutoFetch(new MOMerRecord(_dbProxyRec),_field,false);
					// an invalid offset/length combo can happen if the html transformation
					// fails so I must check for this by disallowing invalid array indeces
					if (_offset + _length <= fieldVal.length()) {
						_text = fieldVal.substring(_offset,_offset + _length);
					}
				} catch (MOMCInvalidFieldException inIvf) {
					inIvf.printStackTrace();
					_text = "";
				}
			}
			return _text;
		}

		public int getCharacterOffset() {
			return _offset;
		}

		public int getLength() {
			return _length;
		}

		public MOMCTimeCodeInterface getTimeCode () {
			return null;
		}
	}

	protected void clearHitsCache () {
		_hits = null;
	}

	/**
	 * Writes a `_matchhits` element holding one `_matchranges` element per HitMeta, with the field
	 * as attribute and each range as offset and length children, the same tags getHitsMetadata
	 * reads. A null array gives an empty string; a HitMeta with no ranges is written as an empty
	 * element, which getHitsMetadata drops when reading it back.
	 */
	protected String createMarkupForHits (HitMeta[] inHitMetas) {
		if (inHitMetas == null) return "";
		StringBuffer markupBuff = new StringBuffer(4096);
		markupBuff.append("<");
		markupBuff.append("_matchhits");
		markupBuff.append(">\n");
		for (int i = 0; i < inHitMetas.length; i++) {
			HitMeta hitMeta = inHitMetas[i];
			String field = hitMeta.field();
			markupBuff.append("<");
			markupBuff.append("_matchranges");
			markupBuff.append(" " + MOMerMatchHits.FIELD_KEY + "=\"");
			markupBuff.append(field);
			markupBuff.append("\">\n");
			HitMeta.Range[] ranges = hitMeta.ranges();
			for (int j = 0; j < ranges.length; j++) {
				HitMeta.Range range = ranges[j];
				markupBuff.append("\t<range>\n");
				markupBuff.append("\t\t<offset>");
				markupBuff.append("" + range.offset);
				markupBuff.append("</offset>\n");
				markupBuff.append("\t\t<length>");
				markupBuff.append("" + range.length);
				markupBuff.append("</length>\n");
				markupBuff.append("\t</range>\n");
			}
			markupBuff.append("</");
			markupBuff.append("_matchranges");
			markupBuff.append(">\n");
		}
		markupBuff.append("</");
		markupBuff.append("_matchhits");
		markupBuff.append(">\n");
		return markupBuff.toString();
	}

	/**
	 * Flattens the metadata into one MatchHit per range, in field order and then range order.
	 */
	protected MatchHit[] createMatchHitsForHitMetas (HitMeta[] inHitMetas) {
		ArrayList hitsList = new ArrayList(inHitMetas.length);
		for (int i = 0; i < inHitMetas.length; i++) {
			HitMeta hitMeta = inHitMetas[i];
			String fieldName = hitMeta.field();
			HitMeta.Range[] ranges = hitMeta.ranges();
			for (int j = 0; j < ranges.length; j++) {
				HitMeta.Range range = ranges[j];
				hitsList.add(new MatchHit(_dbProxyRec,fieldName,range.offset,range.length));
			}
		}
		return (MatchHit[])hitsList.toArray(new MatchHit[hitsList.size()]);
	}

	/**
	 * Any parse failure, including a null markup string failing in getBytes, is printed and leaves
	 * an empty array; the markup is discarded either way.
	 */
	protected HitMeta[] getHitMetas () {
		if (_hitMetas == null) {
			try {
				HitMeta[] hitMetas = getHitsMetadata(_dbProxyRec.connection(),_hitsXml);
				_hitMetas = hitMetas;
			} catch (Exception e) {
				e.printStackTrace();
				_hitMetas = new HitMeta[0];
			}
			_hitsXml = null;
		}
		return _hitMetas;
	}

	/**
	 * Walks nested child readers: `_matchranges` elements become HitMeta entries, `range` children
	 * give offset/length pairs, and other tags are skipped. Each inner loop runs until its reader
	 * returns null at the end of its element.
	 */
	protected HitMeta[] getHitsMetadata (MOMerConnection inConnection,String inXml) throws IOException {

		HitMeta hitMeta;
		LinkedList hitsMetaList = new LinkedList();
		InputStream stream = new ByteArrayInputStream(inXml.getBytes("UTF-8"));
		MOMerMLMarkupReader markupReader = new MOMerMLMarkupReader (stream,inConnection);
		Object nextObj;

		do {
			nextObj = markupReader.readNextObject();
			if (nextObj instanceof MOMarkupReader) {
				String readerForTag = ((MOMarkupReader)nextObj).getTagName();
				if (readerForTag.equals("_matchhits")) {
					// Continues reading inside the `_matchhits` element; when that child reader
					// ends, the outer loop ends too, so nothing after that element is read.
					markupReader = (MOMerMLMarkupReader)nextObj;
				} else if (readerForTag.equals("_matchranges")) {

					Map attrs = ((MOMarkupReader)nextObj).getTagAttributes();
					String fieldName = (String)attrs.get(FIELD_KEY);
					hitMeta = new HitMeta(fieldName);

					boolean didAddRange = false;
					Object rangeObj;

					do {

						rangeObj = ((MOMarkupReader)nextObj).readNextObject();
						if (rangeObj instanceof MOMarkupReader) {
							MOMarkupReader rangeReader = (MOMarkupReader)rangeObj;
							String tag = rangeReader.getTagName();
							if (tag.equals("range")) {

								String offsetStr = null;
								String lengthStr = null;
								Object metaObj;

								do {

									metaObj = rangeReader.readNextObject();
									if (metaObj instanceof MOMarkupReader) {
										MOMarkupReader metaReader = (MOMarkupReader)metaObj;
										String metaTag = metaReader.getTagName();
										if (metaTag.equals("offset")) {
											// The element's content is taken as its text.
											offsetStr = (String)metaReader.readNextObject();
										} else if (metaTag.equals("length")) {
											lengthStr = (String)metaReader.readNextObject();
										}
									}

								} while (metaObj != null);

								// A range is kept only if both values are present, non-empty and
								// parse as ints, e.g. "12" and "5" give (12,5); an unparsable
								// number is printed and that range skipped.
								if ((offsetStr != null) && ((lengthStr != null))
									&& (offsetStr.length() > 0) && (lengthStr.length() > 0)) {
									try {
										int offset = Integer.parseInt(offsetStr);
										int length = Integer.parseInt(lengthStr);
										hitMeta.addRange(offset,length);
										didAddRange = true;
									} catch (NumberFormatException nfe) {
										nfe.printStackTrace();
									}
								}
							}
						}
					} while (rangeObj != null);
					// Fields with no usable range are left out.
					if (didAddRange) {
						hitsMetaList.add(hitMeta);
					}
				}
			}
		} while (nextObj != null);

		return (HitMeta[])hitsMetaList.toArray(new HitMeta[hitsMetaList.size()]);
	}

	/**
	 * Transforms hit metadata for fields that store markup.  Those fields will be read
	 * and processed, and hits based on their markup offsets will be transformed so that
	 * their stored offsets are valid for plain text.
	 */
	protected HitMeta[] transformHitMetasIfNeeded (MOMerDbProxyRecord inDbProxyRec,HitMeta[] inHitMetas) {
		// Returns an array in the same order: fields whose datatype stores markup get a remapped
		// HitMeta, or one with no ranges if reading fails, which drops their hits; other fields
		// are passed through as the same objects.
		HitMeta[] retVal = new HitMeta[inHitMetas.length];
		MOMerServerCapabilities capabilities =
			inDbProxyRec.database().serverCapabilities();
		for (int i = 0; i < inHitMetas.length; i++) {
			HitMeta hitsForField = inHitMetas[i];
			String fieldName = hitsForField.field();
			if (shouldTransformHtmlField(capabilities,inDbProxyRec,fieldName)) {
				try {
					retVal[i] = transformHitMetaForHtmlField(inDbProxyRec,hitsForField);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					retVal[i] = new HitMeta(fieldName);
				}
			} else {
				retVal[i] = hitsForField;
			}
		}
		return retVal;
	}

	/**
	 * Reads the record's "datatype" field and asks the capabilities whether that datatype keeps
	 * markup in the field; null capabilities or a MOMCException give false, so no remapping is
	 * done.
	 */
	protected boolean shouldTransformHtmlField (MOMerServerCapabilities inCapabilities,
				MOMerDbProxyRecord inDbProxyRec,String inFieldName) {

		boolean retVal = false;

		if (inCapabilities != null) {
			try {
				String dataType = inDbProxyRec.stringValueForField(null,"datatype");
				retVal = inCapabilities.shouldDatatypeStoreMarkupInField(dataType,inFieldName);
			} catch (MOMCException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	protected HitMeta transformHitMetaForHtmlField (MOMerDbProxyRecord inDbProxyRec,HitMeta inHitMeta)
																					throws IOException {

		// With highlighting of markup fields turned off, the returned HitMeta has no ranges, so
		// that field yields no hits.
		if (!isTransformationEnabled()) return new HitMeta(inHitMeta.field());

		String cachedValue = inDbProxyRec.getCachedStringValueForField(inHitMeta.field());
		InputStream toAsciiStream = new MOUtf8To7BitInputStream (
			new ByteArrayInputStream(cachedValue.getBytes("UTF-8")));

		MOTextSubstitutionInputStream.IndexTransformation plainTextXform =
			MOTextSubstitutionInputStream.createIndexTransformation();
		HashMap opts = new HashMap(1);
		opts.put("similarToJavaView",Boolean.TRUE);
		InputStream toPlainTextStream = new MOHtmlMarkupToPlainTextInputStream(toAsciiStream,plainTextXform,opts);

		// The ranges below are mapped only after the whole cached value has passed through the
		// converter that feeds plainTextXform.
		MOTextSubstitutionInputStream.createStringFromStream(toPlainTextStream); // drains stream

		HitMeta retVal = new HitMeta(inHitMeta.field());
		HitMeta.Range[] markupRanges = inHitMeta.ranges();
		for (int i = 0; i < markupRanges.length; i++) {
			HitMeta.Range markupRange = markupRanges[i];
			int newOffset = plainTextXform.getTransformedIndex(markupRange.offset);
			// The end is mapped at offset + length and is exclusive: a start mapped to 4 and an
			// end mapped to 9 give length 5.
			int newEnd = plainTextXform.getTransformedIndex(markupRange.offset + markupRange.length);
			retVal.addRange (
				newOffset,
				newEnd - newOffset
			);
		}

		return retVal;
	}

	private boolean isTransformationEnabled () {

		// Read once per instance from the connection's preferences; later preference changes are
		// not seen by this object.
		if (_transformationEnabled == null) {

			MOMerConnection connection = _dbProxyRec.connection();
			Preferences prefs =
				connection.preferencesManager().categoryWithName(PREFS_CATEGORY).preferences();
			boolean enabled = prefs.node(HIGHLIGHT_PREFS_NODE).getBoolean(MARKUP_HIGHLIGHT_PROP, true);
			_transformationEnabled = (enabled) ? Boolean.TRUE : Boolean.FALSE;
		}

		return _transformationEnabled;
	}
}
