/*
 * Keeps a list model of video edits in step with a record's edit manager, mirroring each stored
 * edit as a Map element keyed by the field constants and announcing changes through a lazily
 * created MOMCEditItemModelAdapter. The inherited task hooks are answered with inner tasks that
 * load, create, write and delete edits through the record's edit manager, and subclasses choose
 * the edit class through getStorageObjectClass. Two lists are kept: the full, time-sorted set of
 * loaded edits here, and the category-filtered set handed to the superclass, so changing the
 * visible categories refilters without reloading. Elements are ordered by edit time in seconds,
 * and new element defaults come from createBackingElement.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.media.MOAbstractMovieContainer;
import com.dalnefen.media.MOMovieInterface;
import com.dalnefen.merlin.core.MOMCEditCategoryInterface;
import com.dalnefen.merlin.core.MOMCEditInterface;
import com.dalnefen.merlin.core.MOMCEditManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCTimeCode;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;
import com.dalnefen.merlin.core.MOMCUserInfo;
import com.dalnefen.merlin.core.MOMCVideoClipInterface;
import com.dalnefen.merlin.core.MOMCVideoEditInterface;
import com.dalnefen.util.MOTaskRunner;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bridges between a list of video edit storage objects and a list of
 * Maps, notifying listeners through the MOMCEditItemModelAdapter.
 **/
public abstract class MOMCEditItemBaseVideoEditListModel extends MOMCEditItemBaseListModel
{
    /** Java Strings */
    public static final String ANNOTATION_FIELD = "ANNOTATION";
    /**
     * These keys name the entries of every element Map; the create, write, compare and
     * element-building methods all use the same keys, so the storage and element sides must agree
     * on them.
     */
    public static final String CATEGORY_FIELD   = "CATEGORY";
    public static final String EDITTIME_FIELD   = "EDITTIME";
    public static final String TITLE_FIELD      = "TITLE";
    public static final String USER_FIELD       = "USER";

    /**
     * Supplies the movie whose duration caps edit times in ensureValidMovieTime; while it is null
     * only the lower bound of zero is enforced.
     */
    private MOAbstractMovieContainer _movieContainer;

    public MOAbstractMovieContainer getMovieContainer()
    {
        return _movieContainer;
    }

    public void setMovieContainer(MOAbstractMovieContainer movieContainer)
    {
        _movieContainer = movieContainer;
    }

    public MOMovieInterface getMovie()
    {
        // Stays null when no container has been set, which callers treat as having no duration
        // limit.
        MOMovieInterface movie = null;

        MOAbstractMovieContainer movieContainer = getMovieContainer();
        if (movieContainer != null)
        {
            movie = movieContainer.getMovie();
        }
        return movie;
    }

    /*
     *  Constructors
     */
    public MOMCEditItemBaseVideoEditListModel(MOUIRealm uiRealm,
                                                  MOTaskRunner taskRunner,
                                                  MOMCRecordInterface record)
    {
        super(uiRealm, taskRunner, record);
    }

    /*
     *  Accessors
     */
    public MOMCEditCategoryInterface getActiveCategory()
    {
        // The default category of the record's category manager serves both as the category for
        // new backing elements and as the fallback for create tasks.
        MOMCEditManagerInterface editMgr = getRecord().getEditManager();
        return editMgr.getEditCategoryManager().getDefaultCategory();
    }

    /**
     * Null until setVisibleCategories is first called; loadFilteredStorageObjects treats null as
     * showing every category.
     */
    private Set _visibleCategories;

    public Set getVisibleCategories()
    {
        return _visibleCategories;
    }

    public void setVisibleCategories(Set visibleCats)
    {
        // Comparing with the current set skips refiltering and the change event when the same
        // categories are set again; visibleCats must not be null, since its size is read.
        if ((_visibleCategories == null)
            || (!_visibleCategories.equals(visibleCats)))
        {
            // A private copy is kept so later changes to the caller's set cannot alter the filter
            // without going through this method.
            _visibleCategories = new HashSet(visibleCats.size());
            _visibleCategories.addAll(visibleCats);

            // Only adjust (filter) the list of elements that are displayed...
            // Don't actually unload any storage objects.
            updateDisplayedCategories(visibleCats);

            // One event after refiltering tells listeners the whole displayed list may differ.
            getEditItemModelAdapter().fireEditItemsDidChange();
        }
    }

