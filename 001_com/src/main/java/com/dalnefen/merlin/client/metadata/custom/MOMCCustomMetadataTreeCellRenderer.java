/*
 * Composes a tree cell from a caller-supplied default renderer, a field-name label and a
 * visibility checkbox, laid out from right to left. Each setter removes the old child from the
 * panel and adds the new one, and the constructor creates the checkbox and the label. doLayout
 * places the checkbox and then the label against the right edge, each one shrinking a shared
 * interior rectangle, and gives the default renderer whatever width remains. setBounds stretches
 * the cell so it ends at the tree's interior right edge, and paint widens the clip so that area is
 * drawn.
 */
package com.dalnefen.merlin.client.metadata.custom;

import com.dalnefen.views.MOPropagatingMouseListener;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;

public class MOMCCustomMetadataTreeCellRenderer extends JPanel
{
    //  Constants
    protected static final int  MIN_SIZE_TYPE           = 0;
    protected static final int  PREF_SIZE_TYPE          = 2;
    protected static final int  INTER_CHILD_PADDING     = 4;

    /*===
    Instance Methods : Constructing
    ===*/
    public MOMCCustomMetadataTreeCellRenderer(JTree tree)
    {
        super();
        _init(tree);
    }

    /*=====
    Instance Methods : Accessing
    ======*/
    public JTree getTree()
    {
        return(_tree);
    }

    public Component getDefaultRendererComponent()
    {
        return(_defaultRenderer);
    }

    public void setDefaultRendererComponent(Component comp)
    {
        // The identity check stops the same component from being removed and added again.
        if (comp == _defaultRenderer)
            return;

        if (_defaultRenderer != null)
        {
            remove(_defaultRenderer);
        }

        _defaultRenderer = comp;

        if (comp != null)
        {
            add(comp);
        }
    }

    public String getFieldName()
    {
        // Returns null when no label is installed.
        String      retVal = null;
        JLabel      label;

        label = getFieldLabel();

        if (label != null)
        {
            retVal = label.getText();
        }

        return(retVal);
    }

    public void setFieldName(String name)
    {
        JLabel      label;

        label = getFieldLabel();

        if (label != null)
        {
            label.setText(name);
        }
    }

    public boolean isFieldVisible()
    {
        // Reports false when no checkbox is installed.
        boolean         retVal = false;
        JCheckBox       cb;

        cb = getVisibilityCheckbox();

        if (cb != null)
        {
            retVal = cb.isSelected();
        }

        return(retVal);
    }

    public void setFieldVisible(boolean flag)
    {
        JCheckBox       cb;

        cb = getVisibilityCheckbox();

        if (cb != null)
        {
            cb.setSelected(flag);
        }
    }

    public JLabel getFieldLabel()
    {
        return(_fieldLabel);
    }

    public void setFieldLabel(JLabel label)
    {
        if (label == _fieldLabel)
            return;

        if (_fieldLabel != null)
        {
            remove(_fieldLabel);
        }

        _fieldLabel = label;

        if (label != null)
        {
            // A null background makes the label take its background from this panel.
            label.setBackground(null);
            add(label);
        }
    }

    public JCheckBox getVisibilityCheckbox()
    {
        return(_visibilityCheckbox);
    }

    public void setVisibilityCheckbox(JCheckBox cb)
    {
        if (cb == _visibilityCheckbox)
            return;

        if (_visibilityCheckbox != null)
        {
            remove(_visibilityCheckbox);
        }

        _visibilityCheckbox = cb;

        if (cb != null)
        {
            // A null font makes the checkbox inherit the panel font, and turning off opacity lets
            // the panel background show through.
            cb.setFont(null);
            cb.setOpaque(false);
            add(cb);
        }
    }

    /*=====
    Instance Methods : Overridden
    ======*/
    public void doLayout()
    {
        Rectangle           interior;               //  The interior rectangle that we'll be laying components into
        Component           comp;                   //  Component currently being positioned

        // The interior is this panel's size minus its insets, in its own coordinates.
        interior = getInteriorBounds(this);

        //  First position the visibility checkbox at the right of the cell
        comp = getVisibilityCheckbox();
        // The order matters, because each placement moves interior.width back to the left edge of
        // the component just placed: the checkbox ends up rightmost and the label sits to its
        // left.
        _positionAtRight(comp, interior, false);

        //  Position the field name at the right of the cell
        comp = getFieldLabel();
        _positionAtRight(comp, interior, false);

        //  Make sure there's some padding between the icon and label/checkbox smush

        if (interior.width > INTER_CHILD_PADDING)
        {
            // Skipped when 4 pixels or fewer remain, so the width never goes to zero or below at
            // this step.
            interior.width -= INTER_CHILD_PADDING;
        }

        //  Now fill the rest of the cell with the default renderer
        comp = getDefaultRendererComponent();
        // With useRemainingWidth set, the renderer fills everything from interior.x up to the
        // label.
        _positionAtRight(comp, interior, true);
    }

    public Dimension getMinimumSize()
    {
        Dimension       retVal;

        // A size set explicitly takes priority over the computed one.
        if (isMinimumSizeSet())
        {
            retVal = super.getMinimumSize();
        }
        else
        {
            retVal = computeSizeOfType(MIN_SIZE_TYPE);
        }

        return(retVal);
    }


    public Dimension getPreferredSize()
    {
        Dimension       retVal;

        if (isPreferredSizeSet())
        {
            retVal = super.getPreferredSize();
        }
        else
        {
            retVal = computeSizeOfType(PREF_SIZE_TYPE);
        }

        return(retVal);
    }

