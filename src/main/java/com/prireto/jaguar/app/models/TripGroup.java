/*
 * Splits a vehicle's trips into display groups. A group covers one day for trips ending in the
 * last seven days and one week for older trips, and each weekly group is broken further into
 * TripDay entries. loadAll takes the trips from the trip cache or the database, writes them back
 * to the cache and passes them to generateGroups. Both group builders walk the list once and open
 * a new group whenever a trip's end time falls outside the current group's range, so they expect
 * the trips already ordered by time. Built lists are kept in two static fields and reused until
 * they are cleared.
 */
package com.prireto.jaguar.app.models;

import android.content.Context;

import timber.log.Timber;

import com.prireto.jaguar.utils.DateUtils;
import com.prireto.jaguar.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TripGroup {

    /**
     * Per-day breakdown, filled by groupDays only for weekly groups; day groups leave it empty.
     */
    private LinkedList<TripDay> days;
    private LinkedList<Trip> trips;

    /**
     * Range this group covers; contains treats startDate as inclusive and endDate as exclusive.
     */
    private Date startDate;
    private Date endDate;


    /**
     * Shared by all callers: generateGroups reuses cachedGroups and generateGroupsTourMode reuses
     * cachedTourGroups until the matching clean method sets the field to null.
     */
    private static ArrayList<TripGroup> cachedGroups;
    private static ArrayList<TripGroup> cachedTourGroups;

    public static ArrayList<TripGroup> loadAll(Context context, Vehicle vehicle, boolean forceRefresh) {
        long loadTripsStartTime = System.currentTimeMillis();

        // A null result means a cache miss, so forceRefresh only reaches loadTrips when the cache
        // has nothing for this vin.
        List<Trip> trips  = DatabaseUtils.getCachedTrips(new  String[]{vehicle.vin});

        if(null == trips) { //If trips is null then get trips from DB
            Timber.d("TRIP: Trips not found in cache, loading from DB...");
            trips  = DatabaseUtils.loadTrips(new  String[]{vehicle.vin}, forceRefresh);

            Timber.i("TRIP: Trips from DB were loaded in " + (System.currentTimeMillis() -loadTripsStartTime) + " ms");
        }

        // Still null after the database lookup means there is nothing to group, so an empty list
        // is returned and the trip cache is not written.
        if(null == trips) { //Trips are empty return empty groups
            Timber.d("TRIP: Unable to load trips for " + vehicle.vin);
            return new ArrayList<TripGroup>();
        }

        //Trips are not empty, so save trips in cache and load groups
        DatabaseUtils.cacheTrips(trips, vehicle.vin);
        Timber.d("TRIP: Trips were saved to cache");

        Timber.d("TRIP: Trips were loaded in " + (System.currentTimeMillis() - loadTripsStartTime) +" ms for vin "+ vehicle.vin );

        long generateGroupsTime = System.currentTimeMillis();
        ArrayList<TripGroup> groups = generateGroups(trips);
        Timber.i("TRIP: Trips groups were generated in: " + (System.currentTimeMillis() - generateGroupsTime) + " ms");
        return groups;

    }

    public static void cleanGroupsCache() {
        cachedGroups = null;
    }

    public static void cleanTourGroupsCache() {
        cachedTourGroups = null;
    }

    /**
     * Holds the class lock while it reads and replaces cachedGroups.
     */
    public synchronized static ArrayList<TripGroup> generateGroups(List<Trip> trips) {
        ArrayList<TripGroup> groups;
        // The cached list is reused only when the passed list has as many trips as the whole trip
        // cache. A different count rebuilds and replaces it, while a different set of trips with
        // the same count still gets the old groups.
        if (cachedGroups != null && DatabaseUtils.getAllCachedTrips() != null && trips.size() == DatabaseUtils.getAllCachedTrips().size() ) {
            Timber.d("TRIP: Return Trips groups from cache!");
            groups = cachedGroups;
        } else {
            groups = new ArrayList<TripGroup>();
            TripGroup currentGroup = null;
            Trip lastTrip = null;
            for (Trip trip : trips) {
                Date endTime = trip.getEndTime();
                // A new group opens whenever this trip's end time is outside the current range.
                // Input sorted by time keeps each day or week in one group; unsorted input can
                // give several groups for the same range.
                if (currentGroup == null || !currentGroup.contains(endTime)) {
                    currentGroup = new TripGroup(endTime);
                    groups.add(currentGroup);
                }
                // Only the directly preceding trip is compared, so a repeated id with another trip
                // between the two copies is kept.
                if (lastTrip != null && lastTrip.id == trip.id) {
                    // Ignore a duplicate trip if the trip ID is an exact
                    // match to the last trip we added.
                    continue;
                }
                currentGroup.addTrip(trip);
                lastTrip = trip;
            }

            // The day breakdown runs only after every trip is placed, since it walks each group's
            // full trip list.
            for (TripGroup group : groups) {
                group.groupDays();
            }
            cachedGroups = groups;
        }
        return groups;
    }

    public static ArrayList<TripGroup> generateGroupsTourMode(List<Trip> trips) {
        ArrayList<TripGroup> groups;
        // Unlike generateGroups, this reuses any cached tour list whatever the input is, until
        // cleanTourGroupsCache clears it.
        if (cachedTourGroups != null) {
            Timber.d("TRIP: Return Trips groups from Tour cache!");
            groups = cachedTourGroups;
        } else {
            Timber.d("TRIP: Trips were updated, generate new groups...");
            groups = new ArrayList<TripGroup>();
            TripGroup currentGroup = null;
            Trip lastTrip = null;
            for (Trip trip : trips) {
                Date endTime = trip.getEndTime();
                if (currentGroup == null || !currentGroup.contains(endTime)) {
                    currentGroup = new TripGroup(endTime);
                    groups.add(currentGroup);
                }
                if (lastTrip != null && lastTrip.id == trip.id) {
                    // Ignore a duplicate trip if the trip ID is an exact
                    // match to the last trip we added.
                    continue;
                }
                currentGroup.addTrip(trip);
                lastTrip = trip;
            }

            for (TripGroup group : groups) {
                group.groupDays();
            }
            cachedTourGroups = groups;
        }
        return groups;
    }

    public TripGroup(Date date) {
        computeDateRange(date);
        days = new LinkedList<TripDay>();
        trips = new LinkedList<Trip>();
    }

    /**
     * A date within the last seven days gets a single-day range and an older one gets the whole
     * week around it, so recent trips are grouped per day and older ones per week.
     */
    private void computeDateRange(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        if (isWithinLastWeek(date)) {
            startDate = DateUtils.getStartOfDay(c);
            endDate = DateUtils.getEndOfDay(c);
        } else {
            startDate = DateUtils.getStartOfWeek(c);
            endDate = DateUtils.getEndOfWeek(c);
        }
    }

    private void groupDays() {
        // Only weekly groups are split into days; a day group already covers a single day.
        if (!isInLastWeek()) {
            TripDay currentDay = new TripDay(new Date());
            for (Trip t : trips) {
                // A trip ending before the current day's date opens a new TripDay at the start of
                // its own end day, and later trips ending on or after that join it. With trips
                // newest first and each day's date taken as its start, trips ending Tue 18:00, Tue
                // 09:00 and Mon 20:00 give Tue with two trips and Mon with one.
                if (t.getEndTime().before(currentDay.getDate())) {
                    // The current trip doesn't fall in the current day.
                    Calendar tripEnd = Calendar.getInstance();
                    tripEnd.setTime(t.getEndTime());

                    currentDay = new TripDay(DateUtils.getStartOfDay(tripEnd));
                    currentDay.addTrip(t);

                    days.add(currentDay);
                } else {
                    currentDay.addTrip(t);
                }
            }
        }
    }

    /**
     * The cutoff is local midnight today minus six days, so today and the six days before it
     * count: a date exactly six days before that midnight is inside, and one a millisecond earlier
     * is not. The product 518,400,000 fits in an int before it is widened.
     */
    private boolean isWithinLastWeek(Date date) {
        Calendar c = Calendar.getInstance();
        // Anything older than 6 days will return last week, else this week
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long time = c.getTimeInMillis();
        long sixDays = 6 * 24 * 60 * 60 * 1000;
        long lastWeekMillis = time - sixDays;
        return date.getTime() >= lastWeekMillis;
    }

    public void addTrip(Trip t) {
        trips.add(t);
    }

    public int size() {
        return trips.size();
    }

    public List<TripDay> getDays() {
        return days;
    }

    public List<Trip> getTrips() {
        return trips;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * A date exactly equal to endDate is outside the group, so in the builders it opens a new
     * group.
     */
    public boolean contains(Date date) {
        return (date.equals(startDate) || (date.after(startDate) && date.before(endDate)));
    }

    /**
     * True when startDate is at or after the calendar's time once DateUtils.getStartOfDay has been
     * applied to it. isYesterday does the same after moving that calendar back one date, so a
     * group that counts as today also counts as yesterday.
     */
    public boolean isToday() {
        Calendar today = Calendar.getInstance();
        DateUtils.getStartOfDay(today);
        return today.getTimeInMillis() <= startDate.getTime();
    }

    public boolean isYesterday() {
        Calendar yesterday = Calendar.getInstance();
        DateUtils.getStartOfDay(yesterday);
        yesterday.add(Calendar.DATE, -1);
        return yesterday.getTimeInMillis() <= startDate.getTime();
    }

    /**
     * Uses startDate, the start of the group's day or week, not the trips' own end times.
     */
    public boolean isInLastWeek() {
        return isWithinLastWeek(startDate);
    }

}
