/*
 * Builds the movie editor's view: a header and a footer trim strip around a scroll pane that holds
 * the container of edit item panels. The constructor's _init sizes the header and footer from
 * MARGINS, applies the style, then builds the body. The panels container and the scroll pane are
 * created lazily on first request. This lets the owning controller fetch the container and fill it
 * with edit item panels after construction.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOHeaderFooterView;
import com.dalnefen.views.MOTrimPanel;
import com.dalnefen.views.MOViewConstants;
import com.dalnefen.views.MOViewRackableAdapter;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * This viewer is for editing lists of category editing components.
 */
public class MOMCMovieEditorPanel extends MOHeaderFooterView
{    
    /**
     * 160 pixels wide and 16 tall; the header shares this same Dimension instance.
     */
    public static final Dimension FOOTER_PREF_SIZE = new Dimension(160, 16);
    public static final Dimension HEADER_PREF_SIZE = FOOTER_PREF_SIZE;
    /**
     * Top and bottom margins equal the header and footer heights, 16 each, with no side margins.
     */
    public static final Insets MARGINS = new Insets(HEADER_PREF_SIZE.height,
                                                    0,
                                                    FOOTER_PREF_SIZE.height,
                                                    0);

    /**
     * Initializes and stores references for the object.
     *
     *@param     realm   the UI realm to which this panel's UI model apply.
     */
    public MOMCMovieEditorPanel(MOUIRealm realm)
    {
        super();
        _init(realm);
    }

    /**
     * Returns the UI realm of this panel, if any.
     *
     * @return  the UI realm of this panel, if any.
     */
    public MOUIRealm uiRealm()
    {
        return _realm;
    }
    
    public MOMCEditItemPanelsContainer getEditItemPanelsContainer()
    {
        if (_panelsContainer == null)
        {
            _panelsContainer = createPanelsContainer();
        }
        
        return _panelsContainer;
    }
    
    public JScrollPane getScrollPane()
    {
        if (_scrollPane == null)
        {
            // Requesting the scroll pane also creates the panels container it wraps, so both stay
            // paired as a single instance.
            _scrollPane = createScrollPane(getEditItemPanelsContainer());
        }
        
        return _scrollPane;
    }
    
    protected void configureComponents()
    {
        // Clearing children first means a repeated call replaces the scroll pane instead of adding
        // a second one.
        removeAll();
        
        JScrollPane sp = getScrollPane();
        // GridBagConstraints.BOTH lets the scroll pane fill the space between header and footer in
        // both directions.
        add(sp, new MOViewRackableAdapter(sp, GridBagConstraints.BOTH, false));
    }
    
    protected void configureFooter(MOTrimPanel panel)
    {
        // Swaps the footer's background and foreground colors so it shows inverted relative to the
        // header.
        Color bg = panel.getBackground();
        panel.setBackground(panel.getForeground());
        panel.setForeground(bg);
        // Preferred size is 160 by 16. The maximum keeps the default maximum width but pins the
        // height at 16, so the footer stretches only horizontally.
        panel.setPreferredSize(new Dimension(MOMCMovieEditorPanel.FOOTER_PREF_SIZE.width,
                                             MARGINS.bottom));
        panel.setMaximumSize(new Dimension(MOViewConstants.DEFAULT_MAX_SIZE.width,
                                             MARGINS.bottom));
    }

    protected void configureHeader(MOTrimPanel panel)
    {
        panel.setPreferredSize(new Dimension(MOMCMovieEditorPanel.HEADER_PREF_SIZE.width,
                                             MARGINS.top));
        panel.setMaximumSize(new Dimension(MOViewConstants.DEFAULT_MAX_SIZE.width,
                                             MARGINS.top));
    }

    protected MOMCEditItemPanelsContainer createPanelsContainer()
    {
        MOMCEditItemPanelsContainer panel = new MOMCEditItemPanelsContainer();
        // In Swing a null color makes the component use its parent's color.
        panel.setBackground(null);
        panel.setForeground(null);
        return panel;
    }
    
    protected JScrollPane createScrollPane(JComponent comp)
    {
        JScrollPane sp = new JScrollPane(comp);
        sp.setBackground(null);
        sp.setForeground(null);
        // Areas of the viewport not covered by the container show black, matching the panel's own
        // background.
        sp.getViewport().setBackground(Color.black);
        sp.getViewport().setForeground(null);
        return sp;
    }
    
    protected void configureStyle()
    {
        setBackground(Color.black);
        try
        {
            // If the style lookup throws MOStyleException, the stack trace is printed and the
            // panel keeps the plain black background set above.
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.movieedits");
            style.addComponent(this);
        }
        catch (MOStyleException se)
        {
            se.printStackTrace();
        }
    }

    private void _init(MOUIRealm realm)
    {
        _realm = realm;
        // Both trim components are cast to MOTrimPanel and sized before the style is applied and
        // the body is built.
        configureHeader((MOTrimPanel)headerComponent());
        configureFooter((MOTrimPanel)footerComponent());
        configureStyle();
        configureComponents();
    }
    
    private MOUIRealm _realm;
    private MOMCEditItemPanelsContainer  _panelsContainer;
    private JScrollPane             _scrollPane;
}
