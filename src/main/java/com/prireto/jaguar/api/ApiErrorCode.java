package com.prireto.jaguar.api;

/**
 * Why a request to the remote services failed.
 */
public enum ApiErrorCode {
    /** Wrong user name or password, or a wrong PIN. */
    FORBIDDEN,
    /** The account is locked. */
    LOCKED,
    /** The session is missing or has expired. */
    UNAUTHORIZED,
    /** The device has no network, or the server can't be reached. */
    NETWORK_ERROR,
    COMMUNICATION_TIMED_OUT,
    SSL_ERROR,
    /** Anything else the server refused. */
    UNKNOWN
}
