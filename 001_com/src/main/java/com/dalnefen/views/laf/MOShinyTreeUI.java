/*
 * Draws a Metal-based tree with no connecting lines and with arrow icons as expand and collapse
 * knobs, and makes default cells use the tree's font. The constructor sets a black background and
 * a light foreground, then registers the UI with the "laf.tree" style. installUI runs the Metal
 * setup and then adds a fixed table of key bindings to the tree's focused input map. On each paint
 * of an expand control the knob is chosen by the row's expansion state and recolored with the
 * current foreground, so a foreground change shows on the next repaint.
 */
package com.dalnefen.views.laf;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Tree.
 * 
 * @stylemap laf.tree 
 */
public class MOShinyTreeUI extends MetalTreeUI {

    /**************************************** Fields ****************************************/
    //Properties
    private Color _bgColor;
    /**
     * Read by paintExpandControl on every paint, so a new value needs no rebuild of the knobs.
     */
    private Color _fgColor;
    
    //Internals
    private MOShinyArrowIcon _expandedKnob;
    /**
     * Both knobs are created on first use and reused for every row.
     */
    private MOShinyArrowIcon _collapsedKnob;

    //Config
    private static String[] _inputMappings = new String[]{"pressed KP_LEFT", "selectParent", "pressed LEFT", "selectParent", "shift ctrl pressed END", "selectLastExtendSelection", "shift pressed DOWN", "selectNextExtendSelection", "pressed CUT", "cut", "pressed SUBTRACT", "collapse", "shift pressed UP", "selectPreviousExtendSelection", "ctrl pressed KP_LEFT", "scrollLeft", "pressed PAGE_UP", "scrollUpChangeSelection", "shift ctrl pressed HOME", "selectFirstExtendSelection", "ctrl pressed BACK_SLASH", "clearSelection", "ctrl pressed KP_RIGHT", "scrollRight", "ctrl pressed PAGE_DOWN", "scrollDownChangeLead", "shift pressed HOME", "selectFirstExtendSelection", "ctrl pressed DOWN", "selectNextChangeLead", "shift ctrl pressed KP_DOWN", "selectNextExtendSelection", "shift pressed INSERT", "paste", "pressed UP", "selectPrevious", "pressed KP_DOWN", "selectNext", "ctrl pressed SPACE", "toggleAndAnchor", "pressed PAGE_DOWN", "scrollDownChangeSelection", "shift pressed DELETE", "cut", "shift pressed KP_DOWN", "selectNextExtendSelection", "ctrl pressed INSERT", "copy", "ctrl pressed END", "selectLastChangeLead", "shift pressed PAGE_UP", "scrollUpExtendSelection", "pressed DELETE", "delete", "pressed BACK_SPACE", "delete", "pressed F2", "startEditing", "pressed COPY", "copy", "ctrl pressed LEFT", "scrollLeft", "shift pressed PAGE_DOWN", "scrollDownExtendSelection", "shift ctrl pressed KP_UP", "selectPreviousExtendSelection", "shift ctrl pressed PAGE_DOWN", "scrollDownExtendSelection", "pressed KP_UP", "selectPrevious", "shift ctrl pressed DOWN", "selectNextExtendSelection", "pressed END", "selectLast", "shift ctrl pressed SPACE", "moveSelectionTo", "shift ctrl pressed UP", "selectPreviousExtendSelection", "pressed PASTE", "paste", "pressed ADD", "expand", "ctrl pressed RIGHT", "scrollRight", "pressed RIGHT", "selectChild", "ctrl pressed PAGE_UP", "scrollUpChangeLead", "shift ctrl pressed PAGE_UP", "scrollUpExtendSelection", "pressed HOME", "selectFirst", "shift pressed SPACE", "extendTo", "ctrl pressed UP", "selectPreviousChangeLead", "ctrl pressed KP_DOWN", "selectNextChangeLead", "pressed SPACE", "addToSelection", "pressed KP_RIGHT", "selectChild", "ctrl pressed KP_UP", "selectPreviousChangeLead", "pressed ENTER", "beginEdit", "shift pressed END", "selectLastExtendSelection", "ctrl pressed HOME", "selectFirstChangeLead", "shift pressed KP_UP", "selectPreviousExtendSelection", "pressed DOWN", "selectNext"};
    
   

    
    
    /**************************************** StaticConstructors ****************************************/
    public static ComponentUI createUI(JComponent c) {
        // A new instance per tree, because the instance keeps the tree reference through the
        // superclass and its own knobs.
        return new MOShinyTreeUI();
    }
    
    public static void useAsDefault() {
        // The Class object is loaded on first use and kept in treeUIClass; a missing class
        // surfaces as NoClassDefFoundError from loadClass.
        MOShinyLafIntegration.registerComponentUI("TreeUI", (treeUIClass == null ? treeUIClass = loadClass("com.dalnefen.views.laf.MOShinyTreeUI") : treeUIClass).getName());
    }


    
    /**************************************** Constructors ****************************************/
    public MOShinyTreeUI() {
        super();
        _bgColor = Color.black;
        _fgColor = new Color(224, 224, 224);
        
        _init();
    }
    

    
    /**************************************** Accessors ****************************************/
    public Color getForeground() {
        return _fgColor;
    }
    
    public void setForeground(Color color) {
        _fgColor = color;
    }
    
    public Color getBackground() {
        return _bgColor;
    }
    
