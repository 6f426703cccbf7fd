// Part of the stand-in for the remote-service cloud (see RemoteServiceManager): a refused request
// and the server's error code for it.
package com.wirelesscar.service;

public class RemoteServiceException extends Exception {

    public static final String FORBIDDEN = "FORBIDDEN";
    public static final String LOCKED = "LOCKED";
    public static final String UNAUTHORIZED = "UNAUTHORIZED";
    public static final String CONDITIONS_NOT_CORRECT = "CONDITIONS_NOT_CORRECT";

    private final String code;

    public RemoteServiceException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
