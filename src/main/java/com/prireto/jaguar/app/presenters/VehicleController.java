/*
 * Each public request method builds an anonymous Call that serves as both the request and its
 * callback, and hands it to send. send answers in demo mode or when offline, and otherwise passes
 * the Call to the remote service manager. A successful answer runs store, then notifies the
 * listeners, then runs next; a failure runs failed, then notifies the listeners. login chains
 * findUser through next. The calls share the last status, the pending command, the updating flag
 * and the flow flags. The cleaner registered in attach resets that state on sign-out.
 */
package com.prireto.jaguar.app.presenters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.persistence.model.ORMQueryFactory;
import com.prireto.jaguar.api.ApiErrorCode;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.SubscribedPackage;
import com.prireto.jaguar.app.models.SubscriptionPackage;
import com.prireto.jaguar.app.models.AvailableService;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.ServiceStateCleaner;
import com.prireto.jaguar.app.views.LoginActivity;
import com.prireto.jaguar.app.views.interfaces.SecurityView;
import com.prireto.jaguar.utils.DatabaseUtils;
import com.prireto.jaguar.utils.NetworkUtils;
import com.wirelesscar.service.RemoteServiceException;
import com.wirelesscar.service.RemoteServiceManager;
import com.wirelesscar.tf2.app.viewmodel.VehicleCapabilities;
import com.wirelesscar.tf2.app.viewmodel.VehicleCommandStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;
import roboguice.inject.ContextSingleton;
import timber.log.Timber;

/**
 * Sends the user's and the vehicles' requests to the remote services, keeps what they answer in
 * the preferences and the database, and reports each operation to the started presenters. The
 * selected vehicle's status and capabilities are posted on the EventBus; its remote commands ask
 * the attached security view for the PIN. In demo mode no server is asked: the demo user gets one
 * demo vehicle.
 */
@ContextSingleton
public class VehicleController extends Controller<SecurityView> {

    /**
     * A right PIN resets the stored tries to this value, and each FORBIDDEN answer lowers them by
     * one. Starting from 5, the fifth wrong PIN in a row reaches 0 and signs the user out.
     */
    static final int MAX_PIN_TRIES = 5;

    /**
     * In demo mode this value serves as the access token, the login name and the user id.
     */
    static final String DEMO_USER = "demo";
    /**
     * The only VIN stored for the demo user.
     */
    static final String DEMO_VIN = "SAJDEMO0000000000";

    /**
     * Holds the tokens, the user id, the selected vehicle, the PIN tries and the demo flag. Each
     * run reads the token when it executes, so findUser sees the token that login has just stored.
     */
    @Inject
    IPreferences preferences;

    /**
     * Used for the database queries and to start the login screen after the last wrong PIN.
     */
    @Inject
    Context context;

    /**
     * Presenters are kept in the order they were added, and duplicates are ignored. Each loop
     * iterates over a copy, so a presenter may remove itself while it is being notified.
     */
    private final Set<BasePresenter<?>> listeners = new LinkedHashSet<>();
    /**
     * Demo and offline outcomes are posted here, so like server answers they arrive later on the
     * main thread and not inside the caller.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    /**
     * Set just before the status request; store, demo and failed each clear it.
     */
    private boolean updating;
    /**
     * The base for the transitional states, re-posted on failure or cancel. It is null before the
     * first load and after sign-out.
     */
    private VehicleCommandStatus status;
    /**
     * Only sendCommand sets it; it is cleared by the answer or by cancelOperation.
     */
    private Call<?> pendingCommand;
    private boolean statusMessageShown;
    /**
     * The three flow flags are consumed by the next stored status and then cleared, so each one
     * starts its flow at most once.
     */
    private boolean remoteClimateFlow;
    private boolean resetAlarmFlow;
    private boolean remoteSeatFoldFlow;

    /** On sign-out: the command in progress is dropped and the last status forgotten. */
    private final Runnable cleaner = new Runnable() {
        @Override
        public void run() {
            // cancelOperation re-posts the status while it still exists; only after that is the
            // status forgotten.
            cancelOperation();
            status = null;
        }
    };

