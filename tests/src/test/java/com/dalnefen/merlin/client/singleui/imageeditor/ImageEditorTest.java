/*
 * Exercises the image editor of the single record view: showing an image, drawing, saving and
 * clearing crops, the crop privilege, and where the template naming panel opens. Setup writes one
 * extra record file that uses the harbour picture, then starts connected as admin.
 * showInSingleView waits until the selected record's object editor is an image editor showing that
 * record; cropTool turns the crop tool on. drawCropBox sets the region box in proportions and
 * waits until the crop settings report the new width. Saved crops are checked through the record's
 * properties file and by reloading the record.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.imagetools.MOMCImageRegionBox;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.singleui.MOMCSingleController;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCCropBoxInterface;


import java.awt.Point;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P032: an image record in the single record view, and its crop (kept with the record: cropflag, cropspec). */
class ImageEditorTest {
	/**
	 * Shared by every test; the record views and crops they leave stay for the next one.
	 */
	private static MOMCConnectionDocRealm _doc;
	/** A landscape picture of its own (the sample's harbour picture, 200 x 133 pixels), for a crop turned upright. */
	private static long _harbourWall;

	@BeforeAll
	static void start() throws Exception {
		// The record file is written before the program starts, so the archive finds it among the
		// sample records.
		_harbourWall = PluginTestSupport.nextRecordId();
		Files.writeString(ProgramHarness.archive().resolve("records/" + _harbourWall + ".properties"),
			"datatype=\ncobject205=harbour-wall.jpg\nmhead2105=The harbour wall\nhires=images/harbour.jpg\n");
		_doc = ProgramHarness.startConnected("admin", "admin");
	}

	/** The image editor showing the record in the document's single record view (Go > Single Record). */
	static MOMCBitmapImageEditorController showInSingleView(MOMCConnectionDocRealm doc, long id) throws Exception {
		MOMCSingleController single = PluginTestSupport.showInSingleView(doc, id);
		MOMCDatabaseViewWindowControllerInterface wc = single.getWindowController();
		// Null while no record is selected, while the selected record's editor is not an image
		// object editor, or while the image editor still shows another record.
		return ProgramHarness.waitFor(() -> {
			MOMCFetchedRecordInfo info = wc.archiveSelectionManager().selectedRecordInfo();
			Object editor = (info == null) ? null : single.detailController().getObjectEditorControllerForRecordInfo(info);
			if (!(editor instanceof MOMCImageObjectEditorController)) {
				return null;
			}
			MOMCBitmapImageEditorController images = ((MOMCImageObjectEditorController) editor).getImageEditorController();
			return (images.getRecordInfo() != null && images.getRecordInfo().record().identifier() == id) ? images : null;
		});
	}

	/** Turns the crop tool on with its toolbar button. */
	static MOMCCropTool cropTool(MOMCBitmapImageEditorController images) throws Exception {
		MOMCCropTool tool = images.getCropTool();
		ProgramHarness.onEdt(() -> {
			Enumeration<AbstractButton> buttons = images.getImageEditorView().getImageEditorToolbar().getToolbarButtonGroup().getElements();
			while (buttons.hasMoreElements()) {
				AbstractButton button = buttons.nextElement();
				// Only the crop tool's button is clicked, and only when it is not selected, so
				// calling this with the tool already on leaves it on.
				if (images.getImageEditorView().getImageEditorToolbar().getImageEditorToolForButton(button) == tool && !button.isSelected()) {
					button.doClick();
				}
			}
			return null;
		});
		return tool;
	}

