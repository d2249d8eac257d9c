/*
 * Builds the Swing panel for picking one recent search: a prompt label, a scrolling
 * single-selection list, and a Save/Cancel button row, stacked in rows 0 to 2 of a GridBagLayout.
 * Each component is created on its first getter call and cached in a field, so every later call
 * returns the same instance. Construction runs addDefaultComponents, which calls all the getters.
 * List selection changes reach _ListSelectionListener, which calls setSelectedItem, and that keeps
 * the Save button enabled only while a row is selected. A double-click on a selected row triggers
 * Save through doClick, so Save's action listeners run just as for a normal click.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOButtonPanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MOMCRecentQuerySelectorPanel 
	extends JPanel
{
	//===========================================================================
	//  Constants
	//===========================================================================

	public static final String CANCEL_TEXT = "Cancel";
	public static final String SAVE_TEXT = "Save";
	public static final String PROMPT_TEXT = "Select the recent search to save:";
	
	//===========================================================================
	//  Constructors
	//===========================================================================
	public MOMCRecentQuerySelectorPanel( MOUIRealm uiRealm )
	{
		_init( uiRealm );
	}

	//===========================================================================
	//  Interface
	//===========================================================================
	public MOUIRealm uiRealm()
	{
		return _uiRealm;
	}

	/**
	 * Maps the list's single selected index to its model element, or returns null.
	 */
	public Object getSelectedItem()
	{
		JList list = getList();
		// With SINGLE_SELECTION the selected index is the selected row, or -1 when nothing is
		// selected.
		int index = list.getSelectedIndex();
		if( index >= 0 )
		{
			ListModel model = list.getModel();
			return model.getElementAt(index);
		}
		return null;
	}

	/**
	 * Selects the first model element equal to item, or clears the selection when item is null or
	 * not in the model, then brings the Save button's enabled state into line with the list.
	 */
	public void setSelectedItem( Object item )
	{
		JList list = getList();
		
		Object curSelected = getSelectedItem();
		// When the listener re-enters here after setSelectedIndex, the current selection already
		// equals item, so this test fails and the selection is not changed again.
		if( (curSelected == null) || !(curSelected.equals(item)) )
		{
			int index = -1;
			if( item != null )
			{
				ListModel model = list.getModel();
				int size = model.getSize();
				for( int i=0; i<size; i++ )
				{
					Object curItem = model.getElementAt(i);
					// Matching uses the element's equals rather than identity, and the loop stops
					// at the first match.
					if( curItem.equals(item) )
					{
						index = i;
						break;
					}
				}
			}
			if( index >= 0 )
			{
				list.setSelectedIndex( index );
			}else{
				list.clearSelection();
			}
		}
		// This runs on every call, even when the selection did not change. For example,
		// setSelectedItem(null) on a list with a selected row clears it and disables Save.
		getSaveButton().setEnabled( list.getSelectedIndex() >= 0 );
	}

	//---------------------------------------------------------------------------
	//  Components
	//---------------------------------------------------------------------------
	public AbstractButton getCancelButton()
	{
		if( _cancelButton == null )
		{
			_cancelButton = createButton( CANCEL_TEXT ); 
		}
		return _cancelButton;
	}

	public AbstractButton getSaveButton()
	{
		if( _saveButton == null )
		{
			_saveButton = createButton( SAVE_TEXT );			
			// Save starts disabled because a new list has no selection; only setSelectedItem turns
			// it on.
			_saveButton.setEnabled( false );
		}
		return _saveButton;
	}

	public JList getList()
	{
		if( _list == null )
		{
			_list = new JList();
			// The listeners are added inside the null check, so each is registered once per list.
			_list.addListSelectionListener( new _ListSelectionListener() );
			_list.addMouseListener( new _MouseClickListener() );
			
			// getSelectedItem and _ListSelectionListener both read a single selected index, which
			// this mode guarantees.
			_list.getSelectionModel().setSelectionMode(
									ListSelectionModel.SINGLE_SELECTION);
			try {
				// If the style lookup fails, the stack trace is printed and the list is returned
				// without that style. The same holds for the other style lookups here.
				MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath( "list.control.jlist" );
				style.addComponent( _list );
			}
			catch( MOStyleException se ){ se.printStackTrace(); }		
		}
		return _list;
	}

	public MOButtonPanel getButtonPanel()
	{
		if( _buttonPanel == null )
		{
			// The buttons are passed with Save first and Cancel second.
			_buttonPanel = new MOButtonPanel(new JComponent[] {
								getSaveButton(), getCancelButton()
			});
		}
		return(_buttonPanel);
	}

	public JScrollPane getListContainer()
	{
		if (_listContainer == null)
		{
			_listContainer = new JScrollPane( getList() );
		
			_listContainer.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
			// The vertical scroll bar is always shown, and the horizontal one only when the
			// content is wider than the view.
			_listContainer.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
			
			try {
				MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath( "scrollpane" );
				style.addComponent( _listContainer );
			}
			catch( MOStyleException se ){ se.printStackTrace(); }		
		}
		return _listContainer;
	}

	public JLabel getPromptLabel()
	{
		if( _promptLabel == null )
		{
			String prompt = PROMPT_TEXT;
			// The prompt is localized with this panel as context. This needs _uiRealm, which _init
			// sets before the components are built.
			prompt = uiRealm().localizer().localize( this, prompt );

			_promptLabel = new JLabel( prompt );

			try {
				MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath( "label" );
				style.addComponent( _promptLabel );
			}
			catch( MOStyleException se ){ se.printStackTrace(); }				
		}
		return _promptLabel;
	}

	public void configureStyle()
	{
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath( "panel" );
			style.addComponent( this );
		}
		catch( MOStyleException se ){ se.printStackTrace(); }		
	}

	/**
	 * Focus requests on the panel go to the list instead.
	 */
	public void requestFocus()
	{
		getList().requestFocus();
	}
	//===========================================================================
	//  Subclasses
	//===========================================================================

	protected void addDefaultComponents()
	{
		add( getPromptLabel(), getPromptLabelConstraints() );
		
		add( getListContainer(), getListContainerConstraints() );
		
		add( getButtonPanel(), getButtonPanelConstraints() );
	}
	
	/**
	 * Each getter calls this once, so a subclass that overrides it changes both buttons. The label
	 * is localized with this panel as context.
	 */
	protected AbstractButton createButton( String text )
	{
		MOUIRealm realm = uiRealm();
		AbstractButton retVal = new JButton( realm.localizer().localize(this, text) );
		
		return retVal;
	}

	//===========================================================================
	//  GridBagConstraints
	//===========================================================================
	protected Object getButtonPanelConstraints()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = 8;
		gbc.insets.left = 12;
		gbc.insets.bottom = 8;
		gbc.insets.right = 12;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1;
		gbc.weighty = 0;
		return( gbc );
	}

	/**
	 * Only the list row has fill BOTH and weighty 1, so it takes all the extra height when the
	 * dialog grows. The label and button rows keep weighty 0.
	 */
	protected Object getListContainerConstraints()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = 0;
		gbc.insets.bottom = 0;
		gbc.insets.right = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1;
		gbc.weighty = 1;
		return( gbc );
	}

	protected Object getPromptLabelConstraints()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = 12;
		gbc.insets.left = 12;
		gbc.insets.bottom = 12;
		gbc.insets.right = 12;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1;
		gbc.weighty = 0;
		return( gbc );
	}
	
	
	//===========================================================================
	//  Inner Types
	//===========================================================================
	private class _ListSelectionListener
		implements ListSelectionListener
	{
		/**
		 * Reads the list's current selection rather than the event's index range, and passes it to
		 * setSelectedItem, which updates the Save button.
		 */
		public void valueChanged( ListSelectionEvent e )
		{
			Object selection = null;

			int leadIndex = getList().getSelectedIndex();
			if( leadIndex >= 0 )
			{
				selection = getList().getModel().getElementAt( leadIndex );
			}
			MOMCRecentQuerySelectorPanel.this.setSelectedItem( selection );
		}
	}
	
	private class _MouseClickListener
		extends MouseAdapter
	{
		/**
		 * Right-clicks and other contextual-menu triggers are ignored. A press with click count 2
		 * on a selected row clicks Save.
		 */
		public void mousePressed( MouseEvent me )
		{
			if( !MOContextualMenuKit.isContextualMenuTrigger( me ) )
			{
				if( me.getClickCount() == 2 )
				{
					if( getSelectedItem() != null )
					{
						getSaveButton().doClick();
					}
				}
			}
		}
	}
	
	//===========================================================================
	//  Implementation
	//===========================================================================
	
	private void _init( MOUIRealm realm )
	{
		_uiRealm = realm;
		
		// The layout must be in place before addDefaultComponents, because each add passes
		// GridBagConstraints.
		setLayout( new GridBagLayout() );
		addDefaultComponents();
		configureStyle();
	}

	private MOUIRealm _uiRealm;
	private AbstractButton _saveButton;
	private AbstractButton _cancelButton;
	private JList _list;
	private JScrollPane _listContainer;
	private JLabel _promptLabel;
	private MOButtonPanel _buttonPanel;
}
