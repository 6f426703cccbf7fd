/*
 * Checks that a Waypoint builds an android Location from its position and ISO timestamp, and that
 * Waypoint.List copies its trip's id onto each waypoint it holds.
 */
package com.prireto.jaguar.app.models;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WaypointTest {

    @Test
    public void locationFromPositionAndTimestamp() {
        Waypoint waypoint = new Waypoint();
        // A waypoint without a position still yields a Location, at latitude 0, rather than
        // failing.
        assertEquals(0, waypoint.getLocation().getLatitude(), 0);

        waypoint.position = new WaypointPosition();
        waypoint.position.latitude = 52.2;
        waypoint.position.longitude = -1.5;
        waypoint.timestamp = "2016-03-01T08:00:00+0000";
        Location location = waypoint.getLocation();
        assertEquals(52.2, location.getLatitude(), 0);
        assertEquals(-1.5, location.getLongitude(), 0);
        // The timestamp carries an explicit +0000 offset, so the expected epoch milliseconds are
        // that instant in UTC, whatever the device time zone is.
        assertEquals(1456819200000L, location.getTime());
    }

    @Test
    public void listLinksEveryWaypointToTheTrip() {
        Waypoint.List list = new Waypoint.List();
        list.waypoints = Arrays.asList(new Waypoint(), new Waypoint());
        Trip trip = new Trip();
        trip.id = 7;
        // setTrip copies trip id 7 into tripId on both list entries, and the loop checks each one.
        list.setTrip(trip);
        for (Waypoint waypoint : list.waypoints) {
            assertEquals(7, waypoint.tripId);
        }
    }
}
