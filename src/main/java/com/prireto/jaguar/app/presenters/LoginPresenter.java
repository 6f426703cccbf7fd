/*
 * Drives the login screen: on start it fills a country-to-locale map and either shows the
 * logged-in state or resets to a fresh login form. Login, password-reset and demo requests go
 * through the inherited vehicleController, and each finished operation comes back through
 * handleOperation, which starts the next request. User lookup leads to the vehicle list, the
 * vehicle list to the markets list, and the markets list to attribute loading and vehicle
 * selection. Subscription results then decide between opening the main screen and showing an
 * alert. The haveStarted flag, shared by the synchronized subscription handler and
 * launchMainApplicationActivity, lets the main screen open and this activity finish at most once
 * per presenter.
 */
package com.prireto.jaguar.app.presenters;

import android.support.annotation.Nullable;
import android.util.Patterns;

import com.google.inject.Inject;
import com.persistence.model.ORMQueryFactory;
import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.api.ApiErrorCode;
import com.prireto.jaguar.app.ServerEnvironment;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.LoginActivity;
import com.prireto.jaguar.app.views.interfaces.LoginView;
import com.prireto.jaguar.utils.AccountUtils;
import com.prireto.jaguar.utils.DatabaseUtils;
import com.prireto.jaguar.utils.NetworkUtils;
import com.wirelesscar.tf2.app.events.VehicleSelectedEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.Observes;
import de.greenrobot.event.EventBus;
import timber.log.Timber;

public class LoginPresenter extends BasePresenter<LoginView> {
    @Inject
    IPreferences preferences;

    @Inject
    JLRAnalytics analytics;

    /**
     * Set by launchMainApplicationActivity once it has navigated; after that,
     * onVehicleSubscriptionsReceived returns early for every further subscription result.
     */
    boolean haveStarted = false;

    /**
     * Parallel to localeCodes: index i of one pairs with index i of the other, for example "BEL"
     * with "nl_BE"; both arrays hold 16 entries.
     */
    private String[] countryCodes = {"GBR", "USA", "FRA", "DEU", "ITA", "ESP", "RUS", "BEL", "NLD", "LUX", "PRT", "AUT", "CAN", "CHE", "CZE", "ZAF"};
    private String[] localeCodes = {"en_GB", "en_US", "fr_FR", "de_DE", "it_IT", "es_ES", "ru_RU", "nl_BE", "nl_NL", "fr_LU", "pt_PT", "de_AT", "en_CA", "fr_CH", "cz_CZ", "en_ZA"};
    private HashMap<String, String> countryLocaleMap = new HashMap<String, String>();

    public void start() {
        // The loop count comes from the length of the market_selection_format_values resource
        // array, not from countryCodes, so that resource decides how many pairs are put in the
        // map.
        for (int i = 0; i < getActivity().getResources().getStringArray(R.array.market_selection_format_values).length; i++) {
            countryLocaleMap.put(countryCodes[i], localeCodes[i]);
        }

        if (preferences.isLoggedIn()) {
            getView().showLoginState(true, true);

        } else if (!preferences.isLoggedIn()) {
            // Not logged in: record the login screen view and clear any stored session through
            // logout before the form is shown.
            analytics.trackScreen(JLRAnalytics.Screen.LOGIN);

            preferences.logout();
            // Animation defaults to true when the launching intent lacks the extra; the
            // locked-account alert appears only when the caller set EXTRA_SHOW_LOCKED_ACCOUNT to
            // true.
            boolean animate = getActivity().getIntent().getBooleanExtra("com.prireto.jaguar.EXTRA_ANIMATE", true);
            boolean showLockedAccountAlert = getActivity().getIntent().getBooleanExtra(LoginActivity.EXTRA_SHOW_LOCKED_ACCOUNT, false);
            getView().showLoginState(animate, false);
            if(showLockedAccountAlert) {
                getView().showAlert(getActivity().getString(R.string.error_pin_signout_title), getActivity().getString(R.string.error_pin_signout));
            }
        }
    }

