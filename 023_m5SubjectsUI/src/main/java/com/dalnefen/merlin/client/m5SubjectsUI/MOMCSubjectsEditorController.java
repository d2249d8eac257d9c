/*
 * Controls the subjects editor on top of the shared collections controller. Every node operation
 * it answers for is turned off (add, move, remove, rename, share, unshare, deleting other users'
 * nodes) except editing other users' nodes. It gives no delete warning and creates no new nodes.
 * Activating the selected item or group node hands that node's subject to the SubjectActivator
 * given at construction.
 */
package com.dalnefen.merlin.client.m5SubjectsUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainer;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsContainerController;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsGroupNode;
import com.dalnefen.merlin.client.m5Collections.MOMCAbstractCollectionsNode;
import com.dalnefen.merlin.client.m5Collections.MOMCCollectionsTreeModelResourcesInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCSubjectNodeInterface;

import java.util.prefs.Preferences;

public class MOMCSubjectsEditorController extends MOMCAbstractCollectionsContainerController
{
    private boolean _isInitialized;
    /**
     * Receives the subject chosen in activateSubjectQuery; it is set once in _init and never
     * replaced.
     */
    private SubjectActivator _subjectActivator;

    public static final String SUBJECT_PREFS_NODE = "subjects";

    public static final String SUBJECTS_LABEL = "Subjects";

    /**
     * Callback that lets the owner of this controller decide what activating a subject does.
     */
    public interface SubjectActivator
    { public void activateSubject( MOMCSubjectNodeInterface subjectNode ); }

    public MOMCSubjectsEditorController( MOUIRealm uiRealm, MOMCConnectionInterface connection, MOMCCollectionsTreeModelResourcesInterface treeModelResources, MOMCAbstractCollectionsContainer editorContainer, SubjectActivator subjectActivator )
    {
        super( uiRealm, connection, treeModelResources, editorContainer );

        _init( editorContainer, subjectActivator );
    }

    public SubjectActivator getSubjectActivator()
    { return _subjectActivator; }

    /**
     * Casts the container's editor, which works only when the container was built with a
     * MOMCSubjectsEditorTree, as MOMCSubjectsContainer does.
     */
    public MOMCSubjectsEditorTree getSubjectsEditorTree()
    { return (MOMCSubjectsEditorTree) getEditorContainer().getCollectionsEditor(); }

    /**
     * Null preferences, title, message and button text here and in the next three methods leave no
     * delete warning content from this class.
     */
    public Preferences getDeleteWarningPreferences()
    { return null; }

    public String getDeleteWarningTitle()
    { return null; }

    public String getDeleteWarningMessage()
    { return null; }

    public String getDeleteButtonText()
    { return null; }

    public boolean canAddNodes()
    { return false; }

    public boolean canEditOtherUsersNodes()
    { return true; }

    public boolean canDeleteOtherUsersNodes()
    { return false; }

    public boolean canMoveOtherUsersNodes()
    { return false; }

    public boolean canMoveNodes()
    { return false; }

    public boolean canRemoveNodes()
    { return false; }

    public boolean canRenameNodes()
    { return false; }

    public boolean canShareNodes()
    { return false; }

    public boolean canUnshareNodes()
    { return false; }

    public String getTitleOfEditor()
    { return uiRealm().localizer().localize( this, SUBJECTS_LABEL ); }

    // COMMENT: used to activate subject query
    public void activateSubjectQuery( final Object sender )
    {
        // The method name matches ACTIVATE_SUBJECT_QUERY_MESSAGE, which MOMCSubjectsEditorTree
        // sends on Enter or a double-click.
        final MOMCAbstractCollectionsNode leadSelection = getLeadSelection();
        // Only subject item and group nodes are activated. A null selection or any other node type
        // fails both instanceof tests and is ignored. The cast below needs the wrapped collections
        // node to implement MOMCSubjectNodeInterface.
        if( (leadSelection instanceof MOMCSubjectsItemNode) || (leadSelection instanceof MOMCSubjectsGroupNode) )
        {
            getSubjectActivator().activateSubject( (MOMCSubjectNodeInterface) leadSelection.getCollectionsNode() );
        }
    }

    public MOMCAbstractCollectionsGroupNode addNewUntitledCollectionsGroup( MOMCAbstractCollectionsGroupNode parent )
    {
        // Returning null here and in addNewUntitledCollectionsNode creates nothing, in line with
        // canAddNodes being false.
        return null;
    }

    public MOMCAbstractCollectionsNode addNewUntitledCollectionsNode( MOMCAbstractCollectionsGroupNode group )
    {
        return null;
    }

    protected void initialize( MOMCAbstractCollectionsContainer editorContainer )
    {
        // Skips the superclass setup when called from the superclass constructor, before _init has
        // stored the activator.
        if( _isInitialized )
        {
            super.initialize( editorContainer );
        }
    }

    private void _init( MOMCAbstractCollectionsContainer editorContainer, SubjectActivator subjectActivator )
    {
        _subjectActivator = subjectActivator;

        // The activator is stored before the flag is set and initialize runs, so whatever
        // initialize reaches already sees it.
        _isInitialized = true;

        initialize( editorContainer );
    }
}
