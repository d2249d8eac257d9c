package com.dalnefen.merlin.client.views;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;

/**
 * Transfer handler installed by MOMCTextEditor for cut, copy, paste and drag
 * and drop of text.
 * <P>
 * The selected text is exported as plain text and, from an HTML document, also
 * as HTML (the editor kit's markup, so styled text keeps its styles when it is
 * pasted into another editor).  A move removes the exported text once the
 * transfer is done, unless it was dropped onto itself.
 * <P>
 * Text is imported only into an editable, enabled text component.  HTML is
 * imported, with its styles, only into a MOMCTextEditor that keeps its text as
 * HTML (<code>getShouldWriteHtml()</code>); otherwise the plain text replaces
 * the selection, with its line ends turned into '\n'.
 */
public class MOMCTextEditorTransferHandler extends TransferHandler
{

	public MOMCTextEditorTransferHandler()
	{
		super();
		_init();
	}

	// Export

	/**
	 * Text can be copied from any text component, and moved out of an editable one.
	 */
	public int getSourceActions(JComponent c)
	{
		if (!(c instanceof JTextComponent))
			return NONE;

		// Moving needs an editable source, because exportDone deletes the moved text from it.
		return ((JTextComponent) c).isEditable() ? COPY_OR_MOVE : COPY;
	}

	/**
	 * Returns a transferable for the selected text, or null when nothing is selected.
	 */
	protected Transferable createTransferable(JComponent c)
	{
		if (!(c instanceof JTextComponent))
			return null;

		JTextComponent textComp = (JTextComponent) c;
		Document doc = textComp.getDocument();
		int start = textComp.getSelectionStart();
		int end = textComp.getSelectionEnd();

		// With no selection there is nothing to transfer, and a null transferable starts no
		// export.
		if (start == end)
			return null;

		try {
			String plainText = doc.getText(start, end - start);
			String htmlText = null;

			if (doc instanceof HTMLDocument)
				htmlText = getHtmlText((HTMLDocument) doc, start, end - start);

			// Positions follow edits made before the transfer is done (a drop into the same
			// document), so a move removes the right text.
			_exportComponent = textComp;
			_exportStart = doc.createPosition(start);
			_exportEnd = doc.createPosition(end);
			_shouldRemoveExport = true;

			return new TextTransferable(plainText, htmlText);
		}
		catch (BadLocationException ble) {
			ble.printStackTrace();
		}

		return null;
	}

	/**
	 * Removes the exported text after a move.
	 */
	protected void exportDone(JComponent source, Transferable data, int action)
	{
		try {
			// Text is removed only after a move out of the exporting component that was not
			// dropped back onto itself, and only while that component is still editable.
			if ((action == MOVE) && _shouldRemoveExport && (source == _exportComponent) && (_exportStart != null) &&
					_exportComponent.isEditable()) {
				int start = _exportStart.getOffset();
				int end = _exportEnd.getOffset();

				// The positions close up to the same offset if the exported text was already
				// deleted, so there is then nothing to remove.
				if (end > start)
					_exportComponent.getDocument().remove(start, end - start);
			}
		}
		catch (BadLocationException ble) {
			ble.printStackTrace();
		}
		finally {
			// Clearing the export here keeps a later transfer from removing this range. The flag
			// goes back to true for the next export.
			_exportComponent = null;
			_exportStart = null;
			_exportEnd = null;
			_shouldRemoveExport = true;
		}
	}

	// Import

	public boolean canImport(TransferSupport support)
	{
		Component c = support.getComponent();

		if (!(c instanceof JTextComponent))
			return false;

		JTextComponent textComp = (JTextComponent) c;
		if (!textComp.isEditable() || !textComp.isEnabled())
			return false;

		return (getImportFlavor(textComp, support.getDataFlavors()) != null);
	}

