package com.dalnefen.merlin.client.compareui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.app.osnative.MOWindowConfigurationInterface;
import com.dalnefen.merlin.client.fetchers.MOMCDiscreteThumbnailFetcher;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCTextView;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDateTime;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordTypeDescriptor;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOImageComponent;
import com.dalnefen.views.selection.MOSelectionManager;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/** An image and text well for comparisons.
 *  MOMCCompareImageWell provides a panel which displays the thumbnail of a
 *  record (or a text view for text records), along with accompanying labels
 *  below it.  The label text is derived from the record's fields: <br>
 *
 *  <ul><li>The "cobject205" field.</li>
 *      <li>The "indate" field, formatted using the short date style.</li>
 *      <li>The "cimageid" field.</li></ul>
 *
 *  To change the record info, simply call
 *  {@link #setRecordInfo(MOMCFetchedRecordInfo)}.
 *
 *  Thumbnails are fetched for the color space of the window showing the well;
 *  when the window's color profile changes, the thumbnail is fetched again.
 *
 *  MOMCCompareImageWell also supports dropping selected records onto the
 *  well; the selected record of the dropped selection is shown in the well.
 *
 *  MOMCCompareImageWell notifies listeners whenever the record info is set.
 */
public class MOMCCompareImageWell extends JPanel
{
	/** Returns the insets used for the image well.
	 *  @return The insets for the image well.*/
	public static Insets getMarginInsets()
	{
		// A fresh copy is returned so callers can modify the insets without altering the shared
		// static value.
		return new Insets(_BORDER_INSETS.top, _BORDER_INSETS.left,
				_BORDER_INSETS.bottom, _BORDER_INSETS.right);
	}

	/** Returns the drop flavor for dropping selected records.
	 * @return The flavor used for drops of selected records.*/
	public static DataFlavor getSelectedRecordsDataFlavor()
	{
		// The flavor is created once and cached; the check and the assignment are not
		// synchronized, so two threads calling this together may each build their own instance.
		if (_selectionsFlavor == null)
		{
			// A JVM-local object reference flavor, so drops carry the selection manager object
			// itself rather than a serialized copy.
			String mimeType = "application/x-java-jvm-local-objectref";
			mimeType += ";class=" + MOMCArchiveSelectionManager.class.getName();

			_selectionsFlavor = new DataFlavor(mimeType, "Selected Records");
		}	// if

		return _selectionsFlavor;
	}	// getSelectedRecordsDataFlavor


	// INITIALIZATION

	/** Creates a "compare well".
	 *  While the well is displayed, it listens to the window configuration
	 *  properties of its window, which enables it to hear about color profile
	 *  changes.
	 *  @param uiRealm The ui realm associated with the object.
	 *  @param winController The window controller associated with the caller.
	 *  @param connection The connection associated with the object.
	 *  @param selMgr The selection manager associated with this object.*/
		public MOMCCompareImageWell(MOUIRealm uiRealm,
				MOMCDatabaseViewWindowControllerInterface winController,
				MOMCConnectionInterface connection,
				MOSelectionManager selMgr)
	{
		super();

		_init(uiRealm, winController, connection, selMgr);
	}	// MOMCCompareImageWell


	// ACCESSING

	/** Returns the window controller associated with the object.
	 *  @return The window controller for this object.*/
	public MOMCDatabaseViewWindowControllerInterface getWindowController()
	{
		return _winController;
	}	// getWindowController

	/** The ui realm associated with the object.
	 *  @return The ui realm associated with the object.*/
	public MOUIRealm uiRealm()	{	return _uiRealm;	}

	/** Returns the selection manager for the compare well.
	 *  @return The selection manager for the object.*/
	public MOSelectionManager selectionManager()	{	return _selectionManager;	}

	/** The connection associated with this object.
	 * @return The connection associated with this object.*/
	public MOMCConnectionInterface connection()	{	return _connection;	}

	/** Returns the record info of the object.  The record info should be
	 *  considered read-only.
	 *  @return The record info of the object.*/
	public MOMCFetchedRecordInfo getRecordInfo()	{	return _recordInfo;	}

