/*
 * Stores app settings, session tokens and selection state in one private SharedPreferences file,
 * and keeps hot values in static in-memory caches. Injection through injectContext, or manualInit
 * when the class is built by hand, opens the file once into a static field shared by every
 * instance and loads date format, units and charging rate into UserPreferences statics; most other
 * methods need that to have run first. Tokens pass through an Encryptor before they are written
 * and are decrypted on read. logout clears caches, the database and most session keys, while a
 * separate group of methods maps endpoint URLs and security flags through an optional server
 * environment override.
 */
package com.prireto.jaguar.app.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.ServerEnvironment;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.ServiceStateCleaner;
import com.prireto.jaguar.utils.AccountUtils;
import com.prireto.jaguar.utils.DatabaseUtils;
import com.prireto.jaguar.utils.DateUtils;
import com.prireto.jaguar.utils.Encryptor;
import com.prireto.jaguar.utils.PreferencesFiles;
import com.persistence.model.ORMQueryFactory;
import com.securepreferences.SecurePreferences;
import com.wirelesscar.service.RemoteServiceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;

import roboguice.inject.ContextSingleton;
import timber.log.Timber;

/**
 * Stores and retrieves the configuration settings for {@link com.prireto.jaguar.app.JLRApplication}.
 */
@ContextSingleton
public class Preferences implements IPreferences {

    /**
     * Keys for entries in the shared file. Those listed in logout are erased when the user signs
     * out; the rest survive it.
     */
    private static final String VHS_UPDATE_ON_LOGIN_KEY = "vhs_update_on_login";
    private static final String TEMPERATURE_INDEX_KEY = "temperature_index";
    private static final String TEMPERATURE_VALUE_KEY = "temperature_value";
    private static final String ANALYTICS_ENABLED_KEY = "KEY_ANALYTICS_ENABLED";

    private static final String UNIT_OF_MEASUREMENT_KEY = "SELECTED_UNIT_OF_MEASUREMENT";

    private static final String CHARGING_RATE_KEY = "SELECTED_CHARGING_RATE";

    private static final String DATE_FORMAT_KEY = "SELECTED_DATE_FORMAT";
    private static final String FAILED_SERVICE_ID_KEY = "FAILED_SERVICE_ID_ON_APP_BACKGROUND";

    /**
     * Key material handed to the Encryptor field below, which the access, authorization and
     * refresh token getters and setters all go through.
     */
    private static final String CRYPTO_KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    private static final String OPERATION_PERFORMED_KEY = "OPERATION_PERFORMED";
    private static final String JOURNEY_LOG_OPERATION_KEY = "JOURNEY_LOG_OPERATION_PERFORMED";
    private static final String SERVICE_MODE_OPERATION_KEY = "SERVICE_MODE_OPERATION_PERFORMED";
    private static final String TRANSPORT_MODE_OPERATION_KEY = "TRANSPORT_MODE_OPERATION_PERFORMED";
    private static final String VERSION_VALIDITY_STATE_KEY = "VERSION_VALIDITY_STATE";

    private static final String SELECTED_MARKET_KEY = "SELECTED_MARKET";
    private static final String VERSION_VALIDITY_CHECK_KEY = "VERSION_VALIDITY_CHECK";

    private static final String SELECTED_COUNTRY_CODE_KEY = "SELCTED_COUNTRY_CODE";
    private static final String SELECTED_DEFAULT_LANGUAGE_KEY = "SELCTED_DEFAULT_LANGUAGE";
    private static final String TERMS_CONDITIONS_ACCEPTED_KEY = "TERMS_CONDITIONS_ACCEPTED";
    private static final String COMPATIBILITY_STATE_KEY = "KEY_COMPATIBILITY_STATE";
    private static final String LAST_REMINDED_AT_KEY = "KEY_LAST_REMINDED_AT";
    private static final String UPDATE_APP_LAST_SHOWN_DATE_KEY = "UPDATE_APP_LAST_SHOWN_DATE";
    /**
     * Minimum whole hours between update-app reminders. hasReminderToUpdateAppTimePassed compares
     * Duration.toHours, which truncates, so 23 hours 59 minutes counts as 23 and is not yet
     * enough.
     */
    private static final int REMINDER_INTERVAL_HOURS = 24;

    private static final String CURRENT_BUILD_TYPE_KEY = "CURRENT_BUILD_TYPE";

    private static final String LAST_RENEW_SHOWN_KEY = "LAST_RENEW_SHOWN";

    private static final String PROVIDER_ACTIVE_KEY = "IS_PROVIDER_ACTIVE";

    /**
     * Static, so every instance shares it. Only the first injectContext call sets it, and it stays
     * null until then, so reading a preference before injection throws a NullPointerException.
     */
    static SharedPreferences sharedPreferences;

    private static final String LAST_ACTIVE_VERSION_KEY = "LAST_ACTIVE_VERSION";

    private static final String DEBUG_COMPATIBILITY_STATE_KEY = "DEBUG_VERSION_COMPATIBILITY_STATE";

    private static final String DECOMMISSION_DATE_KEY = "";

    private static final String PROVIDER_SHARED_ONCE_KEY = "IS_PROVIDER_SHARED_ONCE";
    /**
     * Static caches for the selected vehicle and its VIN. The getters fill them lazily,
     * setSelectedVehicle replaces them and logout nulls them.
     */
    static Vehicle cachedVehicle;
    static String cachedVehicleVin;
    /**
     * Built once per instance from CRYPTO_KEY and used only by decryptToken and encryptToken.
     */
    @NonNull
    final private Encryptor encryptor = new Encryptor(CRYPTO_KEY);
    private static final int MAX_RETRY_COUNT = 10;
    private Context context;
    /**
     * In-memory cache for the PIN.
     **/
    private static String pin;
    /**
     * Environment resolved by getTargetServerType or set by setCurrentTargetServer. Once it is
     * non-null, getTargetServerType returns it without reading the file again.
     */
    private static ServerEnvironment cachedTargetServer;

