package com.prireto.jaguar.app.views.interfaces;

public interface SubscriptionView {

    void showSubscription(String title, String description);

    /** The screen was opened in demo mode, which has no subscriptions. */
    void onDemoModeDetected();
}