	/** Sets the record info of the object.
	 *  Pending thumbnail fetches are purged and the labels are cleared.
	 *  Text records are shown in the text component; for other records the
	 *  thumbnail is shown and a better one is fetched in the background.
	 *  Clients must call this method from the event dispatch thread only.
	 *  @param recordInfo The record info of the object.*/
	public void setRecordInfo(MOMCFetchedRecordInfo recordInfo)
	{
		// Setting equal record info does nothing at all: no purge, no relayout and no listener
		// notification. Setting null when already null falls through, so listeners are still
		// notified.
		if ((_recordInfo == null) || !_recordInfo.equals(recordInfo))
		{
			if (_recordInfo != null)
			{
				// Queued fetches for the previous record are dropped so a late thumbnail for it
				// cannot overwrite the new record's image.
				getTaskRunner().purgeTasks();
				getImageComponent().setImage(null);
				// Labels are blanked with a single space, not an empty string, so each label keeps
				// its height and the layout does not jump.
				for (int i = 0; i < _labelsList.size(); i++)
				{
					JLabel thisLabel = (JLabel) _labelsList.get(i);
					thisLabel.setText(_EMPTY_LABEL);
				}
			}

			// Both components are removed before the new record is stored;
			// setTextComponentActive(true) reads getRecordInfo(), so _recordInfo must be assigned
			// before it is reactivated.
			setImageComponentActive(false);
			setTextComponentActive(false);

			_recordInfo = recordInfo;

			if (recordInfo != null)
			{
				// Text records get no labels, and the labels were already blanked above, so they
				// stay empty.
				MOMCRecordTypeDescriptor typeDesc =
					recordInfo.record().getTypeDescriptor();
				if (typeDesc.isTextData())
					setTextComponentActive(true);
				else
				{
					setImageComponentActive(true);
					// The record's own thumbnail is shown right away; the background fetch below
					// replaces it later with one fetched for this window's color space.
					getImageComponent().setImage(
						recordInfo.getRenderable().thumbnail(getColorSpace()));

					getTaskRunner().addTask(
						new _ThumbnailFetcher(this, recordInfo.record()));

					// Label positions are fixed: 0 holds cobject205, 1 holds indate and 2 holds
					// cimageid.
					setLabel(0, _fieldValueForLabel(recordInfo, "cobject205"));
					setLabel(1, _fieldValueForLabel(recordInfo, "indate"));
					setLabel(2, _fieldValueForLabel(recordInfo, "cimageid"));
				}
			}

			fireRecordInfoChanged();
		}	// if
	}	// setRecordInfo

	/** Set the given label. This method creates the label if necessary.
	 *  @param index The index of the label to set.
	 *  @param recordLabel The label to set.*/
	public void setLabel(int index, String recordLabel)
	{
		// Labels are created on demand up to the given index, so setting index 2 on an empty list
		// creates three labels. A negative index creates nothing, and get() then throws.
		while (_labelsList.size() < index + 1)
		{
			JLabel newLabel = new JLabel();
			newLabel.setHorizontalAlignment(SwingConstants.CENTER);

			try
			{
				MOStyleInterface style = MOStyleManager.sharedStyleManager().
					getStyleForPath("label.compareimagewell");
				style.addComponent(newLabel);
			}	// try
			catch (MOStyleException se)
			{
				se.printStackTrace();
			}	// catch

			_labelsList.add(_labelsList.size(), newLabel);

			GridBagConstraints c = new GridBagConstraints();
			c.weightx = 0.5;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx = 0;
			// Rows start at 1, after the size has grown, because row 0 belongs to the image or
			// text component.
			c.gridy = _labelsList.size();

			add(newLabel, c);
		}	// while

		JLabel thisLabel = (JLabel) _labelsList.get(index);
		thisLabel.setText(recordLabel);
	}	// setLabel


	// MODAL PROPERTIES

	/** Returns a list of the image well listeners.
	 *  @return A list of the image well listeners.*/
	public MOMCCompareImageWellListenerInterface[] getImageWellListeners()
	{
		// A snapshot array is returned, so listeners may add or remove listeners while an event is
		// being dispatched.
		return (MOMCCompareImageWellListenerInterface[])
					_wellListeners.toArray(new
						MOMCCompareImageWellListenerInterface[
							_wellListeners.size()]);
	}	// getImageWellListeners

