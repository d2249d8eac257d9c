/*
 * Shows a clip while it is selected: bracket icons mark the in and out edges, and a time readout
 * sits below each edge. The component is wider than the plain clip bar by both readouts and taller
 * by the in readout. setBounds shifts it left by the in readout's width, so the clip area computed
 * by getClipBounds stays over the same slider span as the plain bar. The time setters first apply
 * the inherited clamping, then copy the resulting times into the readouts, so the readouts always
 * show the clamped values.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCTimeCodeInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;

public class MOMCEditClipSelectedScrubberContainer extends MOMCEditClipScrubberContainer {

    //
    //  Management methods.
    //
    public MOMCEditClipSelectedScrubberContainer(MOMCEditItemElement clip, MOMCEditMediaControlsPanel mediaControls) {
        super(clip, mediaControls);

        _init();
    }

    //
    //  Accessor methods.
    //
    public MOMCEditTimeScrubberDisplay getInTimeDisplay() {
        if (_inTimeDisplay == null) {
            _inTimeDisplay = new MOMCEditTimeScrubberDisplay();
        }

        return _inTimeDisplay;
    }

    public MOMCEditTimeScrubberDisplay getOutTimeDisplay() {
        if (_outTimeDisplay == null) {
            _outTimeDisplay = new MOMCEditTimeScrubberDisplay();
        }

        return _outTimeDisplay;
    }

    //
    //  Geometry methods.
    //
    public Rectangle    getInIconBounds() {
        // Gives the same rectangle that paintComponent uses for the in bracket, at the left edge
        // of the clip area.
        Rectangle           b = getClipBounds();
        Dimension           iconSize = getSizeOfIcon(b.getSize());

        return new Rectangle(b.x, b.y, iconSize.width, iconSize.height);
    }

    public Rectangle    getOutIconBounds() {
        Rectangle           b = getClipBounds();
        Dimension           iconSize = getSizeOfIcon(b.getSize());

        return new Rectangle(
            b.x + b.width - iconSize.width,
            b.y,
            iconSize.width,
            iconSize.height);
    }

    //
    //  Layout methods.
    //
    public void     doLayout() {
        // Each readout is pinned to its bottom corner at its preferred size. Positions are set by
        // hand because the layout manager is null.
        Rectangle           b = getInteriorBounds();
        JComponent          td = getInTimeDisplay();
        Dimension           tdSize = td.getPreferredSize();
        Rectangle           tdb = new Rectangle(
                                    b.x,
                                    b.y + b.height - tdSize.height,
                                    tdSize.width,
                                    tdSize.height);

        td.setBounds(tdb);

        td = getOutTimeDisplay();
        tdSize = td.getPreferredSize();
        tdb = new Rectangle(
            b.x + b.width - tdSize.width,
            b.y + b.height - tdSize.height,
            tdSize.width,
            tdSize.height);
        td.setBounds(tdb);
    }

    public Dimension    getPreferredSize() {
        Dimension           retVal = super.getPreferredSize();
        Dimension           prefSize = getInTimeDisplay(

        ).getPreferredSize();

        // Only the in readout's height is added, since both readouts share the bottom row.
        retVal.width += prefSize.width;
        retVal.height += prefSize.height;

        prefSize = getOutTimeDisplay().getPreferredSize();

        retVal.width += prefSize.width;

        return retVal;
    }

    //
    //  Counterpart establishment methods.
    //
    public MOMCEditVideoScrubberContainer   getSelectedCounterpart() {
        // Being its own counterpart ends the chain, so the parent class's propagation guards skip
        // it.
        return this;
    }

    //
    //  Time manipulation methods.
    //
    public void         setBounds(int x, int y, int w, int h) {
        Dimension           leftTimeSize = getInTimeDisplay().getPreferredSize();

        // With a 60 px in readout, a request for x = 200 places this component at 140. The clip
        // area then begins 60 px in, back at 200.
        x -= leftTimeSize.width;
        super.setBounds(x, y, w, h);
    }

    public void         setEditTime(MOMCTimeCodeInterface time) {
        super.setEditTime(time);

        getInTimeDisplay().setTime(getInTime());
    }

    public void         setOutTime(MOMCTimeCodeInterface time) {
        super.setOutTime(time);

        getOutTimeDisplay().setTime(getOutTime());
    }

    //
    //  Display methods.
    //
    protected Rectangle getClipBounds() {
        // Narrows the interior to the span between the two readouts and lifts its bottom above
        // them, leaving the area where the brackets are drawn.
        Rectangle           b = getInteriorBounds();
        Dimension           leftTimeSize = getInTimeDisplay().getPreferredSize(),
                            rightTimeSize = getOutTimeDisplay().getPreferredSize();

        b.x += leftTimeSize.width;
        b.width -= (leftTimeSize.width + rightTimeSize.width);

        //  Clear space at the bottom for the time displays.
        b.height -= leftTimeSize.height;

        return b;
    }

    protected Dimension getSizeOfIcon(Dimension compSize) {
        int                 width = 5;

        // Brackets are 5 px wide unless the clip area is narrower: a 3 px wide clip gives 3 px
        // brackets. They use the full clip height.
        if (width > compSize.width) {
            width = compSize.width;
        }

        return new Dimension(width, compSize.height);
    }

    protected MOMCEditClipScrubberIcon getInIconOfSize(Dimension size) {
        //  Lazily create the icon, then refresh its colors and size.
        if (_inIcon == null) {
            _inIcon = new MOMCEditClipScrubberIcon(MOMCEditClipScrubberIcon.LEFT);
        }

        // Colors and size are reapplied on every call, so changes to the component's colors or
        // bounds reach the shared icon at the next paint.
        _inIcon.setForeground(getForeground());
        _inIcon.setBackground(getBackground());
        _inIcon.setSize(size);

        return _inIcon;
    }

    protected MOMCEditClipScrubberIcon getOutIconOfSize(Dimension size) {
        //  Lazily create the icon, then refresh its colors and size.
        if (_outIcon == null) {
            _outIcon = new MOMCEditClipScrubberIcon(MOMCEditClipScrubberIcon.RIGHT);
        }

        _outIcon.setForeground(getForeground());
        _outIcon.setBackground(getBackground());
        _outIcon.setSize(size);

        return _outIcon;
    }

    /**
     * Only the brackets are painted here, so the translucent fill from the parent class is not
     * drawn for a selected clip.
     */
    protected void  paintComponent(Graphics g) {
        Rectangle           b = getClipBounds();
        Dimension           iconSize = getSizeOfIcon(b.getSize());
        Icon                inIcon = getInIconOfSize(iconSize),
                            outIcon = getOutIconOfSize(iconSize);

        //  Paint the icons into the bounds specified.
        inIcon.paintIcon(this, g, b.x, b.y);
        outIcon.paintIcon(this, g, b.x + b.width - iconSize.width, b.y);
    }

    //
    //  Private methods and data.
    //
    private void            _init() {
        setLayout(null);  // No layout manager.

        //  Add our two display components.
        add(getInTimeDisplay());
        add(getOutTimeDisplay());

        //  Set basic colors.
        setForeground(new Color(0x8a, 0x8d, 0x8e));
        // A black background gives the dark outline under the grey bracket lines.
        setBackground(Color.black);
    }

    private MOMCEditTimeScrubberDisplay     _inTimeDisplay;
    private MOMCEditClipScrubberIcon        _inIcon;
    private MOMCEditTimeScrubberDisplay     _outTimeDisplay;
    private MOMCEditClipScrubberIcon        _outIcon;
}
