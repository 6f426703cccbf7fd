/*
 * Maps error code strings from a charge-mode change to Android string resource IDs for an error
 * title and description. The mode given at construction only matters for timeout codes:
 * getDescription switches on it inside its timeout branch, and getTimeoutDescription uses the same
 * mapping directly. Codes not listed fall back to the execution-failure message.
 */
package com.prireto.jaguar.app.models.service.res;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.models.service.IServiceResourceHolder;

public class ChargeModeChoiceResourceHolder implements IServiceResourceHolder {

    /**
     * Switched on only for timeout messages; a null mode throws NullPointerException there, since
     * Java cannot switch on a null String.
     */
    private String mode;

    public ChargeModeChoiceResourceHolder(String mode) {
        this.mode = mode;
    }

    @Override
    public int getErrorTitle() {
        return R.string.ev_charge_label_title_eco_charge;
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
            case "timeout":
            case "fake_timeout":
            case "StartTimeout":
                // Same mode mapping as getTimeoutDescription; a new mode must be added to both
                // switches to keep them matching.
                switch (mode) {
                    case "TIMEDCHARGINGACTIVE":
                        errorDescriptionID = R.string.ev_eco_charge_error_message_timeout_turn_on;
                        break;
                    case "TIMEDCHARGINGNOTACTIVE":
                        errorDescriptionID = R.string.ev_eco_charge_error_message_timeout_turn_off;
                        break;
                    default:
                        errorDescriptionID = R.string.ev_eco_charge_error_message_generic_error;
                }
                break;
            // Listed beside default, so this code and any unknown code share one message.
            case "executionFailure":
            default:
                errorDescriptionID = R.string.ev_error_message_execution_failure;
                break;
        }
        return errorDescriptionID;
    }

    @Override
    public int getTimeoutDescription() {
        switch (mode) {
            case "TIMEDCHARGINGACTIVE":
                return R.string.ev_eco_charge_error_message_timeout_turn_on;
            case "TIMEDCHARGINGNOTACTIVE":
                return R.string.ev_eco_charge_error_message_timeout_turn_off;
            default:
                return R.string.ev_eco_charge_error_message_generic_error;
        }
    }
}
