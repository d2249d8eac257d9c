package com.dalnefen.media.impl;

import com.dalnefen.media.MOMediaException;
import com.dalnefen.media.MOMovieInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * An implementation of BoundedRangeModel that is built to control or be controlled by a
 * MOMovieContainer.
 * 
 */
@SuppressWarnings("serial")
class MOMovieBoundedRangeModel extends DefaultBoundedRangeModel
{
    
    public MOMovieBoundedRangeModel(MOMovieContainer movie) throws Exception
    {
        _init(movie);
    }
    
    public MOMovieContainer getMovieContainer()
    {
        return _movie;
    }
    
    /**
     * Returns true if when in an adjusting state (i.e. when getValueIsAdjusting() is true) the playback time of the movie
     * follows the value (i.e. changing the value moves the movie to that time).
     * @see #setValueIsAdjusting
     */
    public boolean isFrameScrubbable()
    {
        return _isFrameScrubbable;
    }
    
    /**
     * Sets whether or not this is frame scrubbing.
     * @see #isFrameScrubbable
     * 
     * @param isScrubbable true to move the movie time along with the value while adjusting
     */
    public void setFrameScrubbable(boolean isScrubbable)
    {
        _isFrameScrubbable = isScrubbable;
    }
    
    /**
     * Returns true if the value of this instance is being "coupled" to the current playback time of our associated
     * MOMovieContainer.  This means that those two time values will be as near as possible given inaccuracies in the 
     * reported time value.
     */
    public boolean isSamplingMovie()
    {
        synchronized (_samplingLock)
        {
            return _isSampling;
        }
    }
    
    /**
     * Turns on/off value "coupling" to the current playback time of our associated MOMovieContainer.
     * @see #isSamplingMovie
     */
    public void setSamplingMovie(boolean flag)
    {
        // The early return reads the flag outside the lock, so two racing callers may both start
        // or stop the timer.
        if (flag == _isSampling) return;
        
        synchronized (_samplingLock)
        {
            _isSampling = flag;
        }
        
        if (flag)
            startSampling();
        else
            stopSampling();
    }
    
    /**
     * Resets the state of this instance derived from the state of the MOMovieContainer (e.g. the bounds).
     */
    public void update()
    {
        setValueIsAdjusting(false);
        configureBoundsFromMovie(getMovieContainer());
    }
    
    /**
     * Turns off time "coupling".
     * @see #isSamplingMovie
     * @see #setSamplingMovie
     */
    public void terminate()
    {
        setSamplingMovie(false);
        _movie.removeMovieActionListener(_movieListener);
    }
    
    /**
     * {@inheritDoc}  This implementation will adjust the current playback time of the MOMovieContainer
     * to the new value if {@link #isFrameScrubbable()} returns <tt>true</tt>.
     */
    @Override
    public void setValue(int newValue)
    {
        // The movie follows the value only during a scrubbing drag; a failed seek is printed and
        // the model value is still set.
        if (getValueIsAdjusting() && isFrameScrubbable())
        {
            try {
                setMovieTime(newValue);
            } catch (MOMediaException e) {
                e.printStackTrace();
            }
        }
        super.setValue(newValue);
    }
    
    /**
     * {@inheritDoc}  This implementation adjusts the state of the associated MOMovieContainer as necessary once this instance is
     * in a non-adjusting state.
     */
    public void setValueIsAdjusting(boolean flag)
    {
        // Movie state is touched only on a real transition; repeated calls with the same flag just
        // reach the superclass.
        boolean wasAdjusting = getValueIsAdjusting();
        
        if (flag != wasAdjusting)
        {
            try {
                if (flag)
                {
                    MOMovieContainer movie = getMovieContainer();
                    // Decoupling first keeps the movie from pushing goToTime values into the model
                    // while it is being dragged.
                    movie.setPlayTimeCoupled(false);
                    // Without scrubbing the movie is paused for the drag and its earlier playing
                    // state is kept to restore afterwards.
                    if (!isFrameScrubbable())
                    {
                        _wasPlaying = movie.isPlaying();
                        movie.setPlaying(false);
                    }
                }
                else
                {
                    getMovieContainer().setPlayTimeCoupled(true);
                    // Seek to the final value once the drag ends, since a non-scrubbing drag never
                    // moved the movie.
                    setMovieTime(this.getValue());
                    if (!isFrameScrubbable())
                    {
                        // Playback resumes on a later event-queue turn so it starts after the seek
                        // and any listeners of this change have run.
                        SwingUtilities.invokeLater(new Runnable() 
                        {
                            public void run() {
                                try {
                                    getMovieContainer().setPlaying(_wasPlaying);
                                } catch (MOMediaException me) {
                                    me.printStackTrace();
                                }
                            }
                        });
                    }
                }
            } catch (MOMediaException me) {
                me.printStackTrace();
            }
        }
        
        // The superclass flag is set last, so during the block above getValueIsAdjusting still
        // reports the old state.
        super.setValueIsAdjusting(flag);
    }
    
