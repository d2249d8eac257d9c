package com.dalnefen.merlin.client.views;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOAutoCompleteComboBox;

import java.io.InputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * MOMCReplaceKeywordPanel is used for removing keywords from the keyword list
 * and replacing the specified keyword with another from assets.
 */
public class MOMCReplaceKeywordPanel extends MOMCKeywordPanel {

    private JButton _replaceButton;
    private MOAutoCompleteComboBox _keywordToReplaceComboBox;

    public MOMCReplaceKeywordPanel(final MOUIRealm realm) {
        super( realm );
        _init();
    }

    public InputStream getPanelResource() {
        return getClass().getResourceAsStream( "ReplaceKeywordPanel.gui_xml" );
    }

    /**
     * Accesses the combo box used for selecting the keyword to replace.
     */
    public JComboBox keywordToReplaceField() {
        return _keywordToReplaceComboBox;
    }

    /**
     * Accesses the replace button.  Used as the default for this panel.
     */
    public AbstractButton replaceButton() {
        return _replaceButton;
    }

    /**
     * Requests focus to the keyword to replace field.
     */
    public void requestFocus() {
        // Focus goes to the keyword-to-replace combo box instead of the panel itself; this fails
        // if the panel has not been built yet.
        keywordToReplaceField().requestFocus();
    }

    /**
     * Setup default bindings for this type of panel.
     */
    public void configureKeyBindings() {
        super.configureKeyBindings();
        final int mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        final String replaceCommand = "replaceButton";

        // Only Enter is bound here, unlike the remove panel, which also binds R, since the combo
        // box takes typed text.
        getInputMap( mapType ).put( KeyStroke.getKeyStroke( '\n', 0 ), replaceCommand );

        getActionMap().put( replaceCommand, getClickActionForButton( replaceButton() ) );
    }

    /**
     * Animates the appearance of this panel as specified by the design tool
     * resource stream.
     * @param resourceStream the design tool resource stream containing specifics
     * about how the panel was designed for presentation.
     */
    protected JComponent reanmiatePanelFromStream(final InputStream resourceStream) {
        final JPanel panel = (JPanel)super.reanmiatePanelFromStream(resourceStream);

        _replaceButton = (JButton) DialogResource.getComponentByName(panel, "_replaceButton");

        // The cast requires the component named in ReplaceKeywordPanel.gui_xml to be an
        // MOAutoCompleteComboBox.
        _keywordToReplaceComboBox = (MOAutoCompleteComboBox) DialogResource.getComponentByName( panel, "_keywordToReplaceComboBox" );
        // Only keywords from the list can be chosen as the one to replace, and free text is
        // rejected.
        _keywordToReplaceComboBox.setShouldAllowCustomValues( false );

        return panel;
    }

    private void _init() {
    }
}
