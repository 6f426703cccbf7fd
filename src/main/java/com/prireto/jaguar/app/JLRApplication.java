package com.prireto.jaguar.app;

import android.app.Application;

import com.google.inject.AbstractModule;
import com.karumi.dexter.Dexter;
import com.prireto.jaguar.api.VersionCheckLifecycleCallbacks;
import com.prireto.jaguar.app.models.Preferences;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.wirelesscar.service.RemoteServiceManager;

import roboguice.RoboGuice;
import timber.log.Timber;

/**
 * The app's Application, started from the manifest: it sets up logging, permission requests and
 * the injection of the app's settings.
 */
public class JLRApplication extends Application {

    private static JLRApplication instance;
    private static boolean logging;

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

    @Override
    public void onCreate() {
        super.onCreate();
        if (!logging) {
            Timber.plant(new Timber.DebugTree());
            logging = true;
        }
        Dexter.initialize(this);
        RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE, RoboGuice.newDefaultRoboModule(this), new AbstractModule() {
            @Override
            protected void configure() {
                bind(IPreferences.class).to(Preferences.class);
            }
        });
        registerActivityLifecycleCallbacks(new VersionCheckLifecycleCallbacks(getSettings()));
    }

    public IPreferences getSettings() {
        return RoboGuice.getInjector(this).getInstance(IPreferences.class);
    }

    /**
     * After a change of target server: the remote services start again, signed out and with no
     * request pending.
     */
    public void reinitialize() {
        RemoteServiceManager.getInstance().clearRequests();
        RemoteServiceManager.getInstance().reset();
    }
}
