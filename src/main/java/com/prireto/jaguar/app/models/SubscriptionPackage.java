package com.prireto.jaguar.app.models;

/**
 * A subscription of the vehicle, as the vehicle-subscriptions request returns it: a package code
 * with its services.
 */
public class SubscriptionPackage extends AbstractSubscriptionPackage {

    public String vin;
    public String name;
    public String expiryDate;
    public AvailableService[] services;

    @Override
    public String getExpirationDate() {
        return expiryDate;
    }

    /**
     * The first entry of matches whose pattern fits the package name; null when none does.
     */
    @Override
    public MatchedResource getMatch() {
        if (match == null && name != null) {
            for (MatchedResource candidate : matches) {
                if (candidate.isMatching(name)) {
                    match = candidate;
                    break;
                }
            }
        }
        return match;
    }

    @Override
    public boolean subscriptionContainsAnyOfServices(String... serviceTypes) {
        if (services != null) {
            for (AvailableService service : services) {
                for (String serviceType : serviceTypes) {
                    if (serviceType.equals(service.serviceType)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
