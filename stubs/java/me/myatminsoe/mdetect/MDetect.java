// Stand-in for the MDetect library: tells whether the device renders Myanmar text as Unicode.
package me.myatminsoe.mdetect;

import android.os.Build;

public enum MDetect {
    INSTANCE;

    /**
     * Rule of this stand-in: a device on Android 6.0 (API 23) or later is taken to show Myanmar
     * with the system's Unicode font; older ones are taken to carry a Zawgyi font.
     */
    public boolean isUnicode() {
        return Build.VERSION.SDK_INT >= 23;
    }
}
