/*
 * Shows one subscription package on a screen, with one model per activity context. onCreate keeps
 * the saved bundle and attaches the activity as the view. onStart then finds the title and
 * description in one of two ways: from that bundle when the activity is restarted, or otherwise
 * from the fetched subscriptions of the selected vehicle. It hands them to the view. In demo mode
 * onStart only tells the view and leaves both fields unchanged.
 */
package com.prireto.jaguar.app.presenters;

import android.app.Activity;
import android.os.Bundle;

import com.google.inject.Inject;
import com.prireto.jaguar.app.models.AbstractSubscriptionPackage;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.views.interfaces.SubscriptionView;

import java.util.List;

import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.event.Observes;
import roboguice.inject.ContextSingleton;

/**
 * One subscription package of the selected vehicle, the one at EXTRA_SUBSCRIPTION_INDEX of its
 * fetched subscriptions: its title and description as the screen shows them. A restarted screen
 * shows what it saved under "SubscriptionTitle" and "SubscriptionDescription".
 */
@ContextSingleton
public class SubscriptionModel extends SettingsModel<SubscriptionView> {

    public static final String EXTRA_SUBSCRIPTION_INDEX = "SUBSCRIPTION_INDEX";

    @Inject
    IPreferences preferences;

    @Inject
    Activity activity;

    private Bundle savedState;
    private String title;
    private String description;

    public void onCreate(@Observes OnCreateEvent event) {
        // Null on a first start and non-null when the activity is recreated; onStart uses this to
        // choose its source.
        savedState = event.getSavedInstanceState();
        // Attaches the activity as the view here, before onStart calls getView; without it,
        // getView would return null.
        attach((SubscriptionView) activity);
    }

    public void onStart(@Observes OnStartEvent event) {
        if (preferences.isDemoModeActive()) {
            getView().onDemoModeDetected();
            // Returning early leaves title and description as they were, null on a first start.
            return;
        }
        if (savedState != null) {
            title = savedState.getString("SubscriptionTitle");
            description = savedState.getString("SubscriptionDescription");
        } else {
            List<AbstractSubscriptionPackage> subscriptions = AbstractSubscriptionPackage.getFetchedSubscriptions(activity, preferences.getSelectedVehicleVin());
            // A missing extra picks index 0; an index at or past the list's end makes List.get
            // throw.
            AbstractSubscriptionPackage.MatchedResource match = subscriptions.get(activity.getIntent().getIntExtra(EXTRA_SUBSCRIPTION_INDEX, 0)).getMatch();
            title = activity.getString(match.getTitleResource());
            description = activity.getString(match.getDescriptionResource());
        }
        // Both branches end here, so the view always gets the current pair.
        getView().showSubscription(title, description);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The screen only shows the subscription: nothing changes.
     */
    @Override
    public boolean hasChanges() {
        return false;
    }
}
