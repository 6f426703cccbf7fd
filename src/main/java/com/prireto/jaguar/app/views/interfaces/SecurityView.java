package com.prireto.jaguar.app.views.interfaces;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.presenters.VehicleController;
import com.wirelesscar.tf2.app.viewmodel.VehicleCommandStatus;

/**
 * The security screen as its controller and handlers drive it.
 */
public interface SecurityView {

    VehicleController getVehicleController();

    /** 0 locked, 1 locking, 2 unlocking, 3 unlocked. */
    void setLockState(int state);

    /** 0 idle, 1 resetting. */
    void updateAlarmState(int alarmState);

    void setStatusView(int textViewId, int img, int textId, boolean locking);

    /** Asks for the PIN of the command. */
    void showRemoteCommandDialog(Operation.Type type);

    /** Greys the lock button while the status blocks commands. */
    void showCommandError(VehicleCommandStatus status);

    /** Shows the note of a flow the screen was opened for, once the status is known. */
    void showDeferredNote();
}