    @Override
    public void handleOperationError(Operation operation, ApiErrorCode errorCode) {
        // The base handler runs first; the branches below only pick what this screen shows.
        super.handleOperationError(operation, errorCode);

        boolean showRetry = true;
        String title = null;
        String msg = null;


        if (Operation.Type.GET_MARKETS_LIST.equals(operation.getType())) {
            Timber.d("Unable to load markets list! Ignore.");
            //Just ignore this error and continue as if it succeeded
            this.handleOperation(operation);

        } else if (errorCode == ApiErrorCode.COMMUNICATION_TIMED_OUT && operation.any(Operation.Type.SET_NOTIFICATION_TARGETS)) {
            // A timed-out notification-target update is only logged; the user sees no alert.
            Timber.e("Don't show error message. But unable to unregister PUSH op:" +
                            operation + " error:" + errorCode
            );

        } else if (errorCode != ApiErrorCode.UNAUTHORIZED ||
                operation.any(Operation.Type.LOGIN,
                        Operation.Type.FIND_USER_BY_LOGIN_NAME,
                        Operation.Type.REGISTER_MOBILE)) {



            // Reached for any error except UNAUTHORIZED, and for any error on LOGIN,
            // FIND_USER_BY_LOGIN_NAME or REGISTER_MOBILE. Branches are tested in order, so a
            // NETWORK_ERROR while a network is available skips the first branch and lands on the
            // later NETWORK_ERROR one. An operation-type branch applies only when no error-code
            // branch above it matched: a LOCKED error on a LOGIN operation gets the locked-out
            // message, not the wrong-password one.
            if (errorCode == ApiErrorCode.NETWORK_ERROR && !NetworkUtils.isNetworkAvailable()) {
                msg = getActivity().getString(R.string.error_description_network_missing);
                title = getActivity().getString(R.string.error_title_connection_missing);
                showRetry = false;

            } else if (errorCode == ApiErrorCode.COMMUNICATION_TIMED_OUT) {
                msg = getActivity().getString(R.string.login_error_network);
                title = getActivity().getString(R.string.error_title_network_poor);
                showRetry = false;

            } else if (errorCode == ApiErrorCode.SSL_ERROR && preferences.isUseCertificatePin(true)) {
                // Only this branch leaves showRetry at true, so the alert offers a retry; an
                // SSL_ERROR while isUseCertificatePin(true) is false falls through to the later
                // branches.
                msg = getActivity().getString(R.string.error_network_ssl_message);
                title = getActivity().getString(R.string.error_title_network_missing);

            } else if (errorCode == ApiErrorCode.NETWORK_ERROR) {
                msg = getActivity().getString(R.string.login_error_network);
                title = getActivity().getString(R.string.error_title_network_missing);
                showRetry = false;

            } else if (operation.is(Operation.Type.LOST_PASSWORD)) {
                msg = getActivity().getString(R.string.login_error_wrong_user);
                // An empty title rather than null, so the alert below is still shown for a failed
                // password reset.
                title = "";
                showRetry = false;

            } else if (operation.is(Operation.Type.GET_USER_VEHICLES) ||
                    operation.is(Operation.Type.GET_VEHICLE_SUBSCRIPTIONS)) {
                msg = getActivity().getString(R.string.error_op_get_vehicles);
                title = getActivity().getString(R.string.error_title_get_vehicles);
                showRetry = false;

            } else if(errorCode == ApiErrorCode.LOCKED) {
                msg = getActivity().getString(R.string.login_error_lockedOut_message);
                title = getActivity().getString(R.string.login_error_lockedOut_title);
                showRetry = false;

            } else if (operation.is(Operation.Type.LOGIN) || errorCode == ApiErrorCode.FORBIDDEN) {
                msg = getActivity().getString(R.string.login_error_wrong_user_pass);
                title = getActivity().getString(R.string.error_title_signin);
                showRetry = false;
            }

            //show the alert msg
            if (title != null) {
                // The title stays null when no branch matched, for example an SSL_ERROR with
                // pinning off on an unlisted operation type. In that case neither hideLoading nor
                // the alert is called here.
                getView().hideLoading();
                getView().showAlertBox(title, msg, showRetry);
            }
        }
    }

