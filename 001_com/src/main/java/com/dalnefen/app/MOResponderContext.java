package com.dalnefen.app;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JComponent;

/**
 * MOResponderContext is used to keep track of a responder chain.  Messages can be
 * passed up the responder chain with passMessageFrom in order to have bubble actions.
 *
 * The responder search path is defined to first start at the first responder then
 * continue along the chain of next responders.  Each of those responders is checked
 * to see if it will handle a particular message and if so then the message is invoked.
 * If a message is not handled by a particular responder then the search path continues
 * to the next responder.
 */
public class MOResponderContext {

    /**
     * Marks a message known to have no handler. A plain null means nothing is cached.
     */
    protected static final Object NO_TARGET_EXISTS = new Object();

    private static final boolean _DEBUG = true;

// ----- member variables
    private _ComponentResponderRecycler _responderRecycler;
    private Object _firstResponder;
    private HashMap _firstResponderTargetCache;
    /**
     * Each responder slot has its own lock. getFirstResponder reads the slots one after another,
     * not as a single atomic step.
     */
    private Object _firstResponderLock;
    private Object _winResponder;
    private Object _winResponderLock;
    private Object _appResponder;
    private Object _appResponderLock;
    private int _findObjectRecursionCounter;
    private String _name;
    private MOResponderContext _parent;

// ----- public methods
    public MOResponderContext() {
        super();
        _findObjectRecursionCounter = 0;
        _parent = null;
        _firstResponderLock = new Object();
        _winResponderLock = new Object();
        _appResponderLock = new Object();
        _init(null);
    }

    public MOResponderContext(String contextName) {
        super();
        _findObjectRecursionCounter = 0;
        _parent = null;
        _firstResponderLock = new Object();
        _winResponderLock = new Object();
        _appResponderLock = new Object();
        _init(contextName);
    }

	/**
	 *  Returns the root context.  This is the top most context in the responder
	 *  hierarchy.
	 */
    public MOResponderContext rootContext() {
        MOResponderContext retVal = this; 
        MOResponderContext parent;
        do {
            parent = retVal.parentContext();
            if(parent != null){
              retVal = parent;
            }
        } while(parent != null);
        return retVal;
    }

	/**
	 *  Returns the parent responder context.
	 */
    public MOResponderContext parentContext() {
    	return _parent;
    }
	
	/**
	 *       Sets the parent responder context.
	 */
    public void setParentContext(MOResponderContext parent) {
    	_parent = parent;
    }

	/**
	 *       Returns the application responder.
	 */
    public Object getApplicationResponder() {
        synchronized(_appResponderLock) {
	        return _appResponder;
	    }
    } 

	/**
	 *       Sets the application responder.
	 */
    public void setApplicationResponder(Object responder) {
        synchronized(_appResponderLock) {
        	_appResponder = responder;
        }
    }

	/**
	 *       Returns the active window responder.
	 */
    public Object getActiveWindowResponder() {
        synchronized(_winResponderLock) {
	        return _winResponder;
        }
    }

	/**
	 *       Sets the active window responder.
	 */
    public void setActiveWindowResponder(Object responder) {
        synchronized(_firstResponderLock) {
            synchronized(_winResponderLock) {
            	_winResponder = responder;
            }
            if(_firstResponder == null && _firstResponderTargetCache != null) {
                _firstResponderTargetCache.clear();
                _firstResponderTargetCache = null;
            }
        }
    }

	/**
	 *       Returns the first responder.  If the first responder is not defined
	 *       it returns the active window specified by the
	 *       <b>activeWindowResponder</b> property, and failing that the
	 *       application responder.
	 */
    public Object getFirstResponder() {
        // Fallback order: the first responder, then the active window responder, then the
        // application responder.
        Object retVal;
        synchronized(_firstResponderLock) {
            retVal = _firstResponder;
        }
        
        if(retVal == null) {
            retVal = getActiveWindowResponder();
        }
        
        if(retVal == null) {
            retVal = getApplicationResponder();
        }
        
    	return retVal;
    }

    /**
     *       Sets the first responder.
     */
    public void setFirstResponder(Object obj) {
        synchronized(_firstResponderLock) {
            // The cache is dropped only when the first responder actually changes, because its
            // entries are valid only for that responder.
            if(obj != _firstResponder) {
                if(_firstResponderTargetCache != null) {
                    _firstResponderTargetCache.clear();
                    _firstResponderTargetCache = null;
                }
                _firstResponder = obj;
            }
        }
    }

    /**
     * Given a message this method returns the MOResponderDispatch that would handle
     * the message, searching the responder chain from the first responder.
     */
    public MOResponderDispatch findResponderForMessage(String message) {
        return findResponderForMessage(null, message);
    }
    
