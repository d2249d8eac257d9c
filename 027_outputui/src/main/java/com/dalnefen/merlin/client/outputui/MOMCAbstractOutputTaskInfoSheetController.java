package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.app.osnative.MOWindowConfigurationInterface;
import com.dalnefen.merlin.client.fetchers.MOMCDiscreteThumbnailFetcher;
import com.dalnefen.merlin.client.views.MOMCSheetController;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOThreadPool;
import com.dalnefen.views.MOImageComponent;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOPreviousOrNextControl;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Abstract controller class for sheet used to collect information about an output task.
 * Provides the ability to edit on output task at a time, and fields are repopulated
 * when the sequence item is changed.
 **/
public abstract class MOMCAbstractOutputTaskInfoSheetController extends MOMCSheetController {

    // INTERFACES

    public static interface OutputCallback {
        public void cancelOutput(MOMCAbstractOutputTaskInfoSheetController controller);
        public void processOutput(MOMCAbstractOutputTaskInfoSheetController controller);
    }

    // CREATION
    /**
     * Default constructor.
     * @param realm The user interface realm.
     * @param connection The connection associated with the output tasks.
     * @param tasks The output tasks to be configured.
     * @param callback The callback object.
     */
     public MOMCAbstractOutputTaskInfoSheetController(MOUIRealm realm, MOMCConnectionInterface connection, Collection tasks, OutputCallback callback) {
        // The superclass is built before the connection, callback and tasks are set, so anything
        // it calls back into sees them still null.
        super(realm);
        // Order matters: the interface, including the sequence control, must exist before
        // setOutputTasks sizes that control and presents the first task.
        _init(connection, tasks, callback);
    }

    // INITIALIZATION
    /**
     * Initializes the user interface. Default implementation attaches the output task
     * button action and configures key bindings. Subclasses should override but
     * call the superclass implementation..
     */
    public void initializeUserInterface() {
        AbstractButton b = cancelButton();
        if (b != null) {
            b.setAction(new MOResponderAction(b, "doCancel", this));
        }
        b = outputButton();
        if (b != null) {
            b.setAction(new MOResponderAction(b, "doOutput", this));
        }
        // Style is applied after the button actions are attached, so it works on the final
        // actions.
        configureStyle();
        configureKeyBindings();
        // The sequence control returned here must be non-null; a null control throws when the
        // listener is added.
        configureSequenceControl(sequenceControl());
    }

    // DEPENDENTS
    /**
     * Returns the cancel button.
     * @return The button.
     */
    public abstract AbstractButton cancelButton();

    /**
     * Returns the output button.
     * @return The button.
     */
    public abstract AbstractButton outputButton();

    /**
     * Returns the sequence control.
     * @return The sequence control.
     */
    public abstract MOPreviousOrNextControl sequenceControl();

    // DEPENDENTS (READ-ONLY)
    /**
     * Returns the thumbnail display.
     * @return The output display.
     */
    public abstract MOImageComponent thumbnailDisplay();

    // TASK MANAGEMENT
    /**
     * Collects the information from the controller and stores in the supplied
     * output task. Subclasses must override.
     * @param task The output task.
     */
    public abstract void collectInfoForTask(MOMCOutputTask task);

    /**
     * Populates the user interface to display the information for the supplied
     * task. Subclasses must override.
     * @param task The output task.
     */
    public abstract void populateInfoForTask(MOMCOutputTask task);

    /**
     * Configures the style of the components. Subclasses must implement.
     */
    public abstract void configureStyle();

    // PROPERTIES
    /**
     * Returns the connection.
     * @return The Merlin connection.
     */
    public MOMCConnectionInterface connection() {
        return _connection;
    }

    /**
     * Returns the output tasks being configured.
     * @return The output tasks or null.
     */
    public Collection getOutputTasks() {
        return _outputTasks;
    }

    /**
     * Returns the callback for this controller.
     * @return The callback.
     */
    public OutputCallback outputCallback() {
        return _outputCallback;
    }

