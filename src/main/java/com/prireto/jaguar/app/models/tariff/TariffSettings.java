/*
 * Stores, loads and builds per-vehicle tariff settings, keyed by vin, through the ORM layer. save
 * parses a JSON payload with Jackson into a TariffWrapper, swaps out any old rows for that vin and
 * inserts the new one. get reads the row back and passes it through validate, which accepts it
 * only when the first tariff has zones A and B. getTime turns the zones of the first tariff into a
 * (start, end) pair of EventTimes. create goes the other way, choosing one of four BaseTariff
 * builders from the timestamps so that getTime on the result yields the same pair.
 */
package com.prireto.jaguar.app.models.tariff;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.orm.core.ORMModel;
import com.orm.core.ORMQueryFactory;
import com.orm.core.exceptions.TariffParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prireto.jaguar.utils.DatabaseUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * vin is the lookup key in every query here; of tariffs, only element 0 is ever read by validate
 * and getTime.
 */
public class TariffSettings extends ORMModel {
    public String vin;
    public Tariff[] tariffs;

    public String getVin() {
        return vin;
    }

    /**
     * Returns null when no row exists, when the lookup throws, or when the stored row fails
     * validate, so callers cannot tell these cases apart.
     */
    @Nullable
    public static TariffSettings get(@NonNull Context context, @NonNull String vin) {
        ORMQueryFactory qf = ORMQueryFactory.from(context, TariffSettings.class);
        qf.reset();

        TariffSettings settings;
        try {
            settings = (TariffSettings) DatabaseUtils.findFirst(qf, "vin = ?", new String[]{vin});
        } catch (Exception ex) {
            settings = null;
        }

        return validate(settings);
    }

