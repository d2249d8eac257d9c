/*
 * Base panel for one history-entry row: the constructor stores the realm, makes the panel opaque,
 * clears its own colors and font, then calls the subclass's configureStyle before installing a
 * GridBagLayout and calling addDefaultComponents. Both hooks run while the superclass constructor
 * is still executing, so subclass field initializers have not run yet and the hooks can only rely
 * on uiRealm state. The nested labels hold their width steady across text changes, and formatDate
 * renders calendars in the short date style.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MODateFormat;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class MOMCAbstractPicuseEntryComponent extends JPanel {

    private static MODateFormat _dateFormat;
    protected static final int PADDING = 8;
    private MOUIRealm _realm;

    public abstract void updateStateForElement(MOMCAbstractPicuseEntriesModel.ElementInterface element);
    public abstract void configureStyle();

    /**
     * The realm is assigned first because configureStyle and addDefaultComponents run from this
     * constructor and may read it.
     */
    public MOMCAbstractPicuseEntryComponent(MOUIRealm uiRealm) {
        // must set these (read by some the following calls)
        _realm = uiRealm;

        setOpaque(true);
        setBackground(null);
        setForeground(null);
        setFont(null);

        configureStyle();

        setLayout(new GridBagLayout());
        addDefaultComponents();
    }

    /**
     * Reports a preferred width equal to the rendered width of a fixed worst-case text, so a
     * column of these labels stays aligned whatever text each one shows; the height still comes
     * from the real text.
     */
    protected static class BoundedSizeLabel extends JLabel
    {
        private Dimension _worstCaseSize;
        private String _worstCaseText;

        public BoundedSizeLabel(String worstCaseText) {
            if (worstCaseText == null)
                worstCaseText = "WWWW";

            _worstCaseText = worstCaseText;
        }

        public Dimension getMinimumSize() {
            if (isMinimumSizeSet())
                return super.getMinimumSize();

            return getPreferredSize();
        }

        public Dimension getPreferredSize() {
            Dimension retVal = super.getPreferredSize();
            if (isPreferredSizeSet())
                return retVal;

            // The cached worst-case size is rebuilt on first use, and again whenever the real text
            // renders wider than the cache, for example after a larger font is applied.
            if (_worstCaseSize == null || retVal.width > _worstCaseSize.width)
                _worstCaseSize = _computeWorstCaseSize();

            retVal.width = _worstCaseSize.width;
            return retVal;
        }

        /**
         * Measures by briefly swapping in the worst-case text and then restoring the original, so
         * the label keeps showing its own text.
         */
        private Dimension _computeWorstCaseSize() {
            // get worst-case size
            String orgText = getText();
            String worstCaseText = _worstCaseText;
            setText(worstCaseText);
            Dimension retVal = super.getPreferredSize();
            setText(orgText);
            return retVal;
        }
    }

    protected static class DateLabel extends BoundedSizeLabel {
        public DateLabel() {
            super("12/22/2222");
        }
    }

    /**
     * The formatter is created lazily under the class lock so concurrent first calls share a
     * single instance; a null date yields "-".
     */
    protected static String formatDate(Calendar date) {
        if (date != null) {
            DateFormat dateFormat;
            synchronized (MOMCAbstractPicuseEntryComponent.class) {
                if (_dateFormat == null)
                    _dateFormat = new MODateFormat(DateFormat.getDateInstance(DateFormat.SHORT));
                dateFormat = _dateFormat;
            }
            return dateFormat.format(date.getTime());
        }

        return "-";
    }

    protected abstract void addDefaultComponents();

    protected void configureIconLabel(JLabel l) {
        l.setForeground(null);
        l.setFocusable(false);
        l.setHorizontalAlignment(JLabel.CENTER);
        l.setPreferredSize(new Dimension(16, 16));
        l.setMinimumSize(new Dimension(16, 16));
    }

    protected void configureLabel(JLabel l) {
        l.setForeground(null);
        l.setFocusable(false);
        l.setFont(l.getFont().deriveFont(11.0f));
        l.setHorizontalAlignment(JLabel.TRAILING);
    }

}