    /*
     *  edit item adapter management
     */
    private MOMCEditItemModelAdapter _editItemModelAdapter;

    public MOMCEditItemModelAdapter getEditItemModelAdapter()
    {
        // Created on first use so every caller, including the constructor chain, shares a single
        // adapter bound to this model.
        if (_editItemModelAdapter == null)
        {
            _editItemModelAdapter = new MOMCEditItemModelAdapter(this);
        }

        return _editItemModelAdapter;
    }

    //****************************************************************
    //
    // MOMCEditListModelInterface API
    //
    //****************************************************************
    public Object createNewElement(Map initialValuesOrNull)
    {
        MOMCEditItemModelAdapter modelAdapter = getEditItemModelAdapter();

        // The will-be-created event goes out before the superclass builds and inserts the element,
        // and the was-created event after, wrapping the returned Map.
        modelAdapter.fireEditItemWillBeCreated();

        Map element = (Map)super.createNewElement(initialValuesOrNull);

        modelAdapter.fireEditItemWasCreated(new MOMCEditItemElement(element),
                                            false);
        return element;
    }

    //****************************************************************
    //
    // MOUIListModel interface Methods
    //
    //****************************************************************
    public void removeElements(Object[]elementsToRemove)
    {
        super.removeElements(elementsToRemove);

        // Listeners hear one change event after the superclass has removed all the given elements.
        getEditItemModelAdapter().fireEditItemsDidChange();
    }

    //****************************************************************
    //
    // MOUIListModel Task Management
    //
    //****************************************************************

    //********************************************************
    //
    // Video Edit Loader Tasks
    //
    //********************************************************
    protected class VideoEditLoaderTask extends LoaderTask
    {
        protected Collection loadStorageObjectsForRecord(MOMCRecordInterface record)
            throws Exception
        {
            MOMCEditManagerInterface editMgr = record.getEditManager();
            // Only edits of the subclass's storage class are fetched, then ordered by edit time
            // through createSortedList.
            MOMCEditInterface[] edits =
                editMgr.getEditsOfType(getStorageObjectClass());
            return createSortedList(Arrays.asList(edits));
        }
    }

    //********************************************************
    //
    // Video Edit Create Tasks
    //
    //********************************************************
    protected class VideoEditCreatorTask extends CreateTask
    {
        /**
         * The category is fixed when the task is built, taken from the element or from the active
         * category in createCreateTaskWithElement.
         */
        private MOMCEditCategoryInterface _category;

        public VideoEditCreatorTask(Map element,
                                    MOMCEditCategoryInterface category)
        {
            super(element);

            _category = category;
        }

        protected Object createStorageObjectWithParametersForRecord(MOMCRecordInterface record,
                                                                    Map parameters)
            throws Exception
        {
            MOMCEditManagerInterface editMgr = record.getEditManager();

            MOMCVideoEditInterface newEdit =
                (MOMCVideoEditInterface) editMgr.
                    createEditOfType(getStorageObjectClass(), _category);

            // A clip's out point is set first: an in time past its old out point would be refused.
            if (newEdit instanceof MOMCVideoClipInterface)
            {
                // The key comes from the clip list model, so only clip edits whose element carries
                // an out point get one set here.
                Number outTime = (Number) parameters.get(MOMCEditItemClipListModel.OUTPOINT_FIELD);
                if (outTime != null)
                {
                    ((MOMCVideoClipInterface)newEdit).setOutPoint(new MOMCTimeCode(outTime.floatValue()));
                }
            }
            // Times are stored as seconds in the element and narrowed to float when turned into a
            // time code; a missing time leaves the new edit's time as the edit manager created it.
            Number editTime = (Number) parameters.get(EDITTIME_FIELD);
            if (editTime != null)
            {
                MOMCTimeCodeInterface editTimeCode =
                    new MOMCTimeCode(editTime.floatValue());
                newEdit.setEditTime(editTimeCode);
            }
            // Title and annotation are set only when present, so a null entry never overwrites
            // what the edit manager gave the new edit.
            String title = (String) parameters.get(TITLE_FIELD);
            if (title != null) newEdit.setTitle(title);

            String annotation = (String) parameters.get(ANNOTATION_FIELD);
            if (annotation != null) newEdit.setAnnotation(annotation);
            return newEdit;
        }
    }

