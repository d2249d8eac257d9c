package com.dalnefen.views;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * This class is a layout manager specialized from MOLinearLayoutManager for handling
 *   the adjustment of the group name and field labels consistently across a set of
 *   MOTextComponentGroup objects.
 * 
 */
public class MOTextComponentGroupLayoutManager extends MOLinearLayoutManager {

    //
    // ************* PUBLIC API *********************
    //

    // dataMember: fixedGroupNameColWidth
    /**
     * Get the fixed width the name of the group (group label) should take.
     * 
     * @return The fixed width for the group label.
     */
    public Number getFixedGroupNameColumnWidth ()
    {
        return _fixedGroupNameColWidth;
    }
    /**
     * Set the fixed width the name of the group (group label) should take.
     * 
     * @param fixedWidth The fixed width to set for the group label.
     */
    public void setFixedGroupNameColumnWidth (Number fixedWidth)
    {
        _fixedGroupNameColWidth = fixedWidth;
    }
	
    // dataMember: fixedLabelColWidth
    public Number getFixedLabelColumnWidth ()
    {
        return _fixedLabelColWidth;
    }
    public void setFixedLabelColumnWidth (Number fixedWidth)
    {
        _fixedLabelColWidth = fixedWidth;
    }

    //
    //   ***** LAYOUT METHODS *****
    //

    /**
     * Lays out the container after sizing the group name and label columns of its
     * MOTextComponentGroup children.  Although this method can be called directly, it is usually
     * called by the Container's "validate" method.
     * 
     * @param parent The parent container to be laid out.
     */
    public void layoutContainer (Container parent)
    {
        //
        //  Set the width of the name and label columns.
        //
        sizeNameAndLabelColumns(parent);

        //
        //  Call up our parent class and render the layout..
        //
        super.layoutContainer(parent);
    }	

    //
    //   ***** SIZING *****
    //
    public Dimension minimumLayoutSize (Container parent)
    {
        Dimension       retVal;

        // Column widths are set before measuring, because each group's size depends on the width
        // its name and label columns have been given.
        sizeNameAndLabelColumns(parent);

        // MIN_SIZE_ID is used here for the minimum size and PREF_SIZE_ID for the preferred size;
        // the columns are sized first so the children report their widths with the shared column
        // widths applied.
        retVal = super.computeLayoutSizeOfType(parent, parent.getComponents(), MIN_SIZE_ID);

        return retVal;
    }
    //
    //  This is used by the container to figure out its preferred size.
    //
    public Dimension preferredLayoutSize (Container parent)
    {
        Dimension       retVal;

        sizeNameAndLabelColumns(parent);

        retVal = super.computeLayoutSizeOfType(parent, parent.getComponents(), PREF_SIZE_ID);

        return retVal;
    }

    //
    //  ***** MANIPULATE THE COLUMNS *****
    //

    protected int computeWidthOfColumn (Component[] componentArray, int colId)
    {
        // Returns the widest preferred column width among the MOTextComponentGroup children, or 0
        // when there are none; any other children are skipped.
        int                         retVal;

        retVal = 0;

        for (int i = 0; i < componentArray.length; i++) {

            Component       comp;

            comp = componentArray[i];

            if (textComponentGroupClass == null)
                textComponentGroupClass = MOTextComponentGroup.class;

            if (textComponentGroupClass.isInstance(comp)) {

                MOTextComponentGroup    textGroup;
                int                     prefWidth;

                textGroup = (MOTextComponentGroup) comp;
                // Any colId other than GROUP_NAME_COL_ID is treated as the label column.
                if (colId == GROUP_NAME_COL_ID)
                    prefWidth = textGroup.getPreferredWidthOfGroupNameColumn();
                else
                    prefWidth = textGroup.getPreferredWidthOfLabelColumn();

                if (prefWidth > retVal)
                    retVal = prefWidth;
            }
        }

        return retVal;
    }

