package com.dalnefen.merlin.client.views;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;

import java.awt.event.KeyEvent;
import java.io.InputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * MOMCRemoveKeywordPanel is used for removing keywords from the keyword list
 * and removing the specified keyword from assets.
 */
public class MOMCRemoveKeywordPanel extends MOMCKeywordPanel {
    private JButton _removeButton;

    public MOMCRemoveKeywordPanel(final MOUIRealm realm) {
        super( realm );
        _init();
    }

    public InputStream getPanelResource() {
        return getClass().getResourceAsStream( "RemoveKeywordPanel.gui_xml" );
    }

    /**
   * Accesses the remove button.  Used as default button for this panel.
   * @return the button used to commit edits to the keyword and start removal
   */
    public AbstractButton removeButton() {
        return _removeButton;
    }

    /**
     * Setup default bindings for this type of panel.
     */
    public void configureKeyBindings() {
        super.configureKeyBindings();
        final int mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        final String removeCommand = "removeButton";

        // The R key with no modifiers, as well as Enter, triggers the remove button when focus is
        // anywhere inside this panel.
        getInputMap( mapType ).put( KeyStroke.getKeyStroke( KeyEvent.VK_R, 0 ), removeCommand );
        getInputMap( mapType ).put( KeyStroke.getKeyStroke( '\n', 0 ), removeCommand );

        // removeButton() is only set once reanmiatePanelFromStream has run, so this binding relies
        // on the panel having been built first.
        getActionMap().put( removeCommand, getClickActionForButton( removeButton() ) );
    }

    /**
     * Animates the appearance of this panel as specified by the design tool
     * resource stream.
     * @param resourceStream the design tool resource stream containing specifics
     * about how the panel was designed for presentation.
     */
    protected JComponent reanmiatePanelFromStream(final InputStream resourceStream) {
        final JPanel panel = (JPanel)super.reanmiatePanelFromStream( resourceStream );

        // The name must match the component name in RemoveKeywordPanel.gui_xml, otherwise the
        // lookup returns nothing.
        _removeButton = (JButton)DialogResource.getComponentByName( panel, "_removeButton" );

        return panel;
    }

    private void _init() {
    }
}
