/*
 * Callback interface for download progress, reporting rate, retries and cancellation.
 */
package com.dalnefen.merlin.core.jni;

interface MOIDownloadIdler {
  boolean doDownloadIdle(Object idleObject, int percentComplete, int rateKbPerSec,
                         int numRetryAttempts, boolean cancel) ;
}
