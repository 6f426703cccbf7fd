/*
 * Parses an authentication JSON string into an object holding its token.
 */
package com.prireto.jaguar.app.models;

import timber.log.Timber;

import com.prireto.jaguar.utils.DatabaseUtils;

public class Authentication {

    public String token;

    public static Authentication create(String jsonString) {
        Authentication object = null;
        try {
            object = DatabaseUtils.getObjectMapper().readValue(jsonString, Authentication.class);
        } catch (Exception e) {
            Timber.e("Error:" + e);
        }
        return object;
    }
}
