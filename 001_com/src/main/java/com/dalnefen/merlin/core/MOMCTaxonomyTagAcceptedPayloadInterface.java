package com.dalnefen.merlin.core;

/**
 * A taxonomy tag payload that tells whether it is accepted.
 */

public interface 	MOMCTaxonomyTagAcceptedPayloadInterface {
  /**
   * @return true if the payload is accepted
   */
  public boolean	isAccepted();
}
