/*
 * Swing container that holds two child panels, a fields panel and a value-match panel, in one row
 * of two columns with no gaps. Each setter swaps the child in its slot and revalidates the layout.
 * The fields panel is always inserted at index 0 and the value-match panel is appended, so the
 * fields panel stays on the left whichever is set first. The container itself is not focusable and
 * passes focus requests on to the fields panel.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class MOMCColorCodeAssignmentPanel extends JPanel 
{
    public MOMCColorCodeAssignmentPanel()
    {
        super();
        _init();
    }
    
    public JPanel getFieldsPanel()
    {
        return _fieldsPanel;
    }
    
    public void setFieldsPanel(JPanel panel)
    {
        // The identity check makes setting the same panel again a no-op, and passing null just
        // empties the slot.
        if (panel != _fieldsPanel)
        {
            if (_fieldsPanel != null)
                remove(_fieldsPanel);
            _fieldsPanel = panel;
            // Index 0 keeps the fields panel in the left column even when the value-match panel
            // was added earlier.
            if (panel != null)
                add(panel, 0);
            // invalidate marks the layout stale and revalidate queues a new layout pass, so the
            // swap shows without waiting for a resize.
            this.invalidate();
            this.revalidate();
        }
    }
    
    public JPanel getValueMatchPanel()
    {
        return _valueMatchPanel;
    }
    
    public void setValueMatchPanel(JPanel panel)
    {
        if (panel != _valueMatchPanel)
        {
            if (_valueMatchPanel != null)
                remove(_valueMatchPanel);
            _valueMatchPanel = panel;
            // Appending puts the value-match panel after the fields panel, in the right column.
            if (panel != null)
                add(panel, getComponentCount());
            this.invalidate();
            this.revalidate();
        }
    }
    
    /**
     * Does nothing when no fields panel is set.
     */
    public void requestFocus()
    {
        Component comp = this.getFieldsPanel();
        if (comp != null)
            comp.requestFocus();
    }
    
    protected LayoutManager createLayout()
    {
        // With the row count fixed at 1, GridLayout derives the column count from the number of
        // children, so a single child fills the whole width and two children get equal halves.
        GridLayout retVal = new GridLayout(1,2);
        retVal.setHgap(0);
        retVal.setVgap(0);
        return retVal;
    }
    
    protected Object getFieldsPanelConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 4;
        gbc.insets.bottom = 0;
        gbc.insets.right = 2;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        return gbc;
    }
    
    protected Object getValueMatchPanelConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 2;
        gbc.insets.bottom = 0;
        gbc.insets.right = 4;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        return gbc;
    }

    ////////////////////////////////////////////////////////////////////////
    // Private methods
    ////////////////////////////////////////////////////////////////////////
    private void _init()
    {
        setOpaque(true);
        // A null background is inherited from the parent, while setOpaque(true) still makes the
        // panel paint it.
        setBackground(null);
        setFocusable(false);
        setLayout(createLayout());
        // A fixed preferred size overrides the size the layout would compute from the children.
        setPreferredSize(new Dimension(400,228));
    }
    
    private JPanel _fieldsPanel;   // comes from MOMCColorCodeAssignmentController.getColorCodeFieldView
    private JPanel _valueMatchPanel; // comes from MOMCColorCodeAssignmentController.getValueMatchView

}