    /**
     * Hold the three runtime URLs of the LOCAL_MOCK environment. setCurrentTargetServer writes
     * them and getTargetServerType copies them back onto that environment.
     */
    private static final String LOCAL_MOCK_OAUTH_URL_KEY = "LOCAL_MOCK_OauthUrl";
    private static final String LOCAL_MOCK_REGISTER_URL_KEY = "LOCAL_MOCK_RegisterUrl";
    private static final String LOCAL_MOCK_REQUEST_URL_KEY = "LOCAL_MOCK_RequestUrl";

    /**
     * Takes the application context when the application instance exists, but does not open the
     * preferences file; injectContext or manualInit must still run before the file is used.
     */
    public Preferences() {
        JLRApplication application = JLRApplication.getInstance();
        if (application != null) {
            this.context = application.getApplicationContext();
        }
    }

    /**
     * Opens the file only when the static field is still null, so the context of the first caller
     * wins. Later calls skip that step but still refresh the UserPreferences statics below.
     */
    @Inject
    private void injectContext(Context context) {
        if (sharedPreferences == null) {
            this.context = context;
            sharedPreferences = this.context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        }

        // Runs on every injection, even when the file was already open. The current static date
        // format is the fallback when none is stored.
        UserPreferences.selectedDateFormat = sharedPreferences.getString(
            DATE_FORMAT_KEY, UserPreferences.selectedDateFormat);

        // A null string is passed when no unit was saved, which leaves the default choice to
        // UnitHolder.
        UserPreferences.unitHolder =
            new UserPreferences.UnitHolder(sharedPreferences.getString(UNIT_OF_MEASUREMENT_KEY, null));

        // Restores the charging rate from the format string that setChargingRateUnit stored, or
        // passes null when none was stored.
        UserPreferences.chargingRate =
            UserPreferences.ChargingRate.fromString(sharedPreferences.getString(CHARGING_RATE_KEY, null));
    }

    /**
     * Runs the same setup as injection for code that constructs Preferences directly.
     */
    public void manualInit(Context context) {
        injectContext(context);
    }

    /**
     * All terms acceptances live as one JSON map from terms key to hash under a single entry. This
     * reads the whole map, updates one key and writes the whole map back.
     */
    @Override
    public void setAcceptedTermsAndConditions(@NonNull final String termsConditionsKey, @NonNull final String hashKey) {
        Gson gson = new Gson();
        // Gson yields null for the empty default string, which is how the first acceptance reaches
        // the branch that creates a new map.
        ShownTermsAndConditions shownTermsAndConditions = gson.fromJson(sharedPreferences.getString(TERMS_CONDITIONS_ACCEPTED_KEY, ""), ShownTermsAndConditions.class);

        if (shownTermsAndConditions != null && shownTermsAndConditions.getMap().containsKey(termsConditionsKey)) {
            shownTermsAndConditions.getMap().remove(termsConditionsKey);
        } else if (shownTermsAndConditions == null) {
            shownTermsAndConditions = new ShownTermsAndConditions();
        }
        // After this put the key maps to the new hash, whether or not it was in the map before.
        shownTermsAndConditions.getMap().put(termsConditionsKey, hashKey);

        sharedPreferences.edit().putString(TERMS_CONDITIONS_ACCEPTED_KEY, gson.toJson(shownTermsAndConditions)).apply();
    }

    /**
     * True only if the key is in the stored map and its hash equals hashKey. Storing hash A and
     * then asking with hash B gives false, as does an empty store.
     */
    @Override
    public boolean hasAcceptedTermsAndConditions(@NonNull final String termsConditionsKey, @NonNull String hashKey) {
        Gson gson = new Gson();
        ShownTermsAndConditions shownTermsAndConditions = gson.fromJson(sharedPreferences.getString(TERMS_CONDITIONS_ACCEPTED_KEY, ""), ShownTermsAndConditions.class);
        if (shownTermsAndConditions != null && shownTermsAndConditions.getMap().containsKey(termsConditionsKey)) {
            return hashKey.equals(shownTermsAndConditions.getMap().get(termsConditionsKey));
        } else {
            return false;
        }
    }

    @Override
    public boolean areTokensExpired() {
        // The default of 0 means an expiry that was never set, or was removed by logout, counts as
        // expired.
        final long expirationTime = sharedPreferences.getLong(EXPIRATION_TIME_KEY, 0);
        return (System.currentTimeMillis() > expirationTime);
    }

    private static final String EXPIRATION_TIME_KEY = "expiration_time";
    private static final String EXPIRATION_ORIGINAL_TIME_KEY = "expiration_original_time";
    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String AUTH_TOKEN_KEY = "auth_token";
    private static final String REFRESH_TOKEN_KEY = "refresh_token";
    /**
     * Static cache of the decrypted access token. setAccessToken sets it and logout nulls it.
     */
    private static String accessToken = null;

    @Override
    public synchronized String getAccessToken() {
        if (Preferences.accessToken != null) {
            return Preferences.accessToken;
        }
        Preferences.accessToken = decryptToken(sharedPreferences.getString(ACCESS_TOKEN_KEY, null));
        return Preferences.accessToken;
    }

    @Override
    public synchronized void setAccessToken(String accessToken) {
        // Updates the cache first, so a getAccessToken call that follows sees the new plain value
        // without decrypting.
        Preferences.accessToken = accessToken;
        sharedPreferences.edit().putString(ACCESS_TOKEN_KEY, encryptToken(Preferences.accessToken)).apply();
    }

    @Override
    public String getDeviceId() {
        String deviceId = sharedPreferences.getString(DEVICE_ID_KEY, null);
        if (deviceId == null) {
            deviceId = generateDeviceId();
        }
        return deviceId;
    }

    @Override
    @Nullable
    public String getUserLoginName() {
        return sharedPreferences.getString(USER_LOGIN_NAME_KEY, null);
    }

