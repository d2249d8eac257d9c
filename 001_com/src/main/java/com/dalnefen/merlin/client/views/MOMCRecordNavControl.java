package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOGradientPanel;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * MOMCRecordNavControl is a custom component which provides buttons
 * for navigating through records accross the Merlin UI.  It presents
 * a previous and next button with a text area in betwen showing the item number.
 */
public class MOMCRecordNavControl extends MOGradientPanel {

    public static final String NEXT_RECORD_TOOLTIP = "Next Item";
    public static final String PREV_RECORD_TOOLTIP = "Previous Item";
    public static final String RECORD_ID_TOOLTIP = "Item Number In Set";

    private MOGradientPanel _texStamp;
    private Insets _insetsTemp;
    private NavPanel _nextButtonPanel;
    private NavPanel _prevButtonPanel;
    private MOUIRealm _realm;
    private JLabel _recordIdLabel;

    /**
     * Constructs a MOMCRecordNavControl instance.
     */
    public MOMCRecordNavControl(MOUIRealm uiRealm) {
        // The realm must be set before addDefaultComponents runs, because the lazy button panels
        // and the id label read uiRealm() for their localized tooltips.
        super();
        // Construction runs _init, which builds the child panels and then applies the
        // "recordnavcontrol" style.
        _init(uiRealm);
    }
    /**
     * Accessor to the MOUIRealm to which this control was added.
     * 
     * @return MOUIRealm containing the dialog in which this control was
     * added
     */
    public MOUIRealm uiRealm() {
        return _realm;
    }

    /**
     * Access the next record button panel as an AbstractButton.
     */
    public javax.swing.AbstractButton getNextButton() {
        return getNextRecordIconButton();
    }

    /**
     * Access the previous record button panel as an AbstractButton.
     */
    public javax.swing.AbstractButton getPreviousButton() {
        return getPrevRecordIconButton();
    }

    /**
     * Access the text area in the middle of the control which presents
     * the record id as text.
     */
    public javax.swing.JLabel getRecordIdLabel() {
        // Created lazily on first access and cached, so the tooltip, style registration and font
        // are applied only once.
        if ( _recordIdLabel == null ) {
            _recordIdLabel = new _RecordIdLabel();
            _recordIdLabel.setFocusable( false );
            _recordIdLabel.setOpaque( false );
            _recordIdLabel.setHorizontalAlignment( JLabel.CENTER );
            _recordIdLabel.setBorder( new EmptyBorder( 1, 3, 1, 3 ) );
            // Six placeholder characters give the label visible content until a record number is
            // set; its preferred width comes from _RecordIdLabel and not from this text.
            _recordIdLabel.setText( "123456" );
            // Setting the font clears the cached preferred size in _RecordIdLabel, so the width is
            // measured again at 10 points.
            _recordIdLabel.setFont( _recordIdLabel.getFont().deriveFont( 10.0f ) );
            _recordIdLabel.setToolTipText( uiRealm().localizer().localize( this, RECORD_ID_TOOLTIP ) );

            try {
                MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
                MOStyleInterface style = sMgr.getStyleForPath( "label.recordnavcontrol.itemnumber" );
                style.addComponent( _recordIdLabel );

            } catch ( MOStyleException se ) {
                // A missing style is only printed, and the label keeps the defaults set above.
                se.printStackTrace();
            }
        }
        return _recordIdLabel;
    }

    /**
     * Get the start color for the background texture applied to the control.
     */
    public Color getTextureStartColor() {
        return getBackgroundTextureStamp().getForeground();
    }

    /**
     * Set the start color for the background texture applied to the control.
     */
    public void setTextureStartColor( final Color c ) {
        // The stamp and both nav panels share one gradient, so each colour setter updates all
        // three to keep them matching.
        getBackgroundTextureStamp().setForeground( c );
        getPrevRecordButtonPanel().setStartColor( c );
        getNextRecordButtonPanel().setStartColor( c );
    }

    /**
     * Accessor for whether the background texture is mirrored
     */
    public Boolean getTextureIsMirrored() {
        return ( getBackgroundTextureStamp().isMirrored() ? Boolean.TRUE : Boolean.FALSE );
    }

    /**
     * Set whether the background texutre should be mirrored
     */
    public void setTextureIsMirrored( final Boolean isMirrored ) {
        // A null argument counts as not mirrored.
        final boolean flag = Boolean.TRUE.equals( isMirrored );

        getBackgroundTextureStamp().setMirrored( flag );
        getPrevRecordButtonPanel().setMirrored( flag );
        getNextRecordButtonPanel().setMirrored( flag );
    }

    /**
     * Get the end color for the background texture applied to the control.
     */
    public Color getTextureEndColor() {
        return getBackgroundTextureStamp().getBackground();
    }

