package com.dalnefen.merlin.client.singleui;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataEditorController;
import com.dalnefen.merlin.client.metadata.MOMCSelectableFieldController;
import com.dalnefen.merlin.client.views.MOMCThumbnailViewControllerInterface;
import com.dalnefen.merlin.client.views.MOMCWorkspaceFooterController;

/**
 * Interface implemented by an object that can retrieve
 * the UI objects of a MOMCSingleController.
 */
public interface MOMCSingleControllerIndexInterface {
	/**
	 * Returns the field use descriptor of the single controller; the thumbnail view controller
	 * implementation returns null.
	 */
	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor();

	/**
	 * Gets the MOMCDetailController, which manages
	 * the detail view.
	 */
	public MOMCDetailController detailController();

	/**
	 * Gets the MOMCWorkspaceFooterController of the current workspace.
	 */
	public MOMCWorkspaceFooterController footerController();

	/**
	 * Gets the MOMCMetadataEditorController, which manages
	 * the metadata editor.
	 */
	public MOMCMetadataEditorController metadataEditorController();

	/**
	 * Gets the MOMCSelectableFieldController, which manages
	 * the list of selectable fields.
	 */
	public MOMCSelectableFieldController selectableFieldController();

	/**
	 * Gets the MOMCThumbnailViewControllerInterface, which manages the thumbnail
	 * view.
	 */
	public MOMCThumbnailViewControllerInterface thumbnailViewController();
}
