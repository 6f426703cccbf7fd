package com.prireto.jaguar.utils;

import android.content.Context;

import java.io.File;

public final class PreferencesFiles {

    private PreferencesFiles() {
    }

    /**
     * Where the 32-bit versions of the app kept their encrypted preferences.
     */
    public static File getOld32BitFile(Context context) {
        return new File(context.getApplicationInfo().dataDir, "shared_prefs/encrypted_preferences.xml");
    }
}
