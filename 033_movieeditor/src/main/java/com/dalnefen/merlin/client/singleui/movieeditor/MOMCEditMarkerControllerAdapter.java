/*
 * Inherits all video controller adapter behaviour, adding only the marker controller interface
 * type.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

public class MOMCEditMarkerControllerAdapter extends MOMCEditVideoControllerAdapter implements MOMCEditMarkerControllerInterface {
	
	public MOMCEditMarkerControllerAdapter(MOMCEditItemBaseVideoEditListController listController) {
		super(listController);
	}
}
