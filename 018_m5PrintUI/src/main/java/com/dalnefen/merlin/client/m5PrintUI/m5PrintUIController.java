/*
 * Prints the records selected in a document window, acting as that window's responder and as the
 * Printable for the job. performPrintJob stores the chosen options, shows a print dialog, loads a
 * template from the template manager and runs the job. When the host OS short name is "mac", pages
 * are rendered to images and sent to out-of-process jobs; otherwise the PrinterJob calls print,
 * which goes to doPrint for each page. doPrint preflights the template once per job, guarded by
 * the first-page flag, and shows a progress sheet whose Cancel button sets the cancelled flag. It
 * keeps reporting pages until it reaches the template's preflight page count or the job is
 * cancelled.
 */
package com.dalnefen.merlin.client.m5PrintUI;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFetchRecordsSet;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCSelectionOwnerInterface;
import com.dalnefen.util.MOLogger;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.MOSheetController;
import com.dalnefen.views.laf.MOShinyLafIntegration;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.SheetCollate;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class m5PrintUIController
extends MOMCWindowBasedController
implements MOResponderInterface, MOMCPrintableInterface, MOMessageValidationInterface {

    /**
     * Registers this controller with the window's responders through _init; terminate undoes it.
     */
    public m5PrintUIController(MOMCConnectionDocWindow window) throws Exception {

        super(window); _init();
    }

    //----

    public Set getSelectedItems() {

        // Without a selection owner an empty set is returned, so validateMessage disables printing
        // and doPrint preflights over no records.
        MOMCSelectionOwnerInterface selectionOwner = getSelectionOwner();

        if (selectionOwner != null) {

            return new MOMCFetchRecordsSet(
                connection(),
                fetchedRecordCache(),
                selectionOwner.getAllSelectedRecordInfos());
        }
        else {

            return new HashSet(0);
        }
    }

    //----

    public Object nextResponder() { return _nextResponder; }
    /**
     * Only stores the link; this class never reads it itself.
     */
    public void setNextResponder(Object responder) { _nextResponder = responder; }

    //----

    public void terminate() {

        // Unregisters before the superclass shuts down, so the window stops routing messages to a
        // terminated controller.
        connectionDocWindow().removeResponder(this);
        super.terminate();
    }

    //---- MOMCPrintableInterface

    public int print(Graphics g, PageFormat pf, int page)
    throws PrinterException {

        // Entry point the PrinterJob calls on the non-offloaded path; the offloaded path calls
        // doPrint directly.
        return doPrint(g, pf, page);
    }

    public MOMCPrintOptionsInterface printOptions() { return _printOptions; }
    public void setPrintOptions(MOMCPrintOptionsInterface options) { _printOptions = options; }

    /**
     * A fresh PrinterJob is returned on every call; the page format chosen in pageSetupDocument is
     * kept and given with the printable to the job of the next performPrintJob.
     */
    public MOMCPrintTemplateMgrInterface getTemplateManager() {

        // Created lazily on first use and reused for every later template lookup.
        if (_templateMgr == null) {

            _templateMgr = new MOMCFileBasedPrintTemplateMgr(connection(), getWindowController());
        }

        return _templateMgr;
    }

    /**
     * Each call creates a new job, so Page Setup and printing use different jobs and only
     * _pageFormat carries the setup between them.
     */
    public PrinterJob getPrinterJob() { return PrinterJob.getPrinterJob(); }

    public MOMCPrintTemplate getCurrentTemplate() { return curTemplate; }
    public void setCurrentTemplate(MOMCPrintTemplate template) { curTemplate = template; }

    public void performPrintJob(final MOMCPrintOptionsInterface options) {

        // Both counts stay 1 unless the offloaded dialog returns Copies with a collation setting;
        // the native dialog path leaves copies to the job itself.
        int numCollatedCopies = 1, numPageDuplicates = 1;
        final PrinterJob job;
        final PrintRequestAttributeSet reqAttrs;
        boolean success;

        // set the print options
        setPrintOptions(options);

        // clear the cancelled flag
        _jobCancelled = false;

        // clear the last page printed
        _lastPagePrinted = -1;

        // clear the progress panel left from an earlier job so the sheet is shown again
        _progressPanel = null;

        // get the printer job
        job = getPrinterJob();

        // set the printable, on the page format chosen in Page Setup if there is one
        job.setPrintable(this, (_pageFormat != null) ? _pageFormat : job.defaultPage());

        // show the print dialog
        if (shouldOffloadPrintJob()) {

            // Saved so the finally block restores the look and feel even if the dialog throws.
            boolean wasLafEnabled = MOShinyLafIntegration.isLafEnabled();

            try {

                // Disable the account LAF so that the print dialog will look more "normal"
                MOShinyLafIntegration.setLafEnabled(false);

                PageFormat defPageFormat = job.defaultPage();
                float dpi = 72.f;
                float leftMargin = 0.25f;
                float topMargin = 0.25f;
                // Points are converted to inches with a 0.25 inch margin on each side; for a 612 x
                // 792 point page, width is (612 - 36) / 72 = 8.0 and height is (792 - 36) / 72 =
                // 10.5.
                float width = (float)(defPageFormat.getWidth() - (2.f * leftMargin * dpi)) / dpi;
                float height = (float)(defPageFormat.getHeight() - (2.f * topMargin * dpi)) / dpi;

                reqAttrs = new HashPrintRequestAttributeSet();
                reqAttrs.add(new MediaPrintableArea(leftMargin, topMargin, width, height, MediaPrintableArea.INCH));
                success = job.printDialog(reqAttrs);

                // There are two types of copies: 'duplicate pages' and 'collated copies'.
                // duplicate pages refers to the number of successive pages w/the same contents
                // collated copies refers to the number of times the entire print job is repeated

                // figure out how many pages/collated copies we need to print
                SheetCollate collated = success ? (SheetCollate)reqAttrs.get(SheetCollate.class) : null;
                // Attributes are read only when the dialog was accepted; otherwise both stay null
                // and the counts stay 1.
                Copies copies = success ? (Copies)reqAttrs.get(Copies.class) : null;

                // With 3 copies collated, the whole document is rendered three times; with 3
                // uncollated, it is rendered once and each page is sent with 3 duplicates. If no
                // collation attribute is present, both counts stay 1.
                if ((copies != null) && SheetCollate.COLLATED.equals(collated)) {

                    numCollatedCopies = copies.getValue();
                }

                if ((copies != null) && SheetCollate.UNCOLLATED.equals(collated)) {

                    numPageDuplicates = copies.getValue();
                }
            }
            finally {

                MOShinyLafIntegration.setLafEnabled(wasLafEnabled);
            }
        }
        else {

            // reqAttrs is only read in the offloaded branch of the print task, so null is used
            // here.
            reqAttrs = null; success = job.printDialog();
        }

        // A cancelled dialog ends here without loading a template.
        if (success) {

            try {

                // tell the template manager to load the correct template
                if (loadCurrentTemplate()) {

                    // prepare the template to print
                    String jobName = "";

                    // The template is prepared with the stored options before the job is named and
                    // run.
                    getCurrentTemplate().prepareToPrint(printOptions());

                    try {

                        // If the label can't be produced, the job keeps the empty name.
                        jobName = options.getPrintJobLabel();
                    }
                    catch (MOInvalidStateException ex) {

                        ex.printStackTrace();
                    }

                    job.setJobName(jobName);
                    logger().info("Setting print job name to: " + jobName);

                    // Final copies let the anonymous task read the counts.
                    final int _numCollatedCopies = numCollatedCopies;
                    final int _numPageDuplicates = numPageDuplicates;

                    // create the print task
                    Runnable printTask = new Runnable() {

                        public void run() {

                            try {

                                // Resetting the flag makes the first doPrint call of this job
                                // preflight the template again.
                                setFirstPage(true);

                                if (shouldOffloadPrintJob()) {

                                    // render and offload the print job... may need to be collated
                                    PageFormat pf = job.getPageFormat(reqAttrs);

                                    // Each collated copy uses a new out-of-process job and
                                    // re-renders every page. Preflight runs only in the first copy
                                    // because the first-page flag is not reset between copies.
                                    for (int i = 0; i < _numCollatedCopies; i++) {

                                        MOMCOutOfProcessPrintJob oopPrintJob;

                                        oopPrintJob = new MOMCOutOfProcessPrintJob(
                                            job.getPrintService(),
                                            reqAttrs,
                                            pf,
                                            _numPageDuplicates);

                                        doRenderAndOffloadPrintJob(pf, oopPrintJob);

                                        oopPrintJob.dispose();
                                    }
                                }
                                else {

                                    // print the job
                                    job.print();
                                }
                            }
                            catch (Throwable t) {

                                // Print errors are logged and swallowed; the finally block still
                                // closes the sheet and finishes the template.
                                t.printStackTrace();
                            }
                            finally {

                                // Runs whether the job succeeded, failed or was cancelled.
                                closePrintProgressPanel();

                                getCurrentTemplate().donePrinting();
                            }
                        }
                    };

                    // run the print task
                    printTask.run();
                }
            }
            finally {

                // The current template is cleared after every accepted dialog, including when
                // loading the template failed.
                setCurrentTemplate(null);
            }
        }
    }

    //---- MOMessageValidationInterface

    public boolean validateMessage(String message) {

        // Only "printDocument" is gated: it is enabled when at least one record is selected, and
        // every other message is allowed.
        if (message.equals("printDocument")) {

            return (getSelectedItems().size() > 0);
        }
        else {

            return true;
        }
    }

    //----

    public void printDocument(Object sender) {

        System.out.println("Print called...");

        // instantiate the print options controller
        MOMCPrintOptionsController poController =
            new MOMCPrintOptionsController(
                this,
                connection(),
                uiRealm(),
                getRootPane());

        // present the print options sheet
        poController.presentPrintOptionsSheet();
    }

    /**
     * If the user cancels, pageDialog returns the format it was given, so _pageFormat keeps its
     * earlier value or becomes the default page.
     */
    public void pageSetupDocument(Object sender) {

        System.out.println("Page Setup called...");

        PrinterJob job = getPrinterJob();

        _pageFormat = job.pageDialog((_pageFormat != null) ? _pageFormat : job.defaultPage());
    }

    //----

    public void cancelJob() { _jobCancelled = true; }
    /**
     * Set by the Cancel button, read by doPrint before each page, and reset at the start of each
     * job.
     */
    public boolean jobWasCancelled() { return _jobCancelled; }

    //----

    protected BufferedImage createRenderedPrintedPage(
        PageFormat pf, int page, MOMCOutOfProcessPrintJob oopPrintJob) throws PrinterException {

        // doPrint draws into the out-of-process job's graphics, and its render destination becomes
        // the page image.
        Graphics2D renderGraphics = oopPrintJob.createGraphics();

        try {

            int printResult = doPrint(renderGraphics, pf, page);

            // Returning null tells doRenderAndOffloadPrintJob that there are no more pages.
            if (printResult != Printable.PAGE_EXISTS) return null;

            return oopPrintJob.getRenderDestination();
        }
        catch (Exception e) {

            // Any rendering failure also returns null, so the offload loop ends as if the last
            // page had been reached.
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Preflights the template on the first call of a job, then prints one page per call while the
     * page index is below the preflight page count and the job is not cancelled.
     */
    protected int doPrint(Graphics g, PageFormat pf, int page) throws PrinterException {

        System.out.println("Print called for page " + Integer.toString(page + 1));

        // do a pre-flight on the printable
        if (firstPage()) {

            // Preflight receives an iterator over the currently selected records.
            Set selectedSet = getSelectedItems();
            Iterator records = selectedSet.iterator();

            try {

                getCurrentTemplate().preflightPrintJob(g, pf, records);
            }
            catch (MOMCPrintingException pe) {

                pe.printStackTrace();

                // The first-page flag stays true after a failed preflight, so a later call
                // preflights again.
                throw new PrinterException(pe.getMessage());
            }

            setFirstPage(false);
        }

        // With 3 preflight pages, page indexes 0 to 2 exist and index 3 returns NO_SUCH_PAGE.
        // After cancellation, the next page index reports no page, which ends the job.
        if (!jobWasCancelled() && (page+1 <= getCurrentTemplate().numPreflightPages())) {

            // see if we need to display the print job UI
            if (getPrintProgressPanel() == null) {

                // nope... show the sheet
                displayPrintProgressPanelAndInvoke(null);
            }

            // The same page index can be requested more than once, so the label changes only when
            // a new page starts.
            if (page != _lastPagePrinted) {

                // set the page label to our current page
                setPrintProgressPanelPage(page+1);
            }

            try {

                // tell the printable to do the page
                getCurrentTemplate().printOnePage(g, pf, page);
            }
            catch (MOMCPrintingException ex) {

                // A failed page is only logged and is still reported as existing, so printing goes
                // on with the next page.
                System.out.println("MOMCPrintingException caught: " + ex.getMessage());
                ex.printStackTrace();
            }

            _lastPagePrinted = page;

            // this page exists
            return Printable.PAGE_EXISTS;
        }
        else {

            // no such page
            return Printable.NO_SUCH_PAGE;
        }
    }

    /**
     * Renders pages from index 0 until createRenderedPrintedPage returns null, and sends each page
     * with its 1-based number and the total.
     */
    protected void doRenderAndOffloadPrintJob(PageFormat pf, MOMCOutOfProcessPrintJob oopPrintJob)
    throws PrinterException {

        int page = 0; int totalPages = -1;
        BufferedImage pageImg;

        try {

            // call createRenderedPrintedPage until we get null back
            pageImg = createRenderedPrintedPage(pf, page, oopPrintJob);

            while (pageImg != null) {

                // note the total number of pages if necessary
                if (totalPages < 0) {

                    // Read after the first page is rendered, because the preflight that sets the
                    // count runs in that page's doPrint call.
                    totalPages = getCurrentTemplate().numPreflightPages();
                }

                // send the page
                oopPrintJob.sendPage(pageImg, page+1, totalPages);

                // increment the page and loop
                page++;
                pageImg =
                    createRenderedPrintedPage(pf, page, oopPrintJob);
            }
        }
        catch (Exception e) {

            e.printStackTrace();

            // Any failure while sending is rethrown as a PrinterException, which the print task
            // logs.
            throw new PrinterException(e.getMessage());
        }
    }

    /**
     * Creates a new panel and sheet each time; doPrint passes no task, so only the focus step
     * runs.
     */
    protected void displayPrintProgressPanelAndInvoke(final Runnable task) {

        _progressPanel = new MOMCPrintProgressPanel();
        _sheet = new MOSheetController(uiRealm(), getRootPane());

        _progressPanel.getCancelButton().addActionListener(new _CancelButtonActionListener());

        try {

            _sheet.presentSheetAndInvoke(_progressPanel, new Runnable() {

                public void run() {

                    // Once the sheet is shown, focus goes to Cancel.
                    MOMCPrintProgressPanel panel = getPrintProgressPanel();

                    panel.getCancelButton().requestFocus();

                    if (task != null) {

                        // The task is deferred to a later turn of the event thread.
                        SwingUtilities.invokeLater(new Runnable() { public void run() { task.run(); } });
                    }
                }
            });
        }
        catch (MOInvalidStateException ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Only hides the sheet; _progressPanel stays set until performPrintJob clears it, so a later
     * job shows a new sheet.
     */
    protected void closePrintProgressPanel() { if (_sheet != null) _sheet.hideSheet(); }
    protected MOMCPrintProgressPanel getPrintProgressPanel() { return _progressPanel; }
    protected Logger logger() { return MOLogger.sharedLogger(); }

    //--

    protected void setPrintProgressPanelPage(int page) {

        // Assumes the panel exists; doPrint calls this only after making sure it does.
        JLabel label = getPrintProgressPanel().getCurrentPageLabel();

        label.setText(Integer.toString(page));
    }

    //--

    protected void setFirstPage(boolean firstPage) { _firstPage = firstPage; }
    protected boolean firstPage() { return _firstPage; }

    //--

    protected boolean loadCurrentTemplate() {

        // Returns false, leaving the current template unchanged, when the manager throws a
        // MOMCPrintingException for the stored options.
        boolean result = false;

        try {

            MOMCPrintTemplateMgrInterface templateMgr = getTemplateManager();

            setCurrentTemplate(templateMgr.getTemplate(printOptions()));

            result = true;
        }
        catch (MOMCPrintingException ex) { ex.printStackTrace(); }

        return result;
    }

    //--

    protected boolean shouldOffloadPrintJob() {

        // A host OS short name of "mac" selects the attribute-based dialog and the offloaded
        // rendering path.
        return uiRealm().hostContext().osShortName().equals("mac");
    }

    ////////////////////////////////////////////////////////////////////////
    // member variables
    ////////////////////////////////////////////////////////////////////////

    protected MOMCPrintTemplate curTemplate = null;

    ////////////////////////////////////////////////////////////////////////
    // private implementation
    ////////////////////////////////////////////////////////////////////////

    //--------------------------------------------------------------------
    // _CancelButtonActionListener
    //--------------------------------------------------------------------

    private class _CancelButtonActionListener implements ActionListener {

        /**
         * Only sets the flag; the page being printed finishes, and doPrint ends the job at the
         * next page.
         */
        public void actionPerformed(ActionEvent ae) {

            cancelJob();
        }
    }

    //--

    private void _init() {

        // Called once from the constructor and balanced by terminate.
        connectionDocWindow().addResponder(this);
    }

    ////////////////////////////////////////////////////////////////////////
    // member variables
    ////////////////////////////////////////////////////////////////////////

    private Object _nextResponder;
    /**
     * A cancelled flag left from an earlier job is reset by performPrintJob.
     */
    private boolean _jobCancelled = false;
    private MOMCPrintProgressPanel _progressPanel = null;
    private MOSheetController _sheet = null;
    /**
     * -1 means no page has been printed yet in this job.
     */
    private int _lastPagePrinted = -1;
    /**
     * True makes the next doPrint call preflight the template.
     */
    private boolean _firstPage = true;
    private MOMCPrintTemplateMgrInterface _templateMgr = null;
    private MOMCPrintOptionsInterface _printOptions = null;
    /**
     * Null until Page Setup is used; after that, every job prints on this format.
     */
    private PageFormat _pageFormat = null;
}
