package com.dalnefen.merlin.client.singleui;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.views.MOMCSelectionOwnerInterface;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.HashSet;
import java.util.Set;

/**
 * Window container for record editor with an associated record info
 */
public class MOMCDetachedEditorWindow extends MODocWindow implements MOMCSelectionOwnerInterface
{

// ----------------------------------------------------------------------
//  CONSTRUCTION
// ----------------------------------------------------------------------

  /**
   * Creates an <code>MOMCDetachedEditorWindow</code>.
   *
   ***/
  public MOMCDetachedEditorWindow()
  {
    super();
    _init();
  }

  /**
   * Creates an <code>MOMCDetachedEditorWindow</code>.
   *
   ***/
  public MOMCDetachedEditorWindow(GraphicsConfiguration gc)
  {
    super(gc);
    _init();
  }

// ----------------------------------------------------------------------
//  RECORD INFO
// ----------------------------------------------------------------------

  /**
   * Returns the detached editor window's record info.
   *
   ***/
  public MOMCFetchedRecordInfo getRecordInfo()
  { return _recordInfo; }

  /**
   * Sets the detached editor window's record info.
   *
   ***/
  public void setRecordInfo(MOMCFetchedRecordInfo recInfo)
  { _recordInfo = recInfo; }

// ----------------------------------------------------------------------
//  SELECTED RECORD INFOS
// ----------------------------------------------------------------------

  /**
   * Implementation of <code>MOMCSelectionOwnerInterface</code> method.
   * <p>
   * Returns the active record info, if any.
   *
   ***/
  public MOMCFetchedRecordInfo getSelectedRecordInfo()
  { return getRecordInfo(); }

  /**
   * Implementation of <code>MOMCSelectionOwnerInterface</code> method.
   * <p>
   * Returns the set of active record infos.
   *
   ***/
  public Set getAllSelectedRecordInfos()
  {
    // Returns a fresh set each call with at most one element, so callers may modify it without
    // affecting the window.
    MOMCFetchedRecordInfo recInfo = getSelectedRecordInfo();
    if (recInfo != null) {
      HashSet retVal = new HashSet(1);
      retVal.add(recInfo);
      return retVal;
    }
    return new HashSet(0);
  }

// ----------------------------------------------------------------------
//  FOCUS
// ----------------------------------------------------------------------

  /**
   * Gives proper focus to the detail view/editor when requested.
   *
   ***/
  public void requestFocus()
  {
    // Focus goes to the first child of the content pane, which is the editor's detail view once
    // configured; an empty pane takes focus itself.
    Container contentPane = getContentPane();
    if (contentPane != null) {
      if (contentPane.getComponentCount() > 0) {
        contentPane.getComponent(0).requestFocus();
      } else {
        contentPane.requestFocus();
      }
    } else {
      super.requestFocus();
    }
  }

// ----------------------------------------------------------------------
//  DEFAULT BOUNDS
// ----------------------------------------------------------------------

  /**
   * Sets both the maximized bounds and the current bounds of the window
   * to the usable area of its screen.
   *
   ***/
  protected void configureDefaultBounds()
  {
    // Note that this code assumes that the screen devices do not change while
    // the application is running.
    GraphicsConfiguration gc = getGraphicsConfiguration();
    // Bounds are read once at construction, so moving the window to another screen keeps the first
    // screen's maximized bounds.
    Rectangle bounds = gc.getBounds();

    // Leave out the insets that the screen keeps for the native
    // operating system's UI.
    Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
    // Example: a 1920x1080 screen with a 40 pixel bottom inset gives bounds 0,0,1920,1040.
    bounds.x += insets.left;
    bounds.y += insets.top;
    bounds.width -= insets.left + insets.right;
    bounds.height -= insets.top + insets.bottom;

    // Assign the maximized bounds.
    setMaximizedBounds(bounds);
    // And, go ahead and reset the window to the new, maximized bounds as the default.

    setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
  }

// ----------------------------------------------------------------------
//  INITIALIZATION
// ----------------------------------------------------------------------

  /**
   * Initializes members.
   *
   ***/
  private void _init()
  {
    // configureDefaultBounds runs from both constructors, so every window starts filling its
    // screen's usable area until the controller applies the stored extended state.
    setName("detachedEditorWindow");
    configureDefaultBounds();
  }

// ----------------------------------------------------------------------
//  MEMBER VARIABLES
// ----------------------------------------------------------------------

  /** The active record info if any */
  private MOMCFetchedRecordInfo _recordInfo;
}
