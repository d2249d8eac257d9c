package com.dalnefen.merlin.client.outputui;

import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCCropBoxInterface;
import com.dalnefen.merlin.core.MOMCException;
import com.dalnefen.merlin.core.MOMCImmutableException;
import com.dalnefen.merlin.core.MOMCInsufficientPrivilegesException;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCOutputManagerInterface;
import com.dalnefen.merlin.core.MOMCPreferencesCategoryInterface;
import com.dalnefen.merlin.core.MOMCRecordCropManagerInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCRecordTypeDescriptor;
import com.dalnefen.merlin.core.MOMCVideoEditInterface;
import com.dalnefen.merlin.core.MOMCVideoEditOutputManagerInterface;
import com.dalnefen.merlin.core.MOMCVideoMarkerInterface;
import com.dalnefen.util.MOStringUtilities;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Encapsulation of all of the parameters needed to output a record.
 * 
 * @see MOMCOutputUIController
 */
public abstract class MOMCOutputTask implements MOMCOutputTaskOptionConstants {

    /** Preferences category in which output values are stored */
    public static final String OUTPUT_PREFSCAT = "OUTPUT";

    /** Preference key in which name style is stored */
    public static final String NAMESTYLE_PROP = "NAMESTYLE";

    /** Field name that defines the original filename */
    public static final String OBJECT_FIELD = "cobject205";

    /** Field name that defines special instructions */
    public static final String SPECIAL_INSTRUCTIONS_FIELD = "minstr240";

    /** Field name that defines a date when output would expire, usually proxies only */
    public static final String OUTDATE_FIELD = "outdate";

    /** Field name that defines a URL path to a record proxy */
    public static final String PROXYURL_FIELD = "proxyurl";

    /** Authority for generating output filenames */
    private MOMCOutputTaskFilenameAuthorityInterface _filenameAuthority;

    /** Options Map object for maintaining settings related to a particular output request */
    private Map _options;

    /** Output resources (connection, UI realm) used by the task */
    private MOMCOutputResourcesInterface _outputResources;

    /** Record info object associated with the task */
    private MOMCFetchedRecordInfo _recordInfo;

    /** Convenience ivars */
    private boolean _cropOnOutputFlag;
    private Object _target;
    private String _outputFilename;
    private boolean _storeToObjectFlag;

    /** Transient variable for capturing a remotely edited 'special instructions' value */
    private String _specialInstructions;

    /** Output task has traversed process to start output */
    private boolean _didRequestOutput;

    /**
     * Constructor that stores all of the initialization parameters.
     * <p>
     * 
     * @param recOutputResources Resources used to perform the output.
     * @param recordInfo This is used to determine the filename.
     * @param cropOnOutputFlag Crop boxes will be used if this is true.
     * @param target Output target whose exact class relates to the target plugin
     */
    public MOMCOutputTask(MOMCOutputResourcesInterface recOutputResources, 
		                MOMCFetchedRecordInfo recordInfo,
                        boolean cropOnOutputFlag,
                        Object target) {
        // Without an authority or options, the task keeps the filename it is given, and
        // getTaskOptions() returns an empty map.
        this._init(recOutputResources, recordInfo, cropOnOutputFlag, target, null, null);
    }

    /**
     * Constructor that takes an output filename authority.
     * <p>
     * 
     * @param outputResources see the other constructor for details
     * @param recordInfo see the other constructor for details
     * @param cropOnOutputFlag see the other constructor for details
     * @param target see the other constructor for details
     * @param fnameAuthority Authority that will generate the filename of the output record.
     * @param options task options
     */
    public MOMCOutputTask(MOMCOutputResourcesInterface outputResources, 
		                  MOMCFetchedRecordInfo recordInfo,
                          boolean cropOnOutputFlag,
                          Object target,
                          MOMCOutputTaskFilenameAuthorityInterface fnameAuthority, 
		                  Map options) {
        this._init(outputResources, recordInfo, cropOnOutputFlag, target, fnameAuthority, options);
    }

    /**
     * Main accessor for callers who need to inspect the resource objects.
     */
    public MOMCOutputResourcesInterface getOutputResources() {
        return this._outputResources;
    }
    
