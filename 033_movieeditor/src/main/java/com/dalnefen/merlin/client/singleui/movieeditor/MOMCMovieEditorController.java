/*
 * Coordinates the movie editor by lazily creating three edit item list controllers (category,
 * marker and clip) that share one task runner, plus a media controls controller and an editor
 * panel built from them. The category controller is created first whenever needed, because the
 * marker and clip controllers are constructed with it. The media controls controller in turn takes
 * the marker and clip controllers' adapters. setRecord and setMovieContainer fan a new record or
 * container out to these pieces, detaching the old one from each before attaching the new one. The
 * movie manager given to the constructor is wrapped so that movies created from URLs get the edit
 * media controls panel.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.media.MOAbstractMovieContainer;
import com.dalnefen.media.MOMediaControlsPanel;
import com.dalnefen.media.MOMediaException;
import com.dalnefen.media.MOMovieInterface;
import com.dalnefen.media.MOMovieManagerInterface;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOTaskRunner;

import java.io.File;
import java.net.URL;

/**
 * Controller for the movie editor UI.
 */
public class MOMCMovieEditorController extends MOUIRealmOwner
{
    public MOMCMovieEditorController(MOUIRealm realm,
                                     MOMCDatabaseViewWindowControllerInterface winController,
                                     MOMovieManagerInterface movieMgr)
    {
        super(realm);
        _init(winController, movieMgr);
    }
    
    public MOMCDatabaseViewWindowControllerInterface getWindowController()
    {
        return _winController;
    }
    
    /**
     * Returns the wrapper built by setMovieManager, not the manager object passed to the
     * constructor.
     */
    public MOMovieManagerInterface getMovieManager()
    {
        return _movieMgr;
    }
    
    /**
     * Every manager set here is wrapped; the underlying one stays reachable through the wrapper's
     * getWrappedMovieManager.
     */
    protected void setMovieManager(MOMovieManagerInterface mgr)
    {
        _movieMgr = new _MovieManagerWrapper(mgr);
    }

    /**
     * Returns the current record, representing a related clip.
     *
     * @return  the current record, representing a related clip.
     */
    public MOMCRecordInterface getRecord()
    {
        return _record;
    }

    /**
     * Sets the current record, representing a related clip.
     *
     * @param   record  the current record, representing a related clip.
     */
    public void setRecord(MOMCRecordInterface record)
    {
        // An equal record returns early so nothing is reset; a null record while one is set
        // detaches every piece and leaves _record null.
        if  (_record != null && _record.equals(record))
        {
            return;
        }
        
        // Calling this creates the media controls controller on first use, which also creates the
        // marker and clip list controllers.
        MOMCEditMediaControlsController mcc  = getMediaControlsController();
        // Detaching runs media controls, clip, marker, then category; attaching below runs the
        // reverse, category first and media controls last.
        if (_record != null)
        {
            if (mcc != null)
            {
                mcc.setRecord(null);
            }
            getEditItemClipListController().setRecord(null);
            getEditItemMarkerListController().setRecord(null);
            getEditItemCategoryListController().setRecord(null);
        }
        _record = record;
        if (record != null)
        {
            getEditItemCategoryListController().setRecord(record);
            getEditItemMarkerListController().setRecord(record);
            getEditItemClipListController().setRecord(record);
            if (mcc != null)
            {
                mcc.setRecord(record);
            }
        }
    }
    
    /**
     * Returns the current movie container, representing media content
     * being edited.
     *
     * @return  the current movie container, representing media content
     *          being edited.
     */
    public MOAbstractMovieContainer getMovieContainer()
    {
        return _movieContainer;
    }

