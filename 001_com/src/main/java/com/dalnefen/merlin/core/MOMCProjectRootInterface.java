/*
 * Root of the project tree. It gives the shared and user project groups, project roots for all
 * users, the path of collections nodes to a node id, and the projects that store a record.
 */
package com.dalnefen.merlin.core;

public interface MOMCProjectRootInterface extends MOMCCollectionsNodeInterface {


    public MOMCCollectionsNodeInterface[] getPathToCollectionsNode(long node) throws
        MOMCException, MOMCCanceledException;


    public MOMCProjectGroupInterface getSharedProjects();


    public MOMCProjectGroupInterface getUserProjects();


    public MOMCProjectGroupInterface[] getProjectRootsForAllUsers() throws
        MOMCException, MOMCCanceledException;


    public MOMCProjectNodeInterface[] getProjectsStoringRecord(MOMCRecordInterface record) throws
        MOMCException, MOMCCanceledException;


}
