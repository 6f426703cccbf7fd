package com.prireto.jaguar.app.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.models.interfaces.IPreferences;

/**
 * Tells the user how far this app version is still supported; the "STATE" extra is one of
 * LoginActivity's compatibility states.
 */
public class OffBoardingActivity extends Activity {

    private static final String[] STATES = {LoginActivity.STATE_OK, LoginActivity.STATE_NOT_RECOMMENDED,
            LoginActivity.STATE_NOT_RECOMMENDED_UPDATE_TODAY, LoginActivity.STATE_NOT_ALLOWED};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.offboarding_state, getIntent().getStringExtra("STATE")));
        setContentView(text);
    }

    /**
     * Lets a tester pick the compatibility state that the debug build reports.
     */
    public static void showDebugCompatibilityDialog(Activity activity, final IPreferences preferences) {
        new AlertDialog.Builder(activity)
                .setItems(STATES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.setDebugVersionCompatibilityState(STATES[which]);
                    }
                })
                .show();
    }
}