    @Override
    public void setUserLoginName(String loginName) {
        sharedPreferences.edit().putString(USER_LOGIN_NAME_KEY, loginName).apply();
    }

    @Override
    @NonNull
    public String getUserLoginNameOrEmpty() {
        String userLoginNameOrNull = getUserLoginName();
        return userLoginNameOrNull == null ? "" : userLoginNameOrNull;
    }

    @Override
    public String getUserId() {
        return sharedPreferences.getString(USER_ID_KEY, null);
    }

    @Override
    public void setUserId(String userId) {
        sharedPreferences.edit().putString(USER_ID_KEY, userId).apply();
    }

    @Override
    public boolean isLoggedIn() {
        return sharedPreferences.contains(USER_LOGIN_NAME_KEY)
                && sharedPreferences.contains(ACCESS_TOKEN_KEY)
                && sharedPreferences.contains(SELECTED_VEHICLE_KEY);
    }

    @Override
    public void logoutIf32BitVersion() {
        File oldEncryptedPrefsFile = PreferencesFiles.getOld32BitFile(context);
        if (oldEncryptedPrefsFile != null) {
            if (oldEncryptedPrefsFile.exists()) {
                oldEncryptedPrefsFile.delete();
                logout();
            }
        }
    }

    private static final String DEVICE_ID_KEY = "device_id";

    private static final String SELECTED_VEHICLE_KEY = "selected_vehicle";
    private static final String DEMO_MODE_ACTIVE_KEY = "demo_mode_active";
    private static final String THEFT_ALERT_ACTIVE_KEY = "theft_alert_active";
    private static final String COUNTRY_CODE_KEY = "country_code";
    private static final String TOUR_MODE_KEY = "tour_mode";
    /**
     * Name of the private file that injectContext opens.
     */
    private static final String PREFERENCES_FILE_NAME = "preferences";
    private static final String USER_LOGIN_NAME_KEY = "user_login_name";
    private static final String USER_ID_KEY = "user_id";
    private static final String VEHICLE_COUNT_KEY = "vehicle_count";
    private static final String METRIC_KEY = "metric";
    private static final String IMPERIAL_KEY = "imperial";
    private static final String DB_VERSION_KEY = "db_version";
    private static final String LAST_GET_TRIP_KEY = "last_get_trip";
    private static final String REFRESH_COMPLETION_TIME_KEY = "refresh_completion_time";

    @Override
    public void logout() {
        Timber.i("logout");
        DatabaseUtils.clearCache();
        TripGroup.cleanGroupsCache();
        ServiceStateCleaner.clean();
        RemoteServiceManager.getInstance().clearRequests();
        RemoteServiceManager.getInstance().clearListeners();
        RemoteServiceManager.getInstance().reset();
        DatabaseUtils.clearDatabase(JLRApplication.getInstance());
        // Keys not listed here survive logout, for example device id, tour mode, analytics,
        // country code, the don't-remind-me flags and the target server name.
        sharedPreferences.edit()
                .remove(DEMO_MODE_ACTIVE_KEY)
                .remove(THEFT_ALERT_ACTIVE_KEY)
                .remove(SELECTED_VEHICLE_KEY)
                .remove(USER_ID_KEY)
                .remove(USER_LOGIN_NAME_KEY)
                .remove(ACCESS_TOKEN_KEY)
                .remove(AUTH_TOKEN_KEY)
                .remove(EXPIRATION_TIME_KEY)
                .remove(EXPIRATION_ORIGINAL_TIME_KEY)
                .remove(REFRESH_TOKEN_KEY)
                .remove(REFRESH_COMPLETION_TIME_KEY)
                .remove(VHS_UPDATE_ON_LOGIN_KEY)
                .remove(TEMPERATURE_INDEX_KEY)
                .remove(FAILED_SERVICE_ID_KEY)
                .remove(TEMPERATURE_VALUE_KEY)
                .remove(NUMBER_OF_PIN_TRIES_KEY)
                .remove(ENGINE_REMAINING_RUNTIME_KEY)
                .remove(OPERATION_PERFORMED_KEY)
                .remove(JOURNEY_LOG_OPERATION_KEY)
                .remove(SERVICE_MODE_OPERATION_KEY)
                .remove(TRANSPORT_MODE_OPERATION_KEY)
                .remove(VERSION_VALIDITY_STATE_KEY)
                .remove(VERSION_VALIDITY_CHECK_KEY)
                .remove(SELECTED_MARKET_KEY)
                .remove(SELECTED_DEFAULT_LANGUAGE_KEY)
                .remove(SELECTED_COUNTRY_CODE_KEY)
                .remove(LAST_RENEW_SHOWN_KEY)

                .apply();

        // Nulls the static caches after the edit, so the next getters read the file again and find
        // these entries gone.
        cachedVehicle = null;
        cachedVehicleVin = null;
        accessToken = null;
    }

    @Override
    public void setTokenExpiration(long expirationSeconds) {
        long expirationTimeMillis = System.currentTimeMillis() + expirationSeconds * 1000;
        sharedPreferences.edit()
                .putLong(EXPIRATION_TIME_KEY, expirationTimeMillis)
                .putLong(EXPIRATION_ORIGINAL_TIME_KEY, expirationSeconds)
                .apply();
    }

    @Override
    public String getCurrentCountryCode() {
        return sharedPreferences.getString(COUNTRY_CODE_KEY, "");
    }

    @Override
    public void setCurrentCountryCode(String countryCode) {
        sharedPreferences.edit().putString(COUNTRY_CODE_KEY, countryCode).apply();
    }

