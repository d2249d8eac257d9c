package com.dalnefen.merlin.client.compareui;

import com.dalnefen.merlin.client.kernel.MOMCResponderMessageConstants;

/** Message constants for compare view.*/
public interface MOMCCompareMessageConstants
extends	MOMCResponderMessageConstants
{
	/** Symbolic message key for a compare selection command.*/
	public static final String COMPARE_SELECTION_MESSAGE =
		"compareSelection";
}	// MOMCCompareMessageConstants
