package com.dalnefen.views;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

/**
 * This class is a subclass of the MOTextComponentGroup intended for use in a column layout, with the
 *    labels sharing the group name column. The text columns take the remaining width.
 *
 */
public class MOTextComponentNarrowGroup extends MOTextComponentGroup {

    //
    //  ******** CONSTRUCTORS **********
    //

    /**
     * Create a new MOTextComponentNarrowGroup object that has NO explicit name.
     */
    public MOTextComponentNarrowGroup ()
    {
        super();
        
        _init();
    }	

    /**
     * Create a new MOTextComponentNarrowGroup object that has a given name.
     *
     * @param groupName The name of the component. This can be displayed as the name of the group.
     */
    public MOTextComponentNarrowGroup (String groupName)
    {
        super(groupName);
        
        _init();
    }

    //
    //  ******** PUBLIC API **********
    //

    /**
     * Overridden to compute the layout of the component.
     * Iterates across all the children and positions them 
     * in a linear fashion.
     */
    public void doLayout ()
    {
        Dimension                   size, maxSize;
        Insets                      insets;
        int                         xOffset, yOffset;
        int                         groupColWidth;
        Component                   groupLabel;
        Component[]                 components;

        size = getSize();
        maxSize = getMaximumSize();
        insets = getInsets();

        //
        //  We position our subcomponents relative to our left
        //   and top borders.
        //
        groupLabel = getGroupNameComponent();
        groupColWidth = getWidthOfGroupNameColumn();

        //
        //  Get the components which belong to us and lay them out inside this container.
        //
        components = getComponents();

        xOffset = insets.left;
        yOffset = insets.top;
        // When the group name is shown it takes its preferred height across the column width, and
        // the fields start below it.
        if (shouldDisplayGroupName()) {

            int             height;

            height = groupLabel.getPreferredSize().height;

            groupLabel.setBounds(xOffset, yOffset, groupColWidth, height);

            yOffset += height;
        }

        // The fields start after the combined name/label column, because this class widens the
        // group name column to cover the labels.
        xOffset = (insets.left + getWidthOfGroupNameColumn());

        //
        //  Figure out how wide our field columns SHOULD be based on our
        //  size in relation to the label width, and the field
        //  column width.
        //
        int                     colWidth;

        colWidth = computeWidthOfTextColumm();
        if (colWidth > 0) {

            Dimension               maxColSize;

            maxColSize = new Dimension(colWidth, maxSize.height);
            // Fields that would start below the bottom inset are not laid out, so their previous
            // bounds are left unchanged.
            for (int i = 0; i < components.length && yOffset < (size.height - insets.bottom); i++) {

                int                 width;

                //
                //  Only worry about laying out text field components.
                //
                if (isTextFieldComponent(components[i])) {

                    Component       textComp;
                    Insets          cInsets;
                    Dimension       prefSize;
                    int             height;

                    cInsets = ZERO_INSETS;
                    textComp = components[i];
                    width = colWidth;

                    //
                    //  Set the maximum width of our component.  We do need to set
                    //  the height as well.
                    //
                    ((JComponent) textComp).setMaximumSize(maxColSize);
                        
                    //
                    //  Use the preferred height, and the preferred width when it is
                    //  narrower than the column.
                    //
                    prefSize = textComp.getPreferredSize();

                    height = prefSize.height;
                    // A field narrower than the column keeps its preferred width instead of being
                    // stretched.
                    if (prefSize.width < width)
                        width = prefSize.width;

                    //
                    //  If it's an editable expandable text component, offset the bounds by
                    //   the insets it uses when editable.
                    //
                    if (expandableTextComponentInterfaceClass == null)
                        expandableTextComponentInterfaceClass = MOExpandableTextComponentInterface.class;
                        
                    if (expandableTextComponentInterfaceClass.isInstance(textComp)) {
                            
                        MOExpandableTextComponentInterface eComp;
                            
                        eComp = (MOExpandableTextComponentInterface) textComp;
                        if (eComp.isEditable())
                            cInsets = eComp.getInsetsWhenEditable();
                    }

                    //
                    //  Set the text component's bounds.
                    //
                    setTextComponentBounds(textComp, xOffset - cInsets.left, yOffset - cInsets.top, width, height);

                    //
                    //  Set the label component's bounds.
                    //
                    TextComponentInfo   info;

                    info = getInfoForComponent(textComp);
                    if (info != null) {

                        Component       label;
                        int             xLabel;

                        label = info.getLabel();
                        xLabel = insets.left;

                        // The label height leaves out the editing insets, so it matches the row
                        // step used below.
                        setLabelComponentBounds(textComp, label, xLabel, yOffset, groupColWidth, height - (cInsets.top + cInsets.bottom));

                    }

                    // The next row starts one field height down, minus the editing insets, so
                    // editable fields overlap their neighbours by their insets.
                    yOffset += (height - (cInsets.top + cInsets.bottom));
                }
            }
        }
    }