    @Override
    public void onStartEvent(@Observes OnStartEvent event) {
        super.onStartEvent(event);
    }


    @Override
    public void onStopEvent(@Observes OnStopEvent event) {
        super.onStopEvent(event);
    }

    @Override
    public void handleOperation(Operation operation) {
        super.handleOperation(operation);

        // Each case starts the next step of the login chain: FIND_USER_BY_LOGIN_NAME requests
        // vehicles, GET_USER_VEHICLES requests markets, and GET_MARKETS_LIST loads attributes and
        // selects a vehicle. Types without a case, including LOGIN itself, get only the base
        // handling.
        switch (operation.getType()) {
            case LOST_PASSWORD:
                // The address the reset was requested for is read back from the operation and
                // handed to the view's confirmation.
                String email = (String) operation.getParameter(Operation.Parameter.EMAIL);
                showPasswordResetSent(email);
                break;

            case FIND_USER_BY_LOGIN_NAME:
                vehicleController.requestUserVehicles();
                break;

            case GET_VEHICLE_SUBSCRIPTIONS:
            case GET_VEHICLE_SUBSCRIBED_PACKAGES:
                onVehicleSubscriptionsReceived(operation);
                break;

            case GET_USER_VEHICLES:
                vehicleController.requestMarketsList();
                break;

            case GET_MARKETS_LIST:
                loadAttributes();
                break;
        }
    }


