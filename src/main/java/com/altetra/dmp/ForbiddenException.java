package com.altetra.dmp;

/**
 * Thrown by HttpRequest when the API answers with HTTP status 403.
 */
public class ForbiddenException extends AltetraException {

    public ForbiddenException() {
        super("Forbidden! The credentials do not give access to the requested data.");
    }
}
