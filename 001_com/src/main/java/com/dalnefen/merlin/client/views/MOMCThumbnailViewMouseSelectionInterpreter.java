/*
 * Turns mouse gestures over a thumbnail view into selection changes and detail requests for
 * archive records. When a bulk scroll view is set, the clicked item comes from its hit-test;
 * otherwise it comes from the superclass. A single click remembers its target weakly, and
 * mouseClicked treats a later unmodified multi-click on an equal target as a detail request: it
 * maps the record to its fetch info and posts a notification through the UI realm. Presses of no
 * special kind go through processUnknownGesture, which either schedules a range selection from the
 * last selected record or adjusts the selection before the ordinary selection gesture.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordCache;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.views.MOBulkScrollView;
import com.dalnefen.views.selection.MOMouseClickSelectionInterpreter;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class
    MOMCThumbnailViewMouseSelectionInterpreter
    extends MOMouseClickSelectionInterpreter
    implements MOMCViewNotificationConstants
{
    public MOMCThumbnailViewMouseSelectionInterpreter(
        MOUIRealm           uiRealm,
        MOMCArchiveSelectionManager selectionManager
                                                     )
    {
        super(uiRealm, selectionManager);
        // Passing null leaves no bulk scroll view, so click targets come from the superclass until
        // setBulkScrollView supplies a view.
        _init(null);
    }

    public MOMCThumbnailViewMouseSelectionInterpreter(
        MOUIRealm           uiRealm,
        MOMCArchiveSelectionManager selectionManager,
        MOBulkScrollView    bulkScrollView
                                                     )
    {
        super(uiRealm, selectionManager);
        _init(bulkScrollView);
    }


    public MOMCArchiveSelectionManager archiveSelectionManager()
    {
        // Both constructors take an archive selection manager, and that is what lets this cast
        // hold for the manager they install.
        return((MOMCArchiveSelectionManager)selectionManager());
    }


    public MOMCFetchedRecordCache fetchedRecordCache()
    {
        return(archiveSelectionManager().fetchedRecordCache());
    }


    public MOMCRecordSetInterface recordSet()
    {
        return(archiveSelectionManager().recordSet());
    }


    public MOBulkScrollView bulkScrollView()
    {
        return(_bulkScrollView);
    }


    public void setBulkScrollView(MOBulkScrollView bulkScrollView)
    {
        _bulkScrollView = bulkScrollView;
    }


    public boolean isDetailRequestGesture(MouseEvent me)
    {
        /* Answers "true" if the mouse event corresponds to a displayable
           detail request for the targeted object.  In our case, that
           represents the second click in a double-click gesture. */

        if(!isSelectionButtonUsed(me))
        {
            return(false);
        }

        // A count of 1 only records the target, and higher counts compare against it. Example: a
        // double-click on thumbnail A gives count 1, which stores A, then count 2 on A, which
        // returns true; if the second press lands on B or on empty space, the result is false.
        int clickCnt = me.getClickCount();
        if(clickCnt == 1)
        {
            setFirstClickTargetedObject(getTargetedObject(me));
            return(false);
        }
        if(clickCnt > 1)
        {
            // Any extended modifier held during the repeated click rules out the gesture, so a
            // Shift-double-click is never a detail request.
            if(me.getModifiersEx() != 0)
            {
                return(false);
            }
            Object firstTarget = getFirstClickTargetedObject();
            Object thisTarget = getTargetedObject(me);
            // The first target is held weakly; once it has been collected,
            // getFirstClickTargetedObject yields null, equals fails and no request is reported.
            if(    (thisTarget == null)
                || !thisTarget.equals(getFirstClickTargetedObject()) )
            {
                return(false);
            }
            return(true);
        }
        return(false);
    }

    public void processExtendSelectionGesture(MouseEvent me)
    {
        /* This method is invoked when the extendSelectionMask is used in
           conjunction with a mouse-down event. */

        Object obj = getTargetedObject(me);
        // A press over empty space does nothing here.
        if(obj != null)
        {
            MOMCArchiveSelectionManager archiveSelMgr = archiveSelectionManager();
            MOMCFetchedRecordInfo rFetchInfo = archiveSelMgr.getInfoForObject(obj);
            MOMCFetchedRecordInfo lastSelFetchInfo = archiveSelMgr.selectedRecordInfo();
            // A range is scheduled only when both ends are known and differ; with no prior
            // selection, or an extend-click on the record already selected, the press falls back
            // to an ordinary selection gesture.
            if(    (rFetchInfo != null)
                && (lastSelFetchInfo != null)
                && !rFetchInfo.equals(lastSelFetchInfo) )
            {
                MOMCSelectionInterpreterSupport interps = getInterpreterSupport();
                // The range runs from the last selected record to the clicked one, and the support
                // object carries it out later rather than inside this handler.
                interps.selectRecordsFromRecordToRecordLater(lastSelFetchInfo, rFetchInfo, rFetchInfo);
            }
            else
            {
                processSelectionGesture(me);
            }
        }
    }

    public Object getTargetedObject(MouseEvent me)
    {
        MOBulkScrollView bulkScrollView = bulkScrollView();
        Object          retVal = null;

        if(bulkScrollView != null)
        {
            // A zero-size rectangle at the pointer turns the intersection query into a point
            // hit-test.
            Rectangle bounds = new Rectangle(me.getX(), me.getY(), 0, 0);
            Set elements = bulkScrollView.getItemsIntersectingBounds(bounds);

            if(elements.size() > 0)
            {
                // When several items cover the point, the one chosen is whichever the set's array
                // lists first, so the choice depends on that set's ordering.
                retVal = elements.toArray()[0];
            }
        }
        else
        {
            retVal = super.getTargetedObject(me);
        }
        return(retVal);
    }

    ///////////////////////// View controller support //////////////////////////

    public void processDetailGesture(MouseEvent me)
    {
        /* This method is invoked when the user double-clicks on a
           renderable record and posts a detail request for that record. */

        // Have we already been consumed by somebody else?
        if(!me.isConsumed())
        {
            // Only renderable records produce a request, and the record is mapped back to its
            // fetch info through the cache before posting.
            Object obj = getTargetedObject(me);
            if(MOMCRenderableRecord.class.isInstance(obj))
            {
                MOMCRenderableRecord rr = (MOMCRenderableRecord)obj;
                MOMCFetchedRecordInfo rFetchInfo = fetchedRecordCache().infoForRecord(rr.record());
                notifyDetailRequest(rFetchInfo);
            }
        }
    }


    public void processUnknownGesture(MouseEvent me)
    {
        /* This method is invoked when we have a mouse-down event of a kind
           that we have no special concept of. */

        if(isExtendSelectionGesture(me))
        {
            processExtendSelectionGesture(me);
        }
        else
        {
            Object obj = getTargetedObject(me);
            MOMCRenderableRecord lastSel = getLastSelectedRenderable();
            // Pressing again on the record selected last is a no-op, and so is pressing on empty
            // space.
            if(    (obj != null)
                && !obj.equals(lastSel) )
            {
                MOMCArchiveSelectionManager ptSelMgr = archiveSelectionManager();
                // Pressing on a record that is already part of the selection keeps the other
                // selected items; pressing anywhere else clears them first.
                if(!ptSelMgr.selectedItems().contains(obj))
                {
                    removeSelections();
                }
                processSelectionGesture(me);
            }
        }
    }


    ////////////////////////// Selection interpreter ///////////////////////////

    public void mouseClicked(MouseEvent me)
    {
        // Detail requests are judged on completed clicks, and the count-1 click of a pair stores
        // the target that the next click is compared with.
        if(isDetailRequestGesture(me))
        {
            processDetailGesture(me);
        }
    }


    public boolean isSelectionButtonUsed(MouseEvent me)
    {
        // Only the primary button counts, which also gates detail requests.
        return(me.getButton() == me.BUTTON1);
    }


    ///////////////////////// View controller support //////////////////////////

    protected MOMCRenderableRecord getLastSelectedRenderable()
    {
        /* This method returns the renderable record that we last selected.
           This method exists mainly to prevent users to repeatedly select
           the same object.  I.E., repeated selection of an object is a no-op. */

        MOMCRenderableRecord retVal = null;
        Object obj = archiveSelectionManager().lastSelectedItem();

        // Only fetched-record info entries carry a renderable; any other kind of last selected
        // item yields null, so no press is treated as a repeat.
        if(MOMCFetchedRecordInfo.class.isInstance(obj))
        {
            retVal = ((MOMCFetchedRecordInfo)obj).getRenderable();
        }
        return(retVal);
    }


    protected MOMCSelectionInterpreterSupport getInterpreterSupport()
    {
        if(_interpreterSupport == null)
        {
            // Created on first use and bound to the selection manager present at that moment.
            _interpreterSupport = new MOMCSelectionInterpreterSupport(
                    archiveSelectionManager());
        }
        return(_interpreterSupport);
    }


    protected Object getFirstClickTargetedObject()
    {
        if(_lastFirstClickObj == null)
        {
            return(null);
        }
        return(_lastFirstClickObj.get());
    }


    protected void notifyDetailRequest(MOMCFetchedRecordInfo rFetchInfo)
    {
        Map userInfo = new HashMap();
        MOUIRealm uiRealm = uiRealm();

        // Receivers find the realm under "target" and the fetch info under "object"; the
        // notification's sender is this interpreter.
        userInfo.put("target", uiRealm);
        userInfo.put("object", rFetchInfo);

        uiRealm.notificationManager().postNotification(
                new MONotification(
                    this,
                    nDetailRequestedForObject,
                    userInfo));
    }


    protected void setFirstClickTargetedObject(Object obj)
    {
        if(obj == null)
        {
            _lastFirstClickObj = null;
        }
        else
        {
            // A weak reference does not keep the item reachable, and a null target clears the
            // reference instead.
            _lastFirstClickObj = new WeakReference(obj);
        }
    }


    private void _init(MOBulkScrollView bulkScrollView)
    {
        _bulkScrollView = bulkScrollView;
    }


    private MOMCSelectionInterpreterSupport _interpreterSupport;
    /**
     * Target of the most recent single click, checked by isDetailRequestGesture against a repeated
     * click.
     */
    private WeakReference _lastFirstClickObj = null;
    private MOBulkScrollView _bulkScrollView;
}
