package com.dalnefen.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.Position;

/**
 * MOAsyncDocumentLoader handles document population from an InputStream or Reader object
 * in a separate thread to avoid impairing performance of control interfaces.
 * Documents are updated as chunks of the source data arrive.
 * 
 */
public class MOAsyncDocumentLoader {
    /** Creates a new MOAsyncDocumentLoader for the given Document object */
    public MOAsyncDocumentLoader(Document doc) {
	_doc = doc;
    }

    /**
     * Creates a new MOAsyncDocumentLoader to load the given content stream into the specified Document.
     */
    public MOAsyncDocumentLoader(Document doc, InputStream contentStream) {
	this(doc);
	// Loading starts inside the constructor, so subclass overrides of the hooks run before
	// subclass fields are set.
	loadFromStream(contentStream);
    }

    /**
     * Disposes of the loader's resources (the background thread if it is still running).
     * Subclasses should call super's implementation if override to guarantee proper disposition.
     */
    public synchronized void dispose() {
	if (_loader != null) {
	    _loader.stop();
	    _loader = null;
	}
    }

    /** Returns the Document which is being loaded asynchronously by this MOAsyncDocumentLoader */
    public Document getDocument() { return _doc; }

    /** Begins to load the contents of the given InputStream into the Document associated with this MOAsyncDocumentLoader */
    public void loadFromStream(InputStream inStream) { loadFromStreamAndExecute(inStream, null); }

    /**
     * Begins to load the contents of the given InputStream into the Document associated with this MOAsyncDocumentLoader.
     * The given Runnable object is executed upon completion.
     */
    public void loadFromStreamAndExecute(InputStream inStream, Runnable completionTask) {
	loadFromReaderAndExecute(new BufferedReader(new InputStreamReader(inStream)), completionTask);
    }

    /**
     * Begins to load the contents of the given Reader into the Document associated with this MOAsyncDocumentLoader.
     */
    public void loadFromReader(Reader contentStream) { loadFromReaderAndExecute(contentStream, null); }

    /**
     * Begins to load the contents of the given Reader into the Document associated with this MOAsyncDocumentLoader.
     * The given Runnable object is executed upon completion.
     */
    public synchronized void loadFromReaderAndExecute(Reader contentStream, Runnable completionTask) {
	// Starting a new load interrupts any earlier loader, so only one loader thread feeds the
	// document at a time.
	if (_loader != null) {
	    _loader.stop();
	    _loader = null;
	}
	if (contentStream != null) {
	    try {
		_loader = new _LoaderTask(contentStream, completionTask);
	    }
	    catch (IOException ioe) {
		ioe.printStackTrace();
	    }
	}
    }

    protected static class AsyncPosition implements Position
    {
	public AsyncPosition(int offset) {
	    _offset = offset;
	}
	public int getOffset() { return _offset; }
	private int _offset;
    }

    /**
     * Returns the character representing a line break for the source data being loaded.
     * By default this returns the standard Java newline ('\n').  Subclasses should override
     * this as necessary.
     * @see #isLineBreak
     */
    protected char getLineBreak() { return '\n'; }

    /**
     * Returns true if the given character represents a line break for the source data.
     * By default this checks if the passed character equals the standard Java newline character ('\n').
     * Subclasses should provide alternate checks as necessary.
     * @see #getLineBreak;
     */
    protected boolean isLineBreak(char aChar) { return (aChar == '\n'); }