	/** Add a listener to be notified when the record info changes.
	 *  @param listener The listener to be nofified when the record info
	 *  changes.*/
	public void addImageWellListener(MOMCCompareImageWellListenerInterface
			listener)
	{
		if (listener != null)
			_wellListeners.add(0, listener);
	}	// addImageWellListener

	/** Remove a listener from the listener list.
	 *  @param listener The listener to be removed from the listener list.*/
	public void removeImageWellListener(MOMCCompareImageWellListenerInterface
			listener)
	{
		if (listener != null)
			_wellListeners.remove(listener);
	}	// removeImageWellListener

	/** Fire the record info changed event.
	 */
	public void fireRecordInfoChanged()
	{
		dispatchEvent(new MOMCCompareImageWellEvent(this,
				MOMCCompareImageWellEvent.RECORD_INFO_CHANGED));
	}	// fireRecordInfoChanged


	// ABSTRACT VIEW PROPERTIES

	/** Sets the selected behavior of the object.
	 *  @param flag If true, the object has a selected appearance; else it does
	 *  not.*/
	public void setSelected(boolean flag)
	{
		// The border is rebuilt only on a real change. A drop target appearance keeps the selected
		// border even after deselection.
		if (flag != _isSelected)
		{
			_isSelected = flag;
			// The cached borders are cleared because the selected border's color depends on the
			// drop target state and the border color.
			clearCachedBorders();
			setBorder((!flag && !hasDropTargetAppearance()) ?
					deselectedBorder() : selectedBorder());
		}	// if
	}	// setSelected

	/** Sets the border color of the image well.
	 *  @param color The border color for the image well.*/
	public void setBorderColor(Color color)
	{
		_borderColor = color;
		clearCachedBorders();
		// Unlike the other setters, this ignores the drop target state and picks the border from
		// _isSelected alone.
		setBorder(_isSelected ? selectedBorder() : deselectedBorder());
	}	// setBorderColor

	/** Returns true if the object has a selected appearance.  Else false.
	 *  @return true if the object has a selected appearance.  Else false.*/
	public boolean hasSelectedAppearance()	{	return _isSelected;	}

	/** Sets the drop target appearance of the object.
	 *  @param flag If true, the object has a drop target appearance; else it
	 *  does not.*/
	public void setDropTargetAppearance(boolean flag)
	{
		if (flag != _isDropTarget)
		{
			_isDropTarget = flag;
			// The selected border is also used as the drop highlight; the cache is cleared so it
			// is rebuilt with the active selection color.
			clearCachedBorders();
			setBorder((!flag && !hasSelectedAppearance()) ?
					deselectedBorder() : selectedBorder());
		}	// if
	}	// setDropTargetAppearance

	/** Returns true if the object has a drop target appearance.  Else false.
	 *  @return true if the object has a drop target appearance.  Else false.*/
	public boolean hasDropTargetAppearance()	{	return _isDropTarget;	}

	/** The border to use when the object is not selected.
	 *  @return The border to use when the object is not selected.*/
	public Border deselectedBorder()
	{
		if (_deselectedBorder == null)
			_deselectedBorder = new EmptyBorder(getInsetsForBorder());

		return _deselectedBorder;
	}	// deselectedBorder

	/** The border to use when the object is selected.
	 *  @return The border to use when the object is selected.*/
	public Border selectedBorder()
	{
		if (_selectedBorder == null)
		{
			Color color = _borderColor;

			// While a drop is in progress the line takes the selection color instead of
			// _borderColor. _borderColor may be null here, since nothing in this class sets it by
			// default.
			if (hasDropTargetAppearance())
				color = getActiveSelectionBackground();

			_selectedBorder = createLineBorder(color, getInsetsForBorder(), 2);
		}	// if

		return _selectedBorder;
	}	// selectedBorder

	/** Return the active selection color for the well.
	 * @return The active selection color for the well.*/
	public Color getActiveSelectionBackground()
	{
		// _activeSelectionBg is never assigned in this class, so the color normally comes from the
		// selection manager, or black if there is none.
		if (_activeSelectionBg != null)
			return _activeSelectionBg;

		Color retVal = Color.black;
		MOSelectionManager sMgr = selectionManager();

		if (sMgr != null)
			retVal = sMgr.getSelectionForeground();

		return retVal;
	}	// getActiveSelectionBackground


