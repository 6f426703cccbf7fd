/*
 * Tests Preferences against a fresh store covering these areas: token storage and expiry, login
 * state and what logout clears, the selected vehicle lookup, terms acceptance, operation flags,
 * update reminders and the target temperature. The stored helper reads the raw file directly, so a
 * test can compare what is on disk with what the getters return.
 */
package com.prireto.jaguar.app.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Preferences preferences;

    /**
     * Runs before every test, so each one starts signed out with the static state reset.
     */
    @Before
    public void open() {
        preferences = FreshPreferences.open(app);
    }

    /**
     * Reads a raw value from the "preferences" file, bypassing Preferences, and returns null when
     * the key is absent.
     */
    private String stored(String key) {
        return app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void tokensAreStoredEncryptedAndReadBack() {
        preferences.setRefreshToken("refresh-1");
        preferences.setAuthorizationToken("auth-1");
        // The refresh token is written under refresh_token in a form other than its plain text,
        // and the getter turns it back into "refresh-1".
        assertNotNull(stored("refresh_token"));
        assertNotEquals("refresh-1", stored("refresh_token"));
        assertEquals("refresh-1", preferences.getRefreshToken());
        assertEquals("auth-1", preferences.getAuthorizationToken());

        // With no expiration set, the tokens count as expired. Setting 3600 makes them current,
        // and the original expiration reads back as that same 3600.
        assertTrue(preferences.areTokensExpired());
        preferences.setTokenExpiration(3600);
        assertFalse(preferences.areTokensExpired());
        assertEquals(3600, preferences.getTokensOriginalExpirationTime());
    }

    @Test
    public void signedInUntilLogoutWhichKeepsTheDeviceId() {
        // Setting a login name and access token is enough for isLoggedIn to report true.
        Vehicle vehicle = new Vehicle();
        vehicle.vin = "SAJAA01";
        preferences.setUserLoginName("driver@example.com");
        preferences.setAccessToken("access-1");
        preferences.setSelectedVehicle(vehicle);
        preferences.setNumberOfPinTries(2);
        String deviceId = preferences.getDeviceId();
        assertTrue(preferences.isLoggedIn());

        // Logout clears the access token and the selected VIN and resets PIN tries from 2 to 5.
        // The device id captured before logout survives unchanged.
        preferences.logout();

        assertFalse(preferences.isLoggedIn());
        assertNull(preferences.getAccessToken());
        assertNull(preferences.getSelectedVehicleVin());
        assertEquals(5, preferences.numberOfPinTries());
        assertEquals(deviceId, preferences.getDeviceId());
    }

    @Test
    public void selectedVehicleIsReadFromTheDatabase() {
        Vehicle vehicle = new Vehicle();
        vehicle.vin = "SAJAA02";
        vehicle.userId = "user-1";
        vehicle.setContext(app);
        vehicle.save();
        preferences.setSelectedVehicle(vehicle);
        // Clearing both static caches forces getSelectedVehicle to read the database. It therefore
        // returns a different object that still carries the saved userId.
        Preferences.cachedVehicle = null;
        Preferences.cachedVehicleVin = null;

        Vehicle selected = preferences.getSelectedVehicle();
        assertNotSame(vehicle, selected);
        assertEquals("user-1", selected.userId);

        Vehicle unknown = new Vehicle();
        unknown.vin = "NOT-STORED";
        // No row has this VIN, so once the cached vehicle is cleared the database lookup finds
        // nothing and the getter returns null.
        preferences.setSelectedVehicle(unknown);
        Preferences.cachedVehicle = null;
        assertNull(preferences.getSelectedVehicle());
    }

    @Test
    public void termsAreAcceptedPerKey() {
        // Acceptance is keyed on both the country and the hash. GBR with hash-2 and FRA with
        // hash-1 are not accepted, while the GBR and USA entries coexist.
        assertFalse(preferences.hasAcceptedTermsAndConditions("GBR", "hash-1"));
        preferences.setAcceptedTermsAndConditions("GBR", "hash-1");
        preferences.setAcceptedTermsAndConditions("USA", "hash-2");
        assertTrue(preferences.hasAcceptedTermsAndConditions("GBR", "hash-1"));
        assertTrue(preferences.hasAcceptedTermsAndConditions("USA", "hash-2"));
        assertFalse(preferences.hasAcceptedTermsAndConditions("FRA", "hash-1"));
        assertFalse(preferences.hasAcceptedTermsAndConditions("GBR", "hash-2"));
    }

    @Test
    public void operationsOnlyForTypesWithAKeyAndFalseClearsThemAll() {
        // LOGIN has no stored key, so marking it performed records nothing.
        preferences.setOperationPerformed(Operation.Type.LOGIN, true);
        assertFalse(preferences.isAnyOperationPerformed());

        preferences.setOperationPerformed(Operation.Type.JOURNEY_LOG, true);
        preferences.setOperationPerformed(Operation.Type.SERVICE_MODE, true);
        assertTrue(preferences.isOperationPerformed(Operation.Type.JOURNEY_LOG));
        assertFalse(preferences.isOperationPerformed(Operation.Type.TRANSPORT_MODE));
        assertTrue(preferences.isAnyOperationPerformed());

        // Passing false for any type clears every flag, including JOURNEY_LOG and SERVICE_MODE,
        // even though TRANSPORT_MODE itself was never set.
        preferences.setOperationPerformed(Operation.Type.TRANSPORT_MODE, false);
        assertFalse(preferences.isOperationPerformed(Operation.Type.JOURNEY_LOG));
        assertFalse(preferences.isAnyOperationPerformed());
    }

    @Test
    public void updateRemindersAreDueUntilShown() {
        // The update reminder is due while none is recorded. Recording one makes it not due, and
        // clearing the record makes it due again.
        assertTrue(preferences.hasReminderToUpdateAppTimePassed());
        preferences.setLastRemindedToUpdateApp();
        assertFalse(preferences.hasReminderToUpdateAppTimePassed());
        preferences.clearLastRemindedToUpdateApp();
        assertTrue(preferences.hasReminderToUpdateAppTimePassed());

        // Recording a dismissal today makes the dismissed-today check true.
        assertFalse(preferences.hasReminderToUpdateAppDismissedToday());
        preferences.setUpdateAppLastDismissedDate();
        assertTrue(preferences.hasReminderToUpdateAppDismissedToday());

        // Do-not-remind is kept per panel: setting it for RDL leaves RDU unaffected.
        preferences.setNotePanelDontRemindMeAgain(Preferences.NotePanelDoNotRemindMe.RDL);
        assertTrue(preferences.isDoNotRemindeMe(Preferences.NotePanelDoNotRemindMe.RDL));
        assertFalse(preferences.isDoNotRemindeMe(Preferences.NotePanelDoNotRemindMe.RDU));
    }

    @Test
    public void targetTemperatureDefaultsTo22AndMapsLoAndHi() {
        // With nothing stored, the target temperature defaults to index 13 and a value of 22.0 °C.
        assertEquals(13, preferences.getSelectedTargetTemperatureIndex());
        assertEquals(22.0f, preferences.getSelectedTargetTemperatureCelsiusValue(), 0f);

        // At indices 26, 0 and 5, the Celsius getter returns exactly the value stored alongside
        // the index, for example 28.5 at 26 and 15.5 at 0.
        preferences.setSelectedTemperatureValueAndIndex(26, 28.5f);
        assertEquals(28.5f, preferences.getSelectedTargetTemperatureValue(), 0f);
        assertEquals(28.5f, preferences.getSelectedTargetTemperatureCelsiusValue(), 0f);
        preferences.setSelectedTemperatureValueAndIndex(0, 15.5f);
        assertEquals(15.5f, preferences.getSelectedTargetTemperatureCelsiusValue(), 0f);
        preferences.setSelectedTemperatureValueAndIndex(5, 18.0f);
        assertEquals(18.0f, preferences.getSelectedTargetTemperatureCelsiusValue(), 0f);
    }
}