    /**
     * Sets the current movie container, representing media content
     * being edited.
     *
     * @param   movieContainer  the current movie container, representing
     *                          media content being edited.
     */
     public void setMovieContainer(MOAbstractMovieContainer movieContainer)
     {
         // An equal container returns early, leaving the current wiring untouched.
         if (_movieContainer != null && _movieContainer.equals(movieContainer))
         {
             return;
         }
        
         MOMCEditMediaControlsController mcc  = getMediaControlsController();
         // The old container is removed from the marker and clip lists before the media controls
         // lose their panel and container.
         if (_movieContainer != null && mcc != null)
         {
             getEditItemMarkerListController().setMovieContainer(null);
             getEditItemClipListController().setMovieContainer(null);
             mcc.setMediaControlsPanel(null);
             mcc.setMovieContainer(null);
         }
         _movieContainer = movieContainer;
         if (movieContainer != null && mcc != null)
         {
             mcc.setMovieContainer(movieContainer);
             // The cast throws ClassCastException unless the container's media controls are an
             // MOMCEditMediaControlsPanel. The wrapper's createMovieWithURL sets that panel class
             // while creating movies from URLs.
             mcc.setMediaControlsPanel((MOMCEditMediaControlsPanel)movieContainer.getMediaControls());
             getEditItemMarkerListController().setMovieContainer(movieContainer);
             getEditItemClipListController().setMovieContainer(movieContainer);
         }
     }

    /**
     * Created on first call with the shared task runner; the marker and clip controllers are built
     * on top of this one.
     */
    public MOMCEditItemCategoryListController getEditItemCategoryListController()
    {
        if (_editItemCategoryListController == null)
        {
            _editItemCategoryListController = new MOMCEditItemCategoryListController(uiRealm(),
                                                                                  getWindowController(),
                                                                                  getTaskRunner());
        }
        
        return _editItemCategoryListController;
    }

    public MOMCEditItemMarkerListController getEditItemMarkerListController()
    {
        if (_editItemMarkerListController == null)
        {
            // Receives the category controller, so asking for the marker controller also creates
            // the category controller if needed.
            _editItemMarkerListController = new MOMCEditItemMarkerListController(uiRealm(),
                                                                                 getWindowController(),
                                                                                 getTaskRunner(),
                                                                                 getEditItemCategoryListController());
        }
        
        return _editItemMarkerListController;
    }

    public MOMCEditItemClipListController getEditItemClipListController()
    {
        if (_editItemClipListController == null)
        {
            _editItemClipListController = new MOMCEditItemClipListController(uiRealm(),
                                                                             getWindowController(),
                                                                             getTaskRunner(),
                                                                             getEditItemCategoryListController());
        }
        
        return _editItemClipListController;
    }

    /**
     * Returns the MOMCMovieEditorPanel used to view this object's data.
     *
     * @return  the MOMCMovieEditorPanel instance for this object.
     */
    public MOMCMovieEditorPanel getMovieEditorPanel()
    {
        // Building the panel forces creation of all three list controllers, whose panels are
        // placed in the order category, marker, clip.
        if  (_movieEditorPanel == null)
        {
            _movieEditorPanel = new MOMCMovieEditorPanel(uiRealm());
            _movieEditorPanel.getEditItemPanelsContainer().setEditItemPanels(new MOMCEditItemPanel[]{getEditItemCategoryListController().getEditItemPanel(),
                                                                                                     getEditItemMarkerListController().getEditItemPanel(),
                                                                                                     getEditItemClipListController().getEditItemPanel()});
        }
                                                                             
        return _movieEditorPanel;
    }
    
    public MOMCEditMediaControlsController getMediaControlsController()
    {
        if (_mediaControlsController == null)
        {
            // The list adapters are cast to the marker and clip controller interfaces; an adapter
            // implementing neither interface makes this throw ClassCastException.
            _mediaControlsController = new MOMCEditMediaControlsController(uiRealm(),
                                            getWindowController(),
                                            (MOMCEditMarkerControllerInterface)getEditItemMarkerListController().getEditVideoControllerAdapter(),
                                            (MOMCEditClipControllerInterface)getEditItemClipListController().getEditVideoControllerAdapter());
        }
        
        return _mediaControlsController;
    }
    
