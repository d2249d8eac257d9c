/*
 * Controls a bitmap image editor that shows one fetched record's image, with an arrow tool, a crop
 * tool and the inherited pan tool. Most collaborators are built lazily on first access and wired
 * together: the crop tool pulls in the region box controller and the crop settings controller,
 * which share one region box drawn as an overlay on the detail view. Setting a record info passes
 * it to both tools and can show a thumbnail preview. The last selected tool's class name is stored
 * in user preferences on terminate and is clicked again when tools are added to a toolbar.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.app.osnative.MOWindowConfigurationInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.imagetools.MOMCImageDetailView;
import com.dalnefen.merlin.client.imagetools.MOMCImageEditorController;
import com.dalnefen.merlin.client.imagetools.MOMCImageEditorToolInterface;
import com.dalnefen.merlin.client.imagetools.MOMCImageEditorToolbar;
import com.dalnefen.merlin.client.imagetools.MOMCImageEditorView;
import com.dalnefen.merlin.client.imagetools.MOMCMutableImageRegionBox;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCSaveController;
import com.dalnefen.merlin.client.singleui.MOMCRecordNavigationKeyBindings;
import com.dalnefen.merlin.client.views.MOMCRecordNavigationProviderInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

public class MOMCBitmapImageEditorController
		extends MOMCImageEditorController
		implements MOMCPreferencesConstants {
	/**
	 * Preference key whose value is the fully qualified class name of the selected tool.
	 */
	public static final String SELECTED_TOOL_PROP = "selectedTool";

	/**
	 * Localized through the UI realm's localizer before being used as the pan tool button's
	 * tooltip.
	 */
	public static final String HAND_BUTTON_TIP = "Hand Tool (image panning) [H]";

	/**
	 * Stays false while the superclass constructor runs, so the setImageEditorView override
	 * ignores calls made before this object's fields are set.
	 */
	private boolean _initialized;
	/**
	 * Taken from the constructor; if that was null, it is filled lazily from the user preferences
	 * node.
	 */
	private Preferences _imageEditorPrefs;
	private MOUIRealm _realm;
	private MOMCDatabaseViewWindowControllerInterface _winController;
	private MODocWindow _docWindow;
	private MOMCSaveController _saveController;
	private MOMCRecordNavigationProviderInterface _navProvider;
	private MOMCMutableImageRegionBox _imageRegionBox;
	private MOMCRotatableImageRegionBoxController _imageRegionBoxController;
	private MOMCCropTool _cropTool;
	private MOMCArrowTool _arrowTool;
	private MOMCCropController _settingsController;
	private MOMCFetchedRecordInfo _recordInfo;
	private MOMCFieldUseDescriptorImpl _fieldUseDescriptor;

	public MOMCBitmapImageEditorController(
		MOUIRealm uiRealm,
		MOMCDatabaseViewWindowControllerInterface winController,
		MODocWindow docWindow,
		MOMCSaveController saveController,
		MOMCImageEditorView editorView,
		Preferences imageEditorPrefs,
		MOMCRecordNavigationProviderInterface navProvider)
	{
		super(editorView);
		_init(
			uiRealm, winController, docWindow, saveController, editorView, imageEditorPrefs, navProvider);
	}

	public MOUIRealm uiRealm() {
		return _realm;
	}

	public MOMCDatabaseViewWindowControllerInterface getWindowController() {
		return _winController;
	}

	public MOMCConnectionInterface connection() {
		return getWindowController().connection();
	}

	public MODocWindow getDocWindow() {
		return _docWindow;
	}

	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
		if (_fieldUseDescriptor == null) {
			_fieldUseDescriptor = new MOMCFieldUseDescriptorImpl();
			// Copies the crop tool's displayed field names once, so fields the crop tool adds
			// later are not picked up.
			_fieldUseDescriptor.addDisplayedFieldNames(getCropTool().getFieldUseDescriptor());
		}
		return _fieldUseDescriptor;
	}

	public MOMCRecordNavigationProviderInterface getRecordNavigationProvider() {
		return _navProvider;
	}

	public MOMCSaveController saveController() {
		return _saveController;
	}

	public MOMCRotatableImageRegionBoxController getImageRegionBoxController() {
		if (_imageRegionBoxController == null) {
			_imageRegionBoxController =
				new MOMCRotatableImageRegionBoxController(this, getImageRegionBox());
			// The controller starts disabled; whatever later enables it is not in this class.
			_imageRegionBoxController.setEnabled(false);
		}
		return _imageRegionBoxController;
	}

	public MOMCMutableImageRegionBox getImageRegionBox() {
		if (_imageRegionBox == null) {
			_imageRegionBox = new MOMCMutableImageRegionBox();
			_imageRegionBox.setAllHandlesVisible(false);
			// The crop mask alpha comes from the crop preference node and defaults to 0.75 when
			// unset.
			float marginAlpha = getCropPanelPreferences().getFloat("cropMaskAlpha", 0.75f);
			_imageRegionBox.setMarginAlpha(marginAlpha);
		}
		return _imageRegionBox;
	}

	public MOMCCropController getCropSettingsController() {
		if (_settingsController == null) {
			_settingsController = new MOMCCropController(
				uiRealm(),
				connection(),
				getCropPanelPreferences(),
				new MOMCCropSettingsPanel(uiRealm()),
				getImageRegionBoxController());
		}
		return _settingsController;
	}

	public MOMCArrowTool getArrowTool() {
		if (_arrowTool == null) {
			_arrowTool =
				new MOMCArrowTool(getDocWindow().uiRealm(), getWindowController(), getImageEditorView());
		}
		return _arrowTool;
	}

	public MOMCCropTool getCropTool() {
		if (_cropTool == null) {
			_cropTool = new MOMCCropTool(
				getDocWindow().uiRealm(),
				getWindowController(),
				getDocWindow(),
				saveController(),
				getImageEditorView(),
				getImageRegionBoxController(),
				getCropSettingsController());
		}
		return _cropTool;
	}

	public MOMCFetchedRecordInfo getRecordInfo() {
		return _recordInfo;
	}

	/**
	 * Set the record info for the image being edited.
	 *
	 * @param recInfo fetched record info whose data is the image to edit.
	 */
	public void setRecordInfo(MOMCFetchedRecordInfo recInfo) {
		// Passing the record info that is already set does nothing, so the image is neither
		// cleared nor reloaded.
		if (recInfo != _recordInfo) {
			if (_recordInfo != null) {
				// clear the previous record's image
				setImage(null);
			}
			_recordInfo = recInfo;
			getCropTool().setRecordInfo(recInfo);
			getArrowTool().setRecordInfo(recInfo);
			// The thumbnail preview is opt-in: it only appears when the loading preference
			// previewSmallThumb is true, and it is rendered in the document window's color space,
			// which may be null.
			if (recInfo != null
					&& getImageLoadingPreferences().getBoolean("previewSmallThumb", false)) {
				setImage(
					recInfo.getRenderable().thumbnail(getColorSpace()));
			}
		}
	}

	public void preferencesDidChange(MONotification notification) {
		// The notification's target realm is mapped to its connection document realm, and the crop
		// tool refreshes only if this editor's realm lies under it.
		MOUIRealm target = MOMCConnectionDocRealm.connectionDocRealmForRealm(
			(MOUIRealm) notification.info().get("target"));
		if (uiRealm().isDescendantOf(target)) {
			getCropTool().refresh();
		}
	}

	public void terminate() {
		// Order matters: the listener is removed first so no preference notification reaches a
		// crop tool that is being torn down, and the selected tool is read from the toolbar before
		// the settings controller is released.
		uiRealm().notificationManager().removeListener(this);
		getCropTool().terminate();
		storeCurrentlySelectedTool(
			getLastSelectedToolPreferences());
		if (_settingsController != null) {
			_settingsController.terminate();
			// Cleared so that a later getCropSettingsController call would build a new controller.
			_settingsController = null;
		}
	}

	public void addToolsToToolbar(MOMCImageEditorToolbar tb) {
		if (tb != null) {
			// Arrow and crop tools go onto the toolbar before the superclass adds its own, and a
			// null toolbar skips them but still reaches super.
			tb.addImageEditorTool(getArrowTool());
			tb.addImageEditorTool(getCropTool());
		}
		super.addToolsToToolbar(tb);
		if (getPanTool() != null) {
			getPanTool().getToolbarButton().setToolTipText(
				uiRealm().localizer().localize(this, HAND_BUTTON_TIP));
		}
		// Needs the toolbar filled first, because the last selected tool is looked up among the
		// toolbar's tools.
		activateDefaultTool();
	}

	public void setImage(Image image) {
		if (image != null) {
			// The zoom is fitted to the new image's pixel size before the superclass shows it.
			setZoomFactorToAccommodateImageSize(
				new Dimension(image.getWidth(null), image.getHeight(null)));
		}
		super.setImage(image);
		if (image != null) {
			MOMCCropController cropController = getCropSettingsController();
			// Setting the crop box to its current value reapplies it to the new image; a null
			// image skips this step.
			cropController.setCropBox(cropController.getCropBox());
		}
	}

	public void setImageEditorView(MOMCImageEditorView editorView) {
		if (_initialized) { // prevent super's init call from calling us
			super.setImageEditorView(editorView);
		}
	}

	protected void activateDefaultTool() {
		MOMCImageEditorToolInterface tool =
			findLastSelectedTool(getLastSelectedToolPreferences());
		if (tool == null) {
			tool = getArrowTool();
		}
		// change view to use the currently selected tool
		tool.getToolbarButton().doClick();
	}

	protected void configureImageEditor(MOMCImageEditorView editorView) {
		MOMCImageDetailView imageView = editorView.getImageDetailView();
		if (MOMCImageDetailView.class.isInstance(imageView)) {
			MOMCImageDetailView detailView = imageView;
			detailView.setOverlayComponent(getImageRegionBox());
		}

		// Record navigation key bindings are attached to the detail view so that record navigation
		// keys work while it has focus.
		JComponent detailView = editorView.getImageDetailView();
		if (detailView != null) {
			new MOMCRecordNavigationKeyBindings(
				getWindowController(),
				getRecordNavigationProvider(),
				detailView);
		}
	}

	protected Preferences getCropPanelPreferences() {
		Preferences userPrefs = uiRealm().preferencesManager().userPreferences();
		// The node path is relative, so it resolves under the user preferences root on every call.
		return userPrefs.node("singleui/imageeditor/crop");
	}

	protected Preferences getLastSelectedToolPreferences() {
		if (_imageEditorPrefs == null) {
			Preferences userPrefs = uiRealm().preferencesManager().userPreferences();
			_imageEditorPrefs = userPrefs.node("singleui/imageeditor");
		}
		return _imageEditorPrefs;
	}

	protected Preferences getImageLoadingPreferences() {
		Preferences userPrefs = uiRealm().preferencesManager().userPreferences();
		return userPrefs.node("singleui/imageeditor/loading");
	}

	protected MOMCImageEditorToolInterface findLastSelectedTool(Preferences prefs) {
		// A missing or empty stored name means no tool is restored, and activateDefaultTool then
		// falls back to the arrow tool.
		String toolName = prefs.get(SELECTED_TOOL_PROP, null);
		if (toolName == null || toolName.length() == 0)
			return null;
		MOMCImageEditorToolbar tb =
			getImageEditorView().getImageEditorToolbar();
		MOMCImageEditorToolInterface[] tools = tb.getImageEditorTools();
		for (int i = 0; i < tools.length; i++) {
			MOMCImageEditorToolInterface curTool = tools[i];
			// Tools are matched by fully qualified class name, so if two tools share a class, the
			// first one in toolbar order wins.
			String curToolName = curTool.getClass().getName();
			if (curToolName.equals(toolName))
				return tools[i];
		}
		return null;
	}

	protected Image getScaledImage(Image inImage) {

		Image image = inImage;

		MOMCFetchedRecordInfo recInfo = getRecordInfo();

		if (recInfo != null && inImage != null) {
			try {
				MOMCRecordInterface rec = recInfo.record();

				// The record's pixels320 and lines330 field values give the target width and
				// height as strings; if either is empty or null, the image is returned unchanged.
				String wStr = rec.stringValueForField("pixels320");
				String hStr = rec.stringValueForField("lines330");

				if (wStr != null && wStr.length() > 0 &&
						hStr != null && hStr.length() > 0) {

					int w = Integer.parseInt(wStr);
					int h = Integer.parseInt(hStr);

					int inWidth = inImage.getWidth(null);
					int inHeight = inImage.getHeight(null);

					double scale = ((double) w) / ((double) inWidth);

					// For example, values "640" and "480" give a 640 by 480 scaled instance,
					// whatever the input's own size.
					image = inImage.getScaledInstance(w, h, Image.SCALE_DEFAULT);
				}

			}
			catch (Exception e) {
				// A parse failure or record access error is only printed, and the unscaled input
				// image is returned.
				e.printStackTrace();
			}

		}

		return image;
	}

	protected void storeCurrentlySelectedTool(Preferences prefs) {
		MOMCImageEditorToolbar tb =
			getImageEditorView().getImageEditorToolbar();
		MOMCImageEditorToolInterface selectedTool = tb.getSelectedImageEditorTool();
		// With no selection, the previously stored tool name is left in place.
		if (selectedTool == null)
			return;
		prefs.put(SELECTED_TOOL_PROP, selectedTool.getClass().getName());
	}

	private void _init(
		MOUIRealm uiRealm,
		MOMCDatabaseViewWindowControllerInterface winController,
		MODocWindow docWindow,
		MOMCSaveController saveController,
		MOMCImageEditorView editorView,
		Preferences imageEditorPrefs,
		MOMCRecordNavigationProviderInterface navProvider)
	{
		_docWindow = docWindow;
		_imageEditorPrefs = imageEditorPrefs;
		// Set before setImageEditorView below so that this call reaches the superclass, unlike the
		// one made during super's constructor.
		_initialized = true;
		_winController = winController;
		_realm = uiRealm;
		_saveController = saveController;
		_navProvider = navProvider;
		// Registers for notifications such as preferencesDidChange; terminate removes this
		// listener.
		uiRealm.notificationManager().addListener(this);

		setImageEditorView(editorView);

		configureImageEditor(editorView);
	}

	private ColorSpace getColorSpace() {
		MOWindowConfigurationInterface.WindowProperties winProps = MOWindowConfigurationFactory
			.sharedWindowConfiguration()
			.getWindowPropertiesForComponent(getDocWindow());
		// Returns null when the window configuration has no properties for the document window.
		return winProps != null ? winProps.getColorSpace() : null;
	}

}
