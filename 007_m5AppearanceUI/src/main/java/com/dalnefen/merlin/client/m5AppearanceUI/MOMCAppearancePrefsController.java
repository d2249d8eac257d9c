package com.dalnefen.merlin.client.m5AppearanceUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesController;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

/**
 * MOMCAppearancePrefsController controls the user appearance preferences.
 * In particular, these preferences are expected to focus on graphical
 * elements used to define themes, styles, and fonts in the user interface.
 **/
public class MOMCAppearancePrefsController
  extends MOMCApplyCancelOkPreferencesController
{
  // Private Fields:
  /////////
  private MOMCAppearancePrefsState _state;

  // Constructors:
  ////////////
  public MOMCAppearancePrefsController(
    MOUIRealm realm, MOMCConnectionInterface connection,
    MOMCAppearancePrefsState state)
  {
    // Stores the shared state, which every pane this controller creates will edit.
    super(realm, connection);
    _init(state);
  }

  // Public Instance Methods:
  ////////////
  // Coordination:

  public MOMCApplyCancelOkPreferencesPane createPreferencesPane()
  { return new MOMCAppearancePrefsPane(uiRealm(), _state); }

  // Private Instance Methods:
  ////////////
  private void _init(MOMCAppearancePrefsState state)
  {
    _state = state;
  }
}
