/*
 * Fills a JTextPane with a formatted preview of a record: a bold headline, an optional italic "by"
 * byline and the article text cut to a maximum length. Constructing the kit binds it to the pane,
 * attaches the shared "thumbnailfortext" style and registers three named paragraph styles that
 * formatArticleText later looks up by name. setRecord drives the rest: it empties the document
 * when replacing a record, reads the three fields, formats them and caches the strings that the
 * accessors return.
 */
package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Object that can get and display an extract from article text.
 */
public class MOMCArticleTextPaneKit {

	/**
	 * Cap in characters on the shown extract, e.g. a 3000-character article shows only its first
	 * 1024.
	 */
	public static final int MAX_ARTICLE_LENGTH = 1024;

	public static final String NAME_ARTICLE_STYLE = "Article";
	public static final String NAME_BYLINE_STYLE = "Byline";
	public static final String NAME_HEADLINE_STYLE = "Headline";
	// ----------------------------------------------
	// note: the next 3 must match the column names
	// ----------------------------------------------
	public static final String ARTICLE_FIELD = "text";
	public static final String BYLINE_FIELD = "cbyline280";
	public static final String HEADLINE_FIELD = "mhead2105";

	private String _article;
	private String _byline;
	/**
	 * Built on first request by getFieldUseDescriptor and reused afterwards.
	 */
	private MOMCFieldUseDescriptorInterface _fieldUseDescriptor;
	private String _headline;
	private MOMCRecordInterface _record;
	private JTextPane _styledPane;

	/**
	 * Given a field name, determine if that names a field that this kit can
	 * handle.
	 */
	public static boolean isArticleTextPaneField(String fieldName) {
		// The match ignores case, so "TEXT" counts; a null name matches none of the fields.
		boolean retVal = false;

		if (MOMCArticleTextPaneKit.BYLINE_FIELD.equalsIgnoreCase(fieldName)
				|| MOMCArticleTextPaneKit.ARTICLE_FIELD.equalsIgnoreCase(fieldName)
				|| MOMCArticleTextPaneKit.HEADLINE_FIELD
						.equalsIgnoreCase(fieldName)) {
			retVal = true;
		}

		return retVal;
	}

	/**
	 * Normal constructor
	 */
	public MOMCArticleTextPaneKit(JTextPane styledPane) {
		_init(styledPane);
	}

	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
		if (_fieldUseDescriptor == null) {
			_fieldUseDescriptor = createFieldUseDescriptor();
		}

