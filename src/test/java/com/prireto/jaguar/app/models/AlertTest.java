/*
 * Checks that an Alert built from a position reads its key, title, description, icon colour and
 * both icons from resources at that position. It also checks that a position past the end gives
 * empty texts, and that an Alert round-trips through a Parcel.
 */
package com.prireto.jaguar.app.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readsThePositionInEveryArray() {
        // Position 1 selects the entry at index 1 in each lookup.
        Alert alert = new Alert(1);
        assertEquals("OIL_LEVEL", alert.getAlertKey(app));
        assertEquals("Oil level", alert.getTitle(app));
        assertEquals("The engine oil level is low.", alert.getDescription(app));
        // The colour is compared as a packed ARGB int.
        assertEquals(0xFFC62828, alert.getIconColor(app));
        assertNotNull(alert.getIcon(app));
        assertNotNull(alert.getBigIcon(app));
    }

    @Test
    public void positionPastTheEndGivesEmptyTexts() {
        // Position 8 lies past the end, and title and description come back empty instead of
        // failing.
        Alert alert = new Alert(8);
        assertEquals("", alert.getTitle(app));
        assertEquals("", alert.getDescription(app));
    }

    @Test
    public void survivesAParcel() {
        Parcel parcel = Parcel.obtain();
        new Alert(5).writeToParcel(parcel, 0);
        // The parcel is rewound to its start before reading, otherwise CREATOR would read past the
        // written data.
        parcel.setDataPosition(0);
        Alert copy = Alert.CREATOR.createFromParcel(parcel);
        // The copy equals a fresh Alert at position 5 and resolves the same title, so the position
        // survives the parcel.
        assertEquals(new Alert(5), copy);
        assertEquals("Service due", copy.getTitle(app));
        parcel.recycle();
    }
}
