/*
 * Builds a flat toolbar with no border, no floating and no rollover, which gives each added
 * JComponent a shared item border and hands adds and removes to an ordered view controller. Each
 * add or remove sets a flag, calls the controller and then clears the flag. A nested add or remove
 * that arrives while the flag is set goes straight to the JToolBar implementation instead of back
 * to the controller.
 */
package com.dalnefen.merlin.client.views;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.border.Border;

public class
    MOMCToolbar
    extends JToolBar
{
    public MOMCToolbar()
    {
        super();
        _init();
    }


    public MOMCToolbar(int orientation)
    {
        super(orientation);
        _init();
    }


    public MOMCToolbar(String name)
    {
        super(name);
        _init();
    }


    public MOMCToolbar(String name, int orientation)
    {
        super(name, orientation);
        _init();
    }


    public Border getBorderForToolbarItems()
    {
        return(_componentBorder);
    }


    public void setBorderForToolbarItems(Border b)
    {
        // A null border is stored but not applied, so the items keep whatever borders they already
        // have rather than losing them.
        _componentBorder = b;
        Component[] comps = getComponents();
        for(int i = 0; i < comps.length; ++i)
        {
            Component comp = comps[i];
            applyBorderToComponent(b, comp);
        }
    }


    public void remove(int index){
        if(!_isRemoveInProgress)
        {
            _isRemoveInProgress = true;
            // The flag has to be set before the controller runs; without it, a nested remove would
            // enter the controller again instead of reaching JToolBar.
            getOrderedViewController().removeOrderedView(getComponent(index));
            _isRemoveInProgress = false;
        }
        else
        {
            super.remove(index);
        }
    }
    
    
    public Dimension getPreferredSize(){
        Dimension retVal = super.getPreferredSize();
        return(retVal);
        
    }
    

    protected void applyBorderToComponent(Border b, Component comp)
    {
        if((b != null) && JComponent.class.isInstance(comp))
        {
            ((JComponent)comp).setBorder(b);
        }
    }


    protected MOMCOrderedViewController getOrderedViewController()
    {
        if(_orderedViewController == null)
        {
            // Created lazily, with this toolbar as its container.
            _orderedViewController = new MOMCOrderedViewController(this);
        }
        return(_orderedViewController);
    }


    protected void addImpl(Component comp, Object constraints, int pos)
    {
        if(!_isAddInProgress)
        {
            _isAddInProgress = true;
            // The shared border is applied before the controller sees the component, so items
            // added later match those restyled by setBorderForToolbarItems.
            applyBorderToComponent(getBorderForToolbarItems(), comp);
            getOrderedViewController().addOrderedView(comp, constraints, pos);
            _isAddInProgress = false;
        }
        else
        {
            super.addImpl(comp, constraints, pos);
        }
    }


    private void _init()
    {
        setBorder(null);
        setFloatable(false);
        setRollover(false);
        setBorderPainted(false);
    }

    private boolean _isAddInProgress;
    private boolean _isRemoveInProgress;
    private MOMCOrderedViewController _orderedViewController;
    private Border _componentBorder;
}
