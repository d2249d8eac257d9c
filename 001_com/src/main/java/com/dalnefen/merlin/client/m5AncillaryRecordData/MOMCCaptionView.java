/*
 * Read-only caption display for a fetched record: a title label sits above a word-wrapping,
 * non-editable text area inside a styled scroll pane. MOMCRecordPanel.setRecordInfo drives it.
 * Activation copies the record's "capt2120" field string into the text area, and deactivation
 * empties it. Components are created lazily by their getters and added during construction.
 * Preferred and minimum size are both 250 by 96.
 */
package com.dalnefen.merlin.client.m5AncillaryRecordData;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

public class MOMCCaptionView extends MOMCRecordPanel {
    /**
     * Key passed to the localizer together with this view; the localized result becomes the title
     * label text.
     */
    public static final String CAPTION_TITLE = "Caption";
    private JTextComponent _textEditor;
    private JLabel _titleLabel;

	public MOMCCaptionView( MOUIRealm uiRealm, MOMCConnectionInterface connection ) {
		super( uiRealm, connection );
		_init();
	}

	/**
	 * Created on first call and reused. A style failure is printed, and the editor is still
	 * returned without that style.
	 */
	public JTextComponent getTextEditor() {
		if ( _textEditor == null ) {
			JTextArea editor = new JTextArea();

			editor.setEditable( false );
			editor.setLineWrap( true );
			editor.setWrapStyleWord( true );

			try {
				MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath( "textfield.smalltext" );

				style.addComponent( editor );
			} catch ( MOStyleException se ) {
				se.printStackTrace();
			}

			_textEditor = editor;
		}

		return _textEditor;
	}

	public JLabel getTitleLabel() {
		if ( _titleLabel == null ) {
			_titleLabel = new JLabel( uiRealm().localizer().localize( this, CAPTION_TITLE ) );
			_titleLabel.setFocusable( false );
			_titleLabel.setHorizontalAlignment( JLabel.LEADING );
			_titleLabel.setBorder( new EmptyBorder( 0, 0, 2, 0 ) );
		}

		return _titleLabel;
	}

	/**
	 * Runs from _init after BorderLayout is set. The scroll pane in CENTER gets the space left
	 * after the label's NORTH row.
	 */
	protected void addDefaultComponents() {
		add( createScrollPane( getTextEditor() ), BorderLayout.CENTER );
		add( getTitleLabel(), BorderLayout.NORTH );
		invalidate();
	}

    @Override
    protected void activateRecordInfo( MOMCFetchedRecordInfo recInfo ) {
		try {
            getTextEditor().setText( recInfo.record().stringValueForField( "capt2120" ) );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call builds a new scroll pane around the given child. The "scrollpane" style is applied
	 * when available.
	 */
	protected JScrollPane createScrollPane( Component child ) {
		JScrollPane retVal = new JScrollPane( child );

		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath( "scrollpane" );

			style.addComponent( retVal );
		} catch ( MOStyleException se ) {
			se.printStackTrace();
		}

		return retVal;
	}

    /**
     * Emptying the text keeps an old caption from staying visible after the record is cleared or
     * replaced.
     */
    @Override
    protected void deactivateRecordInfo(MOMCFetchedRecordInfo recInfo) {
		getTextEditor().setText( "" );
	}

	private void _init() {
		setFocusable( true );
		setBackground( null );
		// Tying the minimum to the preferred size keeps layouts from shrinking the view below 250
		// by 96.
		setPreferredSize( new Dimension( 250, 96 ) );
		setMinimumSize( getPreferredSize() );
		setLayout( new BorderLayout() );
		addDefaultComponents();
	}
}