    /**
     * (Overridden)Return the width of the group column. We take the 
     * greater of the width of the group name column, and the width
     * of the field labels column.
     */
    public int getWidthOfGroupNameColumn ()
    {
        // Labels share this column, so it must be wide enough for whichever of the group name or
        // the labels is wider.
        int             groupNameWidth, labelNameWidth;

        groupNameWidth = super.getWidthOfGroupNameColumn();
        labelNameWidth = super.getWidthOfLabelColumn();

        if (groupNameWidth > labelNameWidth)
            return groupNameWidth;
        else
            return labelNameWidth;
    }

    /**
     * (Overridden)The labels share the group name column, so the
     * label column takes no width.
     */
    public int getWidthOfLabelColumn () {
        // The labels are folded into the group name column, so a separate label column width would
        // count the labels twice.
        return 0;
    }

    //
    //  ******** CONVENIENCE METHODS **********
    //

    protected int computeWidthOfTextColumm ()
    {
        Dimension                   size;
        Insets                      insets;
        int                         xOffset;
        int                         colWidth;

        size = getSize();
        insets = getInsets();

        //
        //  The text column starts after our left border and the group name column.
        //
        xOffset = insets.left;

        xOffset += getWidthOfGroupNameColumn();
        // This can be zero or negative when the group is narrower than its insets plus the name
        // column; doLayout then skips placing the fields.
        colWidth = (size.width - (xOffset + insets.right));

        return colWidth;
    }

    protected void setLabelComponentBounds (Component textComponent, Component labelComponent, int x, int y, int width, int height)
    {
        labelComponent.setBounds(x, y, width, height);
    }

    protected void setTextComponentBounds (Component textComponent, int x, int y, int width, int height)
    {
        textComponent.setBounds(x, y, width, height);
    }

    /**
     * (Overridden) Computes the sizes used in the layout.
     */
    protected Dimension computeSizeOfType (int sizeType)
    {
        Dimension               retVal;
        Insets                  insets;
        Component[]             components;
        Component               groupLabel;
        Dimension               compSize;
        int                     width, widestField, height, fieldListHeight;
        Insets                  activeInsets;
        int                     nameWidth;

        retVal = new Dimension(0, 0);
        getSize();
        insets = getInsets();
        components = getComponents();
        groupLabel = getGroupNameComponent();
        widestField = height = fieldListHeight = 0;
        activeInsets = null;

        //
        //  Find out how wide the name column is going to be, regardless of whether or not it
        //   is actually displayed.
        //
        nameWidth = getWidthOfGroupNameColumn();

        //
        // Get the maximum widths of the components in our lists.
        //
        for (int i = 0; i < components.length; i++) {

            if (components[i] == groupLabel) {
                    
                if (shouldDisplayGroupName()) {

                    //
                    //  Get the group label component's size.
                    //
                    compSize = getSizeOfType(components[i], sizeType);

                    retVal.height = compSize.height;
                }
            }
            else if (isTextFieldComponent(components[i])) {

                //
                //  Find out if we should constrain this
                //   one's preferred width.
                //
                Number              prefWidth;

                prefWidth = getPreferredWidthOfFieldColumn();

                //
                //   Get the size of these components
                //
                compSize = getSizeOfType(components[i], sizeType);
                // A preferred field column width only narrows the field's reported width; it never
                // widens it.
                if (prefWidth != null) {

                    int             pWidth;

                    pWidth = prefWidth.intValue();
                    if (pWidth < compSize.width)
                        compSize.width = pWidth;
                }

                if (widestField < compSize.width)
                    widestField = compSize.width;

                fieldListHeight += compSize.height;

                // Only the first expandable field's editing insets are recorded, and they are
                // added once in total rather than once per field.
                if ((activeInsets == null) && expandableTextComponentInterfaceClass == null)
                    expandableTextComponentInterfaceClass = MOExpandableTextComponentInterface.class;
                    
                if ((activeInsets == null) && expandableTextComponentInterfaceClass.isInstance(components[i])) {

                    MOExpandableTextComponentInterface      expandable;

                    expandable = (MOExpandableTextComponentInterface) components[i];

                    activeInsets = expandable.getInsetsWhenEditable();
                }
            }
        }

        width = nameWidth + widestField + (insets.left + insets.right);
        // If the summed width is 0 or less, the widest field is used on its own.
        if (width > 0)
            retVal.width = width;
        else
            retVal.width = widestField;

        if (activeInsets != null)
            fieldListHeight += (activeInsets.top + activeInsets.bottom);

        height = retVal.height + fieldListHeight;
        height += (insets.top + insets.bottom);
        if (height > 0)
            retVal.height = height;
            
        return retVal;
    }

    //
    //  ******** INTERNAL CONVENIENCE METHODS **********
    //

    protected JTextComponent createLabelComponent ()
    {
        JTextField      retVal;

        retVal = (JTextField) super.createLabelComponent();
        retVal.setHorizontalAlignment(JTextField.LEFT);
		
        return retVal;
    }

    protected TextComponentInfo createTextComponentInfo (Component textComponent, String labelStr)
    {
        return new TextComponentInfo(textComponent, labelStr, SwingConstants.RIGHT);
    }

    //
    //  ******** DATA MEMBERS **********
    //
    static Class            expandableTextComponentInterfaceClass;
	
    //
    //  ******** INITIALIZATION METHODS **********
    //

    private void _init ()
    {

    }
}
