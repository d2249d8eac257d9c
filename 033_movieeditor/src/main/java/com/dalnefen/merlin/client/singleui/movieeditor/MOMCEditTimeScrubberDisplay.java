/*
 * Translucent panel that shows a time code as text in a single label. setTime rewrites the label
 * only when the new time is not equal to the current one, formatting through one MOFormattedTime
 * that is reused for every update. The label is created lazily, and _init adds it and shows a zero
 * time.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCTimeCode;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;
import com.dalnefen.util.MOFormattedTime;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * MOMCEditTimeScrubberDisplay - Shows the current timeCode.
 */
public class MOMCEditTimeScrubberDisplay extends JPanel {
    public MOMCEditTimeScrubberDisplay() {
        super();
        _init();
    }
 
    public JLabel getTimeLabel() {
        if (_timeLabel == null) {
            _timeLabel = new JLabel();
            _timeLabel.setBorder(BORDER);
            // A null font and null colours make the label inherit this panel's values, so the
            // 10-point font and grey foreground set in _init apply.
            _timeLabel.setFont(null); // use scaled version
            _timeLabel.setBackground(null); // these set the
            _timeLabel.setForeground(null); // defaults
        }
        return _timeLabel;
    }
 
    /** Get the MMTC. */
    public MOMCTimeCodeInterface getTime() {
        return _timeCode;
    }
 
    public void setTime(MOMCTimeCodeInterface timeCode) {
        // Also taken when both old and new are null; then the label is simply left blank.
        if (_timeCode == null || !_timeCode.equals(timeCode)) {
            if (_timeCode != null) {
                getTimeLabel().setText("");
            }
            _timeCode = timeCode;
            if (timeCode != null) {
                getTimeLabel().setText(getFormattedTime(timeCode).toString());
            }
        }
    }
 
    protected MOFormattedTime getFormattedTime(MOMCTimeCodeInterface tc) {
        if (_formattedTime == null) {
            // A single instance is reused, so the returned object changes on the next call and
            // must be used straight away.
            _formattedTime = new MOFormattedTime(tc.getOffsetSeconds());
        } else {
            _formattedTime.setTime(tc.getOffsetSeconds());
        }
        return _formattedTime;
    }
 
    /** Override paintComponent for more drawing flexibility. */
    protected void paintComponent(Graphics g) {
        Dimension size = getSize();
        // Because the panel is non-opaque, Swing paints no background, so the half-transparent
        // fill is drawn here by hand.
        g.setColor(getBackground());
        g.fillRect(0, 0, size.width, size.height);
    }
 
    private void _init() {
        setOpaque(false);
        setBackground(new Color(0, 0, 0, 128)); // a translucent rectangle
        setForeground(new Color(132, 141, 142, 192));
        setFont(getFont().deriveFont(10.0f));
        setLayout(new BorderLayout());
        add(getTimeLabel());
        // Starts at zero so the label shows a time before any caller sets one.
        setTime(new MOMCTimeCode(0.0f));
    }
 
    public static final Border BORDER = new EmptyBorder(2,2,2,2);
 
    private JLabel _timeLabel;
    private MOMCTimeCodeInterface _timeCode;
    private MOFormattedTime _formattedTime;
}
