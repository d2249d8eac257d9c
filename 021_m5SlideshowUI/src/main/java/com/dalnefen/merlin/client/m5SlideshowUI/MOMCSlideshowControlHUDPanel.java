/*
 * Builds a non-opaque, draggable bar of slideshow transport buttons and places them itself in one
 * centered horizontal row. The accessors create the buttons lazily through createButton. The same
 * fixed order (head, previous, optional reverse, stop, optional pause and play, next, tail) is
 * repeated in addDefaultComponents, getControlAreaSize and doLayout, so those three must change
 * together. The play-and-pause flag, set once at construction, decides whether the three optional
 * buttons are added, measured and placed. Button heights give the gap, sizes plus gaps give the
 * control area, and insets added to that give the preferred size used to center the row.
 */
package com.dalnefen.merlin.client.m5SlideshowUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.MOTranslucentPalettePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.border.EmptyBorder;

public class MOMCSlideshowControlHUDPanel extends MOTranslucentPalettePanel {
    // ============================================================
    // Constants:
    // ============================================================
    protected static final int HUD_SIMPLE_CONTROLS      = 0;
    protected static final int HUD_PLAYPLAUSE_CONTROLS  = 1;
    
    
    // ============================================================
    // Members:
    // ============================================================
    private boolean         _supportPlayAndPause;
    
    private boolean         _boundsInitialized;
    /**
     * Each button field stays null until its accessor first runs; from then on the accessor
     * returns that same instance, so the component added to the panel is the one that doLayout
     * positions.
     */
    private AbstractButton  _gotoHeadButton;
    private AbstractButton  _goToPrevButton;
    private AbstractButton  _playReverseButton;
    private AbstractButton  _stopButton;
    private AbstractButton  _pauseButton;
    private AbstractButton  _playButton;
    private AbstractButton  _goToNextButton;
    private AbstractButton  _gotoTailButton;


    /** Construct a new slideshow control HUD panel.
     *
     *@param uiRealm The MOUIRealm that this panel's content is presented in.
     *@param supportPlayAndPause Whether the reverse, pause and play buttons are shown.
     */
    public MOMCSlideshowControlHUDPanel(MOUIRealm uiRealm, boolean supportPlayAndPause) {
        // _init reads overridable methods such as createButton and addDefaultComponents, so
        // subclass overrides run here before any subclass field initializers have run.
        super(uiRealm);
        _init(supportPlayAndPause);
    }

    /**
     * Fixed at construction; with false, only head, previous, stop, next and tail take part in
     * adding, sizing and layout.
     */
    public boolean supportPlayAndPause() {
        return _supportPlayAndPause;
    }


	public AbstractButton gotoHeadButton() {
	    if(null == _gotoHeadButton)
	        _gotoHeadButton = createButton("HeadButton");
	    
        return _gotoHeadButton;
	}


	public AbstractButton goToPrevButton() {
	    if(null == _goToPrevButton)
	        _goToPrevButton = createButton("StepBackButton");
	    
        return _goToPrevButton;
	}


	public AbstractButton playReverseButton() {
        if(null == _playReverseButton)
            _playReverseButton = createButton("ReverseButton");
        
        return _playReverseButton;
	}


	public AbstractButton stopButton() {
        if(null == _stopButton)
            _stopButton = createButton("StopButton");
        
        return _stopButton;
	}


	public AbstractButton pauseButton() {
        if(null == _pauseButton)
            _pauseButton = createButton("PauseButton");
        
        return _pauseButton;
	}


	public AbstractButton playButton() {
        if(null == _playButton)
            _playButton = createButton("ForwardButton");
        
        return _playButton;
	}


	public AbstractButton goToNextButton() {
        if(null == _goToNextButton)
            _goToNextButton = createButton("StepForwardButton");
        
        return _goToNextButton;
	}


