/*
 * Lays out a record sheet with a sequence control, a cropped thumbnail, a caption, a production
 * fields editor and a row holding an Output and a Cancel button. The constructor hands the given
 * fields panel to _init, which sets _initialized and only then adds the components. Because
 * addDefaultComponents is guarded by that flag, any earlier call to it does nothing. The editor
 * view wraps the fields panel, and the parameter field resource getter and setter reach it through
 * that view. The thumbnail is cropped with the crop box of the record currently shown.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.m5AncillaryRecordData.MOMCAbstractAncillaryRecordDataPanel;
import com.dalnefen.merlin.client.m5AncillaryRecordData.MOMCAbstractCroppedThumbnail;
import com.dalnefen.merlin.client.m5AncillaryRecordData.MOMCAncillaryDataEditorPanel;
import com.dalnefen.merlin.client.outputui.MOMCAbstractProductionTargetFieldsPanel;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCCropBoxInterface;
import com.dalnefen.views.MOButtonPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;

class MOMCProductionTargetInfoPanel extends MOMCAbstractAncillaryRecordDataPanel {

    /**
     * Both labels are keys passed to the localizer with this panel, not shown as they are.
     */
    public static final String CANCEL_TEXT    = "Cancel";
    public static final String OUTPUT_TEXT    = "Output";

    public MOMCProductionTargetInfoPanel( MOUIRealm uiRealm, MOMCConnectionInterface connection, MOMCAbstractProductionTargetFieldsPanel fieldsPanel ) {
        super( uiRealm, connection );
        _init( fieldsPanel );
    }

    public MOMCProductionDataFieldResources[] getParameterFieldResources() {
        return getFieldsPanel().getParameterFieldResources();
    }

    public void setParameterFieldResources( MOMCProductionDataFieldResources[] resources ) {
        getFieldsPanel().setParameterFieldResources( resources );
    }

    /**
     * The returned view crops with the current record's crop box; see
     * _ProductionTargetCroppedThumbnail.
     */
    public MOMCAbstractCroppedThumbnail createThumbnailView() {
        return new _ProductionTargetCroppedThumbnail( uiRealm(), connection() );
    }

    /**
     * Reads _fieldsPanel, so if it runs before _init has stored the panel, the editor is built
     * with a null fields panel.
     */
    public JComponent createAncillaryRecordDataEditorView() {
        return new ProductionTargetEditorPanel( uiRealm(), _fieldsPanel );
    }

    /**
     * The cancel button is the superclass's done button, which gets its "Cancel" label from the
     * createDoneButton override below.
     */
    public AbstractButton getCancelButton() {
        return getDoneButton();
    }

    /**
     * Built once on first call. It reuses createDoneButton, so it starts with the Cancel label and
     * is then relabelled Output.
     */
    public AbstractButton getOutputButton() {
        if ( _outputButton == null ) {
            _outputButton = createDoneButton();
            _outputButton.setText( uiRealm().localizer().localize( this, OUTPUT_TEXT ) );
        }
        return _outputButton;
    }

    public JButton createDoneButton() {
        JButton retVal = new JButton( uiRealm().localizer().localize( this, CANCEL_TEXT ) );
        return retVal;
    }

    /**
     * Enforces a 580 by 520 minimum only when no explicit preferred size was set; for example, 400
     * by 600 from the superclass becomes 580 by 600.
     */
    public Dimension getPreferredSize() {
        Dimension retVal = super.getPreferredSize();
        if ( !isPreferredSizeSet() ) {
            Dimension minPrefSize = new Dimension( 580, 520 );
            if ( retVal.width < minPrefSize.width ) {
                retVal.width = minPrefSize.width;
            }
            if ( retVal.height < minPrefSize.height ) {
                retVal.height = minPrefSize.height;
            }
        }
        return retVal;
    }

    /**
     * Focus goes to the editor view, which chooses between the fields panel and its default
     * target.
     */
    public void requestFocus() {
        getProductionTargetEditorPanel().requestFocus();
    }

    /**
     * An editor whose detail area is exactly the supplied fields panel and which has no add/remove
     * control.
     */
    protected static class ProductionTargetEditorPanel extends MOMCAncillaryDataEditorPanel {

        public ProductionTargetEditorPanel( MOUIRealm uiRealm, MOMCAbstractProductionTargetFieldsPanel fieldsPanel ) {
            super( uiRealm );
            _fieldsPanel = fieldsPanel;
            // Set before addDefaultComponents so the guarded override below actually lays out;
            // calls made before this point are skipped.
            _initialized = true;
            addDefaultComponents();
        }

        /**
         * Returning null supplies no add/remove component for this editor.
         */
        public JComponent createAncillaryDataAddRemovePanel() {
            return null;
        }

        public JComponent createDetailPanel() {
            return _fieldsPanel;
        }

        /**
         * The cast holds because createDetailPanel returns the
         * MOMCAbstractProductionTargetFieldsPanel given to the constructor.
         */
        public MOMCAbstractProductionTargetFieldsPanel getFieldsPanel() {
            return (MOMCAbstractProductionTargetFieldsPanel) getDetailPanel();
        }

        /**
         * A single cell at the origin with no insets or padding, filling both directions with full
         * weight so the fields panel takes all spare space.
         */
        protected GridBagConstraints getDetailPanelConstraints() {
            GridBagConstraints gbc = new GridBagConstraints();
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
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            return gbc;
        }

        /**
         * The fields panel takes focus only when it holds parameter field resources; with none
         * loaded, the editor's own default focus handling is used.
         */
        public void requestFocus() {
            if ( getFieldsPanel().getParameterFieldResources() != null ) {
                getFieldsPanel().requestFocus();
            } else {
                super.requestFocus();
            }
        }

        protected void addDefaultComponents() {
            if ( _initialized ) {
                super.addDefaultComponents();
            }
        }

        private     MOMCAbstractProductionTargetFieldsPanel     _fieldsPanel;
        private     boolean                                     _initialized;

    }

    /**
     * Built once. Output comes before Cancel, and the panel has a null background and cannot take
     * focus.
     */
    protected JComponent getButtonPanel() {
        if ( _buttonPanel == null ) {
            _buttonPanel = new MOButtonPanel( new JComponent[] { getOutputButton(), getCancelButton() } );
            _buttonPanel.setBackground( null );
            _buttonPanel.setFocusable( false );
        }
        return _buttonPanel;
    }

    /**
     * Reached through the editor view rather than the _fieldsPanel field, so it returns whatever
     * panel the editor actually holds as its detail panel.
     */
    protected MOMCAbstractProductionTargetFieldsPanel getFieldsPanel() {
        return getProductionTargetEditorPanel().getFieldsPanel();
    }

    protected ProductionTargetEditorPanel getProductionTargetEditorPanel() {
        return (ProductionTargetEditorPanel) getAncillaryDataEditorView();
    }

    /**
     * Starts from the done button constraints, then uses column 2, no fill, no vertical weight and
     * a west anchor.
     */
    protected GridBagConstraints getOutputButtonConstraints() {
        GridBagConstraints gbc = super.getDoneButtonConstraints();
        gbc.gridx = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        return gbc;
    }

    /**
     * Adds the components in a fixed order with their own constraints, then invalidates so the
     * next layout pass places them.
     */
    protected void addDefaultComponents() {
        if ( _initialized ) {
            add( getSequenceControl(), getSequenceControlConstraints() );
            add( getThumbnailView(), getThumbnailConstraints() );
            add( getCaptionView(), getCaptionConstraints() );
            add( getAncillaryDataEditorView(), getAncillaryDataEditorViewConstraints() );
            add( getButtonPanel(), getButtonPanelConstraints() );
            invalidate();
        }
    }

    /**
     * The button panel takes the done button's constraints but sits in column 2 and stretches
     * horizontally.
     */
    protected GridBagConstraints getButtonPanelConstraints() {
        GridBagConstraints gbc = super.getDoneButtonConstraints();
        gbc.gridx = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        return gbc;
    }

    private static class _ProductionTargetCroppedThumbnail extends MOMCAbstractCroppedThumbnail {

        public _ProductionTargetCroppedThumbnail( MOUIRealm uiRealm, MOMCConnectionInterface connection ) {
            super( uiRealm, connection );
        }

        /**
         * With no record info, or if the crop box lookup throws, cropBox stays null and the
         * two-argument getCroppedImage receives null; a failure is also printed and posted as an
         * error notification.
         */
        public BufferedImage getCroppedImage( BufferedImage uncroppedImage ) {
            MOMCCropBoxInterface    cropBox = null;
            MOMCFetchedRecordInfo   recInfo = getRecordInfo();
            if ( recInfo != null ) {
                try {
                    cropBox = recInfo.record().getCropManager().getCropBox();
                } catch ( Exception e ) {
                    e.printStackTrace();
                    MOUIRealm uiRealm = uiRealm();
                    MONotificationManager.postGeneralErrorNotification( uiRealm, uiRealm, e.getMessage() );
                }
            }
            return getCroppedImage( uncroppedImage, cropBox );
        }

    }

    /**
     * Stores the panel before setting the flag, so the layout, which creates the editor view from
     * _fieldsPanel, sees a non-null panel.
     */
    private void _init( MOMCAbstractProductionTargetFieldsPanel fieldsPanel ) {
        _fieldsPanel = fieldsPanel;
        _initialized = true;
        addDefaultComponents();
    }

    private     JButton                                     _outputButton;
    private     MOMCAbstractProductionTargetFieldsPanel     _fieldsPanel;
    private     MOButtonPanel                               _buttonPanel;
    private     boolean                                     _initialized;

}
