/*
 * A popup menu of icon-only entries, one per hue spaced evenly around the colour wheel. It starts
 * with 20 entries, and changing the count rebuilds the menu.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOHSLColor;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

public class MOMCEditCategoryColorPopup extends MOMCEditItemIconPopup
{
    public MOMCEditCategoryColorPopup()
    {
        _init();
    }

    private void _init()
    {
        setColorCount(20);
    }

    public int getColorCount()
    {
        return _colorCount;
    }

    public void setColorCount(int count)
    {
        // Setting the same count does nothing. Otherwise existing entries are removed, if there
        // are any, and a count of zero or less leaves the menu empty.
        if (count != _colorCount)
        {
            if (_colorCount > 0)
                removeAll();

            _colorCount = count;

            if (count > 0)
                populateMenuItems();
        }
    }

    protected JMenuItem createColorMenuItem(int i, int count)
    {
        JMenuItem retVal = null;

        // Spreads the hues from 0 to 1 with both ends included; with 20 entries, entry 0 gets 0,
        // entry 19 gets 1.0, and the step is about 0.0526.
        float hue = (1.0f / (count - 1)) * i;

        MOHSLColor color = MOHSLColor.newHSLColor(hue, 1.0f, .6f, 1.0f);

        Icon icon = new MOMCEditCategoryColorIcon(color);
        Action action = getMenuItemAction();
        if (action != null)
        {
            // Every entry shares the same action; its text is cleared so that only the swatch
            // shows.
            retVal = new JMenuItem(getMenuItemAction());
            retVal.setText("");
            retVal.setIcon(icon);
        }
        else
        {
            retVal = new JMenuItem(icon);
        }

        return retVal;
    }

    protected void populateMenuItems()
    {
        int count = getColorCount();
        int i;

        for (i = 0; i < count; i++)
            add(createColorMenuItem(i, count));
    }

    private int _colorCount;
}
