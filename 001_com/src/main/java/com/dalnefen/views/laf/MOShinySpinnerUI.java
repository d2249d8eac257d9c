/*
 * Draws a spinner whose arrow buttons are borderless icons, with MOShinyButtonRenderer painting a
 * background behind the button column. The constructor sets dark default colors and then registers
 * the UI with the "laf.spinner" style. When Swing asks for the next and previous buttons, each is
 * built once and cached, and it takes over the action command and action listeners of the button
 * BasicSpinnerUI would have made, so clicks still step the value. The inner layout puts the editor
 * on the left and the two buttons stacked in a right-hand column, then stores that column so paint
 * knows where to draw. useAsDefault registers this class under "SpinnerUI".
 */
package com.dalnefen.views.laf;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSpinnerUI;

public class MOShinySpinnerUI extends BasicSpinnerUI {

    /**************************************** StaticConstructors ****************************************/
    public static ComponentUI createUI(JComponent c) {
        // A new instance per spinner is needed, because each instance keeps its own buttons and
        // button-column bounds.
        return new MOShinySpinnerUI();
    }
    
    public static void useAsDefault() {
        // The Class object is loaded on first use and kept in spinnerUIClass; a missing class
        // surfaces as NoClassDefFoundError from loadClass.
        MOShinyLafIntegration.registerComponentUI("SpinnerUI", (spinnerUIClass == null ? spinnerUIClass = loadClass("com.dalnefen.views.laf.MOShinySpinnerUI") : spinnerUIClass).getName());
    }




    /**************************************** Fields ****************************************/
    private Color _bgColor;
    private Color _fgColor;
    private MOShinyButtonRenderer _shinyRenderer;
    /**
     * Stays null until the first layout pass, and paint draws nothing until then.
     */
    private Rectangle _spinnerBounds;
    /**
     * Built on first request and then reused, so the layout can find these exact buttons by
     * identity.
     */
    private AbstractButton _nextButton;
    private AbstractButton _prevButton;




    /**************************************** Constructors ****************************************/
    public MOShinySpinnerUI() {
        super();
        _bgColor = new Color(16, 16, 16);
        _fgColor = new Color(200, 200, 200);

        // Runs after the default colors are assigned, so the style is registered on a fully
        // initialised object.
        _init();
    }




