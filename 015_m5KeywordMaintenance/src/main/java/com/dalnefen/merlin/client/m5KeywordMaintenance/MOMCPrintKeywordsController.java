package com.dalnefen.merlin.client.m5KeywordMaintenance;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.util.MODateFormat;
import com.dalnefen.views.MODiscreteLineBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Concrete controller class that does the job of printing the list of keywords managed by
 * a given keyword list manager representation to a printing device.
 */
public class MOMCPrintKeywordsController extends MOUIRealmOwner
    implements MOMCKeywordNotificationConstants {

    /**
     * Construct an instance of this class for the keywords managed by `listMgr`.
     */
    public MOMCPrintKeywordsController(MOMCKeywordListManager listMgr) {
        // The manager's doc realm becomes this controller's UI realm, which connectionDocRealm()
        // later casts back.
        super(listMgr.connectionDocRealm());
        _init(listMgr);
    }

    public static final String MERLIN_BRANDING_TEXT = "Merlin System Keywords";

    /**
     * Return the document realm of the controller calling upon us.
     */
    public MOMCConnectionDocRealm connectionDocRealm() {
        return (MOMCConnectionDocRealm)uiRealm();
    }

    /**
     * Convenience function that returns the connection the `connectionDocRealm()`
     * is holding.
     */
    public MOMCConnectionInterface connection() {
        return connectionDocRealm().connection();
    }

    /**
     * Return the keyword list manager object we've been created with.
     */
    public MOMCKeywordListManager getKeywordListManager() {
        return _listMgr;
    }

    /**
     * Solicit the services of the `PrinterJob` object and answer the job object obtained
     * with the user interface. This method returns ``null`` if the user cancels the dialog.
     */
    public PrinterJob solicitPrinter() {
        PrinterJob retVal = PrinterJob.getPrinterJob();
        
        retVal.setPrintable(getPrintable());
        // A cancelled dialog yields null, and callers must check for it.
        if (!retVal.printDialog()) {
            retVal = null;
        }
        return retVal;
    }

    /**
     * Send the page representations to the job `job` for printing.
     */
    public void printKeywords(PrinterJob job) throws PrinterException {
        // The localized branding text doubles as the print job name.
        job.setJobName(uiRealm().localizer().localize(this, MERLIN_BRANDING_TEXT));
        job.print();
    }

    /**
     * Solicit the printer device from the user through the PrintJob solicitation dialog
     * and if it is not ``null`` print the keywords. Exceptions thrown from the print job
     * are funneled into a keyword operation notification.
     */
    public void solicitPrinterAndPrintKeywords(Object sender) {
        PrinterJob job = solicitPrinter();

        if (job != null) {

            try {
                printKeywords(job);
            }
            catch (PrinterException pe) {
                notifyKeywordPrintError(pe);
            }
        }
    }

    /**
     * Renders a page footer, which includes the date and the page number.
     */
    protected class PageFooter extends JPanel {

        /**
         * Construct and initialize a page footer object.
         */
        public PageFooter() {
            super();
            setBackground(Color.white);
            setForeground(Color.black);
            setBorder(new MODiscreteLineBorder(Color.black, 0.5f, 8));
            setLayout(new BorderLayout());
            add(getDateLabel(), BorderLayout.WEST);
            add(getPageNumberLabel(), BorderLayout.EAST);
            // Must be ready to lay out before printing, because the component is printed without
            // ever being shown on screen.
            invalidate();
        }

        /**
         * Answer the label we use for the printing of the date string.
         */
        public JLabel getDateLabel() {

            if (_dateLabel == null) {
                _dateLabel = new JLabel();
                _dateLabel.setFont(new Font("SansSerif", Font.PLAIN, 9));
                _dateLabel.setForeground(Color.black);

                // The date is fixed when the label is first created, so a footer reused across
                // print jobs keeps its original date.
                DateFormat formatter = new MODateFormat(DateFormat.getDateInstance(DateFormat.SHORT));

                _dateLabel.setText(formatter.format(Calendar.getInstance().getTime()));
            }
            return _dateLabel;
        }

        /**
         * Answer the label we use for the printing of the page number.
         */
        public JLabel getPageNumberLabel() {

            if (_pageNumberLabel == null) {
                _pageNumberLabel = new JLabel();
                _pageNumberLabel.setFont(new Font("SansSerif", Font.PLAIN, 9));
                _pageNumberLabel.setForeground(Color.black);
                _pageNumberLabel.setHorizontalAlignment(JLabel.RIGHT);
            }
            return _pageNumberLabel;
        }

        private JLabel _dateLabel = null;
        private JLabel _pageNumberLabel = null;
    }

    /**
     * Renders the header at the top of each page being printed.
     */
    protected class PageHeader extends JPanel {

        /**
         * Construct and initialize a page header object. The contents include the branding
         * and the name of the server the keywords are from
         */
        public PageHeader() {
            super();
            setBackground(Color.white);
            setForeground(Color.black);
            setBorder(new MODiscreteLineBorder(Color.black, 0.5f, 2));
            setLayout(new BorderLayout());
            add(getBrandLabel(), BorderLayout.WEST);
            add(getServerNameLabel(), BorderLayout.EAST);
            invalidate();
        }

        /**
         * Answer the label we use to display the branding text
         * ("Merlin System Keywords"). The label is created on the first call.
         */
        public JLabel getBrandLabel() {

            if (_brandLabel == null) {
                _brandLabel = new JLabel();
                _brandLabel.setFont(new Font("SansSerif", Font.BOLD, 10));
                _brandLabel.setForeground(Color.black);
                _brandLabel.setText(uiRealm().localizer().localize(this, MERLIN_BRANDING_TEXT));
            }
            return _brandLabel;
        }

        public JLabel getServerNameLabel() {

            if (_serverNameLabel == null) {
                _serverNameLabel = new JLabel();
                _serverNameLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
                _serverNameLabel.setForeground(Color.black);
                _serverNameLabel.setHorizontalAlignment(JLabel.RIGHT);
                // The server name is read once; later changes to the connection are not reflected.
                _serverNameLabel.setText(connection().serverInfo().serverName());
            }
            return _serverNameLabel;
        }

        private JLabel _brandLabel = null;
        private JLabel _serverNameLabel = null;
    }

    /**
     * Helper class that renders the list of keywords into a page.
     */
    protected class KeywordListPrintable implements Printable {

        /**
         * The left margin for the imaging area measured in points (pixels) (approx 0.5").
         */
        public static final float LEFT_MARGIN_PIXELS = 36.0f;

        /**
         * The right margin for the imaging area measured in points (pixels) (approx 0.5").
         */
        public static final float RIGHT_MARGIN_PIXELS = 36.0f;

        /**
         * The width of the column for printing an entry measured in points (pixels) (approx 2.25").
         */
        public static final float COLUMN_WIDTH_PIXELS = 162.0f;

        /**
         * The width of the gutter (space) between the columns (in pixels);
         */
        public static final float GUTTER_PIXELS = 18.0f;

        /**
         * Construct a printable that renders `pageHeader` and `pageFooter` on each page.
         */
        public KeywordListPrintable(JComponent pageHeader, PageFooter pageFooter) {
            super();
            // A null layout lets print() position each component by hand; the hidden frame gives
            // the components a peer so they can be measured and printed.
            _frame.setLayout(null);
            _pageFooter = pageFooter;
            if (_pageFooter != null) {
                _frame.add(_pageFooter);
            }
            _pageHeader = pageHeader;
            if (_pageHeader != null) {
                _frame.add(_pageHeader);
            }
        }

        /**
         * Kill the frame we've been constructed in.
         */
        public void dispose() {
            _frame.dispose();
        }

        /**
         * Answer the footer object we use to render the page footer.
         */
        public PageFooter getPageFooter() {
            return _pageFooter;
        }

        /**
         * Answer the header object we use to render the page header.
         */
        public JComponent getPageHeader() {
            return _pageHeader;
        }

        /**
         * Answer the label we use to render each keyword entry on the page. This must be a demand
         * driven entry variable, since the component is always contained in the `_frame`.     
         */
        public JLabel getKeywordLabel() {

            // Created lazily and added to the frame, then packed, so its preferred size, and thus
            // the row height, is valid.
            if (_kwLabel == null) {
                _kwLabel = new JLabel(" ");
                _kwLabel.setFont(new Font("SansSerif", Font.PLAIN, 9));
                _kwLabel.setForeground(Color.black);
                _frame.add(_kwLabel);
                _frame.pack();
            }
            return _kwLabel;
        }

        /**
         * Answer the height (in points / pixels) of each entry we print on the page.
         */
        public int getKeywordItemHeight() {
            return getKeywordLabel().getPreferredSize().height;
        }

        /** 
         * The number of keywords we can have to a single page. This count depends on the space
         * the keyword label takes up and the margins defined.
         */
        public int getCountOfKeywordsPerPage() {
            // Both values are zero until the first print() call computes the layout.
            return (_numRows * _numCols);
        }

        /**
         * The number of columns we can print on a page.
         */
        public int getCountOfColumns() {
            return _numCols;
        }

        /**
         * The number of rows we can print on a page.
         */
        public int getCountOfRows() {
            return _numRows;
        }

        /**
         * Return the bounds (in points) of the imaging area of the page.
         */
        public Rectangle2D.Double getBoundsOfPageArea() {
            return _imageBounds;
        }

        /**
         * Return the bounds (in points) we use for printing the keywords on the page.
         */
        public Rectangle2D.Double getBoundsOfKeywordArea() {
            return _kwBounds;
        }

        /**
         * Answer the page count depending on the number of keywords + number of keywords we can
         * print on a page.
         */
        public int getPageCount() {
            MOMCKeywordListManager listMgr = getKeywordListManager();
            int kwCount = listMgr.getKeywordCount();
            int kwPerPage = getCountOfKeywordsPerPage();
            // Page count is at least one even with no keywords; for example, 25 keywords at 20 per
            // page give 2 pages, and 0 keywords give 1. A per-page count of zero would divide by
            // zero.
            int retVal = (kwCount / kwPerPage);

            if (((kwCount % kwPerPage) == 0)) {

                if (retVal == 0) {
                    retVal = 1;
                }
            }
            else {
                ++retVal;
            }
            return retVal;
        }

        /**
         * Implements the contract defined by the `Printable` interface.
         */
        public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
            // The layout is recomputed from each page's format before anything else, because the
            // page count depends on it.
            _updateImagingParametersForPage(pf);

            int retVal = Printable.NO_SUCH_PAGE;
            int kwPerPage = getCountOfKeywordsPerPage();

            if ((pageIndex >= 0) && (pageIndex < getPageCount())) {
                retVal = Printable.PAGE_EXISTS;

                Rectangle2D.Double pageBounds = getBoundsOfPageArea();
                Rectangle2D.Double kwBounds = getBoundsOfKeywordArea();
                JComponent header = getPageHeader();

                if (header != null) {
                    header.setBounds((int)pageBounds.x, (int)pageBounds.y, 
                        (int)pageBounds.width, (int)_headerHeight);
                    _printComponent(g, header);
                }
                PageFooter footer = getPageFooter();

                if (footer != null) {
                    // Page numbers shown to the user start at 1, while pageIndex starts at 0.
                    footer.getPageNumberLabel().setText(pageIndex + 1 + "");
                    footer.setBounds((int)pageBounds.x, 
                                     (int)(pageBounds.y + pageBounds.height - _footerHeight),
                                     (int)pageBounds.width, (int)_footerHeight);
                    _printComponent(g, footer);
                }
                int startAtKw = (pageIndex * kwPerPage);
                int kwCount = getKeywordListManager().getKeywordCount();
                MOMCKeywordListManager listMgr = getKeywordListManager();
                JLabel kwItem = getKeywordLabel();
                // Each label is narrowed by 9 points below its column share to leave space between
                // columns.
                int kwItemWidth = (int)((kwBounds.width / _numCols) - 9.0);

                kwItem.setSize(kwItemWidth, getKeywordItemHeight());

                int curCol = 0;
                int curRow = 0;
                int numCols = getCountOfColumns();
                int numRows = getCountOfRows();

                for (int i = 0; (i < kwPerPage); ++i) {

                    // Stops at the end of the list, or when the columns are full.
                    if (((startAtKw + i) >= kwCount) || (curCol >= numCols)) {
                        break;
                    }
                    kwItem.setText(listMgr.getKeywordAtIndex(startAtKw + i));
                    // Columns advance by the fixed COLUMN_WIDTH_PIXELS, not by kwItemWidth;
                    // keywords fill each column top to bottom before moving to the next.
                    kwItem.setLocation((int)(kwBounds.x + (curCol * COLUMN_WIDTH_PIXELS)),
                        (int)(kwBounds.y + (curRow * kwItem.getHeight())));
                    _printComponent(g, kwItem);
                    ++curRow;

                    if (curRow >= numRows) {
                        curRow = 0;
                        ++curCol;
                    }
                }
            }
            return retVal;
        }

        private void _printComponent(Graphics g, JComponent comp) {
            Graphics2D g2d = (Graphics2D)g;
            // The transform is saved and restored so that each component's translation does not
            // carry over to the next.
            AffineTransform orgXform = g2d.getTransform();

            g2d.translate(comp.getX(), comp.getY());
            comp.validate();
            comp.print(g2d);
            g2d.setTransform(orgXform);
        }

        private void _updateImagingParametersForPage(PageFormat pgFormat) {
            _imageBounds = new Rectangle2D.Double(pgFormat.getImageableX() + LEFT_MARGIN_PIXELS,
                    pgFormat.getImageableY(), 
                    (pgFormat.getImageableWidth() - LEFT_MARGIN_PIXELS - RIGHT_MARGIN_PIXELS),
                    pgFormat.getImageableHeight());
            // Truncates, so 468 usable points give 2 columns of 162.
            _numCols = (int)(_imageBounds.width / COLUMN_WIDTH_PIXELS);
            // Assumes the header and footer are non-null here, even though print() checks them for
            // null.
            _headerHeight = getPageHeader().getPreferredSize().height;
            _footerHeight = getPageFooter().getPreferredSize().height;
            _kwItemHeight = getKeywordItemHeight();
            _kwBounds = new Rectangle2D.Double(_imageBounds.x, _imageBounds.y, 
                    _imageBounds.width, _imageBounds.height);

            // Leave one blank keyword row below the header and above the footer.
            double reserved = _headerHeight + _kwItemHeight;

            _kwBounds.y += reserved;
            _kwBounds.height -= reserved;
            reserved = _footerHeight + _kwItemHeight;
            _kwBounds.height -= reserved;
            // Rows are truncated to whole keyword heights; a height below one row gives zero rows
            // and so zero keywords per page.
            _numRows = (int)(_kwBounds.height / _kwItemHeight);
        }

        private JComponent _pageHeader = null;
        private PageFooter _pageFooter = null;
        private Frame _frame = new Frame();
        private JLabel _kwLabel = null;
        private int _numCols = 0;
        private int _numRows = 0; // Actually total rows and columns on the page.
        // All the variables below are actually only needed when printing a page.
        private Rectangle2D.Double _imageBounds = null;
        private Rectangle2D.Double _kwBounds = null;
        private double _headerHeight = 0.0;
        private double _footerHeight = 0.0;
        private double _kwItemHeight = 0.0;
    }

    /**
     * At finalization time we get rid of the frame that we used for printing our stuff.
     */
    protected void finalize() throws Throwable {

        if (_printable != null) {
            // Releases the hidden frame's native resources.
            _printable.dispose();
        }
        _listMgr = null;
        _printable = null;
        super.finalize();
    }

    /**
     * Answer the `KeywordListPrintable` object that we use to do the actual printing of the
     * keywords. Gets allocated on the first call to this method.
     */
    protected MOMCPrintKeywordsController.KeywordListPrintable getPrintable() {

        if (_printable == null) {
            // Created once and reused, so header and footer labels, including the date, persist
            // across print jobs.
            _printable = new KeywordListPrintable(
                                  new MOMCPrintKeywordsController.PageHeader(), 
                                  new MOMCPrintKeywordsController.PageFooter());
        }
        return _printable;
    }

    /**
     * Sends a notification for a problem encountered when printing the keyword list.
     */
    protected void notifyKeywordPrintError(Throwable e) {
        MOUIRealm uiRealm = uiRealm();
        Map info = new HashMap();

        // The key names target and object are what listeners of keywordOperationFailed read.
        info.put("target", uiRealm);
        info.put("object", e);
        uiRealm.notificationManager().postNotification(
                 new MONotification(this, "keywordOperationFailed", info));    
    }

    private void _init(MOMCKeywordListManager listMgr) {
        _listMgr = listMgr;
    }
    
    private MOMCKeywordListManager _listMgr = null;
    private KeywordListPrintable _printable = null; // Serves as a cache.
}
