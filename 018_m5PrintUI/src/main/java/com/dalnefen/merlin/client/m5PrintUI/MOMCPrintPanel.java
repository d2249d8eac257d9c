/*
 * Fills a Swing panel that has no layout manager with the values of one database record for
 * printing. Template import through importObject adds labels, text areas wrapped in viewports and
 * thumbnail panels, and names each data component with an underscore followed by its database
 * field name. setRecord later walks the panel's direct children and uses those names to send each
 * one to the virtual-field, thumbnail, file-size or plain-field setter. Text areas marked as
 * overflow fields report text that did not fit as an MOMCPrintOverflowInfo, which setOverflow
 * shows through a vf_overflow component. The current record and current overflow are shared state,
 * and the current record also keys the cached history entries read by the schedule and publication
 * virtual fields.
 */
package com.dalnefen.merlin.client.m5PrintUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCDiscreteThumbnailFetcher;
import com.dalnefen.merlin.client.fetchers.MOMCFieldLongTextLoader;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCCropBoxInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCMeasurementInterface;
import com.dalnefen.merlin.core.MOMCRecordCropManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordHistoryInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCResolutionInterface;
import com.dalnefen.util.MODateFormat;
import com.dalnefen.util.MOHtmlToTextInputStream;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Panel that lays out the fields of a database record for printing.
 */
public class MOMCPrintPanel extends JPanel {

    /**
     * Bit flags read from the numeric "cformat" history column by getHistoryEntryColorFormat; a
     * value with both bits set (3) means colour and black-and-white.
     */
    public static final int COLOR_BIT = 0x01;
    public static final int BW_BIT = 0x02;

    /**
     * Public constructor.
     */
    public MOMCPrintPanel(MOMCConnectionInterface connection, MOMCDatabaseViewWindowControllerInterface winController) {
        // A null layout manager means each child keeps the bounds given by placeComponent, so
        // template positions map directly to pixels.
        super(null);
        // Stores the connection and window controller, and takes the UI realm and metadata manager
        // from the controller, so the controller must not be null.
        _init(connection, winController);
        setBackground(Color.WHITE);
        setForeground(Color.BLACK);
        setOpaque(false);
    }

    public MOUIRealm uiRealm() {
        return _uiRealm;
    }

    public MOMCConnectionInterface connection() {
        return _connection;
    }

    public MOMCMetadataConfigManager metadataConfigManager() {
        return _metadataMgr;
    }

    public MOMCDiscreteThumbnailFetcher getThumbnailFetcher() {
        return _thumbFetcher;
    }

    public void setThumbnailFetcher(MOMCDiscreteThumbnailFetcher thumbFetcher) {
        _thumbFetcher = thumbFetcher;
    }

    public void addType(String theType) {
        dataTypes.add(theType);
    }

    public boolean isForType(String theType) {
        return dataTypes.contains(theType);
    }

    /**
     * Names come from a HashSet, so duplicates appear once and the array order is not defined.
     */
    public String[] getFieldList() {
        return (String[]) fields.toArray(new String[0]);
    }

    /**
     * Dispatches on the case-insensitive "type" attribute; field and thumb objects are built here,
     * text, line and box objects by MOMCPrintTemplate helpers that add to this panel, and any
     * other type is ignored.
     */
    public void importObject(NamedNodeMap attributes, String content) {
        // look at its type first...
        Node typeAtt = attributes.getNamedItem("type");
        String typeStr = typeAtt.getNodeValue();
        if (typeStr.equalsIgnoreCase("text")) {
            MOMCPrintTemplate.addTextObject(attributes, content, this, metadataConfigManager());
        } else if (typeStr.equalsIgnoreCase("field")) {
            addFieldObject(attributes);
        } else if (typeStr.equalsIgnoreCase("thumb")) {
            addThumbObject(attributes);
        } else if (typeStr.equalsIgnoreCase("line")) {
            MOMCPrintTemplate.addLineObject(attributes, this);
        } else if (typeStr.equalsIgnoreCase("box")) {
            MOMCPrintTemplate.addBoxObject(attributes, this);
        }
    }

    /**
     * Prints the panel size, then the size and name of each direct child; for underscore-named
     * children other than thumbnails it also tries to print the text.
     */
    public void dumpDiagnostics() {

        Component[] components = getComponents();
        System.out.println("Panel size: {" + Integer.toString(getWidth()) + "," + Integer.toString(getHeight()) + "}");
        for (int i = 0; i < components.length; i++) {
            System.out.println("Component size: {" + Integer.toString(components[i].getWidth()) + ","
                    + Integer.toString(components[i].getHeight()) + "}");
            String name = components[i].getName();
            if (name != null && name.length() > 0) {
                System.out.println("     name:" + name);
                if (name.charAt(0) == '_' && !name.startsWith("_thumb")) {
                    String content = "     ";
                    try {
                        // Only a JTextArea passes this cast; labels and viewports throw
                        // ClassCastException, which is caught, and the placeholder of spaces is
                        // printed instead.
                        content = ((JTextArea) components[i]).getText();
                    } catch (Exception ex) {
                        System.err.println("Caught Exception in dumpDiagnostics: " + ex.getMessage());
                    }
                    if (content != null) System.out.println("     content:" + content);
                }
            } else System.out.println("     <no name>");
        }
    }

