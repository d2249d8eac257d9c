package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCValueChangeUndoTask;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDatabaseInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.Calendar;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 *  MOMCRecordTableFieldColumn is a concrete subclass of MOMCRecordTableColumn
 *  that represents a database field in a record table. This subclass defines
 *  mechanisms for accessing the field value and determining editability. It
 *  also defines factory methods for components that edit, render, and determine
 *  metrics for the table cell.
 *
 * @see     MOMCTableTextEditor
 * @see     MOMCTableSubjectDateEditor
 *
 */
public class MOMCRecordTableFieldColumn extends MOMCRecordTableColumn
{
	//// PUBLIC CLASS INTERFACE

	/** Default text length cap for text edit fields specified in characters.
	 */
	public static final int MAX_TEXT_COLS = 40;

	//// PUBLIC INSTANCE INTERFACE

	/** Constructor.
	 *  @param fieldConfig
	 *             MERLIN metadata field configuration object which describes the field.
	 */
	public MOMCRecordTableFieldColumn( MOMCDatabaseViewWindowControllerInterface winController, MOMCConnectionInterface connection, MOMCMetadataFieldConfig fieldConfig, int columnId, MOMCRecordTableColumnConfig config )
	{
		super( winController.uiRealm(), connection, columnId, config );
		_init( winController, fieldConfig );
	}


	/** Get the window controller that is working on user's behalf to
	 *  control the database client window..
	 *  @return the window controller.
	 */
	public MOMCDatabaseViewWindowControllerInterface getWindowController()
	{
		return _winController;
	}


	/** Does nothing; this column holds no resources that need releasing.
	 */
	public void dispose()
	{
	}


	/** Get the metadata field config object describing this column.
	 *  @return the field config object.
	 */
	public MOMCMetadataFieldConfig getFieldConfig()
	{
		return _fieldConfig;
	}


	/** Get the value of the column field for the specified record info.
	 *  The field is identified by the name of the column's field config.
	 *  Large fields yield a field value authority instead of the value.
	 *  @param recInfo
	 *        MOMCFetchedRecordInfo object of the record to be extracted.
	 *  @return field value, or null if the field is invalid.
	 */
	public Object getColumnValueForRecordInfo( MOMCFetchedRecordInfo recInfo )
	{
		Object retVal = null;

		try
		{
			MOMCDatabaseInterface database = connection().getDatabase();
			String fieldName = getFieldConfig().fieldName();
			MOMCRecordInterface rec = recInfo.record();
			// Large fields hand back an authority object instead of the value; the renderer reads
			// at most 4096 characters from its document.
			if( database.isLargeField( fieldName ) )
			{
				retVal = rec.acquireFieldValueAuthorityForField( fieldName );
			}
			else
			{
				retVal = recInfo.record().valueForField( getFieldConfig().fieldName() );
			}
		}
		catch( MOMCInvalidFieldException e )
		{
		}

		return retVal;
	}


