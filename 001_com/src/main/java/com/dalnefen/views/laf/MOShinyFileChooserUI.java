package com.dalnefen.views.laf;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalFileChooserUI;
import javax.swing.text.JTextComponent;

/**
 * MOShinyFileChooserUI is a FileChooserUI implementation that provides a
 * uniform look and feel.  It serves two purposes.
 * First, it implements the ComponentUI interface and causes the JFileChooser
 * to display using uniform-looking component UI classes.  Second, it is a 
 * stylable component that exposes all of its styled subcomponents to be 
 * customized via the MOStyleManager.
 * <p>
 * 
 * @see MOStyleInterface
 * @see MOStyleManager
 * 
 */
public class MOShinyFileChooserUI extends MetalFileChooserUI {
    
    /**
     * Swing calls this factory once for each JFileChooser whose UI key maps to this class, so
     * every chooser gets its own UI instance, unlike MOShinyLabelUI.
     */
    public static ComponentUI createUI(JComponent c) {
        return new MOShinyFileChooserUI((JFileChooser)c);
    }
    
    public static void useAsDefault() {
        // Stores the default and shiny class names under "FileChooserUI"; the shiny name is put
        // into UIDefaults only while the Shiny look and feel is enabled.
        MOShinyLafIntegration.registerComponentUI("FileChooserUI", fileChooserUIClass.getName());
    }
    
    /**
     * Instantiate an MOShinyFileChooserUI instance.
     *
     */
    public MOShinyFileChooserUI(JFileChooser chooser) {
        super(chooser);
        _init();
    }
    
    public void installUI(JComponent c) {
        super.installUI(c);
        try {
            // Styling runs after super.installUI so the Metal subcomponents already exist; a style
            // lookup failure only prints a stack trace and leaves the chooser with its Metal
            // appearance.
            applyStyleToFileChooser((JFileChooser)c);
        } catch(MOStyleException se) {
          se.printStackTrace();
        }
    }
    
    protected void applyStyleToFileChooser(JFileChooser chooser) 
      throws MOStyleException {
        MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
        java.util.List list =
            getDescendantsOfType(chooser, componentClass, new LinkedList());
        Iterator iter = list.iterator();
        Component comp;
        while(iter.hasNext()) {
            comp = (Component)iter.next();
            // Clearing every descendant's background makes it inherit its parent's background, so
            // the styled panel color shows through before the styles below are applied.
            comp.setBackground(null);
        }
        MOStyleInterface style;
        
        //  apply the style to the JFileChooser itself
        style = sMgr.getStyleForPath("panel");
        style.addComponent(chooser);
        
        // The chooser is made opaque so the background set by the "panel" style is actually
        // painted.
        chooser.setOpaque(true);
        
        //  apply the style to all JPanels directly within the FileChooser
        style.addComponents(
            getChildComponentsOfType(chooser, panelClass));
        
        //  apply the style to all labels within the FileChooser
        list = getDescendantsOfType(chooser, labelClass, new LinkedList());
        sMgr.getStyleForPath("label").addComponents(list.toArray());
        
        //  apply the style to all text components within the FileChooser
        list = 
          getDescendantsOfType(chooser, textComponentClass, new LinkedList());
        sMgr.getStyleForPath("textfield.control").addComponents(list.toArray());
        
        list = getDescendantsOfType(chooser, comboBoxClass, new LinkedList());
        // The combo boxes are collected and the "border" style fetched, but the loop applies
        // nothing to them.
        style = sMgr.getStyleForPath("border");
        iter = list.iterator();
        while(iter.hasNext()) {
            JComboBox box = (JComboBox)iter.next();
        }
    }
    
    /**
     * Returns the direct children of parent that are instances of type, in container order; the
     * result is empty, not null, when nothing matches.
     */
    protected Component[] getChildComponentsOfType(Container parent,
                                                   Class type) {
        LinkedList list = new LinkedList();
        Component[] children = parent.getComponents();
        for(int i = 0; i < children.length; i++) {
            if(type.isInstance(children[i])) {
                list.add(children[i]);
            }
        }
        return (Component[])list.toArray(new Component[list.size()]);
    }
    
