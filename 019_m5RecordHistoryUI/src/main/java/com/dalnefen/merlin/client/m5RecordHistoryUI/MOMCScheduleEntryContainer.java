package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Row for one schedule history entry: a fixed-width date label, a fixed-width page label and a
 * slug label, laid out in that order.
 */
public class MOMCScheduleEntryContainer extends MOMCAbstractPicuseEntryContainer {
    // History entry keys for the values shown in the labels.
    public static final String PAGE_FIELD = "page"; 
    public static final String PRINTWHEN_FIELD = "printwhen"; 
    public static final String SLUG_FIELD = "slug"; 

    // Used for configuring the fixed size for various labels
    public static final String DATE_SAMPLE_TEXT = "12/22/2222"; 
    public static final String PAGE_SAMPLE_TEXT = "WWWWW"; 

    private JLabel _pageLabel; // "A19"
    private _EntryPropertyChangeListener _propListener;
    private JLabel _scheduledDateLabel; // "Nov 4"
    private JLabel _slugLabel; // "FireSale"

    // #mark Configurators
    public static void configureLabel(JLabel l) {
        MOMCAbstractPicuseEntryContainer.configureLabel(l);
        l.setHorizontalAlignment(JLabel.LEADING);
    }

    //**** Constructors: For MOMCScheduleEntryContainer *****************
    public MOMCScheduleEntryContainer(MOMCRecordHistoryInterface entry) {
        super();

        // _init must run before setReorderableItem, since that method registers _propListener,
        // which _init creates.
        _init();
        setReorderableItem(entry);
    }

    //**** Accessors: For MOMCScheduleEntryContainer *****************
    public JLabel getScheduledDateLabel() {
        // Created lazily so the getters can be called from the superclass constructor path before
        // fields are set.
        if (_scheduledDateLabel == null) {
            _scheduledDateLabel = new JLabel();
            configureLabel(_scheduledDateLabel);

            // Use sample text for preferred size calculation
            _scheduledDateLabel.setText(DATE_SAMPLE_TEXT);
            // Freezing the preferred size measured from the sample text keeps every row's date
            // column the same width whatever date is shown.
            Dimension prefSize = _scheduledDateLabel.getPreferredSize();
            _scheduledDateLabel.setPreferredSize(prefSize);
            // Ensure that the component holds no text specific to
            // the calculation.
            _scheduledDateLabel.setText(""); 
        }

        return _scheduledDateLabel;
    }

    public JLabel getPageLabel() {
        if (_pageLabel == null) {
            _pageLabel = new JLabel();
            configureLabel(_pageLabel);

            // Use sample text for preferred size calculation
            _pageLabel.setText(PAGE_SAMPLE_TEXT);
            // Five wide glyphs set the page column width, so short values like "A19" still line up
            // across rows.
            Dimension prefSize = _pageLabel.getPreferredSize();
            _pageLabel.setPreferredSize(prefSize);
            // Ensure that the component holds no text specific to
            // the calculation.
            _pageLabel.setText(""); 
        }

        return _pageLabel;
    }

    public JLabel getSlugLabel() {
        if (_slugLabel == null) {
            _slugLabel = new JLabel();
            configureLabel(_slugLabel);
        }

        return _slugLabel;
    }

    //**** Overridden Methods: MOMCScheduleEntryContainer *************
    public JComponent getLastFixedSizeComponentForLayout() {
        // The page label is the last sized column; the slug after it takes the remaining width.
        return this.getPageLabel();
    }

    public void setReorderableItem(Object item) {
        // Read before super.setReorderableItem replaces the stored entry, so the old one can be
        // unhooked.
        MOMCRecordHistoryInterface oldEntry = getHistoryEntry();

        super.setReorderableItem(item);
        MOMCRecordHistoryInterface entry = (MOMCRecordHistoryInterface) item;
        // Setting the same entry again does nothing, which avoids adding the listener twice.
        if (entry != oldEntry) {
            if (oldEntry != null) {
                // Detaching keeps a replaced entry from pushing updates into this row.
                oldEntry.removePropertyChangeListener(_propListener);
                this.getScheduledDateLabel().setText("");
                this.getPageLabel().setText("");
                this.getSlugLabel().setText("");
            }

            if (entry != null) {
                // Labels are filled before the listener is added, so the row shows current values
                // even if no change event ever arrives.
                this.updateLabels(entry);
                entry.addPropertyChangeListener(_propListener);
            }
        }
    }

    //**** Configuration: For MOMCScheduleEntryContainer *****************
    protected void addDefaultComponents() {
        // ?? worry: close coupling between getComponent(n) access
        // ?? and configuration of the compnent itself.
        this.add(this.getScheduledDateLabel());
        this.add(this.getPageLabel());
        this.add(this.getSlugLabel());
        // Forces an immediate layout so the fixed preferred sizes take effect on first display.
        this.invalidate();
        this.validate();
    }

    //**** Other: For MOMCScheduleEntryContainer *****************
    // ?? ideally, update label UI in a SwingWorker thread.
    protected void updateLabels(MOMCRecordHistoryInterface entry) {
        String schedDateText = ""; 
        // All three texts start empty, so a null entry or a missing column clears that label
        // instead of leaving stale text.
        String pageText = schedDateText; // i.e., empty string
        String slugText = schedDateText;

        if (entry != null) {
            schedDateText = this.formatDateForField(entry, PRINTWHEN_FIELD);

            Object value = entry.getValueForColumn(PAGE_FIELD);
            if (value != null) {
                pageText = value.toString();
            }

            value = entry.getValueForColumn(SLUG_FIELD);
            if (value != null) {
                slugText = value.toString();
            }
        }

        this.getScheduledDateLabel().setText(schedDateText);
        this.getPageLabel().setText(pageText);
        this.getSlugLabel().setText(slugText);
    }

    //***** Nested Classes: MOMCScheduleEntryContainer *****************
    private class _EntryPropertyChangeListener
            implements PropertyChangeListener {
        // Invoked when entry String property changes
        public void propertyChange(PropertyChangeEvent pe) {
            String prop = pe.getPropertyName();

            // Reads the current entry rather than the event source, so it always reflects the
            // entry this row now holds.
            MOMCRecordHistoryInterface entry = getHistoryEntry();

            // Names are matched ignoring case; changes to any other property leave the labels
            // alone.
            if(prop.equalsIgnoreCase(PRINTWHEN_FIELD)
                    || prop.equalsIgnoreCase(PAGE_FIELD)
                    || prop.equalsIgnoreCase(SLUG_FIELD)) {
            updateLabels(entry);
            }
        }
    }

    //**** Initializers: For MOMCScheduleEntryContainer *****************
    private void _init() {
        _propListener = new _EntryPropertyChangeListener();
        addDefaultComponents();
    }
}
