/*
 * Lays out one history entry as a single row: children are placed left to right at their preferred
 * widths, separated by PADDING and vertically centered. Every child after the subclass-named last
 * fixed-size component instead gets an equal share of the width that is left. The sizing methods
 * sum the same widths and padding, so preferred size and layout agree. The static helpers format
 * calendar values from a record-history entry's columns.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemContainer;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.util.MODateFormat;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class MOMCAbstractPicuseEntryContainer extends MOMCReorderableItemContainer {
    /**
     * Selectors passed to computeSizeOfType: MIN_SIZE sums children's minimum sizes, and any other
     * value sums their preferred sizes.
     */
    protected static final int MIN_SIZE = 0;
    protected static final int PREF_SIZE = 2;
    protected static final int PADDING = 8;

    private static DateFormat _dateFormat;
    
    private MOMCRecordHistoryInterface _historyEntry;

    /**
     * Configures the passed in label's font, foreground color, focusability and alignment.
     * @param l - <CODE>JLabel</CODE> instance to configure.
     */
    public static void configureLabel(JLabel l) {
        l.setForeground(null);
        l.setFocusable(false);
        l.setFont(l.getFont().deriveFont(11.0f));
        l.setHorizontalAlignment(JLabel.TRAILING);
    }

    public static String formatDate(Calendar date) {
        if (date != null) {
            if (_dateFormat == null)
                _dateFormat = new MODateFormat(DateFormat.getDateInstance(DateFormat.SHORT));            
            return _dateFormat.format(date.getTime());
        }

        return "-";
    }

    /**
     * Returns null when entry is null and "-" when the column has no value; a column value that is
     * not a Calendar throws ClassCastException.
     */
    public static String formatDateForField(MOMCRecordHistoryInterface entry, String colName) {
        String retVal = null;
        if (entry != null) {
            Calendar value = (Calendar)entry.getValueForColumn(colName);
            retVal = formatDate(value);
        }
        
        return retVal;
    }
    
    public MOMCAbstractPicuseEntryContainer() {
        _init();
    }

    public MOMCRecordHistoryInterface getHistoryEntry() {
        return (MOMCRecordHistoryInterface)getReorderableItem();
    }

    public Object getReorderableItem() {
        return _historyEntry;
    }

    /**
     * The item must implement MOMCRecordHistoryInterface, because the cast throws
     * ClassCastException for any other object.
     */
    public void setReorderableItem(Object item) {
        MOMCRecordHistoryInterface entry = (MOMCRecordHistoryInterface)item;
        if (entry != _historyEntry) {
            if (_historyEntry != null) {}
            _historyEntry = entry;
        }
    }
    
    /**
     * Marks where fixed-width layout ends: doLayout spreads the remaining width over all later
     * children, and a null or absent component leaves every child at its preferred width.
     */
    public abstract JComponent getLastFixedSizeComponentForLayout();
    
    /**
     * If the style lookup fails, the stack trace is printed and the container stays unstyled.
     */
    public void configureStyle() {
        MOStyleInterface style;

        try {
            style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.reorderableitem");
            style.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }
    
    public void doLayout() {
        super.doLayout();

        Dimension size = getSize();
        Insets insets = getInsets();
        Rectangle usableSpace = new Rectangle(insets.left, insets.top,
                                              size.width - (insets.left+insets.right),
                                              size.height - (insets.top+insets.bottom));

        // configure layout info
        JComponent lastFixedSizeLabel = getLastFixedSizeComponentForLayout();
        boolean distributeRemainder = false;
        boolean foundLastFixedSize = false;
        int remainingPortion = 0;

        Component[] comps = getComponents();
        for (int i=0; i < comps.length; ++i) {
            Component comp = comps[i];

            // if we've already found the last fixed-sized item
            // and we have not yet determined how to distribute
            // the remaining width available, do it now...
            if (foundLastFixedSize && !distributeRemainder) {
                // determine how much width is remaining and how to divide currently leftover even amongst each of the
                // remaining components.
                int numLeft = comps.length - i;
                int totalPadding = (numLeft-1) * PADDING;
                remainingPortion = (usableSpace.width - totalPadding) / numLeft;
                distributeRemainder = true;
            }

            // set pref size. Note that y position is adjusted so the components are vertically
            // centered in the panel.
            Dimension prefSize = comp.getPreferredSize();
            if (distributeRemainder)
                prefSize.width = remainingPortion;

            comp.setBounds(usableSpace.x,
                           usableSpace.y + ((usableSpace.height/2) - (prefSize.height/2)),
                           prefSize.width, prefSize.height);

            // adjust the bounds by factoring in the pref size.
            usableSpace.x += prefSize.width;
            usableSpace.width -= prefSize.width;
            // Padding is added only between children, never after the last one, which matches
            // computeSizeOfType.
            if (i+1 < comps.length) {
                usableSpace.x += PADDING;
                usableSpace.width -= PADDING;
            }
            // Width is clamped at zero so a too-narrow row never yields negative shares; x still
            // advances, so the later children sit past the right edge.
            if (usableSpace.width < 0)
                usableSpace.width = 0;

            // check to see if we've passed the last fixed-size label yet
            if (!foundLastFixedSize)
                foundLastFixedSize = comp == lastFixedSizeLabel;
        }
    }

    public Dimension getMinimumSize() {
        if (!isMinimumSizeSet())
            return computeSizeOfType(PREF_SIZE);

        return super.getMinimumSize();
    }

    /**
     * Unless a preferred size is set explicitly, it is computed from the children on every call,
     * so it reflects their current sizes.
     */
    public Dimension getPreferredSize() {
        if (!isPreferredSizeSet())
            return computeSizeOfType(PREF_SIZE);
        
        return super.getPreferredSize();
    }

    /**
     * Example: children 40x16 and 60x20 with insets of 2 on each side give a width of 40+8+60+4 =
     * 112 and a height of 20+4 = 24.
     */
    protected Dimension computeSizeOfType(int sizeType) {
        Dimension retVal = new Dimension(0,0);

        Component[] comps = getComponents();
        for (int i=0; i < comps.length; ++i) {
            Dimension compSize;
            if (sizeType == MIN_SIZE)
                compSize = comps[i].getMinimumSize();
            else
                compSize = comps[i].getPreferredSize();

            if (compSize.height > retVal.height) {
                retVal.height = compSize.height;
            }

            retVal.width += compSize.width;
            if ((i+1) < comps.length)
                retVal.width += PADDING;
        }

        Insets insets = getInsets();
        retVal.width += (insets.left + insets.right);
        retVal.height += (insets.top + insets.bottom);

        return retVal;
    }

    private void _init() {
        setOpaque(true);
    }      
}
