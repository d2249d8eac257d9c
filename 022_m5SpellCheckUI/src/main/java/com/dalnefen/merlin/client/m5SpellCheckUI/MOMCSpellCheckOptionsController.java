package com.dalnefen.merlin.client.m5SpellCheckUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOSheetController;
import com.wintertree.ssce.SpellingSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JRootPane;

/**
 * MOMCSpellCheckOptionsController is used by MOMCSpellCheckPanel users to
 * show a UI the end user can use to set spelling session options.
 *
 */
public class MOMCSpellCheckOptionsController extends MOUIRealmOwner {
    /**
     * Constructor, passes realm to super, calls _init().
     */
    public MOMCSpellCheckOptionsController(MOUIRealm realm) {
        super(realm);
        _init();
    }

    /**
     * Gets options panel, creates and configures as needed.
     */
    public MOMCSpellCheckOptionsPanel getOptionsPanel() {
        if (_optionsPanel == null) {
            _optionsPanel = new MOMCSpellCheckOptionsPanel(uiRealm());

            // Listeners are attached only when the panel is first created, so each button gets
            // exactly one handler.
            _optionsPanel.getCancelButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    hideSpellCheckOptions();
                }
            });

            _optionsPanel.getOkButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // save current option states
                    getOptionsPanel().storeOptionsToSession(getCurrentSession());

                    hideSpellCheckOptions();
                }
            });
        }

        return _optionsPanel;
    }

    /**
     * Present sheet controlled by root pane.
     */
    public void presentSpellCheckOptions(JRootPane rootPane, SpellingSession session) {
        MOSheetController sController = getSheetController();

        // get default button, save
        _lastDefaultButton = rootPane.getDefaultButton();

        // set OK button to default
        rootPane.setDefaultButton((JButton) getOptionsPanel().getOkButton());

        // load options from session
        getOptionsPanel().loadOptionsFromSession(session);

        // If presenting fails, the OK button stays as the root pane's default button and the
        // current session is not set.
        try {
            sController.setRootPane(rootPane);
            sController.presentSheet(getOptionsPanel());

            // The session is recorded only after the sheet has been presented successfully.
            setCurrentSession(session);
        } catch (MOInvalidStateException ise) {
            ise.printStackTrace();
        }
    }

    /**
     * Hide sheet controlled by root pane.
     */
    public void hideSpellCheckOptions() {
        MOSheetController sController = getSheetController();

        sController.hideSheet();
        // Restores the default button saved by presentSpellCheckOptions, or null if none was
        // saved.
        sController.rootPane().setDefaultButton(_lastDefaultButton);

        // Clearing these references means a later OK press without a new present stores nothing
        // useful.
        setCurrentSession(null);
        _lastDefaultButton = null;
    }

    /**
     * Lazy getter for sheet controller.
     */
    protected MOSheetController getSheetController() {
        // The sheet controller is created once and reused across presentations.
        if (_sheetController == null) {
            _sheetController = new MOSheetController(uiRealm());
        }

        return _sheetController;
    }

    /**
     * Get the current session we are showing options for. May be null.
     */
    protected SpellingSession getCurrentSession() {
        return _curSession;
    }

    /**
     * Set the current session we are showing options for.
     */
    protected void setCurrentSession(SpellingSession session) {
        _curSession = session;
    }

    /**
     * Does nothing.
     */
    private void _init() {
        // do nothing
    }

    private JButton _lastDefaultButton;
    private MOMCSpellCheckOptionsPanel _optionsPanel;
    private MOSheetController _sheetController;
    private SpellingSession _curSession;
}
