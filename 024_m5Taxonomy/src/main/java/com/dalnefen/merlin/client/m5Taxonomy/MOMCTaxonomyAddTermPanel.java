/*
 * Builds a form panel whose first row is a text field for a new taxonomy term, with an OK button
 * labelled Add. The row's label is the caller's prompt or, when none is given,
 * NEW_TERM_PROMPT_TEXT. The prompt row is built lazily and localized through the UI realm when one
 * is present.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MOUIRealm;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

// Prompt for and edit a new term to be added to a Taxonomy
public class MOMCTaxonomyAddTermPanel extends MOMCTaxonomyFormPanel {
    public static final String NEW_TERM_PROMPT_TEXT = "Enter the new taxonomy term:";


    public MOMCTaxonomyAddTermPanel(MOUIRealm uiRealm) {
        super(uiRealm);
        _init(null);
    }

    public MOMCTaxonomyAddTermPanel(MOUIRealm uiRealm, String promptText) {
        super(uiRealm);
        _init(promptText);
    }

    public String getPromptText() {
        if (_promptText != null)
            return _promptText;
        else
            return NEW_TERM_PROMPT_TEXT;
    }

    public JTextComponent getNewTermField() {
        return getNewTermPromptPanel().getField();
    }

    // javax.swing.JComponent
    public void requestFocus() {
        // Focus goes to the term field rather than to the panel itself.
        getNewTermField().requestFocus();
    }

    protected MOMCTaxonomyFormPanel.PromptPanel getNewTermPromptPanel() {
        // The panel is built once, so the prompt is read and localized only on the first call.
        // Without a UI realm the raw prompt text is used.
        if (_newTermPromptPanel == null) {
            // Use localized prompt string...
            String promptText = getPromptText();
            MOUIRealm uiRealm = uiRealm();
            if (uiRealm != null) {
                promptText = uiRealm.localizer().localize(this, promptText);
            }
            _newTermPromptPanel = createPromptPanel(promptText);
        }
        return _newTermPromptPanel;
    }

    protected void addDefaultComponents() {
        // Index 0 puts the term prompt ahead of the components the superclass adds afterwards.
        addPromptPanel(getNewTermPromptPanel(), 0);
        super.addDefaultComponents();
    }

    protected AbstractButton createOkButton() {
        return createButton("Add");
    }

    private void _init(String promptText) {
        _promptText = promptText;
    }

    private PromptPanel _newTermPromptPanel;
    private String _promptText;
}
