/*
 * A vehicle subscription whose services are AvailableService objects; its name serves as the
 * package code.
 */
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

    @Override
    public MatchedResource getMatch() {
        // The name, not the vin, picks the matched resources.
        return matchCode(name);
    }

    @Override
    public boolean subscriptionContainsAnyOfServices(String... serviceTypes) {
        // A null services array means no service matches.
        if (services != null) {
            for (AvailableService service : services) {
                for (String serviceType : serviceTypes) {
                    // The requested type is the receiver, so a service whose serviceType is null
                    // is skipped instead of throwing.
                    if (serviceType.equals(service.serviceType)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
