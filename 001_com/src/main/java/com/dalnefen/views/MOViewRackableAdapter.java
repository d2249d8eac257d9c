/*
 * Wraps a component with a fixed resize priority and changeable collapse and resize flags.
 * Collapsing hides the component after recording its size, and uncollapsedSize later returns that
 * record, or the live size when there is none, raised to the component's minimum size. The flags
 * are only stored and reported; setCollapsed does not consult canCollapse.
 */
package com.dalnefen.views;

import java.awt.Component;
import java.awt.Dimension;

/**
 * <code>MOViewRackableAdapter</code> is an implementation of
 * the <code>MOViewRackableInterface</code> that simply returns
 * preconfigured values for <code>canCollapse</code> and <code>canResize</code>.
 */
public class MOViewRackableAdapter implements MOViewRackableInterface
{
	// =======================================================================
	// Constructors
	// ========================================================================
    public MOViewRackableAdapter(Component comp, int resizePriority, boolean canCollapseFlag)
    {
    	// Resizing is allowed unless the four-argument constructor says otherwise.
    	_init (comp, resizePriority, canCollapseFlag, true);
    }
    
	//------------------------------------------------------------------------

    public MOViewRackableAdapter(Component comp, int resizePriority, boolean canCollapseFlag, boolean canResizeFlag)
    {
    	_init (comp, resizePriority, canCollapseFlag, canResizeFlag);
    }
    
	// =======================================================================
	// MOViewRackableInterface Methods
	// ========================================================================

    public Component component()
    {
    	return _component;
    }
    
	//------------------------------------------------------------------------

    public boolean canCollapse()
    {
    	return _canCollapseFlag;
    }
    
	//------------------------------------------------------------------------

    public void setCanCollapse(boolean flag)
    {
    	_canCollapseFlag = flag;
    }
    
	//------------------------------------------------------------------------

    public boolean canResize()
    {
    	return _canResizeFlag;
    }
    
	//------------------------------------------------------------------------

    public void setCanResize(boolean flag)
    {
    	_canResizeFlag = flag;
    }
    
	//------------------------------------------------------------------------

    public boolean isCollapsed()
    {
    	return _isCollapsedFlag;
    }
    
	//------------------------------------------------------------------------

    public void setCollapsed(boolean flag)
    {
    	// Acting only on a change keeps a second setCollapsed(true) from overwriting the recorded
    	// size with that of the hidden component.
    	if (flag != _isCollapsedFlag)
    	{
    		_isCollapsedFlag = flag;
    		if (flag)
    		{
    			// The size is recorded before hiding, while it still reflects the visible layout.
    			setUncollapsedSize(component().getSize());
    			component().setVisible(false);
    		}
    		else
    		{
    			// Expanding only shows the component again; restoring its size is left to whoever
    			// reads uncollapsedSize.
    			component().setVisible(true);
    		}
    	}
    }
    
	//------------------------------------------------------------------------

    public Dimension uncollapsedSize()
    {
    	// Example: a recorded size of 100 by 5 with a minimum of 20 by 30 yields 100 by 30.
    	Dimension minSize = component().getMinimumSize();
    	Dimension retVal;
    	if (_uncollapsedSize != null)
    	{
    		// A copy, so callers editing the result leave the record intact.
    		retVal = new Dimension(_uncollapsedSize);
    	}
    	else
    	{
    		retVal = component().getSize();
    	}
    	if (retVal.width < minSize.width)
    	{
    		retVal.width = minSize.width;
    	}
    	if (retVal.height < minSize.height)
    	{
    		retVal.height = minSize.height;
    	}
    	return retVal;
    }
    
	//------------------------------------------------------------------------

    public void setUncollapsedSize(Dimension size)
    {
    	if (size != null)
    	{
    		// Copied so later changes to the caller's Dimension do not alter the record.
    		_uncollapsedSize  = new Dimension(size);
    	}
    	else
    	{
    		// Clearing the record makes uncollapsedSize fall back to the component's current size.
    		_uncollapsedSize = null;
    	}
    }
    
	//------------------------------------------------------------------------

    public int resizePriority()
    {
    	// Fixed at construction; there is no setter.
    	return _resizePriority;
    }
    
	// =======================================================================
	// Private Methods
	// ========================================================================
	private void _init(Component comp, int resizePriority, boolean canCollapseFlag, boolean canResizeFlag)
	{
		_canCollapseFlag = canCollapseFlag;
		_canResizeFlag = canResizeFlag;
		_component = comp;
		_resizePriority = resizePriority;
	}
	
	// =======================================================================
	// Fields
	// ========================================================================
	private Component   _component;
	private boolean     _canCollapseFlag;
	private boolean     _canResizeFlag;
	/**
	 * Starts uncollapsed whatever the component's visibility is.
	 */
	private boolean     _isCollapsedFlag = false;
	private int         _resizePriority;
	private Dimension   _uncollapsedSize = null;
}
