package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldEditorInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * Implementation of a field editor that is a simple text field.
 * <br>
 * We use a {@link MOMCMetadataFieldEditorSupport} helper
 * to help us with some of the trickier work.
 **/

public class MOMCJTextFieldEditor
  extends JTextField
  implements MOMCMetadataFieldEditorInterface
{

  /* Public constructors */

  public MOMCJTextFieldEditor()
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
    // The value is always the text as a String, never the object given to setValue.
    return( getText() );
  }

  public void setValue( Object value )
  {
    // Null clears the field; other objects are shown by their toString.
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
   * Add an ActionListener to the editor. The listener is added to the
   * text field and to the editor support.
   *
   * @param listener The new ActionListener to be added.
   */
  public void addActionListener( ActionListener listener )
  {
    // The listener is registered both on the text field and with the editor support; removal
    // undoes both in reverse order.
    super.addActionListener( listener );
    getEditorSupport().addActionListener( listener );
  }

  /**
   * Remove an ActionListener from the editor. The listener is removed from
   * the editor support and from the text field.
   *
   */
  public void removeActionListener( ActionListener listener )
  {
    getEditorSupport().removeActionListener( listener );
    super.removeActionListener( listener );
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
    // Setup the preferred size. //
    Dimension prefSize = this.getPreferredSize();
    // Only the width is forced to 64; the height keeps the look-and-feel default.
    prefSize.width = 64;
    this.setPreferredSize( prefSize );
    getEditorSupport().setTextComponentToMonitor( this );
  }

  /* Members */

  private MOMCMetadataFieldEditorSupport _editorSupport;
}
