/*
 * Connects one Swing field editor component to a FieldDataSource that holds a metadata field's
 * value. The editor is built lazily from the config's editor class and given the window controller
 * and schema. setDataSource pushes the source's value, editability, data size and tooltip into the
 * editor, then reattaches the shared action listener. When the editor fires an action,
 * editorActionPerformed normalizes the editor's value and compares it with the cached current
 * value. Only a changed value is written back through storeValue. The current and last values are
 * kept in normalized form under one lock, while subclasses supply the editing-enabled flag, the
 * tooltip and the field-info refresh.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public abstract class MOMCAbstractFieldEditorController
    extends MOUIRealmOwner implements MOMCMetadataConstants
{
    /**
     * Created once in _init. The same instance is removed before and added after each load in
     * configureFieldEditorForDataSource, so repeated loads do not stack duplicate listeners on an
     * editor.
     */
    private ActionListener                       _actionListener;
    private MOMCFieldAutoCompleteDatabase        _autoCompleteDb;
    /**
     * Normalized value last loaded from or stored to the data source, and the baseline for change
     * detection in editorActionPerformed. It is read and written only under _currentValueLock,
     * together with _lastValue.
     */
    private Object                               _currentValue;
    private Object                               _currentValueLock = new Object();
    private FieldDataSource                      _dataSource;
    private MOMCMetadataFieldConfig              _fieldConfig;
    private JComponent                           _fieldEditor;
    private MouseListener                        _fieldEditorMouseListener;
    /**
     * Normalized value that editorActionPerformed keeps through a clear. A null replaces it only
     * when the value before the change was also null.
     */
    private Object                               _lastValue;
    private MOMCDatabaseViewWindowControllerInterface    _winController;


    //
    // Public interfaces
    //

    public interface  FieldDataSource
    {
        //
        // Commands
        //
        public void  setValue(Object value);

        //
        // Queries
        //
        public boolean  isEditable();
        /**
         * When true, Document values stay Document objects during normalization instead of being
         * turned into their text, and are then compared with equals.
         */
        public boolean  isPreventedFromCopyingValue();
        public Object  getValue();
    }


    public MOMCAbstractFieldEditorController(
        MOMCDatabaseViewWindowControllerInterface winController,
        MOMCFieldAutoCompleteDatabase autoCompleteDb,
        MOMCMetadataFieldConfig config
    )
    {
        // The realm is taken from winController before _init runs, so winController must not be
        // null.
        super(winController.uiRealm());
        _init(winController, autoCompleteDb, config);
    }

    public MOMCDatabaseViewWindowControllerInterface  getWindowController()
    {
        return  (_winController);
    }

    public MOMCFieldAutoCompleteDatabase  fieldAutoCompleteDatabase()
    {
        return  (_autoCompleteDb);
    }

    public MOMCFieldSchemaInterface  fieldSchema()
    {
        return  (fieldConfig().fieldSchema());
    }

    public MOMCMetadataFieldConfig  fieldConfig()
    {
        return  (_fieldConfig);
    }

    public abstract boolean  isEditingEnabled();

    public abstract String  getEditorTooltip();

    /**
     * Writes to the data source first and then refreshes the cached current value. With no data
     * source set, neither happens.
     */
    public void  storeValue(Object newValue)
    {
        FieldDataSource  dataSource = getDataSource();

        if (dataSource != null) {
            dataSource.setValue(newValue);
            setCurrentValue(newValue);
        }
    }

    /**
     * Lazily creates and installs the editor through setFieldEditor. If createFieldEditor yields
     * null, each later call tries again.
     */
    public JComponent  getFieldEditor()
    {
        if (_fieldEditor == null) {
            setFieldEditor(createFieldEditor());
        }

        return  (_fieldEditor);
    }

    public FieldDataSource  getDataSource()
    {
        return  (_dataSource);
    }

    /**
     * Does nothing when the same source is passed again. The old source is deactivated, which
     * suspends editing, before the new one is activated. Activation configures the editor while
     * _dataSource still holds the old source. A null source instead resets the editor to its
     * defaults after the field is cleared.
     */
    public void  setDataSource(FieldDataSource dataSource)
    {
        if (dataSource != _dataSource) {
            if (_dataSource != null)  deactivateDataSource(_dataSource);
            if (dataSource != null)  activateDataSource(dataSource);
            _dataSource = dataSource;
            if (dataSource == null) configureFieldEditorForDataSource(null);
        }
    }

    public void  activateDataSource(FieldDataSource dataSource)
    {
        configureFieldEditorForDataSource(dataSource);
    }

    public void  deactivateDataSource(FieldDataSource dataSource)
    {
        // Calling getFieldEditor here can create the editor if none exists yet.
        JComponent  editor = getFieldEditor();

        if (editor instanceof MOMCMetadataFieldEditorInterface) {
            MOMCMetadataFieldEditorInterface  fieldEditor =
                (MOMCMetadataFieldEditorInterface) editor;

            fieldEditor.suspendEditing();
        }
    }

    /**
     * Instantiates the configured editor class through its no-argument constructor. Instantiation
     * or access failures print a stack trace and return null.
     */
    public JComponent  createFieldEditor()
    {
        JComponent  retVal = null;
        Class       editorClass = fieldConfig().editorClass();

        try {
            retVal = (JComponent) editorClass.newInstance();
        } catch (InstantiationException ie) {
            ie.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        }

        return  (retVal);
    }

    public void  suspendEditing()
    {
        JComponent  editor = getFieldEditor();

        if (metadataFieldEditorInterfaceClass.isInstance(editor)) {
            MOMCMetadataFieldEditorInterface  fieldEditor = (MOMCMetadataFieldEditorInterface) editor;

            fieldEditor.suspendEditing();
        }
    }

    public abstract void  updateFieldInfo();

    //
    // Protected interface
    //
    protected void  addFieldEditorMouseListener(JComponent fieldEditor)
    {
        if (fieldEditor == null) return;

        MouseListener  l = getFieldEditorMouseListener();

        if (l != null) fieldEditor.addMouseListener(l);
    }

    /**
     * Two Documents of different lengths are unequal without reading their text. Otherwise both
     * values are normalized and compared with equals, so Integer 5 and Long 5 both become Long 5
     * and count as equal.
     */
    protected boolean  areValuesEqual(Object first, Object second, boolean isCopyPrevented)
    {
        if (first instanceof Document && second instanceof Document) {
            Document  firstDoc = (Document) first;
            Document  secondDoc = (Document) second;

            if (firstDoc.getLength() != secondDoc.getLength()) return (false);
        }

        first = getNormalizedValueWithCopyOption(first, isCopyPrevented);
        second = getNormalizedValueWithCopyOption(second, isCopyPrevented);

        // Covers identical references, including both values being null.
        if (first == second) {
            return (true);
        } else if (first != null) {
            return  (first.equals(second));
        } else {
            // Else first is null and second is not, both cannot be null
            return  (false);
        }
    }

    /**
     * Editors implementing the metadata editor interface get both the window controller and the
     * schema. Any other editor gets only setWindowController, and only if it declares a public
     * method with that exact parameter type; otherwise the call is silently skipped.
     */
    protected void  configureFieldEditor(JComponent editor)
    {
        MOMCFieldSchemaInterface  schema = fieldSchema();

        // Configure the editor remaining agnostic as to its actual type
        // and protect ourselves from runtime error
        if (editor != null) {
            if (metadataFieldEditorInterfaceClass.isInstance(editor)) {
                MOMCMetadataFieldEditorInterface  e = (MOMCMetadataFieldEditorInterface) editor;

                e.setWindowController(getWindowController());
                e.setFieldSchema(schema);
            } else {
                invokeMethod(editor,
                             "setWindowController",
                             new Class[] { databaseViewWindowControllerInterfaceClass },
                             new Object[] { getWindowController() });
            }
        }
    }

    /**
     * With a null source the editor is reset to defaults: no value, not editable, data size
     * Integer.MAX_VALUE, shortcuts on, copying prevented, and the auto-complete database cleared.
     */
    protected void  configureFieldEditorForDataSource(FieldDataSource dataSource)
    {
        JComponent  editor = getFieldEditor();
        String      tooltip = getEditorTooltip();

        if (autoCompleteProviderInterfaceClass.isInstance(editor)) {
            if (dataSource != null) {
                ((MOMCAutoCompleteProviderInterface) editor).setFieldAutoCompleteDatabase(fieldAutoCompleteDatabase());
            } else {
                ((MOMCAutoCompleteProviderInterface) editor).setFieldAutoCompleteDatabase(null);
            }
        }

        if (metadataFieldEditorInterfaceClass.isInstance(editor)) {
            Object                              value = null;
            int                                 dataSize = Integer.MAX_VALUE;
            MOMCMetadataFieldEditorInterface    fieldEditor = (MOMCMetadataFieldEditorInterface) editor;
            boolean                             isEditable = false;
            boolean                             hasFieldShortcuts = true;
            boolean                             isCopyPrevented = true;

            // Only an existing source can supply the copy option, display name, editability, value
            // and data size.
            if (dataSource != null) {
                isCopyPrevented = dataSource.isPreventedFromCopyingValue();

                MOMCFieldSchemaInterface    schema = fieldSchema();
                MOMCMetadataFieldConfig     fieldConfig = fieldConfig();

                if (fieldConfig.hasDisplayName()) fieldEditor.setDisplayName(fieldConfig.displayName());

                // This one is a config thing, an absolute on/off
                // rather than on && dataSourceDeterminedIsEditable
                Boolean  isEditableFromConfig = fieldConfig.isEditable();

                // An explicit true or false in the config decides; only null defers to the data
                // source.
                if (isEditableFromConfig != null) {
                    isEditable = isEditableFromConfig.booleanValue();
                } else {
                    isEditable = dataSource.isEditable();
                }

                hasFieldShortcuts = fieldConfig.hasFieldShortcuts();
                value = dataSource.getValue();
                dataSize = schema.getDataSize();
            }

            // Both cached values are reset from the loaded value, so the next action compares the
            // edit against what was actually loaded.
            setCurrentValueWithCopyOption(value, isCopyPrevented);
            setLastValueWithCopyOption(value, isCopyPrevented);
            // The listener is detached while the value and properties are pushed in, so any action
            // event the editor fires during loading does not reach editorActionPerformed and get
            // stored back.
            _removeActionListenerIfPossible(fieldEditor, _actionListener);
            fieldEditor.setValueIsEditable(isEditable);
            fieldEditor.setValue(value);
            fieldEditor.setDataSize(dataSize);
            fieldEditor.setHasOptionalEditorControl(hasFieldShortcuts);
            _addActionListenerIfPossible(fieldEditor, _actionListener);

            if (jComponentClass.isInstance(fieldEditor)) {
                ((JComponent) fieldEditor).setToolTipText(tooltip);
            }
        }
    }

    /**
     * Ignores events whose source is not a metadata field editor.
     */
    protected void  editorActionPerformed(ActionEvent e)
    {
        Object  editor = e.getSource();

        if (metadataFieldEditorInterfaceClass.isInstance(editor)) {
            FieldDataSource             ds = getDataSource();

            if (ds == null) return; // Paranoia

            boolean                             isCopyPrevented = ds.isPreventedFromCopyingValue();
            MOMCMetadataFieldEditorInterface    fieldEditor = (MOMCMetadataFieldEditorInterface) editor;
            Object                              value =
                getNormalizedValueWithCopyOption(fieldEditor.getValue(), isCopyPrevented);
            boolean                             shouldStore = true;
            Object                              priorToChangeValue = null;

            boolean  shouldCheckChangedValue = true;

            // An editor implementing the storage-behavior interface can turn off the change check,
            // in which case every action stores its value.
            if (fieldEditor instanceof MOMCValueStorageBehaviorInterface) {
                shouldCheckChangedValue =
                    ((MOMCValueStorageBehaviorInterface) fieldEditor).shouldStoreOnlyChangedValues();
            }

            if (shouldCheckChangedValue) {
                priorToChangeValue = getCurrentValue();

                // An empty string counts as null. For example, with current value null and editor
                // text "", the value becomes null, areValuesEqual returns true and nothing is
                // stored.
                if (stringClass.isInstance(value)) {
                    if (((String) value).length() == 0) value = null;
                }

                shouldStore = !areValuesEqual(priorToChangeValue, value, isCopyPrevented);
            }

            if (shouldStore) {
                storeValue(value);

                // If the change check was skipped, priorToChangeValue stays null, so the last
                // value is always updated. When the check ran, clearing "abc" stores null but
                // leaves the last value at "abc".
                if (value != null || priorToChangeValue == null) setLastValue(value);
            }
        }
    }

    protected Object  getCurrentValue()
    {
        synchronized (_currentValueLock) {
            return  (_currentValue);
        }
    }

    protected Object  getLastValue()
    {
        synchronized (_currentValueLock) {
            return  (_lastValue);
        }
    }

    /**
     * Created once and reused, so adding and removing it across editors refers to the same
     * instance.
     */
    protected MouseListener  getFieldEditorMouseListener()
    {
        if (_fieldEditorMouseListener == null) {
            _fieldEditorMouseListener = new MouseAdapter() {
                                                public void  mouseClicked(MouseEvent me)
                                                {
                                                    // Only unconsumed left-button clicks are handled.
                                                    if (me.isConsumed() || me.getButton() != MouseEvent.BUTTON1) {
                                                        return;
                                                    }

                                                    JComponent  fieldEditor = getFieldEditor();

                                                    // With editing enabled, a click on an expandable
                                                    // editor focuses it and switches it to editable.
                                                    if (isEditingEnabled() &&
                                                        fieldEditor instanceof MOMCExpandableFieldEditor) {
                                                        MOMCExpandableFieldEditor  editor = (MOMCExpandableFieldEditor) fieldEditor;

                                                        if (!editor.hasFocus()) editor.requestFocus();
                                                        if (editor.isEditable() == false) editor.setEditable(true);
                                                    }
                                                }
                                            };
        }

        return  (_fieldEditorMouseListener);
    }

    /**
     * Requires a data source, since its copy option is read directly.
     */
    protected Object  getNormalizedValue(Object inVal)
    {
        return  (getNormalizedValueWithCopyOption(inVal, getDataSource().isPreventedFromCopyingValue()));
    }

    /**
     * Examples: Integer 7 becomes Long 7, Float 1.5f becomes Double 1.5, a Calendar becomes a
     * clone, and a Document becomes its text unless copying is prevented. Any other type is
     * returned unchanged.
     */
    protected Object  getNormalizedValueWithCopyOption(Object inVal, boolean isCopyPrevented)
    {
        // Documents are returned as strings unless copying is prevented.
        if (inVal == null) {
            return  (null);
        } else if (inVal instanceof Document) {
            return  (_attemptConvertToString(inVal, isCopyPrevented));
        } else if (inVal instanceof Number) {
            return  (_normalizeNumber((Number) inVal));
        } else if (inVal instanceof Calendar) {
            return  (_normalizeCalendar((Calendar) inVal));
        } else {
            return  (inVal);
        }
    }

    /**
     * Looks up a public method whose parameter types match argTypes exactly. A missing method is
     * silently ignored. Other reflective failures, including exceptions thrown by the method
     * itself, are printed and not rethrown.
     */
    protected void  invokeMethod(Object target,
                                 String methodName,
                                 Class[] argTypes,
                                 Object[] args)
    {
        try {
            Method  method = target.getClass().getMethod(methodName, argTypes);

            method.invoke(target, args);
        } catch (NoSuchMethodException e) {
            // We really don't mind if the method isn't there and we need
            // a catch block for this, so we'll just ignore the exception
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        } catch (IllegalAccessException iacce) {
            iacce.printStackTrace();
        }
    }

    protected void  removeFieldEditorMouseListener(JComponent fieldEditor)
    {
        if (fieldEditor == null) return;

        MouseListener  l = getFieldEditorMouseListener();

        if (l != null) fieldEditor.removeMouseListener(l);
    }

    protected void  setFieldAutoCompleteDatabase(MOMCFieldAutoCompleteDatabase autoCompleteDb)
    {
        _autoCompleteDb =autoCompleteDb;
    }

    /**
     * Requires a data source for its copy option.
     */
    protected void  setCurrentValue(Object value)
    {
        setCurrentValueWithCopyOption(value, getDataSource().isPreventedFromCopyingValue());
    }

    /**
     * Empty strings are stored as null, so an empty editor and an unset value compare equal.
     */
    protected void  setCurrentValueWithCopyOption(Object value, boolean isCopyPrevented)
    {
        value = getNormalizedValueWithCopyOption(value, isCopyPrevented);

        if (stringClass.isInstance(value)) {
            if (((String) value).length() == 0) value = null;
        }

        synchronized (_currentValueLock) {
            _currentValue = value;
        }
    }

    /**
     * Does nothing when the same component is passed. The mouse listener is moved from the old
     * editor to the new one, and the new editor is configured before the listener is attached.
     */
    protected void  setFieldEditor(JComponent editorComp)
    {
        if (_fieldEditor != editorComp) {
            if (_fieldEditor != null) {
                removeFieldEditorMouseListener(_fieldEditor);
            }

            _fieldEditor = editorComp;
            configureFieldEditor(editorComp);

            if (editorComp != null) {
                addFieldEditorMouseListener(editorComp);
            }
        }
    }

    /**
     * Requires a data source for its copy option.
     */
    protected void  setLastValue(Object value)
    {
        setLastValueWithCopyOption(value, getDataSource().isPreventedFromCopyingValue());
    }

    protected void  setLastValueWithCopyOption(Object value, boolean isCopyPrevented)
    {
        value = getNormalizedValueWithCopyOption(value, isCopyPrevented);

        if (stringClass.isInstance(value)) {
            if (((String) value).length() == 0) value = null;
        }

        synchronized (_currentValueLock) {
            _lastValue = value;
        }
    }

    //
    // Private interface
    //
    private void  _init(MOMCDatabaseViewWindowControllerInterface winController,
                        MOMCFieldAutoCompleteDatabase autoCompleteDb,
                        MOMCMetadataFieldConfig config)
    {
        _winController = winController;
        // This single instance is what _add and _removeActionListenerIfPossible pass, so removal
        // matches an earlier add.
        _actionListener = new _ActionListener();
        _fieldConfig = config;
        setFieldAutoCompleteDatabase(autoCompleteDb);
    }

    private void  _addActionListenerIfPossible(Object editor, ActionListener listener)
    {
        invokeMethod(editor,
                     "addActionListener",
                     new Class[] { actionListenerClass },
                     new Object[] { listener });
    }

    /**
     * If reading the text fails, the stack trace is printed and the Document itself is returned.
     */
    private Object  _attemptConvertToString(Object value, boolean isCopyPrevented)
    {
        // If copying is prevented, documents are left unconverted.
        if (value instanceof Document && !isCopyPrevented) {
            Document  doc = (Document) value;

            try {
                value = doc.getText(0, doc.getLength());
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }

        return  (value);
    }

    private Calendar  _normalizeCalendar(Calendar inCal)
    {
        if (inCal == null) return  (null);

        // Caches a copy, so later changes to the caller's Calendar do not change the cached values
        // or later comparisons.
        return  ((Calendar) inCal.clone());
    }

    private Number  _normalizeNumber(Number inNum)
    {
        if (inNum == null) {
            return  (null);
        } else {
            // Widening lets values of different boxed types compare equal. Other Number types,
            // such as Short or BigDecimal, pass through unchanged.
            if (inNum instanceof Integer) inNum = new Long(inNum.intValue());
            else if (inNum instanceof Float) inNum = new Double(inNum.floatValue());
            
            return  (inNum);
        }
    }

    private void  _removeActionListenerIfPossible(Object editor, ActionListener listener)
    {
        invokeMethod(editor,
                     "removeActionListener",
                     new Class[] { actionListenerClass },
                     new Object[] { listener });
    }

    /**
     * Failure becomes a NoClassDefFoundError with the lookup error as its cause. Because the
     * static fields below call this, a missing class stops the whole class from initializing.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Forwards each editor action to editorActionPerformed.
     */
    private class  _ActionListener
        implements ActionListener
    {
        // ActionListener Protocol
        public void  actionPerformed(ActionEvent event)
        {
            editorActionPerformed(event);
        }
    }

    /**
     * These Class objects are resolved once at class initialization. They are used for isInstance
     * checks and as reflective parameter types.
     */
    static Class metadataFieldEditorInterfaceClass = classForName("com.dalnefen.merlin.client.metadata.MOMCMetadataFieldEditorInterface");
    static Class databaseViewWindowControllerInterfaceClass = classForName("com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface");
    static Class autoCompleteProviderInterfaceClass = classForName("com.dalnefen.merlin.client.metadata.MOMCAutoCompleteProviderInterface");
    static Class jComponentClass = classForName("javax.swing.JComponent");
    static Class stringClass = classForName("java.lang.String");
    static Class actionListenerClass = classForName("java.awt.event.ActionListener");
}
