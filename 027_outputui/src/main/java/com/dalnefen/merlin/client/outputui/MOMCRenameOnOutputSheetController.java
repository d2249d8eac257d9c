/*
 * Builds and drives a sheet where the user sets the output filename for each output task, chooses
 * whether that name is stored in the record's object field, and enters special instructions, with
 * a thumbnail of the task's record beside them. The widgets come from a dialog layout resource
 * during initializeUserInterface, and public accessors expose them. populateInfoForTask copies one
 * task's values into the widgets and starts the thumbnail fetch, while collectInfoForTask writes
 * the widget contents back into a task. Privileges from the connection decide whether the checkbox
 * is shown and whether the instructions field is editable.
 */
package com.dalnefen.merlin.client.outputui;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.MODropShadowBorder;
import com.dalnefen.views.MOImageComponent;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOPreviousOrNextControl;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Sheet that lets the user rename output files, store the name to the object field
 * and enter special instructions. The UI is loaded from a DialogResource layout.
 */
public class MOMCRenameOnOutputSheetController extends MOMCAbstractOutputTaskInfoSheetController {
    /**
     * Constructor for the class.
     * @param connection The connection tasks will be sourced from.
     * @param outputTasks The tasks the user should provide info for.
     * @param callback Client code that should be notified of the user's actions.
     */
    public MOMCRenameOnOutputSheetController(MOUIRealm realm, MOMCConnectionInterface connection, Collection outputTasks, MOMCAbstractOutputTaskInfoSheetController.OutputCallback callback) {
        // No widgets are created here: every widget field and accessor stays null until
        // initializeUserInterface runs.
        super(realm, connection, outputTasks, callback);
        _init();
    }

    /**
     * Read by presentSheet to enable or disable the special instructions field each time the sheet
     * is shown.
     */
    public boolean canEditSpecialInstructions() {
        return connection().privileges().canEditSpecialInstructions();
    }

    /**
     * Uses the general edit privilege, and populateInfoForTask hides the checkbox when it is
     * false.
     */
    public boolean canEditObjectField() {
        return connection().privileges().canEdit();
    }

    public AbstractButton cancelButton() {
        return _cancelButton;
    }

    public JTextComponent filenameField() {
        return _filenameField;
    }

    public AbstractButton outputButton() {
        return _outputButton;
    }

    public MOPreviousOrNextControl sequenceControl() {
        return _sequenceControl;
    }

    public JTextComponent specialInstructionsField() {
        return _specialInstructionsField;
    }

    public JCheckBox storeToObjectFieldCheckbox() {
        return _storeToObjectCheckbox;
    }

    public MOImageComponent thumbnailDisplay() {
        return _thumbnailDisplay;
    }

    /**
     * A null task is ignored. The checkbox state is read even when the checkbox was hidden, so the
     * task then keeps the value populateInfoForTask put there.
     */
    public void collectInfoForTask(MOMCOutputTask task) {
        if (task != null) {
            // Record info
            task.recordInfo().record();
            // Filename info
            task.setOutputFilename(filenameField().getText());
            // "Store to object field" info
            task.setShouldStoreOutputFilenameInObjectField(storeToObjectFieldCheckbox().isSelected());
            // Special instructions info
            task.setSpecialInstructions(specialInstructionsField().getText());
        }
    }

