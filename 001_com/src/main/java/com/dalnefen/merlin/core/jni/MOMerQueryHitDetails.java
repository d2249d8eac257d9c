/*
 * Pairs a record with the query hits found in it and selects subsets of those hits.
 * getHitsForField keeps only one field's hits and thins them through confirmHitTimeExceedsSpan.
 * getTranscriptField finds the field of the first hit that has a time code, and
 * getTranscriptFieldHits passes that field to getHitsForField.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCQueryHitDetailsInterface;
import com.dalnefen.merlin.core.MOMCQueryHitInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class MOMerQueryHitDetails implements MOMCQueryHitDetailsInterface {
	public MOMerQueryHitDetails(MOMerRecord record, Collection hits) {
		super();
		
		_init(record, hits);
	}

	public MOMCRecordInterface record() {
		return _record;
	}

	public Collection getAllHits() {
		return _hits;
	}

	/**
	 * Returns all hits for fieldName.
	 * @param fieldName name of field or null to get all hits.
	 * @return all hits for fieldName.
	 */
	public Collection getHitsForField(String fieldName) {
		Collection retVal;

		if (fieldName != null) {
			retVal = new LinkedList();

			Iterator iter;
			MOMCQueryHitInterface hit;
			MOMCQueryHitInterface lastHit;

			iter = getAllHits().iterator();
			lastHit = null;
			// The argument is lowercased but stored field names are compared as they are, so a hit
			// matches only if its name equals the lowercase form.
			fieldName = fieldName.toLowerCase();

			while (iter.hasNext()) {
				hit = (MOMCQueryHitInterface) iter.next();

				if (fieldName.equals(hit.getFieldName())) {
					// found a hit within this field.  See if we should add it

					if (confirmHitTimeExceedsSpan(hit, lastHit)) {
						// lastHit moves only when a hit is kept, so spacing is measured from the
						// last accepted hit; times 0, 1.5, 2.0, 3.9 and 4.1 keep 0, 2.0 and 4.1.
						lastHit = hit;

						retVal.add(hit);
					}
				}
			}
		}
		else {
			// A null name returns the stored collection itself, unfiltered and unthinned.
			retVal = getAllHits();
		}

		return retVal;
	}

	public String getTranscriptField() {
		// The field is cached once found; if no hit is timed it stays null, the scan repeats on
		// each call, and getTranscriptFieldHits then returns all hits.
		if (_transcriptField == null) {
			Iterator iter;
			MOMCQueryHitInterface hit;

			iter = getAllHits().iterator();

			while (iter.hasNext() && _transcriptField == null) {
				hit = (MOMCQueryHitInterface) iter.next();

				if (hit.getTimeCode() != null) {
					_transcriptField = hit.getFieldName();
				}
			}
		}

		return _transcriptField;
	}

	public Collection getTranscriptFieldHits() {
		return getHitsForField(getTranscriptField());
	}

	protected boolean confirmHitTimeExceedsSpan(MOMCQueryHitInterface hit,
												MOMCQueryHitInterface lastHit)
	{
		boolean retVal = true;

		if (lastHit != null && hit.getTimeCode() != null && lastHit.getTimeCode() != null) {
			// Hits without a time code are always kept; spacing applies only when both carry
			// one.
			float newTime = hit.getTimeCode().getOffsetSeconds();
			float lastTime = lastHit.getTimeCode().getOffsetSeconds();

			// Hits exactly SEPARATED_BY_TIME seconds apart count as far enough apart; a gap of 1.9
			// does not.
			retVal = (newTime - lastTime >= SEPARATED_BY_TIME);
		}

		return retVal;
	}

	private void _init(MOMerRecord record, Collection hits) {
		_hits = hits;
		_record = record;
	}

	private String _transcriptField;
	private Collection _hits;
	private MOMerRecord _record;

	public static final float SEPARATED_BY_TIME = 2.f;
}
