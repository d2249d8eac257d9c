package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityEvent;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityListenerInterface;
import com.dalnefen.merlin.client.views.MOMCTextEditor;
import com.dalnefen.merlin.client.views.MOMCTextView;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCQueryHitInterface;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.event.MOMCFieldValueAdapter;
import com.dalnefen.merlin.core.event.MOMCFieldValueEvent;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.NavigationFilter;
import javax.swing.text.Position;

/**
 * Base class for controllers that manage display and editing of a single text metadata field in some
 * window layout.
 *
 * This is intended to handle common initialization tasks for the creation of a text controller,
 * such as configuring the text view for markup, text maximum, and editability; listening for
 * realm notifications; and providing a <code>terminate()</code> method.  It can also save
 * an undo task when a value gets edited.
 */
public abstract class MOMCAbstractTextController
    extends MOUIRealmOwner
    implements MOMCMetadataConstants
{
  public MOMCAbstractTextController(MOMCDatabaseViewWindowControllerInterface winController)
  {
    // The realm comes from the window controller, so the controller must already have one; _init
    // then registers this object with that realm's notification manager, which terminate() undoes.
    super(winController.uiRealm());
    _init(winController);
  }

  public MOMCDatabaseViewWindowControllerInterface getWindowController()
  {
    return _winController;
  }

  public MOMCConnectionInterface connection()
  {
    return getWindowController().connection();
  }

  public MOMCRecordSetInterface recordSet()
  {
    return getWindowController().recordSet();
  }

  /**
   * Should return the database field that hosts the textual metadata being displayed
   * by this object.  This can vary over subclasses.
   */
  public abstract String getDatabaseField();

  public MOMCTextView textView()
  {
    return _textView;
  }

  /**
   * Sets the text view and configures its text editor.  This method notices when the
   * given view is the same as the current one, and doesn't reset anything if not changing.
   */
  public void setTextView(MOMCTextView view)
  {
    // Passing the current view again is a no-op, so listeners are never added twice to the same
    // editor.
    if (_textView != view) {
      if (_textView != null) {
        _textView.getTextEditor().removeFocusListener(_focusListener);
        // Installing a plain NavigationFilter on the old editor drops the loading filter, whose
        // setDot reads the document through this controller.
        _textView.getTextEditor().setNavigationFilter(new NavigationFilter());
        _textView.getTextEditor().setEditabilityAuthority(null);
      }
      _textView = view;
      if (view != null) {
        MOMCDatabaseViewWindowControllerInterface windowController = getWindowController();
        MOMCTextEditor textEditor = view.getTextEditor();

        // initialize:
        _stockDocument = textEditor.getDocument();
        textEditor.setShouldExpectMarkup(connection().serverCapabilities().canExchangeMarkup());
        textEditor.setShouldWriteHtml(connection().serverCapabilities().wantsHtmlText());
        textEditor.setEditabilityAuthority(windowController);
        textEditor.setEditModeDisabledTooltip(windowController.getEditModeDisabledTooltip());
        // This filter allows us to ignore selection requests while loading is in progress.
        // Instead of fighting with this, which would interfere with text editor functionality, just
        // don't let document changes reset the caret.  We will reset the caret at load time.
        textEditor.setNavigationFilter(new _NavigationFilter());

        textEditor.addFocusListener(_focusListener);
      }
    }
  }

  public MOMCTextEditor textEditor()
  {
    return textView().getTextEditor();
  }

  public Document textEditorDocument()
  {
    Document retVal = null;
    // Guard against re-entry: getFieldValueAuthorityForField may cause this method to be called
    // again, and the nested call then returns null instead of recursing.
    if (_isGettingFva == false) {
      _isGettingFva = true;
      final MOMCRecordFieldValueAuthorityInterface fva =
        getFieldValueAuthorityForField(getDatabaseField());
      _isGettingFva = false;
      if (fva != null) {
        retVal = fva.getFieldValueDocument();
      }
    }
    return retVal;
  }

  public void updateEditability()
  {
    configureEditability(recordInfo());
  }

  public MOMCFetchedRecordInfo recordInfo()
  {
    return _recordInfo;
  }

  public void setRecordInfo(MOMCFetchedRecordInfo recordInfo)
  {
    // Only acts when the record info actually changes; setting the same one again keeps the
    // current document, listeners and tracker.
    if (recordInfo != _recordInfo) {
      if (_recordInfo != null) {
        // A field that still has focus is treated as an edit in progress, so its undo is recorded
        // before the record is unbound.
        if (textEditor().hasFocus()) {
          stopEditingRecordField(_recordInfo, getDatabaseField());
        }
        // remove ourselves as a displayer on the cached FVA, if any
        final MOMCRecordFieldValueAuthorityInterface fva =
         getFieldValueAuthorityForField(getDatabaseField());
        fva.removeFieldDisplayer(this);
        _recordInfo.record().removeFieldValueListener(_fieldValueListener);
        _recordInfo = null;
        // Cached authorities belong to the old record and must not be reused for the next one.
        _fieldValueAuthoritiesByField.clear();
        final Document curDoc = textEditor().getDocument();
        curDoc.removeDocumentListener(_docListener);
        // Restores the stock document and the HTML setting, which a field document may have
        // changed.
        textEditor().setDocument(_stockDocument);
        textEditor().setShouldWriteHtml(connection().serverCapabilities().wantsHtmlText());
      }
      _recordInfo = recordInfo;
      if (recordInfo != null) {
        final MOMCRecordFieldValueAuthorityInterface fva =
          getFieldValueAuthorityForField(getDatabaseField());
        // The cache is filled here for the new record before configureView reads its document.
        fva.addFieldDisplayer(this);
        configureView();
        recordInfo.record().addFieldValueListener(_fieldValueListener);
        // Starts tracking even without focus, so the value at bind time is the undo baseline.
        startEditingRecordField(recordInfo, getDatabaseField());
      }
    }
  }

  public void editorDocumentDidLoad(MONotification not)
  {
    final Map info = not.info();
    final Object obj = info.get("object");
    if (obj instanceof Document) {
      final Document doc = (Document )obj;
      // Only documents of this controller's field reset the caret; load notices for other
      // documents are ignored.
      if (doc == textEditorDocument()) {
        // we need to set this here, because otherwise the caret gets set to a position in the
        // middle at times, especially when loading actually takes a while.
        textEditor().getCaret().setDot(0);
      }
    }
  }

  /**
   * Stops listening to the realm's notifications.
   */
  public void terminate()
  {
    final MOUIRealm realm = uiRealm();
    if (realm != null) {
      realm.notificationManager().removeListener(this);
    }
  }

  /**
   * Class that tracks a field's initial value and creates undo tasks.
   */
  protected static class FieldValueChangeTracker
    extends MOUIRealmOwner
  {
    public FieldValueChangeTracker(
      MOMCDatabaseViewWindowControllerInterface winController,
      MOMCFetchedRecordInfo recInfo,
      String fieldName,
      Object initialValue)
    {
      super(winController.uiRealm());
      _winController = winController;
      _recInfo = recInfo;
      _fieldName = fieldName;
      // The baseline is normalized once, so a Document is copied to text now and later edits to it
      // do not change the baseline.
      _initialValue = normalizeValue(initialValue);
    }

    public boolean recordUndoIfValueChanged(Object newValue)
    {
      newValue = normalizeValue(newValue);
      final Object initialVal = _initialValue;
      // if the old value instance is the same as the new value instance, don't record an undo
      if (newValue == initialVal) {
        return false;
      }
      // a null new value is compared as empty string
      if (newValue == null) {
        newValue = "";
      }
      // if the new and old values are the same, don't record an undo
      if (newValue.equals(initialVal)) {
        return false;
      }
      // okay, something has changed, so we are going to store the change here
      final MOMCMetadataConfigManager cfgMgr =
        MOMCMetadataConfigManager.getMetadataConfigManagerForRealm(uiRealm());
      final MOMCMetadataFieldConfig fieldConfig =
        cfgMgr.configurationForField(_fieldName);
      // Every field whose value is tracked must have a metadata config; a missing one is treated
      // as a programming error.
      if (fieldConfig == null) {
        throw(new AssertionError("Could not find the metadata field config object for "+_fieldName));
      }
      MOMCValueChangeUndoTask.storeUndoableFieldChange(
        _winController, _recInfo, fieldConfig, initialVal, newValue);
      return true;
    }

    public MOMCFetchedRecordInfo getRecordInfo() { return _recInfo; }
    public String getFieldName() { return _fieldName; }

    protected Object normalizeValue(Object value)
    {
      // if this is a Document, we will attempt to convert to a String if it is not too long
      if (value instanceof Document) {
        // intentionally handle text less than and equal to 32000 characters
        final Document docVal = (Document )value;
        int len = docVal.getLength();
        if (len == 0) {
          len = 0;
        }
        // Documents longer than 32000 characters stay as the Document itself, so for them the
        // comparison above falls back to Document equality; a length of exactly 32000 is still
        // converted.
        if (len <= 32000) {
          try {
            value = docVal.getText(0, len);
          } catch (BadLocationException e) {
            e.printStackTrace();
          }
        }
      }
      if (value instanceof String) {
        return value;
      }
      // finally, end result
      return value;
    }

    // holds no reference to the text view or to the text controller to which we belong
    private String _fieldName;
    private Object _initialValue;
    private MOMCFetchedRecordInfo _recInfo;
    private MOMCDatabaseViewWindowControllerInterface _winController;
  }

  protected FieldValueChangeTracker createFieldValueChangeTracker(
    MOMCFetchedRecordInfo recInfo, String fieldName, Object initialValue)
  {
    return new FieldValueChangeTracker(getWindowController(), recInfo, fieldName, initialValue);
  }

  protected void configureEditability(MOMCFetchedRecordInfo info)
  {
    boolean isEditable = false;
    if (info != null) {
      final String fieldName = getDatabaseField();
      final MOMCRecordInterface record = info.record();
      final MOMCFieldSchemaInterface schema = record.schemaForField(fieldName);
      isEditable = getWindowController().isEditingPermittedForObject(schema);
      // Window permission is checked first; a field config can only narrow or restate it, and a
      // null isEditable leaves the window decision in place.
      if (isEditable) {
        final MOMCMetadataConfigManager cfgMgr =
          MOMCMetadataPrefsManager.getMetadataConfigManagerForRealm(uiRealm());
        final MOMCMetadataFieldConfig fieldConfig = cfgMgr.configurationForField(fieldName);
        final Boolean editableObj = fieldConfig.isEditable();
        if (editableObj != null) {
          isEditable = editableObj.booleanValue();
        }
      }
    }
    textEditor().setEditable(isEditable);
  }

  protected void configureView()
  {
    final MOMCTextEditor editor = textEditor();
    final MOMCFetchedRecordInfo info = recordInfo();
    // establish info / FVA
    MOMCRecordInterface record = null;
    Document doc = _stockDocument;
    String text = null;
    Number maxChars = null;
    MOMCQueryHitInterface[] hits = null;
    // get configuration / document for the new record, if there is one
    if (info != null) {
      record = info.record();
      String fieldName = getDatabaseField();
      MOMCFieldSchemaInterface schema = record.schemaForField(fieldName);
      // The schema data size becomes the editor's character limit for this field.
      maxChars = new Integer(schema.getDataSize());
      MOMCRecordFieldValueAuthorityInterface fva =
        record.acquireFieldValueAuthorityForField(fieldName);
      doc = fva.getFieldValueDocument();
      // Query hits are optional decoration; failing to get them leaves hits null and still shows
      // the document.
      try {
        hits = recordSet().getQueryHitsForRecord(record, fieldName);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // configure / update editor now
    editor.setMaximumCharacterCount(null);
    editor.setDocument(doc);
    editor.setMaximumCharacterCount(maxChars);
    editor.setQueryHits(hits);
    editor.setHighlightTerms(Arrays.asList(recordSet().getMatchTerms()));
    configureEditability(info);
    // reset scroll
    textView().getVerticalScrollBar().setValue(0);
    // use opportunity to initialize document listener
    doc.removeDocumentListener(_docListener);
    doc.addDocumentListener(_docListener);
  }

  protected void documentDidChange(Document doc)
  {
    final MOMCTextEditor editor = textEditor();
    if (editor == null) {
      // no editor, nothing to update
      return;
    }
    final MOMCRecordFieldValueAuthorityInterface fva =
      (MOMCRecordFieldValueAuthorityInterface )doc.getProperty("fieldValueAuthority");
    if (fva == null) {
      // document is not bound to a field value authority
      return;
    }
    // if the document has had a change made to the value since it was loaded, then search results
    // should be removed for that document
    if (fva.hasValueChanged()) {
      editor.setQueryHits(null);
      editor.repaint();
    }
  }

  protected MOMCRecordFieldValueAuthorityInterface getFieldValueAuthorityForField(String fieldName)
  {
    MOMCRecordFieldValueAuthorityInterface retVal = null;
    final MOMCFetchedRecordInfo info = recordInfo();
    if (info != null) {
      // Authorities are cached per field name so the same instance is used for displayer
      // registration, undo baseline and release.
      retVal =
       (MOMCRecordFieldValueAuthorityInterface )_fieldValueAuthoritiesByField.get(fieldName);
      if (retVal == null) {
        final MOMCRecordInterface record = info.record();
        retVal = record.acquireFieldValueAuthorityForField(fieldName);
        _fieldValueAuthoritiesByField.put(fieldName, retVal);
      }
    }
    return retVal;
  }

  /**
   * Called whenever the concrete object is assigned a record info and it gets focus.
   */
  protected void startEditingRecordField(MOMCFetchedRecordInfo recInfo, String fieldName)
  {
    final MOMCRecordFieldValueAuthorityInterface fva = getFieldValueAuthorityForField(fieldName);
    if (fva == null) {
      return;
    }
    final FieldValueChangeTracker newValueChangeTracker =
      createFieldValueChangeTracker(recInfo, fieldName, fva.getFieldValueDocument());
    _valueChangeTracker = newValueChangeTracker;
  }

  /**
   * Called whenever the concrete object unbinds from this record info and field.
   */
  protected void stopEditingRecordField(MOMCFetchedRecordInfo recInfo, String fieldName)
  {
    final FieldValueChangeTracker tracker = _valueChangeTracker;
     // The tracker is cleared before checking, so each tracked edit can produce at most one undo.
     _valueChangeTracker = null;
    if ((tracker == null) ||
        (tracker.getRecordInfo().equals(recInfo) == false) ||
        (tracker.getFieldName().equals(fieldName) == false)) {
      // either we didn't have anything being tracked, or we were tracking something else -
      // in either case, we won't record an undo
      return;
    }
    // here's where we decide if anything has changed, using the document as the value
    final MOMCRecordFieldValueAuthorityInterface fva = getFieldValueAuthorityForField(fieldName);
    if (fva == null) {
      return;
    }
    tracker.recordUndoIfValueChanged(fva.getFieldValueDocument());
  }

  /**
   * Document listener that has only a weak reference to our outer object, which is our text
   * controller.
   */
  private static class _DocumentListener
    implements DocumentListener
  {
    public _DocumentListener(MOMCAbstractTextController textController)
    {
      // Holding the controller weakly lets a document outlive the controller without keeping it
      // reachable.
      _textControllerRef = new WeakReference(textController);
    }

    public void changedUpdate(DocumentEvent de)
    {
      _handleDocumentChanged(de);
    }

    public void insertUpdate(DocumentEvent de)
    {
      _handleDocumentChanged(de);
    }

    public void removeUpdate(DocumentEvent de)
    {
      _handleDocumentChanged(de);
    }

    private void _handleDocumentChanged(DocumentEvent de)
    {
      final MOMCAbstractTextController tc;
      // get the text controller - it will be null if it has been gc'd
      if ((tc = getTextController(de)) == null) {
        return;
      }
      tc.documentDidChange(de.getDocument());
    }

    private MOMCAbstractTextController getTextController(DocumentEvent de)
    {
      final MOMCAbstractTextController tc =
        (MOMCAbstractTextController )((_textControllerRef != null) ? _textControllerRef.get() : null);
      if (tc == null) {
        // the controller is gone, so stop listening to this document
        final Document doc = de.getDocument();
        // The listener removes itself on the first event after the controller is collected.
        doc.removeDocumentListener(this);
      }
      return tc;
    }

    private WeakReference _textControllerRef;
  }

  /**
   * Repeats the editability logic when the window controller's editability changes.
   */
  private class _EditabilityListener
    implements MOMCEditabilityAuthorityListenerInterface
  {
    public void editabilityDidChange(MOMCEditabilityAuthorityEvent e)
    {
      configureEditability(recordInfo());
    }
  }

  private class _FieldValueListener
    extends MOMCFieldValueAdapter
  {
    public void fieldValueChanged(final MOMCFieldValueEvent e)
    {
      final Runnable task = new Runnable() {
          @Override
          public void run() {
            if (_isEventForThisRecord(e)) {
              final MOMCFetchedRecordInfo recInfo = recordInfo();
              final String fieldName = getDatabaseField();
              if (e.getField().getName().equals(fieldName)) {
                final KeyboardFocusManager km =
                  KeyboardFocusManager.getCurrentKeyboardFocusManager();
                final Component permFocusOwner = km.getPermanentFocusOwner();
                final boolean hasFocus = (permFocusOwner == textEditor());
                // With focus, the pending edit is closed before the refresh and a new baseline is
                // taken after it, so the outside change is not folded into the user's undo.
                if (hasFocus) {
                  stopEditingRecordField(recInfo, fieldName);
                }
                _refreshEditor(e);
                if (hasFocus) {
                  startEditingRecordField(recInfo, fieldName);
                }
              }
            }
          }
      };
      if (SwingUtilities.isEventDispatchThread()) {
        task.run();
      } else {
        SwingUtilities.invokeLater(task);
      }

    }

    private boolean _isEventForThisRecord(MOMCFieldValueEvent e)
    {
      boolean retVal = false;
      final MOMCFetchedRecordInfo recInfo = recordInfo();
      if (recInfo != null) {
        final MOMCRecordInterface record = recInfo.record();
        // Identifiers are compared with ==, so they match only when they are the same instance or,
        // if primitive, the same value.
        retVal = (record.identifier() == e.getRecord().identifier());
      }
      return retVal;
    }

    private void _refreshEditor(MOMCFieldValueEvent e)
    {
      // the field value was changed elsewhere on this same record
      if (textEditor().getDocument().equals(e.getSender()) == false) {
        final MOMCRecordFieldValueAuthorityInterface fva =
          getFieldValueAuthorityForField(getDatabaseField());
        if (fva == null) {
          // no field value authority for the field - rebind the record to refresh the document
          final MOMCFetchedRecordInfo recInfo = recordInfo();
          // Rebinding to null and back reloads the authority, document and listeners for the
          // record.
          setRecordInfo(null);
          setRecordInfo(recInfo);
        }
      }
    }

  }

  // this class responds to the text editor's focus gain/loss by starting or stopping the
  // tracking of edits to the record field, so that undo tasks can be recorded.
  private class _FocusListener
    implements FocusListener
  {
    @Override
    public void focusGained(FocusEvent fe)
    {
      // Temporary focus changes, such as to a popup, do not end or start an undo baseline.
      if (fe.isTemporary()) {
        // if the event is temporary, it's a temporary change of input focus, and not worth
        // responding to
        return;
      }
      startEditingRecordField(recordInfo(), getDatabaseField());
    }

    @Override
    public void focusLost(FocusEvent fe)
    {
      if (fe.isTemporary()) {
        // if the event is temporary, it's a temporary loss of input focus, and not worth
        // responding to
        return;
      }
      stopEditingRecordField(recordInfo(), getDatabaseField());
    }
  }

  // navigation filter that keeps the caret at the start while the document is loading.
  private class _NavigationFilter
    extends NavigationFilter
  {
    public void setDot(NavigationFilter.FilterBypass fb, int dot, Position.Bias bias)
    {
      final MOMCTextEditor textEditor = textEditor();
      final Document doc = textEditor.getDocument();
      if (doc != null) {
        final Boolean isLoading = (Boolean )doc.getProperty("isLoading");
        // While the document reports isLoading, every caret move is forced to position 0;
        // editorDocumentDidLoad places the caret once loading ends.
        if ((isLoading != null) && (isLoading.booleanValue() == true)) {
          dot = 0;
        }
      }
      super.setDot(fb, dot, bias);
    }
  }

  private void _init(MOMCDatabaseViewWindowControllerInterface winController)
  {
    _winController = winController;
    _fieldValueListener = new _FieldValueListener();
    _focusListener = new _FocusListener();
    // The document listener holds this controller only weakly; the other listeners are inner
    // classes and hold it strongly.
    _docListener = new _DocumentListener(this);
    uiRealm().notificationManager().addListener(this);
    // The editability listener is never removed, including by terminate().
    getWindowController().addEditabilityListener(new _EditabilityListener());
  }

  private boolean _isGettingFva = false;
  /**
   * Maps field name to its acquired field value authority for the current record; cleared whenever
   * the record info changes.
   */
  private HashMap _fieldValueAuthoritiesByField = new HashMap(8);
  private _FieldValueListener _fieldValueListener;
  private _FocusListener _focusListener;
  private DocumentListener _docListener;
  private MOMCFetchedRecordInfo _recordInfo;
  private Document _stockDocument;
  private MOMCTextView _textView;
  private FieldValueChangeTracker _valueChangeTracker;
  private MOMCDatabaseViewWindowControllerInterface _winController;

}
