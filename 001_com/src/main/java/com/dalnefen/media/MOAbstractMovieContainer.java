package com.dalnefen.media;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**	<p>
	MOAbstractMovieContainer describes a component that shows a movie
	together with its media controls, and plays, pauses, steps and
	positions it.

	<p>
	Subclasses place their children themselves (in doLayout) and tell
	their MOMovieContainerListenerInterface listeners of the movie's
	errors through fireMovieContainerEvent.

 		@see MOMovieManagerInterface#createMovieContainer()
**/

public abstract class MOAbstractMovieContainer extends JPanel {

	public MOAbstractMovieContainer() {
		// A null layout manager leaves child placement to doLayout.
		super((LayoutManager)null);	//  subclasses lay out their children in doLayout
	}

	public void addMovieContainerListener(MOMovieContainerListenerInterface listener) {
		// Null listeners are ignored, so fireMovieContainerEvent never calls a null listener.
		if (listener != null)
			listenerList.add(MOMovieContainerListenerInterface.class, listener);
	}

	public void removeMovieContainerListener(MOMovieContainerListenerInterface listener) {
		if (listener != null)
			listenerList.remove(MOMovieContainerListenerInterface.class, listener);
	}

///	Movie  --  implemented by subclasses

	public abstract MOMovieInterface getMovie();

	/** Sets the movie shown by the container; null clears it. */
	public abstract void setMovie(MOMovieInterface movie);

	/** Returns the component holding the media controls, or null when there is none. */
	public abstract Component getMediaControls();

	public abstract BufferedImage getFrameImage();

	public abstract BufferedImage getFrameImageAtTime(float offsetSeconds);

	public abstract BufferedImage getFrameImageOfSizeAtTime(Dimension frameSize, Number offsetSeconds);

	public abstract boolean isShowingFrameImage();

	/** Shows the image in place of the movie; null shows the movie again. */
	public abstract void showFrameImage(BufferedImage image);

	public abstract void stepForward();

	public abstract void stepBackward();

	/** Releases the movie and its view; the container is not used afterwards. */
	public abstract void terminate();

	/** Returns the play time in seconds. */
	public abstract float getPlayTime();

	public abstract void setPlayTime(float time) throws MOMediaException;

	public abstract boolean isPlaying();

	public abstract void setPlaying(boolean flag) throws MOMediaException;

	/** Returns the playback rate: 1 is normal speed, negative rates play backwards. */
	public abstract float getPlaybackRate();

	public abstract void setPlaybackRate(float rate) throws MOMediaException;

	/** Returns the volume, from 0 to 1. */
	public abstract float getVolume();

	public abstract void setVolume(float volume) throws MOMediaException;

	public abstract boolean isMuted();

	public abstract void setMuted(boolean flag) throws MOMediaException;

	/**
	 * Sends the event to the listeners in the order they were added, through the listener method
	 * its ID names; an event with an unknown ID is not sent.
	 */
	protected void fireMovieContainerEvent(MOMovieContainerEvent event) {
		// The list holds class and listener in pairs, hence the step of 2. Listeners added or
		// removed during delivery take effect from the next event.
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			// listenerList is shared with the panel's other listener types, so their entries are
			// skipped.
			if (listeners[i] != MOMovieContainerListenerInterface.class)
				continue;
			MOMovieContainerListenerInterface listener = 
				(MOMovieContainerListenerInterface)listeners[i + 1];
			// Only MOVIE_ERROR is delivered; an event with any other ID reaches no listener.
			switch (event.getID()) {
			case MOMovieContainerEvent.MOVIE_ERROR:
				listener.movieError(event);
				break;
			}
		}
	}

}