    //********************************************************
    //
    // Video Edit Write To Storage Tasks
    //
    //********************************************************
    protected class VideoEditWriteToStorageTask extends WriteTask
    {
        public VideoEditWriteToStorageTask(Map element,
                                           Object storageObj)
        {
            super(element, storageObj);
        }

        protected void writeParametersToStorageObject(MOMCRecordInterface record,
                                                      Map parameters,
                                                      Object storageObj)
            throws Exception
        {
            // Each field is written only when compareStorageParameterToElementValue reports that
            // the stored value and the element value differ, so unchanged fields cause no setter
            // calls.
            MOMCVideoEditInterface editObj = (MOMCVideoEditInterface)storageObj;

            if (!compareStorageParameterToElementValue(editObj.getEditCategory(),
                                                       parameters,
                                                       CATEGORY_FIELD))
            {
                editObj.setEditCategory((MOMCEditCategoryInterface)
                    parameters.get("CATEGORY"));
            }
            // The stored time code is turned into seconds, boxed as a Double, so it can be
            // compared with the element's numeric time; with no stored time the comparison is made
            // against null.
            Number time = null;
            MOMCTimeCodeInterface editTimeCode = editObj.getEditTime();
            if (editTimeCode != null)
            {
                time = new Double(editTimeCode.getOffsetSeconds());
            }
            // An element with no time leaves the stored time unchanged, as the create task sets
            // none for it.
            if (parameters.get(EDITTIME_FIELD) != null
                && !compareStorageParameterToElementValue(time,
                                                       parameters,
                                                       EDITTIME_FIELD))
            {
                editTimeCode =
                    new MOMCTimeCode(((Number)
                        parameters.get(EDITTIME_FIELD)).floatValue());

                editObj.setEditTime(editTimeCode);
            }
            // Title, annotation and user follow the same compare-then-set pattern; a null element
            // value that differs from the stored one is written as null.
            if (!compareStorageParameterToElementValue(editObj.getTitle(),
                                                       parameters,
                                                       TITLE_FIELD))
            {
                editObj.setTitle((String) parameters.get(TITLE_FIELD));
            }
            if (!compareStorageParameterToElementValue(editObj.getAnnotation(),
                                                       parameters,
                                                       ANNOTATION_FIELD))
            {
                editObj.setAnnotation((String) parameters.get(ANNOTATION_FIELD));
            }
            if (!compareStorageParameterToElementValue(editObj.getUser(),
                                                       parameters,
                                                       USER_FIELD))
            {
                editObj.setUser((MOMCUserInfo) parameters.get(USER_FIELD));
            }

            // TODO: Set in-out on Clip
        }
    }

    //********************************************************
    //
    // Video Edit Delete Tasks
    //
    //********************************************************
    protected class VideoEditDeleterTask extends DeleteTask
    {
        public VideoEditDeleterTask(Object storageObj)
        {
            super(storageObj);
        }

        protected void deleteStorageObjectForRecord(MOMCRecordInterface record,
                                                    Object storageObj)
            throws Exception
        {
            // Removal goes through the record's edit manager; the caller passes the storage object
            // that was paired with the element.
            MOMCEditManagerInterface editMgr = record.getEditManager();
            editMgr.deleteEdit((MOMCEditInterface)storageObj);
        }
    }
    //****************************************************************
    //
    // Edit list Management Methods
    //
    //****************************************************************

