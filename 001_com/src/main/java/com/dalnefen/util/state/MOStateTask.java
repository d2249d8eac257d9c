/*
 * A Runnable base that pairs a target instance with a value, so a subclass can be passed as the
 * reset or set task of a task change.
 */
package com.dalnefen.util.state;

public abstract class MOStateTask implements Runnable
{
private Object _instance;
private Object _value;

public MOStateTask(Object instance, Object value)
{
    super();
    _init(instance, value);
}

public Object instance()
{
    return _instance;
}

public Object value()
{
    return _value;
}

public abstract void run();

private void _init(Object instance, Object value)
{
    _instance = instance;
    _value = value;
}
}
