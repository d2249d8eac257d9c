/*
 * Declares how a view reports the on-screen bounds where it displays a record.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.awt.Rectangle;

public interface MOMCRecordDisplayerInterface {

	public abstract Rectangle getDisplayBoundsForRecord(MOMCRecordInterface rec);

}
