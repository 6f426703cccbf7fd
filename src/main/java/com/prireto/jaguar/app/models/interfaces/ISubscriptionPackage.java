package com.prireto.jaguar.app.models.interfaces;

public interface ISubscriptionPackage {

    /**
     * True when the package includes a remote service (lock, climate, journeys and the like).
     */
    boolean isRemoteSubscription();
}
