package com.dalnefen.views;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JComponent;

/**
 * MOViewUtilities is a collection of static utility methods used in the
 * classes located in the "com.dalnefen.views" package.
 */
public class MOViewUtilities
{
  /**
   * Static method declarations
   */
  /**
   * Converts a named system property to a Color.
   * 
   * @param property the name of the system property.
   * @param defaultColor the default Color to return if the system property
   * does not exist.
   * @return the corresponding Color.
   */
  public static Color colorFromSystemProperty(String property,
    Color defaultColor)
  {
    Color retVal = defaultColor;

    try
    {
      // An unset property keeps the default; a malformed one is reported and also keeps the
      // default.
      String value = System.getProperty(property);

      if (value != null)
      {
        // Color.decode takes forms such as "0xFF0000", "#FF0000" or a decimal integer.
        retVal = Color.decode(value);
      }
    }
    catch (NumberFormatException nfe)
    {
      nfe.printStackTrace();
    }

    return retVal;
  }

  /**
   * Forces the specified components to have the same preferred dimensions.
   * 
   * @param comps a list of components to equalize preferred size.
   */
  public static void equalizeComponentPreferredSize(JComponent[] comps)
  {
    // Null or empty input leaves everything unchanged.
    if (comps == null || comps.length == 0)
    {
      return;
    }

    Dimension largest = null;

    for (int i = 0; i < comps.length; i++)
    {
      JComponent comp = comps[i];
      Dimension prefSize = comp.getPreferredSize();

      // Takes the widest width and tallest height separately; widths 80 and 120 with heights 30
      // and 20 give 120 by 30.
      if (largest == null || prefSize.width > largest.width)
      {
        if (largest == null)
        {
          // This Dimension is the first component's own preferred size, later widened in place,
          // and every component ends up sharing it.
          largest = prefSize;
        }
        else
        {
          largest.width = prefSize.width;
        }
      }

      if (prefSize.height > largest.height)
      {
        largest.height = prefSize.height;
      }
    }

    // A zero width or height means no size is applied.
    if (largest != null && largest.width > 0 && largest.height > 0)
    {
      for (int i = 0; i < comps.length; i++)
      {
        JComponent comp = comps[i];
        comp.setPreferredSize(largest);
      }
    }
  }

  /**
   * Converts a named system property to a Font.
   * 
   * @param property the name of the system property.
   * @param defaultFont the default Font to return if the system property
   * does not exist.
   * @return the corresponding Font.
   */
  public static Font fontFromSystemProperty(String property, Font defaultFont)
  {
    Font retVal = defaultFont;
    // Font.decode reads forms such as "Dialog-BOLD-12"; an unset property keeps the default.
    String value = System.getProperty(property);

    if (value != null)
    {
      retVal = Font.decode(value);
    }

    return retVal;
  }

  /**
   * Returns the component with the specified name that lives in the given
   * container.
   * 
   * @param container the container to search for the given component.
   * @param name the name of the component to find.
   * @return the corresponding component for the given name.
   */
  public static Component getComponentWithName(Container container, String name)
  {
    Component retVal = null;

    // Only direct children are searched and the first match is returned; null when none matches.
    for (int i = 0, compCount = container.getComponentCount(); retVal == null
      && i < compCount; i++)
    {
      Component comp = container.getComponent(i);

      // A null name throws here.
      if (name.equals(comp.getName()))
      {
        retVal = comp;
      }
    }

    return retVal;
  }

  /**
   * Translates a point in the given coordinates system to a new point in
   * another coordinates system.
   * 
   * @param point the point in the source coordinate environment.
   * @param from the component containing the source coordinate system.
   * @param to the component containing the destination coordinate system.
   * @return the corresponding point in the destination coordinate system.
   */
  public static Point convertPointFromTo(Point point, Component from,
    Component to)
  {
    Point retVal = new Point(point);

    // The same component, or both null, means the point needs no change.
    if (from != to)
    {
      Point fromBase = null;
      Point toBase = null;

      if (from != null)
      {
        fromBase = from.getLocation();
      }

      if (to != null)
      {
        toBase = to.getLocation();
      }

      // Each component's location is added to its ancestors' locations, so both origins are in the
      // coordinates of the shared root.
      Point fromOrg = _getLocationInRootContainer(fromBase, from);
      Point toOrg = _getLocationInRootContainer(toBase, to);

      // Example: from origin 10,20, to origin 5,5 and point 1,1 give 6,16.
      retVal.x = fromOrg.x - toOrg.x + point.x;
      retVal.y = fromOrg.y - toOrg.y + point.y;
    }

    return retVal;
  }

  /**
   * Returns the specified point in the given coordinate system in the
   * coordinate system of the absolute root container.
   * 
   * @param point the point relative to the given component, or null to
   * indicate that the point should be the origination point of the given
   * component.
   * @param fromComp the given component for the given point.
   * @return the specified point in the coordinate system of the root
   * container.
   */
  private static Point _getLocationInRootContainer(Point point, Component fromComp)
  {
    // The locations of all parents are added up, stopping once a Window's own location has been
    // added.
    Point retVal;

    if (point != null)
    {
      retVal = new Point(point);
    }
    else
    {
      retVal = new Point(0, 0);
    }

    while (fromComp != null)
    {
      fromComp = fromComp.getParent();

      if (fromComp != null)
      {
        Point p = fromComp.getLocation();

        retVal.x += p.x;
        retVal.y += p.y;

        if (Window.class.isInstance(fromComp))
        {
          fromComp = null;
        }
      }
    }

    return retVal;
  }

}
