package com.dalnefen.merlin.client.imagetools;

import com.dalnefen.merlin.client.views.MOMCToolbar;
import com.dalnefen.views.MOTrimPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;

/**
 * Panel with the toolbar on the left and an auxiliary view, a zoom panel by default, on the right,
 * in one GridBagLayout row.
 */
public class MOMCImageEditorToolbarPanel extends MOTrimPanel
{
  private MOMCToolbar _toolbar;
  private JComponent _auxPanel;

  public MOMCImageEditorToolbarPanel()
  {
    _init();
  }

  /**
   * Factory hook used by _init; a subclass may return another toolbar.
   */
  public MOMCToolbar createToolbar()
  {
    return new MOMCImageEditorToolbar();
  }

  public MOMCToolbar getToolbar()
  {
    return _toolbar;
  }

  public void setToolbar(MOMCToolbar toolbar)
  {
    // Setting the same toolbar again does nothing, so the layout is not rebuilt.
    if (toolbar != _toolbar) {
      if (_toolbar != null) {
        remove(_toolbar);
      }

      _toolbar = toolbar;

      if (toolbar != null) {
        add(toolbar, getToolbarConstraints());
      }

      invalidate();
      revalidate();
    }
  }

  public MOMCZoomPanel getZoomPanel()
  {
    JComponent auxView = getAuxiliaryControls();

    // Returns null when the auxiliary view was replaced by something that is not a zoom panel, or
    // set to null.
    if (MOMCZoomPanel.class.isInstance(auxView)) {
      return (MOMCZoomPanel)auxView;
    }
    else {
      return null;
    }
  }


  public JComponent createAuxiliaryView()
  {
    return new MOMCZoomPanel();
  }

  public JComponent getAuxiliaryControls()
  {
    return _auxPanel;
  }

  public void setAuxiliaryControls(JComponent panel)
  {
    if (panel != _auxPanel) {
      // Detach the old auxiliary view, if attached
      if (_auxPanel != null) {
        remove(_auxPanel);
      }

      _auxPanel = panel;

      // Attach the new auxiliary view, if not null
      if (panel != null) {
        add(panel, getAuxiliaryConstraints());
      }

      invalidate();
      revalidate();
    }
  }

  /**
   * Returns the constraints used when adding the auxiliary view to the panel.
   */
  protected Object getAuxiliaryConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.top = 0;
    gbc.insets.left = 4;
    gbc.insets.right = 4;
    gbc.insets.bottom = 0;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_END;
    // Weight 1 against the toolbar's 10 gives this view about 1/11 of any extra width.
    gbc.weightx = 1;
    gbc.weighty = 0;

    return gbc;
  }

  /**
   * Returns the constraints used when adding the toolbar to the panel.
   * Returns the gridbag constraints to be used by the GridBagLayout when adding to this panel.
   * @return An object of type GridBagConstraints.
   */
  protected Object getToolbarConstraints()
  {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.top = 2;
    gbc.insets.left = 4;
    gbc.insets.right = 4;
    gbc.insets.bottom = 2;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    // Weight 10 against 1 gives the toolbar about 10/11 of any extra width.
    gbc.weightx = 10;
    gbc.weighty = 0;
    return gbc;
  }


  private void _init()
  {
    setOpaque(true);
    setLayout(new GridBagLayout());

    // The layout has to be set before these adds, because the constraints are GridBagConstraints.
    setToolbar(createToolbar());
    setAuxiliaryControls(createAuxiliaryView());
  }
}