    @Override
    public void attach(SecurityView view) {
        super.attach(view);
        // register ignores a cleaner that is already registered, so a second attach adds no second
        // run.
        ServiceStateCleaner.register(cleaner);
    }

    @Override
    public void detach() {
        // The cleaner is unregistered first, so a sign-out during detach no longer touches this
        // controller.
        ServiceStateCleaner.unregister(cleaner);
        super.detach();
    }

    public IPreferences getPreferences() {
        return preferences;
    }

    public void setRemoteClimateFlow(boolean remoteClimateFlow) {
        this.remoteClimateFlow = remoteClimateFlow;
    }

    public void setResetAlarmFlow(boolean resetAlarmFlow) {
        this.resetAlarmFlow = resetAlarmFlow;
    }

    public void setRemoteSeatFoldFlow(boolean remoteSeatFoldFlow) {
        this.remoteSeatFoldFlow = remoteSeatFoldFlow;
    }

    /**
     * While a status message is shown, a failed command adds no other.
     */
    public void setStatusMessageShown(boolean statusMessageShown) {
        this.statusMessageShown = statusMessageShown;
    }

    /**
     * True while the selected vehicle's status is being loaded.
     */
    public boolean isUpdating() {
        return updating;
    }

    /**
     * Loads the selected vehicle's status; false, and nothing asked, when offline or while a
     * load runs.
     */
    public boolean requestRefresh(Context context) {
        // The updating check keeps a second pull from starting a second load while one is running.
        if (updating || !NetworkUtils.isNetworkAvailable()) {
            return false;
        }
        reloadStatus();
        return true;
    }

    /**
     * Posts the selected vehicle's capabilities, then loads its status and posts it. The first
     * status starts the flow the security screen was opened for.
     */
    public void reloadStatus() {
        final Vehicle vehicle = preferences.getSelectedVehicle();
        // With no selected vehicle, nothing is posted and updating keeps its value.
        if (vehicle == null) {
            return;
        }
        // Capabilities come from the rows that requestVehicleAttributes stored, and are posted
        // before the network request. Only the first row is used.
        List<VehicleAttributes> attributes = DatabaseUtils.find(ORMQueryFactory.from(context, VehicleAttributes.class), "vin = ?", new String[]{vehicle.vin});
        if (attributes != null && !attributes.isEmpty()) {
            EventBus.getDefault().post(new VehicleCapabilities(attributes.get(0)));
        }
        updating = true;
        send(new Call<JSONObject>(new Operation(Operation.Type.GET_VEHICLE_STATUS).setParameter(Operation.Parameter.VEHICLE, vehicle)) {
            @Override
            public JSONObject run(RemoteServiceManager cloud) throws RemoteServiceException, JSONException {
                return cloud.getVehicleStatus(preferences.getAccessToken(), vehicle.vin);
            }

            @Override
            void store(JSONObject state) {
                // The order matters: the flag is cleared and the status replaced and posted before
                // startFlows, so the flows act on the new status.
                updating = false;
                preferences.updateRefreshCompletionTime();
                status = new VehicleCommandStatus(state);
                post(status);
                startFlows();
            }

            @Override
            void demo() {
                updating = false;
            }

            @Override
            void failed(ApiErrorCode code) {
                updating = false;
            }
        });
    }

    /**
     * Without a view, the flags are still cleared, so a pending flow is dropped. Climate and seat
     * fold only show the note; the alarm reset opens the PIN dialog.
     */
    private void startFlows() {
        if (getView() != null) {
            if (remoteClimateFlow || remoteSeatFoldFlow) {
                getView().showDeferredNote();
            }
            if (resetAlarmFlow) {
                resetAlarm();
            }
        }
        remoteClimateFlow = false;
        remoteSeatFoldFlow = false;
        resetAlarmFlow = false;
    }

