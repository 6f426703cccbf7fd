/*
 * Maps error code strings from a charge-now request to Android string resource IDs for an error
 * title and description. The final mode set at construction only matters for timeout codes, where
 * getDescription switches on it just as getTimeoutDescription does. Codes not listed fall back to
 * the execution-failure message.
 */
package com.prireto.jaguar.app.models.service.res;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.models.service.IServiceResourceHolder;

public class ChargeNowResourceHolder implements IServiceResourceHolder {

    /**
     * Only read in the timeout paths; a null mode throws NullPointerException when it is switched
     * on.
     */
    private final String mode;

    public ChargeNowResourceHolder(String mode) {
        this.mode = mode;
    }

    @Override
    public int getErrorTitle() {
        return R.string.ev_charge_alert_title_charging_error;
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
                // Mirrors getTimeoutDescription's mapping, so any new mode needs adding in both
                // places; "DEFAULT" shares the stop-charge text with "FORCE_OFF".
                switch (mode) {
                    case "FORCE_ON":
                        errorDescriptionID = R.string.ev_charge_error_message_timeout_start_charge;
                        break;
                    case "FORCE_OFF":
                    case "DEFAULT":
                        errorDescriptionID = R.string.ev_charge_error_message_timeout_stop_charge;
                        break;
                    default:
                        errorDescriptionID = R.string.ev_charge_error_message_generic_error;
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
            case "FORCE_ON":
                return R.string.ev_charge_error_message_timeout_start_charge;
            case "FORCE_OFF":
            case "DEFAULT":
                return R.string.ev_charge_error_message_timeout_stop_charge;
            default:
                return R.string.ev_charge_error_message_generic_error;
        }
    }
}
