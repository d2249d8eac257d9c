package com.dalnefen.merlin.client.m5PrintUI;

import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;
import com.dalnefen.util.MODateFormat;
import com.dalnefen.views.MOInvalidStateException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Printing template subclass for Print Dialog
 *
 */
public class MOMCPrintTemplate extends javax.swing.JPanel {

    public static final int DEFAULT_WIDTH = 576;
    public static final int DEFAULT_HEIGHT = 734;
    public static final int DEFAULT_FONTSIZE = 10;
    public static final String HINTS_PROP = "hints";
    public static final String DATETIME_HINT = "datetime";
    protected static final int MARGIN_LEFT = 0;
    protected static final int MARGIN_TOP = 1;
    protected static final int MARGIN_RIGHT = 2;
    protected static final int MARGIN_BOTTOM = 3;

    public MOMCPrintTemplate(com.dalnefen.merlin.core.MOMCConnectionInterface connection,
            MOMCDatabaseViewWindowControllerInterface winController,
            MOMCPrintOptionsInterface options) {
        super(null);
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        setBackground(Color.WHITE);
        setForeground(Color.BLACK);
        _init(connection, winController, options);
    }

    public com.dalnefen.merlin.core.MOMCConnectionInterface connection() {
        return _connection;
    }

    public com.dalnefen.app.MOUIRealm uiRealm() {
        return _uiRealm;
    }

    public com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager metadataConfigManager() {
        return MOMCMetadataPrefsManager.getMetadataConfigManagerForRealm(uiRealm());
    }

    public String getDescription() {
        return description;
    }

    public void prepareToPrint(MOMCPrintOptionsInterface options) {
        setPrintOptions(options);
        com.dalnefen.merlin.client.fetchers.MOMCDiscreteThumbnailFetcher fetcher =
                new com.dalnefen.merlin.client.fetchers.MOMCDiscreteThumbnailFetcher(connection());
        // The fetcher's modal sequence is opened here. It is closed in donePrinting, so the two
        // calls must be paired.
        fetcher.beginModalRequestSequence(_winController.getConnectionDocWindow());
        setThumbnailFetcher(fetcher);
        // Pages and overflows from an earlier job must not leak into this one, because page
        // numbers restart at 0.
        resetPreflight(); // clear any preflight info from previous print jobs
    }

    public void donePrinting() {
        com.dalnefen.merlin.client.fetchers.MOMCDiscreteThumbnailFetcher fetcher = getThumbnailFetcher();
        if (fetcher != null) {
            fetcher.endModalRequestSequence();
        }
        resetPreflight();
    }

    public static String getUILabelForField(com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager metadataMgr,
            String dbField) {
        com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig config = metadataMgr.configurationForField(dbField);
        return config.displayName();
    }

