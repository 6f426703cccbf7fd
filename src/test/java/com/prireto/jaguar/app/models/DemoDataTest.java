/*
 * Checks that the DemoData singleton, built from the application, holds the demo vehicle address
 * and trip-end address read from a raw resource.
 */
package com.prireto.jaguar.app.models;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoDataTest {

    @Test
    public void readsTheDemoAddressesFromTheRawResource() {
        DemoData data = DemoData.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("Abbey Road, London NW8 9AY", data.vehicleAddress);
        assertEquals("Banbury Road, Gaydon CV35 0RR", data.tripEndAddress);
    }
}
