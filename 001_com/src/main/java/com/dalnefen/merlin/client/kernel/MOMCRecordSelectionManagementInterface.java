package com.dalnefen.merlin.client.kernel;

import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;

/**
  * Interface implemented by objects that manage the selection of records.
  * @see MOMCArchiveSelectionManager
  * @see MOMCRecordSelectorController
  * @see MOMCRecordSelectionInterface
  */

public interface MOMCRecordSelectionManagementInterface {

	/** The <code>MOMCArchiveSelectionManager</code> that manages record selections. */
	public MOMCArchiveSelectionManager getRecordSelectionManager();

}
