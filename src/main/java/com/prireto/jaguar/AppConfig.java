package com.prireto.jaguar;

/**
 * Build-wide settings of the app.
 */
public final class AppConfig {

    public enum LogLevel {
        OFF, ON
    }

    /**
     * ON in this build, so VehicleAttributes tells electric and hybrid vehicles from combustion
     * ones.
     */
    public static final LogLevel performanceLogLevel = LogLevel.ON;

    private AppConfig() {
    }
}