    protected List createSortedList(Collection storageObjs)
    {
        // Builds the result by insertion: each edit goes before the first listed edit whose time
        // is equal or later. For input times 5, 2, 5' the list becomes [5], then [2, 5], then [2,
        // 5', 5], so edits with equal times end up in reverse input order. Every edit must have a
        // non-null edit time, as compareTo is called on it.
        List list = new ArrayList(storageObjs.size());
        Iterator storageIter = storageObjs.iterator();
        while (storageIter.hasNext())
        {
            MOMCVideoEditInterface edit =
                (MOMCVideoEditInterface) storageIter.next();
            MOMCTimeCodeInterface editTimeCode = edit.getEditTime();
            /* NEEDSWORK: This "sorting" algorithm is O(n^2/2), and should be improved. */
            int j = 0;
            int count = list.size();
            // If no later or equal time is found, j ends at count and the edit is appended.
            for (j = 0; j < count; j++)
            {
                MOMCVideoEditInterface curEdit =
                    (MOMCVideoEditInterface) list.get(j);
                MOMCTimeCodeInterface curTimeCode = curEdit.getEditTime();
                if (editTimeCode.compareTo(curTimeCode) <= 0)
                {
                    break;
                }
            }
            list.add(j, edit);
        }
        return list;
    }

    protected Number createTimeAsSecondsForTimeCode(MOMCTimeCodeInterface timeCode)
    {
        // Returns seconds as a Float, or null when the edit has no time code, matching what
        // elements hold under EDITTIME_FIELD.
        Number timeObj = null;

        if (timeCode != null)
        {
            timeObj = new Float(timeCode.getOffsetSeconds());
        }

        return timeObj;
    }

    /**
     *  Bound check values, cap if needed as put back. Returns true if valid.
     */
    protected boolean ensureValidMovieTime(Map values, Object key)
    {
        // A missing value counts as valid and is left untouched.
        Number valObj = (Number) values.get(key);
        if (valObj == null) return true;

        double value = valObj.doubleValue();
        // A negative time is replaced in the map by 0.0, for example -3 becomes 0.0, with a beep,
        // and false is returned.
        if (value < 0.0)
        {
            values.put(key, new Float(0.0));

            Toolkit.getDefaultToolkit().beep();

            return false;
        }
        MOMovieInterface movie = getMovie();
        // Without a movie there is no duration to cap against, so any non-negative value passes.
        if (movie == null) return true;

        // A time past the movie's duration is replaced by the duration; with a 120 second movie,
        // 130 becomes 120, a beep sounds and false is returned.
        if (value > movie.getDuration())
        {
            values.put(key, new Float(movie.getDuration()));

            Toolkit.getDefaultToolkit().beep();

            return false;
        }
        return true;
    }

    /**
     * The time is always read from EDITTIME_FIELD and may be held either as a time code or as a
     * number of seconds; anything else yields null.
     */
    protected Number getTimeAsSecondsFromElement(Map element, String key)
    {
        Number timeObj = null;

        Object editTime = element.get(EDITTIME_FIELD);
        if (editTime instanceof MOMCTimeCodeInterface)
        {
            timeObj = new Float(
                          ((MOMCTimeCodeInterface) editTime).getOffsetSeconds());
        }
        else if (editTime instanceof Number)
        {
            timeObj = (Number) editTime;
        }
        return timeObj;
    }

    //****************************************************************
    //
    // Element Mutator Templates, called from editlistmodel
    //
    //****************************************************************
    /**
     * Creates a backing element used to send data through the model adapter.
     * Defaults are assumed 0,0,...  TODO: reset according to preferences?
     */
    protected Object createBackingElement(Map initialValuesOrNull)
    {
        // The superclass receives null so that the defaults below are set first and the caller's
        // initial values, applied last, override them.
        Map map = (Map)super.createBackingElement(null);

        // a new element defaults to: time = 0, user = current

        map.put(EDITTIME_FIELD, new Float(0));
        // The category and the user, built from the connection's server user name, default to the
        // active category and the current user.
        map.put(CATEGORY_FIELD, getActiveCategory());
        map.put(USER_FIELD,
                new MOMCUserInfo(connection().serverInfo().username()));

        // For initial values {TITLE: "x", EDITTIME: 12} the result keeps the default category and
        // user but has time 12 instead of 0.
        if (initialValuesOrNull != null)
        {
            map.putAll(initialValuesOrNull);
        }
        return map;
    }