    /**
     * Terminates this object, preventing further use except for release
     * of instance resources to the system via garbage collection.
     */
    public void terminate()
    {
        // Only controllers already created are terminated. Nulling the fields afterwards means a
        // later getter call would build a fresh controller.
        if (_editItemCategoryListController != null)
        {
            _editItemCategoryListController.terminate();
        }
        if (_editItemMarkerListController != null)
        {
            _editItemMarkerListController.terminate();
        }
        if (_editItemClipListController != null)
        {
            _editItemClipListController.terminate();
        }
        
        _editItemCategoryListController = null;
        _editItemClipListController = null;
        _editItemMarkerListController = null;
    }

    /**
     * Returns the task runner shared by the edit item list controllers.
     *
     * @return  the task runner shared by the edit item list controllers.
     */
    protected MOTaskRunner getTaskRunner()
    {
        if (_taskRunner == null)
        {
            // The name carries this object's toString, so each editor controller's runner has a
            // distinct name.
            _taskRunner = new MOTaskRunner("Movie Editor Controller: " + toString());
        }

        return _taskRunner;
    }
    
    /**
     * The window controller must be stored before any list controller is created, since each one
     * is constructed with it.
     */
    private void _init(MOMCDatabaseViewWindowControllerInterface winController,
                       MOMovieManagerInterface movieMgr)
    {
        _winController = winController;
        setMovieManager(movieMgr);
    }
    
    /**
     * Wraps a movie manager so that movies created from URLs use the
     * edit media controls panel.
     */
    private class _MovieManagerWrapper implements MOMovieManagerInterface
    {
        /**
         * Create, file and URL requests are forwarded to this manager; the URL request alone
         * changes global state around the call.
         */
        public _MovieManagerWrapper(MOMovieManagerInterface wrappedMgr)
        {
            _wrappedMgr = wrappedMgr;
        }
        
        public MOMovieManagerInterface getWrappedMovieManager()
        {
            return _wrappedMgr;
        }

        public MOAbstractMovieContainer createMovieContainer()
            throws MOMediaException
        {
            return getWrappedMovieManager().createMovieContainer();
        }

        public MOMovieInterface createMovieFromFile(File file)
            throws MOMediaException
        {
            return getWrappedMovieManager().createMovieFromFile(file);
        }

        public MOMovieInterface createMovieWithURL(URL url)
            throws MOMediaException
        {
            // The media controls panel class is a static setting on MOMediaControlsPanel, so the
            // current value is saved to be put back after this one creation.
            Class lastClass = MOMediaControlsPanel.getMediaControlsPanelClass();
            // Switching to the edit panel class makes the movie created from this URL carry the
            // edit media controls that setMovieContainer casts to.
            MOMediaControlsPanel.setMediaControlsPanelClass(MOMCEditMediaControlsPanel.class);
            MOMovieInterface retVal;
            // The previous panel class is restored even if creation throws.
            try
            {
                retVal = getWrappedMovieManager().createMovieWithURL(url);
            }
            finally
            {
                MOMediaControlsPanel.setMediaControlsPanelClass(lastClass);
            }
            
            return retVal;
        }
        
        private MOMovieManagerInterface _wrappedMgr;
    }

    private MOMCDatabaseViewWindowControllerInterface   _winController;
    private MOMCEditItemCategoryListController          _editItemCategoryListController;
    private MOMCEditItemClipListController              _editItemClipListController;
    private MOMCEditItemMarkerListController             _editItemMarkerListController;
    private MOMCMovieEditorPanel                        _movieEditorPanel;
    private MOMCEditMediaControlsController             _mediaControlsController;
    /**
     * Null until setRecord is given a record; compared with equals to skip redundant updates.
     */
    private MOMCRecordInterface                      _record;
    /**
     * Null until setMovieContainer is given a container; compared with equals to skip redundant
     * rewiring.
     */
    private MOAbstractMovieContainer                       _movieContainer;
    private MOTaskRunner                                _taskRunner;

    private MOMovieManagerInterface _movieMgr;
}