    @Override
    public synchronized Vehicle getSelectedVehicle() {
        if (cachedVehicle != null) {
            return cachedVehicle;
        } else {
            String selectedVehicleVIN = getSelectedVehicleVin();

            if (selectedVehicleVIN != null) {
                // Queries the ORM by VIN. When several rows match, the first one returned is
                // cached.
                List<Vehicle> vehicles = ORMQueryFactory.from(context, Vehicle.class).where("vin = ?", new String[]{selectedVehicleVIN});
                if (vehicles.size() > 0) {
                    cachedVehicle = vehicles.get(0);
                    Timber.d("Return default first vehicle! " + cachedVehicle);
                    return cachedVehicle;
                } else {
                    Timber.d("Selected Vehicle was not null, but there is no entry in database. Clearing it.");
                }
            }
            // Reached when no VIN is stored or no row matches. Nothing is cached in that case, so
            // the next call queries the database again.
            return null;
        }
    }

    @Override
    public synchronized void setSelectedVehicle(Vehicle vehicle) {
        cachedVehicle = vehicle;

        if (vehicle != null) {
            cachedVehicleVin = vehicle.vin;
            sharedPreferences.edit().putString(SELECTED_VEHICLE_KEY, vehicle.vin).apply();
            return;
        }
        cachedVehicleVin = null;
        sharedPreferences.edit().remove(SELECTED_VEHICLE_KEY).apply();
    }

    @Override
    public synchronized String getSelectedVehicleVin() {
        if (cachedVehicleVin == null) {
            cachedVehicleVin = sharedPreferences.getString(SELECTED_VEHICLE_KEY, null);
        }
        return cachedVehicleVin;
    }

    @Override
    public boolean isDemoModeActive() {
        return sharedPreferences.getBoolean(DEMO_MODE_ACTIVE_KEY, false);
    }

    @Override
    public void setDemoModeActive(boolean active) {
        // Uses commit, which writes synchronously, unlike the apply used by most setters here, so
        // the flag is on disk when this method returns.
        sharedPreferences.edit().putBoolean(DEMO_MODE_ACTIVE_KEY, active).commit();
    }

    @Override
    public boolean isTheftAlertActive() {
        return sharedPreferences.getBoolean(THEFT_ALERT_ACTIVE_KEY, false);
    }

    @Override
    public void setTheftAlertActive(boolean active) {
        // Also uses commit, so the flag is persisted before this method returns.
        sharedPreferences.edit().putBoolean(THEFT_ALERT_ACTIVE_KEY, active).commit();
    }

    @Override
    public String getPin() {
        return pin;
    }

    @Override
    public void setPin(String pin) {
        Preferences.pin = pin;
    }

    @Override
    public boolean shouldShowTourMode() {
        // True by default until setTourModeShown runs. Demo mode hides the tour whatever the
        // stored flag says.
        return sharedPreferences.getBoolean(TOUR_MODE_KEY, true) && !isDemoModeActive();
    }

    @Override
    public void setTourModeShown() {
        sharedPreferences.edit().putBoolean(TOUR_MODE_KEY, false).apply();
    }

    /**
     * Uses commit so the new id is on disk before it is handed out.
     */
    private String generateDeviceId() {
        String deviceId = UUID.randomUUID().toString();
        sharedPreferences.edit().putString(DEVICE_ID_KEY, deviceId).commit();
        Timber.i("Generated new device id: %s", deviceId);
        return deviceId;
    }

    @Override
    public String getAuthorizationToken() {
        return decryptToken(sharedPreferences.getString(AUTH_TOKEN_KEY, null));
    }

    @Override
    public void setAuthorizationToken(String authorizationToken) {
        sharedPreferences.edit().putString(AUTH_TOKEN_KEY, encryptToken(authorizationToken)).apply();
    }

    @Override
    public long getTokensOriginalExpirationTime() {
        return sharedPreferences.getLong(EXPIRATION_ORIGINAL_TIME_KEY, 0);
    }

    /**
     * The absolute deadline in epoch milliseconds that areTokensExpired checks, or 0 if none was
     * set.
     */
    @Override
    public long getTokensCalculatedExpirationTime() {
        return sharedPreferences.getLong(EXPIRATION_TIME_KEY, 0);
    }

    @Override
    public String getDatabaseVersion() {
        return sharedPreferences.getString(DB_VERSION_KEY, null);
    }

    @Override
    public void setDatabaseVersion(String dbVersion) {
        sharedPreferences.edit().putString(DB_VERSION_KEY, dbVersion).apply();
    }

    @Override
    public void setTripReceivedTime() {
        sharedPreferences.edit().putLong(LAST_GET_TRIP_KEY, new Date().getTime()).apply();
    }

    @Override
    public long getTripReceivedTime() {
        return sharedPreferences.getLong(LAST_GET_TRIP_KEY, 0);
    }

    @Override
    public void updateRefreshCompletionTime() {
        sharedPreferences.edit().putLong(REFRESH_COMPLETION_TIME_KEY, new Date().getTime()).apply();
    }

    @Override
    public void clearRefreshCompletionTime() {
        sharedPreferences.edit().remove(REFRESH_COMPLETION_TIME_KEY).apply();
    }

    @Override
    public long getRefreshCompletionTime() {
        return sharedPreferences.getLong(REFRESH_COMPLETION_TIME_KEY, 0);
    }

    @Override
    public String getRefreshToken() {
        return decryptToken(sharedPreferences.getString(REFRESH_TOKEN_KEY, null));
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        sharedPreferences.edit().putString(REFRESH_TOKEN_KEY, encryptToken(refreshToken)).apply();
    }

    /**
     * Prefix joined with a NotePanelDoNotRemindMe constant name, giving one flag key per type.
     */
    private static final String DO_NOT_REMIND_ME_PREFERENCES_KEY = "DO_NOT_REMIND_ME_";
    private static final String SHOW_DO_NOT_REMIND_ME_PREFERENCES_KEY = "SHOW_REMIND_ME";

    @Override
    public void setNotePanelDontRemindMeAgain(IPreferences.NotePanelDoNotRemindMe type) {
        // For a constant named FOO the key becomes DO_NOT_REMIND_ME_FOO. Only a true value is ever
        // written, and logout does not remove it.
        sharedPreferences.edit().putBoolean(DO_NOT_REMIND_ME_PREFERENCES_KEY + type.name(), true).apply();
    }

