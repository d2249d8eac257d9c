/*
 * Adds end-time setting to the video edit controller's contract.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

public interface MOMCEditClipControllerInterface extends MOMCEditVideoControllerInterface
{
    public void setEditEndTime(MOMCEditItemElement editItem, double editTime);
}
