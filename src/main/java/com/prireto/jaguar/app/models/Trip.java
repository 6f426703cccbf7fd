/*
 * Holds one recorded trip for a vehicle and turns its stored details into display units, Android
 * Location objects and map bounds. Start and end times are kept as text in tripDetails and parsed
 * on every read, so a bad value comes back as the epoch and is not thrown. The package-private
 * setters create tripDetails on first use. shiftTimesToToday reads the times back and rewrites
 * them through setStartTime and setEndTime. The nested List carries a batch of trips, stamps each
 * with a vin, sorts them newest first and can move demo trips to the current day.
 */
package com.prireto.jaguar.app.models;

import android.content.Context;
import android.location.Location;
import android.support.annotation.Nullable;

import timber.log.Timber;

import com.persistence.model.Entity;
import com.persistence.model.EntityList;
import com.persistence.model.annotation.NotStored;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.prireto.jaguar.utils.DateUtils;
import com.prireto.jaguar.utils.DatabaseUtils;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class Trip extends Entity {

    /**
     * Vehicle identifier for this trip; List.setVehicle and List.setVin overwrite it on every trip
     * in a batch.
     */
    public String vin;

    public String category;
    public String name;
    @NotStored
    public boolean selected;
    public RouteDetails routeDetails;
    /**
     * Trip identifier. TripGroup treats two consecutive trips with the same id as one, and
     * Waypoint.List.setTrip copies it into each waypoint's tripId.
     */
    public long id;
    public TripDetails tripDetails;

    public Trip() {
    }

    public static Trip get(Context context, long id) {
        return DatabaseUtils.getTrip(id);
    }

    /**
     * Returns the epoch, as DateUtils.toMillis does, when the stored start text can't be parsed;
     * the parse failure is only logged.
     */
    public Date getStartTime() {
        Date startTime = new Date(0);
        try {
            startTime = DateUtils.parseDate(tripDetails.startTime);
        } catch (ParseException e) {
            Timber.d(e, "Could not parse the start time '%s' for trip with id: %d", tripDetails.startTime, id);
        }
        return startTime;
    }

    /**
     * Returns the epoch on unparsable text, the same as the start time.
     */
    public Date getEndTime() {
        Date endTime = new Date(0);
        try {
            endTime = DateUtils.parseDate(tripDetails.endTime);
        } catch (ParseException e) {
            Timber.d(e, "Could not parse the end time '%s' for trip with id: %d", tripDetails.endTime, id);
        }
        return endTime;
    }

    /**
     * Multiplies the stored distance by the same factor setDistance divides by, so the miles come
     * back with only the rounding loss of whole metres.
     */
    public float getDistanceInMiles() {

        return tripDetails.distance * 0.000621371f;
    }

    /**
     * Scales the same stored figure by 0.001, so a stored 1609 gives 1.609.
     */
    public float getDistanceInKm() {
        return tripDetails.distance * 0.001f;
    }

    public float getAverageSpeedInMiles() {
        // Divides the stored speed by 1.609344, so a stored 100 gives about 62.14;
        // getAverageSpeedInKm returns the stored figure unchanged.
        return tripDetails.averageSpeed / 1.609344f;
    }

    public float getAverageSpeedInKm() {
        return tripDetails.averageSpeed;
    }

    /**
     * Divides a constant by the stored consumption, so higher consumption gives a lower figure: a
     * stored 10 gives about 28.25 here and 23.52 in the US variant. Zero or negative consumption
     * returns 0 and is not divided.
     */
    public float getEfficiencyInUKGallons() {
        return (tripDetails.averageFuelConsumption > 0.0f ? (282.48105f / tripDetails.averageFuelConsumption) : 0f);
    }

    public float getEfficiencyInUSGallons() {
        return (tripDetails.averageFuelConsumption > 0.0f ? (235.21458f / tripDetails.averageFuelConsumption) : 0f);
    }

    public float getEfficiencyInKm() {
        return tripDetails.averageFuelConsumption;
    }

    public Float getEnergyRegeneratedInKWh() {
        return tripDetails.energyRegenerated;
    }

    public Float getAverageEnergeyConsumptionInKmPerKWh() {
        return tripDetails.averageEnergyConsumption;
    }

    @Nullable
    public Float getEvDistanceInKm() {
        // Divides evDistance by 1000, so 12500 becomes 12.5; a missing value stays null and does
        // not become 0.
        return tripDetails.evDistance != null ? tripDetails.evDistance.floatValue() / 1000.0f : null;
    }

    @Nullable
    public Double getPHEVEfficiency() {
        return tripDetails.averagePHEVFuelConsumption;
    }

    public Location getStartLocation() {
        // Stays null when tripDetails or its start position is missing, so callers must check for
        // null; otherwise the time comes from the stored start text through DateUtils.toMillis.
        Location startLocation = null;
        if (tripDetails != null && tripDetails.startPosition != null) {
            startLocation = new Location("Trip");
            startLocation.setLatitude(tripDetails.startPosition.latitude);
            startLocation.setLongitude(tripDetails.startPosition.longitude);
            startLocation.setTime(DateUtils.toMillis(tripDetails.startTime));
        }
        return startLocation;
    }

    /**
     * Mirrors getStartLocation, using the end position and end time, and is also null when either
     * of them is missing.
     */
    public Location getEndLocation() {
        Location endLocation = null;
        if (tripDetails != null && tripDetails.endPosition != null) {
            endLocation = new Location("Trip");
            endLocation.setLatitude(tripDetails.endPosition.latitude);
            endLocation.setLongitude(tripDetails.endPosition.longitude);
            endLocation.setTime(DateUtils.toMillis(tripDetails.endTime));
        }
        return endLocation;
    }

    public LatLngBounds getBoundingBox() {
        // The builder widens its bounds to cover each point it is given, so adding the min and max
        // corners of routeDetails.boundingBox rebuilds that box as map bounds.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(new LatLng(routeDetails.boundingBox.minLatitude, routeDetails.boundingBox.minLongitude));
        builder.include(new LatLng(routeDetails.boundingBox.maxLatitude, routeDetails.boundingBox.maxLongitude));
        return builder.build();
    }

    /**
     * Creating tripDetails here lets the setters run on a bare Trip. The date is stored as text
     * through DateUtils.formatDate, and getStartTime parses it back.
     */
    void setStartTime(Date date) {
        if (tripDetails == null) {
            tripDetails = new TripDetails();
        }

        tripDetails.startTime = DateUtils.formatDate(date);
    }

    void setEndTime(Date date) {
        if (tripDetails == null) {
            tripDetails = new TripDetails();
        }

        tripDetails.endTime = DateUtils.formatDate(date);
    }

    /**
     * Puts the start and the end at the same point. Whichever of tripDetails and the two positions
     * is missing is created first.
     */
    void setPosition(double lat, double lng) {
        if (tripDetails == null) {
            tripDetails = new TripDetails();
        }
        if (tripDetails.endPosition == null) {
            tripDetails.endPosition = new TripPosition();
        }
        if (tripDetails.startPosition == null) {
            tripDetails.startPosition = new TripPosition();
        }

        tripDetails.startPosition.latitude = lat;
        tripDetails.startPosition.longitude = lng;

        tripDetails.endPosition.latitude = lat;
        tripDetails.endPosition.longitude = lng;
    }

    /**
     * Divides by miles per metre and rounds to whole metres: 1.0 mile gives 1609.344 and is stored
     * as 1609, which getDistanceInMiles reads back as about 0.9998.
     */
    void setDistance(double miles) {
        if (tripDetails == null) {
            tripDetails = new TripDetails();
        }

        // Distance given in miles, stored in metres
        tripDetails.distance = (int) Math.round(miles / 0.000621371);
    }

    /**
     * Orders trips newest first by comparing rhs to lhs; trips whose start text can't be parsed
     * read as the epoch and so sort last.
     */
    public static class Compare implements Comparator<Trip> {
        @Override
        public int compare(Trip lhs, Trip rhs) {
            return rhs.getStartTime().compareTo(lhs.getStartTime());
        }
    }

    /**
     * Fixed reference start for the demo data, from which shiftTimesToToday measures how many days
     * to move each trip.
     */
    private static final String DEMO_START_TIME = "2013-01-18T07:21:00+0000";

    // Shifts the demo trip times so that they end up relative to the current day
    void shiftTimesToToday() {
        try {
            Date startDate = DateUtils.parseDate(DEMO_START_TIME);
            // Gives the whole days from the reference start to now, less one, by integer division
            // of the elapsed milliseconds by 86,400,000: 10.5 days elapsed gives 10 - 1 = 9.
            int diffDays = (int) ((System.currentTimeMillis() - startDate.getTime()) / (1000 * 60 * 60 * 24) - 1);
            Calendar c = Calendar.getInstance();
            // Start and end move by the same number of calendar days, so each trip keeps its
            // duration.
            c.setTime(getStartTime());
            c.add(Calendar.DATE, diffDays);
            setStartTime(c.getTime());
            c.setTime(getEndTime());
            c.add(Calendar.DATE, diffDays);
            setEndTime(c.getTime());
        } catch (ParseException e) {
            Timber.e(e, "%s not a correct date", DEMO_START_TIME);
        }
    }

    /**
     * Batch wrapper whose trips array may be null; setVehicle, setVin and setDemoModeTimes then do
     * nothing.
     */
    public static class List extends EntityList<Trip> {
        public Trip[] trips;

        public void setVehicle(Vehicle vehicle) {
            if (trips != null) {
                for (Trip trip : trips) {
                    trip.vin = vehicle.vin;
                }
            }
        }

        public void setVin(String vin) {
            if (trips != null) {
                for (Trip trip : trips) {
                    trip.vin = vin;
                }
            }
        }

        public void sort() {
            // Sorts the array in place with Compare, newest start first.
            Arrays.sort(trips, new Compare());
        }

        public void setDemoModeTimes() {
            if (trips != null) {
                for (Trip trip : trips) {
                    trip.shiftTimesToToday();
                }
            }
        }
    }
}
