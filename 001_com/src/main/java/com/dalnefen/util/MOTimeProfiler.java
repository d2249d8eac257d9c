package com.dalnefen.util;

import java.util.EventListener;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class MOTimeProfiler
{
    // Shared Time Profiler convenience access

    public static MOTimeProfiler sharedTimeProfiler() {
        return _sharedTimeProfiler;
    }

    // Constructing
    public MOTimeProfiler() {
        _init();
    }

    // Accessing time profiler settings

    public boolean isEnabled() {
        return _isEnabled;
    }

    public void setEnabled (boolean enabledFlag) {
        synchronized (getContextLock()) {
            // Enabling or disabling drops every per-thread active timer, so timers started before
            // the switch lose their parent links for new timers.
            if (enabledFlag != _isEnabled) {
                _isEnabled = enabledFlag;
                _activeContextByThread.clear();
            }
        }
    }

    // Core timer operations

    /**
    * Starts a new named (description provided by the caller)
    * timer on the thread that calls this method.  The
    * profile token returned is the thread-specific token used to
    * stop the same timer that was started.
    */
    public ProfileToken startTimer (String description) {
        TimerContext context = null;
        if (_isEnabled) {
            synchronized (getContextLock()) {
                Thread curThread = Thread.currentThread();
                // A timer started while another is active on the same thread becomes its child,
                // which builds a nested tree per thread.
                TimerContext parent = getActiveContextForThread(curThread);
                context = new TimerContext(parent, description);
                setActiveContextForThread(context, curThread);
                context.start();
            }

            fireTimerDidStart(context);
        }

        // Returns null when profiling is disabled; stopTimer accepts that null.
        return context;
    }

    /**
    * Stops the timer identified by the specified token, and makes its
    * parent timer the active one on the current thread.
    *
    * @param token The token returned when the timer was started (may be null).
    */
    public void stopTimer (ProfileToken token) {
        if (token == null) return;

        if (_isEnabled) {
            // The stop event is queued before the timer records its end time. Listeners run later
            // on the AWT event thread, so they usually see the stopped value, but this is not
            // guaranteed.
            fireTimerDidStop(token);
            synchronized (getContextLock()) {
                ((TimerContext)token).stop();

                Thread curThread = Thread.currentThread();
                // The parent becomes active again, so timers are expected to stop in reverse order
                // of starting on the thread that started them.
                setActiveContextForThread((TimerContext)token.getParentToken()
                                    , curThread);
            }
        }
    }

    // Profiler listeners

    public void addListener (Listener l) {
        // The listener class is resolved once and cached in a static field; an unsynchronized race
        // only repeats the same lookup.
        _eventListenerList.add(listenerClass == null ? (listenerClass = classForName("com.dalnefen.util.MOTimeProfiler$Listener")) : listenerClass, l);
    }

    public void removeListener (Listener l) {
        _eventListenerList.remove(listenerClass == null ? (listenerClass = classForName("com.dalnefen.util.MOTimeProfiler$Listener")) : listenerClass, l);
    }

    public void fireTimerDidStart(ProfileToken token) {
        _fireOnAWTThread(Event.TIMER_DID_START_ID, token);
    }

    public void fireTimerDidStop(ProfileToken token) {
        _fireOnAWTThread(Event.TIMER_DID_STOP_ID, token);
    }

    protected void dispatchEvent (int eventID, ProfileToken token) {
        if (_eventListenerList.getListenerCount() <= 0) return;

        Object[] listeners = _eventListenerList.getListenerList();
        Event eventObj = null;

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i]==(listenerClass == null ? (listenerClass = classForName("com.dalnefen.util.MOTimeProfiler$Listener")) : listenerClass)) {
                if (eventObj == null) {
                    eventObj = new Event(this, eventID, token);
		}

                if (eventID == Event.TIMER_DID_START_ID)
                    ((Listener)listeners[i + 1]).timerDidStart(eventObj);
                else if (eventID == Event.TIMER_DID_STOP_ID)
                    ((Listener)listeners[i + 1]).timerDidStop(eventObj);
            }
        }
    }

    // Protected
    protected Object getContextLock() {
        return _contextLock;
    }

    protected TimerContext getActiveContextForThread (Thread aThread) {
        // Get the TimerContext object for this thread, or null if there
        // is none.
        TimerContext context;
        // Protect around the cache as well as the timer context lock
        synchronized (getContextLock()) {
            context = (TimerContext)_activeContextByThread.get(aThread);
        }

        return context;
    }

    protected void setActiveContextForThread (TimerContext context,
                                              Thread aThread)
    {
        synchronized (getContextLock()) {
            if (context != null) {
                // Keys are held weakly, so an entry for a thread that has been collected can
                // disappear without a stop call.
                _activeContextByThread.put(aThread, context);
            } else {
                // Just make sure the context isn't sitting here sucking
                // up valuable memory resources
                _activeContextByThread.remove(aThread);
            }
        }
    }


    // ****************************************************************
    // ************************* Private **************************************
    // ****************************************************************

    private void _init() {
    }


    // _TimerContext protocol - used in per-thread context management

    protected static class TimerContext implements ProfileToken
    {
        public TimerContext (TimerContext parent, String description)
        {
            _desc = description;
            _parent = parent;
            if (parent != null)
                synchronized (parent) {
                    // Children are added under the parent's lock, which is the same monitor that
                    // getChildList and getChildTokens use.
                    parent.getChildList().add(this);
                }
        }
        
        // Accessing internal state

        public ProfileToken getParentToken() {
            return _parent;
        }

        public synchronized ProfileToken[] getChildTokens() {
            if (_childList != null)
                return (ProfileToken[])_childList.toArray(new ProfileToken[_childList.size()]);
            else
                return new ProfileToken[0];
        }
        
        public long getStartTime() {
            return _startTime;
        }
        
        public synchronized long getElapsedTime() {
            if (_endTime >= 0)
                return _endTime - _startTime;
            else
                return -1;
        }
    
        public String getDescription() {
            return _desc;
        }
        
        public synchronized void start() {
            _startTime = System.currentTimeMillis();
        }
        
        public synchronized void stop() {
            // Only the first stop records an end time; later calls do not change the elapsed
            // value.
            if (_endTime < 0)
                _endTime = System.currentTimeMillis();
        }
        
        public synchronized List getChildList() {
            if (_childList == null)
                _childList = new LinkedList();
            return _childList;
        }


        private TimerContext _parent;
        private String       _desc;
        private long         _startTime;
        private long         _endTime = -1;
        private LinkedList   _childList;
    }


    /**
    * A MOTimeProfiler Event defines an event dispatched by the time profiler
    * to registered listeners.  Currently, the valid event IDs are defined
    * as TIMER_DID_START_ID and TIMER_DID_STOP_ID.
    */
    public static class Event extends EventObject
    {
        public Event (Object sender,
                      int id,
                      ProfileToken token)
        {
            super(sender);
            _eventID = id;
            _token = token;
        }
    
        /**
        * Returns the time profiler that disatched this event.
        */
        public MOTimeProfiler getTimeProfiler() {
            return (MOTimeProfiler)getSource();
        }

        public int getID() {
            return _eventID;
        }
        
        /**
        * Returns the profiler token that provides access to the state of this
        * timer.  The return value may be null in circumstances where context
        * can not be established.
        */
        public ProfileToken getTimeProfilerToken() {
            return _token;
        }
        
        private int _eventID;
        private ProfileToken _token;
    
        public static final int TIMER_DID_START_ID = 1;
        public static final int TIMER_DID_STOP_ID = 2;
    }

    /**
    * A generic MOTimeProfiler listener interface
    */
    public interface Listener extends EventListener
    {
        /**
        * Indicates that a timer has started
        */
        public void timerDidStart(
                        Event event
        );
    
        /**
        * Indicates that a timer has stopped
        */
        public void timerDidStop(
                        Event event
        );
    }


    /**
    * The profile token is a generic pointer to a timer that returns basic
    * information about a timer, and can be used to navigate parent/child
    * relationships. 
    */
    public interface ProfileToken
    {
        /**
        * Returns the system time (millisecond value) at which the timer started.
        */
        public long getStartTime();
        
        /**
        * Returns the amount of milliseconds the timer ran for.
        * returns -1 if the timer has not been stopped.
        */
        public long getElapsedTime();
        
        /**
        * Returns a description for the timer.
        */
        public String getDescription();

        public ProfileToken getParentToken();

        public ProfileToken[] getChildTokens();
    }


    private void _fireOnAWTThread (final int eventID, final ProfileToken token) {
        // Events are always delivered later on the AWT event thread, never on the thread that
        // started or stopped the timer.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dispatchEvent(eventID, token);
            }
        });
    }

    private static MOTimeProfiler _sharedTimeProfiler    = new MOTimeProfiler();
    private WeakHashMap  _activeContextByThread = new WeakHashMap();
    private Object       _contextLock           = new Object();
    private volatile boolean      _isEnabled             = true;

    private EventListenerList _eventListenerList = new EventListenerList();

    /** Cached resources **/
    static Class listenerClass;

    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exception) {
            // A missing class surfaces as NoClassDefFoundError with the original exception
            // attached as the cause.
            throw (NoClassDefFoundError)(
                new NoClassDefFoundError().initCause(exception));
        }
    }

}
