package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.core.MOMCQueryHitInterface;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.util.Collection;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.TabExpander;

/**
 * A GlyphPainter class that does just that - categorizes words into
 * "search terms" to highlight based on either a list or set of words
 * or a particular MOMCQueryHit.  MOMCQueryHits hit the file, words
 * only know what is "on every page" that the user wants to see as
 * a "good thing"
 */
public class MOMCTextEditorSearchTermGlyphPainter extends GlyphView.GlyphPainter {

	/**
	 * Either the query hit painter or the words painter; it is chosen by whichever of setQueryHits
	 * or setHighlightWords last got a non-empty value.
	 */
	private GlyphView.GlyphPainter _activePainter;
	private MOMCTextEditorQueryHitGlyphPainter _queryHitPainter; // the painter for query hits
	private MOMCTextEditorGlyphPainter _wordsPainter; // the painter for highlight words

	/**
	 * If a set of words has been set, this returns them.
	 * 
	 * @see #setHighlightWords(Collection)
	 * @return the words being highlighted
	 */
	public Set getHighlightWords() {
		return this.getWordsGlyphPainter().getHighlightWords();
	}
	
	/**
	 * this method sets the words that should be highlighted in this document.  This differs from the 
	 * query hits functionality in that the query hits actually know where they are in the document
	 * and will highlight based on the that information.  Using this version will highlight based on 
	 * words, not character positions for said words.  Using null as the parameter (default) will turn off
	 * highlighting words as search terms.
	 *  
	 * @param words a Collection of the words that should be highlighted as "search terms"
	 */	
	public void setHighlightWords(Collection words) {
		// Query hits take precedence: while any are set, words passed here are dropped and word
		// highlighting is cleared.
		if ((this.getQueryHits().length > 0)) {
			// there are query hits, dont paint the words...
			words = null;
		}
		this.getWordsGlyphPainter().setHighlightWords(words);
		if ((words != null) && (words.size() > 0)) { //the user had set/added a search term
			// Non-empty words clear the query hits. setQueryHits(null) does not call back here, so
			// there is no loop.
			this.setQueryHits(null);
			this.setActiveGlyphPainter(this.getWordsGlyphPainter());
		}
	}
	
	/**
	 * Returns an array of the MOMCQueryHitInterfaces that this object knows about.  This is 
	 * guaranteed to be non null.
	 * 
	 * @return an array of the MOMCQueryHitInterfaces that this object knows about.
	 */
	public MOMCQueryHitInterface[] getQueryHits() {
		return this.getQueryHitGlyphPainter().getQueryHits();
	}
	
	/**
	 * Sets the querhits this painter knows about.
	 * 
	 * @param hits an array of MOMCQueryHitInterfaces that this glyph painter will know about.
	 */
	public void setQueryHits(MOMCQueryHitInterface[] hits) {
		this.getQueryHitGlyphPainter().setQueryHits(hits);
		// An empty or null array leaves the active painter as it is, even though the hits are
		// gone.
		if ((hits != null) && (hits.length > 0)) {
			// Clearing the words first matters: setHighlightWords checks for hits, which are now
			// set, so it only resets the words painter.
			this.setHighlightWords(null);
			this.setActiveGlyphPainter(this.getQueryHitGlyphPainter());
		}
	}
	
	/**
	 * Returns the Color that these words are highlighted with.
	 * @return The highlight color being used.
	 */
	public Color getHighlightColor() {
		MOMCTextEditorGlyphPainter wordsPainter = this.getWordsGlyphPainter();
		return wordsPainter.getHighlightColor();
	}
	
	/**
	 * Sets the color that these search keywords will be colored.
	 * @param color The color to highlight the words.
	 */
	public void setHighlightColor(Color color) {
		MOMCTextEditorGlyphPainter wordsPainter = this.getWordsGlyphPainter();
		wordsPainter.setHighlightColor(color);
		MOMCTextEditorQueryHitGlyphPainter queryHitPainter = this.getQueryHitGlyphPainter();
		queryHitPainter.setHighlightColor(color);
	}

	public float getAscent(GlyphView v) {
		return this.getActiveGlyphPainter().getAscent(v);
	}

	public int getBoundedPosition(GlyphView v, int p0, float x, float len) {
		return this.getActiveGlyphPainter().getBoundedPosition(v, p0, x, len);
	}

	public float getDescent(GlyphView v) {
		return this.getActiveGlyphPainter().getDescent(v);
	}

	public float getHeight(GlyphView v) {
		return this.getActiveGlyphPainter().getHeight(v);
	}

	public float getSpan(GlyphView v, int p0, int p1, TabExpander e, float x) {
		return this.getActiveGlyphPainter().getSpan(v, p0, p1, e, x);
	}

	public Shape modelToView(GlyphView v, int pos, Position.Bias bias, Shape a) throws BadLocationException {
		return this.getActiveGlyphPainter().modelToView(v, pos, bias, a);
	}

	public void paint(GlyphView v, Graphics g, Shape a, int p0, int p1) {
		this.getActiveGlyphPainter().paint(v, g, a, p0, p1);
	}

	public int viewToModel(GlyphView v, float x, float y, Shape a, Position.Bias[] biasReturn) {
		return getActiveGlyphPainter().viewToModel(v, x, y, a, biasReturn);
	}

	/**
	 * Until one of the setters picks a painter, the words painter is used.
	 */
	protected GlyphView.GlyphPainter createDefaultGlyphPainter() {
		return this.getWordsGlyphPainter();
	}

	protected GlyphView.GlyphPainter getActiveGlyphPainter() {
		if (this._activePainter == null) {
			this.setActiveGlyphPainter(this.createDefaultGlyphPainter());
		}
		return this._activePainter;
	}

	protected MOMCTextEditorQueryHitGlyphPainter getQueryHitGlyphPainter() {
		if (this._queryHitPainter == null) {
			this._queryHitPainter = new MOMCTextEditorQueryHitGlyphPainter();
		}
		return this._queryHitPainter;
	}
	
	protected MOMCTextEditorGlyphPainter getWordsGlyphPainter() {
		if (this._wordsPainter == null) {
			this._wordsPainter = new MOMCTextEditorGlyphPainter();
		}
		return this._wordsPainter;
	}

	protected void setActiveGlyphPainter(GlyphView.GlyphPainter painter) {
		this._activePainter = painter;
	}
	
}