    /**
     * With adjustment direction ADJUST_VERTICALLY each JComponent child gets the container's inner
     * width as its maximum width (for example 300 wide with 5 px left and right insets gives 290)
     * and keeps the container's maximum height; with any other direction the height is capped
     * instead. Children that aren't JComponents are skipped.
     */
    protected void setMaximumSizeOfComponents (Container parent, Component[] componentArray)
    {
        Dimension       size;
        Insets          insets;
        Dimension       maxSize;
        int             adjDir;
        int             width, height;

        size = parent.getSize();
        insets = parent.getInsets();
        maxSize = parent.getMaximumSize();
        adjDir =  adjustmentDirection();

        width = (size.width - (insets.left + insets.right));
        height = (size.height - (insets.top + insets.bottom));
        for (int i = 0; i < componentArray.length; i++) {

            //
            //  Come up with our maximum SIZE. For ADJUST_VERTICALLY the width is limited
            //  to the container's inner width, otherwise the height is limited to its inner height.
            //
            if (jComponentClass == null)
                jComponentClass = JComponent.class;

            if (jComponentClass.isInstance(componentArray[i])) {
                if (adjDir == ADJUST_VERTICALLY)
                    ((JComponent) componentArray[i]).setMaximumSize(new Dimension(width, maxSize.height));
                else
                    ((JComponent) componentArray[i]).setMaximumSize(new Dimension(maxSize.width, height));
            }
        }
    }

    /**
     * Applies one shared width to every MOTextComponentGroup child so their columns line up. The
     * return value is always 0.
     */
    protected int setWidthOfColumn (Component[] componentArray, int colId, int width)
    {
        int                         retVal;
        Integer                     widthObj;

        retVal = 0;
        widthObj = new Integer (width);

        for (int i = 0; i < componentArray.length; i++) {

            Component       comp;

            comp = componentArray[i];

            if (textComponentGroupClass == null)
                textComponentGroupClass = MOTextComponentGroup.class;

            if (textComponentGroupClass.isInstance(comp)) {

                MOTextComponentGroup    textGroup;

                textGroup = (MOTextComponentGroup) comp;

                if (colId == GROUP_NAME_COL_ID)
                    textGroup.setWidthOfGroupNameColumn(widthObj);
                else
                    textGroup.setWidthOfLabelColumn(widthObj);
            }
        }

        return retVal;
    }

    /**
     * A fixed width, when set, takes precedence over the computed one; a null fixed width means
     * the widest child sets the column width. The group name column and the label column are
     * decided independently.
     */
    protected void sizeNameAndLabelColumns (Container parent)
    {
        Component[]     componentArray;
        int             width;
        Number          colWidth;

        componentArray = parent.getComponents();

        //
        //  Depending on whether or not a fixed group name column width is set, set the columnn
        //   width to a fixed amount, or to a computed amount based on an evaluation of component
        //   sizes.
        //
        colWidth = getFixedGroupNameColumnWidth();
        if (colWidth != null)
            width = colWidth.intValue();
        else
            width = computeWidthOfColumn(componentArray, GROUP_NAME_COL_ID);

        setWidthOfColumn(componentArray, GROUP_NAME_COL_ID, width);

        //
        //  We do the same thing for the labels of the name component groups.
        //
        colWidth = getFixedLabelColumnWidth();
        if (colWidth != null)
            width = colWidth.intValue();
        else
            width = computeWidthOfColumn(componentArray, LABEL_COL_ID);

        setWidthOfColumn(componentArray, LABEL_COL_ID, width);
    }

    //
    //  ***** INTERNAL CONVENIENCE METHODS *****
    //

    protected Dimension computeLayoutSizeOfType (Container parent, Component[] componentArray, int sizeType)
    {
        return super.computeLayoutSizeOfType(parent, componentArray, sizeType);
    }

    //
    // ************* INITIALIZATION METHODS **************
    //
    private void _init ()
    {

    }

    /**
     * Create a new text component group layout manager with the default adjustment direction.
     * Only children that are instances of MOTextComponentGroup get their columns sized.
     */
    public MOTextComponentGroupLayoutManager ()
    {
        super();

        _init();
    }

    /**
     * Create a new text component group layout manager with the given adjustment direction.
     *
     * @param adjustmentDirection The new adjustment direction.
     */
    public MOTextComponentGroupLayoutManager (int adjustmentDirection)
    {
        super(adjustmentDirection);

        _init();
    }

    //
    // ************* DATA MEMBERS *******************
    //
    protected static final int      GROUP_NAME_COL_ID = 1, LABEL_COL_ID = 2;

    static Class                    textComponentGroupClass;
    static Class                    jComponentClass;

    /**
     * Null means no fixed width has been set, so the column width is computed from the children.
     */
    private Number                  _fixedGroupNameColWidth, _fixedLabelColWidth;

}
