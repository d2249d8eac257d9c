package com.dalnefen.merlin.client.m5SlideshowUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCTextView;
import com.dalnefen.views.laf.MOShinyScrollBarUI;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ScrollBarUI;

/**
 * Vertical stack showing a record ID label above a read-only, scrollable caption view.
 */
public class MOMCSlideshowDataPanel extends JPanel {
    // ============================================================
    // Constants:
    // ============================================================
    private static final String _EMPTY_LABEL    = " ";


    // ============================================================
    // Members:
    // ============================================================
    private JLabel          _recordIDPanel;
    private MOMCTextView    _captionPanel;
    private MOUIRealm       _uiRealm;
    
    
    /** Construct a new slideshow data panel.
     *
     *@param uiRealm The MOUIRealm that this panel's content is presented in.
     */
    public MOMCSlideshowDataPanel(MOUIRealm uiRealm) {
        super();
        
        _init(uiRealm);
    }
    

    public MOUIRealm uiRealm() { return _uiRealm; }

    // ============================================================
    // Public interface:
    // ============================================================
    /** Set the label text to display the current record ID.
     *
     */
    public void setRecordID(String recordIDText) {
        getRecordIDPanel().setText(recordIDText);
    }


    /** Set the caption text.
     *
     */
    public void setCaption(String captionText) {
        // The text goes to the view's inner text editor and not to the scroll view itself.
        getCaptionPanel().getTextEditor().setText(captionText);
    }


    /** Access the panel used to show the record ID text.
     *
     *@return JLabel used for showing record ID.
     */
    public JLabel getRecordIDPanel() {
        // Created lazily through an overridable factory and named once, so the first call fixes
        // the instance that addComponents adds.
        if(null == _recordIDPanel) {
            _recordIDPanel = createRecordIDPanel();
            _recordIDPanel.setName("recordIDPanel");
        }

        return _recordIDPanel;
    }


    /** Access the panel used to show the caption text.
     *
     *@return MOMCTextView used for showing caption.
     */
    public MOMCTextView getCaptionPanel() {
        if(null == _captionPanel) {
            _captionPanel = createCaptionPanel();
            _captionPanel.setName("captionPanel");
        }

        return _captionPanel;
    }


    // ============================================================
    // Protected interface:
    // ============================================================
    /** Add any sub-components to the panel.  This method may be overridden by 
     *  subclasses to change the layout or content of the panel.
     */
    protected void addComponents() {
        add(getRecordIDPanel());
        add(getCaptionPanel());
    }


    /** Create the default panel used to show the record ID text.  This method
     *  can be overridden by subclasses to change the look or behavior of the panel.
     *
     *@return A default JLabel used to show record ID.
     */
    protected JLabel createRecordIDPanel() {
        JLabel retVal = new JLabel();

        if(null != retVal) {
            retVal.setBorder(new EmptyBorder(0, 5, 1, 1));

            retVal.setMinimumSize(new Dimension(20, 18));
            // Height is pinned at 18 while width may stretch, so in the vertical BoxLayout any
            // extra height goes to the caption.
            retVal.setMaximumSize(new Dimension(Integer.MAX_VALUE, 18));

            retVal.setHorizontalAlignment(JLabel.CENTER);
            
            try {
                MOStyleManager          sMgr        = MOStyleManager.sharedStyleManager();
                MOStyleInterface        labelStyle1 = sMgr.getStyleForPath("label.information");
                
                labelStyle1.addComponent(retVal);
                
                // Two styles are applied in turn: the general information label style first, then
                // the slideshow record ID style.
                MOStyleInterface		labelStyle2 = sMgr.getStyleForPath("label.slideshow.recordid");
                
                labelStyle2.addComponent(retVal);
            } catch(MOStyleException se) {
                // A style that cannot be found is only printed, and the component is still
                // returned without that styling.
                se.printStackTrace();
            }
        }

        return retVal;
    }


    /** Create the default panel used to show the caption text.  This method
     *  can be overridden by subclasses to change the look or behavior of the panel.
     *
     *@return A default MOMCTextView used to show caption.
     */
    protected MOMCTextView createCaptionPanel() {
        // uiRealm() must already be set when this runs, which _init does before calling
        // addComponents.
        MOMCTextView retVal = new MOMCTextView(uiRealm());

        if(null != retVal) {
            retVal.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            // Horizontal scrolling is never shown, so caption text has to wrap or be clipped.
            retVal.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            
            JScrollBar sbar = retVal.getHorizontalScrollBar();
            
            sbar.setUI((ScrollBarUI) MOShinyScrollBarUI.createUI(sbar));
            sbar.setOpaque(true);
            
            sbar = retVal.getVerticalScrollBar();
            
            sbar.setUI((ScrollBarUI) MOShinyScrollBarUI.createUI(sbar));
            sbar.setOpaque(true);
            
            //  This area is read-only.
            retVal.getTextEditor().setBorder(new EmptyBorder(0, 5, 1,1));
            retVal.getTextEditor().setEditable(false);
            
            // A 1x1 minimum lets the caption shrink as far as the layout needs.
            retVal.setMinimumSize(new Dimension(1, 1));
            
            try {
                MOStyleManager	sMgr		= MOStyleManager.sharedStyleManager();
                MOStyleInterface paneStyle	= sMgr.getStyleForPath("scrollpane.slideshow.caption");

                paneStyle.addComponent(retVal);

                MOStyleInterface textStyle	= sMgr.getStyleForPath("textfield.slideshow.caption");

                // The text style is applied to the inner editor, while the pane style goes on the
                // scroll view.
                textStyle.addComponent(retVal.getTextEditor());
            } catch(MOStyleException se) {
                se.printStackTrace();
            }
        }

        return retVal;
    }

    // ============================================================
    // Private interface:
    // ============================================================
    /** Configure default layout and flags of the panel and its sub panels.
     *
     *@param realm The MOUIRealm that this panel's content is presented in.
     */
    private void _init(MOUIRealm realm) {
    	// The realm is stored before addComponents, because createCaptionPanel reads it.
    	_uiRealm = realm;
    	
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setName("SlideshowPanel");
        
        _configureStyle();
        
        addComponents();
        
        // Keyboard focus traversal cycles within this panel.
        setFocusCycleRoot(true);
    }


    private void _configureStyle() {
        try {
            MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
            MOStyleInterface style = sMgr.getStyleForPath("panel.sideshow.datapanel");
            style.addComponent(this);
        } catch(MOStyleException se) {
            se.printStackTrace();
        }
    }
}
