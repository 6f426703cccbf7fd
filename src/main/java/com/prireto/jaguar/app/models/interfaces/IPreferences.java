/*
 * Declares the app's store of settings and session state as paired getters and setters, grouped by
 * the section comments into device data, user data, environment data, token data, tour mode and
 * renew reminders. Callers read each value back through the getter that names it. Several getters
 * take a default supplied by the caller, such as the URL getters' defaultServer, so the fallback
 * comes from the call site rather than from this contract.
 */
package com.prireto.jaguar.app.models.interfaces;

import android.support.annotation.NonNull;

import com.prireto.jaguar.app.ServerEnvironment;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.UserPreferences;
import com.prireto.jaguar.app.models.Vehicle;

import javax.annotation.Nullable;

public interface IPreferences {

    /**
     * Note panel kinds that each keep their own do-not-remind-me choice; a constant is the key
     * passed to setNotePanelDontRemindMeAgain and isDoNotRemindeMe below.
     */
    enum NotePanelDoNotRemindMe {
        LOGIN, REON, HBLF, RHON, RISM, RDU, RDL, RENEW
    }

    /* Local (device/app specific) data */

    String getDeviceId();

    String getCurrentCountryCode();

    void setCurrentCountryCode(String countryCode);

    String getDatabaseVersion();

    void setDatabaseVersion(String currentVersion);

    /**
     * Answers across operation types at once, while setOperationPerformed and isOperationPerformed
     * further down work on one Operation.Type at a time.
     */
    boolean isAnyOperationPerformed();

    /* User related data */

    boolean isLoggedIn();

    void logout();

    void logoutIf32BitVersion();

    String getUserId();

    void setUserId(String userId);

    /**
     * Marked nullable; getUserLoginNameOrEmpty is the non-null variant for callers that cannot
     * handle null.
     */
    @Nullable
    String getUserLoginName();

    @NonNull
    String getUserLoginNameOrEmpty();

    void setUserLoginName(String userLoginName);

    String getPin();

    void setPin(String pin);

    /**
     * Nullable, unlike the non-null decommission date and debug compatibility state below, so
     * callers must check it before using the version.
     */
    @Nullable
    String getLastActiveVersionOrNull();

    void setLastActiveVersion(@NonNull String version);

    @NonNull
    String getDecommissionDate();

    void setDecommissionDate(@NonNull String decommissionDate);

    @NonNull
    String getDebugVersionCompatibilityState();

    void setDebugVersionCompatibilityState(@NonNull String compatibilityState);

    /**
     * The compatibility methods are interleaved: this getter pairs by name with
     * setCompatibilityState, and getVersionCompatibilityState pairs with
     * setVersionCompatibilityState, with clearCompatibilityState between them.
     */
    String getCompatibilityState();

    void setVersionCompatibilityState(String compatibilityState);

    void clearCompatibilityState();

    String getVersionCompatibilityState();

    void setCompatibilityState(String compatibilityState);

    /**
     * The update-app reminder setters take no argument, so the moment they record is chosen by the
     * implementation and is read back only through the matching has... checks.
     */
    void setUpdateAppLastDismissedDate();

    boolean hasReminderToUpdateAppDismissedToday();

    void clearUpdateAppLastDismissedDate();

    void setLastRemindedToUpdateApp();

    boolean hasReminderToUpdateAppTimePassed();

    void clearLastRemindedToUpdateApp();

    boolean getVersionValidityCheck();

    void setVersionValidityCheck(boolean isValid);

    int numberOfPinTries();

    void setNumberOfPinTries(int numberOfPinTries);

    boolean isTheftAlertActive();

    void setTheftAlertActive(boolean isActive);

    boolean getVHSUpdateRequiredOnLogin();

    void setVHSUpdateRequiredOnLogin(boolean vhsUpdateRequiredOnLogin);

    Vehicle getSelectedVehicle();

    void setSelectedVehicle(Vehicle selectedVehicle);

    String getSelectedVehicleVin();

    int getVehiclesCount();

    void setVehiclesCount(int vehiclesCount);

    String getServiceIDFailedOnAppBackground();

    void setServiceIDFailedOnAppBackground(String serviceID);

    boolean isProviderActive();

    void setProviderStatus(boolean isActive);

