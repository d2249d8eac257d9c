/*
 * Shows custom metadata groups and fields as a tree that is fully expanded whenever a model is
 * set, where each field row also shows its field name in a column and a visibility checkbox at the
 * right edge. Painting and editing each wrap the inherited default component inside a composite
 * MOMCCustomMetadataTreeCellRenderer: one shared instance paints every row, and a second instance
 * serves the editor. Painted rows are not live components, so a mouse press records a target node
 * and its row bounds. Press, release and click events are then shifted into row coordinates and
 * dispatched to the shared renderer. The V key clicks that checkbox for the selected row instead.
 * Checkbox actions repaint the target row, and layout sizes the name column of both instances to
 * the widest field name.
 */
package com.dalnefen.merlin.client.metadata.custom;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.views.MORoutedMouseEvent;
import com.dalnefen.views.MOTree;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class MOMCCustomMetadataEditorTree extends MOTree {
  /**
   * Client property keys under which setBounds stores the latest width and height as Integer
   * values.
   */
  public static final String WIDTH_PROP = "width";
  public static final String HEIGHT_PROP = "height";
  private _TreeCellEditor _cellEditor;
  private _TreeCellRenderer _cellRenderer;
  private MOMCConnectionInterface _connection;
  private MOMCCustomMetadataTreeCellRenderer _customTreeCellRenderer;
  private _MouseListener _mouseListener;
  /**
   * Starts true so the first painted row sizes and lays out the shared renderer; setBounds sets it
   * again.
   */
  private boolean _shouldUpdateRenderer = true;
  /**
   * Row that routed mouse events and the V key act on; a press sets it and a click clears it.
   */
  private MOMCCustomMetadataNode _targetNode;
  private _VisibilityCheckboxListener _visibilityListener;
  private boolean _userConfigurationMode;
  
  public MOMCCustomMetadataEditorTree(MOUIRealm uiRealm, MOMCConnectionInterface connection)
  {
    super(uiRealm);
    _init(connection);
  }
  
  public MOMCConnectionInterface connection()
  { return _connection; }
  
  public MOMCCustomMetadataNode getInputTargetNode()
  { return _targetNode; }
  
  public JCheckBox getVisibilityCheckbox()
  {
    JCheckBox retVal = null;
    MOMCCustomMetadataTreeCellRenderer renderer = getCustomTreeCellRenderer();
    
    if (renderer != null)
    {
      retVal = renderer.getVisibilityCheckbox();
    }
    return retVal;
  }

  /**
   * Right-aligns a box of the checkbox's preferred size inside the tree's interior bounds. For
   * example, interior x=5 and width=300 with a 20-wide checkbox give x=285 and width=20. Returns
   * null when there is no renderer or checkbox.
   */
  public Rectangle getVisibilityColumnBounds()
  {
    Rectangle retVal = null;
    MOMCCustomMetadataTreeCellRenderer renderer = getCustomTreeCellRenderer();
    
    if (renderer != null)
    {
      JCheckBox cb = renderer.getVisibilityCheckbox();
      
      if (cb != null)
      {
        // first, base the column bounds on the interior bounds of the tree
        //
        retVal = getInteriorBounds(this);
        
        // then, set the response to be the bounds of the checkbox
        // on the right hand side of the column
        //
        Dimension prefSize = cb.getPreferredSize();
        retVal.x += retVal.width - prefSize.width;
        retVal.width = prefSize.width;
        retVal.height = prefSize.height;
      }
    }
    return retVal;
  }

  /**
   * Places the field name column just left of the visibility column. Continuing the example, a
   * 120-wide label gives x=285-120=165 and width=120. The renderer is known to be non-null here
   * because a non-null visibility bounds needs one.
   */
  public Rectangle getDatabaseFieldColumnBounds()
  {
    Rectangle retVal = getVisibilityColumnBounds();
    
    if (retVal != null)
    {
      MOMCCustomMetadataTreeCellRenderer renderer = getCustomTreeCellRenderer();
      JLabel fieldLabel = renderer.getFieldLabel();
      
      if (fieldLabel != null)
      {
        Dimension prefSize = fieldLabel.getPreferredSize();
        retVal.x -= prefSize.width;
        retVal.width = prefSize.width;
        retVal.height = prefSize.height;
      }
    }
    return retVal;
  }
  
  public boolean isUserConfigurationModeEnabled()
  { return _userConfigurationMode; }
  
  public void setUserConfigurationModeEnabled(boolean flag)
  { _userConfigurationMode = flag; }
  
  /**
   * Renaming is refused only in user configuration mode; canRenameFields below follows the same
   * rule.
   */
  public boolean canRenameGroups()
  {
    boolean retVal = true;
    
    if (isUserConfigurationModeEnabled())
    {
      retVal = false;
    }
    return retVal;
  }
  
  public boolean canRenameFields()
  {
    boolean retVal = true;
    
    if (isUserConfigurationModeEnabled())
    {
      retVal = false;
    }
    return retVal;
  }
  
  public void doLayout()
  {
    super.doLayout();
    // Column sizing casts the model to DefaultTreeModel and walks from its root, so it runs only
    // once a model exists.
    if (getModel() != null) updateWidthOfDatabaseFieldColumn();
  }
  
  public void configureTreeCellRenderer(TreeCellRenderer renderer)
  {
    super.configureTreeCellRenderer(renderer);
    configureCellRendererIcons(renderer);
  }
  
  public void setBounds(int x,int y,int w,int h)
  {
    super.setBounds(x, y, w, h);
    // Only marks the renderer dirty; the next painted row resizes it to the new interior width.
    updateCellRenderer();
    putClientProperty(WIDTH_PROP, new Integer(w));
    putClientProperty(HEIGHT_PROP, new Integer(h));
  }
  
  public void setModel(TreeModel model)
  {
    super.setModel(model);
    if (model != null) this.expandAll();
  }
  
  public boolean isPathEditable(TreePath path)
  {
    boolean shouldEdit = true;
    Object item = path.getLastPathComponent();
    
    // Groups and fields follow their rename switches; any other node type stays editable.
    if (MOMCCustomMetadataGroupNode.class.isInstance(item))
    {
      shouldEdit = canRenameGroups();
    }
    else if (MOMCCustomMetadataFieldNode.class.isInstance(item))
    {
      shouldEdit = canRenameFields();
    }
    return shouldEdit;
  }
  
  protected void configureCellRendererIcons(TreeCellRenderer renderer)
  {
    if (DefaultTreeCellRenderer.class.isInstance(renderer))
    {
      DefaultTreeCellRenderer dr = (DefaultTreeCellRenderer)renderer;
      
      // getResource resolves the icon name against the package of the runtime class, so a subclass
      // in another package must supply its own copy of the icon.
      dr.setLeafIcon(new ImageIcon(getClass().getResource("FieldTreeNodeIcon.png")));
    }
  }

  protected void configureKeyBindings()
  {
    int mapType = JComponent.WHEN_FOCUSED;
    String toggleVisibilityCmd = "toggleVisibility";
    // V pressed while the tree has focus runs the toggle action; false binds the press rather than
    // the release.
    this.getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_V,0,false),toggleVisibilityCmd);
    this.getActionMap().put(toggleVisibilityCmd, new _ToggleVisibilityAction());
  }
  
  protected MOMCCustomMetadataTreeCellRenderer createCustomTreeCellRenderer()
  { return new MOMCCustomMetadataTreeCellRenderer(this); }

  protected MOMCCustomMetadataTreeCellRenderer getCustomTreeCellEditor()
  { return _cellEditor.getCustomTreeCellEditor(); }
  
  protected MOMCCustomMetadataTreeCellRenderer getCustomTreeCellRenderer()
  { return _customTreeCellRenderer; }

  /**
   * Throws ClassCastException if the node's configuration is not a MOMCMetadataFieldConfig; the
   * next method has the same cast.
   */
  protected String getFieldNameForNode(MOMCCustomMetadataFieldNode node)
  {
    return ((MOMCMetadataFieldConfig)node.getConfiguration()).fieldName();
  }
  
  protected boolean getIsFieldVisibleForNode(MOMCCustomMetadataFieldNode node)
  {
    return ((MOMCMetadataFieldConfig)node.getConfiguration()).shouldDisplay();
  }
  
  protected void repaintNode(MOMCCustomMetadataNode fieldNode)
  {
    // Repaints the node's whole row across the tree's width, so the right-aligned checkbox column
    // is included, not just the node's own path bounds.
    Rectangle b = getPathBounds(new TreePath(((DefaultTreeModel)getModel()).getPathToRoot(fieldNode)));
    
    repaint(0, b.y, getWidth(), b.height);
  }

  protected void setCustomTreeCellRenderer(MOMCCustomMetadataTreeCellRenderer renderer)
  {
    // Moves the visibility listener from the old checkbox to the new one, so only the current
    // shared renderer reports clicks.
    if (renderer != _customTreeCellRenderer)
    {
      if (_customTreeCellRenderer != null)
      {
        _customTreeCellRenderer.getVisibilityCheckbox().removeActionListener(_visibilityListener);
      }
      _customTreeCellRenderer = renderer;
      if (renderer != null)
      {
        renderer.getVisibilityCheckbox().addActionListener(_visibilityListener);
      }
    }
  }
  
  protected void setInputTargetNode(MOMCCustomMetadataNode node)
  {
    if (_targetNode != node)
    {
      if (_targetNode != null)
      {
      }
      _targetNode = node;
    }
  }
  
  protected void setShouldUpdateRenderer(boolean flag)
  { _shouldUpdateRenderer = flag; }
  
  protected boolean shouldUpdateRenderer()
  { return _shouldUpdateRenderer; }
  
  protected void updateCellRenderer()
  { setShouldUpdateRenderer(true); }

  protected void updateWidthOfDatabaseFieldColumn()
  {
    MOMCCustomMetadataTreeCellRenderer custom = getCustomTreeCellRenderer();
    // Measuring overwrites the shared label's text, so the current name is kept here and restored
    // on the last line.
    String curValue = custom.getFieldName();
    JLabel fieldNameLabel = custom.getFieldLabel();
    MOMCCustomMetadataParentNode root = (MOMCCustomMetadataParentNode)((DefaultTreeModel)getModel()).getRoot();
    int maxWidth = _recursivelyIdentifyWidestField(root,fieldNameLabel,0);
    Dimension prefSize = fieldNameLabel.getPreferredSize();
    
    prefSize.width = maxWidth;
    fieldNameLabel.setPreferredSize(prefSize);
    // The editor's label gets the same width so the name column does not shift when a row starts
    // editing.
    getCustomTreeCellEditor().getFieldLabel().setPreferredSize(prefSize);
    custom.setFieldName(curValue);
  }
  
  /**
   * Left empty, so this tree takes no action for such events.
   */
  protected void clearSelectionOnOutOfBoundsMouseEvent(MouseEvent me)
  {}
    
  protected void configureStyle()
  {
    try
    {
      MOStyleInterface style =
        MOStyleManager.sharedStyleManager().getStyleForPath("panel.tree.prefs");
      
      style.addComponent(this);
    } catch (MOStyleException se){
      // A style lookup failure is only printed and not rethrown.
      se.printStackTrace();
    }
  }
  
  protected Component getTreeCellEditorComponent()
  { return getCustomTreeCellEditor(); }
  
  private void _init(MOMCConnectionInterface connection)
  {
    _connection = connection;
    // Must exist before the next line, which attaches it to the shared renderer's checkbox.
    _visibilityListener = new _VisibilityCheckboxListener();
    setCustomTreeCellRenderer(createCustomTreeCellRenderer());
    // Wraps the inherited renderer so its output is embedded in the composite row.
    _cellRenderer = new _TreeCellRenderer(getCellRenderer(),getCustomTreeCellRenderer()); 
    setCellRenderer(_cellRenderer);
    // A separate instance for the editor keeps the editing component apart from the one reused for
    // painting.
    _cellEditor = new _TreeCellEditor(getCellEditor(),new MOMCCustomMetadataTreeCellRenderer(this));
    setCellEditor(_cellEditor);
    _mouseListener = new _MouseListener();
    addMouseListener(_mouseListener);
    configureKeyBindings();
  }
  
  /**
   * Walks the tree depth first and keeps the widest label preferred width of any field name. For
   * names measuring 80, 140 and 95 it returns 140, and with no fields it returns the starting 0.
   * Every child that is not a parent node is cast to a field node.
   */
  private int _recursivelyIdentifyWidestField(MOMCCustomMetadataParentNode parent, JLabel fieldNameLabel, int maxWidth)
  {
    Enumeration childEnum = parent.children();
    
    while (childEnum.hasMoreElements())
    {
      Object nextNode = childEnum.nextElement();
      
      if (MOMCCustomMetadataParentNode.class.isInstance(nextNode))
      {
        maxWidth = _recursivelyIdentifyWidestField((MOMCCustomMetadataParentNode)nextNode,fieldNameLabel,maxWidth);
      }
      else
      {
        MOMCCustomMetadataFieldNode fieldNode = (MOMCCustomMetadataFieldNode)nextNode;
        String fieldName = getFieldNameForNode(fieldNode);
        
        fieldNameLabel.setText(fieldName);
        
        Dimension prefSize = fieldNameLabel.getPreferredSize();
        
        if (prefSize.width > maxWidth)
        {
          maxWidth = prefSize.width;
        }
      }
    }
    return maxWidth;
  }
  
  private class _TreeCellEditor implements TreeCellEditor
  {
    private MOMCCustomMetadataTreeCellRenderer _customRenderer;
    private TreeCellEditor _defaultEditor;
    
    public _TreeCellEditor(TreeCellEditor defaultEditor, MOMCCustomMetadataTreeCellRenderer customRenderer)
    {
      _defaultEditor = defaultEditor;
      _customRenderer = customRenderer;
    }
    
    public MOMCCustomMetadataTreeCellRenderer getCustomTreeCellEditor()
    { return _customRenderer; }

    /**
     * The default editor's component becomes the editable part of the row, so editing, its value
     * and its listeners all stay with the default editor. Non-field rows get an empty name and a
     * hidden checkbox.
     */
    public Component getTreeCellEditorComponent(JTree tree,Object value, boolean isSelected,boolean expanded,boolean leaf,int row)
    {
      Component defaultComp = _defaultEditor.getTreeCellEditorComponent(tree,value,isSelected,expanded,leaf,row);

      _customRenderer.setDefaultRendererComponent(defaultComp);
      _customRenderer.setBackground(getBackground());
      _customRenderer.setFont(defaultComp.getFont());
      if (MOMCCustomMetadataFieldNode.class.isInstance(value))
      {
        _customRenderer.getVisibilityCheckbox().setVisible(true);
        _customRenderer.setFieldName(getFieldNameForNode((MOMCCustomMetadataFieldNode)value));
        _customRenderer.setFieldVisible(getIsFieldVisibleForNode((MOMCCustomMetadataFieldNode)value));
      }
      else
      {
        _customRenderer.setFieldName("");
        _customRenderer.getVisibilityCheckbox().setVisible(false);
      }
      return _customRenderer;
    }

    public void addCellEditorListener(CellEditorListener l)
    { _defaultEditor.addCellEditorListener(l); }

    public void cancelCellEditing()
    { _defaultEditor.cancelCellEditing(); }
    
    public Object getCellEditorValue()
    { return _defaultEditor.getCellEditorValue(); }
    
    public boolean isCellEditable(EventObject anEvent)
    { return _defaultEditor.isCellEditable(anEvent); }

    public void removeCellEditorListener(CellEditorListener l)
    { _defaultEditor.removeCellEditorListener(l); }

    public boolean shouldSelectCell(EventObject anEvent)
    { return _defaultEditor.shouldSelectCell(anEvent); }

    public boolean stopCellEditing()
    { return _defaultEditor.stopCellEditing(); }
    
  }
  /**
   * This class works with the component returned from our
   * layout manager ultimately.  It does not do the
   * layout of the child components.  This is expected to
   * be done by the layout manager. 
   */
  private class _TreeCellRenderer implements TreeCellRenderer
  {
    private MOMCCustomMetadataTreeCellRenderer _customRenderer;
    private TreeCellRenderer _defaultRenderer;
    
    public _TreeCellRenderer(TreeCellRenderer defaultRenderer, MOMCCustomMetadataTreeCellRenderer customRenderer)
    {
      _defaultRenderer = defaultRenderer;
      _customRenderer = customRenderer;
    }
    
    public Component getTreeCellRendererComponent(JTree tree,Object value, boolean selected,boolean expanded,boolean leaf,int row,boolean hasFocus)
    {
      Component defaultComp =
        _defaultRenderer.getTreeCellRendererComponent(tree,value, selected,expanded, leaf, row,hasFocus);
          
      // One instance draws every row, so the default component, name and checkbox state are reset
      // on each call.
      _customRenderer.setDefaultRendererComponent(defaultComp);
      if (shouldUpdateRenderer())
      {
        _customRenderer.setBackground(getBackground());
        _customRenderer.setFont(defaultComp.getFont());
        // Clearing the fixed size lets Swing recompute the preferred height from the current
        // contents. The width is then forced to the tree's interior width, so the checkbox column
        // ends at the right edge.
        _customRenderer.setPreferredSize(null);
        Dimension prefSize = _customRenderer.getPreferredSize();
        prefSize.width = getInteriorBounds(MOMCCustomMetadataEditorTree.this).width;
        _customRenderer.setSize(prefSize);
        _customRenderer.doLayout();
        // Later rows skip the resize until setBounds marks the renderer dirty again.
        setShouldUpdateRenderer(false);
      }
      if (MOMCCustomMetadataFieldNode.class.isInstance(value))
      {
        _customRenderer.getVisibilityCheckbox().setVisible(true);
        _customRenderer.setFieldName(getFieldNameForNode((MOMCCustomMetadataFieldNode)value));
        _customRenderer.setFieldVisible(getIsFieldVisibleForNode((MOMCCustomMetadataFieldNode)value));
      }
      else
      {
        _customRenderer.setFieldName("");
        _customRenderer.getVisibilityCheckbox().setVisible(false);
      }
      return _customRenderer;
    }
  }
  
  private class _VisibilityCheckboxListener implements ActionListener
  {
    public void actionPerformed(ActionEvent ae)
    {
      JCheckBox cb = (JCheckBox)ae.getSource();
      MOMCCustomMetadataNode node = getInputTargetNode();
      
      // Repaints only the target row, so the toggled checkbox shows at once.
      repaintNode(node);
    }
  }
  
  private class _ToggleVisibilityAction extends AbstractAction
  {
    public void actionPerformed(ActionEvent ae)
    {
      // Ignored while a cell is being edited. The selected node becomes the target so the checkbox
      // listener knows which row to repaint.
      if (!isEditing())
      {
        MOMCCustomMetadataNode selected = (MOMCCustomMetadataNode)getSelectedTreeNode();
        
        if (selected != null)
        {
          setInputTargetNode(selected);
          // The one renderer checkbox holds the state of the row painted last, so it takes the
          // selected field's own state before the click toggles it.
          if (MOMCCustomMetadataFieldNode.class.isInstance(selected))
          {
            getCustomTreeCellRenderer().setFieldVisible(getIsFieldVisibleForNode((MOMCCustomMetadataFieldNode)selected));
          }
          getVisibilityCheckbox().doClick();
        }
      }
    }
  }
  
  private class _MouseListener extends MouseAdapter
  {
    private Rectangle _targetBounds;
    
    public void mouseClicked(MouseEvent me)
    {
      _forwardEventToTarget(me);
      setInputTargetNode(null);
      _setTargetBounds(null);
    }

    public void mousePressed(MouseEvent me)
    {
      Point p = me.getPoint();
      // getClosestPathForLocation returns the nearest row even when the press is below the last
      // row, so such presses still select and target that row.
      TreePath path = getClosestPathForLocation(p.x,p.y);
      
      if (path != null)
      {
        MOMCCustomMetadataNode node = (MOMCCustomMetadataNode)path.getLastPathComponent();
        
        selectPath(path);
        setInputTargetNode(node);
        // Row bounds are kept so later release and click events can be shifted by the same offset
        // after rows change.
        _setTargetBounds(getPathBounds(path));
        _forwardEventToTarget(me);
      }
    }
    
    public void mouseReleased(MouseEvent me)
    {
      _forwardEventToTarget(me);      
    }
    
    private void _forwardEventToTarget(MouseEvent me)
    {
      // Does nothing when there is no target, for example when a press found no path.
      MOMCCustomMetadataNode target = getInputTargetNode();
      Rectangle nodeBounds = _getTargetBounds();
      
      if (target != null)
      {
        Point point = me.getPoint();
        
        // Converts tree coordinates into the renderer's own space. For example, a click at (290,
        // 47) on a row at (20, 40) becomes (270, 7).
        point.x -= nodeBounds.x;
        point.y -= nodeBounds.y;
        // The one renderer checkbox holds the state of the row painted last (rows may be painted
        // between press and release), so it takes the target field's own state before each event
        // that can toggle it.
        if (MOMCCustomMetadataFieldNode.class.isInstance(target))
        {
          getCustomTreeCellRenderer().setFieldVisible(getIsFieldVisibleForNode((MOMCCustomMetadataFieldNode)target));
        }
        // Rebuilds the event with the shared renderer as its source and the shifted point, copying
        // id, time, modifiers, click count, popup flag and button.
        MORoutedMouseEvent routedEvent = new MORoutedMouseEvent(getCustomTreeCellRenderer(),me.getID(),me.getWhen(),me.getModifiersEx(),
                                                                point.x,point.y, me.getClickCount(), me.isPopupTrigger(),me.getButton(),
                                                                MOMCCustomMetadataEditorTree.this,this);
        
        getCustomTreeCellRenderer().dispatchEvent(routedEvent);
      }
    }
    
    private Rectangle _getTargetBounds()
    { return _targetBounds; }
    
    private void _setTargetBounds(Rectangle b)
    { _targetBounds = b; }
  }
}
