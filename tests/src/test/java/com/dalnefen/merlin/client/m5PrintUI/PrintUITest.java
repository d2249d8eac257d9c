package com.dalnefen.merlin.client.m5PrintUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.nio.file.Paths;

import jobs.PluginTestSupport;
import jobs.ProgramHarness;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P018: printing selected records through a print template (the system print dialog itself needs a printer). */
class PrintUITest {
	/**
	 * The print controller of one admin connection, shared by all cases.
	 */
	private static m5PrintUIController _controller;

	@BeforeAll
	static void start() throws Exception {
		// the templates installed for all users: the folder shipped beside the sample archive, as the start command names it
		System.setProperty("merlin.appsupport", Paths.get(System.getProperty("sample.archive")).resolveSibling("appsupport").toString());
		MOMCConnectionDocRealm doc = ProgramHarness.startConnected("admin", "admin");
		_controller = PluginTestSupport.controller(doc, m5PrintUIPlugin.class, m5PrintUIController.class);
	}

	/** The choices of the print options sheet. */
	private static MOMCPrintOptionsInterface options(String template) {
		return new MOMCPrintOptionsInterface() {
			public String getTemplateName() { return template; }
			// No overflow pages, so each page holds only what the template lays out.
			public boolean shouldPrintOverflowPages() { return false; }
			public String getPrintJobLabel() { return "Harbour proofs"; }
		};
	}

