/*
 * Drives the sign-in screen end to end under Robolectric, using accounts whose outcomes (valid,
 * wrong password, locked, no vehicle, lapsed) are set by the assertions. Each test starts from
 * preferences opened through FreshPreferences. SignIn.as or a button click starts the flow, and
 * the main looper is idled so that asynchronous results arrive before the checks. Tests then
 * inspect the queue of started intents, the latest alert dialog and the stored preferences. They
 * also cover off-boarding for ended or ending versions, demo mode, a forgotten password, start-up
 * when already signed in, and the presenter's error-to-alert mapping.
 */
package com.prireto.jaguar.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.api.ApiErrorCode;
import com.prireto.jaguar.app.ServerEnvironment;
import com.prireto.jaguar.app.models.FreshPreferences;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Preferences;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.persistence.model.ORMQueryFactory;
import com.prireto.jaguar.app.presenters.LoginPresenter;
import com.wirelesscar.service.VersionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Preferences preferences;

    @Before
    public void signedOut() {
        preferences = FreshPreferences.open(app);
    }

    private static void idle() {
        // Runs every task queued on the main looper. The activity's callbacks and dialogs only
        // take effect after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LoginActivity open() {
        // setup takes the activity through create, start and resume, so its views exist when the
        // test clicks them.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Drains the started-activity queue until it returns null, so a second call sees only intents
     * started in between. Explicit intents are recorded by class name and implicit ones by their
     * data URI.
     */
    private static List<String> started(Context activity) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf((android.app.Activity) activity).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getData().toString() : i.getComponent().getClassName());
        }
        return names;
    }

    /** The alert on screen, its message checked, then closed with OK. */
    private void assertAlert(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
        // Presses OK and idles, so whatever the button's handler posts has run before the test
        // goes on.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theLauncherIsTheSignInScreen() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry for the package must be the sign-in screen, and the running
        // application must be the app's own class.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals("com.prireto.jaguar.app.JLRApplication", app.getClass().getName());
    }

    @Test
    public void signInOpensTheMainScreenOnTheSubscribedVehicle() {
        LoginActivity activity = SignIn.as("driver@example.com", "Secret123");

        List<String> started = started(activity);
        // A successful sign-in must start both the main screen and the tour, select the subscribed
        // vehicle, persist its attributes to the ORM store (type XE) and finish the sign-in
        // screen.
        assertTrue(started.contains(MainActivity.class.getName()));
        assertTrue(started.contains("com.wirelesscar.tf2.app.view.activity.TourActivity"));
        assertEquals("SAJAA0000000002", preferences.getSelectedVehicleVin());
        assertTrue(preferences.isLoggedIn());
        assertEquals("XE", ORMQueryFactory.from(app, VehicleAttributes.class).where("vin = ?", new String[]{"SAJAA0000000002"}).get(0).getVehicleType());
        assertTrue(activity.isFinishing());
    }

    /** What the screen started last, over the main one, shows: it has to be the off-boarding one. */
    private static String offBoardingShown(android.app.Activity activity) {
        // Pops one intent, which must be the off-boarding one, then drains the rest, which must
        // include the main screen. It then builds the off-boarding activity from that intent and
        // reads the text of the first child of its content view.
        Intent top = shadowOf(activity).getNextStartedActivity();
        assertTrue(started(activity).contains(MainActivity.class.getName()));
        assertEquals(OffBoardingActivity.class.getName(), top.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(OffBoardingActivity.class, top).setup().get().findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void anEndedVersionShowsOffBoardingOverTheMainScreenAndStopsThere() {
        LoginActivity activity = SignIn.as("driver@example.com", "Secret123");
        // With the version service's default support date, a sign-in ends in the not-allowed
        // state, and that date is stored in preferences. A later navigateToMain(false) then starts
        // nothing, so this state stops the app.
        assertEquals(app.getString(R.string.offboarding_state, LoginActivity.STATE_NOT_ALLOWED), offBoardingShown(activity));
        assertEquals("21-09-2021", preferences.getDecommissionDate());

        activity.navigateToMain(false);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aVersionSupportedAheadOnlyRecommendsTheUpdate() {
        // Moves the support end about 400 days ahead: 400 × 24 × 3600 is 34,560,000, which still
        // fits an int, and 1000L turns the product into a long of 34,560,000,000 ms. That state
        // only recommends an update, so the main screen still opens. The finally block restores
        // the shared singleton's value so that later tests see the ended state again.
        VersionService.getInstance().setSupportUntil(new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() + 400 * 24 * 3600 * 1000L)));
        try {
            LoginActivity activity = open();
            activity.findViewById(R.id.login_bt_demo).performClick();
            idle();
            assertEquals(app.getString(R.string.offboarding_state, LoginActivity.STATE_NOT_RECOMMENDED_UPDATE_TODAY), offBoardingShown(activity));
            activity.navigateToMain(false);
            assertTrue(started(activity).contains(MainActivity.class.getName()));
        } finally {
            VersionService.getInstance().setSupportUntil("21-09-2021");
        }
    }

    @Test
    public void refusedSignInsShowTheirAlertAndFreeTheButton() {
        // A wrong password shows its alert and must free the sign-in button and hide the loading
        // bar, so the user can retry on the same screen.
        LoginActivity activity = SignIn.as("driver@example.com", "wrong");
        assertAlert(R.string.login_error_wrong_user_pass);
        View signInButton = activity.findViewById(R.id.login_bt_sign_in);
        assertTrue(signInButton.isClickable());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.login_loading_bar).getVisibility());

        ((TextView) activity.findViewById(R.id.login_edit_username)).setText("nobody@example.com");
        signInButton.performClick();
        idle();
        // An unknown user gets the same alert as a wrong password.
        assertAlert(R.string.login_error_wrong_user_pass);

        ((TextView) activity.findViewById(R.id.login_edit_username)).setText("locked@example.com");
        ((TextView) activity.findViewById(R.id.login_edit_password)).setText("Secret123");
        signInButton.performClick();
        idle();
        // The locked account gets its own lock-out alert.
        assertAlert(R.string.login_error_lockedOut_message);

        ((TextView) activity.findViewById(R.id.login_edit_username)).setText("not-an-email");
        // No idle is needed here: the address check is done locally, so the alert shows straight
        // away, for a malformed address and for an empty one alike.
        signInButton.performClick();
        assertAlert(R.string.error_login_invalid_email_desc);
        ((TextView) activity.findViewById(R.id.login_edit_username)).setText("");
        signInButton.performClick();
        assertAlert(R.string.error_login_invalid_email_desc);
        assertFalse(preferences.isLoggedIn());
    }

    @Test
    public void offlineSignInExplainsTheMissingNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the sign-in fail with the missing-network alert.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SignIn.as("driver@example.com", "Secret123");
        assertAlert(R.string.error_description_network_missing);
    }

    @Test
    public void demoOpensTheMainScreenWithADemoVehicle() {
        LoginActivity activity = open();
        // Demo sign-in goes through the same version check, so off-boarding appears. Demo mode and
        // the demo VIN are stored as well.
        activity.findViewById(R.id.login_bt_demo).performClick();
        idle();
        assertEquals(app.getString(R.string.offboarding_state, LoginActivity.STATE_NOT_ALLOWED), offBoardingShown(activity));
        assertTrue(preferences.isDemoModeActive());
        assertEquals("SAJDEMO0000000000", preferences.getSelectedVehicleVin());
    }

    @Test
    public void forgotPasswordAsksTheServerForAValidAddress() {
        LoginActivity activity = open();
        activity.findViewById(R.id.login_forgot_password).performClick();
        TextView email = (TextView) activity.findViewById(R.id.login_password_email);
        email.setText("no email");
        activity.findViewById(R.id.login_bt_lost_password).performClick();
        // A malformed address is refused locally. A known address shows the success panel echoing
        // the address, and an unknown one shows the wrong-user alert after the reply.
        assertAlert(R.string.error_login_invalid_email_desc);

        email.setText("driver@example.com");
        activity.findViewById(R.id.login_bt_lost_password).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_forgot_container_success).getVisibility());
        assertEquals("driver@example.com", ((TextView) activity.findViewById(R.id.login_email_on_success)).getText().toString());

        email.setText("nobody@example.com");
        activity.findViewById(R.id.login_bt_lost_password).performClick();
        idle();
        assertAlert(R.string.login_error_wrong_user);
        activity.findViewById(R.id.login_bt_back_sign_in).performClick();
    }

    @Test
    public void createAccountOpensTheBrowser() {
        LoginActivity activity = open();
        // Draining first throws away intents started during setup, so the next intent popped is
        // the one the create-account button fires.
        started(activity);
        activity.findViewById(R.id.login_bt_create_account).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://portal.example/portal-owner-web/request-account", browser.getData().toString());
    }

    @Test
    public void aSignedInStartSkipsToTheMainScreen() {
        Vehicle vehicle = new Vehicle();
        vehicle.vin = "SAJAA0000000002";
        preferences.setUserLoginName("driver@example.com");
        preferences.setAccessToken("token");
        // A stored login name, access token and selected vehicle count as signed in. Advancing the
        // looper clock by one second must be enough for the screen to hand over to the main screen
        // and finish.
        preferences.setSelectedVehicle(vehicle);
        LoginActivity activity = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(started(activity).contains(MainActivity.class.getName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLockedOutStartShowsTheSignOutAlert() {
        // An intent built with these flags must open the screen showing the PIN sign-out alert.
        Intent intent = LoginActivity.createIntent(app, false, true);
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        assertAlert(R.string.error_pin_signout);
    }

    @Test
    public void accountsWithoutVehicleOrSubscriptionAreSignedOut() {
        // An account without a vehicle, or with a lapsed subscription, is refused with its own
        // alert, stays signed out and never reaches the main screen.
        SignIn.as("novehicle@example.com", "Secret123");
        assertAlert(R.string.error_vehicle_invalid_message);
        assertFalse(preferences.isLoggedIn());

        LoginActivity activity = SignIn.as("lapsed@example.com", "Secret123");
        assertAlert(R.string.subscription_expired_message);
        assertFalse(preferences.isLoggedIn());
        assertFalse(started(activity).contains(MainActivity.class.getName()));
    }

    @Test
    public void presenterPicksTheAlertForEachError() {
        LoginActivity activity = open();
        // Calls the presenter's error handler directly. Login timeouts map to the network alert
        // and vehicle-list failures to the get-vehicles alert.
        LoginPresenter presenter = (LoginPresenter) activity.getPresenter();
        presenter.handleOperationError(new Operation(Operation.Type.LOGIN), ApiErrorCode.COMMUNICATION_TIMED_OUT);
        assertAlert(R.string.login_error_network);
        presenter.handleOperationError(new Operation(Operation.Type.GET_USER_VEHICLES), ApiErrorCode.UNKNOWN);
        assertAlert(R.string.error_op_get_vehicles);

        // After a reset, the attribute and notification-target failures below must show no alert
        // at all, which the null check confirms.
        ShadowAlertDialog.reset();
        presenter.handleOperationError(new Operation(Operation.Type.GET_VEHICLE_ATTRIBUTES), ApiErrorCode.UNAUTHORIZED);
        presenter.handleOperationError(new Operation(Operation.Type.SET_NOTIFICATION_TARGETS), ApiErrorCode.COMMUNICATION_TIMED_OUT);
        presenter.handleOperationError(new Operation(Operation.Type.GET_VEHICLE_ATTRIBUTES), ApiErrorCode.UNKNOWN);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // An SSL error on sign-in shows its alert and finishes the activity.
        presenter.handleOperationError(new Operation(Operation.Type.LOGIN), ApiErrorCode.SSL_ERROR);
        assertAlert(R.string.error_network_ssl_message);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void targetServerSwitchIsOffAndAChangeIsStored() {
        LoginPresenter presenter = (LoginPresenter) open().getPresenter();
        // Switching the target server is off here. Choosing LOCAL_MOCK clears the update-reminder
        // time and stores the choice under CURRENT_BUILD_TYPE in the "preferences" file.
        assertFalse(presenter.switchTargetServer());

        preferences.setLastRemindedToUpdateApp();
        presenter.onTargetServerChanged(null, ServerEnvironment.LOCAL_MOCK);
        assertTrue(preferences.hasReminderToUpdateAppTimePassed());
        assertEquals("LOCAL_MOCK", app.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("CURRENT_BUILD_TYPE", null));
    }
}
