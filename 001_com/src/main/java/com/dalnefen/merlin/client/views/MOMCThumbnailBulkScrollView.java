package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOContextualMenuKit;
import com.dalnefen.app.MOJMenu;
import com.dalnefen.app.MOJMenuItem;
import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOResourceManager;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOResponderMessageConstants;
import com.dalnefen.app.MOSharedJMenuBar;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.osnative.MOWindowConfigurationFactory;
import com.dalnefen.app.osnative.MOWindowConfigurationInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorOwnerInterface;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCDatabaseCacheInterface;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.MOAutoScrollMouseListener;
import com.dalnefen.views.MOBulkScrollModelInterface;
import com.dalnefen.views.MOBulkScrollView;
import com.dalnefen.views.MOCachingBulkScrollView;
import com.dalnefen.views.MOComponentFactoryInterface;
import com.dalnefen.views.MOItemUnavailableException;
import com.dalnefen.views.MOObjectRendererInterface;
import com.dalnefen.views.MORenderableInterface;
import com.dalnefen.views.MOUnknownItemComponentFactory;
import com.dalnefen.views.selection.MOKeyboardSelectableInterface;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;
import com.dalnefen.views.selection.MOSelectionManager;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * A MOCachingBulkScrollView subclass that displays record thumbnails. 
 */