    public void configureStyle() {
        // A MOStyleException ends the whole block, so components after the failing path stay
        // unstyled; the exception is only printed, never rethrown.
        try {
            MOStyleManager sMgr = MOStyleManager.sharedStyleManager();

            sMgr.getStyleForPath("textfield.control").addComponent(_filenameField);
            sMgr.getStyleForPath("label").addComponent(_outputAsLabel);
            sMgr.getStyleForPath("checkbox").addComponent(_storeToObjectCheckbox);

            sMgr.getStyleForPath("textfield.control").addComponent(_specialInstructionsField);
            sMgr.getStyleForPath("label").addComponent(_specialInstructionsLabel);
            // The text area's grandparent is taken as its scroll pane, which assumes the layout
            // puts the area in a scroll pane's viewport.
            sMgr.getStyleForPath("scrollpane").addComponent(_specialInstructionsField.getParent().getParent());

            sMgr.getStyleForPath("panel.sheet").addComponent(sheetPanel());
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    public void initializeUserInterface() {
        // Widgets and the sheet panel are built before the superclass initialization runs, so they
        // already exist when it does.
        _initializeBeans();
        super.initializeUserInterface();
    }

    public void populateInfoForTask(MOMCOutputTask task) {
        if (task != null) {
            MOMCRecordInterface record = task.recordInfo().record();

            // Configure the filename info
            filenameField().setText(task.getOutputFilename());
            // Selecting the whole suggested name lets typing replace it outright.
            filenameField().selectAll();
            // Configure the "store to object field" info
            JCheckBox cb = storeToObjectFieldCheckbox();
            cb.setSelected(task.shouldStoreOutputFilenameInObjectField());
            // When the user lacks edit rights, the option is hidden rather than disabled.
            cb.setVisible(canEditObjectField());
            // Configure the special instructions info
            specialInstructionsField().setText(task.getSpecialInstructions());
            // Clearing first stops the previous task's image from showing while this record's
            // thumbnail is fetched.
            setThumbnail(null);
            startFetchingThumbnailForRecord(record);
        }
    }

    public void presentSheet(JRootPane rootPane) throws MOInvalidStateException {
        // If the user can't edit it, don't let them.
        specialInstructionsField().setEnabled(canEditSpecialInstructions());
        super.presentSheet(rootPane);
    }

    /**
     * Called from _initializeBeans with the container found in the layout, which makes the
     * thumbnail the only child and lets it fill the container; the drop shadow border is given a
     * size of 10.
     */
    protected void configureThumbnailDisplay(JPanel thumbnailContainer) {
        // Set the thumbnail container to layout its one child fully
        thumbnailContainer.setLayout(new BorderLayout());
        // Inherit the parent's background
        thumbnailContainer.setBackground(null);
        thumbnailContainer.setOpaque(true);
        _thumbnailDisplay = new MOImageComponent();
        _thumbnailDisplay.setBorder(new MODropShadowBorder(10));
        thumbnailContainer.add(_thumbnailDisplay);
    }

    // Implementation

    private class _RenameOnOutputPanelContainer extends JPanel {
        /**
         * Wraps the loaded layout so the sheet panel itself never takes focus and uses its
         * parent's colours.
         */
        public _RenameOnOutputPanelContainer(JPanel child) {
            setFocusable(false);
            setOpaque(true);
            setLayout(new BorderLayout());
            setForeground(null);
            setBackground(null);
            add(child);
        }

        /**
         * Sends focus to the filename field with its text selected, and falls back to normal panel
         * focus only when no field exists yet.
         */
        public void requestFocus() {
            JTextComponent filenameField = filenameField();
            if (filenameField != null) {
                filenameField.selectAll();
                filenameField.requestFocus();
            } else {
                super.requestFocus();
            }
        }
    }

    private void _init() {
    }

    private void _initializeBeans() {
        // getClass() resolves the resource against the runtime class's package, so a subclass
        // looks for the layout next to itself. Each lookup depends on a component of that name and
        // type in the layout, otherwise the cast fails.
        JPanel panel = DialogResource.load(getClass().getResourceAsStream("RenameOnOutput.gui_xml"));
        _outputButton = (JButton)DialogResource.getComponentByName(panel, "_outputButton");
        _cancelButton = (JButton)DialogResource.getComponentByName(panel, "_cancelButton");
        _storeToObjectCheckbox = (JCheckBox)DialogResource.getComponentByName(panel, "_storeToObjectCheckbox");
        _thumbnailContainer = (JPanel)DialogResource.getComponentByName(panel, "_thumbnailContainer");
        _specialInstructionsField = (JTextArea)DialogResource.getComponentByName(panel, "_specialInstructionsField");
        _filenameField = (JTextField)DialogResource.getComponentByName(panel, "_filenameField");
        _sequenceControl = (MOPreviousOrNextControl)DialogResource.getComponentByName(panel, "_sequenceControl");
        _outputAsLabel = (JLabel)DialogResource.getComponentByName(panel, "_outputAsLabel");
        _specialInstructionsLabel = (JLabel)DialogResource.getComponentByName(panel, "_specialInstructionsLabel");

        // Clear backgrounds and foregrounds so the parent's colours are used.
        _storeToObjectCheckbox.setBackground(null);
        // A null background makes the panel take its colour from its parent.
        panel.setBackground(null);
        panel.setForeground(null);

        // The wrapper must be installed before the thumbnail container is configured, because that
        // container lives inside the wrapped panel.
        setSheetPanel(new _RenameOnOutputPanelContainer(panel));
        configureThumbnailDisplay(_thumbnailContainer);
    }

    private JButton _outputButton;

    private JButton _cancelButton;

    private JCheckBox _storeToObjectCheckbox;

    private JLabel _outputAsLabel;

    private JLabel _specialInstructionsLabel;

    private JPanel _thumbnailContainer;

    private JTextArea _specialInstructionsField;

    private JTextField _filenameField;

    private MOPreviousOrNextControl _sequenceControl;

    /**
     * Created in configureThumbnailDisplay instead of being loaded from the layout.
     */
    private MOImageComponent _thumbnailDisplay;

}
