package com.prireto.jaguar.app.models;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The trips of one day within a week's TripGroup.
 */
public class TripDay {

    private final Date date;
    private final List<Trip> trips = new LinkedList<>();

    public TripDay(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void addTrip(Trip trip) {
        trips.add(trip);
    }
}
