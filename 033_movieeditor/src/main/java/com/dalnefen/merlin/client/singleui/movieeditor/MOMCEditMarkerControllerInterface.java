/*
 * Marker controller type that adds no methods to the video controller interface.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

public interface MOMCEditMarkerControllerInterface extends MOMCEditVideoControllerInterface {
}