    /**
     * Set the end color for the background texture applied to the control.
     */
    public void setTextureEndColor( final Color c ) {
        getBackgroundTextureStamp().setBackground( c );
        getPrevRecordButtonPanel().setEndColor( c );
        getNextRecordButtonPanel().setEndColor( c );
    }

    /**
     * Get the resource prefix used to load icon state images for the next button.
     */
    public String getNextButtonResourcePrefix() {
        return getNextRecordIconButton().getResourcePrefix();
    }

    /**
     * Set the resource prefix used to load icon state images for the next button.
     */
    public void setNextButtonResourcePrefix( final String prefix ) {
        // Icons load relative to this class with a fixed "png" type, so the prefix names a
        // resource beside MOMCRecordNavControl.
        getNextRecordIconButton().loadIconsForResourcePrefixAndType( prefix, "png", MOMCRecordNavControl.class );
    }

    /**
     * Get the resource prefix used to load icon state images for the previous button.
     */
    public String getPrevButtonResourcePrefix() {
        return getPrevRecordIconButton().getResourcePrefix();
    }

    /**
     * Set the resource prefix used to load icon state images for the previous button.
     */
    public void setPrevButtonResourcePrefix( final String prefix ) {
        getPrevRecordIconButton().loadIconsForResourcePrefixAndType( prefix, "png", MOMCRecordNavControl.class );
    }

    /**
     * Uses the style manager to apply the configured style to the control.
     */
    public void configureStyle() {
        try {
            MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
            MOStyleInterface style = sMgr.getStyleForPath( "recordnavcontrol" );
            style.addComponent( this );

        } catch ( MOStyleException se ) {
            // A style failure is printed and the control keeps the colours and border set in
            // _init.
            se.printStackTrace();
        }
    }

    /**
     * NavPanel is a MOGradientPanel subclass which
     * presents an icon button to navigate to the next or previous record.
     */
    protected static class NavPanel extends MOGradientPanel {
        private MOIconButton _button;
        private Color _endColor;
        private Color _startColor = new Color( 252, 252, 252 );

