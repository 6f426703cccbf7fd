package com.prireto.jaguar.app.models;

import android.content.Context;

import timber.log.Timber;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.utils.AssetReader;

import java.io.IOException;

/**
 * A helper class to load static demo data. Data can be read from raw json file only.
 */
public class DemoData {

    public String tripStartAddress;
    public String tripEndAddress;
    public String vehicleAddress;

    private static DemoData instance;

    /**
     * Every call reads and parses the raw resource again and overwrites the static instance. A
     * cached value is never returned. A parse failure is logged and rethrown unchecked.
     */
    public static DemoData getInstance(Context context) {
        String demoDataString = AssetReader.readRawResource(context, R.raw.demo_data);
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(MapperFeature.USE_ANNOTATIONS, true);
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES); //Skip the reading of unnecessary json elements

        try {
            instance = objectMapper.readValue(demoDataString, DemoData.class);
        } catch (IOException e) {
            Timber.e(e, "Could not load demo data");
            throw new RuntimeException(e);
        }

        return instance;
    }
}