	public boolean importData(TransferSupport support)
	{
		if (!canImport(support))
			return false;

		JTextComponent textComp = (JTextComponent) support.getComponent();

		if (support.isDrop()) {
			int dropIndex = ((JTextComponent.DropLocation) support.getDropLocation()).getIndex();

			// Text dropped back onto itself stays where it is.
			if ((textComp == _exportComponent) && (_exportStart != null) &&
					(dropIndex >= _exportStart.getOffset()) && (dropIndex <= _exportEnd.getOffset())) {
				// exportDone then leaves the text in place, and the drop counts as done.
				_shouldRemoveExport = false;
				return true;
			}

			// Setting the caret clears any selection, so replaceSelection inserts at the drop
			// point instead of replacing selected text.
			textComp.setCaretPosition(dropIndex);
		}

		// This is never null here, because canImport has just found a flavor.
		DataFlavor flavor = getImportFlavor(textComp, support.getDataFlavors());
		try {
			String text = (String) support.getTransferable().getTransferData(flavor);

			if (text == null)
				return false;

			if (isHtmlFlavor(flavor))
				importHtml(textComp, text);
			else
				textComp.replaceSelection(normalizeLineEnds(text));

			return true;
		}
		catch (UnsupportedFlavorException ufe) {
			ufe.printStackTrace();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		catch (BadLocationException ble) {
			ble.printStackTrace();
		}

		return false;
	}

	// Implementation

	/**
	 * HTML of a range of the document: the editor kit's markup for its own
	 * documents, the standard HTML writer's for others.
	 */
	protected String getHtmlText(HTMLDocument doc, int offset, int len)
		throws BadLocationException
	{
		// The capacity allows for markup around the text: a 100-character range starts with room
		// for 456 characters.
		StringWriter writer = new StringWriter(len * 2 + 256);

		try {
			if (doc instanceof MOMCTextEditorKit.HTMLDocument)
				MOMCTextEditorKit.writeHtmlData(writer, doc, offset, len);
			else
				new HTMLWriter(writer, doc, offset, len).write();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}

		return writer.toString();
	}

	/**
	 * Whether the component takes styled (HTML) text: a MOMCTextEditor that
	 * writes its text as HTML into an HTML document.
	 */
	protected boolean acceptsHtml(JTextComponent textComp)
	{
		return (textComp instanceof MOMCTextEditor) &&
				((MOMCTextEditor) textComp).getShouldWriteHtml() &&
				(textComp.getDocument() instanceof HTMLDocument);
	}

	/**
	 * The flavor to import: HTML when the component takes it and it is
	 * offered, otherwise plain text; null when no text is offered.
	 */
	protected DataFlavor getImportFlavor(JTextComponent textComp, DataFlavor[] flavors)
	{
		DataFlavor plainFlavor = null;
		DataFlavor htmlFlavor = null;

		for (int i = 0; i < flavors.length; i++) {
			DataFlavor flavor = flavors[i];

			// Only flavors that deliver a String are considered, because importData casts the
			// transfer data to String.
			if (!String.class.equals(flavor.getRepresentationClass()))
				continue;

			if (isHtmlFlavor(flavor)) {
				if (htmlFlavor == null)
					htmlFlavor = flavor;
			}
			else if (DataFlavor.stringFlavor.equals(flavor) || flavor.isMimeTypeEqual("text/plain")) {
				if (plainFlavor == null)
					plainFlavor = flavor;
			}
		}

		// HTML is taken only when the target keeps styled text. Otherwise plain text is used even
		// if HTML is offered, and null is returned when neither is offered.
		if ((htmlFlavor != null) && acceptsHtml(textComp))
			return htmlFlavor;

		return plainFlavor;
	}

	protected static boolean isHtmlFlavor(DataFlavor flavor)
	{
		// Parameters such as document= or class= are ignored, so all three HTML flavors match.
		return "text".equals(flavor.getPrimaryType()) && "html".equals(flavor.getSubType());
	}

	/**
	 * Reads the HTML into the document in place of the selection, through the
	 * component's editor kit.
	 */
	protected void importHtml(JTextComponent textComp, String html)
		throws IOException, BadLocationException
	{
		Document doc = textComp.getDocument();
		EditorKit kit = textComp.getUI().getEditorKit(textComp);
		int start = textComp.getSelectionStart();
		int end = textComp.getSelectionEnd();

		if (!(kit instanceof HTMLEditorKit)) {
			// Without an HTML editor kit, the markup is inserted as literal text.
			textComp.replaceSelection(normalizeLineEnds(html));
			return;
		}

		// The selection is removed first, so the HTML is read in at the offset where it began.
		if (end > start)
			doc.remove(start, end - start);

		StringReader reader = new StringReader(html);
		kit.read(reader, doc, start);
		reader.close();
	}

	/**
	 * Turns "\r\n" and lone '\r' into '\n', as documents expect.
	 */
	protected static String normalizeLineEnds(String text)
	{
		// Text without '\r' is returned as it is.
		if (text.indexOf('\r') < 0)
			return text;

		StringBuffer buff = new StringBuffer(text.length());
		int len = text.length();

		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);

			if (ch == '\r') {
				buff.append('\n');
				// The '\n' of a "\r\n" pair is skipped, so "a\r\nb\rc" becomes "a\nb\nc".
				if ((i + 1 < len) && (text.charAt(i + 1) == '\n'))
					i++;
			}
			else
				buff.append(ch);
		}

		return buff.toString();
	}

	/**
	 * Text of a transfer: plain text, and HTML when the source was styled.
	 */
	protected static class TextTransferable implements Transferable
	{
		public TextTransferable(String plainText, String htmlText)
		{
			_plainText = plainText;
			_htmlText = htmlText;
		}

		public DataFlavor[] getTransferDataFlavors()
		{
			if (_htmlText != null)
				return new DataFlavor[] { DataFlavor.allHtmlFlavor, DataFlavor.selectionHtmlFlavor, DataFlavor.fragmentHtmlFlavor, DataFlavor.stringFlavor };

			return new DataFlavor[] { DataFlavor.stringFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			if (!String.class.equals(flavor.getRepresentationClass()))
				return false;

			if (isHtmlFlavor(flavor))
				return (_htmlText != null);

			return DataFlavor.stringFlavor.equals(flavor) || flavor.isMimeTypeEqual("text/plain");
		}

		public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException
		{
			if (!isDataFlavorSupported(flavor))
				throw new UnsupportedFlavorException(flavor);

			return isHtmlFlavor(flavor) ? _htmlText : _plainText;
		}

		private String _plainText;
		private String _htmlText;
	}

	private void _init()
	{
		_shouldRemoveExport = true;
	}

	// Instance Variables
	private JTextComponent _exportComponent;
	private Position _exportStart;
	private Position _exportEnd;
	private boolean _shouldRemoveExport;
}
