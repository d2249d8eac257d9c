/*
 * Shows a message panel as a sheet over a root pane and takes it down when any of the panel's
 * action buttons fires. Showing stores an optional cleanup task, swaps the root pane's default
 * button for the panel's first button and asks a lazily created sheet controller to present the
 * panel. One shared dismiss listener, attached to each action button when a panel is installed,
 * calls hideMessage. hideMessage hides the sheet, runs the cleanup task once and puts back the
 * earlier default button.
 */
package com.dalnefen.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;

public class MOMessagePanelController
    extends MOUIRealmOwner
{
    private Runnable _cleanup;
    private ActionListener _dismissAction;
    private JButton _lastDefaultButton;
    private MOMessagePanel _messagePanel;
    private MOSheetController _sheetController;

    public MOMessagePanelController(MOUIRealm uiRealm)
    {
        super(uiRealm);
        this._init();
        this.setMessagePanel(this.createMessagePanel());
    }

    public MOMessagePanelController(MOUIRealm uiRealm, MOMessagePanel panel)
    {
        super(uiRealm);
        this._init();
        this.setMessagePanel(panel);
    }

    /**
     * Copies the panel's action buttons into an AbstractButton array, and System.arraycopy throws
     * ArrayStoreException if any of them is not an AbstractButton. Having no panel yields an empty
     * array.
     */
    public AbstractButton[] getDismissButtons()
    {
        MOMessagePanel panel = this.getMessagePanel();
        if (panel != null)
        {
            JComponent[] buttons = panel.getActionButtons();
            AbstractButton[] retVal = new AbstractButton[buttons.length];
            System.arraycopy(buttons, 0, retVal, 0, retVal.length);
            return retVal;
        }
        else
            return new AbstractButton[0];
    }

    public boolean isShowingMessage()
    {
        return this.getSheetController().isPresentingSheet();
    }

    public void showMessageRelativeTo(JRootPane rootPane)
    {
        this.showMessageRelativeToWithCleanup(rootPane,null);
    }

    public void showMessageRelativeToWithCleanup(JRootPane rootPane,
                                                 Runnable cleanupTask)
    {
        try
        {
            this._cleanup = cleanupTask;
            // Remembered so that hideMessage can put it back. It is null when the root pane had no
            // default button, and then nothing is restored.
            this._lastDefaultButton = rootPane.getDefaultButton();

            MOMessagePanel panel = this.getMessagePanel();
            rootPane.setDefaultButton(panel.getDefaultActionButton());

            MOSheetController sc = this.getSheetController();
            sc.setRootPane(rootPane);
            sc.presentSheet(panel);
        }
        catch (MOInvalidStateException ivse)
        {
            ivse.printStackTrace();
        }
    }

    public void hideMessage()
    {
        this.getSheetController().hideSheet();

        // The cleanup runs once and is then cleared, so a second hideMessage does not repeat it.
        if (this._cleanup != null)
        {
            this._cleanup.run();
            this._cleanup = null;
        }

        if (this._lastDefaultButton != null)
        {
            // Uses the root pane that was handed to the sheet controller when the message was
            // shown.
            this.getSheetController().rootPane().setDefaultButton(this._lastDefaultButton);
            this._lastDefaultButton = null;
        }
    }

    public MOMessagePanel getMessagePanel()
    {
        return this._messagePanel;
    }

    public void setMessagePanel(MOMessagePanel panel)
    {
        // The old panel's buttons lose the listener first. Listeners go only on the buttons the
        // new panel holds at this moment, so buttons set on it later do not dismiss it.
        if (panel != this._messagePanel)
        {
            if (this._messagePanel != null)
                this.removeDismissPanelListenersFromButtons(this.getDismissButtons());

            this._messagePanel = panel;

            if (panel != null)
                this.addDismissListenersToButtons(this.getDismissButtons());
        }
    }

    public MOMessagePanel createMessagePanel()
    {
        return new MOMessagePanel();
    }

    protected void addDismissListenersToButtons(AbstractButton[] buttons)
    {
        for (int i = 0; i < buttons.length; ++i)
            buttons[i].addActionListener(this._dismissAction);
    }

    protected MOSheetController getSheetController()
    {
        if (this._sheetController == null)
            this._sheetController = new MOSheetController(this.uiRealm());

        return this._sheetController;
    }

    protected void removeDismissPanelListenersFromButtons(AbstractButton[] buttons)
    {
        for (int i = 0; i < buttons.length; ++i)
            buttons[i].removeActionListener(this._dismissAction);
    }

    /**
     * Uses one shared instance so that removeActionListener finds the same object that was added.
     */
    private class _DismissAction
        implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            MOMessagePanelController.this.hideMessage();
        }
    }

    /**
     * Must run before setMessagePanel in the constructors, because setMessagePanel attaches this
     * listener.
     */
    private void _init()
    {
        this._dismissAction = new _DismissAction();
    }
}
