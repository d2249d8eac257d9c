/*
 * Shows, in a small grid-bag panel, how many entries of a picuse entries model have a date in the
 * published column ("printwhen") and in the output column ("exportdate"). The constructor sets the
 * layout and adds a title row spanning two columns, then a label/value row for each count. Each
 * component is created lazily by its getter. setPicuseEntriesModel moves one shared list listener
 * from the old model to the new one and recounts at once. After that, any list change recounts
 * both columns from the event's source. A count is the number of elements whose column value is a
 * Calendar.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A Usage Summary view. Presents the published and output usage
 * counts of the entries in a MOMCAbstractPicuseEntriesModel model object.
 */
public class MOMCUsageSummaryView extends JPanel
{
    public static final String USAGE_TITLE = "Usage Summary";
    public static final String PUBLISHED_FIELD = "Published:";
    public static final String OUTPUT_FIELD = "Output:";
    
    // Interface constructors
    
    public MOMCUsageSummaryView( MOUIRealm realm )
    {
        // _init runs inside the constructor, so any override of addDefaultComponents or of the
        // constraint getters runs before subclass fields are initialized.
        _init( realm );
    }
    
    
    // Access
    
    public MOUIRealm uiRealm( )
    {
        return _realm;
    }
    
    
    public MOMCAbstractPicuseEntriesModel getPicuseEntriesModel( )
    {
        return _model;
    }
    
    
    public void setPicuseEntriesModel( MOMCAbstractPicuseEntriesModel model )
    {
        // Setting the same model again does nothing, so the listener is never registered twice on
        // one model.
        if ( model != _model ) {
            if ( _model != null ) {
                // The listener is detached so that changes in the old model no longer overwrite
                // the counts shown for the new one.
                _model.removeListDataListener( _modelListener );
            }
            _model = model;
            if ( model != null ) {
                model.addListDataListener( _modelListener );
            }
            // No list event fires on a swap, so the counts are recomputed here; with a null model
            // both value fields are blanked.
            updateSummary( model );
        }
    }
    
    
    public JLabel getTitleLabel( )
    {
        if ( _titleLabel == null ) {
            _titleLabel = new JLabel( uiRealm().
                                      localizer().
                                      localize( this,
                                                USAGE_TITLE ) );
            _titleLabel.setFocusable( false );
        }
        return _titleLabel;
    }
    
    
    public JLabel getPublishedLabel( )
    {
        if (_pubLabel == null) {
            _pubLabel = new JLabel( uiRealm().
                                    localizer().
                                    localize (this,
                                              PUBLISHED_FIELD ) );
            _pubLabel.setFocusable( false );
            // Passing a float selects the size overload of deriveFont, giving an 11-point version
            // of the label's current font.
            _pubLabel.setFont( _pubLabel.getFont().deriveFont(FONT_SIZE) );
            _pubLabel.setHorizontalAlignment( SwingConstants.TRAILING );
        }
        return _pubLabel;
    }
    
    
    public JLabel getPublishedField( )
    {
        if ( _pubValue == null) {
            // "00000" is only sizing text: configureValueLabel freezes the preferred size from it
            // and then clears the label.
            _pubValue = new JLabel( "00000" );
            configureValueLabel( _pubValue );
        }
        return _pubValue;
    }
    
    
    public JLabel getOutputLabel( )
    {
        if ( _outLabel == null ) {
            _outLabel = new JLabel( uiRealm().
                                    localizer().
                                    localize( this,
                                              OUTPUT_FIELD ) );
            _outLabel.setFocusable( false );
            _outLabel.setFont( _outLabel.
                               getFont().
                               deriveFont( FONT_SIZE) );
            _outLabel.setHorizontalAlignment( SwingConstants.TRAILING );
        }
        return _outLabel;
    }
    
    
    public JLabel getOutputField( )
    {
        if ( _outValue == null ) {
            _outValue = new JLabel( "00000" );
            configureValueLabel( _outValue );
        }
        return _outValue;
    }
    
    
    /**
     * Adds the title row followed by the published and output
     * label/value rows to the grid bag layout.
     */
    protected void addDefaultComponents( )
    {
        add( getTitleLabel( ), getTitleConstraints( ) );
        
        add( getPublishedLabel( ), getPublishedLabelConstraints( ) );
        add( getPublishedField( ), getPublishedFieldConstraints( ) );
        
        add( getOutputLabel(), getOutputLabelConstraints( ) );
        add( getOutputField(), getOutputFieldConstraints( ) );
    }
    
