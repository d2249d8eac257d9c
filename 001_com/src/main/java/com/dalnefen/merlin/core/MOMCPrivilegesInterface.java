/*
 * A set of yes/no permission checks that take no arguments: administrator status, plus separate
 * flags for protecting, editing, deleting, cropping, output, uploads, links, views, passwords and
 * shared projects. Callers ask one flag at a time.
 */
package com.dalnefen.merlin.core;

public interface MOMCPrivilegesInterface {


    public abstract boolean isAdministrator();


    public abstract boolean canProtect();


    public abstract boolean canUnprotect();


    public abstract boolean canLibrarianCheck();


    public abstract boolean canEdit();


    public abstract boolean canMaintainKeywordList();


    public abstract boolean canEditPublicationHistory();


    public abstract boolean canEditTextObjects();


    /**
     * Deleting objects and deleting checked objects are separate flags, so here neither implies
     * the other.
     */
    public abstract boolean canDeleteObjects();


    public abstract boolean canDeleteCheckedObjects();


    public abstract boolean canCrop();


    public abstract boolean canEditSharedProjects();


    public abstract boolean canDeleteSharedProjects();


    public abstract boolean canMoveSharedProjects();


    public abstract boolean canOutput();


    public abstract boolean canSaveQueries();


    public abstract boolean canEditLinks();


    public abstract boolean canConfigureViews();


    public abstract boolean canChangePassword();


    public abstract boolean canUpload();


    public abstract boolean canEditSpecialInstructions();


}
