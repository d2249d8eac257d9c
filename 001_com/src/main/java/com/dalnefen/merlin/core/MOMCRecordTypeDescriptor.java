package com.dalnefen.merlin.core;

import com.dalnefen.util.MOStringUtilities;

/**
 * Derives file name, extension and media category of a record from its fields.
 */
public class MOMCRecordTypeDescriptor
{
	/* The four character code for the video data type */
	public static final String VIDEO_CODE = "vide";


	public MOMCRecordInterface record() {
		return _record;
	}

	/**
	 * Builds a safe file name from the record's file name field (or its
	 * key), adding the hires field's extension when the name has none.
	 */
	public String getFileName() {
		String retVal = null;
		try {
			// The file name field is preferred; the record key is the fallback when it is null or
			// empty.
			retVal = record().stringValueForField("cobject205");
			if (retVal == null || retVal.length() == 0) {
				retVal = record().stringValueForField("cimageid");
			}
			String ext = getFileExtensionOfFilename(retVal);
			if (ext == null) {
				ext = getFileExtensionOfHiresField();
				if (ext != null) {
					StringBuffer buff = new StringBuffer().append(retVal).append(".").append(ext);
					retVal = buff.toString();
				}
			}
			// Runs after the extension is appended, so characters inside the extension are
			// replaced too.
			retVal = MOStringUtilities.replaceUnsafeFilenameCharsWith(retVal, '_');
		} catch (MOMCInvalidFieldException ife) {
			// An invalid field is only logged; the name built so far, possibly null, is still
			// returned.
			ife.printStackTrace();
		}
		return retVal;
	}
	
	public String getFileExtension() {
		String ext = null;
		// Special case - a .pct hires extension on non-image data
		// falls back to the extension of the file name
		ext = getFileExtensionOfHiresField();
		// When the hires extension is missing or is pct on non-image data, the extension is taken
		// from the file name, which may itself carry the hires extension.
		if ((ext == null) || (ext.equals("pct") && !isImageData()) ) {
			String fName = getFileName();
			ext = getFileExtensionOfFilename(fName);
		}
		return ext;
	}

	
	/**
	 * True if the record's type of data is text.
	 */
	public boolean isTextData() {
		return (record().getTypeOfData() == MOMCRecordInterface.TEXT_DATATYPE);
	}
	
	
	/**
	 * True if the record's type of data is image.
	 */
	public boolean isImageData() {
		return (record().getTypeOfData() == MOMCRecordInterface.IMAGE_DATATYPE);
	}
	
	
	/**
	 * Image data with a jpg or tif extension, as given by {@link #getFileExtension()}
	 */
	public boolean isCroppable() {
		boolean retVal = false;
		if (isImageData()) {
			// Extensions come back lower-cased, so the tif comparisons need no case folding.
			String extension = getFileExtension();
			if (extension != null &&
					(isJpgAlias(extension) ||
						extension.equals("tif") || extension.equals("tiff"))) {
				retVal = true;
			}
		}
		return retVal;
	}
	
	
	public boolean isMovieData() {
		boolean retVal = false;
		MOMCRecordInterface rec = record();
		int recType = rec.getTypeOfData();
		// UNKNOWN_DATATYPE decides by the datatype field's four character code; OTHER_DATATYPE
		// decides by extension. Any other type is never movie data.
		if (recType == MOMCRecordInterface.UNKNOWN_DATATYPE) {
			try {
				retVal = VIDEO_CODE.equalsIgnoreCase(rec.stringValueForField("datatype"));
			} catch (MOMCInvalidFieldException ife) {
				ife.printStackTrace();
			}
		} else if (recType == MOMCRecordInterface.OTHER_DATATYPE) {
			String extension = getFileExtension();
			if (
				extension != null &&
					(
					   extension.equals("mp3")
					|| extension.equals("mp4")
					|| extension.equals("m4a")
					|| extension.equals("m4b")
					|| extension.equals("m4p")
					|| extension.equals("flac")
					|| extension.equals("au")
					|| extension.equals("snd")
					|| extension.equals("wav")
					|| extension.equals("aiff")
					|| extension.equals("aif")
					|| extension.equals("mov")
					|| extension.equals("qt")
					|| extension.equals("mpg")
					|| extension.equals("mpeg")
					|| extension.equals("avi")
					|| extension.equals("wmv")
					|| extension.equals("divx")
					|| extension.equals("m4v")
					|| extension.equals("flc")
					|| extension.equals("dv")
					|| extension.equals("3gp")
					|| extension.equals("mxf")
					|| extension.equals("mts")
					|| extension.equals("flv")
					|| extension.equals("aaf")
					)
				) {
				retVal = true;
			}
		}
		return retVal;
	}

	
	public boolean isPdfData() {
		boolean retVal = false;
		String extension = getFileExtension();
		if (extension != null && extension.equals("pdf")) {
			retVal = true;
		}
		return retVal;
	}

	
	/**
	 * @return True if the extension is either "jpg" or "jpeg"
	 */
	public boolean isJpgAlias(String extension) {
		if (extension == null) { return false; }
		extension = extension.toLowerCase();
		if (! extension.equals("jpg") && ! extension.equals("jpeg")) {
			return false;
		}
		return true;
	}


	// Utility methods
	protected String getFileExtensionOfFilename(String fName) {
		String retVal = null;
		if (fName != null && fName.length() > 0) {
			int index = fName.lastIndexOf('.');
			int len = fName.length();
			// A trailing dot or an empty name yields null rather than an empty extension.
			if (index >= 0 && (index + 1) < len) {
				retVal = fName.substring(index +1, len);
				retVal = retVal.toLowerCase();
			}
		}
		return retVal;
	}
	
	
	protected String getFileExtensionOfHiresField() {
		String ext = null;
		try {
			String fName = record().stringValueForField("hires");
			ext = getFileExtensionOfFilename(fName);
		} catch (MOMCInvalidFieldException ife) {
			ife.printStackTrace();
		}
		return ext;
	}
	
	
	/**
	 * Only subclasses and classes in this package can build a descriptor.
	 */
	protected MOMCRecordTypeDescriptor( MOMCRecordInterface record) {
		super();
		_init(record);
	}
	
	
	//====------------------------------------------------------------------
	//====------------------------------------------------------------------
	// Instance variables
	//====------------------------------------------------------------------
	//====------------------------------------------------------------------
	private MOMCRecordInterface _record;


	private void _init(MOMCRecordInterface record) {
		_record = record;
	}


} // End MOMCRecordTypeDescriptor
