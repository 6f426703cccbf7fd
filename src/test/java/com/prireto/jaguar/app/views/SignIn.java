/*
 * Static helper for the package's tests: it builds a resumed LoginActivity, types the credentials
 * and clicks sign-in. It then drains the main looper, so answers posted there arrive before the
 * activity is returned.
 */
package com.prireto.jaguar.app.views;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.jaguar.incontrolremote.R;

import org.robolectric.Robolectric;

/**
 * Signs in on the sign-in screen, as the user does, and lets the answers arrive.
 */
final class SignIn {

    private SignIn() {
    }

    static LoginActivity as(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.login_edit_username)).setText(email);
        ((TextView) activity.findViewById(R.id.login_edit_password)).setText(password);
        activity.findViewById(R.id.login_bt_sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
