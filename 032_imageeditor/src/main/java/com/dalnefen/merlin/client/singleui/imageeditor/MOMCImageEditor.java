/*
 * Image editor view that adds an image info panel beneath the editor and a queue of one-shot paint
 * callbacks. The constructor installs a default MOMCImageInfoPanel through setImageInfoView, which
 * places it in grid bag column 1, row 2, and the tool and secondary control constraints are moved
 * to row 2, spanning two rows. Tasks queued with addPaintTask run after the next paint and are
 * then dropped.
 */
package com.dalnefen.merlin.client.singleui.imageeditor;

import com.dalnefen.merlin.client.imagetools.MOMCImageEditorView;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MOMCImageEditor extends MOMCImageEditorView
{

   public MOMCImageEditor()
   {
      super();

      _init();
   }

   public MOMCImageInfoPanel getImageInfoView()
   {
      return _imageInfoView;
   }

   /**
    * Swapping removes the old panel before adding the new one at the same grid cell. Passing the
    * current view does nothing, and passing null only removes the panel. invalidate and revalidate
    * make the container lay out again with its changed children.
    */
   public void setImageInfoView(MOMCImageInfoPanel infoView)
   {
      if (infoView != _imageInfoView)
      {
         // Remove the old view, if needed.
         if (_imageInfoView != null)
         {
            remove(_imageInfoView);
         }

         _imageInfoView = infoView;

         // If there's an info view, add it.
         if (infoView != null)
         {
            add(infoView, getImageInfoViewConstraints());
         }

         this.invalidate();
         this.revalidate();
      }
   }

   public void addPaintTask(Runnable task)
   {
      _paintTasks.add(task);
   }

   public void paint(Graphics g)
   {
      super.paint(g);

      if (_paintTasks.size() > 0) 
      {
         // Iterating over a copy keeps the loop steady if a task queues another task. Each task
         // that runs is removed from the head, which matches because the copy keeps the list
         // order, so a task queued during the loop waits for the next paint.
         Iterator iter = new ArrayList(_paintTasks).iterator();
         while (iter.hasNext()) 
         {
         Runnable task = (Runnable)iter.next();
            task.run();
            _paintTasks.remove(0);
         }
      }
   }

   protected Object getImageInfoViewConstraints()
   {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 2;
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
      gbc.weightx = 10;
      gbc.weighty = 0;

      return gbc;
   }

   protected void configureStyle()
   {
      // White is set first, so the editor still has a background if the style lookup throws.
      setBackground(Color.white);

      try
      {
         MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.imageview");
         style.addComponent(this);
      }
      catch (MOStyleException se)
      {
         se.printStackTrace();
      }
   }

   protected Object getSecondaryControlsConstraints() 
   { 
      // Takes the superclass constraints and moves them to row 2, two rows tall, the row the info
      // view also starts in.
      GridBagConstraints gbc = (GridBagConstraints)super.getSecondaryControlsConstraints();
      gbc.gridy = 2;
      gbc.gridheight = 2;
      return gbc; 
   }

   protected Object getToolControlsConstraints() 
   { 
      GridBagConstraints gbc = (GridBagConstraints)super.getToolControlsConstraints(); 
      gbc.gridy = 2;
      gbc.gridheight = 2;
      return gbc; 
   }

   private void _init()
   {
      setImageInfoView(new MOMCImageInfoPanel());
   }

   private List _paintTasks = new ArrayList();
   private MOMCImageInfoPanel _imageInfoView;
}
