package com.dalnefen.merlin.core;

import java.util.Set;

/**
 * The set of operations that must be performed on a
 * {@link MOMCConnectionManagerInterface}-specific  object that will
 * validate an edit operation collection against the actual server, and apply such
 * edit operations to a collection of records.
 *
 */
public interface MOMCBatchEditManagerInterface extends MOMCCancelOperationInterface {
	/**
	 * Performs a validation of batch edit operations
	 * @param edits set of edit operations to validate. The set is not modified.
	 * @throws MOMCException if edits are invalid.
	 */
	public void validateEdits(MOMCEditOperationInterface[] edits) throws MOMCException;

	/**
	 * This method should first validate the <tt>edits</tt> array as if it were passed to {@link
	 * #validateEdits}, raising an appropriate <tt>MOMCException</tt> if the array's objects fail the
	 * validation. It updates every record in <tt>records</tt> with the <tt>edits</tt> operations,
	 * stored in <tt>MOMCEditOperationInterface</tt> elements, against the given <tt>records</tt>
	 * using the server's Media Pool editing capabilities.
	 *
	 * @param edits An array of objects implementing <tt>MOMCEditOperationInterface</tt> representing
	 *		the changes that should be made to the related <tt>records</tt>. This array <b>must not be
	 *		<code>null</code></b>. This array <b>must not contain duplicates</b>.
	 * @param records A set of MOMCRecordInterface objects representing the records to update with
	 *		<tt>edits</tt>. This set <b>must not be <code>null</code></b>. This set <b>must not contain
	 *		duplicates</b>.
	 *
	 * @throws MOMCCanceledException if the user cancels the process
	 *
	 * @throws MOMCException if an error occurs. The exception should specify how the update couldn't
	 *		complete, such as what edit operations made sense but couldn't be performed or something
	 *		else.
	 */
	public void processEditsForRecords(MOMCEditOperationInterface[] edits,
		Set records) throws MOMCCanceledException, MOMCException;
} // MOMCBatchEditManagerInterface