    /**
     * Edit times are clamped to the movie's bounds before the superclass saves the values, so
     * out-of-range times are stored at the bound.
     */
    protected void saveBackingElement(Object listElement, Map valueMap)
    {
        // maybe this should be set in the calling UI; it also needs some work
        ensureValidMovieTime(valueMap, EDITTIME_FIELD);

        super.saveBackingElement(listElement, valueMap);

        MOMCEditItemModelAdapter adapter = getEditItemModelAdapter();
        // Listeners are told after the save so they see the stored values.
        adapter.fireEditItemsDidChange();
    }

    protected void updatePositionOfElement(Object element)
    {
        // Moves an element to keep the displayed list ordered by time after its time changed, then
        // re-sorts the full storage list and fires one contents-changed event.
        if (element == null) return;

        List elementsList = getElementsList();

        // Read before removal; if the element is not in the list this is -1 and the remove does
        // nothing.
        int beforeIndex = elementsList.indexOf(element);

        elementsList.remove(element);

        /* re-insert */
        Number timeObj = getTimeAsSecondsFromElement((Map) element,
                                                     EDITTIME_FIELD);
        // The element goes before the first element whose time is equal or later; elements without
        // a time are skipped here, unlike getIndexForNewElement, which stops at them. For times
        // [1, 4, 6] and a new time of 4, the insert index is 1.
        if (timeObj != null)
        {
            /* assume last unless we find somwhere before */

            int insertIndex = elementsList.size();

            int curIndex = 0;

            Iterator iter = elementsList.iterator();

            while (iter.hasNext())
            {
                Map curMap = (Map) iter.next();

                Number curTimeObj = getTimeAsSecondsFromElement(curMap,
                                            EDITTIME_FIELD);

                if ((curTimeObj != null)
                    && (timeObj.doubleValue() <= curTimeObj.doubleValue()))
                {
                    insertIndex = curIndex;

                    break;
                }

                curIndex++;
            }

            if (insertIndex < elementsList.size())
            {
                insertIndex *= 1;
            }

            // Inserting at the list size appends, which is the case when no later or equal time is
            // found.
            elementsList.add(insertIndex, element);
        }
        else
        {
            /* we have no timecode, dont reinsert yet (just move to end) */
            elementsList.add(element);
        }

        /* resort storage objects */
        setAllStorageObjects(createSortedList(getAllStorageObjects()));

        // TODO: Use an AL event to report this change...

        int afterIndex = elementsList.indexOf(element);

        // The event covers the range from the old index to the new one, in either direction.
        fireContentsChanged(this, beforeIndex, afterIndex);
    }

    //****************************************************************
    //
    // Edit Task Creation, called via Template Operations
    //
    //****************************************************************
    protected CreateTask createCreateTaskWithElement(Map element)
    {
        // A category already on the element wins; otherwise the active category is used for the
        // new edit.
        MOMCEditCategoryInterface cat;

        if (element.get(CATEGORY_FIELD) != null)
        {
            cat = (MOMCEditCategoryInterface) element.get(CATEGORY_FIELD);
        }
        else
        {
            cat = getActiveCategory();
        }
        return new VideoEditCreatorTask(element, cat);
    }

    protected DeleteTask createDeleteTask(Object storageObj)
    {
        return new VideoEditDeleterTask(storageObj);
    }

    protected LoaderTask createLoaderTask()
    {
        return new VideoEditLoaderTask();
    }

    protected WriteTask createWriteToStorageTask(Map element, Object storageObj)
    {
        return new VideoEditWriteToStorageTask(element, storageObj);
    }

