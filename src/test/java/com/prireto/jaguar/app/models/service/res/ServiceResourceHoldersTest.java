/*
 * Checks which string resource each remote-service resource holder returns for its error title,
 * for an error code and for a timeout. Each holder is built from a mode string. The charge-mode
 * and charge-now holders choose their timeout text from that mode, while the max SoC, departure
 * timer and tariff holders return the same texts whatever mode they get. This is plain JUnit
 * without Robolectric, because only R constants are compared.
 */
package com.prireto.jaguar.app.models.service.res;

import static org.junit.Assert.assertEquals;

import com.jaguar.incontrolremote.R;

import org.junit.Test;

public class ServiceResourceHoldersTest {

    @Test
    public void chargeModeTimeoutsFollowTheMode() {
        ChargeModeChoiceResourceHolder on = new ChargeModeChoiceResourceHolder("TIMEDCHARGINGACTIVE");
        assertEquals(R.string.ev_charge_label_title_eco_charge, on.getErrorTitle());
        // The code "fake_timeout" gives the turn-on timeout text for the TIMEDCHARGINGACTIVE mode,
        // and TIMEDCHARGINGNOTACTIVE gives the turn-off text.
        assertEquals(R.string.ev_eco_charge_error_message_timeout_turn_on, on.getDescription("fake_timeout"));
        assertEquals(R.string.ev_eco_charge_error_message_timeout_turn_off, new ChargeModeChoiceResourceHolder("TIMEDCHARGINGNOTACTIVE").getTimeoutDescription());
        // An unrecognised mode falls back to the generic eco-charge error for a timeout.
        assertEquals(R.string.ev_eco_charge_error_message_generic_error, new ChargeModeChoiceResourceHolder("other").getDescription("timeout"));
        // Codes other than timeouts map to shared texts, and an unrecognised code gets the
        // execution-failure text.
        assertEquals(R.string.ev_error_message_network_delay, on.getDescription("parameterAlreadyInRequestedState"));
        assertEquals(R.string.ev_error_message_execution_failure, on.getDescription("unknown"));
    }

    @Test
    public void chargeNowTimeoutsFollowTheMode() {
        ChargeNowResourceHolder start = new ChargeNowResourceHolder("FORCE_ON");
        assertEquals(R.string.ev_charge_alert_title_charging_error, start.getErrorTitle());
        assertEquals(R.string.ev_error_message_not_allowed, start.getDescription("notAllowed"));
        // "StartTimeout" also counts as a timeout: FORCE_ON gives the start-charge text, DEFAULT
        // gives the stop-charge text and any other mode gives the generic one.
        assertEquals(R.string.ev_charge_error_message_timeout_start_charge, start.getDescription("StartTimeout"));
        assertEquals(R.string.ev_charge_error_message_timeout_stop_charge, new ChargeNowResourceHolder("DEFAULT").getTimeoutDescription());
        assertEquals(R.string.ev_charge_error_message_generic_error, new ChargeNowResourceHolder("other").getDescription("timeout"));
    }

    @Test
    public void fixedTimeoutTexts() {
        assertEquals(R.string.ev_eco_charge_error_message_generic_error, new MaxSocResourceHolder("any").getDescription("timeout"));
        assertEquals(R.string.ev_error_message_incorrect_state, new MaxSocResourceHolder("any").getDescription("incorrectState"));
        DepartureTimerSettingsResourceHolder timers = new DepartureTimerSettingsResourceHolder("any");
        assertEquals(R.string.ev_departure_label_title_timers, timers.getErrorTitle());
        // For departure timers the two timeout paths differ: getDescription("timeout") gives the
        // add-timer text, while getTimeoutDescription gives the generic departure error.
        assertEquals(R.string.ev_departure_error_message_timeout_add_timer, timers.getDescription("timeout"));
        assertEquals(R.string.ev_departure_error_message_generic_error, timers.getTimeoutDescription());
        TariffSettingsResourceHolder tariff = new TariffSettingsResourceHolder("any");
        assertEquals(R.string.ev_eco_charge_error_message_timeout_save, tariff.getDescription("timeout"));
        assertEquals(R.string.ev_error_message_parameter_out_of_range, tariff.getDescription("parameterOutOfRange"));
    }
}
