/*
 * Country list: getCountries reads countries.json from the app assets and replaces each JSON name
 * with the name the default locale gives for the same two-letter code. A country whose code has no
 * locale entry keeps its JSON name. showCallingCodes sets whether toString puts the calling code
 * before the name.
 */
package com.prireto.jaguar.app.models;

import android.content.Context;

import com.persistence.model.exception.ParsingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prireto.jaguar.utils.AssetReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Countries {

    public String calling_code;
    public String name;
    public String cca2;

    private boolean showingCallingCodes;

    public static Countries[] getCountries(Context context, boolean showCallingCodes) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(MapperFeature.USE_ANNOTATIONS, true);
        // Unknown JSON fields are ignored, so extra properties in countries.json do not make
        // parsing fail.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        List<Countries> names = getListOfCountries(Locale.getDefault(), showCallingCodes);

        try {
            String fileName = "countries.json";
            Countries[] countries = objectMapper.readValue(AssetReader.readAsset(context, fileName), Countries[].class);

            // Each JSON country is compared against every ISO entry, and every JSON country gets
            // the calling-code display flag.
            for (Countries country : countries) {
                country.showCallingCodes(showCallingCodes);
                for (Countries name : names) {
                    if (name.getShortCode().equals(country.getShortCode())) {
                        country.name = name.name;
                    }
                }
            }

            return countries;
        } catch (Exception e) {
            // Any read or parse failure, including an unreadable asset, surfaces as a
            // ParsingException.
            throw new ParsingException("Error while parsing JSON", e);
        }
    }

    /**
     * Builds one entry per ISO two-letter country code, named in requiredLocale. Only name and
     * cca2 are set, so calling_code stays null.
     */
    public static List<Countries> getListOfCountries(Locale requiredLocale, boolean showCallingCodes) {
        String[] countryCodes = Locale.getISOCountries();
        List<Countries> names = new ArrayList<>(countryCodes.length);

        for (String countryCode : countryCodes) {
            Locale loc = new Locale("", countryCode);
            Countries country = new Countries();
            country.name = loc.getDisplayCountry(requiredLocale);
            country.cca2 = loc.getCountry();

            names.add(country);
        }

        return names;
    }

    @Override
    public String toString() {
        // With codes shown, calling_code "33" and name "France" render as "+33 France"; otherwise
        // the result is just the name.
        return showingCallingCodes ? String.format("+%s %s", calling_code, name) : name;
    }

    public String getCallingCode() {
        return "+" + calling_code;
    }

    public String getShortCode() {
        return cca2;
    }

    public String getName() {
        return name;
    }

    public void showCallingCodes(boolean showCallingCodes) {
        this.showingCallingCodes = showCallingCodes;
    }
}
