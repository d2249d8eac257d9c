package com.dalnefen.merlin.core;

import java.util.Collection;
import java.util.Set;

/**
 * An internal protocol adopted by basic <code>MOMCConnectionManagerInterface</code> implementations
 * to provide an internal API for the implicit history capturing system.
 *
 */
public interface MOMCBatchRecordHistoryManagerInterface extends MOMCCancelOperationInterface {
	/**
	 * Returns a default set of values for a history entry.
	 */
	public MOMCRecordHistoryInterface createHistoryTemplateEntry();

	/**
	 * Applies <tt>historyEntry</tt> to <tt>records</tt>.
	 *<p>
	 * This protocol is invoked internally by the batch editor of a given
	 * <code>MOMCConnectionManagerInterface</code> to implicitly publish entire sets of batch
	 * operations for any given set of records.
	 */
	public void batchPublish(MOMCRecordHistoryInterface historyEntry, Set records)
		throws MOMCConnectionException, MOMCCanceledException;

	/**
	 * Returns a collection of <code>MOMCRecordHistoryInterface</code> objects constructed for a given
	 * set of records. This is an internal protocol adopted by
	 * <code>MOMCConnectionManagerInterface</code>s to fetch sets of <code>MOMCRecordHistoryInterface
	 * </code>objects.
	 */
	public Collection getHistoryForRecords(Set records)
		throws MOMCConnectionException, MOMCCanceledException;
} // MOMCBatchRecordHistoryManagerInterface
