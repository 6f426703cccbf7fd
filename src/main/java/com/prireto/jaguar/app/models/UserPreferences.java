package com.prireto.jaguar.app.models;

/**
 * The user's display settings, loaded by Preferences: date format, units and charging rate.
 */
public class UserPreferences {

    public static String selectedDateFormat = "dd/MM/yyyy";
    public static UnitHolder unitHolder = new UnitHolder(null);
    public static ChargingRate chargingRate = ChargingRate.fromString(null);

    /**
     * "F" for imperial units, else "C".
     */
    public static String getTemperatureUnitFormat() {
        return unitHolder.imperial ? "F" : "C";
    }

    /**
     * The stored unit of measurement, "imperial" or "metric"; metric when none is stored.
     */
    public static class UnitHolder {

        private final boolean imperial;

        public UnitHolder(String unitOfMeasurement) {
            this.imperial = "imperial".equalsIgnoreCase(unitOfMeasurement);
        }
    }

    public enum ChargingRate {
        DISTANCE_PER_HOUR("distance/h"),
        PERCENT_PER_HOUR("%/h");

        private final String format;

        ChargingRate(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }

        /**
         * The rate stored under this format; DISTANCE_PER_HOUR for none or an unknown one.
         */
        public static ChargingRate fromString(String format) {
            for (ChargingRate rate : values()) {
                if (rate.format.equals(format)) {
                    return rate;
                }
            }
            return DISTANCE_PER_HOUR;
        }
    }
}