	/** Set the column field's value for the specified record info.
	 *  The field is identified by the name of the column's field config.
	 *  Field value authorities are ignored.
	 *  @param value
	 *             new field value.
	 *  @param recInfo
	 *        MOMCFetchedRecordInfo object of the record to be modified.
	 */
	public void setColumnValueForRecordInfo( Object value, MOMCFetchedRecordInfo recInfo )
	{
		if( recInfo != null )
		{
			MOMCRecordInterface record = recInfo.record();

			try
			{
				String fieldName = getFieldConfig().fieldName();
				// Authority objects come back from getColumnValueForRecordInfo for large fields;
				// writing one back would store the authority itself, so it is skipped and no undo
				// entry is recorded.
				if ( !(value instanceof MOMCRecordFieldValueAuthorityInterface) )
				{
					// The old value must be read before the set so the undo task can restore it.
					Object oldValue = record.valueForField( fieldName );
					record.setValueForField( this, value, fieldName );
					MOMCValueChangeUndoTask.storeUndoableFieldChange( getWindowController(), recInfo, getFieldConfig(), oldValue, value );
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	/** Get the editor component for the column cell.
	 *  @return the editor component.
	 */
	public JComponent getValueEditor()
	{
		// Created once and cached; _init wraps this same instance in the cell editor, so every
		// edit in the column shares one component.
		if ( _editorComp == null )
		{
			_editorComp = createEditorComponentForField( getFieldConfig(), false );
			_editorComp.setName( "editor" );
		}
		return _editorComp;
	}


	/** Get the renderer component for the column cell.
	 *  @return the renderer component.
	 */
	public JComponent getValueRenderer()
	{
		if ( _renderComp == null )
		{
			_renderComp = createEditorComponentForField( getFieldConfig(), true );
			_renderComp.setName( "renderer" );
		}
		return _renderComp;
	}


	/** Tests whether the specified column cell is editable.
	 *  Editing must be enabled and permitted for the record by the window
	 *  controller, and the field itself must be editable.
	 */
	public boolean isEditableForRecordInfo( MOMCFetchedRecordInfo recInfo )
	{
		MOMCEditabilityAuthorityInterface authority = getWindowController();
		return authority.isEditingEnabled() && authority.isEditingPermittedForObject( recInfo ) && canFieldBeEdited();
	}


	public int getPreferredWidth()
	{
		int retVal;

		// The measured width is used only until a preferred width is set explicitly; it stays 0
		// until the renderer has painted at least one cell.
		if ( !isPreferredWidthSet() && _prefWidthIndirect[0] != 0 )
			retVal = _prefWidthIndirect[0];
		else
			retVal = super.getPreferredWidth();

		return retVal;
	}


	public int getMaxWidth()
	{
		return super.getMaxWidth();
	}


	/** Get string description of column, the display name of the associated field.
	 */
	public String toString()
	{
		return getFieldConfig().displayName();
	}


	//// PROTECTED INSTANCE INTERFACE


	protected boolean canFieldBeEdited()
	{
		MOMCMetadataFieldConfig fieldConfig = getFieldConfig();

		// Taxonomy-searchable fields are never editable here, whatever the field config says.
		if ( fieldConfig.fieldSchema().getSearchDescriptor().isTaxonomySearchable() )
			return false;
		boolean retVal = false;

		// A null editability setting counts as not editable.
		Boolean editable = getFieldConfig().isEditable();
		if ( editable != null )
			retVal = editable.booleanValue();

		return retVal;
	}


	protected JComponent createEditorComponentForField( MOMCMetadataFieldConfig fieldConfig, boolean isRenderer )
	{
		JComponent retVal = null;
		MOMCFieldSchemaInterface schema = fieldConfig.fieldSchema();
		Class fieldType = schema.getDataType();
		boolean isSubjectDate = fieldConfig.fieldName().equalsIgnoreCase( "_subjdate" );
		boolean isKeyword = fieldConfig.isKeyword();

		// Editor choice is tried in order: subject date and keyword win over the data type, so a
		// String keyword field gets the keyword editor, not auto-complete.
		if ( !isRenderer && isSubjectDate )
		{
			retVal = createSubjectDateEditor( fieldConfig );
		}
		else if ( !isRenderer && isKeyword )
		{
			retVal = createKeywordEditor( fieldConfig );
		}
		else if ( !isRenderer && fieldType == String.class )
			retVal = createAutoCompleteEditor( fieldConfig );
		else if ( !isRenderer && fieldType == Integer.class )
			retVal = createIntegerEditor( fieldConfig );
		else if ( !isRenderer && Calendar.class.isAssignableFrom( fieldType ) )
			retVal = createDateEditor( fieldConfig );
		else if ( fieldType == Boolean.class )
			retVal = createBooleanControl( isInvertedBooleanField( fieldConfig ) );
		else if ( Calendar.class.isAssignableFrom( fieldType ) )
			retVal = createDateRenderer( fieldConfig );
		else if ( isKeyword )
			retVal = createUpperCaseTextArea( fieldConfig );
		else if ( isSubjectDate )
			retVal = createSubjectDateEditor( fieldConfig );
		else
			retVal = createTextArea( fieldConfig );

		return retVal;
	}


	protected MOMCAutoCompleteEditorWithPopup createAutoCompleteEditor( MOMCMetadataFieldConfig fConfig )
	{
		return new MOMCAutoCompleteEditorWithPopup( uiRealm(), fConfig );
	}


	protected JComponent createBooleanControl( boolean isInverted )
	{
		JCheckBox retVal;

		if ( isInverted )
			retVal = new _InvertedCheckBox();
		else
			retVal = new _CheckBox();

		retVal.setOpaque(true);
		retVal.setContentAreaFilled(true);
		retVal.setIconTextGap(0);
		retVal.setHorizontalAlignment(SwingConstants.CENTER);
		// A fixed 24x16 size keeps the checkbox from widening the column or raising the row
		// height.
		retVal.setPreferredSize(new Dimension(24, 16));

		return retVal;
	}


	protected MOMCAbstractEditorWithPopup createDateEditor( MOMCMetadataFieldConfig fConfig )
	{
		return new MOMCAutoCompleteFormattedValueEditorWithPopup( uiRealm(), fConfig, new MOMCTableDateEditor( fConfig ) );
	}


	protected MOMCTableDateEditor createDateRenderer( MOMCMetadataFieldConfig fConfig )
	{
		return new MOMCTableDateEditor( fConfig );
	}


	protected MOMCAbstractEditorWithPopup createIntegerEditor( MOMCMetadataFieldConfig fConfig )
	{
		return new MOMCAutoCompleteFormattedValueEditorWithPopup( uiRealm(), fConfig, new MOMCTableIntegerEditor( fConfig ) );
	}


	protected MOMCKeywordEditorWithPopup createKeywordEditor( MOMCMetadataFieldConfig fConfig )
	{
		return new MOMCKeywordEditorWithPopup( getWindowController(), fConfig );
	}


	protected MOMCTableSubjectDateEditor createSubjectDateEditor( MOMCMetadataFieldConfig fConfig )
	{
		return new MOMCTableSubjectDateEditor( fConfig );
	}


	protected JTextArea createTextArea( MOMCMetadataFieldConfig fConfig )
	{
		JTextArea retVal = new MOMCTableTextEditor( fConfig );
		retVal.setColumns( getPreferredTextColCount() );

		return retVal;
	}


	protected JTextArea createUpperCaseTextArea( MOMCMetadataFieldConfig fConfig )
	{
		JTextArea retVal = new _UpperCaseTableTextEditor( fConfig );
		retVal.setColumns( getPreferredTextColCount() );

		return retVal;
	}


	protected int getPreferredTextColCount()
	{
		int cols = getFieldConfig().fieldSchema().getDataSize();
		// The column count is capped at 40 characters, the value of MAX_TEXT_COLS; a field of data
		// size 255 gets 40 columns, one of size 12 gets 12.
		if ( cols > 40 )
			cols = 40;

		return cols;
	}

	protected boolean isInvertedBooleanField( MOMCMetadataFieldConfig fieldConfig )
	{
		boolean retVal = false;
		String fieldName = fieldConfig.fieldName();
		// The match is exact and case-sensitive, unlike the "_subjdate" test, which ignores case.
		if ( fieldName.equals( "selectp" ) )
			retVal = true;
		return retVal;
	}


	/** Set the metadata field config object describing this column.
	 */
	protected void setFieldConfig( MOMCMetadataFieldConfig fieldConfig )
	{
		// Assigning the same instance again does nothing, so the header is not reset.
		if ( fieldConfig != _fieldConfig )
		{
			_fieldConfig = fieldConfig;
			if ( fieldConfig != null )
				setHeaderValue( fieldConfig.displayName() );
		}
	}

	//// PRIVATE INSTANCE INTERFACE


	private class _EnclosedCellComponent
	{
		//// PUBLIC INSTANCE INTERFACE

		public _EnclosedCellComponent( JComponent renderComp )
		{
			_renderComp = renderComp;

			// Nulling colours and font makes the component inherit them from the enclosing panel,
			// which the renderer recolours for each cell.
			_renderComp.setBackground( null );
			_renderComp.setForeground( null );
			_renderComp.setFont( null );

			_enclosingPanel = new __EnclosingPanel();
			_enclosingPanel.setLayout( new GridBagLayout() );
			_enclosingPanel.add( _renderComp, _getRenderCompConstraints() );
		}


		public JPanel getEnclosingPanel()
		{
			return _enclosingPanel;
		}


		public JComponent getRenderComponent()
		{
			return _renderComp;
		}


		//// PRIVATE CLASSES


		private class __EnclosingPanel extends JPanel
		{
			//// PUBLIC INSTANCE INTERFACE


			public void doLayout()
			{
				super.doLayout();

				Dimension size = getSize();
				JComponent renderComp = getRenderComponent();
				Rectangle b = renderComp.getBounds();
				// The panel clips the component to its own height so a tall text area cannot draw
				// past the row.
				if ( b.getMaxY() > size.height )
					renderComp.setBounds( b.x, b.y, b.width, size.height - b.y );
			}


			public void setBorder( Border b )
			{
				// Checkboxes never get the focus border the table applies to the renderer panel.
				if ( JCheckBox.class.isInstance( getRenderComponent() ) )
					b = null;
				super.setBorder( b );
			}

		}


		//// PRIVATE INSTANCE INTERFACE


		private Object _getRenderCompConstraints()
		{
			GridBagConstraints gbc = new GridBagConstraints();

			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets.top = 0;
			gbc.insets.left = 0;
			gbc.insets.bottom = 0;
			gbc.insets.right = 0;
			gbc.ipadx = 0;
			gbc.ipady = 0;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;

			return gbc;
		}


		private JComponent _renderComp;
		private JPanel _enclosingPanel;
	}


	private static class _CheckBox extends JCheckBox implements MOMCValueBrokerInterface
	{
		/**
		 * Reporting no content fill lets the enclosing panel's selection background show through.
		 */
		public boolean isContentAreaFilled()
		{
			return false;
		}


		public Object getValue()
		{
			// Always reports a Boolean, so a null field value comes back as false once edited.
			return new Boolean( isSelected() );
		}


		public void setValue( Object value )
		{
			// Non-Boolean values, including null, are shown as false.
			setSelected( Boolean.TRUE.equals( value ) );
		}
	}


	private static class _InvertedCheckBox extends _CheckBox
	{
		/**
		 * Inverting both read and write keeps getValue and setValue in field terms while the box
		 * shows the opposite state.
		 */
		public boolean isSelected()
		{
			return !super.isSelected();
		}


		public void setSelected( boolean flag )
		{
			super.setSelected( !flag );
		}

	}


	private class _TableCellRenderer extends _EnclosedCellComponent implements TableCellRenderer
	{

		//// PUBLIC INSTANCE INTERFACE


		public _TableCellRenderer( JComponent renderComp, int[] prefWidthIndirect )
		{
			super( renderComp );

			// The array is shared with the column, so the width measured here becomes visible to
			// getPreferredWidth.
			_prefWidth = prefWidthIndirect;
		}


		public Component getTableCellRendererComponent(
		                                               JTable table,
		                                               Object value,
		                                               boolean isSelected,
		                                               boolean hasFocus,
		                                               int row,
		                                               int column )
		{
			JComponent retVal = getEnclosingPanel();

			if ( isSelected )
			{
				retVal.setBackground( table.getSelectionBackground() );
				retVal.setForeground( table.getSelectionForeground() );
			}
			else
			{
				retVal.setBackground( table.getBackground() );
				retVal.setForeground( table.getForeground() );
			}

			Font font = table.getFont();
			retVal.setFont( font );

			JComponent renderComp = getRenderComponent();
			renderComp.setFont( font );
			if( MOMCValueBrokerInterface.class.isInstance( renderComp ) )
				( (MOMCValueBrokerInterface) renderComp ).setValue( value );
			else if ( JTextComponent.class.isInstance( renderComp ) )
				_setTextComponentValue( (JTextComponent) renderComp, value );

			// Only the first rendered cell sets the width; later rows with longer text do not
			// change it.
			if ( _prefWidth[0] == 0 )
				_prefWidth[0] = retVal.getPreferredSize().width;

			return retVal;
		}


		//// PRIVATE INSTANCE INTERFACE


		private void _setTextComponentValue( JTextComponent textComp, Object value )
		{
			String text = "";
			if( value instanceof MOMCRecordFieldValueAuthorityInterface )
			{
				MOMCRecordFieldValueAuthorityInterface fva = (MOMCRecordFieldValueAuthorityInterface) value;
				Document doc = fva.getFieldValueDocument();
				// Only the first 4096 characters of a large field are shown; a shorter document is
				// read whole.
				int limit = 4096;
				int docLen = doc.getLength();
				if ( docLen < limit )
					limit = docLen;
				try
				{
					text = doc.getText( 0, limit );
				}
				catch( BadLocationException ble )
				{
					ble.printStackTrace();
				}
			}
			else if( value != null )
			{
				text = value.toString();
			}

			// Null values and failed document reads both show as empty text.
			textComp.setText( text );
		}


		private int[] _prefWidth;
	}


	private static class _UpperCaseTableTextEditor extends MOMCTableTextEditor
	{
		public _UpperCaseTableTextEditor( MOMCMetadataFieldConfig fieldConfig )
		{
			super( fieldConfig );
		}


		public void setText( String value )
		{
			// Null passes through unchanged instead of raising an exception.
			if( value != null )
				value = value.toUpperCase();
			super.setText( value );
		}

	}


	//// PRIVATE INSTANCE INTERFACE


	private void _init( MOMCDatabaseViewWindowControllerInterface winController, MOMCMetadataFieldConfig fieldConfig )
	{
		_winController = winController;

		// The field config must be set before the components are built, since both factories read
		// it.
		setFieldConfig( fieldConfig );

		setCellEditor( new MOMCRecordTableCellEditor( getValueEditor() ) );
		setCellRenderer( new _TableCellRenderer( getValueRenderer(), _prefWidthIndirect ) );
	}


	private MOMCMetadataFieldConfig _fieldConfig;
	private MOMCDatabaseViewWindowControllerInterface _winController;
	private JComponent _renderComp;
	private JComponent _editorComp;
	private TableCellEditor _cellEditor;
	private _TableCellRenderer _cellRenderer;

	/**
	 * A one-element array so the renderer can write the measured width back into this column.
	 */
	private int[] _prefWidthIndirect = new int[1];

}
