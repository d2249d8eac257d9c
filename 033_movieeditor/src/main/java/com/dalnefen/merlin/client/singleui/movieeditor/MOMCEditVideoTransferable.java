package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCVideoEditInterface;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

/**
 * MOMCEditVideoTransferable is an object which wraps one or more
 * video edits, allowing them to be shuttled between controllers.  This
 * object makes available the following transferable data flavors, in
 * descending order of preference:
 * <ul>
 *  <li>A local java object flavor (java local jvm object ref).  This flavor
 *      is only available if the collection contains a single edit.</li>
 *  <li>A collection of local java object refs.</li>
 * </ul>
 */
public class MOMCEditVideoTransferable implements Transferable
{
    /**
     * Returns the data flavor for a single video edit object.
     */
    public DataFlavor getPrimaryDataFlavor()
    {
        // Created lazily and cached; every call returns the same instance.
        if (_flavor == null)
        {
            String mimeType = DataFlavor.javaJVMLocalObjectMimeType;
            // The flavor names the edit interface class, so receivers in the same JVM get the
            // object reference itself.
            mimeType += (";class=" + MOMCVideoEditInterface.class.getName());
            _flavor = new DataFlavor(mimeType, "Video Edit");
        }
        
        return _flavor;
    }

    /**
     * Returns an array of DataFlavor objects indicating the flavors
     * the data can be provided in.  The array should be ordered according
     * to preference for providing the data (from most richly descriptive
     * to least descriptive).
     *
     * @return  an array of data flavors in which this data can be transferred.
     */
    public DataFlavor[] getTransferDataFlavors()
    {
        // Computed once; the edit array is not expected to change after construction.
        if (_dataFlavors == null)
        {
            // The single-edit flavor is offered first only when there is exactly one edit; a null
            // array offers only the collection.
            if ((_edits != null) && (_edits.length == 1))
            {
                _dataFlavors = new DataFlavor[]{getPrimaryDataFlavor(),
                                                getCollectionDataFlavor()};
            }
            else
            {
                 _dataFlavors = new DataFlavor[]{getCollectionDataFlavor()};
            }
        }

        return _dataFlavors;
    }

    /**
     * Returns whether or not the specified data flavor is supported for
     * this object.
     *
     * @param   flavor  the requested flavor for the data.
     * @return  Whether or not the specified data flavor is supported for
     *          this object.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        if (flavor == null)
        {
            return false;
        }
        
        DataFlavor[] thisFlavors = getTransferDataFlavors();
        // Matching uses DataFlavor equality, which compares MIME type and representation class.
        for (int i = 0; i < thisFlavors.length; ++i)
        {
            DataFlavor thisFlavor = thisFlavors[i];
            if (thisFlavor.equals(flavor))
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     *
     * Returns an object which represents the data to be transferred. The
     * class of the object returned is defined by the representation class
     * of the flavor.
     *
     * @param   flavor  The request flavor for the data
     * @exception   IOException The data is no longer available in the
     *                          requested flavor.
     * @exception   UnsupportedFlavorException  The requested data flavor
     *                                          is not supported for this
     *                                          object.
     * @see DataFlavor#getRepresentationClass
     */
    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException
    {
        // A null edit array is refused even for a supported flavor.
        if (!isDataFlavorSupported(flavor) || (_edits == null))
        {
            throw new UnsupportedFlavorException(flavor);
        }
        
        // Collection transfers all of our edit objects
        if (flavor.equals(getCollectionDataFlavor()))
        {
            // The list is backed by the edit array, not copied.
            return Arrays.asList(_edits);
        }

        // For the primary data ref
        if (flavor.equals(getPrimaryDataFlavor()) && (_edits.length == 1))
        {
            return _edits[0];
        }

        // Reached only if a flavor passes the support check but matches neither branch.
        return null;
    }

    /**
     * Initializes and stores references for the object.
     */
    public MOMCEditVideoTransferable(MOMCVideoEditInterface edit)
    {
        // A null edit still yields a one-element array, so the single flavor is offered with a
        // null payload.
        _edits = new MOMCVideoEditInterface[]{edit};
    }
    
    /**
     * Initializes and stores references for the object.
     */
    public MOMCEditVideoTransferable(MOMCVideoEditInterface[] edits)
    {
        // The array is kept as given; a null array leaves only the collection flavor, which then
        // throws on transfer.
        _edits = edits;
    }
    
    /**
     * Returns the data flavor for the object collection for this transferable.
     *
     * @return  the data flavor for the object collection for this transferable.
     */
     protected DataFlavor getCollectionDataFlavor()
     {
         if (_collectionFlavor == null)
         {
             String mimeType = DataFlavor.javaJVMLocalObjectMimeType;
             mimeType += (";class=" + Collection.class.getName());
             _collectionFlavor = new DataFlavor(mimeType, "Video Edits");
         }
         
         return _collectionFlavor;
     }

    private MOMCVideoEditInterface[]  _edits;
    private DataFlavor                  _collectionFlavor;
    private DataFlavor                  _flavor;
    private DataFlavor[]                _dataFlavors;
}
