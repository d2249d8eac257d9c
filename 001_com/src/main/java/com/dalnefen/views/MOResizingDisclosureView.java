package com.dalnefen.views;

import com.dalnefen.app.MOResponderAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * This class combines an <code>MOResizeParentViewRack</code> with a disclosure button panel that
 * shows or hides a "content view".  When the panel's "hide" button is clicked, its "content view",
 * if any, is removed from the rack and the resize target is resized to fit again.  Likewise when
 * the panel's "reveal" button is clicked, the content view is added back and the resize target is
 * resized to fit again.
 *
 * <p>See also: MOViewRack, MOResizeParentViewRack</p>
 */
public class MOResizingDisclosureView extends MOResizeParentViewRack {

	// Instance methods - Initialization:

    public MOResizingDisclosureView() {
        // Builds the rack first, then adds the button panel and starts in the hidden state.
        super();
        _init();
    }

    public MOResizingDisclosureView(Container resizeTarget) {
        super(resizeTarget);
        _init();
    }

    // Instance methods - Public API:
    
    public JComponent getContentView() {
        return _content;
    }
    
    /**
     * If a content view is shown, the new view replaces it and stays shown; if it was hidden or
     * there was none, the new view stays hidden until revealContent. Passing the current view
     * again does nothing.
     */
    public void setContentView(JComponent content) {
        if (content != _content) {
            boolean showFlag = false;
            if (_content != null) {
                // Only display passed-in view if currently displayed content view was displayed
                showFlag = _content.getParent() != null;
                remove(_content);
            }
            _content = content;
            if (content != null && showFlag)
                add(content);
        }
    }
    
    /**
     * Created lazily, so the button panel constructor and the show/hide actions all share one
     * instance. Clicking it calls hideContent on this view.
     */
    public AbstractButton getHideButton() {
        if (_hideButton == null) {
            _hideButton = new MOIconButton();
            _hideButton.loadIconsForResourcePrefixAndType(
                "disclosureButtonUp", "png");
            _hideButton.setAction(
                new MOResponderAction(_hideButton, "hideContent", this));
        }
        
        return _hideButton;
    }
    
    /**
     * Created lazily like the hide button. Clicking it calls revealContent on this view.
     */
    public AbstractButton getRevealButton() {
        if (_revealButton == null) {
            _revealButton = new MOIconButton();
            _revealButton.loadIconsForResourcePrefixAndType(
                    "disclosureButtonDown", "png");
            _revealButton.setAction(
                new MOResponderAction(_revealButton, "revealContent", this));
        }
        return _revealButton;
    }
    
    /**
     * Only one of the two buttons is visible at a time. Both share the same bounds in the panel,
     * so the visible one stands in for the other. Works with no content view, and only the buttons
     * switch then.
     */
    public void hideContent(Object sender) {
        JComponent content = getContentView();
        if (content != null)
            remove(content);
        getHideButton().setVisible(false);
        getRevealButton().setVisible(true);
        resizeTargetToFit();
    }
    
    /**
     * The content view is added after the button panel, so it lays out below or beside the
     * buttons. Calling this while shown adds the same view again.
     */
    public void revealContent(Object sender) {
        JComponent content = getContentView();
        if (content != null)
            add(content);
        getHideButton().setVisible(true);
        getRevealButton().setVisible(false);
        resizeTargetToFit();
    }
    
    // Instance methods - Public overrides:

    public void setEnabled(boolean flag) {
        // Acts only on a real change, so disabling twice does not call hideContent twice.
        boolean oldFlag = isEnabled();
        super.setEnabled(flag);
        if (oldFlag != flag) {
            // Disabling always collapses the content, and the disabled reveal button keeps it
            // collapsed. Enabling does not reveal it again.
            if (!flag)
                hideContent(this);
            getRevealButton().setEnabled(flag);
        }
    }
    
    // Inner classes:
    
    protected class MORDVDisclosureButtonPanel extends JPanel {
        
        /**
         * The null colours and font make the panel inherit them from this view.
         */
        public MORDVDisclosureButtonPanel() {
            setBorder(new EmptyBorder(2, 8, 2, 8));
            setBackground(null);
            setForeground(null);
            setFont(null);
            add(getHideButton());
            add(getRevealButton());
        }
        
