/*
 * Creates a new sequential output service controller on each request. Every controller shares the
 * target managers and outputter given to the factory, and gets the realm and window controller
 * passed to createServiceController. The single-manager constructor wraps its manager in a
 * one-element array, so both constructors store the same shape.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerFactoryInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerInterface;

public class MOMCSequentialOutputServiceFactory implements MOMCServiceControllerFactoryInterface
{
    // INSTANCE VARIABLES
    private MOMCSequentialRecordOutputInterface _outputter;
    private MOMCSequentialOutputTargetManagerInterface[] _targetMgrs;


    // CONSTRUCTORS
    public MOMCSequentialOutputServiceFactory(MOMCSequentialOutputTargetManagerInterface targetMgr,
                                              MOMCSequentialRecordOutputInterface outputter)
    {
        super();
        _targetMgrs = new MOMCSequentialOutputTargetManagerInterface[]{targetMgr};
        _outputter = outputter;
        return;
    }


    public MOMCSequentialOutputServiceFactory(MOMCSequentialOutputTargetManagerInterface[] targetMgrs,
                                              MOMCSequentialRecordOutputInterface outputter)
    {
        super();
        // The caller's array is stored, not copied, so changes to it show up in controllers
        // created afterwards.
        _targetMgrs = targetMgrs;
        _outputter = outputter;
        return;
    }


    // SERVICE CONTROLLER FACTORY INTERFACE
    public MOMCServiceControllerInterface createServiceController(MOUIRealm uiRealm, Object winController,
                                                                  MODocWindow docWindow,
                                                                  MOMCFieldUseDescriptorInterface fieldUseDescriptor)
    {
        // winController must be a MOMCDatabaseViewWindowControllerInterface, or the cast throws
        // ClassCastException; docWindow and fieldUseDescriptor are not used.
        return new MOMCSequentialOutputServiceController(uiRealm,
                                                         (MOMCDatabaseViewWindowControllerInterface)winController,
                                                         _targetMgrs, _outputter);
    }
}
