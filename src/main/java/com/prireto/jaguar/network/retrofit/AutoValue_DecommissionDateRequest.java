/*
 * Supplies the concrete request class and the Gson adapter that maps it to and from JSON. Writing
 * emits an empty object. Reading consumes one object, discards every member, and then builds a
 * fresh instance.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_DecommissionDateRequest extends $AutoValue_DecommissionDateRequest {

  AutoValue_DecommissionDateRequest() {
  }

  public static final class GsonTypeAdapter extends TypeAdapter<DecommissionDateRequest> {

    public GsonTypeAdapter(Gson gson) {
    }

    @Override
    public void write(JsonWriter jsonWriter,
        DecommissionDateRequest object) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.endObject();
    }

    @Override
    public DecommissionDateRequest read(JsonReader jsonReader) throws IOException {
      DecommissionDateRequest result = null;
      jsonReader.beginObject();
      while (jsonReader.hasNext()) {
        String jsonName = jsonReader.nextName();
        // Null members are skipped here, and because no names are recognised, the default branch
        // skips every other member as well.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (jsonName) {
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // The instance is created only after endObject succeeds, so input that is not a single
      // complete object throws instead of returning.
      result = new AutoValue_DecommissionDateRequest();
      return result;
    }
  }

}
