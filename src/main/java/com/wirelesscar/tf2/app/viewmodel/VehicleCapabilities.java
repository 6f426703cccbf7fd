package com.wirelesscar.tf2.app.viewmodel;

import com.prireto.jaguar.app.models.VehicleAttributes;

/**
 * What the selected vehicle can do remotely, from its attributes and subscriptions.
 */
public class VehicleCapabilities {

    private final VehicleAttributes attributes;

    public VehicleCapabilities(VehicleAttributes attributes) {
        this.attributes = attributes;
    }

    public boolean hasRemoteLock() {
        return attributes.isServiceEnabled("RDL");
    }

    public boolean hasRemoteUnlock() {
        return attributes.isServiceEnabled("RDU");
    }

    public boolean hasResetAlarm() {
        return attributes.isServiceEnabled("ALOFF");
    }

    /**
     * A sunroof or a convertible's roof.
     */
    public boolean isRoofOpenable() {
        String roofType = attributes.getRoofType();
        return "SUNROOF".equals(roofType) || "CABRIOLET".equals(roofType);
    }
}
