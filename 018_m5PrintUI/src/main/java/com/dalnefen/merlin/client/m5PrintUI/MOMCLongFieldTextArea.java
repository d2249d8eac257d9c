package com.dalnefen.merlin.client.m5PrintUI;

import javax.swing.JTextArea;

/**
 * <p>
 * Fixes access issues with JTextArea.
 * </p>
 *
 */
public class MOMCLongFieldTextArea extends JTextArea
{
  public MOMCLongFieldTextArea()
  {
    super();
  }

  /**
   * Exposes the protected getRowHeight.
   */
  public int getLineHeight()
  {
    return getRowHeight();
  }
}