		return _fieldUseDescriptor;
	}

	public JTextPane getStyledPane() {
		return _styledPane;
	}

	public Document getDocument() {
		return getStyledPane().getDocument();
	}

	public MOMCRecordInterface record() {
		return _record;
	}

	public void setRecord(MOMCRecordInterface record) {
		String article = null;
		String byline = null;
		String headline = null;

		// Passing the record already shown, or null when none is set, does nothing, so the
		// document is not redrawn.
		if (record != _record) {

			// Only a previously shown record is cleared; the cached strings are reset along with
			// the document text.
			if (_record != null) {
				// ---------------------------
				// Empty the styled document
				// ---------------------------
				Document doc = getDocument();

				_article = null;
				_headline = null;
				_byline = null;

				try {
					doc.remove(0, doc.getLength());
				} catch (BadLocationException ble) {
					ble.printStackTrace();
				}
			}

			//
			// Assign record
			//
			_record = record;

			// A null record leaves the pane empty and the cached strings null.
			if (record != null) {
				try {
					//
					// Bring out the headline
					//
					headline = record
							.stringValueForField(MOMCArticleTextPaneKit.HEADLINE_FIELD);

					//
					// Bring out the byline
					//
					byline = record
							.stringValueForField(MOMCArticleTextPaneKit.BYLINE_FIELD);

					//
					// Bring out the article
					//
					article = record
							.plainTextValueForField(MOMCArticleTextPaneKit.ARTICLE_FIELD);
				} catch (MOMCInvalidFieldException ife) {
					// A failed read leaves that field and any read after it null; formatting still
					// runs with what was read.
					ife.printStackTrace();
				}

				// Taking the cap from a method lets subclasses change it.
				formatArticleText(headline, byline, article,
						getMaximumArticleLength());
			}
		}
	}

	public String headline() {
		return _headline;
	}

	public String byline() {
		return _byline;
	}

	public String article() {
		return _article;
	}

	/**
	 * Set up the thumbnail style
	 */
	protected void configureStyle() {
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager()
					.getStyleForPath("thumbnailfortext");

			// Attaches the pane to the shared style; a lookup failure is only printed and the
			// kit's own styles are still added.
			style.addComponent(getStyledPane());
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	protected MOMCFieldUseDescriptorInterface createFieldUseDescriptor() {
		return new MOMCFieldUseDescriptorImpl(new String[] { ARTICLE_FIELD,
				BYLINE_FIELD, HEADLINE_FIELD });
	}

	protected void addArticleStyles() {
		// Styles are registered on the pane by name with no parent, so formatArticleText can fetch
		// them with getStyle.
		Style style = getStyledPane()
				.addStyle(MOMCArticleTextPaneKit.NAME_ARTICLE_STYLE, null);

		StyleConstants.setAlignment(style, StyleConstants.ALIGN_LEFT);
		StyleConstants.setFontFamily(style, "Serif");
		StyleConstants.setFontSize(style, 11);
		StyleConstants.setBold(style, false);
		StyleConstants.setItalic(style, false);
	}

	protected void addBylineStyles() {
		Style style = getStyledPane()
				.addStyle(MOMCArticleTextPaneKit.NAME_BYLINE_STYLE, null);

		StyleConstants.setAlignment(style, StyleConstants.ALIGN_CENTER);
		StyleConstants.setFontFamily(style, "Serif");
		StyleConstants.setFontSize(style, 12);
		StyleConstants.setBold(style, false);
		StyleConstants.setItalic(style, true);
	}

	protected void addHeadlineStyles() {
		Style style = getStyledPane()
				.addStyle(MOMCArticleTextPaneKit.NAME_HEADLINE_STYLE, null);

		StyleConstants.setAlignment(style, StyleConstants.ALIGN_LEFT);
		StyleConstants.setFontFamily(style, "Serif");
		StyleConstants.setFontSize(style, 14);
		StyleConstants.setBold(style, true);
		StyleConstants.setItalic(style, false);
	}

	protected int getMaximumArticleLength() {
		return MOMCArticleTextPaneKit.MAX_ARTICLE_LENGTH;
	}

	protected void formatArticleText(String headline, String byline,
			String article, int maxArticleLength) {
		StyledDocument doc = (StyledDocument) getDocument();
		JTextPane pane = getStyledPane();

		try {
			// Starting at 0 relies on setRecord having emptied the document first; leftover text
			// would also take the headline style.
			int start = 0;
			int length = 0;
			int articleLen = 0;

			//
			// Add the headline to the styled document
			//
			doc.insertString(doc.getLength(), headline, null);
			doc.insertString(doc.getLength(), "\n", null);

			// The length includes the newline so the whole headline paragraph is styled, e.g.
			// "Rain" gives range 0 to 5.
			length = doc.getLength() - start;

			// Passing false merges these attributes into the paragraph instead of replacing its
			// existing ones.
			doc.setParagraphAttributes(start, length, pane
					.getStyle(MOMCArticleTextPaneKit.NAME_HEADLINE_STYLE),
					false);

			//
			// Add the byline to the styled document
			//
			if ((byline != null) && (byline.length() > 0)) {
				// A null or empty byline adds no line at all, not even "by ".
				start = doc.getLength();

				// E.g. byline "Staff" adds "by Staff\n", nine characters styled as the byline
				// paragraph.
				doc.insertString(doc.getLength(), "by ", null);
				doc.insertString(doc.getLength(), byline, null);
				doc.insertString(doc.getLength(), "\n", null);

				length = doc.getLength() - start;

				doc.setParagraphAttributes(start, length, pane
						.getStyle(MOMCArticleTextPaneKit.NAME_BYLINE_STYLE),
						false);
			}

			//
			// Add the article to the styled document
			//
			start = doc.getLength();
			// A null article counts as length 0, so it takes the else branch.
			articleLen = (article != null) ? article.length() : 0;

			// No newline follows the article, so its paragraph runs to the end of the document.
			if (articleLen > maxArticleLength) {
				doc.insertString(doc.getLength(), article.substring(0,
						maxArticleLength), null);
			} else {
				doc.insertString(doc.getLength(), article, null);
			}

			length = doc.getLength() - start;

			doc.setParagraphAttributes(start, length, pane
					.getStyle(MOMCArticleTextPaneKit.NAME_ARTICLE_STYLE),
					false);
		} catch (BadLocationException ble) {
			// Insert errors are only printed; the fields below are still cached, so the accessors
			// report the full strings read from the record, not the truncated text the document
			// shows.
			ble.printStackTrace();
		}

		//
		// Assign ivars
		//
		_headline = headline;
		_byline = byline;
		_article = article;
	}

	// ==================================================================================================
	// implementation
	// ==================================================================================================

	private void _init(JTextPane styledPane) {
		_styledPane = styledPane;

		// The shared style is attached before the named styles are added; all of these steps reach
		// the pane through getStyledPane, so the pane must be stored first.
		configureStyle();
		addArticleStyles();
		addBylineStyles();
		addHeadlineStyles();
	}

}
