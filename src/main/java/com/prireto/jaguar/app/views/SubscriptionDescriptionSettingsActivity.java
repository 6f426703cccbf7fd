/*
 * Shows one subscription's title in the header and its description in a text view, using
 * SubscriptionModel as controller and showSubscription as the view callback. On each state save
 * the title and description are written into the bundle. In demo mode the screen closes.
 */
package com.prireto.jaguar.app.views;

import android.os.Bundle;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.presenters.Controller;
import com.prireto.jaguar.app.presenters.SubscriptionModel;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.interfaces.SubscriptionView;
import com.prireto.jaguar.widget.view.SettingsItem;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

import timber.log.Timber;

@ContentView(R.layout.activity_settings_subscription_description)
@ContextSingleton
public class SubscriptionDescriptionSettingsActivity extends SettingsActivity implements SubscriptionView {
	
	@Inject
	SubscriptionModel subscriptionModel;

	@Inject
	JLRAnalytics analytics;
	
	@InjectView(R.id.subscription_description)
	TextView descriptionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics.trackEvent(JLRAnalytics.AnalyticsEvent.SUBSCRIPTION_SERVICE_DESCRIPTION);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

        // Both strings are written under fixed keys on every state save.
        outState.putString("SubscriptionTitle", subscriptionModel.getTitle());
		outState.putString("SubscriptionDescription", subscriptionModel.getDescription());
	}
		
	@Override
	public Controller<?> getController() {
		return subscriptionModel;
	}

	/**
	 * Required by SettingsItem.ClickListener. This screen has no items, so clicks are ignored.
	 */
	@Override
	public void onItemClicked(SettingsItem item, SettingsItem.Action action) {
		// No settings in this view
	}

	@Override
	public void showSubscription(String title, String description) {
		setHeaderTitle(title);

		descriptionView.setText(description);
	}

	/**
	 * Demo mode is not expected here, so the screen logs at debug level and closes.
	 */
	@Override
	public void onDemoModeDetected() {
		Timber.d("Somehow ended up in subscription description activity while in demo mode. Finishing");
		finish();
	}

}
