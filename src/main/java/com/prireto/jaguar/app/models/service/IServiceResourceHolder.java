package com.prireto.jaguar.app.models.service;

/**
 * The string resources of a remote service's errors.
 */
public interface IServiceResourceHolder {

    int getErrorTitle();

    int getDescription(String errorCode);

    int getTimeoutDescription();
}