    @Override
    public boolean isDoNotRemindeMe(IPreferences.NotePanelDoNotRemindMe type) {
        return sharedPreferences.getBoolean(DO_NOT_REMIND_ME_PREFERENCES_KEY + type.name(), false);
    }

    @Override
    public void setShowDoNotRemindMeInNotePanel(boolean show) {
        sharedPreferences.edit().putBoolean(SHOW_DO_NOT_REMIND_ME_PREFERENCES_KEY, show).apply();
    }

    @Override
    public boolean isShowDoNotRemindMe() {
        // Defaults to true until a value is stored.
        return sharedPreferences.getBoolean(SHOW_DO_NOT_REMIND_ME_PREFERENCES_KEY, true);
    }

    private static final String NUMBER_OF_PIN_TRIES_KEY = "NUMBER_OF_PIN_TRIES";
    private static final int DEFAULT_NUMBER_OF_PIN_TRIES = 5;

    @Override
    public int numberOfPinTries() {
        // Returns 5 until a count is stored. logout removes the key, which brings the count back
        // to 5.
        return sharedPreferences.getInt(NUMBER_OF_PIN_TRIES_KEY, DEFAULT_NUMBER_OF_PIN_TRIES);
    }

    @Override
    public void setNumberOfPinTries(int numberOfPinTries) {
        sharedPreferences.edit().putInt(NUMBER_OF_PIN_TRIES_KEY, numberOfPinTries).apply();
    }

    private static final String ENGINE_REMAINING_RUNTIME_KEY = "ENGINE_REMAINING_RUNTIME";
    private static final int ENGINE_DEFAULT_REMAINING_RUNTIME = 30;

    @Override
    public int getDemoEngineRemainingRuntime() {
        // Returns 30 until a value is stored, and again after logout removes the key.
        return sharedPreferences.getInt(ENGINE_REMAINING_RUNTIME_KEY, ENGINE_DEFAULT_REMAINING_RUNTIME);
    }

    @Override
    public void setDemoEngineRemainingRuntime(int remainingEngineRuntime) {
        sharedPreferences.edit().putInt(ENGINE_REMAINING_RUNTIME_KEY, remainingEngineRuntime).apply();
    }

    @Override
    public boolean getVHSUpdateRequiredOnLogin() {
        return sharedPreferences.getBoolean(VHS_UPDATE_ON_LOGIN_KEY, false);
    }

    @Override
    public void setVHSUpdateRequiredOnLogin(boolean vhsUpdateRequiredOnLogin) {
        sharedPreferences.edit().putBoolean(VHS_UPDATE_ON_LOGIN_KEY, vhsUpdateRequiredOnLogin).apply();
    }

    @Override
    public void setSelectedDateFormat(String selectedDateFormat) {
        sharedPreferences.edit().putString(DATE_FORMAT_KEY, selectedDateFormat).apply();
    }

    @Override
    public int getVehiclesCount() {
        return sharedPreferences.getInt(VEHICLE_COUNT_KEY, 0);
    }

    @Override
    public void setVehiclesCount(int vehicleCount) {
        sharedPreferences.edit().putInt(VEHICLE_COUNT_KEY, vehicleCount).apply();
    }

    @Override
    public String getServiceIDFailedOnAppBackground() {
        return sharedPreferences.getString(FAILED_SERVICE_ID_KEY, null);
    }

    @Override
    public void setServiceIDFailedOnAppBackground(String serviceId) {
        sharedPreferences.edit().putString(FAILED_SERVICE_ID_KEY, serviceId).apply();
    }

    @Override
    public void setSelectedUnitsOfMeasurement(String unitOfMeasurement) {
        sharedPreferences.edit().putString(UNIT_OF_MEASUREMENT_KEY, unitOfMeasurement).apply();
    }

    /**
     * Both token helpers pass the stored context to the Encryptor, so they depend on context
     * having been set by the constructor or by injection.
     */
    private String decryptToken(String encryptedToken) {
        return encryptor.decrypt(context, encryptedToken);
    }

    private String encryptToken(String token) {
        return encryptor.encrypt(context, token);
    }

    @Override
    public void setSelectedTemperatureValueAndIndex(int index, float value) {
        sharedPreferences.edit().putInt(TEMPERATURE_INDEX_KEY, index).apply();
        sharedPreferences.edit().putFloat(TEMPERATURE_VALUE_KEY, value).apply();
    }

    @Override
    public int getSelectedTargetTemperatureIndex() {
        // The default index depends on the current unit: 14 when UserPreferences reports F,
        // otherwise 13.
        return sharedPreferences.getInt(TEMPERATURE_INDEX_KEY, UserPreferences.getTemperatureUnitFormat().equals("F") ? 14 : 13);
    }

    @Override
    public float getSelectedTargetTemperatureValue() {
        // The default is 22.5 when the unit is F, otherwise 22.
        return sharedPreferences.getFloat(TEMPERATURE_VALUE_KEY, UserPreferences.getTemperatureUnitFormat().equals("F") ? 22.5f : 22);
    }

    @Override
    public float getSelectedTargetTemperatureCelsiusValue() {
        // Looks up the stored index in the list AccountUtils returns for the false flag, whose
        // entries this method treats as Celsius text. The index must lie within that array.
        int temperatureIndex = getSelectedTargetTemperatureIndex();
        String[] temperatureValues = AccountUtils.getTemperatureValues(false, context);
        String temperatureValue = temperatureValues[temperatureIndex].replaceAll("\u00b0C", "").trim();

        // The HI and LO labels are not numbers, so they are mapped to 28.5 and 15.5 before
        // parsing.
        if ("HI".equals(temperatureValue)) {
            temperatureValue = "28.5";
        } else if ("LO".equals(temperatureValue)) {
            temperatureValue = "15.5";
        }
        // Replaces a decimal comma with a point, because Float.parseFloat accepts only a point.
        return Float.parseFloat(temperatureValue.replaceAll(",", "."));
    }

