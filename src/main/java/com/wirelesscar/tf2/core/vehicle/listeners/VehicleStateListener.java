/*
 * Callbacks for when the vehicle is reported locked or unlocked.
 */
package com.wirelesscar.tf2.core.vehicle.listeners;

public interface VehicleStateListener {

    void onVehicleLocked();

    void onVehicleUnlocked();
}
