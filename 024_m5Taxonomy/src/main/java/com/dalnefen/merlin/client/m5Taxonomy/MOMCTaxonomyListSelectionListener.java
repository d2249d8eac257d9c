package com.dalnefen.merlin.client.m5Taxonomy;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * When the user selects an item in the picker list, items under the selected prefix are loaded
 * from the data source.
 */
public class MOMCTaxonomyListSelectionListener implements ListSelectionListener
{
   private MOMCTaxonomyKeyPhraseDataSource _dataSource;


   public MOMCTaxonomyListSelectionListener(MOMCTaxonomyKeyPhraseDataSource dataSource)
   {
      _dataSource = dataSource;
   }


   public MOMCTaxonomyKeyPhraseDataSource getDataSource()
   {
      return _dataSource;
   }


   public void valueChanged(ListSelectionEvent event)
   {
      taxonomySelectionChanged(event);
   }


   protected void taxonomySelectionChanged(ListSelectionEvent event)
   {
      String kpStr = null;

      JList list = (JList)event.getSource();

      // Don't respond to programmatic selection change events
      if (!list.hasFocus()) return;

      // Get the selected item.
      Object selection = list.getSelectedValue();
      if (selection != null) {
         kpStr = selection.toString();
      }

      // If its null, then the dataSource, if there is one, is already a 'root'.
      if (kpStr != null && getDataSource() != null) {
         getDataSource().loadItemsWithPrefix(kpStr);
      }
   }
}
