package com.dalnefen.merlin.client.m5PrintUI;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

/**
 * The printer of the print tests on a machine without any: while the system property "test.print.file" names a file,
 * Java's PostScript stream print service writing into that file is the one (default) print service found.
 */
public class PostScriptFilePrintServiceLookup extends PrintServiceLookup {
	/**
	 * Created on the first call made while the property is set, then kept. A later value of the
	 * property does not change the file.
	 */
	private static StreamPrintService _service;

	/**
	 * Synchronized so that lookups from several threads create one service. Returns null while the
	 * property is unset, even once a service exists.
	 */
	private static synchronized PrintService service() {
		String file = System.getProperty("test.print.file");
		if (file != null && _service == null) {
			try {
				_service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE,
					"application/postscript")[0].getPrintService(new FileOutputStream(file));
			} catch (IOException e) {
				// The lookup methods cannot throw checked exceptions, so a file that cannot be
				// opened is rethrown unchecked.
				throw new UncheckedIOException(e);
			}
		}
		return (file == null) ? null : _service;
	}

	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		PrintService s = service();
		// A null flavor matches any flavor. With no match the answer is an empty array, not null.
		return (s != null && (flavor == null || s.isDocFlavorSupported(flavor))) ? new PrintService[] { s } : new PrintService[0];
	}

	@Override
	public PrintService[] getPrintServices() {
		return getPrintServices(null, null);
	}

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		// No multi-document services are offered.
		return new MultiDocPrintService[0];
	}

	@Override
	public PrintService getDefaultPrintService() {
		return service();
	}
}
