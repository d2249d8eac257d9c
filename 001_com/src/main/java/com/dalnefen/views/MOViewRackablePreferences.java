package com.dalnefen.views;

import com.dalnefen.app.MOComponentPreferences;

import java.awt.Component;
import java.awt.Dimension;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

/**
 * MOViewRackablePreferences represents the preferences for a MOViewRackable
 * component. This object is automatically created and maintained by MOViewRack
 * so that the state preferences for the component are restored and saved
 * accordingly.
 */
public class MOViewRackablePreferences extends MOComponentPreferences
{
  /**
   * Public instance constants
   */
  /**
   * The collapsed preferences key.
   */
  public static final String COLLAPSED_KEY = "collapsed";

  /**
   * Public instance method declarations
   */
  /**
   * Return the component associated with this set of preferences.
   * 
   * @return the component.
   */
  public Component component()
  {
    return _component;
  }

  /**
   * Returns the view rack preferences maanger for the associated component.
   * 
   * @return the preferences associated with the component.
   */
  public MOViewRackPreferencesManager viewRackPreferencesManager()
  {
    return _prefsMgr;
  }

  /**
   * Returns the view rack for the associated component.
   * 
   * @return the view rack containing the component.
   */
  public MOViewRack viewRack()
  {
    return viewRackPreferencesManager().viewRack();
  }

  /**
   * Returns the view rack preferences for the associated component.
   * 
   * @return the view rack preferences info.
   */
  public Preferences viewRackPreferences()
  {
    return viewRackPreferencesManager().preferences();
  }

  /**
   * Returns the comppnent's view rackable object.
   * 
   * @return MOViewRackableInterface of the component.
   */
  public MOViewRackableInterface constraints()
  {
    return viewRack().constraintsForComponent(component());
  }

  /**
   * Returns true if the component is collapsed.
   * 
   * @return true, if the component is collapsed.
   */
  public boolean isCollapsed()
  {
    // With no preferences node, reports expanded rather than failing.
    boolean retVal = false;

    Preferences prefs = preferences();

    if (prefs != null)
    {
      // The stored value wins; an absent key falls back to false.
      retVal = prefs.getBoolean(COLLAPSED_KEY, retVal);
    }

    return retVal;
  }

  /**
   * Sets the collapsed state of the component.
   * 
   * @param flag new state.
   */
  public void setCollapsed(boolean flag)
  {
    Preferences prefs = preferences();

    // Without a named component there is no node, so the state is silently not stored.
    if (prefs != null)
    {
      prefs.putBoolean(COLLAPSED_KEY, flag);
    }
  }

  /**
   * Restore the preferred state of the component, from the last saved status.
   */
  public void restoreState()
  {
    Preferences prefs = preferences();

    if (prefs != null)
    {
      Component comp = component();
      MOViewRack viewRack = viewRack();
      // May be null when no size was saved; each use below checks for it.
      Dimension prefSize = getPreferredSize();
      MOViewRackableInterface constraints = constraints();

      if (JComponent.class.isInstance(comp))
      {
        JComponent jcomp = (JComponent) comp;

        if (prefSize != null)
        {
          jcomp.setPreferredSize(prefSize);
        }
      }

      boolean collapsedFlag = isCollapsed();

      // A collapsed component keeps its collapsed size on screen; the saved size is only applied
      // when it is shown expanded.
      if (prefSize != null && !collapsedFlag)
      {
        comp.setSize(prefSize);
      }

      // Dereferenced without a null check, so the rack must already hold constraints for this
      // component.
      constraints.setCollapsed(collapsedFlag);

      // The adapter remembers the size to return to on expand, so a restored collapsed component
      // reopens at its saved size.
      if (prefSize != null
        && MOViewRackableAdapter.class.isInstance(constraints))
      {
        ((MOViewRackableAdapter) constraints).setUncollapsedSize(prefSize);
      }

      // Invalidate then revalidate so the rack lays out again with the restored sizes and
      // collapsed state.
      viewRack.invalidate();
      viewRack.revalidate();
    }
  }

  /**
   * Save the components state using the appropriate preferences specified.
   */
  public void saveState()
  {
    Preferences prefs = preferences();

    if (prefs != null)
    {
      MOViewRack viewRack = viewRack();
      Component comp = component();

      // While collapsed the on-screen size is the collapsed one, so the size to keep comes from
      // the constraints instead.
      if (viewRack.isCollapsed(comp))
      {
        setCollapsed(true);

        MOViewRackableInterface constraints = constraints();

        if (constraints != null)
        {
          setPreferredSize(constraints.uncollapsedSize());
        }
      }
      else
      {
        setCollapsed(false);
        // Expanded components record their current size as the size to restore.
        setPreferredSize(comp.getSize());
      }
    }
  }

  /**
   * Called to locate the corresponding preferences for the associated
   * component.
   * 
   * @return the corresponding basic preferences object for the component.
   */
  public Preferences preferences()
  {
    // The node is looked up once and cached through setPreferences, so later calls reuse it.
    Preferences retVal = super.preferences();

    if (retVal == null)
    {
      String name = component().getName();

      // Unnamed components get no node and this returns null, which disables restore and save.
      if (name != null)
      {
        // Each component's node is a child of the rack's node named after the component, so two
        // components with the same name share state.
        retVal = viewRackPreferences().node(name);
        setPreferences(retVal);
      }
    }

    return retVal;
  }

  /**
   * Returns a hashcode for the this object.
   * 
   * @return an int, the hash code for this object.
   */
  public int hashCode()
  {
    // Consistent with equals, since equal objects have equal components.
    return component().hashCode();
  }

  /**
   * To determine equality to another MOViewRackablePreferences object.
   * Equivalence is based on whether or not the associated components and
   * view rack preferences managers are equal.
   * 
   * @param other the other MOViewRackablePreferences to compare with.
   * @return true, if the equal.
   */
  public boolean equals(Object other)
  {
    boolean retVal = this == other;

    if (!retVal && MOViewRackablePreferences.class.isInstance(other))
    {
      MOViewRackablePreferences o = (MOViewRackablePreferences) other;
      retVal = component().equals(o.component())
        && viewRackPreferencesManager().equals(o.viewRackPreferencesManager());
    }

    return retVal;
  }

  /**
   * Private instance variable declarations
   */
  private Component _component;
  private MOViewRackPreferencesManager _prefsMgr;

  /**
   * Private instance method declarations
   */

  /**
   * Instantiates view rackable preferences.
   */
  public MOViewRackablePreferences(Component comp,
    MOViewRackPreferencesManager pm)
  {
    _init(comp, pm);
  }

  private void _init(Component comp, MOViewRackPreferencesManager pm)
  {
    _component = comp;
    _prefsMgr = pm;
  }

}