	/** Draws a crop box as a drag on the image does (proportions of the image), and waits for the crop settings to take it. */
	static void drawCropBox(MOMCCropTool tool, double left, double top, double width, double height) throws Exception {
		MOMCImageRegionBox box = tool.getImageRegionBox();
		ProgramHarness.onEdt(() -> {
			// The four proportions are set between setBoxChanging(true) and setBoxChanging(false),
			// as during a drag.
			box.setBoxChanging(true);
			box.setLeftMarginProportion(left);
			box.setTopMarginProportion(top);
			box.setWidthProportion(width);
			box.setHeightProportion(height);
			box.setBoxChanging(false);
			return null;
		});
		// A width within 0.01 of the one drawn shows the crop settings took the new box.
		ProgramHarness.waitFor(() -> {
			MOMCCropBoxInterface crop = tool.getCropSettingsController().getCropBox();
			return crop != null && Math.abs(crop.getWidthProportion() - width) < 0.01;
		});
	}

	@Test
	void anImageRecordIsShownInTheImageEditor() throws Exception {
		MOMCBitmapImageEditorController images = showInSingleView(_doc, 3);
		assertNotNull(ProgramHarness.waitFor(() -> images.getImage()));
	}

	@Test
	void aCropDrawnAndSavedIsKeptWithTheRecordAndComesBackWithIt() throws Exception {
		MOMCBitmapImageEditorController images = showInSingleView(_doc, 1);
		MOMCCropTool tool = cropTool(images);
		MOMCCropController crop = tool.getCropSettingsController();
		ProgramHarness.waitFor(() -> images.getImage());
		drawCropBox(tool, 0.25, 0.2, 0.5, 0.6);
		ProgramHarness.onEdt(() -> {
			// postActionEvent commits the 10 degree angle as pressing Enter would, before Save is
			// clicked.
			crop.getCropSettingsPanel().getAngleOfRotationField().setText("10");
			crop.getCropSettingsPanel().getAngleOfRotationField().postActionEvent();
			crop.getCropSettingsPanel().getSaveButton().doClick();
			return null;
		});
		// Waits until record 1's file holds cropflag=true, showing the save reached the archive.
		PluginTestSupport.recordFileWith(1, "cropflag=true");

		// Showing record 2 and then record 1 again makes the editor load record 1 anew, so the
		// crop comes from the saved record.
		showInSingleView(_doc, 2);
		MOMCBitmapImageEditorController again = showInSingleView(_doc, 1);
		// Read on the event thread: copying a crop box there turns the box upright for a moment.
		double[] loaded = ProgramHarness.waitFor(() -> {
			MOMCCropBoxInterface box = again.getCropTool().getCropBox();
			return (box != null && box.getWidthProportion() > 0.0)
				? new double[] {box.getWidthProportion(), box.getHeightProportion(), Math.toDegrees(box.getAngleOfRotation())} : null;
		});
		// Width 0.5 and height 0.6 within 0.02, and the angle, stored in radians, back to 10
		// degrees.
		assertEquals(0.5, loaded[0], 0.02);
		assertEquals(0.6, loaded[1], 0.02);
		assertEquals(10.0, loaded[2], 0.01);
		// The thumbnail enhancement must draw its crop icon for record 1's renderable.
		assertTrue(new MOMCCropThumbnailEnhancement().shouldDrawIconForRenderable(
			images.getWindowController().fetchedRecordCache().infoForRecordIdentifier(1).getRenderable()));
	}

	@Test
	void aWideCropTurnedUprightIsTrimmedToTheHeightOfTheImage() throws Exception {
		MOMCBitmapImageEditorController images = showInSingleView(_doc, _harbourWall);
		MOMCCropTool tool = cropTool(images);
		MOMCCropController crop = tool.getCropSettingsController();
		ProgramHarness.waitFor(() -> images.getImage());
		// A box from the top-left corner, 0.8 wide and 0.4 high; on the 200 by 133 pixel image
		// that is 160 by about 53 pixels.
		drawCropBox(tool, 0.0, 0.0, 0.8, 0.4);
		ProgramHarness.onEdt(() -> {
			crop.getCropSettingsPanel().getAngleOfRotationField().setText("270");
			crop.getCropSettingsPanel().getAngleOfRotationField().postActionEvent();
			crop.getCropSettingsPanel().getSaveButton().doClick();
			return null;
		});
		PluginTestSupport.recordFileWith(_harbourWall, "cropflag=true");

		// Read from the record's crop manager, so it is the box as saved, not the one drawn.
		MOMCCropBoxInterface saved = images.getRecordInfo().record().getCropManager().getCropBox();
		assertEquals(270.0, Math.toDegrees(saved.getAngleOfRotation()), 0.01);
		assertEquals(0.2, saved.getHeightProportion(), 0.01);
		// turned upright, the 160 pixel wide crop is cut to the 133 pixel height of the image
		assertEquals(133.0 / 200.0, saved.getWidthProportion(), 0.01);
	}

