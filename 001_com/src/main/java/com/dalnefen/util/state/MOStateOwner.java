package com.dalnefen.util.state;

/**
 * Holds the manager that the owner's state-changing methods report their changes to.
 */
public class MOStateOwner {
private MOObjectStateManager _objectStateManager;

public MOStateOwner(MOObjectStateManager stateMgr) {
    super();
    _init(stateMgr);
}

/**
 * An instance of <CODE>MOObjectStateManager</code> or one
 * of its subclasses.
 *
 * @return   <CODE>MOObjectStateManager</code> or one
 * of its subclasses. If the method changes the state of the object, then the manger
 * object should be notified that the state has changed.
 */
public MOObjectStateManager objectStateManager() {
    return _objectStateManager;
}


/**
 * The manager is fixed here and may be null.
 */
private void _init(MOObjectStateManager stateMgr) {
    _objectStateManager = stateMgr;
}
}
