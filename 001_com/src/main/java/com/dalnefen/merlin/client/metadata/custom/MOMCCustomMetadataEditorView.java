/*
 * Builds a Swing editing view that shows a custom metadata editor tree in a styled scroll pane,
 * under a header made of an optional top panel and a row of column titles lined up with the tree's
 * columns. The editor tree, its scroll pane and the header panel are each created on first request
 * and cached. Construction stores the connection and then installs the scroll pane, which in turn
 * creates the tree from the realm and connection. The column header row places its labels from the
 * tree's column bounds and listens to the tree for "width" changes, so it lays itself out again
 * after the tree's columns move. A nested header panel stacks the optional top panel above the
 * column titles in a grid-bag layout.
 */
package com.dalnefen.merlin.client.metadata.custom;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCMetadataResponderMessageConstants;
import com.dalnefen.merlin.client.views.MOMCAbstractAddRemoveView;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.MODiscreteLineBorder;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Custom Metadata Editor Panel view.
 * 
 */
public class MOMCCustomMetadataEditorView extends MOMCAbstractAddRemoveView
    implements MOMCMetadataResponderMessageConstants
  {
    //	Constants
    ///////////////////////
    
    /** Key for proper tool tip to display on the add button. */
    public static final String ADD_GROUP_TOOLTIP = "Add group";
    
    /** Key for proper tool tip to display on the remove button. */
    public static final String REMOVE_GROUP_TOOLTIP = "Remove group";
    
    /** Key for proper header title for Display Name column. */
    public static final String DISPLAY_NAME_TITLE = "Display Name";
    
    /** Key for proper header title for Database Field column. */
    public static final String DB_FIELD_TITLE = "Field";
    
    /** Key for proper header title for Visibility column. */
    public static final String VISIBILITY_FIELD_TITLE = "Visible Fields";
    
  
    //	Attributes
    ////////////////////

    /** Connection used by the editor. */
    private MOMCConnectionInterface _connection;
    
    /** Custom Metadata editor tree. */
    private MOMCCustomMetadataEditorTree _editor;
    
    /** Custom Metadata editor scroll pane. */
    private JScrollPane _editorScrollPane;
    
    /** Panel for editor tree column headers. */
    private JComponent _headerPanel;

  
    //	Construction
    ///////////////////////
    
    /**
     * Creates new Custom Metadata Editor View.
     * 
     * @param uiRealm Current working context.
     * @param connection Connection used by the editor.
     */
    public MOMCCustomMetadataEditorView(MOUIRealm uiRealm, MOMCConnectionInterface connection)
      {
        // The superclass must be set up first: _init calls the inherited footerPanel() and
        // setEditorView(), and the lazily built tree reads uiRealm().
        super(uiRealm);
        _init(connection);
      } // -- MOMCCustomMetadataEditorView
    
    
    //  Query
    ///////////////////////
    
    /**
     * Returns connection used by the custom metadata editor.
     * 
     * @return Connection.
     */
    public MOMCConnectionInterface connection()
      {
        return _connection;
      } // -- connection
    
    
    /**
     * Return MetaData Editor view. Method is available for programmatic
     * editing of metadata configuration.
     * 
     * @return MOMCCustomMetadataEditorTree for MO Custom MetaData configuration
     */
    public MOMCCustomMetadataEditorTree customMetadataEditor()
      {
        // The tree is built once and reused. It needs connection() to be set, which _init does
        // before anything asks for the editor.
        if (_editor == null)
          {
            _editor = new MOMCCustomMetadataEditorTree(uiRealm(), connection());
          } // Fi
        
        return _editor;
      } // -- customMetadataEditor
    
    
    /**
     * Returns scroll pane for custom metadata tree panel.
     * 
     * @return Scroll pane containing the custom metadata tree.
     */
    public JScrollPane customMetadataScrollPane()
      {
        if (_editorScrollPane == null)
          {
            // Creating the scroll pane forces the editor tree into existence through
            // customMetadataEditor(). Both are then cached together for the life of the view.
            _editorScrollPane = new JScrollPane(customMetadataEditor());
            _editorScrollPane.setBorder(new MODiscreteLineBorder(new Color(0x80, 0x80, 0x80), 1.0f, 0x0A));
            // If the style path cannot be resolved, the exception is only printed. The scroll pane
            // is still cached and returned, without the style applied.
            final MOStyleInterface style; try {
            style = MOStyleManager.sharedStyleManager()
                                  .getStyleForPath("scrollpane.fieldprefs");
            style.addComponent(_editorScrollPane);
            } catch (MOStyleException se) {se.printStackTrace();}
          }
        return _editorScrollPane;
      } // -- customMetadataScrollPane
      
    
    /**
     * Gets current panel in top panel (a.k.a. "header" panel).
     * 
     * @return Current panel used as top panel; may be <b>null</b>
     */
    public JComponent getConfigurationSelectorPanel()
      {
        // The cast holds because headerPanel() builds a HeaderPanel. A subclass overriding
        // headerPanel() with another component type would make this throw ClassCastException.
        // Calling it also creates the header and the tree if they do not exist yet.
        final HeaderPanel header = (HeaderPanel) headerPanel();
        return header.getTopPanel();
      } // -- getConfigurationSelectorPanel
      
    
    /**
     * Sets the top panel (a.k.a. "header" panel).
     * 
     * @param panel Panel to set for top panel; can be <b>null</b>.
     */
    public void setConfigurationSelectorPanel(JComponent panel)
      {
        // Passing null removes any current top panel and leaves only the column titles in the
        // header.
        final HeaderPanel header = (HeaderPanel) headerPanel();
        header.setTopPanel(panel);
      } // -- setConfigurationSelectorPanel
    
    
    
    //  Overrides (MOMCAbstractAddRemoveView)
    //////////////////////////
    
    /* (non-Javadoc)
     * @see com.dalnefen.merlin.client.views.MOMCAbstractAddRemoveView#getAddButtonResponderAction()
     */
    public MOResponderAction getAddButtonResponderAction()
      {
        return null;
      } // -- getAddButtonResponderAction


    /* (non-Javadoc)
     * @see com.dalnefen.merlin.client.views.MOMCAbstractAddRemoveView#getAddButtonToolTip()
     */
    public String getAddButtonToolTip()
      {
        // Same text as ADD_GROUP_TOOLTIP.
        return "Add group";
      } // -- getAddButtonToolTip


    /* (non-Javadoc)
     * @see com.dalnefen.merlin.client.views.MOMCAbstractAddRemoveView#getRemoveButtonResponderAction()
     */
    public MOResponderAction getRemoveButtonResponderAction()
      {
        return null;
      } // -- getRemoveButtonResponderAction


    /* (non-Javadoc)
     * @see com.dalnefen.merlin.client.views.MOMCAbstractAddRemoveView#getRemoveButtonToolTip()
     */
    public String getRemoveButtonToolTip()
      {
        // Same text as REMOVE_GROUP_TOOLTIP.
        return "Remove group";
      } // -- getRemoveButtonToolTip


    /* (non-Javadoc)
     * @see com.dalnefen.merlin.client.views.MOMCAbstractAddRemoveView#getHeaderLabelText()
     */
    public String getHeaderLabelText()
      {
        return "Groups & Fields";
      } // -- getHeaderLabelText


    /** 
     * Returns column header panel for custom metadata tree editor panel.
     * 
     * @return Column header panel component; never is <b>null</b>.
     */
    public JComponent headerPanel()
      {
        if (_headerPanel == null)
          {
            // The three titles match DISPLAY_NAME_TITLE, DB_FIELD_TITLE and
            // VISIBILITY_FIELD_TITLE. ColumnHeaderPanel uses them as localizer keys, not as
            // display text. The column header gets the same tree instance the scroll pane shows,
            // so its labels line up with that tree.
            _headerPanel = new HeaderPanel(new ColumnHeaderPanel(
              uiRealm(),
              customMetadataEditor(), 
              "Display Name", 
              "Field", 
              "Visible Fields"));
          } // Fi
        return _headerPanel;
      } // -- headerPanel
      
      
    
    
    //    ColumnHeaderPanel    ////////////////
    protected static class ColumnHeaderPanel extends JPanel
      {
        /**
         * The realm is kept for uiRealm(). The tree is the source of the column bounds used in
         * doLayout and of the "width" events that trigger a new layout.
         */
        private MOUIRealm _realm;
        private JLabel _displayNameLabel;
        private JLabel _dbFieldLabel;
        private JLabel _visibilityLabel;
        private MOMCCustomMetadataEditorTree _editorTree;
        
        public ColumnHeaderPanel(
          final MOUIRealm uiRealm,
          final MOMCCustomMetadataEditorTree tree, 
          final String displayNameTitle,
          final String dbFieldTitle, 
          final String visibilityFieldTitle)
          {
            this._realm = uiRealm;
            this._editorTree = tree;
            
            //	Init labels
            //////////////////
            
            this._displayNameLabel = new JLabel();
            this._dbFieldLabel = new JLabel();
            this._visibilityLabel = new JLabel();
            // The labels use a bold version of the tree's own font, so the header text matches the
            // size and face of the rows below.
            final Font labelFont = tree.getFont().deriveFont(Font.BOLD);
            
            final JLabel label = this._displayNameLabel;
            label.setFocusable(false);
            label.setFont(labelFont);
            // The title labels are disabled on purpose. This makes them paint in the
            // look-and-feel's disabled (dimmed) colour, and together with setFocusable(false) they
            // stay passive.
            label.setEnabled(false);
            // The localized title is lower-cased for display. For example, a localized "Display
            // Name" shows as "display name".
            label.setText(uiRealm.localizer().localize(this, displayNameTitle).toLowerCase());
            
            JLabel column = this._dbFieldLabel;
            column.setFocusable(false);
            column.setFont(labelFont);
            column.setEnabled(false);
            column.setText(uiRealm.localizer().localize(this, dbFieldTitle).toLowerCase());
            
            // The visibility column gets no text. It shows only the icon set below, with the
            // localized title as its tooltip.
            column = this._visibilityLabel;
            column.setFocusable(false);
            column.setToolTipText(uiRealm.localizer().localize(this, visibilityFieldTitle));
  
            // The style is applied before the labels are added and before the background is
            // cleared.
            configureStyle();
            
            this.add(this._displayNameLabel);
            this.add(this._dbFieldLabel);
            this.add(this._visibilityLabel);
            
            this.setFocusable(false);
            // A null background makes the panel take its parent's background.
            this.setBackground(null);
            // The default icon is loaded as a class-relative resource named DarkEyeIcon.png in
            // this class's package.
            this.setVisibilityIcon(this.createDefaultVisibilityIcon());
            
            // The listener lets the header follow the tree's column widths. Without it, the labels
            // would keep their old positions after a resize.
            this._propListener = new _PropertyListener();
            this._editorTree.addPropertyChangeListener(this._propListener);
          } // -- Constructor
          
        
        public MOUIRealm uiRealm()
          {
            return this._realm;
          } // -- uiRealm
          
          
        public MOMCCustomMetadataEditorTree getEditorTree()
          {
            return this._editorTree;
          }
          
          
        public javax.swing.JLabel getDisplayNameLabel()
          {
            return this._displayNameLabel;
          } // -- getDisplayNameLabel
          
          
        public javax.swing.JLabel getFieldNameLabel()
          {
            return this._dbFieldLabel;
          } // -- getFieldNameLabel
          
          
        public javax.swing.JLabel getVisibilityLabel()
          {
            return this._visibilityLabel;
          } // -- getVisibilityLabel
          
          
        public Icon getVisibilityIcon()
          {
            return this._visibilityLabel.getIcon();
          } // -- getVisibilityIcon
          
          
        public void setVisibilityIcon(Icon icon)
          {
            this._visibilityLabel.setIcon(icon);
          } // -- setVisibilityIcon
          
          
        /**
         * This override places every label directly and ignores the panel's layout manager.
         * Horizontal positions come from the tree's column bounds (or a fixed offset), and each
         * label is centred vertically in the area inside the insets.
         */
        public void doLayout()
          {
            final MOMCCustomMetadataEditorTree tree = this.getEditorTree();
            final Dimension size = this.getSize();
            final Insets insets = this.getInsets();
            final Rectangle interior = new Rectangle(
              insets.left,
              insets.top,
              size.width - (insets.left + insets.right),
              size.height - (insets.top + insets.bottom));
              
            JComponent comp;
            
              //    Visibility column
              ////////////////////////
              
            comp = this.getVisibilityLabel();
            if (comp != null)
              {
                final Rectangle b = tree.getVisibilityColumnBounds();
                final Dimension prefSize = comp.getPreferredSize();
                
                // The icon label is centred inside the visibility column. For example, with the
                // column at x=300 and width 40, and a preferred width of 16, x becomes 300 + 20 -
                // 8 = 312.
                b.x += (b.width / 2) - (prefSize.width / 2);
                // Vertical centring: an interior at top 0 with height 20 and a label height of 16
                // gives y = 0 + (10 - 8) = 2.
                b.y = interior.y + ((interior.height / 2) - (prefSize.height / 2));
                b.width = prefSize.width;
                b.height = prefSize.height;
                comp.setBounds(b);
              } // Fi
              
              
              //    Field name column
              ////////////////////////
              
            comp = this.getFieldNameLabel();
            if (comp != null)
              {
                final Rectangle b = tree.getDatabaseFieldColumnBounds();
                final Dimension prefSize = comp.getPreferredSize();
                
                // The field label keeps the column's x and width, so it spans the whole database
                // field column. Only its y and height are set from the label.
                b.y = interior.y + ((interior.height / 2) - (prefSize.height / 2));
                b.height = prefSize.height;
                comp.setBounds(b);
              } // Fi
              
            
              //    Display name column
              ///////////////////////////
              
            comp = this.getDisplayNameLabel();
            if (comp != null)
              {
                // The display name label does not follow a tree column. It sits at a fixed x of 40
                // with its preferred width.
                final Rectangle b = new Rectangle(40, 0, 0, 0);
                final Dimension prefSize = comp.getPreferredSize();
                
                b.y = interior.y + ((interior.height / 2) - (prefSize.height / 2));
                b.width = prefSize.width;
                b.height = prefSize.height;
                comp.setBounds(b);
              } // Fi
              
          } // -- doLayout
          
          
        public Dimension getPreferredSize()
          {
            // The preferred width is the sum of the child widths and the height is the tallest
            // child, each plus the insets. For example, labels of 80x14, 40x14 and 16x16 with zero
            // insets give 136x16.
            final Dimension retVal = new Dimension(0, 0);
            final Component[] comps = this.getComponents();
            
            for (int i = 0; i < comps.length; ++i)
              {
                final Dimension size = comps[i].getPreferredSize();
                if (size.height > retVal.height)
                  retVal.height = size.height;
                
                retVal.width += size.width;
              } // For i
              
            final Insets insets = this.getInsets();
            
            retVal.width += insets.left + insets.right;
            retVal.height += insets.top + insets.bottom;
            
            return retVal;
          } // -- getPreferredSize
          
          
        public Dimension getMinimumSize()
          {
            // Making the minimum equal to the preferred size stops layouts from squeezing the
            // header below the space the labels need.
            return this.getPreferredSize();
          } // -- getMinimumSize
          
          
        protected void configureStyle()
          {
            final MOStyleInterface style; try {
              style = MOStyleManager.sharedStyleManager()
                                    .getStyleForPath("panel.metadata.prefs.header");
              style.addComponent(this);
            } catch (MOStyleException se) {se.printStackTrace();}
          } // -- configureStyle
          
          
        protected Icon createDefaultVisibilityIcon()
          {
            return new ImageIcon(this.getClass().getResource("DarkEyeIcon.png"));
          } // -- createDefaultVisibilityIcon
            
          
        private class _PropertyListener implements PropertyChangeListener
          {
            public void propertyChange(final PropertyChangeEvent pe)
              {
                final String prop = pe.getPropertyName();
                
                // Every property change other than "width" is ignored.
                if (prop.equals("width"))
                  {
                    // The re-layout is posted to a later pass of the event queue instead of
                    // running inside the tree's property-change notification.
                    SwingUtilities.invokeLater(new Runnable()
                      {
                        public void run()
                          {
                            // invalidate() marks this panel's layout as stale. revalidate() then
                            // queues a layout pass, which ends up calling doLayout() with the
                            // tree's current column bounds.
                            ColumnHeaderPanel.this.invalidate();
                            ColumnHeaderPanel.this.revalidate();
                          } // -- run
                      });
                  } // Fi
              } // -- propertyChange
          } // End class _PropertyListener
       
        private _PropertyListener _propListener;
      }
      
      
    
    //    HeaderPanel    ///////////////////////
    protected class HeaderPanel extends JPanel
      {
        /**
         * The column header is fixed at construction. The top panel is optional and can be swapped
         * through setTopPanel().
         */
        private ColumnHeaderPanel _columnHeader;
        private JComponent _topPanel;
        
        public HeaderPanel(final ColumnHeaderPanel columnHeader)
          {
            this.setFocusable(false);
            // The grid-bag layout places children by row: the top panel in row 0 and the column
            // header in row 4. The top panel therefore always appears above the titles, whatever
            // order the two are added in.
            this.setLayout(new GridBagLayout());
            this.setBorder(new EmptyBorder(0x0C, 0x00, 0x00, 0x00));
            
            this._columnHeader = columnHeader;
            this.add(columnHeader, this._getColumnHeaderConstraints());
            
            //  Load style
            final MOStyleInterface style; try {
              // As elsewhere in this view, a failed style lookup is only printed, and the panel
              // works without the style.
              style = MOStyleManager.sharedStyleManager().getStyleForPath("panel");
              style.addComponent(this);
            } catch (MOStyleException se) {se.printStackTrace();}
          } // -- Constructor
          
          
        public ColumnHeaderPanel getColumnHeaderPanel()
          {
            return this._columnHeader;
          } // -- getColumnHeaderPanel
          
          
        public JComponent getTopPanel()
          {
            return this._topPanel;
          } // -- getTopPanel
          
          
        public void setTopPanel(JComponent panel)
          {
            // The identity check skips the remove and re-add when the same panel is set again.
            // Otherwise the old panel is removed first, so at most one top panel is ever present
            // in row 0.
            if (panel != this._topPanel)
              {
                if (this._topPanel != null)
                  {
                    this.remove(this._topPanel);
                  } // Fi
                this._topPanel = panel;
                
                if (panel != null)
                  {
                    this.add(panel, this._getConstraintsForRow(0));
                  } // Fi
              } // Fi
          } // -- setTopPanel
          
          
        /**
         * Helper method that will return the 
         * GridBagConstraints for the column headers.
         * 
         * @return Column header constraints.
         */
        private Object _getColumnHeaderConstraints()
          {
            final GridBagConstraints gbc = new GridBagConstraints();
            
            gbc.gridx = 0;
            // Row 4 keeps the column titles below row 0, where the top panel goes. Empty grid-bag
            // rows in between take no space.
            gbc.gridy = 4;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets.top = 0x04;
            gbc.insets.left = 0x00;
            gbc.insets.bottom = 0x00;
            gbc.insets.right = 0x00;
            gbc.ipadx = 0x00;
            gbc.ipady = 0x00;
            gbc.anchor = GridBagConstraints.WEST;
            // Horizontal fill with full x-weight stretches the column header across the whole
            // header width.
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
           
            return gbc;
          } // -- _getColumnHeaderConstraints
          
          
        private Object _getConstraintsForRow(final int row)
          {
            final GridBagConstraints gbc = new GridBagConstraints();
            
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            
            gbc.insets.top = 0x00;
            // The top panel is indented 35 on the left. The column header has no left inset.
            gbc.insets.left = 35;
            gbc.insets.bottom = 0x00;
            gbc.insets.right = 0x00;
            
            gbc.ipadx = 0x00;
            gbc.ipady = 0x00;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
           
            return gbc;
          } // -- _getConstraintsForRow
      } // End class HeaderPanel
    
  
    //    configureHeaderPanel    ///////////////
    /**
     * {@inheritDoc}<p>
     * 
     * This implementation makes the panel non-opaque.
     */
    protected void configureHeaderPanel(JComponent panel)
      {
        // Making the header non-opaque lets the parent's background show through.
        panel.setOpaque(false);
      } // -- configureHeaderPanel


    /* (non-Javadoc)
     * @see com.dalnefen.merlin.client.views.MOMCAbstractAddRemoveView#configureFooterPanel(javax.swing.JComponent)
     */
    protected void configureFooterPanel(JComponent panel)
      {
        panel.setOpaque(false);
      } // -- configureFooterPanel

    
    //	Helpers
    ////////////////////////
    
    private void _init(final MOMCConnectionInterface connection)
      {
        // This must be set before customMetadataScrollPane() below. That call creates the tree,
        // which reads connection().
        this._connection = connection;
        
        //	View bounds.
        this.setPreferredSize(new Dimension(0x190, 0x190));
        
        //	Basic init of view.
        this.configureFooterPanel(this.footerPanel());
        // This call creates and caches the scroll pane and editor tree. The header panel is still
        // built lazily, on the first headerPanel() call.
        this.setEditorView(this.customMetadataScrollPane());
      } // -- _init
    
  }
