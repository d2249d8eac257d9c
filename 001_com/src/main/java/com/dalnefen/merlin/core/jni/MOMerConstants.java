/*
 * Constants shared across the JNI layer: the first block size, sentinel node and session IDs,
 * default FTP and HTTP ports, integer server error codes, and a timeout interval.
 */
package com.dalnefen.merlin.core.jni;

interface MOMerConstants
{
	// Size of the first data block sent to the server.
	int     FIRST_BLOCK_SIZE = 32767;

	// Constants
	int         kBadNodeId = -1;
	int         kFtpPort    = 21;
	int         kHttpPort   = 80;
	int         kNoSession  = -1;

	// Server Error Codes
	int         kNoError                    = 0;

	int         kInvalidPassword            = 86;

	int         kUnhandledException         = 1001;
	int         kUserCanceled               = 1002;
	int         kParamError                 = 1003;

	int         kInvalidUsernameOrPassword  = 1326;

	int         kNotLoggedIn                = 2001;
	int         kTallyNotFound              = 2002;
	int         kErrorInvalidImage          = 2004;

	int         kInvalidUsername            = 2221;

	int         kErrPutFailed               = 4005;
	int         kErrorCreateZip             = 4006;

	int         kErrorTimeout               = 90099;
	/**
	 * 5*60*1000 evaluates to 300000, which is five minutes if read as milliseconds.
	 */
	int         TIMEOUT_INTERVAL            = 5*60*1000;		   // 5 minutes
}
