/*
 * Each onEvent overload is picked by the event's type. Both fields refer to the same listener
 * object, seen through each of its two interfaces, so lock state and capabilities reach one
 * receiver.
 */
package com.wirelesscar.tf2.core.vehicle.subscribers;

import com.wirelesscar.tf2.app.viewmodel.VehicleCapabilities;
import com.wirelesscar.tf2.app.viewmodel.VehicleCommandStatus;
import com.wirelesscar.tf2.core.capabilities.CapabilitiesListener;
import com.wirelesscar.tf2.core.vehicle.listeners.VehicleStateListener;

/**
 * Registered on the EventBus: tells its listener when the vehicle is found locked or unlocked,
 * and when its capabilities are known.
 */
public class EventSubscriber {

    private final VehicleStateListener stateListener;
    private final CapabilitiesListener capabilitiesListener;

    /**
     * The intersection bound makes callers pass a single object that implements both listener
     * interfaces. It is stored once per interface so each handler can call through the type it
     * needs.
     */
    public <L extends VehicleStateListener & CapabilitiesListener> EventSubscriber(L listener) {
        this.stateListener = listener;
        this.capabilitiesListener = listener;
    }

    /**
     * Locked is checked first, so a status reporting both states counts as locked. A status
     * reporting neither reaches no listener.
     */
    public void onEvent(VehicleCommandStatus status) {
        if (status.isLocked()) {
            stateListener.onVehicleLocked();
        } else if (status.isUnlocked()) {
            stateListener.onVehicleUnlocked();
        }
    }

    public void onEvent(VehicleCapabilities capabilities) {
        // Capabilities arriving as an event are always reported with remove false, meaning they
        // still apply.
        capabilitiesListener.onCapabilitiesChanged(capabilities, false);
    }
}
