/*
 * Implements the input manager on top of the bridged server's native input manager. Queue names
 * from the server become RemoteInputTarget objects, and a default target is chosen by name.
 * uploadFileTo builds a native input request for a file and target, starts the upload and returns
 * a status object that tracks it. Metadata with a "replaceid" entry turns the request into a
 * replacement of an existing record instead of a queued input.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCInputManagerInterface;
import com.dalnefen.merlin.core.MOMCRemoteInputTargetInterface;
import com.dalnefen.merlin.core.MOMCUploadStatusInterface;

import java.io.File;
import java.util.Map;

/**
 * MOMCInputManagerInterface implementation.
 *
 */
class MOMerInputManagerImpl
                        extends MOMerCancelableObject
                        implements MOMCInputManagerInterface {

  public static final String DEFAULT_QUEUE_NAME = "Default";
  public static final String TO_MERLIN_QUEUE_NAME = "To Merlin";
  public static final String REPLACE_QUEUE_NAME = "ReplaceIn";

  /**
   * Used to hide the details of the bridge queue names.
   *
   */
  public static class RemoteInputTarget
                              implements MOMCRemoteInputTargetInterface {
    public RemoteInputTarget( String name) {
      super();
      _name = name;
    }

    public String getName() {
      return _name;
    }

    public String toString() {
      return getName();
    }

    /**
     * Equality and hash code both depend only on the name, so targets from different calls compare
     * equal. equals also accepts any other target interface with the same name, compared
     * case-sensitively.
     */
    public int hashCode() {
      return getName().hashCode();
    }

    public boolean equals( Object obj) {
      boolean retVal = (this == obj);
      if (!retVal &&
          MOMCRemoteInputTargetInterface.class.isInstance( obj)) {
        retVal = getName().equals( ((MOMCRemoteInputTargetInterface)obj).getName());
      }
      return retVal;
    }

    private String _name;

  }

  public MOMerInputManagerImpl( MOMerConnection conn) {
    super( conn);
    _init();
  }

  /**
   * Prefers a queue named "Default", then "To Merlin", matched ignoring case. Returns null if the
   * server offers neither or the queue list is empty.
   */
  public MOMCRemoteInputTargetInterface getDefaultInputTarget() {
    MOMCRemoteInputTargetInterface[] queues = getRemoteInputTargets();
    MOMCRemoteInputTargetInterface retVal = findQueueWithName( DEFAULT_QUEUE_NAME, queues);
    if (retVal == null) retVal = findQueueWithName( TO_MERLIN_QUEUE_NAME, queues);
    return retVal;
  }
  
    /**
     * Built directly from the fixed name, without asking the server whether that queue exists.
     */
    public MOMCRemoteInputTargetInterface getReplaceObjectInputTarget() {
        return new RemoteInputTarget(REPLACE_QUEUE_NAME);
    }

  /**
   * Never returns null. A connection failure is printed and, like a null or empty name list,
   * yields an empty array.
   */
  public MOMCRemoteInputTargetInterface[] getRemoteInputTargets() {
    MOMCRemoteInputTargetInterface[] retVal = null;
    try {
      String[] queueNames = bridgedInputManager().getUploadQueueNames();
      if ((queueNames != null) && (queueNames.length > 0)) {
        retVal = new MOMCRemoteInputTargetInterface[queueNames.length];
        for (int i = 0; i < queueNames.length; i++) {
          retVal[i] = new RemoteInputTarget( queueNames[i]);
        }
      }
    } catch (MOMCConnectionException ce) {
      ce.printStackTrace();
    }
    if (retVal != null) {
      return retVal;
    } else {
      return new MOMCRemoteInputTargetInterface[0];
    }
  }

  public MOMCUploadStatusInterface uploadFileTo(File f,
                                                MOMCRemoteInputTargetInterface target)
  throws MOMCConnectionException, MOMCCanceledException {
    return uploadFileTo(f, target, null);
  }

  /**
   * The status object's upload idler is handed to requestUpload, which throws on cancel or
   * failure. The metadata map is also passed as the idler parameter, and by then it may have lost
   * its "replaceid" entry.
   */
  public MOMCUploadStatusInterface uploadFileTo(File f,
                                                MOMCRemoteInputTargetInterface target,
                                                Map metadata)
  throws MOMCConnectionException, MOMCCanceledException {
    MOMerUploadStatus retVal = null;
    MOMerInputMgr bridgeMgr = bridgedInputManager();
    MOMerInputRequest req = createInputRequest(f.toString(), target, metadata);
    retVal = new MOMerUploadStatus(connection(), f);
    bridgeMgr.requestUpload( req, retVal.uploadIdler(), metadata);
    return retVal;
  }

  public MOMerInputMgr bridgedInputManager()
  throws MOMCConnectionException {
    return connection().getBridgedServer().getInputManagerRef();
  }

  protected MOMerInputRequest createInputRequest(String pathToFile,
                                                 MOMCRemoteInputTargetInterface target,
                                                 Map metadata) {
    MOMerInputRequest retVal = new MOMerInputRequest(connection().getBridgedServer(),
                                                     pathToFile, target.getName());
    if (metadata != null) {
      //Check for replace image
      Number replaceImageId = (Number)metadata.get("replaceid");
      if (replaceImageId != null) {
        metadata.remove("replaceid");
        //replaceIn does not have input queue name
        retVal.setInputQueueName(null);
        retVal.setReplaceId(replaceImageId.longValue());
      }
      retVal.setMetadata(metadata);
    }
    return retVal;
  }

  protected MOMCRemoteInputTargetInterface findQueueWithName( String queueName,
                                                              MOMCRemoteInputTargetInterface[] targets) {
    MOMCRemoteInputTargetInterface retVal = null;
    // Returns the first case-insensitive match, or null; targets must not be null.
    for (int i = 0; i < targets.length; i++) {
      if (queueName.equalsIgnoreCase(targets[i].getName())) {
        retVal = targets[i];
        break;
      }
    }
    return retVal;
  }

  private void _init() { }

}
