/*
 * Form panel with two prompted text fields, one for the term to replace and one for its
 * replacement, and an OK button labelled Replace. Each prompt is taken from the constructor or
 * falls back to a default constant. Each is localized when a UI realm exists, and its prompt panel
 * is made once on first use. Focus requests go to the replacement field, and addDefaultComponents
 * gives each prompt panel an explicit position.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MOUIRealm;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

public class MOMCTaxonomyReplaceTermPanel extends MOMCTaxonomyFormPanel
{
    public static final String REPLACE_THIS_TERM_PROMPT_TEXT = "Enter the term to be replaced:";

    public static final String REPLACE_WITH_TERM_PROMPT_TEXT = "Enter the replacement term:";

    /**
     * Custom prompt for the replacement field; null means REPLACE_WITH_TERM_PROMPT_TEXT is used.
     */
    private String _replacementPromptText;
    /**
     * Created once by getOldTermPromptPanel and reused, so the field returned by getOldTermField
     * is always the same one.
     */
    private PromptPanel _replaceWhatTermPromptPanel;
    /**
     * Custom prompt for the field holding the term to replace; null means
     * REPLACE_THIS_TERM_PROMPT_TEXT is used.
     */
    private String _replaceWhatPromptText;
    private PromptPanel _replaceWithTermPromptPanel;

    public MOMCTaxonomyReplaceTermPanel( MOUIRealm uiRealm )
    {
        super( uiRealm );

        _init( null, null );
    }

    public MOMCTaxonomyReplaceTermPanel( MOUIRealm uiRealm, String replaceWhatPromptText, String replacementPromptText )
    {
        super( uiRealm );

        _init( replaceWhatPromptText, replacementPromptText );
    }

    public String getOldTermPromptText()
    {
        if ( _replaceWhatPromptText != null )
        {
            return _replaceWhatPromptText;
        }

        return REPLACE_THIS_TERM_PROMPT_TEXT;
    }

    public String getNewTermPromptText()
    {
        if ( _replacementPromptText != null )
        {
            return _replacementPromptText;
        }

        return REPLACE_WITH_TERM_PROMPT_TEXT;
    }

    public JTextComponent getNewTermField()
    {
        return getNewTermPromptPanel().getField();
    }

    public JTextComponent getOldTermField()
    {
        return getOldTermPromptPanel().getField();
    }

    public void requestFocus()
    {
        // Focus goes to the new-term field; the form controller fills the old-term field from the
        // picker selection.
        getNewTermField().requestFocus();
    }

    protected PromptPanel getNewTermPromptPanel()
    {
        if ( _replaceWithTermPromptPanel == null )
        {
            String promptText = getNewTermPromptText();
            MOUIRealm uiRealm = uiRealm();

            // Without a UI realm the prompt is shown unlocalized.
            if ( uiRealm != null )
            {
                promptText = uiRealm.localizer().localize( this, promptText );
            }

            _replaceWithTermPromptPanel = createPromptPanel( promptText );
        }

        return _replaceWithTermPromptPanel;
    }

    protected PromptPanel getOldTermPromptPanel()
    {
        if ( _replaceWhatTermPromptPanel == null )
        {
            String promptText = getOldTermPromptText();
            MOUIRealm uiRealm = uiRealm();

            // Same rule as the new-term prompt: text is localized only when a UI realm is present.
            if ( uiRealm != null )
            {
                promptText = uiRealm.localizer().localize( this, promptText );
            }

            _replaceWhatTermPromptPanel = createPromptPanel( promptText );
        }

        return _replaceWhatTermPromptPanel;
    }

    protected void addDefaultComponents()
    {
        // Positions are passed explicitly, 1 for the new term and 0 for the old term, before the
        // base class adds its buttons.
        addPromptPanel( getNewTermPromptPanel(), 1 );
        addPromptPanel( getOldTermPromptPanel(), 0 );
        
        // Call super class to add OK/Cancel buttons
        super.addDefaultComponents();
    }

    protected AbstractButton createOkButton()
    {
        // Gives the base class's OK button the label Replace.
        return createButton( "Replace" );
    }

    /**
     * A null argument keeps the matching default prompt.
     */
    private void _init( String replaceWhatPromptText, String replacementPromptText )
    {
        _replaceWhatPromptText = replaceWhatPromptText;
        _replacementPromptText = replacementPromptText;
    }
}
