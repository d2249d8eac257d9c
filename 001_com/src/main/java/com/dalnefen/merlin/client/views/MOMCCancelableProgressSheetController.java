/*
 * Shows a sheet with an operation label, a progress bar, a cancel button and an elapsed-seconds
 * readout, built from a dialog resource whose named components are bound to fields. presentSheet
 * records the start time and starts a timer task on the shared thread pool, then presents the
 * sheet on the event dispatch thread. The task queues tick about every half second, and tick turns
 * the time since the start into whole seconds. processHideSheet stops the task before hiding, and
 * the task shares its run flag with stop under runLock.
 */
package com.dalnefen.merlin.client.views;

import com.welrilia.dlgedit.loader.DialogResource;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MOThreadPool;
import com.dalnefen.views.MOInvalidStateException;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
	 * A sheet panel controller providing the ability to cancel long operations, the elapsed
	 * time of which will display in the sheet.
	 */
public class MOMCCancelableProgressSheetController extends MOMCSheetController{

	public MOMCCancelableProgressSheetController(
		MOUIRealm			uiRealm,
		String				foamResource)
	{
		super(uiRealm);
		this._init(foamResource);
	}

	public MOMCCancelableProgressSheetController(
		MOUIRealm			uiRealm)
	{
		super(uiRealm);
		// Uses the default dialog resource, looked up relative to the runtime class in _init.
		this._init("CancelableProgressSheet.gui_xml");
	}
	

	public int elapsedSeconds()
	{
		return this._elapsedSeconds;
	}
	
	public void setElapsedSeconds(
		int							seconds)
	{
		this._elapsedSeconds = seconds;
		// This touches a Swing label, so call it on the event dispatch thread, as tick is.
		this._secondsElapsedField.setText(""+seconds);
	}
	

	public boolean isElapsedTimeVisible()
	{
		return this._isElapsedVisible;
	}
	
	public void setElapsedTimeVisible(
		boolean						flag)
	{
		this._isElapsedVisible = flag;
		this._secondsElapsedField.setVisible(flag);
		this._secondsLabel.setVisible(flag);
	}
	

	public JButton cancelButton()
	{
		return this._cancelButton;
	}
	

	public JLabel operationLabel()
	{
		return this._operationLabel;
	}
	
	public JProgressBar progressBar()
	{
		return this._progressBar;
	}
	
	/**
	 * @see MOMCSheetController#presentSheet(JRootPane)
	 */
	public void presentSheet(
		final JRootPane				rootPane)
	throws MOInvalidStateException
	{
		/*
		 * set up the timer info BEFORE we launch the thread
		 */
		this.setConnectionStartTime(System.currentTimeMillis());
		this._timerTask = new _MOMCCSMTimerTask();
		MOThreadPool.sharedThreadPool().start(this._timerTask);
		
		/*
		 * present the sheet on the event dispatch thread
		 */
		SwingUtilities.invokeLater(
			new Runnable(){
	 			public void run()
 				{
					try {
						// Runs after presentSheet has already returned, so a failure from the
						// superclass is printed here and cannot reach the caller.
						MOMCCancelableProgressSheetController.super.presentSheet(rootPane);
					} catch (Exception e) {
						e.printStackTrace();
					}
 				}
 			});
	}
	
	

	protected void configureStyle()
	{
		try {
			MOStyleManager					sMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface				style = null;
			style = sMgr.getStyleForPath("panel.sheet");	// make the panel match our theme
			style.addComponent(this.sheetPanel());
			if (null != this._operationLabel){
				// A null foreground makes each label inherit its parent's color, so the text
				// follows the sheet style just applied to the panel.
				this._operationLabel.setForeground(null);
			}
			if (null != this._secondsLabel){
				this._secondsLabel.setForeground(null);
			}
			if (null != this._secondsElapsedField){
				this._secondsElapsedField.setForeground(null);
			}
		} catch (MOStyleException se){
			se.printStackTrace();
		}
	}

