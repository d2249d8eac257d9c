package com.dalnefen.merlin.core.jni;

/**
 * Callback interface for thumbnail requests, passed the user info that came with the request.
 */
interface MOIThumbCompletion {
  /**
   * Called when a thumbnail request has completed.
   * @param userInfo the user info passed with the request
   * @param recId the record id of the thumbnail
   * @param thumbFilePath the path of the thumbnail file
   */
  void notify(Object userInfo, int recId, String thumbFilePath);
}