    private void loadAttributes() {
        List<Vehicle> vehicles = getUserVehicles();

        try {
            // If the query returned null, the enhanced for throws a NullPointerException that the
            // catch absorbs. Either way the finally block moves on to vehicle selection.
            for (Vehicle vehicle : vehicles) {
                //load the attributes for all Vehicles
                if (isActive()) {
                    vehicleController.requestVehicleAttributes(vehicle);
                    Timber.d("Attributes for " + vehicle + " were requested");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            //anyway go to the next step
            onUserVehiclesReceived();
        }

    }

    /**
     * called after the markets list is received and vehicle attributes are requested
     */
    private synchronized void onUserVehiclesReceived() {
        // A stored selection is kept. Otherwise the first stored vehicle is used: with no
        // selection and a query result of [A, B], A becomes selected.
        Vehicle selectedVehicle = preferences.getSelectedVehicle();
        List<Vehicle> vehicles;

        Timber.d("onUserVehiclesReceived selectedVehicle:" + selectedVehicle);

        if (selectedVehicle == null) {
            vehicles = getUserVehicles();
            if (vehicles != null && !vehicles.isEmpty()) {
                selectedVehicle = vehicles.get(0);
                Timber.d("Set first vehicle as selected " + selectedVehicle);
            }
        }

        if (selectedVehicle != null) {
            preferences.setSelectedVehicle(selectedVehicle);
            // Listeners learn of the selection before the follow-up requests go out. The
            // subscription result later returns through handleOperation to
            // onVehicleSubscriptionsReceived.
            EventBus.getDefault().post(new VehicleSelectedEvent(selectedVehicle, null));
            vehicleController.requestSubscribedVehicles();
            //get all attributes for the selected vehicle
            vehicleController.requestVehicleAttributes(selectedVehicle);
            vehicleController.requestSubscribedPackages();
            vehicleController.requestVehicleSubscriptions(selectedVehicle);
        } else {
            //no vehicles were found at this time
            showNoVehiclesAlert();
        }
    }

    @Nullable
    private List<Vehicle> getUserVehicles() {
        // Queries the local Vehicle table for rows whose userId equals the stored user id; callers
        // check for null or an empty list.
        return DatabaseUtils.find(ORMQueryFactory.from(getActivity(), Vehicle.class), "userId = ?", new String[] {preferences.getUserId()});
    }

    private void showNoVehiclesAlert() {
        Timber.d("showNoVehiclesAlert");
        // Logging out first means a later start shows the fresh login form rather than the
        // logged-in state.
        preferences.logout();
        getView().hideLoading();//the loading bar goes before the alert
        getView().showAlert(getActivity().getString(R.string.error_vehicle_invalid_title), getActivity().getString(R.string.error_vehicle_invalid_message));
    }

    private synchronized void onVehicleSubscriptionsReceived(Operation operation) {
        // Runs for every subscription or subscribed-package result and decides, once enough is
        // known, whether to open the main screen, switch vehicles or alert.
        Vehicle selectedVehicle = preferences.getSelectedVehicle();
        Vehicle vehicle = null;

        List<Vehicle> vehicles = getUserVehicles();
        try {
            // A failed read of the vehicle parameter leaves vehicle null, which skips the
            // subscription checks below and makes this call a no-op.
            vehicle = (Vehicle) operation.getParameter(Operation.Parameter.VEHICLE);
        } catch (Exception e) {
            //ignore
        }

        Timber.d("onVehicleSubscriptionsReceived haveStarted=" + haveStarted + " vehicle=" + vehicle);

        if (haveStarted) {
            Timber.d("Already started with active vehicle, ignore other!");

            return;

        }

        // With no selected vehicle nothing happens here; the loading state is left as is.
        if (selectedVehicle == null) {
            Timber.d("selectedVehicle = null");

        } else if (preferences.isDemoModeActive()) {
            Timber.d("Do not check Subscriptions it is Demo-mode");
            launchMainApplicationActivity();

        } else if (vehicles != null && vehicle != null) {
            // The selected vehicle lacks an active subscription, so the first stored vehicle that
            // has one becomes the new selection and its data is requested. Its own subscription
            // result later comes back through this method.
            if (!AccountUtils.hasActiveSubscription(selectedVehicle.vin)) {
                Timber.d("Selected vehicle dont have active subscriptions selectedVehicle.vin="
                        + selectedVehicle.vin);

                for (Vehicle vh : vehicles) {
                    if (AccountUtils.hasActiveSubscription(vh.vin)) {
                        //found the first vehicle with at least one subscription that is still active
                        preferences.setSelectedVehicle(vh);
                        EventBus.getDefault().post(new VehicleSelectedEvent(vh, null));
                        vehicleController.requestSubscribedVehicles();
                        vehicleController.requestVehicleAttributes(vh);
                        vehicleController.requestVehicleSubscriptions(vh);
                        Timber.d("select " + vh.vin);
                        return;

                    }
                }

                //decide only once the operation's vehicle is the last one in the list
                if (vehicles.get(vehicles.size() - 1).vin.equals(vehicle.vin)) {
                    Timber.d("This is last vehicle in the list show alert or login");
                    // Example: vehicles [A, B, C] and none active. Results whose operation vehicle
                    // is A or B end here silently; only C's result, matching the last vin, reaches
                    // a decision. The active check is repeated, and otherwise the stored country
                    // code picks logout, alert, or the no-vehicles alert.
                    if (AccountUtils.hasActiveSubscription(selectedVehicle.vin)) {
                        launchMainApplicationActivity();

                    } else if (AccountUtils.shouldLogoutWithoutSubscription(selectedVehicle.vin, preferences.getSelectedCountryCode())) {
                        showNoActiveSubscriptionsLogout(selectedVehicle.vin);

                    } else if (AccountUtils.shouldAlertWithoutSubscription(selectedVehicle.vin, preferences.getSelectedCountryCode())) {
                        showNoActiveSubscriptionsAlert(selectedVehicle.vin);

                    } else {
                        showNoVehiclesAlert();
                    }
                }

            } else {
                Timber.d("Selected vehicle have active subscriptions open main screen");
                launchMainApplicationActivity();
            }

        }
    }

    /**
     * Both this method and showNoActiveSubscriptionsAlert clear the session. They differ only in
     * the flag passed to showSubscriptionExpiredAlert: true here, false there.
     */
    private void showNoActiveSubscriptionsLogout(String vin) {
        Timber.d("No active subscriptions for any user's vehicle");
        getView().hideLoading();//the loading bar goes before the alert
        preferences.logout();
        getView().showSubscriptionExpiredAlert(true, vin);
    }

    private void showNoActiveSubscriptionsAlert(String vin) {
        Timber.d("No active subscriptions for any user's vehicle");
        getView().hideLoading();//the loading bar goes before the alert
        preferences.logout();
        getView().showSubscriptionExpiredAlert(false, vin);
    }

    /**
     * after we fetched the vehicles and the properties
     */
    private synchronized void launchMainApplicationActivity() {
        // Synchronized and guarded by haveStarted, so concurrent subscription results cannot
        // navigate twice.
        Timber.d("launchMainApplicationActivity haveStarted:" + haveStarted);

        if (!haveStarted) {
            haveStarted = true;

            boolean shouldStartTour = preferences.shouldShowTourMode();
            // Navigation is started before finish, so the login activity closes only after the
            // main screen has been requested.
            getView().navigateToMain(shouldStartTour);

            //now we can finish Activity all information is already fetched
            getActivity().finish();
        }
    }


    public void onLostPasswordSubmitted(String email) {
        // An invalid address shows the invalid-email alert and sends no reset request.
        if (isValidEmail(email)) {
            vehicleController.requestPasswordReset(email);
        } else {
            getView().showAlert(
                    getActivity().getString(R.string.error_login_invalid_email_title),
                    getActivity().getString(R.string.error_login_invalid_email_desc)
            );
        }
    }

    private void showPasswordResetSent(String email) {
        getView().showForgotSuccess(email);
    }


    private boolean isValidEmail(String email) {
        // Null or empty input returns false without running the platform email pattern.
        if (email != null && email.length() != 0) {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }

        return false;
    }


    public void login(String email, String password) {
        // The literal "demo" skips address validation so loginAsDemo can reuse this path.
        if (!isValidEmail(email) && !email.equals("demo")) {
            getView().showAlert(
                    getActivity().getString(R.string.error_login_invalid_email_title),
                    getActivity().getString(R.string.error_login_invalid_email_desc)
            );

        } else {
            // The view receives the current demo flag before the request. The loading indicator
            // and the login call happen only when a controller is present.
            getView().setDemoMode(preferences.isDemoModeActive());
            if(vehicleController != null){
            	getView().showLoading();
            	vehicleController.login(email, password);
            }
        }
    }

    public void loginAsDemo() {
        // The demo flag is set before login, so setDemoMode sees true and the later subscription
        // handling skips its checks.
        preferences.setDemoModeActive(true);
        login("demo", "demo");
    }

    /**
     * Left empty; this presenter drives its flow from handleOperation and handleOperationError.
     */
    @Override
    public void onOperationSuccess(Operation operation) {
    }

    @Override
    public void onOperationCancelled(Operation operation) {
    }

    @Override
    public void onOperationProgress(Operation operation, String message) {
    }

    // region Analytic tracking

    public void onForgotPasswordClicked() {
        // Only records the screen view; the forgot-password form itself is handled by the view.
        analytics.trackScreen(JLRAnalytics.Screen.FORGOT_PASSWORD);
    }

    public void onRemindMeLaterClicked() {
        analytics.trackAction(JLRAnalytics.Action.REMIND_ME_LATER);
    }

    //endregion

    public void onTargetServerChanged(ServerEnvironment from, ServerEnvironment to) {

        // The new target is stored, and then the cached update-reminder and dismissal dates are
        // cleared so they do not carry over to the new server.
        preferences.setCurrentTargetServer(to);

        /// clear the cached results
        preferences.clearLastRemindedToUpdateApp();
        preferences.clearUpdateAppLastDismissedDate();
    }

    public boolean switchTargetServer() {

        ServerEnvironment current = preferences.getTargetServerType();

        // A null environment means switching is not allowed; the method returns false and no
        // dialog is shown.
        if (current == null) { // allow targets selection only in specific build types
            Timber.d("Unsupported Build Type for Target Switch: %s", "PRODUnsigned");
            return false;

        }

        // The dialog offers every ServerEnvironment value and receives the current one; the choice
        // is expected to come back through onTargetServerChanged.
        getView().showSelectTargetDialog(
                getActivity().getString(R.string.target_switch_select_title),
                Arrays.asList(ServerEnvironment.values()), current
        );

        return true;

    }
}