	protected long connectionStartTime()
	{
		return this._connectionStartTime;
	}
	
	protected void setConnectionStartTime(
		long				startTime)
	{
		this._connectionStartTime = startTime;
	}
	
	protected JPanel reanimatePanel(
		Class				relativeToClass,
		String				foamResource)
	{
		
		// Each field is bound by looking up the component with the same name in the loaded panel,
		// so the resource must use these names and component types.
		JPanel 										panel = DialogResource.load(relativeToClass.getResourceAsStream(foamResource));
		this._cancelButton = (JButton)DialogResource.getComponentByName(panel,"_cancelButton"); 
		this._operationLabel = (JLabel)DialogResource.getComponentByName(panel,"_operationLabel"); 
		this._secondsElapsedField = (JLabel)DialogResource.getComponentByName(panel,"_secondsElapsedField"); 
		this._progressBar = (JProgressBar)DialogResource.getComponentByName(panel,"_progressBar"); 
		this._secondsLabel = (JLabel)DialogResource.getComponentByName(panel,"_secondsLabel"); 
		return panel;
	}

	protected void tick()
	{
		/*
		 * update the UI
		 */
		long startTime = this.connectionStartTime();
		long currentTime = System.currentTimeMillis();
		// Integer division truncates: a start at 10000 ms with the current time at 12750 ms gives
		// 2750 / 1000 = 2 seconds.
		int seconds = (int)((currentTime - startTime) / 1000);
		this.setElapsedSeconds(seconds);
	}
	
	protected void processHideSheet(
		Runnable			task,
		boolean				animate)
	{
		/*
		 * stop the timer task
		 */
		if (this._timerTask != null){
			// Stopping first keeps the task from queueing more ticks once the sheet is hidden;
			// clearing the field lets a later presentSheet start a fresh task.
			this._timerTask.stop();
			this._timerTask = null;
		}
		super.processHideSheet(task,animate);
	}
	
	/*
	 * local variables
	 */
	private boolean								_isElapsedVisible = true;
	private JLabel								_operationLabel;
	private JLabel								_secondsElapsedField;
	private JLabel								_secondsLabel;
	private JButton								_cancelButton;
	private JProgressBar						_progressBar;
	private long								_connectionStartTime;
	private int									_elapsedSeconds;
	private _MOMCCSMTimerTask					_timerTask;

	/*
	 * private methods
	 */
	private void _init(
		String				foamResource)
	{
		JPanel panel = this.reanimatePanel(this.getClass(),foamResource);
		this.setSheetPanel(panel);
		this.configureStyle();
	}
	
	/*
	 * private inner classes 
	 */
	
	private class _MOMCCSMTimerTask implements Runnable{
		
		public boolean							shouldRunFlag = true;
		public Object							waitLock = new Object();
		public Object							runLock = new Object();

		
		public void stop()
		{
			synchronized (this.runLock){
				// The flag is set before the notify. If the task is not waiting yet, the notify is
				// missed, but its wait is capped at 500 ms and it rereads the flag afterwards, so
				// it ends within about half a second.
				this.shouldRunFlag = false;
			}
			synchronized (this.waitLock){
				this.waitLock.notify();
			}
		}
		
		public void run()
		{
			
			boolean runFlag = false;
			// Each pass queues a tick before reading the flag, so at least one tick is always
			// queued. Rereading the flag after the wait ends the loop without another tick when
			// stop comes during the wait.
			do{
				// update the elapsed time
				SwingUtilities.invokeLater(
					new Runnable(){
						public void run()
						{
							tick();
						}
					});
				synchronized (this.runLock){
					runFlag = this.shouldRunFlag;
				}
				if (runFlag){
					// wait for a tick...
					synchronized (this.waitLock){
						try{
							this.waitLock.wait(500);	// elapsed time approximate w/in 1/2 sec
						}catch (InterruptedException ie){
						}
					}
				}
				synchronized (this.runLock){
					runFlag = this.shouldRunFlag;
				}
			}while (runFlag);
		}
	}
}
