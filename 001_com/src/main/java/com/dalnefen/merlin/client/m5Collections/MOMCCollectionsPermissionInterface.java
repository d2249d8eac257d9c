/*
 * Declares the checks that decide which node actions a user may perform; the five int constants
 * are operation codes for the operation argument of isPrivilegedUserForNodes, with 0 for an
 * unknown operation.
 */
package com.dalnefen.merlin.client.m5Collections;

public interface MOMCCollectionsPermissionInterface {
    public static final int UNKNOWN_OP      = 0;
    public static final int MOVE_OP         = 1;
    public static final int DELETE_OP       = 2;
    public static final int RENAME_OP       = 3;
    public static final int EDIT_OP         = 4;
    
    public boolean canAddNodes();
    public boolean canMoveNodes();
    public boolean canMoveOtherUsersNodes();    
    public boolean isPrivilegedUserForNodes(Object[] nodes, int operation);
    public boolean canDeleteOtherUsersNodes(); 
    public boolean canRemoveNodes();
    public boolean canRenameNodes();
    public boolean canShareNodes();
    public boolean canUnshareNodes();
}
