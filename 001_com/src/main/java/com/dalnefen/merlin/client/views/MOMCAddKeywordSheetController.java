package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCKeywordManagerInterface;
import com.dalnefen.util.MORunnable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
	 * A sheet controller designed to present a panel that prompts the
	 * user for a keyword.  When the keyword is entered, the sheet is
	 * hidden and the keyword is added to the keyword list.
	 */
public class MOMCAddKeywordSheetController extends MOMCKeywordSheetController{

	public MOMCAddKeywordSheetController(
		MOUIRealm						uiRealm,
		MOMCConnectionInterface			connection)
	{
		super(uiRealm,connection);
		this._init();
	}
	
	/*
	 * public, protected and package-scoped instance methods
	 */
	public void addKeyword(
		Object							sender)
	{
		/*
		 * hide the sheet
		 */
		this.hideSheet();
		
		/*
		 * get the keyword out of the panel
		 */
		String kw = this.getKeyword();
		if (kw != null){
			this.addNewKeywordToList(kw);
		}
	}
	
	public JButton defaultButton()
	{
		return (JButton)((MOMCAddKeywordPanel)this.sheetPanel()).addButton();
	}

	

	protected void addNewKeywordToList(
		String										keyword)
	{
		_AddKeywordTask task = new _AddKeywordTask(
			this.connection().keywordManager(),
			keyword);
		// The keyword manager call runs off the event thread. Listeners are notified back on the
		// event thread.
		this.startBackgroundTask(task);
	}
	
	protected MOMCKeywordPanel createSheetPanel()
	{
		return (new MOMCAddKeywordPanel(this.uiRealm()));
	}
	
	protected void configurePanel(
		MOMCKeywordPanel				panel)
	{
		super.configurePanel(panel);
		MOMCAddKeywordPanel addPanel = (MOMCAddKeywordPanel)panel;
		AbstractButton b = addPanel.addButton();
		b.setAction(new MOResponderAction(b,"addKeyword",this));	/* addKeyword */
	}

	/*
	 * private methods
	 */
	private void _init()
	{
	}
	
	/*
	 * private inner classes 
	 */
	
	private class _AddKeywordTask extends MORunnable{
	
		public _AddKeywordTask(
			MOMCKeywordManagerInterface				kwMgr,
			String									keyword)
		{
			this._kwManager = kwMgr;
			this._keyword = keyword;
		}
	
		public void run()
		{
			// A task that is no longer running does nothing.
			if (this.isRunning()){
				try{
					this._kwManager.addKeyword(this._keyword);
					// update the UI
					SwingUtilities.invokeLater(
						new Runnable(){
							public void run()
							{
								fireKeywordWasAdded(_AddKeywordTask.this._keyword);
							}
						});
				}catch (MOMCCanceledException ce){
					ce.printStackTrace();
				}catch (Throwable t){
					t.printStackTrace();
					this._error = t;
					// Any other error is shown to the user, and the failure listeners are then
					// notified with a null second argument.
					showErrorAndInvoke(
						this._error,
						new Runnable(){
							public void run()
							{
								fireKeywordOperationFailed(_AddKeywordTask.this._keyword,null,_AddKeywordTask.this._error);
							}
						});
				}
			}
		}
		
		private Throwable							_error;
		private MOMCKeywordManagerInterface			_kwManager;
		private String								_keyword;
	}
}
