package com.wirelesscar.tf2.app.handlers;

import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.presenters.VehicleController;
import com.prireto.jaguar.app.views.interfaces.SecurityView;
import com.wirelesscar.tf2.app.view.CloseListener;

/**
 * Joins the security view to its VehicleController while the screen lives; a screen opened
 * without a signed-in user closes at once.
 */
public class LifecycleHandler {

    private final VehicleController controller;

    public LifecycleHandler(SecurityView view, CloseListener closeListener, IPreferences preferences) {
        controller = view.getVehicleController();
        controller.attach(view);
        if (!preferences.isLoggedIn()) {
            closeListener.onClose();
        }
    }

    public void destroy() {
        controller.detach();
    }
}
