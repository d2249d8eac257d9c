package com.dalnefen.app.host;

import com.dalnefen.app.MOFileChooserInterface;
import com.dalnefen.app.MOHostColorProfileInterface;
import com.dalnefen.app.MOUIRealm;

import java.awt.event.InputEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *  MOMacintoshHostContext
 *
 *  Description:
 *    Configures/manages the Macintosh operating system environment.
 */
public class MOMacintoshHostContext extends MOGenericHostContext {


  public MOMacintoshHostContext() {
    super();
    _init();
  }


  // Accessor methods
  public String osName() {
    return "Mac OS";
  }


  public String osShortName() {
    return "mac";
  }


  /**
   * The integration layer receives the realm before the stored realm is updated.
   */
  public void setApplicationRealm(MOUIRealm appRealm) {
    configureMacIntegration(appRealm);
    super.setApplicationRealm(appRealm);
  }


  public int defaultAcceleratorKeyMask() {
    // The Command key.
    return InputEvent.META_DOWN_MASK;
  }


  public boolean shouldDisplayApplicationNameInWindowTitle() {
    return false;
  }


  public MOFileChooserInterface createFileChooser() {
    MOFileChooserInterface retVal = new MOFileDialogManager();
    return retVal;
  }


  // Methods overridden from MOGenericHostContext
  public String lookAndFeelName() {
    // The look and feel can be overridden with this system property; otherwise Aqua is used.
    String lafName = System.getProperty(LOOK_AND_FEEL_PROPERTY_NAME, null);

    if (lafName != null) {
      return lafName;
    } else {
      return "apple.laf.AquaLookAndFeel";
    }
  }


  // Protected methods
  protected void configureMacIntegration(MOUIRealm appRealm) {

    // Attempt to get MOMacIntegration class, supplying realm to the integration.
    try {

      // Get MOMacIntegration class via Class.forName().
      Class macIntegrationClass
        = Class.forName("com.dalnefen.app.mac.MOMacIntegration");

      /**
       *  Instantiate integration class IF IT HAS NOT YET BEEN INSTANTIATED;
       *  iterating through this method will result in single-instantiation of 
       *  the integration class.
       **/
      if (_macIntegration == null) {
        // _macIntegration is static, so one instance is shared by all contexts.
        _macIntegration = macIntegrationClass.newInstance();
      }

      // Argument types of the setApplicationRealm method.
      Class[] argClasses
        = new Class[] { MOUIRealm.class };

      /**
       *  Obtain a reference to a method that takes a single argument.
       *  Said method defines how to assign a new application realm 
       *  to the application through the Macintosh integration layer.
       **/
      Method setAppMethod = macIntegrationClass.getMethod(
        "setApplicationRealm", argClasses);
      Object[] args = new Object[] { appRealm };

      /**
       *  With the reference to the method, invoke the operation on the 
       *  integration instance.
       **/
      setAppMethod.invoke(_macIntegration, args);
    } catch (InvocationTargetException ite) {
      ite.printStackTrace();
    } catch (IllegalArgumentException iarge) {
      iarge.printStackTrace();
    } catch (InstantiationException ie) { 
      ie.printStackTrace();
    } catch (IllegalAccessException iae) {
      iae.printStackTrace();
    } catch (ClassNotFoundException cnfe) {
      cnfe.printStackTrace();
    } catch (NoSuchMethodException nsme) {
      nsme.printStackTrace();
    } catch (SecurityException se) {
      se.printStackTrace();
    }
  }


  /**
   * Called from the superclass constructor, before the color profile is created and while the look
   * and feel is still unloaded, so these properties apply when AWT starts.
   */
  protected void setSystemProperties() {

    // Make sure the resize grow box does not appear on the bottom right of windows.
    final String SHOW_GROW_BOX_KEY = "apple.awt.showGrowBox";

    System.setProperty(SHOW_GROW_BOX_KEY, "false");

    // Turn on text antialiasing.
    final String TEXT_ANTIALIAS_KEY = "apple.awt.textantialiasing";
    final String ANTIALIAS_FLAG = "on";

    System.setProperty(TEXT_ANTIALIAS_KEY, ANTIALIAS_FLAG);

    /**
     *  Show the application menu bar in the screen menu bar instead of
     *  inside the window.
     **/
    final String SCREEN_MENU_BAR_KEY = "apple.laf.useScreenMenuBar";
    final String USE_AS_SCREEN_MENUBAR = "true"; 

    System.setProperty(SCREEN_MENU_BAR_KEY, USE_AS_SCREEN_MENUBAR);

    // Use Quartz rendering unless it has already been configured.
    final String USE_QUARTZ_KEY = "apple.awt.graphics.UseQuartz";

    // A Quartz setting that is already present is kept.
    if (System.getProperty(USE_QUARTZ_KEY, null) == null) {
      System.setProperty(USE_QUARTZ_KEY, "true");
    }
  }


  protected MOHostColorProfileInterface createColorProfile() {
    return new MOMacintoshHostColorProfile();
  }


  private void _init() {}


  public static final String LOOK_AND_FEEL_PROPERTY_NAME
    = "com.dalnefen.merlin.client.laf.name";
  private static Object _macIntegration = null;
}
