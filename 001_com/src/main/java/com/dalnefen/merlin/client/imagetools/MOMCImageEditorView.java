/*
 * Lays out an image editor panel on a GridBagLayout with up to five replaceable regions: a toolbar
 * across row 0, a middle row 3 holding tool controls (column 0), the image view (column 1) and
 * secondary controls (column 2), and a footer across row 10. Construction applies a style, then
 * installs a toolbar panel and a scroll pane wrapping an image detail view through overridable
 * factory methods. Each setter swaps the old component for the new one in that region's cell and
 * relays out the panel. Typed accessors dig through the toolbar panel or scroll pane to return the
 * inner toolbar or detail view, or null when the component is of another type.
 */
package com.dalnefen.merlin.client.imagetools;

import com.dalnefen.merlin.client.views.MOMCToolbar;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MOMCImageEditorView extends JPanel
{
	// constructor methods

	public MOMCImageEditorView()
	{
		// _init calls the overridable create methods, so a subclass override runs before that
		// subclass's own field initializers have run.
		_init();
	}

	// public instance methods

	public JComponent createToolbarView()
	{
		return new MOMCImageEditorToolbarPanel();
	}

	public JComponent getToolbarView()
	{
		return _toolbar;
	}

	public MOMCImageEditorToolbarPanel getImageEditorToolbarPanel()
	{
		JComponent retVal=getToolbarView();

		// The class is looked up by name once and cached in a static field; a toolbar view
		// replaced by something other than a toolbar panel yields null instead of a
		// ClassCastException.
		if ((toolbarPanelClass==null ? (toolbarPanelClass = MOMCImageEditorView.classForName( "com.dalnefen.merlin.client.imagetools.MOMCImageEditorToolbarPanel" )) : toolbarPanelClass).isInstance( retVal ))
		{
			return (MOMCImageEditorToolbarPanel)retVal;
		}
		return null;
	}

	/**
	 * Returns null when the toolbar view is not a toolbar panel or when that panel's toolbar is
	 * not an image editor toolbar.
	 */
	public MOMCImageEditorToolbar getImageEditorToolbar()
	{
		MOMCImageEditorToolbar retVal=null;
		MOMCImageEditorToolbarPanel panel=getImageEditorToolbarPanel();

		if (panel!=null)
		{
			MOMCToolbar tb=panel.getToolbar();

			if ((imageEditorToolbarClass==null ? (imageEditorToolbarClass = MOMCImageEditorView.classForName( "com.dalnefen.merlin.client.imagetools.MOMCImageEditorToolbar" )) : imageEditorToolbarClass).isInstance( tb ))
			{
				retVal=(MOMCImageEditorToolbar)tb;
			}
		}
		return retVal;
	}

	public void setToolbarView( JComponent view )
	{
		// The identity check makes setting the same component again, or null twice, a no-op with
		// no relayout.
		if (view!=_toolbar)
		{
			if (_toolbar!=null)
			{
				remove( _toolbar );
			}
			_toolbar=view;

			// Null simply empties the toolbar cell; the other regions keep their fixed grid
			// positions.
			if (view!=null)
			{
				add( view, getToolbarConstraints() );
			}
			// invalidate marks this panel's layout stale and revalidate queues a layout pass so
			// the swap becomes visible.
			invalidate();
			revalidate();
		}
	}

	public JComponent createImageView()
	{
		// The detail view is wrapped in a scroll pane, which is why getImageDetailView has to
		// unwrap the viewport to reach it.
		JComponent retVal=new JScrollPane( new MOMCImageDetailView() );

		try
		{
			MOStyleInterface style=MOStyleManager.sharedStyleManager().getStyleForPath( "scrollpane" );

			style.addComponent( retVal );
		}
		catch (MOStyleException se)
		{
			// A style lookup failure is only printed; the unstyled scroll pane is still returned
			// and installed.
			se.printStackTrace();
		}

		return retVal;
	}

	public JComponent getImageView()
	{
		return _imageView;
	}

	public MOMCImageDetailView getImageDetailView()
	{
		JComponent view=getImageView();

		// Unwraps a scroll pane to its viewport's view; a bare detail view passed straight to
		// setImageView is accepted as well.
		if ((scrollPaneClass==null ? (scrollPaneClass = MOMCImageEditorView.classForName( "javax.swing.JScrollPane" )) : scrollPaneClass).isInstance( view ))
		{
			view=(JComponent)((JScrollPane)view).getViewport().getView();
		}

		if ((imageDetailViewClass==null ? (imageDetailViewClass = MOMCImageEditorView.classForName( "com.dalnefen.merlin.client.imagetools.MOMCImageDetailView" )) : imageDetailViewClass).isInstance( view ))
		{
			return (MOMCImageDetailView)view;
		}

		return null;
	}

	public void setImageView( JComponent imageView )
	{
		if (imageView!=_imageView)
		{
			if (_imageView!=null)
			{
				remove( _imageView );
			}
			_imageView=imageView;

			if (imageView!=null)
			{
				add( imageView, getImageViewConstraints() );
			}
			invalidate();
			revalidate();
		}
	}

	public JComponent getToolControls()
	{
		return _toolControlsView;
	}

	public void setToolControls( JComponent controls )
	{
		if (controls!=_toolControlsView)
		{
			if (_toolControlsView!=null)
			{
				remove( _toolControlsView );
			}
			_toolControlsView=controls;

			if (controls!=null)
			{
				add( controls, getToolControlsConstraints() );
			}
			invalidate();
			revalidate();
		}
	}

	public JComponent getSecondaryControls()
	{
		return _secondaryControlsView;
	}

	public void setSecondaryControls( JComponent controls )
	{
		if (controls!=_secondaryControlsView)
		{
			if (_secondaryControlsView!=null)
			{
				remove( _secondaryControlsView );
			}
			_secondaryControlsView=controls;

			if (controls!=null)
			{
				add( controls, getSecondaryControlsConstraints() );
			}
			invalidate();
			revalidate();
		}
	}

	public JComponent getFooter()
	{
		return _footerView;
	}

	public void setFooter( JComponent footer )
	{
		if (footer!=_footerView)
		{
			if (_footerView!=null)
			{
				remove( _footerView );
			}
			_footerView=footer;

			if (footer!=null)
			{
				add( footer, getFooterConstraints() );
			}
			invalidate();
			revalidate();
		}
	}

	/**
	 * Focus is forwarded to the detail view because _init makes this panel non-focusable; nothing
	 * happens if no detail view is found.
	 */
	public void requestFocus()
	{
		MOMCImageDetailView detailView=getImageDetailView();

		if (detailView!=null)
		{
			detailView.requestFocus();
		}
	}

	// protected instance methods

	protected void configureStyle()
	{
		// setOpaque(true) in _init is what makes this white background actually paint.
		setBackground( Color.white );

		try
		{
			MOStyleInterface style=MOStyleManager.sharedStyleManager().getStyleForPath( "panel.imageview" );

			style.addComponent( this );
		}
		catch (MOStyleException se)
		{
			se.printStackTrace();
		}
	}

	protected Object getFooterConstraints()
	{
		GridBagConstraints gbc=new GridBagConstraints();

		gbc.gridx=0;
		gbc.gridy=FOOTER_ROW;
		// REMAINDER width spans every column, so the footer runs beneath the tool controls, image
		// view and secondary controls alike.
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.insets.top=0;
		gbc.insets.left=0;
		gbc.insets.right=0;
		gbc.insets.bottom=0;
		gbc.ipadx=0;
		gbc.ipady=0;
		gbc.anchor=GridBagConstraints.LINE_START;
		gbc.weightx=0.0;
		gbc.weighty=0.0;

		return gbc;
	}

	protected Object getImageViewConstraints()
	{
		GridBagConstraints gbc=new GridBagConstraints();

		gbc.gridx=1;
		gbc.gridy=IMAGE_VIEW_ROW;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.insets.top=0;
		gbc.insets.left=0;
		gbc.insets.right=0;
		gbc.insets.bottom=0;
		gbc.ipadx=0;
		gbc.ipady=0;
		gbc.anchor=GridBagConstraints.LINE_START;
		// The image view is the only region with nonzero weight, so it receives all extra width
		// and height when the panel grows; only nonzero versus zero matters here, not the value
		// 10.
		gbc.weightx=10;
		gbc.weighty=10;

		return gbc;
	}

	protected Object getSecondaryControlsConstraints()
	{
		GridBagConstraints gbc=new GridBagConstraints();

		// Column 2 of the middle row, to the right of the image view in column 1.
		gbc.gridx=2;
		gbc.gridy=IMAGE_VIEW_ROW;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.insets.top=0;
		gbc.insets.left=0;
		gbc.insets.right=0;
		gbc.insets.bottom=0;
		gbc.ipadx=0;
		gbc.ipady=0;
		gbc.anchor=GridBagConstraints.LINE_END;
		gbc.weightx=0.0;
		gbc.weighty=0.0;

		return gbc;
	}

	protected Object getToolbarConstraints()
	{
		GridBagConstraints gbc=new GridBagConstraints();

		gbc.gridx=0;
		gbc.gridy=TOOLBAR_ROW;
		gbc.gridwidth=GridBagConstraints.REMAINDER;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.insets.top=0;
		gbc.insets.left=0;
		gbc.insets.right=0;
		gbc.insets.bottom=0;
		gbc.ipadx=0;
		gbc.ipady=0;
		gbc.anchor=GridBagConstraints.LINE_START;
		gbc.weightx=0.0;
		gbc.weighty=0.0;

		return gbc;
	}

	protected Object getToolControlsConstraints()
	{
		GridBagConstraints gbc=new GridBagConstraints();

		// Column 0 of the middle row, left of the image view.
		gbc.gridx=0;
		gbc.gridy=IMAGE_VIEW_ROW;
		gbc.gridwidth=1;
		gbc.gridheight=1;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.insets.top=0;
		gbc.insets.left=0;
		gbc.insets.right=0;
		gbc.insets.bottom=0;
		gbc.ipadx=0;
		gbc.ipady=0;
		gbc.anchor=GridBagConstraints.LINE_START;
		gbc.weightx=0.0;
		gbc.weighty=0.0;

		return gbc;
	}

	// private instance methods

	private void _init()
	{
		// The panel itself takes no focus; requestFocus redirects to the detail view instead.
		setFocusable( false );
		setOpaque( true );
		setLayout( new GridBagLayout() );
		configureStyle();
		setToolbarView( createToolbarView() );
		setImageView( createImageView() );
	}

	/**
	 * GridBagLayout gives empty rows no height, so the gaps between rows 0, 3 and 10 take no space
	 * and only their order matters.
	 */
	protected static final int TOOLBAR_ROW=0;
	protected static final int IMAGE_VIEW_ROW=3;
	protected static final int FOOTER_ROW=10;
	private JComponent _toolbar;
	private JComponent _imageView,_toolControlsView,_secondaryControlsView,_footerView;
	static Class toolbarPanelClass;
	static Class imageEditorToolbarClass;
	static Class scrollPaneClass;
	static Class imageDetailViewClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
	 * original cause, so the lazy lookups need no try blocks.
	 */
	static Class classForName( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause( e );
		}
	}
}
