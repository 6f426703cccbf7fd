/*
 * Turns each VehicleCommandStatus posted on the EventBus into view updates. The lock and alarm
 * progress go to the SecurityView, and a failed command shows as a status message on the hosting
 * NavigationActivity, which context must be.
 */
package com.wirelesscar.tf2.app.handlers;

import android.content.Context;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.api.ApiErrorCode;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.views.NavigationActivity;
import com.prireto.jaguar.app.views.interfaces.SecurityView;
import com.wirelesscar.tf2.app.viewmodel.VehicleCommandStatus;

/**
 * Registered on the EventBus: shows a command's progress and its blocking conditions on the
 * security view, and a failed command as a status message.
 */
public class CommandListener {

    private final Context context;
    private final SecurityView view;
    private final IPreferences preferences;

    public CommandListener(Context context, SecurityView view, IPreferences preferences) {
        this.context = context;
        this.view = view;
        this.preferences = preferences;
    }

    public void onEvent(VehicleCommandStatus status) {
        // The view gets 1 for LOCKING and 2 for UNLOCKING; LOCKED, UNLOCKED or no lock value leave
        // the lock state untouched.
        if (status.isLocking()) {
            view.setLockState(1);
        } else if (status.isUnlocking()) {
            view.setLockState(2);
        }
        // Unlike the lock, the alarm is set on every status: 1 while RESETTING, otherwise 0.
        view.updateAlarmState(status.isAlarmResetting() ? 1 : 0);
        view.showCommandError(status);

        ApiErrorCode error = status.getCommandError();
        // FORBIDDEN shows the wrong-PIN message with the tries left, any other error shows a
        // generic failure, and null (no failed command) shows nothing.
        if (error == ApiErrorCode.FORBIDDEN) {
            ((NavigationActivity) context).showStatusMessage(context.getString(R.string.error_pin_wrong_title),
                    context.getString(R.string.error_pin_wrong, preferences.numberOfPinTries()), false);
        } else if (error != null) {
            ((NavigationActivity) context).showStatusMessage(context.getString(R.string.error_command_failed_title),
                    context.getString(R.string.error_command_failed), false);
        }
    }
}
