/*
 * Shows a record's headline, byline and article extract in a styled text pane by handing each
 * record and text call to one MOMCArticleTextPaneKit bound to this pane. The kit is built in the
 * constructor, which also registers the pane's named paragraph styles. From then on, setRecord
 * redraws the document and the text accessors return the strings the kit cached.
 */
package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.merlin.core.MOMCRecordInterface;

import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

/**
 * Object that can get and display an extract from article text.
 */
public class MOMCArticleTextPane extends JTextPane {
	private MOMCArticleTextPaneKit _articleTextKit;

	/**
	 * Normal constructor
	 */
	public MOMCArticleTextPane() {
		// Runs after the JTextPane superclass constructor, so the kit can add styles to a fully
		// built pane.
		_init();
	}

	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
		return getArticleTextKit().getFieldUseDescriptor();
	}

	public MOMCRecordInterface record() {
		return getArticleTextKit().record();
	}

	public void setRecord(MOMCRecordInterface record) {
		getArticleTextKit().setRecord(record);
	}

	public String headline() {
		return getArticleTextKit().headline();
	}

	public String byline() {
		return getArticleTextKit().byline();
	}

	public String article() {
		return getArticleTextKit().article();
	}

	protected Document createDocument() {
		// Throws ClassCastException if the editor kit's default document is not a StyledDocument.
		StyledDocument retVal = (StyledDocument) getEditorKit()
				.createDefaultDocument();

		return retVal;
	}

	protected MOMCArticleTextPaneKit getArticleTextKit() {
		// Lazy creation guards any call that reaches here before _init; after construction the
		// same kit is returned each time.
		if (_articleTextKit == null) {
			_articleTextKit = new MOMCArticleTextPaneKit(this);
		}
		return _articleTextKit;
	}

	// ==================================================================================================
	// implementation
	// ==================================================================================================

	private void _init() {
		_articleTextKit = getArticleTextKit();
	}

}