	public AbstractButton gotoTailButton() {
        if(null == _gotoTailButton)
            _gotoTailButton = createButton("TailButton");
        
        return _gotoTailButton;
	}
    
    
    // ============================================================
    // Superclass overrides:
    // ============================================================
    public void doLayout() {
        // Overriding doLayout replaces the layout manager's layoutContainer, so button positions
        // come from this method rather than from the FlowLayout set in _init.
        Dimension   panelSize   = getSize();
        int         spacing     = getInterButtonSpacing();
        Rectangle   intBounds   = getInteriorBounds();
        // Centers the control area horizontally in the interior and uses the interior's vertical
        // middle as the row's center line. With size 300x60, insets 15 and area width 240:
        // interior is (15,15,270,30), x = 15+135-120 = 30, y = 15+15 = 30.
        Point       layoutPt    = new Point(   intBounds.x + intBounds.width / 2 - getControlAreaSize().width / 2, 
                                        intBounds.y + intBounds.height / 2);
        
        
        layoutPt = layoutComponent(gotoHeadButton(), layoutPt);
        layoutPt.x += spacing;
        layoutPt = layoutComponent(goToPrevButton(), layoutPt);
        layoutPt.x += spacing;
        
        // The optional buttons are placed only under the same flag test used when they were added,
        // so hidden buttons are never given bounds.
        if(supportPlayAndPause()) {
	        layoutPt = layoutComponent(playReverseButton(), layoutPt);
	        layoutPt.x += spacing;
        }
        
        layoutPt = layoutComponent(stopButton(), layoutPt);
        layoutPt.x += spacing;
        
        if(supportPlayAndPause()) {
	        layoutPt = layoutComponent(pauseButton(), layoutPt);
	        layoutPt.x += spacing;
	        layoutPt = layoutComponent(playButton(), layoutPt);
	        layoutPt.x += spacing;
	    }
        
        layoutPt = layoutComponent(goToNextButton(), layoutPt);
        layoutPt.x += spacing;
        // No spacing follows the last button, matching getControlAreaSize, which adds a gap only
        // between neighbors.
        layoutPt = layoutComponent(gotoTailButton(), layoutPt);
    }


    public Dimension getMinimumSize() {
        // Reporting the preferred size as the minimum keeps the row from being squeezed below the
        // width it needs.
        return getPreferredSize();
    }

    public Dimension getPreferredSize() {
        Dimension   retVal      = getControlAreaSize();
        Insets      insets      = getInsets();
        
        // Insets are added on each side. If they come only from the 15-pixel border set in _init,
        // an area of 240x24 becomes 270x54.
        retVal.width += insets.left + insets.right;
        retVal.height += insets.top + insets.bottom;
        
        return retVal;
    }
    
    public boolean isThereUserActivity() {
        // Activity is reported only while the palette is being dragged; pressing buttons does not
        // count.
        return isDraggingPalette();
    }
    
    
    // ============================================================
    // Protected interface:
    // ============================================================
    protected void addDefaultComponents() {
        add(gotoHeadButton());
        add(goToPrevButton());
        
        if(supportPlayAndPause())
            add(playReverseButton());
        
        add(stopButton());
        
        if(supportPlayAndPause()) {
	        add(pauseButton());
	        add(playButton());
	    }
        
        add(goToNextButton());
        add(gotoTailButton());
    }
    
    
    protected AbstractButton createButton(String resource) {
        MOIconButton retVal = new MOIconButton();
        
        // The button name is appended to an absolute resource prefix, for example ending in
        // "/StopButton". The png type and the runtime class are handed to the icon loader.
        retVal.loadIconsForResourcePrefixAndType(   "/com/merlinone/merlin/client/m5SlideshowUI/" + resource, "png", 
                                                    getClass());

        return retVal;
    }
    
    
    /**
     * Returns the largest half of a measured button's preferred height, using integer division.
     * Heights 24 and 32 give 16, and a height of 25 contributes 12. Calling this also creates
     * every button it touches.
     */
    protected int getInterButtonSpacing() {
        //  Find a good maximum fit spacing for all present buttons.
        int     height  = 0;
        
        height = max(height, gotoHeadButton().getPreferredSize().height / 2);
        height = max(height, goToPrevButton().getPreferredSize().height / 2);
        
        if(supportPlayAndPause())
            playReverseButton();
        
        height = max(height, stopButton().getPreferredSize().height / 2);
        
        if(supportPlayAndPause()) {
	        height = max(height, pauseButton().getPreferredSize().height / 2);
	        height = max(height, playButton().getPreferredSize().height / 2);
	    }
        
        height = max(height, goToNextButton().getPreferredSize().height / 2);
        height = max(height, gotoTailButton().getPreferredSize().height / 2);
        
        return height;
    }
    
    
    protected int max(int a, int b) { return a > b ? a : b; }
    

