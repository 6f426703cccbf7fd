/*
 * Tests how TripGroup builds groups from one vehicle's stored trips. Recent trips get one group
 * per day, while older trips share a week group whose trips are also split into days. Trips and
 * groups are cached in static state between loads. Each test starts by clearing the trip cache and
 * both group caches, so results from earlier tests cannot carry over.
 */
package com.prireto.jaguar.app.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prireto.jaguar.utils.DatabaseUtils;
import com.prireto.jaguar.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TripGroupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Vehicle vehicle = new Vehicle();

    /**
     * The VIN is also set here, because the helpers and loadAll read it from the shared vehicle.
     */
    @Before
    public void clearCaches() {
        DatabaseUtils.clearCache();
        TripGroup.cleanGroupsCache();
        TripGroup.cleanTourGroupsCache();
        vehicle.vin = "VIN-T";
    }

    /** A trip ending at this day's start plus the hours, days after the calendar's day. */
    private Trip endingAt(long id, Calendar day, int addDays, int hours) {
        // Cloning keeps the caller's calendar unmoved. For example, endingAt(4, weeksAgo, 1, 10)
        // ends at 10:00 on the day after the start of that week, with start and end equal.
        Calendar c = (Calendar) day.clone();
        // The result is not assigned, so this relies on getStartOfDay changing c in place.
        DateUtils.getStartOfDay(c);
        c.add(Calendar.DATE, addDays);
        c.add(Calendar.HOUR_OF_DAY, hours);
        String end = DateUtils.formatDate(c.getTime());
        Trip trip = TripTest.trip(id, end, end);
        trip.vin = vehicle.vin;
        return trip;
    }

    private List<Trip> storedTrips() {
        Calendar now = Calendar.getInstance();
        Calendar weeksAgo = Calendar.getInstance();
        // Going back 21 days and then to the start of that week puts trips 4 and 3 in a week well
        // before the last one.
        weeksAgo.add(Calendar.DATE, -21);
        DateUtils.getStartOfWeek(weeksAgo);
        // Trip 1 ends today at midnight and trip 2 yesterday at noon. The trips are saved out of
        // date order.
        List<Trip> trips = Arrays.asList(
                endingAt(4, weeksAgo, 1, 10),
                endingAt(1, now, 0, 0),
                endingAt(3, weeksAgo, 3, 10),
                endingAt(2, now, -1, 12));
        for (Trip trip : trips) {
            trip.setContext(app);
            trip.save();
        }
        return trips;
    }

    @Test
    public void groupsRecentTripsByDayAndOlderOnesByWeekSplitIntoDays() {
        storedTrips();
        // Three groups result: today with trip 1, yesterday with trip 2, and the old week holding
        // trips 3 and 4. Only the week group is split into days, so today's group has none.
        List<TripGroup> groups = TripGroup.loadAll(app, vehicle, false);

        assertEquals(3, groups.size());
        assertTrue(groups.get(0).isToday());
        assertFalse(groups.get(1).isToday());
        assertTrue(groups.get(1).isYesterday());
        assertTrue(groups.get(1).isInLastWeek());
        assertTrue(groups.get(0).getDays().isEmpty());

        // Within the week, trip 3 comes before trip 4, newest first, and the second day matches
        // trip 4's end.
        TripGroup week = groups.get(2);
        assertFalse(week.isInLastWeek());
        assertEquals(2, week.size());
        assertEquals(3, week.getTrips().get(0).id);
        assertEquals(2, week.getDays().size());
        assertTrue(DateUtils.isSameDay(week.getTrips().get(1).getEndTime(), week.getDays().get(1).getDate()));
        // The week includes its start date but not its end date.
        assertTrue(week.contains(week.getStartDate()));
        assertFalse(week.contains(week.getEndDate()));
    }

    @Test
    public void cachedTripsAndGroupsAreReusedUntilTheCountChanges() {
        storedTrips();
        // Loading fills the trip cache with all four trips for the VIN.
        List<TripGroup> groups = TripGroup.loadAll(app, vehicle, false);
        assertEquals(4, DatabaseUtils.getCachedTrips(new String[]{vehicle.vin}).size());

        // A fifth trip is saved today, but the trip cache still holds four, so loadAll sees no
        // change in count and returns the same groups object.
        Trip late = endingAt(5, Calendar.getInstance(), 0, 0);
        late.setContext(app);
        late.save();
        assertSame(groups, TripGroup.loadAll(app, vehicle, false));

        // After both caches are cleared, the database is read again and today's group holds trips
        // 1 and 5.
        DatabaseUtils.clearCache();
        TripGroup.cleanGroupsCache();
        List<TripGroup> reloaded = TripGroup.loadAll(app, vehicle, false);
        assertEquals(2, reloaded.get(0).size());
    }

    @Test
    public void consecutiveDuplicatesAreDroppedAndTourGroupsStayCached() {
        Calendar now = Calendar.getInstance();
        // Two back-to-back copies of trip 1 collapse into one, leaving one group for today with
        // two trips.
        List<Trip> trips = new ArrayList<>(Arrays.asList(endingAt(1, now, 0, 0), endingAt(1, now, 0, 0), endingAt(2, now, 0, 0)));
        List<TripGroup> tour = TripGroup.generateGroupsTourMode(trips);
        assertEquals(1, tour.size());
        assertEquals(2, tour.get(0).size());

        // The tour cache returns the earlier list even for empty input until it is cleaned; after
        // cleaning, empty input gives an empty list.
        assertSame(tour, TripGroup.generateGroupsTourMode(new ArrayList<Trip>()));
        TripGroup.cleanTourGroupsCache();
        assertTrue(TripGroup.generateGroupsTourMode(new ArrayList<Trip>()).isEmpty());
    }
}
