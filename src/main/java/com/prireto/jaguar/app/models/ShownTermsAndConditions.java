package com.prireto.jaguar.app.models;

import java.util.HashMap;
import java.util.Map;

/**
 * The accepted terms and conditions: the hash of the accepted text by terms key.
 */
public class ShownTermsAndConditions {

    private HashMap<String, String> map = new HashMap<>();

    public Map<String, String> getMap() {
        return map;
    }
}
