/*
 * The geographic bounds of a route as the server sends them.
 */
package com.prireto.jaguar.app.models;

public class RouteDetails {
    public BoundingBox boundingBox;

    public static class BoundingBox {
        public double minLatitude;
        public double minLongitude;
        public double maxLatitude;
        public double maxLongitude;
    }
}
