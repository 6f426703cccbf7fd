package com.prireto.jaguar.app.models;

/**
 * A trip's figures as the server sends them: times as server dates, distances in metres, speed
 * in km/h, fuel in l/100 km.
 */
public class TripDetails {
    public String startTime;
    public String endTime;
    public int distance;
    public float averageSpeed;
    public float averageFuelConsumption;
    public Float energyRegenerated;
    public Float averageEnergyConsumption;
    public Integer evDistance;
    public Double averagePHEVFuelConsumption;
    public TripPosition startPosition;
    public TripPosition endPosition;
}
