/*
 * Checks the subscription-description screen, which is opened with an index into the selected
 * vehicle's subscribed packages. Before each test, two packages are saved under one vin and a
 * Vehicle with that vin is made the selected one. The tests then check the title and description
 * shown for each index, that they are still shown after recreate, how back and close finish, and
 * that demo mode finishes the screen at once.
 */
package com.prireto.jaguar.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.models.FreshPreferences;
import com.prireto.jaguar.app.models.Preferences;
import com.prireto.jaguar.app.models.SubscribedPackage;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.presenters.SubscriptionModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionDescriptionSettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Preferences preferences;

    @Before
    public void vehicleWithTwoPackages() {
        preferences = FreshPreferences.open(app);
        // Saved in this order; the tests expect index 0 to show the remote strings and index 1 the
        // secure tracker pro strings.
        for (String code : new String[]{"GBRD45A", "GBR011CK"}) {
            SubscribedPackage subscription = new SubscribedPackage();
            subscription.vin = "SAJAA0000000002";
            subscription.packageCode = code;
            subscription.setContext(app);
            subscription.save();
        }
        Vehicle vehicle = new Vehicle();
        vehicle.vin = "SAJAA0000000002";
        preferences.setSelectedVehicle(vehicle);
    }

    private ActivityController<SubscriptionDescriptionSettingsActivity> open(int index) {
        // The index travels as an intent extra under SubscriptionModel's key, and setup() drives
        // the screen to resumed before it is returned.
        Intent intent = new Intent(app, SubscriptionDescriptionSettingsActivity.class).putExtra(SubscriptionModel.EXTRA_SUBSCRIPTION_INDEX, index);
        return Robolectric.buildActivity(SubscriptionDescriptionSettingsActivity.class, intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachPackagesTitleAndDescriptionAndBackSetsNoResult() {
        SubscriptionDescriptionSettingsActivity first = open(0).get();
        assertEquals(app.getString(R.string.subscription_remote_title), text(first, R.id.header_title));
        assertEquals(app.getString(R.string.subscription_remote_description), text(first, R.id.subscription_description));

        ActivityController<SubscriptionDescriptionSettingsActivity> second = open(1);
        assertEquals(app.getString(R.string.subscription_secure_tracker_pro_description), text(second.get(), R.id.subscription_description));
        // recreate destroys and rebuilds the activity, and get() then returns the new instance, so
        // the title is read from the rebuilt screen.
        second.recreate();
        assertEquals(app.getString(R.string.subscription_secure_tracker_pro_title), text(second.get(), R.id.header_title));

        first.onBackPressed();
        assertTrue(first.isFinishing());
        // Back sets no result, so the shadow reports the default RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());
        // onClose is called directly on the rebuilt instance, not the one first created.
        second.get().onClose();
        assertTrue(second.get().isFinishing());
    }

    @Test
    public void demoModeFinishesTheScreen() {
        preferences.setDemoModeActive(true);
        // setup() has already run the lifecycle, so a finish during create or resume is visible
        // here.
        assertTrue(open(0).get().isFinishing());
    }
}
