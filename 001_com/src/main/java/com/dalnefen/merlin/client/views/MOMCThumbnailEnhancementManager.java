/*
 * Keeps a shared list of thumbnail enhancements and a set of registered thumbnail views, and keeps
 * the two in step. Each view that implements MOMCThumbnailEnhancementsOwnerInterface gets every
 * current enhancement when it is registered, and each later add or removal of an enhancement is
 * passed on to all registered views. One key listener and one combined mouse and motion listener
 * are attached to every registered view. They forward each event by callback name, through
 * reflection, to the key or mouse handler objects that the enhancements supply. Reference counts
 * of enhancements with key, mouse and motion handlers let forwarding skip reflection when no
 * enhancement can take the event, and the constructor installs three default enhancements.
 */
package com.dalnefen.merlin.client.views;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JComponent;

public class MOMCThumbnailEnhancementManager {

    
    //
    // -- CTOR --
    //

    
    public MOMCThumbnailEnhancementManager() { _init(); }
    

    //
    // -- PUBLIC METHODS --
    //
    
    
    public JComponent[] registeredThumbnailViews() {
        // Builds a fresh array from the HashSet, so its order follows hashing rather than
        // registration, and callers can loop over it while views are added or removed.
        return (JComponent[]) _views.toArray(new JComponent[_views.size()]);
    }
    
    
    /**
     * A null or already registered view is ignored, so registering twice never attaches the
     * listeners twice. The view is tracked and hooked up for events even when it is not an
     * enhancement owner; only owners also receive the current enhancements.
     */
    public void registerThumbnailView(JComponent view) {
        if( view == null || _views.contains( view ) )
            return;
        
        _views.add( view );
        
        registerForEvents( view );
        
        MOMCThumbnailEnhancementsOwnerInterface comp = 
                getThumbnailComponentForView( view );
        if( comp == null )
            return;
         
        MOMCThumbnailEnhancementInterface[] enhancements = 
                    thumbnailEnhancements();
        for( int i = 0; i < enhancements.length; i++ ) {
            comp.addThumbnailEnhancement( enhancements[i] );
        }
    }
    
    
    /**
     * Undoes registerThumbnailView in reverse order: the enhancements are taken off the owner
     * first, then the listeners are detached and the view is forgotten. A view that was never
     * registered is ignored.
     */
    public void unregisterThumbnailView(JComponent view) { 
        if( view == null || !_views.contains(view) )
            return;
            
        MOMCThumbnailEnhancementsOwnerInterface comp = 
                getThumbnailComponentForView( view );
        if( comp != null ) {                
            MOMCThumbnailEnhancementInterface[] enhancements = 
                    thumbnailEnhancements();
            for( int i = 0; i < enhancements.length; i++ ) {
                comp.removeThumbnailEnhancement( enhancements[i] );
            }
        }
        unregisterForEvents( view );
        _views.remove( view );
    }
    
    
    /**
     * Returns a snapshot array, so a loop over it is unaffected by enhancements added or removed
     * during the loop. It can hold the same enhancement more than once, because the LinkedList
     * accepts duplicates.
     */
    public MOMCThumbnailEnhancementInterface[] thumbnailEnhancements() { 
        return (MOMCThumbnailEnhancementInterface[])
                _enhancements.toArray( 
                    new MOMCThumbnailEnhancementInterface[_enhancements.size()] ); 
    }
    
    
    /**
     * The counts are updated before the enhancement reaches the views. A handler that implements
     * both MouseListener and MouseMotionListener raises both mouse counts, and a non-null key
     * handler raises the key count. Adding the same enhancement twice stores it twice and raises
     * the counts twice. During construction no view is registered yet, so the loop below does
     * nothing.
     */
    public void addThumbnailEnhancement(MOMCThumbnailEnhancementInterface e) {
        if( e == null )
            return;
        
        _enhancements.add( e );
        
        _enableMouseEventsAsNeeded( e );
        if( e.getKeyEventHandler() != null )
            _keyListenerCount++;
        
        // register with all current views
            JComponent[] views = registeredThumbnailViews();
            for( int i = 0; i < views.length; i++ ) {
                MOMCThumbnailEnhancementsOwnerInterface comp =
                        getThumbnailComponentForView( views[i] );
                if( comp != null )
                    comp.addThumbnailEnhancement( e );
            }
    }
    
    
    /**
     * Mirrors addThumbnailEnhancement. The counts are lowered from the handlers the enhancement
     * reports at removal time, so they stay balanced only when each removal matches an earlier add
     * of the same enhancement. LinkedList.remove drops only the first occurrence of a duplicate.
     */
    public void removeThumbnailEnhancement(MOMCThumbnailEnhancementInterface e) {
        if( e == null )
            return;
        
        // remove from all current views
            JComponent[] views = registeredThumbnailViews();
            for( int i = 0; i < views.length; i++ ) {
                MOMCThumbnailEnhancementsOwnerInterface comp =
                        getThumbnailComponentForView( views[i] );
                if( comp != null )
                    comp.removeThumbnailEnhancement( e );
            }

        _disableMouseEventsAsNeeded( e );
        if( e.getKeyEventHandler() != null )
            _keyListenerCount--;
        
        _enhancements.remove( e );
    }

    
    /**
     * Called from the constructor through _init, after the field initializers have created the
     * enhancement list and the view set. It is protected and not final, so a subclass can override
     * it to install a different set.
     */
    protected void addDefaultEnhancements() {
        addThumbnailEnhancement( new MOMCProtectedBadgeThumbnailEnhancement() );
        addThumbnailEnhancement( new MOMCObjectTypeThumbnailEnhancement() );
        addThumbnailEnhancement( 
            new MOMCLibrarianCheckedThumbnailBadgeEnhancement() );
    }
    
    
    /**
     * A view that does not implement the owner interface yields null. Callers keep such a view
     * registered for events but give it no enhancements.
     */
    protected MOMCThumbnailEnhancementsOwnerInterface getThumbnailComponentForView( 
            JComponent view )
    {
        if( view instanceof MOMCThumbnailEnhancementsOwnerInterface == false )
            return null;
        
        return (MOMCThumbnailEnhancementsOwnerInterface) view;
    }
    

