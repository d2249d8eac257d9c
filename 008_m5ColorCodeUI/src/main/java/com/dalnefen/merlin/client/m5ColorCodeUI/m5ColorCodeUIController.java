/*
 * Connects one connection document window to the color-code preferences. On construction it looks
 * up the preferences controller held by the document's color-code preferences pane and creates one
 * only if none is found. It then registers a color-code enhancement and a rights-alert enhancement
 * with the window's thumbnail enhancement manager. A lazily built prefs manager supplies the
 * active config context. That context is pushed into both enhancements and merged into the
 * window's displayed field names. Notification handlers swap in a new context, or refresh the
 * preferences display, when the change targets this document's realm.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.views.MOMCThumbnailEnhancementManager;

import java.util.Map;

public class m5ColorCodeUIController
   extends MOMCWindowBasedController
   implements MOResponderInterface 
{
   public m5ColorCodeUIController(MOMCConnectionDocWindow window) throws Exception
   {
      super(window);
      _init();    
   }
   
   /**
    * Returns the controller cached by setColorCodePreferencesController if there is one. Otherwise
    * it asks the document realm's preferences window for its pane of the color-code pane class and
    * returns that pane's controller, or null when no such pane is present.
    */
   public MOMCColorCodePreferencesController getColorCodePreferencesController()
   {
      if (_prefsController != null) {
         return _prefsController;
      }
      
      MOMCConnectionDocRealm thisDocRealm = 
         MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
      
      MOMCColorCodePreferencesPane prefsPane =
         (MOMCColorCodePreferencesPane)(Object)thisDocRealm.preferencesWindowController().getPreferencesPaneOfClass(
            classForName(
               "com.dalnefen.merlin.client.m5ColorCodeUI.MOMCColorCodePreferencesPane"));
      
      if (prefsPane != null) {
         return prefsPane.getColorCodePreferencesController();
      }
      
      return null;
   }
   
   public MOMCColorCodePrefsManager  getColorCodePrefsManager() 
   { 
      // The field is assigned before setColorCodeConfigContext runs. That call builds both
      // enhancements, whose getters call back into this method and must find the manager already
      // set, or the calls would recurse without end.
      if (_prefsMgr == null) {
         _prefsMgr = new MOMCColorCodePrefsManager(uiRealm(), connection());
         setColorCodeConfigContext(_prefsMgr.getActiveContext());
      }
      return _prefsMgr; 
   }
   
   public MOMCColorCodeThumbnailEnhancement getColorCodeThumbnailEnhancement()
   { 
      if (_colorCodeEnhancement == null) {
         _colorCodeEnhancement = new MOMCColorCodeThumbnailEnhancement();
         _colorCodeEnhancement.setConfigContext(getColorCodePrefsManager().getActiveContext());
      }
      return _colorCodeEnhancement; 
   }

   public MOMCRightsAlertThumbnailEnhancement getRightsAlertThumbnailEnhancement()
   {
      if (_rightsAlertEnhancement == null) {
         // The rights-alert enhancement gets the window's field use descriptor, the same one that
         // setColorCodeConfigContext adds field names to and removes them from.
         _rightsAlertEnhancement = new MOMCRightsAlertThumbnailEnhancement(getFieldUseDescriptor());
         _rightsAlertEnhancement.setConfigContext(getColorCodePrefsManager().getActiveContext());
      }
      return _rightsAlertEnhancement;
   }

   public void colorCodeConfigurationDidChange(MONotification notification)
   {
      // The notification's info map carries the realm the change applies to under "target" and the
      // new context under "object".
      MOUIRealm target = (MOUIRealm)(notification.info().get("target"));

      MOMCConnectionDocRealm thisDocRealm = 
         MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
      // Windows of other documents also receive this notification, so only a target inside this
      // window's document realm switches the context; the repaint then redraws the thumbnails with
      // it.
      if (target.isDescendantOf(thisDocRealm)) {
         Map info = notification.info();
         MOMCColorCodeConfigContext context =
            (MOMCColorCodeConfigContext)info.get("object");
         setColorCodeConfigContext(context);
         connectionDocWindow().repaint();
      }
   }
   
   public void metadataConfigurationDidChange(MONotification notification)
   {
      MOUIRealm target = (MOUIRealm)(notification.info().get("target"));

      MOMCConnectionDocRealm thisDocRealm = 
         MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
      if (target.isDescendantOf(thisDocRealm)) {
         getColorCodePreferencesController().refreshDisplay();
      }
   }
   
   public Object nextResponder() { return _nextResponder; }
   public void setNextResponder(Object responder) { _nextResponder = responder; }
   
   public void terminate()
   {
      // The preferences controller is detached from the preferences window only when
      // isLastRemainingWindowBasedController reports true.
      if (isLastRemainingWindowBasedController()) {
         getColorCodePreferencesController().setPreferencesWindowController(null);
      }
      
      unregisterThumbnailEnhancements();
      
      super.terminate();
   }
   
   protected MOMCColorCodePreferencesController createColorCodePreferencesController()
   {
      MOMCConnectionDocRealm thisDocRealm = 
         MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
      MOMCColorCodePreferencesController result =
         new MOMCColorCodePreferencesController(
            uiRealm(), 
            connection(), 
            thisDocRealm.preferencesWindowController(),
            getColorCodePrefsManager());
      return result;
   }

   protected void registerThumbnailEnhancements()
   {
      MOMCConnectionDocWindow window = connectionDocWindow();
      MOMCThumbnailEnhancementManager eManager =
         window.thumbnailEnhancementManager();
      eManager.addThumbnailEnhancement(getColorCodeThumbnailEnhancement());
      eManager.addThumbnailEnhancement(getRightsAlertThumbnailEnhancement());
   }
   
   protected void setColorCodePreferencesController(MOMCColorCodePreferencesController controller)
   {
      _prefsController = controller;
   }

   protected void setColorCodeConfigContext(MOMCColorCodeConfigContext ctx)
   {
      // Identity comparison makes setting the same context again a no-op, so field names are not
      // added twice.
      if (_colorCodeConfigContext != ctx) {
         // The old context's field names are removed before the new one's are added, so the
         // window's descriptor reflects only the current context. Passing null just removes them.
         if (_colorCodeConfigContext != null) {
            getFieldUseDescriptor().removeDisplayedFieldNames(
               _colorCodeConfigContext.getFieldUseDescriptor());
         }
         _colorCodeConfigContext = ctx;
         if (ctx != null) {
            getFieldUseDescriptor().addDisplayedFieldNames(
               ctx.getFieldUseDescriptor());
         }
         // Both enhancements get the new context, including null, only when the context actually
         // changed.
         updateThumbnailEnhancementContext(ctx);
      }
   }

   protected void unregisterThumbnailEnhancements()
   {
      MOMCConnectionDocWindow window = connectionDocWindow();
      MOMCThumbnailEnhancementManager eManager =
         window.thumbnailEnhancementManager();
      // The getters create an enhancement if it is missing, so removal always passes a non-null
      // object.
      eManager.removeThumbnailEnhancement(getColorCodeThumbnailEnhancement());
      eManager.removeThumbnailEnhancement(getRightsAlertThumbnailEnhancement());
   }


   protected void updateThumbnailEnhancementContext(
      MOMCColorCodeConfigContext context)
   {
      getColorCodeThumbnailEnhancement().setConfigContext(context);
      getRightsAlertThumbnailEnhancement().setConfigContext(context);
   }

   private void _init()
   {
      // Creating the preferences controller builds the prefs manager, which sets the initial
      // context. Registration follows, so both enhancements already carry that context when added.
      if (getColorCodePreferencesController() == null) {
         setColorCodePreferencesController(createColorCodePreferencesController());
      }
      
      registerThumbnailEnhancements();
   }
   
   private Object _nextResponder;
   private MOMCColorCodePrefsManager _prefsMgr;
   private MOMCColorCodePreferencesController _prefsController;
   private MOMCColorCodeThumbnailEnhancement _colorCodeEnhancement;
   private MOMCColorCodeConfigContext _colorCodeConfigContext;
   private MOMCRightsAlertThumbnailEnhancement _rightsAlertEnhancement;
   
   // {{{ Class lookup
   static private Class classForName(String s)
   {
      try {
         // The checked ClassNotFoundException is rethrown as a NoClassDefFoundError with the
         // original as its cause, so callers need no try block.
         return Class.forName(s);
      }
      catch (ClassNotFoundException ex) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
      }
   }
   // }}}

} // public class m5ColorCodeUIController
