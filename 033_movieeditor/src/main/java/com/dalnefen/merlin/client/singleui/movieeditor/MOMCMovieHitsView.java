/*
 * Wraps a movie hits list in a scroll pane with a black line border, and passes get and set calls
 * for the movie container straight to that list.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.media.MOAbstractMovieContainer;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

public class MOMCMovieHitsView extends JScrollPane
{
    private MOMCMovieHitsList _movieHitsList;
    private MOUIRealm _realm;

    public MOMCMovieHitsView(MOUIRealm app)
    {
	// The arguments are Swing's vertical (20) and horizontal (30) as-needed scroll bar policies.
	super(20, 30);
	_init(app);
    }


    public MOUIRealm uiRealm()
    {
	return _realm;
    }

    public MOAbstractMovieContainer getMovieContainer()
    {
	return movieHitsList().getMovieContainer();
    }

    public void setMovieContainer(MOAbstractMovieContainer movieContainer)
    {
	movieHitsList().setMovieContainer(movieContainer);
    }

    public MOMCMovieHitsList movieHitsList()
    {
	if (_movieHitsList == null) {
	    // Created on first use with uiRealm(), so _init must store the realm before its first call
	    // here, or the list is built with a null realm.
	    _movieHitsList = new MOMCMovieHitsList(uiRealm());
	}
	return _movieHitsList;
    }

    protected void configureBorder()
    {
	setBorder(new LineBorder(Color.black));
    }

    private void _init(MOUIRealm app)
    {
	_realm = app;
	setViewportView(movieHitsList());
	configureBorder();
    }


    
    
}
