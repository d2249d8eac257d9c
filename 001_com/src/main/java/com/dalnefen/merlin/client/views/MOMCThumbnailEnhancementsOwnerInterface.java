package com.dalnefen.merlin.client.views;

/**
 * Implemented by views that draw thumbnails; the enhancement manager calls these once per
 * enhancement when a view registers or unregisters and when an enhancement is added or removed.
 */
public interface MOMCThumbnailEnhancementsOwnerInterface {

    /**
     * Add the given thumbnail enhancement object to this object. The
     * enhancement will be used as appropriate during rendering of thumbnails
     * by the owner.
     *
     * @param enhancement add this enhancement object
     * @see MOMCThumbnailEnhancementInterface
     */
    void addThumbnailEnhancement(MOMCThumbnailEnhancementInterface enhancement);
    
    
    /**
     * Remove the given thumbnail enhancement object from this object.
     *
     * @param enhancement remove this enhancement object
     * @see #addThumbnailEnhancement(MOMCThumbnailEnhancementInterface)
     */
    void removeThumbnailEnhancement(MOMCThumbnailEnhancementInterface enhancement);

}