    /**
     * Asks the security view for the PIN to unlock a locked vehicle, else to lock it.
     */
    public void toggleLock() {
        // With no known status, a lock is requested.
        getView().showRemoteCommandDialog(status != null && status.isLocked() ? Operation.Type.REMOTE_UNLOCK : Operation.Type.REMOTE_LOCK);
    }

    /**
     * Asks the security view for the PIN to turn the alarm off.
     */
    public void resetAlarm() {
        getView().showRemoteCommandDialog(Operation.Type.ALARM_OFF);
    }

    /**
     * Sends the command with the PIN: the vehicle shows the command in progress, then its new
     * state. A wrong PIN costs a try, and the last try signs the user out; a right one restores
     * the tries.
     */
    public void sendCommand(final Operation.Type type, final String pin) {
        final Vehicle vehicle = preferences.getSelectedVehicle();
        // Any type other than lock or unlock gets the alarm command.
        final String command = type == Operation.Type.REMOTE_LOCK ? "RDL" : type == Operation.Type.REMOTE_UNLOCK ? "RDU" : "ALOFF";
        // Cleared so that this command's failure can show its error.
        statusMessageShown = false;
        if (status != null) {
            // The transitional state is shown before the request, and only when a status is known.
            // For example, REMOTE_UNLOCK posts the lock value UNLOCKING.
            post(type == Operation.Type.ALARM_OFF ? status.with("alarm", "RESETTING")
                    : status.with("lock", type == Operation.Type.REMOTE_LOCK ? "LOCKING" : "UNLOCKING"));
        }
        // Stored before send, so cancelOperation can flag the Call while its answer is
        // outstanding.
        pendingCommand = new Call<JSONObject>(new Operation(type).setParameter(Operation.Parameter.VEHICLE, vehicle)) {
            @Override
            public JSONObject run(RemoteServiceManager cloud) throws RemoteServiceException, JSONException {
                return cloud.sendCommand(preferences.getAccessToken(), vehicle.vin, command, pin);
            }

            @Override
            void store(JSONObject state) {
                pendingCommand = null;
                preferences.setNumberOfPinTries(MAX_PIN_TRIES);
                status = new VehicleCommandStatus(state);
                post(status);
            }

            @Override
            void failed(ApiErrorCode code) {
                pendingCommand = null;
                // Only FORBIDDEN costs a try; other errors leave the count as it is.
                if (code == ApiErrorCode.FORBIDDEN) {
                    preferences.setNumberOfPinTries(preferences.numberOfPinTries() - 1);
                    if (preferences.numberOfPinTries() <= 0) {
                        // The login screen starts as a new task and clears the back stack. The
                        // return skips the status re-post, but onError still notifies the
                        // listeners after failed returns.
                        preferences.logout();
                        context.startActivity(LoginActivity.createIntent(context, false, true)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        return;
                    }
                }
                if (status != null) {
                    // Re-posting the status replaces the transitional state. The error is added
                    // unless a status message is already shown.
                    post(statusMessageShown ? status : status.withCommandError(code));
                }
            }
        };
        send(pendingCommand);
    }

    /**
     * Drops the command in progress: its answer is ignored and the last known state shown again.
     */
    public void cancelOperation() {
        // Without a pending command this does nothing. The cancelled flag makes onSuccess and
        // onError return at once, so store, failed and handleOperation never run for it.
        if (pendingCommand != null) {
            pendingCommand.cancelled = true;
            for (BasePresenter<?> listener : new ArrayList<>(listeners)) {
                // Listeners get onOperationCancelled in place of a success or error report.
                listener.onOperationCancelled(pendingCommand.operation);
            }
            pendingCommand = null;
            if (status != null) {
                post(status);
            }
        }
    }

    /**
     * Every status, real or transitional, goes through the default EventBus.
     */
    private void post(VehicleCommandStatus newStatus) {
        EventBus.getDefault().post(newStatus);
    }

    /**
     * Registered presenters hear every operation's success, error or cancel.
     */
    public void addListener(BasePresenter<?> listener) {
        listeners.add(listener);
    }

    public void removeListener(BasePresenter<?> listener) {
        listeners.remove(listener);
    }

    /**
     * LOGIN stores the tokens, their expiry and the login name; FIND_USER_BY_LOGIN_NAME follows
     * and stores the user id.
     */
    public void login(final String email, final String password) {
        send(new Call<JSONObject>(new Operation(Operation.Type.LOGIN)) {
            @Override
            public JSONObject run(RemoteServiceManager cloud) throws RemoteServiceException, JSONException {
                return cloud.login(email, password);
            }

            @Override
            void store(JSONObject tokens) throws JSONException {
                // A missing key throws a JSONException. onSuccess then reports UNKNOWN and skips
                // next, so findUser is never asked.
                preferences.setAccessToken(tokens.getString("access_token"));
                preferences.setRefreshToken(tokens.getString("refresh_token"));
                preferences.setAuthorizationToken(tokens.getString("authorization_token"));
                preferences.setTokenExpiration(tokens.getLong("expires_in"));
                // The email becomes the login name that findUser looks up.
                preferences.setUserLoginName(email);
            }

            @Override
            void demo() {
                preferences.setAccessToken(DEMO_USER);
                preferences.setUserLoginName(DEMO_USER);
            }

            @Override
            void next() {
                // next runs after store and the listeners, so findUser's run already has the new
                // access token.
                findUser(email);
            }
        });
    }

    /**
     * Listeners see FIND_USER_BY_LOGIN_NAME as a separate operation after LOGIN.
     */
    private void findUser(final String loginName) {
        send(new Call<String>(new Operation(Operation.Type.FIND_USER_BY_LOGIN_NAME)) {
            @Override
            public String run(RemoteServiceManager cloud) throws RemoteServiceException, JSONException {
                return cloud.findUserId(preferences.getAccessToken(), loginName);
            }

            @Override
            void store(String userId) {
                preferences.setUserId(userId);
            }

            @Override
            void demo() {
                preferences.setUserId(DEMO_USER);
            }
        });
    }

    /**
     * Replaces the stored vehicles of the user with those the server lists.
     */
    public void requestUserVehicles() {
        send(new Call<List<String>>(new Operation(Operation.Type.GET_USER_VEHICLES)) {
            @Override
            public List<String> run(RemoteServiceManager cloud) throws RemoteServiceException, JSONException {
                return cloud.getVehicles(preferences.getAccessToken(), preferences.getUserId());
            }

            @Override
            void store(List<String> vins) {
                String userId = preferences.getUserId();
                // Every stored vehicle of the user is deleted first. An empty answer leaves none
                // and sets the count to 0.
                ORMQueryFactory.from(context, Vehicle.class).delete("userId = ?", new String[]{userId});
                for (String vin : vins) {
                    Vehicle vehicle = new Vehicle();
                    vehicle.vin = vin;
                    vehicle.userId = userId;
                    vehicle.setContext(context);
                    vehicle.save();
                }
                preferences.setVehiclesCount(vins.size());
            }

            @Override
            void demo() {
                List<String> vins = new ArrayList<>();
                vins.add(DEMO_VIN);
                // In demo mode store runs with one VIN, under the user id held in the preferences.
                store(vins);
            }
        });
    }

    /**
     * Nothing of the answer is stored; the listeners learn only that GET_MARKETS_LIST succeeded.
     */
    public void requestMarketsList() {
        send(new Call<JSONArray>(new Operation(Operation.Type.GET_MARKETS_LIST)) {
            @Override
            public JSONArray run(RemoteServiceManager cloud) throws JSONException {
                return cloud.getMarkets();
            }
        });
    }

    /**
     * Replaces the stored attributes of the vehicle.
     */
    public void requestVehicleAttributes(final Vehicle vehicle) {
        send(new Call<JSONObject>(new Operation(Operation.Type.GET_VEHICLE_ATTRIBUTES).setParameter(Operation.Parameter.VEHICLE, vehicle)) {
            @Override
            public JSONObject run(RemoteServiceManager cloud) throws RemoteServiceException, JSONException {
                return cloud.getVehicleAttributes(preferences.getAccessToken(), vehicle.vin);
            }

            @Override
            void store(JSONObject attributes) throws IOException {
                // The answer is parsed before the old row is deleted, so a parse failure keeps the
                // stored attributes and reports UNKNOWN.
                VehicleAttributes stored = DatabaseUtils.getObjectMapper().readValue(attributes.toString(), VehicleAttributes.class);
                ORMQueryFactory.from(context, VehicleAttributes.class).delete("vin = ?", new String[]{vehicle.vin});
                stored.setContext(context);
                stored.save();
            }
        });
    }

    /**
     * The subscribed packages of every vehicle of the user.
     */
    public void requestSubscribedVehicles() {
        List<Vehicle> vehicles = DatabaseUtils.find(ORMQueryFactory.from(context, Vehicle.class), "userId = ?", new String[]{preferences.getUserId()});
        // A null result counts as no vehicles. With none, no request is made and the listeners are
        // still told of success.
        requestSubscribedPackages(new Operation(Operation.Type.GET_VEHICLE_SUBSCRIBED_PACKAGES), vehicles == null ? new ArrayList<Vehicle>() : vehicles);
    }

    /**
     * The subscribed packages of the selected vehicle; the operation carries the vehicle.
     */
    public void requestSubscribedPackages() {
        Vehicle selected = preferences.getSelectedVehicle();
        List<Vehicle> vehicles = new ArrayList<>();
        vehicles.add(selected);
        requestSubscribedPackages(new Operation(Operation.Type.GET_VEHICLE_SUBSCRIBED_PACKAGES).setParameter(Operation.Parameter.VEHICLE, selected), vehicles);
    }

    /**
     * run asks once per vehicle, in list order. store relies on that order: packages.get(v)
     * belongs to vehicles.get(v).
     */
    private void requestSubscribedPackages(Operation operation, final List<Vehicle> vehicles) {
        send(new Call<List<JSONArray>>(operation) {
            @Override
            public List<JSONArray> run(RemoteServiceManager cloud) throws RemoteServiceException, JSONException {
                List<JSONArray> packages = new ArrayList<>();
                for (Vehicle vehicle : vehicles) {
                    packages.add(cloud.getSubscriptions(preferences.getAccessToken(), vehicle.vin));
                }
                return packages;
            }

            @Override
            void store(List<JSONArray> packages) throws IOException {
                for (int v = 0; v < vehicles.size(); v++) {
                    // Each vehicle's rows are deleted before its array is parsed. A parse failure
                    // at the second vehicle leaves the first already replaced and the second with
                    // no rows, then reports UNKNOWN.
                    ORMQueryFactory.from(context, SubscribedPackage.class).delete("vin = ?", new String[]{vehicles.get(v).vin});
                    for (SubscribedPackage subscribed : DatabaseUtils.getObjectMapper().readValue(packages.get(v).toString(), SubscribedPackage[].class)) {
                        subscribed.setContext(context);
                        subscribed.save();
                    }
                }
            }
        });
    }

    /**
     * Replaces the stored subscriptions of the vehicle; the operation carries the vehicle.
     */
    public void requestVehicleSubscriptions(final Vehicle vehicle) {
        send(new Call<JSONArray>(new Operation(Operation.Type.GET_VEHICLE_SUBSCRIPTIONS).setParameter(Operation.Parameter.VEHICLE, vehicle)) {
            @Override
            public JSONArray run(RemoteServiceManager cloud) throws RemoteServiceException, JSONException {
                return cloud.getSubscriptions(preferences.getAccessToken(), vehicle.vin);
            }

            @Override
            void store(JSONArray packages) throws JSONException {
                // Old rows are deleted first. A missing key then throws after the packages before
                // it have been saved, and the call reports UNKNOWN.
                ORMQueryFactory.from(context, SubscriptionPackage.class).delete("vin = ?", new String[]{vehicle.vin});
                for (int i = 0; i < packages.length(); i++) {
                    JSONObject json = packages.getJSONObject(i);
                    SubscriptionPackage subscription = new SubscriptionPackage();
                    subscription.vin = vehicle.vin;
                    subscription.name = json.getString("packageCode");
                    subscription.expiryDate = json.getString("expirationDate");
                    JSONArray services = json.getJSONArray("services");
                    // The array has one entry per listed service, and each entry is marked enabled
                    // with the string "true".
                    subscription.services = new AvailableService[services.length()];
                    for (int s = 0; s < services.length(); s++) {
                        subscription.services[s] = new AvailableService();
                        subscription.services[s].serviceType = services.getString(s);
                        subscription.services[s].serviceEnabled = "true";
                    }
                    subscription.setContext(context);
                    subscription.save();
                }
            }
        });
    }

    /**
     * Asks the server to mail a password reset; the operation carries the email.
     */
    public void requestPasswordReset(final String email) {
        send(new Call<Void>(new Operation(Operation.Type.LOST_PASSWORD).setParameter(Operation.Parameter.EMAIL, email)) {
            @Override
            public Void run(RemoteServiceManager cloud) throws RemoteServiceException, JSONException {
                // Success carries no data; the listeners learn it from the operation, which
                // carries the email.
                cloud.resetPassword(email);
                return null;
            }
        });
    }

    /**
     * Demo mode answers at once, no network fails with NETWORK_ERROR, anything else goes to the
     * remote services; every outcome arrives on the main thread.
     */
    private <T> void send(final Call<T> call) {
        // Demo is checked before the network, so demo mode works offline. That path calls demo and
        // then succeeded and skips store, so a Call without a demo override just reports success.
        if (preferences.isDemoModeActive()) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    call.demo();
                    call.succeeded();
                }
            });
        } else if (!NetworkUtils.isNetworkAvailable()) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    // The offline path goes through onError, so failed, the listeners and the
                    // cancelled check all apply.
                    call.onError(ApiErrorCode.NETWORK_ERROR.name());
                }
            });
        } else {
            // The same Call serves as the request and the callback.
            RemoteServiceManager.getInstance().send(call, call);
        }
    }

    /**
     * One request: what it asks the remote services, what it stores of the answer, what it does
     * in demo mode, and what follows it.
     */
    private abstract class Call<T> implements RemoteServiceManager.Request<T>, RemoteServiceManager.Callback<T> {

        /**
         * Handed to the listeners, so they can tell which request ended.
         */
        final Operation operation;
        /**
         * Set only by cancelOperation.
         */
        boolean cancelled;

        Call(Operation operation) {
            this.operation = operation;
        }

        /**
         * The hooks do nothing by default; each Call overrides only what it needs.
         */
        void store(T result) throws JSONException, IOException {
        }

        void demo() {
        }

        void next() {
        }

        void failed(ApiErrorCode code) {
        }

        @Override
        public void onSuccess(T result) {
            if (cancelled) {
                return;
            }
            try {
                store(result);
            } catch (JSONException | IOException e) {
                Timber.e(e, "Unable to store the answer to %s", operation);
                onError(ApiErrorCode.UNKNOWN.name());
                return;
            }
            succeeded();
        }

        /**
         * The demo path calls this directly. The listeners are notified before next, so they see
         * LOGIN before FIND_USER_BY_LOGIN_NAME starts.
         */
        void succeeded() {
            for (BasePresenter<?> listener : new ArrayList<>(listeners)) {
                listener.handleOperation(operation);
            }
            next();
        }

        @Override
        public void onError(String errorCode) {
            if (cancelled) {
                return;
            }
            ApiErrorCode code;
            try {
                // An unknown name falls back to UNKNOWN; NETWORK_ERROR, sent by name from send,
                // maps back to its constant.
                code = ApiErrorCode.valueOf(errorCode);
            } catch (IllegalArgumentException e) {
                code = ApiErrorCode.UNKNOWN;
            }
            // failed runs before the listeners, so state such as updating or the status is settled
            // before presenters react.
            failed(code);
            for (BasePresenter<?> listener : new ArrayList<>(listeners)) {
                listener.handleOperationError(operation, code);
            }
        }
    }
}
