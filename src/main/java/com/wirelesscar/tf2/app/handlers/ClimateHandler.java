package com.wirelesscar.tf2.app.handlers;

import android.content.Context;

import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.presenters.VehicleController;
import com.wirelesscar.tf2.app.events.TemperatureSelectedEvent;
import com.wirelesscar.tf2.app.view.LastUpdatedView;
import com.wirelesscar.tf2.app.viewmodel.VehicleCommandStatus;

import java.util.Date;

import roboguice.RoboGuice;

/**
 * Registered on the EventBus by the climate-related screens: keeps their last-updated line in step
 * with the vehicle's status and the chosen temperature.
 */
public class ClimateHandler {

    private final Context context;
    private final IPreferences preferences;

    /**
     * context is the screen, a LastUpdatedView.
     */
    public ClimateHandler(Context context, IPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    /**
     * Tells the screen when the status was last updated, and whether an update runs now.
     */
    public void refresh() {
        long lastUpdated = preferences.getRefreshCompletionTime();
        boolean updating = RoboGuice.getInjector(context).getInstance(VehicleController.class).isUpdating();
        ((LastUpdatedView) context).setLastUpdated(updating, lastUpdated == 0 ? null : new Date(lastUpdated));
    }

    public void onEvent(VehicleCommandStatus status) {
        refresh();
    }

    public void onEvent(TemperatureSelectedEvent event) {
        refresh();
    }
}
