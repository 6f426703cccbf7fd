/*
 * Maps error code strings from tariff setting changes to Android string resource IDs, using the
 * eco charge title. Timeout codes and getTimeoutDescription both give the save-timeout text,
 * whatever mode the instance was built with.
 */
package com.prireto.jaguar.app.models.service.res;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.models.service.IServiceResourceHolder;

public class TariffSettingsResourceHolder implements IServiceResourceHolder {

    /**
     * Package-private and final, set once by the constructor.
     */
    final String mode;

    public TariffSettingsResourceHolder(String mode) {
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
            // The timeout text does not depend on mode, unlike the charge-now and charge-mode
            // holders.
            case "timeout":
            case "fake_timeout":
            case "StartTimeout":
                errorDescriptionID = R.string.ev_eco_charge_error_message_timeout_save;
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
        return R.string.ev_eco_charge_error_message_timeout_save;
    }
}
