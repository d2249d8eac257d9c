/*
 * Links an AWT component into a responder chain and answers the next step in it. For Swing
 * components, setComponent keeps a "responder" client property pointing back at this object and
 * moves it when the component changes. nextResponder returns an explicitly set next responder, or
 * otherwise the component's parent.
 */
package com.dalnefen.app;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * A simple implementation of a responder link
 */
public class MOComponentResponder implements MOResponderInterface 
	{
	public static final String RESPONDER_CLIENT_PROPERTY = "responder";
	
	public MOComponentResponder()
		{
		_init(null);
		}
		
	public MOComponentResponder(Component comp)
		{
		_init(comp);
		}
		
	public Component component()
		{
		return _component;
		}
		
	/**
	 * Acts only on a real change. It clears the old component's property, then drops any explicit
	 * next responder so the chain falls back to the new component's parent. Finally it registers
	 * on the new component; non-Swing components get no property.
	 */
	public void setComponent(Component comp)
		{
		if (comp != _component)
			{
			if (jComponentClass == null)
				{
				jComponentClass = loadClass("javax.swing.JComponent");
				}
			if (jComponentClass.isInstance(_component))
				{
				unregisterClientProperty((JComponent)_component);
				}
			_component = comp;
			_nextResponder = null;
			if (jComponentClass == null)
				{
				jComponentClass = loadClass("javax.swing.JComponent");
				}
			if (jComponentClass.isInstance(comp))
				{
				registerClientProperty((JComponent)comp);
				}
			}
		}
		
	/**
	 * When no explicit next responder is set, a component must be present, since its parent is
	 * asked for.
	 */
	public Object nextResponder()
		{
		Object retVal = _nextResponder;
		
		if (retVal == null)
			{
			retVal = component().getParent();
			}
		return retVal;
		}
		
	public void setNextResponder(Object nextResponder)
		{
		_nextResponder = nextResponder;
		}
		
	/**
	 * An existing property is left in place, so the first responder registered on a component
	 * keeps it.
	 */
	protected void registerClientProperty(JComponent comp)
		{
		if (comp.getClientProperty(RESPONDER_CLIENT_PROPERTY) == null)
			{
			comp.putClientProperty(RESPONDER_CLIENT_PROPERTY, this);
			}
		}
		
	/**
	 * Clears whatever property is present, even one that another responder set.
	 */
	protected void unregisterClientProperty(JComponent comp)
		{
		if (comp.getClientProperty(RESPONDER_CLIENT_PROPERTY) != null)
			{
			comp.putClientProperty(RESPONDER_CLIENT_PROPERTY, null);
			}
		}
		
	private void _init(Component comp)
		{
		setComponent(comp);
		}
		
	private Component _component;
	private Object _nextResponder; // Maybe a responder or not...
	
	static Class jComponentClass;
	
	/**
     * Returns the Class object for the given fully qualified name.
     * A missing class is rethrown as a NoClassDefFoundError.
     *
     * @param className name of the desired Class object.
     */
    static Class loadClass(String className)
        {
        try
            {
            return Class.forName(className);
            } catch (ClassNotFoundException ex1)
                {
                try
                    {
                    throw new NoClassDefFoundError().initCause(ex1);
                    } catch (Throwable ex2)
                    	{
                        throw rethrow(ex2);
                    	}
                }
        }

    /**
     * The unchecked cast to T lets a checked Throwable escape without a throws clause, with T
     * inferred at the call site.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T
    	{
        throw (T) ex;
    	}
	}
