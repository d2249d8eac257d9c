/*
 * Maintains a singly linked responder chain that starts at a head responder, which is either this
 * kit or a responder given to it. Each link is stored through nextResponder/setNextResponder. New
 * responders are spliced in directly after the head, and removal unlinks by identity. dispose
 * walks the chain and clears every link up to an MOUIRealm.
 */
package com.dalnefen.app;

import javax.swing.JComponent;

public class MOResponderBehaviorKit implements MOResponderInterface {

    /**
     * With no argument, the kit itself is the head of its chain.
     */
    public MOResponderBehaviorKit() {
        super();
        _init(this);
    }

    public MOResponderBehaviorKit(MOResponderInterface responder) {
        super();
        _init(responder);
    }

    /**
     * Clears each link starting at the head, also following JComponents through their "responder"
     * client property. The walk stops at null or at an MOUIRealm, whose own link is kept. For
     * example, chain H→B→R (realm) clears H's and B's links, leaving R untouched.
     */
    public void dispose() {
        MOResponderInterface curResponder = responder();
        Object nextResponder;
        do {
            nextResponder = curResponder.nextResponder();
            curResponder.setNextResponder(null);

            if(nextResponder instanceof MOResponderInterface) {
                curResponder = (MOResponderInterface)nextResponder;
            }
            else {
                if(nextResponder instanceof JComponent) {
                    curResponder = (MOResponderInterface) (((JComponent)nextResponder).getClientProperty("responder"));
                }
                else {
                    curResponder = null;
                }
            }
        } while(curResponder != null && !(curResponder instanceof MOUIRealm));
    }
    
    public MOResponderInterface responder() {
        return _responder;
    }

    /**
     * Compares with equals while following nextResponder casts from the head; null is never in the
     * chain.
     */
    public boolean isResponderInChain(MOResponderInterface checkResponder) {
        if(checkResponder == null)
          return false;

    	MOResponderInterface cur = responder();
        do {
            if(cur.equals(checkResponder)) {
                return true;
            }
            cur = (MOResponderInterface)(cur.nextResponder());
        } while(cur != null);
    	return false;
    }

    /**
     * Skips responders already in the chain. Otherwise it inserts after the head: H→X becomes
     * H→new→X.
     */
    public void addResponder(MOResponderInterface responder) {
        if(isResponderInChain(responder))
          return;

    	MOResponderInterface thisResponder = responder();

    	responder.setNextResponder(thisResponder.nextResponder());
    	thisResponder.setNextResponder(responder);
    }

    /**
     * Walks from the head until the next link is the responder (by identity) or is not a
     * responder, which includes null.
     */
    public void removeResponder(MOResponderInterface responder) {
    	MOResponderInterface cur = responder();

    	MOResponderInterface prev = cur;
    	boolean done = false;
    	Object r;
		do {
        		r = cur.nextResponder();
        		prev = cur;
        		if(r == responder) {
            		done = true;
        		}
        		else {
            		if((classMOResponderInterface == null ? (classMOResponderInterface = classForName("com.dalnefen.app.MOResponderInterface")) : classMOResponderInterface).isInstance(r)) {
                		cur = (MOResponderInterface)(r);
            		}
            		else {
                		done = true;
            		}
            	}
    	} while(!done);

    	// Splices only when found, and clears the removed responder's own link.
    	if(r == responder) {
        	prev.setNextResponder(responder.nextResponder());
        	responder.setNextResponder(null);
    	}
    }

    public Object nextResponder() {
        return _nextResponder;
    }

    public void setNextResponder(Object responder) {
        _nextResponder = responder;
    }

    private MOResponderInterface _responder;
    private Object _nextResponder;

    private void _init(MOResponderInterface responder) {
        _responder = responder;
    }
    static Class classMOResponderInterface;
    static Class classForName(String className)
    {
        try {
        return Class.forName(className);
        } catch (ClassNotFoundException e) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
