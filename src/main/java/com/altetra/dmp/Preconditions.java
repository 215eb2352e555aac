/*
 * Static argument checks that throw IllegalArgumentException with the caller's message when a
 * condition fails. The checkNotEmpty overloads reject null and empty values alike.
 */
package com.altetra.dmp;

import java.util.Collection;
import java.util.Map;

class Preconditions {

    private Preconditions() {
    }

    /**
     * Every other check delegates here.
     */
    public static void checkArgument(boolean precondition, String errorMessage) {
        if (!precondition) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public static <T> void checkNotNull(T object, String errorMessage) {
        checkArgument(object != null, errorMessage);
    }

    /**
     * Only emptiness is tested, so a string of spaces such as "  " passes.
     */
    public static void checkNotEmpty(String string, String errorMessage) {
        checkArgument(string != null && !string.isEmpty(), errorMessage);
    }

    public static <T> void checkNotEmpty(Collection<T> collection, String errorMessage) {
        checkArgument(collection != null && !collection.isEmpty(), errorMessage);
    }

    public static <K, V> void checkNotEmpty(Map<K, V> map, String errorMessage) {
        checkArgument(map != null && !map.isEmpty(), errorMessage);
    }
}