    // check ref counts, but could just ask components...
    protected boolean hasKeyListeners() {
        return (_keyListenerCount > 0);
    }
    
    
    protected boolean hasMouseListeners() {
        return (_mouseListenerCount > 0);
    }
    
    
    protected boolean hasMouseMotionListeners() {
        return (_mouseMotionListenerCount > 0);
    }
    
    
    /**
     * The method name is the KeyListener callback name, for example "keyTyped". It is looked up on
     * each enhancement's key handler.
     */
    protected void provideKeyEventToEnhancements(String method, 
                                                    KeyEvent event)
    {
        if( hasKeyListeners() )
            _invokeHandlerForEnhancements( method, 
                                            new Class[] {KeyEvent.class}, 
                                            KeyEvent.class,
                                            event );
    }
    
    
    /**
     * Once the matching count is positive, every enhancement's mouse handler is tried, and
     * handlers without that method are skipped without notice.
     */
    protected void provideMouseEventToEnhancements(Class listenerClass,
                                                    String method, 
                                                    MouseEvent event)
    {
        // motion events and plain mouse events are ref-counted separately
        if( listenerClass == MouseMotionListener.class ) {
            if( hasMouseMotionListeners() ) {
                _invokeHandlerForEnhancements( method, 
                                                new Class[] {MouseEvent.class}, 
                                                MouseEvent.class,
                                                event );
            }
        } else {
            if( hasMouseListeners() ) {
                _invokeHandlerForEnhancements( method, 
                                                new Class[] {MouseEvent.class}, 
                                                MouseEvent.class,
                                                event );
            }
        }
    }
    
    
    //
    // -- PROTECTED HELPER METHODS --
    //
    
    
    protected void registerForEvents(JComponent thumbsView) {
        // The same _mouseListener object serves as both mouse listener and motion listener, so
        // unregisterForEvents must remove it from both lists.
        thumbsView.addKeyListener( _keyListener );
        thumbsView.addMouseListener( _mouseListener );
        thumbsView.addMouseMotionListener( _mouseListener );
    }
    
    
    protected void unregisterForEvents(JComponent thumbsView) {
        thumbsView.removeKeyListener( _keyListener );
        thumbsView.removeMouseListener( _mouseListener );
        thumbsView.removeMouseMotionListener( _mouseListener );
    }

    
    //
    // -- INNER CLASSES --
    //

    
    private class _KeyListener implements KeyListener {
    
        @Override
        public void keyPressed(KeyEvent ke) {
            // Each callback passes its own name, which must match a public method on the handler
            // for getMethod to find it.
            MOMCThumbnailEnhancementManager.this.provideKeyEventToEnhancements(
                                                    "keyPressed", ke );
        }
        
        
        @Override
        public void keyReleased(KeyEvent ke) {
            MOMCThumbnailEnhancementManager.this.provideKeyEventToEnhancements(
                                                    "keyReleased", ke );
        }
        
        
        @Override
        public void keyTyped(KeyEvent ke) {
            MOMCThumbnailEnhancementManager.this.provideKeyEventToEnhancements(
                                                    "keyTyped", ke );
        }
        
    }

    
    /**
     * The listener class argument decides which count gates the event: mouseDragged and mouseMoved
     * are gated by the motion count, the other five by the plain mouse count.
     */
    private class _MouseListener implements MouseListener, MouseMotionListener {
    