    public void setBackground(Color color) {
        _bgColor = color;
    }

   

    /**************************************** LookAndFeel ****************************************/    
    public void installUI(JComponent c) {
        super.installUI(c);
        // Runs after super.installUI, so these entries replace any binding the superclass made for
        // the same keystrokes; keystrokes not in the table keep their earlier binding.
        registerInputMappings(c);
        
    }
    

   
    
    
    /**************************************** Internals ****************************************/
    protected void configureStyle() {
        try {
            // If the style lookup fails, the trace is printed and the tree keeps its default
            // colors.
            MOStyleInterface style =  MOStyleManager.sharedStyleManager().getStyleForPath("laf.tree");
            style.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }
    
    protected Icon getCollapsedKnob() {
        if (_collapsedKnob == null) {
            // A right-pointing arrow 8 wide and 12 high for collapsed rows; the expanded knob is
            // the same arrow turned down, 12 wide and 8 high.
            _collapsedKnob = new MOShinyArrowIcon(SwingConstants.EAST);
            _collapsedKnob.setSize(new Dimension(8, 12));
        }

        return _collapsedKnob;
    }


    protected Icon getExpandedKnob() {
        if (_expandedKnob == null) {
            _expandedKnob = new MOShinyArrowIcon(SwingConstants.SOUTH);
            _expandedKnob.setSize(new Dimension(12, 8));
        }

        return _expandedKnob;
    }
    
    protected JTree getTree() {
        return tree;
    }
    
    protected void registerInputMappings(JComponent c) {
            // WHEN_FOCUSED bindings are used only while the tree itself has keyboard focus.
            InputMap inpMap = c.getInputMap(JComponent.WHEN_FOCUSED);

            // The array holds pairs, a keystroke string followed by its action name, so the loop
            // steps by 2; an odd-length array would index past the end on the last keystroke.
            for (int i = 0; i < _inputMappings.length; i+=2) {
                String keystrokeName = _inputMappings[i];
                String actionName = _inputMappings[i+1];

                inpMap.put(KeyStroke.getKeyStroke(keystrokeName), actionName);
            }
    }
    
    protected TreeCellRenderer createDefaultCellRenderer() {
        // Installed by BasicTreeUI when the tree has no renderer of its own, so default cells use
        // the tree's font.
        return new _DefaultShinyTreeCellRenderer();
    }
    
    /**************************************** Rendering Internals ****************************************/
    protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
    }
    

    /**
     * Left empty, as is paintHorizontalPartOfLeg, so no connecting lines are drawn between nodes.
     */
    protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path) {
    }
    
      
    protected void paintExpandControl(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
            Icon knob;

            if (isExpanded) {
                knob = getExpandedKnob();
            } else {
                knob = getCollapsedKnob();
            }

            // The knob is placed left of the row bounds with a 4-pixel gap and centred vertically;
            // for bounds at (40, 20) with height 18, no top inset and a knob reporting 8 by 12, x
            // is 40 - 12 = 28 and y is 20 + 9 - 6 = 23.
            Rectangle b = new Rectangle(bounds.x, bounds.y + insets.top, knob.getIconWidth(), knob.getIconHeight());
            b.x -= b.width + 4;
            b.y += ((bounds.height / 2) - (b.height / 2));
                                
            // A knob outside the clip area is skipped, so rows that are not being repainted cost
            // nothing here.
            if (clipBounds.intersects(b)) {
                // Only MOShinyArrowIcon knobs are recolored; any other Icon returned by an
                // overriding getter is painted as it is.
                if ((arrowIconClass == null ? arrowIconClass = loadClass("com.dalnefen.views.laf.MOShinyArrowIcon") : arrowIconClass).isInstance(knob)) {
                    ((MOShinyArrowIcon) knob).setForeground(getForeground());
                }

                knob.paintIcon(getTree(), g, b.x, b.y);
            }
    }
                
      
    
    private void _init() {
        // Called from the constructor, so the style is applied as soon as the UI object exists.
        configureStyle();
    }
    

    static Class treeUIClass;
    
    static Class arrowIconClass;
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes an unchecked error with the original
            // exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    
     /**************************************** _UpdateDisplayAttributesCellRenderer ****************************************/
    private static class _UpdateDisplayAttributesCellRenderer implements TreeCellRenderer {
    
        private TreeCellRenderer _wrappedRenderer;
        
        
        public _UpdateDisplayAttributesCellRenderer(TreeCellRenderer wrappedRenderer) {
            _wrappedRenderer = wrappedRenderer;
        }
        
        
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            Component retVal = _wrappedRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            
            if (retVal != null) {
                retVal.setFont(tree.getFont());
            }
           
            return retVal;
        }
    }
    
    
    
    
    /**************************************** _DefaultShinyTreeCellRenderer ****************************************/
    private static class _DefaultShinyTreeCellRenderer extends DefaultTreeCellRenderer {
        public _DefaultShinyTreeCellRenderer() {
        }

        /**
         * DefaultTreeCellRenderer configures and returns a component for the cell, and its font is
         * then set to the tree's font on every call, so a font change on the tree reaches all
         * cells on the next paint.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            Component retVal = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            
            // The null check keeps a null result from the superclass from causing an exception
            // here.
            if (retVal != null) {
                retVal.setFont(tree.getFont());
            }
            
            return retVal;
        }
    }
}
