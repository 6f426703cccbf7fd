/*
 * Drives the temperature-selection screen under Robolectric against the preferences store from
 * FreshPreferences.open, and checks three things: the picker's entries, which value OK stores, and
 * that cancel stores nothing. The test instance itself subscribes to the default EventBus and
 * counts each TemperatureSelectedEvent in a field. The imperial test changes the units preference
 * and reopens the store before building the screen, then sets metric and reopens again.
 */
package com.prireto.jaguar.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.models.FreshPreferences;
import com.prireto.jaguar.app.models.Preferences;
import com.wirelesscar.tf2.app.events.TemperatureSelectedEvent;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectTemperatureActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Preferences preferences;
    /**
     * JUnit makes a new instance for each test method, so this count starts at zero in every test.
     */
    private int selectedEvents;

    @Before
    public void open() {
        // The reference is kept so the test can read back what the screen stored.
        preferences = FreshPreferences.open(app);
    }

    /**
     * EventBus of this package finds subscriber methods by the name onEvent, so this name must not
     * change.
     */
    public void onEvent(TemperatureSelectedEvent event) {
        selectedEvents++;
    }

    private SelectTemperatureActivity screen() {
        // setup() runs the activity through create, start, resume and visible, so its layout is
        // inflated before findViewById.
        return Robolectric.buildActivity(SelectTemperatureActivity.class).setup().get();
    }

    @Test
    public void okStoresTheChoiceAndCancelLeavesIt() {
        SelectTemperatureActivity activity = screen();
        NumberPicker picker = (NumberPicker) activity.findViewById(R.id.temperature_picker);
        assertEquals(27, picker.getDisplayedValues().length);
        assertEquals("22.0 °C", picker.getDisplayedValues()[picker.getValue()]);
        assertEquals(app.getString(R.string.last_updated_never), ((TextView) activity.findViewById(R.id.security_last_updated)).getText().toString());

        // Registration brackets only the OK click, so exactly one event is expected; unregistering
        // drops the bus's hold on this instance.
        EventBus.getDefault().register(this);
        picker.setValue(20);
        activity.findViewById(R.id.temp_ok).performClick();
        EventBus.getDefault().unregister(this);
        assertTrue(activity.isFinishing());
        assertEquals(1, selectedEvents);
        // A delta of 0f demands the exact float that index 20 stands for.
        assertEquals(25.5f, preferences.getSelectedTargetTemperatureValue(), 0f);

        // A new screen must open on the stored index 20, which shows the OK choice was kept.
        activity = screen();
        picker = (NumberPicker) activity.findViewById(R.id.temperature_picker);
        assertEquals(20, picker.getValue());
        picker.setValue(3);
        // Cancel after moving the picker to 3 must leave the stored index at 20.
        activity.findViewById(R.id.temp_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(20, preferences.getSelectedTargetTemperatureIndex());
    }

    @Test
    public void imperialUnitsShowFahrenheit() {
        preferences.setSelectedUnitsOfMeasurement("imperial");
        FreshPreferences.open(app);
        NumberPicker picker = (NumberPicker) screen().findViewById(R.id.temperature_picker);
        assertEquals("73 °F", picker.getDisplayedValues()[picker.getValue()]);
        // Index 26, the last of the 27 entries, shows "HI" rather than a number.
        assertEquals("HI", picker.getDisplayedValues()[26]);
        preferences.setSelectedUnitsOfMeasurement("metric");
        FreshPreferences.open(app);
    }
}