    /**
     * Subclasses name the edit class that is loaded and created, which lets one model base serve
     * several edit types.
     */
    protected abstract Class getStorageObjectClass();

    //****************************************************************
    //
    // Storage Management Methods
    //
    //****************************************************************
    protected Map createElementForStorageObject(Object storageObj)
    {
        // The element keeps the storage object under "_STORAGE_OBJECT" alongside the five field
        // values, with the time converted to seconds or null.
        MOMCVideoEditInterface editObj = (MOMCVideoEditInterface)storageObj;

        Map element = new HashMap();

        element.put("_STORAGE_OBJECT", storageObj);
        element.put(CATEGORY_FIELD, editObj.getEditCategory());
        element.put(TITLE_FIELD, editObj.getTitle());
        element.put(ANNOTATION_FIELD, editObj.getAnnotation());
        element.put(EDITTIME_FIELD,
                    createTimeAsSecondsForTimeCode(editObj.getEditTime()));
        element.put(USER_FIELD, editObj.getUser());

        return element;
    }

    /**
     * Returns 0 only when the object is a video edit and all five fields match the element; any
     * mismatch, or a non-video-edit object, returns -1.
     */
    protected int compareStorageObjectParametersToElement(Object storageObj,
                                                          Map element)
    {
        // -1 not same, 0 same.
        int retVal = -1; // not a mergeable video edit.

        if (!(storageObj instanceof MOMCVideoEditInterface)) return retVal;

        MOMCVideoEditInterface editObj = (MOMCVideoEditInterface)
                                            storageObj;

        //calculate each field to see if they are the same, and exit if on false.
        if (!compareStorageParameterToElementValue(editObj.getAnnotation(),
                                                   element, ANNOTATION_FIELD))
            return retVal;

        if (!compareStorageParameterToElementValue(editObj.getTitle(),
                                                   element, TITLE_FIELD))
            return retVal;

        // The time code is converted to seconds first, as createElementForStorageObject stores
        // the element's value as a Float of seconds.
        if (!compareStorageParameterToElementValue(createTimeAsSecondsForTimeCode(editObj.getEditTime()),
                                                   element, EDITTIME_FIELD))
            return retVal;

        if (!compareStorageParameterToElementValue(editObj.getEditCategory(),
                                                   element, CATEGORY_FIELD))
            return retVal;

        // The user is compared last; reaching the return below means every field matched.
        if (!compareStorageParameterToElementValue(editObj.getUser(), element,
                                                   USER_FIELD)) return retVal;

        return 0;
    }

    /**
     * Holds every loaded edit, whatever its category, sorted by time; the superclass only receives
     * the filtered subset.
     */
    private List _allStorageObjects;

    protected List getAllStorageObjects()
    {
        // With no list set, an empty fixed-size list is returned; it cannot grow, so adds to it
        // throw UnsupportedOperationException.
        if (_allStorageObjects == null)
        {
            _allStorageObjects = Arrays.asList(new Object[] { });
        }
        return _allStorageObjects;
    }

    /**
     * Returns list index where the map should go
     */
    protected int getIndexForNewElement(Map element)
    {
        // Elements with no time are placed by the superclass rule; otherwise the index is the
        // first one whose element has no time or an equal or later time. For times [1, 3, none, 2]
        // and a new time of 2.5 the index is 2.
        Number timeObj = getTimeAsSecondsFromElement(element, EDITTIME_FIELD);
        if (timeObj == null)
        {
            return super.getIndexForNewElement(element);
        }
        List elementsList = getElementsList();

        int i = 0;

        Iterator iter = elementsList.iterator();

        while (iter.hasNext())
        {
            Map curElement = (Map) iter.next();

            Number curTimeObj = getTimeAsSecondsFromElement(curElement,
                                    EDITTIME_FIELD);

            if ((curTimeObj == null)
                || (timeObj.doubleValue() <= curTimeObj.doubleValue()))
            {
                return i;
            }

            i++;
        }
        // A time later than every listed time goes at the end.
        return elementsList.size();
    }

