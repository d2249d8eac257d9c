/*
 * Form panel with one prompted text field for the term to delete and an OK button labelled Delete,
 * built on the shared taxonomy form panel. The prompt is the constructor's argument, or the
 * default when that is null. It is localized when a UI realm exists, and its prompt panel is made
 * once and kept.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MOUIRealm;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

public class MOMCTaxonomyRemoveTermPanel extends MOMCTaxonomyFormPanel
{
    /**
     * Default prompt, and the text sent to the localizer when no custom prompt was given.
     */
    public static final String REMOVE_TERM_PROMPT_TEXT = "Enter the term to be deleted:";

    private String _removePrompt;
    private PromptPanel _removePromptPanel;

    public MOMCTaxonomyRemoveTermPanel( MOUIRealm uiRealm )
    {
        super( uiRealm );

        _init( null );
    }

    public MOMCTaxonomyRemoveTermPanel( MOUIRealm uiRealm, String removePrompt )
    {
        super( uiRealm );

        _init( removePrompt );
    }

    public String getOldTermPromptText()
    {
        if ( _removePrompt != null )
        {
            return _removePrompt;
        }

        return REMOVE_TERM_PROMPT_TEXT;
    }

    public JTextComponent getOldTermField()
    {
        return getOldTermPromptPanel().getField();
    }

    /**
     * Sends focus to the old-term field rather than to the panel.
     */
    public void requestFocus()
    {
        getOldTermField().requestFocus();
    }

    protected PromptPanel getOldTermPromptPanel()
    {
        if ( _removePromptPanel == null )
        {
            String promptText = getOldTermPromptText();
            MOUIRealm uiRealm = uiRealm();

            // Without a UI realm the prompt is shown unlocalized.
            if ( uiRealm != null )
            {
                promptText = uiRealm.localizer().localize( this, promptText );
            }

            _removePromptPanel = createPromptPanel( promptText );
        }

        return _removePromptPanel;
    }

    protected void addDefaultComponents()
    {
        // The prompt panel is passed position 0 before the base class adds its OK and Cancel
        // buttons.
        addPromptPanel( getOldTermPromptPanel(), 0 );

        // Call super class to add OK/Cancel buttons
        super.addDefaultComponents();
    }

    protected AbstractButton createOkButton()
    {
        // Gives the base class's OK button the label Delete.
        return createButton( "Delete" );
    }

    private void _init( String removePrompt )
    {
        _removePrompt = removePrompt;
    }
}
