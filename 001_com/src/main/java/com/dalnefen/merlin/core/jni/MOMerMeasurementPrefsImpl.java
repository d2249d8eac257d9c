/*
 * Implements the measurement-preferences interface over the native preferences reached through a
 * connection's bridged server. The native wrapper is fetched on first use and kept, and the
 * default resolution and column spec are built from it once and then cached. Setters read the
 * current value first and, only when it differs, write it to the native side and notify the
 * registered PropertyChangeListeners. The listener list is guarded by locking the list itself.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCColumnSpecInterface;
import com.dalnefen.merlin.core.MOMCMeasurementPrefsInterface;
import com.dalnefen.merlin.core.MOMCMutableResolution;
import com.dalnefen.merlin.core.MOMCResolutionInterface;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;

class MOMerMeasurementPrefsImpl implements MOMCMeasurementPrefsInterface, MOIMerUnitConstants {
	public MOMerMeasurementPrefsImpl(MOMerConnection connection) {
		_init(connection);
	} // end ctor()
	
	public MOMerConnection connection() {
		return _connection;
	}
	
	public MOMerMeasurementUtilities measurementUtilities() {
		return connection().measurementUtilities();
	} // measurementUtilities()
	
	/**
	 * If the fetch throws, the trace is printed and null is returned. The field then stays null,
	 * so the next call tries the fetch again.
	 */
	public MOMerMeasurementPrefs bridgedMeasurementPrefs() {
		if (_bridgedPrefs == null) {
			try {
				_bridgedPrefs = connection().getBridgedServer().getMeasurementPrefsRef();
			} // end try
			catch (Exception e) {
				e.printStackTrace();
			} // end catch
		} // end if
		return _bridgedPrefs;
	}
	
	public void flush() {
		synchronized (this) {
			bridgedMeasurementPrefs().flush();
		} // end synchronized
	} // flush()
	
	public boolean useTraditionalPoints() {
		return bridgedMeasurementPrefs().useTraditionalPoints();
	} // useTraditionalPoints()
	
	public void setUseTraditionalPoints(boolean flag) {
		boolean oldValue = useTraditionalPoints();
		
		// Because the write and the event happen only on a real change, setting the current value
		// again sends no event.
		if (flag != oldValue) {
			bridgedMeasurementPrefs().setUseTraditionalPoints(flag);
			firePropertyChanged("useTraditionalPoints",new Boolean(oldValue),new Boolean(flag));
		} // end if
		
	} // setUseTraditionalPoints()
	
	public boolean useDecimalPicas() {
		return bridgedMeasurementPrefs().useDecimalPicas();
	} // end useDecimalPicas()
	
	public void setUseDecimalPicas(boolean flag) {
		boolean oldValue = useDecimalPicas();
		
		if (flag != oldValue) {
			bridgedMeasurementPrefs().setUseDecimalPicas(flag);
			firePropertyChanged("useDecimalPicas",new Boolean(oldValue),new Boolean(flag));
		} // end if
	} // end setUseDecimalPicas()
	
	public MOMCResolutionInterface getDefaultResolution() {
		// Note: do not return a copy of the resolution
		return _getResolution();
	}
	
	public void setDefaultResolution(MOMCResolutionInterface resolution) {
		// getDefaultResolution and _getResolution() return the same cached mutable object, which
		// is updated in place below, so later reads see the new unit and pixel count without
		// another native call.
		MOMCResolutionInterface oldValue = getDefaultResolution();
		
		if (!oldValue.equals(resolution)) {
			Number pixelCount = resolution.getPixelCount();
			// The interface unit becomes a native unit code here; a unit type that
			// unitCodeForMeasurementUnit does not recognize is sent as kUnitUnknown.
			int unitCode = measurementUtilities().unitCodeForMeasurementUnit(resolution.getUnit());
			bridgedMeasurementPrefs().setDefaultResolution(pixelCount.doubleValue(), unitCode);
			MOMCMutableResolution res = _getResolution();
			res.setUnit(resolution.getUnit());
			res.setPixelCount(pixelCount);
			firePropertyChanged("defaultResolution",oldValue,resolution);
		} // end if
	}
	
	public MOMCColumnSpecInterface getColumnDefinition() {
		return _getColumnSpec();
	}
	
	public PropertyChangeListener[] getPropertyChangeListeners() {
		PropertyChangeListener[] listeners;
				
		synchronized (_listeners) {
			// Copying into an array under the lock gives callers a snapshot, so listeners can be
			// added or removed during a dispatch without changing the array being iterated.
			listeners = (PropertyChangeListener[]) _listeners.toArray(new PropertyChangeListener[_listeners.size()]);
		} // end synchronized
				
		return listeners;
	} // end getPropertyChangeListeners()
	
	public void addPropertyChangeListener(PropertyChangeListener l) {
		if (l != null) {
			synchronized (_listeners) {
				// Inserting at the head makes dispatch call the newest listener first. The same
				// listener can be added more than once, and it then hears each event once per
				// registration.
				_listeners.add(0,l);
			} // end synchronized
		} // end if
			
	} // end addPropertyChangeListener()
	
	public void removePropertyChangeListener(PropertyChangeListener l) {
		if (l != null) {
			synchronized (_listeners) {
				_listeners.remove(l);
			} // end synchronized
		} // end if
	} // end removePropertyChangeListener()
	
	public void firePropertyChanged(String propertyName,Object oldValue,Object newValue) {
			
			int numListeners;
			
			synchronized (_listeners) {
				numListeners = _listeners.size();
				
			} // end synchronized
			
			// The count is read under the lock, but dispatchEvent fetches the listeners again, so
			// the set that gets called is whatever is registered at that later moment.
			if (numListeners > 0)
				dispatchEvent(new PropertyChangeEvent(this,propertyName,oldValue,newValue));
	} // end firePropertyChanged()
	
	
	protected void dispatchEvent(PropertyChangeEvent e) {
		PropertyChangeListener[] listeners = getPropertyChangeListeners();
		
		for (int i=0; i<listeners.length; i++) {
			listeners[i].propertyChange(e);
		} // end for
	} // end dispatchEvent()
		
	private void _init(MOMerConnection connection) {
		_connection = connection;
	} // end _init()
	
	private MOMCColumnSpecInterface _getColumnSpec() {
		if (_columnSpec == null) {
			MOMerColumnSpec colSpec = bridgedMeasurementPrefs().getColumnDefinition();
			_columnSpec = new MOMerColumnSpecImpl(this, colSpec);
			} // end if
		return _columnSpec;
	} // end _getColumnSpec()	
	
	private MOMCMutableResolution _getResolution() {
		if (_resolution == null) {
			MOMerMeasurementPrefs prefs = bridgedMeasurementPrefs();
			// The native unit code is mapped with a null resolution, which only a pixel unit would
			// use; an unrecognized code leaves the unit null.
			_resolution = new MOMCMutableResolution(prefs.getDefaultResolution(),measurementUtilities().measurementUnitForUnitCode(prefs.getDefaultResolutionUnit(),null));
		} // end if
		return _resolution;
	} // end _getResolution()
	
	private MOMerConnection _connection;
	private MOMCColumnSpecInterface _columnSpec;
	private List _listeners = new LinkedList();
	private MOMCMutableResolution _resolution;
	private MOMerMeasurementPrefs _bridgedPrefs;
} // end class MOMerMeasurementPrefsImpl