	// NOTIFICATION

	public void addNotify()
	{
		super.addNotify();

		// The listener is registered only while the well has a native peer. It must be removed in
		// removeNotify, before super, while the component can still resolve its window.
		MOWindowConfigurationFactory.sharedWindowConfiguration().
			getWindowPropertiesForComponent(this).
				addPropertyChangeListener(_windowConfigListener);
	}	// addNotify

	public void removeNotify()
	{
		MOWindowConfigurationFactory.sharedWindowConfiguration().
			getWindowPropertiesForComponent(this).
				removePropertyChangeListener(_windowConfigListener);

		super.removeNotify();
	}	// removeNotify


	// INTERNAL METHODS

	/** Creates the placeholder image shown before a record is set.
	 *  @return The placeholder image.*/
	protected BufferedImage createDefaultImage()
	{
		GraphicsConfiguration gc =
			GraphicsEnvironment.getLocalGraphicsEnvironment().
				getDefaultScreenDevice().getDefaultConfiguration();

		// The image is 200 by 200; the oval is filled to 199 so it fits inside the last pixel row
		// and column.
		BufferedImage retVal = gc.createCompatibleImage(200, 200);
		Graphics g = retVal.getGraphics();

		g.setColor(Color.red);
		g.fillOval(0, 0, 199, 199);

		return retVal;
	}	// createDefaultImage

	/** Clear the cached borders.*/
	protected void clearCachedBorders()
	{
		_deselectedBorder = _selectedBorder = null;
	}	// clearCachedBorders

	/** Clear the cached borders and the saved insets.*/
	protected void clearCachedInsets()
	{
		_borderInsets = null;
		clearCachedBorders();
	}	// clearCachedInsets

	/** Compute the appropriate inset values for purposes of displaying the
	 *  image within the interior region.
	 * @return The computed insets.*/
	protected Insets computeInsets()
	{
		Insets retVal = getMarginInsets();

		return retVal;
	}	// computeInsets

	/** Creates a line border, padded inside so that the whole border matches
	 *	the inset values provided.
	 * @param lineColor The color of the line.
	 * @param insets The total insets of the border.
	 * @param lineWidth The width of the line.
	 * @return The created border.
	 */
	protected Border createLineBorder(Color lineColor, Insets insets,
			int lineWidth)
	{
		LineBorder lineBorder = new LineBorder(lineColor, lineWidth);
		// The padding is the total insets minus the line width. For example, with 3-pixel insets
		// and a 2-pixel line, 1 pixel of padding is left, so the selected and deselected borders
		// take the same space and the content does not shift. A line width larger than the insets
		// would give negative padding.
		EmptyBorder emptyborder = new EmptyBorder(insets.top - lineWidth,
				insets.left - lineWidth, insets.bottom - lineWidth,
				insets.right - lineWidth);

		return new CompoundBorder(lineBorder, emptyborder);
	}	// createLineBorder

	protected Insets getInsetsForBorder()
	{
		if (_borderInsets == null)
			_borderInsets = computeInsets();

		return _borderInsets;
	}	// getInsetsForBorder

	/** Returns the task runner associated with the image well; auto-creates.
	 * @return The task runner associated with the image well.*/
	protected MOTaskRunner getTaskRunner()
	{
		// The runner is created lazily and named after the class and connection; it lives as long
		// as the well.
		if (_taskRunner == null)
			_taskRunner = new MOTaskRunner(getClass().getName() + " for " +
					connection());

		return _taskRunner;
	}	// getTaskRunner

	/** Returns the image component.
	 *  @return The image component.*/
	protected MOImageComponent getImageComponent()
	{
		if (_imageComponent == null)
			_imageComponent = new MOImageComponent();

		return _imageComponent;
	}	// getImageComponent

	/** Returns the text component.  Auto-creates the necessary constituents.
	 *  @return The text component.*/
	protected MOMCTextView getTextComponent()
	{
		return getTextEditorController().textView();
	}	// getTextComponent

