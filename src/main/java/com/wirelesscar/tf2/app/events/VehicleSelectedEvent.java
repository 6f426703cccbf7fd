package com.wirelesscar.tf2.app.events;

import com.prireto.jaguar.app.models.Vehicle;

/**
 * Posted on the EventBus when the user's selected vehicle changes.
 */
public class VehicleSelectedEvent {

    private final Vehicle vehicle;
    private final Vehicle previousVehicle;

    public VehicleSelectedEvent(Vehicle vehicle, Vehicle previousVehicle) {
        this.vehicle = vehicle;
        this.previousVehicle = previousVehicle;
    }
}
