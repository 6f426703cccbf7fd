/*
 * A latitude and longitude of a route waypoint.
 */
package com.prireto.jaguar.app.models;

public class WaypointPosition {
    public double latitude;
    public double longitude;
}
