package com.dalnefen.merlin.core;

/**
 * An interface for the abstract data type VideoMarker.
 *
 */

public interface MOMCVideoMarkerInterface
  extends MOMCVideoEditInterface {

}
