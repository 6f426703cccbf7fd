package com.prireto.jaguar.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.AbstractSubscriptionPackage;
import com.prireto.jaguar.app.models.interfaces.IPreferences;

import java.lang.ref.WeakReference;

import java.util.List;

/**
 * What the user's subscriptions allow, and the target temperatures of each unit.
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    /**
     * The 27 target temperatures from LO to HI, in Fahrenheit or in Celsius.
     */
    public static String[] getTemperatureValues(boolean fahrenheit, Context context) {
        return context.getResources().getStringArray(fahrenheit ? R.array.temperature_values_fahrenheit : R.array.temperature_values_celsius);
    }

    /**
     * True when a package of the vehicle that has not expired includes the service.
     */
    public static boolean isServiceAvailable(String vin, String serviceType) {
        for (AbstractSubscriptionPackage subscription : subscriptions(vin)) {
            if (!subscription.isExpired() && subscription.subscriptionContainsAnyOfServices(serviceType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the vehicle has a package that has not expired.
     */
    public static boolean hasActiveSubscription(String vin) {
        for (AbstractSubscriptionPackage subscription : subscriptions(vin)) {
            if (!subscription.isExpired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every package of the vehicle has expired and one did so within the 180-day grace
     * period, in which it can still be renewed.
     */
    public static boolean shouldLogoutWithoutSubscription(String vin, String countryCode) {
        if (hasActiveSubscription(vin)) {
            return false;
        }
        for (AbstractSubscriptionPackage subscription : subscriptions(vin)) {
            if (subscription.isExpiredLessThen180DaysAgo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the vehicle has packages and all of them expired before the grace period.
     */
    public static boolean shouldAlertWithoutSubscription(String vin, String countryCode) {
        return !subscriptions(vin).isEmpty() && !hasActiveSubscription(vin) && !shouldLogoutWithoutSubscription(vin, countryCode);
    }

    /**
     * Opens the e-commerce page where the vehicle's subscription is renewed, in the browser;
     * nothing when the screen is gone.
     */
    public static void openSubscriptionRenewal(WeakReference<Context> contextReference, IPreferences preferences, String vin) {
        Context context = contextReference.get();
        if (context != null) {
            Uri renewal = Uri.parse(preferences.getECommerceUrlAddress("https://portal.example/e-commerce/renew"))
                    .buildUpon().appendQueryParameter("vin", vin).build();
            context.startActivity(new Intent(Intent.ACTION_VIEW, renewal));
        }
    }

    private static List<AbstractSubscriptionPackage> subscriptions(String vin) {
        return AbstractSubscriptionPackage.getFetchedSubscriptions(JLRApplication.getInstance(), vin);
    }
}