	/** Returns the text editor controller, creating it if necessary.
	 * @return The text editor controller, creating it if necessary.*/
	protected MOMCTextEditorController getTextEditorController()
	{
		if (_textEditorController == null)
		{
			MOMCDatabaseViewWindowControllerInterface winController =
				getWindowController();

			// The window controller must not be null by the time a text record is shown or
			// deactivated, or this throws.
			_textEditorController = new MOMCTextEditorController(winController,
					winController.getFieldUseDescriptor());
		}	// if

		return _textEditorController;
	}	// getTextEditorController

	/** Dispatches the indicated event to the appropriate listeners.
	 *  @param event The event to be dispatched.*/
	protected void dispatchEvent(MOMCCompareImageWellEvent event)
	{
		MOMCCompareImageWellListenerInterface[] listeners =
			getImageWellListeners();
		int eventID = event.getID();

		for (int i = 0; i < listeners.length; i++)
		{
			// Only RECORD_INFO_CHANGED is delivered; any other ID reaches no listener.
			if (eventID == MOMCCompareImageWellEvent.RECORD_INFO_CHANGED)
				listeners[i].recordInfoChanged(event);
		}	// for
	}	// dispatchEvent

	/** Activate the image component.
	 *  @param isActive If true, the image component is activated; else it is
	 *  deactivated.*/
	protected void setImageComponentActive(boolean isActive)
	{
		if (isActive)
		{
			GridBagConstraints c = new GridBagConstraints();
			c.weightx = 0.5;
			c.weighty = 0.5;
			c.fill = GridBagConstraints.BOTH;
			c.gridx = 0;
			c.gridy = 0;
			add(getImageComponent(), c);
			// Both components share grid cell 0,0, so at most one of them may be added at a time;
			// callers deactivate both first.
			validate();
		}	// if
		else
			remove(getImageComponent());
	}	// setImageComponentActive

	/** Activate the text component.
	 *  @param isActive If true, the text component is activated; else it is
	 *  deactivated.*/
	protected void setTextComponentActive(boolean isActive)
	{
		if (isActive)
		{
			// The record info is passed to the controller before the view is added, so the view
			// never shows stale text.
			getTextEditorController().setRecordInfo(getRecordInfo());
			GridBagConstraints c = new GridBagConstraints();
			c.weightx = 0.5;
			c.weighty = 0.5;
			c.fill = GridBagConstraints.BOTH;
			c.gridx = 0;
			c.gridy = 0;
			add(getTextComponent(), c);
			validate();
		}	// if
		else if (_textEditorController != null)
		{
			getTextEditorController().setRecordInfo(null);
			remove(getTextComponent());
		}	// else-if
	}	// setTextComponentActive


	// HELPER CLASSES

	private class DropDelegate
	implements	MOMCDropAdapter.DropTargetDelegateInterface
	{
		public void dragWasRejected(MOMCDropAdapter adapter)
		{
			setDropTargetAppearance(false);
		}	// dragWasRejected

		public boolean dragWithFlavorsWillBeAccepted(
				MOMCDropAdapter adapter, DataFlavor[] flavors, Point location)
		{
			// Every drag is accepted here; the flavor was already restricted when the adapter was
			// built.
			setDropTargetAppearance(true);
			return true;
		}	// dragWithFlavorsWillBeAccepted

		public boolean processImport(MOMCDropAdapter adapter,
				Transferable t)
		{
			boolean retVal = false;

			try
			{
				MOMCArchiveSelectionManager selMgr =
					(MOMCArchiveSelectionManager)
						t.getTransferData(getSelectedRecordsDataFlavor());

				if (selMgr != null)
				{
					MOMCFetchedRecordInfo recInfo =
						selMgr.selectedRecordInfo();
					setRecordInfo(recInfo);
					// The drop counts as accepted only if the selection actually had a selected
					// record. A null record still clears the well.
					retVal = recInfo != null;
				}	// if

				// If getTransferData throws, this line is skipped and the highlight stays on until
				// dragWasRejected is called.
				setDropTargetAppearance(false);
			}	// try
			catch (Exception ufe)
			{
				ufe.printStackTrace();
			}	// catch

			return retVal;
		}	// processImport
	}	// DropDelegate	//	inner class

