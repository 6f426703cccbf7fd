package com.prireto.jaguar.utils;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.persistence.model.Entity;
import com.persistence.model.ORMQueryFactory;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.Trip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import timber.log.Timber;

/**
 * Queries on the app's database, and the in-memory cache of each vehicle's trips.
 */
public final class DatabaseUtils {

    public interface Callback<T> {
        void onResult(List<T> result);
    }

    private static final ObjectMapper objectMapper = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /** Trips by vin, newest first. */
    private static final Map<String, List<Trip>> cachedTrips = new HashMap<>();

    private DatabaseUtils() {
    }

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    /**
     * Hands the matching rows to the callback, an empty list when the query fails.
     */
    public static <T extends Entity> void query(ORMQueryFactory<T> factory, String where, String[] args, Callback<T> callback) {
        List<T> result = find(factory, where, args);
        callback.onResult(result == null ? new ArrayList<T>() : result);
    }

    /**
     * The matching rows, or null when the query fails.
     */
    @Nullable
    public static <T extends Entity> List<T> find(ORMQueryFactory<T> factory, String where, String[] args) {
        try {
            return factory.where(where, args);
        } catch (RuntimeException e) {
            Timber.e(e, "Query failed: %s", where);
            return null;
        }
    }

    /**
     * The trip with this id, from the cache or else from the database; null when there is none.
     */
    @Nullable
    public static synchronized Trip getTrip(long id) {
        for (List<Trip> trips : cachedTrips.values()) {
            for (Trip trip : trips) {
                if (trip.id == id) {
                    return trip;
                }
            }
        }
        List<Trip> trips = find(ORMQueryFactory.from(JLRApplication.getInstance(), Trip.class), "id = ?", new String[]{String.valueOf(id)});
        return trips == null || trips.isEmpty() ? null : trips.get(0);
    }

    /**
     * The cached trips of these vehicles, or null when one of them has none cached.
     */
    @Nullable
    public static synchronized List<Trip> getCachedTrips(String[] vins) {
        List<Trip> result = new ArrayList<>();
        for (String vin : vins) {
            List<Trip> trips = cachedTrips.get(vin);
            if (trips == null) {
                return null;
            }
            result.addAll(trips);
        }
        return result;
    }

    /**
     * The stored trips of these vehicles, newest first, or null when the database can't be read.
     * forceRefresh drops their cached trips first.
     */
    @Nullable
    public static synchronized List<Trip> loadTrips(String[] vins, boolean forceRefresh) {
        List<Trip> result = new ArrayList<>();
        for (String vin : vins) {
            if (forceRefresh) {
                cachedTrips.remove(vin);
            }
            List<Trip> trips = find(ORMQueryFactory.from(JLRApplication.getInstance(), Trip.class), "vin = ?", new String[]{vin});
            if (trips == null) {
                return null;
            }
            result.addAll(trips);
        }
        Collections.sort(result, new Trip.Compare());
        return result;
    }

    public static synchronized void cacheTrips(List<Trip> trips, String vin) {
        cachedTrips.put(vin, new ArrayList<>(trips));
    }

    /**
     * Every cached trip of every vehicle, or null when nothing is cached.
     */
    @Nullable
    public static synchronized List<Trip> getAllCachedTrips() {
        if (cachedTrips.isEmpty()) {
            return null;
        }
        List<Trip> result = new ArrayList<>();
        for (List<Trip> trips : cachedTrips.values()) {
            result.addAll(trips);
        }
        return result;
    }

    public static synchronized void clearCache() {
        cachedTrips.clear();
    }

    /**
     * Deletes every stored row of every table.
     */
    public static void clearDatabase(Context context) {
        ORMQueryFactory.reset(context);
    }
}
