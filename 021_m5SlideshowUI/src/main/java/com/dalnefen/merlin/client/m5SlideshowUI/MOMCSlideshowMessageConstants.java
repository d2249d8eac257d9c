package com.dalnefen.merlin.client.m5SlideshowUI;

import com.dalnefen.merlin.client.kernel.MOMCResponderMessageConstants;

public interface MOMCSlideshowMessageConstants extends MOMCResponderMessageConstants {
    /**
     *  Signal from a selector that a slideshow is the current selection.
     */
	public static final String SLIDESHOW_SELECTION_MESSAGE	       = "showSlideshow";
}