    public void loadTemplate(java.io.InputStream ios) throws MOMCPrintingException {
        try {
            javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
            // The stream is always decoded as UTF-8, whatever encoding the XML declaration names.
            org.w3c.dom.Document doc = db.parse(new org.xml.sax.InputSource(new java.io.InputStreamReader(ios, "UTF-8")));
            importTemplateDoc(doc);
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
            throw new MOMCPrintingException(ex.getMessage());
        } catch (org.xml.sax.SAXException ex) {
            ex.printStackTrace();
            throw new MOMCPrintingException(ex.getMessage());
        } catch (javax.xml.parsers.ParserConfigurationException ex) {
            ex.printStackTrace();
            throw new MOMCPrintingException(ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MOMCPrintingException(ex.getMessage());
        }
    }

    public int numRecordsPerPage() {
        // This is the number of cells per page. It is 1 when the layout omits columns and rows,
        // and 0 if no layout element has been imported.
        return columns * rows;
    }

    /**
     * preflightPrintJob
     *
     * Lays out every page of the job, consuming the passed records and any
     * overflows, and records the contents of each page.
     *
     * @return int number of pages in the print job.
     */
    public int preflightPrintJob(java.awt.Graphics g, java.awt.print.PageFormat pf, java.util.Iterator selectedRecords)
            throws MOMCPrintingException {
        int page = 0;

        resetPreflight();
        if ((columns < 1 || rows < 1) && selectedRecords.hasNext()) {
            throw new MOMCPrintingException("The template defines no layout cells for records.");
        }
        // Each pass lays out one page. Pending overflows are drained before any more records are
        // taken, so the page count also covers every overflow page that layout produces.
        while (haveOverflows() || selectedRecords.hasNext()) {
            preflightOnePage(g, pf, page, selectedRecords);
            page += 1;
        }
        return page;
    }

    public void printOnePage(java.awt.Graphics g, java.awt.print.PageFormat pf, int page) throws MOMCPrintingException {
        // The lookup is a linear scan by page number. It returns null for any page beyond the
        // count that preflightPrintJob returned.
        MOMCPreflightPageInfo pageInfo = getPreflightInfoForPage(page);

        // The page must have been recorded by a preflight pass since the last resetPreflight.
        // prepareToPrint and donePrinting both clear that state.
        if (numPreflightPages() < 1 || pageInfo == null) {
            throw new MOMCPrintingException("preflightPrintJob() must be called first.");
        }
        setOpaque(true);
        erasePage(g, pf);

        int pageWidth = (int) pf.getImageableWidth();
        int pageHeight = (int) pf.getImageableHeight();

        // Overflow pages skip the template-level objects and carry only the furniture plus the
        // overflow panel.
        if (!pageInfo.hasOverflow()) {
            printTemplateObjects(g, pf, page);
        }
        printFurniture(g, pf, page);
        Dimension szPage = new java.awt.Dimension(pageWidth, pageHeight);
        setMinimumSize(szPage);
        setMaximumSize(szPage);
        setPreferredSize(szPage);
        setSize(pageWidth, pageHeight);

        if (pageInfo.hasOverflow()) {
            // Overflow laid out again at print time can call prependOverflowForPage. This adds to
            // the pending queue, but printing is driven only by the preflight page list.
            printOverflowPage(g, pf, page, pageInfo.getOverflow());
        } else {
            int row, col;
            int index = 0;

            java.util.List records = pageInfo.getRecords();
            java.util.Iterator iter = records.iterator();
            for (row = 0; row < rows; row++) {
                for (col = 0; col < columns && iter.hasNext(); col++) {
                    com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo recInfo =
                            (com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo) iter.next();
                    com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord rendRec = recInfo.getRenderable();
                    printOnePanel(g, pf, page, rendRec, getThumbnailFetcher(), row, col);
                }
            }
        }
    }

    /**
     * makeFontFromAttributes
     *
     * @param NamedNodeMap node attributes
     * @return a Font instance
     */
    public static java.awt.Font makeFontFromAttributes(NamedNodeMap attributes) {
        int fontSz = extractInt(attributes, "pointsize");
        String style = extractString(attributes, "style");
        String align = extractString(attributes, "align");
        String fontName = extractString(attributes, "font");

        // "SANS" is an alias accepted in templates for the logical SansSerif font.
        if (fontName == null || fontName.length() == 0 || fontName.equals("SANS")) {
            fontName = "SansSerif";
        }

        if (align == null || align.length() == 0) {
            align = "left";
        }
        // Missing, zero or negative point sizes fall back to 10 points. A missing attribute parses
        // as "0".
        if (fontSz < 1) {
            fontSz = DEFAULT_FONTSIZE;
        }

        int jstyle = java.awt.Font.PLAIN;
        // extractString returns "" when the attribute is missing, so this never sees null.
        style = style.toLowerCase();
        if (style.contains("bold")) {
            jstyle |= java.awt.Font.BOLD;
        }
        if (style.contains("italic")) {
            jstyle |= java.awt.Font.ITALIC;
        }
        return new java.awt.Font(fontName, jstyle, fontSz);
    }

    /**
     * extractCollection
     *
     * Returns a Collection extracted from a comma-delimited string in the named
     * attribute. Returns null if attribute missing.
     *
     * @param NamedNodeMap node attributes
     * @param String attribute name
     * @return Collection
     *
     */
    public static java.util.Collection extractCollection(NamedNodeMap attributes, String which) {

        Node hintsAttr = attributes.getNamedItem(which);
        if (hintsAttr != null) {
            // The values are split on commas without trimming, so "a, b" yields "a" and " b".
            // Entries are lowercased, and duplicates collapse in the set.
            String[] hints = hintsAttr.getNodeValue().split(",");
            Set hintSet = new HashSet(hints.length);

            for (int i = 0; i < hints.length; i++) {
                hintSet.add(hints[i].toLowerCase());
            }
            return hintSet;
        }
        return null;
    }

    /**
     * extractPoint
     *
     * Expects a string of two comma-delimited integers, optionally in braces, e.g.
     * {left, top} or {width, height}.
     *
     * @param NamedNodeMap node attributes
     * @param String attribute name
     * @return Point
     *
     */
    public static java.awt.Point extractPoint(NamedNodeMap attributes, String which) {
        // A missing attribute gives the point (0,0). A value without a comma throws
        // ArrayIndexOutOfBoundsException, and non-integer parts throw NumberFormatException.
        String posStr = "0,0";
        Node posAtt = attributes.getNamedItem(which);

        if (posAtt != null) {
            posStr = posAtt.getNodeValue();
            // The braces become spaces and the ends are trimmed, so "{10, 20}" becomes "10, 20".
            // The parts are not trimmed individually, though, so the space before 20 makes
            // parseInt throw. Values must be written without inner spaces, for example "{10,20}".
            posStr = posStr.replace('{', ' ');
            posStr = posStr.replace('}', ' ');
            posStr = posStr.trim();
        }
        String[] result = posStr.split(",");
        int xPos = Integer.parseInt(result[0]);
        int yPos = Integer.parseInt(result[1]);
        return new java.awt.Point(xPos, yPos);
    }

    public static int extractInt(NamedNodeMap attributes, String which) {
        // A missing attribute parses as 0. Non-numeric text throws NumberFormatException.
        String posStr = "0";
        Node posAtt = attributes.getNamedItem(which);

        if (posAtt != null) {
            posStr = posAtt.getNodeValue();
            posStr = posStr.trim();
        }
        return Integer.parseInt(posStr);
    }

    public static float extractFloat(NamedNodeMap attributes, String which) {
        String posStr = "0";
        Node posAtt = attributes.getNamedItem(which);

        if (posAtt != null) {
            posStr = posAtt.getNodeValue();
            posStr = posStr.trim();
        }
        return Float.parseFloat(posStr);
    }

    public static String extractString(NamedNodeMap attributes, String which) {
        // A missing attribute gives "" rather than null, so callers can call string methods on the
        // result directly.
        String posStr = "";
        Node posAtt = attributes.getNamedItem(which);

        if (posAtt != null) {
            posStr = posAtt.getNodeValue();
        }
        return posStr;
    }

    public static boolean extractBoolean(NamedNodeMap attributes, String which) {
        boolean result = false;
        String val = extractString(attributes, which);
        if (val != null && val.length() > 0) {
            // Only a case-insensitive "true" counts as true. Missing and any other value count as
            // false.
            result = val.equalsIgnoreCase("TRUE");
        }
        return result;
    }

    /**
     * addTextObject
     *
     * This method extracts an object's text layout and attributes and then adds
     * an instance of that object to the passed container. Note: the control is
     * _not_ rendered.
     *
     * @param NamedNodeMap node attributes
     * @param the content string text
     * @return Component
     *
     */
    public static javax.swing.JComponent addTextObject(NamedNodeMap attributes, String content, javax.swing.JComponent container,
        com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager metadataMgr) {

        java.awt.Point pos = extractPoint(attributes, "position");
        java.awt.Point sz = extractPoint(attributes, "size");
        String align = extractString(attributes, "align");
        Node dbAtt = attributes.getNamedItem("dbfield");
        String dbField = null;
        if (dbAtt != null) {
            dbField = dbAtt.getNodeValue();
        }
        String labelText = "";

        if (dbField != null) {
            try {
                labelText = getUILabelForField(metadataMgr, dbField);
            }
            catch (NullPointerException ex) {
                labelText = null;
            }
            if (labelText == null) {
                labelText = content;
            }
        } else {
            labelText = content;
        }

        javax.swing.JLabel label = new javax.swing.JLabel();
        label.setSize(sz.x, sz.y);
        container.add(label);
        // placeComponent sets bounds again with the position. The setSize above is superseded.
        placeComponent(label, pos.x, pos.y, sz.x, sz.y);

        java.awt.Font font = makeFontFromAttributes(attributes);
        label.setFont(font);
        label.setForeground(Color.BLACK);
        label.setBackground(Color.WHITE);
        label.setVisible(true);

        int alignment = javax.swing.SwingConstants.LEFT;
        if (align.equalsIgnoreCase("right")) {
            alignment = javax.swing.SwingConstants.RIGHT;
            // The trailing space keeps right-aligned text from touching the right edge of its box.
            labelText += " "; // trailing space for right-aligned text
        } else if (align.equalsIgnoreCase("center")) {
            alignment = javax.swing.SwingConstants.CENTER;
        }
        label.setHorizontalAlignment(alignment);
        label.setText(labelText);
        return label;
    }

    /**
     * Method numPreflightPages - returns number of pages laid out by the
     * preflight pass.
     */
    public int numPreflightPages() {
        if (preflightPages == null) {
            return 0;
        }
        return preflightPages.size();
    }

	/********************* protected methods (template and subclasses) ***********************/
    /**
     * Method preflightOnePage - This method lays out one page, consuming
     * records in an iteration of MOMCFetchedRecordInfo.
     *
     * If overflows are pending, the first one is laid out as the page.
     * Otherwise records are consumed from the passed iterator to fill the
     * rows and columns of the page. The page information is stored for later
     * use.
     *
     * @param the PageFormat instance of the object's layout page
     * @param the page number "this" page will be
     * @param iterator over MOMCFetchedRecordInfo instances
     */
    protected void preflightOnePage(java.awt.Graphics g,
            PageFormat pf,
            int page,
            Iterator selectedRecords) throws MOMCPrintingException {

        int row, col;
        int pageWidth = (int) pf.getImageableWidth();
        int pageHeight = (int) pf.getImageableHeight();
        java.awt.Dimension szPage = new java.awt.Dimension(pageWidth, pageHeight);
        setMinimumSize(szPage);
        setMaximumSize(szPage);
        setPreferredSize(szPage);
        setSize(pageWidth, pageHeight);

        if (haveOverflows()) {
            // The overflow is removed from the list before it is laid out. printOverflowPage may
            // push a continuation overflow onto the front, and that one then becomes the next
            // page.
            LinkedList list = getOverflowsForPage();
            MOMCPrintOverflowInfo overflow = (MOMCPrintOverflowInfo) list.getFirst();
            addPreflightPage(page, null, overflow);
            list.removeFirst();
            // This layout has side effects on the queue. The panel may prepend a further overflow
            // for the same field, which keeps preflightPrintJob looping.
            printOverflowPage(g, pf, page, overflow);
        } else {
            List recsForPage = new ArrayList();

            for (row = 0; row < rows; row++) {
                for (col = 0; col < columns; col++) {
                    if (selectedRecords.hasNext()) {
                        MOMCFetchedRecordInfo recInfo =
                                (MOMCFetchedRecordInfo) selectedRecords.next();
                        recsForPage.add(recInfo);
                        com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord rendRec = recInfo.getRenderable();
                        // The panel is drawn during preflight so that setRecord can report
                        // overflow. Any overflow is queued through addOverflowForPage and becomes
                        // a page of its own after this one.
                        printOnePanel(g, pf, page, rendRec, getThumbnailFetcher(), row, col);
                    }
                }
            }
            // The recorded list can be shorter than rows * columns on the last page. printOnePage
            // stops filling cells when the list runs out.
            addPreflightPage(page, recsForPage, null);
        }
    }

    /**
     * Method resetPreflight - zero out all record and page information.
     */
    protected void resetPreflight() {
        // A fresh list is created, so preflight state always exists afterwards and
        // numPreflightPages never sees null through this path.
        preflightPages = null;
        preflightPages = new ArrayList();
        resetOverflowsForPage();
    }

    /**
     * Method addPreflightPage
     *
     * @param page number
     * @param List all
     * MOMCFetchedRecordInfo objects occupying the page, in order consumed
     * @param MOMCPrintOverflowInfo overflow the overflow object for the page.
     * Can be null for normally formatted pages without overflow info
     */
    protected void addPreflightPage(int page, List recsForPage, MOMCPrintOverflowInfo overflow) {
        MOMCPreflightPageInfo pageInfo = new MOMCPreflightPageInfo(page);
        pageInfo.setOverflow(overflow);
        pageInfo.setRecords(recsForPage);
        preflightPages.add(pageInfo);
    }

    /**
     * Method getPreflightInfoForPage
     *
     * @param page page number
     * @return MOMCPreflightPageInfo the page object for the page identified or
     * null if none.
     */
    protected MOMCPreflightPageInfo getPreflightInfoForPage(int page) {
        if (numPreflightPages() > 0) {
            Iterator iter = preflightPages.iterator();
            while (iter.hasNext()) {
                MOMCPreflightPageInfo pageInfo = (MOMCPreflightPageInfo) iter.next();
                if (page == pageInfo.pageNumber()) {
                    return pageInfo;
                }
            }
        }
        return null;
    }

    /**
     * Method dumpDiagnostics
     *
     * For debugging environment.
     *
     */
    protected void dumpDiagnostics() {
        java.awt.Component[] components = this.getComponents();

        System.out.println("Template size: {" + Integer.toString(this.getWidth()) + "," + Integer.toString(this.getHeight()) + "}");

        for (int i = 0; i < components.length; i++) {
            java.awt.Rectangle r = components[i].getBounds();
            System.out.println("Component pos: {" + Integer.toString(r.x) + "," + Integer.toString(r.y) + "}");
            System.out.println("Component size: {" + Integer.toString(r.width) + "," + Integer.toString(r.height) + "}");
            if (javax.swing.JLabel.class.isInstance(components[i])) {
                String tx = ((javax.swing.JLabel) components[i]).getText();
                System.out.println("Text: " + tx);
            }
        }
    }

    /**
     * Method setPrintOptions
     *
     * @param options
     *
     */
    protected void setPrintOptions(MOMCPrintOptionsInterface options) {
        _options = options;
    }

    /**
     * Method setThumbnailFetcher
     *
     * @param fetcher
     *
     */
    protected void setThumbnailFetcher(com.dalnefen.merlin.client.fetchers.MOMCDiscreteThumbnailFetcher fetcher) {
        this.thumbnailFetcher = fetcher;
    }

    /**
     * Method getThumbnailFetcher
     *
     * @return the thumbnail fetcher or null if none in effect.
     *
     */
    protected com.dalnefen.merlin.client.fetchers.MOMCDiscreteThumbnailFetcher getThumbnailFetcher() {
        return this.thumbnailFetcher;
    }

    /**
     * Method haveOverflows
     *
     * @return boolean TRUE if there are overflow records to print
     */
    protected boolean haveOverflows() {
        return getOverflowsForPage().size() > 0;
    }

    /**
     * Method addOverflowForPage
     * <p>
     * The object adds the overflowInfo to the collection, if the print
     * options ask for overflow pages.
     * </p>
     *
     * @param overflowInfo encapsulates which field and the row and column (or
     * id) of the page object.
     */
    protected void addOverflowForPage(MOMCPrintOverflowInfo overflow) {
        try {
            // Overflows are queued only when the options request overflow pages. A
            // MOInvalidStateException from the options is swallowed, and the overflow is then
            // dropped.
            if (getOptions().shouldPrintOverflowPages() && overflow != null) {
                pageOverflows.add(overflow);
            }
        } catch (MOInvalidStateException e) {
        }
    }

    /**
     * Method prependOverflowForPage
     * <p>
     * The object prepends the overflowInfo to the collection.
     * </p>
     *
     * @param overflowInfo encapsulates which field and the row and column (or
     * id) of the page object.
     */
    protected void prependOverflowForPage(MOMCPrintOverflowInfo overflow) {
        // Unlike addOverflowForPage, this does not consult shouldPrintOverflowPages. Continuations
        // of an overflow that was already accepted are always kept.
        if (overflow != null) {
            pageOverflows.addFirst(overflow);
        }
    }

    /**
     * Method getOverflowsForPage
     *
     * @return the list of pending MOMCPrintOverflowInfo
     */
    protected LinkedList getOverflowsForPage() {
        return pageOverflows;
    }

    /**
     * Method resetOverflowsForPage
     * <p>
     * The object resets (removes all of) the overflowInfo's from the collection.
     * </p>
     */
    protected void resetOverflowsForPage() {
        pageOverflows.clear();
    }

    /**
     * If the template defines no panel with the type "overflow:<field>", nothing is drawn and no
     * continuation is queued.
     */
    protected void printOverflowPage(java.awt.Graphics g, java.awt.print.PageFormat pf, int page, MOMCPrintOverflowInfo overflow) {
        MOMCPrintPanel panel = getOverflowPanelForField(overflow.getField());

        if (panel != null) {
            // The overflow panel takes the whole imageable area inside the margins, not a single
            // cell.
            int pageWidth = (int) pf.getImageableWidth() - (getLeftMargin() + getRightMargin());
            int pageHeight = (int) pf.getImageableHeight() - (getTopMargin() + getBottomMargin());

            java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
            java.awt.geom.AffineTransform savedTransform = g2d.getTransform();
            panel.setSize(pageWidth, pageHeight);
            // The panel consumes as much of the overflow as fits. It returns what is left, or null
            // when the field is finished.
            MOMCPrintOverflowInfo nextOverflow = panel.setOverflow(overflow);

            if (nextOverflow != null) {
                // Any continuation is put at the front rather than the back. This keeps a field's
                // overflow pages contiguous and ahead of overflows queued later by other records.
                prependOverflowForPage(nextOverflow);
            }
            // The translate positions the panel at the margin origin. The saved transform is
            // restored afterwards, so later drawing is unaffected.
            g2d.translate(pf.getImageableX() + getLeftMargin(), pf.getImageableY() + getTopMargin());
            setBackground(Color.WHITE);
            setForeground(Color.BLACK);
            panel.setBackground(Color.WHITE);
            panel.setForeground(Color.BLACK);
            panel.setVisible(true);
            panel.print(g);
            g2d.setTransform(savedTransform);
        }
    }

    /**
     * addLineObject
     * <p>
     * This method extracts a line's attributes and then adds an instance of that
     * object to the passed container. Note: the control is _not_ rendered.
     * </p>
     *
     * @param NamedNodeMap node attributes
     * @return Component
     *
     */
    protected static javax.swing.JComponent addLineObject(NamedNodeMap attributes, javax.swing.JComponent container) {

        java.awt.Point pos = extractPoint(attributes, "position");
        java.awt.Point sz = extractPoint(attributes, "size");
        float weight = extractFloat(attributes, "weight");
        MOMCPrintLineComponent line = new MOMCPrintLineComponent(weight);

        // Ensure bounding box is big enough for rendering
        if (sz.x < weight) {
            sz.x = Math.round(weight);
        }
        if (sz.y < weight) {
            sz.y = Math.round(weight);
        }
        line.setSize(sz.x, sz.y);
        container.add(line);
        placeComponent(line, pos.x, pos.y, sz.x, sz.y);
        line.setVisible(true);
        return line;
    }

    /**
     * addBoxObject
     * <p>
     * This method extracts a box's attributes and then adds an instance of that
     * object to the passed container. Note: the control is _not_ rendered.
     * </p>
     *
     * @param NamedNodeMap node attributes
     * @return Component
     *
     */
    protected static javax.swing.JComponent addBoxObject(NamedNodeMap attributes, javax.swing.JComponent container) {

        java.awt.Point pos = extractPoint(attributes, "position");
        java.awt.Point sz = extractPoint(attributes, "size");
        float weight = extractFloat(attributes, "weight");
        MOMCPrintBoxComponent box = new MOMCPrintBoxComponent(weight);

        // Ensure bounding box is big enough for rendering
        sz.x += Math.round(weight);
        sz.y += Math.round(weight);

        box.setSize(sz.x, sz.y);
        container.add(box);
        placeComponent(box, pos.x, pos.y, sz.x, sz.y);
        box.setVisible(true);
        return box;
    }

    /**
     * extractMargins
     * <p>
     * Expects a string of four comma-delimited integers, optionally in braces, e.g.
     * {left, top, right, bottom}.
     * </p>
     *
     * @param NamedNodeMap node attributes
     * @param String attribute name
     * @return int[4]
     *
     */
    protected static int[] extractMargins(NamedNodeMap attributes, String which) {
        String posStr = "0,0,0,0";
        int[] result = {0, 0, 0, 0};
        Node posAtt = attributes.getNamedItem(which);

        if (posAtt != null) {
            posStr = posAtt.getNodeValue();
            posStr = posStr.replace('{', ' ');
            posStr = posStr.replace('}', ' ');
            posStr = posStr.trim();
        }

        // Anything other than exactly four values leaves all margins at 0. Four values are indexed
        // left, top, right, bottom to match the MARGIN_ constants.
        String[] vals = posStr.split(",");
        if (vals.length == 4) {
            result = new int[4];
            for (int i = 0; i < vals.length; i++) {
                result[i] = Integer.parseInt(vals[i]);
            }
        }
        return result;
    }

    /**
     * Method hidePanels
     * <p>
     * Walk through all panels, ensuring they are hidden, so that furniture can print
     * normally.
     * </p>
     */
    protected void hidePanels() {
        Iterator i = panels.iterator();
        while (i.hasNext()) {
            javax.swing.JPanel panel = (javax.swing.JPanel) i.next();
            panel.setVisible(false);
        }
    }

    /**
     * Method printTemplateObjects
     * <p>
     * Prints the template-level objects, with all record panels hidden.
     * </p>
     *
     * Side effects: Direct output to graphics device.
     */
    protected void printTemplateObjects(java.awt.Graphics g, java.awt.print.PageFormat pf, int page) {
        // Record panels are children of this component. They must be hidden, or this.print would
        // draw them at their template positions.
        hidePanels(); // only the template-level objects are printed here
        java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
        java.awt.geom.AffineTransform savedTransform = g2d.getTransform();
        // The panel prints at the imageable origin, and the transform is restored afterwards for
        // the later drawing steps.
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        setBackground(Color.WHITE);
        setForeground(Color.BLACK);
        setVisible(true);
        this.print(g);
        g2d.setTransform(savedTransform);
    }

    /**
     * Method printFurniture
     * <p>
     * Draws the job label, header and footer rules, page number, date and
     * time, and the optional rules delineating the cells in the page.
     * </p>
     *
     * Side effects: Direct output to graphics device.
     */
    protected void printFurniture(java.awt.Graphics g, java.awt.print.PageFormat pf, int page) {
        int row, col;

        java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
        int pageWidth = (int) pf.getImageableWidth();
        int pageHeight = (int) pf.getImageableHeight();
        int pageOriginX = (int) pf.getImageableX();
        int pageOriginY = (int) pf.getImageableY();

        String label = getJobLabel();

        g2d.setColor(Color.BLACK);
        java.awt.Font font = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 9);
        java.awt.Font savedFont = g2d.getFont();
        g2d.setFont(font);
        // Label baseline at 9 with a 9-point font, and the rule at 12, keep the label above the
        // header line.
        g2d.drawString(label, 1 + pageOriginX, 9 + pageOriginY);

        java.awt.Stroke savedStroke = g2d.getStroke();
        BasicStroke s = null;
        s = new java.awt.BasicStroke(0.5F);
        g2d.setStroke(s);
        // Thin lines under the label and above the footer
        g2d.drawLine(pageOriginX, pageOriginY + 12, pageOriginX + pageWidth, pageOriginY + 12);
        g2d.drawLine( pageOriginX, pageOriginY + pageHeight - 12, pageOriginX + pageWidth, pageOriginY + pageHeight - 12);
        GregorianCalendar now = new GregorianCalendar();
        String timeString = new MODateFormat(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)).format(now.getTime());
        g2d.drawString("Page " + String.valueOf(page + 1), pageOriginX, pageOriginY + pageHeight - 2);
        // The date is placed about 100 points from the right edge. A longer locale format can run
        // past the page.
        g2d.drawString(timeString, pageOriginX + pageWidth - 100, pageOriginY + pageHeight - 2);

