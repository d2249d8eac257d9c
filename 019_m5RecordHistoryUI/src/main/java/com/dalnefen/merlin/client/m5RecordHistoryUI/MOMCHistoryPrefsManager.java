/*
 * Lazily builds and caches a chain of three per-realm objects for record history. The first is the
 * metadata config manager, the second is the history config manager made from it and the
 * connection, and the third is the batch-publish parameter-set controller made from the history
 * config manager. Each getter builds its link from the previous one on first use. Replacing the
 * metadata config manager drops the two dependent links, so the next access rebuilds them from the
 * new one.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataPrefsManager;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

public class MOMCHistoryPrefsManager
   extends MOUIRealmOwner
{
   // +++++
   // +++++ CONSTRUCTORS
   // +++++

   public MOMCHistoryPrefsManager(MOUIRealm            uiRealm,
                                  MOMCConnectionInterface connection)
   {
      super(uiRealm);
      _init(connection);
   }

   // +++++
   // +++++ ACCESSING
   // +++++

   public MOMCConnectionInterface connection() {
      return _connection;
   }

   public MOMCMetadataConfigManager getArch1MetadataConfigManager() {
      if (_arch1ConfigMgr == null) {
         // A null field means the manager was never loaded or was cleared through the setter;
         // either way the realm's manager is fetched again here.
         _arch1ConfigMgr = MOMCMetadataPrefsManager.getMetadataConfigManagerForRealm(this.uiRealm());
      }
      return _arch1ConfigMgr;
   }

   public void setArch1MetadataConfigManager(MOMCMetadataConfigManager cfgMgr) {
      // Passing the instance already held changes nothing and keeps the cached dependents. Any
      // other value, including null, clears them so they are not left built on the old manager.
      if (cfgMgr != _arch1ConfigMgr) {
         _arch1ConfigMgr = cfgMgr;
         _picuseConfigMgr = null;
         _psetController = null;
      }
   }

   public MOMCHistoryConfigManager getActiveHistoryConfigManager() {
      if (_picuseConfigMgr == null) {
         // Built from whatever getArch1MetadataConfigManager returns now, so a manager installed
         // through the setter is used instead of the realm default.
         _picuseConfigMgr = new MOMCHistoryConfigManager(this.uiRealm(),
                                                         this.connection(),
                                                         this.getArch1MetadataConfigManager());
      }
      return _picuseConfigMgr;
   }

   public MOMCBatchPublishParameterSetController getHistoryParameterSetController() {
      if (_psetController == null) {
         _psetController = MOMCBatchPublishParameterSetController.getInstanceForRealm(this.uiRealm(),
                                                                                     this.getActiveHistoryConfigManager());
      }
      return _psetController;
   }

   // +++++
   // +++++ PRIVATE METHODS
   // +++++

   private void _init(MOMCConnectionInterface connection) {
      _connection = connection;
   }

   // +++++
   // +++++ FIELDS
   // +++++

   // set by constructor;
   // accessed using accessors
   private MOMCConnectionInterface  _connection;

   // set by public methods;
   // accessed using accessors
   private MOMCMetadataConfigManager    _arch1ConfigMgr;

   // set by public methods;
   // accessed using accessors
   private MOMCHistoryConfigManager      _picuseConfigMgr;

   // set by public methods;
   // accessed using accessors
   private MOMCBatchPublishParameterSetController _psetController;
}
