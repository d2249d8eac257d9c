package com.dalnefen.merlin.client.fetchers;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.app.MOWindow;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Waits for the value of a field that loads in the background, either behind a modal dialog or by
 * blocking the calling thread.
 */
public class MOMCFieldLongTextLoader
	extends MOUIRealmOwner
{
	// Public Constants 
    public static final String LOADING_TEXT = "Loading";
    public static final String DATA_TEXT = "data";
    public static final String ITEM_TEXT = "Item";

	// Inner Classes
	
	// The LoadProgressMonitor class is used as an action listener that
	// checks the field value authority until its value is loaded, then
	// hides the dialog and wakes up any waiting thread.
	protected class LoadProgressMonitor
	implements ActionListener
	{
		// Instance Methods
		public LoadProgressMonitor(JDialog dialog, MOMCRecordFieldValueAuthorityInterface fva)
		{
			// The dialog is null when the loader is used off the event thread.
			_dialog = dialog;
			_isLoading = true;
			_fieldValueAuthority = fva;
			// Registered as a displayer so the authority can call actionPerformed; the Swing timer
			// also polls it.
			_fieldValueAuthority.addFieldDisplayer(this);

			// Fire it the first time to make sure we do not miss it.
			actionPerformed(null);
		}
		
		public synchronized boolean isLoading()
		{
			return _isLoading;
		}

		public synchronized Object getValue()
		{
			return _value;
		}
	
		// ActionListener Related Methods
		public synchronized void actionPerformed(ActionEvent ae)
		{
			// May be called by both the authority and the timer; after the first stopWaiting,
			// later calls read the value again and call notifyAll again.
			if (_fieldValueAuthority.isValueLoaded()) {
				stopWaiting();
			}
		}

		public synchronized void stopWaiting()
		{
			_isLoading = false;
			_value = _fieldValueAuthority.getFieldValue();
			_fieldValueAuthority.removeFieldDisplayer(this);
			
			if (_dialog != null)
				_dialog.setVisible(false);

			// Wakes any thread waiting on this monitor in awaitContentsOfField.
			notifyAll();
		}
		
		// Instance Variables
		private JDialog _dialog;
		private boolean _isLoading;
		private Object _value;
		private MOMCRecordFieldValueAuthorityInterface _fieldValueAuthority;
	}

	// Accessor Methods
	public MOMCFieldLongTextLoader(MOUIRealm uiRealm, MOWindow referenceWindow)
	{
		super(uiRealm);
		_init(referenceWindow);
	}

	public MOWindow getReferenceWindow()
	{
		return _referenceWin;
	}

	//! Public Convenience Method
	
	/*! Attempts to pull the contents out of a given data authority. When in
	 *	the AWT thread, it pops a progress dialog, and when in a separate thread,
	 *	it utilizes thread suspension, on a per-thread basis.
	 */
	public Object awaitContentsOfField(MOMCRecordInterface record, String fieldName, String fieldDisplayName)
		throws MOMCInvalidFieldException
	{
		// Returns null for a null record or field name.
		if ((record != null) && (fieldName != null)) {
			MOMCRecordFieldValueAuthorityInterface fva = record.fieldValueAuthorityForField(fieldName);
			
			if (fva == null) {
				// This field does not have an associated value authority.
				// Therefore we know that the value is in the primary value
				// location.
				return record.valueForField(fieldName);
			} else {
				if (fieldDisplayName == null) {
					fieldDisplayName = fieldName;
				}
				
				JDialog dialog = null;
				
				// Only the event thread gets a dialog; other threads must not touch Swing and
				// block instead.
				if (SwingUtilities.isEventDispatchThread()) {
					dialog = createDialogForRecord(record, fieldName, fieldDisplayName);
				}
				
				LoadProgressMonitor progressMonitor = new LoadProgressMonitor(dialog, fva);
				final Timer timer = new Timer(100, progressMonitor);
				
				// The constructor has already checked once, so a value that is ready skips the
				// dialog and the wait altogether.
				if (progressMonitor.isLoading()) {
					if (dialog != null) {
						// The timer starts from a later event, which runs inside the loop of the
						// modal setVisible(true); that call blocks until stopWaiting hides the
						// dialog.
						SwingUtilities.invokeLater(new Runnable() {
													public void run() {timer.start();}});
						dialog.setVisible(true);
						destroyDialog(dialog);
						timer.stop();
					} else {
						try {
							timer.start();
							synchronized (progressMonitor) {
								// The loop guards against spurious wakeups. Reading isLoading
								// while holding the monitor cannot miss the notify in stopWaiting.
								while (progressMonitor.isLoading()) {
									progressMonitor.wait();
								}
							}
						}
						catch (InterruptedException ie) {
							// An interrupted wait is reported as an invalid field rather than as
							// an interruption.
							throw new MOMCInvalidFieldException("Could not acquire a value for: " + fieldName);
						}
						finally {
							timer.stop();
						}
					}
				}
				
				return progressMonitor.getValue();
			}
		} 
		
		return null;
	}
	
	// Protected Methods
	/*! Override this method in your subclass to return your loading dialog. When you
	 *	reach this method, you are necessarily running in the AWT thread, so don't
	 *	get clever by calling SwingUtilities.invokeLater().
	 */
	protected JDialog createDialogForRecord(MOMCRecordInterface rec, String fieldName, String fieldDisplayName)
	{
		JDialog retVal = _getDialog();
		// Reuses the label when the dialog already exists, so only its text changes.
		JLabel label = (JLabel) ((retVal.getContentPane().getComponentCount() > 0) ? retVal.getContentPane().getComponent(0) : null);
		
		if (label == null) {
			label = new JLabel();
			label.setBorder(new EmptyBorder(32, 32, 32, 32));
			retVal.getContentPane().add(label);
			
			try {
				MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
				MOStyleInterface style = sMgr.getStyleForPath("label");
				style.addComponent(label);
			}
			catch (MOStyleException se) {
				se.printStackTrace();
			}
		}
		
		label.setText(createLoadingMessage(rec, fieldDisplayName));
		// The dialog is packed before centring because its size is needed. For a window at x 100,
		// width 800, and a dialog width 200: 100 + 400 - 100 = 400.
		retVal.pack();
	
		// Center the dialog over the reference window.
		Rectangle bounds = getReferenceWindow().getBounds();
		bounds.x = bounds.x + (bounds.width / 2) - (retVal.getWidth() / 2);
		bounds.y = bounds.y + (bounds.height / 2) - (retVal.getHeight() / 2);
		retVal.setLocation(bounds.x, bounds.y);

		return retVal;
	}
	
	/*! Override this method in order to create your loading message when
	 *  attempting to create the dialog. To obtain a localized string, you can
	 *	run it through the localizer. So:
	 *		String locItem = uiRealm().localizer().localize(this, "Item");
	 */
	protected String createLoadingMessage(MOMCRecordInterface rec, String field)
	{
		MOLocalizer l = uiRealm().localizer();
		return l.localize(this, LOADING_TEXT) + " " + field + " " + 
					l.localize(this, DATA_TEXT) + " - " + l.localize(this, ITEM_TEXT) + " " + rec.identifier();
	}

	/*! Called once the loading dialog has been closed. The dialog is kept
	 *	for reuse while the reference window stays the same, so nothing is
	 *	released here by default.
	 */
	protected void destroyDialog(JDialog dialog)
	{
	}
	
	// Private Methods
	private void _init(MOWindow window)
	{
		_referenceWin = window;
	}
	
	private JDialog _getDialog()
	{
		if (_dialog != null) {
			// The dialog field is static and shared by every loader, so it is rebuilt whenever the
			// reference window differs.
			if (_dialog.getParent() == _referenceWin) {
				return _dialog;
			} else {
				_dialog.dispose();
				_dialog = null;
			}
		}
		
		// Modal, so setVisible(true) blocks the event thread until loading ends.
		_dialog = new JDialog(getReferenceWindow(), true);
		
		try {
			MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface style = sMgr.getStyleForPath("panel");
			style.addComponent(_dialog);
		}
		catch (MOStyleException se) {
			se.printStackTrace();
		}
		
		return _dialog;
	}

	// Instance Variables
	private MOWindow _referenceWin;
	private static JDialog _dialog;
}
