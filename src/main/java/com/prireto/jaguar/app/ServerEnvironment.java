/*
 * Holds the selectable target servers, here the single constant LOCAL_MOCK. Its request, OAuth and
 * register addresses start empty and are set at run time through the setters. Because an enum
 * constant exists once per process, every reader sees the last value set. The resource getters
 * return the same string and bool resource ids whichever constant they are called on, so the
 * per-target settings come from resources, not from the constant.
 */
package com.prireto.jaguar.app;

import com.jaguar.incontrolremote.R;

/**
 * The servers a target switch can point the app at. Only build types that allow the switch use
 * it; LOCAL_MOCK takes its request, OAuth and register addresses at run time.
 */
public enum ServerEnvironment {
    LOCAL_MOCK(R.string.target_local_mock);

    private final int nameResId;
    /**
     * Empty until setOauthUri runs; the same default holds for the register and request addresses
     * below.
     */
    private String oauthUri = "";
    private String registerUri = "";
    private String requestUri = "";

    ServerEnvironment(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public String getOauthUri() {
        return oauthUri;
    }

    public void setOauthUri(String oauthUri) {
        this.oauthUri = oauthUri;
    }

    public String getRegisterUri() {
        return registerUri;
    }

    public void setRegisterUri(String registerUri) {
        this.registerUri = registerUri;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public void setRequestUri(String requestUri) {
        this.requestUri = requestUri;
    }

    /**
     * The same id for every constant; the value itself comes from the app's resources.
     */
    public int getRequestUriRes() {
        return R.string.target_request_url;
    }

    public int getOauthUriRes() {
        return R.string.target_oauth_url;
    }

    public int getRegisterUriRes() {
        return R.string.target_register_url;
    }

    public int getPortalUriRes() {
        return R.string.target_portal_url;
    }

    public int getEcommerceBaseUrlRes() {
        return R.string.target_ecommerce_url;
    }

    public int getMarketsUriRes() {
        return R.string.target_markets_url;
    }

    public int getCreateAccountUrlRes() {
        return R.string.target_create_account_url;
    }

    public int getAddVehicleUrlRes() {
        return R.string.target_add_vehicle_url;
    }

    public int getTermsUrlRes() {
        return R.string.target_terms_url;
    }

    public int getAppVersionCompareUrlRes() {
        return R.string.target_version_compare_url;
    }

    public int getUseCertificatePinRes() {
        return R.bool.target_use_certificate_pin;
    }

    public int getNoSslVerificationRes() {
        return R.bool.target_no_ssl_verification;
    }

    public int getFeatureFlagRes() {
        return R.bool.target_feu_feature_flag;
    }
}
