/*
 * Floating window that hosts a given membership panel as its content, with a localized title. Its
 * cancel action disposes the window. Focus goes to the project list unless the panel is showing
 * its message, and in that case the window takes focus itself. setBounds pulls the window back
 * inside its parent's area.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCFloatingPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JRootPane;

/**
 * A window for displaying project membership
 */
public class MOMCProjectMembershipWindow extends MOMCFloatingPanel
{
    /**
     * The title for the window
     */
    public static final String TITLE_TEXT = "Project Membership";

    /**
     * The action for the cancel button
     */
    private Action _cancelAction;

    /**
     * The panel containing the project list
     */
    private MOMCProjectMembershipPanel _membershipPanel;

    public MOMCProjectMembershipWindow
        (MOUIRealm uiRealm, JRootPane rootPane, 
         MOMCProjectMembershipPanel membershipPanel)
    {
        super(uiRealm, rootPane, null);
        _init(membershipPanel);
    }

    public MOMCProjectMembershipPanel getProjectMembershipPanel()
    {
        return _membershipPanel;
    }

    /**
     * Built on first use and the same instance is returned afterwards; performing it disposes this
     * window.
     */
    public Action getCancelAction()
    {
        if (_cancelAction == null) {
            _cancelAction = new AbstractAction() {
                    public void actionPerformed(ActionEvent ae) {
                        dispose();
                    }
                };
        }
        return _cancelAction;
    }

    public void requestFocus()
    {
        MOMCProjectMembershipPanel projPanel = getProjectMembershipPanel();
        if (!projPanel.isShowingMessage()) {
            projPanel.requestFocus();
        }
        else {
            // Just grab the focus
            super.requestFocus();
        }
    }

    public void setBounds(int x, int y, int w, int h)
    {
        Container parent = getParent();
        if (parent != null) {
            Dimension parentSize = parent.getSize();
            // Clamping is skipped while the parent has no size yet. For example, with a parent 800
            // wide, x = 700 and w = 200, x becomes 600, so the right edge sits at 800.
            if (parentSize.width > 0 && parentSize.height > 0) {
                if (x + w > parentSize.width)
                    x = parentSize.width - w;
                if (y + h > parentSize.height)
                    y = parentSize.height - h;
            }
        }
        super.setBounds(x, y, w, h);
    }

    private void _init(MOMCProjectMembershipPanel membershipPanel)
    {
        _membershipPanel = membershipPanel;
        // Focusable so that super.requestFocus has somewhere to put focus when the list is hidden.
        setFocusable(true);
        setContentComponent(_membershipPanel);
        setTitle(uiRealm().localizer().localize(this, TITLE_TEXT));
    }
}
