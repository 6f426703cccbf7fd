package com.prireto.jaguar.app.models;

/**
 * A service of the vehicle, such as "RDL"; serviceEnabled is "true" or "false".
 */
public class AvailableService {
    public String serviceType;
    public String serviceEnabled;
}