    public void paint(Graphics g)
    {
        Rectangle       clipBounds;
        int             width;

        clipBounds = g.getClipBounds();
        width = getWidth();    //  Make sure that we can paint into the space to the right

        // Example: a clip 100 wide on a panel 250 wide is widened to 250 while keeping its x, y
        // and height.
        if (width > clipBounds.width)
        {
            g.setClip(clipBounds.x, clipBounds.y, width, clipBounds.height);
        }

        super.paint(g);
    }

    public void requestFocus()
    {
        Component       def;

        def = getDefaultRendererComponent();

        if (def != null)
        {
            def.requestFocus();
        }
    }

    public void setPreferredSize(Dimension prefSize)
    {
        super.setPreferredSize(prefSize);
    }

    public void setBounds(int x,int y,int w,int h)
    {
        // Example: a tree 300 wide with zero insets and x=40 gives w=260, so the cell's right edge
        // meets the tree's right edge; a w of zero or less is passed through unchanged.
        if (w > 0)
        {
            Rectangle interior;

            interior = getInteriorBounds(getTree());

            //  Don't let the pane extend past the viewport

            w = interior.x + interior.width - x;
        }

        super.setBounds(x, y, w, h);
    }

    public void setFont(Font font)
    {
        Component       comp;

        super.setFont(font);

        // The label follows the panel font; the checkbox already inherits it through its null
        // font.
        comp = getFieldLabel();

        if (comp != null)
        {
            comp.setFont(font);
        }
    }

    /*=====
    Instance Methods : Protected
    ======*/
    protected Dimension computeSizeOfType(int sizeType)
    {
        Dimension       retVal; //  The size we'll be returning
        Component       comps[];//  The sundry visual components
        Insets          insets; //  The border and padding of the cell
        int             index;  //  For iterating along comps

        retVal = new Dimension(0,0);
        comps = getComponents();

        // Width is the sum of the children's widths and height is the tallest child; e.g. children
        // of 16x16, 80x14 and 20x18 with 1-pixel insets give 118x20.
        for (index = 0 ; index < comps.length ; index++)
        {
            Dimension       compSize;   //  The size of the component being scrutinized

            if (sizeType == MIN_SIZE_TYPE)
            {
                compSize = comps[index].getMinimumSize();
            }
            else
            {
                compSize = comps[index].getPreferredSize();
            }

            if (compSize.height > retVal.height)
            {
                retVal.height = compSize.height;
            }

            retVal.width += compSize.width;
        }

        //  Finally add the padding of the border to the size computed above
        insets = getInsets();
        retVal.width += insets.left + insets.right;
        retVal.height += insets.top + insets.bottom;

        return(retVal);
    }

    protected JLabel createFieldLabel()
    {
        JLabel              retVal = new JLabel();
        MOStyleInterface    style;

        // The label cannot take focus; requestFocus sends focus to the default renderer instead.
        retVal.setFocusable(false);

        try
        {
            style = MOStyleManager.sharedStyleManager().getStyleForPath("label.smalltext.dimmed");
            style.addComponent(retVal);
        }
        catch(MOStyleException se)
        {
            // If the style cannot be found, the label is still returned, just without styling.
            se.printStackTrace();
        }

        return(retVal);
    }

    protected JCheckBox createVisibilityCheckbox()
    {
        JCheckBox       retVal;

        retVal = new JCheckBox();
        // With no text, a zero gap and centering keep the check icon in the middle of the bounds
        // it is given.
        retVal.setIconTextGap(0);
        retVal.setHorizontalAlignment(JCheckBox.CENTER);
        retVal.setVerticalAlignment(JCheckBox.CENTER);

        return(retVal);
    }

    protected Rectangle getInteriorBounds(JComponent comp)
    {
        Dimension   size;
        Insets      insets;

        size = comp.getSize();
        insets = comp.getInsets();

        // The origin sits at the insets, in the component's own coordinate space.
        return(new Rectangle(insets.left, insets.top, size.width - (insets.left + insets.right), size.height - (insets.top+insets.bottom)));
    }

    //  Init common to all constructors
    private void _init(JTree tree)
    {
        _tree = tree;

        // The panel is focusable, but requestFocus passes the request on to the default renderer.
        setFocusable(true);

        addMouseListener(new MOPropagatingMouseListener());

        setVisibilityCheckbox(createVisibilityCheckbox());
        setFieldLabel(createFieldLabel());
    }

    private void _positionAtRight(Component comp, Rectangle interior, boolean useRemainingWidth)
    {
        Dimension       prefSize;
        Rectangle       bounds;

        // A null component is skipped and leaves the interior unchanged.
        if (comp == null)
            return;

        prefSize = comp.getPreferredSize();

        if (useRemainingWidth)
        {
            prefSize.width = interior.width;
        }

        // The right edge aligns with the interior's right edge and the component is centred
        // vertically with rounding; e.g. interior y=2, height 20, preferred height 16 gives y =
        // round(2 + 10 - 8) = 4.
        bounds = new Rectangle(interior.x + interior.width - prefSize.width, (int)Math.round((interior.y + (interior.height / 2.0)) - (prefSize.height / 2.0)), prefSize.width, prefSize.height);

        comp.setBounds(bounds);

        // Example: interior x=2, width 200 and a component 20 wide put bounds.x at 182, so the
        // interior width becomes 180.
        interior.width = bounds.x - interior.x;  //  Update interior bounds
    }
    
    /*=====
    Instance Variables
    ======*/
    private Component   _defaultRenderer;       //  The rendering component provided by the caller
    private JLabel      _fieldLabel;            //  The name of the field corresponding to this node in the tree
    private JTree       _tree;                  //  The tree we're associated with
    private JCheckBox   _visibilityCheckbox;    //  Fields are either visible or hidden and that state is managed by a checkbox

}
