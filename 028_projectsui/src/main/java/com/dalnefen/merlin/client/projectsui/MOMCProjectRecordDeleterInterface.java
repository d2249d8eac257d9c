package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.merlin.core.MOMCProjectNodeInterface;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

import java.util.Collection;

/**
 * Interface declares a service which deletes records from a project.
 */
public interface MOMCProjectRecordDeleterInterface
{
    /**
     * Results are reported through the callback instead of returned, so completion or failure may
     * be signalled after the call itself returns.
     */
    void deleteRecordsFromProject
        (MOMCProjectNodeInterface project, MOMCRecordSetInterface recordSet,
         Collection recordInfos, DeleteCallbackInterface irq);

    interface DeleteCallbackInterface
    {
        /**
         * Notify the caller that the delete operation completed on one or 
         * more records.  'result' provides the project, the record set after 
         * deleting and the info for deleted/pending records
         */
        void deleteOperationCompleted(DeleteResult result);

        /**
         * Notify the caller that the delete operation failed on one or
         * more records
         */
        void deleteOperationFailed(DeleteResult result);
    }

    /**
     * Helper class encapsulates the collections operation which
     * caused records to be deleted.
     */
    static class DeleteResult
    {
        private MOMCProjectNodeInterface _project;
        private MOMCRecordSetInterface _projectRecordSet;
        private Collection _recordInfos;

        /**
         * Holds the project, its record set after the delete, and the infos of the deleted or
         * pending records, as passed to either callback method.
         */
        public DeleteResult(MOMCProjectNodeInterface project,
                            MOMCRecordSetInterface projectRecordSet,
                            Collection recordInfos)
        {
            super();
            _project = project;
            _projectRecordSet = projectRecordSet;
            _recordInfos = recordInfos;
        }

        public MOMCProjectNodeInterface getProject()
        {
            return _project;
        }

        public MOMCRecordSetInterface getRecordSet()
        {
            return _projectRecordSet;
        }

        public Collection getRecordInfos()
        {
            return _recordInfos;
        }
    }
}
