/*
 * Signals an HTTP 401 answer from the API, with a fixed message about the configured credentials.
 */
package com.altetra.dmp;

public class AuthenticationException extends AltetraException {

    public AuthenticationException() {
        super("Authentication failed! Please verify that the username and apiKey is set correctly.");
    }
}
