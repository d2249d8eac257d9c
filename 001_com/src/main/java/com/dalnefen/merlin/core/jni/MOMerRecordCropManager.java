/*
 * Reads and writes one record's crop through the bridged server's crop utilities. Whether a crop
 * exists is read from the record's cropflag field. getCropBox rebuilds the box from the stored
 * cropspec hex plus the image size and flag fields when all of them are present, and otherwise
 * loads it from the server by record identifier. setCropBox stores or removes the crop on the
 * server and then writes cropflag and cropspec back to the proxy record, where getCropBox reads
 * them. Both methods run under one lock and mark the cancel idler busy while they work.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCCropBoxInterface;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordCropManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;

class MOMerRecordCropManager extends MOMerCancelableObject
                             implements MOMCRecordCropManagerInterface, MOMerAdministrativeFieldConstants {

    /////////////////////////////////////////////////////////////////
    // CONSTRUCTION
    /////////////////////////////////////////////////////////////////
    
    public MOMerRecordCropManager(MOMerConnection connection,
                                  MOMerRecord record) {
        super(connection);  
        _init(record);
    }
    
    /////////////////////////////////////////////////////////////////
    // OPERATIONS
    /////////////////////////////////////////////////////////////////
    
    public MOMerCropUtils bridgedCropUtils() throws MOMCConnectionException {
        MOMerCropUtils retVal = null;
        try {
            // Any failure, a missing bridged server included, is thrown as a connection exception.
            retVal = this.connection().getBridgedServer().getCropUtilsRef();    
        } catch (MOMCConnectionException e) {
            // Connection exceptions are rethrown unchanged, so the general handler below does not
            // wrap them again.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception is passed on with its message only.
            throw new MOMCConnectionException(e.getMessage());
        }
        return retVal;
    }
    
    public boolean isCropAvailable() {
        // Defaults to false: the flag counts only when the field holds a Boolean, so a null value,
        // a string such as "true" or an invalid field name all report no crop.
        boolean retVal = false;
        MOMCRecordInterface rec = this.record();
        try {
            Object flag = rec.valueForField("cropflag");
            if (Boolean.class.isInstance(flag)) {
                retVal = ((Boolean)flag).booleanValue();
            }
        } catch (MOMCInvalidFieldException ivf) {
            ivf.printStackTrace();
        }
        return retVal;
    }
    
    public MOMCRecordInterface record() {
        return _record;
    }

    public boolean isCropped() {
        // Same answer as isCropAvailable; no separate cropped state is kept.
        return this.isCropAvailable();
    }

    /**
     * Builds a fresh box from the image size and bit flags; an invalid field or a connection
     * failure returns null, but a null field value throws NullPointerException on unboxing.
     */
    public MOMCCropBoxInterface newCropBox() {
        // Takes no lock, does not touch the cancel idler and stores nothing; the box is only
        // created.
        MOMCCropBoxInterface retVal = null;
        MOMerConnection connection = this.connection();
        try {
            MOMCRecordInterface rec = this.record();
            Number pixels320 = (Number)rec.valueForField("pixels320");
            Number lines330 = (Number)rec.valueForField("lines330");
            Number bitFlags = (Number)rec.valueForField("bitflags");
            MOMerCropBox bridgedCropBox =
                this.bridgedCropUtils().createCropBox(pixels320.longValue(), lines330.longValue(), bitFlags.longValue());
            retVal = new MOMerCropBoxImpl(connection, bridgedCropBox);
        } catch (MOMCInvalidFieldException ife) {
            ife.printStackTrace();
            retVal = null;
        } catch (MOMCConnectionException ce) {
            ce.printStackTrace();
            retVal = null;
        }
        return retVal;
    }
    
    public MOMCCropBoxInterface getCropBox()
                throws MOMCConnectionException, MOMCCanceledException {
        MOMCCropBoxInterface retVal = null;
        MOMerCropBox box;
        // Checked before the lock is taken; when the flag is not set, null is returned without any
        // server call.
        boolean isCropAvailable = this.isCropAvailable();
        if (isCropAvailable) {
            synchronized (_cropIOLock) {
                MOMerCancelIdler idler = this.cancelIdler();
                try {
                    MOMCRecordInterface rec = this.record();
                    // Marked busy only inside the lock and cleared in the finally block, so a
                    // thrown cancel or connection exception does not leave the idler busy.
                    idler.setIsPerformingOperation(true);
                    String crophex = null;
                    Number pixels320 = null;
                    Number lines330 = null;
                    Number bitflags = null;
                    // All four fields must have values before any is read; a failure while reading
                    // them is printed and leaves the values null, which sends the method to the
                    // server load below.
                    if (rec.hasValuesForFields(
                            new String[] { "cropspec", "pixels320", "lines330", "bitflags" })) {
                        try {
                            crophex = rec.stringValueForField("cropspec");
                            pixels320 = (Number)rec.valueForField("pixels320");
                            lines330 = (Number)rec.valueForField("lines330");
                            bitflags = (Number)rec.valueForField("bitflags");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The local rebuild needs a non-empty spec and all three numbers; for example
                    // an empty cropspec or a null bitflags value falls through to loadRecordCrop
                    // by identifier.
                    if ((crophex != null) && crophex.length() > 0 &&
                                             pixels320 != null &&
                                             lines330 != null &&
                                             bitflags != null) {
                        box =
                            this.bridgedCropUtils().regenerateCropBox(crophex,
                                                                      pixels320.longValue(),
                                                                      lines330.longValue(),
                                                                      bitflags.longValue());    
                    } else {
                        box = this.bridgedCropUtils().loadRecordCrop(rec.identifier(), idler, null);    
                    }
                    // A null box from either path gives a null result.
                    if (box != null) {
                        retVal = new MOMerCropBoxImpl(this.connection(), box);    
                    }
                } finally {
                    idler.setIsPerformingOperation(false);    
                }
            }
        }
        return retVal;
    }
    
    public void setCropBox(MOMCCropBoxInterface cropBox)
                    throws MOMCConnectionException, MOMCCanceledException {
        synchronized (_cropIOLock) {
            // Only MOMerCropBoxImpl instances are validated, before the idler is marked busy or
            // any server call is made.
            if (MOMerCropBoxImpl.class.isInstance(cropBox)) {
                ((MOMerCropBoxImpl)cropBox).validateCrop();
            }
            MOMerCancelIdler idler = this.cancelIdler();
            MOMerRecord rec = (MOMerRecord)this.record();
            boolean isCropAvailable = this.isCropAvailable();
            try {
                String cropHex = "";
                idler.setIsPerformingOperation(true);
                // A non-null box must be a MOMerCropBoxImpl, because it is cast to reach the
                // bridged box; null means the crop is removed on the server.
                if (cropBox != null) {
                    MOMerCropBox bridgedCropBox = ((MOMerCropBoxImpl)cropBox).bridgedCropBox();
                    this.bridgedCropUtils().storeRecordCrop(this.record().identifier(),
                                                            bridgedCropBox, idler, null);
                    // The hex spec is made only after the server store returns, so a failed store
                    // leaves cropflag and cropspec unchanged.
                    cropHex = bridgedCropBox.generateHexCropSpec();
                    isCropAvailable = true;
                } else {
                    // After removal, cropflag is written as "false" and cropspec as an empty
                    // string.
                    this.bridgedCropUtils().removeRecordCrop(this.record().identifier(), idler, null);
                    isCropAvailable = false;
                }
                // Update the crop availability flag and hex spec.
                ((MOMerRecord)this.record()).databaseProxyRecord().storeChangedFieldValue(this,
                                                                                          "cropflag",
                                                                                          new Boolean(isCropAvailable).toString(),
                                                                                          false);
                ((MOMerRecord)this.record()).databaseProxyRecord().storeChangedFieldValue(this,
                                                                                          "cropspec",
                                                                                          cropHex,
                                                                                          false);
            } finally {
                // Cleared even when the store, the removal or the field writes throw.
                idler.setIsPerformingOperation(false);    
            } 
        }    
    }
    
    /////////////////////////////////////////////////////////////////
    // PRIVATE
    /////////////////////////////////////////////////////////////////
    
    private void _init(MOMerRecord record) {
        _record = record;
    }
    
    /**
     * Shared by getCropBox and setCropBox, so a read never overlaps a store or a removal on this
     * manager.
     */
    private Object _cropIOLock = new Object();
    private MOMerRecord _record;
    
} // MOMerRecordCropManager
