/*
 * A latitude and longitude where a trip starts or ends.
 */
package com.prireto.jaguar.app.models;

public class TripPosition {
    public double latitude;
    public double longitude;
}
