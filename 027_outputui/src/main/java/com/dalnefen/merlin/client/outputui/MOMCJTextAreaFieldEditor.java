package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldEditorInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Implementation of a field editor that is a simple text area.
 * <br>
 * We use a {@link MOMCMetadataFieldEditorSupport} helper
 * to help us with some of the trickier work.
 **/

public class MOMCJTextAreaFieldEditor
  extends JTextArea
  implements MOMCMetadataFieldEditorInterface
{

  /* Public constructors */

  public MOMCJTextAreaFieldEditor()
  {
    super();
    _init();
  }

  /* MOMCMetadataFieldEditorInterface implementation */

  public MOUIRealm uiRealm()
  {
    return( getEditorSupport().uiRealm() );
  }

  public MOMCDatabaseViewWindowControllerInterface getWindowController()
  {
    return( getEditorSupport().getWindowController() );
  }

  public void setWindowController( MOMCDatabaseViewWindowControllerInterface winController )
  {
    getEditorSupport().setWindowController( winController );
  }

  public MOMCFieldSchemaInterface getFieldSchema()
  {
    return( getEditorSupport().getFieldSchema() );
  }

  public void setFieldSchema( MOMCFieldSchemaInterface schema )
  {
    getEditorSupport().setFieldSchema( schema );
  }

  public String getDisplayName()
  {
    return( getEditorSupport().getDisplayName() );
  }

  public void setDisplayName( String displayName )
  {
    getEditorSupport().setDisplayName( displayName );
  }

  public int getDataSize()
  {
    return( getEditorSupport().getDataSize() );
  }

  public void setDataSize( int size )
  {
    getEditorSupport().setDataSize( size );
  }

  public boolean isValueEditable()
  {
    return( getEditorSupport().isValueEditable() );
  }

  public void setValueIsEditable( boolean flag )
  {
    getEditorSupport().setValueIsEditable( flag );
  }

  public Object getValue()
  {
    // The value is always a String, even when setValue was given another type.
    return( getText() );
  }

  public void setValue( Object value )
  {
    // Null clears the text; other objects are shown by their toString.
    String text = "";
    if ( value != null )
    {
      text = value.toString();
    }
    setText( text );
  }

  public void suspendEditing()
  {
    getEditorSupport().suspendEditing();
  }

  public boolean hasOptionalEditorControl()
  {
    return( false );
  }

  public void setHasOptionalEditorControl( boolean hasControl )
  {
    // Does nothing. //
  }

  public Component getOptionalEditorControl()
  {
    return( null );
  }
  /**
   * Add an ActionListener to the editor. We simply forward this to the
   * editor support in this case.
   *
   * @param listener The new ActionListener to be added.
   */
  public void addActionListener( ActionListener listener )
  {
    // Unlike the text field editor, nothing is registered on the text area itself, so listeners
    // fire only through the editor support.
    getEditorSupport().addActionListener( listener );
  }

  /**
   * Remove an ActionListener from the editor. We simply forward this to the
   * editor support in this case.
   *
   */
  public void removeActionListener( ActionListener listener )
  {
    getEditorSupport().removeActionListener( listener );
  }

  /* Utility methods */

  protected MOMCMetadataFieldEditorSupport getEditorSupport()
  {
    if ( _editorSupport == null )
    {
      _editorSupport = new MOMCMetadataFieldEditorSupport( this );
    }
    return( _editorSupport );
  }

  /* Private methods */

  private void _init()
  {
    // Bind Tab and Shift-Tab to focus traversal so that they move the
    // focus instead of entering tab characters into the text area.

    Set keySet = new HashSet();
    // Each setFocusTraversalKeys call takes the set before clear, so the same set can be reused
    // for the backward keys.
    keySet.add( KeyStroke.getKeyStroke( KeyEvent.VK_TAB, 0 ) );
    this.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, keySet );
    keySet.clear();
    keySet.add( KeyStroke.getKeyStroke( KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK ) );
    this.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, keySet );

    // Lets the editor support watch this area's typed text.
    getEditorSupport().setTextComponentToMonitor( this );
  }

  /* Members */

  private MOMCMetadataFieldEditorSupport _editorSupport;
}
