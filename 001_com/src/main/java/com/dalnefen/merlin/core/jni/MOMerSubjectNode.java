package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCCollectionsException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCSubjectGroupInterface;
import com.dalnefen.merlin.core.MOMCSubjectNodeInterface;

/**
 * A Subject node backed by a MOMerSubject. Its query is rebuilt from the subject's stored
 * parameter text each time getQuery is called.
 */
class MOMerSubjectNode extends MOMerAbstractSubjectNode implements MOMCSubjectNodeInterface {

	/**
	 * Creates a new MOMerSubjectNode instance.
	 * 
	 * @param connection
	 *            The <CODE>MOMCCollectionsConnectionInterface</CODE> which
	 *            created this node.
	 * @param parent
	 *            The parent for this node.
	 * @param bridgedSubjectNode
	 *            The Subject which is represented by this node.
	 */
	public MOMerSubjectNode(MOMerConnection connection, MOMCSubjectGroupInterface parent, MOMerSubject bridgedSubjectNode) {
		super(connection, parent, bridgedSubjectNode);

		_init();
	}

	/**
	 * Gets the <CODE>MOMCQueryInterface</CODE> which defines this Subject
	 * node. This is <B>null</B> if the Subject node has no query parameters.
	 * 
	 * @return The <CODE>MOMCQueryInterface</CODE> which defines the Subject
	 *         node.
	 * 
	 * @exception MOMCCanceledException
	 *                Thrown if the user has cancelled the Subject node while
	 *                waiting for the query to be returned.
	 * @exception MOMCException
	 *                Thrown if an error occurs thile retrieving the query for
	 *                the Subject node.
	 */
	public MOMCQueryInterface getQuery() throws MOMCCanceledException, MOMCException {

		// Initialize...
		MOMCQueryInterface retVal = null;
		MOMerSubject bridgedSubject = bridgedSubjectNode();
		String queryParams = bridgedSubject.getParams();
		// A missing or empty parameter string leaves retVal null, so a subject without parameters
		// has no query and raises no error.
		if (queryParams != null && queryParams.length() > 0) {
			// The macro is replaced before the text is parsed, so the parser never sees the macro.
			// This step throws if no date key is found anywhere up the hierarchy.
			queryParams = substituteNodeDate(queryParams);

			final MOMerCancelIdler idler = cancelIdler();
			try {
				// The idler flag stays on only while the query is imported and built. The finally
				// block clears it even when either call throws.
				idler.setIsPerformingOperation(true);
				MOMerQuery merQuery = new MOMerQuery();
				merQuery.importFromText(connection().getBridgedServer(), queryParams);
				retVal = MOMerQueryDefinition.createQueryForMerQuery(connection(), merQuery);
			} finally {
				idler.setIsPerformingOperation(false);
			}
		}

		return retVal;
	}

	/**
	 * Finds the nearest date-key for this Subject node. It does this by looking
	 * for a date key for this node first. If one does not exists, then it
	 * attempts to find one for its parent, and so on up the hierarchy.
	 */
	protected String findNearestDateKey() {

		// Loop thru hierarchy starting with <this>...
		MOMerSubjectNode subNode = this;
		do {

			// Get the Subject node's date key...
			MOMerSubject bridged = subNode.bridgedSubjectNode();
			// The loop ends when a node has no bridged subject, and the method then returns null.
			if (bridged == null) {
				break;
			}
			String dateKey = bridged.getDateKey();
			if (dateKey != null && dateKey.length() > 0) {
				return dateKey;
			}

			// Use the parent node next...
			Object parentNode = subNode.getParent();
			// The walk stops at the first parent that is not a MOMerSubjectNode, such as a group
			// or the root.
			if (parentNode instanceof MOMerSubjectNode) {
				subNode = (MOMerSubjectNode) parentNode;
			} else {
				subNode = null;
			}
		} while (subNode != null);

		// Give in...
		return null;
	}

	protected String substituteNodeDate(String inParams) throws MOMCCollectionsException {
		return substituteNodeDate(inParams, null);
	}

	public static final String NODEDATE_MACRO = "$$NODEDATE$$";

	/**
	 * Every occurrence of the macro is replaced with the same date key. A caller-supplied key
	 * skips the hierarchy walk. For example, "a$$NODEDATE$$b$$NODEDATE$$" with key "K" becomes
	 * "aKbK".
	 */
	protected String substituteNodeDate(String inParams, String dateKey) throws MOMCCollectionsException {

		// Setup...
		if (inParams == null || inParams.length() == 0) {
			return inParams;
		}
		String retVal = inParams;

		// Look for the macro in the params...
		int pos = inParams.indexOf(NODEDATE_MACRO);
		if (pos >= 0) {

			// See if we can find a date key...
			if (dateKey == null) {
				dateKey = findNearestDateKey();
			}
			// Text that contains the macro fails outright when no key is found. The macro is never
			// left in place.
			if (dateKey == null) {
				throw new MOMCCollectionsException("Could not find Date-Key for Subject node: " + toString());
			}

			// Substitute the node date with date key so far...
			retVal = inParams.substring(0, pos);
			retVal = retVal + dateKey;
			retVal = retVal + inParams.substring(pos + NODEDATE_MACRO.length());

			// And see if we find more?
			retVal = substituteNodeDate(retVal, dateKey);
		}

		return retVal;
	}

	private void _init() {
	}
}
