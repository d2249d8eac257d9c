package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.merlin.core.MOMCRecordInterface;

/**
 * Interface for an object that can provide display-related
 * information about a given {@link MOMCRecordInterface} object.
 * 
 * <P>
 * A <I>displayable object</I> is simply a representation of
 * some aspect or view of the records. These objects are
 * always associated with a particular record, and typically
 * share the same lifetime as that record. In fact, the most
 * common use of this interface is to retrieve an object which
 * is paired with a record in a fetched set of records.
 * </P>
 * 
 * <P>Implementers should not assume that a given record will
 * be viewed before a request for its associated object--so be
 * sure to perform lazy loading when it is appropriate.</P>
 */
public interface MOMCDisplayableRecordBrokerInterface {

	/**
	 * Returns the displayable object for the given
	 * record, or <CODE>null</CODE>.
	 * 
	 * @param rec A {@link MOMCRecordInterface}.
	 * 
	 * @return An Object paired with the given record, or
	 *   <CODE>null</CODE>.
	 */
	public Object getDisplayableObjectForRecord(MOMCRecordInterface rec);
}
