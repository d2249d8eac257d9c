/*
 * Holds one tabbed pane that fills a border-layout panel, with one tab per taxonomy picker panel,
 * added and removed by tab title. The tabbed pane is created on first use and added during
 * construction, so tabs can be managed as soon as the view exists.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.views.keyphrase.MOKeyPhrasePickerPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MOMCTaxonomyPreferencesView extends JPanel
{ // MOMCTaxonomyPreferencesView
   
   private JTabbedPane _tabbedPane;

   public MOMCTaxonomyPreferencesView()
   {
      super();
      _init();
   }

   public void addEditorTab( String tabName, MOKeyPhrasePickerPanel editorPanel )
   {
      getTabbedPane().addTab( tabName, editorPanel );
   }
   
   public void removeEditorTab( String tabName )
   {
		JTabbedPane tabPanel = getTabbedPane();
		// indexOfTab returns the first tab with that title, or -1 when none matches, so an unknown
		// name removes nothing.
		int index = tabPanel.indexOfTab( tabName );
		if ( index >= 0 )
		{
			tabPanel.remove( index );
		}
   }

   public JTabbedPane getTabbedPane()
   {
	   if ( _tabbedPane == null )
	   {
		   _tabbedPane = new JTabbedPane();
	   }

	   return _tabbedPane;
   }
    
    // --- Protected and private methods ---

    protected void addDefaultComponents()
    {
        // Added without a constraint under BorderLayout, so it goes in the center and fills the
        // panel.
        add( getTabbedPane() );
    }

    protected Object getFieldConstraints()
    {
        // Builds constraints for cell 0,0 that stretch horizontally and take all extra space in
        // both directions, with no insets or padding.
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

        gbc.anchor = GridBagConstraints.CENTER;

        gbc.weightx = 1.0;
        gbc.weighty = 1.0;

        return gbc;
    }

    private void _init()
    {
        setLayout( new BorderLayout() );
        // The panel itself takes no focus; focus stays with components inside the tabs.
        setFocusable( false );

        addDefaultComponents();
    }
   
} // MOMCTaxonomyPreferencesView
