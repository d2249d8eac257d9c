/*
 * Declares what a thumbnail view controller offers: its view and field use descriptor, a
 * replaceable record navigation provider, index-based record stepping, next and previous record
 * actions, and a thumbnail refresh, on top of mutable delegate support.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;

import javax.swing.JComponent;

public interface MOMCThumbnailViewControllerInterface extends MOMutableDelegateInterface {
	public JComponent getThumbnailView();
	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor();
	public MOMCRecordNavigationProviderInterface getRecordNavigationProvider();
	public void setRecordNavigationProvider(MOMCRecordNavigationProviderInterface provider);
	public boolean selectRecordInDirection(int direction, boolean requireItemInCache, boolean retainSelectedItems);
	public void nextRecord(Object sender);
	public void previousRecord(Object sender);
	public void refreshThumbnails(Object sender);
}
