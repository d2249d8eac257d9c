package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUndoManager;
import com.dalnefen.merlin.client.imagetools.MOMCImageRegionBox;
import com.dalnefen.merlin.client.imagetools.MOMCMutableImageRegionBox;
import com.dalnefen.merlin.client.imagetools.MOMCProportionPoint;
import com.dalnefen.merlin.core.MOMCCentimeterMeasurementUnit;
import com.dalnefen.merlin.core.MOMCColumnMeasurementUnit;
import com.dalnefen.merlin.core.MOMCColumnSpecInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCCropBoxInterface;
import com.dalnefen.merlin.core.MOMCInchMeasurementUnit;
import com.dalnefen.merlin.core.MOMCMeasurement;
import com.dalnefen.merlin.core.MOMCMeasurementInterface;
import com.dalnefen.merlin.core.MOMCMeasurementPrefsInterface;
import com.dalnefen.merlin.core.MOMCMeasurementUnitInterface;
import com.dalnefen.merlin.core.MOMCPicaMeasurementUnit;
import com.dalnefen.merlin.core.MOMCPixelMeasurementUnit;
import com.dalnefen.merlin.core.MOMCPixelMeasurementUnitBase;
import com.dalnefen.merlin.core.MOMCPointMeasurementUnit;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCResampledPixelMeasurementUnit;
import com.dalnefen.merlin.core.MOMCResolution;
import com.dalnefen.merlin.core.MOMCResolutionInterface;
import com.dalnefen.views.MOComboBoxCellRenderer;
import com.dalnefen.views.MOPropertyOwner;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoableEdit;

/**
 * User interface controller for the cropping panel.
 * This is the controller that serves the crop settings
 * panel, though it should be somewhat reusable to support other
 * UI formats as well.
 *
 */
public class MOMCCropController extends MOPropertyOwner
	implements MOMCCropStateConstants
