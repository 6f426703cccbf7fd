/*
 * Supplies the concrete response class and its Gson adapter. Write emits {"supportuntil": value}
 * through Gson's String adapter. Read walks one JSON object, keeps the supportuntil member, skips
 * all others, and then calls the constructor.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_DecommissionDateResponse extends $AutoValue_DecommissionDateResponse {

  AutoValue_DecommissionDateResponse(
      String supportuntil) {
    super(supportuntil);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<DecommissionDateResponse> {
    private final TypeAdapter<String> supportuntilAdapter;

    public GsonTypeAdapter(Gson gson) {
      // The String adapter is looked up once per adapter instance and reused for every read and
      // write.
      this.supportuntilAdapter = gson.getAdapter(String.class);
    }

    @Override
    public void write(JsonWriter jsonWriter,
        DecommissionDateResponse object) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name("supportuntil");
      supportuntilAdapter.write(jsonWriter, object.supportuntil());
      jsonWriter.endObject();
    }

    @Override
    public DecommissionDateResponse read(JsonReader jsonReader) throws IOException {
      DecommissionDateResponse result = null;
      jsonReader.beginObject();
      String supportuntil = null;
      while (jsonReader.hasNext()) {
        String jsonName = jsonReader.nextName();
        // A JSON null, like a missing member, leaves supportuntil null, and the constructor then
        // throws NullPointerException; {"supportuntil":null} fails this way.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (jsonName) {
          case "supportuntil": {
            // If the member appears twice, the value read last wins.
            supportuntil = supportuntilAdapter.read(jsonReader);
            break;
          }
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      result = new AutoValue_DecommissionDateResponse(supportuntil);
      return result;
    }
  }

}
