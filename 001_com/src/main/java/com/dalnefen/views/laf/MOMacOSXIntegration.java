/*
 * Gives static access to one lazily created MOLafIntegrationUtilities. Loading this class first
 * registers the button and toggle button wrappers for "ButtonUI" and "ToggleButtonUI", so they are
 * in the map before callers switch the setting.
 */
package com.dalnefen.views.laf;

/**
 * Handles linking the Quartz UI's which are not included in the Java release.
 */
public class MOMacOSXIntegration {
    static {
        MOMacOSXButtonUI.useAsDefault();
        MOMacOSXToggleButtonUI.useAsDefault();
    }

    public static boolean isLafEnabled() {
        return _getLafUtilities().isLafEnabled();
    }

    public static void setLafEnabled(boolean flag) {
        _getLafUtilities().setLafEnabled(flag);
    }

    public static void registerComponentUI(String key, String lafName) {
        _getLafUtilities().registerComponentUI(key, lafName);
    }

    /**
     * Synchronized so concurrent first callers share one instance.
     */
    private static synchronized MOLafIntegrationUtilities _getLafUtilities() {
        if (_lafUtils == null) {
            _lafUtils = new MOLafIntegrationUtilities();
        }

        return _lafUtils;
    }

    private static MOLafIntegrationUtilities _lafUtils;
}