    protected Dimension getControlAreaSize() {
        Dimension   retVal  = new Dimension(0, 0);
        int         spacing = getInterButtonSpacing();
        
        // The first button gets a gap of 0, so n buttons give n-1 gaps. Seven 24x24 buttons with
        // spacing 12 give 7*24 + 6*12 = 240 wide and 24 high; five give 5*24 + 4*12 = 168.
        retVal = appendDimension(retVal, 0, gotoHeadButton().getPreferredSize());
        retVal = appendDimension(retVal, spacing, goToPrevButton().getPreferredSize());
        
        if(supportPlayAndPause())
            retVal = appendDimension(retVal, spacing, playReverseButton().getPreferredSize());
        
        retVal = appendDimension(retVal, spacing, stopButton().getPreferredSize());
        
        if(supportPlayAndPause()) {
	        retVal = appendDimension(retVal, spacing, pauseButton().getPreferredSize());
	        retVal = appendDimension(retVal, spacing, playButton().getPreferredSize());
	    }
        
        retVal = appendDimension(retVal, spacing, goToNextButton().getPreferredSize());
        retVal = appendDimension(retVal, spacing, gotoTailButton().getPreferredSize());

        
        return retVal;
    }
    
    
    /** Appends append horizontally to the right of master, with given gap space between them.
     *
     *@param master Dimension that append is to be placed right of.
     *@param gap Gap space to be left between master and append.
     *@param append Dimension to be appended to the right of master.
     *@return Dimension that represents the total combined size.
     */
    protected Dimension appendDimension(Dimension master, int gap, Dimension append) {
        // Mutates and returns master itself. The caller passes a fresh Dimension, so no shared
        // size object is altered.
        master.width += gap + append.width;
        master.height = max(master.height, append.height);
        
        return master;
    }


    protected Point layoutComponent(Component comp, Point point) {
        Dimension   prefSize    = comp.getPreferredSize();
        // Centers the component vertically on point.y. A 24x24 button at (30,30) gets bounds
        // (30,18,24,24).
        Rectangle   bounds      = new Rectangle(point.x, point.y - prefSize.height / 2, prefSize.width, prefSize.height);
        
        comp.setBounds(bounds);
        // Returns a new point at the component's right edge, for example (54,30), leaving the
        // caller's point untouched; the caller adds the spacing.
        return new Point(point.x + prefSize.width, point.y);
    }


    protected Rectangle getInteriorBounds() {
        Insets      insets  = getInsets();
        Dimension   size    = getSize();
        
        // Subtracts left plus right and top plus bottom insets. A panel smaller than its insets
        // gets a negative interior width or height.
        return new Rectangle(insets.left, insets.top, size.width - (insets.left + insets.right), size.height - (insets.top + insets.bottom));
    }
    
    
    protected boolean isDraggablePoint(Point p) {
        // Answers true for every point, the buttons included.
        return true;
    }


    // ============================================================
    // Private implementation:
    // ============================================================
    private void _init(boolean supportPlayAndPause) {
        // Must be set first, because the spacing, sizing and adding steps below all read it.
        _supportPlayAndPause = supportPlayAndPause;
        
        setOpaque(false);
        setFocusable(false);
        
        setBorder(new EmptyBorder(15, 15, 15, 15));
        // The vertical gap uses getInterButtonSpacing, which lazily creates the buttons before
        // addDefaultComponents adds them.
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, getInterButtonSpacing()));
        setName("slideshowui_SlideshowControlHUDPanel");
        
        addDefaultComponents();
        
        // Starts at 1x1 at the most negative coordinates, so the panel lies outside any visible
        // area until real bounds are set.
        Rectangle initalBounds = new Rectangle(Integer.MIN_VALUE, Integer.MIN_VALUE, 1, 1);
        
        setBounds(initalBounds);
    }
}
