/*
 * Drives the remote lock screen for a signed-in account. Every test signs in with SignIn.as,
 * selects one of the vehicles saved by that sign-in and opens SecurityActivity. A command passes
 * through the note panel, then a PIN dialog, then the vehicle. The tests read the vehicle's state
 * back through RemoteServiceManager to confirm that it changed, alongside what the screen shows.
 * They also cover wrong PINs counting down to sign-out, alarm reset on a vehicle that offers it,
 * blocking statuses that grey the lock button, and pull-to-refresh.
 */
package com.prireto.jaguar.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jaguar.incontrolremote.R;
import com.persistence.model.ORMQueryFactory;
import com.prireto.jaguar.app.models.FreshPreferences;
import com.prireto.jaguar.app.models.Preferences;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.wirelesscar.service.RemoteServiceManager;
import com.wirelesscar.tf2.app.viewmodel.VehicleCommandStatus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Preferences preferences;

    @Before
    public void signIn() {
        preferences = FreshPreferences.open(app);
        SignIn.as("driver@example.com", "Secret123");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SecurityActivity open(String vin) {
        // Looks the vehicle up by VIN in the ORM store filled during sign-in. get(0) fails the
        // test if that VIN was not saved.
        preferences.setSelectedVehicle(ORMQueryFactory.from(app, Vehicle.class).where("vin = ?", new String[]{vin}).get(0));
        SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String text(SecurityActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Enters the PIN in the dialog the command asks for, and lets the vehicle answer. */
    private static void enterPin(String pin) {
        // The PIN dialog's view is the text field, and the positive button submits the PIN.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private JSONObject cloudState(String vin) throws Exception {
        // Reads the state from the service with the stored access token, separately from what the
        // screen displays.
        return RemoteServiceManager.getInstance().getVehicleStatus(preferences.getAccessToken(), vin);
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void lockAndUnlockGoThroughNotePinAndCommand() throws Exception {
        SecurityActivity activity = open("SAJAA0000000002");
        Button lock = (Button) activity.findViewById(R.id.security_button_lock);
        // The starting state can be either locked or unlocked, so the expected button label is
        // worked out from the status text. For this vehicle the reset-alarm button is invisible
        // and the roof layout is gone.
        boolean locked = text(activity, R.id.security_status).equals(app.getString(R.string.security_locked));
        assertEquals(app.getString(locked ? R.string.security_button_unlock : R.string.security_button_lock), lock.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.security_button_reset_alarm).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.roofTypeLayout).getVisibility());

        // Two rounds toggle the lock one way and back. "Don't remind" is ticked only in the second
        // round, so only the second command's flag is set. For example, starting locked: unlock,
        // then lock, which sets RDL, and locked ends true again.
        for (int i = 0; i < 2; i++) {
            lock.performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.note_panel).getVisibility());
            ((CheckBox) activity.findViewById(R.id.note_panel_dont_remind)).setChecked(i == 1);
            activity.findViewById(R.id.note_panel_ok).performClick();
            enterPin("1234");
            idle();
            locked = !locked;
            assertEquals(app.getString(locked ? R.string.security_locked : R.string.security_unlocked), text(activity, R.id.security_status));
            assertEquals(locked ? "LOCKED" : "UNLOCKED", cloudState("SAJAA0000000002").getString("lock"));
            assertTrue(lock.isEnabled());
        }
        assertTrue(preferences.isDoNotRemindeMe(locked ? IPreferences.NotePanelDoNotRemindMe.RDL : IPreferences.NotePanelDoNotRemindMe.RDU));
    }

    @Test
    public void wrongPinsCountDownAndTheLastSignsOut() {
        SecurityActivity activity = open("SAJAA0000000002");
        // Setting both do-not-remind flags skips the note panel, so a click goes straight to the
        // PIN dialog. Four wrong PINs leave 4, 3, 2 and 1 tries, and the fifth signs out and opens
        // sign-in with the locked-account extra.
        preferences.setNotePanelDontRemindMeAgain(IPreferences.NotePanelDoNotRemindMe.RDL);
        preferences.setNotePanelDontRemindMeAgain(IPreferences.NotePanelDoNotRemindMe.RDU);
        Button lock = (Button) activity.findViewById(R.id.security_button_lock);
        for (int left = 4; left > 0; left--) {
            lock.performClick();
            enterPin("0000");
            idle();
            assertEquals(left, preferences.numberOfPinTries());
            assertEquals(app.getString(R.string.error_pin_wrong, left), latestMessage());
            assertTrue(lock.isEnabled());
        }
        lock.performClick();
        enterPin("0000");
        idle();
        assertFalse(preferences.isLoggedIn());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(LoginActivity.EXTRA_SHOW_LOCKED_ACCOUNT, false));
    }

    @Test
    public void resetAlarmWhereTheVehicleOffersIt() throws Exception {
        // This vehicle has an active alarm, so reset and the roof layout are visible and lock is
        // refused with the alarm message. After a reset with the PIN, the alarm reads OFF and lock
        // reaches the note panel again.
        SecurityActivity activity = open("SAJAA0000000004");
        Button lock = (Button) activity.findViewById(R.id.security_button_lock);
        Button reset = (Button) activity.findViewById(R.id.security_button_reset_alarm);
        assertEquals(View.VISIBLE, reset.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.roofTypeLayout).getVisibility());
        lock.performClick();
        assertEquals(app.getString(R.string.error_disabled_alarm_active), latestMessage());

        assertEquals("ACTIVE", cloudState("SAJAA0000000004").getString("alarm"));
        reset.performClick();
        enterPin("1234");
        idle();
        assertEquals("OFF", cloudState("SAJAA0000000004").getString("alarm"));
        assertTrue(reset.isClickable());
        lock.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.note_panel).getVisibility());
    }

    @Test
    public void blockingStatusesGreyTheButtonAndExplain() throws Exception {
        SecurityActivity activity = open("SAJAA0000000002");
        Button lock = (Button) activity.findViewById(R.id.security_button_lock);
        // Each row holds a status key, a value and the name of the expected string resource.
        // "true" and "false" become JSON booleans, and other values stay strings.
        String[][] blocks = {
                {"online", "false", "error_disabled_air_plane_mode"},
                {"asleep", "true", "ev_alert_message_sleep_mode"},
                {"serviceMode", "true", "error_disabled_service_mode_on"},
                {"alarm", "ACTIVE", "error_disabled_alarm_active"},
                {"engineRunning", "true", "error_disabled_engine_running"},
                {"climate", "STARTING", "error_disabled_remote_climate_starting"},
                {"climate", "STOPPING", "error_disabled_remote_climate_stopping"},
                {"lock", "UNLOCKING", "error_disabled_remote_unlocking_message"},
                {"lock", "LOCKING", "error_disabled_remote_locking_message"}};
        for (String[] block : blocks) {
            // Each state is LOCKED plus one blocking field. The button must turn grey, and a click
            // must show the message looked up by resource name. The key is used as the assertion
            // message, so a failure names the row.
            JSONObject state = new JSONObject().put("lock", "LOCKED");
            state.put(block[0], block[1].equals("true") || block[1].equals("false") ? (Object) Boolean.valueOf(block[1]) : block[1]);
            activity.showCommandError(new VehicleCommandStatus(state));
            assertEquals(app.getColor(R.color.security_lock_text_gray), lock.getCurrentTextColor());
            lock.performClick();
            int message = app.getResources().getIdentifier(block[2], "string", app.getPackageName());
            assertEquals(block[0], app.getString(message), latestMessage());
        }
        // A state with no blocking field turns the button white again.
        activity.showCommandError(new VehicleCommandStatus(new JSONObject().put("lock", "LOCKED")));
        assertEquals(app.getColor(R.color.security_lock_text_white), lock.getCurrentTextColor());
    }

    @Test
    public void pullToRefreshReloadsTheStatus() {
        SecurityActivity activity = open("SAJAA0000000002");
        long before = preferences.getRefreshCompletionTime();
        // Advances the clock one second, so the completion time after the refresh is strictly
        // later than the one read before it. The label reads "updating" at once and starts with
        // "Last updated" after idling.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.onRefresh();
        assertEquals(app.getString(R.string.last_updated_updating), text(activity, R.id.security_last_updated));
        idle();
        assertTrue(preferences.getRefreshCompletionTime() > before);
        assertTrue(text(activity, R.id.security_last_updated).startsWith("Last updated"));
    }
}
