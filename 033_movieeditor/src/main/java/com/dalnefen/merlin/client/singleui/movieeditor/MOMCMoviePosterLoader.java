/*
 * Supplies a poster image for the current record, falling back to a color bars resource until a
 * thumbnail has arrived. Setting a different record drops the old poster, purges the task runner's
 * queue and adds one fetch task for the new record. The task reads the thumbnail through the
 * shared connection and hands it back with SwingUtilities.invokeLater. The poster is only stored,
 * and readers see it on their next getPosterImage call.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.fetchers.MOMCDiscreteThumbnailFetcher;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MORunnable;
import com.dalnefen.util.MOTaskRunner;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class MOMCMoviePosterLoader extends MOUIRealmOwner
{
    private BufferedImage _posterImage;
    private MOMCConnectionInterface _connection;
    private MOMCFetchedRecordInfo _recordInfo;
    private BufferedImage _colorBarsImage;

    public MOMCMoviePosterLoader(MOUIRealm app, MOMCConnectionInterface connection)
    {
	super(app);
	_init(connection);
    }

    public MOMCConnectionInterface connection()
    {
	return _connection;
    }

    public MOMCFetchedRecordInfo getRecordInfo()
    {
	return _recordInfo;
    }

    public void setRecordInfo(MOMCFetchedRecordInfo info)
    {
	// Compared by reference: setting the same record again starts no fetch. Setting null clears
	// the poster without fetching.
	if (info != _recordInfo) {
            if (_recordInfo != null) {
		setPosterImage(null);
            }
	    _recordInfo = info;
            if (info != null) {
		fetchThumbnailForRecord(info);
            }
	}
    }

    public BufferedImage getPosterImage()
    {
        // Null while no fetch has finished, or when the fetch returned null, so callers always get
        // an image as long as the resource loads.
        if (_posterImage != null)
            return _posterImage;
        else
            return getColorBarsImage();
    }

    protected void fetchThumbnailForRecord(MOMCFetchedRecordInfo recInfo)
    {
	MOTaskRunner runner = taskRunner();
	runner.purgeTasks();
	runner.addTask(new _ThumbnailFetcher(recInfo.record()));
    }


    protected BufferedImage getColorBarsImage()
    {
        if (_colorBarsImage == null) {
            // Looked up once through the realm's resource manager and then cached.
            _colorBarsImage = uiRealm().resourceManager().getImageResourceWithName(this, "ColorBars");
        }
        return _colorBarsImage;
    }

    protected void setPosterImage(BufferedImage img)
    {
        _posterImage = img;
    }
    
    
    // Task runner for the thumbnail fetches:
    private MOTaskRunner _taskRunner = new MOTaskRunner();
    MOTaskRunner taskRunner()
    {
	return _taskRunner;
    }
    
    
    // Fetches a record's thumbnail as a task of the task runner:
    private class _ThumbnailFetcher extends MORunnable
    {

	private BufferedImage _thumb;
        private MOMCRecordInterface _record;
	
	public _ThumbnailFetcher(MOMCRecordInterface record)
        {
            _record = record;
	}

	public void run()
        {
	    // isRunning is checked before the fetch and again after it, so a task that stops meanwhile
	    // never replaces the poster.
	    if (isRunning()) {
		MOMCDiscreteThumbnailFetcher thumbFetcher = new MOMCDiscreteThumbnailFetcher(MOMCMoviePosterLoader.this.connection());
		_thumb = thumbFetcher.getThumbnailForRecord(_record, null);
		// Hand the fetched thumbnail over on the event dispatch thread:
		if (isRunning()) {
		    SwingUtilities.invokeLater(new Runnable()
			{
			    public void run()
				{
				    // Runs later on the event dispatch thread. If the record changed in between,
				    // this can still store the older record's thumbnail.
				    setPosterImage(_thumb);
				}
			});
		}
		
	    }
	}
    }

    private void _init(MOMCConnectionInterface connection)
    {
	_connection = connection;
    }

}