    // Stored settings are only usable when the first tariff has both zone A and zone B.
    private static TariffSettings validate(TariffSettings settings) {
        if (settings != null) {
            Tariff[] tariffs = settings.tariffs;
            if (tariffs != null && tariffs.length != 0) {
                final TariffDefinition tariffDefinition = tariffs[0].getTariffDefinition();
                if (tariffDefinition != null) {
                    final List<TariffZone> tariffZones = tariffDefinition.getTariffZone();
                    if (tariffZones != null) {
                        TariffZone zoneA = null;
                        TariffZone zoneB = null;
                        // If a zone name appears twice, the later zone wins. Names other than A
                        // and B are ignored, so a zone C has no effect on validity.
                        for (final TariffZone tariffZone : tariffZones) {
                            switch (tariffZone.zoneName) {
                                case "TARIFF_ZONE_A":
                                    zoneA = tariffZone;
                                    break;
                                case "TARIFF_ZONE_B":
                                    zoneB = tariffZone;
                                    break;
                            }
                        }

                        if (zoneA != null && zoneB != null) {
                            return settings;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unknown JSON properties are tolerated, and any failure surfaces as TariffParseException.
     * Parsing happens before deletion, so a bad payload leaves the previous row for this vin in
     * place.
     */
    public static void save(@NonNull Context context, String stringJSON, String vin) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(MapperFeature.USE_ANNOTATIONS, true);
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        final TariffWrapper wrapper;
        try {
            wrapper = objectMapper.readValue(stringJSON, TariffWrapper.class);
            final TariffSettings settings = wrapper.getTariffSettings();
            if (settings == null) {
                throw new TariffParseException("Error while parsing JSON. TariffSettings is null");
            }

            // vin and context must be set before save, because the parsed object carries neither.
            settings.vin = vin;
            settings.setContext(context);

            final ORMQueryFactory queryFactory = ORMQueryFactory.from(context, TariffSettings.class);
            // Removes the old rows for this vin first, so a new save replaces them instead of
            // adding to them.
            DatabaseUtils.delete(queryFactory, "vin = ?", new String[]{vin});

            settings.save();
        } catch (Exception e) {
            throw new TariffParseException("Error while parsing JSON", e);
        }
    }

    /**
     * A null vin is a no-op.
     */
    public static void delete(@NonNull Context context, String vin) {
        if (vin != null) {
            ORMQueryFactory qf = ORMQueryFactory.from(context, TariffSettings.class);
            DatabaseUtils.delete(qf, "vin = ?", new String[]{vin});
        }
    }

    /**
     * Falls back to the default start and end whenever tariffs, the first definition, its zone
     * list, or zone A or B is missing, so the result is never null.
     */
    @NonNull
    public Pair<EventTime, EventTime> getTime() {
        Pair<EventTime, EventTime> timePair;

        if (tariffs == null || tariffs.length == 0) {
            timePair = new Pair<>(EventTime.defaultStart(), EventTime.defaultEnd());
        } else {
            final TariffDefinition tariffDefinition = tariffs[0].getTariffDefinition();
            if (tariffDefinition == null) {
                timePair = new Pair<>(EventTime.defaultStart(), EventTime.defaultEnd());
            } else {
                final List<TariffZone> tariffZones = tariffDefinition.getTariffZone();
                if (tariffZones == null) {
                    timePair = new Pair<>(EventTime.defaultStart(), EventTime.defaultEnd());
                } else {
                    TariffZone zoneA = null;
                    TariffZone zoneB = null;
                    TariffZone zoneC = null;
                    for (final TariffZone tariffZone : tariffZones) {
                        switch (tariffZone.zoneName) {
                            case "TARIFF_ZONE_A":
                                zoneA = tariffZone;
                                break;
                            case "TARIFF_ZONE_B":
                                zoneB = tariffZone;
                                break;
                            case "TARIFF_ZONE_C":
                                zoneC = tariffZone;
                                break;
                        }
                    }

                    // Zone C is optional and only decides which band-type test the three-argument
                    // overload applies.
                    if ((zoneA == null) || (zoneB == null)) {
                        timePair = new Pair<>(EventTime.defaultStart(), EventTime.defaultEnd());
                    } else {
                        timePair = getTime(zoneA, zoneB, zoneC);
                    }
                }
            }

        }

        return timePair;
    }

    /**
     * If zone A is OFFPEAK, A's end time is the pair's end and B's is its start; any other band
     * type swaps them. With StartsAtMidnight data (A OFFPEAK ending at end, B PEAK ending at
     * start) this returns (start, end).
     */
    public Pair<EventTime, EventTime> getTime(TariffZone zoneA, TariffZone zoneB) {
        return "OFFPEAK".equals(zoneA.bandType)
                ? new Pair<>(zoneB.endTime, zoneA.endTime)
                : new Pair<>(zoneA.endTime, zoneB.endTime);
    }

    /**
     * With a zone C present, the test is reversed: PEAK in zone A gives (A, B) and any other value
     * gives (B, A). For InMiddleOfDay data (A PEAK ending at start, B OFFPEAK ending at end) this
     * yields (start, end).
     */
    public Pair<EventTime, EventTime> getTime(TariffZone zoneA, TariffZone zoneB, TariffZone zoneC) {
        return zoneC == null ?
                getTime(zoneA, zoneB) :
                "PEAK".equals(zoneA.bandType) ? new Pair<>(zoneA.endTime, zoneB.endTime) : new Pair<>(zoneB.endTime, zoneA.endTime);
    }

    /**
     * Never returns null. A non-null result is a fixed-size view backed by the tariffs array.
     */
    public List<Tariff> getTariffs() {
        return tariffs == null ? Collections.emptyList() : Arrays.asList(tariffs);
    }

    /**
     * Picks the builder from the two timestamps, testing a zero start first. For example, start 0
     * gives StartsAtMidnight even when end is also 0. Start 10 with end 0 gives EndsAtMidnight,
     * start 10 with end 20 gives InMiddleOfDay, and start 20 with end 10 gives ThroughMidnight.
     * Equal non-zero values also fall to ThroughMidnight. The result has no vin or context and is
     * not saved.
     */
    public static TariffSettings create(EventTime start, EventTime end) {
        final int startAt = start.timestamp();
        final int stopAt = end.timestamp();

        BaseTariff builder;
        if (startAt == 0) {
            builder = new StartsAtMidnight(start, end);
        } else if (stopAt == 0) {
            builder = new EndsAtMidnight(start, end);
        } else if (startAt < stopAt) {
            builder = new InMiddleOfDay(start, end);
        } else {
            builder = new ThroughMidnight(start, end);
        }

        return builder.getSettings();
    }

    /**
     * Three zones: A OFFPEAK ending at end, B PEAK ending at start, and C OFFPEAK ending at the
     * default start. getTime takes the non-PEAK branch and returns (start, end).
     */
    private static class ThroughMidnight extends BaseTariff {
        ThroughMidnight(EventTime start, EventTime end) {
            super(start, end);
        }

        @Override
        Tariff buildTariff(EventTime start, EventTime end) {
            final Tariff.Builder builder = Tariff.Builder.create();
            builder.addTariffZone(createZone("TARIFF_ZONE_A", "OFFPEAK", end));
            builder.addTariffZone(createZone("TARIFF_ZONE_B", "PEAK", start));
            builder.addTariffZone(createZone("TARIFF_ZONE_C", "OFFPEAK", EventTime.defaultStart()));

            return builder.build();
        }
    }

    /**
     * Three zones: A PEAK ending at start, B OFFPEAK ending at end, and C PEAK ending at the
     * default start.
     */
    private static class InMiddleOfDay extends BaseTariff {
        InMiddleOfDay(EventTime start, EventTime end) {
            super(start, end);
        }

        @Override
        Tariff buildTariff(EventTime start, EventTime end) {
            final Tariff.Builder builder = Tariff.Builder.create();
            builder.addTariffZone(createZone("TARIFF_ZONE_A", "PEAK", start));
            builder.addTariffZone(createZone("TARIFF_ZONE_B", "OFFPEAK", end));
            builder.addTariffZone(createZone("TARIFF_ZONE_C", "PEAK", EventTime.defaultStart()));

            return builder.build();
        }
    }

    /**
     * Two zones, A PEAK and B OFFPEAK, so the two-zone getTime returns (A end, B end), which is
     * (start, end).
     */
    private static class EndsAtMidnight extends BaseTariff {
        EndsAtMidnight(EventTime start, EventTime end) {
            super(start, end);
        }

        @Override
        Tariff buildTariff(EventTime start, EventTime end) {
            final Tariff.Builder builder = Tariff.Builder.create();
            builder.addTariffZone(createZone("TARIFF_ZONE_A", "PEAK", start));
            builder.addTariffZone(createZone("TARIFF_ZONE_B", "OFFPEAK", end));

            return builder.build();
        }
    }

    /**
     * Two zones, with A OFFPEAK ending at end and B PEAK ending at start, which the two-zone
     * getTime maps back to (start, end).
     */
    private static class StartsAtMidnight extends BaseTariff {
        StartsAtMidnight(EventTime start, EventTime end) {
            super(start, end);
        }

        @Override
        Tariff buildTariff(EventTime start, EventTime end) {
            final Tariff.Builder builder = Tariff.Builder.create();
            builder.addTariffZone(createZone("TARIFF_ZONE_A", "OFFPEAK", end));
            builder.addTariffZone(createZone("TARIFF_ZONE_B", "PEAK", start));

            return builder.build();
        }
    }

    /**
     * Builds the whole one-tariff settings object in its constructor; subclasses only decide the
     * zones.
     */
    abstract static class BaseTariff {
        private final TariffSettings settings;

        BaseTariff(EventTime start, EventTime end) {
            settings = new TariffSettings();
            settings.tariffs = new Tariff[1];
            // buildTariff runs during construction and gets start and end as arguments, so
            // subclasses need no fields of their own.
            settings.tariffs[0] = buildTariff(start, end);
        }

        protected TariffZone createZone(String zoneName, String bandType, EventTime endTime) {
            return TariffZone.Builder.create()
                    .setZoneName(zoneName)
                    .setBandType(bandType)
                    .setEndTime(endTime)
                    .build();
        }

        public TariffSettings getSettings() {
            return settings;
        }

        abstract Tariff buildTariff(EventTime start, EventTime end);
    }
}
