/*
 * Draws one clip as a translucent bar above the scrubber, spanning the pixel distance between the
 * knob positions of its in and out times. The in time is the inherited edit time. The out time
 * defaults to the clip's own out point unless overridden, and each setter clamps so the out point
 * never comes before the in point. A lazily created selected counterpart is kept in step: out-time
 * changes, edit-time changes and bounds are all pushed to it. Slider geometry comes from the media
 * controls panel given at construction, so that panel must be laid out before sizes mean anything.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCTimeCodeInterface;
import com.dalnefen.views.MOTranslucentPaletteSlider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class MOMCEditClipScrubberContainer extends MOMCEditVideoScrubberContainer {

    //
    //  Management methods.
    //
    public MOMCEditClipScrubberContainer(MOMCEditItemElement clip, MOMCEditMediaControlsPanel mediaControls) {
        super(clip);

        _init(mediaControls);
    }

    public MOMCEditItemElement getClip() {
        return getVideoEdit();
    }

    //
    //  Misc accessors.
    //
    public MOMCEditMediaControlsPanel getMediaControlsPanel() {
        return _mediaControls;
    }
    public MOTranslucentPaletteSlider getScrubberSlider() {
        // Follows the media controls panel to its scrubber slider, which supplies the knob
        // geometry for sizing.
        return getMediaControlsPanel().scrubberPanel().scrubberSlider();
    }

    public Color    getClipColor() {
        Color           c = getCategoryColor();

        // ALPHA (0x80) gives the clip's category color about half opacity.
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), ALPHA);
    }

    //
    //  Time accessors.
    //
    public MOMCTimeCodeInterface            getInTime() {
        return getEditTime();
    }

    public void                 setInTime(MOMCTimeCodeInterface time) {
        setEditTime(time);
    }

    public MOMCTimeCodeInterface            getOutTime() {
        // A null override means the out time follows the clip's current out point.
        if (_outTime == null) {
            return getClip().getOutPoint();
        } else {
            return _outTime;
        }
    }

    public void                 setOutTime(MOMCTimeCodeInterface time) {
        MOMCTimeCodeInterface       inTime = getInTime();

        // An out time earlier than the in time is raised to it. With the in point at 3 s, a
        // request for 2 s stores 3 s. Null is stored as is to restore the default.
        if (time != null && time.compareTo(inTime) < 0) {
            time = inTime;
        }

        _outTime = time;

        //  If we've got an associated counterpart, give it this value.
        if (_selectedCounterpart != null && _selectedCounterpart != this) {
            _selectedCounterpart.setOutTime(getOutTime());
        }
    }

    //
    //  Geometry methods.
    //
    public Rectangle        getInteriorHotZone() {
        Rectangle           retVal = getBounds();

        return retVal;
    }

    //
    //  Counterpart establishment methods.
    //
    public MOMCEditVideoScrubberContainer   getSelectedCounterpart() {
        // The counterpart is created on first request and given this clip's times. Calling
        // setBounds with the current bounds then runs the override below, placing it at this
        // container's origin at its own preferred size.
        if (_selectedCounterpart == null) {
            _selectedCounterpart = new MOMCEditClipSelectedScrubberContainer(getClip(), getMediaControlsPanel());
            _selectedCounterpart.setInTime(getInTime());
            _selectedCounterpart.setOutTime(getOutTime());
            setBounds(getBounds());
            _selectedCounterpart.doLayout();
            _selectedCounterpart.invalidate();
        }

        return _selectedCounterpart;
    }

    //
    //  Layout methods.
    //
    public Dimension        getMinimumSize() {
        return getPreferredSize();
    }
    public Dimension        getPreferredSize() {
        Dimension               retVal = new Dimension(0, 0);
        MOTranslucentPaletteSlider      slider = getScrubberSlider();
        Dimension               sliderSize = slider.getSize();

        Rectangle               inBounds = slider.getKnobBoundsForValue((int)(getInTime().getOffsetSeconds() * 1000));
        Rectangle               outBounds = slider.getKnobBoundsForValue((int)(getOutTime().getOffsetSeconds() * 1000));

        // Pixel distance between the knobs: in at x 40 and out at x 140 gives a width of 100. An
        // empty or reversed span still gets 1 px.
        retVal.width = outBounds.x - inBounds.x;
        if (retVal.width < 1) {
            retVal.width = 1;
        }

        retVal.height = sliderSize.height;
        retVal.height += 4;

        return retVal;
    }

    //
    //  Update methods.
    //
    public boolean          refresh() {
        boolean                 retVal = super.refresh();
        MOMCTimeCodeInterface         oldTime = getOutTime();

        //  Clear out our out point, so that it will be noticed if it changes.
        setOutTime(null);

        //  If our out point is different, we should flag ourselves
        //  as modified.
        if (oldTime != null && !oldTime.equals(getOutTime())) {
            retVal = true;
        }

        return retVal;
    }

    public void             setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);

        // The counterpart keeps its own preferred size rather than w and h, since it is larger
        // than this bar.
        if (_selectedCounterpart != null && _selectedCounterpart != this) {
            JComponent          sc = _selectedCounterpart;
            Dimension           size = sc.getPreferredSize();

            sc.setBounds(x, y, size.width, size.height);
            sc.repaint();
        }
    }

    //
    //  Time manipulation methods.
    //
    public void     setEditTime(MOMCTimeCodeInterface time) {
        MOMCTimeCodeInterface outTime = getOutTime();

        // Mirrors setOutTime: an in time past the out time is lowered to it.
        if (time != null && time.compareTo(outTime) > 0) {
            time = outTime;
        }

        super.setEditTime(time);

        if (_selectedCounterpart != null && _selectedCounterpart != this) {
            _selectedCounterpart.setEditTime(getEditTime());
        }
    }

    //
    //  Display methods.
    //
    protected void  paintComponent(Graphics g) {
        Rectangle       b = getInteriorBounds();

        //  Start by blanking the rectangle.
        g.setColor(getClipColor());
        g.fillRect(b.x, b.y, b.width, b.height);
    }

    //
    //  Private methods and data.
    //
    public static final int ALPHA = 0x80;

    private void        _init(MOMCEditMediaControlsPanel mediaControls) {
        _mediaControls = mediaControls;
    }

    private MOMCEditMediaControlsPanel  _mediaControls;
    private MOMCTimeCodeInterface             _outTime;
    private MOMCEditClipScrubberContainer   _selectedCounterpart;
}