    /**
     * For a given image row, we set the values of the panel's controls.
     */
    public MOMCPrintOverflowInfo setRecord(MOMCRenderableRecord rendRec) {

        int i = 0;
        String fieldName = "";
        Component[] components = getComponents();
        MOMCRecordInterface rec = rendRec.record();

        // set current record
        setCurRecord(rec);

        MOMCPrintOverflowInfo overflow = null;

        // getComponents returns only direct children, so a long field is reached through its
        // viewport; setComponentText then passes the text on to the viewport's view.
        for (i = 0; i < components.length; i++) {
            String name = components[i].getName();
            if ((name != null) && (name.length() > 0)) {
                if (name.charAt(0) == '_') {
                    fieldName = name.substring(1);
                    // The "_vf" test comes first, so a name such as "_vf_thumb" is handled as a
                    // virtual field.
                    if (name.startsWith("_vf")) {
                        setVirtualFieldValue((JComponent) components[i], rec, fieldName);
                    } else if (name.startsWith("_thumb")) {
                        // Get the thumbnail synchronously.
                        MOMCDiscreteThumbnailFetcher fetcher = getThumbnailFetcher();
                        BufferedImage img = fetcher.getThumbnailOfSizeForRecord(null, rec, null);
                        ((MOMCImagePrintPanel) components[i]).setImage(img);
                        try {
                            // Also pass on cropping info.
                            MOMCRecordCropManagerInterface cropMgr = rec.getCropManager();
                            if (cropMgr.isCropped()) {
                                MOMCCropBoxInterface cropBox = cropMgr.getCropBox();
                                ((MOMCImagePrintPanel) components[i]).setCropBox(cropBox);
                            } else ((MOMCImagePrintPanel) components[i]).setCropBox(null);
                        } catch (Exception ex) {
                            System.err.println("Caught Exception in MOMCPrintPanel.setRecord: " + ex.getMessage());
                        }
                    } else if (name.equalsIgnoreCase("_filesize")) {
                        setFilesizeField((JComponent) components[i], rec, fieldName);
                    } else {
                        JComponent widget = (JComponent) components[i];
                        MOMCPrintOverflowInfo oneOverflow = setFieldValue(widget, rec, fieldName);
                        if (oneOverflow != null) overflow = oneOverflow;
                    }
                }
            }
        }

        return overflow;
    }

    /**
     * Set values of fields from an overflow.
     */
    public MOMCPrintOverflowInfo setOverflow(MOMCPrintOverflowInfo overflow) {

        int i = 0;
        String fieldName = "";
        Component[] components = getComponents();
        MOMCRecordInterface rec = overflow.record();
        MOMCPrintOverflowInfo result = null;

        // set current record
        setCurRecord(rec);

        // set vf_overflow field in case
        setCurOverflow(overflow);

        for (i = 0; i < components.length; i++) {
            String name = components[i].getName();
            if ((name != null) && (name.length() > 0)) {
                if (name.charAt(0) == '_') {
                    fieldName = name.substring(1);
                    MOMCPrintOverflowInfo oneResult;
                    if (name.startsWith("_vf")) {
                        // Only a non-null overflow replaces result, so the last overflowing
                        // component in order decides what is returned.
                        oneResult = setVirtualFieldValue((JComponent) components[i], rec, fieldName);
                    } else oneResult = setFieldValue((JComponent) components[i], rec, fieldName);
                    if (oneResult != null) result = oneResult;
                }
            }
        }

        // clear out cur overflow object
        setCurOverflow(null);
        setCurRecord(null);

        return result;
    }

    //
    // Protected methods
    //

    protected MOMCRecordInterface getCurRecord() {
        return curRecord;
    }

    /**
     * Compares references, so setting the same record again keeps the cached entries, while any
     * other record, null included, clears both caches.
     */
    protected void setCurRecord(MOMCRecordInterface rec) {
        if (curRecord != rec) {
            curRecord = rec;
            _cachedPubEntries = null;
            _cachedScheduleEntries = null;
        }
    }

    protected MOMCPrintOverflowInfo getCurOverflow() {
        return curOverflow;
    }

    protected void setCurOverflow(MOMCPrintOverflowInfo overflow) {
        curOverflow = overflow;
    }

    /**
     * The first entry of the sorted list is the one with the latest "printwhen" date.
     */
    protected MOMCRecordHistoryInterface getCurPubEntry() {
        MOMCRecordHistoryInterface[] entries = getCurPubEntries();
        if (entries == null || entries.length == 0) return null;
        return entries[0];
    }