        /**
         * Both buttons get the same rectangle at the top-left inset corner, sized by the larger
         * button and clipped to the inner panel size. For example, a 20x20 button in a 100x16
         * panel with 2-pixel top and bottom insets gets 20x12.
         */
        public void doLayout() {
            AbstractButton hButton = getHideButton();
            AbstractButton rButton = getRevealButton();
            Dimension size = getSize();
            Insets insets = getInsets();
            
            // Both buttons share a single frame, limited to the panel size minus any container
            // insets.
            size.width -= insets.left + insets.right;
            size.height -= insets.top + insets.bottom;
            Rectangle bBounds = new Rectangle(
                    new Point(insets.left, insets.top), _getButtonSize());
            
            if (bBounds.width > size.width)
                bBounds.width = size.width;
            if (bBounds.height > size.height)
                bBounds.height = size.height;
            
            hButton.setBounds(bBounds);
            rButton.setBounds(bBounds);            
        }
        
        public Dimension getMinimumSize() {
            return getPreferredSize();
        }
        
        /**
         * Height is the button height plus insets. Width is the button width plus insets, or the
         * content view's preferred width if that is larger, even while the content is hidden. This
         * keeps the rack width the same when the content is toggled.
         */
        public Dimension getPreferredSize() {
            // Add any container insets to button size
            Insets insets = getInsets();
            Dimension size = new Dimension(_getButtonSize());
            Component content = getContentView();
            
            size.width += insets.left + insets.right;
            size.height += insets.top + insets.bottom;
            
            if (content != null) {
                // Parent container shares width information with its content view, if given.
                Dimension cPrefSize = content.getPreferredSize();
                if (cPrefSize.width > size.width)
                    size.width = cPrefSize.width;
            }
            return size;
        }
        
        /**
         * Follows the outer view, so setting opacity on this view also covers the panel.
         */
        public boolean isOpaque() {
            return _self.isOpaque();
        }
        
        protected int buttonStripeGap() {
            return 4;
        }
        
        /**
         * Draws a horizontal line at the button's vertical centre. It runs from the gap after the
         * button to the last pixel inside the right inset, in the outer view's foreground colour.
         */
        protected void paintStripe(Graphics g) {
            Rectangle bBounds = getHideButton().getBounds();
            Insets insets = getInsets();
            Dimension size = getSize();
            Point start = new Point(0, 0);
            Point end = new Point(0, 0);
            
            start.x = bBounds.x + bBounds.width + buttonStripeGap();
            start.y = bBounds.y + (bBounds.height / 2);
            end.x = size.width - insets.right - 1;
            end.y = start.y;
            
            if (end.x > start.x) {
                // Only draw if there's room
                g.setColor(_self.getForeground());
                g.drawLine(start.x, start.y, end.x, end.y);
            }
        }
        
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            paintStripe(g);
        }
        
        /**
         * Returns the larger of the two buttons' preferred widths and heights, taken separately.
         * For example, 16x20 and 18x14 give 18x20.
         */
        private Dimension _getButtonSize() {
            AbstractButton hButton = getHideButton();
            AbstractButton rButton = getRevealButton();
            Dimension hPrefSize = hButton.getPreferredSize();
            Dimension rPrefSize = rButton.getPreferredSize();
            Dimension retVal = new Dimension(hPrefSize);
            
            if (rPrefSize.width > retVal.width)
                retVal.width = rPrefSize.width;
            if (rPrefSize.height > retVal.height)
                retVal.height = rPrefSize.height;
            
            return retVal;
        } 
    }
    
    // Instance methods - Overridables:
    
    protected JPanel createDisclosureButtonPanel() {
        return new MORDVDisclosureButtonPanel();
    }
    
    // Instance methods - Private:
    
    private void _init() {
        // Order matters. The panel is first in the rack, and hideContent creates both buttons and
        // sets their initial visibility.
        add(createDisclosureButtonPanel());
        hideContent(this);
    }
    
    // Instance variables:

    // Outer instance, used by the button panel for opacity and stripe color
    private MOResizingDisclosureView _self = this;
    private JComponent _content;
    private MOIconButton _hideButton;
    private MOIconButton _revealButton;
}
