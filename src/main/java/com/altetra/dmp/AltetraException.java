package com.altetra.dmp;

/**
 * Base of the SDK's exceptions. Unchecked, so the request methods need not declare it.
 */
public class AltetraException extends RuntimeException {

    public AltetraException(String message) {
        super(message);
    }

    public AltetraException(Throwable cause) {
        super(cause);
    }

    public AltetraException(String message, Throwable cause) {
        super(message, cause);
    }
}
