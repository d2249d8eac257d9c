/*
 * Holds the server target output tasks given at construction, alongside the UI realm passed to the
 * superclass. The same array is returned each time, without copying.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.outputui.MOMCServerTargetOutputTask;

public class MOMCProductionOutputContext
  extends MOUIRealmOwner
  implements MOMCProductionOutputContextInterface
{
  private MOMCServerTargetOutputTask[] _outputTasks;
  
  public MOMCProductionOutputContext(MOUIRealm uiRealm, MOMCServerTargetOutputTask[] tasks)
  {
    super(uiRealm);
    _outputTasks = tasks;
  }
  
  public MOMCServerTargetOutputTask[] getAllOutputTasks()
  {
    return _outputTasks;
  }
}
