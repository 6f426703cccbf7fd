/*
 * Tests subscription packages stored in the database: how they are fetched per VIN, expiry
 * measured in days from today, remote-service detection, package-to-resource matching, and the
 * AccountUtils rules built on top. There are two package kinds: SubscribedPackage with a code,
 * expirationDate and service code strings, and SubscriptionPackage with a name, expiryDate and
 * AvailableService objects. All dates are set relative to today, so the day counts hold on any run
 * date.
 */
package com.prireto.jaguar.app.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.utils.AccountUtils;
import com.prireto.jaguar.utils.DateUtils;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Adds the given number of days to today and formats the result with DateUtils, so negative
     * numbers give past dates; -1 is yesterday.
     */
    private static String inDays(int days) {
        return DateUtils.formatDate(new LocalDate().plusDays(days).toDate());
    }

    /**
     * Saves a SubscribedPackage. Calling it with no services gives an empty array.
     */
    private SubscribedPackage subscribed(String vin, String code, int expiresInDays, String... services) {
        SubscribedPackage subscription = new SubscribedPackage();
        subscription.vin = vin;
        subscription.packageCode = code;
        subscription.expirationDate = inDays(expiresInDays);
        subscription.services = services;
        subscription.setContext(app);
        subscription.save();
        return subscription;
    }

    /**
     * Saves a SubscriptionPackage whose only service is RDL.
     */
    private SubscriptionPackage subscription(String vin, String name, int expiresInDays) {
        SubscriptionPackage subscription = new SubscriptionPackage();
        subscription.vin = vin;
        subscription.name = name;
        subscription.expiryDate = inDays(expiresInDays);
        AvailableService lock = new AvailableService();
        lock.serviceType = "RDL";
        subscription.services = new AvailableService[]{lock};
        subscription.setContext(app);
        subscription.save();
        return subscription;
    }

    @Test
    public void subscribedPackagesComeFirstAndKeepTheirFields() {
        subscription("VIN1", "GBRD45A", 100);
        subscribed("VIN1", "GBRD45C", 200, "RDL", "RDU");
        subscription("VIN2", "GBRD45A", 100);

        // VIN1 has one package of each kind, yet the list holds only the SubscribedPackage, with
        // its code and both services read back.
        List<AbstractSubscriptionPackage> first = AbstractSubscriptionPackage.getFetchedSubscriptions(app, "VIN1");
        assertEquals(1, first.size());
        SubscribedPackage read = (SubscribedPackage) first.get(0);
        assertEquals("GBRD45C", read.packageCode);
        assertEquals(2, read.services.length);
        assertTrue(read.isRemoteSubscription());

        // VIN2 has only the other kind, so that kind is returned. The any-of check is true because
        // one of the given codes, RDL, matches.
        List<AbstractSubscriptionPackage> second = AbstractSubscriptionPackage.getFetchedSubscriptions(app, "VIN2");
        assertTrue(second.get(0) instanceof SubscriptionPackage);
        assertTrue(second.get(0).subscriptionContainsAnyOfServices("ALOFF", "RDL"));
        // A VIN with nothing stored gives an empty list, not null.
        assertTrue(AbstractSubscriptionPackage.getFetchedSubscriptions(app, "VIN3").isEmpty());
    }

    @Test
    public void expiringWithinThirtyDaysIncludingTodayAndTheLastDay() {
        // A package counts as expiring when its date is 0 to 30 days ahead, inclusive at both
        // ends. At 31 days, or a date already past, it does not.
        assertTrue(subscribed("V", "X", 0).isSubscriptionPackageExpiring());
        assertTrue(subscribed("V", "X", 29).isSubscriptionPackageExpiring());
        assertTrue(subscribed("V", "X", 30).isSubscriptionPackageExpiring());
        assertFalse(subscribed("V", "X", 31).isSubscriptionPackageExpiring());
        assertFalse(subscribed("V", "X", -1).isSubscriptionPackageExpiring());
    }

    @Test
    public void expiredFromTheDayAfterWithA180DayGrace() {
        // Expired starts the day after the expiry date: today is not expired, yesterday is.
        assertFalse(subscribed("V", "X", 0).isExpired());
        assertTrue(subscribed("V", "X", -1).isExpired());

        // The grace check covers 0 to 180 days ago inclusive. It is false at 181 days and false
        // for a future date.
        assertTrue(subscribed("V", "X", 0).isExpiredLessThen180DaysAgo());
        assertTrue(subscribed("V", "X", -180).isExpiredLessThen180DaysAgo());
        assertFalse(subscribed("V", "X", -181).isExpiredLessThen180DaysAgo());
        assertFalse(subscribed("V", "X", 1).isExpiredLessThen180DaysAgo());
    }

    @Test
    public void missingOrBadExpiryCountsAsToday() {
        // With no expiry date set, the package is not expired.
        SubscribedPackage subscription = new SubscribedPackage();
        assertFalse(subscription.isExpired());
        // A date in this day/month/year form counts as today, as the test's name says, so the
        // package is not expired but is expiring (0 days left).
        subscription.expirationDate = "31/12/2020";
        assertFalse(subscription.isExpired());
        assertTrue(subscription.isSubscriptionPackageExpiring());
    }

    @Test
    public void remoteOnlyWithARemoteService() {
        // SVT alone does not make a package remote, while adding REON does.
        assertFalse(subscribed("V", "X", 10, "SVT").isRemoteSubscription());
        assertTrue(subscribed("V", "X", 10, "SVT", "REON").isRemoteSubscription());
    }

    @Test
    public void regionalPatternsWinOverTheGeneralOnes() {
        // Regional matches take priority: USA and CAN codes get the USA or USA/CAN resources,
        // while the GBR and DEU codes fall back to the general ones. SubscriptionPackage is
        // matched by its name.
        assertEquals(R.string.subscription_protect_description_usa, subscribed("V", "USAD45D", 1).getMatch().getDescriptionResource());
        assertEquals(R.string.subscription_protect_description, subscribed("V", "GBRD45D", 1).getMatch().getDescriptionResource());
        assertEquals(R.string.subscription_remoteNotInControl_USACAN_description, subscription("V", "CAN011BJ", 1).getMatch().getDescriptionResource());
        assertEquals(R.string.subscription_remoteNotInControl_description, subscription("V", "DEU011BJ", 1).getMatch().getDescriptionResource());
        assertEquals(R.string.subscription_secure_tracker_pro_title, subscribed("V", "GBR011CK", 1).getMatch().getTitleResource());
        // A code that matches no pattern gives a null match.
        assertNull(subscribed("V", "UNKNOWN", 1).getMatch());
    }

    @Test
    public void accountRulesFollowTheVehiclesPackages() {
        // ACTIVE has a live RDL package and an SVT package that expired five days ago. RDL is
        // therefore available but SVT is not, and neither logout nor alert applies.
        subscribed("ACTIVE", "D45A", 5, "RDL");
        subscribed("ACTIVE", "D45C", -5, "SVT");
        subscribed("GRACE", "D45A", -10, "RDL");
        subscribed("LAPSED", "D45A", -400, "RDL");

        assertTrue(AccountUtils.hasActiveSubscription("ACTIVE"));
        assertTrue(AccountUtils.isServiceAvailable("ACTIVE", "RDL"));
        assertFalse(AccountUtils.isServiceAvailable("ACTIVE", "SVT"));
        assertFalse(AccountUtils.shouldLogoutWithoutSubscription("ACTIVE", "GBR"));
        assertFalse(AccountUtils.shouldAlertWithoutSubscription("ACTIVE", "GBR"));

        // GRACE's only package expired ten days ago, inside the 180-day window, so the account is
        // not active and logout applies, but no alert.
        assertFalse(AccountUtils.hasActiveSubscription("GRACE"));
        assertTrue(AccountUtils.shouldLogoutWithoutSubscription("GRACE", "GBR"));
        assertFalse(AccountUtils.shouldAlertWithoutSubscription("GRACE", "GBR"));

        // LAPSED's package expired 400 days ago, beyond the window, so an alert applies instead of
        // logout.
        assertFalse(AccountUtils.shouldLogoutWithoutSubscription("LAPSED", "GBR"));
        assertTrue(AccountUtils.shouldAlertWithoutSubscription("LAPSED", "GBR"));

        // A VIN with no packages triggers neither logout nor alert.
        assertFalse(AccountUtils.hasActiveSubscription("NONE"));
        assertFalse(AccountUtils.shouldLogoutWithoutSubscription("NONE", "GBR"));
        assertFalse(AccountUtils.shouldAlertWithoutSubscription("NONE", "GBR"));
    }
}
