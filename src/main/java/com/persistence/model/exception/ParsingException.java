package com.persistence.model.exception;

/**
 * Thrown when stored or fetched JSON can't be turned into model objects.
 */
public class ParsingException extends RuntimeException {

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