    /**
     * Depth-first, parent-before-child walk that appends matches to the caller's list and returns
     * that same list; a non-container parent adds nothing.
     */
    protected List getDescendantsOfType(Component parent, Class type, List list) {
        if(!containerClass.isInstance(parent)) return list;
        Component[] children = ((Container)parent).getComponents();
        Component comp;
        for(int i = 0; i < children.length; i++) {
            comp = children[i];
            //  add it to the list if it's an instance of the specified class.
            if(type.isInstance(comp)) {
                list.add(comp);
            }
            //  recurse into the child component
            getDescendantsOfType(comp, type, list);
        }
        return list;
    }
    
    /**
     * Creates a detail view for the file chooser and applies the styles to
     * its scroll pane and table.
     * @param fc a <code>JFileChooser</code>
     * @return a <code>JPanel</code> which displays file details
     */
    protected JPanel createDetailsView(JFileChooser fc) {
        JPanel retVal = super.createDetailsView(fc);
        try {
            MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
            java.util.List list = 
              getDescendantsOfType(
                retVal, scrollPaneClass, new LinkedList());
            Component[] comps = 
              (Component[])list.toArray(new Component[list.size()]);
            // Every scroll pane in the details view is styled, but only the first one found gets
            // the viewport tweak below.
            sMgr.getStyleForPath("scrollpane").addComponents(comps);
            
            //  manually tweak the viewport
            if(comps.length > 0) {
                JScrollPane sp = (JScrollPane)comps[0];
                JViewport vp = sp.getViewport();
                Component viewportView = vp.getView();
                // Clearing the scroll pane and viewport backgrounds lets the styled view show
                // instead of the Metal colors.
                sp.setBackground(null);
                vp.setBackground(null);
                MOStyleInterface style = sMgr.getStyleForPath("list.table");
                // The viewport view is styled as "list.table" without a type check; in the details
                // view it is expected to be the file table.
                style.addComponent(viewportView);
            }
        } catch(MOStyleException se) {
            se.printStackTrace();
        }
        return retVal;
    }
    
    /**
     * Creates a list view for the file chooser and applies the styles to
     * its scroll pane and list.
     * @param fc a <code>JFileChooser</code>
     * @return a <code>JPanel</code> which displays a list of the current 
     * directory
     */
    protected JPanel createList(JFileChooser fc) {
        JPanel retVal = super.createList(fc);
        
        // This prints the whole list-view component tree to standard output each time a list view
        // is created.
        _dumpComponentStructure(retVal, 0);
        
        try {
            MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
            java.util.List list = 
              getDescendantsOfType(
                retVal, scrollPaneClass, new LinkedList());
            Component[] comps = 
              (Component[])list.toArray(new Component[list.size()]);
            sMgr.getStyleForPath("scrollpane").addComponents(comps);
            
            //  manually tweak the viewport
            if(comps.length > 0) {
                JScrollPane sp = (JScrollPane)comps[0];
                JViewport vp = sp.getViewport();
                Component viewportView = vp.getView();
                sp.setBackground(null);
                vp.setBackground(null);
                // The renderer wrap and list styling apply only when the view really is a JList,
                // so a different view is left untouched.
                if(listClass.isInstance(viewportView)) {
                    JList flist = (JList)viewportView;
                    
                    MOStyleInterface style = sMgr.getStyleForPath("label");
                    // The existing renderer is wrapped instead of replaced, so the file icons and
                    // names still come from it and each cell is then given the "label" style.
                    flist.setCellRenderer(
                        new _CellRendererWrapper(flist.getCellRenderer(), style));
                    style = sMgr.getStyleForPath("list.control.jlist");
                    style.addComponent(flist);
                }
            }
        } catch(MOStyleException se) {
            se.printStackTrace();
        }
        return retVal;
    }

