package com.prireto.jaguar.app;

import android.app.Application;

/**
 * The app's Application, started from the manifest.
 */
public class JLRApplication extends Application {

    private static JLRApplication instance;

    /**
     * Set on construction, so the content providers, which Android creates before onCreate, see
     * it too.
     */
    public JLRApplication() {
        instance = this;
    }

    public static JLRApplication getInstance() {
        return instance;
    }
}
