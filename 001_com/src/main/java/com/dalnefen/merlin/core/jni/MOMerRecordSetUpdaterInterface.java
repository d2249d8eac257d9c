package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCRecordSetInterface;

/**
 * <p/>
 * Interface to be implemented for any convenience objects that help keep record sets up to date.
 *
 */
interface MOMerRecordSetUpdaterInterface  {

    /*======================================================================
      Interface methods
      ======================================================================*/

    /**
     * Method to be implemented by updating convenience objects.
     * <p/>
     * This method will ensure that the record set that it returns is up to
     * date with any new objects that the client may have created since this
     * record set was last retrieved.
     *
     * @return The MOMCRecordSetInterface that reflects any new objects that
     *         client code has called since this record set was created or obtained.
     * @throws MOMCException Thrown if any errors occur when updating the record set.
     */
    MOMCRecordSetInterface getUpdatedRecordSet()
            throws MOMCException;
}
