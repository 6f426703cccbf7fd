/*
 * Checks the JSON mapping of the decommission-date response and request through a Gson whose
 * factory gives each of the two types the adapter from its own static typeAdapter(gson). The
 * response keeps only supportuntil, drops unknown fields, refuses a null value and compares equal
 * by value. The request writes an empty object whatever it read.
 */
package com.prireto.jaguar.network.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

public class DecommissionDateTest {

    /** Hands each type its own adapter, as the network client registers them. */
    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() == DecommissionDateResponse.class) {
                return (TypeAdapter<T>) DecommissionDateResponse.typeAdapter(gson);
            } else if (type.getRawType() == DecommissionDateRequest.class) {
                return (TypeAdapter<T>) DecommissionDateRequest.typeAdapter(gson);
            }
            // Returning null makes Gson try its next factory, so every other type keeps its
            // built-in adapter.
            return null;
        }
    }).create();

    @Test
    public void responseReadsAndWritesSupportUntil() {
        DecommissionDateResponse response = gson.fromJson("{\"extra\":1,\"supportuntil\":\"2027-01-31\"}", DecommissionDateResponse.class);
        assertEquals("2027-01-31", response.supportuntil());
        // The unknown "extra" field read above is not written back.
        assertEquals("{\"supportuntil\":\"2027-01-31\"}", gson.toJson(response, DecommissionDateResponse.class));
        assertEquals(response, gson.fromJson("{\"supportuntil\":\"2027-01-31\"}", DecommissionDateResponse.class));
    }

    @Test
    public void responseWithoutSupportUntilIsRefused() {
        try {
            gson.fromJson("{\"supportuntil\":null}", DecommissionDateResponse.class);
            fail();
        } catch (NullPointerException expected) {
            // The exception type and its exact message are both part of the contract checked here.
            assertEquals("Null supportuntil", expected.getMessage());
        }
    }

    @Test
    public void requestWritesAnEmptyObjectAndReadsBack() {
        // Unknown fields are skipped on read, so the request still writes "{}".
        DecommissionDateRequest request = gson.fromJson("{\"ignored\":true}", DecommissionDateRequest.class);
        assertEquals("{}", gson.toJson(request, DecommissionDateRequest.class));
    }
}
