/*
 * Abstract controller that keeps a record's edit items, the scrubber containers drawn for them,
 * the edit list selection and the movie play position in step. Model events and list selection
 * changes arrive through inner listeners and are turned into container updates and selection
 * requests to the shared broker, which calls back into setSelectedScrubberContainer. Containers
 * are cached per edit item and live in the underlay panel, while the selected one's counterpart is
 * placed in the overlay panel. Subclasses supply the panels, the containers and hit testing.
 * setRecord must be called before model events or list selections reach this controller.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.media.MOAbstractMovieContainer;
import com.dalnefen.media.MOMediaException;
import com.dalnefen.merlin.core.MOMCEditCategoryInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class MOMCEditScrubberOverlayController extends MOUIRealmOwner
	implements	MOMCEditScrubberListenerInterface,
				MOMCEditScrubberSelectionBroker.ScrubberSelectableInterface {

	/**
	 * The edit controller and broker are only stored here; no model or list listener is attached
	 * until setRecord receives a non-null record.
	 */
	public MOMCEditScrubberOverlayController
			(MOUIRealm realm,
			MOMCEditVideoControllerInterface editController,
			MOMCEditScrubberSelectionBroker sb) {

		super(realm);
		_init(editController, sb);
	}

	public MOMCEditVideoControllerInterface getEditVideoController() {
		return _editController;
	}

	public MOMCEditScrubberSelectionBroker getScrubberSelectionBroker() {
		return _selectionBroker;
	}

	public MOMCRecordInterface getRecord() {
		return _record;
	}

	/**
	 * Only acts when the record changes by equals, so setting the same record twice does nothing.
	 * Switching first detaches the list and model listeners and empties the container cache by
	 * passing an empty array. It then attaches both listeners again for the new record. Passing
	 * null after a record leaves everything detached.
	 */
	public void setRecord(MOMCRecordInterface record) {

		if (_record == null || !_record.equals(record)) {
			if (_record != null) {
				JList list = getEditVideoController().getList();
				list.removeListSelectionListener(_selectionListener);

				if(_model != null) {
					_model.removeModelListener(_editItemModelListener);
					_model = null;
				}

				clearUnusedScrubberContainersFromCache(new MOMCEditItemElement[0]);
			}

			_record = record;

			if (record != null) {
				// The model listened to is whatever list model the edit controller currently
				// holds, cast to the edit video model.
				_model = getModel();
                _model.addModelListener(_editItemModelListener);

				JList list = getEditVideoController().getList();
				list.addListSelectionListener(_selectionListener);
			}
		}
	}

	public MOAbstractMovieContainer getMovieContainer() {
		return _movieContainer;
	}

	public void setMovieContainer
			(MOAbstractMovieContainer movieContainer) {

		_movieContainer = movieContainer;
	}

	/**
	 * The cast requires the controller's list model to implement the edit video model interface,
	 * otherwise a ClassCastException is thrown.
	 */
	public MOMCEditVideoModelInterface getModel() {
		return (MOMCEditVideoModelInterface)
			getEditVideoController().getListModel();
	}

	public MOMCEditCategoryInterface[] getActiveCategories() {
		return getModel().getActiveCategories();
	}

	public Object[] getEditItems() {
		return getModel().getEditItems();
	}

	public boolean isEditItem(MOMCEditItemElement item) {

		return getModel().isEditItem(item);
	}

	public MOMCEditMediaControlsPanel getMediaControlsPanel() {
		return _mediaControls;
	}

	/**
	 * Moves the key listener from the old controls to the new ones and hands the controls to both
	 * panels. Calling it creates the overlay and underlay panels if they do not exist yet.
	 */
	public void setMediaControlsPanel
			(MOMCEditMediaControlsPanel controls) {

		if (controls != _mediaControls) {
			if (_mediaControls != null) {
				getScrubberOverlayPanel().setMediaControls(null);
				getScrubberUnderlayPanel().setMediaControls(null);
				_mediaControls.removeKeyListener(_keyListener);
			}
			_mediaControls = controls;
			if (controls != null) {
				controls.addKeyListener(_keyListener);
				getScrubberOverlayPanel().setMediaControls(controls);
				getScrubberUnderlayPanel().setMediaControls(controls);
			}
		}
	}

	public abstract MOMCEditScrubberOverlayPanel
			createScrubberOverlayPanel();

	/**
	 * Created lazily on first call; the scrubber and key listeners are registered only at that
	 * moment, so each is attached once per panel instance.
	 */
	public MOMCEditScrubberOverlayPanel getScrubberOverlayPanel() {

		if (_scrubberOverlayPanel == null) {
			_scrubberOverlayPanel = createScrubberOverlayPanel();
			_scrubberOverlayPanel.
				addScrubberListener(_scrubberListener);
			_scrubberOverlayPanel.addKeyListener(_keyListener);
		}

		return _scrubberOverlayPanel;
	}

	public abstract MOMCEditScrubberUnderlayPanel
			createScrubberUnderlayPanel();

	public MOMCEditScrubberUnderlayPanel getScrubberUnderlayPanel() {

		if (_scrubberUnderlayPanel == null) {
			_scrubberUnderlayPanel = createScrubberUnderlayPanel();
		}

		return _scrubberUnderlayPanel;
	}

	public MOMCEditVideoScrubberContainer getSelectedScrubberContainer() {
		return _selectedContainer;
	}

	/**
	 * The broker is expected to drive this method. Deselecting hides the floating edit panel
	 * first, which commits any pending annotation text. The old counterpart is removed from the
	 * overlay after its area is repainted. The new counterpart is added with its bounds repainted,
	 * its edit is selected in the list and the movie seeks to the edit time. A seek failure is
	 * posted as a general error notification instead of being thrown.
	 */
	public void setSelectedScrubberContainer
			(MOMCEditVideoScrubberContainer vsc) {

		if (_selectedContainer != vsc) {
			if (_selectedContainer != null) {
				setEditPanelVisible(false);

				MOMCEditVideoScrubberContainer sc =
						_selectedContainer.getSelectedCounterpart();

				Rectangle b = sc.getBounds();

				MOMCEditScrubberOverlayPanel op =
					getScrubberOverlayPanel();

				op.repaint(b.x, b.y, b.width, b.height);
				op.remove(sc);
			}

			_selectedContainer = vsc;

			if (vsc != null) {
				// Revalidating before reading the counterpart's bounds lets its layout reflect the
				// current edit.
				vsc.invalidate();
				vsc.revalidate();

				MOMCEditVideoScrubberContainer sc =
						vsc.getSelectedCounterpart();

				MOMCEditScrubberOverlayPanel op =
					getScrubberOverlayPanel();

				Rectangle b = sc.getBounds();

				getScrubberOverlayPanel().add(sc);
				op.repaint(b.x, b.y, b.width, b.height);

				MOMCEditItemElement videoEdit = vsc.getVideoEdit();
				selectItemInList(videoEdit);

				if (videoEdit != null) {
					MOMCTimeCodeInterface editTime =
						videoEdit.getEditTime();
					
					if (editTime != null) {
						MOAbstractMovieContainer movieContainer =
								getMovieContainer();

						if (movieContainer != null) {
							try {
								movieContainer.setPlayTime(editTime.getOffsetSeconds());
							} catch (Exception e) {
								MOUIRealm uiRealm = uiRealm();
								MONotificationManager.
										postGeneralErrorNotification
										(uiRealm, uiRealm, e.getMessage());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The panel reference doubles as the visibility flag: it is non-null exactly while the
	 * floating panel is shown.
	 */
	public boolean isEditPanelVisible() {
		return _editAnnotationPanel != null;
	}

	/**
	 * Showing needs a selected container; with none, a request to show does nothing. Hiding
	 * commits the annotation panel before removing the listener and disposing, so typed text
	 * reaches the model, then nudges the movie to redraw.
	 */
	public void setEditPanelVisible(boolean flag) {
		if (flag != isEditPanelVisible()) {
			MOMCEditVideoScrubberContainer vsc =
					getSelectedScrubberContainer();

			if(flag && (vsc != null)) {
				// The floating panel is anchored to the underlay's root pane and positioned over
				// the selected container's overlay counterpart.
				_editAnnotationPanel = new MOMCEditFloatingPanel
					(uiRealm(),
					getRootPane(),
					vsc.getSelectedCounterpart());

				_editAnnotationPanel.requestFocus();

				_editAnnotationPanel.getAnnotationPanel().
					addActionListener(_editAnnotationListener);
			} else if (_editAnnotationPanel != null) {
				_editAnnotationPanel.getAnnotationPanel().commit();
				_editAnnotationPanel.getAnnotationPanel().
					removeActionListener(_editAnnotationListener);
				_editAnnotationPanel.dispose();
				_editAnnotationPanel = null;
				_forceMovieToRedrawQTJHack();
			}
		}
	}

	public void refreshEditPanel() {
		if(_editAnnotationPanel != null) {
			_editAnnotationPanel.getAnnotationPanel().refresh();
		}
	}

    public abstract MOMCEditVideoScrubberContainer
			createScrubberContainerForEditItem(MOMCEditItemElement editItem);
	
	/**
	 * Returns a scrubber container panel which represents the edit item passed in,
	 * or creates one if one does not yet exist. A cached container is returned
	 * as is, without updating its state to match the edit item. Also adds the
	 * container to the underlay panel if it created it. Returns null if the item
	 * is not an edit item of the model.
	 */
	public MOMCEditVideoScrubberContainer getScrubberContainerForEditItem(MOMCEditItemElement editItem) {
		// Lookup is by the edit item as key of the weak cache. A new container is created, added
		// to the underlay through updateScrubberContainer and only then cached; an item rejected
		// by isEditItem yields null without touching the cache.
		MOMCEditVideoScrubberContainer retVal = null;

		if (isEditItem(editItem)) {
			retVal = (MOMCEditVideoScrubberContainer)
					_scrubberContainerCache.get(editItem);

			if (retVal == null) {
				retVal = createScrubberContainerForEditItem(editItem);
				updateScrubberContainer(retVal);
				_scrubberContainerCache.put(editItem, retVal);
			} else {
				editItem = null;
			}
		}

		return retVal;
	}

	public abstract MOMCEditVideoScrubberContainer getScrubberContainerAt
			(Point loc);

	/**
	 * Updates the view to correctly reflect the state of the specified element and
	 * inserts it into the underlay panel if the container was created new for this
	 * edit item.  This method can be used when the specified element has changed or
	 * has been added to the model.
	 */
	public void updateScrubberContainerForEditItem(MOMCEditItemElement editItem) {
		// Unlike getScrubberContainerForEditItem, this pushes the edit item into the container so
		// a cached container picks up the item's new state before refreshing.
		MOMCEditVideoScrubberContainer sc =
				getScrubberContainerForEditItem(editItem);

		if (sc == null) {
			return;
		}

		sc.setVideoEdit(editItem);
		updateScrubberContainer(sc);
	}

	/**
	 * Clears out the old state and repopulates the views.
	 */
	public void updateViews() {
		updateScrubberUnderlayPanel();
	}

	/**
	 * Clearing the list selection first keeps the list's listener from competing with the
	 * selection of the newly created edit.
	 */
	public void processNewEditItem(MOMCEditItemElement edit) {
		clearSelectionsInList();

		MOMCEditVideoScrubberContainer vsc = getScrubberContainerForEditItem(edit);
		getScrubberSelectionBroker().requestSelection(this, vsc, false);
	}

	/******************** Scrubber Listener Implementation ********************/
	public void annotateEdit(MOMCEditScrubberEvent e) {
		MOMCEditVideoScrubberContainer vsc = 
				getScrubberContainerAt(e.getPoint());
		
		getScrubberSelectionBroker().requestSelection(this, vsc, true);
	}

	/**
	 * A new item spanning the event's start and end times is added through the edit controller and
	 * committed straight away.
	 */
	public void newEditRequested(MOMCEditScrubberEvent e) {
		MOMCEditItemElement editItem =
				getEditVideoController().addItem
					(false, e.getTime(), e.getEndTime());

		getEditVideoController().commitItem(editItem);
	}

	public void selectEdit(MOMCEditScrubberEvent e) {
		MOMCEditVideoScrubberContainer vsc = 
				getScrubberContainerAt(e.getPoint());
		
		clearSelectionsInList();
		getScrubberSelectionBroker().requestSelection(this, vsc, false);
	}

	/**
	 * Only the visual container follows the drag; the model is not updated until
	 * timeRangeSpecificationEnded.
	 */
	public void timeRangeSpecificationInProgress(MOMCEditScrubberEvent e) {
		MOMCEditVideoScrubberContainer vsc = _getDraggingEdit();
		
		if (vsc != null) {
			MOMCTimeCodeInterface time = e.getEndTime();
			
			vsc.setEditTime(time);
			vsc.invalidate();
			vsc.revalidate();
		}
	}

	/**
	 * Records the container under the pointer as the one being dragged and remembers the previous
	 * selection so it can be restored when the drag ends. If nothing is under the pointer, the
	 * drag state is cleared and selection is left alone.
	 */
	public void timeRangeSpecificationStarted(MOMCEditScrubberEvent e) {
		MOMCEditVideoScrubberContainer vsc =
				getScrubberContainerAt(e.getPoint());
		
		_setDraggingEdit(vsc);
		
		if (vsc != null) {
			_wasSelected = getSelectedScrubberContainer();
			getScrubberSelectionBroker().requestSelection(this, vsc);
		}
	}

	/**
	 * Commits the final time to the edit controller, clears the drag, restores the selection saved
	 * at drag start and seeks the movie. The slider takes milliseconds, so an end time of 2.5
	 * seconds sets it to 2500.
	 */
	public void timeRangeSpecificationEnded(MOMCEditScrubberEvent e) {
		MOMCEditVideoScrubberContainer vsc = _getDraggingEdit();

		if (vsc != null) {
			MOMCTimeCodeInterface time = e.getEndTime();

			// Any failure from setPlayTime is only printed, so the model update above still
			// stands.
			float secs = time.getOffsetSeconds();

			vsc.setEditTime(time);
			getEditVideoController().setEditTime(vsc.getVideoEdit(), secs);

			_setDraggingEdit(null);
			getScrubberSelectionBroker().requestSelection(this, _wasSelected);

			MOAbstractMovieContainer m = getMovieContainer();
			if (m != null) {
				try {
					m.setPlayTime(secs);
					getMediaControlsPanel().scrubberPanel().scrubberSlider().
						setValue((int) (secs * 1000));
				} catch (MOMediaException me) {
					me.printStackTrace();
				}
			}
		}
	}

	/* *************************** Protected Methods **************************** */

	protected class EditListSelectionListener
			implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			MOMCEditItemElement selected = null;
			JList list = (JList) e.getSource();
			int leadIndex = list.getLeadSelectionIndex();
			ListModel model = list.getModel();

			// A lead index that is out of range or not actually selected, as after clearSelection,
			// leaves selected as null.
			if ((leadIndex >= 0 && leadIndex < model.getSize()) &&
					(list.isSelectedIndex(leadIndex))) {

				Map element = (Map) model.getElementAt(leadIndex);
				selected = new MOMCEditItemElement(element);
			} else {
				leadIndex = -1;
			}

			MOMCEditVideoScrubberContainer vsc =
					MOMCEditScrubberOverlayController.this.
					getScrubberContainerForEditItem(selected);

			// No request is made when no container is found, so clearing the list does not
			// deselect the scrubber.
			if(vsc != null) {
				MOMCEditScrubberOverlayController.this.
						getScrubberSelectionBroker().
						requestSelection(MOMCEditScrubberOverlayController.this, vsc);
			}
		}
	}

	protected void clearSelectionsInList() {
		JList list = getEditVideoController().getList();
		list.clearSelection();
	}

	/**
	 * Only keeps the containers which identify edits associated with the
	 * specified list of edit items.  This method will be called whenever the
	 * content of the model changed.
	 */
	protected void clearUnusedScrubberContainersFromCache
			(MOMCEditItemElement[] items) {

		Map prevMap = _scrubberContainerCache;
		_scrubberContainerCache = new WeakHashMap(items.length);

		for (int i = 0; i < items.length; i++) {
			MOMCEditVideoScrubberContainer sc = (MOMCEditVideoScrubberContainer)
					prevMap.get(items[i]);

			if (sc != null) {
				_scrubberContainerCache.put(items[i], sc);
				sc.refresh();
			}
		}

		// Clearing the old map leaves only the new map holding entries.
		prevMap.clear();
	}

	/**
	 * Hook called once from _init to build the list listener; subclasses may return their own.
	 */
	protected ListSelectionListener createSelectionListener() {
		return new EditListSelectionListener();
	}

	protected JRootPane getRootPane() {
		return getScrubberUnderlayPanel().getRootPane();
	}

	/**
	 * Finds the row by equality of the underlying element Map, scanning linearly, then scrolls it
	 * into view. Selection changes only when the row is not already selected, so an already
	 * selected row does not get another clear-and-select cycle fired through
	 * EditListSelectionListener.
	 */
	protected void selectItemInList(MOMCEditItemElement editItem) {

		if (editItem == null) return;

		Map element = editItem.getElement();
		JList list = getEditVideoController().getList();
		ListModel model = list.getModel();
		int count = model.getSize();
		int index = -1;

		for(int i = 0; i < count; i++) {
			Map curElement = (Map) model.getElementAt(i);
			if(element.equals(curElement)) {index = i; break;}
		}

		if (index >= 0) {
			list.scrollRectToVisible(list.getCellBounds(index, index));
			if (!list.isSelectedIndex(index)) {
				list.clearSelection();
				list.setSelectedIndex(index);
			}
		}
	}

	protected void setEditVideoController
			(MOMCEditVideoControllerInterface c) {

		if(_editController != c) {
			if (_editController != null) {
			}

			_editController = c;
		}
	}

	/**
	 * Repaints the scrubber container, adds it to the underlay if it
	 * is not there, refreshes it and lays out the underlay again.
	 */
	protected void updateScrubberContainer
			(MOMCEditVideoScrubberContainer sc) {

		if (sc == null) return;

		MOMCEditScrubberUnderlayPanel p = getScrubberUnderlayPanel();

		if (sc.getParent() == p) {
			if (p != null) {
				Rectangle b = sc.getBounds();
				p.repaint(b.x, b.y, b.width, b.height);
			}
		} else {
			p.add(sc, 0);
		}

		sc.refresh();

		if (p != null) {
			p.doLayout();
			Rectangle b = sc.getBounds();
			p.repaint(b.x, b.y, b.width, b.height);
		}
	}

	/**
	 * Rebuilds the underlay from scratch. Categories are walked from last to first, and each
	 * matching edit is removed from the working list once placed, so no edit is added twice. Edits
	 * whose category is not active are not shown. The container whose edit equals the old
	 * selection's edit becomes the new selection; if there is none, null is requested, clearing
	 * the selection.
	 */
	protected void updateScrubberUnderlayPanel() {
		MOMCEditScrubberUnderlayPanel underlayPanel =
			getScrubberUnderlayPanel();
		
		MOMCEditVideoScrubberContainer newSelectedVsc = null;

		underlayPanel.removeAll();

		MOMCEditCategoryInterface[] activeCats = getActiveCategories();
		Object[] editItems = getEditItems();

		LinkedList items = new LinkedList();
		MOMCEditVideoScrubberContainer selectedVsc =
			getSelectedScrubberContainer();

		items.addAll(Arrays.asList(editItems));

		for (int i = activeCats.length - 1; i >= 0; i--) {
			MOMCEditCategoryInterface cat = activeCats[i];

			Iterator iter = items.iterator();
			while(iter.hasNext()) {
				MOMCEditItemElement edit = (MOMCEditItemElement) iter.next();
				if (cat.equals(edit.getEditCategory())) {
					// A container created here is first inserted by updateScrubberContainer; the
					// add below then moves it to the end, because AWT removes a component from its
					// current parent before adding it.
					MOMCEditVideoScrubberContainer vsc =
						getScrubberContainerForEditItem(edit);

					underlayPanel.add(vsc);
					
					iter.remove();

					if (selectedVsc != null) {
						if (edit.equals(selectedVsc.getVideoEdit())) {
							newSelectedVsc = vsc;
						}
					}
				}
			}
		}

		getScrubberSelectionBroker().requestSelection(this, newSelectedVsc);
		underlayPanel.repaint();
	}

	/******************** Members ********************/
	private ActionListener _editAnnotationListener;
	private ListSelectionListener _selectionListener;
	/**
	 * Always this controller itself, set in _init.
	 */
	private MOMCEditScrubberListenerInterface _scrubberListener;

	private MOAbstractMovieContainer _movieContainer;
	private MOMCRecordInterface _record;
	/**
	 * The model the item listener is attached to, kept so the listener can be removed from that
	 * same instance when the record changes.
	 */
	private MOMCEditItemModelInterface _model;
	private _EditItemModelListener _editItemModelListener;
	private MOMCEditVideoControllerInterface _editController;

	private MOMCEditScrubberOverlayPanel _scrubberOverlayPanel;
	private MOMCEditScrubberUnderlayPanel _scrubberUnderlayPanel;
	
	/**
	 * Set only through setSelectedScrubberContainer.
	 */
	private MOMCEditVideoScrubberContainer _selectedContainer;
	private MOMCEditScrubberSelectionBroker _selectionBroker;

	private MOMCEditFloatingPanel _editAnnotationPanel;

	/**
	 * A weak map of MOMCEditItemElement->MOMCEditVideoScrubberContainer instances.
	 * Only holds scrubber containers for edit items that exist in the model.
	 */
	private WeakHashMap _scrubberContainerCache;
	private MOMCEditMediaControlsPanel _mediaControls;
	private _KeyListener _keyListener;

	/******************** Private Inner Classes ********************/

	private class _EditPanelActionListener
			implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			String command = ae.getActionCommand();
			if(command.equals("cancel")) {
				getScrubberSelectionBroker().
					requestSelection
						(MOMCEditScrubberOverlayController.this,
						 getSelectedScrubberContainer(),
						 false);
				Component panel = getMediaControlsPanel();
				if(panel != null) panel.requestFocus();
			} else if (command.equals("annotationChanged")) {
                MOMCEditVideoScrubberContainer vsc =
                        getSelectedScrubberContainer();

                MOMCEditAnnotationPanel p =
                        (MOMCEditAnnotationPanel)ae.getSource();

                if(vsc != null) {
                    getEditVideoController().
                            setEditAnnotation
                            (vsc.getVideoEdit(),
                             p.getAnnotationField().getText());
                }
            } else if (command.equals("titleChanged")) {
                MOMCEditVideoScrubberContainer vsc =
                        getSelectedScrubberContainer();

                MOMCEditAnnotationPanel p =
                        (MOMCEditAnnotationPanel)ae.getSource();

                if(vsc != null) {
                    getEditVideoController().
                            setEditTitle
                            (vsc.getVideoEdit(),
                             p.getTitleField().getText());
                }
            }
		}
	}

	/**
	 * Bridges model events onto the Swing event thread. Update and change events are deferred with
	 * invokeLater. Creation is handled immediately on the calling thread.
	 */
	private class _EditItemModelListener
			implements MOMCEditItemModelListenerInterface {

		/* EDIT ITEM MODEL LISTENER METHODS */
		public void editItemDidUpdate(MOMCEditItemModelEvent me) {
            SwingUtilities.invokeLater(new _VideoEditDidUpdateTask(me.getEditItem()));
		}

        private class _VideoEditDidUpdateTask implements Runnable {
            private MOMCEditItemElement _videoEdit;

            public _VideoEditDidUpdateTask(MOMCEditItemElement ve) {
                _videoEdit = ve;
            }

            /**
             * The floating panel is refreshed only when the updated item is the one currently
             * selected, so it shows the new values.
             */
            public void run() {
                MOMCEditItemElement editItem = _videoEdit;
                MOMCEditScrubberOverlayController.this.
                    updateScrubberContainerForEditItem(editItem);

                MOMCEditVideoScrubberContainer vsc =
                        MOMCEditScrubberOverlayController.this.
                        getSelectedScrubberContainer();

                if ((vsc != null) &&
                    (vsc.getVideoEdit().equals(editItem))) {
                    MOMCEditScrubberOverlayController.this.
                        refreshEditPanel();
                }
            }
        }

		public void editItemsDidChange(MOMCEditItemModelEvent me) {
			// The cache is pruned and the views are rebuilt later on the event thread.
			final MOMCEditItemElement[] items = me.getEditItems();

            SwingUtilities.invokeLater
                    (new Runnable() {
                        public void run() {
                            // Pruning runs before updateViews so the rebuild reuses only
                            // containers for items still in the model.
                            MOMCEditScrubberOverlayController.this.
                                clearUnusedScrubberContainersFromCache(items);
                            MOMCEditScrubberOverlayController.this.
                                updateViews();
                        }
                    });
		}

		public void editItemWasCreated(MOMCEditItemModelEvent me) {
			MOMCEditScrubberOverlayController.this.clearSelectionsInList();
			MOMCEditScrubberOverlayController.this.
				processNewEditItem(me.getEditItem());
		}

		public void editItemWillBeCreated
				(MOMCEditItemModelEvent me) {}
		public void editItemWasDeleted
				(MOMCEditItemModelEvent me){}
	}

	/**
	 * Reacts on key release only. Keys from the overlay panel are ignored. In the media controls,
	 * Delete and Backspace remove the selected edit through the edit controller. Escape
	 * re-requests the current selection with the flag false and keeps focus on the controls.
	 */
	private class _KeyListener extends KeyAdapter {
		public void keyReleased(KeyEvent ke) {
			Component source = ke.getComponent();
			int keyCode = ke.getKeyCode();

			if(source == getScrubberOverlayPanel()) {
				// noop...
			} else if(source == getMediaControlsPanel()) {
				if((keyCode == KeyEvent.VK_DELETE) ||
				   (keyCode == KeyEvent.VK_BACK_SPACE)) {
					MOMCEditVideoScrubberContainer vsc =
							getSelectedScrubberContainer();

					if (vsc != null) {
						MOMCEditVideoControllerInterface eiController =
								getEditVideoController();

						eiController.removeItem(vsc.getVideoEdit());
					}
				} else if (keyCode == KeyEvent.VK_ESCAPE) {
					getScrubberSelectionBroker().
						requestSelection
							(MOMCEditScrubberOverlayController.this,
							 getSelectedScrubberContainer(), false);
					getMediaControlsPanel().requestFocus();
				}
			}
		}
	}

	/**
	 * Seeks the movie only when it is not playing, so a running movie is not moved. It is invoked
	 * directly rather than posted to the event queue; media errors are printed.
	 */
	private class _SetPlayTime implements Runnable {
		private MOAbstractMovieContainer _movieContainer;
		private float _time;

		public _SetPlayTime
				(MOAbstractMovieContainer movieContainer, float time) {

			_movieContainer = movieContainer;
			_time = time;
		}

		public void run() {
			try {
				if (!_movieContainer.isPlaying())
					_movieContainer.setPlayTime(_time);
			} catch (MOMediaException me) {
				me.printStackTrace();
			}
		}
	}

	/**
	 * Listeners are created before the edit controller is set, and the cache exists before any
	 * container can be requested.
	 */
	private void _init(MOMCEditVideoControllerInterface editController,
							   MOMCEditScrubberSelectionBroker sb) {

		_editAnnotationListener = new _EditPanelActionListener();
		_editItemModelListener = new _EditItemModelListener();
		_keyListener = new _KeyListener();
		_scrubberListener = this;

		_selectionListener = createSelectionListener();
		_selectionBroker = sb;

		_scrubberContainerCache = new WeakHashMap();
        setEditVideoController(editController);
	}

	/**
	 * Seeks to the current time and then 0.03 seconds away to make the movie draw again after the
	 * floating panel closes. Near the start the offset goes forward so it never becomes negative:
	 * t = 0.02 gives 0.05, while t = 1.0 gives 0.97. Nothing happens while the movie is playing.
	 */
	private void _forceMovieToRedrawQTJHack() {
		MOAbstractMovieContainer m = getMovieContainer();
		if(m != null) {
			float t = m.getPlayTime();
			float frame = 0.03f;
			float t1 = t >= frame ? t - frame : t + frame;
			new _SetPlayTime(m, t).run();
			new _SetPlayTime(m, t1).run();
		}
	}

	/**
	 * Returns null when no drag is in progress or when the weakly referenced container has already
	 * been collected.
	 */
	private MOMCEditVideoScrubberContainer _getDraggingEdit() {
		MOMCEditVideoScrubberContainer retVal = null;
		if (_editRef != null) {
			retVal = (MOMCEditVideoScrubberContainer)
				_editRef.get();
		}

		return retVal;
	}

	private void _setDraggingEdit
			(MOMCEditVideoScrubberContainer vsc) {

		if (vsc != null) {
			_editRef = new WeakReference(vsc);
		} else {
			_editRef = null;
		}
	}

	/**
	 * Selection saved when a drag starts and restored when it ends.
	 */
	private MOMCEditVideoScrubberContainer _wasSelected;
	/**
	 * Held weakly so a drag does not keep a discarded container alive.
	 */
	private WeakReference _editRef;
}