	/** Task for fetching a thumbnail.*/
	private static class _ThumbnailFetcher
	extends	MORunnable
	{
		/**
		 * Weak references let a queued or running fetch avoid keeping a discarded well alive.
		 */
		private WeakReference<MOMCCompareImageWell>	_imageWellRef;
		private MOMCRecordInterface					_recordInfo;
		private BufferedImage						_thumb;

		/** Creates an instance.
		 *  @param imgWell The image well.
		 *  @param record The record to fetched.*/
		public _ThumbnailFetcher(MOMCCompareImageWell imgWell,
				MOMCRecordInterface record)
		{
			_imageWellRef = new WeakReference<MOMCCompareImageWell>(imgWell);
			_recordInfo = record;
		}	// _ThumbnailFetcher

		/** The image well associated with this object.
		 *  @return The image well associated with this object.*/
		public MOMCCompareImageWell getImageWell()
		{
			return _imageWellRef.get();
		}	// getImageWell

		public void run()
		{
			final MOMCCompareImageWell imgWell = getImageWell();

			if (imgWell == null)
				return;

			// isRunning() is checked before the fetch and again after it, so a task purged while
			// fetching never posts its image.
			if (isRunning())
			{
				MOMCDiscreteThumbnailFetcher fetcher =
					new MOMCDiscreteThumbnailFetcher(imgWell.connection());

				_thumb = fetcher.getThumbnailForRecord(_recordInfo,
						imgWell.getColorSpace());

				if ((_thumb != null) && isRunning())
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							imgWell.getImageComponent().setImage(_thumb);
						}
					});
			}	// if
		}	// run
	}	// _ThumbnailFetcher

	/** Implementation of {@link java.beans.PropertyChangeListener} to listen
	 *  in on configuration property changes.*/
	private static class _WindowConfigListener
	implements	PropertyChangeListener
	{
		private WeakReference<MOMCCompareImageWell> _imageWellRef;

		/** Creates an instance.
		 *  @param imgWell The image well associated with the object.*/
		public _WindowConfigListener(MOMCCompareImageWell imgWell)
		{
			_imageWellRef =
				new WeakReference<MOMCCompareImageWell>(imgWell);
		}	// _WindowConfigListener

		/** The image well associated with the object.
		 *  @return The image well associated with the object.*/
		public MOMCCompareImageWell getImageWell()
		{
			return _imageWellRef.get();
		}	// getImageWell

		public void propertyChange(PropertyChangeEvent evt)
		{
			MOMCCompareImageWell imgWell = getImageWell();
			MOWindowConfigurationInterface.WindowProperties winProps =
				(MOWindowConfigurationInterface.WindowProperties) evt.
					getSource();

			// Once the well has been collected, the listener removes itself from the window
			// properties that reported the change.
			if (imgWell == null)
			{
				winProps.removePropertyChangeListener(this);
				return;
			}	// if

			if ("colorProfile".equals(evt.getPropertyName()))
			{
				MOMCFetchedRecordInfo recInfo = imgWell.getRecordInfo();

				// On a color profile change the thumbnail is fetched again for the current record;
				// pending tasks are not purged first.
				if (recInfo != null)
					imgWell.getTaskRunner().addTask(
							new _ThumbnailFetcher(imgWell, recInfo.record()));
			}	// if
		}	// propertyChange
	}	// _WindowConfigListener	//	inner class


	// PRIVATE METHODS

	private void _init(MOUIRealm uiRealm,
			MOMCDatabaseViewWindowControllerInterface winController,
			MOMCConnectionInterface connection,
			MOSelectionManager selMgr)
	{
		_uiRealm = uiRealm;
		_winController = winController;
		_connection = connection;
		_selectionManager = selMgr;

		setEnabled(true);
		setFocusable(false);
		setOpaque(true);
		setDoubleBuffered(false);

		_configureStyle();

		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);

		getImageComponent().setShouldScaleProportionally(true);
		getImageComponent().setShouldUpscale(true);

		// This flavor comes from MOMCArchiveSelectionManager, while processImport reads the data
		// using this class's own getSelectedRecordsDataFlavor(); the two must match for a drop to
		// succeed.
		_dropAdapter = new MOMCDropAdapter(this, new DropDelegate(),
				new DataFlavor[] {
					MOMCArchiveSelectionManager.getSelectedRecordsDataFlavor() },
				1);

		_isSelected = false;
		_isDropTarget = false;

		// The placeholder image is shown until the first record is set.
		getImageComponent().setImage(createDefaultImage());
		setImageComponentActive(true);

		setBorder(deselectedBorder());
		// The flag is already false here, so this call leaves the border unchanged.
		setDropTargetAppearance(false);
	}	// _init

	/** Applies the style for the image well panel.*/
	private void _configureStyle()
	{
		try
		{
			MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface style = sMgr.getStyleForPath(
					"panel.compareimagewell");
			style.addComponent(this);
		}	// try
		catch (MOStyleException se)
		{
			se.printStackTrace();
		}	// catch
	}	// _configureStyle

	/** Returns the label text for the given field of the record.
	 *  Dates are shown in the short date style.
	 *  @param recInfo The record info to read from.
	 *  @param fieldName The name of the field.
	 *  @return The label text.*/
	private String _fieldValueForLabel(MOMCFetchedRecordInfo recInfo,
			String fieldName)
	{
		String text = _EMPTY_LABEL;

		if (recInfo != null)
		{
			try
			{
				Object value = recInfo.record().valueForField(fieldName);

				// A missing value is shown as an empty string. If the field is invalid, the
				// single-space label is returned instead.
				if (value == null)
					value = "";

				if (MOMCDateTime.class.isInstance(value))
					text = ((MOMCDateTime) value).getShortDateString();
				else
					text = value.toString();
			}	// try
			catch (MOMCInvalidFieldException ife)
			{
				ife.printStackTrace();
			}	// catch
		}	// if

		return text;
	}	// _fieldValueForLabel

	/** Returns the color space of the window showing the well, falling back
	 *  to the connection doc window's color space.
	 *  @return The color space, or null if none is known.*/
	private ColorSpace getColorSpace()
	{
		MOWindowConfigurationInterface.WindowProperties winProps =
			MOWindowConfigurationFactory.sharedWindowConfiguration().
				getWindowPropertiesForComponent(this);
		ColorSpace retVal = (winProps != null) ? winProps.getColorSpace() : null;

		if (retVal != null)
			return retVal;

		// Before the well is in a window, or when its window has no color space, the connection
		// document window's color space is used. A null result is passed on to the fetcher.
		winProps = MOWindowConfigurationFactory.sharedWindowConfiguration().
			getWindowPropertiesForComponent(
				_winController.getConnectionDocWindow());
		retVal = (winProps != null) ? winProps.getColorSpace() : null;

		return retVal;
	}	// getColorSpace


	// OPAQUE

	private static final int _BORDER_WIDTH = 3;

	private static final Insets _BORDER_INSETS =
		new Insets(3, 3, 3, 3);

	private static final String _EMPTY_LABEL = " ";

	private static DataFlavor _selectionsFlavor = null;

	private MOMCConnectionInterface				_connection;
	private MOMCDropAdapter						_dropAdapter;
	private MOSelectionManager 				_selectionManager;
	private MOMCFetchedRecordInfo			_recordInfo;
	private MOTaskRunner						_taskRunner;
	private boolean								_isSelected;
	private boolean								_isDropTarget;
	private Insets								_borderInsets;
	private Border								_deselectedBorder;
	private Border								_selectedBorder;
	private Color								_borderColor;
	private Color								_inactiveSelectionBg;
	private Color								_activeSelectionBg;
	private JPanel							_labelComponent;
	private ArrayList							_labelsList = new ArrayList();
	private MOImageComponent					_imageComponent;
	private MOUIRealm							_realm;
	private MOMCTextEditorController _textEditorController;
	private MOUIRealm							_uiRealm;
	private LinkedList							_wellListeners = new LinkedList();
	private MOMCDatabaseViewWindowControllerInterface _winController;
	private PropertyChangeListener _windowConfigListener =
		new _WindowConfigListener(this);
}	// MOMCCompareImageWell
