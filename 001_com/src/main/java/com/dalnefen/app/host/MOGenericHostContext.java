/*
 * Sets up Swing for a host with no platform-specific behavior. Construction sets the look-and-feel
 * property if it is unset, calls the setSystemProperties hook, creates the color profile and
 * switches popups to heavyweight windows. Subclasses change behavior by overriding the OS names,
 * lookAndFeelName, the hooks and createFileChooser.
 */
package com.dalnefen.app.host;

import com.dalnefen.app.MOFileChooserInterface;
import com.dalnefen.app.MOHostColorProfileInterface;
import com.dalnefen.app.MOHostContextInterface;
import com.dalnefen.app.MOUIRealm;

import java.awt.event.InputEvent;

import javax.swing.JPopupMenu;

/**
 *  MOGenericHostContext
 *
 *  Description:
 *    Configures/manages the 'generic' operating system environment.
 */
public class MOGenericHostContext implements MOHostContextInterface {


  public  MOGenericHostContext() {
    super();
    _init();
  }


  // Accessor methods
  public String osName() {
    return "generic";
  }


  public String osShortName() {
    return "";
  }

  
  public MOUIRealm applicationRealm() {
    return this._appRealm;
  }


  public void setApplicationRealm(MOUIRealm appRealm) {
    this._appRealm = appRealm;
  }

  
  public MOHostColorProfileInterface colorProfile() {
    return this._colorProfile;
  }
  

  public int defaultAcceleratorKeyMask() {
    return InputEvent.CTRL_DOWN_MASK;
  }


  public boolean shouldDisplayApplicationNameInWindowTitle() {
    return true;
  }


  /**
   * Returns a new Swing-based chooser on every call.
   */
  public MOFileChooserInterface createFileChooser() {
    MOFileChooserInterface retVal = new MOJFileChooser();
    return retVal;
  }
  

  public String lookAndFeelName() {
    return "javax.swing.plaf.metal.MetalLookAndFeel";
  }


  // Protected methods
  protected MOHostColorProfileInterface createColorProfile() {
    return new MOGenericHostColorProfile();
  }


  protected void setLookAndFeel(String lafName) {
    if (lafName != null) {
      // swing.defaultlaf is read when UIManager first loads its look and feel, so this takes
      // effect only if UIManager has not been used yet.
      System.setProperty("swing.defaultlaf", lafName);
    }
  }
  
  
  protected void setSystemProperties() {}


  /**
   * The look-and-feel property is set before the color profile is created because the profile
   * reads UIManager defaults, which fixes the look and feel in use. Because this runs in the
   * constructor, subclass overrides of the hooks execute before the subclass's fields are
   * initialized.
   */
  private void _init() {
    // Configure Swing look and feel.
    if (System.getProperty("swing.defaultlaf") == null) {
      // An existing swing.defaultlaf setting is left untouched.
      setLookAndFeel( lookAndFeelName() );
    }

    // Set system properties.
    this.setSystemProperties();

    // Create color profile.
    this._colorProfile = this.createColorProfile();

    // Set popup settings.
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
  }


  private MOUIRealm _appRealm;
  private MOHostColorProfileInterface _colorProfile;
}
