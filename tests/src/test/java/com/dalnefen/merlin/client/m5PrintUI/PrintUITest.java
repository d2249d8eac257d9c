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
			public boolean shouldPrintOverflowPages() { return false; }
			public String getPrintJobLabel() { return "Harbour proofs"; }
		};
	}

	@Test
	void theSelectedRecordsPrintOnOneContactSheetPage() throws Exception {
		PluginTestSupport.select(_controller.getWindowController(), 1, 5);
		assertTrue(ProgramHarness.onEdt(() -> _controller.validateMessage("printDocument")));
		// File > Print...: the options sheet offers the installed templates with their descriptions
		MOMCPrintOptionsController sheet = new MOMCPrintOptionsController(_controller, _controller.connection(), _controller.uiRealm(),
			_controller.getRootPane());
		ProgramHarness.onEdt(() -> { sheet.presentPrintOptionsSheet(); return null; });
		MOMCPrintOptionsPanel panel = ProgramHarness.waitFor(() -> sheet.getSheetPanel() != null && sheet.getSheetPanel().isShowing() ? sheet.getSheetPanel() : null);
		assertEquals("Contact Sheet", ProgramHarness.onEdt(() -> panel.getTemplateSelector().getSelectedItem()));
		assertTrue(ProgramHarness.onEdt(() -> panel.getDescriptionTextArea().getText()).startsWith("Contact sheet: six records a page"));
		ProgramHarness.onEdt(() -> { panel.getCancelButton().doClick(); return null; });
		// after the print dialog: the template is loaded and the pages rendered for the printer
		MOMCPrintOptionsInterface options = options("Contact Sheet");
		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		PageFormat format = new PageFormat();
		int[] results = ProgramHarness.onEdt(() -> {
			_controller.setPrintOptions(options);
			assertTrue(_controller.loadCurrentTemplate());
			_controller.getCurrentTemplate().prepareToPrint(options);
			_controller.setFirstPage(true);
			Graphics2D g = page.createGraphics();
			int first = _controller.print(g, format, 0);
			int second = _controller.print(page.createGraphics(), format, 1);
			_controller.closePrintProgressPanel();
			_controller.getCurrentTemplate().donePrinting();
			return new int[] { first, second };
		});
		assertEquals(Printable.PAGE_EXISTS, results[0]);
		assertEquals(Printable.NO_SUCH_PAGE, results[1]);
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
		ProgramHarness.onEdt(() -> { dialog.dispose(); return null; });
	}
}