    protected void setAllStorageObjects(Collection objs)
    {
        // Null clears the list, so the next getAllStorageObjects call returns the empty fixed-size
        // list again.
        if (objs == null)
        {
            _allStorageObjects = null;
        }
        else
        {
            // Copying into an ArrayList gives a growable list that storageObjectWasCreated can add
            // to.
            _allStorageObjects = new ArrayList(objs.size());
            _allStorageObjects.addAll(objs);
        }
    }

    protected void loadFilteredStorageObjects(Set activeCats,
                                              Collection allStorageObjs)
    {
        // Keeps only edits whose category is in activeCats, or all of them when activeCats is
        // null, preserving their order.
        List filteredObjs = new ArrayList(allStorageObjs.size());
        Iterator iter = allStorageObjs.iterator();

        while (iter.hasNext())
        {
            MOMCVideoEditInterface storageObj =
                (MOMCVideoEditInterface) iter.next();

            if ((activeCats == null)
                    || activeCats.contains(storageObj.getEditCategory()))
            {
                filteredObjs.add(storageObj);
            }
        }
        // The superclass method is called directly, bypassing this class's override, so filtering
        // never replaces the full list kept here.
        super.storageObjectsWereLoaded(filteredObjs);
    }

    protected void storageObjectsWereLoaded(Collection objs)
    {
        // The full list is recorded first, then filtered by the current visible categories before
        // the superclass sees it.
        setAllStorageObjects(objs);

        loadFilteredStorageObjects(getVisibleCategories(), objs);

        /* Fire one event, to inform UI that entire model is freshly loaded... */
        MOMCEditItemModelAdapter adapter = getEditItemModelAdapter();
        adapter.fireEditItemsDidChange();
    }

    protected void storageObjectWasCreated(Object storageObj, Number serialNum)
    {
        // The superclass adds the new object to the displayed list; the lines below add it to the
        // full list and re-sort by time.
        super.storageObjectWasCreated(storageObj, serialNum);

        // Also track the new object in the unfiltered, sorted list.
        try
        {
            List allObjs = getAllStorageObjects();
            allObjs.add(storageObj);
            setAllStorageObjects(createSortedList(allObjs));
        }
        catch (UnsupportedOperationException uoe)
        {
            // A fixed-size list rejects the add; the trace is printed and the full list is left as
            // it was.
            uoe.printStackTrace();
        }
    }

    protected void storageObjectWasDeleted(Object storageObj)
    {
        // After the superclass drops the object from the displayed list, it is also removed from
        // the full list, which is stored again as a fresh copy.
        super.storageObjectWasDeleted(storageObj);

        try
        {
            List allObjs = getAllStorageObjects();
            allObjs.remove(storageObj);
            setAllStorageObjects(allObjs);
        }
        catch (UnsupportedOperationException uoe)
        {
            uoe.printStackTrace();
        }
    }

    //****************************************************************
    //
    // Element Mutator Templates, called from editlistmodel
    //
    //****************************************************************
    protected void useStorageObjectToUpdateElement(Object storageObj,
                                                   Map element)
    {
        // Overwrites the element's field entries with the storage object's current values, using
        // the same conversions as createElementForStorageObject but leaving the storage link
        // untouched.
        MOMCVideoEditInterface editObj = (MOMCVideoEditInterface)storageObj;
        element.put(CATEGORY_FIELD, editObj.getEditCategory());
        element.put(ANNOTATION_FIELD, editObj.getAnnotation());
        element.put(TITLE_FIELD, editObj.getTitle());
        element.put(USER_FIELD, editObj.getUser());

        element.put(EDITTIME_FIELD, createTimeAsSecondsForTimeCode(editObj.getEditTime()));
    }

    protected void updateDisplayedCategories(Set catsToShow)
    {
        // Filtering uses the stored visible set, which setVisibleCategories has already replaced
        // before calling here, rather than the argument.
        Collection allStorageObjs = getAllStorageObjects();

        loadFilteredStorageObjects(getVisibleCategories(), allStorageObjs);
    }
}