    /**
     * Given a message this method returns the MOResponderDispatch that would handle
     * the message, searching the responder chain from the first responder.
     */
    public MOResponderDispatch findResponderForMessage(Object sender, String message) {
        // The cache is used only when the given object is identical to the current first
        // responder. The cache is keyed by message alone.
        Object cachedValue = getCachedMessageTargetForFirstResponder(sender, message);
        if(cachedValue == NO_TARGET_EXISTS) {
            return null;
        }
        
        // Null here means the message was not cached, or its weakly held dispatch has been
        // collected.
        MOResponderDispatch retVal = (MOResponderDispatch)cachedValue;

        if(retVal == null) {
            try {
                // A validation rejection throws past the caching call. A rejected message is
                // therefore never cached and yields null.
                retVal = findResponderForMessageFromObject(
                    sender, message, getFirstResponder(), true);
                cacheMessageTargetForFirstResponder(sender, message, retVal);
            }
            catch(MessageNotDeliverableException ignored) {
            }
            return retVal;
        }
        else {
            return retVal;
        }
    }
       
	/**
	 * This method simply calls findResponderForMessage and then executes the
	 * returned method if the method is non-null.
	 */
    public void passMessageFrom(String message,  Object sender) {
        // The sender is only used when delivering the message, not when
        // finding the responder.
        MOResponderDispatch dispatch = findResponderForMessage(message);
        // Invocation failures are printed and not propagated to the caller.
        if(dispatch != null) {
            try {
                dispatch.sendMessageFrom(sender);
            }
            catch(IllegalAccessException exception) {
                exception.printStackTrace();
            }
            catch(InvocationTargetException invocationException) {
                invocationException.printStackTrace();
            }
        }
    }

    /**
     * Get the reponder for a given object.
     *
     * @param obj        The object to get the responder for
     *
     * @return the responder for obj
     */
    public MOResponderInterface responderForObject(Object obj) {
        // The checks run from most to least specific, because every JComponent is also a
        // Component. Any other object yields null.
        MOResponderInterface retVal = null;

        // If an object implements the responder interface then that object
        // becomes its own responder.

        if((classMOResponderInterface == null ? (classMOResponderInterface = classForName("com.dalnefen.app.MOResponderInterface")) : classMOResponderInterface).isInstance(obj)) {
            retVal = (MOResponderInterface) obj;
        }

        else if((classJComponent == null ? (classJComponent = classForName("javax.swing.JComponent")) : classJComponent).isInstance(obj)) {
            JComponent comp = (JComponent)obj;
            retVal = (MOResponderInterface) (comp.getClientProperty("responder"));
            if(retVal == null) {
                // The new responder is not stored as a client property.
                retVal = new MOComponentResponder(comp);
            }
        }

        // Not all Components are JComponents.  In order to maintain performance
        // of the responder chain we only cache responders for those components
        // which are <b>not</b> JComponents.

        else if((classComponent == null ? (classComponent = classForName("java.awt.Component")) : classComponent).isInstance(obj)) {
            // Plain AWT components get a pooled responder, which is returned to the pool after the
            // chain search.
            retVal = _responderRecycler.getComponentResponder((Component)obj);
        }

        return retVal;
    }
    
    public void terminate() {
        setParentContext(null);
        // Clearing the first responder also drops the message cache.
        setFirstResponder(null);
    }
    public String toString() {
        if(_name != null) {
            return _name;
        }
        else {
            return super.toString();
        }
    }

//  ----- developer methods
    protected void cacheMessageTargetForFirstResponder(Object firstResponder, String message, MOResponderDispatch messageTarget) {
        synchronized(_firstResponderLock) {
            // getFirstResponder takes the same lock again. Java monitors are reentrant, so this
            // cannot deadlock.
            if(firstResponder == getFirstResponder()) {
                if(_firstResponderTargetCache == null){
                    _firstResponderTargetCache = new HashMap();
                }
                if(messageTarget == null) {
                    _firstResponderTargetCache.put(message, NO_TARGET_EXISTS);
                }
                else {
                    // A found dispatch is held weakly so the cache does not keep it alive. The
                    // NO_TARGET_EXISTS marker is held strongly.
                    _firstResponderTargetCache.put(message, new WeakReference(messageTarget));
                }
            }
        }
    }

    protected boolean didValidateState(Object sender, Object responder) {
        boolean retVal = false;
        // Validation is only requested when a sender is present and the responder implements
        // MOStateValidationInterface.
        if((sender != null) && (classMOStateValidationInterface == null ? (classMOStateValidationInterface = classForName("com.dalnefen.app.MOStateValidationInterface")) : classMOStateValidationInterface).isInstance(responder)) {
            retVal = ((MOStateValidationInterface)responder).validateState(sender);
        }
        return retVal;
    }

