/*
 * Strip that shows thumbnail enhancements for one fetched record in the image editor. Setting a
 * MOMCThumbnailEnhancementManager creates an EnhancementPanel and hands it every enhancement from
 * that manager. The panel paints each enhancement behind itself and routes it to one of two
 * transparent rows, which paint it on top. Setting a record info passes it to the panel and moves
 * a field value listener from the old record to the new one, so field changes repaint the panel. A
 * manager must be set before a record info, because setRecordInfo uses the panel directly.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.client.views.MOMCObjectTypeThumbnailEnhancement;
import com.dalnefen.merlin.client.views.MOMCThumbnailBadgeEnhancement;
import com.dalnefen.merlin.client.views.MOMCThumbnailComponentInterface;
import com.dalnefen.merlin.client.views.MOMCThumbnailEnhancementInterface;
import com.dalnefen.merlin.client.views.MOMCThumbnailEnhancementManager;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.event.MOMCFieldValueAdapter;
import com.dalnefen.merlin.core.event.MOMCFieldValueEvent;
import com.dalnefen.views.MOAbstractBulkScrollModel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MOMCImageInfoPanel extends JPanel
{
   /**
    * Holds the record info that enhancements query, plus two rows placed side by side around its
    * center: the top row for north corner badges and the bottom row for everything else.
    */
   protected static class EnhancementPanel extends JPanel implements MOMCThumbnailComponentInterface
   {
      public EnhancementPanel()
      {
         super();

         // Do some basic setup.
         setBackground(null);
         setForeground(null);
         // Null colours make the panel use its parent's colours, and because it is opaque,
         // paintComponent fills with that inherited background.
         setOpaque(true);
         setLayout(null);

         // Set the size.
         setPreferredSize(new Dimension(320, THUMBCOMP_HEIGHT));
         // A minimum width of 0 lets the panel shrink sideways, and doLayout then clips the rows.
         setMinimumSize(new Dimension(0, THUMBCOMP_HEIGHT));

         // Create the child components.
         _bottomRowComp = new _ThumbnailComponent();
         _topRowComp = new _ThumbnailComponent();
         add(_topRowComp);
         add(_bottomRowComp);
      }

      public MOMCFetchedRecordInfo recordInfo()
      {
         return _recordInfo;
      }

      public void setRecordInfo(MOMCFetchedRecordInfo recInfo)
      {
         if (_recordInfo != recInfo)
         {
            _recordInfo = recInfo;

            // Colours are reset to null on each record change so they follow the parent again.
            setBackground(null);
            setForeground(null);
            repaint();
         }
      }

      public MOMCRenderableRecord renderableRecord()
      {
         // Get the renderable record from the record info.
         MOMCRenderableRecord retVal = null;
         MOMCFetchedRecordInfo recInfo = recordInfo();
         if (recInfo != null)
         {
            retVal = recInfo.getRenderable();
         }

         // Return the result.
         return retVal;
      }

      public MOMCRecordInterface record()
      {
         MOMCFetchedRecordInfo recInfo = recordInfo();
         if (recInfo != null) 
         {
            return recInfo.record();
         }
         return null;
      }

      public void addEnhancement(MOMCThumbnailEnhancementInterface enhancement)
      {
         // Get the right sub-component to add the enhancement to.
         // We have to ignore the object type enhancement here.
         if (enhancement instanceof MOMCObjectTypeThumbnailEnhancement)
         {
            return;
         }
         // The bottom row is the default, and only badges in the NORTH_EAST or NORTH_WEST corner
         // go to the top row. The enhancement is also kept in this panel's own list so it paints
         // behind as well.
         _ThumbnailComponent comp = _bottomRowComp;
         if (enhancement instanceof MOMCThumbnailBadgeEnhancement)
         {
            MOMCThumbnailBadgeEnhancement badgeEnhancement = (MOMCThumbnailBadgeEnhancement)enhancement;
            int corner = badgeEnhancement.getCorner();
            if ((corner == SwingConstants.NORTH_EAST) || (corner == SwingConstants.NORTH_WEST))
            {
               comp = _topRowComp;
            }
         }

         comp.addEnhancement(enhancement);

         _enhancements.add(enhancement);
      }

      public void removeEnhancement(MOMCThumbnailEnhancementInterface enhancement)
      {
         // Removal is tried on both rows because the caller does not say which row holds the
         // enhancement; removing from a list that lacks it changes nothing.
         _enhancements.remove(enhancement);
         _bottomRowComp.removeEnhancement(enhancement);
         _topRowComp.removeEnhancement(enhancement);
      }

      public void doLayout()
      {
         // Store the initial size.
         Dimension size = getSize();

         // Create a rectangle to represent our interior bounds.
         Insets insets = getInsets();
         Rectangle bounds = new Rectangle(insets.left, insets.top, 
                                          size.width - (insets.left + insets.right), 
                                          size.height - (insets.top + insets.bottom));

         // Place the top row to the left of the center.
         Dimension prefSize = _topRowComp.getPreferredSize();
         // The top row ends at the center and sits 3 pixels above the vertical middle, while the
         // bottom row starts at the center. For a 200 by 16 panel with no insets and 160 by 16
         // rows, the top row starts at x = 100 - 160 = -60 and is clipped to x 0, width 100, y -3.
         // The bottom row starts at x 100 and is cut to width 100 so it ends at 200.
         Rectangle b = new Rectangle(bounds.x + (bounds.width / 2) - prefSize.width,
                                     bounds.y + (bounds.height / 2) - (prefSize.height / 2) - 3, 
                                     prefSize.width, prefSize.height);
         if (b.x < 0)
         {
            b.width += b.x;
            b.x = 0;
         }
         _topRowComp.setBounds(b);

         // Place the bottom row to the right of the center.
         prefSize = _bottomRowComp.getPreferredSize();
         b = new Rectangle(bounds.x + (bounds.width / 2),
                                     bounds.y + (bounds.height / 2) - (prefSize.height / 2), 
                                     prefSize.width, prefSize.height);
         if ((b.x + b.width) > (bounds.x + bounds.width))
         {
            b.width = (bounds.x + bounds.width) - b.x;
         }
         _bottomRowComp.setBounds(b);
      }

      public void repaint()
      {
         // Drops repaint requests made while paintComponent runs, such as the one setBackground
         // issues, which would otherwise queue yet another paint.
         if (!_isPainting)
         {
            super.repaint();
         }
      }

      protected void paintComponent(Graphics g)
      {
         // Set before anything else so repaint calls during this pass are ignored.
         _isPainting = true;

         super.paintComponent(g);

         // The background is read before the enhancements paint and is set back afterwards, so any
         // change they make to it lasts only for this pass. The repaint that setBackground asks
         // for is swallowed by the _isPainting flag.
         boolean isOpaque = isOpaque();
         Color bg = null;
         if (isOpaque)
         {
            bg = getBackground();
            g.setColor(bg);
            g.fillRect(0, 0, getWidth(), getHeight());
         }

         Iterator enhancementIter = _enhancements.iterator();
         while (enhancementIter.hasNext())
         {
            MOMCThumbnailEnhancementInterface enhancement = (MOMCThumbnailEnhancementInterface)enhancementIter.next();
            enhancement.paintEnhancementBehindComponent(this, g);
         }

         if (isOpaque)
         {
            setBackground(bg);
         }

         _isPainting = false;
      }

      /**
       * Transparent row that forwards record queries to the enclosing panel and paints its own
       * enhancement list on top of itself, after the panel has painted the same enhancements
       * behind.
       */
      private class _ThumbnailComponent extends JPanel 
                                        implements MOMCThumbnailComponentInterface
      {
         public _ThumbnailComponent()
         {
            super();

            // Do some basic setup.
            setBackground(null);
            setForeground(null);

            setLayout(null);
            setOpaque(false);

            // Set the preferred size.
            setPreferredSize(new Dimension(160, THUMBCOMP_HEIGHT));
            setMinimumSize(new Dimension(0, THUMBCOMP_HEIGHT));
         }

         public MOMCRenderableRecord renderableRecord() 
         {
            return EnhancementPanel.this.renderableRecord();
         }

         public MOMCRecordInterface record() 
         {
            return EnhancementPanel.this.record();
         }

         public void addEnhancement(MOMCThumbnailEnhancementInterface enhancement)
         {
            _enhancements.add(enhancement);
         }

         public void removeEnhancement(MOMCThumbnailEnhancementInterface enhancement)
         {
            _enhancements.remove(enhancement);
         }

         protected void paintComponent(Graphics g)
         {
            super.paintComponent(g);

            Iterator enhancementIter = _enhancements.iterator();
            while (enhancementIter.hasNext())
            {
               MOMCThumbnailEnhancementInterface enhancement = (MOMCThumbnailEnhancementInterface)enhancementIter.next();
               enhancement.paintEnhancementOnTopOfComponent(this, g);
            }
         }

         private List _enhancements = new LinkedList();
      }

      /**
       * Builds constraints for column num of row 0, with the given top inset, centered and with no
       * weight.
       */
      protected Object getThumbCompConstraints(int num, int topInsets)
      {
         GridBagConstraints gbc = new GridBagConstraints();
         gbc.gridx = num;
         gbc.gridy = 0;
         gbc.gridwidth = 1;
         gbc.gridheight = 1;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         gbc.insets.top = topInsets;
         gbc.insets.left = 0;
         gbc.insets.right = 0;
         gbc.insets.bottom = 0;
         gbc.ipadx = 0;
         gbc.ipady = 0;
         gbc.anchor = GridBagConstraints.CENTER;
         gbc.weightx = 0;
         gbc.weighty = 0;

         return gbc;
      }

      /**
       * True only while EnhancementPanel.paintComponent runs; read by repaint.
       */
      private boolean _isPainting;
      public static final int THUMBCOMP_HEIGHT = 16;
      /**
       * Every enhancement the panel accepted, painted behind it; each row also keeps its own list
       * for painting on top.
       */
      private List _enhancements = new LinkedList();
      private _ThumbnailComponent _bottomRowComp;
      private _ThumbnailComponent _topRowComp;
      private MOMCFetchedRecordInfo _recordInfo;
   }

   /**
    * Repaints the enhancement panel when one field of the current record changes or all fields
    * update, so the enhancements show the new values. If no panel exists, nothing happens.
    */
   private class _FieldValueListener extends MOMCFieldValueAdapter
   {
      public void allFieldsDidUpdate(MOMCFieldValueEvent e)
      {
         repaintPanel();
      }

      public void fieldValueChanged(MOMCFieldValueEvent e)
      {
         repaintPanel();
      }

      private void repaintPanel()
      {
         EnhancementPanel panel = MOMCImageInfoPanel.this.getEnhancementPanel();
         if (panel != null)
         {
            panel.repaint();
         }
      }
   }

   public MOMCImageInfoPanel()
   {
      super();

      _init();
   }

   public MOMCThumbnailEnhancementManager getThumbnailEnhancementManager()
   {
      return _enhancementMgr;
   }

   public void setThumbnailEnhancementManager(MOMCThumbnailEnhancementManager mgr)
   {
      // Replacing the manager throws away the old panel and its enhancements and builds a new
      // panel from the new manager, while null leaves no panel. The current record info is not
      // passed to the new panel here.
      if (_enhancementMgr != mgr)
      {
         if (_enhancementMgr != null)
         {
            // Remove the current things.
            remove(_enhancementPanel);
            _enhancementPanel = null;
         }

         _enhancementMgr = mgr;

         if (mgr != null)
         {
            // Create the enhancement panel.
            _enhancementPanel = new EnhancementPanel();
            add(_enhancementPanel, getEnhancementPanelConstraints());

            // Add the manager's enhancements.
            MOMCThumbnailEnhancementInterface[] enhancements = mgr.thumbnailEnhancements();
            for (int i=0; i < enhancements.length; i++)
            {
               _enhancementPanel.addEnhancement(enhancements[i]);
            }
         }
      }
   }

   public MOMCFetchedRecordInfo getRecordInfo()
   {
      return _recInfo;
   }

   public void setRecordInfo(MOMCFetchedRecordInfo recInfo)
   {
      if (recInfo != _recInfo)
      {
         // Passing the info already shown does nothing. Otherwise the listener leaves the old
         // record before the new one is stored, so this panel listens only to the record it shows.
         if (_recInfo != null) 
         {
            _recInfo.record().removeFieldValueListener(_fieldValueListener);
         }

         _recInfo = recInfo;

         _enhancementPanel.setRecordInfo(recInfo);

         if (recInfo != null) 
         {
            recInfo.record().addFieldValueListener(_fieldValueListener);
         }
      }
   }

   protected void configureStyle()
   {
      try
      {
         // Registers with the "panel.imageview" style; a lookup failure is printed and the panel
         // keeps its defaults.
         MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.imageview");
         style.addComponent(this);
      }
      catch (MOStyleException se)
      {
         se.printStackTrace();
      }
   }

   protected EnhancementPanel getEnhancementPanel()
   {
      return _enhancementPanel;
   }

   /**
    * The enhancement panel takes cell 0,0, stretches horizontally and gets the spare width through
    * weightx 1.
    */
   protected Object getEnhancementPanelConstraints()
   {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets.top = 0;
      gbc.insets.left = 0;
      gbc.insets.right = 0;
      gbc.insets.bottom = 0;
      gbc.ipadx = 0;
      gbc.ipady = 0;
      gbc.anchor = GridBagConstraints.LINE_START;
      gbc.weightx = 1;
      gbc.weighty = 0;

      return gbc;
   }

   protected void paintComponent(Graphics g)
   {
      super.paintComponent(g);
   }

   private void _init()
   {
      // We don't need focus here.
      setFocusable(false);

      // Set up our layout manager.
      setLayout(new GridBagLayout());

      // Set a minimum size.
      setMinimumSize(new Dimension(16, 16));

      // Do some styling stuff.
      configureStyle();
   }
   
   private MOAbstractBulkScrollModel _model;
   private MOMCFetchedRecordInfo _recInfo;
   private EnhancementPanel _enhancementPanel;
   private MOMCThumbnailEnhancementManager _enhancementMgr;
   /**
    * One instance is created and reused for every record, so the listener removed from the old
    * record is the same one that was added to it.
    */
   private _FieldValueListener _fieldValueListener = new _FieldValueListener();
}
