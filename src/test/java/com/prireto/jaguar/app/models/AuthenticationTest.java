/*
 * Checks that Authentication.create takes the token from a JSON string while ignoring other fields
 * such as expires_in.
 */
package com.prireto.jaguar.app.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AuthenticationTest {

    @Test
    public void readsTheTokenAndIgnoresOtherFields() {
        assertEquals("abc", Authentication.create("{\"token\":\"abc\",\"expires_in\":3600}").token);
    }

    @Test
    public void badJsonGivesNull() {
        // Truncated JSON and null input both give null rather than an exception.
        assertNull(Authentication.create("{\"token\":"));
        assertNull(Authentication.create(null));
    }
}