    /**
     * A delegate is searched on its own, without following its chain. Otherwise the search
     * recurses once per link, so its depth grows with the length of the chain.
     */
    protected MOResponderDispatch findResponderForMessageFromObject(Object sender, String message, Object fromObject, boolean traverseChain) throws MessageNotDeliverableException {

        MOResponderDispatch retVal = null;

        if(fromObject != null) {
            if((classMODelegateInterface == null ? (classMODelegateInterface = classForName("com.dalnefen.app.MODelegateInterface")) : classMODelegateInterface).isInstance(fromObject)) {
                retVal = findResponderForMessageFromObject(sender, 
                    message, ((MODelegateInterface)fromObject).delegate(), false);
            }

            // If we have already found a responder through delegation we ignore
            // looking for rejections and the responder.

            if(retVal == null) {
                boolean isMessageRejected = false;
    
                // Allow the object to reject messages which it might otherwise
                // handle.
    
                if((classMOMessageRejectionInterface == null ? (classMOMessageRejectionInterface = classForName("com.dalnefen.app.MOMessageRejectionInterface")) : classMOMessageRejectionInterface).isInstance(fromObject)) {
                    isMessageRejected = ((MOMessageRejectionInterface) fromObject).isRejectedMessage(sender, message);
                }
    
                if(!isMessageRejected) {
                    retVal = MOResponderDispatch.messageMethodForResponder(fromObject, message);
                }
    
                // State is validated even when the message was rejected or no method was found.
                if(didValidateState(sender, fromObject)) {
                    // Once an object along the responder chain has validated the
                    // state, no further state validation is sent along the chain.
    
                    sender = null;
                }
    
                if(retVal != null) {
                    // Allow the responder to reject the message even though it
                    // has a method which handles it.
            
                    if((classMOMessageValidationInterface == null ? (classMOMessageValidationInterface = classForName("com.dalnefen.app.MOMessageValidationInterface")) : classMOMessageValidationInterface).isInstance(fromObject)) {
                        if(!((MOMessageValidationInterface) fromObject).validateMessage(message)) {
                            // The exception ends the whole search, including all the enclosing
                            // recursive calls.
                            throw new MessageNotDeliverableException(new StringBuffer().append(message).append(" was rejected by ").append(fromObject).toString());
                        }
                    }
                }
                else if(traverseChain) {
                    // Continue the search with the next responder of the object's
                    // responder, then hand the responder back to the recycler.
                    
                    MOResponderInterface responder = responderForObject(fromObject);
                    if(responder != null) {
                        retVal = findResponderForMessageFromObject(sender, 
                            message, responder.nextResponder(), traverseChain);
                        // The responder goes back to the pool only after its next responder has
                        // been read and searched.
                        _responderRecycler.reclaimComponentResponder(responder);
                    }
                }
            }
        }
    
        return retVal;
    }

    protected Object getCachedMessageTargetForFirstResponder(Object firstResponder, String message) {
        Object retVal = null;
        synchronized(_firstResponderLock) {
	        if(firstResponder == getFirstResponder()) {
    	        if(_firstResponderTargetCache != null) {
        	        Object value = _firstResponderTargetCache.get(message);
        	        if(value == NO_TARGET_EXISTS) {
            	        retVal = NO_TARGET_EXISTS;
        	        }
        	        else if(value != null) {
                        WeakReference ref = (WeakReference)value;
            	        retVal = (MOResponderDispatch)ref.get();
        	        }
    	        }
	        }
    	}
        return retVal;    
    }
    
// ----- constructors & initializers

    private void _init(String contextName) {
        // The pool limit is 20. Because of the check in reclaimComponentResponder, it holds at
        // most 19 responders.
        _responderRecycler = new _ComponentResponderRecycler(20);
        _name = contextName;
    }

    static protected class MessageNotDeliverableException extends Exception
    {

        public MessageNotDeliverableException(String message)
        {
            super(message);
        }
    }

    private static class _ComponentResponderRecycler {
        private int _maxSize;
        public _ComponentResponderRecycler(int maxSize) {
            super();
            _maxSize = maxSize;
        }
        
        public int maxSize() {
            return _maxSize;
        }
        
        /**
         * Reuses the oldest pooled responder, pointed at the new component.
         */
        public MOComponentResponder getComponentResponder(Component comp) {
            MOComponentResponder r;
            if(_storage.size() > 0) {
                r = (MOComponentResponder)_storage.get(0);
                _storage.remove(0);
                r.setComponent(comp);
                return r;
            }
            else {
                return new MOComponentResponder(comp);
            }
        }
        
        public void reclaimComponentResponder(MOResponderInterface responder) {
            if((classMOComponentResponder == null ? (classMOComponentResponder = classForName("com.dalnefen.app.MOComponentResponder")) : classMOComponentResponder).isInstance(responder)) {
                MOComponentResponder r = (MOComponentResponder)responder;
                Component comp = r.component();
                // Only responders for non-JComponent components are pooled, which matches
                // responderForObject. The component is cleared so the pool does not keep it alive.
                if(comp != null && !(classJComponent == null ? (classJComponent = classForName("javax.swing.JComponent")) : classJComponent).isInstance(comp)) {
                    r.setComponent(null);
                    // With maxSize 20, a responder is added only while the size is 18 or less, so
                    // the pool never exceeds 19.
                    if(_storage.size() + 1 < maxSize()) {
                        _storage.add(r);
                    }
                }
            }
        }
        private LinkedList _storage = new LinkedList();
    }

    static Class classMOResponderInterface;

    static Class classJComponent;

    static Class classComponent;

    static Class classMOStateValidationInterface;

    static Class classMODelegateInterface;

    static Class classMOMessageRejectionInterface;

    static Class classMOMessageValidationInterface;

    static Class classMOComponentResponder;

    static Class classForName(String className)
    {
        try {
        return Class.forName(className);
        } catch (ClassNotFoundException e) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
