/*
 * Draws saved-search tree cells by asking a wrapped renderer for its component and placing that
 * component inside one reusable panel. The panel's font is then switched to bold or to the normal
 * font, according to a HighlightSpecifier. Each new component has its colors and font moved onto
 * the panel and cleared on itself, so it takes them from the panel. The panel measures itself with
 * the bold font, so plain and highlighted rows get the same preferred width. The renderer caches a
 * bold font from the first highlighted cell, and the panel rederives its own bold font whenever
 * the tree's font changes.
 */
package com.dalnefen.merlin.client.m5SavedSearchUI;

import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * I exist to render a tree cell slightly differently depending on whether my HighlightSpecifier
 * says the node should be highlighted.  Highlighted nodes are drawn with a bold version of the
 * tree's font; the rendering itself is delegated to a wrapped renderer.
 */
public class MOMCQueriesHighlighterTreeCellRenderer implements TreeCellRenderer {
    /**
     * Created on first use and returned for every cell, so all rows share this one panel.
     */
    private _RendererContainer _container;
    /**
     * Both this and _normalFont are set together on the first highlighted cell; until then
     * _normalFont is null and unhighlighted cells keep the font copied from the wrapped component.
     */
    private Font _highlightFont;
    private Font _normalFont;
    private HighlightSpecifier _specifier;
    private TreeCellRenderer _superRenderer;
    

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public MOMCQueriesHighlighterTreeCellRenderer(HighlightSpecifier specifier,
                                                   TreeCellRenderer superRenderer)
    {
        super();
        _init(specifier, superRenderer);
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public HighlightSpecifier getHighlightSpecifier() {
        return _specifier;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                     boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        _RendererContainer container = (_container == null)
                                        ? (_container = new _RendererContainer())
                                        : _container;
        Component renderComp = _superRenderer.getTreeCellRendererComponent(
                                                    tree, value, selected, expanded, leaf, row, hasFocus);
        
        container.setRendererComponent(renderComp);
        container.setNormalFont(tree.getFont());
        
        // Every value passed in must be a MOMCAbstractCollectionsNode; any other type makes this
        // cast throw ClassCastException.
        if (getHighlightSpecifier().shouldHighlightNode((MOMCAbstractCollectionsNode)value)) {
            Font hlFont = getHighlightFont(tree);
            if (hlFont != null) container.setFont(hlFont);
        } else {
            Font normalFont = getNormalFont();
            // Null until some node has been highlighted, and in that case the font copied from the
            // wrapped component stays.
            if (normalFont != null) container.setFont(normalFont);
        }
        return container;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    protected Font getHighlightFont(Component c) {
        // Only the first call reads the component's font, storing it as the normal font as well;
        // later calls return the cached bold font whatever component is passed.
        if (_highlightFont == null) {
            Font f = c.getFont();
            _normalFont = f;
            _highlightFont = _normalFont.deriveFont(Font.BOLD);
        }
        return _highlightFont;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    protected Font getNormalFont() {
        return _normalFont;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void _init(HighlightSpecifier specifier, TreeCellRenderer superRenderer) {
        _specifier = specifier;
        _superRenderer = superRenderer;
    }
    
    
    /////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////
    /// Nested types
    
    public static interface HighlightSpecifier {
        /**
         * Return true if the identified node should have its renderer appear highlighted
         * or not.
         */
        public boolean shouldHighlightNode(MOMCAbstractCollectionsNode node);
    }
    
    
    /**
     * Transparent, non-focusable panel; with BorderLayout, add without a constraint puts the
     * hosted component in the center, so it fills the panel.
     */
    private class _RendererContainer extends JPanel {
        private Component _renderer;
        private Font _boldFont;
        private Font _normFont;


        ////////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////////
        public _RendererContainer() {
            setLayout(new BorderLayout());
            setFocusable(false);
            setOpaque(false);
        }
        
        ////////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////////
        public Component getRendererComponent() {
           return _renderer;
        }
        
        ////////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////////
        public void setRendererComponent(Component comp) {
            // Only a different component is swapped in; when the wrapped renderer returns the same
            // component as before, its colors and font are not copied again.
            if (comp != _renderer) {
                if (_renderer != null) remove(_renderer);
                if ((_renderer = comp) != null) {
                    add(comp);
                    setForeground(comp.getForeground());
                    setBackground(comp.getBackground());
                    setFont(comp.getFont());
                    // With its own colors and font cleared, the component resolves them from its
                    // parent panel, as AWT does for null values, so the panel's settings take
                    // effect.
                    comp.setForeground(null);
                    comp.setBackground(null);
                    comp.setFont(null);
                }
            }
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////////
        public void setFont(Font f) {
            super.setFont(f);
            // The font is also set directly on the hosted component, so it applies whether or not
            // the component inherits it.
            if (_renderer != null) _renderer.setFont(f);
        }
        
        ////////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////////
        public Dimension getPreferredSize() {
            // The size is measured with the bold font, the wider form of the text; the normal font
            // is then set back, so the panel leaves this method showing the normal font when one
            // is known.
            if (_boldFont != null) setFont(_boldFont);
            Dimension retVal = super.getPreferredSize();
            if (_normFont != null) setFont(_normFont);
            return retVal;
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////////////////////////////////////////////////////////////
        public void setNormalFont(Font f) {
            // The bold font is rederived only when the font differs from the last one: a tree
            // whose font grows from 12 to 14 points gets a new bold font on its next render, and a
            // null font clears both fields.
            if (_normFont == null || !_normFont.equals(f)) {
                _boldFont = null;
                if ((_normFont = f) != null) {
                    _boldFont = _normFont.deriveFont(Font.BOLD);
                }
            }
        }
    }  
}
