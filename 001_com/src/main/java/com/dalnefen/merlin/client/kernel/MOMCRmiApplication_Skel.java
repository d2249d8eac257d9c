/*
 * Server-side RMI skeleton for MOMCRmiApplication that decodes an incoming call, invokes the
 * matching method on the servant and writes the result back. An operation is identified either by
 * its index into the operations table, which is checked against the interface hash, or, when the
 * index is negative, by a per-method hash mapped to the same indices. Each case releases the
 * argument stream before invoking the servant and opens the result stream afterwards.
 */
package com.dalnefen.merlin.client.kernel;

import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class MOMCRmiApplication_Skel implements Skeleton {
    private static final long interfaceHash = 3989993712259624933L;
    
    private static final Operation[] operations = {
	new Operation("java.lang.String getApplicationName()"),
	new Operation("java.lang.String getApplicationVersion()"),
	new Operation("void processCommandLineArguments(java.lang.String[])")	
    };
    
    /**
     * Returns a copy, so callers cannot change the shared operations table.
     */
    public Operation[] getOperations() {
	return operations.clone();
    }
    
    @SuppressWarnings("deprecation")
	public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the caller sent a per-method hash instead of an index; each known
	// hash is translated to its index in table order, and any other hash is rejected.
	if (opnum < 0) {
	    if (hash == -6480380800389267574L) {
		opnum = 0;
	    } else if (hash == -2725933873533389028L) {
		opnum = 1;
	    } else if (hash == -988682897896494793L) {
		opnum = 2;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    // With an explicit index, the interface hash must match, or caller and skeleton disagree
	    // on the operations table.
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	MOMCRmiApplication server = (MOMCRmiApplication) obj;
	switch (opnum) {
	case 0: // getApplicationName()
	    {
		call.releaseInputStream();
		String $result = server.getApplicationName();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 1: // getApplicationVersion()
	    {
		call.releaseInputStream();
		String $result = server.getApplicationVersion();
		try {
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 2: // processCommandLineArguments(String[])
	    {
		String[] $param_arrayOf_String_1;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_arrayOf_String_1 = (String[]) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // Released in finally, so the input stream is freed even when reading the arguments
		    // fails.
		    call.releaseInputStream();
		}
		server.processCommandLineArguments($param_arrayOf_String_1);
		try {
		    // The method returns nothing, but the result stream is still opened so the caller
		    // receives a normal return.
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	default:
	    throw new UnmarshalException("invalid method number");
	}
    }
}
