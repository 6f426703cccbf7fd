package com.prireto.jaguar.app.presenters;

import android.content.Context;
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
import com.prireto.jaguar.utils.DatabaseUtils;
import com.prireto.jaguar.utils.NetworkUtils;
import com.wirelesscar.service.RemoteServiceException;
import com.wirelesscar.service.RemoteServiceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import roboguice.inject.ContextSingleton;
import timber.log.Timber;

/**
 * Sends the user's and the vehicles' requests to the remote services, keeps what they answer in
 * the preferences and the database, and reports each operation to the started presenters. In demo
 * mode no server is asked: the demo user gets one demo vehicle.
 */
@ContextSingleton
public class VehicleController {

    static final String DEMO_USER = "demo";
    static final String DEMO_VIN = "SAJDEMO0000000000";

    @Inject
    IPreferences preferences;

    @Inject
    Context context;

    private final Set<BasePresenter<?>> listeners = new LinkedHashSet<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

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
                preferences.setAccessToken(tokens.getString("access_token"));
                preferences.setRefreshToken(tokens.getString("refresh_token"));
                preferences.setAuthorizationToken(tokens.getString("authorization_token"));
                preferences.setTokenExpiration(tokens.getLong("expires_in"));
                preferences.setUserLoginName(email);
            }

            @Override
            void demo() {
                preferences.setAccessToken(DEMO_USER);
                preferences.setUserLoginName(DEMO_USER);
            }

            @Override
            void next() {
                findUser(email);
            }
        });
    }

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
                store(vins);
            }
        });
    }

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
                ORMQueryFactory.from(context, SubscriptionPackage.class).delete("vin = ?", new String[]{vehicle.vin});
                for (int i = 0; i < packages.length(); i++) {
                    JSONObject json = packages.getJSONObject(i);
                    SubscriptionPackage subscription = new SubscriptionPackage();
                    subscription.vin = vehicle.vin;
                    subscription.name = json.getString("packageCode");
                    subscription.expiryDate = json.getString("expirationDate");
                    JSONArray services = json.getJSONArray("services");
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
                    call.onError(ApiErrorCode.NETWORK_ERROR.name());
                }
            });
        } else {
            RemoteServiceManager.getInstance().send(call, call);
        }
    }

    /**
     * One request: what it asks the remote services, what it stores of the answer, what it does
     * in demo mode, and what follows it.
     */
    private abstract class Call<T> implements RemoteServiceManager.Request<T>, RemoteServiceManager.Callback<T> {

        final Operation operation;

        Call(Operation operation) {
            this.operation = operation;
        }

        void store(T result) throws JSONException, IOException {
        }

        void demo() {
        }

        void next() {
        }

        @Override
        public void onSuccess(T result) {
            try {
                store(result);
            } catch (JSONException | IOException e) {
                Timber.e(e, "Unable to store the answer to %s", operation);
                onError(ApiErrorCode.UNKNOWN.name());
                return;
            }
            succeeded();
        }

        void succeeded() {
            for (BasePresenter<?> listener : new ArrayList<>(listeners)) {
                listener.handleOperation(operation);
            }
            next();
        }

        @Override
        public void onError(String errorCode) {
            ApiErrorCode code;
            try {
                code = ApiErrorCode.valueOf(errorCode);
            } catch (IllegalArgumentException e) {
                code = ApiErrorCode.UNKNOWN;
            }
            for (BasePresenter<?> listener : new ArrayList<>(listeners)) {
                listener.handleOperationError(operation, code);
            }
        }
    }
}
