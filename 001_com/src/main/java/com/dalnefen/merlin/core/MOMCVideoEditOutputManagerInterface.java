/*
 * Declares requests that either download a video edit to a local file or directory, or send it to
 * a remote output target, returning a download status or a URL.
 */
package com.dalnefen.merlin.core;

import java.io.File;
import java.net.URL;
import java.util.Map;

/**
 * An output manager for downloading and outputting video edits.
 */
public interface MOMCVideoEditOutputManagerInterface
	extends MOMCOutputManagerInterface {

	public MOMCDownloadStatusInterface
		requestDownloadOfVideoEdit(MOMCVideoEditInterface video, File file)
		throws MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException;

	/**
	 * Unlike the single-file variant, takes a destination directory, an explicit file name and an
	 * option map.
	 */
	public MOMCDownloadStatusInterface
		requestDownloadWithNameOfVideoEditTo(String fileName,
																				 MOMCVideoEditInterface video,
																				 File destDir,
																				 Map optionMap)
		throws MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException;


	public URL requestOutputForVideoEdit(MOMCVideoEditInterface video,
																			 MOMCRemoteOutputTargetInterface outputTarget)
		throws MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException;

	/**
	 * Named variant of the remote output request, which also takes an option map.
	 */
	public URL requestOutputForVideoEditWithName(MOMCVideoEditInterface video,
																							 MOMCRemoteOutputTargetInterface outputTarget,
																							 String fileName,
																							 Map optionMap)
		throws MOMCConnectionException, MOMCCanceledException, MOMCInvalidFieldException;
}