class MOMCThumbnailBulkScrollView
		extends MOCachingBulkScrollView
		implements
			MOMessageValidationInterface,
			MOResponderMessageConstants,
			MOMCViewNotificationConstants,
			MOMCViewResponderMessageConstants,
			MOMCRecordDisplayerInterface {

	public static final float DEFAULT_CACHE_SIZE_FACTOR = 5.0f;

	public class ArchiveKeyboardSelectable extends MOBulkScrollView.KeyboardSelectable {
		/**
		 * Overridden to return a PendingItem representing the item at <i>index</i>.
		 * 
		 * @see com.dalnefen.views.MOBulkScrollView#getPlaceholderForIndex(int)
		 */
		@Override
		public Object getPlaceholderForIndex(int index) {
			// The placeholder carries only the record set and the index, so keyboard navigation
			// can move onto a record that has not been fetched yet.
			return new MOMCArchiveSelectionManager.PendingItem(MOMCThumbnailBulkScrollView.this.archiveSelectionManager().recordSet(),index);
		}
		
		/**
		 * Returns the component or MOBulkScrollViewPendingItem in the specified
		 * direction and <i>stepsInDirection</i> from <i>referenceObj</i>.
		 * 
		 * @param referenceObj Object representing a component.  May not be null.
		 * @param stepsInDirection The number of indices away from <i>referenceObj</i> 
		 * 		in the given direction.
		 * 
		 * @return The desired item or null.
		 * 
		 * @see com.dalnefen.views.MOBulkScrollView#findItemRelativeTo(Object, int)
		 */
		@Override
		protected Object findItemRelativeTo(Object referenceObj, int stepsInDirection) {
			if (referenceObj == null) {
				return null;
			}
			
			Object retVal = null;
			
			// A PendingItem or MOMCFetchedRecordInfo yields its own index here. Anything that
			// cannot be located gives a negative index, and navigation then starts from the most
			// recently selected index instead.
			int index = MOMCThumbnailBulkScrollView.this.getIndexOfComponent(referenceObj);
			if (index < 0) {
				index = MOMCThumbnailBulkScrollView.this.getMostRecentlySelectedIndex();
			}
			
			// The target index is clamped to the model range, so stepping past either end stops on
			// the first or last item. For example, with 10 items, index 8 plus 5 gives item 9.
			// With an empty model the upper branch asks for index -1.
			index += stepsInDirection;
			if (index < 0) {
				retVal = MOMCThumbnailBulkScrollView.this.getItemForIndex(0);
			} else if (index >= MOMCThumbnailBulkScrollView.this.model().getItemCount()) {
				retVal = MOMCThumbnailBulkScrollView.this.getItemForIndex(MOMCThumbnailBulkScrollView.this.model().getItemCount() - 1);
			} else if (MOMCThumbnailBulkScrollView.this.isItemAvailableForIndex(index)) {
				retVal = MOMCThumbnailBulkScrollView.this.getItemForIndex(index);
			} else {
				retVal = getPlaceholderForIndex(index);
			}

			return retVal;
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param uiRealm MOUIRealm this view will be managed by.  May not be null.
	 * @param model Model to use.  May not be null.
	 * @param selMgr MOMCArchiveSelectionManager to use for tracking selections.  May not be null.
	 */
	public MOMCThumbnailBulkScrollView(MOUIRealm uiRealm, MOBulkScrollModelInterface model, MOMCArchiveSelectionManager selMgr) {
		super(uiRealm, model);
		_init(selMgr);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param uiRealm MOUIRealm this view will be managed by.  May not be null.
	 * @param model Model to use.  May not be null.
	 * @param factory Factory to produce components as needed.  May not be null.
	 * @param selMgr MOMCArchiveSelectionManager to use for tracking selections.  May not be null.
	 */
	public MOMCThumbnailBulkScrollView(MOUIRealm uiRealm, MOBulkScrollModelInterface model, MOComponentFactoryInterface factory, MOMCArchiveSelectionManager selMgr) {
		super(uiRealm, model, factory);
		_init(selMgr);
	}
	
	/**
	 * Disposes this instance by detaching it from its selection manager.
	 */
	public void dispose() {
		setSelectionManager(null);
	}

	/**
	 * Returns the MOMCArchiveSelectionManager for this instance.
	 * 
	 * @return The MOMCArchiveSelectionManager for this instance.
	 */
	public MOMCArchiveSelectionManager archiveSelectionManager() {
		return (MOMCArchiveSelectionManager)selectionManager();
	}

	/**
	 * Returns the FieldUseDescriptor for this instance.
	 * 
	 * @return The FieldUseDescriptor for this instance.
	 * 
	 * @see com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorOwner
	 */
	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
		if (_fieldUseDescriptor == null) {
			_fieldUseDescriptor = new MOMCFieldUseDescriptorImpl();
		}
		return _fieldUseDescriptor;		
	}

	/**
	 * Returns the MOContextualMenuKit for this instance.
	 * 
	 * @return The MOContextualMenuKit for this instance.
	 * 
	 * @see com.dalnefen.views.MOContextualMenuUser
	 */
	public MOContextualMenuKit getContextualMenuKit() {
		return _contextKit;
	}
	
	/**
	 * Returns this view's MOMCThumbnailModel.
	 * 
	 * @return This view's MOMCThumbnailModel.
	 */
	public MOMCThumbnailModel thumbnailModel() {
		MOBulkScrollModelInterface model = model();
		// Returns null for any other model type. Callers such as getConnection then return null as
		// well.
		if (MOMCThumbnailModel.class.isInstance(model)) {
			return (MOMCThumbnailModel)model;
		}
		return null;
	}
	
	/**
	 * Convenience method. Returns this view's MOMCConnectionInterface
	 * instance via this instance's thumbnail model.
	 *
	 * @return This view's MOMCConnectionInterface instance.
	 */
	public MOMCConnectionInterface getConnection() {
		MOMCThumbnailModel model = thumbnailModel();
		if (model != null) {
			return model.connection();
		}
		return null;
	}
	
	/**
	 * Convenience method. Returns the MOMCProjectNode instance
	 * for this view.
	 * 
	 * @return The MOMCProjectNode instance for this view.
	 */
	public MOMCProjectNodeInterface getProject() {
		// Requires a MOMCThumbnailModel, because thumbnailModel() returns null otherwise.
		return thumbnailModel().getProject();
	}

	/**
	 * Calculates the minimum size for a cell able to display a thumbnail
	 * of the specified <i>thumbSize</i>.  Convenience implementation.
	 * 
	 * @param thumbSize Size of the desired thumbnail.  May not be null.
	 * 
	 * @return Calculated size of a cell able to render a thumbnail of <i>thumbSize</i>.
	 */
	public Dimension cellSizeForThumbnailSize(Dimension thumbSize) {
		// This changes the image area of the shared render component, so it also affects
		// subsequent rendering.
		MOMCThumbnailComponent renderComp = thumbnailRenderComponent();
					
		renderComp.setImageAreaSize(thumbSize);
		
		return renderComp.getPreferredSize();	
	}
	
	/**
	 * Overridden to make this method public.
	 * 
	 * @return The index for the last selected item previously selected.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#getMostRecentlySelectedIndex()
	 */
	public int getMostRecentlySelectedIndex() {
		return super.getMostRecentlySelectedIndex();
	}
	
	/**
	 * Scrolls to the specified <i>item</i>.  The item may be either an object
	 * known to the selection manager or a pending item that only carries
	 * its index.
	 * 
	 * @param item The item to scroll to.
	 */
	public void scrollToItem(Object item) {
		MOMCFetchedRecordInfo recInfo = archiveSelectionManager().getInfoForObject(item);
		// A known record is located through the fetched-record cache and is ignored if its index
		// cannot be determined. A PendingItem is scrolled to by its stored index directly. Any
		// other object is ignored.
		if (recInfo != null) {
			int index = getIndexForRecord(recInfo);
			if (index >= 0) {
				scrollToRevealItem(index);
			}
		} else if (item instanceof MOMCArchiveSelectionManager.PendingItem) {
			MOMCArchiveSelectionManager.PendingItem pending = (MOMCArchiveSelectionManager.PendingItem)item;
			scrollToRevealItem(pending.getIndex());
		}
	}
	
	/**
	 * Returns the thumbnail size that would produce a cell with a size of
	 * <i>cellSize</i>.
	 * 
	 * @param cellSize Dimension of a cell that thumbSize is to be calculated from.
	 * 
	 * @return The thumbnail size that would produce a cell with a size of
	 * 		<i>cellSize</i>.
	 */
	public Dimension thumbnailSizeForCellSize(Dimension cellSize) {
		// The thumbnail size is the cell height minus the extra height
		// added by the MOMCThumbnailComponent.
		// So we determine the MOMCThumbnailComponent's minimum size and subtract
		// that from cellSize.  
		MOMCThumbnailComponent renderComp = thumbnailRenderComponent();
		// The minimum size of the render component is treated as the fixed space around the image.
		// The thumbnail is square and takes the remaining height. For example, a cell height of
		// 120 with a minimum height of 30 gives a 90x90 thumbnail. The width of the cell is
		// ignored.
		Dimension overhead = renderComp.getMinimumSize();
		
		// Calculate thumbHeight which we'll use to build the resulting thumbnail size.
		int thumbHeight = cellSize.height - overhead.height;
		
		// A cell shorter than the overhead yields a 0x0 thumbnail rather than a negative size.
		if (thumbHeight < 0) {
			thumbHeight = 0;
		}
		
		return new Dimension(thumbHeight, thumbHeight);
	}
	
	/**
	 * Returns the MOMCThumbnailViewMouseSelectionInterpreter used by this instance.
	 * This method is provided as a convenience to allow subclasses to customize
	 * the mouse selection interpreter.
	 * 
	 * @return The MOMCThumbnailViewMouseSelectionInterpreter used by this instance.
	 */
	public MOMCThumbnailViewMouseSelectionInterpreter mouseSelectionInterpreter() {
		return _mouseInterpreter;
	}

	/**
	 * Returns the MOMCThumbnailComponent this view will use to render 
	 * MOMCRenderableRecords.  This implementation reuses the same component 
	 * to produce all of the rendering.
	 * 
	 * @return The MOMCThumbnailComponent this view will use to render 
	 * MOMCRenderableRecords.
	 */
	public MOMCThumbnailComponent thumbnailRenderComponent() {
		// One component is created lazily and then shared. The renderer and the size calculations
		// all reconfigure this same instance.
		if (_renderComp == null) {
			MOMCFieldUseDescriptorInterface realmFieldUseDescriptor = null;
	
			MOMCFieldUseDescriptorOwnerInterface fudOwner = getFieldUseDescriptorOwnerForRealm(uiRealm());
			if (fudOwner != null) {
				realmFieldUseDescriptor = fudOwner.getFieldUseDescriptor();
			}
			
			// A null descriptor is passed when no realm in the chain owns one.
			_renderComp = createThumbnailComponent(archiveSelectionManager(), realmFieldUseDescriptor);
		}
		return _renderComp;
	}
	
	/**
	 * Returns the color used to render a background for the thumbnail area
	 * of items for which a thumbnail is not available.	 
	 * 
	 * @return The color used to render a background for the thumbnail area.
	 * 
	 * @see #setMissingThumbnailBackground(Color)
	 */
	public Color getMissingThumbnailBackground() {
		return _missingThumbnailBg;
	}
	
	/**
	 * Sets the color to use for the background of the thumbnail area
	 * of items for which no thumbnail is available.
	 * 
	 * @param color Color to use for the background of the thumbnail area
	 * 		of items for which no thumbnail is available.
	 * 
	 * @see #getMissingThumbnailBackground()
	 */
	public void setMissingThumbnailBackground(Color color) {
		_missingThumbnailBg = color;
	}

	/**
	 * MOMessageValidationInterface method.
	 * 
	 * @see com.dalnefen.app.MOMessageValidationInterface#validateMessage(java.lang.String)
	 */
	public boolean validateMessage(String message) {
		boolean retVal = true;
		
		if (message.equals("delete") || message.equals("removeItem")) {
			// Deleting is only possible while this view holds the permanent
			// focus, has a selection, and some responder handles "deleteRecords".
			KeyboardFocusManager focusMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			// Delete and removeItem are enabled only when all three conditions hold: this view is
			// the permanent focus owner, at least one item is selected, and some responder handles
			// "deleteRecords". Every other message is always enabled.
			retVal = focusMgr.getPermanentFocusOwner() == this && selectionManager().selectedItems().size() > 0 &&
					uiRealm().responderContext().rootContext().findResponderForMessage(this,"deleteRecords") != null;
		}
		
		return retVal;
	}
	
	/**
	 * Handler for the user pressing the delete/backspace key when something
	 * in the thumb nail view is selected.  This command will bubble up the
	 * the UIRealm's responder chain if the selected item(s) might be from
	 * an editable user container.
	 * 
	 * @param sender Sender of the message.
	 * 
	 * @see com.dalnefen.app.MOMessageValidationInterface
	 */
	public void delete(Object sender) {
		// The message is passed from the root context instead of being handled here, so whichever
		// responder handles "deleteRecords" performs the deletion.
		uiRealm().responderContext().rootContext().passMessageFrom("deleteRecords",sender);
	}

	/**
	 * Alias for MOMCThumbnailBulkScrollView#delete(Object).
	 * 
	 * @param sender Sender of the message.
	 *  
	 * @see com.dalnefen.app.MOMessageValidationInterface
	 */
	public void removeItem(Object sender) {
		delete(sender);
	}
	
	/**
	 * Returns a MOMCThumbnailViewMouseSelectionInterpreter to use for this
	 * instance.  This implementation creates a single MOMCThumbnailViewMouseSelectionInterpreter
	 * to interpret all mouse events.
	 * 
	 * This method is provide as a convenience to allow subclasses to configure
	 * the mouse handling however they wish.
	 * 
	 * @return The MOMCThumbnailViewMouseSelectionInterpreter to use for this
	 * instance.
	 */
	public MOMCThumbnailViewMouseSelectionInterpreter createMouseSelectionInterpreter() {
		return new MOMCThumbnailViewMouseSelectionInterpreter(uiRealm(), 
																												archiveSelectionManager(),
																												this);
	}
	
	/**
	 * Returns the MOMCThumbnailViewMouseDragInterpreter.  The MOMCThumbnailViewMouseDragInterpreter
	 * attaches itself to the specified MOMCThumbnailViewMouseSelectionInterpreter
	 * to handle dragging an objects around in this view.
	 *
	 * @param mi The MOMCThumbnailViewMouseSelectionInterpreter to which this MOMCThumbnailViewMouseDragInterpreter
	 * should be attached.
	 * 
	 * @return The MOMCThumbnailViewMouseDragInterpreter.
	 */
	public MOMCThumbnailViewMouseDragInterpreter createDragInterpreter(MOMCThumbnailViewMouseSelectionInterpreter mi) {
		return new MOMCThumbnailViewMouseDragInterpreter(uiRealm(), 
																									archiveSelectionManager(), 
																									this,
																									mi);

	}
	
	/**
	 * Returns the Runnable object that will be executed if the user presses the 
	 * home key.  If none is set, a default Runnable is created that makes sure
	 * the first record is available in the database cache.
	 * 
	 * This method is provided for convenience to allow subclasses to configure
	 * rules for goHome as needed.
	 * 
	 * @return The Runnable object that will be executed if the user presses the 
	 * home key.
	 * 
	 * @see #setGoHomeHandler(Runnable)
	 */
	public Runnable getGoHomeHandler() {
		// The default handler is created lazily. Setting the handler to null makes the next call
		// recreate the default handler.
		if (_homeHandler == null) {
			setGoHomeHandler(createGoHomeHandler());
		}
		return _homeHandler;
	}
	
	/**
	 * Sets the Runnable object that will be executed if the user presses the 
	 * home key.
	 * 
	 * @param handler The Runnable object that will be executed if the user presses the 
	 * home key.
	 * 
	 * @see #getGoHomeHandler()
	 */
	public void setGoHomeHandler(Runnable handler) {
		_homeHandler = handler;
	}
	
	/**
	 * MOMCRecordDisplayerInterface method.  Returns the bounds of the display 
	 * associated with the specified MOMCRecord.   This implementation returns the 
	 * bounds determined by the MORenderable instance for the specified record,  
	 * relative to this instance.
	 * 
	 * @see com.dalnefen.merlin.client.views.MOMCRecordDisplayerInterface#getDisplayBoundsForRecord(com.dalnefen.merlin.core.MOMCRecordInterface)
	 */
	public Rectangle getDisplayBoundsForRecord(MOMCRecordInterface record) {
		MOMCRenderableRecord renderable = getRenderableForRecord(record);
		if (renderable != null) {
			return renderable.getBounds(this);
		}
		return null;
	}
	
  /**
	 * Overridden to run the go-home handler after the default behavior.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#doGoToHome(Object)
	 */
	public void doGoToHome(Object sender) {
		// let super do its thing first....
		super.doGoToHome(sender);
		
		// ...then run the homeHandler to allow it to make sure the
		// first records are available.
		Runnable homeTask = getGoHomeHandler();
		if (homeTask != null) {
			homeTask.run();
		}
	}

  /**
	 * Intercepts the call to make sure the most recently selected item
	 * is restored.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#setVisible(boolean)
	 */
	public void setVisible(boolean isVisible) {
		// This allows the base view to scroll to the most recently selected
		// item when (and only when) it is made visible.
		if (isVisible) {
			// If there is a last-selected item, make sure it is activated.
			MOMCFetchedRecordInfo lastSelected = archiveSelectionManager().selectedRecordInfo();
			// The index is recorded before super.setVisible, so the base view can scroll to the
			// last selected record when it is shown. The component is passed as null because only
			// the index is known here. A negative index is not recorded.
			if (lastSelected != null) {
				int index = lastSelected.index();
				if (index >= 0) {
					setMostRecentlySelectedItem(new MOBulkScrollView.SelectedItemInfo(null,index));
				}
			}
		}
	
		// Let super do it's thing.
		super.setVisible(isVisible);
	}
	
	/**
	 * Provides key listener behavior where the home and end keys navigate
	 * to the first and last records, respectively.
	 */
	protected class HomeEndKeyListener extends KeyAdapter {
		
		/**
		 * Processes key events for home and end navigation.
		 */
		public void keyPressed(KeyEvent ke) {
			if (ke.getKeyCode() == KeyEvent.VK_HOME) {
				// The listener passes itself as the sender.
				doGoToHome(this);
			} else if (ke.getKeyCode() == KeyEvent.VK_END) {
				doGoToEnd(this);
			}
		}
	}

	protected class ThumbnailRenderer implements MOObjectRendererInterface {
	
		/**
		 * Override MOObjectRendererInterface method.
		 * 
		 * @see com.dalnefen.views.MOObjectRendererInterface#getObjectRendererComponent(javax.swing.JComponent, com.dalnefen.views.MORenderableInterface, int)
		 */
		public Component getObjectRendererComponent(JComponent renderWithinComp, MORenderableInterface renderable, int index) {
			// The shared component is reconfigured on every call, so the returned component
			// reflects only the most recent renderable.
			MOMCThumbnailComponent renderComp = thumbnailRenderComponent();

			if (MOMCRenderableRecord.class.isInstance(renderable)) {
				renderComp.setRenderableRecord((MOMCRenderableRecord)renderable);
			} else {
				// Clearing the record keeps a non-record renderable from being drawn with the
				// previous record's contents.
				renderComp.setRenderableRecord(null);
			}
			
			return renderComp;
		}
	}
	
	/**
	 * Creates a Color instance representing the background color
	 * for this instance.  This method is convenience hook provided
	 * to allow subclasses to configure the basic background color.
	 * 
	 * @return A Color instance representing the background color
	 * for this instance.
	 */
	protected Color createBackgroundColor() {
		return uiRealm().hostContext().colorProfile().workareaBackgroundColor();
	}

	/**
	 * Creates a color to use as the background for the thumbnail areas
	 * of items for which there is no thumbnail available.  This
	 * implementation returns an instances that is a slight variation
	 * from the color returned by createBackgroundColor.
	 * 
	 * @return The color to use as the background for the thumbnail areas
	 * of items for which there is no thumbnail available.
	 */
	protected Color createMissingThumbnailBackgroundColor() {
		Color bg = createBackgroundColor();
		// Each channel is darkened by 5 and clamped at 0. For example, (3, 200, 255) becomes (0,
		// 195, 250).
		int r = bg.getRed() - 5;
		int g = bg.getGreen() - 5;
		int b = bg.getBlue() - 5;
		if (r < 0) {
			r = 0;
		}
		if (g < 0) {
			g = 0;
		}
		if (b < 0) {
			b = 0;
		}
		return new Color(r,g,b);
	}
	
	/**
	 * Creates a Runnable object that will be used as the default handler
	 * for the home button.
	 * 
	 * @return A Runnable object that will be used as the default handler.
	 */
	protected Runnable createGoHomeHandler() {
		Runnable task = new Runnable() {
			public void run() {
				MOMCThumbnailModel model = thumbnailModel();
				if (model != null) {
					MOMCDatabaseCacheInterface dbCache = model.fetchedRecordCache().databaseCache();
					try {
						// The cache is revalidated only when record 0 can be obtained. Any failure
						// is printed and swallowed, so pressing Home never throws from here.
						if (dbCache.getRecordAtIndex(0L) != null) {
							dbCache.revalidate();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		return task;
	}
	
	/**
	 * Registers the backspace and delete keys so that, while this view has
	 * focus, they send the "delete" message to this instance.
	 */
	protected void configureKeyboardShortcuts() {
		// Registering the keys here makes the delete shortcut work without
		// adding a menu with that shortcut to the regular window menu bar.
		Action action = new MOResponderAction("delete", this);
		// Both keys share one action and fire only while this component itself has focus.
		registerKeyboardAction(action, "delete", KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0), JComponent.WHEN_FOCUSED);
		registerKeyboardAction(action, "delete", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0), JComponent.WHEN_FOCUSED);			
	}
	
	/**
	 * Configures the MOMCArchiveSelectionManager used by this instance with
	 * the capabilities necessary for operation of this view.
	 * 
	 * @param sManager Selection manager to configure.
	 */
	protected void configureSelectionManager(MOMCArchiveSelectionManager sManager) {
		sManager.setMaximumNumberOfSelections(-1);
		
		// We need to add our focus listener so we can redraw the instance when focus is gained or lost.
		// Things like the display color of the selection area are dependent upon whether or not we
		// have focus. 
		addFocusListener(new _MOMCTBSVFocusListener());
	}
	
	protected MOMCThumbnailComponent createThumbnailComponent(MOMCArchiveSelectionManager selMgr, MOMCFieldUseDescriptorInterface fud) {
		return new MOMCThumbnailComponent(selMgr, fud, 
					new MOMCThumbnailComponent.RenderingResourceProvider() {
					/**
					 * Returns the native WindowProperties for this view as provided
					 * by the shared window configuration.
					 * 
					 * @return The WindowProperties for this instance.
					 */
					public MOWindowConfigurationInterface.WindowProperties getNativeWindowProperties() {
						MOWindowConfigurationInterface wConfig = MOWindowConfigurationFactory.sharedWindowConfiguration();
						MOWindowConfigurationInterface.WindowProperties wProps = wConfig.getWindowPropertiesForComponent(MOMCThumbnailBulkScrollView.this);
						return wProps;
					}
		});
	}
	
	/**
	 * Returns the index of the specified MOMCFetchedRecordInfo as 
	 * determined by this view's MOMCFetchedRecordCache.
	 * 
	 * @param recInfo MOMCFetchedRecordInfo to determine the index of.
	 * @return The index of <i>recInfo</i> or -1 if it could not be determined.
	 */
	protected int getIndexForRecord(MOMCFetchedRecordInfo recInfo) {
		if (recInfo == null) {
			return -1;
		}
		// This cast requires the model to be a MOMCThumbnailModel. Returns -1 for a null record
		// info.
		MOMCFetchedRecordCache cache = ((MOMCThumbnailModel)model()).fetchedRecordCache();
		return cache.indexForRecordInfo(recInfo);
	}
	
	/**
	 * Returns the MOMCRenderableRecord from the component cache used by
	 * this instance that represents the specified record.
	 * 
	 * @param record The MOMCRecordInterface for which to provide a renderable.
	 * @return MOMCRenderableRecord from the component cache used by
	 * this instance that represents the specified record.
	 */
	protected MOMCRenderableRecord getRenderableForRecord(MOMCRecordInterface record) {
		MOMCRenderableRecord retVal = null;
		if (record != null) {
			long identifier = record.identifier();
			// Returns null for a null record or for a record with no visible renderable.
			retVal = (MOMCRenderableRecord)_renderablesById.get(new Long(identifier));
		}
		return retVal;
	}
	
	/**
	 * Determines the MOMCFieldUseDescriptorOwner for the specified realm.
	 * This method walks back up the realm hierarchy until it finds the first one
	 * that is a MOMCFieldUseDescriptorOwnerInterface.
	 * 
	 * @param realm MOUIRealm to determine the MOMCFieldUseDescriptorOwnerInterface 
	 * for.
	 * 
	 * @return The MOMCFieldUseDescriptorOwnerInterface for the given realm, or null.
	 */
	protected MOMCFieldUseDescriptorOwnerInterface getFieldUseDescriptorOwnerForRealm(MOUIRealm realm) {
		MOMCFieldUseDescriptorInterface retVal = null;
		// Walks up the parent chain until it reaches an owner or runs past the root. It returns
		// null when no ancestor is an owner.
		while (!(realm == null || MOMCFieldUseDescriptorOwnerInterface.class.isInstance(realm))) {
			realm = realm.parent();
		}
		
		return (MOMCFieldUseDescriptorOwnerInterface)realm;
	}
	
	/**
	 * Creates and posts a notification indicating that the user has
	 * requested that the specified records be deleted.  Context information
	 * is provided using this instance as the source of the notification
	 * request and by posting the notification to the uiRealm managing this
	 * instance.  The notification has the following keys:
	 * 
	 * <ul>
	 * <li>"object" maps to the Collection of records to be deleted.</li>
	 * <li>"target" maps to the MOUIRealm for the view defining the scope
	 * of the notification.</li>
	 * <li>"containerObject" maps to the MOMCProjectNode instance representing
	 * the container for the records.</li>
	 * </ul>
	 * 
	 * @param records Collection of MOMCRecordInterface instances to be deleted.
	 */
	protected void notifyRecordDeletionRequested(Collection records) {
		// "target" is the realm, "object" is the records collection, and "containerObject" is the
		// project. The notification is posted through the realm's notification manager with this
		// view as its source.
		Map info = new HashMap();
		info.put("target",uiRealm());
		info.put("object",records);
		info.put("containerObject",getProject());
		uiRealm().notificationManager().postNotification(new MONotification(this,"recordDeletionRequested",info));
	}
	
	protected ThumbnailRenderer thumbnailRenderer() {
		if (_thumbnailRenderer == null) {
			_thumbnailRenderer = new ThumbnailRenderer();
		}
		return _thumbnailRenderer;
	}
	
	/**
	 * Returns true if this view currently has an unknown item visible, and
	 * false if not.
	 * 
	 * @return True if this view currently has an unknown item visible, and
	 * false if not.
	 */
	protected boolean hasUnknownItem() {
		return _hasUnknownItem;
	}
	/**
	 * Sets the flag for unknown item availability
	 * 
	 * @param flag Flag for unknown item availability
	 */
	protected void setHasUnknownItem(boolean flag) {
		_hasUnknownItem = flag;
	}
	
	/**
	 * Sets the MOMCThumbnailViewMouseSelectionInterpreter used by this instance.
	 * 
	 * @param mi The MOMCThumbnailViewMouseSelectionInterpreter used by this instance.
	 */
	protected void setMouseSelectionInterpreter(MOMCThumbnailViewMouseSelectionInterpreter mi) {
		_mouseInterpreter = mi;
	}
	
	/**
	 * Overridden to make this method protected.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#autoScrollMouseListener()
	 */
	protected MOAutoScrollMouseListener autoScrollMouseListener() {
		return super.autoScrollMouseListener();
	}
	
	/**
	 * Adds the key listeners used by instances of this class.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#addKeyListeners()
	 */
	protected void addKeyListeners() {
		// Make sure we are notified whenever the user presses a key
		// so we can navigate through our records using the keyboard.
		addKeyListener(new MOMCThumbnailViewKeyboardSelectionInterpreter(uiRealm(),
																												archiveSelectionManager(),
																												keyboardSelectable()));
		// Listen for home and end.
		addKeyListener(new HomeEndKeyListener());
		
		super.addKeyListeners();
	}
	
	/**
	 * Adds the mouse listeners used by instances of this class.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#addMouseListeners()
	 */
	protected void addMouseListeners() {
		// Ensure that our element is set up.
		MOMCArchiveSelectionManager selMgr = archiveSelectionManager();
		MOUIRealm uiRealm = uiRealm();
		// The selection interpreter is created and stored before the drag interpreter, because the
		// drag interpreter attaches to it.
		super.addMouseListeners();
						
		// Create and install our mouse handler which is responsible
		// for allow the user to work with selections.
		MOMCThumbnailViewMouseSelectionInterpreter mi = createMouseSelectionInterpreter();
		setMouseSelectionInterpreter(mi);
		addMouseListener(mi);
		
		// Create and install the handler responsible for allowing the
		// user to drag records.
		MOMCThumbnailViewMouseDragInterpreter dragInterpreter = createDragInterpreter(mi);
		addMouseListener(dragInterpreter);
		addMouseMotionListener(dragInterpreter);
	}
	
	/**
	 * Overridden to associate <i>item</i> with the corresponding MOMCRecordInterface
	 * instance in the record location map.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#addVisibleItemAtIndex(java.lang.Object, int)
	 */
	protected void addVisibleItemAtIndex(Object item, int index) {
		super.addVisibleItemAtIndex(item, index);
		if (MOMCRenderableRecord.class.isInstance(item)) {
			MOMCRecordInterface rec = ((MOMCRenderableRecord)item).record();
			// Register the renderable under its record identifier so that lookups by record can
			// find the instance on screen. A second renderable with the same identifier replaces
			// the first.
			_renderablesById.put(new Long(rec.identifier()),item);
		}
	}
	
	protected MOKeyboardSelectableInterface createKeyboardSelectable() {
		return new ArchiveKeyboardSelectable();
	}
	
	/**
	 * Overridden to set the scrollbar's unit increment to 16.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#createScrollBar()
	 */
	protected JScrollBar createScrollBar() {
		JScrollBar retVal = super.createScrollBar();
		// One scroll-arrow step moves 16 pixels.
		retVal.setUnitIncrement(16);	
		return retVal;
	}
	
	/**
	 * Overridden to return null.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#createSelectionManager()
	 */
	protected MOSelectionManager createSelectionManager() {
		// We return null so the the sole call to createSelectionManager,
		// will not result in a default SelectionManager being created.
		// This class tied to MOMCArchiveSelectionManager, and a call to
		// setSelectionManager will be made with the instance of this
		// class passed to the constructor before any requests to use 
		// the selection manager will be made to this instance.
		return null;
	}
	
	protected Component createUnknownItemComponent() {
		setHasUnknownItem(true);
		return super.createUnknownItemComponent();
	}
	
	/**
	 * Overridden to configure the background colors, border and style
	 * of this view.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#configureView()
	 */
	protected void configureView() {
		super.configureView();
		setBackground(createBackgroundColor());
		setMissingThumbnailBackground(createMissingThumbnailBackgroundColor());
		setBorder(null);
		
		// A missing style is reported and skipped, so view configuration still completes.
		try {
			MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface style = sMgr.getStyleForPath("panel.thumbnail");
			style.addComponent(this);
		} catch(MOStyleException se) {
			se.printStackTrace();
		}
	}
	
	protected int getIndexOfComponent(Object comp) {
		// Both selection-item kinds carry their own index, so they are resolved here before the
		// base lookup.
		if (comp instanceof MOMCArchiveSelectionManager.PendingItem) {
			return ((MOMCArchiveSelectionManager.PendingItem)comp).getIndex();
		}
		if (MOMCFetchedRecordInfo.class.isInstance(comp)) {
			return ((MOMCFetchedRecordInfo)comp).index();
		}
		return super.getIndexOfComponent(comp);
	}
	
	/**
	 * Overidden to return either the MOMCFetchedRecordInfo instance corresponding 
	 * to the last item selected or a MOMCArchiveSelectionManager.PendingItem 
	 * corresponding to the last selected item.  If no item is selected 
	 * or if the index could not be determined, returns null.
	 * 
	 * @return Object representing the last item selected or null.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#getLastSelectedItem() 
	 */
	protected Object getLastSelectedItem() {
		// Return either the MOMCFetchedRecordInfo instance corresponding 
		// to the last item selected, or a PendingItem 
		// instance corresponding to the last item selected or
		// null if no item is selected or the item could not be determined.
		MOMCArchiveSelectionManager selMgr = (MOMCArchiveSelectionManager)selectionManager();
		// A fetched record info takes precedence. A pending item is the fallback, and anything
		// else yields null.
		Object item = selMgr.selectedRecordInfo();
		if (MOMCFetchedRecordInfo.class.isInstance(item)) {
			return item;
		}
		item = selMgr.lastSelectedItem();
		if (item instanceof MOMCArchiveSelectionManager.PendingItem) {
			return item;
		}
		return null;
	}
	
	/**
	 * Overridden to return the index of the last selected record.
	 * 
	 * @return The index of the last selected record.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#getIndexOfLastSelectedItem()
	 */
	protected int getIndexOfLastSelectedItem() {
		int retVal = -1;
		// Returns -1 when no fetched record info is selected, even if a pending item is selected.
		MOMCFetchedRecordInfo recInfo = ((MOMCArchiveSelectionManager)selectionManager()).selectedRecordInfo();
		if (recInfo != null) {
			retVal = recInfo.index();
		}
		return retVal;
	}
	
	/**
	 * Overridden to verify the availability of the item for the specified
	 * index via the item cache.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#isItemAvailableForIndex(int)
	 */
	protected boolean isItemAvailableForIndex(int index) {
		// An index counts as available only when the base class agrees and the model can also
		// return an item for it right now.
		boolean retVal = super.isItemAvailableForIndex(index);

		// Since the cache hasn't necessarily been updated yet, we have to
		// verify the availability of the actual record so we can make sure
		// that an item will be available if and when that happens.
		retVal = retVal && retrieveItemFromCache(new Integer(index)) != null;
		
		return retVal;
	}
	
	/**
	 * Overridden to reset the unknown item available flag when a real
	 * layout is performed.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#layoutComponentForBounds(java.awt.Rectangle, int, boolean)
	 */
	protected Dimension layoutComponentForBounds(Rectangle innerBounds, int itemCount, boolean calculationOnlyFlag) {
		// createUnknownItemComponent sets this flag, so after a real layout it reports whether
		// that layout produced an unknown placeholder. Calculation-only passes leave the previous
		// value untouched.
		if (!calculationOnlyFlag) {
			// We only want to clear this flag when it's a real layout and not just
			// a calculation.
			setHasUnknownItem(false);
		}
		return super.layoutComponentForBounds(innerBounds, itemCount, calculationOnlyFlag);
	}
	
	protected void removeAllVisibleItems() {
		super.removeAllVisibleItems();
		// The identifier map is emptied together with the visible items, so it never points at
		// renderables that are no longer shown.
		_renderablesById.clear();
	}

	/**
	 * Overridden to remove <i>item</i> from the renderablesById map.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#removeVisibleItem(java.lang.Object)
	 */
	protected void removeVisibleItem(Object item) {
		super.removeVisibleItem(item);
		if (MOMCRenderableRecord.class.isInstance(item)) {
			MOMCRecordInterface rec = ((MOMCRenderableRecord)item).record();
			_renderablesById.remove(new Long(rec.identifier()));
		}
	}
		
	/**
	 * Overridden to fetch the item from the model and replace it with an
	 * existing visible MOMCRenderableRecord instance for the same record,
	 * if available.  Returns null if the model has no item at the index.
	 * 
	 * @see com.dalnefen.views.MOCachingBulkScrollView#retrieveItemFromCache(java.lang.Number)
	 */
	protected Object retrieveItemFromCache(Number indexObj) {
		// If a renderable for the same record identifier is already visible, that instance is
		// returned instead of the freshly fetched one. This keeps one object per record, so
		// selection membership checks and repaints address what is actually on screen. An
		// unavailable item yields null.
		Object retVal = null;
		try {
			retVal = model().getItem(indexObj.intValue());

			if (MOMCRenderableRecord.class.isInstance(retVal)) {
				MOMCRenderableRecord existing = getRenderableForRecord(((MOMCRenderableRecord)retVal).record());
				if (existing != null) {
					retVal = existing;
				}
			} 
		} catch (MOItemUnavailableException e) {
		}
		
		return retVal;
	}
	
	/**
	 * Passes through to the superclass implementation.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#setMostRecentlySelectedItem(MOBulkScrollView.SelectedItemInfo)
	 */
	protected void setMostRecentlySelectedItem(MOBulkScrollView.SelectedItemInfo itemInfo) {
		super.setMostRecentlySelectedItem(itemInfo);
	}
	
	/**
	 * Overridden to add our selection listener.
	 * 
	 * @see com.dalnefen.views.MOBulkScrollView#setSelectionManager(com.dalnefen.views.selection.MOSelectionManager)
	 */
	protected void setSelectionManager(MOSelectionManager sMgr) {
		// The old manager is read before super replaces it, so the listener can be moved from the
		// old manager to the new one. Setting the same manager again does nothing, so the listener
		// is never added twice. Passing null only detaches it, which is how dispose works.
		MOSelectionManager oldMgr = selectionManager();
		super.setSelectionManager(sMgr);
		if (oldMgr != sMgr) {
			if (oldMgr != null) {
				oldMgr.removeSelectionListener(_selectionListener);
			}
			if (sMgr != null) {
				sMgr.addSelectionListener(_selectionListener);
			}
		}
	}
	
	/**
	 * Intentionally empty, because the model owns the cache.
	 */
	protected void storeItemInCache(Number indexObj, Object item) {
		// do nothing.  The MOBulkScrollModelInterface manages the cache.
	}
	
	/**
	 * This implementation does nothing.  The MOBulkScrollModelInterface manages
	 * the cache and, therefore, there is nothing for this instance to do
	 * in this method.
	 * 
	 * @see com.dalnefen.views.MOCachingBulkScrollView#startFetchThread()
	 */
	protected void startFetchThread() {

	}
	
	private class _MOMCTBSVFocusListener implements FocusListener {
		public void focusGained(FocusEvent fe) {
			// The shared render component switches between focused and unfocused appearance, and
			// the whole view is repainted because every cell is drawn by that one component.
			_repaintWithNewAppearance(true);
		}
		public void focusLost(FocusEvent fe) {
			_repaintWithNewAppearance(false);
		}
		private void _repaintWithNewAppearance(boolean focusFlag) {
			thumbnailRenderComponent().setFocussedAppearance(focusFlag);
			repaint();
		}
	}
	
	/**
	 * Static, and holding the view only weakly, so registering with a longer-lived selection
	 * manager does not keep the view alive. getView() returns null once the view has been
	 * collected.
	 */
	private static class _MOMCTBSVSelectionListener implements MOSelectionListenerInterface  {

		private WeakReference _bsvRef;
		private MORenderableInterface _lastSelected;
		private Runnable _updateMenuItemsLaterTask;

		public _MOMCTBSVSelectionListener(MOMCThumbnailBulkScrollView view) {
			_bsvRef = new WeakReference(view);
		}
		
		public MOMCThumbnailBulkScrollView getView() {
			return (MOMCThumbnailBulkScrollView)_bsvRef.get();
		}

		public MOUIRealm uiRealm() {
			return getView().uiRealm();
		}
		
		public MOJMenuItem getNextRecordMenuItem() {
			return _getGoMenuItemNamed("nextrecord");
		}
		
		public MOJMenuItem getPreviousRecordMenuItem() {
			return _getGoMenuItemNamed("prevrecord");
		}

    /**
     * MOSelectionListenerInterface method.
     *
     * @see com.dalnefen.views.selection.MOSelectionListenerInterface#componentSelectionDidUpdate(com.dalnefen.views.selection.MOSelectionEvent)
     */
    public void componentSelectionDidUpdate(MOSelectionEvent se) {
    	_repaintSelections(se);
    }
    
    /**
     * MOSelectionListenerInterface method.
     *
     * @see com.dalnefen.views.selection.MOSelectionListenerInterface#componentWasDeselected(com.dalnefen.views.selection.MOSelectionEvent)
     */
    public void componentWasDeselected(MOSelectionEvent se) {
			_repaintSelections(se);
			_updateAffectedMenuItemsLater();
    }
    
    /**
     * MOSelectionListenerInterface method.
     *
     * @see com.dalnefen.views.selection.MOSelectionListenerInterface#componentWasSelected(com.dalnefen.views.selection.MOSelectionEvent)
     */
    public void componentWasSelected(MOSelectionEvent se) {
    	_repaintSelections(se);
    	_updateAffectedMenuItemsLater();
    }
    
    private MOJMenuItem _getGoMenuItemNamed(String name) {
    	MOJMenuItem retVal = null;
    	
    	MOSharedJMenuBar mBar = uiRealm().menuManager().sharedMenuBar();
    	// Returns null when the "go" menu or the named item is absent. Callers check for null
    	// before validating.
    	MOJMenu menu = (MOJMenu)mBar.getMenuWithName("go");
    	if (menu != null) {
    		retVal = (MOJMenuItem)menu.getMenuItemWithName(name);
    	}
    	
    	return retVal;
    }
    
    private void _repaintRenderable(MORenderableInterface renderable) {
      MOMCThumbnailBulkScrollView bsv = getView();
      if ((bsv == null || renderable == null)) return;

      _repaintTarget(renderable);

      // The last-selected renderable is updated only when this renderable is still selected, so a
      // deselection never becomes the remembered item.
      if (bsv.selectionManager().selectedItems().contains(renderable)) {
      	_setLastSelected(renderable);
      }
    }
    
    /**
     * The previously recorded selection is repainted first so that its highlight is cleared. Each
     * target of the event is then repainted, whether the event carries a single target or a
     * Collection of them.
     */
    private void _repaintSelections(MOSelectionEvent se) {
    	MORenderableInterface lastSelected = _getLastSelected();
    	
    	if (lastSelected != null) {
    		_repaintTarget(lastSelected);
    	}
    	
    	// Repaint every renderable affected by the selection change.
    	Object target = se.getTarget();
    	if (target instanceof Collection) {
    		Iterator iter = ((Collection)target).iterator();
    		while (iter.hasNext()) {
    			Object renderable = _renderableForTarget(iter.next());
    			_repaintRenderable((MORenderableInterface)renderable);
    		}
    	} else {
    		_repaintRenderable(_renderableForTarget(target));    
    	}
    }
    
    /**
     * A MOMCFetchedRecordInfo maps to its visible renderable through the identifier map. The
     * result is null when that record is not currently visible, and such targets are then skipped.
     */
    private MORenderableInterface _renderableForTarget(Object target) {
			MORenderableInterface renderable = null;
			if (MOMCFetchedRecordInfo.class.isInstance(target)) {
				MOMCThumbnailBulkScrollView bsv = getView();
				renderable = bsv.getRenderableForRecord(((MOMCFetchedRecordInfo)target).record());
			} else if (MORenderableInterface.class.isInstance(target)) {
				renderable = (MORenderableInterface)target;
			}
			return renderable;
    }
    
    private void _repaintTarget(MORenderableInterface renderable) {
			MOMCThumbnailBulkScrollView bsv = getView();
			if (bsv != null && renderable != null) {
				Rectangle bounds = renderable.getBounds(bsv);
				bsv.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
			}
    }
    
    private MORenderableInterface _getLastSelected() {
    	return _lastSelected;
    }
    
    private void _setLastSelected(MORenderableInterface selected) {
    	_lastSelected = selected;
    }
    
    private void _updateAffectedMenuItems() {
	    MOJMenuItem menuItem = getPreviousRecordMenuItem();
	    if (menuItem != null) {
	    	menuItem.validateMenuItem();
	    }
	    menuItem = getNextRecordMenuItem();
	    if (menuItem != null) {
	    	menuItem.validateMenuItem();
	    }
    }
    
    /**
     * At most one menu update is queued at a time, so a burst of selection events triggers a
     * single validation on the event thread. The field is cleared when the task runs, so events
     * arriving afterwards queue a new update.
     */
    private void _updateAffectedMenuItemsLater() {
    	if (_updateMenuItemsLaterTask == null) {
    		_updateMenuItemsLaterTask = new Runnable() {
    			public void run() {
    				_updateMenuItemsLaterTask = null;
    				_updateAffectedMenuItems();
    			}
    		};
    		SwingUtilities.invokeLater(_updateMenuItemsLaterTask);
    	}
    }
	}
	private static class _MOMCTBSVUnknownItem extends JComponent {
		public _MOMCTBSVUnknownItem(Color bg) {
			setBackground(bg);
		}
		public void setBackground(Color color) {
			super.setBackground(color);
		}
		/**
		 * The placeholder paints nothing but a solid fill in its background color.
		 */
		protected void paintComponent(Graphics g) {
			Color c = getBackground();
			Dimension size = getSize();
			
			g.setColor(c);
			g.fillRect(0,0,size.width,size.height);
		}
	}
	
	private class _MOMCTBSVUnknownItemFactory extends MOUnknownItemComponentFactory {
		public _MOMCTBSVUnknownItemFactory(MOResourceManager rMgr) {
			super(rMgr);
		}
		public Class componentClass() {
			return _MOMCTBSVUnknownItem.class;
		}
		public Component createComponent() {
			// The color is captured when each component is created. A later call to
			// setMissingThumbnailBackground affects only placeholders created after it.
			return new _MOMCTBSVUnknownItem(getMissingThumbnailBackground());
		}		
	}
	
	/**
	 * Order matters here. The selection listener must exist before setSelectionManager, because
	 * the override registers it with the new manager. configureSelectionManager must come after
	 * setSelectionManager, because archiveSelectionManager() reads the manager that was just set.
	 */
	private void _init(MOMCArchiveSelectionManager selManager) {
		_contextKit = new MOContextualMenuKit(uiRealm(),this,"record");
		_selectionListener = new _MOMCTBSVSelectionListener(this);

		// createSelectionManager returns null, so this call is what supplies the manager that
		// every later step depends on.
		setSelectionManager(selManager);
		setRenderer(thumbnailRenderer());
		setUnknownItemFactory(new _MOMCTBSVUnknownItemFactory(uiRealm().resourceManager()));
		// The cache holds a multiple of the visible items, as set by DEFAULT_CACHE_SIZE_FACTOR,
		// which is 5.
		setCacheSizeFactor(DEFAULT_CACHE_SIZE_FACTOR);
		setLineSpacing(6);
		configureKeyboardShortcuts();
		configureSelectionManager(archiveSelectionManager());
	}
	
	/**
	 * Maps a Long record identifier to the visible MOMCRenderableRecord. It is kept in step with
	 * the visible items by addVisibleItemAtIndex, removeVisibleItem and removeAllVisibleItems.
	 */
	private Map _renderablesById = new HashMap(20);
	private MOMCThumbnailComponent _renderComp;
	private _MOMCTBSVSelectionListener _selectionListener;
	private ThumbnailRenderer _thumbnailRenderer;
	private MOContextualMenuKit _contextKit;
	private boolean _hasUnknownItem;
	private Color _missingThumbnailBg;
	private MOMCFieldUseDescriptorInterface _fieldUseDescriptor;
	private Runnable _homeHandler;
	private MOMCThumbnailViewMouseSelectionInterpreter _mouseInterpreter;
	private DataFlavor _primaryFlavor;
	private ArchiveKeyboardSelectable _keyboardSelectable;
}
