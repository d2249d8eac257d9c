package com.dalnefen.views;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * This class is a specialized subclass of JPanel. It is nothing more than a shell that
 * will display objects that it contains, laid out by an MOTextComponentGroupLayoutManager
 * in a linear fashion.
 *
 */
public class MOTextComponentGroupPanel extends JPanel implements MOViewConstants {

    //
    //  ******** CONSTRUCTORS **********
    //

    /**
     * Create a new panel with the default adjustment direction (ADJUST_VERTICALLY).
     */
    public MOTextComponentGroupPanel ()
    {
        super();
        
        _init(ADJUST_VERTICALLY);
    }

    /**
     * Create a new panel with a specified adjustment direction.
     *
     * @param adjustmentDirection The adjustment direction that panel will take.
     */
    public MOTextComponentGroupPanel (int adjustmentDirection)
    {
        super();
        
        _init(adjustmentDirection);
    }
    //
    //  ******** PUBLIC API **********
    //

    // dataMember: adjustmentDirection
    /**
     * Get the adjustment direction of the panel.
     * 
     * @return The adjustment direction of the panel's layout manager.
     */
    public int adjustmentDirection ()
    {
        MOLinearLayoutManager       lMgr;
        LayoutManager				abstractLMgr;

        //
        //  This panel's layout manager is expected to be an MOLinearLayoutManager, so
        //   let's use the layout manager to answer this.
        //
        abstractLMgr = getLayout();
        // The cast throws ClassCastException if setLayout has replaced the layout with something
        // other than an MOLinearLayoutManager.
        lMgr = (MOLinearLayoutManager) abstractLMgr;
       
        return lMgr.adjustmentDirection();
    }

    /**
     * Focus is handed to the first child rather than to the panel itself; with no children the
     * request is ignored.
     */
    public void requestFocus ()
    {
        int         count;

        count = getComponentCount();
        if (count > 0)
            getComponent(0).requestFocus();
    }

    //
    //  ******** INITIALIZATION METHODS **********
    //

    private void _init (int adjustmentDirection)
    {
        //
        //  Clear our background color so that we inherit the color of whoever owns us.
        //
        setBackground(null);

        //
        //  Set the layout manager that will be used to position our sub-components.
        //
        setLayout(new MOTextComponentGroupLayoutManager(adjustmentDirection));

        // Being a focus cycle root makes the panel's own traversal policy govern tab order among
        // its groups, which is what toggles editing as focus moves.
        setFocusCycleRoot(true);

        setFocusTraversalPolicy(new MOTextComponentGroupFocusTraversalPolicy());
    }
}
