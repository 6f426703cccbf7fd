package com.wirelesscar.tf2.core.capabilities;

import com.wirelesscar.tf2.app.viewmodel.VehicleCapabilities;

public interface CapabilitiesListener {

    /**
     * remove is true when the capabilities no longer apply.
     */
    void onCapabilitiesChanged(VehicleCapabilities capabilities, boolean remove);
}
