package com.prireto.jaguar.app.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.presenters.Controller;
import com.prireto.jaguar.utils.NetworkUtils;
import com.prireto.jaguar.widget.dialog.DialogFactory;

import roboguice.activity.RoboActivity;

/**
 * Base of the vehicle screens: a header, status messages, and the network's changes while the
 * screen is resumed.
 */
public abstract class NavigationActivity extends RoboActivity {

    @Inject
    protected IPreferences preferences;

    /**
     * Set when the screen was hidden, so that it reloads when it comes back.
     */
    protected boolean refreshOnResume;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkChanged(NetworkUtils.isNetworkAvailable());
        }
    };

    /**
     * The screen's model; null when it has none.
     */
    public abstract Controller<?> getController();

    public abstract void onClose();

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(networkReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        refreshOnResume = true;
    }

    public void setHeaderImage(int drawable) {
        ((ImageView) findViewById(R.id.header_image)).setImageResource(drawable);
    }

    public void setHeaderTitle(String title) {
        ((TextView) findViewById(R.id.header_title)).setText(title);
    }

    /**
     * An alert; with needAction it can only be closed with OK.
     */
    public void showStatusMessage(String title, String message, boolean needAction) {
        DialogFactory.createBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!needAction)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Says so when the connection is lost.
     */
    public void onNetworkChanged(boolean isNetworkAvailable) {
        if (!isNetworkAvailable) {
            showStatusMessage(getString(R.string.error_title_connection_missing), getString(R.string.error_description_network_missing), false);
        }
    }
}
