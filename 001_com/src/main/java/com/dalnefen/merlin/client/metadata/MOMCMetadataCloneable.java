package com.dalnefen.merlin.client.metadata;

/**
 * Declares clone public so callers can copy a config without reflection.
 */
public interface MOMCMetadataCloneable extends Cloneable {
/* accessors */

  ///throws CloneNotSupportedException on object whose
  ///state can _not_ be copied
  public Object clone() throws CloneNotSupportedException;

} //MOMCMetadataCloneable
