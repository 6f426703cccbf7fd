package com.prireto.jaguar.app.models;

import android.content.Context;

/**
 * Preferences keeps its store in statics, which outlive a test's application: this opens the
 * store of the current one and signs out, as a new install would start.
 */
public final class FreshPreferences {

    private FreshPreferences() {
    }

    public static Preferences open(Context context) {
        Preferences.sharedPreferences = null;
        Preferences preferences = new Preferences();
        preferences.manualInit(context);
        preferences.logout();
        return preferences;
    }
}
