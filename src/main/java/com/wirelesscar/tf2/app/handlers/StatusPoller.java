/*
 * Polls vehicle status on the main thread. start runs one poll at once and schedules the next
 * every INTERVAL_MILLIS, stop cancels what is pending, and VehicleSelectedEvent adds a poll only
 * while started. Each poll reloads through the injected VehicleController, or reports to the
 * RefreshListener when there is no user or no vehicle.
 */
package com.wirelesscar.tf2.app.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.presenters.VehicleController;
import com.wirelesscar.tf2.app.events.VehicleSelectedEvent;
import com.wirelesscar.tf2.app.view.RefreshListener;

import roboguice.RoboGuice;

/**
 * While started, loads the selected vehicle's status at once and then every 30 seconds, and again
 * when another vehicle is selected.
 */
public class StatusPoller {

    static final long INTERVAL_MILLIS = 30000;

    private final Context context;
    private final RefreshListener listener;
    private final IPreferences preferences;
    /**
     * Bound to the main looper, so the poll runnable always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            poll();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public StatusPoller(Context context, RefreshListener listener, IPreferences preferences) {
        this.context = context;
        this.listener = listener;
        this.preferences = preferences;
    }

    public void start() {
        started = true;
        // Removing any pending run first keeps a second start from running two loops at once.
        handler.removeCallbacks(poll);
        // The first poll runs right away on the calling thread, and the runnable schedules the
        // rest.
        poll.run();
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(poll);
    }

    public void onEvent(VehicleSelectedEvent event) {
        if (started) {
            // This poll does not move the timer: the next scheduled poll still comes at its usual
            // time.
            poll();
        }
    }

    private void poll() {
        // The signed-in check comes first, so a signed-out user gets onCancelled even when no
        // vehicle is selected.
        if (!preferences.isLoggedIn()) {
            stop();
            listener.onCancelled();
        } else if (preferences.getSelectedVehicle() == null) {
            stop();
            listener.onDismissed();
        } else {
            RoboGuice.getInjector(context).getInstance(VehicleController.class).reloadStatus();
        }
    }
}
