package com.dalnefen.app;

import com.dalnefen.util.MOLogger;
import com.dalnefen.util.MOThreadPool;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * A background thread task to enable/validate/disable
 * menu items. Validation is scheduled on a
 * menu item by menu item basis and each item is
 * validated on the AWT event thread.
 */
class MOBackgroundMenuItemValidator
	{
	/**
	 * Runs on a pool thread, feeding queued menu items one at a time to the AWT event thread. It
	 * ends when the queue is found empty, then removes itself from the shared map so the next
	 * validateMenuBar call creates a new task.
	 */
	private class _BackgroundValidatorTask implements Runnable
		{
		private class _AWTValidationTask implements Runnable
			{
			/**
			 * Validation is performed on this menu component
			 */
			public Component validateItem;

			public _AWTValidationTask()
				{
				}

			/**
			 * Runs the validation algorithm on the {@link #validateItem}
			 * object. This method runs on the AWT event thread
			 */

			public void run()
				{
				_validateMenuComponent(validateItem);
				}

			}

		/**
		 * Each defer() pushes the start time this far past now; at 0 it only resets the start to
		 * the current time.
		 */
		private static final int DEFER_QUANTUM = 0; // ms
		private static final int INTER_ITEM_DELAY = 0;

		/**
		 * Creates a validator for a specific menu bar
		 */

		public _BackgroundValidatorTask(MOJMenuBar mBar)
			{
			_menuBar = mBar;
			// Items are queued before the thread starts, so scheduleMenuBarValidation can skip the
			// work until _didStart is set.
			_doScheduleMenuBarValidation(mBar);
			defer();
			}

		/**
		 * Returns true until the task has finished.
		 */

		public boolean isRunning()
			{
			return _isRunning;
			}

		/**
		 * Re-schedule the validation task, so any currently
		 * scheduled validation will get done after a while.
		 */

		public void defer()
			{
			synchronized (_waitObj)
				{
				_startTime = System.currentTimeMillis() + DEFER_QUANTUM;
				}
			}

		/**
		 * Interrupts the validation task.
		 */

		public void interrupt()
			{
			synchronized(this)
				{
				if (_isRunning && _thread != null)
					{
					_thread.interrupt();
					}
				}
			}

		/**
		 * Schedules all of the validation items on a menu bar
		 * if there is already a validation in progress. Otherwise
		 * this call is a no-op (because the items scheduled at
		 * creation of this task are still pending).
		 * @param mBar menu bar to be scheduled.
		 */

		public void scheduleMenuBarValidation(MOJMenuBar mBar)
			{
			synchronized(this)
				{
				// Before the start wait ends, the items queued by the constructor are still
				// pending, so the bar is not walked again.
				if (!_didStart)
					{
					return;
					}
				_doScheduleMenuBarValidation(mBar);
				}
			}

		/**
		 * Schedules a menu item for validation.
		 * The menuComponent should implement
		 * {@link com.dalnefen.app.MOMenuIntegrationInterface MenuIntegrationInterface}
		 * and be a JMenuItem or it is ignored. Also if it is a JMenu,
		 * the menu items it contains are scheduled as well.
		 * An item already in the queue is not added again.
		 */
		public void scheduleMenuItemValidation(Component menuComponent)
			{
			if ((menuComponent instanceof MOMenuIntegrationInterface) &&
					(menuComponent instanceof JMenuItem))
				{
				synchronized(this)
					{
					// The set blocks duplicates, so an item scheduled twice while waiting is
					// validated once, at its first queue position.
					if (!_validationItemsSet.contains(menuComponent))
						{
						_validationItemsSet.add(menuComponent);
						_validationItemsList.add(menuComponent);
						}
					// Children of a JMenu are queued after the menu itself, so a menu is validated
					// before its items.
					if (menuComponent instanceof JMenu)
						{
						int count = ((JMenu)menuComponent).getMenuComponentCount();
						for (int i=0;i<count;i++)
							{
							scheduleMenuItemValidation(((JMenu)menuComponent).getMenuComponent(i));
							}
						}
					}
				}
			}

		/**
		 * Cancels a scheduled menu item validation. Returns
		 * true if the item was scheduled and has been
		 * canceled. Otherwise the item was not scheduled,
		 * already validated or currently being validated
		 * and false is returned.
		 */

		public boolean cancelMenuItemValidation(Component menuComponent)
			{
			boolean retVal = false;
			synchronized(this)
				{
				if (_validationItemsSet.contains(menuComponent))
					{
					// Reentrant on this task's monitor, since _doCancelMenuItemValidation recurses
					// through cancelMenuItemValidation for submenu children.
					_doCancelMenuItemValidation(menuComponent);
					retVal = true;
					}
				}
			return retVal;
			}

		/**
		 * The main activity loop of the background menu
		 * item validator. It takes the scheduled menu items
		 * and feeds them to the AWT event queue for validation.
		 */

		public void run()
			{
			long startTime, curTime;

			synchronized(this)
				{
				_thread = Thread.currentThread(); // stash current thread to stop it later
				}
			try
				{
			    // 1: wait until first update time...
		        do
		            {
		            // The loop rechecks the start time after each wait, because defer() may have
		            // pushed it later while the thread slept; an early wake simply waits again.
		            synchronized (_waitObj)
		                {
		                startTime = _startTime;
				        curTime = System.currentTimeMillis();
				        long waitTime = (startTime - curTime);
				        if (waitTime > 0)
		                    {
					        _waitObj.wait(waitTime);
		                    }
		                }
		            } while (curTime < startTime);
		        // Set without holding this task's monitor; scheduleMenuBarValidation reads it
		        // while holding that monitor.
		        _didStart = true;

		        // 2. Keep validating as long as we have
		        // menu items to do
				Component validateItem=null;
		        do
		            {
                    // 2.1 Get the next validation item
                    validateItem = _getNextValidationItem();

                    // 2.2 Validate this item
                    if (validateItem != null)
                        {
			            _validateTask.validateItem = validateItem;
                        // invokeAndWait blocks until the item is validated, so the single shared
                        // _validateTask is never used by two items at once.
                        SwingUtilities.invokeAndWait(_validateTask);
			            _validateTask.validateItem = null;
			            }
                } while (_isRunning);
				} catch (Throwable t)
					{
					// An interrupt from terminate() ends the wait or invokeAndWait with
					// InterruptedException, which is caught and printed here.
					t.printStackTrace();
					} finally
						{
		            	_isRunning = false;
						// Runs on every exit path; passes this task so that a newer task for the
						// same bar is not removed.
						removeMenuBarValidator(_menuBar, this);
						}
			}

		private void _doCancelMenuItemValidation(Component menuComponent)
			{
			if ((menuComponent instanceof MOMenuIntegrationInterface) &&
					(menuComponent instanceof JMenuItem))
				{
				// Children are cancelled first, through the public method, so each child is
				// checked for membership before removal.
				if (menuComponent instanceof JMenu)
					{
					int count = ((JMenu)menuComponent).getMenuComponentCount();
					for (int i=0;i<count;i++)
						{
						cancelMenuItemValidation(((JMenu)menuComponent).getMenuComponent(i));
						}
					}

				synchronized (this)
					{
					_validationItemsSet.remove(menuComponent);
					_validationItemsList.remove(menuComponent);
					}
				}
			}

		private void _doScheduleMenuBarValidation(MOJMenuBar mBar)
			{
            int menuCount = mBar.getMenuCount();
            for (int i=0;i<menuCount;i++)
                {
                scheduleMenuItemValidation(mBar.getMenu(i));
                }
			}

		private Component _getNextValidationItem()
			{
			Component retVal = null;
			synchronized(this)
				{
			    int size = _validationItemsList.size();
			    if (size > 0)
				    {
				    // Items leave in FIFO order and leave the set too, so they can be scheduled
				    // again while this one is validated.
				    retVal = (Component)_validationItemsList.get(0);
				    _validationItemsList.remove(0);
				    _validationItemsSet.remove(retVal);
				    } else
				        {
		            	_validationItemsSet.clear();
		            	// Cleared under this task's monitor, so validateMenuBar, which also holds
		            	// it when it checks isRunning, either queues into a live task or starts a
		            	// new one.
		            	_isRunning = false;
 					    }
				}
			return retVal;
			}

		private void _validateMenuComponent(Component nextVal)
			{
			final Component menuItem = nextVal;
			if ((menuItem instanceof JMenuItem) &&
					(menuItem instanceof MOMenuIntegrationInterface))
				{
				if (menuItem instanceof JMenu)
					{
					JMenu menu = (JMenu) menuItem;
					Action action = ((JMenu)menuItem).getAction();
					if (action != null)
					    {
					    long startTime = System.currentTimeMillis();
					    // The class is looked up lazily and cached in a static field; a missing
					    // class is thrown as NoClassDefFoundError.
					    if (responderActionClass == null)
					        {
					        responderActionClass = loadClass("com.dalnefen.app.MOResponderAction");
					        }
					    if (responderActionClass.isInstance(action))
						    {
						    ((MOResponderAction)action).isEnabled(this);
						    }
						    else
							    {
								action.isEnabled();
							    }
						int elapsed = (int) (System.currentTimeMillis() - startTime);
						// Calls that take 25 ms or more are logged, since each one holds up the
						// AWT event thread.
						if (elapsed >= 25)
							{
					        MOLogger.sharedLogger().warning("Long " + elapsed + "ms menu item validation (" +
									menu.getName() + ", " + menu.getText() + ") for: " + action.toString());
							}
					    }
					} else
						{
						((MOMenuIntegrationInterface)menuItem).validateMenuItem();
					    }
				}
			}

		/**
		 * True after validation starts.
		 */
		private boolean _didStart = false;

		/**
		 * Set while the thread is running. Used in communication with the
		 * main thread...
		 */

		private volatile boolean _isRunning = true;

		/**
		 * The menu bar validated by this task
		 */

		private MOJMenuBar _menuBar;

		/**
		 * The earliest time the thread is allowed to start
		 */

		private volatile long _startTime;

		/**
		 * The thread we run on; used to stop it eventually.
		 */

		private Thread _thread;

		/**
		 * The AWT task that gets scheduled to validate an item
		 */
		private _AWTValidationTask _validateTask = new _AWTValidationTask();

		/**
		 * The items waiting to be validated, for quick membership checks.
		 * An item is taken out when it is picked for validation.
		 */
		private Set _validationItemsSet = new LinkedHashSet(32);

		/**
		 * The items waiting to be validated, in scheduling order.
		 */

		private List _validationItemsList = new LinkedList();

		/**
		 * Guards the start time; the thread waits on it until
		 * the start time is reached.
		 */

		private Object _waitObj = new Object();

		}

	/**
	 * We only allow one object of this class, which should
	 * be accessed through this class method.
	 */

	public static synchronized MOBackgroundMenuItemValidator sharedValidator()
		{
		if (_sharedValidator == null)
			{
			_sharedValidator = new MOBackgroundMenuItemValidator();
			}
		return _sharedValidator;
		}


	/**
	 * Validates all of the menu items in a menu bar
	 *
	 * @param mBar Menu bar containing menu items and submenus with
	 * items to validate
	 */

	public void validateMenuBar(MOJMenuBar mBar)
		{
		synchronized (_tasksByMenuBar)
			{
			_BackgroundValidatorTask validator = (_BackgroundValidatorTask) _tasksByMenuBar.get(mBar);
			if (validator != null)
				{
				// Locking the task keeps it from finishing between the isRunning check and the
				// scheduling.
				synchronized (validator)
					{
					if (validator.isRunning())
						{
						validator.scheduleMenuBarValidation(mBar);
						validator.defer(); // delay this a bit...
						} else
							{
							// A task that has drained its queue can't be reused, so a new one
							// replaces it below.
							validator = null;
							}

					}
				}
			if (validator == null)
				{
				validator = new _BackgroundValidatorTask(mBar);
				// Replaces the finished task's entry; when that task later calls
				// removeMenuBarValidator, the identity check leaves this new task in place.
				_tasksByMenuBar.put(mBar, validator);
				MOThreadPool.sharedThreadPool().start(validator);
				}
			}
		}

	/**
	 * Cancels the scheduled validation of a menu item
	 * in the first task that has it queued.
	 */

	public void cancelValidationItem(JMenuItem menuItem)
		{
		synchronized(_tasksByMenuBar)
			{
            Iterator taskIter = _tasksByMenuBar.values().iterator();
            while (taskIter.hasNext())
                {
                _BackgroundValidatorTask validator = (_BackgroundValidatorTask) taskIter.next();
                if (validator.cancelMenuItemValidation(menuItem))
                    {
                    // Only the first task holding the item is asked, since
                    // cancelMenuItemValidation returns false when the item is not queued there.
                    break;
                    }
                }
			}
		}

	/**
	 * Cancels all of the known tasks which perform menu item
	 * enable/disable/validation.
	 */

	public void terminate()
		{
		synchronized(_tasksByMenuBar)
			{
            Iterator taskIter = _tasksByMenuBar.values().iterator();
            while (taskIter.hasNext())
                {
                _BackgroundValidatorTask validator = (_BackgroundValidatorTask) taskIter.next();
                validator.interrupt();
                }
            // Interrupted tasks are dropped from the map now; their later self-removal finds no
            // entry and does nothing.
            _tasksByMenuBar.clear();
			}
		}

	protected MOBackgroundMenuItemValidator()
		{
		_init();
		}

	/**
	 * Removes a menu bar validator from the tasks by menu
	 * bar dictionary. Called by the Background tasks, this does
	 * not need to be called from outside.
	 */

	protected void removeMenuBarValidator(MOJMenuBar mBar, Runnable task)
		{
		synchronized(_tasksByMenuBar)
			{
			Runnable curTask = (Runnable)_tasksByMenuBar.get(mBar);
			// With a null task, whatever task is mapped to the bar is removed.
			if (task == null)
				{
				task = curTask;
				}
			if ((curTask == task) && (curTask != null))
				{
				_tasksByMenuBar.remove(mBar);
				}
			}
		}

	private void _init()
		{
		}

	/**
	 * There is only one object of this class allowed
	 */

	private static MOBackgroundMenuItemValidator _sharedValidator;

	/**
	 * A dictionary of menu bars and their associated
	 * background validation tasks.
	 */
	private Map _tasksByMenuBar = new HashMap(8);

	static Class responderActionClass;

	/**
     * Returns the Class object for the given fully qualified name.
     * A missing class is rethrown as a NoClassDefFoundError.
     *
     * @param className name of the desired Class object.
     */
    static Class loadClass(String className)
        {
        try
            {
            return Class.forName(className);
            } catch (ClassNotFoundException ex1)
                {
                try
                    {
                    // initCause returns Throwable, so the throw is caught at once and passed to
                    // rethrow.
                    throw new NoClassDefFoundError().initCause(ex1);
                    } catch (Throwable ex2)
                    	{
                        throw rethrow(ex2);
                    	}
                }
        }

    /**
     * T is inferred as an unchecked type, so the error is thrown without a throws clause on
     * loadClass.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T
    	{
        throw (T) ex;
    	}
	}
