package com.dalnefen.app.osnative;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.color.ICC_Profile;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import javax.swing.SwingUtilities;

/**
 * Tiny canvas that lets native code read the ICC profile of the screen it is drawn on.
 */
class MOColorProfile extends Canvas implements MOWindowConfigurationMonitor.ColorProfileOwner
{
    // Constructors
    public MOColorProfile()
    {
        super();
        
        // Null colours make the canvas inherit them from its parent.
        this.setForeground(null);
        this.setBackground(null);
    }
    
    //==========================================================================
    // ColorProfileOwner interface methods:
    //==========================================================================
    
	public synchronized ICC_Profile getColorProfile() {
		return _lastProfile;
	}

    //==========================================================================
    // Class methods:
    //==========================================================================
    
    public void paint(Graphics g)
    {
        // First have the native side obtain the ICC profile data
        // for the graphics:
        this.obtainIccProfileDataForGraphics(g, _nativeComponentRef);
        
        // Then, draw using the superclass:
        super.paint(g);
    }
    
    public Dimension getPreferredSize()
    {
        // The component only needs a minimal size:
        return new Dimension(1,1);
    }
    
  
    public void addNotify()
    {
        super.addNotify();
        
        // Clearing the cache on reattachment forces the next profile to be reported as a change.
        _lastProfile = null;
        _lastProfileData = null;
    }
    
    public void removeNotify()
    {
        // The native side is suspended before the peer goes away; it is deleted only in finalize.
        this.suspendComponent(_nativeComponentRef);
        
        super.removeNotify();
    }
    
    protected void finalize() throws Throwable
    {
        if(_nativeComponentRef != 0)
        {
            // Zero out our internal reference so we don't try to
            // delete it twice:
            long compRef = _nativeComponentRef;
            // Zeroing first keeps a repeated finalize from deleting the same native pointer again.
            _nativeComponentRef = 0;
            
            this.deleteComponent(compRef);
        }
        
        super.finalize();
    }
    
    //==========================================================================
    // PRIVATE Data Members:
    //==========================================================================
    
    private long _nativeComponentRef = this.createComponent(new Callbacks(this));
    
    private ICC_Profile _lastProfile;
    private byte[] _lastProfileData;
    
    //==========================================================================
    // native methods:
    //==========================================================================
    
    private native void obtainIccProfileDataForGraphics(Graphics g, long ceDataPtr);
    
    private native long createComponent(Callbacks callbacks);
    
    private native void deleteComponent(long ceDataPtr);

    private native void suspendComponent(long ceDataPtr);

	static {
		System.loadLibrary( "moappnative" );
	}
	
	// The interface class for an object that receives the callbacks :
	private static class Callbacks
	{
		// Constructors
		public Callbacks(MOColorProfile asCsComp)
		{
            // A weak reference so the native side holding Callbacks does not keep this component
            // alive.
            _compRef = new WeakReference<MOColorProfile>(asCsComp);
		}
        
        //======================================================================
        // Class Methods:
        //======================================================================
        
        public MOColorProfile getColorProfile()
        {
            return this._compRef != null? this._compRef.get() : null;
        }
		
		//======================================================================
		// Native Callbacks:
		//=======================================================================
	
		public void colorSpaceDidChange(byte[] iccProfileData)
		{
			
            MOColorProfile colorProfile = this.getColorProfile();
            // Can't set the icc profile if the color profile component has
            // been garbage collected.
            if(colorProfile == null)
            {
                return;
            }
  
            System.err.println("MOColorProfile.Callbacks.colorSpaceDidChange(): Received ICC profile of size " +
                (iccProfileData != null? iccProfileData.length : 0) + " bytes");
            colorProfile.setIccProfileData(iccProfileData);

		}

        /** Weak reference to the owning color profile component.
         */
        private WeakReference<MOColorProfile> _compRef;
    }
    
    private void notifyPropertyChangeOnEDT(final String propName, final Object oldValue, final Object newValue) {
		if ( SwingUtilities.isEventDispatchThread() ) {
			// Listeners are always notified on the event dispatch thread.
			firePropertyChange( propName, oldValue, newValue );
		}
		else {
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
				            firePropertyChange( propName, oldValue, newValue );
				        }
				    } );
		}
    }
    
    private void setIccProfileData(byte[] iccProfileData)
    {
        // Null or empty profile data is ignored, keeping the previous profile.
        if( iccProfileData != null && iccProfileData.length != 0)
        {
            ICC_Profile prof = null;
            prof = ICC_Profile.getInstance(iccProfileData);
            // Avoid a deadlock with the bound property listener
            // callbacks:
            byte[] lastProfData;
            ICC_Profile lastProf;
            // Fields are swapped under the lock, but listeners are notified outside it to avoid
            // deadlock.
            synchronized(this)
            {
                lastProfData = _lastProfileData;
                lastProf = _lastProfile;
                _lastProfile = prof;
                _lastProfileData = iccProfileData;
            }
            // Notify property change listeners if this is the first time
            // or the profile data differs from the last profile data:
            if(lastProfData == null || !Arrays.equals(lastProfData, iccProfileData))
                notifyPropertyChangeOnEDT("colorProfile", lastProf,
                        prof);
        }
    }

}
