/*
 * Shows a second, automatically scaled "slave" detail view that mirrors a master detail view's
 * image and rotation, along with the master's region box. One property-change listener is attached
 * both to the master view and to its overlay, and any property change on either resyncs the
 * slave's image, rotation and region-box proportions from the master. When the master overlay is a
 * region box, the slave gets its own region box with margin alpha 0. The slave view is created
 * lazily and is the panel's only child, placed in the BorderLayout center.
 */
package com.dalnefen.merlin.client.imagetools;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MOMCImageOverviewPanel extends JPanel
{
	// constructor methods

	public MOMCImageOverviewPanel( MOMCImageDetailView detailView,MOMCImageRegionBox overlayView )
	{
		_init( detailView,overlayView );
	}

	// public instance methods

	public MOMCImageDetailView getMasterImageDetailView()
	{
		return _imageDetailView;
	}

	public MOMCImageDetailView getSlaveImageDetailView()
	{
		// Created on first use through createSlaveDetailView, so subclasses can supply another
		// view; whatever is returned is always set to scale to fit its bounds.
		if (_slaveDetailView == null)
		{
			_slaveDetailView = createSlaveDetailView();

			_slaveDetailView.setAutomaticallyScalesToFitBounds( true );
		}
		return _slaveDetailView;
	}

	// protected instance methods

	protected MOMCImageDetailView createSlaveDetailView()
	{
		MOMCImageDetailView retVal = new MOMCImageDetailView();

		return retVal;
	}

	protected Component getMasterImageDetailOverlay()
	{
		return _imageDetailOverlay;
	}

	protected Component getSlaveOverlay()
	{
		return getSlaveImageDetailView().getOverlayComponent();
	}

	protected void setMasterImageDetailOverlay( Component comp )
	{
		if (comp != _imageDetailOverlay)
		{
			if (_imageDetailOverlay != null)
			{
				// Before switching, the slave overlay is cleared and the listener detached, so the
				// old overlay no longer drives the slave.
				setSlaveOverlay( null );

				if ((jComponentClass==null ? (jComponentClass = MOMCImageOverviewPanel.classForName( "javax.swing.JComponent" )) : jComponentClass).isInstance( _imageDetailOverlay ))
				{
					((JComponent) _imageDetailOverlay).removePropertyChangeListener( _detailViewListener );
				}
			}
			_imageDetailOverlay = comp;

			if ((jComponentClass==null ? (jComponentClass = MOMCImageOverviewPanel.classForName( "javax.swing.JComponent" )) : jComponentClass).isInstance( comp ))
			{
				((JComponent) comp).addPropertyChangeListener( _detailViewListener );

				// Only a region box gets a mirror box on the slave; for any other component no
				// slave overlay is created here.
				if ((imageRegionBoxClass==null ? (imageRegionBoxClass = MOMCImageOverviewPanel.classForName( "com.dalnefen.merlin.client.imagetools.MOMCImageRegionBox" )) : imageRegionBoxClass).isInstance( comp ))
				{
					MOMCImageRegionBox slaveOverlay = new MOMCImageRegionBox();

					slaveOverlay.setMarginAlpha( 0.0F );
					setSlaveOverlay( slaveOverlay );
					// A null master skips the image and rotation copy and only copies the region
					// proportions.
					synchronizeSlaveImageDetailViewWith( null );
				}
			}
		}
	}

	protected void setMasterImageDetailView( MOMCImageDetailView detail )
	{
		if (detail != _imageDetailView)
		{
			if (_imageDetailView != null)
			{
				// The master overlay is released only if it is still the old view's own overlay;
				// an overlay installed separately is kept.
				if (_imageDetailView.getOverlayComponent() == getMasterImageDetailOverlay())
				{
					setMasterImageDetailOverlay( null );
				}
				_imageDetailView.removePropertyChangeListener( _detailViewListener );
			}
			_imageDetailView = detail;

			if (detail != null)
			{
				// The new view's overlay becomes the master overlay first; _init afterwards
				// replaces it with the region box passed to the constructor.
				setMasterImageDetailOverlay( detail.getOverlayComponent() );

				detail.addPropertyChangeListener( _detailViewListener );

				synchronizeSlaveImageDetailViewWith( detail );
			}
		}
	}

	protected void setSlaveOverlay( Component comp )
	{
		getSlaveImageDetailView().setOverlayComponent( comp );
	}

	protected void synchronizeSlaveImageDetailViewWith( MOMCImageDetailView master )
	{
		if (master != null)
		{
			MOMCImageDetailView slave = getSlaveImageDetailView();

			// Image and rotation are copied on every sync, whichever property actually changed.
			slave.setImage(master.getImage());

			slave.setAngleOfRotation(master.getAngleOfRotation(), master.getOriginOfRotation());
		}

		Component comp = getMasterImageDetailOverlay();

		if ((imageRegionBoxClass==null ? (imageRegionBoxClass = MOMCImageOverviewPanel.classForName( "com.dalnefen.merlin.client.imagetools.MOMCImageRegionBox" )) : imageRegionBoxClass).isInstance( comp ))
		{
			MOMCImageRegionBox regionBox = (MOMCImageRegionBox) comp;

			Component slaveComp = getSlaveOverlay();

			// Proportions are copied only when both the master and the slave overlays are region
			// boxes.
			if ((imageRegionBoxClass==null ? (imageRegionBoxClass = MOMCImageOverviewPanel.classForName( "com.dalnefen.merlin.client.imagetools.MOMCImageRegionBox" )) : imageRegionBoxClass).isInstance( slaveComp ))
			{
				MOMCImageRegionBox slaveOverlay = (MOMCImageRegionBox) slaveComp;

				slaveOverlay.setLeftMarginProportion(regionBox.getLeftMarginProportion());

				slaveOverlay.setTopMarginProportion(regionBox.getTopMarginProportion());

				slaveOverlay.setWidthProportion(regionBox.getWidthProportion());

				slaveOverlay.setHeightProportion(regionBox.getHeightProportion());
			}
		}
	}

	// private instance methods

	private void _init( MOMCImageDetailView detailView,MOMCImageRegionBox regionBox )
	{
		// The listener must exist before setMasterImageDetailView tries to attach it.
		_detailViewListener = new _MasterDetailViewPropertyListener();

		setLayout(new BorderLayout());
		setOpaque(true);

		_configureStyle();

		setMasterImageDetailView(detailView);

		setMasterImageDetailOverlay(regionBox);

		// Adding without constraints places the slave view in the BorderLayout center.
		add(getSlaveImageDetailView());
	}

	private void _configureStyle()
	{
		try
		{
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath( "panel.imageoverview" );

			style.addComponent(this);
		}
		catch (MOStyleException se)
		{
			se.printStackTrace();
		}
	}

	private MOMCImageDetailView _imageDetailView;
	private MOMCImageDetailView _slaveDetailView;
	private Component _imageDetailOverlay;
	private _MasterDetailViewPropertyListener _detailViewListener;
	static Class jComponentClass;
	static Class imageRegionBoxClass;

	static Class classForName( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch (ClassNotFoundException e)
		{
			// Converts the checked exception into an unchecked error, keeping the cause, so the
			// lazy class lookups need no try blocks.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause( e );
		}
	}

	/**
	 * Ignores which property changed; a change on the overlay also resyncs everything from the
	 * current master view.
	 */
	private class _MasterDetailViewPropertyListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent pe)
		{
			MOMCImageOverviewPanel.this.synchronizeSlaveImageDetailViewWith(MOMCImageOverviewPanel.this.getMasterImageDetailView());
		}

	}

}
