/*
 * Builds service controller factories for the server's production output targets and registers
 * them with a service registry under one fixed key. During construction it asks the connection's
 * output manager for all remote output targets and keeps only those with a production target
 * class, so a connection failure is thrown from the constructor. registerProductionTargets creates
 * one detail controller factory per kept target, records it in an internal list and hands it to
 * the registry. unregisterProductionTargets removes each recorded factory from both the list and
 * the registry. Subclasses can change the loaded targets, the key or the per-target factory by
 * overriding the protected methods.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerFactoryInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceKeyConstants;
import com.dalnefen.merlin.client.m5Service.MOMCServiceRegistryInterface;
import com.dalnefen.merlin.client.outputui.MOMCReserveObjectController;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCOutputManagerInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MOMCProductionServiceManager extends MOUIRealmOwner implements MOMCServiceKeyConstants {
    public MOMCProductionServiceManager(MOUIRealm uiRealm, MOMCConnectionInterface connection,
                    MOMCServiceRegistryInterface serviceRegistry, MOMCReserveObjectController resCtrl) throws MOMCConnectionException {
        super(uiRealm);
        _init(connection, serviceRegistry, resCtrl);
    }

    public MOMCConnectionInterface connection() {
        return _connection;
    }

    public MOMCServiceRegistryInterface getServiceRegistry() {
        return _serviceRegistry;
    }

    public MOMCReserveObjectController getReserveObjectController() {
        return _reserveController;
    }

    /**
     * Every registration made through registerProductionTargets() uses this key, so overriding it
     * moves all of this manager's factories to another key.
     */
    public String getServiceKey() {
        return "PRODUCTION_OUTPUT_UI";
    }

    /**
     * @return MOMCRemoteOutputTargetInterface[]
     */
    public MOMCRemoteOutputTargetInterface[] getProductionTargets() {
        return this._productionTargets;
    }

    public void registerProductionTargets() {
        // Each call builds new factories, so calling it twice without unregistering leaves two
        // factories per target in both the internal list and the registry.
        registerProductionTargets(getServiceRegistry(), getServiceKey(), getProductionTargets());
    }

    public void unregisterProductionTargets() {
        // A snapshot array is passed because each unregister step removes its factory from
        // _registeredFactories; looping over the live list instead would change it mid-iteration.
        unregisterProductionServiceFactories(getServiceRegistry(),
                        getRegisteredFactories());
    }

    public MOMCServiceControllerFactoryInterface createServiceFactoryForTarget(MOMCRemoteOutputTargetInterface target) {
        // Every factory gets the same reserve object controller, and only the target differs.
        return new MOMCProductionServiceDetailControllerFactory(getReserveObjectController(), target);
    }

    /**
     * @return MOMCServiceControllerFactoryInterface[]
     */
    protected MOMCServiceControllerFactoryInterface[] getRegisteredFactories() {
        // Copies the list into a new array, so callers can iterate the array while factories are
        // removed from the list.
        return (MOMCServiceControllerFactoryInterface[]) _registeredFactories.toArray(new MOMCServiceControllerFactoryInterface[_registeredFactories.size()]);
    }

    protected MOMCRemoteOutputTargetInterface[] loadProductionTargets(MOMCConnectionInterface cnx)
                    throws MOMCConnectionException {
        MOMCOutputManagerInterface om = cnx.outputManager();
        MOMCRemoteOutputTargetInterface[] targets, retval;
        // Targets are read once through the output manager, and that same manager is then asked
        // about each one.
        targets = om.getRemoteOutputTargets();
        List targetList = new ArrayList(targets.length);
        for (int i=0; i < targets.length; i++) {
            MOMCRemoteOutputTargetInterface target = targets[i];
            // A null production target class drops the target. For example, with 5 remote targets
            // of which 2 have a class, the result holds those 2 in server order; with none, the
            // result is an empty array, not null.
            if (om.getProductionTargetClass(target) != null) {
                targetList.add(target);
            }
        }
        retval = (MOMCRemoteOutputTargetInterface[]) targetList.toArray(
                        new MOMCRemoteOutputTargetInterface[targetList.size()]);
        return retval;
    }

    protected void registerProductionTarget(MOMCServiceRegistryInterface registry,
                    String srvKey, MOMCRemoteOutputTargetInterface target) {
        MOMCServiceControllerFactoryInterface factory = createServiceFactoryForTarget(target);
        // The factory is recorded before it is handed to the registry, so
        // unregisterProductionTargets will also try to remove it.
        _registeredFactories.add(factory);
        registry.registerServiceFactory(srvKey, factory);
    }

    protected void registerProductionTargets(MOMCServiceRegistryInterface registry,
                    String serviceKey, MOMCRemoteOutputTargetInterface[] targets) {
        for (int i=0; i < targets.length; i++) {
            registerProductionTarget(registry, serviceKey, targets[i]);
        }
    }

    protected void unregisterProductionServiceFactory(MOMCServiceRegistryInterface registry,
                    MOMCServiceControllerFactoryInterface factory) {
        // List.remove drops the first equal entry and leaves the list unchanged if the factory is
        // absent, but the registry call still runs.
        _registeredFactories.remove(factory);
        registry.unregisterServiceFactory(factory);
    }

    protected void unregisterProductionServiceFactories(MOMCServiceRegistryInterface registry,
                    MOMCServiceControllerFactoryInterface[] factories) {
        for (int i=0; i < factories.length; i++) {
            unregisterProductionServiceFactory(registry, factories[i]);
        }
    }

    private void _init(MOMCConnectionInterface connection, MOMCServiceRegistryInterface serviceRegistry,
                    MOMCReserveObjectController resCtrl) throws MOMCConnectionException {
        this._connection = connection;
        this._reserveController = resCtrl;
        this._serviceRegistry = serviceRegistry;
        // Assigned last, after the other fields are set. This runs from the constructor, so an
        // overriding loadProductionTargets runs before a subclass's own field initializers.
        this._productionTargets = loadProductionTargets(connection);
    }

    /*
     * Instance Variables
     */
    private MOMCConnectionInterface _connection;
    /**
     * Set once at construction. getProductionTargets returns this array itself.
     */
    private MOMCRemoteOutputTargetInterface[] _productionTargets;
    /**
     * Factories registered through this manager, in registration order, used as the source for
     * unregistering.
     */
    private List _registeredFactories = new LinkedList();
    private MOMCReserveObjectController _reserveController;
    private MOMCServiceRegistryInterface _serviceRegistry;

}