    /**
     * Called when a chunk of content has been read into the specified character buffer.
     * By default this implementation inserts the characters into the Document this instance is loading
     * in the event-dispatch thread.
     */
    protected void loadedContentInRange(char[] charBuffer, int offset, int length)
    {
	// Swing documents are updated on the event-dispatch thread; off that thread the text is copied
	// into a String first because the buffer is reused by the next read.
	if (SwingUtilities.isEventDispatchThread()) {
	    String inserted = new String(charBuffer,offset,length);
	    try {
		Document doc = getDocument();
		doc.insertString(doc.getLength(), inserted, null);
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	} else {
	    final String insertLater = new String(charBuffer,offset,length);
	    Runnable r = new Runnable() {
		public void run() {
		    try {
			Document doc = getDocument();
			doc.insertString(doc.getLength(), insertLater, null);
		    }
		    catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    };
	    SwingUtilities.invokeLater(r);
	}
    }

    private class _LoaderTask implements Runnable
    {
	public _LoaderTask(Reader contentStream, Runnable completionTask) throws IOException {
	    _completionTask = completionTask;
	    _contentStream = contentStream;
	    // Content already available is inserted synchronously, so short inputs appear before the
	    // constructor returns.
	    if (contentStream.ready()) {
		_doLoad(BLOCK_SIZE);
	    }
	    if (_contentStream != null) {
		Thread t = new Thread(this, "AsyncContentLoader");
		t.setDaemon(true);
		t.start();
		_thread = t;
		// Requests loading of the whole stream; loadToPosition only raises the target, never
		// lowers it.
		loadToPosition(Integer.MAX_VALUE);
	    } else if (_completionTask != null) {
		_completionTask.run();
	    }
	}

	/**
	 * Informs the receiver to load its content as far as the given position
	 */
	public void loadToPosition(int position) {
	    synchronized (_waitLock) {
		// Notify only on a raised target so the loader never wakes without new work.
		if (position > _maxPosition) {
		    _maxPosition = position;
		    _waitLock.notify();
		}
	    }
	}

	/**
	 * Stops the currently running content loader thread, if any.
	 */
	public void stop() {
	    if (_thread != null) {
		_thread.interrupt();
	    }
	}

	public void run() {
	    try {
		Thread thread = Thread.currentThread();
		while (!thread.isInterrupted()) {
		    int maxPos = _maxPosition;
		    if (_numLoaded < maxPos) {
			_doLoad(maxPos);
		    }
		    synchronized (_waitLock) {
			// Once the stream is closed the loop ends by self-interrupt, which still lets the
			// completion task run below.
			if (_contentStream == null) {
			    thread.interrupt();
			}
			else if (_numLoaded >= _maxPosition) {
			    _waitLock.wait();
			}
		    }
		}
	    }
	    catch (InterruptedException ie) {
		//interruption ends operation
	    }
	    catch (Throwable t) {
		t.printStackTrace();
	    }
	    // Perform the completion task, if any
	    if (_completionTask != null) {
		_completionTask.run();
	    }
	}

	private void _doLoad(int maxPos) throws IOException {
	    int blockOffset = _numLoaded;
	    int len = 0;
	    if (_contentStream != null) {
		if (_numLoaded < maxPos) {
		    int numRead;
		    do {
			// Reads stop one short of the buffer end so a synthetic line break always fits.
			numRead = _contentStream.read(_buffer, len, _buffer.length - 1 - len);
			if (numRead > 0) {
			    // check for line-breaks
			    for (int i = 0; i < numRead; i++) {
				int pos = len + i;
				if (isLineBreak(_buffer[pos])) {
				    _lastLineBreak = blockOffset + pos;
				}
			    }
			    len += numRead;
			    _numLoaded += numRead;
			}
		    } while (numRead > 0 && len < BLOCK_SIZE - 1 && _contentStream.ready());
		    // If no line-break was encountered for a full block, add one
		    int charsSinceLineBreak = _numLoaded - _lastLineBreak;
		    // A run of BLOCK_SIZE-1 (16383) characters with no line break gets one inserted so
		    // very long lines are split.
		    if (charsSinceLineBreak >= BLOCK_SIZE - 1 && len < _buffer.length) {
			_buffer[len] = getLineBreak();
			_lastLineBreak = blockOffset + len;
			len++;
		    }
		    // If we get back -1, the content must have been completely read so close the stream
		    if (numRead < 0) {
			_contentStream.close();
			_contentStream = null;
		    }
		}
	    }
	    if (len > 0) {
		loadedContentInRange(_buffer, 0, len);
	    }
	}

	private volatile int _maxPosition;
	private Reader _contentStream;
	private Runnable _completionTask;
	private int _numLoaded;
	private Thread _thread;
	private char _buffer[] = new char[BLOCK_SIZE];
	private int _lastLineBreak;
	private Object _waitLock = new Object();
    }

    /** The maximum number of characters that will be loaded at one time */
    public static final int BLOCK_SIZE = 16*1024;

    private _LoaderTask _loader;
    private Document _doc;

}
