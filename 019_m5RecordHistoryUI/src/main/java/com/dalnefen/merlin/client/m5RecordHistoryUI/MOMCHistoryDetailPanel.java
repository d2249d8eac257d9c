/*
 * Shows the publication info panel above the output info panel in a linear layout, with a thin
 * divider line between them. The divider is present only while both panels are set, and each
 * setter adds or removes it to keep that true. The order of children is therefore publication,
 * then divider, then output. The visibility of both panels follows the display flag, both when the
 * flag changes and when a panel is installed.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.merlin.client.views.MOMCRoundedCornerAccentPanel;
import com.dalnefen.views.MODiscreteLineBorder;
import com.dalnefen.views.MOLinearLayoutManager;
import com.dalnefen.views.MOViewConstants;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class MOMCHistoryDetailPanel extends MOMCRoundedCornerAccentPanel {

  public MOMCHistoryDetailPanel()  {
    _init();
  }

  public boolean shouldDisplayContents()  {
    return _shouldDisplayContents;
  }

  /**
   * Only an actual change has any effect, and because the flag starts true, an early call with
   * true does nothing.
   */
  public void setShouldDisplayContents(boolean flag)  {
    if( _shouldDisplayContents != flag )  {
      _shouldDisplayContents = flag;
      Component comp = getPublicationInfoPanel();
      if( comp != null )  {
        comp.setVisible(flag);
      }
      comp = getOutputInfoPanel();
      if( comp != null )  {
        comp.setVisible(flag);
      }
      repaint();
    }
  }

  public MOMCPublicationInfoPanel getPublicationInfoPanel()  {
    return _pubInfoPanel;
  }

  /**
   * The divider goes in only when an output panel already exists. The divider is inserted at index
   * 0 and then the panel at index 0, which pushes the divider to index 1. The result is
   * publication, divider, output.
   */
  public void setPublicationInfoPanel(MOMCPublicationInfoPanel panel)  {
    if( panel != _pubInfoPanel )  {
      if( _pubInfoPanel != null )  {
        if( getOutputInfoPanel() != null )  {
          remove( getDividerPanel() );
        }
        remove(_pubInfoPanel);
      }
      _pubInfoPanel = panel;
      if( panel != null )  {
        // The publication panel gets 8 pixels of padding on every side; the output panel below
        // gets none on top.
        panel.setBorder(new EmptyBorder(BORDER_PADDING, BORDER_PADDING, BORDER_PADDING, BORDER_PADDING));
        if( getOutputInfoPanel() != null )  {
          add( getDividerPanel(), 0 );
        }
        add(panel, 0);
        panel.setVisible(shouldDisplayContents());
      }
      invalidate();
      revalidate();
    }
  }

  public MOMCOutputInfoPanel getOutputInfoPanel()  {
    return _outputInfoPanel;
  }

  /**
   * Appends at the end, with the divider first when a publication panel exists, which keeps the
   * divider between the two panels. Removing the output panel also removes the divider.
   */
  public void setOutputInfoPanel(MOMCOutputInfoPanel panel)  {
    if( panel != _outputInfoPanel )  {
      if( _outputInfoPanel != null )  {
        remove(getDividerPanel());
        remove(_outputInfoPanel);
      }
      _outputInfoPanel = panel;
      if( panel != null )  {
        panel.setBorder(new EmptyBorder(0, BORDER_PADDING, BORDER_PADDING, BORDER_PADDING));
        if( getPublicationInfoPanel() != null )  {
          add( getDividerPanel() );
        }
        add( panel );
        panel.setVisible(shouldDisplayContents());
      }
      invalidate();
      revalidate();
    }
  }

  public Color getDividerColor()  {
    return _dividerColor;
  }

  /**
   * Builds the divider if it does not exist yet, then replaces the border on its line panel, which
   * is the divider's only child, with one in the new color.
   */
  public void setDividerColor(Color c)  {
    if( _dividerColor == null || !_dividerColor.equals(c) )  {
      _dividerColor = c;
      JPanel dividerPanel = getDividerPanel();
      JComponent linePanel = (JComponent)(dividerPanel.getComponent(0));
      linePanel.setBorder(
        new MODiscreteLineBorder(c, 1.0F, 8));
    }
  }

  /**
   * Registers this panel with the shared style for the given path; on a style error the trace is
   * printed and nothing else changes.
   */
  public void configureStyle()  {
    try {
      MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(
        "panel.reorderableitem.addremove.historyDetail");
      style.addComponent(this);
    }
    catch( MOStyleException se )  {
      se.printStackTrace();
    }
  }

  /**
   * Wraps the line panel in a padded holder, created once and reused by both setters.
   */
  protected JPanel getDividerPanel()  {
    if( _dividerPanel == null )  {
      JPanel linePanel = new JPanel();
      linePanel.setFocusable(false);
      linePanel.setBackground(null);
      linePanel.setBorder(new MODiscreteLineBorder(getDividerColor(),
        1.0F, 8));

      JPanel parentPanel = new JPanel();
      parentPanel.setFocusable(false);
      parentPanel.setBackground(null);
      parentPanel.setBorder(new EmptyBorder(0, BORDER_PADDING, 0, BORDER_PADDING));
      parentPanel.setLayout(new BorderLayout());
      parentPanel.add(linePanel);

      // Height is BORDER_PADDING / 2, which is 4 pixels. Maximum equals preferred, so the layout
      // cannot make the divider taller.
      Dimension size =
        new Dimension(MOViewConstants.DEFAULT_MAX_SIZE.width, BORDER_PADDING/2);
      parentPanel.setPreferredSize(size);
      parentPanel.setMaximumSize(size);
      _dividerPanel = parentPanel;
    }
    return _dividerPanel;
  }

  private void _init()  {
    setFocusable(false);
    setOpaque(true);
    setPreferredSize(new Dimension(360, 295));
    setLayout(new MOLinearLayoutManager());
  }

  /**
   * Dark gray with alpha 64 out of 255, so the divider line is translucent.
   */
  private Color _dividerColor = new Color(64, 64, 64, 64);

  private JPanel _dividerPanel;
  private MOMCOutputInfoPanel _outputInfoPanel;
  private MOMCPublicationInfoPanel _pubInfoPanel;
  private boolean _shouldDisplayContents = true;

  public static final int BORDER_PADDING = 8;
}

//
// End of MOMCHistoryDetailPanel.java
//
