/*
 * Exposes the factory for the propertyless request value and the Gson adapter that serializes it
 * as an empty JSON object.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

public abstract class DecommissionDateRequest {

    public static DecommissionDateRequest create() {
        return new AutoValue_DecommissionDateRequest();
    }

    public static TypeAdapter<DecommissionDateRequest> typeAdapter(Gson gson) {
        return new AutoValue_DecommissionDateRequest.GsonTypeAdapter(gson);
    }
}