,MOMCCropDefinitionInterface
{
	public static final String HAS_CHANGES_PROPERTY
		= "hasChanges";

	public static final String LAST_HEIGHT_UNITS_PROP = "lastHeightUnits";
	public static final String LAST_WIDTH_UNITS_PROP = "lastWidthUnits";
	public static final String PERMIT_RESAMPLE_PROP = "permitResample";
	public static final String RESAMPLE_ENABLED_DEFAULT_PROP = "resampleEnabled";
	public static final String RESAMPLE_VALUE_PROP = "resampleValue";
	public static final String RESAMPLE_UNITS_PROP = "resampleUnits";
	public static final String CM_PREFVAL = "centimeters";
	public static final String COL_PREFVAL = "columns";
	public static final String IN_PREFVAL = "inches";
	public static final String PICA_PREFVAL = "picas";
	public static final String PIXELS_PREFVAL = "pixels";
	public static final String PT_PREFVAL = "points";
	public static final String RESAMPLED_PIXELS_PREFVAL = "resampled pixels";

	private static final int RECALC_RES_USING_WIDTH_FLAG = 1;
	private static final int RECALC_RES_USING_HEIGHT_FLAG = 2;

	protected static class CropEvent {
		public CropEvent (int eventID, Object param) {
			_eventID = eventID;
			_param = param;
		}
		public int getID () {
			return _eventID;
		}
		public Object getParameter () {
			return _param;
		}
		private int _eventID;
		private Object _param;

		public static final int eventChangedBox = 0;
		public static final int eventChangedWidthValue = 2;
		public static final int eventChangedHeightValue = 3;
		public static final int eventChangedWidthUnit = 4;
		public static final int eventChangedHeightUnit = 5;
		public static final int eventChangedRotationValue = 6;
		public static final int eventLockedWidth = 7;
		public static final int eventUnlockedWidth = 8;
		public static final int eventLockedHeight = 9;
		public static final int eventUnlockedHeight = 10;
		public static final int eventEnabledProportionConstraint = 11;
		public static final int eventDisabledProportionConstraint = 12;
		public static final int eventEnabledResampleRes = 13;
		public static final int eventDisabledResampleRes = 14;
		public static final int eventChangedResampleResValue = 15;
		public static final int eventChangedResampleResUnit = 16;
		public static final int eventClearedCrop = 17;
		public static final int eventRevertedCrop = 18;
		public static final int eventSavedCrop = 19;
		public static final int eventLoadFromCropBox = 20;
	}

	protected static class CropState {
		public static final int stateNoCropPossible = 0;
		public static final int stateLoadingCrop = 1;
		public static final int stateNoCropDefined = 2;
		public static final int statePartialCropDefined = 3;
		public static final int stateCropDefined = 4;
	}

	protected static class CropBoxParam {
		public CropBoxParam (Rectangle2D bounds, double angleOfRotation) {
			_bounds = bounds;
			_angle = angleOfRotation;
		}
		public Rectangle2D getBounds () {
			return _bounds;
		}
		public double getRotationRadians () {
			return _angle;
		}
		private Rectangle2D _bounds;
		private double _angle;
	}

	protected class CropUndoableEdit extends AbstractUndoableEdit {
		public CropUndoableEdit (
			MOUIRealm uiRealm
			,String undoDesc
			,MOMCCropBoxInterface beforeEdit
			,String redoDesc
			,MOMCCropBoxInterface afterEdit
		) {
			MOLocalizer localizer = uiRealm.localizer();
			_afterBox = afterEdit;
			_beforeBox = beforeEdit;
			_name = localizer.localize(this,undoDesc);
			_undoDesc = localizer
				.localize(this,"Undo")+" "+_name;
			_redoDesc = localizer
				.localize(this,"Redo")+" "+localizer.localize(this,redoDesc);
		}

		public void redo () throws CannotRedoException {
			super.redo();
			_activateBox(_afterBox);
		}
		public String getPresentationName () {
			return _name;
		}
		public String getRedoPresentationName () {
			return _redoDesc;
		}
		public void undo () throws CannotRedoException {
			super.undo();
			_activateBox(_beforeBox);
		}
		public String getUndoPresentationName () {
			return _undoDesc;
		}

		private MOMCCropBoxInterface _afterBox;
		private MOMCCropBoxInterface _beforeBox;
		private String _redoDesc;
		private String _name;
		private String _undoDesc;

		/**
		 * Undo and redo reload a box through the normal event path, so the panel and region box
		 * are refreshed together.
		 */
		private void _activateBox (MOMCCropBoxInterface cropBox) {
			processCropEvent(new CropEvent(
				CropEvent.eventLoadFromCropBox
				,cropBox));
		}
	}

	public MOMCCropController(
		MOUIRealm uiRealm
		, MOMCConnectionInterface connection
		, Preferences cropPanelPrefs
		, MOMCCropSettingsPanel settingsPanel
		,MOMCRotatableImageRegionBoxController regionBoxController
	) {
		super(uiRealm);
		_init(connection
			,cropPanelPrefs
			,settingsPanel
			,regionBoxController
		);
	}

	public void terminate () {
		// Currently, this controller doesn't require an explicit
		// terminate.
	}

	public MOMCConnectionInterface connection () {
		return _connection;
	}

	public Preferences getCropPanelPreferences () {
		return _cropPanelPrefs;
	}

	public boolean isResampleAllowed () {
		Preferences resamplePrefsNode = getCropPanelPreferences();
		boolean isResampleAllowed = resamplePrefsNode.getBoolean(
			PERMIT_RESAMPLE_PROP
			,true
		);
		return isResampleAllowed;
	}

	public boolean isResampleEnabledByDefault () {
		Preferences resamplePrefsNode = getCropPanelPreferences();
		boolean isResampleEnabled = resamplePrefsNode.getBoolean(
			RESAMPLE_ENABLED_DEFAULT_PROP
			,false
		);
		return isResampleEnabled;
	}

	/**
	 * Returns the preferred resample resolution. If the saved unit abbreviation is unknown, the
	 * result is 72 per inch and the saved value is ignored.
	 */
	public MOMCResolutionInterface getDefaultResampleResolution () {
		Preferences resamplePrefsNode = getCropPanelPreferences();
		float prefDots = 72;
		MOMCMeasurementUnitInterface prefUnit, inchUnit = new MOMCInchMeasurementUnit();
		String prefUnitStr = resamplePrefsNode.get(
			RESAMPLE_UNITS_PROP
			,inchUnit.getAbbreviation()
		);
		prefUnit = (MOMCMeasurementUnitInterface)_measurementUnitsByAbbreviation
			.get(prefUnitStr);
		if (prefUnit == null) {
			prefUnit = inchUnit;
		} else {
			prefDots = resamplePrefsNode.getFloat(
				RESAMPLE_VALUE_PROP
				,prefDots
			);
		}
		return new MOMCResolution(prefDots,prefUnit);
	}

    public MOMCCropSettingsPanel getCropSettingsPanel() {
        return _settingsPanel;
    }

    /**
     * Fetches the image region box controller that the crop panel is based upon.
     * This value is set during construction of this object.
     */
    public MOMCRotatableImageRegionBoxController getImageRegionBoxController() {
        return _regionBoxController;
    }

	/**
	 * Fetches a controller for changing crop templates in the connection,
	 * and updating the crop settings panel when crop templates change for
	 * the active record.
	 */
	public MOMCCropTemplateComboBoxController getCropTemplateComboBoxController () {
		if (_templateController == null) {
			_templateController = new MOMCCropTemplateComboBoxController (
				uiRealm()
				,new MOMCCropTemplateModel(
					connection()
					,uiRealm().preferencesManager()
						.userPreferences()
						.node("/croptemplates")
				)
				,getCropSettingsPanel().getCropTemplateSelector()
				,this
			);
		}
		return _templateController;
	}

	/**
	 * Returns the record for which we're setting crop information.
	 */
	public MOMCRecordInterface getRecord () {
		return _record;
	}
	/**
	 * Sets the record for which we're setting crop information.
	 * If the record changes, the current crop is cleared,
	 * but if the record does not change, nothing happens.
	 */
	public void setRecord (MOMCRecordInterface record) {
		if (_record != null) {
			if (_record.equals(record))
				return;
		}
		if (_record != null) {
			changeToState(CropState.stateNoCropPossible);
		}
		_record = record;
	}

	/**
	 * Commits any outstanding edits in any of the
	 * UI widgets. This should be called by congruent controllers
	 * just prior to saving a crop, to ensure that the latest
	 * edits are reflected in the crop box.
	 */
	public void commitEdits () {
		commitAnyTextFieldEdits();
	}

	/**
	 * Gets the crop box for the currently loaded record.
	 * If there is no crop box defined, or one is being loaded
	 * (eg. changing records), this call returns null.
	 */
	public MOMCCropBoxInterface getCropBox() {
		if (getState() == CropState.stateCropDefined)
			return getWorkingCropBox();
		else
			return null;
	}

	/**
	 * Sets the crop box for the currently loaded record.
	 * Specifying null here has no effect on an empty box.
	 * Otherwise, if you specify a crop box, it is considered
	 * the default for revert operations.
	 */
	public void setCropBox(MOMCCropBoxInterface cropBox) {
		// save off the box in case we later revert to it.
		setRevertToCrop(cropBox);
		// start from an empty crop before loading the new one
		changeToState(CropState.stateNoCropDefined);
		if (cropBox != null) {
			processCropEvent(new CropEvent(
				CropEvent.eventLoadFromCropBox
				,cropBox));
		}
		// and since we just set the crop box, it
		// should not be considered to have changed
		setHasChanges(false);
		// but it does have an adjusted template
		// (the template initially loaded)
		setHasAdjustedTemplate(true);
	}

	/**
	 * Returns true if the crop parameters have changed since the last
	 * time the user-visible controller state was committed into
	 * a crop box.
	 */
	public boolean hasChanges () {
		return _hasChanges;
	}

	/**
	 * Returns true if the crop has been adjusted relative to the
	 * template that loaded it, e.g. the left/top or width/height
	 * crop bounds are adjusted.
	 */
	public boolean hasAdjustedTemplate () {
		return _hasAdjustedTemplate;
	}

	/**
	 * Forces the controller to refresh all state associated
	 * bound UI components (typically, a change in parameters
	 * like resampling pixels, units preferences, etc.)
	 */
	public void refresh () {
		boolean isResampleAllowed = isResampleAllowed ();
		final MOMCCropSettingsPanel panel = getCropSettingsPanel();
		panel.getShouldResampleCheckbox().setVisible(isResampleAllowed);
		panel.getResampleResolutionField().setVisible(isResampleAllowed);
		panel.getResampleResolutionUnitsSelector().setVisible(isResampleAllowed);
		if (_cropBox == null)
			clearCropDisplay();
	}

	/**
	 * From the MOMCCropDefinitionInterface.  Restores the crop for
	 * the record that we are controlling from a stored state.
	 */
	public void restoreState(Hashtable state) {
		MOMCCropBoxInterface cropBox = copyCropBoxFromState(state);
		changeToState(CropState.stateNoCropDefined);
		if (cropBox != null) {
			processCropEvent(new CropEvent(
				CropEvent.eventLoadFromCropBox
				,cropBox));
			setHasAdjustedTemplate(false);
			setHasChanges(true);
		}
	}
	/**
	 * From the MOMCCropDefinitionInterface.  Stores the crop for
	 * the record that we are controlling into the given state.
	 */
	public void storeState(Hashtable state) {
		MOMCCropBoxInterface cropBox = getCropBox();
		if (cropBox != null)
			copyCropBoxToState(cropBox,state);
	}

	/**
	 * Wires the panel to this controller. Selector actions are removed before the models and
	 * selections are set up, so those selections do not post unit-change events.
	 */
	protected void activateCropSettingsPanel(
		final MOMCCropSettingsPanel panel
	) {
		if (panel == null)
			return;

		// first setup listeners that connect our actions to
		// changes in the UI (so the UI updates as the crop
		// gets modified); we then setup a series of listeners
		// that redirect user actions into crop events that get
		// passed to this controller.

		getImageRegionBox().removePropertyChangeListener(_regionBoxPropertyChangeListener);
		getImageRegionBox().addPropertyChangeListener(_regionBoxPropertyChangeListener);

		// Setup our unit controllers to operate off of preference
		// values for each crop unit selector.
		panel.getWidthUnitsSelector().setAction(null);
		panel.getHeightUnitsSelector().setAction(null);
		_setupUnitsSelector(panel.getWidthUnitsSelector(),true);
		_setupUnitsSelector(panel.getHeightUnitsSelector(),false);
		_selectUnitsOfClass(
			panel.getWidthUnitsSelector()
			,loadLastUsedUnitsClassFromProperty(
				LAST_WIDTH_UNITS_PROP
				,LAST_HEIGHT_UNITS_PROP
			)
		);
		_selectUnitsOfClass(
			panel.getHeightUnitsSelector()
			,loadLastUsedUnitsClassFromProperty(
				LAST_HEIGHT_UNITS_PROP
				,LAST_WIDTH_UNITS_PROP
			)
		);
		_setupResampleUnitsSelector(panel.getResampleResolutionUnitsSelector());

		disableTextFieldUndos(panel.getWidthField());
		_setTextFieldAction(
			panel.getWidthField()
			,createChangedFieldValueAction(
				CropEvent.eventChangedWidthValue
				,panel.getWidthField()
				,panel.getWidthUnitsSelector()
			)
		);
		disableTextFieldUndos(panel.getHeightField());
		_setTextFieldAction(
			panel.getHeightField()
			,createChangedFieldValueAction(
				CropEvent.eventChangedHeightValue
				,panel.getHeightField()
				,panel.getHeightUnitsSelector()
			)
		);
		disableTextFieldUndos(panel.getAngleOfRotationField());
		_setTextFieldAction(
			panel.getAngleOfRotationField()
			,createChangedFieldValueAction(
				CropEvent.eventChangedRotationValue
				,panel.getAngleOfRotationField()
				,null
			)
		);
		disableTextFieldUndos(panel.getResampleResolutionField());
		_setTextFieldAction(
			panel.getResampleResolutionField()
			,createChangedFieldValueAction(
				CropEvent.eventChangedResampleResValue
				,panel.getResampleResolutionField()
				,null
			)
		);
		panel.getWidthUnitsSelector().setAction(createChangedComboBoxItemAction(
			CropEvent.eventChangedWidthUnit
			,panel.getWidthUnitsSelector()
		));
		panel.getHeightUnitsSelector().setAction(createChangedComboBoxItemAction(
			CropEvent.eventChangedHeightUnit
			,panel.getHeightUnitsSelector()
		));
		panel.getResampleResolutionUnitsSelector().setAction(
			createChangedComboBoxItemAction(
				CropEvent.eventChangedResampleResUnit
				,panel.getResampleResolutionUnitsSelector()
			)
		);
		panel.getConstrainProportionsCheckbox().setAction(
			createToggleCheckboxAction(
				CropEvent.eventEnabledProportionConstraint
				,CropEvent.eventDisabledProportionConstraint
				,panel.getConstrainProportionsCheckbox())
		);
		panel.getVariableWidthEnabledButton().setAction(
			createToggleCheckboxAction(
				CropEvent.eventUnlockedWidth
				,CropEvent.eventLockedWidth
				,panel.getVariableWidthEnabledButton())
		);
		panel.getVariableHeightEnabledButton().setAction(
			createToggleCheckboxAction(
				CropEvent.eventUnlockedHeight
				,CropEvent.eventLockedHeight
				,panel.getVariableHeightEnabledButton())
		);
		panel.getShouldResampleCheckbox().setAction(
			createToggleCheckboxAction(
				CropEvent.eventEnabledResampleRes
				,CropEvent.eventDisabledResampleRes
				,panel.getShouldResampleCheckbox())
		);
		panel.getClearButton().setAction(
			createPushButtonAction(
				CropEvent.eventClearedCrop
				,panel.getClearButton())
		);
		panel.getRevertButton().setAction(
			createPushButtonAction(
				CropEvent.eventRevertedCrop
				,panel.getRevertButton())
		);

		configureSaveButtonAction(
			panel.getSaveButton()
			,getSaveAction());
	}

	/**
	 * Changes the bounds for a crop box. The measurements for width
	 * and height can be in any measurement unit that the crop system
	 * understands. If the crop box has fixed width or height, that is
	 * taken into account, and the other dimension may be adjusted so
	 * that the size matches or is below the supplied width/height.
	 *
	 *@return the crop box that was passed in, if all the parameters to
	 *   position and resize it were valid, or null if the position and/or
	 *   size were out of bounds.
	 */
	protected MOMCCropBoxInterface changeCropBoxBounds (
		MOMCCropBoxInterface cropBox
		,MOMCMeasurementInterface x
		,MOMCMeasurementInterface y
		,MOMCMeasurementInterface width
		,MOMCMeasurementInterface height
		,MOMCMeasurementUnitInterface prefWidthUnit
		,MOMCMeasurementUnitInterface prefHeightUnit
		,double rotationRadians
	) {
		Dimension imgSize = getSizeOfImageToCrop();
		MOMCPixelMeasurementUnit pixelUnit =
			new MOMCPixelMeasurementUnit(this.getResolutionForCropBox(cropBox));
		double xPix = pixelUnit.valueFromMeasurement(x).doubleValue()
			,yPix = pixelUnit.valueFromMeasurement(y).doubleValue()
			,wPix = pixelUnit.valueFromMeasurement(width).doubleValue()
			,hPix = pixelUnit.valueFromMeasurement(height).doubleValue()
			;
		// Proportions run from 0 to 1 across the image. For example, x=100 pixels on a 400 pixel
		// wide image gives 0.25.
		double xProp = xPix/imgSize.getWidth()
			,yProp = yPix/imgSize.getHeight()
			,wProp = wPix/imgSize.getWidth()
			,hProp = hPix/imgSize.getHeight()
			;
		// lets not allow the crop to specify dimensions that exceed
		// the size of the image.
		if (xProp+wProp > 1.0)
			wProp = 1.0-xProp;
		if (yProp+hProp > 1.0)
			hProp = 1.0-yProp;

		// We must also retain the width measurements before modifying the
		// crop box, since completing the transaction requires us to automatically
		// resize width and height as necessary, and resizing the box before determining
		// the sizes of the dimensions will wipe out any previous size settings!
		MOMCMeasurementInterface wBefore = cropBox.getWidthMeasurement()
			,hBefore = cropBox.getHeightMeasurement();

		// We disable any crop box rotation when we're resizing. The code below will set
		// it again once the new geometry is in place.
		cropBox.setAngleOfRotation(0);
		// We set all positions and sizes first at a low level, since even if the user has
		// a fixed width or height set, we can only possibly apply the fixed size once
		// the geometry of the crop box is determined.
		cropBox.setLeftMarginProportion(xProp);
		cropBox.setTopMarginProportion(yProp);
		cropBox.setWidthProportion(wProp);
		cropBox.setHeightProportion(hProp);
		cropBox.setPreferredHorizontalMeasurementUnit(prefWidthUnit);
		cropBox.setPreferredVerticalMeasurementUnit(prefHeightUnit);

		cropBox.setAngleOfRotation(rotationRadians);

		boolean isWidthLocked = cropBox.isWidthLocked()
			,isHeightLocked = cropBox.isHeightLocked()
			;
		if (isWidthLocked || isHeightLocked) {
			MOMCMeasurementUnitInterface
				wBeforeUnit = wBefore.getUnit()
				,hBeforeUnit = hBefore.getUnit()
				;

			// resize the box via the width and height measurements
			// it had before.
			if (isWidthLocked && !(wBeforeUnit instanceof MOMCPixelMeasurementUnit)) {
				// the net effect will be to reset the size as if the user had
				// typed in the crop width field.
				cropBox = changeSizeOfCropBox(cropBox,wBefore,null);
				if (cropBox == null)
					return null;
			}
			if (isHeightLocked && !(hBeforeUnit instanceof MOMCPixelMeasurementUnit)) {
				// the net effect will be to reset the size as if the user had
				// typed in the crop height field.
				cropBox = changeSizeOfCropBox(cropBox,null,hBefore);
				if (cropBox == null)
					return null;
			}
		}
		return cropBox;
	}

	/**
	 * Switches the preferred vertical unit. Moving into or out of a pixel-based unit switches the
	 * width too, so both dimensions share one pixel basis. The two methods call each other, and
	 * the early return on an unchanged unit class stops that recursion after one round.
	 */
	protected void changedHeightUnits (MOMCMeasurementUnitInterface newUnit) {
		MOMCCropBoxInterface cropBox = getWorkingCropBox();
		MOMCMeasurementUnitInterface curUnit = cropBox
			.getPreferredVerticalMeasurementUnit();
		if (curUnit.getClass().equals(newUnit.getClass())) {
			return;
		}
		// first event resets preferred unit
		cropBox.setPreferredVerticalMeasurementUnit(newUnit);
		// if the current unit is pixel-based, then we'll reset
		// the pixel units for the width measurement as well.
		if (curUnit instanceof MOMCPixelMeasurementUnitBase)
			changedWidthUnits(newUnit);
		// or, if the new unit is pixel-based, something
		// similar happens.
		else if (newUnit instanceof MOMCPixelMeasurementUnitBase)
			changedWidthUnits(newUnit);
		// update the resize handles only once a crop is defined.
		int state = getState();
		if (state == CropState.stateCropDefined)
			updateResizeHandles(cropBox);
		configureHeightControlsFromCropBox(cropBox);
		storeLastUsedUnitsClassToProperty(LAST_HEIGHT_UNITS_PROP,newUnit.getClass());
	}

	/**
	 * The mirror of changedHeightUnits for the horizontal unit. The same early return ends the
	 * mutual recursion.
	 */
	protected void changedWidthUnits (MOMCMeasurementUnitInterface newUnit) {
		MOMCCropBoxInterface cropBox = getWorkingCropBox();
		MOMCMeasurementUnitInterface curUnit = cropBox
			.getPreferredHorizontalMeasurementUnit();
		if (curUnit.getClass().equals(newUnit.getClass())) {
			return;
		}
		// first event resets preferred unit
		cropBox.setPreferredHorizontalMeasurementUnit(newUnit);
		// if the current unit is pixel-based, then we'll reset
		// the pixel units for the height measurement as well.
		if (curUnit instanceof MOMCPixelMeasurementUnitBase)
			changedHeightUnits(newUnit);
		// or, if the new unit is pixel-based, that's also the
		// sort of thing that is done.
		else if (newUnit instanceof MOMCPixelMeasurementUnitBase)
			changedHeightUnits(newUnit);
		// update the resize handles only once a crop is defined.
		int state = getState();
		if (state == CropState.stateCropDefined)
			updateResizeHandles(cropBox);
		configureWidthControlsFromCropBox(cropBox);
		storeLastUsedUnitsClassToProperty(LAST_WIDTH_UNITS_PROP,newUnit.getClass());
	}

	/**
	 * Resizes the box so that it takes the given width and/or height, honouring width and height
	 * locks, resampled-pixel units and a fixed aspect ratio. A null dimension keeps the box's
	 * current measurement. Returns null, and drops the working box, when either supplied value is
	 * zero.
	 */
	protected MOMCCropBoxInterface changeSizeOfCropBox (
		MOMCCropBoxInterface cropBox
		,MOMCMeasurementInterface width
		,MOMCMeasurementInterface height
	) {
		// Exit immediately if this is a useless request.
		if (width == null && height == null)
			return cropBox;
		// Exit immediately if this implies the existence of a 0-size
		// box, which we don't like.
		if ((width != null && width.getValue().doubleValue() == 0)
			|| (height != null && height.getValue().doubleValue() == 0)) {
			_cropBox = null;
			return null;
		}
		Dimension imgSize = getSizeOfImageToCrop();
		// we can't go negative, and we can't go beyond the right/bottom
		// of the box.
		double xPix = cropBox.getLeftMarginProportion()*imgSize.getWidth()
			,yPix = cropBox.getTopMarginProportion()*imgSize.getHeight()
			;
		MOMCResolutionInterface curCropRes = this.getResolutionForCropBox(cropBox);
		MOMCMeasurementUnitInterface resUnit = curCropRes.getUnit();

		MOMCMeasurementInterface newWidth = null, newHeight = null;
		MOMCResolutionInterface heightCropRes = curCropRes, widthCropRes = curCropRes;

		if (height == null)
			newHeight = cropBox.getHeightMeasurement();
		else
			newHeight = height;
		if (width == null)
			newWidth = cropBox.getWidthMeasurement();
		else
			newWidth = width;

		boolean isWidthLocked = cropBox.isWidthLocked();
		boolean isHeightLocked = cropBox.isHeightLocked();

		// Unless a dimension is given in resampled pixels (with at most
		// one dimension locked), the new size is applied by computing a
		// crop resolution for each dimension.
		if ((isWidthLocked && isHeightLocked)
			|| ((newWidth == null
					|| !(newWidth.getUnit() instanceof MOMCResampledPixelMeasurementUnit))
				&& (newHeight == null
					|| !(newHeight.getUnit() instanceof MOMCResampledPixelMeasurementUnit)))) {
			MOMCMeasurementUnitInterface heightSpecUnit = newHeight.getUnit();
			// A pixel height keeps its pixel count, clamped to the image bottom, and shares the
			// width's crop resolution.
			if (heightSpecUnit instanceof MOMCPixelMeasurementUnit) {
				double numPixels = newHeight.getValue().doubleValue();
				// clamp it to the image size
				if (yPix+numPixels > imgSize.getHeight())
					numPixels = imgSize.getHeight()-yPix;
				heightCropRes = widthCropRes;
				newHeight = new MOMCMeasurement(
					numPixels
					,new MOMCPixelMeasurementUnit(heightCropRes));
			} else {
				// A height in physical units derives the pixels-per-unit needed to fit the current
				// on-image span. For example, a span of 600 pixels requested as 2 inches gives 300
				// pixels per inch.
				double spanPixels = cropBox.getHeightProportion()*imgSize.getHeight();
				// A zero span or a non-positive requested value falls back to 0.01 so that the
				// resolution is never zero.
				if (spanPixels == 0) spanPixels = 0.01;
				double numUnits = resUnit.valueFromMeasurement(newHeight).doubleValue();
				double pixelsPerUnit = 0;
				if (numUnits > 0)
					pixelsPerUnit = spanPixels/numUnits;
				if (pixelsPerUnit == 0)
					pixelsPerUnit = 0.01;
				heightCropRes = createResolution(pixelsPerUnit,resUnit);
			}
			MOMCMeasurementUnitInterface widthSpecUnit = newWidth.getUnit();
			// A pixel width follows the height's resolution, mirroring the height branch above.
			if (widthSpecUnit instanceof MOMCPixelMeasurementUnit) {
				double numPixels = newWidth.getValue().doubleValue();
				// clamp it to the image size
				if (xPix+numPixels > imgSize.getWidth())
					numPixels = imgSize.getWidth()-xPix;
				widthCropRes = heightCropRes;
				newWidth = new MOMCMeasurement(
					numPixels
					,new MOMCPixelMeasurementUnit(widthCropRes));
			} else {
				double spanPixels = cropBox.getWidthProportion()*imgSize.getWidth();
				if (spanPixels == 0) spanPixels = 0.01;
				double numUnits = resUnit.valueFromMeasurement(newWidth).doubleValue();
				double pixelsPerUnit = 0;
				if (numUnits > 0)
					pixelsPerUnit = spanPixels/numUnits;
				if (pixelsPerUnit == 0)
					pixelsPerUnit = 0.01;
				widthCropRes = createResolution(pixelsPerUnit,resUnit);
			}
			// When the two dimensions imply different resolutions, one has to give way. The
			// branches below decide which one drives based on the locks and on which dimension was
			// supplied.
			if (widthCropRes.compareTo(heightCropRes) != 0) {
				// Only the height was supplied and the width is free, so the height's resolution
				// wins and the width is recomputed from it. Under a fixed aspect ratio the width
				// follows from that ratio.
				if (!isWidthLocked && width == null) {
					// the height was given; the width follows it.
					MOMCPixelMeasurementUnit widthPixelUnit = new MOMCPixelMeasurementUnit(widthCropRes);
					cropBox.setCropResolution(heightCropRes);
					MOMCPixelMeasurementUnit pixelUnit = new MOMCPixelMeasurementUnit(getResolution());
					MOMCMeasurementInterface pixelMeasurement;
					if (getFixedAspectRatio() != null)
						pixelMeasurement = getFixedAspectRatioWidthForHeight(newHeight);
					else
						pixelMeasurement = new MOMCMeasurement(
							widthPixelUnit.valueFromMeasurement(newWidth)
							,pixelUnit);
					double extent = pixelMeasurement.getValue().doubleValue()+xPix;
					// If the derived width runs past the right edge, the box slides left by the
					// overflow. If there is not enough room for that, it is pinned at x=0 and
					// shrunk to the full image width.
					if (extent > imgSize.getWidth()) {
						// shift the box left, or shrink it to the image width
						double extra = extent-imgSize.getWidth();
						if (xPix >= extra) {
							double newX = xPix-extra;
							cropBox.setLeftMarginProportion(newX/imgSize.getWidth());
						} else {
							cropBox.setLeftMarginProportion(0);
							pixelMeasurement = new MOMCMeasurement(imgSize.getWidth(),pixelUnit);
						}
					}
					MOMCMeasurementUnitInterface widthUnit = newWidth.getUnit();
					// Pixel widths are re-expressed with the new pixel unit so that they use the
					// updated resolution.
					if (widthUnit instanceof MOMCPixelMeasurementUnit)
						widthUnit = pixelUnit;
					_setCropBoxDimensions(
						cropBox
						,pixelUnit
						,new MOMCMeasurement(widthUnit.valueFromMeasurement(pixelMeasurement),widthUnit)
						,newHeight);
					return cropBox;
				}
				// The width is locked and the height changes: the width's resolution is kept and
				// the height is converted at that resolution.
				if (isWidthLocked && !isHeightLocked && width != null && newHeight != null) {
					MOMCPixelMeasurementUnit pixelUnit = new MOMCPixelMeasurementUnit(widthCropRes);
					double wPix = pixelUnit.valueFromMeasurement(width).doubleValue();
					double hPix = pixelUnit.valueFromMeasurement(newHeight).doubleValue();
					if (wPix == 0) wPix = 0.01;
					if (hPix == 0) hPix = 0.01;
					// Worked example: width locked at 2 inches as 400 pixels, at 200 dpi. A height
					// of 3 inches needs 600 pixels. If fewer than 600 pixels remain below the top,
					// the else branch scales instead.
					if (yPix+hPix <= imgSize.getHeight()) {
						MOMCMeasurementUnitInterface otherUnit = newHeight.getUnit();
						if (otherUnit.getClass() == pixelUnit.getClass())
							otherUnit = pixelUnit;
						MOMCMeasurementInterface pixelMeasurement = new MOMCMeasurement(
							new Double(hPix)
							,pixelUnit);
						cropBox.setCropResolution(widthCropRes);
						_setCropBoxDimensions(
							cropBox
							,pixelUnit
							,width
							,new MOMCMeasurement(otherUnit.valueFromMeasurement(pixelMeasurement),otherUnit));
					} else {
						// the height doesn't fit: scale both dimensions
						// down and derive a new crop resolution.
						double widthInches = width.getUnit().valueAsInches(width.getValue()).doubleValue();
						// Both dimensions are scaled by the room left over divided by the needed
						// height. The locked width in inches then gives the new dpi. For example,
						// 300 pixels available out of 600 needed halves the width's pixels, and so
						// halves the dpi.
						double scaleFactor = (imgSize.getHeight()-yPix)/hPix;
						wPix *= scaleFactor;
						double dpi = wPix/widthInches;
						if (dpi == 0) dpi = 0.01;
						hPix = dpi*newHeight.getUnit().valueAsInches(newHeight.getValue()).doubleValue();
						if (wPix == 0) wPix = 0.01;
						if (hPix == 0) hPix = 0.01;
						MOMCMeasurementUnitInterface dotsPerUnit = widthCropRes.getUnit();
						MOMCResolutionInterface newRes = new MOMCResolution(
							dotsPerUnit.valueFromInches(new Double(dpi))
							,dotsPerUnit);
						pixelUnit = new MOMCPixelMeasurementUnit(newRes);
						MOMCMeasurementUnitInterface wUnit = width.getUnit();
						if (wUnit.getClass() == pixelUnit.getClass())
							wUnit = pixelUnit;
						MOMCMeasurementUnitInterface hUnit = newHeight.getUnit();
						if (hUnit.getClass() == pixelUnit.getClass())
							hUnit = pixelUnit;
						cropBox.setCropResolution(newRes);
						_setCropBoxDimensions(
							cropBox
							,pixelUnit
							,new MOMCMeasurement(wUnit.valueFromMeasurement(
								new MOMCMeasurement(new Double(wPix),pixelUnit)),wUnit)
							,new MOMCMeasurement(hUnit.valueFromMeasurement(
								new MOMCMeasurement(new Double(hPix),pixelUnit)),hUnit));
					}
					return cropBox;
				}
				// The height is locked and the width changes: the mirror image of the branch
				// above, with the left-over horizontal room driving the scale.
				if (isHeightLocked && !isWidthLocked && newWidth != null && height != null) {
					MOMCPixelMeasurementUnit pixelUnit = new MOMCPixelMeasurementUnit(heightCropRes);
					double wPix = pixelUnit.valueFromMeasurement(newWidth).doubleValue();
					double hPix = pixelUnit.valueFromMeasurement(height).doubleValue();
					if (wPix == 0) wPix = 0.01;
					if (hPix == 0) hPix = 0.01;
					if (xPix+wPix <= imgSize.getWidth()) {
						MOMCMeasurementUnitInterface otherUnit = newWidth.getUnit();
						if (otherUnit.getClass() == pixelUnit.getClass())
							otherUnit = pixelUnit;
						MOMCMeasurementInterface pixelMeasurement = new MOMCMeasurement(
							new Double(wPix)
							,pixelUnit);
						cropBox.setCropResolution(heightCropRes);
						_setCropBoxDimensions(
							cropBox
							,pixelUnit
							,new MOMCMeasurement(otherUnit.valueFromMeasurement(pixelMeasurement),otherUnit)
							,height);
					} else {
						// the width doesn't fit: scale both dimensions
						// down and derive a new crop resolution.
						double heightInches = height.getUnit().valueAsInches(height.getValue()).doubleValue();
						// The scale factor is the room left to the right divided by the needed
						// width pixels, and the locked height in inches gives the new dpi.
						double scaleFactor = (imgSize.getWidth()-xPix)/wPix;
						hPix *= scaleFactor;
						double dpi = hPix/heightInches;
						if (dpi == 0) dpi = 0.01;
						wPix = dpi*newWidth.getUnit().valueAsInches(newWidth.getValue()).doubleValue();
						if (wPix == 0) wPix = 0.01;
						if (hPix == 0) hPix = 0.01;
						MOMCMeasurementUnitInterface dotsPerUnit = heightCropRes.getUnit();
						MOMCResolutionInterface newRes = new MOMCResolution(
							dotsPerUnit.valueFromInches(new Double(dpi))
							,dotsPerUnit);
						pixelUnit = new MOMCPixelMeasurementUnit(newRes);
						MOMCMeasurementUnitInterface wUnit = newWidth.getUnit();
						if (wUnit.getClass() == pixelUnit.getClass())
							wUnit = pixelUnit;
						MOMCMeasurementUnitInterface hUnit = height.getUnit();
						if (hUnit.getClass() == pixelUnit.getClass())
							hUnit = pixelUnit;
						cropBox.setCropResolution(newRes);
						_setCropBoxDimensions(
							cropBox
							,pixelUnit
							,new MOMCMeasurement(wUnit.valueFromMeasurement(
								new MOMCMeasurement(new Double(wPix),pixelUnit)),wUnit)
							,new MOMCMeasurement(hUnit.valueFromMeasurement(
								new MOMCMeasurement(new Double(hPix),pixelUnit)),hUnit));
					}
					return cropBox;
				}
				// otherwise the height follows the width.
				MOMCPixelMeasurementUnit heightPixelUnit = new MOMCPixelMeasurementUnit(heightCropRes);
				cropBox.setCropResolution(widthCropRes);
				MOMCPixelMeasurementUnit pixelUnit = new MOMCPixelMeasurementUnit(getResolution());
				MOMCMeasurementInterface pixelMeasurement;
				if (getFixedAspectRatio() != null)
					pixelMeasurement = getFixedAspectRatioHeightForWidth(newWidth);
				else
					pixelMeasurement = new MOMCMeasurement(
						heightPixelUnit.valueFromMeasurement(newHeight)
						,pixelUnit);
				double extent = pixelMeasurement.getValue().doubleValue()+yPix;
				// If the derived height runs past the bottom, the box moves up by the overflow. If
				// there is not enough room for that, it is pinned at y=0 and shrunk to the full
				// image height.
				if (extent > imgSize.getHeight()) {
					// shift the box up, or shrink it to the image height
					double extra = extent-imgSize.getHeight();
					if (yPix >= extra) {
						double newY = yPix-extra;
						cropBox.setTopMarginProportion(newY/imgSize.getHeight());
					} else {
						cropBox.setTopMarginProportion(0);
						pixelMeasurement = new MOMCMeasurement(imgSize.getHeight(),pixelUnit);
					}
				}
				MOMCMeasurementUnitInterface heightUnit = newHeight.getUnit();
				if (heightUnit instanceof MOMCPixelMeasurementUnit)
					heightUnit = pixelUnit;
				_setCropBoxDimensions(
					cropBox
					,pixelUnit
					,newWidth
					,new MOMCMeasurement(heightUnit.valueFromMeasurement(pixelMeasurement),heightUnit));
				return cropBox;
			}
			// Width and height agree on resolution here, so the width's resolution is applied to
			// both.
			cropBox.setCropResolution(widthCropRes);
			MOMCPixelMeasurementUnit pixelUnit = new MOMCPixelMeasurementUnit(getResolution());
			// With a fixed ratio, the dimension that was not supplied and is not locked is derived
			// from the other. Each keeps its own unit.
			if (getFixedAspectRatio() != null) {
				if (!cropBox.isWidthLocked() && width == null) {
					MOMCMeasurementUnitInterface keptUnit = newWidth.getUnit();
					newWidth = new MOMCMeasurement(
						keptUnit.valueFromMeasurement(getFixedAspectRatioWidthForHeight(newHeight))
						,keptUnit);
				} else {
					MOMCMeasurementUnitInterface keptUnit = newHeight.getUnit();
					newHeight = new MOMCMeasurement(
						keptUnit.valueFromMeasurement(getFixedAspectRatioHeightForWidth(newWidth))
						,keptUnit);
				}
			}
			_setCropBoxDimensions(cropBox,pixelUnit,newWidth,newHeight);
			return cropBox;
		}

		// Resampled pixels: unlock while resizing, and restore
		// the locks afterwards.
		cropBox.setWidthLocked(false);
		cropBox.setHeightLocked(false);

		// If a width or height has been specified, then we update the
		// resample resolution appropriately.
		if (width != null) {
			MOMCPixelMeasurementUnit pixelUnit = new MOMCPixelMeasurementUnit(cropBox.getCropResolution());

			// Both dimensions are supplied with the height locked: the width is reinterpreted in
			// the current resample resolution's pixels.
			if (height != null && isHeightLocked) {
				MOMCResolutionInterface res = cropBox.getResampleResolution();
				newWidth = new MOMCMeasurement(
					newWidth.getValue()
					,new MOMCResampledPixelMeasurementUnit(res));
				double wPix = pixelUnit.valueFromMeasurement(newWidth).doubleValue();
				// clamp it to the image size
				if (xPix+wPix > imgSize.getWidth()) {
					wPix = imgSize.getWidth()-xPix;
					// lock the height at the same resampled pixel measurement
					MOMCResolutionInterface cropRes = cropBox.getCropResolution();
					double cropDpi = cropRes.getUnit().valueAsInches(
						cropRes.getPixelCount()).doubleValue();
					double rPix = newWidth.getValue().doubleValue();
					double newDpi = rPix*(cropDpi/wPix);
					if (newDpi == 0)
						newDpi = 0.01;
					MOMCResolutionInterface newRes = new MOMCResolution(
						new Double(newDpi)
						,new MOMCInchMeasurementUnit());
					// we need to update the resolution units on the
					// width and height to be resampled, based on
					// our current resample resolution.
					MOMCResampledPixelMeasurementUnit rUnit =
						new MOMCResampledPixelMeasurementUnit(newRes);
					newHeight = new MOMCMeasurement(
						height.getValue(),rUnit);
					newWidth = new MOMCMeasurement(
						newWidth.getValue(),rUnit);
					cropBox.setResampleResolution(newRes);
					// don't change crop res
					_setCropBoxDimensions(
						cropBox
						,new MOMCPixelMeasurementUnit(cropBox.getCropResolution())
						,newWidth,newHeight);
				} else {
					_setCropBoxDimensions(
						cropBox
						,new MOMCPixelMeasurementUnit(cropBox.getCropResolution())
						,newWidth,null);
				}
			} else {
				// grab the number of pixels along the x and derive
				// the resample resolution from the requested width.
				double spanPixels = cropBox.getWidthProportion()*imgSize.getWidth();
				if (spanPixels == 0) spanPixels = 0.01;
				MOMCResolutionInterface cropRes = cropBox.getCropResolution();
				double cropDpi = cropRes.getUnit().valueAsInches(
					cropRes.getPixelCount()).doubleValue();
				double resampPix = newWidth.getValue().doubleValue();
				// We now have a dot count. We set the resample resolution
				double dpi = resampPix*(cropDpi/spanPixels);
				if (dpi == 0) dpi = 0.01;
				MOMCResolutionInterface newRes = new MOMCResolution(
					new Double(dpi)
					,new MOMCInchMeasurementUnit());
				// we need to update the resolution units on the
				// width to be resampled, based on
				// our current resample resolution.
				MOMCMeasurementUnitInterface resampPixUnit =
					new MOMCResampledPixelMeasurementUnit(newRes);
				newWidth = new MOMCMeasurement(
					newWidth.getValue(),resampPixUnit);
				cropBox.setResampleResolution(newRes);
				// don't change crop res
				_setCropBoxDimensions(
					cropBox
					,new MOMCPixelMeasurementUnit(cropBox.getCropResolution())
					,newWidth,null);
			}
		}
		if (height != null) {
			MOMCPixelMeasurementUnit pixelUnit = new MOMCPixelMeasurementUnit(cropBox.getCropResolution());

			// The mirror of the width case above: both dimensions supplied with the width locked.
			if (width != null && isWidthLocked) {
				MOMCResolutionInterface res = cropBox.getResampleResolution();
				newHeight = new MOMCMeasurement(
					newHeight.getValue()
					,new MOMCResampledPixelMeasurementUnit(res));
				double hPix = pixelUnit.valueFromMeasurement(newHeight).doubleValue();
				// clamp it to the image size
				if (yPix+hPix > imgSize.getHeight()) {
					hPix = imgSize.getHeight()-yPix;
					// lock the width at the same resampled pixel measurement
					MOMCResolutionInterface cropRes = cropBox.getCropResolution();
					double cropDpi = cropRes.getUnit().valueAsInches(
						cropRes.getPixelCount()).doubleValue();
					double rPix = newHeight.getValue().doubleValue();
					double newDpi = rPix*(cropDpi/hPix);
					if (newDpi == 0)
						newDpi = 0.01;
					MOMCResolutionInterface newRes = new MOMCResolution(
						new Double(newDpi)
						,new MOMCInchMeasurementUnit());
					// we need to update the resolution units on the
					// width and height to be resampled, based on
					// our current resample resolution.
					MOMCResampledPixelMeasurementUnit rUnit =
						new MOMCResampledPixelMeasurementUnit(newRes);
					newHeight = new MOMCMeasurement(
						newHeight.getValue(),rUnit);
					newWidth = new MOMCMeasurement(
						width.getValue(),rUnit);
					cropBox.setResampleResolution(newRes);
					// don't change crop res
					_setCropBoxDimensions(
						cropBox
						,new MOMCPixelMeasurementUnit(cropBox.getCropResolution())
						,newWidth,newHeight);
				} else {
					_setCropBoxDimensions(
						cropBox
						,new MOMCPixelMeasurementUnit(cropBox.getCropResolution())
						,null,newHeight);
				}
			} else {
				// grab the number of pixels along the y and derive
				// the resample resolution from the requested height.
				double spanPixels = cropBox.getHeightProportion()*imgSize.getHeight();
				if (spanPixels == 0) spanPixels = 0.01;
				MOMCResolutionInterface cropRes = cropBox.getCropResolution();
				double cropDpi = cropRes.getUnit().valueAsInches(
					cropRes.getPixelCount()).doubleValue();
				double resampPix = newHeight.getValue().doubleValue();
				// We now have a dot count. We set the resample resolution
				double dpi = resampPix*(cropDpi/spanPixels);
				if (dpi == 0) dpi = 0.01;
				MOMCResolutionInterface newRes = new MOMCResolution(
					new Double(dpi)
					,new MOMCInchMeasurementUnit());
				// we need to update the resolution units on the
				// height to be resampled, based on
				// our current resample resolution.
				newHeight = new MOMCMeasurement(
					newHeight.getValue()
					,new MOMCResampledPixelMeasurementUnit(newRes));
				cropBox.setResampleResolution(newRes);
				// don't change crop res
				_setCropBoxDimensions(
					cropBox
					,new MOMCPixelMeasurementUnit(cropBox.getCropResolution())
					,null,newHeight);
			}
		}
		// Restores the locks that were lifted at the start of the resampled path.
		cropBox.setWidthLocked(isWidthLocked);
		cropBox.setHeightLocked(isHeightLocked);
		return cropBox;
	}

	/**
	 * Changes the controller state. Only the no-crop-possible and no-crop-defined states do side
	 * work: both detach and clear, and the empty state then reattaches the panel listeners. Other
	 * states only record the new value.
	 */
	protected void changeToState (int state) {
		switch (state) {
			case CropState.stateNoCropPossible:
				// Without a record there is nothing to revert to, so the revert box is dropped as
				// well.
				_revertToCropBox = null;
				deactivateCropSettingsPanel(_settingsPanel);
				clearCrop();
				break;
			case CropState.stateNoCropDefined:
				// Detaching before clearing keeps the region box clear from firing changed-box
				// events back into this controller.
				deactivateCropSettingsPanel(_settingsPanel);
				clearCrop();
				activateCropSettingsPanel(_settingsPanel);
				break;
			default:
				break;
		}
		_state = state;
	}

	/**
	 * Resets every piece of per-crop state, including the cached image size, so that the next
	 * record measures its own image.
	 */
	protected void clearCrop () {
		setPreviousCrop(null);
		setPendingCropBox(null);
		_cropBox = null;
		_fixedAspectRatio = null;
		_imageHiresSize = null;
		clearCropDisplay();
	}

	/**
	 * Resets the region box and the panel widgets to their defaults. Resampling is selected only
	 * when it is both allowed and enabled by default in preferences.
	 */
	protected void clearCropDisplay () {
		getImageRegionBoxController().clearBox();

		getImageRegionBoxController().setBoxAspectRatio(null);

		// reset the UI to turn off the crop constraint,
		// to set unlocked dimension values, to clear the
		// crop definition fields, and to restore the default
		// resampling settings.
		MOMCCropSettingsPanel panel = getCropSettingsPanel();
		panel.getVariableWidthEnabledButton().setSelected(true);
		panel.getVariableHeightEnabledButton().setSelected(true);
		panel.getEffectiveResolutionField()
			.setText(this.getDefaultResolution().toString());
		panel.getWidthField().setText("");
		panel.getWidthField().setEnabled(true);
		panel.getHeightField().setText("");
		panel.getHeightField().setEnabled(true);
		panel.getAngleOfRotationField().setText("");
		panel.getConstrainProportionsCheckbox().setSelected(false);
		MOMCResolutionInterface resampRes = this.getDefaultResampleResolution();
		_setResampleResolution(resampRes);
		boolean enableResample = this.isResampleAllowed()
			&& this.isResampleEnabledByDefault();
		panel.getShouldResampleCheckbox().setSelected(enableResample);
		panel.getResampleResolutionField().setEnabled(enableResample);
	}

	protected Number coerceToNumber (Object obj) {
		if (obj == null)
			return null;
		if (obj instanceof Number)
			return (Number)obj;
		try {
			return Double.valueOf(obj.toString());
		} catch (NumberFormatException nfe) {
		}
		return null;
	}

	protected void commitAnyTextFieldEdits () {
		KeyboardFocusManager fMgr =
			KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Component fOwner = fMgr.getPermanentFocusOwner();
		if (fOwner == null)
			return;
		if (fOwner instanceof JTextComponent) {
			JTextComponent textComp = (JTextComponent)fOwner;
			if (getCropSettingsPanel().isAncestorOf(textComp)) {
				final String notifyFieldAcceptCmd = "notify-field-accept";
				Action fieldAcceptAction = textComp.getActionMap()
					.get(notifyFieldAcceptCmd);
				if (fieldAcceptAction != null) {
					// forces an edit of any text field with
					// pending edits
					fieldAcceptAction.actionPerformed(
						new ActionEvent(
							textComp
							,ActionEvent.ACTION_PERFORMED
							,notifyFieldAcceptCmd));
				}
			}
		}
	}

	/**
	 * Width over height in image pixels. For example, 0.5 of 1200 over 0.25 of 800 gives 600/200 =
	 * 3.
	 */
	protected double computeAspectRatioForCropBox (
		MOMCCropBoxInterface box
	) {
		Dimension hiresSize = getSizeOfImageToCrop();
		double wPixels = hiresSize.getWidth()*box.getWidthProportion()
			,hPixels = hiresSize.getHeight()*box.getHeightProportion();
		return wPixels/hPixels;
	}

	protected MOMCMeasurement computeHeightMeasurementGivenWidth (
		MOMCMeasurement width
	) {
		MOMCMeasurement computed = width;
		// The new height is in the units selected for height.
		MOMCMeasurementUnitInterface unit = this.getUnitsForHeight();
		return new MOMCMeasurement(unit.valueFromMeasurement(computed),unit);

	}

	protected MOMCMeasurement computeWidthMeasurementGivenHeight (
		MOMCMeasurement height
	) {
		MOMCMeasurement computed = height;
		// The new width is in the units selected for width.
		MOMCMeasurementUnitInterface unit = this.getUnitsForWidth();
		return new MOMCMeasurement(unit.valueFromMeasurement(computed),unit);
	}

	protected void configureButtonAction (AbstractButton button, Action action) {
		String text = button.getText();
		Icon icon = button.getIcon();
		button.setAction(action);
		button.setText(text);
		button.setIcon(icon);
	}

	protected void configureHeightControlsFromCropBox (MOMCCropBoxInterface cropBox) {
		MOMCCropSettingsPanel settingsPanel = getCropSettingsPanel();
		Dimension hiresSize = getSizeOfImageToCrop();
		if (hiresSize == null || cropBox == null)
			return;
		MOMCMeasurementInterface measurement = null;
		if (this.getState() != CropState.stateNoCropDefined)
			measurement = cropBox.getHeightMeasurement();
		_configureCropDimensionControls(
			hiresSize.height
			,measurement
			,cropBox.getPreferredVerticalMeasurementUnit()
			,cropBox.isHeightLocked()
			,settingsPanel.getHeightField()
			,settingsPanel.getHeightUnitsSelector()
			,settingsPanel.getVariableHeightEnabledButton()
			,LAST_HEIGHT_UNITS_PROP
			,LAST_WIDTH_UNITS_PROP
		);
	}

	protected void configureResampleControlsFromCropBox (MOMCCropBoxInterface cropBox) {
		if (cropBox == null)
			return;
		MOMCCropSettingsPanel panel = getCropSettingsPanel();
		boolean shouldResample = cropBox.shouldResample();
		JCheckBox shouldResampleCheckbox = panel.getShouldResampleCheckbox();
		shouldResampleCheckbox.setSelected(shouldResample);
		boolean isResamplingPixels = isResampledPixelCrop(cropBox);
		shouldResampleCheckbox.setEnabled(!isResamplingPixels);
		panel.getResampleResolutionField().setEnabled(shouldResample
			&& !isResamplingPixels);
		panel.getResampleResolutionUnitsSelector().setEnabled(shouldResample
			&& !isResamplingPixels);
		MOMCResolutionInterface res = cropBox.getResampleResolution();
		_setResampleResolution(res);
	}

	protected void configureResolutionDisplayFromCropBox (MOMCCropBoxInterface cropBox) {
		if (cropBox == null)
			return;
		MOMCResolutionInterface curRes = getResolutionToDisplay();
		MOMCResolutionInterface displayRes = this.createResolution(
			curRes.getPixelCount().intValue()
			,curRes.getUnit()
		);
		MOMCCropSettingsPanel panel = getCropSettingsPanel();
		panel.getEffectiveResolutionField().setText(displayRes.toString());
	}

	protected void configureRotationFromCropBox (MOMCCropBoxInterface cropBox) {
		MOMCCropSettingsPanel panel = getCropSettingsPanel();
		double radians = cropBox.getAngleOfRotation();
		double degees = radians*180/Math.PI;
		panel.getAngleOfRotationField().setText(new Integer((int)degees).toString());
	}

	protected void configureSaveButtonAction (
		AbstractButton button
		,Action action
	) {
		configureButtonAction(button,action);
		// toggles the change flag whenever the save button is pressed.
		if (_saveButtonAction == null) {
			_saveButtonAction = new ActionListener () {
				public void actionPerformed (ActionEvent ae) {
					// Toggling the flag false then true clears the undo history on save, and fires
					// a change even when the flag was already true.
					setHasChanges(false);
					setHasChanges(true);
				}
			};
		}
		button.removeActionListener(_saveButtonAction);
		button.addActionListener(_saveButtonAction);
	}

	protected void configureWidthControlsFromCropBox (MOMCCropBoxInterface cropBox) {
		MOMCCropSettingsPanel settingsPanel = getCropSettingsPanel();
		Dimension hiresSize = getSizeOfImageToCrop();
		if (hiresSize == null || cropBox == null)
			return;
		MOMCMeasurementInterface measurement = null;
		if (this.getState() != CropState.stateNoCropDefined)
			measurement = cropBox.getWidthMeasurement();
		_configureCropDimensionControls(
			hiresSize.width
			,measurement
			,cropBox.getPreferredHorizontalMeasurementUnit()
			,cropBox.isWidthLocked()
			,settingsPanel.getWidthField()
			,settingsPanel.getWidthUnitsSelector()
			,settingsPanel.getVariableWidthEnabledButton()
			,LAST_WIDTH_UNITS_PROP
			,LAST_HEIGHT_UNITS_PROP
		);
	}

	/**
	 * Returns an independent copy of the box, or null for a null box or when there is no record to
	 * create one for.
	 */
	protected MOMCCropBoxInterface copyCropBox (MOMCCropBoxInterface box) {
		if (box == null)
			return null;
		MOMCCropBoxInterface copy = createCropBox();
		if (copy == null)
			return null;

		copy.setPreferredHorizontalMeasurementUnit(
			box.getPreferredHorizontalMeasurementUnit());
		copy.setPreferredVerticalMeasurementUnit(
			box.getPreferredVerticalMeasurementUnit());
		// The source box's rotation is set to 0 temporarily so that the copied values are
		// unrotated, then it is restored.
		double rotation = box.getAngleOfRotation();
		// The measurement methods will return a rotated version
		// of the coordinates, so copy the unrotated ones.
		box.setAngleOfRotation(0);
		copy.setCropResolution(box.getCropResolution());
		copy.setShouldResample(box.shouldResample());
		copy.setResampleResolution(box.getResampleResolution());
		copy.setTopMarginProportion(box.getTopMarginProportion());
		copy.setLeftMarginProportion(box.getLeftMarginProportion());
		copy.setWidthProportion(box.getWidthProportion());
		copy.setHeightProportion(box.getHeightProportion());
		copy.setAngleOfRotation(rotation);
		copy.setWidthLocked(box.isWidthLocked());
		copy.setHeightLocked(box.isHeightLocked());

		box.setAngleOfRotation(rotation);
		return copy;
	}

	/**
	 * Rebuilds a crop box from the keys written by copyCropBoxToState. A missing resolution falls
	 * back to the current one, and a missing width or height becomes 0 pixels. Returns null
	 * without a record.
	 */
	protected MOMCCropBoxInterface copyCropBoxFromState (Hashtable state) {
		MOMCCropBoxInterface copy = createCropBox();
		if (copy == null)
			return null;

		MOMCResolutionInterface cropRes = (MOMCResolutionInterface)
			state.get("resolution");
		MOMCResolutionInterface res = cropRes;
		// if we don't have a resolution for pixel
		// conversion, we just use the current
		// resolution.
		res = (res != null) ? res : getResolution();
		copy.setCropResolution(res);
		copy.setShouldResample(_getBooleanForObject(state
			.get("shouldResample")));
		copy.setResampleResolution((MOMCResolutionInterface)state
			.get("resampleResolution"));

		Dimension imgSize = copy.getSizeOfHiresImage();

		MOMCMeasurementInterface wMeasurement = (MOMCMeasurementInterface)state
			.get("widthMeasurement");
		MOMCMeasurementInterface hMeasurement = (MOMCMeasurementInterface)state
			.get("heightMeasurement");

		// Stored sizes are measurements, so they are turned back into proportions through the
		// stored crop resolution. For example, 2 inches at 300 dpi on a 1200 pixel wide image
		// gives 0.5.
		MOMCPixelMeasurementUnit pixelUnit = new MOMCPixelMeasurementUnit(res);
		Number wPix, hPix;
		if (wMeasurement != null)
			wPix = pixelUnit.valueFromMeasurement(wMeasurement);
		else
			wPix = new Integer(0);
		if (hMeasurement != null)
			hPix = pixelUnit.valueFromMeasurement(hMeasurement);
		else
			hPix = new Integer(0);
		double wProp = wPix.doubleValue()/imgSize.getWidth()
			,hProp = hPix.doubleValue()/imgSize.getHeight()
			;
		copy.setPreferredHorizontalMeasurementUnit(
			_getUnitForMeasurement(wMeasurement,res));
		copy.setPreferredVerticalMeasurementUnit(
			_getUnitForMeasurement(hMeasurement,res));
		copy.setTopMarginProportion(_getDoubleForObject(state
			.get("topMarginProportion")));
		copy.setLeftMarginProportion(_getDoubleForObject(state
			.get("leftMarginProportion")));
		copy.setWidthProportion(wProp);
		copy.setHeightProportion(hProp);
		copy.setAngleOfRotation(_getDoubleForObject(state.get("angleOfRotation")));
		copy.setWidthLocked(_getBooleanForObject(state.get("widthFixed")));
		copy.setHeightLocked(_getBooleanForObject(state.get("heightFixed")));
		return copy;
	}

	/**
	 * Writes the box into a table keyed by the same names copyCropBoxFromState reads. The rotation
	 * is cleared while writing so that the stored values are unrotated.
	 */
	protected void copyCropBoxToState (MOMCCropBoxInterface box, Hashtable state) {
		state.put("widthMeasurement",box.getWidthMeasurement()
		);
		state.put("heightMeasurement",box.getHeightMeasurement());
		// needed since the measurement methods return rotated
		// coordinates, but we want unrotated storage.
		double rotation = box.getAngleOfRotation();
		box.setAngleOfRotation(0);
		state.put("resolution",box.getCropResolution());
		state.put("shouldResample",new Boolean(box.shouldResample()));
		state.put("resampleResolution",box.getResampleResolution());
		state.put("topMarginProportion",new Double(box.getTopMarginProportion()));
		state.put("leftMarginProportion",new Double(box.getLeftMarginProportion()));
		// These keys are written again under zero rotation, replacing the rotated values put
		// above.
		state.put("widthMeasurement",box.getWidthMeasurement());
		state.put("heightMeasurement",box.getHeightMeasurement());
		state.put("angleOfRotation",new Double(rotation));
		state.put("heightFixed",new Boolean(box.isHeightLocked()));
		state.put("widthFixed",new Boolean(box.isWidthLocked()));
		box.setAngleOfRotation(rotation);
	}

	/**
	 * Builds the action for a value field. Text is parsed in the selector's unit when one is
	 * given, otherwise as a plain number. Text that does not parse clears the field and posts no
	 * event.
	 */
	protected Action createChangedFieldValueAction (
		int cropEventID
		,JTextComponent field
		,JComboBox unitSelector
	) {
		return new AbstractAction () {
			public void actionPerformed (ActionEvent ae) {
				Number value;
				if (unitSelector != null) {
					value = _parseValueWithUnitFromSelector(
						field.getText()
						,unitSelector);
				} else {
					value = coerceToNumber(field.getText());
				}
				if (value != null) {
					MOMCCropController.this.processCropEvent(
						new CropEvent(cropEventID,value));
				} else {
					field.setText("");
				}
			}
		};
	}

	protected Action createChangedComboBoxItemAction (
		int cropEventID
		,final JComboBox selector
	) {
		// A disabled selector posts no event, so programmatic selection changes in a disabled
		// selector never reach the controller.
		return new AbstractAction () {
			public void actionPerformed (ActionEvent ae) {
				if (!selector.isEnabled())
					return;
				MOMCCropController.this.processCropEvent(
					new CropEvent(
						cropEventID
						,selector.getSelectedItem())
				);
			}
		};
	}

	/**
	 * Called to create a new, empty crop box.
	 */
	protected MOMCCropBoxInterface createCropBox () {
		// Returns null when there is no record. That null propagates through getWorkingCropBox
		// into every caller.
		MOMCCropBoxInterface cropBox = null;
		MOMCRecordInterface record = getRecord();
		if (record != null) {
			cropBox = record.getCropManager().newCropBox();
			boolean isResampleAllowed = this.isResampleAllowed();
			boolean shouldResample = isResampleAllowed
				&& this.isResampleEnabledByDefault();
			cropBox.setShouldResample(shouldResample);
			// The default resample resolution is filled in whenever resampling is allowed, even if
			// it starts off disabled, so enabling it later has a value ready.
			if (this.isResampleAllowed()) {
				MOMCResolutionInterface res = this.getDefaultResampleResolution();
				cropBox.setResampleResolution(res);
			}
		}
		return cropBox;
	}

	protected Action createPushButtonAction (
		int cropEventID
		,AbstractButton button
	) {
		return new AbstractAction (button.getText()) {
			public void actionPerformed (ActionEvent ae) {
				MOMCCropController.this.processCropEvent(new CropEvent(
					cropEventID,null));
			}
		};
	}

	/**
	 * Expresses a pixel count per unit in the unit of the default resolution. Worked example: 100
	 * pixels per cm with an inch default gives 100/(1 cm in inches) = about 254 pixels per inch.
	 */
	protected MOMCResolutionInterface createResolution (
		double pixelCount
		,MOMCMeasurementUnitInterface units
	) {
		// converts the resolution into the unit of the default
		// resolution.
		MOMCResolutionInterface defRes = getDefaultResolution();
		MOMCMeasurementUnitInterface defResUnit = defRes.getUnit();
		if (!defResUnit.equals(units)) {
			Number one = new Integer(1);
			double unitsPerInch = units.valueAsInches(one).doubleValue();
			double dpi = pixelCount/unitsPerInch;
			units = defResUnit;
			double inchesPerUnit = units.valueAsInches(one).doubleValue();
			pixelCount = dpi*inchesPerUnit;
		}
		return new MOMCResolution(
			new Double(pixelCount)
			,units
		);
	}

	protected Action createToggleCheckboxAction (
		int selectedCropEventID
		,int deselectedCropEventID
		,final AbstractButton checkbox
	) {
		return new AbstractAction (checkbox.getText()) {
			public void actionPerformed (ActionEvent ae) {
				if (checkbox.isSelected()) {
					MOMCCropController.this.processCropEvent(new CropEvent(
						selectedCropEventID,null));
				} else {
					MOMCCropController.this.processCropEvent(new CropEvent(
						deselectedCropEventID,null));
				}
			}
		};
	}

	/**
	 * Stops any pending timer sample before detaching, so that no changed-box event fires after
	 * the panel is deactivated.
	 */
	protected void deactivateCropSettingsPanel (MOMCCropSettingsPanel panel) {
		if (panel == null)
			return;
		_regionBoxPropertyChangeListener.stop();
		getImageRegionBox().removePropertyChangeListener(_regionBoxPropertyChangeListener);

		_setTextFieldAction(
			panel.getWidthField(), null);
		_setTextFieldAction(
			panel.getHeightField(), null);
		_setTextFieldAction(
			panel.getResampleResolutionField(), null);
	}

	protected void disableTextFieldUndos (JTextComponent field) {
		// Marks the document so that edits to it are kept off the shared undo stack. Crop undo
		// goes through CropUndoableEdit instead.
		field.getDocument().putProperty("changingValue",Boolean.TRUE);
	}

	protected MOMCColumnSpecInterface getColumnSpec () {
		return connection().measurementPreferences().getColumnDefinition();
	}
	protected MOMCResolutionInterface getDefaultResolution () {
		return getMeasurementPreferences().getDefaultResolution();
	}

	protected Number getFixedAspectRatio () {
		return _fixedAspectRatio;
	}
	/**
	 * Returns the height in crop-resolution pixels for a width under the fixed width/height ratio,
	 * or null when no ratio is set. For example, ratio 2 with 400 pixels wide gives 200 pixels.
	 */
	protected MOMCMeasurementInterface getFixedAspectRatioHeightForWidth (
		MOMCMeasurementInterface width
	) {
		Number fixedAspectRatio = getFixedAspectRatio();
		if (fixedAspectRatio == null)
			return null;
		double ratio = fixedAspectRatio.doubleValue();
		MOMCMeasurementUnitInterface pixelUnit = new MOMCPixelMeasurementUnit(
			getResolution());
		Number wPixels = pixelUnit.valueFromMeasurement(width);
		return new MOMCMeasurement(
			new Double(wPixels.doubleValue()/ratio)
			,pixelUnit);
	}

	/**
	 * Returns the width in crop-resolution pixels for a height under the fixed ratio, or null when
	 * none is set. For example, ratio 2 with 150 pixels high gives 300 pixels.
	 */
	protected MOMCMeasurementInterface getFixedAspectRatioWidthForHeight (
		MOMCMeasurementInterface height
	) {
		Number fixedAspectRatio = getFixedAspectRatio();
		if (fixedAspectRatio == null)
			return null;
		double ratio = fixedAspectRatio.doubleValue();
		MOMCMeasurementUnitInterface pixelUnit = new MOMCPixelMeasurementUnit(
			getResolution());
		Number hPixels = pixelUnit.valueFromMeasurement(height);
		return new MOMCMeasurement(
			new Double(hPixels.doubleValue()*ratio)
			,pixelUnit);
	}

	protected MOMCMutableImageRegionBox getImageRegionBox () {
		return getImageRegionBoxController().getMutableImageRegionBox();
	}

	protected MOMCMeasurementPrefsInterface getMeasurementPreferences () {
		return connection().measurementPreferences();
	}

	protected MOMCCropBoxInterface getPendingCropBox () {
		return _pendingCropBox;
	}

	protected MOMCCropBoxInterface getPreviousCrop () {
		return _prevCrop;
	}

	/**
	 * The resolution used by the active crop box during
	 * embed/crop operations.
	 */
	protected MOMCResolutionInterface getResolution () {
		MOMCCropBoxInterface cropBox = getWorkingCropBox();
		return getResolutionForCropBox(cropBox);
	}

	protected MOMCResolutionInterface getResolutionForCropBox (
		MOMCCropBoxInterface cropBox
	) {
		if (cropBox != null) {
			return cropBox.getCropResolution();
		} else
			return getDefaultResolution();
	}

	/**
	 * The actual resolution of the crop.
	 */
	protected MOMCResolutionInterface getResolutionOfCrop () {
		MOMCResolutionInterface retVal = null;
		MOMCCropBoxInterface workingBox = getWorkingCropBox();
		if (workingBox != null) {
			retVal = workingBox.getCropResolution();
		}
		if (retVal == null) {
			retVal = getDefaultResolution();
		}
		return retVal;
	}

	/**
	 * The resolution that is applied in effect to the crop.
	 */
	protected MOMCResolutionInterface getResolutionToDisplay () {
		return getResolution();
	}

	protected MOMCCropBoxInterface getRevertToCrop () {
		return _revertToCropBox;
	}

	protected Action getSaveAction () {
		final Action action = uiRealm().menuManager()
			.sharedActionTracker().actionForMessage("saveDocument");
		return action;
	}

	/**
	 * The image size is cached on first use and reset in clearCrop. It stays null while there is
	 * no record, and callers that divide by it need a record.
	 */
	protected Dimension getSizeOfImageToCrop () {
		if (_imageHiresSize == null) {
			MOMCCropBoxInterface cBox = getWorkingCropBox();
			// The working crop box will be null if there is no
			// record to crop.
			if (cBox != null)
				_imageHiresSize = cBox.getSizeOfHiresImage();
		}
		return _imageHiresSize;
	}

	protected int getState () {
		return _state;
	}

    protected MOMCMeasurementUnitInterface getUnitsForHeight () {
        return _getUnitsForSelector(getCropSettingsPanel().getHeightUnitsSelector());
    }

    protected MOMCMeasurementUnitInterface getUnitsForWidth () {
        return _getUnitsForSelector(getCropSettingsPanel().getWidthUnitsSelector());
    }

    /**
     * Returns the working crop box, creating a new one if none
     * exists; null if there is no record to crop.
     */
    protected MOMCCropBoxInterface getWorkingCropBox () {
        // Lazily created. Setting _cropBox to null forces a fresh box on the next call.
        if (_cropBox == null) {
            _cropBox = this.createCropBox();
        }
        return _cropBox;
    }

	protected boolean isCropHeightLocked () {
		MOMCCropBoxInterface cropBox = getWorkingCropBox();
		if (cropBox == null) {
			return false;
		} else
			return cropBox.isHeightLocked();
	}

	protected boolean isCropWidthLocked () {
		MOMCCropBoxInterface cropBox = getWorkingCropBox();
		if (cropBox == null) {
			return false;
		} else
			return cropBox.isWidthLocked();
	}

	protected boolean isResampledPixelCrop (MOMCCropBoxInterface cropBox) {
		if (cropBox.getPreferredHorizontalMeasurementUnit()
			instanceof MOMCResampledPixelMeasurementUnit)
			return true;
		if (cropBox.getPreferredVerticalMeasurementUnit()
			instanceof MOMCResampledPixelMeasurementUnit)
			return true;
		return false;
	}

	/**
	 * Converts a measurement to pixels through inches at the current crop resolution, then divides
	 * by the full length. For example, 1 inch at 300 dpi on a 1200 pixel length gives 0.25.
	 */
	protected double loadProportionForDimension (
		MOMCMeasurementInterface lengthMeasure
		,double maxLength
	) {
		MOMCPixelMeasurementUnit pixelUnit = new MOMCPixelMeasurementUnit(getResolution());
		double pixels = pixelUnit
			.valueFromInches(lengthMeasure.getUnit().valueAsInches(
				lengthMeasure.getValue()))
			.doubleValue();
		double prop = pixels/maxLength;
		return prop;
	}

	/**
	 * Pushes a box's geometry and settings into the region box and the panel. A null box resets to
	 * the empty state.
	 */
	protected void loadFromCropBox (MOMCCropBoxInterface loadFromBox) {

		if (loadFromBox == null) {
			changeToState(CropState.stateNoCropDefined);
			return;
		}

		MOMCRotatableImageRegionBoxController regionBoxController = getImageRegionBoxController();
		Dimension hiresSize = loadFromBox.getSizeOfHiresImage();
		regionBoxController.setBoxProportions(
			loadFromBox.getLeftMarginProportion()
			,loadFromBox.getTopMarginProportion()
			,loadProportionForDimension(
				loadFromBox.getWidthMeasurement()
				,hiresSize.getWidth())
			,loadProportionForDimension(
				loadFromBox.getHeightMeasurement()
				,hiresSize.getHeight())
		);
		// These calls must happen after we've set all the crop box bounds
		// so that they can accurately compute what they need from the
		// crop.
		configureResolutionDisplayFromCropBox(loadFromBox);
		configureWidthControlsFromCropBox(loadFromBox);
		configureHeightControlsFromCropBox(loadFromBox);
		loadRotationFromCropBox(loadFromBox.getAngleOfRotation());
		configureRotationFromCropBox(loadFromBox);
		configureResampleControlsFromCropBox(loadFromBox);
		updateResizeHandles(loadFromBox);
	}

	/**
	 * Reads the saved unit for one dimension. If either dimension was saved as resampled pixels,
	 * both come back as resampled pixels, keeping the pair consistent as changedWidthUnits does.
	 */
	protected Class loadLastUsedUnitsClassFromProperty (
		String prefProp
		,String otherDimensionProp
	) {
		Class retVal = _loadLastUsedUnitsClassFromProperty(prefProp);
		Class otherDimension = _loadLastUsedUnitsClassFromProperty(otherDimensionProp);
		// resampled pixels in either dimension take precedence.
		if (retVal.equals(MOMCResampledPixelMeasurementUnit.class)
			&& !otherDimension.equals(MOMCResampledPixelMeasurementUnit.class))
			retVal = MOMCResampledPixelMeasurementUnit.class;
		else if (otherDimension.equals(MOMCResampledPixelMeasurementUnit.class)
			&& !retVal.equals(MOMCResampledPixelMeasurementUnit.class))
			retVal = MOMCResampledPixelMeasurementUnit.class;
		return retVal;
	}

	/**
	 * Given a rotation angle value, this method loads it into the
	 * box controller and ensures it draws properly.
	 */
	protected void loadRotationFromCropBox (double rotationRadians) {
		MOMCRotatableImageRegionBoxController controller =
			getImageRegionBoxController();
		// the box is rotated around its center.
		MOMCProportionPoint origin = null;
		MOMCImageRegionBox box = controller.getImageRegionBox();
		if (origin == null)
			origin = new MOMCProportionPoint(
				box.getLeftMarginProportion()+(box.getWidthProportion()/2)
				,box.getTopMarginProportion()+(box.getHeightProportion()/2));
		// The angle is negated for the region box's inverted-Y rotation space. Rotation is about
		// the box centre.
		controller.setAngleOfRotation(-rotationRadians,origin);
	}

	/**
	 * Called to recompute the crop template region and
	 * handle locking (if necessary), given that the
	 * aspect ratio lock has been engaged.
	 */
	protected void lockAspectRatioIfNeeded (MOMCCropBoxInterface cropBox) {
		updateAspectRatioLock(cropBox);
	}

	protected void lockHeight (MOMCCropBoxInterface cropBox) {
		cropBox.setHeightLocked(true);
		lockAspectRatioIfNeeded(cropBox);
		getCropSettingsPanel().getHeightField().setEnabled(false);
	}

	protected void lockWidth (MOMCCropBoxInterface cropBox) {
		cropBox.setWidthLocked(true);
		lockAspectRatioIfNeeded(cropBox);
		getCropSettingsPanel().getWidthField().setEnabled(false);
	}

	/**
	 * Creates a new crop box of the specified size. This is based on
	 * the needs of a transaction involving width and height fields.
	 * A missing dimension is computed from the supplied one. The
	 * options are passed on to _setCropBoxDimensions.
	 */
	protected MOMCCropBoxInterface newCropBoxOfSize (
		MOMCMeasurement width
		,MOMCMeasurement height
		,long options
	) {

		if (width == null && height == null)
			return getWorkingCropBox();

		if (height == null)
			height = computeHeightMeasurementGivenWidth(width);
		else if (width == null)
			width = computeWidthMeasurementGivenHeight(height);

		// Dropping the working box makes getWorkingCropBox build a fresh one for the new size.
		_cropBox = null;
		MOMCCropBoxInterface cropBox = getWorkingCropBox();
		MOMCPixelMeasurementUnit pixelUnit = new MOMCPixelMeasurementUnit(getResolution());

		_setCropBoxDimensions(cropBox,pixelUnit,width,height,options);
		return cropBox;
	}

	protected MOMCCropBoxInterface newCropBoxWithBounds (
		MOMCMeasurementInterface x
		,MOMCMeasurementInterface y
		,MOMCMeasurementInterface width
		,MOMCMeasurementInterface height
	) {
		_cropBox = null;
		MOMCCropBoxInterface cropBox = getWorkingCropBox();
		MOMCPixelMeasurementUnit pixelUnit = new MOMCPixelMeasurementUnit(getResolution());
		// These values are pixel counts passed directly as proportions.
		cropBox.setTopMarginProportion(pixelUnit.valueFromMeasurement(y).doubleValue());
		cropBox.setLeftMarginProportion(pixelUnit.valueFromMeasurement(x).doubleValue());
		_setCropBoxDimensions(cropBox,pixelUnit,width,height);
		return cropBox;
	}

	protected void postChangedBoxEvent (double angleOfRotation) {
		MOMCImageRegionBox regionBox = getImageRegionBox();
		MOMCProportionPoint unrotated
			= regionBox.getUnrotatedTopLeftProportionPoint();
		double left = unrotated.getXProportion()
			,top = unrotated.getYProportion()
			;
		Rectangle2D bounds = new Rectangle2D.Double(
			left
			,top
			,regionBox.getWidthProportion()
			,regionBox.getHeightProportion()
		);
		CropBoxParam param = new CropBoxParam(bounds,angleOfRotation);
		processCropEvent(new CropEvent(CropEvent.eventChangedBox,param));
	}

	/**
	 * The central state machine. Every UI action, undo and redo, and region box change enters here
	 * as a CropEvent.
	 */
	protected void processCropEvent (CropEvent event) {
		int curState = getState();
		int eventID = event.getID();

		// Editing events while no crop is possible just
		// clear the crop.
		if (curState == CropState.stateNoCropPossible
			&& (eventID >= CropEvent.eventChangedWidthValue
			&& eventID < CropEvent.eventLoadFromCropBox)) {
			clearCrop();
			return;
		}

		// Any editing event that arrives after loading has finished marks the crop as changed and
		// the template as adjusted. eventLoadFromCropBox is the highest id, so loads never set
		// these flags.
		if (curState > CropState.stateLoadingCrop
			&& eventID < CropEvent.eventLoadFromCropBox) {
			setHasChanges(true);
			setHasAdjustedTemplate(true);
		}

		// process the event as specified by the current state
		// and the type of event transmission.
		switch (event.getID()) {
			case CropEvent.eventChangedBox : {
				CropBoxParam param = (CropBoxParam)event.getParameter();
				Rectangle2D bounds = param.getBounds();
				Dimension imgSize = getSizeOfImageToCrop();
				double xOffset = imgSize.getWidth()*bounds.getX();
				double yOffset = imgSize.getHeight()*bounds.getY();
				double wPixels = imgSize.getWidth()*bounds.getWidth();
				double hPixels = imgSize.getHeight()*bounds.getHeight();
				// A drag past the anchor edge gives a negative extent. The offset is moved back by
				// that amount and the extent made positive, so the rectangle always has its origin
				// at the top-left.
				if (wPixels < 0) {
					xOffset += wPixels;
					wPixels = Math.abs(wPixels);
				} else if (wPixels == 0) {
					wPixels = 0.01;
				}
				if (hPixels < 0) {
					yOffset += hPixels;
					hPixels = Math.abs(hPixels);
				} else if (hPixels == 0) {
					hPixels = 0.01;
				}
				if (hPixels == 0) {
					hPixels = 0.01;
				}
				if (wPixels == 0) {
					wPixels = 0.01;
				}

				// we have to document all this in preferred inches,
				// since the zoom could change underneath our feet,
				// leaving these numbers hosed.
				MOMCPixelMeasurementUnit pixelUnit = new MOMCPixelMeasurementUnit(getResolution());
				MOMCMeasurementInterface top = new MOMCMeasurement(new Double(yOffset),pixelUnit)
					,left = new MOMCMeasurement(new Double(xOffset),pixelUnit)
					,width = new MOMCMeasurement(new Double(wPixels),pixelUnit)
					,height = new MOMCMeasurement(new Double(hPixels),pixelUnit)
					;
				// Width and height are restated in inches so they stay valid if the pixel
				// resolution changes later. For example, 300 pixels at 150 dpi is stored as 2
				// inches.
				MOMCMeasurementUnitInterface standardUnit = new MOMCInchMeasurementUnit();
				width = new MOMCMeasurement(standardUnit.valueFromMeasurement(width),standardUnit);
				height = new MOMCMeasurement(standardUnit.valueFromMeasurement(height),standardUnit);
				MOMCCropBoxInterface cropBox = this.changeCropBoxBounds(
					getWorkingCropBox()
					,left,top,width,height
					,this.getUnitsForWidth(),this.getUnitsForHeight()
					,param.getRotationRadians()
				);
				configureResolutionDisplayFromCropBox(cropBox);
				configureWidthControlsFromCropBox(cropBox);
				configureHeightControlsFromCropBox(cropBox);
				configureRotationFromCropBox(cropBox);
				configureResampleControlsFromCropBox(cropBox);
				// The first box the user draws moves an empty crop into the defined state. Later
				// drags leave the state as it is.
				if (curState == CropState.stateNoCropDefined)
					changeToState(CropState.stateCropDefined);
			} break;
			// note that this is different (loads a crop box)
			// whereas the others modify the current crop
			// box.
			case CropEvent.eventLoadFromCropBox : {
				// Entering the loading state first keeps the field and handle updates below from
				// counting as user changes.
				changeToState(CropState.stateLoadingCrop);
				MOMCCropBoxInterface loadFromBox = (MOMCCropBoxInterface)event.getParameter();
				// A box with zero width or height proportion is treated as no crop at all and
				// resets the controller to the empty state.
				if (loadFromBox != null && loadFromBox.getWidthProportion() != 0
					&& loadFromBox.getHeightProportion() != 0) {
					_cropBox = loadFromBox;
					loadFromCropBox(loadFromBox);
					// The loaded box becomes the baseline for the next undoable edit.
					setPreviousCrop(_cropBox);
					changeToState(CropState.stateCropDefined);
					// Locks are applied after the state becomes defined because lockWidth and
					// lockHeight update the aspect-ratio constraint from the now-active box.
					if (loadFromBox.isWidthLocked())
						lockWidth(loadFromBox);
					if (loadFromBox.isHeightLocked())
						lockHeight(loadFromBox);
				} else {
					changeToState(CropState.stateNoCropDefined);
				}
			} break;
			case CropEvent.eventSavedCrop : {
				// Up to the caller to save the crop, since this
				// panel is just an edit state machine.
			} break;
			case CropEvent.eventRevertedCrop : {
				setCropBox(getRevertToCrop());
			} break;
			// if you set the width, this gets pushed into the
			// working crop box.
			case CropEvent.eventChangedWidthValue : {
				Number value = coerceToNumber(event.getParameter());
				if (value != null) {
					MOMCMeasurementUnitInterface units = this.getUnitsForWidth();
					MOMCMeasurement widthMeasurement =
						new MOMCMeasurement(value,units);
					MOMCCropBoxInterface box;
					// We change the size in the working crop box, otherwise
					// we're still in the latter stages of box setup
					if (curState == CropState.stateCropDefined) {
						box = getWorkingCropBox();
						// With height locked, the current height is passed along so that both
						// dimensions take part in the resize and the locked height survives.
						if (box.isHeightLocked())
							loadFromCropBox(changeSizeOfCropBox(getWorkingCropBox()
								,widthMeasurement,box.getHeightMeasurement()));
						else
							loadFromCropBox(changeSizeOfCropBox(box,widthMeasurement,null));
					} else {
						// a crop box is being setup.
						box = getPendingCropBox();
						if (box != null) {
							setPendingCropBox(null);
							MOMCPixelMeasurementUnit pixelUnit =
								new MOMCPixelMeasurementUnit(getResolution());

							// Force an update of the browse rect
							_setCropBoxDimensions(box,pixelUnit,widthMeasurement,null);
							loadFromCropBox(box);
							changeToState(CropState.stateCropDefined);
						} else {
							// RECALC_RES_USING_WIDTH_FLAG: fit an oversized width by
							// adjusting the crop resolution
							box = this.newCropBoxOfSize(
								widthMeasurement,null,RECALC_RES_USING_WIDTH_FLAG);
							setPendingCropBox(box);
							// a crop definition has just started.
							changeToState(CropState.statePartialCropDefined);
						}
					}
					pushUndoableEdit("Crop Width",box);
				}
			} break;
			// if you set the height, this gets passed into the working
			// crop box, if it exists. Otherwise, we update the
			// pending crop box, or create one.
			case CropEvent.eventChangedHeightValue : {
				Number value = coerceToNumber(event.getParameter());
				if (value != null) {
					MOMCMeasurementUnitInterface units = this.getUnitsForHeight();
					MOMCMeasurement heightMeasurement =
						new MOMCMeasurement(value,units);
					MOMCCropBoxInterface box;
					if (curState == CropState.stateCropDefined) {
						box = getWorkingCropBox();
						if (box.isWidthLocked())
							loadFromCropBox(changeSizeOfCropBox(getWorkingCropBox()
								,box.getWidthMeasurement(),heightMeasurement));
						else
							loadFromCropBox(changeSizeOfCropBox(getWorkingCropBox()
								,null,heightMeasurement));
					} else {
						// a crop box is being setup.
						box = getPendingCropBox();
						if (box != null) {
							setPendingCropBox(null);
							MOMCPixelMeasurementUnit pixelUnit =
								new MOMCPixelMeasurementUnit(getResolution());

							// Force an update of the browse rect
							_setCropBoxDimensions(box,pixelUnit,null,heightMeasurement);
							loadFromCropBox(box);
							changeToState(CropState.stateCropDefined);
						} else {
							// RECALC_RES_USING_HEIGHT_FLAG: fit an oversized height by
							// adjusting the crop resolution
							box = this.newCropBoxOfSize(null,
								heightMeasurement,RECALC_RES_USING_HEIGHT_FLAG);
							setPendingCropBox(box);
							// a crop definition has just started.
							changeToState(CropState.statePartialCropDefined);
						}
					}
					pushUndoableEdit("Crop Height",box);
				}
			} break;
			// if you change width units, you set them. This sets
			// the crop controls and remembers the units in preferences
			case CropEvent.eventChangedWidthUnit : {
				MOMCMeasurementUnitInterface unit =
					(MOMCMeasurementUnitInterface)event.getParameter();
				changedWidthUnits(unit);
				configureResampleControlsFromCropBox(getWorkingCropBox());
			} break;
			// if you change height units, you set them. Ditto
			case CropEvent.eventChangedHeightUnit : {
				MOMCMeasurementUnitInterface unit =
					(MOMCMeasurementUnitInterface)event.getParameter();
				changedHeightUnits(unit);
				configureResampleControlsFromCropBox(getWorkingCropBox());
			} break;
			// if you change the rotation value, the box gets rotated
			// and you need to push the rotation handler into the
			// box below.
			case CropEvent.eventChangedRotationValue : {
				if (curState == CropState.stateCropDefined) {
					Number value = coerceToNumber(event.getParameter());
					// A rotation field that does not parse is never posted, because the field
					// action clears it instead, so the value here is always non-null.
					double degrees = value.doubleValue();
					// The event happens in degrees, but we rotate this
					// thing with radians. So we convert.
					double radians = Math.PI*degrees/180;
					loadRotationFromCropBox(radians);
					// Rotating only the region box is not enough. Posting a changed-box event
					// writes the new angle into the crop box through changeCropBoxBounds.
					postChangedBoxEvent(radians);
					pushUndoableEdit("Crop Rotation",getWorkingCropBox());
				}
			} break;
			// if you lock the width, this gets passed into the
			// working crop box.
			// Or, if only a partial crop is defined, we size and
			// lock the pending crop box.
			case CropEvent.eventLockedWidth : {
				// do an AppMediaPro-like action where we depress Enter
				// in a crop text field to get around the case where you've
				// just typed a value, and haven't hit enter.
				JTextField field = getCropSettingsPanel().getWidthField();
				// If the width field still holds an uncommitted value, running its action first
				// means the lock applies to the typed value and not the stale one.
				if (field.hasFocus()) {
					field.getAction().actionPerformed(null);
				}
				// The state is read again because committing the field may have moved the
				// controller from partial to defined.
				curState = getState();
				if (curState == CropState.stateCropDefined)  {
					lockWidth(getWorkingCropBox());
					updateResizeHandles(getWorkingCropBox());
				} else if (curState == CropState.statePartialCropDefined) {
					MOMCCropBoxInterface box = getPendingCropBox();
					MOMCMeasurementInterface widthMeasurement = box.getWidthMeasurement();

					// The pending box is first expanded to the whole image, so changeSizeOfCropBox
					// can compute its resolution from the full image span.
					box.setTopMarginProportion(0);
					box.setLeftMarginProportion(0);
					box.setWidthProportion(1.0);
					box.setHeightProportion(1.0);

					box = changeSizeOfCropBox(box,widthMeasurement,null);
					lockWidth(box);
					loadFromCropBox(box);
					updateResizeHandles(box);
					changeToState(CropState.stateCropDefined);
				}
			} break;
			case CropEvent.eventUnlockedWidth : {
				if (curState == CropState.stateCropDefined)  {
					getWorkingCropBox().setWidthLocked(false);
					unlockAspectRatioIfNeeded(getWorkingCropBox());
					updateResizeHandles(getWorkingCropBox());
				}
				getCropSettingsPanel().getWidthField().setEnabled(true);
			} break;
			// if you lock the height, this gets passed into the
			// working crop box.
			// Or, if only a partial crop is defined, we size and
			// lock the pending crop box.
			case CropEvent.eventLockedHeight : {
				// do an AppMediaPro-like action where we depress Enter
				// in a crop text field to get around the case where you've
				// just typed a value, and haven't hit enter.
				JTextField field = getCropSettingsPanel().getHeightField();
				// Commits a typed but unconfirmed height before locking it, matching the width
				// case.
				if (field.hasFocus()) {
					field.getAction().actionPerformed(null);
				}
				curState = getState();
				if (curState == CropState.stateCropDefined) {
					lockHeight(getWorkingCropBox());
					updateResizeHandles(getWorkingCropBox());
				} else if (curState == CropState.statePartialCropDefined) {
					MOMCCropBoxInterface box = getPendingCropBox();
					MOMCMeasurementInterface heightMeasurement = box.getHeightMeasurement();

					// The pending box is expanded to the whole image before the height is applied,
					// as in the width case.
					box.setTopMarginProportion(0);
					box.setLeftMarginProportion(0);
					box.setWidthProportion(1.0);
					box.setHeightProportion(1.0);

					box = changeSizeOfCropBox(box,null,heightMeasurement);
					lockHeight(box);
					loadFromCropBox(box);
					updateResizeHandles(box);
					changeToState(CropState.stateCropDefined);
				}
			} break;
			case CropEvent.eventUnlockedHeight : {
				if (curState == CropState.stateCropDefined) {
					getWorkingCropBox().setHeightLocked(false);
					unlockAspectRatioIfNeeded(getWorkingCropBox());
					updateResizeHandles(getWorkingCropBox());
				}
				getCropSettingsPanel().getHeightField().setEnabled(true);
			} break;
			// propagate any changes to the proportions in the existing
			// working crop box.
			case CropEvent.eventEnabledProportionConstraint : {
				// Without a defined crop the fixed ratio defaults to 1.0 (square) until a box
				// exists to measure.
				double ratio = 1.0;
				if (curState == CropState.stateCropDefined) {
					MOMCCropBoxInterface box = getWorkingCropBox();
					ratio = computeAspectRatioForCropBox(box);
					setFixedAspectRatio(new Double(ratio));
					lockAspectRatioIfNeeded(box);
				} else {
					setFixedAspectRatio(new Double(ratio));
				}
			} break;
			case CropEvent.eventDisabledProportionConstraint : {
				setFixedAspectRatio(null);
				if (curState == CropState.stateCropDefined) {
					unlockAspectRatioIfNeeded(getWorkingCropBox());
				}
			} break;
			// enable resampling of any preexisting working crop box
			case CropEvent.eventEnabledResampleRes : {
				// getWorkingCropBox creates a box if none exists, so toggling resampling before
				// any crop still records the setting.
				getWorkingCropBox().setShouldResample(true);
				getCropSettingsPanel().getResampleResolutionUnitsSelector().setEnabled(true);
				getCropSettingsPanel().getResampleResolutionField().setEnabled(true);
			} break;
			case CropEvent.eventDisabledResampleRes : {
				getWorkingCropBox().setShouldResample(false);
				getCropSettingsPanel().getResampleResolutionField().setEnabled(false);
				getCropSettingsPanel().getResampleResolutionUnitsSelector().setEnabled(false);
			} break;
			case CropEvent.eventChangedResampleResValue : {
				updateResampleResolution(getWorkingCropBox());
				configureResampleControlsFromCropBox(getWorkingCropBox());
				pushUndoableEdit("Resample Resolution",getWorkingCropBox());
			} break;
			case CropEvent.eventChangedResampleResUnit : {
				updateResampleResolution(getWorkingCropBox());
				configureResampleControlsFromCropBox(getWorkingCropBox());
			} break;
			// clearing the crop returns to the empty state.
			case CropEvent.eventClearedCrop : {
				changeToState(CropState.stateNoCropDefined);
			} break;
			default: {
			} break;
		}
	}

	protected void purgePendingUndos () {
		for (Iterator iter = _cropUndos.iterator(); iter.hasNext(); ) {
			UndoableEdit undo = (UndoableEdit)iter.next();
			undo.die();
			iter.remove();
		}
	}

	/**
	 * Records one undo step from the previous baseline to the changed box, then makes that box the
	 * new baseline. The after-state is a copy, so later edits to the live box do not alter the
	 * edit.
	 */
	protected void pushUndoableEdit (
		String operation
		,MOMCCropBoxInterface changedBox
	) {
		MOUIRealm realm = uiRealm();
		MOUndoManager undoMgr = realm.undoManager();
		MOMCCropBoxInterface originalBox = getPreviousCrop();
		setPreviousCrop(changedBox);
		changedBox = copyCropBox(changedBox);
		UndoableEdit undo = new CropUndoableEdit(
			realm
			,operation
			,originalBox
			,operation
			,changedBox);
		// Newest edits go first. purgePendingUndos kills every edit in this list whenever changes
		// are cleared.
		_cropUndos.add(0,undo);
		undoMgr.pushUndoableEdit(undo);
	}

	protected void setFixedAspectRatio (Number ratio) {
		_fixedAspectRatio = ratio;
	}

	protected void setHasAdjustedTemplate (boolean isChanged) {
		if (isChanged != _hasAdjustedTemplate) {
			_hasAdjustedTemplate = isChanged;
			// Fires only on an actual change. The old value is simply the inverse of the new one.
			firePropertyChange(
				"adjustedTemplate"
				,isChanged ? Boolean.FALSE : Boolean.TRUE
				,isChanged ? Boolean.TRUE : Boolean.FALSE);
		}
	}

	protected void setHasChanges (boolean isChanged) {
		if (isChanged != _hasChanges) {
			_hasChanges = isChanged;

			// if changes become false, we clear the previous state
			// pointer we use for undo/redo postings.
			if (!isChanged) {
				setPreviousCrop(null);
				purgePendingUndos();
			}
			firePropertyChange(
				HAS_CHANGES_PROPERTY
				,isChanged ? Boolean.FALSE : Boolean.TRUE
				,isChanged ? Boolean.TRUE : Boolean.FALSE);
			Action saveAction = this.getSaveAction();
			if (saveAction != null)
				saveAction.isEnabled(); // this calls action checking
		}
	}

	protected void setImageRegionBoxController (MOMCRotatableImageRegionBoxController controller) {
		_regionBoxController = controller;
	}

	/**
	 * Stores a copy, so the baseline is not affected by later edits to the live box.
	 */
	protected void setPreviousCrop (MOMCCropBoxInterface cropBox) {
		if (cropBox != null)
			_prevCrop = copyCropBox(cropBox);
		else
			_prevCrop = null;
	}

	protected void setPendingCropBox (MOMCCropBoxInterface box) {
		_pendingCropBox = box;
	}

	protected void setRevertToCrop (MOMCCropBoxInterface box) {
		_revertToCropBox = copyCropBox(box);
	}

	/**
	 * Saves the unit as its preference word. Any unit class not listed, including plain pixels, is
	 * stored as pixels.
	 */
	protected void storeLastUsedUnitsClassToProperty (
		String prefProp
		,Class lastUsedUnitsClass
	) {
		Preferences prefsNode = getCropPanelPreferences();
		if (prefProp == null || prefsNode == null)
			return;
		String code;
		if (lastUsedUnitsClass == MOMCInchMeasurementUnit.class) {
			code = IN_PREFVAL;
		} else if (lastUsedUnitsClass == MOMCCentimeterMeasurementUnit.class) {
			code = CM_PREFVAL;
		} else if (lastUsedUnitsClass == MOMCPicaMeasurementUnit.class) {
			code = PICA_PREFVAL;
		} else if (lastUsedUnitsClass == MOMCPointMeasurementUnit.class) {
			code = PT_PREFVAL;
		} else if (lastUsedUnitsClass == MOMCColumnMeasurementUnit.class) {
			code = COL_PREFVAL;
		} else if (lastUsedUnitsClass == MOMCResampledPixelMeasurementUnit.class) {
			code = RESAMPLED_PIXELS_PREFVAL;
		} else {
			// punt to the classic case.
			code = PIXELS_PREFVAL;
		}
		prefsNode.put(prefProp,code);
	}

	/**
	 * If aspect ratios are enabled or triggered, this method updates
	 * the image region box aspect ratio. If aspect ratios are disabled,
	 * the aspect ratio value is cleared in the image region box, but
	 * this is not otherwise adjusted.
	 */
	protected void updateAspectRatioLock (MOMCCropBoxInterface cropBox) {
		// We introduce some basic constraint management on the
		// image region box controller here.
		if (getFixedAspectRatio() != null) {
			// preserve the aspect ratio.
			getImageRegionBoxController().setBoxAspectRatio(
				new Double(computeAspectRatioForCropBox(cropBox)));
		}
		else {
			// otherwise, we have to ensure that any pixel-
			// based locks we entered behave properly.
			boolean isWidthLocked = cropBox.isWidthLocked()
				,isHeightLocked = cropBox.isHeightLocked()
				;
			MOMCMeasurementUnitInterface widthUnit = cropBox.getPreferredHorizontalMeasurementUnit()
				,heightUnit = cropBox.getPreferredVerticalMeasurementUnit()
				;
			// a dimension is not resizable when it is locked
			// in pixels.
			Class widthClass = widthUnit.getClass();
			boolean isWidthResizable = !isWidthLocked
				|| widthClass != MOMCPixelMeasurementUnit.class;
			Class heightClass = heightUnit.getClass();
			boolean isHeightResizable = !isHeightLocked
				|| heightClass != MOMCPixelMeasurementUnit.class;
			if (!isWidthResizable || !isHeightResizable) {
				getImageRegionBoxController().setBoxAspectRatio(null);
			} else if (isWidthLocked && isHeightLocked) {
				// and we lock the aspect ratio of a box with
				// width and height locks.
				getImageRegionBoxController().setBoxAspectRatio(
					new Double(this.computeAspectRatioForCropBox(cropBox)));
			} else {
				getImageRegionBoxController().setBoxAspectRatio(null);
			}
		}
	}

	/**
	 * Reads the resample field in the selected unit. Text that does not parse sets the box's
	 * resample resolution to null.
	 */
	protected void updateResampleResolution (MOMCCropBoxInterface box) {
		MOMCCropSettingsPanel panel = getCropSettingsPanel();
		MOMCMeasurementUnitInterface units =
			_getUnitsForSelector(panel.getResampleResolutionUnitsSelector());
		MOMCResolutionInterface res = null;
		try {
			Number resValue =
				Double.valueOf(panel.getResampleResolutionField().getText());
			if (resValue != null) {
				res = new MOMCResolution(
					resValue
					,units
				);
			}
		} catch (NumberFormatException nfe) {
		}
		if (box != null)
			box.setResampleResolution(res);
	}

	protected void updateResizeHandles (MOMCCropBoxInterface box) {
		if (box == null)
			return;
		MOMCMutableImageRegionBox regionBox =
			getImageRegionBox();
		MOMCMeasurementUnitInterface widthUnit = box.getPreferredHorizontalMeasurementUnit()
			,heightUnit = box.getPreferredVerticalMeasurementUnit()
			;
		boolean isWidthLocked = box.isWidthLocked()
			,isHeightLocked = box.isHeightLocked()
			;
		// a dimension locked in pixels loses its resize handles.
		if ((isWidthLocked || isHeightLocked)
			&& (widthUnit.getClass() == MOMCPixelMeasurementUnit.class
			|| heightUnit.getClass() == MOMCPixelMeasurementUnit.class)) {
			regionBox.setAllHandlesVisible(false);
			if (!isWidthLocked
				|| widthUnit.getClass() != MOMCPixelMeasurementUnit.class) {
				regionBox.setHandleVisible(MOMCMutableImageRegionBox.WEST_HANDLE,true);
				regionBox.setHandleVisible(MOMCMutableImageRegionBox.EAST_HANDLE,true);
			}
			if (!isHeightLocked
				|| heightUnit.getClass() != MOMCPixelMeasurementUnit.class) {
				regionBox.setHandleVisible(MOMCMutableImageRegionBox.NORTH_HANDLE,true);
				regionBox.setHandleVisible(MOMCMutableImageRegionBox.SOUTH_HANDLE,true);
			}
		} else {
			regionBox.setAllHandlesVisible(true);
		}
		updateAspectRatioLock(box);
	}

	protected void unlockAspectRatioIfNeeded (MOMCCropBoxInterface cropBox) {
		updateAspectRatioLock(cropBox);
	}

	private class _ImageRegionBoxPropertyListener implements
		ActionListener
		,PropertyChangeListener
	{
		public _ImageRegionBoxPropertyListener () {
			_sampleTimer.setRepeats(false);
		}
		public void stop () {
			_sampleTimer.stop();
		}

		/**
		 * Runs on the Swing timer thread once the 50 ms window expires, and turns the accumulated
		 * flag bits into one changed-box event.
		 */
		public void actionPerformed (ActionEvent ae) {
			// we generate a new changed box event; this is
			// good enough for now.  Forcing the event also forces
			// the crop panel geometry to be updated with the
			// intermediate box values, which we want.
			int flags = _propertyUpdateFlags;

			// now clear the flags
			_propertyUpdateFlags = 0;

			// Now do we know enough about the update to construct
			// a new event?
			if ((flags & _TOP_FLAG) != 0
				|| (flags & _LEFT_FLAG) != 0
				|| (flags & _WIDTH_FLAG) != 0
				|| (flags & _HEIGHT_FLAG) != 0) {

				// We release changed box events with the angle
				// of rotation for the image region box,
				// so that we can ensure it is properly set
				// inside the resulting rotated MOMCCropBoxInterface
				// that will be passed in. We also, as usual, have to
				// flip the angle because of the minor issue of
				// inverted-Y space.
				postChangedBoxEvent(-getImageRegionBoxController()
					.getAngleOfRotation());
			}

		}

		public void propertyChange (PropertyChangeEvent pe) {
			String property = pe.getPropertyName();
			// A "boxChanging" value that is not TRUE marks the end of a drag, so each completed
			// move or resize becomes exactly one undo step.
			if (property.equals("boxChanging")) {
				// we post the undo as soon as the box has stopped
				// changing, so that you get undo granularity at
				// move boundaries.
				Object value = pe.getNewValue();
				if (!Boolean.TRUE.equals(value)) {
					pushUndoableEdit(
						"Crop Change",getWorkingCropBox());
				}
			}
			MOMCImageRegionBox regionBox = (MOMCImageRegionBox)pe.getSource();
			// we use a timer to fire the event, since the cost
			// of a crop event is reasonably high, and this is
			// an oft-fired event signal, so we don't want to
			// be swamping the crop engine with activity.
			int updatedItemsFlags = 0;
			// Only changes made during an interactive drag set flags; programmatic proportion
			// changes outside a drag never post a changed-box event, which keeps loads from
			// feeding back into the controller.
			if (regionBox.isBoxChanging()) {
				if (property.equals("heightProportion")) {
					updatedItemsFlags |= _HEIGHT_FLAG;
				} else if (property.equals("widthProportion")) {
					updatedItemsFlags |= _WIDTH_FLAG;
				} else if (property.equals("topProportion")) {
					updatedItemsFlags |= _TOP_FLAG;
				} else if (property.equals("leftProportion")) {
					updatedItemsFlags |= _LEFT_FLAG;
				}
			}
			if (updatedItemsFlags != 0) {
				// perform a simple sample and hold: collect the
				// flags and fire once the timer expires.
				_propertyUpdateFlags |= updatedItemsFlags;
				_sampleTimer.start();
			}
		}

		private static final int _HEIGHT_FLAG = 1;
		private static final int _WIDTH_FLAG = 2;
		private static final int _TOP_FLAG = 4;
		private static final int _LEFT_FLAG = 8;

		private int _propertyUpdateFlags;

		/**
		 * The timer delay is 50 ms, and it is made non-repeating in the constructor so each burst
		 * fires only once.
		 */
		private Timer _sampleTimer = new Timer(50,this);
	}

	private class _ResolutionUnitsComboBoxModel
		extends DefaultComboBoxModel
	{
		public _ResolutionUnitsComboBoxModel () {
		}
		/**
		 * Fixed two-entry model, inch then centimetre, with new unit objects created on each call.
		 */
		public Object getElementAt (int index) {
			if (index == 0) {
				return new MOMCInchMeasurementUnit();
			} else if (index == 1) {
				return new MOMCCentimeterMeasurementUnit();
			}
			return null;
		}
		public int getSize () {
			return 2;
		}
		public Object getSelectedItem () {
			return _selected;
		}
		public void setSelectedItem (Object item) {
			_selected = item;
		}
		private Object _selected;
	}
	private static class _ResolutionUnitsCellRenderer extends MOComboBoxCellRenderer {
		public static _ResolutionUnitsCellRenderer createRenderer (
			JComboBox cBox
		) {
			ListCellRenderer renderer = cBox.getRenderer();
			if (MOComboBoxCellRenderer.class.isInstance(renderer))
				renderer = ((MOComboBoxCellRenderer)renderer).defaultRenderer();
			return new _ResolutionUnitsCellRenderer(
				cBox
				,renderer);
		}
		public _ResolutionUnitsCellRenderer (
			JComboBox cBox
			,ListCellRenderer defaultRenderer
		) {
			super(cBox,defaultRenderer);
		}
		public String getResolutionUnitNameForUnit (String unit) {
			return PIXELS_PREFVAL+"/"+unit;
		}
		public Component getListCellRendererComponent (
			JList list
			,Object value
			,int index
			,boolean isSelected
			,boolean cellHasFocus)
		{
			if (value != null) {
				value = getResolutionUnitNameForUnit(
					((MOMCMeasurementUnitInterface)value).getAbbreviation());
			}
			Component retVal = super.getListCellRendererComponent(
				list,value,index,isSelected,cellHasFocus);
			return retVal;
		}
	}

	private class _UnitsComboBoxModel
		extends AbstractListModel
		implements ComboBoxModel
	{
		public _UnitsComboBoxModel (boolean isHorizontalUnit) {
			_isHorizontal = isHorizontalUnit;
		}
		/**
		 * Indexes 0 to 6 map to fixed unit types. Pixel units are created from the current
		 * resolution at the time of the call, so the entries track the crop.
		 */
		public Object getElementAt (int index) {
			if (index == 0) {
				return new MOMCInchMeasurementUnit();
			} else if (index == 1) {
				return new MOMCPointMeasurementUnit(getMeasurementPreferences());
			} else if (index == 2) {
				return new MOMCPicaMeasurementUnit(getMeasurementPreferences());
			} else if (index == 3) {
				return new MOMCPixelMeasurementUnit(getResolution());
			} else if (index == 4) {
				return new MOMCResampledPixelMeasurementUnit(new MOMCResolution(getResolutionOfCrop()));
			} else if (index == 5) {
				return new MOMCCentimeterMeasurementUnit();
			} else if (index == 6) {
				return new MOMCColumnMeasurementUnit(getColumnSpec());
			}
			return null;
		}
		public int getSize () {
			// Vertical selectors have 6 entries, so index 6 (columns) is offered only for width.
			if (_isHorizontal) {
				return 7;
			} else {
				return 6;
			}
		}
		public Object getSelectedItem () {
			return _selected;
		}
		public void setSelectedItem (Object item) {
			_selected = item;
		}
		private Object _selected;
		private boolean _isHorizontal;
	}

	private void _init (
		MOMCConnectionInterface connection
		,Preferences cropPanelPrefs
		,MOMCCropSettingsPanel settingsPanel
		,MOMCRotatableImageRegionBoxController regionBoxController
	) {
		_connection = connection;
		_cropPanelPrefs = cropPanelPrefs;
		_settingsPanel = settingsPanel;
		_regionBoxPropertyChangeListener = new _ImageRegionBoxPropertyListener();
		MOMCMeasurementUnitInterface unit = new MOMCInchMeasurementUnit();
		_measurementUnitsByAbbreviation.put(
			unit.getAbbreviation()
			,unit);
		unit = new MOMCCentimeterMeasurementUnit();
		_measurementUnitsByAbbreviation.put(
			unit.getAbbreviation()
			,unit);

		// setup our boundary objects
		this.setImageRegionBoxController(regionBoxController);
		// Called for its side effect of creating the template controller during construction.
		this.getCropTemplateComboBoxController();
		// this sets up something of a default state
		refresh();
	}

	/**
	 * Fills one dimension's field, selector and lock button from the box. An unlisted unit falls
	 * back to the default resolution's unit and then to inches; if none is present, nothing is
	 * changed.
	 */
	private void _configureCropDimensionControls (
		int actualLength
		,MOMCMeasurementInterface measurement
		,MOMCMeasurementUnitInterface unit
		,boolean isLocked
		,JTextComponent valueField
		,JComboBox unitSelector
		,AbstractButton isVariableSizeEnabledButton
		,String lastDimensionUnitsProp
		,String opposingDimensionUnitsProp
	) {
		Class unitsClass = unit.getClass();
		double cropLenPixels;
		Object newItem;
		newItem = _findValueMatchForClassInListModel(
			unitsClass,unitSelector.getModel());
		if (newItem == null) {
			MOMCResolutionInterface defRes = this.getDefaultResolution();
			// fall back to the unit of the default resolution.
			if (defRes != null) {
				unit = (MOMCMeasurementUnitInterface)_findValueMatchForClassInListModel(
					defRes.getUnit().getClass(),unitSelector.getModel());
				newItem = unit;
			}
			// and then to inches.
			if (newItem == null) {
				unit = (MOMCMeasurementUnitInterface)_findValueMatchForClassInListModel(
					MOMCInchMeasurementUnit.class,unitSelector.getModel());
				newItem = unit;
				if (newItem == null)
					return;
			}
		}

		if (measurement != null) {
			MOMCResolutionInterface res;
			// Pixel-based units convert through their own resolution, and the other units through
			// the crop resolution.
			if (unit instanceof MOMCPixelMeasurementUnitBase)
				res = ((MOMCPixelMeasurementUnitBase)unit).getResolution();
			else
				res = getResolution();
			MOMCPixelMeasurementUnit pixelUnit = new MOMCPixelMeasurementUnit(res);
			cropLenPixels = pixelUnit.valueFromMeasurement(measurement)
				.doubleValue();

			// If the unit is pixels, then
			// we format a pixel measurement.
			String text;
			if (unit instanceof MOMCPixelMeasurementUnit) {
				text = unit.formatValue(new Double(cropLenPixels));
			} else {
				// We convert pixels into the current measurement
				// units.
				MOMCMeasurement pixelMeasurement = new MOMCMeasurement(
					new Double(cropLenPixels)
					,pixelUnit);
				text = unit.formatValue(unit.valueFromMeasurement(pixelMeasurement));
			}
			valueField.setText(text);
		}
		// done last, because selecting the unit triggers the
		// selector's action, so the size value from the crop box
		// must already be in place.
		if (newItem != null) {
			unitSelector.setSelectedItem(newItem);
			unitSelector.repaint();
			isVariableSizeEnabledButton.setSelected(!isLocked);
		}
	}

	/**
	 * Returns the first element of the list model whose class is
	 * exactly the given class, or null if there is none.
	 */
	private Object _findValueMatchForClassInListModel (
		Class classObj
		,ListModel model
	) {
		// Matching is on the exact class, so subclasses never match.
		int size = model.getSize();
		Object val;
		for (int i = 0; i < size; ++i) {
			val = model.getElementAt(i);
			if (val.getClass().equals(classObj))
				return val;
		}
		return null;
	}

	/**
	 * Null and unknown types read as false, and a number reads as true when non-zero.
	 */
	private boolean _getBooleanForObject (Object obj) {
		if (obj instanceof Boolean) {
			return ((Boolean)obj).booleanValue();
		} else if (obj instanceof Number) {
			return ((Number)obj).doubleValue() != 0;
		}
		// assume false, in this case.
		return false;
	}

	/**
	 * Null and unknown types read as 0.0, and Boolean TRUE reads as 1.0.
	 */
	private double _getDoubleForObject (Object obj) {
		if (obj instanceof Number) {
			return ((Number)obj).doubleValue();
		} else if (obj instanceof java.lang.Boolean) {
			return java.lang.Boolean.TRUE.equals(obj) ? 1.0 : 0.0;
		} else {
			return 0.0;
		}
	}

	private MOMCMeasurementInterface _getPixelsForMeasurement (
		MOMCMeasurementInterface m
		,MOMCPixelMeasurementUnit pixelUnit
	) {
		if (m == null)
			return null;
		if (m.getUnit() instanceof MOMCPixelMeasurementUnit)
			return m;
		return new MOMCMeasurement(pixelUnit.valueFromMeasurement(m),pixelUnit);
	}

	/**
	 * Pixel and resampled pixel units are rebuilt on the stored crop resolution, so a restored box
	 * converts with its own resolution. A missing measurement gives a null unit.
	 */
	private MOMCMeasurementUnitInterface _getUnitForMeasurement (
		Object obj,MOMCResolutionInterface cropRes
	) {
		if (obj == null || !(obj instanceof MOMCMeasurementInterface))
			return null;
		MOMCMeasurementInterface measurement = (MOMCMeasurementInterface)obj;
		MOMCMeasurementUnitInterface unit = measurement.getUnit();
		if (unit instanceof MOMCPixelMeasurementUnit) {
			// pixel units take the crop resolution.
			unit = new MOMCPixelMeasurementUnit(cropRes);
		} else if (unit instanceof MOMCResampledPixelMeasurementUnit) {
			unit = new MOMCResampledPixelMeasurementUnit(cropRes);
		}
		return unit;
	}

	/**
	 * The selector holds template units. Pixel entries are rebuilt on the current crop resolution
	 * so that conversions use up-to-date values.
	 */
	private MOMCMeasurementUnitInterface _getUnitsForSelector (JComboBox selector) {
		MOMCMeasurementUnitInterface retVal =
		(MOMCMeasurementUnitInterface)selector.getSelectedItem();
		if (retVal instanceof MOMCPixelMeasurementUnit)
			retVal = new MOMCPixelMeasurementUnit(getResolution());
		else if (retVal instanceof MOMCResampledPixelMeasurementUnit)
			retVal = new MOMCResampledPixelMeasurementUnit(this.getResolutionOfCrop());
		return retVal;
	}

	private Class _loadLastUsedUnitsClassFromProperty (
		String prefProp
	) {
		Class retVal = MOMCPixelMeasurementUnit.class;
		Preferences prefsNode = getCropPanelPreferences();
		if (prefsNode != null) {
			String val = prefsNode.get(prefProp,null);
			if (val != null && val.length() > 0) {
				if (val.equalsIgnoreCase(IN_PREFVAL)) {
					retVal = MOMCInchMeasurementUnit.class;
				} else if (val.equalsIgnoreCase(CM_PREFVAL)) {
					retVal = MOMCCentimeterMeasurementUnit.class;
				} else if (val.equalsIgnoreCase(PT_PREFVAL)) {
					retVal = MOMCPointMeasurementUnit.class;
				} else if (val.equalsIgnoreCase(PICA_PREFVAL)) {
					retVal = MOMCPicaMeasurementUnit.class;
				} else if (val.equalsIgnoreCase(COL_PREFVAL)) {
					retVal = MOMCColumnMeasurementUnit.class;
				} else if (val.equalsIgnoreCase(RESAMPLED_PIXELS_PREFVAL)) {
					retVal = MOMCResampledPixelMeasurementUnit.class;
				}
			}
		}
		return retVal;
	}

	private Number _parseValueWithUnitFromSelector (
		Object value
		,JComboBox unitSelector
	) {
		// parses the value in the units currently selected.
		MOMCMeasurementUnitInterface units = _getUnitsForSelector(unitSelector);
		return units.parseValue(value.toString());
	}

	private void _selectUnitsOfClass (JComboBox selector, Class unitsClass) {
		ComboBoxModel model = selector.getModel();
		int count = model.getSize();
		for (int i = 0; i < count; ++i) {
			Object item = model.getElementAt(i);
			if (item.getClass() == unitsClass) {
				selector.setSelectedItem(item);
				selector.repaint();
				return;
			}
		}
	}

	/**
	 * Convenience overload with no option flags, so an oversized dimension is clamped to the
	 * image.
	 */
	private void _setCropBoxDimensions (
		MOMCCropBoxInterface cropBox
		,MOMCPixelMeasurementUnit pixelUnit
		,MOMCMeasurementInterface width
		,MOMCMeasurementInterface height
	) {
		_setCropBoxDimensions(cropBox,pixelUnit,width,height,0);
	}

	/**
	 * Sets the width and/or height of the crop box. Option 1 (width)
	 * and option 2 (height) fit an oversized dimension by changing the
	 * crop resolution instead of clamping the dimension.
	 */
	private void _setCropBoxDimensions (
		MOMCCropBoxInterface cropBox
		,MOMCPixelMeasurementUnit pixelUnit
		,MOMCMeasurementInterface width
		,MOMCMeasurementInterface height
		,long optionFlags
	) {
		Dimension imgSize = getSizeOfImageToCrop();
		double leftProp, topProp, wProp, hProp;

		if (width != null) {
			MOMCMeasurementInterface wPixels = _getPixelsForMeasurement(width,pixelUnit);
			// off the right side - we now have to resize the
			// crop box.
			leftProp = cropBox.getLeftMarginProportion();
			wProp = wPixels.getValue().doubleValue()/imgSize.getWidth();
			if (leftProp+wProp > 1.0) {
				double spanProp = 1.0-leftProp;
				// RECALC_RES_USING_WIDTH_FLAG: keep the whole requested width by lowering the crop
				// dpi until the requested pixels fit. Worked example: 3000 pixels requested on a
				// 2000 pixel image at 300 dpi gives 2000*(300/3000) = 200 dpi.
				if ((optionFlags & RECALC_RES_USING_WIDTH_FLAG) != 0) {
					// fit the width by changing the crop resolution.
					double spanPixels = spanProp*imgSize.getWidth();
					MOMCResolutionInterface cropRes = cropBox.getCropResolution();
					double cropDpi = cropRes.getUnit().valueAsInches(cropRes.getPixelCount()).doubleValue();
					double newDpi = spanPixels*(cropDpi/wPixels.getValue().doubleValue());
					// can't allow a 0 resolution
					if (newDpi == 0)
						newDpi = 0.01;
					MOMCMeasurementUnitInterface dotsPerUnit = cropRes.getUnit();
					MOMCResolutionInterface newRes = new MOMCResolution(dotsPerUnit.valueFromInches(new Double(newDpi)),dotsPerUnit);
					cropBox.setCropResolution(newRes);
					cropBox.setWidthProportion(spanProp);
					cropBox.setPreferredHorizontalMeasurementUnit(width.getUnit());
					// the height is then set at the new resolution.
					if (height != null) {
						// The height is redone with the new resolution. The width then exactly
						// fills the span right of the left margin, so this recursion does not
						// reenter the option branch for width.
						_setCropBoxDimensions(cropBox,new MOMCPixelMeasurementUnit(newRes),width,height,optionFlags);
					}
					return;
				} else {
					// just clamp the width
					wProp = spanProp;
				}
			}
			cropBox.setWidthProportion(wProp);
			cropBox.setPreferredHorizontalMeasurementUnit(width.getUnit());
		}

		if (height != null) {
			MOMCMeasurementInterface hPixels = _getPixelsForMeasurement(height,pixelUnit);
			// off the bottom of the page - we now have to resize the
			// crop box.
			topProp = cropBox.getTopMarginProportion();
			hProp = hPixels.getValue().doubleValue()/imgSize.getHeight();
			if (topProp+hProp > 1.0) {
				double spanProp = 1.0-topProp;
				// RECALC_RES_USING_HEIGHT_FLAG does for height what RECALC_RES_USING_WIDTH_FLAG
				// does for width, and the width is then recomputed at the new resolution.
				if ((optionFlags & RECALC_RES_USING_HEIGHT_FLAG) != 0) {
					// fit the height by changing the crop resolution.
					double spanPixels = spanProp*imgSize.getHeight();
					MOMCResolutionInterface cropRes = cropBox.getCropResolution();
					double cropDpi = cropRes.getUnit().valueAsInches(cropRes.getPixelCount()).doubleValue();
					double newDpi = spanPixels*(cropDpi/hPixels.getValue().doubleValue());
					// can't allow a 0 resolution
					if (newDpi == 0)
						newDpi = 0.01;
					MOMCMeasurementUnitInterface dotsPerUnit = cropRes.getUnit();
					MOMCResolutionInterface newRes = new MOMCResolution(dotsPerUnit.valueFromInches(new Double(newDpi)),dotsPerUnit);
					cropBox.setCropResolution(newRes);
					cropBox.setHeightProportion(spanProp);
					cropBox.setPreferredVerticalMeasurementUnit(height.getUnit());
					// the width is then set at the new resolution.
					if (width != null) {
						_setCropBoxDimensions(cropBox,new MOMCPixelMeasurementUnit(newRes),width,height,optionFlags);
					}
					return;
				} else {
					// just clamp the height
					hProp = spanProp;
				}
			}
			cropBox.setHeightProportion(hProp);
			cropBox.setPreferredVerticalMeasurementUnit(height.getUnit());
		}

	}

	private void _setResampleResolution (MOMCResolutionInterface res) {
		MOMCCropSettingsPanel panel = getCropSettingsPanel();
		String text = "";
		MOMCMeasurementUnitInterface unit = null;
		if (res != null) {
			unit = res.getUnit();
			Number pixels = res.getPixelCount();
			if (pixels != null) {
				text = pixels.intValue()+"";
			}
		}
		panel.getResampleResolutionField().setText(text);
		panel.getResampleResolutionUnitsSelector().setSelectedItem(unit);
		panel.getResampleResolutionUnitsSelector().repaint();
	}

	/**
	 * Setting an action on a field resets its enabled state, so the previous value is restored
	 * afterwards.
	 */
	private void _setTextFieldAction (JTextField field, Action action) {
		boolean wasEnabled = field.isEnabled();
		field.setAction(action);
		field.setEnabled(wasEnabled);
	}

	private void _setupResampleUnitsSelector (JComboBox selector) {
		ComboBoxModel model = selector.getModel();
		if (!(model instanceof _ResolutionUnitsComboBoxModel)) {
			selector.setModel(new _ResolutionUnitsComboBoxModel());
		}
		Object renderer = selector.getRenderer();
		if (!(renderer instanceof _ResolutionUnitsCellRenderer)) {
			selector.setRenderer(_ResolutionUnitsCellRenderer.createRenderer(selector));
		}
		if (selector.getSelectedItem() == null) {
			selector.setSelectedItem(getDefaultResolution().getUnit());
		}
	}

	/**
	 * The model is replaced only once. The pixel default chosen here is overridden by the saved
	 * preference in activateCropSettingsPanel.
	 */
	private void _setupUnitsSelector (JComboBox selector,boolean isForHorizontalUnit) {
		ComboBoxModel model = selector.getModel();
		if (!(model instanceof _UnitsComboBoxModel)) {
			selector.setModel(new _UnitsComboBoxModel(isForHorizontalUnit));
			// default in case there is no specified preference.
			selector.setSelectedItem(
				new MOMCPixelMeasurementUnit(this.getResolution()));
		}
	}

	private List _cropUndos = new LinkedList();
	private Preferences _cropPanelPrefs;
	private Number _fixedAspectRatio = null;
	private boolean _hasAdjustedTemplate;
	private boolean _hasChanges;
	private Dimension _imageHiresSize;
	private HashMap _measurementUnitsByAbbreviation = new HashMap();
	private MOMCCropBoxInterface _pendingCropBox;
	private MOMCCropBoxInterface _prevCrop;
	private MOMCRecordInterface _record;
	private _ImageRegionBoxPropertyListener _regionBoxPropertyChangeListener;
	private MOMCCropBoxInterface _revertToCropBox;
	private java.awt.event.ActionListener _saveButtonAction;
	private MOMCCropSettingsPanel _settingsPanel;
	private int _state;
	private MOMCCropTemplateComboBoxController _templateController;

	private MOMCRotatableImageRegionBoxController _regionBoxController;
	private MOMCConnectionInterface _connection;
	private MOMCCropBoxInterface _cropBox;
}
