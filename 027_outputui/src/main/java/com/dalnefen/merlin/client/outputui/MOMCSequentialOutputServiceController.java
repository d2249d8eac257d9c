/*
 * Sends a sequence of records to the first output target that one of its target managers reports.
 * outputRecordSequence asks the managers in array order; if none has a target, it returns false
 * and nothing is output. Otherwise the items are turned into fetched-record infos and passed with
 * the options map to the shared outputter, and true is returned. Items that are plain records are
 * converted through a fetched-record cache built on the window controller's connection.
 */
package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCDefaultServiceController;
import com.dalnefen.merlin.client.m5Service.MOMCSequentialExportServiceControllerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MOMCSequentialOutputServiceController
    extends MOMCDefaultServiceController implements MOMCSequentialExportServiceControllerInterface
{
    // INSTANCE VARIABLES
    private MOMCSequentialRecordOutputInterface _outputter;
    private MOMCSequentialOutputTargetManagerInterface[] _targetMgrs;
    private MOUIRealm _uiRealm;
    private MOMCDatabaseViewWindowControllerInterface _winController;


    // CONSTRUCTORS
    public MOMCSequentialOutputServiceController(MOUIRealm uiRealm,
                                                 MOMCDatabaseViewWindowControllerInterface winController,
                                                 MOMCSequentialOutputTargetManagerInterface[] targetMgrs,
                                                 MOMCSequentialRecordOutputInterface outputter)
    {
        super();

        _uiRealm = uiRealm;
        _winController = winController;
        _targetMgrs = targetMgrs;
        _outputter = outputter;
        return;
    }


    // ACCESSORS
    public MOMCSequentialOutputTargetManagerInterface[] getOutputTargetManagers()
    {
        return _targetMgrs;
    }


    public Object getSequentialOutputTarget()
    {
        MOMCSequentialOutputTargetManagerInterface[] mgrs = this.getOutputTargetManagers();
        // Managers are asked in array order and the first non-null target wins, so the order of
        // the array sets precedence.
        for (int i = 0; i < mgrs.length; ++i)
        {
            Object target = mgrs[i].getSequentialOutputTarget();
            if (target != null)
            {
                return target;
            }
        }

        return null;
    }


    // SEQUENTIAL EXPORT SERVICE CONTROLLER INTERFACE
    public boolean outputRecordSequence(Collection recInfos, Map options)
    {
        Object outputTarget = this.getSequentialOutputTarget();
        if (outputTarget != null)
        {
            // Wrapping happens only once a target is known, so no cache or connection work is done
            // when there is nowhere to output.
            recInfos = this.getRecordInfoWrappersForCollection(recInfos);
            _outputter.outputRecordSequenceTo(recInfos, options, outputTarget);
            return true;
        }
        return false;
    }


    // SUPPORT
    protected Collection getRecordInfoWrappersForCollection(Collection recInfos)
    {
        // A null or empty collection is returned as is, so the outputter can receive null.
        if (recInfos == null || recInfos.size() == 0)
        {
            return recInfos;
        }

        MOMCFetchedRecordCache cache = null;
        List infos = new ArrayList(recInfos.size());
        Iterator iter = recInfos.iterator();

        while (iter.hasNext())
        {
            Object rec = iter.next();
            // Items that are already fetched-record infos pass through untouched; anything else
            // must be a MOMCRecordInterface, or the cast throws ClassCastException.
            if ((rec instanceof MOMCFetchedRecordInfo) == false)
            {
                // The cache is created at most once per call, and only if some item needs
                // converting; for input made up only of infos, the window controller's connection
                // is never used.
                if (cache == null)
                {
                    cache = new MOMCFetchedRecordCache(
                                                       _uiRealm,
                                                       _winController.connection());
                }
                rec = cache.infoForRecord((MOMCRecordInterface)rec);
            }
            // The new list keeps the input order, so positions seen downstream match the caller's
            // order.
            infos.add(rec);
        }

        return infos;
    }
}