        // Integer division matches the cell size used by printOnePanel, so the rules fall exactly
        // on cell boundaries. For example, 540 wide with 3 columns gives 180-point cells.
        int panelWidth = (pageWidth - getRightMargin() - getLeftMargin()) / columns;
        int panelHeight = (pageHeight - getBottomMargin() - getTopMargin()) / rows;

        // vertical rules between columns
        if (_colRuleFlag && columns > 1) {
            int x;
            for (col = 1; col < columns; col++) {
                x = pageOriginX + getLeftMargin() + col * panelWidth;
                int y = pageOriginY + getTopMargin();
                // The vertical rules stop 2 points above the bottom margin.
                int y2 = pageOriginY + pageHeight - getBottomMargin() - 2;
                g2d.drawLine(x, y, x, y2);
            }
        }

        // horizontal rules between rows
        if (_rowRuleFlag && rows > 1) {
            int y;
            for (row = 1; row < rows; row++) {
                y = pageOriginY + row * panelHeight + getTopMargin();
                int x1 = pageOriginX + getLeftMargin();
                int x2 = pageOriginX + pageWidth - getRightMargin();
                g2d.drawLine(x1, y, x2, y);
            }
        }
        g2d.setStroke(savedStroke);
        g2d.setFont(savedFont);
    }

    /**
     * Method printOnePanel
     *
     * @param PageFormat instance of page "paper" in effect
     * @param page number of current page
     * @param rendRec renderable record to print
     * @param thumbnail fetcher or null if not enabled.
     * @param row number to print in
     * @param col number to print in
     */
    protected void printOnePanel(java.awt.Graphics g,
            java.awt.print.PageFormat pf,
            int page,
            com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord rendRec,
            com.dalnefen.merlin.client.fetchers.MOMCDiscreteThumbnailFetcher fetcher,
            int row,
            int col) throws MOMCPrintingException {

        com.dalnefen.merlin.core.MOMCRecordInterface rec =
                rendRec.record();
        String dataType = null;

        // IMAGE_DATATYPE maps to the "photo" panel and TEXT_DATATYPE to the "text" panel. All other
        // types use "other", which getPanelForObjectType also falls back to.
        switch (rec.getTypeOfData()) {
            case com.dalnefen.merlin.core.MOMCRecordInterface.IMAGE_DATATYPE:
                dataType = "photo";
                break;

            case com.dalnefen.merlin.core.MOMCRecordInterface.TEXT_DATATYPE:
                dataType = "text";
                break;
            default:
                dataType = "other";
        }
        MOMCPrintPanel panel = getPanelForObjectType(dataType);

        if (panel == null) {
            throw new MOMCPrintingException("Page " + (page + 1)
                    + " could not be printed because no panel could be acquired for an object of type: "
                    + dataType);
        }
        // A single panel instance is reused for every record of its type, so it is reconfigured
        // before each draw.
        panel.setThumbnailFetcher(fetcher);

        int pageWidth = (int) pf.getImageableWidth() - (getLeftMargin() + getRightMargin());
        int pageHeight = (int) pf.getImageableHeight() - (getTopMargin() + getBottomMargin());
        int panelWidth = pageWidth / columns;
        int panelHeight = pageHeight / rows;

        panel.setSize(panelWidth, panelHeight);
        // setRecord must follow setSize, because the overflow it reports depends on the size the
        // panel was given.
        MOMCPrintOverflowInfo overflow = panel.setRecord(rendRec);

        if (overflow != null) {
            addOverflowForPage(overflow);
        }

        java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
        java.awt.geom.AffineTransform savedTransform = g2d.getTransform();

        // For example, with left margin 18 and 180-point cells, column 2 starts 378 points from
        // the imageable X.
        g2d.translate(pf.getImageableX() + getLeftMargin() + col * panelWidth,
                pf.getImageableY() + getTopMargin() + row * panelHeight);

        setBackground(Color.WHITE);
        setForeground(Color.BLACK);
        panel.setBackground(Color.WHITE);
        panel.setForeground(Color.BLACK);
        panel.setVisible(true);
        panel.print(g);
        g2d.setTransform(savedTransform);
    }

    /**
     * Method erasePage
     * <p>
     * Fill the imageable area of the page with white.
     * </p>
     *
     * Side effects: Direct output to graphics device.
     *
     */
    protected void erasePage(java.awt.Graphics g, java.awt.print.PageFormat pf) {
        java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
        java.awt.geom.AffineTransform savedTransform = g2d.getTransform();

        int pageWidth = (int) pf.getImageableWidth();
        int pageHeight = (int) pf.getImageableHeight();

        g2d.translate(pf.getImageableX(), pf.getImageableY());

        java.awt.Color savedColor = g2d.getColor();
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, pageWidth, pageHeight);
        g2d.setColor(savedColor);
        g2d.setTransform(savedTransform);
    }

    /**
     * Method drawOnePanel
     * <p>
     * Translate then draw one panel for the passed record at the passed row
     * and column, using the default template size.
     * </p>
     */
    protected void drawOnePanel(java.awt.Graphics g, int page, com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord rendRec, int row, int col) {
        com.dalnefen.merlin.core.MOMCRecordInterface rec =
                rendRec.record();
        String dataType = null;

        switch (rec.getTypeOfData()) {
            case com.dalnefen.merlin.core.MOMCRecordInterface.IMAGE_DATATYPE:
                dataType = "photo";
                break;

            case com.dalnefen.merlin.core.MOMCRecordInterface.TEXT_DATATYPE:
                dataType = "text";
                break;
            default:
                dataType = "other";
        }
        MOMCPrintPanel panel = getPanelForObjectType(dataType);

        // Unlike printOnePanel, this uses DEFAULT_WIDTH and DEFAULT_HEIGHT instead of the page
        // format, and it does not restore the transform.
        int panelWidth = (DEFAULT_WIDTH - (getLeftMargin() + getRightMargin())) / columns;
        int panelHeight = (DEFAULT_HEIGHT - (getTopMargin() + getBottomMargin())) / rows;

        java.awt.Dimension szPanel = new java.awt.Dimension(panelWidth, panelHeight);
        panel.setSize(panelWidth, panelHeight);
        panel.setRecord(rendRec);

        java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
        g2d.translate(col * panelWidth, row * panelHeight);
        setBackground(Color.WHITE);
        setForeground(Color.BLACK);
        panel.setBackground(Color.WHITE);
        panel.setForeground(Color.BLACK);
        panel.setVisible(true);
        panel.dumpDiagnostics();
        panel.print(g);
        panel.setVisible(false);
    }

    /**
     * Method getPanelForObjectType
     * <p>
     * Retrieve the matching panel for the passed object type, falling back to
     * the "other" panel. If no matches, a null is returned.
     *
     * @param objectType
     * @return the mapped panel instance or null if not mapped.
     */
    protected MOMCPrintPanel getPanelForObjectType(String objectType) {
        Iterator iter = panels.iterator();
        while (iter.hasNext()) {
            MOMCPrintPanel onePanel = (MOMCPrintPanel) iter.next();
            if (onePanel.isForType(objectType)) {
                return onePanel;
            }
        }

        // "other" is the last fallback. When even that has no panel, null is returned rather than
        // recursing forever.
        if (objectType.equalsIgnoreCase("other")) {
            return null;
        }
        // the check above guards against infinite recursion.
        return getPanelForObjectType("other");
    }

    /**
     * Method getOverflowPanelForField
     * <p>
     * Retrieve the matching panel for the passed field of overflow.
     *
     * @param field
     * @return the mapped panel instance or null if not explicitly mapped.
     */
    protected MOMCPrintPanel getOverflowPanelForField(String field) {
        String typeStr = "overflow:" + field;
        Iterator iter = panels.iterator();
        while (iter.hasNext()) {
            MOMCPrintPanel onePanel = (MOMCPrintPanel) iter.next();
            if (onePanel.isForType(typeStr)) {
                return onePanel;
            }
        }
        return null;
    }

    /**
     * Method importTemplateDoc
     * Import passed document nodes into a template instance.
     *
     */
    protected void importTemplateDoc(org.w3c.dom.Document doc) throws org.xml.sax.SAXException {
        curPanel = null;
        org.w3c.dom.Element docElem = doc.getDocumentElement();
        processTemplateNode(docElem, 0);
    }

    /**
     * Method processTemplateNode
     * Recursively import document nodes into a template instance.
     */
    protected void processTemplateNode(org.w3c.dom.Node elem, int level) throws org.xml.sax.SAXException {

        org.w3c.dom.NodeList nl = elem.getChildNodes();
        String content;
        int cnt = nl.getLength();

        for (int i = 0; i < cnt; i++) {
            boolean doChildren = true;

            org.w3c.dom.Node oneNode = nl.item(i);
            short ntype = oneNode.getNodeType();
            String nname = oneNode.getNodeName();

            if (ntype == org.w3c.dom.Node.ELEMENT_NODE) {
                // Pre-collect text node for element
                content = null;
                org.w3c.dom.Node textNode = oneNode.getFirstChild();
                if ((textNode != null) && (textNode.getNodeType() == org.w3c.dom.Node.TEXT_NODE)) {
                    content = textNode.getNodeValue();
                }
                // Only the first child is taken as text. If a comment or element comes first,
                // content is null.
                processTemplateElement(oneNode, content);
            }

            // Process any child nodes within passed node
            processTemplateNode(oneNode, level + 1);
        }

        // Add the current panel to the template
        if (curPanel != null) {
            add(curPanel);
        }
    }

    /**
     * Method processTemplateElement
     * Process one element, matching on the tag and using the values in the attributes to
     * create a template object, panel or layout.
     *
     * As various elements' contents are traversed, the current panel represents which
     * PrintPanel an object belongs to.
     */
    protected void processTemplateElement(org.w3c.dom.Node elem, String content) throws org.xml.sax.SAXException {
        NamedNodeMap attributes = null;

        if (elem.hasAttributes()) {
            attributes = elem.getAttributes();
        }

        String tag = elem.getNodeName();

        if (tag != null) {
            if (tag.equalsIgnoreCase("object")) {
                importObject(attributes, content);
            } else if (tag.equalsIgnoreCase("panel")) {
                importPanel(attributes);
            } else if (tag.equalsIgnoreCase("layout")) {
                importLayout(attributes);
            } else if (tag.equalsIgnoreCase("description")) {
                description = content;
            } else {
                System.out.println("Unhandled template tag: " + elem);
            }
        }
    }

    /**
     * Method importLayout
     * <p>
     * Process the layout attributes, and set. Objects that follow the layout
     * element are treated as template-level furniture until a panel is
     * defined.
     * </p>
     *
     */
    protected void importLayout(NamedNodeMap attributes) {
        Node colAtt = attributes.getNamedItem("columns");
        Node rowAtt = attributes.getNamedItem("rows");
        // A layout element without attributes gives null here and throws NullPointerException,
        // because attributes is only set when the element has some.
        _margins = extractMargins(attributes, "margins");
        _colRuleFlag = extractBoolean(attributes, "colrule");
        _rowRuleFlag = extractBoolean(attributes, "rowrule");

        if (colAtt == null) {
            columns = 1;
        } else {
            columns = Integer.parseInt(colAtt.getNodeValue());
        }
        if (rowAtt == null) {
            rows = 1;
        } else {
            rows = Integer.parseInt(rowAtt.getNodeValue());
        }
        // Objects after the layout element are furniture. Objects that come before any layout or
        // panel go to curPanel, which is then still null.
        _processingFurniture = true;
    }

    /**
     * Method importPanel
     * <p>
     * Process the panel data types to construct the panel, and set the current
     * panel into the template for subsequent additions of objects.
     * </p>
     *
     */
    protected void importPanel(NamedNodeMap attributes) {
        Node typesAtt = attributes.getNamedItem("types");
        // Every panel must have a "types" attribute. Without it this throws NullPointerException.
        String types = typesAtt.getNodeValue();
        curPanel = new MOMCPrintPanel(connection(), _winController);
        panels.add(curPanel);
        // Set the types
        String[] result = types.split(",");
        for (int i = 0; i < result.length; i++) {
            curPanel.addType(result[i]);
        }
        curPanel.setVisible(false);
        add(curPanel);
        _processingFurniture = false;
    }

    /**
     * Method importObject
     * <p>
     * Adds an object either to the template itself (furniture) or to the
     * current panel.
     * </p>
     *
     * @param attributes attributes of the object element
     * @param content text content of the object element
     */
    protected void importObject(NamedNodeMap attributes, String content) {
        if (_processingFurniture) {
            Node typeAtt = attributes.getNamedItem("type");

            if (typeAtt != null) {
                String typeStr = typeAtt.getNodeValue();

                if (typeStr.equalsIgnoreCase("text")) {
                    addTextFurniture(attributes, content);
                } else if (typeStr.equalsIgnoreCase("line")) {
                    addLineObject(attributes, this);
                } else if (typeStr.equalsIgnoreCase("box")) {
                    addBoxObject(attributes, this);
                } else {
                    System.out.println("Unsupported object type (" + typeStr + ") encountered at template level");
                }
            }
        } else {
            curPanel.importObject(attributes, content);
        }
    }

    /**
     * Method addTextFurniture
     * <p>
     * Adds a template-level text object, replacing the reserved job label
     * field with the print job label.
     * </p>
     *
     */
    protected void addTextFurniture(NamedNodeMap attributes, String content) {
        String textValue = content; // unless something replaces it.
        if (getOptions() != null) {
            Node dbAtt = attributes.getNamedItem("dbfield");
            String dbField = null;

            if (dbAtt != null) {
                dbField = dbAtt.getNodeValue();
            }
            String labelText = "";

            if (dbField != null){
                String jobLabel = null;
                // Only the reserved field VF_JOB_LABEL is replaced. Other fields keep the
                // element's text and are relabelled by addTextObject.
                if (dbField.equalsIgnoreCase("VF_JOB_LABEL")) {
                    try {
                        jobLabel = getOptions().getPrintJobLabel();
                    } catch (MOInvalidStateException e) {
                    }
                }
                if (jobLabel != null) {
                    textValue = jobLabel;
                }
            }
        }
        addTextObject(attributes, textValue, this, metadataConfigManager());
    }

    /*********************** Static routines ****************************/
    static protected void placeComponent(javax.swing.JComponent component, int left, int top, int width, int height) {
        component.setBounds(left, top, width, height);
    }

    /******************  Cell handling code ********************/
    protected String getJobLabel() {
        String label = null;
        if (getOptions() != null) {
            try {
                label = getOptions().getPrintJobLabel();
            } catch (MOInvalidStateException e) {
            }
        }
        if (label == null) {
            // This default is used when no options are set, when the options report an invalid
            // state, or when they return no label.
            label = "Merlin Proof";
        }
        return label;
    }

    protected MOMCPrintOptionsInterface getOptions() {
        return _options;
    }

    protected int getLeftMargin() {
        return _margins[MARGIN_LEFT];
    }

    protected int getRightMargin() {
        return _margins[MARGIN_RIGHT];
    }

    protected int getTopMargin() {
        return _margins[MARGIN_TOP];
    }

    protected int getBottomMargin() {
        return _margins[MARGIN_BOTTOM];
    }

    protected void setLeftMargin(int margin) {
        _margins[MARGIN_LEFT] = margin;
    }

    protected void setTopMargin(int margin) {
        _margins[MARGIN_TOP] = margin;
    }

    protected void setRightMargin(int margin) {
        _margins[MARGIN_RIGHT] = margin;
    }

    protected void setBottomMargin(int margin) {
        _margins[MARGIN_BOTTOM] = margin;
    }

    /**************************************************************/
    protected String description = null;
    protected int columns;
    protected int rows;
    protected MOMCPrintPanel curPanel = null;
    protected java.util.List panels = new java.util.ArrayList();
    protected LinkedList pageOverflows = new LinkedList();
    protected com.dalnefen.merlin.client.fetchers.MOMCDiscreteThumbnailFetcher thumbnailFetcher = null;
    protected List preflightPages = new ArrayList(); // page layouts from the preflight pass

    /************************************** private ***********************************/
    private void _init(com.dalnefen.merlin.core.MOMCConnectionInterface connection,
            MOMCDatabaseViewWindowControllerInterface winController,
            MOMCPrintOptionsInterface options) {
        _connection = connection;
        _winController = winController;
        _uiRealm = winController.uiRealm();
        _options = options;
    }
    // Connection / User context
    private com.dalnefen.merlin.core.MOMCConnectionInterface _connection = null;
    private com.dalnefen.app.MOUIRealm _uiRealm = null;
    private MOMCDatabaseViewWindowControllerInterface _winController = null;
    private MOMCPrintOptionsInterface _options = null; // global print options
    // Cached contents
    private int[] _margins = {0, 0, 0, 0};
    private boolean _colRuleFlag = false;
    private boolean _rowRuleFlag = false;
    private boolean _processingFurniture = false;
}
