/*
 * Reuses the radio-button look for check boxes, changing only the icon images it loads and the key
 * it registers under. createUI lazily creates one instance and hands it to every check box.
 */
package com.dalnefen.views.laf;

import java.net.URL;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class MOShinyCheckBoxUI extends MOShinyRadioButtonUI {

  public static ComponentUI createUI(JComponent c) {
    if (_sharedInstance == null) {
      _sharedInstance = new MOShinyCheckBoxUI();
    }
    return _sharedInstance;
  }

  public static void useAsDefault() {
    MOShinyLafIntegration.registerComponentUI("CheckBoxUI", 
                                              MOShinyCheckBoxUI.class.getName());
  }

  public MOShinyCheckBoxUI() {
    super();
    _init();
  }

  /**
   * Resources resolve relative to MOShinyRadioButtonUI, which sits in this same package.
   */
  protected URL createIconURL() {
    return MOShinyRadioButtonUI.class.getResource("LightCheckIcon.png");
  } // createIconURL

  protected URL createDisabledIconURL() {
    return MOShinyRadioButtonUI.class.getResource("LightCheckIconDisabled.png");    
  }

  private void _init() {
  }

  private static MOShinyButtonUI _sharedInstance;
}
