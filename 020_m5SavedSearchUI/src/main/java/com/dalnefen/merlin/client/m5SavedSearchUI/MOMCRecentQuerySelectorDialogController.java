package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.app.MODialog;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.m5QuerySupport.MOMCQueryParameterSetController;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCQueryInterface;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This class encapsulates the dialog panel that allows a user to 
 * select a <em>recent</em> query to be saved as a named saved query.
 */
public class MOMCRecentQuerySelectorDialogController
	extends MOUIRealmOwner
{
	//===========================================================================
	//  Constants
	//===========================================================================
	/**
	 * The default title of the save query dialog.
	 */
	public static final String DEFAULT_TITLE = "Recent Searches";

	//===========================================================================
	//  Constructors
	//===========================================================================
	
	/**
	 * Creates a new recent query selector controller
	 * for the connection specified.  It uses the
	 * parameter set controller <code>pSetController</code>
	 * to obtain query parameters.  The <code>dialogOwner</code>
	 * is the parent window to whom the dialog will be
	 * constrained.
	 */
	public MOMCRecentQuerySelectorDialogController( 
				MOMCConnectionDocRealm docRealm, MOMCQueryParameterSetController pSetController,
				MOWindow dialogOwner
	) {
		super( docRealm );
		// The connection is taken from the realm once, at construction, and passed to the panel
		// controller.
		_init( docRealm.connection(), pSetController, dialogOwner );
	}

	//===========================================================================
	//  Interface
	//===========================================================================

	public MOMCConnectionDocRealm connectionDocRealm()
	{
		return (MOMCConnectionDocRealm) uiRealm();
	}

	//-------------------------------------------------------------------------
	// BOI State
	//-------------------------------------------------------------------------
	public MOMCRecentQuerySelectorPanelController getSelectorPanelController()
	{
		return _selectorPanelController;
	}

	
	//-------------------------------------------------------------------------
	// UI
	/**
	 * This method returns the dialog that manages the selection of
	 * a recent search.  If needed, it creates a new dialog and configures it
	 * with a {@link MOMCRecentQuerySelectorPanel}. The dialog owner given
	 * at construction becomes the owner of the dialog.  The dialog is also given
	 * the specified default title.
	 */
	public MODialog getSelectorDialog()
	{
		if( _dialog == null )
		{
			// The dialog is built lazily once and reused; the true argument makes it modal, so
			// show() in promptForRecentQuery blocks until hide().
			_dialog = new MODialog( _dialogOwner, true );
			_dialog.setName( "MOMCRecentQuerySelectorDialog" );
			_dialog.setContentPane( getSelectorPanelController().getSelectorPanel() );
			// The size must be set before positioning, because positionDialogRelativeToOwner
			// centres the dialog using its current size.
			_dialog.setSize( 400, 300 );
			positionDialogRelativeToOwner( _dialog, _dialogOwner );
			_dialog.setUIRealm( uiRealm() );

			_dialog.setTitle( uiRealm().localizer().localize(this, DEFAULT_TITLE) );
			
		}
		return _dialog;
	}
	
	//-------------------------------------------------------------------------
	/**
	 * This method presents the dialog to the user to allow them to select
	 * a recent query, then returns the selection (which may be <code>null</code>
	 * if they cancelled).
	 */
	public MOMCQueryInterface promptForRecentQuery()
	{
		MOMCRecentQuerySelectorPanelController panelController = getSelectorPanelController();
		// The list is rebuilt before each showing so it reflects the query manager's current
		// recent queries, with the selection cleared.
		panelController.updateRecentQueryItems();
		
		getSelectorDialog().show();
		
		// This is read after the modal dialog closes: the chosen query after Save, or null after
		// Cancel.
		return panelController.getSelectedQuery();
	}
	
	public void selectionCompletedWithQuery( MOMCQueryInterface query )
	{
		// Hiding the dialog ends the modal show() call in promptForRecentQuery.
		getSelectorDialog().hide();
	}
	//===========================================================================
	//  Subclasses
	//===========================================================================
	protected MOMCRecentQuerySelectorPanelController 
	createSelectorPanelController( MOMCConnectionInterface connection, MOMCQueryParameterSetController pSetController )
	{
		MOMCRecentQuerySelectorPanelController controller = 
			new MOMCRecentQuerySelectorPanelController( uiRealm(), connection, pSetController );
		
		return controller;
	}
	
	protected void positionDialogRelativeToOwner( MODialog dialog, Container owner )
	{
		Rectangle sBounds = dialog.getGraphicsConfiguration().getBounds();
		
		Rectangle ownerBounds = owner.getBounds();
		Dimension size = dialog.getSize();
		
		// The dialog is centred on its owner. Example: owner x=100, width=800 and dialog width=400
		// give x = 100 + 400 - 200 = 300.
		Rectangle bounds = new Rectangle(
						(ownerBounds.x + ownerBounds.width/2) - (size.width/2),
						(ownerBounds.y + ownerBounds.height/2) - (size.height/2),
						size.width, size.height
		);
		
		// The right and bottom clamps compare against screen width and height only, not x + width,
		// so they assume the screen starts at 0.
		if( (bounds.x + bounds.width) >= sBounds.width )
		{
			bounds.x = sBounds.width - bounds.width;
		}

		if( (bounds.y + bounds.height) >= sBounds.height )
		{
			bounds.y = sBounds.height - bounds.height;
		}
		
		// The left and top clamps run last, so if the dialog is larger than the screen its
		// top-left corner stays visible.
		if( (bounds.x < sBounds.x) )
		{
			bounds.x = sBounds.x;
		}
		
		if( (bounds.y < sBounds.y) )
		{
			bounds.y = sBounds.y;
		}
		
		dialog.setBounds( bounds );
	}

	protected void setSelectorPanelController( MOMCRecentQuerySelectorPanelController controller )
	{
		// Listener ownership moves with the controller: the old one is detached and the new one
		// attached, so no event is heard twice.
		if( controller != _selectorPanelController )
		{
			if( _selectorPanelController != null )
				_selectorPanelController.removePropertyChangeListener( _propertyListener );

			_selectorPanelController = controller;
			if( controller != null )
				controller.addPropertyChangeListener( _propertyListener );
		}
	}
	//===========================================================================
	//  Inner Types
	//===========================================================================

	private class _PropertyChangeListener
		implements PropertyChangeListener
	{
		public void propertyChange( PropertyChangeEvent pe )
		{
			// Any property change from the panel controller is treated as a completed selection; a
			// null new value means Cancel.
			MOMCQueryInterface query = (MOMCQueryInterface) pe.getNewValue();
			selectionCompletedWithQuery( query );
		}
	}
	
	//===========================================================================
	//  Implementation
	//===========================================================================
	private void _init( 
				MOMCConnectionInterface connection, MOMCQueryParameterSetController pSetController,
				MOWindow dialogOwner
	) {
		_dialogOwner = dialogOwner;
		
		// The listener has to exist before setSelectorPanelController, which registers it.
		_propertyListener = new _PropertyChangeListener();
		
		setSelectorPanelController( createSelectorPanelController(connection, pSetController) );

	}
		
	private MODialog _dialog;
	private MOWindow _dialogOwner; 
	private MOMCRecentQuerySelectorPanelController _selectorPanelController;

	private _PropertyChangeListener _propertyListener;
}
