/*
 * Crop tool for the image editor: it binds to the record currently shown, loads that record's crop
 * box and pushes it into the crop settings controller, and writes edited boxes back to the record.
 * setRecordInfo drives the record lifecycle: it saves and detaches the previous record, then
 * attaches a field listener, queues the crop box load on a background task runner, and registers
 * the tool as a window responder. A property listener on the settings controller adds or removes a
 * pending savable on the save controller as "hasChanges" flips, and that savable writes the box
 * when the save controller saves. A "saveDocument" message first compares the resample resolution
 * with the crop resolution and may ask the user before saving.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.imagetools.MOMCImageEditorView;
import com.dalnefen.merlin.client.imagetools.MOMCImageRegionBox;
import com.dalnefen.merlin.client.imagetools.MOMCImageRegionBoxController;
import com.dalnefen.merlin.client.imagetools.MOMCImageTool;
import com.dalnefen.merlin.client.imagetools.MOMCMutableImageRegionBox;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCSavableInterface;
import com.dalnefen.merlin.client.kernel.MOMCSaveController;
import com.dalnefen.merlin.client.views.MOMCOptionalWarningMessagePanelController;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCCropBoxInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordCropManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCResolutionInterface;
import com.dalnefen.merlin.core.event.MOMCFieldValueAdapter;
import com.dalnefen.merlin.core.event.MOMCFieldValueEvent;
import com.dalnefen.merlin.core.event.MOMCFieldValueListenerInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOIconToggleButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Besides being an image tool, the class sits in the window's responder chain so it receives
 * saveDocument, and it validates that message against the connection's document realm.
 */
