package com.dalnefen.merlin.client.outputui;

import com.dalnefen.merlin.core.MOMCException;

/**
 * Interface that's used by output tasks to authorize an output filename.
 */
public interface MOMCOutputTaskFilenameAuthorityInterface {

	/**
	 * Authorize a filename for the given output task. Authority implementors should not alter the
	 * record or the task, instead returning the filename.
	 * 
	 * @param task Output task whose {@link MOMCOutputTask#record()} filename will define the output file's name.
	 * 
	 * @return filename for the record of the given output task.
	 * 
	 * @throws MOMCException if the filename cannot be ascertained.
	 */
	public String filenameForOutputTask( MOMCOutputTask task ) throws MOMCException;

}