    /**************************************** Accessors ****************************************/
    public JSpinner spinner() {
        return spinner;
    }
    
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
        // The renderer's baseline color is what paint draws behind the buttons, so a background
        // change shows on the next repaint.
        getShinyButtonRenderer().setBaselineColor(color);
    }




    /**************************************** LookAndFeel ****************************************/
    public void installUI(JComponent c) {
        super.installUI(c);
        // Not opaque, so Swing does not fill the whole spinner; only the button column is drawn by
        // paint and the editor paints itself.
        spinner().setOpaque(false);
    }

    public void paint(Graphics g, JComponent c) {
        // Holds the column set by the latest layoutContainer call.
        Rectangle b = getSpinnerBounds();

        if (b != null) {
            getShinyButtonRenderer().renderTo((Graphics2D) g, b);
        }
    }

    
    
    
    /**************************************** Internals ****************************************/
    protected void configureStyle() {
        try {
            MOStyleInterface style =  MOStyleManager.sharedStyleManager().getStyleForPath("laf.spinner");
            style.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    
    protected JButton createArrowButton(int direction, Component defButton) {
        JButton retVal = new JButton();
        String name;

        if ((direction == SwingConstants.NORTH) || (direction == SwingConstants.WEST)) {
            name = "<";
        } else {
            name = ">";
        }

        retVal.setName(name);
        configureButton(retVal, direction);

        // Only when the default button is an AbstractButton are its action command and every
        // action listener copied over; otherwise the new button fires nothing.
        if((abstractButtonClass == null ? abstractButtonClass = loadClass("javax.swing.AbstractButton") : abstractButtonClass).isInstance(defButton)) {
            AbstractButton b = (AbstractButton)defButton;
            ActionListener[] l = b.getActionListeners();

            retVal.setActionCommand(b.getActionCommand());

            for (int i = 0; i < l.length; i++) {
                retVal.addActionListener(l[i]);
            }
        }

        return retVal;
    }


    protected void configureButton(JButton button, int direction) {
        Color bg = getBackground();
        int r = bg.getRed();
        int g = bg.getGreen();
        int b = bg.getBlue();

        // The normal icon uses the current foreground; both icons are fixed at this point, so
        // later color changes do not reach buttons already built.
        button.setIcon(_newArrowIcon(direction, getForeground()));
        // Each channel is raised by 112, for example 16 becomes 128 with the default background. A
        // channel above 143 is held at 255.
        button.setPressedIcon(_newArrowIcon(direction, new Color(Math.min(255, r + 112), Math.min(255, g + 112), Math.min(255, b + 112))));
        // These settings remove the button's own fill, border and focus, leaving just the arrow
        // icon over the painted column.
        button.setContentAreaFilled(false);
        button.setOpaque(false);
        button.setIconTextGap(0);
        button.setBorderPainted(false);
        button.setFocusable(false);
    }



    protected Rectangle getSpinnerBounds() {
        return _spinnerBounds;
    }


    protected MOShinyButtonRenderer getShinyButtonRenderer() {
        if (_shinyRenderer == null) {
            _shinyRenderer = new MOShinyButtonRenderer();
        }

        return _shinyRenderer;
    }
    
    protected AbstractButton nextButton() {
        if (_nextButton == null) {
            // The default button from BasicSpinnerUI is built only to take its listeners; the
            // cached arrow button is what the spinner gets.
            Component defButton = super.createNextButton();
            // NORTH gives an up arrow and the name "<"; previousButton passes SOUTH, which gives a
            // down arrow and the name ">".
            _nextButton = this.createArrowButton(SwingConstants.NORTH, defButton);
        }
        
        return _nextButton;
    }
    
    protected AbstractButton previousButton() {
        if (_prevButton == null) {
            Component defButton = super.createPreviousButton();
            _prevButton = this.createArrowButton(SwingConstants.SOUTH, defButton);
        }
        
        return _prevButton;
    }
    
    
            
    /**************************************** Internals ****************************************/
    protected void setSpinnerBounds(Rectangle b) {
        _spinnerBounds = b;
    }

    
    protected LayoutManager createLayout() {
        // The wrapped basic layout is kept for size queries and component registration, while
        // placement is done by _LayoutManager.
        return new _LayoutManager(super.createLayout());
    }
    
    protected Component createNextButton() {        
        return nextButton();
    }
    
    protected Component createPreviousButton() {
        return previousButton();
    }
    
    protected void installDefaults() {
        super.installDefaults();
        // Cleared after super.installDefaults, which installs the default border; clearing it
        // earlier would be overwritten.
        spinner().setBorder(null);
    }

        
    private void _init() {
        configureStyle();
    }
    
    private MOShinyArrowIcon _newArrowIcon(int direction, Color color) {
        MOShinyArrowIcon retVal = new MOShinyArrowIcon(direction, color);
        // SwingConstants.SOUTH is 5, so the down arrow of the previous button is 7 wide by 8 high,
        // and every other direction gets 8 by 8.
        if (direction == 5) {
        	retVal.setSize(new Dimension(7, 8));
        } else {
        	retVal.setSize(new Dimension(8, 8));
        }

        return retVal;
    }
    
    
    
    
    /**************************************** _LayoutManager ****************************************/
    private class _LayoutManager implements LayoutManager {
        public static final int BUTTON_MARGIN = 4;
        
        private LayoutManager _wrapped;
        
        
        
        public _LayoutManager(LayoutManager wrapped) {
            _wrapped = wrapped;
        }
        
        /**
         * The column is the full height of the bounds, flush with the right edge, and as wide as
         * the next button's icon plus 8; an 8-wide icon in bounds of width 96 at x 2 gives a
         * column at x 90, 16 wide.
         */
        public Rectangle getButtonAreaWithin(Rectangle bounds) {
            Rectangle retVal = new Rectangle(bounds);
            AbstractButton b = nextButton();
            int iconWidth = b.getIcon().getIconWidth();
            iconWidth += 8;
            
            retVal.x = bounds.x + bounds.width - iconWidth;
            retVal.width = iconWidth;
            
            return retVal;
        }
        
        public void addLayoutComponent(String name, Component comp) {
            // The wrapped layout learns its components through these calls, so forwarding them
            // keeps its size calculations correct.
            _wrapped.addLayoutComponent(name, comp);
        }
        
        public void layoutContainer(Container parent) {
            Dimension size = parent.getSize();
            Insets insets = parent.getInsets();
            Component[] comps = parent.getComponents();
            // The area inside the insets; a 100 by 24 spinner with insets of 2 on every side gives
            // (2, 2, 96, 20).
            Rectangle bounds = new Rectangle(insets.left, insets.top, size.width - (insets.left + insets.right), size.height - (insets.top + insets.bottom));
            
            Rectangle buttonArea = getButtonAreaWithin(bounds);
            // The editor takes the width left of the button column; with the numbers above that is
            // 96 - 16 = 80.
            Rectangle editorArea = new Rectangle(bounds.x, bounds.y, bounds.width - buttonArea.width, bounds.height);
            
            for(int i=0; i < comps.length; i++) {
                // With a 20-high column, bHeight is 10, the next button covers y 3 to 12 and the
                // previous one y 11 to 20; an odd height drops one pixel in the division.
                int bHeight = buttonArea.height / 2;
                
                // Buttons are matched by identity against the cached ones, and any other child,
                // such as the editor, is given the editor area.
                if(comps[i] == nextButton())
                    comps[i].setBounds(buttonArea.x, buttonArea.y + 1, buttonArea.width, bHeight);
                
                else if(comps[i] == previousButton())
                    comps[i].setBounds(buttonArea.x, buttonArea.y + bHeight - 1, buttonArea.width, bHeight);
 
                else
                    comps[i].setBounds(editorArea);
            }
            
            // The column is stored after every layout, so paint always follows the latest size.
            MOShinySpinnerUI.this.setSpinnerBounds(buttonArea);
        }

        public Dimension minimumLayoutSize(Container parent) {
            // Minimum and preferred sizes come unchanged from the wrapped basic layout.
            return _wrapped.minimumLayoutSize(parent);
        }

        public Dimension preferredLayoutSize(Container parent) {
            return _wrapped.preferredLayoutSize(parent);
        }

        public void removeLayoutComponent(Component comp) {
            _wrapped.removeLayoutComponent(comp);
        }
    }
    
    
    
    
    
    static Class spinnerUIClass;
    static Class abstractButtonClass;
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes an unchecked error with the original
            // exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
