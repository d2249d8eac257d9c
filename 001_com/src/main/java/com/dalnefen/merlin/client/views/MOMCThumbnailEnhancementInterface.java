package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.KeyListener;

/**
 * A pluggable add-on for a thumbnail. It supplies painting before and after the component, extra
 * insets, and optional key and mouse handlers.
 */
public interface MOMCThumbnailEnhancementInterface {
/*---------------------------------------------------------------------*
 *
 * Methods
 *
 *---------------------------------------------------------------------*/

/**
 *
 * Returns the descriptor that corresponds to the field use whose value should be
 * used to produce the nominal source of a thumbnail image.<P>
 *
 */
public MOMCFieldUseDescriptorInterface getFieldUseDescriptor();
/**
 * Allows the implementation to perscribe what special behaviors it
 * needs to attend to key events sent to/from this component.
 * <br>
 */
public KeyListener getKeyEventHandler();
/**
 * Allows the implementation to perscribe what special behaviors it
 * needs to attend to mouse events sent to/from this component.
 * <br>
 */
public Object getMouseEventHandler();
/**
 * Allows the implementation to perscribe what additional (margin or padding) Insets
 * are required around the main thumbnail image.
 * <br>
 */
public Insets getRequiredContentInsets();
/**
 * Invoked to paint something behind the component at a point in time before the component
 * actually paints.
 * <br>
 */
public void paintEnhancementBehindComponent(MOMCThumbnailComponentInterface comp, 
                                            Graphics g);
/**
 * Invoked to paint something on top of the component.
 * <br>
 */
public void paintEnhancementOnTopOfComponent(MOMCThumbnailComponentInterface comp, 
                                             Graphics g);
}
