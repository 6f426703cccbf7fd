package com.prireto.jaguar.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.views.LoginActivity;
import com.prireto.jaguar.network.retrofit.DecommissionDateRequest;
import com.prireto.jaguar.network.retrofit.DecommissionDateResponse;
import com.wirelesscar.service.VersionService;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

/**
 * The app version check. As an activity resumes, and at most once a reminder period, it asks the
 * version service until when this version is supported and stores the compatibility state. It
 * keeps the outcome that the screens read: whether the app may be used, and whether the
 * off-boarding screen is to be shown.
 */
public final class VersionCheckLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public static boolean canUseApp = true;
    public static boolean offBoardingVisible = false;

    private final IPreferences preferences;

    public VersionCheckLifecycleCallbacks(IPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (preferences.hasReminderToUpdateAppTimePassed()) {
            final Gson gson = new Gson();
            String body = DecommissionDateRequest.typeAdapter(gson).toJson(DecommissionDateRequest.create());
            VersionService.getInstance().send(body, new VersionService.Callback() {
                @Override
                public void onSuccess(String answer) {
                    try {
                        store(DecommissionDateResponse.typeAdapter(gson).fromJson(answer).supportuntil());
                    } catch (IOException | ParseException e) {
                        Timber.e(e, "Unreadable version check answer");
                    }
                }

                @Override
                public void onError(String error) {
                    Timber.e("Version check failed: %s", error);
                }
            });
        }
        followStoredState();
    }

    /**
     * No date: this version has no end. A date that has passed ends its use.
     */
    private void store(String supportUntil) throws ParseException {
        String state = LoginActivity.STATE_OK;
        if (!TextUtils.isEmpty(supportUntil)) {
            Date end = new SimpleDateFormat("dd-MM-yyyy").parse(supportUntil);
            state = end.before(new Date()) ? LoginActivity.STATE_NOT_ALLOWED : LoginActivity.STATE_NOT_RECOMMENDED;
        }
        preferences.setDecommissionDate(supportUntil);
        preferences.setLastRemindedToUpdateApp();
        preferences.setCompatibilityState(state);
        followStoredState();
    }

    private void followStoredState() {
        String state = preferences.getCompatibilityState();
        offBoardingVisible = !TextUtils.isEmpty(state) && !LoginActivity.STATE_OK.equals(state);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
