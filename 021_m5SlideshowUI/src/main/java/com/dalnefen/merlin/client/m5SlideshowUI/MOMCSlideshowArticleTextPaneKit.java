/*
 * Slideshow article style kit. Each add*Styles override lets the parent set up its named style
 * first, then sets that style's font size from a table. The headline is also centered. One shared
 * index picks the entry in every table, including the article length limit.
 */
package com.dalnefen.merlin.client.m5SlideshowUI;

import com.dalnefen.merlin.client.fetchers.MOMCArticleTextPaneKit;

import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * A subclass of the default MOMCArticleTextPaneKit. The main changes here are to
 * 
 *  - Set larger font sizes for the article, byline and headline styles. - Center the headline
 */
public class MOMCSlideshowArticleTextPaneKit
extends MOMCArticleTextPaneKit
{

    public MOMCSlideshowArticleTextPaneKit(JTextPane styledPane)
    {
        super(styledPane);
    }

    protected void addArticleStyles()
    {
        super.addArticleStyles();
        // The style is read back only after the parent call, so the size set here is applied on
        // top of the parent's settings.
        Style style = getStyledPane().getStyle("Article");
        StyleConstants.setFontSize(style, _ARTICLE_SIZES[_TEXT_SIZE]);
    }

    protected void addBylineStyles()
    {
        super.addBylineStyles();
        Style style = getStyledPane().getStyle("Byline");
        StyleConstants.setFontSize(style, _BYLINE_SIZES[_TEXT_SIZE]);
    }

    protected void addHeadlineStyles()
    {
        super.addHeadlineStyles();
        Style style = getStyledPane().getStyle("Headline");
        StyleConstants.setAlignment(style, StyleConstants.ALIGN_CENTER);
        StyleConstants.setFontSize(style, _HEADLINE_SIZES[_TEXT_SIZE]);
    }

    protected int getMaximumArticleLength()
    {
        return _MAX_ARTICLE_LENGTHS[_TEXT_SIZE];
    }

    // Index into the size tables below
    private static final int _TEXT_SIZE = 2;

    /**
     * With index 2, the article is 22 points, the byline 24 and the headline 28.
     */
    private static final int[] _ARTICLE_SIZES = {11, 16, 22, 27, 33};
    private static final int[] _BYLINE_SIZES = {12, 18, 24, 30, 36};
    private static final int[] _HEADLINE_SIZES = {14, 21, 28, 35, 42};
    /**
     * Limits shrink as fonts grow: 35840, 20480, 10240, 7168 and 4096 characters, so index 2 gives
     * 2 * 5 * 1024 = 10240.
     */
    private static final int[] _MAX_ARTICLE_LENGTHS = {
        7 * 5 * 1024, 4 * 5 * 1024, 2 * 5 * 1024, 7 * 1024, 4 * 1024};
}
