package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldEditorInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.views.MOAutoCompleteComboBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * Subclass of the MOAutoCompleteComboBox for editing metadata fields. It
 * adds a few methods that are requried to make it a field editor.
 **/

public class MOMCJComboBoxFieldEditor
  extends MOAutoCompleteComboBox
  implements MOMCMetadataFieldEditorInterface
{

  /* Public constructors */

  /**
   * Create a new combo box.
   */
  public MOMCJComboBoxFieldEditor()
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
    return( getSelectedItem() );
  }

  public void setValue( Object value )
  {
    setSelectedItem( value );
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

  /* Other overrides */
  public void addActionListener( ActionListener listener )
  {
    // The listener is registered both on the combo box and with the editor support;
    // removeActionListener undoes both, in reverse order.
    super.addActionListener( listener );
    getEditorSupport().addActionListener( listener );
  }

  public void removeActionListener( ActionListener listener )
  {
    getEditorSupport().removeActionListener( listener );
    super.removeActionListener( listener );
  }

  public void setSelectedItem( Object item )
  {
    // The typed text is captured before the selection changes, because super.setSelectedItem
    // replaces the editor text.
    String editedVal = null;
    if ( this.isEditable() )
    {
      editedVal = ((javax.swing.text.JTextComponent)this.getEditor().getEditorComponent()).getText();
    }
    // Remember, forget and separator entries are menu actions, not values, so choosing one must
    // not overwrite the last edited value.
    if ( !this.isActionValue( editedVal ) )
    {
      getEditorSupport().setLastEditedValue( editedVal );
    }
    super.setSelectedItem( item );
  }

  /* Utility methods */

  protected MOMCMetadataFieldEditorSupport getEditorSupport()
  {
    // Created lazily because _init, running from the constructor, needs the support object before
    // field initializers would matter.
    if ( _editorSupport == null )
    {
      _editorSupport = new MOMCMetadataFieldEditorSupport( this );
    }
    return( _editorSupport );
  }

  protected boolean isActionValue( Object value )
  {
    boolean retVal = false;
    // A null value, as from a non-editable box, is never an action value.
    if ( value == null )
    {
      return( retVal );
    }

    ComboBoxModel model = getModel();
    // Only the shortcuts model has action entries; with any other model every value counts as
    // ordinary.
    if ( model instanceof MOMCFieldShortcutsComboBoxModel )
    {
      MOMCFieldShortcutsComboBoxModel shortCutsModel =
        (MOMCFieldShortcutsComboBoxModel)model;

      if ( !retVal )
      {
        // Check to see if the value is the remember value item. //

        if ( value.equals( shortCutsModel.getRememberFieldValueItem() ) )
        {
          retVal = true;
        }
      }

      if ( !retVal )
      {
        // Check to see if the value is the forget value item. //

        if ( value.equals( shortCutsModel.getForgetFieldValueItem() ) )
        {
          retVal = true;
        }
      }

      if ( !retVal )
      {
        // Check to see if the value is the separator. //

        if ( value.equals( shortCutsModel.getSeparator() ) )
        {
          retVal = true;
        }
      }
    }

    return( retVal );
  }

  /**
   * Private class: We use this for the renderer to draw the field shortcuts
   * control. We keep a reference to the original renderer so that we can
   * preserve the generic rendering functionality. This also preserves generic
   * UI Manager support for these remdere.
   */

  private class _ComboBoxCellRenderer
    implements ListCellRenderer
  {

    /* Constructors */

    public _ComboBoxCellRenderer( ListCellRenderer defaultRenderer )
    {
      super();
      _defaultRenderer = defaultRenderer;
    }


    /* ListCellRenderer implementation */

    public Component getListCellRendererComponent( JList list,
                                                   Object value,
                                                   int index,
                                                   boolean isSelected,
                                                   boolean cellHasFocus )
    {
      Component retVal = null;

      // Separator entries from the shortcuts model are drawn as the separator component itself;
      // everything else keeps the look-and-feel renderer.
      if ( value instanceof JSeparator )
      {
        retVal = (Component)value;
      }
      else
      {
        retVal = _defaultRenderer.getListCellRendererComponent( list,
                                                                value,
                                                                index,
                                                                isSelected,
                                                                cellHasFocus );
      }

      return( retVal );
    }

    /* Members */

    private ListCellRenderer _defaultRenderer;

  }

  private void _init()
  {
    // Suspend editing whenever an action is fired. //
    super.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ae )
      {
        MOMCJComboBoxFieldEditor.this.suspendEditing();
      }
    } );

    // Set the preferred size. //
    Dimension prefSize = this.getPreferredSize();
    // Only the width is forced to 64; the height keeps the look-and-feel default.
    prefSize.width = 64;
    this.setPreferredSize( prefSize );

    // Setup a renderer that can render a separator //
    ListCellRenderer defaultRenderer = this.getRenderer();
    ListCellRenderer myRenderer = new _ComboBoxCellRenderer( defaultRenderer );
    this.setRenderer( myRenderer );

    ComboBoxEditor editor = this.getEditor();
    // The text component is monitored only when an editor exists; otherwise the support tracks no
    // typed text.
    if ( editor != null )
    {
      getEditorSupport().setTextComponentToMonitor(
        (JTextComponent)editor.getEditorComponent() );
    }
  }

  /* Members */

  private MOMCMetadataFieldEditorSupport _editorSupport;

}
