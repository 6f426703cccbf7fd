package com.prireto.jaguar.app.models;

import android.content.Context;

import com.prireto.jaguar.api.VersionCheckLifecycleCallbacks;

/**
 * Preferences and the version check keep their state in statics, which outlive a test's
 * application: this opens the store of the current one, signs out and clears the version check's
 * outcome, as a new install would start.
 */
public final class FreshPreferences {

    private FreshPreferences() {
    }

    public static Preferences open(Context context) {
        Preferences.sharedPreferences = null;
        VersionCheckLifecycleCallbacks.canUseApp = true;
        VersionCheckLifecycleCallbacks.offBoardingVisible = false;
        Preferences preferences = new Preferences();
        preferences.manualInit(context);
        preferences.logout();
        return preferences;
    }
}