public class MOMCCropTool extends MOMCImageTool
    implements MOResponderInterface, MOMessageValidationInterface {

  /**
   * Read by loadCropBoxForRecord: a crop box is loaded only when this field holds Boolean true.
   */
  public static final String CROPFLAG_FIELD = "cropflag";

  /**
   * Listed with the other two field names in every descriptor that getFieldUseDescriptor builds
   * for the auxiliary settings controller.
   */
  public static final String LINES330_FIELD = "lines330";

  public static final String PIXELS320_FIELD = "pixels320";

  public static final String RESOLUTION_WARNING_TITLE = "Low Resolution Warning";

  public static final String RESOLUTION_WARNING_MESSAGE =
      "You have requested an output resolution that "
      + "is higher than the resolution of the resulting image.  The quality "
      + "of the output image will be compromised.\n\n"
      + "Do you wish to save these changes?";

  public static final String RESOLUTION_OK_BUTTON_TEXT = "Save";

  /**
   * A warning appears only when resample dpi is more than 10% above crop dpi: with a 300 dpi crop
   * the threshold is 330, so 331 warns and 330 does not.
   */
  public static final float RESOLUTION_WARNING_FACTOR = 1.1f;

  public static final String CROP_BUTTON_TIP = "Crop Tool [C]";

  /**
   * A change to this field, matched without regard to case, makes the field listener reload the
   * crop box.
   */
  public static final String CROPSPEC_FIELD = "cropspec";

  public MOMCCropTool(MOUIRealm uiRealm,
      MOMCDatabaseViewWindowControllerInterface winController,
      MODocWindow docWindow, MOMCSaveController saveController,
      MOMCImageEditorView imageEditorView,
      MOMCImageRegionBoxController boxController,
      MOMCCropController settingsController) {
    // The editor view's image view must really be a JScrollPane; any other type fails this cast
    // before _init runs.
    super((JScrollPane)imageEditorView.getImageView());
    _init(uiRealm, winController, docWindow, saveController,
        imageEditorView, boxController, settingsController);
  }

  public MOMCDatabaseViewWindowControllerInterface getWindowController() {
    return _winController;
  }

  /**
   * Detaches the auxiliary controller from its record and removes the extra settings that _init
   * added.
   */
  public void terminate() {
    MOMCAuxiliaryCropSettingsController auxController =
        getAuxiliaryCropSettingsController();
    if(auxController != null) {
      auxController.setRecordInfo(null);
      auxController.removeAuxiliarySettings();
    }
  }

  public MOUIRealm uiRealm() {
    return _realm;
  }

  public MOMCConnectionDocRealm connectionDocRealm() {
    return MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
  }

  /**
   * Convenience method for getting the connection on which
   * this controller operates.
   */
  public MOMCConnectionInterface connection() {
    return getWindowController().connection();
  }

  public MODocWindow getDocWindow() {
    return _docWindow;
  }

  /**
   * Builds a new descriptor on every call.
   */
  public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
    return new MOMCFieldUseDescriptorImpl(new String[] {
      PIXELS320_FIELD, LINES330_FIELD, CROPFLAG_FIELD
    });
  }

  public MOMCSaveController saveController() {
    return _saveController;
  }

  public MOMCImageEditorView getImageEditorView() {
    return _imageEditorView;
  }

  public MOMCImageRegionBoxController getImageRegionBoxController() {
    return _imageRegionBoxController;
  }

  public MOMCImageRegionBox getImageRegionBox() {
    return getImageRegionBoxController().getImageRegionBox();
  }

  public MOMCCropController getCropSettingsController() {
    return _settingsController;
  }

  public boolean canCrop() {
    return connection().privileges().canCrop();
  }

  /**
   * Built once, on first use, from the editor's detail view, the region box and the settings
   * panel.
   */
  public MOMCCropSettingsScrollPane getCropControls() {
    if(_cropControlsPanel == null) {
      _cropControlsPanel = new MOMCCropSettingsScrollPane(uiRealm(),
          getImageEditorView().getImageDetailView(), getImageRegionBox(),
          getCropSettingsController().getCropSettingsPanel());
    }
    return _cropControlsPanel;
  }

  /**
   * Created on first use; creating it also forces the crop controls panel to be built, because it
   * needs that panel's settings container.
   */
  public MOMCAuxiliaryCropSettingsController
                               getAuxiliaryCropSettingsController() {
    if(_auxSettingsController == null) {
      _auxSettingsController = new MOMCAuxiliaryCropSettingsController(
          uiRealm(), getWindowController(),
          getDocWindow(), getFieldUseDescriptor(),
          getCropControls().getCropSettingsContainer());
    }
    return _auxSettingsController;
  }

  public MOMCFetchedRecordInfo getRecordInfo() {
    return _recordInfo;
  }

  /**
   * Does nothing when the same record info is passed again. When no record is held, even a null
   * argument still runs and clears the auxiliary controller.
   */
  public void setRecordInfo(MOMCFetchedRecordInfo info) {
    if(_recordInfo == null || (_recordInfo.equals(info) == false)) {
      MOMCCropController controller = getCropSettingsController();
      if(_recordInfo != null) {
        unregisterAsResponder();
        _recordInfo.record().removeFieldValueListener(_fieldValueListener);
        try {
          // The previous record is still held here, so _CropSavable.save writes any pending edit
          // to that record and not to the incoming one. A failed save is reported to the user and
          // the switch goes on.
          saveController().save();
        } catch (Exception e) {
          e.printStackTrace();
          MOUIRealm uiRealm = uiRealm();
          MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm,
                                                         e.getMessage());
        }
        setCropBox(null);
        controller.setRecord(null);
      }

      // Assigned before the load is queued, because _LoadCropBoxTask applies its result only if
      // this record is still the current one.
      _recordInfo = info;
      if(info != null) {
        MOMCRecordInterface rec = info.record();

        // Update the GUI with the record's field data
        if(rec.getTypeDescriptor().isCroppable() && canCrop()) {
          setEnabled(true);
          rec.addFieldValueListener(_fieldValueListener);

          controller.setRecord(info.record());

          // Update the crop data
          if(loadCropBoxForRecord(info.record()) == false) {
            controller.setCropBox((MOMCCropBoxInterface)null);
          }

          registerAsResponder();
        } else {
          setEnabled(false);
          setCropBox(null);
        }
      }
      updateAuxiliaryCropSettingsControllerForRecord(info);
    }
  }

  public void saveCropForRecord(MOMCCropBoxInterface cropBox,
      MOMCRecordInterface rec) {
    // The crop box is written on the calling thread. Only the refresh of the revert state is
    // queued on the task runner, and it then moves to the event dispatch thread.
    new _SaveCropBox(uiRealm(), rec, cropBox).run();
    getTaskRunner().addTask(new Runnable() {
      @Override
      public void run() {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            updateRevertStateForRecord(rec);
          }
        });
      }
    });
  }

  public MOMCCropBoxInterface getCropBox() {
    return _cropBox;
  }

  @Override
  public void activateTool() {
    // The auxiliary controller gets the current record only while the tool is active, so it is
    // updated here before the tool's controls are shown.
    updateAuxiliaryCropSettingsControllerForRecord(getRecordInfo());
    getCropSettingsController().addPropertyChangeListener(_cropPropertyListener);
    // When activation is temporary the tool controls panel is left unchanged, and deactivation
    // leaves it unchanged too.
    if(!isActivationStateTemporary()) {
      getImageEditorView().setToolControls(getCropControls());
    }
    ((MOMCMutableImageRegionBox)getImageRegionBox()).setAllHandlesVisible(true);
    getImageRegionBoxController().setEnabled(true);

    getImageComponent().setCursor(getMouseOverCursor());
    getImageRegionBox().setCursor(getMouseOverCursor());
  }

  @Override
  public void deactivateTool() {
    if(!isActivationStateTemporary()) {
      getImageEditorView().setToolControls(null);
    }
    ((MOMCMutableImageRegionBox)getImageRegionBox()).setAllHandlesVisible(false);
    getImageRegionBoxController().setEnabled(false);

    Component imageComp = getImageComponent();
    // The cursor is reset only if it is still this tool's cursor, so a cursor set by something
    // else stays.
    if(imageComp.getCursor() == getMouseOverCursor()) {
      imageComp.setCursor(null);
    }
    // Once the listener is removed, hasChanges events from the settings controller no longer add
    // or remove the pending savable.
    getCropSettingsController().removePropertyChangeListener(_cropPropertyListener);
  }

  public void refresh() {
    getCropSettingsController().refresh();
  }

  public AbstractButton createButton() {
    MOIconToggleButton retVal = new MOIconToggleButton();
    retVal.loadIconsForResourcePrefixAndType(
        "/com/dalnefen/merlin/client/singleui/imageeditor/DarkCropTool",
        "png", this.getClass());
    try {
      MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(
          "button.iconbutton.imagecrop");
      style.addComponent(retVal);
    } catch(MOStyleException se) {
      se.printStackTrace();
    }
    retVal.setToolTipText(uiRealm().localizer().localize(this, CROP_BUTTON_TIP));

    return retVal;
  }

  public KeyStroke getActivationKeystroke() {
    // Plain C with no modifiers, and the final true makes it fire on key release.
    return KeyStroke.getKeyStroke(KeyEvent.VK_C,0,true);
  }

  public int getToolbarButtonPosition() {
    return 10;
  }

  /**
   * Only "saveDocument" depends on the document realm; every other message is accepted.
   */
  public boolean validateMessage(String message) {
    boolean retVal = true;
    if("saveDocument".equals(message)) {
      retVal = connectionDocRealm().validateMessage(message);
    }
    return retVal;
  }

  /**
   * A save reached through the responder chain always passes through the resolution check.
   */
  public void saveDocument(Object sender) {
    warnUserIfResampleResExceedsCropRes();
  }

  public Object nextResponder() {
    return _nextResponder;
  }

  public void setNextResponder(Object nextResponder) {
    _nextResponder = nextResponder;
  }

  @Override
  public String getMacCursorResourceForTool() {
    return "/com/dalnefen/merlin/client/singleui/imageeditor/CropCursor16x16.png";
  }

  @Override
  public String getDefaultCursorResourceForTool() {
    return "/com/dalnefen/merlin/client/singleui/imageeditor/CropCursor32x32.png";
  }

  /**
   * Created once; setCropSavable finds it among pending savables by its type.
   */
  protected MOMCSavableInterface getCropSavable() {
    if(_cropSavable == null) {
      _cropSavable = new _CropSavable();
    }
    return _cropSavable;
  }

  protected MOTaskRunner getTaskRunner() {
    if(_taskRunner == null) {
      _taskRunner = new MOTaskRunner(this.toString());
    }
    return _taskRunner;
  }

  /**
   * Finds the document window whose root pane holds the editor view. It returns null while the
   * view has no root pane or sits in another kind of container, and responder registration then
   * does nothing.
   */
  protected MOWindow getWindow() {
    MOWindow retVal = null;
    JComponent view = getImageEditorView();
    if(view != null) {
      JRootPane rootPane = view.getRootPane();
      if(rootPane != null) {
        Container parent = rootPane.getParent();
        if(parent instanceof MODocWindow) {
          retVal = (MODocWindow)parent;
        }
      }
    }
    return retVal;
  }

  /**
   * Returns true only when cropflag is Boolean true and a load task was queued. The caller must
   * clear the controller itself when false comes back.
   */
  protected boolean loadCropBoxForRecord(MOMCRecordInterface record) {
    boolean retVal = false;
    Object o;
    try {
      o = record.valueForField(CROPFLAG_FIELD);
      // A null cropflag value is treated as false. A non-Boolean value
      // throws ClassCastException, which is not caught here.
      Boolean flag = (Boolean)o;
      if(flag != null && flag) {
        getTaskRunner().addTask(new _LoadCropBoxTask(record));
        retVal = true;
      }
    } catch(MOMCInvalidFieldException ivf) {
      ivf.printStackTrace();
    }
    return retVal;
  }

  protected MOMCOptionalWarningMessagePanelController
                                 getResolutionWarningMessagePanelController() {
    if(_resMessageController == null) {
      _resMessageController =
          new MOMCOptionalWarningMessagePanelController(
            uiRealm(), getResolutionWarningPreferences(),
            RESOLUTION_WARNING_TITLE,
            RESOLUTION_WARNING_MESSAGE, RESOLUTION_OK_BUTTON_TEXT);
    }
    return _resMessageController;
  }

  /**
   * Preferences node handed to the optional warning panel controller for the resolution warning.
   */
  protected Preferences getResolutionWarningPreferences() {
    Preferences userPrefs =
        uiRealm().preferencesManager().userPreferences();
    return userPrefs.node("singleui_cropreswarning");
  }

  protected void registerAsResponder() {
    MOWindow window = getWindow();
    if(window != null) {
      window.addResponder(this);
    }
  }

  /**
   * Keeps the field and the settings controller on the same box; null clears both.
   */
  protected void setCropBox(MOMCCropBoxInterface cropBox) {
    _cropBox = cropBox;
    MOMCCropController controller = getCropSettingsController();
    controller.setCropBox(cropBox);
  }

  /**
   * Removes the first pending _CropSavable it finds and then adds the given one, so hasChanges
   * arriving true twice leaves one entry, not two. Passing null only removes it.
   */
  protected void setCropSavable(MOMCSavableInterface savable) {
    MOMCSavableInterface thisSavable;
    _CropSavable curSavable = null;

    MOMCSavableInterface[] savables = saveController().getPendingSavables();
    for (int i=0; i<savables.length; i++) {
      thisSavable = savables[i];
      if(thisSavable instanceof _CropSavable) {
        curSavable = (_CropSavable)thisSavable;
        break;
      }
    }

    if(curSavable != null) {
      saveController().removeSavable(curSavable);
    }
    if (savable != null) {
      saveController().addSavable(savable);
    }
  }

  /**
   * A null record always clears the auxiliary controller. A non-null one replaces its record only
   * while the tool is active; otherwise it keeps what it had.
   */
  protected void updateAuxiliaryCropSettingsControllerForRecord(MOMCFetchedRecordInfo info) {
    MOMCAuxiliaryCropSettingsController controller =
        getAuxiliaryCropSettingsController();
    MOMCFetchedRecordInfo updateRecInfo =
        controller.getRecordInfo();
    if(info != null) {
      if(isActive()) {
        updateRecInfo = info;
      }
    } else {
      updateRecInfo = null;
    }
    controller.setRecordInfo(updateRecInfo);
  }

  /**
   * Runs after a background save. If the saved record is still the one shown, the controller's
   * current box is passed back through setCropBox, the same call used when a box is loaded. A
   * record that has since been replaced is left alone.
   */
  protected void updateRevertStateForRecord(MOMCRecordInterface targetRec) {
    MOMCFetchedRecordInfo recInfo = getRecordInfo();
    MOMCRecordInterface curRec = null;
    if(recInfo != null) {
      curRec = recInfo.record();
    }
    if(targetRec.equals(curRec)) {
      MOMCCropController controller = getCropSettingsController();
      controller.setCropBox(controller.getCropBox());
    }
  }

  protected void unregisterAsResponder() {
    MOWindow window = getWindow();
    if(window != null) {
      window.removeResponder(this);
    }
  }

  /**
   * Converts both resolutions to dpi by dividing the pixel count by the inch value that the unit
   * returns for one unit. For example, 300 pixels per one-inch unit gives 300 dpi, so a 400 dpi
   * resample warns.
   */
  protected void warnUserIfResampleResExceedsCropRes() {
    Runnable saveTask = new Runnable() {
      public void run() {
        // Here this is the anonymous Runnable, and it is passed to the document realm as the
        // sender.
        connectionDocRealm().saveDocument(this);
      }
    };

    MOMCCropBoxInterface cropData = getCropSettingsController().getCropBox();
    boolean shouldConfirmSave = false;
    // The check applies only when resampling is on and both resolutions are present; otherwise the
    // save runs at once.
    if(cropData != null && cropData.shouldResample()) {
      MOMCResolutionInterface res = cropData.getCropResolution();
      MOMCResolutionInterface resampleRes = cropData.getResampleResolution();
      if(res != null && resampleRes != null) {
        Number one = new Integer(1);
        double resUnitsPerInch = res.getUnit().
            valueAsInches(one).doubleValue();
        double resDpi = res.getPixelCount().
            doubleValue() / resUnitsPerInch;

        double sampleUnitsPerInch = resampleRes.getUnit().
            valueAsInches(one).doubleValue();
        double sampleDpi = resampleRes.getPixelCount().
            doubleValue() / sampleUnitsPerInch;

        if(sampleDpi > RESOLUTION_WARNING_FACTOR * resDpi) {
          shouldConfirmSave = true;
        }
      }
    }

    if(shouldConfirmSave) {
      // Cancelling does nothing, so the crop changes stay pending and unsaved.
      Runnable cancelHandler = new Runnable() {
        public void run() { }
      };

      getResolutionWarningMessagePanelController().
          showWarningForTaskWithCancelHandler(
              getImageScrollPane().getRootPane(),
              saveTask, cancelHandler);
    } else {
      saveTask.run();
    }
  }

  private MOMCDatabaseViewWindowControllerInterface _winController;

  private MOUIRealm _realm;

  private MODocWindow _docWindow;

  private MOMCImageEditorView _imageEditorView;

  private MOMCImageRegionBoxController _imageRegionBoxController;

  private MOMCSaveController _saveController;

  private MOMCCropController _settingsController;

  private MOMCAuxiliaryCropSettingsController _auxSettingsController;

  private MOMCFieldValueListenerInterface _fieldValueListener;

  private MOMCFetchedRecordInfo _recordInfo;

  private MOMCSavableInterface _cropSavable;

  private MOMCCropBoxInterface _cropBox;

  private MOTaskRunner _taskRunner;

  private MOMCOptionalWarningMessagePanelController _resMessageController;

  private Object _nextResponder;

  private MOMCCropSettingsScrollPane _cropControlsPanel;

  private _CropSettingsControllerPropertyListener _cropPropertyListener;


  /**
   * The fields must be set before the auxiliary controller is created at the end, because building
   * it also builds the crop controls, which read the editor view, the region box controller and
   * the settings controller.
   */
  private void _init(MOUIRealm uiRealm,
      MOMCDatabaseViewWindowControllerInterface winController, MODocWindow docWindow,
      MOMCSaveController saveController, MOMCImageEditorView imageEditorView,
      MOMCImageRegionBoxController boxController, MOMCCropController settingsController) {
    _realm = uiRealm;
    _winController = winController;
    _docWindow = docWindow;
    _fieldValueListener = new _FieldValueListener();
    _imageEditorView = imageEditorView;
    _imageRegionBoxController = boxController;
    _saveController = saveController;
    _settingsController = settingsController;
    _cropPropertyListener = new _CropSettingsControllerPropertyListener();

    // This will modify the settings panel shown by default
    // by the auxiliary controller to include the controls
    // for adding/removing settings.
    getAuxiliaryCropSettingsController().addAuxliarySettings();
  }

  private class _CropSettingsControllerPropertyListener
                                                     implements PropertyChangeListener {
    /**
     * Only "hasChanges" is handled, and its new value must be a Boolean: an edit adds the pending
     * savable, and a return to no changes removes it.
     */
    public void propertyChange(PropertyChangeEvent pe) {
      String property = pe.getPropertyName();
      if(property.equals("hasChanges")) {
        boolean hasChanges = ((Boolean)pe.getNewValue()).booleanValue();
        if(hasChanges) {
          setCropSavable(getCropSavable());
        } else {
          setCropSavable(null);
        }
      }
    }
  }

  private class _CropSavable implements MOMCSavableInterface {

    public _CropSavable() {
    }

    public boolean canSave() {
      return true;
    }

    /**
     * Does nothing without a current record. commitEdits runs first so that values still being
     * edited in the settings panel are part of the box read next.
     */
    public void save(Map options) throws Exception {
      MOMCFetchedRecordInfo recInfo = getRecordInfo();
      if(recInfo == null) {
        return;
      }
      MOMCCropController cropController = getCropSettingsController();
      cropController.commitEdits();
      MOMCCropBoxInterface cropData = cropController.getCropBox();
      saveCropForRecord(cropData, recInfo.record());
    }
  }

  private class _FieldValueListener extends MOMCFieldValueAdapter {
    @Override
    public void allFieldsDidUpdate(MOMCFieldValueEvent e) {
    }

    @Override
    public void fieldValueChanged(MOMCFieldValueEvent e) {
      String fieldName =
          e.getField().getName();
      // Handled on the event dispatch thread, directly if already there and otherwise through
      // invokeLater.
      if(fieldName.equalsIgnoreCase(CROPSPEC_FIELD)) {
        Runnable task = new Runnable() {
          public void run() {
            _reinitializeEditor();
          }
        };
        if(SwingUtilities.isEventDispatchThread()) {
          task.run();
        } else {
          SwingUtilities.invokeLater(task);
        }
      }
    }

    /**
     * Reads cropflag again. When it is no longer set the controller is cleared; otherwise a fresh
     * load is queued.
     */
    private void _reinitializeEditor() {
      MOMCFetchedRecordInfo recInfo = getRecordInfo();
      if(recInfo != null) {
        if(loadCropBoxForRecord(recInfo.record()) == false) {
          getCropSettingsController().setCropBox((MOMCCropBoxInterface)null);
        }
      }
    }
  }

  /**
   * Reads the record's crop box away from the event dispatch thread, then applies it on that
   * thread only if the same record is still shown, so a slow load for an earlier record cannot
   * overwrite the current one. Any Throwable is reported as a general error notification.
   */
  private class _LoadCropBoxTask extends MORunnable {

    public _LoadCropBoxTask(MOMCRecordInterface record) {
      _record = record;
    }

    public void run() {
      try {
        // The crop manager is read only while the runnable reports isRunning().
        if(isRunning()) {
          _cropManager = _record.getCropManager();
          _cropBox = _cropManager.getCropBox();

          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              MOMCFetchedRecordInfo recInfo = getRecordInfo();
              if((recInfo != null) &&
                 (recInfo.record().equals(_record)) ) {
                // This _cropBox is the task's own field, which hides the tool's field of the same
                // name; setCropBox then stores it in the tool.
                setCropBox(_cropBox);
              }
            }
          });
        }
      } catch(Throwable t) {
        t.printStackTrace();
        MOUIRealm uiRealm = uiRealm();
        MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm,
                                                       t.getMessage());
      }
    }

    private MOMCCropBoxInterface _cropBox;

    private MOMCRecordCropManagerInterface _cropManager;

    private MOMCRecordInterface _record;
  }

  /**
   * Static, so it takes the realm explicitly for its error notification. It writes the box through
   * the record's crop manager, only while isRunning() holds.
   */
  private static class _SaveCropBox extends MORunnable {

    public _SaveCropBox(MOUIRealm realm, MOMCRecordInterface record,
        MOMCCropBoxInterface cropBox) {
      _realm = realm;
      _cropBox = cropBox;
      _record = record;
    }

    public void run() {
      try {
        if(isRunning()) {
          MOMCRecordCropManagerInterface cropMgr =
              _record.getCropManager();
          cropMgr.setCropBox(_cropBox);
        }
      } catch(Throwable t) {
        t.printStackTrace();
        MOUIRealm uiRealm = _realm;
        MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm,
                               t.getMessage());
      }
    }

    private MOMCCropBoxInterface _cropBox;

    private MOUIRealm _realm;

    private MOMCRecordInterface _record;
  }
}
