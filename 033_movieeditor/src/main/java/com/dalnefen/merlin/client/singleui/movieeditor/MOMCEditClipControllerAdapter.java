/*
 * Adds an end time to the video edit controller, keeping a clip's OUTPOINT no earlier than the
 * edit time just set.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

public class MOMCEditClipControllerAdapter extends MOMCEditVideoControllerAdapter
    implements MOMCEditClipControllerInterface
{
    public MOMCEditClipControllerAdapter(MOMCEditItemBaseVideoEditListController listController)
    {
        super(listController);
    }

    public void setEditEndTime(MOMCEditItemElement editItem, double editTime)
    {
        // Writes the end time without comparing it to the start.
        writeEditValue(editItem, "OUTPOINT", new Double(editTime));
    }

    public void setEditTime(MOMCEditItemElement editItem, double editTime)
    {
        super.setEditTime(editItem, editTime);

        Number outPoint = (Number)editItem.getElement().get("OUTPOINT");
        // If OUTPOINT is 5.0, setting 7.2 moves it to 7.2, while setting 3.0 leaves it unchanged.
        if (outPoint == null || editTime > outPoint.floatValue())
            setEditEndTime(editItem, editTime);
    }
}
