/*
 * A subscribed package as the subscribed-packages request returns it, with its services as plain
 * codes.
 */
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

    @Override
    public MatchedResource getMatch() {
        // The package code decides the title and description resources.
        return matchCode(packageCode);
    }

    @Override
    public boolean subscriptionContainsAnyOfServices(String... services) {
        // False when services is null; otherwise true if any given code appears in both lists.
        return this.services != null && !Collections.disjoint(Arrays.asList(this.services), Arrays.asList(services));
    }
}
