/*
 * A collections group that can create a child project node with a given name.
 */
package com.dalnefen.merlin.core;

public interface MOMCProjectGroupInterface extends MOMCCollectionsGroupInterface {


    public MOMCProjectNodeInterface createChild(String name) throws
        MOMCCanceledException, MOMCException;


}
