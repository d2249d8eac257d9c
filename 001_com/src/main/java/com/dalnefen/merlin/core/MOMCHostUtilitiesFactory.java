/*
 * Creates and caches one shared host-utilities object on first use. Its class is named by a system
 * property, or by a default JNI implementation name when the property is absent.
 */
package com.dalnefen.merlin.core;

public class MOMCHostUtilitiesFactory {
    /**
     * Synchronized so that concurrent first calls create only one instance. On any failure the
     * stack trace is printed, null is returned, and the next call tries again.
     */
    public static synchronized MOMCHostUtilitiesInterface getHostUtilities() {
        if (_hostUtils == null) {
            try {
                String className = System.getProperty(HOST_UTILITIES_CLASS_KEY);
                if (className == null) {
                    className = "com.dalnefen.merlin.core.jni.MOMerHostUtilitiesImpl";
                }

                Class classObj = Class.forName(className);
                // newInstance needs a public no-argument constructor and a class that implements
                // the interface; otherwise the catch above handles the failure.
                _hostUtils = (MOMCHostUtilitiesInterface)classObj.newInstance();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return _hostUtils;
    }

    public static final String HOST_UTILITIES_CLASS_KEY = 
            "com.dalnefen.merlin.core.hostUtilitiesClass";

    private static MOMCHostUtilitiesInterface _hostUtils;
}
