/*
 * Checks against the app's real resources under Robolectric that a fixed vehicle constant's brand
 * and image ids resolve to the expected string, entry name and loadable drawable, and that the
 * shared resource-id holders resolve too. It also checks that VehicleDeserializer maps a JSON
 * string to the constant of that name.
 */
package jlr.sharedlib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import jlr.sharedlib.JaguarResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JaguarVehicleTest {

    @Test
    public void brandImageAndStatesResolveThroughTheFixedIds() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Vehicle vehicle = JaguarVehicle.F_PACE_SUV_SUNROOF;
        // getBrand returns a string resource id, not text, so it is resolved through Resources.
        assertEquals("Jaguar", resources.getString(vehicle.getBrand()));
        assertEquals("gfx_jaguar_fpace_suv_sunroof", resources.getResourceEntryName(vehicle.getImage()));
        // getDrawable throws Resources.NotFoundException for an id with no resource, so this
        // checks the drawable really loads.
        assertNotNull(resources.getDrawable(vehicle.getImage(), null));
        assertEquals("F-Pace", vehicle.getType());
        assertEquals("Locked and alarmed", resources.getString(JaguarResourceIds.JaguarStringIds.watch_home_security_locked_and_alarmed));
        assertEquals("icon_carinfo_washer_default", resources.getResourceEntryName(JaguarResourceIds.JaguarDrawableIds.icon_carinfo_washer_default));
    }

    @Test
    public void deserializerParsesTheNameAndGivesNullForAnUnknownOne() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Vehicle.class, new VehicleDeserializer()).create();
        // assertSame requires the very constant instance, not an equal copy.
        assertSame(JaguarVehicle.XE_SALOON, gson.fromJson("\"XE_SALOON\"", Vehicle.class));
        // An unknown name yields null rather than an exception.
        assertNull(gson.fromJson("\"DEFENDER\"", Vehicle.class));
    }
}
