/*
 * Drives the detail panel for one remote output target: it builds the service panel, tracks the
 * selected record and sends output requests for it through a background task runner. Construction
 * sets the target, which derives a production data config manager from the target's production
 * class, then builds the fields controller that depends on that manager. Selecting a record chains
 * setRecordInfo, setOutputTask and setProductionTaskFieldResources, each tearing down the previous
 * object before installing the new one. Output goes through outputRequested, which waits for the
 * fields controller to report readiness, then commits values, saves the document and queues a task
 * whose result updates the status label and notifies listeners on the Swing event thread.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.app.MODocWindow;
import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerEvent;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerEventMessageConstants;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerListenerInterface;
import com.dalnefen.merlin.client.outputui.MOMCAbstractProductionTargetFieldsPanel;
import com.dalnefen.merlin.client.outputui.MOMCOutputResourcesInterface;
import com.dalnefen.merlin.client.outputui.MOMCReserveObjectController;
import com.dalnefen.merlin.client.outputui.MOMCServerTargetOutputTask;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDateTime;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRemoteOutputTargetInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.util.event.MOEventListenerTracker;

import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class MOMCProductionServiceDetailController extends MOUIRealmOwner
		implements
			MOMCServiceControllerEventMessageConstants,
			MOMCProductionServiceDetailControllerInterface,
			MOMCOutputResourcesInterface

{

	/**
	 * getLastOutputStatusForRecord casts this field's value to Calendar, so the record must hold a
	 * Calendar or null there.
	 */
	public static final String OUTTIMEDAT_FIELD = "outtimedat";
	/**
	 * These texts are passed through the realm's localizer before display.
	 */
	public static final String LAST_OUTPUT_TEXT = "Last output";
	public static final String REQUESTING_OUTPUT_TEXT = "Requesting output...";
	public static final String TODAY_AT_TEXT = "Today at";
	public static final String YESTERDAY_AT_TEXT = "Yesterday at";

	private MOMCDatabaseViewWindowControllerInterface _winController;
	private MODocWindow _docWindow;

	/**
	 * Receives listeners through add/removeServiceControllerListener and dispatches events to them
	 * from fireProcessServiceControllerEvent.
	 */
	private MOEventListenerTracker _eventListenerTracker;

	private MOMCFetchedRecordInfo _recordInfo;

	private MOMCRemoteOutputTargetInterface _serverTarget;

	private MOMCProductionTargetFieldsControllerInterface _fieldsController;

	private MOMCAbstractProductionTargetFieldsPanel _fieldsPanel;
	private MOMCProductionServicePanel _servicePanel;

	private MOMCReserveObjectController _reserveController;

	/**
	 * Output task for _recordInfo; replacing it also replaces _fieldResources.
	 */
	private MOMCServerTargetOutputTask _outputTask;

	private MOMCProductionDataConfigManager _prodDataCfgMgr;

	private MOMCProductionTaskFieldResourcesInterface _fieldResources;

	/**
	 * Created lazily by getTaskRunner; performOutput and updateLastOutputStatus queue their work
	 * here, and those tasks hand UI updates back through SwingUtilities.invokeLater.
	 */
	private MOTaskRunner _taskRunner;

	public MOMCProductionServiceDetailController(MOMCDatabaseViewWindowControllerInterface winController,
	                                             MODocWindow docWindow, MOMCReserveObjectController reserveController,
	                                             MOMCRemoteOutputTargetInterface serverTarget)
	    throws Exception
	{
		// The realm comes from the window controller, so winController must be non-null.
		super(winController.uiRealm());
		_init(winController, docWindow, reserveController, serverTarget);
	}

	public MOMCConnectionDocRealm connectionDocRealm()
	{
		return MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm());
	}

	public MOMCDatabaseViewWindowControllerInterface getWindowController()
	{
		return _winController;
	}

	public MODocWindow getDocWindow()
	{
		return _docWindow;
	}

	public MOMCRemoteOutputTargetInterface getServerTarget()
	{
		return _serverTarget;
	}

	public MOMCProductionTargetFieldsControllerInterface getProductionTargetFieldsController()
	{
		return _fieldsController;
	}

	public void performOutput()
	{
		// commit it to cache
		getProductionTargetFieldsController().commitFieldValuesToCache();
		// The resources commit only after the fields controller has written its values to cache,
		// and the document is saved after both.
		getProductionTaskFieldResources().commitCachedValues();
		this.connectionDocRealm().saveDocument(this);
		MOMCProductionServicePanel servicePanel = getProductionServicePanel();
		// This text stays on the label until _PerformOutputTask replaces it in its finally block;
		// setMessage localizes the already localized string a second time.
		setMessage(servicePanel.getStatusLabel(), uiRealm().localizer().localize(this, REQUESTING_OUTPUT_TEXT));
		// The task captures the output task current at queue time, so a later record change does
		// not redirect this request.
		getTaskRunner().addTask(new _PerformOutputTask(getOutputTask()));
	}

	/**
	 * Output starts only through the readiness callback; notReadyToOutput does nothing here, so a
	 * request made while not ready is dropped without any message.
	 */
	public void outputRequested(Object sender)
	{
		MOMCProductionTargetFieldsControllerInterface.ReadyToOutputCallback outputReadyHandler = 
			new MOMCProductionTargetFieldsControllerInterface.ReadyToOutputCallback() {
			public void readyToOutput(MOMCProductionTargetFieldsControllerInterface controller)
			{
				performOutput();
			}
	
			public void notReadyToOutput(MOMCProductionTargetFieldsControllerInterface controller)
			{
			}
		
		};
		getProductionTargetFieldsController().isReadyToOutput(outputReadyHandler);
	}

	public MOMCConnectionInterface connection()
	{
		return getWindowController().connection();
	}

	public MOMCFetchedRecordCache getRecordCache()
	{
		return getWindowController().fetchedRecordCache();
	}

	public MOMCReserveObjectController getReserveObjectController()
	{
		return _reserveController;
	}

	public JComponent detailView()
	{
		// Returns the panel used for controlling fields and providing output actions.
		return getProductionServicePanel();
	}

	public MOMCFetchedRecordInfo recordInfo()
	{
		return _recordInfo;
	}

	/**
	 * An equal info is a no-op, so no new output task or status refresh happens. A change first
	 * drops the old output task, which also drops its field resources, then builds a task for the
	 * new record and queues a status refresh. Passing null while already null still enters the
	 * block and queues a refresh that blanks the label.
	 */
	public void setRecordInfo(MOMCFetchedRecordInfo info)
	{
		if (_recordInfo == null || !_recordInfo.equals(info))
		{
			// clear the previous one
			if (_recordInfo != null)
			{
				setOutputTask(null);
			}

			_recordInfo = info;
			if (info != null)
			{
				// make a new one
				setOutputTask(createOutputTaskForRecord(info));
				updateLastOutputStatus(info.record());
			}
			else
			{
				updateLastOutputStatus(null);
			}
		}
	}

	/**
	 * Tears down the output task and field resources through setRecordInfo(null); the task runner
	 * and registered listeners are left as they are.
	 */
	public void terminate()
	{
		setRecordInfo(null);
	}

	public void addServiceControllerListener(MOMCServiceControllerListenerInterface listener)
	{
		_eventListenerTracker.addListener(listener);
	}

	public void removeServiceControllerListener(MOMCServiceControllerListenerInterface listener)
	{
		_eventListenerTracker.removeListener(listener);
	}

	/**
	 * The service panel and the fields controller both fetch the panel through this getter, so
	 * they share one instance.
	 */
	public MOMCAbstractProductionTargetFieldsPanel getProductionTargetFieldsPanel()
	{
		if (_fieldsPanel == null)
		{
			_fieldsPanel = new MOMCProductionTargetFieldsPanel();
		}

		return _fieldsPanel;
	}

	/**
	 * On the first call this titles the panel with the target's name, so _serverTarget must
	 * already be set.
	 */
	public MOMCProductionServicePanel getProductionServicePanel()
	{
		if (_servicePanel == null)
		{
			_servicePanel = createProductionServicePanel();
			_servicePanel.getTitleLabel().setText(getServerTarget().getName());
			AbstractButton outputButton = _servicePanel.getOutputButton();
			outputButton.setAction(createOutputActionForButton(outputButton));
		}
		return _servicePanel;
	}

	public MOMCProductionDataConfigManager createProductionDataConfigManagerForClass(String prodClass)
	    throws
	        Exception
	{
		return new MOMCProductionDataConfigManager(uiRealm(), connection(), prodClass);
	}

	protected MOMCProductionServicePanel createProductionServicePanel()
	{
		MOMCProductionServicePanel retVal;

		retVal = new MOMCProductionServicePanel(uiRealm(), getProductionTargetFieldsPanel());
		return retVal;
	}

	protected MOMCProductionTargetFieldsControllerInterface createProductionTargetFieldsController()
	    throws
	        Exception
	{
		return new MOMCProductionTargetFieldsController(uiRealm(), connection(),
		                                                getServerTarget(),
		                                                getProductionDataConfigManager(),
		                                                getProductionTargetFieldsPanel());
	}

	/**
	 * Swing's setAction copies the action's text and icon onto the button, so they are taken from
	 * the button to keep its look while clicks go to outputRequested.
	 */
	protected Action createOutputActionForButton(AbstractButton b)
	{
		return new AbstractAction(b.getText(), b.getIcon()) {
			public void actionPerformed(ActionEvent ae)
			{
				outputRequested(ae.getSource());
			}
		};
	}

	protected MOMCServerTargetOutputTask createOutputTaskForRecord(MOMCFetchedRecordInfo recordInfo)
	{
		return new MOMCServerTargetOutputTask(this, recordInfo, true, getServerTarget());
	}

	/**
	 * Listeners receive a MOMCServiceControllerEvent that names "processServiceControllerEvent" as
	 * the method to call.
	 */
	protected void fireProcessServiceControllerEvent(String messageID, Map messageInfo)
	{
		_eventListenerTracker.dispatchEvent(new MOMCServiceControllerEvent(this,
		                                                                   "processServiceControllerEvent",
		                                                                   messageID,
		                                                                   messageInfo));
	}

	/**
	 * Returns "" when the record has no last output time. Otherwise the text reads "Today at" or
	 * "Yesterday at" with a short time, or gives a short date and time for older dates.
	 */
	protected String getLastOutputStatusForRecord(MOMCRecordInterface record)
	    throws MOMCInvalidFieldException
	{
		String statusMessage = "";

		// If the current record has had an output performed on it in the past,
		// the outtimedat field will not be null.
		Calendar lastOutput = (Calendar)record.valueForField(OUTTIMEDAT_FIELD);
		if (lastOutput != null)
		{
			Calendar now = new MOMCDateTime();
			MOLocalizer l = uiRealm().localizer();

			// First, see if the last output was performed 'today'
			if (now.get(Calendar.YEAR) - lastOutput.get(Calendar.YEAR) == 0
			        && now.get(Calendar.MONTH) - lastOutput.get(Calendar.MONTH) == 0
			        && now.get(Calendar.DAY_OF_MONTH) - lastOutput.get(Calendar.DAY_OF_MONTH) == 0)
			{
				// Short time format of the default locale; only the time is shown because the day
				// is given by the localized word.
				DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
				statusMessage = l.localize(this, LAST_OUTPUT_TEXT) + ": " + l.localize(this,
				                                                                       TODAY_AT_TEXT) + " "
				        + df.format(lastOutput.getTime());
			}
			else
			{
				// If not 'today', see if it was 'yesterday'
				now.setLenient(true); // we need to make DAY_OF_MONTH work for us here
				// Lenient mode lets day 0 roll back: on the 1st of a month, DAY_OF_MONTH becomes
				// 0, which resolves to the last day of the previous month (and of the previous
				// year in the first month), so YEAR and MONTH below are read after that rollback.
				now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) - 1);
				if (now.get(Calendar.YEAR) - lastOutput.get(Calendar.YEAR) == 0
				        && now.get(Calendar.MONTH) - lastOutput.get(Calendar.MONTH) == 0
				        && now.get(Calendar.DAY_OF_MONTH) - lastOutput.get(Calendar.DAY_OF_MONTH) == 0)
				{
					DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
					statusMessage = l.localize(this, LAST_OUTPUT_TEXT) + ": " + l.localize(this,
					                                                                       YESTERDAY_AT_TEXT) + " "
					        + df.format(lastOutput.getTime());
				}
				else
				{
					// Finally, if it's not 'today' or 'yesterday', just print the
					// day/time it was done:
					DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
					statusMessage = l.localize(this, LAST_OUTPUT_TEXT) + ": "
					        + df.format(lastOutput.getTime());
				}
			}
		}
		return statusMessage;
	}

	protected MOMCServerTargetOutputTask getOutputTask()
	{
		return _outputTask;
	}

	protected MOMCProductionDataConfigManager getProductionDataConfigManager()
	{
		return _prodDataCfgMgr;
	}

	protected MOMCProductionTaskFieldResourcesInterface getProductionTaskFieldResources()
	{
		return _fieldResources;
	}

	protected MOTaskRunner getTaskRunner()
	{
		if (_taskRunner == null)
		{
			_taskRunner = new MOTaskRunner("Production Service: " + this.toString());
		}
		return _taskRunner;
	}

	/**
	 * The message is localized here, so callers may pass either a key or, as in the finished
	 * tasks, an already localized status.
	 */
	protected void setMessage(JLabel label, String message)
	{
		label.setText(uiRealm().localizer().localize(this, message));
	}

	protected void setProductionDataConfigManager(MOMCProductionDataConfigManager cfgMgr)
	{
		_prodDataCfgMgr = cfgMgr;
	}

	/**
	 * Same replace pattern as setRecordInfo, but null clears the old resources without building
	 * new ones. A new output context factory is made for each task, so the context type follows
	 * the preferences as they are when the record changes.
	 */
	protected void setOutputTask(MOMCServerTargetOutputTask outputTask)
	{
		if (_outputTask == null || !_outputTask.equals(outputTask))
		{
			// clear the previous one
			if (_outputTask != null)
			{
				setProductionTaskFieldResources(null);
			}

			_outputTask = outputTask;
			
			if (outputTask != null)
			{
				// The single task is wrapped in a one-element array because the context factory
				// takes a set of tasks.
				MOMCProductionOutputContextInterface outputContext =
					new MOMCProductionOutputContextFactory(uiRealm(), connection()).createProductionOutputContext(
					 new MOMCServerTargetOutputTask[]{outputTask});

				// Uses _prodDataCfgMgr, which setServerTarget set during construction.
				setProductionTaskFieldResources( // Should create production task field resources
				        new MOMCProductionTaskFieldResourcesFactory(uiRealm()).createProductionTaskFieldResources(
				                  getWindowController(),
				                  connection(),
				                  getProductionDataConfigManager(),
				                  outputContext,
					             outputTask));
			}
		
			
		}
	}

	protected void setProductionTargetFieldsController(MOMCProductionTargetFieldsControllerInterface controller)
	{
		_fieldsController = controller;
	}
	
	/**
	 * Needs _fieldsController to exist; it is set in _init before any record can arrive. The old
	 * resources are detached from the fields controller before the new ones are attached.
	 */
	protected void setProductionTaskFieldResources(MOMCProductionTaskFieldResourcesInterface fieldResources)
	{
		if (_fieldResources == null || !_fieldResources.equals(fieldResources))
		{
			// clear the previous one
			if (_fieldResources != null )
			{
				getProductionTargetFieldsController().setProductionTaskFieldResources(null);
			}
			
			_fieldResources = fieldResources;
			
			if (fieldResources != null)
			{
				getProductionTargetFieldsController().setProductionTaskFieldResources(fieldResources);
			}
		}
	}

	/**
	 * Targets are compared by identity, not equals. A new non-null target discards the old config
	 * manager and builds one for the production class the connection's output manager reports,
	 * which can throw.
	 */
	protected void setServerTarget(MOMCRemoteOutputTargetInterface target)
	    throws Exception
	{
		if (target != _serverTarget)
		{
			// replace it
			if (_serverTarget != null)
			{
				setProductionDataConfigManager(null);
			}
			_serverTarget = target;

			if (target != null)
			{
				String productionClass = connection().outputManager().getProductionTargetClass(target);
				setProductionDataConfigManager(createProductionDataConfigManagerForClass(productionClass));
			}
		}
	}

	/**
	 * The status is computed on the task runner and then applied to the label on the Swing event
	 * thread; a null record yields an empty label.
	 */
	protected void updateLastOutputStatus(MOMCRecordInterface record)
	{
		getTaskRunner().addTask(new _UpdateLastOutputStatusTask(record));
	}

	/**
	 * Runs one output request on the task runner and reports its result on the Swing event thread.
	 */
	private class _PerformOutputTask extends MORunnable
	{
		private MOMCServerTargetOutputTask _outputTask;

		public _PerformOutputTask(MOMCServerTargetOutputTask task)
		{
			_outputTask = task;
		}

		public void run()
		{
			String statusMessage = "";
			try
			{
				// The last-output text is read after performOutput returns, so it reflects the
				// outtimedat value the record holds at that point.
				_outputTask.performOutput();

				// Get the 'Last output' text from this
				// controller, using the same method 
				statusMessage = getLastOutputStatusForRecord(_outputTask.recordInfo()
				        .record());
				SwingUtilities.invokeLater(new Runnable() {

					public void run()
					{
						Map infoMap = new HashMap(1);
						// Listeners find the record info of the output under the "affectedRecord"
						// key.
						infoMap.put("affectedRecord",
						            _outputTask.recordInfo());
						fireProcessServiceControllerEvent("productionOutputPerformed",
						                                  infoMap);
					}

				});

			}
			catch (Exception e)
			{
				e.printStackTrace();
				MOUIRealm uiRealm = getDocWindow().uiRealm();
				MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			finally
			{
				// The finally block replaces the "Requesting output..." text whether the output
				// succeeded or failed.
				final String status = statusMessage;

				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						MOMCProductionServicePanel servicePanel = getProductionServicePanel();
						setMessage(servicePanel.getStatusLabel(), status);
					}
				});
			}
		}
	}

	/**
	 * Recomputes the "Last output" text for a record on the task runner.
	 */
	private class _UpdateLastOutputStatusTask extends MORunnable
	{
		private MOMCRecordInterface _record;

		public _UpdateLastOutputStatusTask(MOMCRecordInterface record)
		{
			_record = record;
		}

		public void run()
		{
			String statusMessage = "";

			try
			{
				if (_record != null)
				{
					statusMessage = getLastOutputStatusForRecord(_record);
				}

				final String status = statusMessage;
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						MOMCProductionServicePanel servicePanel = getProductionServicePanel();
						setMessage(servicePanel.getStatusLabel(), status);
					}
				});

			}
			catch (Exception e)
			{
				e.printStackTrace();
				MOUIRealm uiRealm = getDocWindow().uiRealm();
				MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage());
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	/**
	 * Order matters: the listener tracker is made before anything can dispatch, and
	 * setServerTarget must run before createProductionTargetFieldsController because that reads
	 * the server target and the config manager it creates.
	 */
	private void _init(MOMCDatabaseViewWindowControllerInterface winController, MODocWindow docWindow,
	                   MOMCReserveObjectController reserveController, MOMCRemoteOutputTargetInterface serverTarget)
	    throws Exception
	{
		_winController = winController;
		_docWindow = docWindow;

		_eventListenerTracker = new MOEventListenerTracker(MOMCServiceControllerListenerInterface.class);
		_reserveController = reserveController;
		setServerTarget(serverTarget);
		setProductionTargetFieldsController(createProductionTargetFieldsController());
	}

}
