package com.dalnefen.merlin.client.views;

/**
	MOMCMutableThumbnailSizeOwnerInterface is a mutating MOMCThumbnailSizeOwnerInterface
	that expands upon the read-only MOMCThumbnailSizeOwnerInterface by allowing other objects
	to set the preferred thumbnail size of conforming receivers
*/
public interface MOMCMutableThumbnailSizeOwnerInterface
	extends MOMCThumbnailSizeOwnerInterface
{
	/**
	 * Sets the preferred thumbnail size of the receiver.
	 */
	public void setThumbnailSize(int size);
}
