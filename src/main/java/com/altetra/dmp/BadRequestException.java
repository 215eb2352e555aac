package com.altetra.dmp;

/**
 * Thrown by HttpRequest when the API answers with HTTP status 400.
 */
public class BadRequestException extends AltetraException {

    public BadRequestException() {
        super("Bad request! The API could not read the request.");
    }
}
