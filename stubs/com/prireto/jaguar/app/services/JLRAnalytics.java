// Stand-in for the analytics service, which is not rebuilt here: it logs what it is told to track,
// while the user allows analytics.
package com.prireto.jaguar.app.services;

import com.google.inject.Inject;
import com.prireto.jaguar.app.models.interfaces.IPreferences;

import timber.log.Timber;

public class JLRAnalytics {

    public enum Screen {
        LOGIN, FORGOT_PASSWORD
    }

    public enum Action {
        REMIND_ME_LATER
    }

    public enum AnalyticsEvent {
        VEHICLE_SECURITY, TARGET_TEMPERATURE, SUBSCRIPTION_SERVICE_DESCRIPTION
    }

    @Inject
    IPreferences preferences;

    public void trackScreen(Screen screen) {
        track("screen", screen);
    }

    public void trackAction(Action action) {
        track("action", action);
    }

    public void trackEvent(AnalyticsEvent event) {
        track("event", event);
    }

    private void track(String kind, Enum<?> what) {
        if (preferences.isAnalyticsEnabled()) {
            Timber.i("Analytics %s: %s", kind, what);
        }
    }
}
