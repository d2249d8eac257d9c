/*
 * Represents a saved query leaf in the collections tree and rebuilds its query on demand. getQuery
 * reads the member's stored text from the bridged collections, imports it into a MOMerQuery using
 * the connection's bridged server, and converts that into a query definition. The cancel idler is
 * marked busy for the whole sequence and cleared in a finally block.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryNodeInterface;

class MOMerQueryNode extends MOMerCollectionsNodeImpl
										implements MOMCQueryNodeInterface
{
	public MOMerQueryNode(MOMerConnection connection,
						  MOMerCollectionsNodeImpl parent, MOMerCollectionsNode bridgedNode, 
						  boolean isRenameable)
	{
		super(connection, parent, bridgedNode, isRenameable);

		_init();
	}

	public MOMCQueryInterface getQuery() throws MOMCCanceledException,
                                                MOMCException {
		MOMCQueryInterface retVal = null;
		MOMerCancelIdler idler = cancelIdler();
		String queryText = null;
		
		try {
			idler.setIsPerformingOperation(true);
			queryText = bridgedCollections().getMemberText(nodeID(), idler, null);
			
			MOMerQuery merQuery = new MOMerQuery();
			merQuery.importFromText(connection().getBridgedServer(), queryText);
			retVal = MOMerQueryDefinition.createQueryForMerQuery(connection(), merQuery);
		} finally {
			idler.setIsPerformingOperation(false);
		}

		return retVal;
	}

	private void _init() {
		// nothing to do
	}
}