    /**
     * Returns the current record's publication history, sorted and cached until the record
     * changes, and an empty array when there is no record.
     */
    protected MOMCRecordHistoryInterface[] getCurPubEntries() {
        MOMCRecordInterface rec = getCurRecord();
        if (rec == null) return new MOMCRecordHistoryInterface[0];
        MOMCRecordHistoryInterface[] entries = _cachedPubEntries;
        if (entries == null) {
            try {
                entries = rec.getHistoryManager().getHistoryEntries();
                String dateCol = "printwhen";
                // Sort entries by date, newest first; undated entries go last
                List list = new ArrayList(entries.length);
                for (int i = 0; i < entries.length; i++) {
                    int atIndex = -1;
                    MOMCRecordHistoryInterface entry = entries[i];
                    Object val = entry.getValueForColumn(dateCol);
                    if (val instanceof Calendar) {
                        Calendar thisDate = null;
                        thisDate = (Calendar) val;
                        Iterator iter = list.iterator();
                        int curIndex = 0;
                        while (iter.hasNext()) {
                            MOMCRecordHistoryInterface existing = (MOMCRecordHistoryInterface) iter.next();
                            Calendar existDate = null;
                            val = existing.getValueForColumn(dateCol);
                            if (!(val instanceof Calendar)) {
                                atIndex = curIndex;
                                break;
                            }
                            existDate = (Calendar) val;
                            if (thisDate.getTime().compareTo(existDate.getTime()) >= 0) {
                                atIndex = curIndex;
                                break;
                            }
                            curIndex++;
                        }
                    }
                    if (atIndex >= 0) list.add(atIndex, entry);
                    else list.add(entry);
                }
                // The list has as many items as the array, so toArray writes into the same array
                // rather than allocating a new one.
                entries = (MOMCRecordHistoryInterface[]) list.toArray(entries);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the history fetch threw, entries is still null, nothing is cached, and the next
            // call tries again.
            _cachedPubEntries = entries;
        }
        if (entries == null) return new MOMCRecordHistoryInterface[0];
        return entries;
    }

    /**
     * Unlike publication entries, schedule entries are not sorted; the first one in the order the
     * history manager returns is used.
     */
    protected MOMCRecordHistoryInterface getCurScheduleEntry() {
        MOMCRecordInterface rec = getCurRecord();
        if (rec == null) return null;
        MOMCRecordHistoryInterface[] entries = _cachedScheduleEntries;
        if (entries == null) {
            try {
                entries = rec.getHistoryManager().getScheduleEntries();
            } catch (Exception e) {
                e.printStackTrace();
            }
            _cachedScheduleEntries = entries;
        }
        if (entries == null || entries.length == 0) return null;
        return entries[0];
    }

    //
    // Formatting functions for history entries
    //

    protected String getHistoryEntryFormattedDate(MOMCRecordHistoryInterface entry, String field) {
        // Returns null for a missing entry, a missing field or a non-Calendar value, so callers
        // pass null text to the widget rather than failing.
        if (entry == null || field == null) return null;
        Object valueObj = entry.getValueForColumn(field);
        if (valueObj == null) return null;
        if (!(valueObj instanceof Calendar)) return null;
        String fieldVal = new MODateFormat(DateFormat.getDateInstance(DateFormat.SHORT)).format(((Calendar) valueObj)
                .getTime());
        return fieldVal;
    }

    /**
     * Returns the localized format name, or null when the value is missing or has neither bit set.
     * For example, 3 gives "COLOR AND B&W", 1 gives "COLOR" and 2 gives "B&W"; the combined test
     * must come first, since 3 would also match the single-bit tests.
     */
    protected String getHistoryEntryColorFormat(MOMCRecordHistoryInterface entry, String field) {
        Number formatVal = getHistoryEntryNumber(entry, field);
        if (formatVal == null) return null;
        int bits = formatVal.intValue();
        if ((bits & (BW_BIT | COLOR_BIT)) == (BW_BIT | COLOR_BIT)) { return uiRealm().localizer().localize(this,
                "COLOR AND B&W"); }
        if ((bits & COLOR_BIT) == COLOR_BIT) { return uiRealm().localizer().localize(this, "COLOR"); }
        if ((bits & BW_BIT) == BW_BIT) { return uiRealm().localizer().localize(this, "B&W"); }
        return null;
    }

    /**
     * Joins the short dates of all entries in their given order, so publication dates come out
     * newest first, such as "3/1/24, 2/2/24". Entries without a usable date add nothing.
     */
    protected String getHistoryEntryDateList(MOMCRecordHistoryInterface[] entries, String field) {
        if (entries == null || field == null) return null;
        StringBuffer result = new StringBuffer(512);
        for (int i = 0; i < entries.length; i++) {
            MOMCRecordHistoryInterface entry = entries[i];
            String dateStr = getHistoryEntryFormattedDate(entry, field);
            if (dateStr != null && dateStr.length() != 0 && !dateStr.equalsIgnoreCase("null")) {
                if (i > 0) result.append(", ");
                result.append(dateStr);
            }
        }
        return result.toString();
    }

    /**
     * Accepts a Number as it is or a String of integer digits; "12" gives 12, while "12.5" throws
     * NumberFormatException, which is printed, and null is returned.
     */
    protected Number getHistoryEntryNumber(MOMCRecordHistoryInterface entry, String field) {
        if (entry == null || field == null) return null;
        Object valueObj = entry.getValueForColumn(field);
        if (valueObj == null) return null;
        if (valueObj instanceof Number) return (Number) valueObj;
        else if (valueObj instanceof String) {
            try {
                return Integer.valueOf(valueObj.toString());
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds a bracketed slug from the entry's date, section and slug. For example, printwhen
     * March 7, section "Metropolitan" and no slug give "[0307][Metropol][" followed by 16 spaces
     * and "]". The month is zero-based in Calendar, hence the +1. A section is cut to 8 characters
     * and a slug to 16, but shorter values are not padded; only missing values become spaces.
     */
    protected String getHistoryEntryNytSlug(MOMCRecordHistoryInterface entry) {
        if (entry == null) return null;
        Object dateObj = entry.getValueForColumn("printwhen");
        if (!(dateObj instanceof Calendar)) return null;
        Calendar date = (Calendar) dateObj;
        String mmdd = "";
        DecimalFormat numFormat = new DecimalFormat("00");
        mmdd += numFormat.format(date.get(Calendar.MONTH) + 1);
        mmdd += numFormat.format(date.get(Calendar.DAY_OF_MONTH));
        Object sectionObj = entry.getValueForColumn("section");
        String sectionStr;
        String padding = "        ";
        if (sectionObj != null) {
            sectionStr = sectionObj.toString();
            int len = sectionStr.length();
            if (len > 8) {
                sectionStr = sectionStr.substring(0, 8);
            }
        } else {
            sectionStr = padding;
        }
        Object slugObj = entry.getValueForColumn("slug");
        String slugStr;
        padding = "                ";
        if (slugObj != null) {
            slugStr = slugObj.toString();
            int len = slugStr.length();
            if (len > 16) {
                slugStr = slugStr.substring(0, 16);
            }
        } else {
            slugStr = padding;
        }
        return "[" + mmdd + "][" + sectionStr + "][" + slugStr + "]";
    }

    /**
     * A negative maxLen returns the whole string; otherwise the string is cut to at most maxLen
     * characters, such as 32 for the schedule slug.
     */
    protected String getHistoryEntryStringOfLength(MOMCRecordHistoryInterface entry, String field, int maxLen) {
        if (entry == null || field == null) return null;
        Object valueObj = entry.getValueForColumn(field);
        if (valueObj == null) return null;
        String value = valueObj.toString();
        if (maxLen < 0) return value;
        if (maxLen < value.length()) value = value.substring(0, maxLen);
        return value;
    }

    //
    // Component type specific set functions
    //

    protected MOMCPrintOverflowInfo calcOverflow(JTextArea jta) {
        MOMCPrintOverflowInfo result = null;
        // Now check for and set overflow
        String dbField = jta.getName();
        // Drops the leading underscore, so the name matches the keys in overflowFields.
        dbField = dbField.substring(1);
        if (isOverflowField(dbField)) {
            int lineHt = ((MOMCLongFieldTextArea) jta).getLineHeight();
            JComponent container = ((JComponent) jta.getParent());
            String text = jta.getText();
            Rectangle p = null;
            // FIXME: should peek more rigourously at width
            try {
                p = jta.modelToView(text.length() - 1);
            } catch (BadLocationException e) {
            }
            // An empty text makes modelToView fail, leaving p null, so no overflow is reported.
            if (p == null) return result;
            int numLines = p.y / lineHt;
            int ht = jta.getHeight();
            int numVisLines = ht / lineHt;
            if (numLines >= numVisLines) {
                // Half a line up from the viewport's bottom edge lands inside the last fully
                // visible line.
                Point pt = new Point(container.getWidth() - 1, container.getHeight() - (lineHt / 2));
                int cutoff = jta.viewToModel(pt);
                char ch = text.charAt(cutoff);
                while (cutoff > 0 && !Character.isWhitespace(ch) && !Character.isISOControl(ch)) {
                    cutoff--;
                    ch = text.charAt(cutoff);
                }
                // Moves past the whitespace found, so the overflow begins at the first character
                // of the cut word.
                cutoff++;
                text = text.substring(cutoff).trim();
                // Whitespace alone after the cut does not count as overflow.
                if (text.length() > 0) {
                    MOMCRecordInterface rec = getCurRecord();
                    result = new MOMCPrintOverflowInfo(rec);
                    result.setOverflow(dbField, text);
                }
            }
        }
        return result;
    }

    /**
     * Only a JTextArea can report overflow; a JLabel just receives the text, and a JViewport
     * passes it to its view, which for long fields is the wrapped text area.
     */
    protected MOMCPrintOverflowInfo setComponentText(final JComponent widget, final String fieldVal, boolean overflow) {
        MOMCPrintOverflowInfo result = null;
        if (JTextArea.class.isInstance(widget)) {
            JTextArea jta = (JTextArea) widget;
            jta.setText(fieldVal);
            // Clearing the selection and caret position keeps the text area from showing a
            // selection when it is painted.
            jta.setSelectionStart(0);
            jta.setSelectionEnd(0);
            result = calcOverflow(jta);
        } else if (JLabel.class.isInstance(widget)) {
            ((JLabel) widget).setText(fieldVal);
        } else if (JViewport.class.isInstance(widget)) {
            result = setComponentText((JComponent) ((JViewport) widget).getView(), fieldVal, overflow);
        }
        return result;
    }

    /**
     * Always returns null, so callers of this form never receive overflow information.
     */
    protected MOMCPrintOverflowInfo setComponentText(final JComponent widget, final String fieldVal) {
        setComponentText(widget, fieldVal, false);
        return null;
    }

    /**
     * Formats a byte count using 1024-based units. For example, 3,500,000 gives 3.34 and "MB",
     * 2048 gives 2 and "K", and 500 gives 500 and "bytes". Exactly 1,048,576 is not greater than
     * the MB limit and so shows as 1,024 with "K". Zero or a negative count leaves the text empty.
     */
    protected void setFilesizeField(final JComponent widget, MOMCRecordInterface rec, String fieldName) {
        String fieldVal = "";
        try {
            String temp = rec.plainTextValueForField(fieldName);
            // A non-numeric size throws NumberFormatException, which leaves the text empty.
            long bytes = Long.parseLong(temp);
            double sz = 0.0;
            if (bytes > 0) {
                if (bytes > (1024 * 1024)) {
                    sz = ((double) bytes) / 1024.0 / 1024.0;
                    fieldVal = formatDoubleForPrint(sz) + "MB";
                } else if (bytes > 1024) {
                    sz = ((double) bytes) / 1024.0;
                    fieldVal = formatDoubleForPrint(sz) + "K";
                } else fieldVal = formatDoubleForPrint(bytes) + "bytes";
            }
        } catch (MOMCInvalidFieldException ex) {
            System.err.println("Caught: MOMCInvalidFieldException in MOMCPrintPanel.setFilesizeVirtualField: "
                    + ex.getMessage());
        } catch (NumberFormatException ex) {
            System.err.println("Caught: NumberFormatException in MOMCPrintPanel.setFilesizeVirtualField: "
                    + ex.getMessage());
        }
        setComponentText(widget, fieldVal);
    }

    protected MOMCPrintOverflowInfo setVirtualFieldValue(final JComponent widget, MOMCRecordInterface rec,
            String fieldName) {
        // Only vf_overflow can produce a non-null result here; every other virtual field uses the
        // setter form that reports no overflow.
        MOMCPrintOverflowInfo result = null;
        if (isCropVirtualField(fieldName)) {
            setCropVirtualFieldValue(widget, rec, fieldName);
        } else if (fieldName.equalsIgnoreCase("vf_keywords")) {
            setKeywordVirtualFieldValue(widget, rec);
        } else if (fieldName.equalsIgnoreCase("vf_datetime_now")) {
            SimpleDateFormat df = new SimpleDateFormat();
            setComponentText(widget, df.format(new Date()));
        } else if (fieldName.equalsIgnoreCase("vf_continued")) {
            // Uses the record's numeric identifier, such as "(Record ID 42 continued)".
            long cimageid = rec.identifier();
            String continued = "(Record ID " + Long.toString(cimageid) + " continued)";
            setComponentText(widget, continued);
        } else if (fieldName.equalsIgnoreCase("vf_overflow")) {
            MOMCPrintOverflowInfo overflow = getCurOverflow();
            // With no current overflow, as during setRecord, the widget is left untouched.
            if (overflow != null) {
                String text = overflow.getOverflowText();
                if (text != null) result = setComponentText(widget, text, true);
                // Copies the incoming overflow's field onto the new result, so text passed on
                // again stays tied to the same source field instead of vf_overflow.
                if (result != null) result.setField(overflow.getField());
            }
        } else {
            fieldName = fieldName.toUpperCase();
            // The name is uppercased first, so the prefix tests are case-insensitive. When there
            // is no schedule or publication entry, the widget text is cleared.
            if (fieldName.startsWith("VF_SCHED") || fieldName.equals("VF_NYT_SLUG")) {
                MOMCRecordHistoryInterface entry = getCurScheduleEntry();
                if (entry == null) {
                    setComponentText(widget, "");
                    return result;
                }
                if (fieldName.equalsIgnoreCase("VF_SCHED_DATE")) {
                    setComponentText(widget, getHistoryEntryFormattedDate(entry, "printwhen"));
                } else if (fieldName.equalsIgnoreCase("VF_SCHED_SLUG")) {
                    setComponentText(widget, getHistoryEntryStringOfLength(entry, "slug", 32));
                } else if (fieldName.equalsIgnoreCase("VF_SCHED_USER")) {
                    setComponentText(widget, getHistoryEntryStringOfLength(entry, "scheduser", -1));
                } else if (fieldName.equalsIgnoreCase("VF_SCHED_WIDTH")) {
                    Number val = getHistoryEntryNumber(entry, "imgwidth");
                    // When the value is missing or cannot be parsed, the widget keeps whatever
                    // text it had before.
                    if (val != null) setComponentText(widget, new Integer(val.intValue()).toString());
                } else if (fieldName.equalsIgnoreCase("VF_SCHED_HEIGHT")) {
                    Number val = getHistoryEntryNumber(entry, "imgheight");
                    if (val != null) setComponentText(widget, new Integer(val.intValue()).toString());
                } else if (fieldName.equalsIgnoreCase("VF_SCHED_SECTION")) {
                    setComponentText(widget, getHistoryEntryStringOfLength(entry, "section", -1));
                } else if (fieldName.equalsIgnoreCase("VF_SCHED_FORMAT")) {
                    setComponentText(widget, getHistoryEntryColorFormat(entry, "cformat"));
                } else if (fieldName.equalsIgnoreCase("VF_SCHED_PAGE")) {
                    setComponentText(widget, getHistoryEntryStringOfLength(entry, "page", -1));
                } else if (fieldName.equalsIgnoreCase("VF_SCHED_EDITION")) {
                    setComponentText(widget, getHistoryEntryStringOfLength(entry, "edition", -1));
                } else if (fieldName.equalsIgnoreCase("VF_SCHED_INSTRUCTIONS")) {
                    setComponentText(widget, getHistoryEntryStringOfLength(entry, "picnotes", -1));
                } else if (fieldName.equalsIgnoreCase("VF_SCHED_DESK")) {
                    setComponentText(widget, getHistoryEntryStringOfLength(entry, "desk", -1));
                } else if (fieldName.equalsIgnoreCase("VF_SCHED_ZONE")) {
                    setComponentText(widget, getHistoryEntryStringOfLength(entry, "zone", -1));
                } else if (fieldName.equalsIgnoreCase("VF_NYT_SLUG")) {
                    setComponentText(widget, getHistoryEntryNytSlug(entry));
                }
            } else if (fieldName.startsWith("VF_PUB")) {
                // The date list needs all entries, so it is handled before the single newest entry
                // is looked up.
                if (fieldName.equalsIgnoreCase("VF_PUB_DATE_LIST")) {
                    setComponentText(widget, getHistoryEntryDateList(getCurPubEntries(), "printwhen"));
                } else {
                    MOMCRecordHistoryInterface entry = getCurPubEntry();
                    if (entry == null) {
                        setComponentText(widget, "");
                        return result;
                    }
                    if (fieldName.equalsIgnoreCase("VF_PUB_DATE")) {
                        setComponentText(widget, getHistoryEntryFormattedDate(entry, "printwhen"));
                    } else if (fieldName.equalsIgnoreCase("VF_PUB_USER")) {
                        setComponentText(widget, getHistoryEntryStringOfLength(entry, "picuser", -1));
                    } else if (fieldName.equalsIgnoreCase("VF_PUB_SECTION")) {
                        setComponentText(widget, getHistoryEntryStringOfLength(entry, "section", -1));
                    } else if (fieldName.equalsIgnoreCase("VF_PUB_PAGE")) {
                        setComponentText(widget, getHistoryEntryStringOfLength(entry, "page", -1));
                    } else if (fieldName.equalsIgnoreCase("VF_PUB_EDITION")) {
                        setComponentText(widget, getHistoryEntryStringOfLength(entry, "edition", -1));
                    } else if (fieldName.equalsIgnoreCase("VF_PUB_NOTES")) {
                        setComponentText(widget, getHistoryEntryStringOfLength(entry, "picnotes", -1));
                    } else if (fieldName.equalsIgnoreCase("VF_PUB_ZONE")) {
                        setComponentText(widget, getHistoryEntryStringOfLength(entry, "zone", -1));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Matches five names case-insensitively; all of them are filled by setCropVirtualFieldValue.
     */
    protected boolean isCropVirtualField(String fieldName) {
        return (fieldName.equalsIgnoreCase("vf_crop_width") || fieldName.equalsIgnoreCase("vf_crop_height")
                || fieldName.equalsIgnoreCase("vf_crop_angle") || fieldName.equalsIgnoreCase("vf_crop_resolution") || fieldName
                .equalsIgnoreCase("vf_dimensions"));
    }

    /**
     * Looks up the field's display name in the realm's metadata configuration, falling back to the
     * raw field name. It then asks the long-text loader for the value and converts HTML content to
     * plain text. Returns null when the value is missing or any step throws.
     */
    protected String loadPlainTextValueForRecordField(MOMCRecordInterface rec, String field) {
        MOMCFieldLongTextLoader loader = new MOMCFieldLongTextLoader(_windowController.uiRealm(), _windowController
                .getConnectionDocWindow());
        try {
            MOMCMetadataConfigManager cfgMgr = MOMCMetadataPrefsManager.getMetadataConfigManagerForRealm(uiRealm());
            String fieldDisplayName = field;
            MOMCMetadataFieldConfig cfg = cfgMgr.configurationForField(field);
            if (cfg != null) {
                fieldDisplayName = cfg.displayName();
            }
            Object value = loader.awaitContentsOfField(rec, field, fieldDisplayName);
            if (value == null) return null;
            value = value.toString();
            if (MOHtmlToTextInputStream.isHtml((String) value)) {
                value = MOHtmlToTextInputStream.convertToPlainText((String) value);
            }
            return (String) value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins the non-empty values of nine keyword fields in the order listed, comma-separated. For
     * example, CKEY225 "sports", an empty CKEY1 and CKEY2 "soccer" give "sports, soccer". An
     * invalid field is logged and skipped, so the remaining ones still contribute.
     */
    protected void setKeywordVirtualFieldValue(final JComponent widget, MOMCRecordInterface rec) {
        String fieldVal = "";
        String[] keyFields = { "CKEY225", "CKEY1", "CKEY2", "CKEY3", "CKEY4", "CKEY5", "CKEY6", "CKEY7", "CKEY8" };
        for (int i = 0; i < keyFields.length; i++) {
            try {
                String keyVal = rec.plainTextValueForField(keyFields[i]);
                if (keyVal != null && keyVal.length() > 0) {
                    if (fieldVal.length() > 0) fieldVal += ", ";
                    fieldVal += keyVal;
                }
            } catch (MOMCInvalidFieldException ex) {
                System.err.println("Caught: MOMCInvalidFieldException in setKeywordVirtualFieldValue: "
                        + ex.getMessage());
            }
        }
        setComponentText(widget, fieldVal);
    }

    /**
     * Crop width, height, angle and resolution are shown only for a cropped record and stay empty
     * otherwise. vf_dimensions uses the crop size when the record is cropped and otherwise falls
     * back to the two pixel fields, giving text such as "3000 X 2000".
     */
    protected void setCropVirtualFieldValue(final JComponent widget, MOMCRecordInterface rec, String fieldName) {
        String fieldVal = "";
        MOMCCropBoxInterface cropBox = null;
        try {
            MOMCRecordCropManagerInterface cropMgr = rec.getCropManager();
            if (cropMgr.isCropped()) {
                cropBox = cropMgr.getCropBox();
            }
        } catch (Exception ex) {
            System.err.println("Caught Exception in MOMCPrintPanel.setCropVirtualFieldValue: " + ex.getMessage());
        }
        if (cropBox != null && fieldName.equalsIgnoreCase("vf_crop_width")) {
            MOMCMeasurementInterface width = cropBox.getWidthMeasurement();
            fieldVal = width.getUnit().formatValue(width.getValue());
        } else if (cropBox != null && fieldName.equalsIgnoreCase("vf_crop_height")) {
            MOMCMeasurementInterface height = cropBox.getHeightMeasurement();
            fieldVal = height.getUnit().formatValue(height.getValue());
        } else if (cropBox != null && fieldName.equalsIgnoreCase("vf_crop_angle")) {
            double radians = cropBox.getAngleOfRotation();
            // The crop box gives radians; for example, π/2 becomes 90, which is printed as "90".
            double degrees = Math.toDegrees(radians);
            fieldVal = formatDoubleForPrint(degrees);
        } else if (cropBox != null && fieldName.equalsIgnoreCase("vf_crop_resolution")) {
            MOMCResolutionInterface res = cropBox.getCropResolution();
            fieldVal = res.toString();
        } else if (fieldName.equalsIgnoreCase("vf_dimensions")) {
            String widthStr = "";
            String heightStr = "";
            if (cropBox != null) {
                MOMCMeasurementInterface width = cropBox.getWidthMeasurement();
                MOMCMeasurementInterface height = cropBox.getHeightMeasurement();
                widthStr = width.getUnit().formatValue(width.getValue());
                heightStr = height.getUnit().formatValue(height.getValue());
            } else {
                try {
                    widthStr = rec.plainTextValueForField("PIXELS320");
                    heightStr = rec.plainTextValueForField("LINES330");
                } catch (MOMCInvalidFieldException ex) {
                    System.err.println("Caught: MOMCInvalidFieldException: " + ex.getMessage());
                }
            }
            // If either pixel value is null, the field stays empty rather than showing a partial
            // "X".
            if (widthStr != null && heightStr != null) {
                fieldVal = widthStr + " X " + heightStr;
            }
        }
        setComponentText(widget, fieldVal);
    }

    /**
     * Dates are formatted in short style, and a "datetime" hint stored on the widget adds the
     * time. Any other value is loaded as plain text and may produce overflow. Exceptions are
     * logged and leave the widget unchanged, with null returned.
     */
    protected MOMCPrintOverflowInfo setFieldValue(final JComponent widget, MOMCRecordInterface rec, String fieldName) {
        MOMCPrintOverflowInfo overflow = null;
        Collection hints = (Collection) widget.getClientProperty("hints");
        try {
            boolean overflows = false;
            String fieldVal = "";
            Object val = rec.valueForField(fieldName);
            if (Calendar.class.isInstance(val)) {
                boolean isDateTime = false;
                if (hints != null && hints.contains("datetime")) isDateTime = true;
                if (isDateTime) {
                    fieldVal = new MODateFormat(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT))
                            .format(((Calendar) val).getTime());
                } else {
                    fieldVal = new MODateFormat(DateFormat.getDateInstance(DateFormat.SHORT)).format(((Calendar) val)
                            .getTime());
                }
            } else {
                fieldVal = loadPlainTextValueForRecordField(rec, fieldName);
                overflows = isOverflowField(fieldName);
            }
            overflow = setComponentText(widget, fieldVal, overflows);
        } catch (MOMCInvalidFieldException ex) {
            System.err.println("Caught: MOMCInvalidFieldException in setFieldValue: " + ex.getMessage());
        } catch (Exception ex) {
            System.err.println("Caught: Exception in setFieldValue: " + ex.getMessage());
        }
        return overflow;
    }

    /**
     * Bounds are set after add, so the component keeps its template position within the panel,
     * which has no layout manager.
     */
    protected void placeComponent(JComponent component, int left, int top, int width, int height) {
        // Java acts strangely w/ these, boundaries are checked when added,
        // but changing it doesn't change anything, so just set the
        // bounds here.
        component.setBounds(left, top, width, height);
    }

    /**
     * Registered by addLongFieldObject when a field's template object has overflow="true";
     * calcOverflow checks this set.
     */
    protected void addOverflowField(String field) {
        overflowFields.add(field);
    }

    /**
     * vf_overflow always counts as an overflow field, so overflow text that still does not fit can
     * be passed on again.
     */
    protected boolean isOverflowField(String field) {
        if (field.equalsIgnoreCase("vf_overflow")) return true;
        return overflowFields.contains(field);
    }

    /**
     * Builds a one-line JLabel for a database field, or delegates to addLongFieldObject when the
     * box is tall enough for two lines.
     */
    protected void addFieldObject(NamedNodeMap attributes) {
        Point sz = MOMCPrintTemplate.extractPoint(attributes, "size");
        int fontSz = MOMCPrintTemplate.extractInt(attributes, "pointsize");

        // A missing or non-positive point size defaults to 10, which also sets the two-line
        // threshold below.
        if (fontSz < 1) fontSz = 10;
        // Fields tall enough for two lines are rendered as long text fields
        if ((fontSz * 2) <= sz.y) {
            addLongFieldObject(attributes);
            return;
        }

        Point pos = MOMCPrintTemplate.extractPoint(attributes, "position");
        String align = MOMCPrintTemplate.extractString(attributes, "align");

        Node dbAtt = attributes.getNamedItem("dbfield");
        String dbField = dbAtt.getNodeValue();

        JLabel label = new JLabel();

        // Extract hints and store on component for use later
        Collection hints = MOMCPrintTemplate.extractCollection(attributes, "hints");
        // Stored as a client property so setFieldValue can later check for the "datetime" hint.
        if (hints != null) label.putClientProperty("hints", hints);

        // Set the horizontal alignment
        int alignment = SwingConstants.LEFT;
        if (align.equalsIgnoreCase("right")) {
            alignment = SwingConstants.RIGHT;

            // FIXME, XXX, fudge... make padding configurable
            final int rightPadding = 4;
            // Right-aligned labels get a 4-pixel empty right border, so their text does not touch
            // the edge of the box.
            label.setBorder(new EmptyBorder(0, 0, 0, rightPadding));
            sz.y += rightPadding;
            pos.x += rightPadding;

        } else if (align.equalsIgnoreCase("center")) alignment = SwingConstants.CENTER;

        label.setHorizontalAlignment(alignment);

        // Set up the bounds of the label.
        label.setSize(sz.x, sz.y);

        // Add the label to the container set it's bounds.
        add(label);
        placeComponent(label, pos.x, pos.y, sz.x, sz.y);

        // Pass on the field information to the rendered field
        label.setName("_" + dbField);

        // Set the font.
        Font font = MOMCPrintTemplate.makeFontFromAttributes(attributes);
        label.setFont(font);

        // Set the text color
        label.setForeground(Color.BLACK);
        label.setBackground(Color.WHITE);

        // Make it visible
        label.setVisible(true);
        label.setAutoscrolls(false);

        // Add this field to the field set.
        fields.add(dbField);
    }

    /**
     * Builds a word-wrapping, non-editable text area inside a viewport for a multi-line field. The
     * viewport is the child added to the panel, and both carry the same "_" name so setRecord
     * finds it and setComponentText reaches the text area.
     */
    protected void addLongFieldObject(NamedNodeMap attributes) {
        Point sz = MOMCPrintTemplate.extractPoint(attributes, "size");
        Point pos = MOMCPrintTemplate.extractPoint(attributes, "position");

        Node dbAtt = attributes.getNamedItem("dbfield");
        String dbField = dbAtt.getNodeValue();

        Node overflowAtt = attributes.getNamedItem("overflow");
        if (overflowAtt != null) {
            String overflow = overflowAtt.getNodeValue();
            // The attribute is compared case-insensitively with "true"; any other value leaves the
            // field without overflow handling.
            if (overflow.equalsIgnoreCase("true")) {
                addOverflowField(dbField);
            }
        }

        JTextArea label = new MOMCLongFieldTextArea();
        label.setName("_" + dbField);

        JViewport container = new JViewport();
        // FIXME: XXX: for some reason this pops up a border in the middle of nowhere
        container.setBorder(null);
        container.setName("_" + dbField);

        label.setForeground(Color.BLACK);
        label.setBackground(Color.WHITE);
        label.setSize(sz.x, sz.y);

        container.setForeground(Color.BLACK);
        container.setBackground(Color.WHITE);
        container.setSize(sz.x, sz.y);

        add(container);
        placeComponent(container, pos.x, pos.y, sz.x, sz.y);
        container.setMaximumSize(new Dimension(sz.x, sz.y));
        container.setOpaque(false);

        Font fnt = MOMCPrintTemplate.makeFontFromAttributes(attributes);
        label.setFont(fnt);
        label.setLineWrap(true);
        label.setWrapStyleWord(true);

        label.setVisible(true);
        // The text area keeps the full template size, and calcOverflow counts visible lines from
        // that height.
        label.setAutoscrolls(true);
        label.setEditable(false);

        label.setSize(sz.x, sz.y);

        // scale the bounding rect's height down to an even multiple
        // of the line height.
        int lineHt = ((MOMCLongFieldTextArea) label).getLineHeight();
        // For example, a height of 45 with 12-pixel lines gives 36, then 38 after the adjustment;
        // only the viewport shrinks, so the partly visible fourth line is hidden.
        int height = (sz.y / lineHt) * lineHt;
        // adjust slightly to hide cropped line
        height += 2;

        container.setView(label);
        container.setSize(sz.x, height);
        container.setVisible(true);

        // add as a field
        fields.add(dbField);
    }

    /**
     * Adds an image panel named "_thumb", which setRecord fills with the record's thumbnail and
     * crop box; several thumb objects all get that same name.
     */
    protected void addThumbObject(NamedNodeMap attributes) {
        Point pos = MOMCPrintTemplate.extractPoint(attributes, "position");
        Point sz = MOMCPrintTemplate.extractPoint(attributes, "size");

        MOMCImagePrintPanel thumbPanel = new MOMCImagePrintPanel();
        thumbPanel.setName("_thumb");
        thumbPanel.setSize(sz.x, sz.y);

        add(thumbPanel);
        placeComponent(thumbPanel, pos.x, pos.y, sz.x, sz.y);

        // setup colours
        thumbPanel.setForeground(Color.BLACK);
        thumbPanel.setBackground(Color.WHITE);

        // make it visible
        thumbPanel.setVisible(true);
    }

    /**
     * Data types this template applies to, added by addType and queried by isForType.
     */
    protected Set dataTypes = new HashSet();
    /**
     * Database field names of the field objects, read by getFieldList.
     */
    protected Set fields = new HashSet();

    // The set of fields that require overflow capability
    protected Set overflowFields = new HashSet();

    //
    // Print helpers
    //

    // The record currently being rendered.
    protected MOMCRecordInterface curRecord = null;

    // Set for the duration of setOverflow
    protected MOMCPrintOverflowInfo curOverflow = null;

    // The thumbnail fetcher
    protected MOMCDiscreteThumbnailFetcher thumbFetcher = null;

    /**
     * Publication history of the current record, sorted newest first; reset to null whenever
     * setCurRecord changes the record.
     */
    private MOMCRecordHistoryInterface[] _cachedPubEntries;

    /**
     * Schedule history of the current record, in the order the history manager returned it; reset
     * together with the publication cache.
     */
    private MOMCRecordHistoryInterface[] _cachedScheduleEntries;

    /**
     * Uses the default locale's number format with at most two fraction digits; for example,
     * 3.3378 prints as "3.34" and 1024 as "1,024" in an English locale.
     */
    private String formatDoubleForPrint(double val) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(2);
        return formatter.format(val);
    }

    /**
     * The realm comes from the window controller, and the metadata manager is looked up for that
     * realm, so both follow the controller's realm.
     */
    private void _init(MOMCConnectionInterface connection, MOMCDatabaseViewWindowControllerInterface winController) {
        _connection = connection;
        _windowController = winController;
        _uiRealm = winController.uiRealm();

        _metadataMgr = MOMCMetadataPrefsManager.getMetadataConfigManagerForRealm(_uiRealm);
    }

    private MOMCConnectionInterface _connection = null;

    private MOUIRealm _uiRealm = null;

    private MOMCMetadataConfigManager _metadataMgr = null;

    private MOMCDiscreteThumbnailFetcher _thumbFetcher = null;

    private MOMCDatabaseViewWindowControllerInterface _windowController;
}