    /**
     * Timer listener that pulls the native view's play time into the model, in milliseconds;
     * skipped while the user is adjusting so a drag is not overwritten.
     */
    protected static class MovieSampler implements ActionListener
    {
        private MOMovieBoundedRangeModel _brm;
        private MONativeMovieViewInterface _movie;
        
        public MovieSampler(MOMovieBoundedRangeModel brm) throws Exception
        {
            _brm = brm;
            _movie = brm.getMovieContainer().getNativeMovieView();
        }
        
        public void updateModelIfNeeded()
        {
            try {
                int value = 0;
                
                MONativeMovieViewInterface movie = _movie;
                
                if (!_brm.getValueIsAdjusting())
                {
                    // Seconds to model units: 2.5 s becomes 2500; the cast truncates, so 2.5009 s
                    // also gives 2500.
                    value = (int)(movie.getPlayTime() * 1000);
                    
                    // Setting only on change avoids firing a ChangeEvent every 33 ms while the
                    // movie is paused.
                    if (value != _brm.getValue())
                        _brm.setValue(value);
                }
            } catch (IllegalStateException ise) {
                // An IllegalStateException from the native view ends sampling for good; other
                // exceptions only print and the timer keeps firing.
                _brm.stopSampling();
            } catch (Exception qte) {
                qte.printStackTrace();
            }
        }
        
        public void actionPerformed(ActionEvent e) {
            updateModelIfNeeded(); 
        }
    };
    
    protected void configureBoundsFromMovie(MOMovieContainer movieContainer)
    {
        int min = 0;
        int max = 0;

        MOMovieInterface movie = movieContainer.getMovie();
        if (movie != null)
            max = (int)(movie.getDuration() * 1000);
        
        setMinimum(min);
        setMaximum(max);
        
        // An out-of-range value is reset to 0; with no movie the range is 0..0 and the value
        // becomes 0.
        if (getValue() > max || getValue() < min)
            setValue(min);
    }
    
    /**
     * Milliseconds back to seconds as a float: 1500 becomes 1.5 s.
     */
    protected void setMovieTime(int valueMillis) throws MOMediaException
    {
        MOMovieContainer movie = getMovieContainer();
        movie.setPlayTime(valueMillis / 1000f);
    }
    
    protected void startSampling()
    {
        // Stopping first ensures only one timer ever feeds the sampler.
        stopSampling();
        // A 33 ms period samples about 30 times per second.
        _sampleTimer = new Timer(33, _movieSampler);
        _sampleTimer.start();
    }
    
    protected void stopSampling()
    {
        if (_sampleTimer != null)
        {
            _sampleTimer.stop();
            _sampleTimer = null;
        }
    }
    
    private class _MovieActionListener extends MOMovieActionAdapter
    {
        public void goToTime(MOMovieActionEvent event)
        {
            // The argument is expected to be a Double in seconds; any other type throws
            // ClassCastException here.
            double timeVal = (Double) event.getArgument();
            if (!getValueIsAdjusting())
                setValue((int)(timeVal * 1000.));
        }
        
        public void movieEdited(MOMovieActionEvent event)
        {
            // Deferred so the new duration is read on the event thread after the edit event
            // returns.
            SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                    configureBoundsFromMovie(getMovieContainer());
                }
            });
        }
    }
    
    private void _init(MOMovieContainer movie) throws Exception
    {
        _movie = movie;
        _movieSampler = new MovieSampler(this);
        
        // An extent of 1 means the largest reachable value is maximum minus 1.
        setExtent(1);
        
        _movieListener = new _MovieActionListener();
        movie.addMovieActionListener(_movieListener);
        
        configureBoundsFromMovie(movie);
        // Bounds are set before the value, otherwise the superclass would clamp it into the empty
        // 0..0 range.
        setValue((int) (movie.getPlayTime() * 1000));
    }
    
    private boolean _isFrameScrubbable = true;
    private boolean _isSampling;
    private MOMovieContainer _movie;
    private _MovieActionListener _movieListener;
    private MovieSampler _movieSampler;
    private boolean _wasPlaying;
    private Timer _sampleTimer;
    private Object _samplingLock = new Object();
    
}
