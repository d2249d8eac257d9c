/*
 * Upload progress callback, which also inherits every MOMerConstants value.
 */
package com.dalnefen.merlin.core.jni;

interface MOIUploadIdler extends MOMerConstants {
	boolean doUploadIdle(MOMerInputRequest inputRequest, int percentComplete,
			int rateKbPerSec, boolean cancel, int state, Object userInfo);
}
