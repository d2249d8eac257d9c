package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCAssignmentManagerInterface;
import com.dalnefen.merlin.core.MOMCAssignmentUserInfoInterface;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implementation of the {@link com.dalnefen.merlin.core.MOMCAssignmentManagerInterface} interface that works with MerJNI.
 *
 */
class MOMerAssignmentManager extends MOMerCancelableObject implements MOMCAssignmentManagerInterface {
    
    /**
     * Creates an assignment manager working through the given connection.
     */
    public MOMerAssignmentManager(MOMerConnection connection) {
        super(connection);
        _init();
    }
    
    /**
     * Convenience accessor for the connection's bridged server.
     */
    public MOMerServer getBridgedServer() {
        return connection().getBridgedServer();
    }
    
    /**
     * Convenience Accessor
     */
    public MOMerTraxUtils getTraxUtilsRef() throws MOMCException {
        return getBridgedServer().getTraxUtilsRef();
    }
    
    /**
     * @see MOMCAssignmentManagerInterface#fetchAssignmentUserWithId(int)
     */
    @Override
    public MOMCAssignmentUserInfoInterface fetchAssignmentUserWithId(int userId) throws MOMCConnectionException, MOMCCanceledException {
        MOMCAssignmentUserInfoInterface retVal = null;
        // The idler lets the operation be cancelled; it is marked as busy only during the server
        // call and is always cleared in the finally block, even when the call fails.
        MOMerCancelIdler idler = cancelIdler();
        
        // Ask the server for the Trax user info.
        try {
            idler.setIsPerformingOperation(true);
            retVal = getTraxUtilsRef().fetchTraxUserInfoForID(userId, idler, null);
        } catch (MOMCException me) {
            // Any general core exception from the server becomes a connection exception, so only
            // cancellation and connection failures reach callers of this interface.
            throw new MOMCConnectionException(me.getMessage());
        } finally {
            idler.setIsPerformingOperation(false);
        }
        
        return retVal;
    }
    
    /**
     * @see MOMCAssignmentManagerInterface#fetchAssignmentUsersWithName(String, boolean)
     */
    @Override
    public MOMCAssignmentUserInfoInterface[] fetchAssignmentUsersWithName(String userName, boolean isExactMatch) throws MOMCConnectionException, MOMCCanceledException {
        MOMCAssignmentUserInfoInterface[] retVal = null;
        MOMerCancelIdler idler = cancelIdler();
        
        // Ask the server for the users.
        try {
            idler.setIsPerformingOperation(true);
            retVal = getTraxUtilsRef().fetchTraxUsersWithName(userName, isExactMatch, idler, null);
        } catch (MOMCException me) {
            throw new MOMCConnectionException(me.getMessage());
        } finally {
            idler.setIsPerformingOperation(false);
        }
        
        // Callers always receive an array, never null; a lookup with no result yields an empty
        // array.
        if (retVal == null) {
            retVal = new MOMCAssignmentUserInfoInterface[0];
        }
        
        return retVal;
    }
    
    /**
     * @see MOMCAssignmentManagerInterface#getURLForAssignmentIdentifier(Object)
     */
    @Override
    public URL getURLForAssignmentIdentifier(Object assignmentId) throws MalformedURLException, MOMCException {
        URL retVal = null;
        
        // Ask the server for the Trax URL.
        String assignmentUrl = getBridgedServer().getTraxUtilsRef().getAssignmentUrlForTraxID(assignmentId.toString());
        // The server URL is assumed to already contain a query string, since this suffix begins
        // with '&' rather than '?'.
        assignmentUrl += "&f_startup=mclient";
        
        retVal = new URL(assignmentUrl);
        
        return retVal;
    }
    
    /**
     * @see MOMCAssignmentManagerInterface#getURLForTraxUserIdentifier(Object)
     */
    @Override
    public URL getURLForTraxUserIdentifier(Object traxUserId) throws MalformedURLException, MOMCException {
        URL retVal = null;
        
        // Ask the server for the Trax URL.
        String userUrl = getBridgedServer().getTraxUtilsRef().getEditUserInfoUrlForTraxUserID(traxUserId.toString());
        userUrl += "&f_startup=mclient";
        
        retVal = new URL(userUrl);
        
        return retVal;
    }
    
    /**
     * @see MOMCAssignmentManagerInterface#getURLForTodaysAssignments()
     */
    @Override
    public URL getURLForTodaysAssignments() throws MalformedURLException, MOMCException {
        URL retVal = null;
        
        // Ask the server for the Trax URL.
        String assignmentUrl = getBridgedServer().getTraxUtilsRef().getAssignmentUrlForTraxID("0000"); // Ask for a non-existant assignment
        
        // isolate the url and the authentication ticket
        int index = assignmentUrl.indexOf('?');
        // If the URL has no query string, no base can be separated out and the method returns
        // null.
        if (index >= 0) {
            String addr = assignmentUrl.substring(0, index);
            String auth = null;
            
            // See if there's an authentication argument
            index = assignmentUrl.indexOf("ali=", index);
            if (index >= 0) {
                int start = index;
                // Try to read till the end of the auth
                index = assignmentUrl.indexOf('&', start);
                if (index >= 0) {
                    auth = assignmentUrl.substring(start, index);
                } else {
                    // take the rest as the auth
                    auth = assignmentUrl.substring(start);
                }
            }
            
            // Now just append the "list" appropriate query arguments.
            String todaysUrl = addr + "?rq=list&doc=assign&f_1_a_start=today&f_startup=mclient";
            // Without an authentication argument, the list URL is built with no credentials
            // attached.
            if (auth != null) {
                todaysUrl += "&" + auth;
            }
            
            retVal = new URL(todaysUrl);
        }
        
        return retVal;
    }
    
    /**
     * @see MOMCAssignmentManagerInterface#getURLForContactSearch()
     */
    @Override
    public URL getURLForContactSearch() throws MalformedURLException, MOMCException {
        URL retVal = null;
    
        // Ask the server for the Trax URL.
        String userUrl = getBridgedServer().getTraxUtilsRef().getTraxContactSearchUrl();
        retVal = new URL(userUrl);
    
        return retVal;
    }
    
    
    private void _init() {
        
    }
}