    @Nullable
    private String operationKeyFor(Operation.Type operation) {
        String key = null;

        switch (operation) {
            case SERVICE_MODE:
                key = SERVICE_MODE_OPERATION_KEY;
                break;
            case JOURNEY_LOG:
                key = JOURNEY_LOG_OPERATION_KEY;
                break;
            case TRANSPORT_MODE:
                key = TRANSPORT_MODE_OPERATION_KEY;
                break;
        }
        return key;
    }

    @Override
    public void removeAllOperations() {
        // Removes the summary flag together with the three flags for each type, in one edit.
        sharedPreferences.edit()
                .remove(OPERATION_PERFORMED_KEY)
                .remove(JOURNEY_LOG_OPERATION_KEY)
                .remove(SERVICE_MODE_OPERATION_KEY)
                .remove(TRANSPORT_MODE_OPERATION_KEY)
                .apply();
    }

    @Override
    public void setOperationPerformed(Operation.Type operation, boolean operationPerformed) {
        String key = operationKeyFor(operation);

        if (key == null) {
            return;
        }

        if (operationPerformed) {
            sharedPreferences.edit().putBoolean(OPERATION_PERFORMED_KEY, true).putBoolean(key, true).apply();
        } else {
            removeAllOperations();
        }
    }

    @Override
    public boolean isOperationPerformed(Operation.Type operation) {
        String key = operationKeyFor(operation);
        return key != null && sharedPreferences.getBoolean(key, false);
    }

    @Override
    public boolean isAnyOperationPerformed() {
        // Reads the summary flag, which stays true from the first operation marked as performed
        // until removeAllOperations or logout.
        return sharedPreferences.getBoolean(OPERATION_PERFORMED_KEY, false);
    }

    @Override
    public String getVersionCompatibilityState() {
        // Defaults to the empty string when nothing is stored; logout removes the key.
        return sharedPreferences.getString(VERSION_VALIDITY_STATE_KEY, "");
    }

    @Override
    public void setVersionCompatibilityState(String state) {
        sharedPreferences.edit().putString(VERSION_VALIDITY_STATE_KEY, state).apply();
    }

    @Override
    public boolean isAnalyticsEnabled() {
        // Enabled by default
        return sharedPreferences.getBoolean(ANALYTICS_ENABLED_KEY, true);
    }

