package com.prireto.jaguar.app.models;

import com.persistence.model.Entity;

/**
 * A vehicle of the signed-in user, as stored in the database.
 */
public class Vehicle extends Entity {

    public String vin;
    public String userId;

    @Override
    public String toString() {
        return "Vehicle{vin=" + vin + ", userId=" + userId + "}";
    }
}