	@Test
	void clearingACropRemovesItFromTheRecord() throws Exception {
		MOMCBitmapImageEditorController images = showInSingleView(_doc, 6);
		MOMCCropTool tool = cropTool(images);
		MOMCCropController crop = tool.getCropSettingsController();
		ProgramHarness.waitFor(() -> images.getImage());
		drawCropBox(tool, 0.1, 0.1, 0.3, 0.3);
		ProgramHarness.onEdt(() -> { crop.getCropSettingsPanel().getSaveButton().doClick(); return null; });
		PluginTestSupport.recordFileWith(6, "cropflag=true");
		ProgramHarness.onEdt(() -> {
			// Clear and then Save in one step.
			crop.getCropSettingsPanel().getClearButton().doClick();
			crop.getCropSettingsPanel().getSaveButton().doClick();
			return null;
		});
		// The file must reach cropflag=false and no longer hold any cropspec entry.
		assertFalse(PluginTestSupport.recordFileWith(6, "cropflag=false").contains("cropspec="));
	}

	@Test
	void onlyCroppableImagesAndUsersWithTheCropPrivilegeCrop() throws Exception {
		MOMCBitmapImageEditorController chart = showInSingleView(_doc, 4);
		// Record 4 cannot be cropped, so its crop tool is disabled even for admin.
		assertFalse(ProgramHarness.onEdt(() -> chart.getCropTool().isEnabled()));

		MOMCConnectionDocRealm guestDoc = PluginTestSupport.connectAs("guest", "guest");
		MOMCBitmapImageEditorController guestImages = showInSingleView(guestDoc, 2);
		assertFalse(ProgramHarness.onEdt(() -> guestImages.getCropTool().isEnabled()));
		MOMCCropBoxInterface box = guestImages.getRecordInfo().record().getCropManager().newCropBox();
		// Setting a crop box directly through the core is refused for the guest, and record 2's
		// file stays without a cropspec.
		assertThrows(MOMCConnectionException.class, () -> guestImages.getRecordInfo().record().getCropManager().setCropBox(box));
		assertFalse(PluginTestSupport.recordFileWith(2, "cobject205").contains("cropspec="));
	}

	@Test
	void saveTemplateAsOpensTheNamingPanelJustBelowTheTemplateBox() throws Exception {
		MOMCBitmapImageEditorController images = showInSingleView(_doc, 3);
		MOMCCropTemplateComboBoxController templates = cropTool(images).getCropSettingsController().getCropTemplateComboBoxController();
		// Waits until the template combo box is on screen, so its size and position are set.
		JComboBox box = ProgramHarness.waitFor(() -> templates.getComboBox().isShowing() ? templates.getComboBox() : null);
		Point[] at = ProgramHarness.onEdt(() -> {
			box.setSelectedItem(templates.getSaveTemplateAsItem());
			MOMCNewCropTemplatePanel panel = templates.getNewTemplatePanel();
			// The expected point lies at the middle of the box's width, 2 pixels below its bottom
			// edge; for a box 120 by 24 that is (60, 26), converted into the coordinates of the
			// panel's parent to compare with the panel's location.
			return new Point[] {SwingUtilities.convertPoint(box, box.getWidth() / 2, box.getHeight() + 2, panel.getParent()), panel.getLocation()};
		});
		assertEquals(at[0], at[1]);
	}
}