    @Override
    public void setAnalyticsEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean(ANALYTICS_ENABLED_KEY, enabled).apply();
    }

    @Override
    @NonNull
    public String getCompatibilityState() {
        return sharedPreferences.getString(COMPATIBILITY_STATE_KEY, "");
    }

    @Override
    public void setCompatibilityState(final String s) {
        sharedPreferences.edit().putString(COMPATIBILITY_STATE_KEY, s).apply();
    }

    @Override
    public void clearCompatibilityState() {
        // Writes an empty string, which getCompatibilityState returns just as it would for a
        // missing key.
        sharedPreferences.edit().putString(COMPATIBILITY_STATE_KEY, "").apply();
    }

    @Override
    public void setLastRemindedToUpdateApp() {
        // Stores the local time through toString, in ISO form, so hasReminderToUpdateAppTimePassed
        // can read it back with LocalDateTime.parse.
        LocalDateTime now = LocalDateTime.now();
        sharedPreferences.edit().putString(LAST_REMINDED_AT_KEY, now.toString()).apply();
    }

    @Override
    public void setUpdateAppLastDismissedDate() {
        final DateTime now = DateTime.now();
        final Date date = now.toDate();
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        final String dateString = formatter.format(date);
        sharedPreferences.edit().putString(UPDATE_APP_LAST_SHOWN_DATE_KEY, dateString).apply();
    }

    @Override
    public void clearLastRemindedToUpdateApp() {
        // An empty string makes hasReminderToUpdateAppTimePassed report the reminder as due.
        sharedPreferences.edit().putString(LAST_REMINDED_AT_KEY, "").apply();
    }

    @Override
    public void clearUpdateAppLastDismissedDate() {
        // After this the stored day is empty and never equals today's formatted day, so the
        // dismissed-today check returns false.
        sharedPreferences.edit().putString(UPDATE_APP_LAST_SHOWN_DATE_KEY, "").apply();
    }

    /**
     * An empty value, whether never set or cleared, means the reminder is due. Otherwise the
     * result is due when period.toHours() reaches REMINDER_INTERVAL_HOURS (24).
     */
    @Override
    public boolean hasReminderToUpdateAppTimePassed() {
        boolean res;
        String prevTimestampText = sharedPreferences.getString(LAST_REMINDED_AT_KEY, "");
        if (TextUtils.isEmpty(prevTimestampText)) {
            res = true;
        }
        else {
            // Parses the text written by setLastRemindedToUpdateApp; text in any other format
            // makes parse throw.
            LocalDateTime prevTimestamp = LocalDateTime.parse(prevTimestampText);
            LocalDateTime now = LocalDateTime.now();
            Duration period = Duration.between(prevTimestamp, now);
            // For example, a reminder at 10:00 followed by a check at 09:30 the next day gives 23
            // hours, so false; at 10:00 it gives 24, so true.
            res = period.toHours() >= REMINDER_INTERVAL_HOURS;
        }

        return res;
    }

    @Override
    public boolean hasReminderToUpdateAppDismissedToday() {
        // Formats the current moment with the same pattern and compares strings, so the result
        // turns false at local midnight.
        final String lastShownDate = sharedPreferences.getString(UPDATE_APP_LAST_SHOWN_DATE_KEY, "");
        boolean res;
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        if (TextUtils.isEmpty(UPDATE_APP_LAST_SHOWN_DATE_KEY)) {
            res = false;
        } else {
            final String today = formatter.format(DateTime.now().toDate());
            res = today.equals(lastShownDate);
        }

        return res;
    }

    @Override
    public String getSelectedMarket() {
        return sharedPreferences.getString(SELECTED_MARKET_KEY, "");
    }

    @Override
    public void setSelectedMarket(String name) {
        sharedPreferences.edit().putString(SELECTED_MARKET_KEY, name).apply();
    }

    @Override
    public String getSelectedCountryCode() {
        return sharedPreferences.getString(SELECTED_COUNTRY_CODE_KEY, "");
    }

    @Override
    public void setSelectedCountryCode(String countryCode) {
        sharedPreferences.edit().putString(SELECTED_COUNTRY_CODE_KEY, countryCode).apply();
    }

    @Override
    public String getSelectedDefaultLanguage() {
        return sharedPreferences.getString(SELECTED_DEFAULT_LANGUAGE_KEY, "");
    }

    @Override
    public void setSelectedDefaultLanguage(String defaultLanguage) {
        sharedPreferences.edit().putString(SELECTED_DEFAULT_LANGUAGE_KEY, defaultLanguage).apply();
    }

    @Override
    public boolean getVersionValidityCheck() {
        // False until set, and false again after logout removes the key.
        return sharedPreferences.getBoolean(VERSION_VALIDITY_CHECK_KEY, false);
    }

    @Override
    public void setVersionValidityCheck(boolean versionValidityCheck) {
        sharedPreferences.edit().putBoolean(VERSION_VALIDITY_CHECK_KEY, versionValidityCheck).apply();
    }

    private SharedPreferences createSharedPreferences() {
        return new SecurePreferences(JLRApplication.getInstance().getApplicationContext(), (String) null, PREFERENCES_FILE_NAME);
    }

    @Override
    public synchronized ServerEnvironment getTargetServerType() {
        // Returns null unless the build-type constant equals MOCK ignoring case.
        if (!"PRODUnsigned".equalsIgnoreCase("MOCK")) {
            return null;
        }

        if (cachedTargetServer != null) {
            return cachedTargetServer;
        }

        ServerEnvironment serverType = null;
        try {
            // The build-type name gives the starting environment. A name with no matching
            // ServerEnvironment constant is logged and ends in null.
            serverType = ServerEnvironment.valueOf("PRODUnsigned".toUpperCase());
        } catch (IllegalArgumentException e) {
            Timber.d("Unsupported BuildType for Target Switch %s", "PRODUnsigned");
            return null;
        }
        // A name saved by setCurrentTargetServer, when present, replaces the starting environment.
        String storedBuildType = sharedPreferences.getString(CURRENT_BUILD_TYPE_KEY, null);

        if (storedBuildType != null) {
            try {
                serverType = ServerEnvironment.valueOf(storedBuildType.toUpperCase());
            } catch (IllegalArgumentException e) {
                Timber.e("Unsupported BuildType for Target Switch: %s", storedBuildType.toUpperCase());
            }
        }

        // Copies the saved URLs onto the LOCAL_MOCK constant itself, so the changed values are
        // seen by every holder of that constant.
        if (ServerEnvironment.LOCAL_MOCK == serverType) {
            Timber.d("Restore saved local mock urls");
            serverType.setOauthUri(sharedPreferences.getString(LOCAL_MOCK_OAUTH_URL_KEY, ""));
            serverType.setRegisterUri(sharedPreferences.getString(LOCAL_MOCK_REGISTER_URL_KEY, ""));
            serverType.setRequestUri(sharedPreferences.getString(LOCAL_MOCK_REQUEST_URL_KEY, ""));
        }

        // Caching here means later calls skip both valueOf parses and the URL restore.
        cachedTargetServer = serverType;
        return cachedTargetServer;
    }

    @Override
    public void setCurrentTargetServer(ServerEnvironment serverEnvironment) {
        cachedTargetServer = serverEnvironment;
        sharedPreferences.edit().putString(CURRENT_BUILD_TYPE_KEY, serverEnvironment.name()).apply();

        if (serverEnvironment == ServerEnvironment.LOCAL_MOCK) {
            Timber.d("Save local mock urls");
            // The runtime URLs of LOCAL_MOCK are saved so getTargetServerType can restore them
            // after a restart.
            sharedPreferences.edit().putString(LOCAL_MOCK_OAUTH_URL_KEY, serverEnvironment.getOauthUri()).apply();
            sharedPreferences.edit().putString(LOCAL_MOCK_REGISTER_URL_KEY, serverEnvironment.getRegisterUri()).apply();
            sharedPreferences.edit().putString(LOCAL_MOCK_REQUEST_URL_KEY, serverEnvironment.getRequestUri()).apply();
        }
    }

    @Override
    public String getRequestUrlAddress(String originalUrl) {
        ServerEnvironment serverEnvironment = getTargetServerType();

        if (serverEnvironment == null) {
            return originalUrl;
        } else {
            return serverEnvironment == ServerEnvironment.LOCAL_MOCK ? serverEnvironment.getRequestUri() : context.getString(serverEnvironment.getRequestUriRes());
        }
    }

    @Override
    public String getOAuthUrlAddress(String originalUrl) {
        ServerEnvironment serverEnvironment = getTargetServerType();

        if (serverEnvironment == null) {
            return originalUrl;
        } else {
            return serverEnvironment == ServerEnvironment.LOCAL_MOCK ? serverEnvironment.getOauthUri() : context.getString(serverEnvironment.getOauthUriRes());
        }
    }

    @Override
    public String getRegisterUrlAddress(String originalUrl) {
        ServerEnvironment serverEnvironment = getTargetServerType();

        if (serverEnvironment == null) {
            return originalUrl;
        } else {
            return serverEnvironment == ServerEnvironment.LOCAL_MOCK ? serverEnvironment.getRegisterUri() : context.getString(serverEnvironment.getRegisterUriRes());
        }
    }

    @Override
    public String getPortalUrlAddress(String originalUrl) {
        ServerEnvironment serverEnvironment = getTargetServerType();

        if (serverEnvironment == null) {
            return originalUrl;
        } else {
            return context.getString(serverEnvironment.getPortalUriRes());
        }
    }

    @Override
    public String getECommerceUrlAddress(String originalUrl) {
        ServerEnvironment serverEnvironment = getTargetServerType();

        if (serverEnvironment == null) {
            return originalUrl;
        } else {
            return context.getString(serverEnvironment.getEcommerceBaseUrlRes());
        }
    }

    @Override
    public String getMarketsUrlAddress(String originalUrl) {
        ServerEnvironment serverEnvironment = getTargetServerType();

        if (serverEnvironment == null) {
            return originalUrl;
        } else {
            return context.getString(serverEnvironment.getMarketsUriRes());
        }
    }

    @Override
    public String getCreateAccountUrlAddress(String originalUrl) {
        ServerEnvironment serverEnvironment = getTargetServerType();

        if (serverEnvironment == null) {
            return originalUrl;
        } else {
            return context.getString(serverEnvironment.getCreateAccountUrlRes());
        }
    }

    @Override
    public String getAddVehicleUrlAddress(String originalUrl) {
        ServerEnvironment serverEnvironment = getTargetServerType();

        if (serverEnvironment == null) {
            return originalUrl;
        } else {
            return context.getString(serverEnvironment.getAddVehicleUrlRes());
        }
    }

    @Override
    public String getTermsConditionsUrlAddress(String originalUrl) {
        ServerEnvironment serverEnvironment = getTargetServerType();

        if (serverEnvironment == null) {
            return originalUrl;
        } else {
            return context.getString(serverEnvironment.getTermsUrlRes());
        }
    }

    @Override
    public String getVersionCompareUrlAddress(String originalUrl) {
        ServerEnvironment serverEnvironment = getTargetServerType();

        if (serverEnvironment == null) {
            return originalUrl;
        } else {
            return context.getString(serverEnvironment.getAppVersionCompareUrlRes());
        }
    }

    @Override
    public boolean isUseCertificatePin(boolean originalFlag) {
        ServerEnvironment serverEnvironment = getTargetServerType();

        if (serverEnvironment == null) {
            return originalFlag;
        } else {
            return context.getResources().getBoolean(serverEnvironment.getUseCertificatePinRes());
        }
    }

    @Override
    public boolean isNoSSLVerification(boolean originalFlag) {
        ServerEnvironment serverEnvironment = getTargetServerType();

        if (serverEnvironment == null) {
            return originalFlag;
        } else {
            return context.getResources().getBoolean(serverEnvironment.getNoSslVerificationRes());
        }
    }

    @Override
    public boolean getFeuFeatureFlag(boolean originalFlag) {
        ServerEnvironment serverEnvironment = getTargetServerType();

        if (serverEnvironment == null) {
            return originalFlag;
        } else {
            return context.getResources().getBoolean(serverEnvironment.getFeatureFlagRes());
        }
    }

    @Override
    public void setChargingRateUnit(UserPreferences.ChargingRate rateUnit) {
        sharedPreferences.edit().putString(CHARGING_RATE_KEY, rateUnit.getFormat()).apply();
        UserPreferences.chargingRate = rateUnit;
    }

    @Override
    public boolean isRenewWasShownToday() {
        LocalDate todayDate = new LocalDate();

        long lastRenewDateLong = sharedPreferences.getLong(LAST_RENEW_SHOWN_KEY, 0);
        LocalDate lastRenewDate = new LocalDate(new Date(lastRenewDateLong));

        return DateUtils.isSameDay(todayDate.toDate(), lastRenewDate.toDate());
    }

    @Override
    public void saveRenewWasShownNow() {
        // Stores epoch milliseconds, which isRenewWasShownToday reduces to a calendar day.
        sharedPreferences.edit().putLong(LAST_RENEW_SHOWN_KEY, System.currentTimeMillis()).apply();
    }

    @Override
    public void setProviderStatus(boolean status) {
        sharedPreferences.edit().putBoolean(PROVIDER_ACTIVE_KEY, status).apply();
    }

    @Override
    public boolean isProviderActive() {
        // Defaults to true until setProviderStatus stores a value; logout keeps it.
        return sharedPreferences.getBoolean(PROVIDER_ACTIVE_KEY, true);
    }

    @Override
    @Nullable
    public String getLastActiveVersionOrNull() {
        // Null until setLastActiveVersion has run once; logout keeps it.
        return sharedPreferences.getString(LAST_ACTIVE_VERSION_KEY, null);
    }

    @Override
    public void setLastActiveVersion(@NonNull String version) {
        sharedPreferences.edit().putString(LAST_ACTIVE_VERSION_KEY, version).apply();
    }

    @Override
    public void setDebugVersionCompatibilityState(@NonNull final String state) {
        sharedPreferences.edit().putString(DEBUG_COMPATIBILITY_STATE_KEY, state).apply();
    }

    @Override
    @NonNull
    public String getDebugVersionCompatibilityState() {
        // Defaults to the empty string; the value is kept separate from the non-debug
        // compatibility state.
        return sharedPreferences.getString(DEBUG_COMPATIBILITY_STATE_KEY, "");
    }

    @Override
    public void setDecommissionDate(@NonNull final String state) {
        sharedPreferences.edit().putString(DECOMMISSION_DATE_KEY, state).apply();
    }

    @Override
    @NonNull
    public String getDecommissionDate() {
        return sharedPreferences.getString(DECOMMISSION_DATE_KEY, "");
    }

    @Override
    public boolean isProviderSharedOnce() {
        // Defaults to false and is not removed by logout.
        return sharedPreferences.getBoolean(PROVIDER_SHARED_ONCE_KEY, false);
    }

    @Override
    public void setProviderSharedOnce(boolean once) {
        sharedPreferences.edit().putBoolean(PROVIDER_SHARED_ONCE_KEY, once).apply();
    }
}
