/*
 * Edits the "text" field of a record as an object editor. The constructor registers that field
 * with the field-use descriptor and builds a text view that carries record navigation key
 * bindings. The document being edited is looked up from the field value authority for the "text"
 * field each time it is asked for. Client properties are kept in a map that is only created when
 * first used.
 */
package com.dalnefen.merlin.client.singleui.texteditor;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCAbstractTextController;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorControllerInterface;
import com.dalnefen.merlin.client.singleui.MOMCObjectEditorManager;
import com.dalnefen.merlin.client.singleui.MOMCRecordNavigationKeyBindings;
import com.dalnefen.merlin.client.views.MOMCTextView;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.text.Document;

public class MOMCArticleObjectEditorController extends MOMCAbstractTextController implements MOMCObjectEditorControllerInterface
{
  public static final String TEXT_FIELD = "text";
  
  private MOMCFieldUseDescriptorInterface _fieldUseDescriptor;
  /**
   * Client properties, null until _getPropertiesMap first creates a HashMap.
   */
  private Map _propsMap;
  
  public MOMCArticleObjectEditorController(MOMCDatabaseViewWindowControllerInterface winController,MOMCFieldUseDescriptorInterface fieldUseDescriptor)
  {
    super(winController);
    _init(fieldUseDescriptor);
  }
  
  public MOMCFieldUseDescriptorInterface getFieldUseDescriptor()
  {
    return _fieldUseDescriptor;
  }

  /**
   * Looks up the authority for the "text" field on each call and returns its document, or null
   * when there is no authority for that field, so callers must allow a null document.
   */
  public Document textEditorDocument()
  {
    Document retVal = null;
    MOMCRecordFieldValueAuthorityInterface fva = getFieldValueAuthorityForField(getDatabaseField());
    if (fva != null)
      retVal = fva.getFieldValueDocument();
    return retVal;
  }

  public JComponent detailView()
  {
    return textView();
  }

  public void terminate()
  {
    super.terminate();
  }

  public String getDatabaseField()
  {
    return TEXT_FIELD;
  }

  public int getState()
  {
    // Always reports READY_STATE, whatever record or edit is in progress.
    return READY_STATE;
  }

  public Object getClientProperty(String key)
  {
    return _getPropertiesMap().get(key);
  }
  
  /**
   * A null value removes the key, so getClientProperty then returns null, just as it does for a
   * key that was never set.
   */
  public void putClientProperty(String key, Object value)
  {
    if (value != null)
      _getPropertiesMap().put(key,value);
    else
      _getPropertiesMap().remove(key);
  }
  

  public MOMCTextView createTextView()
  {
    MOMCTextView retVal = new MOMCTextView(uiRealm());

    // attach record navigation key bindings to the text view
    new MOMCRecordNavigationKeyBindings(getWindowController(),getObjectEditorManager().getRecordNavigationProvider(),retVal);
    return retVal;
  }
  
  protected MOMCObjectEditorManager getObjectEditorManager()
  {
    // The realm must already hold an MOMCObjectEditorManager under this key before a controller is
    // built, because _init creates the text view, and createTextView asks this manager for its
    // navigation provider.
    return (MOMCObjectEditorManager) getWindowController().uiRealm().getProperty("objectEditorManager");
  }
  
  private void _init(MOMCFieldUseDescriptorInterface fieldUseDescriptor)
  {
    _fieldUseDescriptor = fieldUseDescriptor;
    // Order matters here: the descriptor is stored first, then told to display "text", and only
    // then is the view built. A null descriptor fails here with a NullPointerException.
    _fieldUseDescriptor.addDisplayedFieldName(TEXT_FIELD);
    setTextView(createTextView());
  }
  
  private Map _getPropertiesMap()
  {
    if (_propsMap == null)
      _propsMap = new HashMap();
    return _propsMap;
  }  
}
