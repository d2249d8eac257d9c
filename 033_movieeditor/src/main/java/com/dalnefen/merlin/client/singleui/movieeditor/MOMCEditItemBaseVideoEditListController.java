package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.media.MOAbstractMovieContainer;
import com.dalnefen.media.MOMovieInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCObjectOutputServiceControllerInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceControllerFactoryInterface;
import com.dalnefen.merlin.client.m5Service.MOMCServiceKeyConstants;
import com.dalnefen.merlin.client.m5Service.MOMCServiceRegistryInterface;
import com.dalnefen.merlin.core.MOMCEditCategoryInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCVideoEditInterface;
import com.dalnefen.util.MOTaskRunner;
import com.dalnefen.views.MOComponentPainter;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * MOMCEditItemBaseVideoEditListController is an edit item list controller that conveys information
 * about a movie's video edits. This base class has methods for filtering the movie's
 * edits by active category, as well as dragging edits and outputting them through the
 * object output service.
 */

public abstract class MOMCEditItemBaseVideoEditListController
  extends MOMCEditItemBaseListController
  implements MOMCServiceKeyConstants
{
  public static final String OUTPUT_TO_TEXT = "Output to";

  //----------------------------------------------------------------------------------------------
  // Constructors
  public MOMCEditItemBaseVideoEditListController(
    MOUIRealm uiRealm,
    MOMCDatabaseViewWindowControllerInterface winController,
    MOTaskRunner taskRunner,
    MOMCEditItemCategoryListController catListController,
    String title)
  {
    super(uiRealm, winController, taskRunner);

    this.setCategoryListController(catListController);

    //set list panel title
    this.getEditItemPanel().getTitleComponent().setText(uiRealm.localizer().localize(this, title));
  }

  //----------------------------------------------------------------------------------------------
  // MOMCEditItemBaseVideoEditListController methods

  public MOMCServiceRegistryInterface getServiceRegistry()
  {
    // The registry is fetched from the window controller once and cached.
    if (_serviceRegistry == null)
      _serviceRegistry = this.getWindowController().getServiceRegistry();

    return _serviceRegistry;
  }

  /*
   * Gets the edit item category list controller that serves the categories enabled by this list.
   * @return The EditItemCategoryListController
   */
  public MOMCEditItemCategoryListController getEditItemCategoryListController()
  {
    return _catListController;
  }

  public Set getActiveCategories()
  {
    Map[] cats = this.getCategoryElements();
    Set activeCats = new HashSet(cats.length);

    for (int i = 0; i < cats.length; i++)
    {
      Map catElement = cats[i];

      boolean isActive = false;
      // A missing ISACTIVE entry counts as inactive.
      Boolean boolObj =(Boolean)catElement.get("ISACTIVE");
      if (boolObj != null)
        isActive = boolObj.booleanValue();

      if (isActive)
      {
        MOMCEditCategoryInterface catObj =
          (MOMCEditCategoryInterface)catElement.get("_STORAGE_OBJECT");

        // Elements with no stored category object are skipped, so the set holds only real
        // categories.
        if (catObj != null)
          activeCats.add(catObj);
      }
    }
    return activeCats;
  }

  public MOMovieInterface getMovie()
  {
    MOAbstractMovieContainer movieContainer = this.getMovieContainer();
    if (movieContainer != null)
      return movieContainer.getMovie();

    return null;
  }

  public MOAbstractMovieContainer getMovieContainer()
  {
    return _movieContainer;
  }

  public void setMovieContainer(MOAbstractMovieContainer movieContainer)
  {
    _movieContainer = movieContainer;

    Object model = this.getModel();
    // Only models of the video edit type take a container; any other model is left alone.
    if (model instanceof MOMCEditItemBaseVideoEditListModel)
      ((MOMCEditItemBaseVideoEditListModel)model).setMovieContainer(movieContainer);
  }

  public void outputSelectedItems(String outputTypeKey, Object outputDestination)
  {
    MOMCObjectOutputServiceControllerInterface outputService = this.getOutputService();
    if(outputService == null)
      return;

    MOMCVideoEditInterface[] outputItems =
      this.createVideoEditArrayForModelElements(Arrays.asList(this.getSelectedItems()));

    // Nothing is sent to the service when no selected item carries an edit.
    if(outputItems.length == 0)
      return;

    // Keys read by the output service: outputType is the type key, outputDestination the chosen
    // target.
    Map options = new HashMap(2); //{outputType -> String, outputDestination -> Object}
    options.put("outputType", outputTypeKey);
    options.put("outputDestination", outputDestination);

    outputService.outputObjects(Arrays.asList(outputItems), options);
  }

  public MOMCEditVideoControllerAdapter getEditVideoControllerAdapter()
  {
    // Created once by the subclass and reused after that.
    if (_editVideoControllerAdapter == null)
      _editVideoControllerAdapter = this.createVideoControllerAdapter();

    return _editVideoControllerAdapter;
  }


  /**
   * Terminates the controller and removes the registered output service listeners.
   */

  public void terminate()
  {
    super.terminate();

    //remove output service target listeners
    MOMCObjectOutputServiceControllerInterface service = this.getOutputService();
    // Each listener is removed from the service and from the list, so a second terminate call does
    // nothing.
    if(service != null && _serviceListeners != null)
    {
      Iterator serviceIter = _serviceListeners.iterator();
      while(serviceIter.hasNext())
      {
        service.removeOutputServiceListener((_OutputTargetCallback)serviceIter.next());
        // Iterator.remove is used so the list can be changed during the loop without a
        // ConcurrentModificationException.
        serviceIter.remove();
      }
    }
  }

  //----------------------------------------------------------------------------------------------
  // MOMCEditItemBaseListController overrides
  /**
   * Creates the list model for the passed record, hands it the movie container and
   * starts listening to the category list so the category filter stays current.
   * @param record The record being edited.
   */
  protected void activateForRecord(MOMCRecordInterface record)
  {
    super.activateForRecord(record);

    MOMCEditItemListModelInterface model = this.createModel(record);
    // The movie container is handed to the model before setModel, so the list's first view of the
    // model already has it.
    if (model instanceof MOMCEditItemBaseVideoEditListModel)
      ((MOMCEditItemBaseVideoEditListModel)model).setMovieContainer(this.getMovieContainer());

    this.setModel(model);

    // Assumes the category controller's model is a MOMCEditItemCategoryListModel; any other type
    // throws ClassCastException.
    MOMCEditItemCategoryListModel catModel = (MOMCEditItemCategoryListModel)
      this.getEditItemCategoryListController().getModel();
    // Category list changes re-run the filter through this listener; deactivateForRecord removes
    // it again, so activation and deactivation must stay paired.
    catModel.addListDataListener(_catListDataListener);

    //update filter
    this.updateCategoryFilter();
  }

  protected boolean canOutputClips()
  {
    return this.getOutputService() != null;
  }

  /**
   * Creates the drag gesture listener returned by getDragGestureListener().
   * @return A new drag gesture listener.
   */
  protected DragGestureListener createDragGestureListener()
  {
    return new _DragGestureListener();
  }

  protected DragGestureRecognizer createDragGestureRecognizer(
    Component c,
    int actions)
  {
    DragSource ds = DragSource.getDefaultDragSource();
    return ds.createDefaultDragGestureRecognizer(
      c, actions, this.getDragGestureListener());
  }

  /**
   * Creates the edit item panel used for the edit items.
   * Subclasses should implement this method to return the appropriate type.
   * @return A valid MOMCEditItemPanel of the correct type.
   */
  protected MOMCEditItemPanel createEditItemPanel()
  {
    return new _EditItemPanel(this.uiRealm(), this.getContextualMenuItems());
  }

  /**
   * Creates the action for an output destination of the passed output type. These actions appear
   * in the contextual menu and output the selected items through the output service.
   * Subclasses may override this method to return a different action.
   * @param key A String identifying the output type.
   * @param destination The destination to output to, usually a String or a File.
   */
  protected Action createOutputAction(String key, Object destination)
  {
    return new _OutputAction(key, destination);
  }

  /**
   * Retrieves the video edits stored in the passed list model elements. Beeps if any
   * element has no stored edit.
   * @param elements A collection of list model element maps.
   */
  protected MOMCVideoEditInterface[] createVideoEditArrayForModelElements(
    Collection elements)
  {

    List editsList = new ArrayList(elements.size());

    // One beep at most, however many elements lack an edit; elements that have one are still
    // returned.
    boolean shouldBeep = false;
    Iterator elementIter = elements.iterator();
    while(elementIter.hasNext())
    {
      Map element = (Map)elementIter.next();
      Object storageObj = element.get("_STORAGE_OBJECT");
      if(storageObj != null)
      {
        editsList.add(storageObj);
      }
      else
      {
        shouldBeep = true;
      }
    }

    if(shouldBeep)
      Toolkit.getDefaultToolkit().beep();

    return (MOMCVideoEditInterface [])editsList.toArray(
      new MOMCVideoEditInterface[editsList.size()]);
  }

  /**
   * Creates a transferable containing the video edits of the selected list items.
   * @return A MOMCEditVideoTransferable containing selected video edits.
   * @see com.dalnefen.merlin.client.singleui.movieeditor.MOMCEditVideoTransferable
   */
  protected Transferable createTransferable()
  {
    return new MOMCEditVideoTransferable(
      this.createVideoEditArrayForModelElements(Arrays.asList(this.getSelectedItems())));
  }

  /**
   * Configures the edit item panel after it is created but before it is returned to the view
   * component.
   * The base implementation checks for the existence of a list and sets things up for
   * drag&drop.
   */
  protected MOMCEditItemPanel configureEditItemPanel(MOMCEditItemPanel panel)
  {
    super.configureEditItemPanel(panel);

    JList list = panel.getList();
    if (list != null) 
    {
      // The handler's export methods do nothing, so Swing's own drag and clipboard export never
      // runs; dragging goes only through the gesture recognizer created below.
      list.setTransferHandler(
        new TransferHandler("foreground"){
          public void exportAsDrag(JComponent comp, InputEvent e, int action) {}
          public void exportToClipboard(JComponent comp, Clipboard clip, int action) {}
        });

      // Turning off the list's drop target stops drops onto the list itself.
      list.getDropTarget().setActive(false);
      list.setDragEnabled(true);

      // The recognizer is not stored; it stays linked to the list through the listener it is
      // given.
      this.createDragGestureRecognizer(
        list,
        java.awt.dnd.DnDConstants.ACTION_COPY_OR_MOVE);
    }

    return panel;
  }

  /**
   * Causes the creation of a MOMCEditVideoControllerAdapter
   * that will be used when the adapter instance is requested
   */
  protected abstract MOMCEditVideoControllerAdapter createVideoControllerAdapter();

  /**
   * Creates the popup field editor for the category of a video edit.
   * @return A valid MOMCEditItemFieldEditorPopup subclass.
   */
  protected MOMCEditItemFieldEditorPopup createVideoEditCategoryFieldEditorPopup()
  {
    return new VideoEditCategoryPopupFieldEditor(
      this.uiRealm(),
      "CATEGORY",
      32,
      this.getCallbackObject(),
      this.getIcon());
  }

  protected void deactivateForRecord(MOMCRecordInterface record)
  {
    MOMCEditItemCategoryListModel catModel = (MOMCEditItemCategoryListModel)
      this.getEditItemCategoryListController().getModel();
    catModel.removeListDataListener(_catListDataListener);

    super.deactivateForRecord(record);
  }

  protected MOMCEditCategoryInterface[] getCategories()
  {
    ListModel model = this.getEditItemCategoryListController().getEditItemJList().getModel();

    int count = model.getSize();

    List list = new ArrayList(count);
    for(int i = 0; i < count; ++i)
    {
      Map element = (Map)model.getElementAt(i);
      MOMCEditCategoryInterface cat =
        (MOMCEditCategoryInterface)element.get("_STORAGE_OBJECT");
      // Null storage objects are added as they are, so the result can contain null entries.
      list.add(cat);
    }

    return (MOMCEditCategoryInterface[])(
      list.toArray(new MOMCEditCategoryInterface[list.size()]));
  }

  protected Map[] getCategoryElements()
  {
    ListModel model = this.getEditItemCategoryListController().getEditItemJList().getModel();

    // Holds one element per row of the category list, in list order.
    Map[] retVal = new Map[model.getSize()];

    for (int i = 0; i < retVal.length; i++)
    {
      retVal[i] = (Map)model.getElementAt(i);
    }
    return retVal;
  }

  /*
   * Gets the drag gesture listener used by this instance, creating it with
   * createDragGestureListener() on first use.
   *
   * @return The drag gesture listener.
   */
  protected DragGestureListener getDragGestureListener()
  {
    // Created lazily so a subclass override of createDragGestureListener is used.
    if(_dragGestureListener == null)
      _dragGestureListener = this.createDragGestureListener();

    return _dragGestureListener;
  }

  protected JMenu createParentOutputMenuWithMetadata(String key)
  {
    MOMCObjectOutputServiceControllerInterface service = this.getOutputService();
    if(service == null)
      return null;

    Map meta = service.getOutputTypeMetadata(key);
    if(meta == null)
      return null;

    String displayName = (String)meta.get("displayName");
    // Falls back to the raw type key when the metadata has no display name.
    if(displayName == null)
      displayName = key;

    // The "Output to" prefix and the display name are localized as one string, for example "Output
    // to Archive".
    displayName = this.uiRealm().localizer().localize(this, OUTPUT_TO_TEXT + " " + displayName );

    JMenu retVal = new JMenu(displayName);

    //Register output service listener to get the list of output destinations for this type
    //The listener will clear the menu and re-add an item for each destination.
    _OutputTargetCallback listener = new _OutputTargetCallback(key, retVal);
    // Listeners are kept here so terminate can remove each one from the service.
    this._getServiceListeners().add(listener); //keep track of listeners - remove when we cleanup
    service.addOutputServiceListener(listener);

    return retVal;
  }

  /*
   * Gets the "Output to" menus for the context menu of this list, one per output type.
   * @return The menu items, or null if there is no output service.
   */
  protected JMenuItem[] getContextualMenuItems()
  {
    // Built once; later changes to the service's output types do not reach these menus, but each
    // menu's destinations are still refreshed by its listener.
    if(_contextualMenus == null)
    {
      MOMCObjectOutputServiceControllerInterface service = this.getOutputService();
      if(service == null)
        return null;

      Collection typeKeys = service.getOutputTypeKeys();

      List menus = new ArrayList(typeKeys.size());

      Iterator keyIter = typeKeys.iterator();
      while(keyIter.hasNext())
      {
        String key = (String)keyIter.next();
        // The array can hold null entries when a type has no metadata; a null service returns null
        // and leaves the menus uncached, so the lookup is tried again next time.
        menus.add(this.createParentOutputMenuWithMetadata(key));
      }
      _contextualMenus = (JMenuItem[])menus.toArray(new JMenuItem[menus.size()]);
    }

    return _contextualMenus;
  }

  protected MOMCObjectOutputServiceControllerInterface getOutputService()
  {
    // The flag makes the registry be asked only once, so a missing service gives null on every
    // later call without asking again.
    if(_outputService == null && _didQueryOutputService == false)
    {
      _didQueryOutputService = true;

      MOMCServiceControllerFactoryInterface[] factories =
        this.getServiceRegistry().getFactoriesForServiceKey("OBJECT_OUTPUT");

      // When several factories offer the service, only the first one is used.
      if(factories != null && factories.length > 0)
      {
        //grab first one
        _outputService = (MOMCObjectOutputServiceControllerInterface)factories[0]
          .createServiceController(this.uiRealm(), this.getWindowController(), null, null);
      }
    }

    return _outputService;
  }

  /**
   * Sets the controller object that serves up the data for the category fields of the edits.
   * @param catListController The edit item list controller for edit categories
   */

  protected void setCategoryListController(MOMCEditItemCategoryListController catListController)
  {
    _catListController = catListController;
  }

  protected void updateCategoryFilter()
  {
    ListModel model = this.getModel();
    if(model instanceof MOMCEditItemBaseVideoEditListModel)
    {
      ((MOMCEditItemBaseVideoEditListModel)model).setVisibleCategories(this.getActiveCategories());
    }
  }

  //----------------------------------------------------------------------------------------------
  // Inner Classes

  private static class _EditItemPanel
    extends MOMCEditItemPanel
  {
    public _EditItemPanel(MOUIRealm uiRealm, JMenuItem[] contextMenuItems)
    {
      super(uiRealm, contextMenuItems);
    }

    //----------------------------------------------------------------------------------------------
    // MOMCEditItemPanel methods

    protected JList createList()
    {
      return new MOMCBaseVideoEditJList(
        this.uiRealm(),
        this.getContextMenuItems());
    }
  }

  protected class VideoEditCategoryPopupFieldEditor
    extends MOMCEditItemFieldEditorPopup
  {
    public VideoEditCategoryPopupFieldEditor(
      MOUIRealm uiRealm,
      Object idObj,
      int colWidth,
      Object callback,
      javax.swing.Icon iconForButton)
    {
      super(uiRealm, idObj, colWidth, callback, iconForButton, null);
      this.setPopup(new MOMCEditVideoCategoryPopup());
    }

    //------------------------------------------------------------------------------------------
    // MOMCEditItemFieldEditor methods

    public void setValue(Object value)
    {
      // Values that are not categories are ignored, leaving the editor unchanged.
      if(value instanceof MOMCEditCategoryInterface)
      {
        this.setValueChoice(value);

        Icon icon = this.getIcon();
        // Only MOMCEditItemIcon can take the category color; other icons are left as they are.
        if(icon instanceof MOMCEditItemIcon)
        {
          MOMCEditCategoryInterface catObj = (MOMCEditCategoryInterface)value;
          ((MOMCEditItemIcon)icon).setColor(catObj.getColor());
        }

        this.getButton().repaint();
      }
    }

    protected void choiceWasSelected(Object choice)
    {
      // Any choice that is not a category item clears the value, and the result is committed
      // either way.
      if(choice instanceof MOMCEditVideoCategoryPopup.CategoryMenuItem)
        this.setValueChoice(((MOMCEditVideoCategoryPopup.CategoryMenuItem)choice).getCategory());
      else
        this.setValueChoice(null);

      this.commitEditsViaCallback();
    }

    protected void presentPopupMenuRelativeTo(JPopupMenu p, Component relativeTo)
    {
      // The popup is detached while its categories are reset and attached again before it is
      // shown, so it shows the current category list.
      this.setPopup(null);
      ((MOMCEditVideoCategoryPopup)p).setCategories(MOMCEditItemBaseVideoEditListController.this.getCategories());
      this.setPopup(p);
      super.presentPopupMenuRelativeTo(p, relativeTo);
    }
  }

  private class _DragGestureListener
    implements DragGestureListener
  {
    private int[] _selectionsAtMouseDown;
    //----------------------------------------------------------------------------------------------
    // Constructors
    public _DragGestureListener()
    {
      super();
    }

    //----------------------------------------------------------------------------------------------
    // Public
    public int[] getSelectionsAtMouseDown()
    {
      return _selectionsAtMouseDown;
    }

    public void setSelectionsAtMouseDown(int[] inSelections)
    {
      _selectionsAtMouseDown = inSelections;
    }

    //----------------------------------------------------------------------------------------------
    // DragGestureListener methods
    public void dragGestureRecognized(DragGestureEvent dge)
    {
      try
      {
        MouseEvent me = (MouseEvent)dge.getTriggerEvent();
        Point mouseLoc = me.getPoint();
        final JList list = (JList)dge.getComponent();

        //handle case where mouse was down and drag was initiated
          //restore previous selections and establish the last selected object as the lead selection
          //if there was a driving selection during the mouse down
        
        int[] mouseDownSelections = this.getSelectionsAtMouseDown();
        // Selections recorded at mouse down are non-null only if something set them; otherwise the
        // current selection is dragged as is.
        if(mouseDownSelections != null)
        {
          //if the currently established lead was selected at mouse down,
          //reset selection based on selctions from mouse down
          //and make certain the lead is the final selection
          
          boolean wasLeadSelectedAtMouseDown = false;
          int selectedIndex = list.getLeadSelectionIndex();
          
          for(int i=0; i<mouseDownSelections.length; i++)
          {
            if(mouseDownSelections[i] == selectedIndex)
            {
              wasLeadSelectedAtMouseDown = true;
              break;
            }
          }
        
          // Only when the lead index was among the mouse-down selections is the multi-selection
          // put back, so a click on a new row that started the drag keeps just that row selected.
          if(wasLeadSelectedAtMouseDown)
          {
            // Bracketing with setValueIsAdjusting lets selection listeners see one settled change
            // instead of the intermediate set-then-add steps.
            list.setValueIsAdjusting(true);
            list.setSelectedIndices(mouseDownSelections);
            // Adding the lead again after setSelectedIndices makes it the lead selection, since
            // setSelectedIndices can leave the lead on the last index of the array.
            list.addSelectionInterval(selectedIndex, selectedIndex);
            list.setValueIsAdjusting(false);
          }
        }

        // The result is discarded; the call only reads the selection and has no effect on the
        // drag.
        Arrays.asList(list.getSelectedValues());

        //paint current cells in list onto canvas for use by Mac API
        if(MOMCEditItemBaseVideoEditListController.this.
             uiRealm().hostContext().osShortName().equals("mac"))
        {
          MOComponentPainter painter = new MOComponentPainter(list.getSize());
          // Negating the mouse point makes the image's top left line up with the list's top left
          // while the cursor stays where it was pressed; a press at (40, 12) gives an offset of
          // (-40, -12).
          Point offset = new Point(-mouseLoc.x, -mouseLoc.y); //offset to make location the top left corner
  
          //toggle painting only selections on the list - only if we know that the selection is what we want to paint
          Boolean wasPaintingSelectionsOnly = null;
          // wasPaintingSelectionsOnly stays null for other list types, which tells the restore
          // step below to leave the flag alone.
          if(list instanceof MOMCEditItemJList)
          {
            wasPaintingSelectionsOnly = ( ((MOMCEditItemJList)list).isPaintingSelectionsOnly()) ? Boolean.TRUE : Boolean.FALSE;
            ((MOMCEditItemJList)list).setPaintingSelectionsOnly(true);
          }
  
          //paint the list without its background
          boolean wasOpaque = list.isOpaque();
          // The list is made non-opaque only while it is painted to the canvas, so the drag image
          // shows the cells without the list background; opacity is restored right after.
          list.setOpaque(false);
          
          painter.paintComponentAtLocation(list, new Point(0,0));
          
          //restore opacity
          list.setOpaque(wasOpaque);
          
          //restore selections only flag
          if(wasPaintingSelectionsOnly != null)
            ((MOMCEditItemJList)list).setPaintingSelectionsOnly(wasPaintingSelectionsOnly.booleanValue());
  
          dge.startDrag(
            null,
            painter.getCanvas(),
            offset,      //offset from top left of image for mouse position
            MOMCEditItemBaseVideoEditListController.this.createTransferable(),
            new DragSourceAdapter()
            {
            }
          );
        }
        else
        {
          // The bounds are saved here and set again after startDrag, so whatever size the list has
          // when the drag begins is kept.
          Rectangle listBounds = list.getBounds();

          dge.startDrag(
            null, //cursor
            MOMCEditItemBaseVideoEditListController.this.createTransferable()
          );

          //restore the list bounds after starting the drag
          list.setBounds(listBounds);
        }
      }
      catch(Exception ex)
      {
        // Any failure, including a trigger event that is not a MouseEvent or a component that is
        // not a JList, is printed and the drag simply does not start.
        ex.printStackTrace();
      }
    }
  }

  private class _OutputAction
    extends AbstractAction
  {
    private Object _destination;
    private String _key;

    public _OutputAction(String key, Object destination)
    {
      _destination = destination;
      _key = key;

      // The menu label is the string itself, the file name without its path, or toString for
      // anything else; a null destination throws NullPointerException here.
      String name = null;
      if(destination instanceof String)
        name = (String)destination;
      else if(destination instanceof File)
        name = ((File)destination).getName();
      else
        name = destination.toString();

      this.putValue(Action.NAME, name);
    }

    public void actionPerformed(ActionEvent event)
    {
      MOMCEditItemBaseVideoEditListController.this.outputSelectedItems(_key, _destination);
    }
  }

  /**
   * Fills a parent menu with an item for each output destination of its output type.
   * When the destinations change, the menu is cleared and re-populated. The menu items'
   * actions are created by the createOutputAction method.
   */
  private class _OutputTargetCallback
    implements MOMCObjectOutputServiceControllerInterface.OutputServiceListener
  {
    private String _outputTypeKey;
    private JMenu _parentMenu;

    public _OutputTargetCallback(String outputTypeKey, JMenu parentMenu)
    {
      _outputTypeKey = outputTypeKey;
      _parentMenu = parentMenu;
    }

    public void outputDestinationsChanged(MOMCObjectOutputServiceControllerInterface.OutputServiceEvent event)
    {
      //If the event is not for this key, then we are not interested
      if(!event.getOutputType().equalsIgnoreCase(_outputTypeKey))
        return;

      //remove old items - re-populate
      _parentMenu.removeAll();

      Collection destinations = event.getDestinations();
      Iterator iter = destinations.iterator();
      while(iter.hasNext())
      {
        Action action =
          MOMCEditItemBaseVideoEditListController.this.createOutputAction(_outputTypeKey, iter.next());
        _parentMenu.add(new JMenuItem(action));
      }
    }
  }

  private List _getServiceListeners()
  {
    if(_serviceListeners == null)
      _serviceListeners = new ArrayList(4);

    return _serviceListeners;
  }

  //----------------------------------------------------------------------------------------------
  // Instance Variables
  private MOMCEditItemCategoryListController _catListController;
  private ListDataListener _catListDataListener = new CategoryListDataListener();
  private JMenuItem[] _contextualMenus;
  private boolean _didQueryOutputService;
  private DragGestureListener _dragGestureListener;
  private MOMCEditVideoControllerAdapter _editVideoControllerAdapter;
  private MOAbstractMovieContainer _movieContainer;
  private MOMCObjectOutputServiceControllerInterface _outputService;
  private MOMCServiceRegistryInterface _serviceRegistry;
  private List _serviceListeners;
  
  protected class CategoryListDataListener implements ListDataListener
  {
    public void intervalAdded(ListDataEvent e)
    {
      MOMCEditItemBaseVideoEditListController.this.updateCategoryFilter();
    }

    public void intervalRemoved(ListDataEvent e)
    {
      MOMCEditItemBaseVideoEditListController.this.updateCategoryFilter();
    }

    public void contentsChanged(ListDataEvent e)
    {
      MOMCEditItemBaseVideoEditListController.this.updateCategoryFilter();
    }
  }
}
