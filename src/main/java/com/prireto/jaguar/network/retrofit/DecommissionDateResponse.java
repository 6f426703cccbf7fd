/*
 * Declares the response value, which carries one required supportuntil string, and provides the
 * Gson adapter that converts it to and from JSON.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

public abstract class  DecommissionDateResponse {

    public abstract String supportuntil();

    public static TypeAdapter<DecommissionDateResponse> typeAdapter(Gson gson) {
        return new AutoValue_DecommissionDateResponse.GsonTypeAdapter(gson);
    }
}