	@Test
	void theSelectedRecordsPrintOnOneContactSheetPage() throws Exception {
		// Records 1 and 5 are selected: two records, fewer than the six a contact sheet page
		// holds.
		PluginTestSupport.select(_controller.getWindowController(), 1, 5);
		assertTrue(ProgramHarness.onEdt(() -> _controller.validateMessage("printDocument")));
		// File > Print...: the options sheet offers the installed templates with their descriptions
		MOMCPrintOptionsController sheet = new MOMCPrintOptionsController(_controller, _controller.connection(), _controller.uiRealm(),
			_controller.getRootPane());
		ProgramHarness.onEdt(() -> { sheet.presentPrintOptionsSheet(); return null; });
		// Polled until the sheet's panel exists and shows. A null result keeps the wait going.
		MOMCPrintOptionsPanel panel = ProgramHarness.waitFor(() -> sheet.getSheetPanel() != null && sheet.getSheetPanel().isShowing() ? sheet.getSheetPanel() : null);
		assertEquals("Contact Sheet", ProgramHarness.onEdt(() -> panel.getTemplateSelector().getSelectedItem()));
		assertTrue(ProgramHarness.onEdt(() -> panel.getDescriptionTextArea().getText()).startsWith("Contact sheet: six records a page"));
		// Cancel closes the sheet. The steps that follow the print dialog are then run by hand.
		ProgramHarness.onEdt(() -> { panel.getCancelButton().doClick(); return null; });
		// after the print dialog: the template is loaded and the pages rendered for the printer
		MOMCPrintOptionsInterface options = options("Contact Sheet");
		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		PageFormat format = new PageFormat();
		// One call on the event thread, in order. The options are set before the template loads,
		// it is prepared before pages are drawn, and first page is set before page 0.
		int[] results = ProgramHarness.onEdt(() -> {
			_controller.setPrintOptions(options);
			assertTrue(_controller.loadCurrentTemplate());
			_controller.getCurrentTemplate().prepareToPrint(options);
			_controller.setFirstPage(true);
			Graphics2D g = page.createGraphics();
			int first = _controller.print(g, format, 0);
			// Page 1 is drawn on fresh graphics. It must not exist, because both records fit on
			// page 0.
			int second = _controller.print(page.createGraphics(), format, 1);
			_controller.closePrintProgressPanel();
			_controller.getCurrentTemplate().donePrinting();
			return new int[] { first, second };
		});
		assertEquals(Printable.PAGE_EXISTS, results[0]);
		assertEquals(Printable.NO_SUCH_PAGE, results[1]);
		// Every second row and column is sampled, 306 × 396 points. A pixel whose low byte (blue)
		// is below 128 counts as dark.
		int dark = 0;
		for (int y = 0; y < page.getHeight(); y += 2) {
			for (int x = 0; x < page.getWidth(); x += 2) {
				dark += (page.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
			}
		}
		assertTrue(dark > 200, "printed pixels: " + dark);
	}

	@Test
	void pageSetupOpensTheSystemPageDialog() throws Exception {
		// Not run through onEdt: the page dialog is modal and would block the call until it
		// closes.
		javax.swing.SwingUtilities.invokeLater(() -> _controller.pageSetupDocument(null));
		java.awt.Dialog dialog = ProgramHarness.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				// the page dialog, or without any printer the system's message saying so
				if (w instanceof java.awt.Dialog && w.isShowing() && (w.getClass().getName().contains("ServiceDialog")
						|| "Message".equals(((java.awt.Dialog) w).getTitle()))) {
					return (java.awt.Dialog) w;
				}
			}
			return null;
		});
		// Disposing closes whichever dialog came up, so later cases start without it.
		ProgramHarness.onEdt(() -> { dialog.dispose(); return null; });
	}

	@Test
	void aLandscapePageSetupIsTheFormatTheNextPrintUses() throws Exception {
		// the printer: PostScript into a file (see PostScriptFilePrintServiceLookup)
		java.nio.file.Path output = java.nio.file.Files.createTempFile("print", ".ps");
		// Must be set before the first print service lookup, since the service keeps the first
		// file it opens.
		System.setProperty("test.print.file", output.toString());
		com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface wc = _controller.getWindowController();
		javax.swing.JMenuBar bar = wc.getConnectionDocWindow().getJMenuBar();
		// File > Page Setup...: Landscape, OK
		PluginTestSupport.front(wc);
		javax.swing.JMenuItem setup = ProgramHarness.onEdt(() -> PluginTestSupport.commandItem(bar, "pageSetupDocument"));
		// Clicked later on the event thread, since the modal dialog it opens would block here.
		javax.swing.SwingUtilities.invokeLater(setup::doClick);
		clickInPrintDialog("Landscape");
		clickInPrintDialog("OK");
		// File > Print... on two selected records: Print on the options sheet, then Print in the system's print dialog
		PluginTestSupport.select(wc, 1, 5);
		javax.swing.JMenuItem print = ProgramHarness.onEdt(() -> PluginTestSupport.commandItem(bar, "printDocument"));
		javax.swing.SwingUtilities.invokeLater(print::doClick);
		// The options sheet's Print button. The system print dialog follows.
		PluginTestSupport.clickButton("Print");
		clickInPrintDialog("Print");
		String ps = ProgramHarness.waitFor(() -> {
			// ISO-8859-1 maps every byte to one character, so any PostScript bytes read back
			// unchanged. %%EOF marks the end of the job.
			String s = new String(java.nio.file.Files.readAllBytes(output), "ISO-8859-1");
			return s.contains("%%EOF") ? s : null;
		});
		// the page is turned a quarter (portrait pages are only scaled: [s 0.0 0.0 s ...])
		assertTrue(java.util.regex.Pattern.compile("\\[0\\.0 -[0-9.]+ [0-9.]+ 0\\.0 [^]]*\\]\\s*concat").matcher(ps).find(), "no turned page");
	}

	@Test
	void whenPrintingAgainTheProgressSheetShowsAgain() throws Exception {
		// the printer: the landscape case's file if that case ran (the PostScript printer keeps the first file it is given)
		System.setProperty("test.print.file", System.getProperty("test.print.file", java.nio.file.Files.createTempFile("print", ".ps").toString()));
		java.nio.file.Path output = java.nio.file.Paths.get(System.getProperty("test.print.file"));
		// the progress sheets that come up (each is up only while its job prints)
		java.util.Set<Object> sheets = new java.util.HashSet<>();
		// Hierarchy events fire as the panel's showing state changes. The set counts each sheet
		// object once, however often it shows.
		java.awt.event.AWTEventListener shown = e -> { if (e.getSource() instanceof MOMCPrintProgressPanel && ((MOMCPrintProgressPanel) e.getSource()).isShowing()) sheets.add(e.getSource()); };
		java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(shown, java.awt.AWTEvent.HIERARCHY_EVENT_MASK);
		com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface wc = _controller.getWindowController();
		for (int job = 1; job <= 2; job++) {
			// File > Print... on two selected records: Print on the options sheet, then Print in the system's print dialog
			PluginTestSupport.select(wc, 2, 3);
			// The file size before the job, so the search for %%EOF skips the earlier jobs' ends.
			long before = java.nio.file.Files.size(output);
			javax.swing.JMenuItem print = ProgramHarness.onEdt(() -> PluginTestSupport.commandItem(wc.getConnectionDocWindow().getJMenuBar(), "printDocument"));
			javax.swing.SwingUtilities.invokeLater(print::doClick);
			PluginTestSupport.clickButton("Print");
			clickInPrintDialog("Print");
			// till the job's end is in the file
			ProgramHarness.waitFor(() -> new String(java.nio.file.Files.readAllBytes(output), "ISO-8859-1").indexOf("%%EOF", (int) before) >= 0);
			// After job n, n sheet objects have been seen, so each job must bring up its own
			// sheet.
			assertEquals(job, ProgramHarness.onEdt(sheets::size), "progress sheets that came up by the end of print " + job);
		}
		java.awt.Toolkit.getDefaultToolkit().removeAWTEventListener(shown);
	}

	/** Clicks the button with the text in the showing system print (or page setup) dialog, once there is one. */
	private static void clickInPrintDialog(String text) throws Exception {
		javax.swing.AbstractButton button = ProgramHarness.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				// Only enabled, showing buttons with exactly this text, inside a showing system
				// print or page dialog.
				javax.swing.AbstractButton b = (w.isShowing() && w.getClass().getName().contains("ServiceDialog"))
					? PluginTestSupport.find(w, javax.swing.AbstractButton.class, c -> c.isShowing() && c.isEnabled() && text.equals(c.getText())) : null;
				if (b != null) {
					return b;
				}
			}
			return null;
		});
		ProgramHarness.onEdt(() -> { button.doClick(); return null; });
	}
}
