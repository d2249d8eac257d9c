/*
 * Extends the Swing color chooser so its preview panel can be hidden and shown again. The chosen
 * preview component is kept in a field; hiding it installs an empty JPanel in the superclass, and
 * showing it again reinstalls the kept component.
 */
package com.dalnefen.views;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.colorchooser.ColorSelectionModel;

// ---------------------------------------------------------------------------
public class MOColorChooser extends JColorChooser
{
    public MOColorChooser ()
    {
        super(Color.white);
        _init();
    }

    public MOColorChooser (Color initialColor)
    {
        super(initialColor);
        _init();
    }

    public MOColorChooser (ColorSelectionModel model)
    {
        super(model);
        _init();
    }

    /** Indicates whether the chooser's preview panel is displayed
     */
    public boolean getShouldDisplayPreview ()
    {
        return _shouldDisplayPreview;
    }

    /** Controls whether the chooser's preview panel is displayed
     */
    public void setShouldDisplayPreview (boolean flag)
    {
        // The guard skips redundant installs, so passing the current value leaves the superclass
        // panel untouched.
        if ( flag != _shouldDisplayPreview )
        {
            _shouldDisplayPreview = flag;
            if ( _shouldDisplayPreview )
                super.setPreviewPanel(_previewPanel);
            else
                super.setPreviewPanel(new JPanel());
        }
    }

    /** Returns the preview panel for the receiver
     */
    public JComponent getPreviewPanel ()
    {
        // While the preview is hidden, this returns the empty placeholder JPanel held by the
        // superclass, not the stored panel.
        return _shouldDisplayPreview ? _previewPanel : super.getPreviewPanel();
    }

    /** Sets the preview panel for the receiver
     */
    public void setPreviewPanel (JComponent panel)
    {
        // The panel is stored even while the preview is hidden, so a later
        // setShouldDisplayPreview(true) can reinstall it.
        _previewPanel = panel;
        if ( getShouldDisplayPreview() )
            super.setPreviewPanel(panel);
    }
    
    private void _init ()
    {
        // Because _shouldDisplayPreview starts false, this call always passes the change check and
        // hands the superclass the still-null _previewPanel.
        setShouldDisplayPreview(true);
    }
    
    private JComponent   _previewPanel;
    private boolean      _shouldDisplayPreview;
}
