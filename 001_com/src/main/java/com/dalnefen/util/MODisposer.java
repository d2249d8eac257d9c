package com.dalnefen.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * MODisposer handles disposing of objects which might otherwise leak.
 * Basic operation involves registering a Runnable object which will dispose the target object.
 */
public class MODisposer {
    /** Returns the shared public disposer. */
    public static synchronized MODisposer sharedDisposer() {
	// Created lazily on first use; the method is synchronized so only one shared thread is
	// started.
	if (_sharedDisposer == null) {
	    _sharedDisposer = new MODisposer("Shared Disposer");
	}
	return _sharedDisposer;
    }

    /** Creates a new MODisposer with the given thread name. */
    public MODisposer(String aName) {
	_init(aName);
    }

    /** Registers the provided Runnable object to dispose the given object when or if it is garbage collected. */
    public void registerDisposalTask(Object objectToDispose, Runnable task) {
	_disposerTask.addDisposalTaskForObject(task, objectToDispose);
    }

    private static MODisposer _sharedDisposer;

    private static class _DisposerTask extends MORunnable {
	public _DisposerTask() { super(); }

	/** Adds the given Runnable object as a disposal task to be executed upon garbage collection of the given object. */
	public void addDisposalTaskForObject(Runnable task, Object objectToDispose) {
	    // keep the reference reachable until it has been enqueued
	    _pendingReferences.add(new _DisposerReference(objectToDispose, task, _referenceQueue));
	}

	/** Removes the top-most reference on the queue, executing its disposal task, if any. */
	public void performDisposals() throws InterruptedException {
	    _DisposerReference ref = (_DisposerReference)_referenceQueue.remove();
	    if (ref != null) {
		// Dropping the reference from the pending set lets the reference object itself be
		// collected after its task runs.
		_pendingReferences.remove(ref);
		ref.dispose();
	    }
	}

	public void run() {
	    while (isRunning()) {
		try {
		    performDisposals();
		}
		catch (Throwable t) {
		    t.printStackTrace();
		    // An interrupt ends the loop; any other failure in a task is printed and the thread
		    // keeps serving the queue.
		    if (t instanceof InterruptedException) {
			break;
		    }
		}
	    }
	    stop();
	}

	private static class _DisposerReference extends WeakReference 
	{
	    public _DisposerReference(Object objectToDispose, Runnable task, ReferenceQueue queue) {
		// The task must not hold a strong reference to the target, or the target never becomes
		// weakly reachable and the task never runs.
		super(objectToDispose, queue);
		_disposalTask = task;
	    }

	    public void dispose() {
		if (_disposalTask != null) {
		    _disposalTask.run();
		}
		// Clearing the task makes a second dispose call do nothing.
		_disposalTask = null;
	    }

	    private Runnable _disposalTask;
	}

	private ReferenceQueue _referenceQueue = new ReferenceQueue();
	private Set _pendingReferences = Collections.synchronizedSet(new HashSet());
    }

    private void _init(String name) {
	_disposerTask = new _DisposerTask();
	Thread t = new Thread(_disposerTask, name);
	// Daemon and lowest priority so the disposer never keeps the VM alive or competes with work
	// threads.
	t.setDaemon(true);
	t.setPriority(Thread.MIN_PRIORITY);
	t.start();
    }

    private _DisposerTask _disposerTask;
}
