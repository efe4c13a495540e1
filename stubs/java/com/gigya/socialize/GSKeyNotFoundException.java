// Stand-in for the Gigya socialize SDK (not served here), written from its callers.
package com.gigya.socialize;

/** Thrown by the GSObject getters without a default when the key is absent. */
public class GSKeyNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public GSKeyNotFoundException(String message) {
        super(message);
    }
}
