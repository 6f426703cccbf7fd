package com.prireto.jaguar.app.models;

import java.util.Arrays;
import java.util.Collections;

/**
 * A package the vehicle is subscribed to, as the subscribed-packages request returns it.
 */
public class SubscribedPackage extends AbstractSubscriptionPackage {

    public String vin;
    public String packageCode;
    public String expirationDate;
    public String[] services;

    @Override
    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * The first entry of matches whose pattern fits the package code; null when none does.
     */
    @Override
    public MatchedResource getMatch() {
        if (match == null && packageCode != null) {
            for (MatchedResource candidate : matches) {
                if (candidate.isMatching(packageCode)) {
                    match = candidate;
                    break;
                }
            }
        }
        return match;
    }

    @Override
    public boolean subscriptionContainsAnyOfServices(String... services) {
        return this.services != null && !Collections.disjoint(Arrays.asList(this.services), Arrays.asList(services));
    }
}
