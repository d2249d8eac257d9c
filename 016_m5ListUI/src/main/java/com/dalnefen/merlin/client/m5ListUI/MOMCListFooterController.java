/*
 * Keeps the list table's thumbnail column in step with the footer's size slider: live changes
 * resize the column cells and row height, and a finished change also updates the thumbnail cache
 * and stores the width under the user preference node ListUI/ListFooterController. Size callbacks
 * do nothing until the table has been set after the superclass constructor.
 */
package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCThumbnailModel;
import com.dalnefen.merlin.client.views.MOMCThumbnailSizeFooterController;
import com.dalnefen.merlin.client.views.MOMCThumbnailSizeFooterView;

import java.awt.Dimension;
import java.util.prefs.Preferences;

import javax.swing.JSlider;

public class MOMCListFooterController
	extends MOMCThumbnailSizeFooterController {
		
	private boolean _initialized;
	private Preferences _prefsNode;
	private MOMCRecordTable _tableView;
	
	public MOMCListFooterController(
		MOUIRealm uiRealm, MOMCArchiveSelectionManager selMgr, 
		MOMCThumbnailSizeFooterView view, MOMCThumbnailModel thumbModel,
		MOMCRecordTable tableView) {
		
		// _initialized stays false until _init runs, so size callbacks made before then do
		// nothing.
		super(uiRealm, selMgr, view, thumbModel, null);
		
		_init(tableView);
	}
	
	public Preferences footerPreferences() { 
		
		if (_prefsNode == null) {
			Preferences userPrefs =
				uiRealm().preferencesManager().userPreferences().node("ListUI");
			if (userPrefs != null) {
				// The node is cached once found, so later calls reuse it.
				_prefsNode = userPrefs.node("ListFooterController");
			}
		}
		return _prefsNode;
	}
	
	public int getDefaultThumbnailSize() { return 24; }
	
	public MOMCRecordTable getRecordTable() { return _tableView; }
	
	public MOMCRecordTableThumbnailColumn getThumbnailColumn() {
	
		MOMCRecordTable table = getRecordTable();
		if (table != null) {
			return table.getRecordTableColumnModel().getThumbnailColumn();
		}
		return null;
	}
	
	public Dimension getThumbnailCellSize() {
	
		Dimension retVal = null;
		
		MOMCRecordTableThumbnailColumn col = getThumbnailColumn();
		if (col != null) { return col.getThumbnailCellSize(); }
		return null;
	}
	
	public void setThumbnailCellSize(Dimension size) {
	
		getThumbnailColumn().setThumbnailCellSize(size);
	}
	
	public void thumbnailSizeDidChangeToSize(Dimension newSize) {
	
		if (_initialized) {
			// The table is resized through the same path as a live change before the cache and the
			// stored width are updated.
			thumbnailSizeIsChangingToSize(newSize);
			if (newSize != null) {
				MOMCThumbnailModel model = thumbnailModel();
				model.thumbnailCache().setDesiredThumbnailSize(newSize);
				Preferences prefs = footerPreferences();
				if (prefs != null) { 
					prefs.putInt("thumbwidth", newSize.width); 
				}
			}
			setThumbnailSizeReferenceIndex(null);
		}
	}
	
	public void thumbnailSizeIsChangingToSize(Dimension newSize) {
	
		if (_initialized) {
			if (newSize != null) {
				Dimension cellSize = getThumbnailCellSize();
				if (cellSize != null) {
					// Only a real change resizes cells and recalculates row height, so repeated
					// slider events at the same size cost nothing.
					if (!cellSize.equals(newSize)) {
						setThumbnailCellSize(newSize);
						MOMCRecordTable recTable = getRecordTable();
						recTable.recalculateRowHeight();
					}
				}
			}
		}
	}
	
// Protected Methods
	
	protected JSlider getThumbnailSizeSlider() {
	
		return thumbnailSizeFooterView().getThumbnailResizeSlider();
	}
	
	protected void configureThumbnailSizeSlider(JSlider slider,
		int defaultWidth, int curWidth) {
		
		// The default width becomes the slider floor: with default 24 and slider minimum 32 the
		// minimum drops to 24, and a current width of 10 is raised to 24.
		int minSize = defaultWidth;
		if (minSize < slider.getMinimum()) { slider.setMinimum(minSize); }
		
		if (curWidth < minSize) { curWidth = minSize; }
		slider.setValue(curWidth);
	}
	
// Private Methods
	
	private void _init(MOMCRecordTable tableView) {
	
		_tableView = tableView;
		_initialized = true;
	}
}