    private void _init() {}
    
    //  prints the class names of the component tree to standard output
    private void _dumpComponentStructure(Component comp, int indentLevel) {
        _indent(indentLevel);
        System.out.println(comp.getClass().getName());
        if(containerClass.isInstance(comp)) {
            Component[] children = ((Container)comp).getComponents();
            if(children == null || children.length <= 0) return;
            for(int i = 0; i < children.length;i++) {
                _dumpComponentStructure(children[i], indentLevel + 1);
            }
        }
    }
    
    private void _indent(int level) {
        StringBuffer buff = new StringBuffer(80);
        for(int i = 0; i < level; i++) {
            buff.append('\t');
        }
        System.out.print(buff.toString());
    }
    
    /**
     * Decorator that forwards every call to the wrapped editor and styles the editor component
     * each time it is requested.
     */
    private static class _ComboBoxEditorWrapper
      implements ComboBoxEditor {
        
        public _ComboBoxEditorWrapper(ComboBoxEditor cbEditor,
                                      MOStyleInterface style) {
            _cbEditor = cbEditor;
            _style = style;
        }
        
        public void addActionListener(ActionListener l) {
            _cbEditor.addActionListener(l);
        }
        
        public Component getEditorComponent() {
            Component retVal = _cbEditor.getEditorComponent();
            _style.addComponent(retVal);
            return retVal;
        }
        
        public Object getItem() {
            return _cbEditor.getItem();
        }
        
        public void removeActionListener(ActionListener l) {
            _cbEditor.removeActionListener(l);
        }
        
        public void selectAll() {
            _cbEditor.selectAll();
        }
        
        public void setItem(Object anObj) {
            _cbEditor.setItem(anObj);
        }
        
        private ComboBoxEditor _cbEditor;
        private MOStyleInterface _style;
    }
    
    /**
     * Filter combo renderer that delegates to a styling wrapper and always passes cellHasFocus as
     * false, so no focus border is drawn on a cell.
     */
    private class _FilterRendererWrapper
      extends MetalFileChooserUI.FilterComboBoxRenderer {
        
        public _FilterRendererWrapper(FilterComboBoxRenderer renderer,
                                      MOStyleInterface style) {
            _cellRenderer = new _CellRendererWrapper(renderer, style);
        }
        
        public Component getListCellRendererComponent(
          JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
            Component retVal =
                _cellRenderer.getListCellRendererComponent(list, value,
                    index, isSelected, false);
            return retVal;
        }
        
        private _CellRendererWrapper _cellRenderer;
    }
    
    /**
     * Decorator that styles each cell component after the wrapped renderer fills it in; a null
     * style leaves the cells unstyled.
     */
    private static class _CellRendererWrapper
      implements ListCellRenderer {
        
        public _CellRendererWrapper(ListCellRenderer renderer,
                                    MOStyleInterface style) {
            _renderer = renderer;
            _style = style;
        }
        
        public Component getListCellRendererComponent(
          JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
            Component retVal = _renderer.getListCellRendererComponent(
              list, value, index, isSelected, cellHasFocus);
            if(_style != null) {
                //  FIXME: does it make sense to style each cell component
                //  using the same style?  Should we not be restricting these
                //  modules to styling the L&F of the components, but letting
                //  the actual content be styled elsewhere?
                _style.addComponent(retVal);
            }
            return retVal;
        }
        
        private ListCellRenderer _renderer;
        private MOStyleInterface _style;
    }
    
    private final static Class fileChooserUIClass = MOShinyFileChooserUI.class;
    private final static Class componentClass = Component.class;
    private final static Class panelClass = JPanel.class;
    private final static Class labelClass = JLabel.class;
    private final static Class textComponentClass = JTextComponent.class;
    private final static Class comboBoxClass = JComboBox.class;
    private final static Class containerClass = Container.class;
    private final static Class scrollPaneClass = JScrollPane.class;
    private final static Class listClass = JList.class;

}
