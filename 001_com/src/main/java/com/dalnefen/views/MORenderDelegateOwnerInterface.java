package com.dalnefen.views;

/**
 *
 * Interface for views that support render delegates.
 */
public interface MORenderDelegateOwnerInterface {
    /**
     * Adds a delegate that performs custom painting for the view.
     */
    public void addRenderDelegate(MORenderDelegateInterface delegate);
    
    public void removeRenderDelegate(MORenderDelegateInterface delegate);
}
