package com.dalnefen.util;

/**
 * This interface represents a task verifier.
* A task verifier is attached to a task runner object; the method contained
* within this interface acts as a gateway mechanism for optionally
 * running a given task.  Prior to running a given task, a task runner will
* consult its task verifier.  If the verifier responds positively, the task
 * will run.  If the verifier responds negatively, the task will not be run.
 *
 * <P>An important note of consideration
* is that the task verifier <B>must</B> respond quickly.  As this interface's
 * encompassing method will typically be called from the primary run thread,
* any delay in the method will result in that much more delay between
 * <B>all</B> tasks.
 */
public interface MOTaskVerificationInterface
{
  public boolean shouldRunTask(Runnable task);
}
