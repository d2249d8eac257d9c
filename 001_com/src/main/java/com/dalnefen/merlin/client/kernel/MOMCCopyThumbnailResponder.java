package com.dalnefen.merlin.client.kernel;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCDiscreteThumbnailFetcher;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.views.MOMCSelectionOwnerInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * A reference implementation showing one way to copy a thumbnail image (or the
 * text of a text record) to the system clipboard, from within a document window in
 * the MO&#124;Media Client interface. The responder is registered in the controlling
 * document window.
 * 
 */
public class MOMCCopyThumbnailResponder extends MOUIRealmOwner implements
MOResponderInterface, MOMessageValidationInterface, MOMCResponderMessageConstants
{
	/**
	 * The record field read for text records.
	 */
	public static final String TEXT_FIELD = "text";
	
	private MOMCConnectionInterface _connection;
	private MOMCSelectionOwnerInterface _selectionOwner;
	private MOTaskRunner _taskRunner;
	private MOMCDiscreteThumbnailFetcher _discreteFetcher;
	/**
	 * Plain storage for the responder chain. Nothing here sets it except setNextResponder.
	 */
	private Object _nextResponder;
	
	/**
	 * Designated constructor.
	 */
	public MOMCCopyThumbnailResponder(MOUIRealm uiRealm,
		MOMCConnectionInterface connection, MOMCSelectionOwnerInterface selectionOwner)
	{
		super(uiRealm);
		
		_init(connection, selectionOwner);
	}
	
	/**
	 * Returns the <aside>{@link com.dalnefen.merlin.core.MOMCConnectionInterface}</aside>
	 * that was provided upon construction.
	 * 
	 * @return The connection interface that should be used for server calls.
	 */
	public MOMCConnectionInterface connection()
		{ return _connection; }
	
	public MOMCSelectionOwnerInterface getSelectionOwner()
		{ return _selectionOwner; }
	
	/**
	 * Validates that menu item enable-state can be issued by the responder. In this case,
	 * we have just one message to worry about: "copy thumbnail to clipboard." Everything
	 * else validated as <b><em>true</em></b> by default. In order to validate the
	 * above message, the method checks the selection of the
	 * {@link #getSelectionOwner selection owner}.
	 * 
	 * @see MOMessageValidationInterface
	 * @see #getSelectionOwner
	 */
	public boolean validateMessage(String message)
	{
		// Only the copy message depends on having a selection. Every other message is allowed, so
		// that this responder never disables another responder's menu items.
		if("copyThumbnailToClipboard".equals(message))
			return getSelectionOwner().getSelectedRecordInfo() != null;
		else
			return true;
	}
	
	/**
	 * Action method that queues a fetch of the selected record's thumbnail, or of
	 * its text for text records, and stores the result into the clipboard. Relies
	 * on a {@link com.dalnefen.util.MOTaskRunner} to pull it from the archive.
	 * 
	 * @see #getSelectionOwner
	 * @see MOTaskRunner
	 */
	public void copyThumbnailToClipboard(Object sender)
	{
		MOMCFetchedRecordInfo recInfo = getSelectionOwner().getSelectedRecordInfo();
		
		// No selection means nothing is copied and no task is queued.
		if(recInfo == null)
			return;
		
		MOMCRecordInterface rec = recInfo.record();
		
		// Text records copy their text field, and all other records copy their thumbnail image.
		if(rec.getTypeDescriptor().isTextData())
			getTaskRunner().addTask(new _AcquireTextTask(rec));
		else
			getTaskRunner().addTask(new _AcquireThumbTask(getThumbnailFetcher(), rec));
	}
	
	// -------------------------------------------------------------------------
	//
	// MOResponderInterface implementation
	//
	// -------------------------------------------------------------------------
	
	public Object nextResponder()
		{ return _nextResponder; }
	
	public void setNextResponder(Object responder)
		{ _nextResponder = responder; }
	
	// -------------------------------------------------------------------------
	//
	// PROTECTED METHODS
	//
	// -------------------------------------------------------------------------
	
	/**
	 * Acquires a task runner instance, which performs copy tasks in a second
	 * thread.
	 * 
	 * @return A task runner.
	 * 
	 */
	protected MOTaskRunner getTaskRunner()
	{
		// One runner per responder, so copy tasks run one after another off the event thread. The
		// name includes toString() so each runner can be told apart.
		if(_taskRunner == null)
			_taskRunner = new MOTaskRunner("Copy Thumbnail Runner: " +
				this.toString());
		
		return _taskRunner;
	}
	
	/**
	 * Acquire a discrete thumbnail fetcher. This is lazy initialized.
	 * 
	 * @return A fetcher for thumbnails.
	 */
	protected MOMCDiscreteThumbnailFetcher getThumbnailFetcher()
	{
		if(_discreteFetcher == null)
			_discreteFetcher = new MOMCDiscreteThumbnailFetcher(connection());
		
		return _discreteFetcher;
	}
	
	/**
	 * Store text loaded for a record into the system clipboard.
	 * 
	 * @param text Text acquired using an already-registered task.
	 */
	protected void sendTextToClipboard(String text)
	{
		try
		{
			// The owner callback is empty, so losing the clipboard to another copy needs no
			// cleanup.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
				new _TextTransferable(text), new ClipboardOwner()
			{
				public void lostOwnership(Clipboard clip, Transferable contents)
				{
				}
			});
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			
			MOUIRealm uiRealm = uiRealm();
			
			MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm,
				t.getMessage());
		}
	}
	
	/**
	 * Store a thumbnail loaded for a record into the system clipboard.
	 * 
	 * @param thumb Thumbnail graphics acquired using an already-registered task.
	 */
	protected void sendThumbToClipboard(Image thumb)
	{
		try
		{
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
				new _ThumbTransferable(thumb), new ClipboardOwner()
			{
				public void lostOwnership(Clipboard clip, Transferable contents)
				{
				}
			});
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			
			MOUIRealm uiRealm = uiRealm();
			
			MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm,
				t.getMessage());
		}
	}
	
	// -------------------------------------------------------------------------
	//
	// INTERNAL CLASSES
	//
	// -------------------------------------------------------------------------
	
	private abstract class _TransferableBase implements Transferable
	{
		private Object _content;
		
		public _TransferableBase(Object content)
			{ _content = content; }
		
		public abstract DataFlavor[] getTransferDataFlavors();
		
		/**
		 * Linear match against this transferable's single flavor.
		 */
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			DataFlavor[] flavors = getTransferDataFlavors();
			
			for(int i = 0; i < flavors.length; i++)
			{
				if(flavors[i].equals(flavor))
					return true;
			}
			return false;
		}
		
		public Object getTransferData(DataFlavor flavor) throws
		UnsupportedFlavorException, IOException
		{
			// The Transferable contract requires an UnsupportedFlavorException for any flavor that
			// is not offered.
			if(!isDataFlavorSupported(flavor))
				throw new UnsupportedFlavorException(flavor);
			
			return _content;
		}
	}
	
	private class _TextTransferable extends _TransferableBase
	{
		public _TextTransferable(String text)
			{ super(text); }
		
		public DataFlavor[] getTransferDataFlavors()
			{ return new DataFlavor[] { DataFlavor.stringFlavor }; }
	}
	
	private class _ThumbTransferable extends _TransferableBase
	{
		public _ThumbTransferable(Image thumb)
			{ super(thumb); }
		
		public DataFlavor[] getTransferDataFlavors()
			{ return new DataFlavor[] { DataFlavor.imageFlavor }; }
	}
	
	private class _AcquireTextTask extends MORunnable
	{
		private MOMCRecordInterface _record;
		
		public _AcquireTextTask(MOMCRecordInterface record)
			{ _record = record; }
		
		public void run()
		{
			// A task that was stopped before it started does no fetch.
			if(!isRunning())
				return;
			
			try
			{
				final String text = _record.stringValueForField(TEXT_FIELD);
				
				// A null text leaves the clipboard unchanged and reports no error.
				if(text != null)
				{
					// The fetch runs on the runner thread, and the clipboard write is handed back
					// to the event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() { sendTextToClipboard(text); }});
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				
				MOUIRealm uiRealm = MOMCCopyThumbnailResponder.this.uiRealm();
				
				MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm,
					t.getMessage());
			}
		}
	}
	
	private class _AcquireThumbTask extends MORunnable
	{
		private MOMCDiscreteThumbnailFetcher _fetcher;
		private MOMCRecordInterface _record;
		
		public _AcquireThumbTask(MOMCDiscreteThumbnailFetcher fetcher, MOMCRecordInterface record)
		{
			_fetcher = fetcher;
			_record = record;
		}
		
		public void run()
		{
			if(!isRunning())
				return;
			
			try
			{
				// The null second argument is passed straight to the fetcher. A null thumbnail
				// leaves the clipboard unchanged.
				final Image thumb = _fetcher.getThumbnailForRecord(_record, null);
				
				if(thumb != null)
				{
					SwingUtilities.invokeLater(new Runnable() {
						public void run() { sendThumbToClipboard(thumb); }});
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				
				// The outer class is named explicitly because the MORunnable task has no uiRealm
				// of its own.
				MOUIRealm uiRealm = MOMCCopyThumbnailResponder.this.uiRealm();
				
				MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm,
					t.getMessage());
			}
		}
	}
	
	// -------------------------------------------------------------------------
	//
	// PRIVATE METHODS
	//
	// -------------------------------------------------------------------------
	
	private void _init(MOMCConnectionInterface connection,
		MOMCSelectionOwnerInterface selectionOwner)
	{
		_connection = connection;
		_selectionOwner = selectionOwner;
	}
}
