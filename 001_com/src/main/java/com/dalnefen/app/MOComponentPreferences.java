/*
 * Saves and restores a component's location, size and preferred size as integer entries in a
 * java.util.prefs Preferences node supplied through setPreferences. Every getter and setter goes
 * through preferences(), so with no node set, getters return null and setters write nothing.
 * Location uses the "x"/"y" keys, and the two sizes share one pair of read and store helpers with
 * different key pairs.
 */
package com.dalnefen.app;

import java.awt.Dimension;
import java.awt.Point;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class MOComponentPreferences 
	{
	public static final String HEIGHT_KEY = "height";
	public static final String PREF_HEIGHT_KEY = "prefHeight";
	public static final String PREF_WIDTH_KEY = "prefWidth";
	public static final String WIDTH_KEY = "width";
	public static final String X_KEY = "x";
	public static final String Y_KEY = "y";
	
	public MOComponentPreferences() 
		{
		_init();
		}
		
	public Preferences preferences()
		{
		return _prefs;
		}
		
	public void setPreferences(Preferences prefs)
		{
		_prefs = prefs;
		}
		
	/**
	 * A BackingStoreException is only printed, so callers cannot tell whether the write reached
	 * the backing store.
	 */
	public void flush()
		{
		try
			{
			preferences().flush();
			} catch (BackingStoreException bse)
				{
				bse.printStackTrace();
				}
		
		}
		
	/**
	 * Both keys are read as strings and parsed. A missing key falls back to the empty string,
	 * whose parse throws NumberFormatException, so a missing or non-numeric half gives null rather
	 * than a partial Dimension: stored width "800" with no height returns null.
	 */
	public Dimension getDimensionWithKeys(String widthKey, String heightKey)
		{
		Dimension retVal = null;
		Preferences prefs = preferences();
		if (prefs != null)
			{
			try
				{
				String wStr = prefs.get(widthKey, "");
				String hStr = prefs.get(heightKey, "");
				int w = Integer.valueOf(wStr).intValue();
				int h = Integer.valueOf(hStr).intValue();
				retVal = new Dimension(w, h);
					
				} catch (NumberFormatException nfe)
					{
					// missing or invalid value: no dimension
					}
			}
		return retVal;
		}
	
	/**
	 * putInt stores the decimal text that getDimensionWithKeys parses back, so values round-trip;
	 * size must not be null when a node is set.
	 */
	public void storeDimensionWithKeys(Dimension size, String widthKey, String heightKey)
		{
		Preferences prefs = preferences();
		if (prefs != null)
			{
			prefs.putInt(widthKey, size.width);
			prefs.putInt(heightKey, size.height);
			}
		}
		
	/**
	 * Same rule as for dimensions: both "x" and "y" must parse, otherwise null.
	 */
	public Point getLocation()
		{
		Point retVal = null;
		Preferences prefs = preferences();
		if (prefs != null)
			{
			try
				{
				String xStr = prefs.get(X_KEY, "");
				String yStr = prefs.get(Y_KEY, "");
				int x = Integer.valueOf(xStr).intValue();
				int y = Integer.valueOf(yStr).intValue();
				retVal = new Point(x, y);	
				} catch (NumberFormatException nfe)
					{
					// missing or invalid value: no location
					}
			}
		return retVal;
		}
		
	public Dimension getPreferredSize()
		{
		return getDimensionWithKeys(PREF_WIDTH_KEY, PREF_HEIGHT_KEY);
		}
	
	public Dimension getSize()
		{
		return getDimensionWithKeys(WIDTH_KEY, HEIGHT_KEY);
		}
		
	public void setLocation(Point loc)
		{
		Preferences prefs = preferences();
		if (prefs != null)
			{
			prefs.putInt(X_KEY, loc.x);
			prefs.putInt(Y_KEY, loc.y);
			}
		}
		
	public void setPreferredSize(Dimension size)
		{
		storeDimensionWithKeys(size, PREF_WIDTH_KEY, PREF_HEIGHT_KEY);
		}
	
	public void setSize(Dimension size)
		{
		storeDimensionWithKeys(size, WIDTH_KEY, HEIGHT_KEY);
		}

	private void _init()
		{
		}
	
	private Preferences _prefs;
	}
