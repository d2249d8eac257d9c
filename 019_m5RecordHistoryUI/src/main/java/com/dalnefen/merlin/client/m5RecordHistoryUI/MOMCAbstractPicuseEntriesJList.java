package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/**
 *	This class is the base class for a JList that is used to display the
 * list of PICUSE history entries.
 */
public class MOMCAbstractPicuseEntriesJList extends JList
{

 /**
  * Client property keys that hold the colors for selected cells while the list lacks focus;
  * getters return null until a setter stores a color.
  */
 public	static final String	INACTIVE_SELECTION_BACKGROUND_PROP = "inactiveSelectionBackground";
 public	static final String	INACTIVE_SELECTION_FOREGROUND_PROP = "inactiveSelectionForeground";

  public MOMCAbstractPicuseEntriesJList(MOUIRealm uiRealm)
  {
    this(uiRealm, new DefaultListModel());
    return;
  }

  public MOMCAbstractPicuseEntriesJList(MOUIRealm uiRealm, ListModel dataModel)
  {
    super(dataModel);

    this._realm=uiRealm;
    /* Suppress inheriting color from window */
    setBackground(null);
    setForeground(null);
    setFont(null);

    // Runs after the nulls above so the style applied here supplies the colors and font instead of
    // the parent window.
    this.configureStyle();
  }
  /**
   * @return	The uiRealm that this object is in.
   */
  public MOUIRealm uiRealm()
  {
    return _realm;
  }

  /**
   * Returns the color to use for the background of selected cells in the list
   * when the list doesn't currently have the input focus
   */
  public Color getInactiveSelectionBackground()
  {
    // Cast is unchecked; storing a non-Color under this key through putClientProperty makes this
    // throw ClassCastException.
    return (Color) getClientProperty(INACTIVE_SELECTION_BACKGROUND_PROP);
  }
  /**
   * Sets the color to use for the background of selected cells in the list
   * when the list doesn't currently have the input focus
   */
  public void setInactiveSelectionBackground(Color c)
  {
    putClientProperty(INACTIVE_SELECTION_BACKGROUND_PROP, c);
    return;
  }
  /**
   * Returns the color to use for the text of selected cells in the list
   * when the list doesn't currently have the input focus
   */
  public Color getInactiveSelectionForeground()
  {
    return (Color) getClientProperty(INACTIVE_SELECTION_FOREGROUND_PROP);
  }
  /**
   * Sets the color to use for the text of selected cells in the list
   * when the list doesn't currently have the input focus
   */
   public void setInactiveSelectionForeground(Color c)
  {
    putClientProperty(INACTIVE_SELECTION_FOREGROUND_PROP, c);
    return;
  }
  /**
   * Sets the data model
   */
   public void setModel(ListModel model)
   {
     ListModel	oldModel = getModel();

     super.setModel(model);

     // Marks the layout stale so that the size bounds, which follow the preferred size, are
     // recomputed for the new model's contents.
     invalidate();
     revalidate();
     return;
   }


  /**
   * Unless a minimum was set explicitly, the list cannot shrink below its preferred size.
   */
  public Dimension  getMinimumSize()
  {
    if (isMinimumSizeSet())
      return super.getMinimumSize();
    return getPreferredSize();
  }

  public Dimension  getMaximumSize()
  {
    if (isMaximumSizeSet())
      return super.getMaximumSize();

    // Starts from the inherited maximum so the height limit is kept and only the width is pinned
    // to the preferred width.
    Dimension   retVal = super.getMaximumSize();

    /* Our width must not grow */
    retVal.width = getPreferredSize().width;
    return retVal;
  }

  protected void  configureStyle()
  {
  try {
      MOStyleManager   sMgr = MOStyleManager.sharedStyleManager();
      MOStyleInterface style = sMgr.getStyleForPath("list.control.jlist.historyentry");
      style.addComponent(this);
    } catch (MOStyleException se)
    {
      se.printStackTrace();
    }
    // Cleared after the style is applied, so no border survives whatever the style set.
    setBorder(null);

  }

  private ListCellRenderer _cellEditor;
  private MOUIRealm _realm;
}