        /**
         * Constructs a MOMCRecordNavControl.NavPanel instance.
         */
        public NavPanel() {
            super();

            // A gradient panel paints from foreground to background, so the foreground is the
            // start colour and the background the end colour.
            setForeground( _startColor );
            _endColor = new Color( 220, 220, 220 );
            setBackground( _endColor );
            setMirrored( true );
            setLayout( new BorderLayout() );
            _button = new MOIconButton();
            add( _button );
            // Any change in the button model, such as a press or release, re-runs update so the
            // gradient tracks the pressed state.
            _button.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    update();
                }
            });
        }

        /**
         * Accessor for the start color for the background gradient.
         */
        public void setStartColor( final Color c ) {
            // A null colour is stored as given and makes update fail when it calls equals on it.
            _startColor = c;
            update();
        }

        /**
         * Accessor for the end color for the background gradient.
         */
        public void setEndColor( final Color c ) {
            _endColor = c;
            update();
        }

        /**
         * Updates the background to swap between the two bracketing colors 
         * when the push button is pressed.
         */
        public void update() {
            boolean didChange = false;

            // While pressed the gradient is inverted; a release restores start to foreground and
            // end to background.
            if ( getButton().getModel().isPressed() ) {
                if ( !_endColor.equals( getForeground() ) ) {
                    setForeground( _endColor );
                    didChange = true;
                }
                if ( !_startColor.equals( getBackground() ) ) {
                    setBackground( _startColor );
                    didChange = true;
                }

            } else {
                if ( !_startColor.equals( getForeground() ) ) {
                    setForeground( _startColor );
                    didChange = true;
                }
                if ( !_endColor.equals( getBackground() ) ) {
                    setBackground( _endColor );
                    didChange = true;
                }
            }

            // Repaints only when a colour actually changed, because every rollover or armed change
            // in the model also calls update.
            if ( didChange ) {
                repaint();
            }
        }

        /**
         * The MOIconButton which is presented in the nav panel.
         */
        public MOIconButton getButton() {
            return _button;
        }
    }

    /**
     * Returns a MOGradientPanel instance which is used as a texture
     * or "stamp" over the entire control.
     */
    protected static MOGradientPanel createTextureGradientPanel() {
        MOGradientPanel gradPanel = new MOGradientPanel();

        gradPanel.setForeground( new Color( 252, 252, 252 ) );
        gradPanel.setBackground( new Color( 220, 220, 220 ) );
        gradPanel.setMirrored( true );

        return gradPanel;
    }

    /**
     * Used to add the default items to the UI.
     */
    protected void addDefaultComponents() {
        // Grid columns run 0 prev, 1 record id, 2 next; only the middle column has weightx 1.0 and
        // takes extra width.
        add( getBackgroundTextureStamp(), getRecordIdConstraints() );
        add( getPrevRecordButtonPanel(), getPrevButtonConstraints() );
        add( getNextRecordButtonPanel(), getNextButtonConstraints() );
    }

    /**
     * Accesses the gradient panel used as a stamp across the entire control.
     */
    protected MOGradientPanel getBackgroundTextureStamp() {
        if ( _texStamp == null ) {
            _texStamp = createTextureGradientPanel();
            _texStamp.setLayout( new BorderLayout() );
            _texStamp.setVisible( true );
            _texStamp.setOpaque( true );
            // The id label is built here, so the stamp holds the label and the stamp takes the
            // middle grid cell.
            _texStamp.add( getRecordIdLabel() );
        }
        return _texStamp;
    }

    /**
     * Provides constraints for the next button area.
     */
    protected Object getNextButtonConstraints() {
        final GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 2;
        gbc.gridy = 0;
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
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;

        return gbc;
    }

    /**
     * Accesses the NavPanel where the next record button will be presented.
     */
    protected NavPanel getNextRecordButtonPanel() {
        if ( _nextButtonPanel == null ) {
            _nextButtonPanel = new NavPanel();
            // A one pixel left gap separates the next button from the id area; the previous panel
            // uses a one pixel right gap.
            _nextButtonPanel.setBorder( new EmptyBorder( 0, 1, 0, 0 ) );
            final MOIconButton button = _nextButtonPanel.getButton();
            button.loadIconsForResourcePrefixAndType( "DarkNextRecIcon", "png", MOMCRecordNavControl.class );
            button.setToolTipText( uiRealm().localizer().localize( this, NEXT_RECORD_TOOLTIP ) );
        }

        return _nextButtonPanel;
    }

    /**
     * The next record MOIconButton which is presented in the nav panel.
     */
    protected MOIconButton getNextRecordIconButton() {
        return getNextRecordButtonPanel().getButton();
    }

    /**
     * Provides constraints for the previous button area.
     */
    protected Object getPrevButtonConstraints() {
        final GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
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
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;

        return gbc;
    }

    /**
     * Accesses the NavPanel where the previous record button will be presented.
     */
    protected NavPanel getPrevRecordButtonPanel() {
        if ( _prevButtonPanel == null ) {
            _prevButtonPanel = new NavPanel();
            _prevButtonPanel.setBorder( new EmptyBorder( 0, 0, 0, 1 ) );
            final MOIconButton button = _prevButtonPanel.getButton();
            button.loadIconsForResourcePrefixAndType( "DarkPrevRecIcon", "png", MOMCRecordNavControl.class );
            button.setToolTipText( uiRealm().localizer().localize( this, PREV_RECORD_TOOLTIP ) );
        }

        return _prevButtonPanel;
    }

    /**
     * The previous record MOIconButton which is presented in the nav panel.
     */
    protected MOIconButton getPrevRecordIconButton() {
        return getPrevRecordButtonPanel().getButton();
    }

    /**
     * Provides constraints for the record id region.
     */
    protected Object getRecordIdConstraints() {
        final GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        // A one pixel inset on each side shows the control's background as thin dividers between
        // the three cells.
        gbc.insets.left = 1;
        gbc.insets.bottom = 0;
        gbc.insets.right = 1;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;

        return gbc;
    }

    /**
     * Special subclass of JLabel to override the preferred size behavior
     * so that it will always size itself to have enough space for 6 cahracters in
     * the current font.
     */
    public static class _RecordIdLabel extends JLabel {
        private Dimension _prefSize;

        public _RecordIdLabel() {
            super();
        }

        public _RecordIdLabel(final String text) {
            super( text );
        }

        public void setFont(final Font f) {
            super.setFont( f );
            // The cached size depends on the font, so it is dropped and the layout invalidated.
            _prefSize = null;
            invalidate();
        }

        public Dimension getPreferredSize() {
            if ( _prefSize == null ) {
                _updatePreferredSize();
            }
            
            // A copy is returned so callers cannot change the cached size.
            return new Dimension( _prefSize );
        }

        private void _updatePreferredSize() {
            final String text = getText();
            // Measures six "X" characters and then restores the real text, so the width stays the
            // same whatever record number is shown.
            setText( "XXXXXX" );
            _prefSize = super.getPreferredSize();
            setText( text );
        }
    }

    private void _init(MOUIRealm uiRealm) {
        _realm = uiRealm;
        
        setLayout( new GridBagLayout() );
        setFocusable( false );
        // These colours and the border are defaults that configureStyle may replace when it runs
        // after the children are added.
        setForeground( new Color( 161, 161, 161 ) );
        setBackground( new Color( 204, 204, 204 ) );
        setBorder( new EmptyBorder( 1, 1, 1, 1 ) );

        addDefaultComponents();
        configureStyle();
    }

    private Rectangle _rectTemp = new Rectangle();
    private Dimension _sizeTemp = new Dimension();
}
