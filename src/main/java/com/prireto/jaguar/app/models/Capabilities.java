package com.prireto.jaguar.app.models;

/**
 * An option code of the vehicle, such as "043BP".
 */
public class Capabilities {
    public String capability;
}
