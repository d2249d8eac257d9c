package com.dalnefen.merlin.core;

import java.net.URL;
import java.util.EventObject;

/**
 * Provides information about a thumbnail that was requested for a record:
 * either it has been loaded or it failed to load.
 */
public class MOMCThumbnailEvent extends EventObject {
  /**
   * The image is available at the specified URL.
   */
  public static final int	THUMBNAIL_LOADED_ID = 0;
  /**
   * The thumbnail failed to load.
   */
  public static final int	THUMBNAIL_LOAD_FAILED_ID = 1;

  /**
   * Event state is assigned once in _init and has no setters, so an event is read-only after
   * construction.
   */
  private Object _requester;	// who made the request
  private MOMCRecordInterface _record;		// the record
  private int _eventID;		// what happened
  private URL _imageURL;	// the thumbnail URL
  private String _rawPath;	// the thumbnail raw path

  /**
   * Create a new thumbnail event.
   *
   * @param source the object that generated the event
   * @param requester the object that requested the thumbnail
   * @param eventID the event ID
   * @param record the record whose thumbnail was requested
   * @param imageURL the URL to the thumbnail
   * @param rawPath the raw path to the thumbnail
   */
  public MOMCThumbnailEvent(Object source, Object requester, int eventID, MOMCRecordInterface record, URL imageURL, String rawPath) {
    // EventObject requires a non-null source and throws IllegalArgumentException otherwise.
    super(source);
    _init(requester, eventID, record, imageURL, rawPath);
  }

  /**
   * Get the object that requested the thumbnail.
   *
   * @return the object that requested the thumbnail
   */
  public Object	getRequester() {
    return _requester;
  }

  /**
   * Get the record whose thumbnail this event is about.
   *
   * @return the record whose thumbnail this event is about
   */
  public MOMCRecordInterface	getRecord() {
    return _record;
  }

  /**
   * Get the kind of event that this is.
   *
   * @return the kind of event that this is
   */
  public int	getID() {
    // Either THUMBNAIL_LOADED_ID or THUMBNAIL_LOAD_FAILED_ID.
    return _eventID;
  }

  /**
   * The URL of the thumbnail.
   */
  public URL getImageURL() {
    // When a thumbnail failed to load the URL may be null, so check getID first.
    return _imageURL;
  }

  /**
   * Get a string describing the server location for the thumbnail
   *
   * @return the server location for the thumbnail, or null
   */
  public String	getRawPath() {
    return _rawPath;
  }

  /**
   * Copies the constructor arguments unchanged; nothing is validated, so any of them may be null.
   */
  private void _init(Object requester, int eventID, MOMCRecordInterface record, URL imageURL, String rawPath) {
    _eventID = eventID;
    _imageURL = imageURL;
    _record = record;
    _requester = requester;
    _rawPath = rawPath;
  }

} // end of public class MOMCThumbnailEvent