	public MOUIRealm uiRealm(){
		return getOutputResources().uiRealm();
	}

    /**
     * Convenience method to get the MOMCConnection.
     */
    public MOMCConnectionInterface connection() {
        return this.getOutputResources().connection();
    }

    /**
     * Convenience method to get the MOMCConnection's outputManager.
     */
    public MOMCOutputManagerInterface outputManager() {
        return this.connection().outputManager();
    }

    /**
     * Accessor to get the record info object.
     */
    public MOMCFetchedRecordInfo recordInfo() {
        return _recordInfo;
    }

    /**
     * Convenience accessor to get the record associated with this task without having to dig
     * through the MOMCFetchedRecordInfo object.
     */
    public MOMCRecordInterface record() {
        MOMCRecordInterface retVal = null;
        MOMCFetchedRecordInfo info = this.recordInfo();
        if (info != null)
            retVal = info.record();
        return retVal;
    }

    /**
     * Indicates whether crop boxes will be applied on output.
     */
    public boolean shouldCropOnOutput() {
        return _cropOnOutputFlag;
    }

    /**
     * Returns the object that the record will be sent to. This will likely be a filesystem target
     * object, a MOMCRemoteOutputTargetObject, or a MOMCApplicationTarget object.
     */
    public Object target() {
        return _target;
    }

    /**
     * Returns the filename that will be used for the output operation.
     */
    public String getOutputFilename() {
        if (_outputFilename == null)
            this.setOutputFilename(this.createDefaultOutputFilename());
        return _outputFilename;
    }

    /**
     * Returns the task options Map object. Never returns null.
     */
    public Map getTaskOptions() {
    	// A fresh empty map is returned when no options were given, so puts into it are lost and
    	// never reach the task.
    	if ( _options == null )
    		return new HashMap();
    	
        return _options;
    }

    /**
     * Returns a Map of output options, containing the crop box when cropping on output.
     */
    public Map getOutputOptions() {
        HashMap retVal = new HashMap();
        try {
            if (this.shouldCropOnOutput()) {
                // This assumes record() is not null when cropping. Any failure is reported, and
                // the options are returned without a crop.
                MOMCCropBoxInterface cropBox = this.loadCropBoxForRecord(this.record());
                if (cropBox != null)
                    retVal.put("applyCrop", cropBox);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            MOUIRealm uiRealm = uiRealm();
            MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage() );
        }
        
        return retVal;
    }

