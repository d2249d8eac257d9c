/*
 * Presents the elements with one tag inside an XML string as a collection of string regions, each
 * giving an offset and a length into that text. The element count is found once at construction by
 * scanning the text. Each iterator scans again from the start, and each search resumes where the
 * previous match ended.
 */
package com.dalnefen.merlin.core.jni;

import java.util.AbstractCollection;
import java.util.Iterator;

class MOMerRecordElementCollection extends AbstractCollection {

    /////////////////////////////////////////////////////////////////
    // INNER CLASSES
    /////////////////////////////////////////////////////////////////

    protected class ElementIterator implements Iterator {

        /**
         * Takes the collection's parser and its size as they were fixed at construction; hasNext
         * compares against that count instead of searching ahead.
         */
        public ElementIterator() {
            _parser = xmlParser();
            _size = size();
        }

        public boolean hasNext() {
            return _index < _size;
        }

        public Object next() {
            Object retVal = null;
            // The search starts at the end of the previous match, so regions come in text order
            // and never overlap; when nothing is found, null is returned and the index does not
            // advance.
            MOMerXmlParser.StringRegion curRegion =
                _parser.findFieldFromOffset(getElementTag(), _curOffset);
            if (curRegion != null) {
                retVal = curRegion;
                _curOffset = curRegion.offset + curRegion.length;
                _index += 1;
            }
            return retVal;
        }

        public void remove() {
            // Optional
        }

        private int _curOffset = 0;
        private int _index = 0;
        private MOMerXmlParser _parser;
        private int _size;

    } // class ElementIterator

    /////////////////////////////////////////////////////////////////
    // CONSTRUCTION
    /////////////////////////////////////////////////////////////////

    public MOMerRecordElementCollection(MOMerRecord record,
                                        String xml,
                                        String elementTag) {
        _init(record, xml, elementTag);
    }

    /////////////////////////////////////////////////////////////////
    // ACCESSORS
    /////////////////////////////////////////////////////////////////

    public MOMerRecord record() {
        return _record;
    }

    public MOMerXmlParser xmlParser() {
        return _parser;
    }

    /////////////////////////////////////////////////////////////////
    // OPERATIONS
    /////////////////////////////////////////////////////////////////

    public Iterator iterator() {
        return new ElementIterator();
    }

    public int size() {
        // Fixed at construction; the size is never recomputed.
        return _size;
    }

    /////////////////////////////////////////////////////////////////
    // PROTECTED
    /////////////////////////////////////////////////////////////////

    protected int determineSize() {
        // Counts matches the same way next walks them: with three matching elements the search
        // moves past each one in turn, the fourth search finds nothing and the result is 3. A null
        // tag gives 0.
        int retVal = 0;
        String tag = getElementTag();
        if (tag != null) {
            MOMerXmlParser parser = xmlParser();
            MOMerXmlParser.StringRegion curRegion;
            int offset = 0;
            do {
                curRegion = parser.findFieldFromOffset(tag, offset);
                if (curRegion != null) {
                    offset = curRegion.offset + curRegion.length;
                    retVal += 1;
                }
            } while (curRegion != null);
        }
        return retVal;
    }

    protected String getElementTag() {
        return _elementTag;
    }

    /////////////////////////////////////////////////////////////////
    // PRIVATE
    /////////////////////////////////////////////////////////////////

    private void _init(MOMerRecord record, String xml, String elementTag) {
        // The record is assigned first because the parser is built from record().connection(); the
        // size is computed last because it needs both the tag and the parser.
        _record = record;
        _elementTag = elementTag;
        _parser = new MOMerXmlParser(xml, record().connection());
        _size = determineSize();
    }

    private String _elementTag;
    private MOMerXmlParser _parser;
    private MOMerRecord _record;
    private int _size;

} // class MOMerRecordElementCollection
