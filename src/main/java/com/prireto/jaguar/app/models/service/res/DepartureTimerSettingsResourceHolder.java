/*
 * Maps error code strings from departure timer changes to Android string resource IDs for an error
 * title and description. The constructor accepts a mode but keeps nothing, so the messages are the
 * same for every instance.
 */
package com.prireto.jaguar.app.models.service.res;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.models.service.IServiceResourceHolder;

public class DepartureTimerSettingsResourceHolder implements IServiceResourceHolder {

    /**
     * Takes the same constructor argument as the other holders but ignores it.
     */
    public DepartureTimerSettingsResourceHolder(String mode) {}

    @Override
    public int getErrorTitle() {
        return R.string.ev_departure_label_title_timers;
    }

    @Override
    public int getDescription(String errorCode) {
        int errorDescriptionID;
        switch (errorCode) {
            case "conflictWithOnboardChange":
                errorDescriptionID = R.string.ev_error_message_conflict_with_onboard_change;
                break;
            case "parameterOutOfRange":
                errorDescriptionID = R.string.ev_error_message_parameter_out_of_range;
                break;
            case "incorrectState":
                errorDescriptionID = R.string.ev_error_message_incorrect_state;
                break;
            case "notAllowed":
                errorDescriptionID = R.string.ev_error_message_not_allowed;
                break;
            case "conditionsNotCorrect":
                errorDescriptionID = R.string.ev_error_message_conditions_not_correct;
                break;
            // An already-requested state is reported with the network delay message.
            case "parameterAlreadyInRequestedState":
                errorDescriptionID = R.string.ev_error_message_network_delay;
                break;
            // Timeout codes here give the add-timer timeout text, which is not the generic text
            // that getTimeoutDescription returns.
            case "timeout":
            case "fake_timeout":
            case "StartTimeout":
                errorDescriptionID = R.string.ev_departure_error_message_timeout_add_timer;
                break;
            case "executionFailure":
            default:
                errorDescriptionID = R.string.ev_error_message_execution_failure;
                break;
        }
        return errorDescriptionID;
    }

    @Override
    public int getTimeoutDescription() {
        // Returns the generic departure error, not the add-timer timeout text that getDescription
        // gives for timeout codes.
        return R.string.ev_departure_error_message_generic_error;
    }
}