    /**
     * Sets the output filename.
     */
    public void setOutputFilename(String filename) {
        // Null clears the name, so the next getOutputFilename() rebuilds the default.
        if (filename == null)
            _outputFilename = null;
        else
            _outputFilename = this.validateFilename(filename);

        // The authority, when present, replaces whatever was just set, even null, so a caller's
        // filename never survives it. If the authority throws, the validated value from above
        // stays.
        if (_filenameAuthority != null) {
            try {
                _outputFilename = _filenameAuthority.filenameForOutputTask(this);
            }
            catch (MOMCException e) {
                e.printStackTrace();
                MOUIRealm uiRealm = uiRealm();
                MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage() );
            }
        }
    }

    /**
     * Returns a filename validated by calling
     * {@link MOStringUtilities#createValidFilenameFromString(String)} and
     * {@link #confirmFilenameExtension(String)}. Subclasses can override, for example to call
     * {@link #getVideoEditOutputFilename()} and alter the default filename accordingly.
     */
    public String validateFilename(String filename) {
        return this.confirmFilenameExtension(MOStringUtilities.createValidFilenameFromString(filename));
    }

    /**
     * Indicates whether or not the filename generated by the output operation should be stored in
     * the cobject205 field for the record.
     */
    public boolean shouldStoreOutputFilenameInObjectField() {
        return _storeToObjectFlag;
    }

    /**
     * Set to true if the output filename should be stored in the object field.
     */
    public void setShouldStoreOutputFilenameInObjectField(boolean flag) {
        _storeToObjectFlag = flag;
    }

    /**
     * Returns special instructions.
     */
    public String getSpecialInstructions() {
        String retVal = _specialInstructions;
        // A value set locally takes priority over the stored field, even an empty string.
        if (retVal == null) {
            try {
                retVal = this.record().stringValueForField(SPECIAL_INSTRUCTIONS_FIELD);
            }
            catch (MOMCInvalidFieldException e) {
                e.printStackTrace();
                MOUIRealm uiRealm = uiRealm();
                MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, e.getMessage() );
            }
        }

        return retVal;
    }

    /**
     * At output time, these instructions will be stored into the special instructions field.
     */
    public void setSpecialInstructions(String inst) {
        _specialInstructions = inst;
    }

    public boolean didRequestOutput() {
        return _didRequestOutput;
    }

    /**
     * Returns result of {@link #requestOutputOperation()}. Subclasses should override and require
     * their input parameters in order to do the actual output mechanism.
     */
    public Object performOutput() throws MOMCConnectionException, MOMCCanceledException,
            MOMCInvalidFieldException, MOMCImmutableException {
    	
        Object retVal = null;
        MOMCRecordInterface record = this.record();
        // Set before anything that can fail, so didRequestOutput() reports true even if the commit
        // or the request throws.
        this.setDidRequestOutput( true );
        
        // Reading the filename first fills in the default when none is set yet. Setting it back
        // runs it through validation and the filename authority again, so the authority has the
        // last word just before output.
        String fName = this.getOutputFilename();
        this.setOutputFilename(fName);
        try {
            // store instructions
            if (this.shouldStoreSpecialInstructions())
                record.setValueForField(this,
                                        this.getSpecialInstructions(),
                                        SPECIAL_INSTRUCTIONS_FIELD);

            // force a field commit before the output is requested
            try {
                // Pending field edits, including the special instructions set just above, are
                // committed before the request. A failed commit is only printed and output still
                // goes ahead.
                this.flushFieldChanges();
            }
            catch (Exception ie) {
            	ie.printStackTrace();
            }

            // Only the subclass request runs between the commit and the object field write. The
            // filename is written into cobject205 after output, and it is never flushed here.
            retVal = this.requestOutputOperation();

            if (this.shouldStoreOutputFilenameInObjectField())
                record.setValueForField(this,
                                        this.getOutputFilename(),
                                        OBJECT_FIELD);
        }
        catch (MOMCInsufficientPrivilegesException ispe) {
            ispe.printStackTrace();
            MOUIRealm uiRealm = uiRealm();
            MONotificationManager.postGeneralErrorNotification(uiRealm, uiRealm, ispe.getMessage() );
        }
        
        return retVal;
    }

    /**
     * Perform the output request operation messages based on the current task.
     */
    public abstract Object requestOutputOperation() throws MOMCConnectionException,
            MOMCCanceledException, MOMCInvalidFieldException;

    /**
     * Return true if the outputManager implements
     * {@link com.dalnefen.merlin.core.MOMCVideoEditOutputManagerInterface}.
     */
    protected boolean canOutputVideoEdits() {
        return (this.outputManager() instanceof MOMCVideoEditOutputManagerInterface);
    }

    /**
     * Create and return the default output filename, the first of:
     * <ul>
     * <li>the value of {@link #getVideoEditOutputFilename()}, if not null</li>
     * <li>the value of {@link #getDefaultOutputFilenameForServer()}, if not null</li>
     * <li>"id-fileName" using the record id and file name</li>
     * </ul>
     */
    protected String createDefaultOutputFilename() {
        String retVal;

        // default filename for video edit, if available
        retVal = this.getVideoEditOutputFilename();
        if (retVal != null)
            return retVal;

        // default filename for server - "123.xyz"
        retVal = this.getDefaultOutputFilenameForServer();
        if (retVal != null)
            return retVal;

        // default "record_id-start_name"
        MOMCRecordInterface rec = this.recordInfo().record();
        String fname = rec.getTypeDescriptor().getFileName();
        return rec.identifier() + "-" + fname;
    }

    /**
     * Convenience method to make sure a filename ends in a particular extension. If the original
     * filename does not end in the correct extension, a copy with modified extension is returned.
     */
    protected String confirmFilenameExtension(String filename) {
        if (filename == null)
            return filename;
        String retVal = filename;
        String properExtension = this.getFileType();
        if (properExtension != null) {
            // With no dot, lastDot is -1 and the whole name counts as the extension. For example
            // "report" with extension "pdf" becomes "report.pdf".
            int lastDot = filename.lastIndexOf('.');
            String curExtension = filename.substring(lastDot + 1);
            // The comparison ignores case, so "A.JPG" is kept as it is when the extension is
            // "jpg".
            if (!curExtension.equalsIgnoreCase(properExtension)) {
                if (lastDot >= 0) {
                    // assume extensions are no more than three characters
                    int curLen = curExtension.length();
                    // Only a suffix of 1 to 3 characters is treated as an extension and stripped.
                    // "a.tiff" with "jpg" becomes "a.tiff.jpg", and "a." becomes "a..jpg", while
                    // "a.png" becomes "a.jpg".
                    if (curLen <= 0 || curLen > 3)
                        ; // weird dot locations detected - badly named thing has a dot in it
                    else
                        filename = filename.substring(0, (filename.length() - (curLen + 1)));
                }
                retVal = filename + "." + properExtension; // add proper extension
            }
        }
        return retVal;
    }

    /**
     * Flushes all local field changes to the server.
     */
    protected void flushFieldChanges() throws InterruptedException, InvocationTargetException {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
	                MOMCConnectionInterface c = MOMCOutputTask.this.connection();
                    c.getDatabase().commitFieldChanges();
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };

        // if we're here in the right thread, run it otherwise forward it
        if (SwingUtilities.isEventDispatchThread())
            task.run();
        else
            SwingUtilities.invokeAndWait(task);
    }

    /**
     * Returns a default frame grab image file extension. Defaults to "jpg".
     */
    protected String getDefaultFrameGrabExtension() {
        return "jpg";
    }

    /**
     * Reads the default output filename style from the output preferences. If that preference is
     * set to "cimageid", returns the record id with the extension of the original file based on
     * the record type. For the other settings, returns null.
     */
    protected String getDefaultOutputFilenameForServer() {
        String retVal = null;
        // This assumes the OUTPUT category exists. A missing category would fail here before any
        // fallback.
        MOMCPreferencesCategoryInterface outputCat = this.connection().preferencesManager()
                .categoryWithName(OUTPUT_PREFSCAT);
        String nameStyleField = outputCat.preferences().get(NAMESTYLE_PROP, null);
        // The comparison lowercases only the stored value, so "CImageID" matches too. It yields,
        // for example, "123.jpg" for record 123 with extension "jpg".
        if (nameStyleField != null && nameStyleField.toLowerCase().equals("cimageid")) {
            MOMCRecordInterface rec = this.record();
            if (rec != null) {
                String ext = rec.getTypeDescriptor().getFileExtension();
                retVal = new Long(rec.identifier()).toString() + "." + ext;
            }
        }
        return retVal;
    }

    /**
     * Gets the "proper" file extension for the record being output. If the task has a video edit
     * extension, that is used; otherwise the record's
     * {@link MOMCRecordTypeDescriptor#getFileExtension()} is used.
     */
    protected String getFileType() {
    	String veExt = this.getVideoEditFileExtension();
    	if ( veExt != null ) {
    		return veExt;
    	}
    	
    	MOMCFetchedRecordInfo recInfo = this.recordInfo();
    	if ( recInfo == null ) {
    		return null;
    	}

    	MOMCRecordTypeDescriptor typeDesc = recInfo.record().getTypeDescriptor();
    	String properExtension = typeDesc.getFileExtension();
        
        // Make sure we return "jpg" for any jpg alias
        if ( typeDesc.isJpgAlias(properExtension) ) {
        	properExtension = "jpg";
        }
        
        return properExtension;
    }

    /**
     * Returns an MOMCVideoEditInterface, if any is described by the {@link #getTaskOptions()}.
     * <p>
     * 
     * @see #getTaskOptions()
     */
    protected MOMCVideoEditInterface getVideoEdit() {
        Map options = this.getTaskOptions();
        MOMCVideoEditInterface videoEdit = null;
        if (options != null && options.size() > 0)
            videoEdit = (MOMCVideoEditInterface) options.get(VIDEO_EDIT_KEY);
        return videoEdit;
    }

    /**
     * Return the file extension to be used when outputting this record. If the record is a movie
     * and the task has a video edit, and the record can be output, returns the file extension taken
     * from the record's proxyurl field, or the frame grab extension for a marker.
     * 
     * @return proxy video file extension, the frame grab extension if a marker, or <code>null</code> if
     * no video edit for output task.
     */
    protected String getVideoEditFileExtension() {

    	MOMCVideoEditInterface videoEdit = this.getVideoEdit();
    	if ( videoEdit == null ) {
    		return null;
    	}
    	
    	String extension = null;
    	MOMCRecordInterface rec = videoEdit.record();
        // A video edit extension applies only to movie records, and only when the output manager
        // supports video edits. Otherwise the record's own extension is used.
        if (rec != null && canOutputVideoEdits() && rec.getTypeDescriptor().isMovieData()) {
            if (videoEdit != null) {
                if (videoEdit instanceof MOMCVideoMarkerInterface) {
                    // output as a frame grab
                    extension = getDefaultFrameGrabExtension();
                }
                else {
                    try {
                        String proxyUrl = rec.stringValueForField(PROXYURL_FIELD);
                        if (proxyUrl != null) {
                            // This takes the text after the last dot of the URL, so a query string
                            // or a dotless path gives an odd or missing extension.
                            int lastDot = proxyUrl.lastIndexOf('.');
                            if (lastDot >= 0)
                                extension = proxyUrl.substring(lastDot + 1);
                        }
                    }
                    catch (MOMCInvalidFieldException ive) {
                        ive.printStackTrace();
                    }
                }
            }
        }
    	
        return extension;
    }

    /**
     * Convenience method that, if {@link #getVideoEdit()} is not null, returns the value of its
     * {@link MOMCVideoEditInterface#getTitle()} or null if it doesn't have one.
     */
    protected String getVideoEditOutputFilename() {
        MOMCVideoEditInterface videoEdit = this.getVideoEdit();
        if (videoEdit == null)
            return null;
        String title = videoEdit.getTitle();
        // An empty title counts as no title, so the naming falls through to the next default.
        if (title == null || title.length() == 0)
            return null;
        return MOStringUtilities.replaceUnsafeFilenameCharsWith(title, '_');
    }

    /**
     * Loads the crop box from the record's crop manager, if the record is croppable.
     */
    protected MOMCCropBoxInterface loadCropBoxForRecord(MOMCRecordInterface record)
            throws MOMCConnectionException, MOMCCanceledException {
        // Non-croppable records skip the crop manager entirely.
        if (record.getTypeDescriptor().isCroppable()) {
            MOMCRecordCropManagerInterface cropMgr = record.getCropManager();
            return cropMgr.getCropBox();
        }
        // not croppable
        return null;
    }

    /**
     * Indicates that the output task has triggered the requested output from the mechanism.
     */
    protected void setDidRequestOutput(boolean flag) {
        this._didRequestOutput = flag;
    }

    /**
     * Returns true if the special instructions text has been changed and can be saved.
     */
    protected boolean shouldStoreSpecialInstructions() throws MOMCInvalidFieldException {
        boolean retVal = false;
        String instructions = this.record().stringValueForField(
                SPECIAL_INSTRUCTIONS_FIELD);
        // True only when a local value was set and it differs from the stored field. Equal or
        // unset values skip the write.
        retVal = (_specialInstructions != null && (!_specialInstructions
                .equals(instructions)));
        return retVal;
    }

    /**
     * Initialization method shared by the constructors.
     */
    private void _init(MOMCOutputResourcesInterface outputResources, 
                       MOMCFetchedRecordInfo recordInfo,
                       boolean cropOnOutputFlag, 
                       Object target,
                       MOMCOutputTaskFilenameAuthorityInterface fnameAuthority, 
		               Map options ) {
    	
        _filenameAuthority = fnameAuthority;
        _outputResources = outputResources;
        _cropOnOutputFlag = cropOnOutputFlag;
        _recordInfo = recordInfo;
        _target = target;
        _options = options;
    }
}