        @Override
        public void mouseClicked(MouseEvent me) {
            MOMCThumbnailEnhancementManager.this.provideMouseEventToEnhancements(
                                                    MouseListener.class,
                                                    "mouseClicked", me );
        }
        
        
        @Override
        public void mouseEntered(MouseEvent me) {
            MOMCThumbnailEnhancementManager.this.provideMouseEventToEnhancements(
                                                    MouseListener.class,
                                                    "mouseEntered", me );
        }
        
        
        @Override
        public void mouseExited(MouseEvent me) {
            MOMCThumbnailEnhancementManager.this.provideMouseEventToEnhancements(
                                                    MouseListener.class,
                                                    "mouseExited", me );
        }
        
        
        @Override
        public void mousePressed(MouseEvent me) {
            MOMCThumbnailEnhancementManager.this.provideMouseEventToEnhancements(
                                                    MouseListener.class,
                                                    "mousePressed", me );
        }
        
        
        @Override
        public void mouseReleased(MouseEvent me) {
            MOMCThumbnailEnhancementManager.this.provideMouseEventToEnhancements(
                                                    MouseListener.class,
                                                    "mouseReleased", me );
        }

        
        @Override
        public void mouseDragged(MouseEvent me) {
            MOMCThumbnailEnhancementManager.this.provideMouseEventToEnhancements(
                                                    MouseMotionListener.class,
                                                    "mouseDragged", me );
        }
        
        
        @Override
        public void mouseMoved(MouseEvent me) {
            MOMCThumbnailEnhancementManager.this.provideMouseEventToEnhancements(
                                                    MouseMotionListener.class,
                                                    "mouseMoved", me );
        }
        
    }


    //
    // -- PRIVATE HELPER METHODS --
    //
    
    
    private void _init() {
        // The listeners are created here, so they exist before registerThumbnailView can attach
        // them to any view.
        _keyListener = new _KeyListener();
        _mouseListener = new _MouseListener();
        addDefaultEnhancements();
    }
    
    
    private void _disableMouseEventsAsNeeded(MOMCThumbnailEnhancementInterface e) {
        // Passing -1 undoes exactly what the +1 call added for the same handler.
        _setupMouseEvents( e, -1 );
    }
    
    
    private void _enableMouseEventsAsNeeded(MOMCThumbnailEnhancementInterface e) {
        _setupMouseEvents( e, 1 );
    }
    
    
    /**
     * The handler is fetched from each enhancement on every event, so a handler the enhancement
     * swaps in takes effect at once. getMethod finds only public methods, including inherited
     * ones. A null handler, a missing method, or an exception thrown by the handler ends in the
     * catch, and the loop moves on to the next enhancement.
     */
    private void _invokeHandlerForEnhancements(String methodName, 
                                                Class[] methodArgTypes,
                                                Class eventType,
                                                Object event) 
    {
        MOMCThumbnailEnhancementInterface[] es = thumbnailEnhancements();
        for( int i = 0; i < es.length; i++ ) {
            Object handler;
            if( eventType == KeyEvent.class )
                handler = es[i].getKeyEventHandler();
            else // mouse
                handler = es[i].getMouseEventHandler();
            
            try {
                Method method = handler.getClass().getMethod( 
                                    methodName, methodArgTypes );
                // Turning accessibility on lets a public method declared in a non-public handler
                // class be invoked; the previous flag is put back afterwards.
                boolean wasAccessible = method.isAccessible();
                method.setAccessible( true );
                method.invoke( handler, event );
                method.setAccessible( wasAccessible );
            } catch(Exception e) {
                // ignore and continue with the next enhancement; the handler
                // may be missing or may not implement this method
            }
        }
    }
    
    
    /**
     * The handler is tested against each interface on its own, so one handler can count toward
     * both totals. A null handler matches neither and changes nothing.
     */
    private void _setupMouseEvents(MOMCThumbnailEnhancementInterface e, 
                                    int refInc) 
    {
        Object handler = e.getMouseEventHandler();
        if( MouseListener.class.isInstance( handler ) == true )
            _mouseListenerCount += refInc;
        if( MouseMotionListener.class.isInstance( handler ) == true )
            _mouseMotionListenerCount += refInc;
    }

    
    /**
     * Enhancements in the order they were added, which is the order in which owners receive them
     * and events reach them.
     */
    private LinkedList _enhancements = new LinkedList();
    
    private _KeyListener _keyListener;
    /**
     * Number of added enhancements whose key handler was non-null when they were added; it gates
     * key forwarding.
     */
    private int _keyListenerCount;
    
    private _MouseListener _mouseListener;
    /**
     * Numbers of added enhancements whose mouse handler implements MouseListener or
     * MouseMotionListener, kept separately.
     */
    private int _mouseListenerCount;
    private int _mouseMotionListenerCount;
    
    /**
     * Registered views; because it is a set, registering a view twice is a no-op.
     */
    private HashSet _views = new HashSet(5);
    
}
