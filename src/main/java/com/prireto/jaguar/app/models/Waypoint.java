/*
 * Holds one recorded point of a trip and turns it into an Android Location on request; the nested
 * List assigns a trip's id to a batch of waypoints.
 */
package com.prireto.jaguar.app.models;

import android.location.Location;

import com.persistence.model.Entity;
import com.persistence.model.EntityList;
import com.prireto.jaguar.utils.DateUtils;

import java.util.Collection;

public class Waypoint extends Entity {
    public long tripId;

    public float electricalConsumption;
    public float electricalRegeneration;
    public int fuelConsumption;
    public boolean lastWaypointInLeg;
    public int odometer;
    public WaypointPosition position;
    public String timestamp;

    public Waypoint() {
    }

    public Location getLocation() {
        // A Location is always returned. Without a position it keeps a new Location's default
        // coordinates and time, so a missing point can't be detected by a null check.
        Location loc = new Location("Waypoint");

        if (position != null) {
            loc.setLatitude(position.latitude);
            loc.setLongitude(position.longitude);
            loc.setTime(DateUtils.toMillis(timestamp));
        }

        return loc;
    }

    public static class List extends EntityList<Waypoint> {
        public Collection<Waypoint> waypoints;

        /**
         * Copies the trip's id into every waypoint in the batch; a null collection is left alone.
         */
        public void setTrip(Trip trip) {
            if (waypoints != null) {
                for (Waypoint waypoint : waypoints) {
                    waypoint.tripId = trip.id;
                }
            }
        }
    }
}
