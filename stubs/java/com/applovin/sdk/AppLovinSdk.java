// Stand-in for the AppLovin SDK: initialising does nothing.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
    }
}
