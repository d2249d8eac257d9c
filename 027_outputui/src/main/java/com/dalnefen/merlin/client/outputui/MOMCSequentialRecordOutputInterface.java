/*
 * Writes a collection of record infos, with an options map, to a given target object.
 */
package com.dalnefen.merlin.client.outputui;

import java.util.Collection;
import java.util.Map;

public interface MOMCSequentialRecordOutputInterface
{
    public void outputRecordSequenceTo(Collection recInfos, Map options, Object target);
}
