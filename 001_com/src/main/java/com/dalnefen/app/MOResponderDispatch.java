/*
 * Looks up a public method on a responder object by name and wraps it with that responder and a
 * specifier that says how arguments are passed. The lookup tries a one-argument Object form first,
 * so the method receives the sender, and falls back to a no-argument form. Results are cached per
 * responder class, including failed lookups. Callers get a dispatch from
 * messageMethodForResponder, may ask isCallable, then call sendMessageFrom.
 */
package com.dalnefen.app;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class   MOResponderDispatch
{
  /**
   * Specifier values read by sendMessageFrom: NONE invokes with no arguments, SENDER passes the
   * sender as the only argument, and OTHER treats the sender itself as the Object[] of arguments.
   */
  public static final int		MESSAGE_SPECIFIES_NONE   =  0;
  public static final int		MESSAGE_SPECIFIES_SENDER =  1;
  public static final int		MESSAGE_SPECIFIES_OTHER  = -1;

  /**
   * Weak keys are responder classes and values are HashMaps from message name to _MessageCache, so
   * a class entry can be dropped once the class is unreachable.
   */
  private static WeakHashMap	_cachedMessagesByClass = new WeakHashMap(32);

  private Object				_responder;
  private Method				_message;
  private int					_specifier;


  /**
   * Returns null when neither method form exists. For example, for message "copy" a public
   * copy(Object) wins over copy(); getMethod finds only public methods, inherited ones included.
   */
  public static
  MOResponderDispatch	messageMethodForResponder(Object responder, String message)
  {

    MOResponderDispatch	retVal = null;
    _MessageCache cached = _getCachedMessageForClass(message, responder.getClass());

    if (cached != null)
      {
	// A cached entry with a null method records an earlier failed search, so null is returned
	// without repeating the reflection.
	if (cached.message != null)
	  retVal =
	    new MOResponderDispatch(responder, cached.message, cached.specifier);
      }
    else
      {
	Method msg = null;
	int		spec  = MESSAGE_SPECIFIES_NONE;
	Exception	error = null;

	try
	  {
	    // The Object class is loaded once into a static field and reused by later lookups.
	    Class[] parameterTypes = {objectClass == null? (objectClass = classForName("java.lang.Object")) : objectClass};

	    msg = responder.getClass().getMethod(message, parameterTypes);
	    spec  = MESSAGE_SPECIFIES_SENDER;
	  }
	catch (NoSuchMethodException nsme)
	  {}
	catch (SecurityException e)
	  {
	    error = e;
	  }

	// The no-argument form is tried only when the sender-taking form is absent.
	if (msg == null)
	  {
	    try
	      {
		Class[] parameterTypes = new Class[0];

		msg = responder.getClass().getMethod(message, parameterTypes);
		spec  = MESSAGE_SPECIFIES_NONE;
	      }
	    catch (NoSuchMethodException nsme)
	      {}
	    catch (SecurityException e)
	      {
		error = e;
	      }
	  }
	
	// The result is stored even when msg is null, so the next request for this class and name is
	// answered from the cache.
	_storeCachedMessageForClass(message, responder.getClass(), new _MessageCache(msg, spec));
	// The error is printed only when no method was found; a SecurityException from the first
	// lookup is dropped if the no-argument lookup succeeds.
	if (msg != null)
	  retVal = new MOResponderDispatch(responder, msg, spec);
	else if (error != null)
	  {
	    System.err
	      .println("Exception occurred while searching for responder:");
	    error.printStackTrace();
	  }
      }
    return retVal;
  }

  /**
   * Throws NullPointerException for a null responder or method.
   */
  public		MOResponderDispatch(Object responder, Method message,
					    int messageSpecifier)
  {
    _init(responder, message, messageSpecifier);
  }

  public Object		responder()
  { return _responder; }

  public Method		message()
  { return _message; }

  public int		messageSpecifier()
  { return _specifier; }

  public boolean	isCallable()
  { // Responders implementing the validation interface decide whether
    // this message may be sent; all others always accept it.
    Object responder = responder();
    // The interface class is resolved on first use and kept in a static field.
    Class validationInterface =
      validationInterfaceClass != null
      ? validationInterfaceClass
      : (validationInterfaceClass =
	 classForName("com.dalnefen.app.MOMessageValidationInterface"))
      ;

    if (validationInterface.isInstance(responder))
      {
	MOMessageValidationInterface validateResponder =
					(MOMessageValidationInterface) responder;
	// Only the method name is passed, so overloads with the same name share one answer.
	return validateResponder.validateMessage(message().getName());
      }
    return true;
  }

  /**
   * IllegalArgumentException from invoke is printed rather than thrown; access and target
   * exceptions propagate to the caller.
   */
  public void		sendMessageFrom(Object sender)
      throws IllegalAccessException, InvocationTargetException
  {
    Object	responder	     = responder();
    Method	message	     = message();
    int	specifier	     = messageSpecifier();
    
    try
      {
	// Access is turned on just for this invocation and turned off again after the try block.
	message.setAccessible(true);
	if (specifier == MESSAGE_SPECIFIES_NONE)
	  {
	    Object[] noParams = {};
	    
	    message.invoke(responder, noParams);
	  }
	else if (specifier == MESSAGE_SPECIFIES_SENDER)
	  {
	    Object[] params = {sender};

	    message.invoke(responder, params);
	  }
	else if (specifier == MESSAGE_SPECIFIES_OTHER)
	  {
	    // With OTHER, the sender must be an Object[] matching the method's parameters. Any other
	    // specifier value invokes nothing.
	    Object[] params = (Object[]) sender;

	    message.invoke(responder, params);
	  }
      }
    catch (IllegalArgumentException iae)
      {
	  iae.printStackTrace();
      }
    message.setAccessible(false);
  }

  /**
   * Returns null when either the class or the name has no entry.
   */
  private static _MessageCache	_getCachedMessageForClass(String message, Class classObj)
  {
    _MessageCache retVal = null;
    Map methodsByName = (Map) _cachedMessagesByClass.get(classObj);

    if (methodsByName != null)
      retVal = (_MessageCache) methodsByName.get(message);
    return retVal;
  }

  /**
   * The per-class map is created on the first store; storing a name again replaces its entry.
   */
  private static void		_storeCachedMessageForClass(String message, Class classObj, _MessageCache cacheNode)
  { // fixme: are we concerned with locking?
    Map methodsByName = (Map) _cachedMessagesByClass.get(classObj);

    if (methodsByName == null)
      {
	methodsByName = new HashMap();
	_cachedMessagesByClass.put(classObj, methodsByName);
      }
    methodsByName.put(message, cacheNode);
  }

  /**
   * The fields are assigned before the null checks, and a null responder is reported before a null
   * method.
   */
  private void		_init(Object responder, Method message, int messageSpecifier)
  {
    _responder = responder;
    _message = message;
    _specifier = messageSpecifier;
    if (_responder == null)
      throw new NullPointerException(getClass().getName() +
				     "-- Constructor received null responder");
    else if (_message == null)
      throw new NullPointerException(getClass().getName() +
				     "-- Constructor received null message");
  }

  static Class	objectClass;
  static Class	validationInterfaceClass;

  /**
   * Wraps ClassNotFoundException as the cause of a NoClassDefFoundError.
   */
  static Class classForName(String className)
  {
    try
      {
	return Class.forName(className);
      }
    catch (ClassNotFoundException cnfe)
      {
	Error err = new NoClassDefFoundError();

	err.initCause(cnfe);
	throw err;
      }
  }

  /**
   * A null message marks a name that has no matching method on the class.
   */
  private static class _MessageCache
  {
    public Method	message;
    public int		specifier;

    public	_MessageCache(Method msg, int spec)
    {
      message = msg;
      specifier = spec;
    }
  }
}