    /**
     * Configures the key bindings. Default implementation sets the cancel and output button keys.
     */
    public void configureKeyBindings() {
        JComponent panel = sheetPanel();

        String cancelMessage = "cancel";
        // These bindings fire while focus is anywhere inside the sheet panel, not only on the
        // panel itself.
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), cancelMessage);
        String outputMsg = "output";
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(getOutputButtonKeyStroke(), outputMsg);
        // Plain Enter and the menu-modifier Enter both go to the same output action, so either
        // keystroke outputs.
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), outputMsg);
        panel.getActionMap().put(cancelMessage, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                AbstractButton b = cancelButton();
                if (b != null) {
                    // Going through doClick keeps keyboard and mouse on one path, and a disabled
                    // button ignores the keystroke.
                    b.doClick();
                }
            }
        });
        panel.getActionMap().put(outputMsg, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                AbstractButton b = outputButton();
                if (b != null) {
                    b.doClick();
                }
            }
        });
        int menuModifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        String nextCommand = "next-item";
        String prevCommand = "previous-item";
        // The menu modifier plus Page Down or Page Up steps the sequence one item forward or back.
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, menuModifier, false), nextCommand);
        panel.getActionMap().put(nextCommand, new _SequenceKeyAction(1));
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, menuModifier, false), prevCommand);
        panel.getActionMap().put(prevCommand, new _SequenceKeyAction(-1));
    }

    /**
     * Returns the current task.
     * @return The current task.
     */
    public MOMCOutputTask getCurrentOutputTask() {
        return _outputTask;
    }

    /**
     * Sets the current task, populating the fields with the information for the task.
     * If another task was previously set it will first collect information about
     * the previous task.
     * @param task The new task.
     */
    public void setCurrentOutputTask(MOMCOutputTask task) {
        // Setting the same task again does nothing, so its fields are not collected or
        // repopulated.
        if (task != _outputTask) {
            if (_outputTask != null) {
                //satisfy the last batch of changes made.
                collectInfoForTask(_outputTask);
            }
            // The previous task's edits are saved before the field is replaced; a null task saves
            // them and leaves the fields as they are.
            _outputTask = task;
            if (task != null) {
                populateInfoForTask(task);
            }
        }
    }

    /**
     * Returns the current record.
     * @return The current record or null.
     */
    public MOMCRecordInterface getCurrentRecord() {
        MOMCRecordInterface retVal = null;
        MOMCOutputTask task = getCurrentOutputTask();
        if (task != null) {
            // The task's record info is assumed non-null once a task is present.
            retVal = task.recordInfo().record();
        }
        return retVal;
    }

    /**
     * Returns the thumbnail of the current record or null.
     * @return The thumbnail or null.
     */
    public BufferedImage getThumbnail() {
        return thumbnailDisplay().image();
    }

    /**
     * Sets the thumbnail.
     * @param thumb The thumbnail.
     */
    public void setThumbnail(BufferedImage thumb) {
        thumbnailDisplay().setImage(thumb);
    }

    /**
     * Cancels the output.
     * @param sender The action sender.
     */
    public void doCancel(Object sender) {
        // The sheet is hidden before edits are collected, and edits are kept even when cancelling.
        hideSheet();
        // With no current task this passes null to the subclass's collectInfoForTask.
        collectInfoForTask(getCurrentOutputTask());
        OutputCallback callback = outputCallback();
        if (callback != null) {
            callback.cancelOutput(this);
        }
    }

    /**
     * Outputs the data.
     * @param sender The action sender.
     */
    public void doOutput(Object sender) {
        // Clearing the flag first marks the sheet as confirmed, since presentSheet sets it to
        // true.
        setShouldCancel(false);
        hideSheet();
        collectInfoForTask(getCurrentOutputTask());
        OutputCallback callback = outputCallback();
        if (callback != null) {
            callback.processOutput(this);
        }
    }

    // WINDOW MANAGEMENT
    /**
     * Overridden to complete parent's implementation.
     * @param rootPane The window root pane.
     */
    @Override
    public void presentSheet(JRootPane rootPane) throws MOInvalidStateException {
        // Each presentation starts out cancelled and on the first item; only doOutput clears the
        // flag.
        setShouldCancel(true);
        setSequenceValue(1);
        super.presentSheet(rootPane);
    }

    /**
     * Configures the sequence control. Default implementation adds the sequence
     * action listener.
     * @param control The control.
     */
    protected void configureSequenceControl(MOPreviousOrNextControl control) {
        control.addActionListener(new _SequenceActionListener());
    }

    // UTILITIES
    protected Dimension getDesiredThumbnailSize() {
        // A 128 by 128 box minus the display's insets, for example 2-pixel insets on every side
        // give 124 by 124.
        Dimension retVal = new Dimension(128, 128);
        MOImageComponent td = thumbnailDisplay();
        Insets insets = td.getInsets();
        retVal.width -= insets.left + insets.right;
        retVal.height -= insets.top + insets.bottom;
        return retVal;
    }

    protected KeyStroke getOutputButtonKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
    }

    protected boolean shouldCancel() {
        return _shouldCancel;
    }

    protected void presentTaskAtIndex(int index) {
        Collection tasks = getOutputTasks();
        MOMCOutputTask task = null;
        // The index is zero-based, while the sequence control counts from 1. Asking for the task
        // already shown does nothing.
        if (index >= 0 && index < tasks.size() && index != _taskIteratorIndex) {
            // Stepping forward by one reuses the live iterator, so moving to the next item takes
            // constant time.
            if (index == _taskIteratorIndex + 1 && _taskIterator.hasNext()) {
                //just go forward
                task = (MOMCOutputTask) _taskIterator.next();
                _taskIteratorIndex++;
            }
            if (task == null) {
                //reset
                _taskIterator = null;
                _taskIterator = tasks.iterator();
                _taskIteratorIndex = -1;
                while(index != _taskIteratorIndex && _taskIterator.hasNext()) {
                    _taskIteratorIndex++;
                    task = (MOMCOutputTask) _taskIterator.next();
                }
            }
        }
        // An out-of-range index clears the current task, but a valid index that yields no task
        // leaves it unchanged.
        if (task != null || index < 0 || index >= tasks.size()) {
            setCurrentOutputTask(task);
        }
    }

    /**
     * Sets the output tasks.
     * @param outputTasks The tasks.
     */
    protected void setOutputTasks(Collection outputTasks) {
        if (outputTasks != _outputTasks) {
            // The cached iterator and its index must be reset together, or presentTaskAtIndex
            // could step the wrong collection.
            _taskIteratorIndex = -1;
            _taskIterator = null;
            _outputTasks = outputTasks;
            if (outputTasks != null) {
                _taskIterator = outputTasks.iterator();
                sequenceControl().setSequenceSize(outputTasks.size());
                // Shows the first task, or clears the current one when the collection is empty,
                // since index 0 is then out of range.
                setSequenceValue(1);
            }
        }
    }

    /**
     * Sets the index value of the sequence. Updates parts of the user interface
     * that depend on that value.
     * @param value The new value
     */
    protected void setSequenceValue(int value) {
        sequenceControl().setSequenceValue(value);
        presentTaskAtIndex(value - 1);
    }

    protected void setShouldCancel(boolean flag) {
        _shouldCancel = flag;
    }

    /**
     * Starts fetching the thumbnail for the record via the thumbnail fetcher,
     * stopping any fetch still in progress.
     * @param record The record.
     */
    protected void startFetchingThumbnailForRecord(MOMCRecordInterface record) {
        // Stops the previous fetch so a late result for an earlier record cannot be applied.
        if (_thumbFetchTask != null) {
            _thumbFetchTask.stop();
            _thumbFetchTask = null;
        }
        _thumbFetchTask = new _FetchThumbnailTask(thumbnailFetcher(), record);
        MOThreadPool.sharedThreadPool().start(_thumbFetchTask);
    }

    protected MOMCDiscreteThumbnailFetcher thumbnailFetcher() {
        if (_thumbFetcher == null) {
            // The fetcher is created lazily and reused for the life of the controller.
            _thumbFetcher = new MOMCDiscreteThumbnailFetcher(connection());
        }
        return _thumbFetcher;
    }

    // INNER CLASSES
    private class _FetchThumbnailTask extends MORunnable {
        private MOMCDiscreteThumbnailFetcher _fetcher;
        private MOMCRecordInterface _record;

        public _FetchThumbnailTask(MOMCDiscreteThumbnailFetcher fetcher, MOMCRecordInterface record) {
            _fetcher = fetcher;
            _record = record;
        }

        @Override
        public void run() {
            // This runs on a pool thread. The running check before and after the blocking fetch
            // lets stop() discard the result.
            if (isRunning()) {
                Dimension thumbSize = MOMCAbstractOutputTaskInfoSheetController.this.getDesiredThumbnailSize();
                final BufferedImage thumb = _fetcher.getThumbnailOfSizeForRecord(thumbSize, _record, MOMCAbstractOutputTaskInfoSheetController.this.getColorSpace());
                if (thumb != null && isRunning()) {
                    // The image is applied on the Swing event thread, where component updates
                    // belong.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // A thumbnail already on display is never replaced, so a caller must
                            // clear it before fetching a new one.
                            if (MOMCAbstractOutputTaskInfoSheetController.this.getThumbnail() == null) {
                                MOMCAbstractOutputTaskInfoSheetController.this.setThumbnail(thumb);
                            }
                        }
                    });
                }
            }
        }
    }

    private class _SequenceActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            setSequenceValue(sequenceControl().getSequenceValue());
        }
    }

    private class _SequenceKeyAction extends AbstractAction {
        private int _increment;

        public _SequenceKeyAction(int incValue) {
            _increment = incValue;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int curValue = sequenceControl().getSequenceValue();
            curValue += _increment;
            // Steps that would go before 1 or past the sequence size are ignored, so there is no
            // wraparound.
            if (curValue >= 1 && curValue <= sequenceControl().getSequenceSize()) {
                setSequenceValue(curValue);
            }
        }
    }

    // INTERNAL METHODS
    private void _init(MOMCConnectionInterface connection, Collection outputTasks, OutputCallback callback) {
        _connection = connection;
        _outputCallback = callback;
        initializeUserInterface();
        setOutputTasks(outputTasks);
    }

    private ColorSpace getColorSpace() {
        MOWindowConfigurationInterface.WindowProperties winProps = MOWindowConfigurationFactory.sharedWindowConfiguration().getWindowPropertiesForComponent(thumbnailDisplay());
        // Returns null when no window properties are known for the display.
        return winProps != null ? winProps.getColorSpace() : null;
    }

    // ATTRIBUTES
    private MOMCConnectionInterface _connection;
    private OutputCallback _outputCallback;
    private MOMCOutputTask _outputTask;
    private Collection _outputTasks;
    private int _taskIteratorIndex = -1;
    private Iterator _taskIterator;
    private boolean _shouldCancel;
    private MOMCDiscreteThumbnailFetcher _thumbFetcher;
    private _FetchThumbnailTask _thumbFetchTask;
}
