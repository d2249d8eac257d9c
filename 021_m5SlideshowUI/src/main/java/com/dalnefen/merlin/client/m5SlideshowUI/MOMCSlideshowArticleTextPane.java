/*
 * Slideshow article pane that swaps in the slideshow style kit. The kit is created on the first
 * request and the same one is returned on later calls.
 */
package com.dalnefen.merlin.client.m5SlideshowUI;

import com.dalnefen.merlin.client.fetchers.MOMCArticleTextPane;
import com.dalnefen.merlin.client.fetchers.MOMCArticleTextPaneKit;

public class MOMCSlideshowArticleTextPane
extends MOMCArticleTextPane
{

    protected MOMCArticleTextPaneKit getArticleTextKit()
    {
        if (null == _articleTextKit)
            _articleTextKit = new MOMCSlideshowArticleTextPaneKit(this);
        return _articleTextKit;
    }

    private MOMCArticleTextPaneKit _articleTextKit;
}