    protected void configureValueLabel( JLabel valueLabel )
    {
        valueLabel.setFocusable( false );
        // If the style lookup fails, the trace is printed and the label keeps its default look,
        // but sizing still goes ahead.
        try {
            MOStyleInterface style = MOStyleManager.
                sharedStyleManager().getStyleForPath("label.smalltext.strong");
            style.addComponent(valueLabel);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
        
        // we're going to say to the layout manager that this
        // value label should absolutely get the exact amount of
        // space it needs, which is based on initial state of the
        // "00000" string. No need to allow it to grow.
        
        valueLabel.setPreferredSize(valueLabel.getPreferredSize( ));
        // The text is cleared only after the size is fixed, so the label stays blank until
        // updateSummary writes a count.
        valueLabel.setText( "" );
    }
    
    
    protected GridBagConstraints getTitleConstraints( )
    {
        GridBagConstraints gbc = new GridBagConstraints( );
        gbc.gridx = 0;
        gbc.gridy = 0;
        // The title spans both grid columns on row 0, above the two label/value rows.
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 4;
        gbc.insets.bottom = 4;
        gbc.insets.right = 4;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        return gbc;
    }
    
    
    protected GridBagConstraints getOutputFieldConstraints( )
    {
        GridBagConstraints gbc = new GridBagConstraints( );
        // The output value sits at column 1, row 2. Its weighty of 10 against 0 on the rows above
        // gives all spare height to this last row, and the NORTHWEST anchor keeps the value at the
        // top of that row.
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 0;
        gbc.insets.left = 2;
        gbc.insets.bottom = 0;
        gbc.insets.right = 4;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        gbc.weighty = 10.0;
        return gbc;
    }
    
    
    protected GridBagConstraints getOutputLabelConstraints( )
    {
        GridBagConstraints gbc = new GridBagConstraints( );
        // The NORTHEAST anchor keeps the trailing-aligned output label at the top of row 2, level
        // with its value.
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 0;
        gbc.insets.left = 4;
        gbc.insets.bottom = 0;
        gbc.insets.right = 2;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.weightx = 1.0;
        gbc.weighty = 10.0;
        return gbc;
    }
    
    
    /**
     * Quick and dirty hack to return count of records published.
     */
    protected int getPublishedCount( ListModel model )
    {
        // Same scan as getUsageCount fixed to PUBLISHED_COL; updateSummary calls getUsageCount
        // instead.
        int pubCount = 0;
        int sz = model.getSize( );
        for ( int i = 0; i < sz; i++ ) {
            MOMCAbstractPicuseEntriesModel.ElementInterface element = 
                (MOMCAbstractPicuseEntriesModel.ElementInterface)model.getElementAt( i );
            MOMCRecordHistoryInterface entry = element.getPicuseEntry( );
            Object pubDate = entry.getValueForColumn( PUBLISHED_COL );
            // Only Calendar values count; null or any other type is skipped.
            if ( pubDate instanceof Calendar ) {
                pubCount += 1;
            }
        }
        return pubCount;
    }

    
    protected GridBagConstraints getPublishedFieldConstraints( )
    {
        GridBagConstraints gbc = new GridBagConstraints( );
        // The published value sits at column 1, row 1, to the right of its label.
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 2;
        gbc.insets.bottom = 0;
        gbc.insets.right = 4;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        return gbc;
    }
    
    
    protected GridBagConstraints getPublishedLabelConstraints( )
    {
        GridBagConstraints gbc = new GridBagConstraints( );
        // The published label sits at column 0, row 1, with LINE_END alignment toward its value.
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 4;
        gbc.insets.bottom = 0;
        gbc.insets.right = 2;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        return gbc;
    }
    
    
    /**
     * Returns the count of records with a date in the given picuse column.
     */
    protected int getUsageCount( ListModel model, String picuseCol )
    {
        // Every element must implement ElementInterface, or the cast below throws. For example,
        // "exportdate" values of [Calendar, null, "n/a", Calendar] give a count of 2.
        int pubCount = 0;
        int sz = model.getSize( );
        for ( int i = 0; i < sz; i++ ) {
            MOMCAbstractPicuseEntriesModel.ElementInterface element = 
                (MOMCAbstractPicuseEntriesModel.ElementInterface)model.getElementAt( i );
            MOMCRecordHistoryInterface entry = element.getPicuseEntry( );
            Object pubDate = entry.getValueForColumn( picuseCol );
            if ( pubDate instanceof Calendar ) {
                pubCount += 1;
            }
        }
        return pubCount;
    }
    
    
    protected void updateSummary( ListModel model )
    {
        String pubCountText = "";
        String outCountText = "";
        // A null model leaves both texts empty, so the value fields show nothing.
        if ( model != null ) {
            // set the published and output usage counts.
            pubCountText = new Integer(getUsageCount(model, PUBLISHED_COL)).toString( );
            outCountText = new Integer(getUsageCount(model, OUTPUT_COL)).toString( );
        }
        // update visuals:
        getPublishedField( ).setText( pubCountText );
        getOutputField( ).setText( outCountText );
    }
    
    
    
    // Inner classes
    
    private class _ModelListener implements ListDataListener
    {
        /**
         * Any added, removed or changed interval triggers a full recount; the event's indices are
         * ignored.
         */
        public void intervalAdded( ListDataEvent e )
        {
            modelDidUpdate( e );
        }
        
        public void intervalRemoved( ListDataEvent e )
        {
            modelDidUpdate( e );
        }
        
        public void contentsChanged( ListDataEvent e )
        {
            modelDidUpdate( e );
        }
        
        private void modelDidUpdate( ListDataEvent e )
        {
            // The counts come from the event's source rather than _model, which assumes the source
            // is a ListModel.
            ListModel model = (ListModel)e.getSource( );
            updateSummary( model );
        }
    }
    
    
    // Private methods
    
    private void _init( MOUIRealm realm )
    {
        _realm = realm;
        // A null background makes the panel show its parent's background.
        setBackground( null );
        setFocusable( false );
        setLayout( new GridBagLayout( ) );
        addDefaultComponents( );
    }
    
    
    
    protected static final float FONT_SIZE = 11.0f;
    
    /**
     * Column keys passed to getValueForColumn on each record history entry.
     */
    protected static final String OUTPUT_COL = "exportdate";
    protected static final String PUBLISHED_COL = "printwhen";
    
    // Private data
    private MOMCAbstractPicuseEntriesModel _model;
    private MOUIRealm _realm;
    
    private JLabel _titleLabel;
    private JLabel _pubLabel;
    private JLabel _pubValue;
    private JLabel _outLabel;
    private JLabel _outValue;
    
    /**
     * A single listener instance is kept so that removeListDataListener is given the same object
     * that was added.
     */
    private ListDataListener _modelListener = new _ModelListener( );
}


/* end MOMCUsageSummaryView.java */