    boolean isProviderSharedOnce();

    void setProviderSharedOnce(boolean isShared);

    float getSelectedTargetTemperatureValue();

    float getSelectedTargetTemperatureCelsiusValue();

    int getSelectedTargetTemperatureIndex();

    /**
     * Index and value are set in one call so the stored index and temperature stay in step; the
     * getters above read them back separately, including a Celsius form of the value.
     */
    void setSelectedTemperatureValueAndIndex(int selectedTargetTemperatureIndex,
                                             float selectedTargetTemperatureValue);

    long getRefreshCompletionTime();

    void updateRefreshCompletionTime();

    void clearRefreshCompletionTime();

    /**
     * One flag per Operation.Type; isOperationPerformed reads back the flag for the same type.
     */
    void setOperationPerformed(Operation.Type operationType, boolean operationStatus);

    boolean isOperationPerformed(Operation.Type operationType);

    boolean isDemoModeActive();

    void setDemoModeActive(boolean demoModeActive);

    int getDemoEngineRemainingRuntime();

    void setDemoEngineRemainingRuntime(int demoEngineRemainingRuntime);

    void removeAllOperations();

    String getSelectedDefaultLanguage();

    void setSelectedDefaultLanguage(String selectedDefaultLanguage);

    void setSelectedUnitsOfMeasurement(String unitsOfMeasurement);

    void setSelectedDateFormat(String dateFormat);

    void setAnalyticsEnabled(boolean enabled);

    boolean isAnalyticsEnabled();

    /**
     * Acceptance is kept per terms key with the hash of the accepted terms, so terms with a new
     * hash count as not yet accepted.
     */
    boolean hasAcceptedTermsAndConditions(String termsConditionsKey, String hashKey);

    void setAcceptedTermsAndConditions(String termsConditionsKey, String hashKey);

    /* Environment specific Data */

    boolean isUseCertificatePin(boolean defaultValue);

    boolean isNoSSLVerification(boolean defaultValue);

    ServerEnvironment getTargetServerType();

    void setCurrentTargetServer(ServerEnvironment serverEnvironment);

    String getRequestUrlAddress(String defaultServer);

    String getSelectedCountryCode();

    void setSelectedCountryCode(String countryCode);

    String getSelectedMarket();

    void setSelectedMarket(String market);

    String getOAuthUrlAddress(String defaultServer);

    String getPortalUrlAddress(String defaultServer);

    String getRegisterUrlAddress(String defaultServer);

    String getCreateAccountUrlAddress(String defaultServer);

    String getECommerceUrlAddress(String defaultServer);

    String getAddVehicleUrlAddress(String defaultServer);

    String getMarketsUrlAddress(String defaultServer);

    String getTermsConditionsUrlAddress(String defaultServer);

    String getVersionCompareUrlAddress(String defaultServer);

    boolean getFeuFeatureFlag(boolean defaultValue);

    boolean isShowDoNotRemindMe();

    void setShowDoNotRemindMeInNotePanel(boolean showDoNotRemindMeInNotePanel);

    void setNotePanelDontRemindMeAgain(NotePanelDoNotRemindMe notePanelType);

    boolean isDoNotRemindeMe(NotePanelDoNotRemindMe notePanelType);

    /* Token data */

    String getAccessToken();

    void setAccessToken(String accessToken);

    String getRefreshToken();

    void setRefreshToken(String refreshToken);

    void setAuthorizationToken(String authorizationToken);

    String getAuthorizationToken();

    /**
     * One expiration time goes in, but two come out: an original time and a calculated time, with
     * areTokensExpired giving the yes or no answer.
     */
    void setTokenExpiration(long expirationTime);

    long getTokensOriginalExpirationTime();

    long getTokensCalculatedExpirationTime();

    boolean areTokensExpired();

    /**
     * Takes no time argument; the implementation picks the moment that getTripReceivedTime
     * returns.
     */
    void setTripReceivedTime();

    long getTripReceivedTime();

    void setChargingRateUnit(UserPreferences.ChargingRate chargingRateUnit);

    /* Tour Mode */

    boolean shouldShowTourMode();

    void setTourModeShown();

    /* renew */

    boolean isRenewWasShownToday();

    void saveRenewWasShownNow();

}
