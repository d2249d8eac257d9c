/*
 * Holds what one page carries in a preflight pass: either its own copy of a record list, or an
 * overflow entry. It is never both, because each setter clears the other whenever it is given a
 * non-null value; the page number is fixed at construction.
 */
package com.dalnefen.merlin.client.m5PrintUI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MOMCPreflightPageInfo {

	public MOMCPreflightPageInfo(int page) {
		
		_init(page);
		
	}
	
	public void setRecords(List records) {
		
		if (records != null) {
			// The elements are copied one by one into a new list, so later adds or removes on the
			// caller's list don't change this page.
			_records = new ArrayList();
			Iterator iter = records.iterator();
			while (iter.hasNext())
				_records.add(iter.next());
			_overflow = null;
		}
		else {
			_records = null;
		}
	}
	
	public List getRecords() {
		return _records;
	}

	/**
	 * True even for an empty list; only null means the page has no records.
	 */
	public boolean hasRecords() {
		return (_records != null);
	}
	
	
	public void setOverflow(MOMCPrintOverflowInfo overflow) {
		_overflow = overflow;
		if (_overflow != null)
			_records = null;
	}
	
	public MOMCPrintOverflowInfo getOverflow() {
		return _overflow;
	}
	
	public boolean hasOverflow() {
		return (_overflow != null);
	}
	
	public int pageNumber() {
		return _page;
	}
	
	private void _init(int page) {
		_page = page;
	}
	
	MOMCPrintOverflowInfo _overflow = null;
	List _records = null;
	int _page;
	
	
}
