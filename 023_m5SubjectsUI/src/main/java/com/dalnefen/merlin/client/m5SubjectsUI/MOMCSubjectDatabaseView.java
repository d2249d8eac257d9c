/*
 * Shows the records returned by a subject's stored query as a database view.
 * submitSubjectQueryForDocument takes the query from a subject node and hands it to a
 * MOMCSubmitQueryController on the Swing event dispatch thread. Along with the query it passes a
 * SubmitSubjectQueryResult, whose createQueryDatabaseView builds a MOMCSubjectDatabaseView tied to
 * the same subject node. The view keeps that node so that its description can name the subject.
 */
package com.dalnefen.merlin.client.m5SubjectsUI;

import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.kernel.MOMCQueryDatabaseView;
import com.dalnefen.merlin.client.kernel.MOMCSubmitQueryController;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCQueryInterface;
import com.dalnefen.merlin.core.MOMCQueryManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;
import com.dalnefen.merlin.core.MOMCSubjectNodeInterface;

import javax.swing.SwingUtilities;

public class MOMCSubjectDatabaseView extends MOMCQueryDatabaseView
{
    // Member Variables
    private MOMCSubjectNodeInterface _subjectNode;

    // Constants
    public static final String SUBJECT_TYPE_IDENTIFIER = "subject";
    public static final String SUBJECT_TEXT = "Subject";

    // Class Methods

    // Submits the subject's query on the event dispatch thread.
    public static void submitSubjectQueryForDocument( final MOMCDatabaseViewWindowControllerInterface winController, final MOMCSubjectNodeInterface subjectNode ) throws MOMCException,  MOMCCanceledException
    {
        // The query is read on the calling thread before anything is scheduled, and it is captured
        // as final so the runnable can use it later.
        final MOMCQueryInterface query = subjectNode.getQuery();
        final Runnable submitQueryCommandRunnable = new Runnable()
        {
            public void run()
            {
                // The controller is built only for what its constructor does; no reference to it
                // is kept.
                new MOMCSubmitQueryController( winController.uiRealm(), winController.connection(), winController.getConnectionDocWindow(), query, MOMCQueryManagerInterface.DO_NOT_REMEMBER_OPTION, new SubmitSubjectQueryResult( winController, subjectNode ) );
            }
        };

        // On the event dispatch thread the controller is created at once, before this method
        // returns. On any other thread it is queued with invokeLater and runs later, so errors
        // thrown while building it never reach this method's caller.
        if( SwingUtilities.isEventDispatchThread() )
        {
            submitQueryCommandRunnable.run();
        }
        else
        {
            SwingUtilities.invokeLater(submitQueryCommandRunnable);
        }
    }

    // Constructors
    public MOMCSubjectDatabaseView( MOMCDatabaseViewWindowControllerInterface windowController,
                                    MOMCQueryInterface query,
                                    MOMCSubjectNodeInterface subjectNode,
                                    MOMCRecordSetInterface queryRecordSet )
    {
        // Subject views always pass false here. createQueryDatabaseView in the inner class drops
        // its isSearchingTrash argument, so every view built through it gets this fixed value.
        super( windowController, false, query, queryRecordSet );

        // The node is stored only after the superclass constructor returns. Until this line runs,
        // getSubjectNode returns null, so any override reached from the superclass constructor
        // sees no node.
        _init(subjectNode);
    }

    // Instance Methods
    public MOMCSubjectNodeInterface getSubjectNode()
    { return _subjectNode; }

    public String getTypeIdentifier()
    { return SUBJECT_TYPE_IDENTIFIER; }

    /**
     * Joins the localized "Subject" text, ": " and the node's toString, giving for example
     * "Subject: " followed by the node's text. A null node makes the toString call throw
     * NullPointerException.
     */
    public String getDescription()
    {
        final String def = uiRealm().localizer().localize( this, SUBJECT_TEXT );
        final StringBuffer descBuffer = new StringBuffer();

        descBuffer.append(def);
        descBuffer.append(": ");
        descBuffer.append( getSubjectNode().toString() );

        return descBuffer.toString();
    }

    // Innerclasses
    protected static class SubmitSubjectQueryResult extends SubmitQueryResult
    {
        // Member Variables
        private MOMCSubjectNodeInterface _subjectNode;

        //Constructors
        public SubmitSubjectQueryResult( final MOMCDatabaseViewWindowControllerInterface winController, final MOMCSubjectNodeInterface subjectNode )
        {
            super( winController );
            // Keeps the node so that each view this result creates is bound to the subject whose
            // query was submitted.
            _subjectNode = subjectNode;
        }

        // Inherited Methods
        public MOMCQueryDatabaseView createQueryDatabaseView( final MOMCDatabaseViewWindowControllerInterface winController, final boolean isSearchingTrash, final MOMCQueryInterface query, final MOMCRecordSetInterface queryRecordSet )
        { return new MOMCSubjectDatabaseView( winController, query, _subjectNode, queryRecordSet ); }

    }

    // Private
    private void _init( final MOMCSubjectNodeInterface subjectNode )
    {
        _subjectNode = subjectNode;
    }
}
