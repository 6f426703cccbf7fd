// Stand-in for the remote-service cloud (accounts, users, vehicles, markets, subscriptions,
// password reset, vehicle status and remote commands), which can't be had here. Its accounts and
// vehicles come from accounts.json beside this file and live in memory; it checks passwords and
// PINs, answers each request from that state, and a command changes the vehicle's state. Requests
// are answered on the main thread, as a network client delivers them.
package com.wirelesscar.service;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class RemoteServiceManager {

    public interface Request<T> {
        T run(RemoteServiceManager cloud) throws RemoteServiceException, JSONException;
    }

    public interface Callback<T> {
        void onSuccess(T result);

        void onError(String errorCode);
    }

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static RemoteServiceManager instance;

    private final JSONObject data;
    /** Requests sent and not yet answered. */
    private final List<Runnable> requests = new ArrayList<>();
    /** The signed-in account; null while signed out. */
    private JSONObject session;
    private String accessToken;

    private RemoteServiceManager() {
        data = readData("accounts.json");
    }

    /**
     * A stand-in's data file beside this class.
     */
    static JSONObject readData(String name) {
        try (InputStream in = RemoteServiceManager.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(name + " can't be read", e);
        }
    }

    public static synchronized RemoteServiceManager getInstance() {
        if (instance == null) {
            instance = new RemoteServiceManager();
        }
        return instance;
    }

    /**
     * Runs the request against the cloud's state and answers the callback on the main thread.
     */
    public synchronized <T> void send(final Request<T> request, final Callback<T> callback) {
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                synchronized (RemoteServiceManager.this) {
                    if (!requests.remove(this)) {
                        return;
                    }
                }
                T result;
                try {
                    result = request.run(RemoteServiceManager.this);
                } catch (RemoteServiceException e) {
                    callback.onError(e.getCode());
                    return;
                } catch (JSONException e) {
                    callback.onError(e.getMessage());
                    return;
                }
                callback.onSuccess(result);
            }
        };
        requests.add(answer);
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Drops the requests not yet answered: their callbacks are never called.
     */
    public synchronized void clearRequests() {
        requests.clear();
    }

    /**
     * No one listens to the vehicles' side here, so there is nothing to drop.
     */
    public synchronized void clearListeners() {
    }

    /**
     * Ends the session: the next request has to sign in again.
     */
    public synchronized void reset() {
        session = null;
        accessToken = null;
    }

    /**
     * Signs in: the tokens and their lifetime in seconds.
     */
    public synchronized JSONObject login(String email, String password) throws RemoteServiceException, JSONException {
        JSONObject account = account(email);
        if (account == null || !account.getString("password").equals(password)) {
            throw new RemoteServiceException(RemoteServiceException.FORBIDDEN, "Wrong user name or password");
        }
        if (account.optBoolean("locked")) {
            throw new RemoteServiceException(RemoteServiceException.LOCKED, "Account locked");
        }
        session = account;
        accessToken = UUID.randomUUID().toString();
        return new JSONObject()
                .put("access_token", accessToken)
                .put("refresh_token", UUID.randomUUID().toString())
                .put("authorization_token", UUID.randomUUID().toString())
                .put("expires_in", 3600);
    }

    public synchronized String findUserId(String token, String loginName) throws RemoteServiceException, JSONException {
        JSONObject account = signedIn(token);
        if (!account.getString("email").equalsIgnoreCase(loginName)) {
            throw new RemoteServiceException(RemoteServiceException.FORBIDDEN, "Not this user");
        }
        return account.getString("userId");
    }

    public synchronized List<String> getVehicles(String token, String userId) throws RemoteServiceException, JSONException {
        JSONObject account = signedIn(token);
        if (!account.getString("userId").equals(userId)) {
            throw new RemoteServiceException(RemoteServiceException.FORBIDDEN, "Not this user");
        }
        List<String> vins = new ArrayList<>();
        JSONArray vehicles = account.getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            vins.add(vehicles.getJSONObject(i).getString("vin"));
        }
        return vins;
    }

    public synchronized JSONArray getMarkets() throws JSONException {
        return data.getJSONArray("markets");
    }

    public synchronized JSONObject getVehicleAttributes(String token, String vin) throws RemoteServiceException, JSONException {
        return new JSONObject(vehicle(token, vin).getJSONObject("attributes").toString()).put("vin", vin);
    }

    /**
     * The vehicle's packages: code, expiry date ("2017-05-01T00:00:00+0000") and service types.
     */
    public synchronized JSONArray getSubscriptions(String token, String vin) throws RemoteServiceException, JSONException {
        JSONArray packages = vehicle(token, vin).getJSONArray("subscriptions");
        JSONArray result = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        for (int i = 0; i < packages.length(); i++) {
            JSONObject p = packages.getJSONObject(i);
            Date expiry = new Date(System.currentTimeMillis() + p.getInt("expiresInDays") * DAY);
            result.put(new JSONObject().put("vin", vin).put("packageCode", p.getString("packageCode"))
                    .put("expirationDate", format.format(expiry)).put("services", p.getJSONArray("services")));
        }
        return result;
    }

    /**
     * The vehicle's state as it reports it now: lock (LOCKED, UNLOCKED), alarm (ACTIVE, OFF),
     * online, asleep, serviceMode, engineRunning, climate (OFF, STARTING, ON, STOPPING) and
     * lastUpdated in milliseconds.
     */
    public synchronized JSONObject getVehicleStatus(String token, String vin) throws RemoteServiceException, JSONException {
        return new JSONObject(vehicle(token, vin).getJSONObject("state").toString()).put("lastUpdated", System.currentTimeMillis());
    }

    /**
     * Runs a remote command on the vehicle once the account's PIN is checked: RDL locks, RDU
     * unlocks, ALOFF turns the alarm off. An offline, sleeping or serviced vehicle refuses it.
     */
    public synchronized JSONObject sendCommand(String token, String vin, String command, String pin) throws RemoteServiceException, JSONException {
        JSONObject vehicle = vehicle(token, vin);
        if (!session.getString("pin").equals(pin)) {
            throw new RemoteServiceException(RemoteServiceException.FORBIDDEN, "Wrong PIN");
        }
        JSONObject state = vehicle.getJSONObject("state");
        if (!state.getBoolean("online") || state.getBoolean("asleep") || state.getBoolean("serviceMode")) {
            throw new RemoteServiceException(RemoteServiceException.CONDITIONS_NOT_CORRECT, "The vehicle can't take commands now");
        }
        if ("RDL".equals(command) || "RDU".equals(command)) {
            state.put("lock", "RDL".equals(command) ? "LOCKED" : "UNLOCKED");
        } else if ("ALOFF".equals(command)) {
            state.put("alarm", "OFF");
        } else {
            throw new RemoteServiceException(RemoteServiceException.CONDITIONS_NOT_CORRECT, "Unknown command " + command);
        }
        return getVehicleStatus(token, vin);
    }

    /**
     * True while remote climate runs on a vehicle of the signed-in account.
     */
    public synchronized boolean isRemoteClimateActive() {
        try {
            JSONArray vehicles = session == null ? new JSONArray() : session.getJSONArray("vehicles");
            for (int i = 0; i < vehicles.length(); i++) {
                if ("ON".equals(vehicles.getJSONObject(i).getJSONObject("state").getString("climate"))) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Sends a password reset mail to a known account.
     */
    public synchronized void resetPassword(String email) throws RemoteServiceException, JSONException {
        if (account(email) == null) {
            throw new RemoteServiceException(RemoteServiceException.FORBIDDEN, "Unknown user");
        }
    }

    private JSONObject account(String email) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("email").equalsIgnoreCase(email)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject signedIn(String token) throws RemoteServiceException {
        if (session == null || accessToken == null || !accessToken.equals(token)) {
            throw new RemoteServiceException(RemoteServiceException.UNAUTHORIZED, "Not signed in");
        }
        return session;
    }

    private JSONObject vehicle(String token, String vin) throws RemoteServiceException, JSONException {
        JSONArray vehicles = signedIn(token).getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            if (vehicles.getJSONObject(i).getString("vin").equals(vin)) {
                return vehicles.getJSONObject(i);
            }
        }
        throw new RemoteServiceException(RemoteServiceException.FORBIDDEN, "Not the user's vehicle");
    }
}
