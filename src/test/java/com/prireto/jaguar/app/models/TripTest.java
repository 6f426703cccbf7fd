/*
 * Tests Trip: times parsed from strings with a UTC offset, unit conversions, start and end
 * locations, and the bounding box. It also covers Trip.List sorting and VIN stamping, the
 * demo-mode time shift, and lookup by id from the cache or the database. The static trip helper is
 * shared with TripGroupTest.
 */
package com.prireto.jaguar.app.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.location.Location;

import com.google.android.gms.maps.model.LatLngBounds;
import com.prireto.jaguar.utils.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TripTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an unsaved trip with only an id and raw time strings, so tests can also pass strings
     * that fail to parse.
     */
    static Trip trip(long id, String start, String end) {
        Trip trip = new Trip();
        trip.id = id;
        trip.tripDetails = new TripDetails();
        trip.tripDetails.startTime = start;
        trip.tripDetails.endTime = end;
        return trip;
    }

    @Test
    public void figuresInBothUnits() {
        Trip trip = trip(1, "2016-03-01T08:00:00+0000", "2016-03-01T09:30:00+0000");
        trip.tripDetails.distance = 16093;
        trip.tripDetails.averageSpeed = 80f;
        trip.tripDetails.averageFuelConsumption = 7f;
        trip.tripDetails.evDistance = 12500;

        // 08:00 UTC on that day is 1456819200000 ms, and 09:30 adds 5400000 ms to give the end.
        assertEquals(1456819200000L, trip.getStartTime().getTime());
        assertEquals(1456824600000L, trip.getEndTime().getTime());
        // Distance is in metres: 16093 m is 16.093 km, or 16093 / 1609.34 ≈ 10.0 miles.
        assertEquals(10.0f, trip.getDistanceInMiles(), 0.01f);
        assertEquals(16.093f, trip.getDistanceInKm(), 0.001f);
        // An average speed of 80 km/h ÷ 1.609 gives about 49.71 mph.
        assertEquals(49.71f, trip.getAverageSpeedInMiles(), 0.01f);
        // A consumption of 7 l/100 km gives 282.48 / 7 ≈ 40.35 mpg in UK gallons and 235.21 / 7 ≈
        // 33.60 mpg in US gallons.
        assertEquals(40.35f, trip.getEfficiencyInUKGallons(), 0.01f);
        assertEquals(33.60f, trip.getEfficiencyInUSGallons(), 0.01f);
        assertEquals(12.5f, trip.getEvDistanceInKm(), 0f);
        // The EV distance of 12500 m reads as 12.5 km, while PHEV efficiency stays null with these
        // fields.
        assertNull(trip.getPHEVEfficiency());

        // A consumption of zero gives 0 mpg rather than an infinite value.
        trip.tripDetails.averageFuelConsumption = 0f;
        assertEquals(0f, trip.getEfficiencyInUKGallons(), 0f);
        // An unparsable start time gives the epoch (0 ms) instead of failing.
        trip.tripDetails.startTime = "yesterday";
        assertEquals(0L, trip.getStartTime().getTime());
    }

    @Test
    public void locationsAndBoundingBox() {
        Trip trip = trip(1, "2016-03-01T08:00:00+0000", "2016-03-01T09:30:00+0000");
        // With no position set there is no start location. Once set, the location carries that
        // latitude and the trip's start time, and the end location carries the end time.
        assertNull(trip.getStartLocation());
        trip.setPosition(51.5, -0.12);
        Location start = trip.getStartLocation();
        assertEquals(51.5, start.getLatitude(), 0);
        assertEquals(1456819200000L, start.getTime());
        assertEquals(1456824600000L, trip.getEndLocation().getTime());

        trip.routeDetails = new RouteDetails();
        trip.routeDetails.boundingBox = new RouteDetails.BoundingBox();
        // The latitude bounds are given crossed, with the minimum above the maximum.
        trip.routeDetails.boundingBox.minLatitude = 52.1;
        trip.routeDetails.boundingBox.minLongitude = -1.9;
        trip.routeDetails.boundingBox.maxLatitude = 51.4;
        trip.routeDetails.boundingBox.maxLongitude = -0.1;
        // The box still comes out with 51.4 in the southwest and 52.1 in the northeast, so the
        // smaller latitude always lands in the southwest.
        LatLngBounds box = trip.getBoundingBox();
        assertEquals(51.4, box.southwest.latitude, 0);
        assertEquals(-1.9, box.southwest.longitude, 0);
        assertEquals(52.1, box.northeast.latitude, 0);
        assertEquals(-0.1, box.northeast.longitude, 0);
    }

    @Test
    public void listSortsNewestFirstAndStampsTheVehicle() {
        Trip.List list = new Trip.List();
        list.trips = new Trip[]{
                trip(1, "2016-03-01T08:00:00+0000", "2016-03-01T09:00:00+0000"),
                trip(2, "2016-03-03T08:00:00+0000", "2016-03-03T09:00:00+0000"),
                trip(3, "2016-03-02T08:00:00+0000", "2016-03-02T09:00:00+0000"),
                trip(4, "unknown", "unknown")};
        // Sorting puts the newest start first, giving the order 2, 3, 1.
        list.sort();
        assertEquals(2, list.trips[0].id);
        assertEquals(1, list.trips[2].id);
        // The trip with an unparsable start, which reads as time 0, ends up last.
        assertEquals(4, list.trips[3].id);

        // setVin stamps every trip in the list, and setVehicle stamps the vehicle's VIN the same
        // way.
        list.setVin("VIN-A");
        assertEquals("VIN-A", list.trips[1].vin);
        Vehicle vehicle = new Vehicle();
        vehicle.vin = "VIN-B";
        list.setVehicle(vehicle);
        assertEquals("VIN-B", list.trips[2].vin);
        // A list with no trips array accepts setVin without throwing.
        new Trip.List().setVin("ignored");
    }

    @Test
    public void demoTimesMoveToYesterdayKeepingTheTimeOfDay() {
        Trip.List list = new Trip.List();
        // Demo mode moves the times close to the present while keeping each trip's time of day and
        // duration.
        list.trips = new Trip[]{trip(1, "2013-01-18T07:21:00+0000", "2013-01-18T08:01:00+0000")};
        list.setDemoModeTimes();

        Date start = list.trips[0].getStartTime();
        // From 07:21 to 08:01 is 40 minutes, and that gap is kept exactly.
        assertEquals(40 * 60 * 1000L, list.trips[0].getEndTime().getTime() - start.getTime());
        // The allowed 0 to 2 days covers the original time of day and the time zone, whatever day
        // the test runs.
        long daysAgo = (System.currentTimeMillis() - start.getTime()) / (24 * 60 * 60 * 1000L);
        assertEquals(true, daysAgo >= 0 && daysAgo <= 2);
    }

    @Test
    public void getFindsTheCachedOrStoredTrip() {
        // The trip is saved with selected set to true, to see which fields come back from the
        // database.
        Trip stored = trip(42, "2016-03-01T08:00:00+0000", "2016-03-01T09:00:00+0000");
        stored.vin = "VIN-S";
        stored.name = "Commute";
        stored.selected = true;
        stored.setContext(app);
        stored.save();

        Trip read = Trip.get(app, 42);
        assertEquals("Commute", read.name);
        assertEquals("2016-03-01T09:00:00+0000", read.tripDetails.endTime);
        // Name and end time read back as saved, but selected reads back false.
        assertEquals(false, read.selected);
        // An id with no stored or cached trip gives null.
        assertNull(Trip.get(app, 43));

        Trip cached = trip(43, "2016-03-01T08:00:00+0000", "2016-03-01T09:00:00+0000");
        // A trip placed in the cache under any VIN is found by its id, and the same object is
        // returned.
        DatabaseUtils.cacheTrips(java.util.Collections.singletonList(cached), "VIN-C");
        assertSame(cached, Trip.get(app, 43));
        // Clearing the static cache keeps this trip from leaking into later tests.
        DatabaseUtils.clearCache();
    }
}
